/*
 * Extends the colour-strip adapter for stock rows, adding warning colours and configurable name
 * text. The constructor reads the text size and line count for the product name once from DL_PHKU
 * for getWybranyHandlowiecID(), and falls back to 20 and 1 if a lookup fails. On each bind, every
 * column listed in warningFields is read from the cursor. Its label gets the warning colour when
 * the value is zero or below, and jasnoszary2 otherwise.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.R;

import java.text.Format;
import java.util.Enumeration;
import java.util.Hashtable;

public class SelectedColorAdapterStanMagazynowy extends SelectedColorAdapter {

    /**
     * Maps an index into both _from and _to to the text colour used when that column's value is
     * not positive, so each key must be valid for both arrays.
     */
    private Hashtable<Integer, Integer> _warningFields;
	private String[] _from;
	private int[] _to;
    private Cursor _c;

    int rozmiarTekstuNazwaTowaru;
    int maxLinesNazwaTowaru;
	
	public SelectedColorAdapterStanMagazynowy(Context context, Cursor c, String[] from,
			int[] to, int rowStyle, int colorView, int[] iconSet, Hashtable<String, Format> formats, Hashtable<Integer, Integer> warningFields) {

		super(context, c, from, to, rowStyle, colorView, iconSet, formats);
        _c = c;
		_warningFields = warningFields;
		_to = to;
		_from = from;
        // Each default is set before its lookup, so a lookup that throws leaves the default in
        // place.
        rozmiarTekstuNazwaTowaru = 20;
        try {
            rozmiarTekstuNazwaTowaru = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        }
        catch (Exception ex){}
        maxLinesNazwaTowaru = 1;
        try {
            maxLinesNazwaTowaru = DL_PHKU.Get_By_Numer(PHKU.MAX_LINES_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        }
        catch (Exception ex){}
	}

	private static final int I1000 = 100;
	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {	  
        // Logs every 100th position (0, 100, 200 and so on) under the timing debug tag.
        if(position % I1000 == 0){
            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "SelectedColorAdapterStanMagazynowy getView() position: "+position);
        }



		View v = super.getView(position, convertView, parent);
		if (_warningFields != null) {
			Enumeration<Integer> keys = _warningFields.keys();
			while(keys.hasMoreElements()) {
				Integer i = keys.nextElement();
				Integer color = _warningFields.get(i);
				// A failure is swallowed for each key separately, so the remaining keys are still
				// processed.
				try {
					_c.moveToPosition(position);
					int iloscdostepna = _c.getInt(_c.getColumnIndex(_from[i]));
					TextView tv = (TextView) v.findViewById(_to[i]);
					if (tv != null) {
						// The else branch sets the colour explicitly, so a recycled row that once
						// showed a warning does not keep it.
						if (iloscdostepna <= 0) {
							tv.setTextColor(color);
						} else {
							tv.setTextColor(_context.getResources().getColor(R.color.jasnoszary2));
						}
					}
				}
			    catch (Exception ex)
			    {
			    }
			}
		}
        TextView tvNazwa = ((TextView) v.findViewById(R.id.stany_magazynowe_list_lblNazwa));
        // The size is in density-independent units and is applied on every bind, so all rows use
        // the settings loaded at construction.
        tvNazwa.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rozmiarTekstuNazwaTowaru);
        tvNazwa.setMaxLines(maxLinesNazwaTowaru);

        return v;
    }
}
