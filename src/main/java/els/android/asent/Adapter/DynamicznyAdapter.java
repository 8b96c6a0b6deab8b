/*
 * Displays rows given as lists of strings, using a layout described by the _layout string and
 * built by LayoutBuilder. Each name in _kolumny serves as a view tag to find the target view. The
 * value at the same index in the row's list is written into that view. Optionally, the first row
 * is coloured as a header, and "#brak#" values hide their view.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import els.android.asent.Helper.LayoutBuilder;
import els.android.asent.R;

import java.util.ArrayList;

public class DynamicznyAdapter extends ArrayAdapter {
	protected Context _context;
	private int _rowViewResourceId;
	private ArrayList<ArrayList<String>> _dane;
	private ArrayList<String> _kolumny;
	private String _layout;
	private boolean _ukryjKolumne = false;
	private boolean _dynamicznyNaglowek = false;

	public DynamicznyAdapter(Context context,
			ArrayList<ArrayList<String>> listaList,
			ArrayList<String> nazwyKolumnyList, int rowViewResourceId,
			String layout, boolean ukryjKolumne, boolean dynamicznyNaglowek) {
		super(context, rowViewResourceId);
		// addAll gives ArrayAdapter its count, while getView reads _dane by position, so both
		// refer to the same listaList.
		addAll(listaList);

		this._context = context;
		this._rowViewResourceId = rowViewResourceId;
		this._dane = listaList;
		this._kolumny = nazwyKolumnyList;
		this._layout = layout;
		this._ukryjKolumne = ukryjKolumne;
		this._dynamicznyNaglowek = dynamicznyNaglowek;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(_rowViewResourceId, parent, false);
		}

		// A fresh layout is built on every call and swapped into the emptied recycled container,
		// so nothing from a previous position survives.
		LayoutBuilder lb = new LayoutBuilder(_context);
		LinearLayout layout = lb.buildLayoutFromString(_layout);

		LinearLayout ll = (LinearLayout) convertView;

		ll.removeAllViews();

		try {
			if (_dynamicznyNaglowek && position == 0) {
				layout.setBackgroundColor(_context.getResources().getColor(
						R.color.action_bar_background));
			}
		}catch(Exception ex){} 
		
		// Column i takes value i. A missing tag, a row shorter than _kolumny or a view that isn't
		// a TextView throws, and that column alone is skipped.
		for (int i = 0; i < _kolumny.size(); i++) {
			try {
				final View tw = layout.findViewWithTag(_kolumny.get(i));
				String daneOut = _dane.get(position).get(i);
				
				if (_ukryjKolumne) {
					// Trimming lets the marker match even with surrounding whitespace.
					final int visible = daneOut.trim().equals("#brak#") ? View.GONE : View.VISIBLE;
					tw.setVisibility(visible);
				}
				
				((TextView) tw).setText(daneOut);

			} catch (Exception ex) {
				String mess = ex.getMessage();
			}
		}

		ll.addView(layout);

		return convertView;
	}
}
