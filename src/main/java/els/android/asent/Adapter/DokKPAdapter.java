/*
 * Lists DokKP payment documents on top of SelectedBaseAdapter. It rewrites the views named in _to
 * with the date parts, the formatted amount, the number, the payment description and, optionally,
 * the contractor symbol. The constructor fixes the width of the amount column from the largest
 * wartoscKP among the initial items. It also reads the description text size once, so both values
 * stay the same for the adapter's lifetime.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.Helper.DokKP;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DokKPAdapter<T extends Slownik> extends SelectedBaseAdapter {
	private boolean _kontrahent = false;
	/**
	 * Pixel width applied to every amount view so that amounts line up from row to row.
	 */
	private int _kolumnaWartoscLengthF = 0;
	/**
	 * Description text size in dip, kept at 20 when reading the setting fails.
	 */
	private int _rozmiarTekstuNumerFaktury = 20;

	public DokKPAdapter(Context context, ArrayList<T> items, String[] from,
			int[] to, int id, boolean kontrahent) {
		super(context, items, from, to, id);
		this._kontrahent = kontrahent;

		// The maximum starts at 0, so an empty list or all-negative amounts are measured as zero.
		// The text is measured at paint size 15, scaled by density, rounded and padded by 10 px.
		// For example, a width of 60 at density 2 gives 60*2+0.5=120.5, which truncates to 120 and
		// becomes 130.
		double kolumnaWartoscF = 0;

		for (T slownik : items) {
			kolumnaWartoscF = Math.max(kolumnaWartoscF,
					((DokKP) slownik).wartoscKP);
		}

		// Define a new Paint object
		Paint p = new Paint();

		// Set the Paint text size
		p.setTextSize(15f);

		// Get text width
		int textWidth = (int) p
				.measureText(Tools.formatDecimal2(kolumnaWartoscF));

		// Get the device display metrics
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		// Convert the dps to pixels
		_kolumnaWartoscLengthF = (int) (textWidth * metrics.density + 0.5f) + 10;

		// rozmiar tekstu w kolumnie numer faktury na liscie KP
		try {
			// The setting is looked up by its code together with the currently selected
			// salesperson ID. Any exception leaves the default in place.
			_rozmiarTekstuNumerFaktury = DL_PHKU.Get_By_Numer(
					PHKU.ROZMIAR_TEKSTU_NUMER_FAKTURY.getCode(),
					Wlasciwosci.Instance().getWybranyHandlowiecID(),
					Integer.class);
		} catch (Exception e) {
		}
	}

	@Override
	public View getView(int pos, View inView, ViewGroup parent) {

		// The base adapter inflates or reuses the row and does its generic binding first; the code
		// below then overwrites the fields for DokKP items.
		inView = super.getView(pos, inView, parent);

		Object dok = ((Object) itemList.get(pos));

		// Items that aren't DokKP keep whatever the base adapter bound.
		if (dok instanceof DokKP) {
			((TextView) inView.findViewById(_to[0]))
					.setText(((DokKP) dok).dataYString);

			((TextView) inView.findViewById(_to[1]))
					.setText(((DokKP) dok).dataMString);

			((TextView) inView.findViewById(_to[2]))
					.setText(((DokKP) dok).dataDString);

			TextView wartoscKP = ((TextView) inView.findViewById(_to[3]));
			wartoscKP.setText(new DecimalFormat("#,##0.00")
					.format(((DokKP) dok).wartoscKP));
			wartoscKP.setWidth(_kolumnaWartoscLengthF);

			((TextView) inView.findViewById(_to[4]))
					.setText(((DokKP) dok).numer);

			TextView opisPlatnosci = ((TextView) inView.findViewById(_to[5]));
			opisPlatnosci.setText(((DokKP) dok).opisPlatnosci);
			opisPlatnosci.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuNumerFaktury);
			
			TextView kontrahent = ((TextView) inView.findViewById(_to[6]));
			
			// The symbol is written only when contractors are shown; otherwise the view is hidden
			// below, so stale text on a recycled row never appears.
			if (_kontrahent)
				kontrahent.setText(((DokKP) dok).symbolKontrahenta);

			int visible = !_kontrahent ? View.GONE : View.VISIBLE;
			kontrahent.setVisibility(visible);
		}

		return inView;
	}

}
