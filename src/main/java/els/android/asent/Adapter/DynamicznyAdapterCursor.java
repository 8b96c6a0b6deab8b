/*
 * Displays cursor rows through a layout built from the _layout string. Each cursor column name is
 * matched to a view tag, and the column's text is written into that view. A row gets content only
 * if the search phrase is blank, or if some column other than "#brak#", passed through
 * Tools.usunPolskieZnaki and lowercased, contains the lowercased phrase. Rows that don't match
 * stay as empty containers. With the header flag set, position 0 is always built and coloured,
 * whatever the filter.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import els.android.asent.Helper.LayoutBuilder;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

public class DynamicznyAdapterCursor extends SelectedAdapter {

	private int _rowViewResourceId;
	private String _layout;
	private boolean _ukryjKolumne = false;
	private boolean _dynamicznyNaglowek = false;
	private String _szukanaFraza;

	public DynamicznyAdapterCursor(Context context, Cursor c,
			int rowViewResourceId, String layout, String szukanaFraza, boolean ukryjKolumne, boolean dynamicznyNaglowek) {
		// The from and to arrays are empty because this class binds the columns itself instead of
		// the base adapter.
		super(context, c, new String[] {}, // from
				new int[] {}, // to
				rowViewResourceId, 0, new int[] {},
				null, // mHashFormat
				null, // mHashHandler
				null // mHashColor
		);

		this._rowViewResourceId = rowViewResourceId;
		this._layout = layout;
		this._szukanaFraza = szukanaFraza;
		this._ukryjKolumne = ukryjKolumne;
		this._dynamicznyNaglowek = dynamicznyNaglowek;

	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {

		if (null == inView) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inView = inflater.inflate(_rowViewResourceId, parent, false);
		}

		LinearLayout layout = null;
		
		LinearLayout ll = (LinearLayout) inView;

		// The recycled container is emptied first, so a row filtered out shows nothing rather than
		// an older row's views.
		ll.removeAllViews();

		try {
			
			if (_dynamicznyNaglowek && pos == 0) {
				//Naglowek
				layout = new LayoutBuilder(_context).buildLayoutFromString(_layout);
				layout.setBackgroundColor(_context.getResources().getColor(
						R.color.action_bar_background));
			}
			// The shared cursor has to sit on this row before the column loops below read from it.
			_c.moveToPosition(pos);
		} catch (Exception ex) {
		}

		boolean dodaj = false;
	
		//czy dodać cokolwiek?
		for (int i = 0; i < _c.getColumnCount(); i++) {
			
			String daneOut = _c.getString(i);
			
			if (daneOut == null || daneOut.trim().equals("#brak#"))
				continue;
			
			String bezPol = Tools.usunPolskieZnaki(daneOut);
			
			// For example, the phrase "kot" matches a column holding "Kotek", because both sides
			// are lowercased.
			if (_szukanaFraza.trim().equals("")||bezPol.toLowerCase().contains(_szukanaFraza.toLowerCase())) {
				dodaj = true;
			}
		}
		
		//buduj layout
		if(dodaj || layout != null)
		{
			// The layout can already exist here only for the header row, which is why the header
			// is shown even when nothing matches.
			if (layout == null)
				layout = new LayoutBuilder(_context).buildLayoutFromString(_layout);
		
			for (int i = 0; i < _c.getColumnCount(); i++) {
				try {
					final String columnName = _c.getColumnName(i);
					final int idx = _c.getColumnIndex(columnName);

					final View tw = layout.findViewWithTag(columnName);
					String daneOut = _c.getString(idx);
					
					int visible = View.VISIBLE;
					
					if (_ukryjKolumne) {
						visible = daneOut.trim().equals("#brak#") ? View.GONE : View.VISIBLE;
						tw.setVisibility(visible);
					}
					
					if(visible == View.VISIBLE)
					{
						String bezPol = Tools.usunPolskieZnaki(daneOut);
						
						if (_szukanaFraza.trim().equals("")||bezPol.toLowerCase().contains(_szukanaFraza.toLowerCase())) {
							dodaj = true;
						}
						

						((TextView) tw).setText(daneOut);
					}
				} catch (Exception ex) {
					String mess = ex.getMessage();
				}
			}
		}

		// No layout means the row was filtered out, and the container stays empty.
		if (layout != null) {
			ll.addView(layout);
		}

		return inView;
	}
}
