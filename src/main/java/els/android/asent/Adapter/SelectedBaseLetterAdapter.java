/*
 * Adds fast-scroll sections to the list adapter, using 37 one-character sections: a space, the
 * digits and A to Z. An AlphabetIndexerBase built over the same items and a sort column answers
 * the position and section lookups. getSections builds the labels itself from the same letter
 * string.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.os.Handler;
import android.widget.SectionIndexer;

import els.android.asent.Helper.Slownik;

import java.text.Format;
import java.util.ArrayList;
import java.util.Hashtable;

public class SelectedBaseLetterAdapter<T extends Slownik> extends SelectedBaseAdapter<T> implements SectionIndexer {

   	/**
   	 * Declares its own alphaIndexer, which hides the base class field of the same name; the
   	 * overrides below use this one.
   	 */
   	public AlphabetIndexerBase<T> alphaIndexer ;

   	private String _sectionLetters = " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

      public SelectedBaseLetterAdapter(Context context,
    	            ArrayList<T> items, 
    	            String[] from,
    	            int[] to,
    	            int rowStyle) {

    	        super(context, items, from, to, rowStyle);
    	    	// The short constructor passes an empty sort column to the indexer.
    	    	alphaIndexer = new AlphabetIndexerBase<T>(items, "" ,_sectionLetters);
    	    }

      public SelectedBaseLetterAdapter(Context context,
    	            ArrayList<T> items, 
    	            String[] from,
    	            int[] to,
    	            int rowStyle,
    	            int detailRowStyle,
    	            int[] iconSet, String sortColumn, Hashtable<String, Format> formats, Hashtable<Integer, Handler> events) {

    	        super(context, items, from, to, rowStyle, detailRowStyle, iconSet, formats, events);
    	    	alphaIndexer = new AlphabetIndexerBase<T>(items, sortColumn ,_sectionLetters);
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
        // One label per character, so index 0 is the space, index 1 is "0" and index 11 is "A".
        String[] sections = new String[_sectionLetters.length()];
        for (int i=0; i < sections.length; i++)
            sections[i] = _sectionLetters.substring(i, i+1);
        return sections;
    }

	
}
