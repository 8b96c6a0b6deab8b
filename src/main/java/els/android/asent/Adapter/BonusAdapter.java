/*
 * Assigns cursor rows to one of two view types by comparing the columns kolumna3 and kolumna4.
 * Equal values give type 0 and different values give type 1. A position the cursor can't move to,
 * or any failure while reading the columns, also gives type 0.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;

import java.text.Format;
import java.util.Hashtable;

public class BonusAdapter extends SelectedColorAdapter {
	private Cursor _c;
	private int _rowStyle;
	private int _rowSelectedStyle;
	private LayoutInflater mInflater;

	public BonusAdapter(Context context, Cursor c, String[] from, int[] to,
			int rowStyle, int rowSelectedStyle, int[] colorTo,
			Hashtable<String, Format> mHashFormat,
			Hashtable<Integer, Handler> mHashHandler,
			Hashtable<Integer, Integer> mHashColor) {
		super(context, c, from, to, rowStyle, rowSelectedStyle, colorTo,
				mHashFormat, mHashHandler, mHashColor);
		this._c = c;
	}

	@Override
	public int getItemViewType(int position) {
		try {
			// The comparison uses exact double equality, so for example 10.0 against 10.0 gives
			// type 0, while 10.0 against 10.01 gives type 1.
			if (_c.moveToPosition(position)) {
				double kolumna3 = _c.getDouble(_c.getColumnIndex("kolumna3"));
				double kolumna4 = _c.getDouble(_c.getColumnIndex("kolumna4"));
				if (kolumna3 == kolumna4)
					return 0;
				else 
					return 1;
			}
		} catch (Exception ex) {
			String error = ex.getMessage();
			String stack = ex.getStackTrace().toString();
			String cause = String.valueOf(ex.getCause());
		}
		return 0;
	}	

}
