/*
 * Adds to SimpleCursorAdapter's binding by rewriting the first mapped view, _to[0], with the
 * trimmed value of the first from column. The text is underlined when the row's "podkreslenie"
 * column holds "1" after trimming. The cursor passed in is kept in _c and repositioned for each
 * row.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.Format;
import java.util.Hashtable;

public class LasLiscieAdapter extends SimpleCursorAdapter {

	private Cursor _c;
	private String[] _from;
	private int[] _to;

	public LasLiscieAdapter(Context context, Cursor c, String[] from, int[] to,
			int lineLayoutId, int flags, int[] fontSize, int fontSizeDef,
			Hashtable<String, Format> mHashFormat) {
		super(context, lineLayoutId, c, from, to);
		this._c = c;
		this._from = from;
		this._to = to;
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {

		inView = super.getView(pos, inView, parent);

		boolean strip = false;
		String kod = "";
		try {

			// Any failure while reading, such as a null "podkreslenie" value, leaves strip false
			// and kod empty, so the view then shows empty text.
			if (_c.moveToPosition(pos)) {
				strip = _c.getString(_c.getColumnIndex("podkreslenie"))
						.trim().equals("1");

				kod = _c.getString(_c.getColumnIndex(_from[0])).trim();

			}
		} catch (Exception ex) {

		}

		TextView kodTV = (TextView) inView.findViewById(_to[0]);
		if(strip)
		{
			SpannableString spannableString = new SpannableString(kod);
			spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
			kodTV.setText(spannableString);
		}
		else
		{
			SpannableString spannableString = new SpannableString(kod);
			spannableString.removeSpan(kodTV);
			// Setting a plain string replaces any underline span left on a recycled view by an
			// earlier underlined row.
			kodTV.setText(kod);
		}

		return inView;
	}
}
