/*
 * Builds on the colour-strip adapter for document line rows. After the row is bound, the same
 * cursor row is read for ordered and invoiced quantities and the new net value. The net value is
 * printed with two decimals, and the kol3 label turns red when ordered pieces differ from invoiced
 * pieces. Rows with one specific kolor value get their symbol label replaced by the invoiced
 * conversion quantity. Any failure in this block leaves the row as the parent drew it.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import els.android.asent.R;

import java.text.Format;
import java.util.Hashtable;

public class SelectedColorAdapterPodgladDokument extends SelectedColorAdapter {

	private int[] _to;
	private String[] _from;
    private Cursor _c;
	
	public SelectedColorAdapterPodgladDokument(Context context, Cursor c, String[] from,
			int[] to, int rowStyle, int colorView, int[] iconSet, Hashtable<String, Format> formats, Hashtable<Integer, Handler> events, Hashtable<Integer, Integer> warningFields) {

		super(context, c, from, to, rowStyle, colorView, iconSet, formats, events, warningFields);
        _c = c;
		_to = to;
		_from = from;
	}

	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
		View v = super.getView(position, convertView, parent);
		double zamawialnapozycja = 0;
		double fakturaprzelicznik = 0; 
		double przelicznik = 0;
		double ilosczamawialna = 0;
		double fakturasztuki = 0;
        try
		{
			_c.moveToPosition(position);
			ilosczamawialna = _c.getDouble(_c.getColumnIndex("iloscsztuka"));
			przelicznik = _c.getDouble(_c.getColumnIndex("iloscprzelicznik"));
			zamawialnapozycja = _c.getDouble(_c.getColumnIndex("kolumna3"));
			fakturasztuki = _c.getDouble(_c.getColumnIndex("iloscfakturasztuka"));
			fakturaprzelicznik = _c.getDouble(_c.getColumnIndex("iloscfakturaprzelicznik"));
			boolean takieSamoZam = (ilosczamawialna > zamawialnapozycja ? true : (ilosczamawialna == zamawialnapozycja ? true : false));
			// When iloscsztuka equals kolumna3, for example 5 and 5, the symbol text shown later
			// is taken from iloscfakturasztuka rather than iloscfakturaprzelicznik.
			if (ilosczamawialna == zamawialnapozycja)
				fakturaprzelicznik = fakturasztuki;
			double nowawartosctow = _c.getDouble(_c.getColumnIndex("nowawartoscnetto"));
			
			TextView tvNowaWartosc = ((TextView) v.findViewById(R.id.zamowieniePozycjaList_lblWartosc));
			// String.format uses the default locale, so 12.5 shows as 12.50 or 12,50 depending on
			// the device settings.
			tvNowaWartosc.setText(""+String.format("%.2f", nowawartosctow));
			
			TextView tv1 = ((TextView) v.findViewById(R.id.zamowieniePozycjaList_lbl_kol3));
			// The label's original ColorStateList is saved in a keyed tag the first time the view
			// is bound, so a recycled row can get its normal colour back after being turned red.
			if (tv1.getTag(R.id.zamowieniePozycjaList_lbl_kol3) == null)
				tv1.setTag(R.id.zamowieniePozycjaList_lbl_kol3, tv1.getTextColors());
			if (ilosczamawialna != fakturasztuki)
			{
				tv1.setTextColor(Color.RED);
			}
			else
				tv1.setTextColor((ColorStateList) tv1.getTag(R.id.zamowieniePozycjaList_lbl_kol3));
			
			TextView tvSymbol0 = ((TextView) v.findViewById(R.id.zamowieniePozycjaList_lblSymbol));
			// The symbol label is reset to szarycena on every bind, before the check below may
			// recolour it.
			tvSymbol0.setTextColor(_context.getResources().getColor(R.color.szarycena));
			int color = 0;
			try
			{
				// A failed move gives red and a parse failure leaves 0, so only the exact opaque
				// value tested below changes the label.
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
			
			// rows marked with #F08080 show the invoiced conversion quantity in the symbol field
			if (color == 0xFFF08080)
			{
				tvSymbol0.setTextColor(color);
				// The double is printed with Java's default conversion, so 3 appears as 3.0.
				tvSymbol0.setText(""+fakturaprzelicznik);
			}
        }
	    catch (Exception ex)
	    {
	    }

		return v;
	}

}
