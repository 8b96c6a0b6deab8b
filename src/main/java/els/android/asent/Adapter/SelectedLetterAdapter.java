/*
 * Adds fast-scroll sections to SelectedAdapter using Android's AlphabetIndexer over the same
 * cursor. There are 37 sections: a space, the digits and A to Z. All three SectionIndexer methods
 * delegate to that indexer.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import java.text.Format;
import java.util.Hashtable;

public class SelectedLetterAdapter extends SelectedAdapter implements SectionIndexer {

	/**
	 * Created by each constructor over the cursor and the sortColumn column index; AlphabetIndexer
	 * expects the cursor to be sorted by that column.
	 */
	public AlphabetIndexer alphaIndexer ;

    public SelectedLetterAdapter(Context context, Cursor c, String[] from,
            int[] to, int rowStyle, int detailRowStyle, int[] iconSet, int sortColumn, Hashtable<String, Format> formats, Hashtable<Integer, Handler> events) {

            // This constructor passes null for warningFields.
            super(context, c, from, to, rowStyle, detailRowStyle, iconSet, formats, events, null);
    		alphaIndexer = new AlphabetIndexer(c, sortColumn, " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }

    public SelectedLetterAdapter(Context context, Cursor c, String[] from,
            int[] to, int rowStyle, int detailRowStyle, int[] iconSet, int sortColumn, Hashtable<String, Format> formats) {

            super(context, c, from, to, rowStyle, detailRowStyle, iconSet, formats);
    		alphaIndexer = new AlphabetIndexer(c, sortColumn, " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
	
    @Override
    public int getPositionForSection(int section)
    {
        return alphaIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position)
    {
        return alphaIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections()
    {
        // Section labels come straight from the indexer's alphabet string.
        return alphaIndexer.getSections();
    }


	
}
