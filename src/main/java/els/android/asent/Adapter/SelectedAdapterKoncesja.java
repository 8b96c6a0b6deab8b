/*
 * Extends the selectable cursor adapter for the concession details layout, restyling rows after
 * the base class has built and bound them. Row 0 gets a 20 dip normal-weight symbol and 10 dip
 * date labels. Every later row gets a new background on its main container.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import els.android.asent.R;

import java.text.Format;
import java.util.Hashtable;

public class SelectedAdapterKoncesja extends SelectedAdapter {

	public SelectedAdapterKoncesja(Context context, Cursor c, String[] from,
			int[] to, int rowStyle, int rowStyleSel, int[] icons,
			Hashtable<String, Format> formatSet) {
		super(context, c, from, to, rowStyle,rowStyleSel, icons,
				formatSet);
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);

		// Other layouts are returned exactly as the base getView built them.
		if (_rowStyle == R.layout.szczegoly_zadania_dane_koncesja_list) {
			
			if (position == 0) {
				TextView temp = (TextView) view
						.findViewById(R.id.szczegZadDaneKoncesjaList_symbol);
				temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				// A null typeface with NORMAL style resets the symbol to the default face,
				// dropping any bold set by the layout.
				temp.setTypeface(null, Typeface.NORMAL);
				
				temp = (TextView) view.findViewById(R.id.szczegZadDaneKoncesjaList_dataOd);
				temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

				temp = (TextView) view.findViewById(R.id.szczegZadDaneKoncesjaList_dataDo);
				temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

				temp = (TextView) view.findViewById(R.id.szczegZadDaneKoncesjaList_dataZezwolenia);
				temp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				
			} else {
				LinearLayout llMain = (LinearLayout) view.findViewById(R.id.szczegZadDaneKoncesjaList_ll_main);
				// The background choice depends on whether the normal and selected row styles
				// differ. When both are the same id, border_actionbar is used.
				if (_rowSelectedStyle != _rowStyle) {
					llMain.setBackgroundDrawable(_context.getResources().getDrawable(
							_rowSelectedStyle));
				}
				else{
					llMain.setBackgroundDrawable(_context.getResources().getDrawable(
							R.drawable.border_actionbar));
				}
			}
		}
		
		return view;
	}

}
