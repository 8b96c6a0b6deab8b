/*
 * Wraps the base cursor adapter so that, after each row is bound, the view at the fifth target id
 * is resized with the per-salesperson invoice-number text size. This happens only when that id is
 * the doPlatnosci view. The size is read once in the constructor and defaults to 20 dip.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.R;

import java.text.Format;
import java.util.Hashtable;

public class PozKPAdapter extends SelectedAdapter {
    int[] _to;
    /*
     * Rozmiar czcionki
     */
    private int _rozmiarTekstuNumerFaktury = 20;

    public PozKPAdapter(Context context, Cursor cursor, String[] from,
                        int[] to, int layout, int[] longClickedId,
                        Hashtable<String,Format> formatters,
                        Hashtable<Integer,Handler> clickEvents,
                        Hashtable<Integer,Integer> colorsToWarning) {
        super(context, cursor, from, to, layout, layout, longClickedId,
                formatters, clickEvents, colorsToWarning);

        // Kept so getView can check which view the fifth column binds to.
        _to = to;

        try {
            // Any exception from the setting lookup keeps the default of 20.
            _rozmiarTekstuNumerFaktury = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NUMER_FAKTURY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        } catch (Exception e) {
        }
    }

    @Override
    public View getView(final int pos, View view, ViewGroup arg2) {
        View v = super.getView(pos, view, arg2);

        /* Rozmiar TEKSTU NUMER FAKTURY */
        if (_to[4] == R.id.szczegZadHistoriaKPList_doPlatnosci) {
            TextView tvNumerFaktury = (TextView) v.findViewById(_to[4]);
            tvNumerFaktury.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuNumerFaktury);
        }
        /* Rozmiar TEKSTU NUMER FAKTURY */

        return v;
    }
}
