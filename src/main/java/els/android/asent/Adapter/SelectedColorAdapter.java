/*
 * Adds a colour strip to each row drawn by SelectedAdapter. After the parent has bound the row,
 * the saved cursor is moved to the same position, and its kolor column is parsed to paint the
 * background of the view named by colorView. The strip is painted red when the cursor cannot reach
 * the row, and hidden when no colour could be read.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.Format;
import java.util.Hashtable;

public class SelectedColorAdapter extends SelectedAdapter {

	private LayoutInflater mInflater;
	private int _colorView;
    private Cursor _c;

    public SelectedColorAdapter(Context context, Cursor c, String[] from,
            int[] to, int rowStyle, int colorView, int[] iconSet, Hashtable<String, Format> formats, Hashtable<Integer, Handler> events, Hashtable<Integer, Integer> warningFields) {

            // rowStyle is passed as both the row and the detail row style.
            super(context, c, from, to, rowStyle, rowStyle, iconSet, formats, events, warningFields);
            _c = c;
            _colorView = colorView;
        }
    public SelectedColorAdapter(Context context, Cursor c, String[] from,
                                int[] to, int rowStyle, int colorView, int[] iconSet, Hashtable<String, Format> formats) {

        super(context, c, from, to, rowStyle, rowStyle, iconSet, formats);
        _c = c;
        _colorView = colorView;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	View v = super.getView(position, convertView, parent);
    	int color = 0;
	    
    	try
    	{
			// A position the cursor cannot reach paints the strip red; an exception while reading
			// or parsing leaves color at 0, so the strip is made INVISIBLE.
			if (_c.moveToPosition(position))
			{
			    color = Color.parseColor(_c.getString(_c.getColumnIndex("kolor")));
			}
			else
			    color = Color.RED;
    	}
	    catch (Exception ex)
	    {
	    }
	    // Exceptions here, such as from a row without the colorView view, are swallowed, and the
	    // row is returned as the parent bound it.
	    try
		{
			if (color != 0)
			{
			    v.findViewById(_colorView).setVisibility(View.VISIBLE);
			    v.findViewById(_colorView).setBackgroundColor(color);
			}
			else
			{
			    v.findViewById(_colorView).setVisibility(View.INVISIBLE);
			}
		}
	    catch (Exception ex)
	    {
	    }

        return v;
    }

}
