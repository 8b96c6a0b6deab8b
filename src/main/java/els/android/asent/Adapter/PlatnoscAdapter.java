/*
 * Renders list rows from a cursor, picking one of four row types per position and then decorating
 * the inflated row to match. getItemViewType reads the row's lateness and contractor symbol to
 * choose late or on-time, and whether the row starts a new contractor group. getView uses that
 * type to recolor late rows, hide or fill the description and cooperation-status fields, and hand
 * binding to the base adapter. It then overlays authorization amounts or a "U " marker and applies
 * the configured invoice-number text size. Both methods move the shared cursor, so every read
 * comes right after its own moveToPosition.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.StanWspolpracy;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.UpowaznienieDoNaleznosci;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class PlatnoscAdapter extends SelectedLetterAdapterMultiselect {
    /**
     * Row types 0 and 1 are late and on-time rows; 2 and 3 are the same two cases on a row that
     * starts a new contractor group.
     */
    private static final int TYPE_ROW_SPOZNIENIE = 0;
    private static final int TYPE_ROW_OK = 1;
    private static final int TYPE_ROW_SPOZNIENIE_KONTRAH = 2;
    private static final int TYPE_ROW_OK_KONTRAH = 3;
    /**
     * Equals the number of row types, 4, so getViewTypeCount covers every value getItemViewType
     * can return.
     */
    private static final int TYPE_MAX_COUNT = TYPE_ROW_OK_KONTRAH + 1;

    private LayoutInflater _layoutInflater;
    /**
     * Maps a TextView id to a color resource id; these colors are applied only to late rows.
     */
    private Hashtable<Integer,Integer> _rowViewColors;
    /**
     * Shared by both overridden methods, which each reposition it before reading, so no method may
     * rely on the cursor's current position.
     */
    private Cursor _c;
    private int _rowPlatnoscViewResourceId;
    /**
     * Only checked for the "symbolkontrahenta" column, which turns on contractor grouping.
     */
    private String[] from;

    /**
     * Keys are CheckBox view ids; when null, as the second constructor leaves it, getView takes
     * the branch without checkboxes.
     */
    private Hashtable<Integer,Handler> _checkEvents;

    /*
     * Dodatkowe wartości opisu dla kontrahenta
     */
    private Hashtable<Integer,List<Double>> dodatkowyOpis=null;

    /*
     * Upoważnienie do należności
     */
    private Hashtable<Integer,UpowaznienieDoNaleznosci> _upowaznienie=null;
    /**
     * Computed once in the constructor and shown as the denominator next to each authorized
     * amount.
     */
    private double _sumaWartosciUpowaznien=0.0;

    /**
     * Text size in dip for the invoice-number view; stays 20 when the per-salesperson setting
     * can't be read.
     */
    private int _rozmiarTekstuNumerFaktury=20;

    /**
     * Used with checkboxes and authorizations; upowaznienie must not be null, since its keys are
     * summed below.
     */
    public PlatnoscAdapter(Context context, Cursor cursor,
                           String[] from, int[] to, int layout, int flags,
                           Hashtable<Integer,Integer> rowViewColors,
                           int maxLineCountForNumber,
                           Hashtable<String,Format> formatters,
                           Hashtable<Integer,Handler> clickEvents,
                           Hashtable<Integer,Handler> checkEvents,
                           Hashtable<Integer,UpowaznienieDoNaleznosci> upowaznienie) {
        super(context, cursor,
                from, to,
                layout, flags,
                new int[0] /*longClickedIds*/,
                maxLineCountForNumber,
                formatters,
                clickEvents,
                checkEvents,
                new ArrayList<String>());

        _c = cursor;
        _layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _rowViewColors = rowViewColors;
        _rowPlatnoscViewResourceId = layout;

        this.from = from;

        _checkEvents = checkEvents;

        /*
         * upoważnienie do należności
         */
        _upowaznienie = upowaznienie;
        // Example: authorizations of 100.0 and 50.5 give a total of 150.5, and every authorized
        // row shows this total.
        _sumaWartosciUpowaznien = 0.0;
        for (Integer idNaleznosc : upowaznienie.keySet())
        {
            /*
             * Suma wartości upoważnień
             */
            _sumaWartosciUpowaznien += upowaznienie.get(idNaleznosc).WartoscUpowaznienia;
        }

        // Any exception from the setting lookup leaves the default size of 20.
        try {
            _rozmiarTekstuNumerFaktury = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NUMER_FAKTURY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        } catch (Exception e) {
        }
    }

    /**
     * Used without checkboxes or authorizations, but with up to two extra numbers per contractor
     * shown on group-start rows.
     */
    public PlatnoscAdapter(Context context, Cursor cursor,
                           String[] from, int[] to, int layout,
                           Hashtable<Integer,Integer> rowViewColors,
                           int maxLineCountForNumber,
                           Hashtable<String,Format> formatters,
                           Hashtable<Integer,List<Double>> dodatkowyOpis) {
        super(context, cursor,
                from, to,
                layout, layout,
                new int[0] /*longClickedIds*/,
                maxLineCountForNumber,
                formatters,
				null, /*clickEvents*/
                null, /*checkEvents*/
                new ArrayList<String>());

        _c = cursor;
        _layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _rowViewColors = rowViewColors;
        _rowPlatnoscViewResourceId = layout;

        this.from = from;

        this.dodatkowyOpis=dodatkowyOpis;

        try {
            _rozmiarTekstuNumerFaktury = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NUMER_FAKTURY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        } catch (Exception e) {
        }
    }

    /**
     * Example: rows with symbols A, A, B and lateness 3, 0, 0 give types 2, 1, 3.
     */
    @Override
    public int getItemViewType(int pos) {
        float spoznienie = 0;

		/*
		 * Przeterminowane
		 */
        try {
            // A lateness value that is missing or unparsable leaves 0, so the row counts as on
            // time.
            if (_c.moveToPosition(pos))
                spoznienie = Float.parseFloat(_c.getString(_c.getColumnIndex("spoznienie")));
        } catch (Exception ex) {
            String messageException = ex.getMessage();
            String stackTrace = ex.getStackTrace().toString();
            String causeException = "";
            try {
                causeException = causeException + ex.getCause().toString();
            } catch (Exception exCause) {
            }
        }

        String symbolKontrahenta = "";
        String symbolKontrahentaPoprzedniego = "";

		/*
		 * Symbol kontrahenta
		 */
        List list = Arrays.asList(from);
        // Grouping needs the symbol column; without it only types 0 and 1 are returned.
        if (list.contains("symbolkontrahenta")) {
            try {
                if (_c.moveToPosition(pos))
                    symbolKontrahenta = _c.getString(_c.getColumnIndex("symbolkontrahenta"));
            } catch (Exception e) {
            }

            try {
                // At position 0, moving to -1 fails, so the previous symbol stays empty.
                if (_c.moveToPosition(pos - 1))
                    symbolKontrahentaPoprzedniego = _c.getString(_c.getColumnIndex("symbolkontrahenta"));
            } catch (Exception e) {
            }
        }

        int rowType = TYPE_ROW_OK;
        if (spoznienie > 0)
            rowType = TYPE_ROW_SPOZNIENIE;
		/*
		 * Przeterminowane
		 */

		/*
		 * Czy wyświetlić symbol kontrahenta
		 */
        if(list.contains("symbolkontrahenta") && !(symbolKontrahentaPoprzedniego.trim().equals(symbolKontrahenta.trim()))
                |(pos==0)) {
            // Reached when the trimmed symbol differs from the previous row's, or at position 0.
            // The case only upgrades the base type to its group-start variant.
            switch (rowType) {
                case TYPE_ROW_SPOZNIENIE:
                    rowType = TYPE_ROW_SPOZNIENIE_KONTRAH;
                    break;
                case TYPE_ROW_OK:
                    rowType = TYPE_ROW_OK_KONTRAH;
                    break;
            }
        }
		/*
		 * Czy wyświetlić symbol kontrahenta
		 */

        return rowType;
    }

    /**
     * Lets the list recycle a view only into a row of the same type, so settings such as late
     * colors carry over only between rows of that type.
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup arg2) {
        int rowType = getItemViewType(pos);
        // Inflates a new row only when there is no recycled view to reuse.
        if (view == null) {
            view = _layoutInflater.inflate(_rowPlatnoscViewResourceId, arg2,
                    false);
        }
        switch (rowType) {
            case TYPE_ROW_SPOZNIENIE:
                /*
                 * Zmiana koloru liter
                 */
                for (Integer id : _rowViewColors.keySet()) {
                    // Colors are resource ids, so they are resolved through the context's
                    // resources.
                    TextView tv = (TextView) view.findViewById(id);
                    tv.setTextColor(_context.getResources().getColor(_rowViewColors.get(id)));
                }

                // A row without a view tagged "opis" throws here; the exception is swallowed and
                // the row is left unchanged.
                try {
                    view.findViewWithTag("opis").setVisibility(View.GONE);
                } catch (Exception exBrakTagOpis) {

                }
                break;
            case TYPE_ROW_OK:
                try {
                    view.findViewWithTag("opis").setVisibility(View.GONE);
                } catch (Exception exBrakTagOpis) {

                }
                break;
            case TYPE_ROW_SPOZNIENIE_KONTRAH:
                /*
                 * Zmiana koloru liter
                 */
                for (Integer id : _rowViewColors.keySet()) {
                    TextView tv = (TextView) view.findViewById(id);
                    tv.setTextColor(_context.getResources().getColor(_rowViewColors.get(id)));
                }
                break;
        }

        switch (rowType) {
            case TYPE_ROW_SPOZNIENIE_KONTRAH:
            case TYPE_ROW_OK_KONTRAH:
                /*
                 * Wyświetla dodatkowe wartości opisu kontrahenta
                 */
                if (dodatkowyOpis != null) {
                    // Defaults keep the row with no description (no map entry for -1) and status
                    // DOWOLNA when the columns can't be read.
                    int idKontrahenta = -1;
                    int stanWspolpracy = StanWspolpracy.DOWOLNA.getCode();
                    try {
                        if (_c.moveToPosition(pos)) {
                            idKontrahenta = _c.getInt(_c.getColumnIndex("idkontrahenta"));
                            stanWspolpracy = _c.getInt(_c.getColumnIndex("stanwspolpracy"));
                        }
                    } catch (Exception ex) {
                    }

                    if (dodatkowyOpis.containsKey(idKontrahenta)) {
                        // toArray into a two-slot array leaves unused slots null. Example: a list
                        // [12.5] fills opis01 with 12.5 formatted and leaves opis02 blank.
                        Double[] opis = dodatkowyOpis.get(idKontrahenta).toArray(new Double[2]);
                        TextView textView01 = (TextView) view.findViewWithTag("opis01");
                        if (opis[0] != null)
                            textView01.setText(Tools.formatDecimal2(opis[0]));
                        else
                            textView01.setText("");

                        TextView textView02 = (TextView) view.findViewWithTag("opis02");
                        if (opis[1] != null)
                            textView02.setText(Tools.formatDecimal2(opis[1]));
                        else
                            textView02.setText("");
                    } else {
                        TextView textView01 = (TextView) view.findViewWithTag("opis01");
                        textView01.setText("");
                        TextView textView02 = (TextView) view.findViewWithTag("opis02");
                        textView02.setText("");
                    }

                    // The setting is looked up again for every group-start row; a failed lookup
                    // hides the status.
                    boolean obslugaStanuWspolpracy = false;
                    try {
                        /*
                         * Ustawienie obsługi stanu współpracy
                         */
                        obslugaStanuWspolpracy = DL_PHKU.Get_By_Numer(PHKU.OBSLUGA_STAN_WSPOLPRACY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
                    } catch (Exception ex) {
                    }

                    LinearLayout linearLayoutStanWspolpracy = (LinearLayout) view.findViewById(R.id.naleznosci_stanwspolpracy_ll);

                    // Status is shown only when the setting is on and the code is at least
                    // TYLKO_GOTOWKA's code.
                    if (obslugaStanuWspolpracy
                            && stanWspolpracy >= StanWspolpracy.TYLKO_GOTOWKA.getCode()) {
                        /*
                         * Wyświetlaj status od TYLKO_GOTOWKA wzwyż
                         */
                        linearLayoutStanWspolpracy.setVisibility(View.VISIBLE);

                        TextView textViewStanWspolpracy = (TextView) view.findViewById(R.id.naleznosci_stanwspolpracy);
                        // Reset first, so a code that matches no enum value shows blank in the
                        // default grey instead of text from a recycled row.
                        textViewStanWspolpracy.setText("");
                        textViewStanWspolpracy.setTextColor(_context.getResources().getColor(R.color.jasnoszary2));

                        // The matching value's name becomes the label; only ZABLOKOWANA is drawn
                        // in red.
                        for (StanWspolpracy stanWspolpracyEnum : StanWspolpracy.values()) {
                            if (stanWspolpracy == stanWspolpracyEnum.getCode()) {
                                /*
                                 * Kolor
                                 */
                                if(stanWspolpracyEnum== StanWspolpracy.ZABLOKOWANA)
                                    textViewStanWspolpracy.setTextColor(Color.RED);

                                textViewStanWspolpracy.setText(stanWspolpracyEnum.toString());
                            }
                        }
                    } else
                        linearLayoutStanWspolpracy.setVisibility(View.GONE);
                }
                break;
        }

        // Called after the type-specific setup, so the "U " prefix below is added to whatever text
        // the amount view holds after base binding.
        super.getView(pos, view, arg2);

        if (_checkEvents != null) {
            Enumeration<Integer> checkEventViewIds = _checkEvents.keys();
            while (checkEventViewIds.hasMoreElements()) {
                int idCheckEventView = checkEventViewIds.nextElement();
                Handler handler = _checkEvents.get(idCheckEventView);
                CheckBox ck = (CheckBox) view.findViewById(idCheckEventView);
                // Cleared first so a recycled row doesn't keep its check; only an authorization
                // with a positive amount checks it again.
                ck.setChecked(false);

                if (ck != null) {
                    // The row's "id" column is the key into the authorization map; -1 when it
                    // can't be read.
                    int id = -1;
                    try {
                        if (_c.moveToPosition(pos)) id = _c.getInt(_c.getColumnIndex("id"));
                    } catch (Exception e) {
                    }

                    UpowaznienieDoNaleznosci upowaznienie = null;
                    try {
                        upowaznienie = _upowaznienie.get(id);
                    } catch (Exception e) {
                    }

                    if (upowaznienie != null) {
                        // An authorization of zero or less leaves the amount view and checkbox as
                        // they are.
                        if (upowaznienie.WartoscUpowaznienia > 0.0) {
                            TextView tvPlatnoscKwota = (TextView) view.findViewById(R.id.naleznosc_list_base_splata);
                            LinearLayout llPlatnoscKwota = (LinearLayout) view.findViewById(R.id.naleznosc_list_base_llsplata);
                            llPlatnoscKwota.setVisibility(View.VISIBLE);
                            // Example: a value of 1234.5 with a total of 1500 and non-blank
                            // remarks shows "U 1,234.50 / 1,500.00", with separators from the
                            // default locale.
                            String prefix = upowaznienie.Uwagi.trim().length() > 0 ? "U " : "";
                            tvPlatnoscKwota.setText(prefix +
                                    (new DecimalFormat("###,###,##0.00")).format(upowaznienie.WartoscUpowaznienia) +
                                    " / " +
                                    (new DecimalFormat("###,###,##0.00")).format(_sumaWartosciUpowaznien));
                            ck.setChecked(true);
                        }
                    } else {
                        /*
                         * Jeżeli są uwagi do upoważnienia, kwota dostaje prefiks "U "
                         */
                        try {
                            String upoznienieUwagi = "";
                            if (_c.moveToPosition(pos))
                                upoznienieUwagi = _c.getString(_c.getColumnIndex("upowaznienieuwagi"));

                            // Without an authorization, a non-blank remark column still reveals
                            // the amount layout and adds "U " before its current text.
                            if (!upoznienieUwagi.trim().equals("")) {
                                TextView tvPlatnoscKwota = (TextView) view.findViewById(R.id.naleznosc_list_base_splata);
                                LinearLayout llPlatnoscKwota = (LinearLayout) view.findViewById(R.id.naleznosc_list_base_llsplata);
                                llPlatnoscKwota.setVisibility(View.VISIBLE);
                                String prefix = "U ";
                                tvPlatnoscKwota.setText(prefix + tvPlatnoscKwota.getText().toString());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else {
            // Same remark marker as the checkbox branch, for adapters built without checkbox
            // events.
            try {
                String upoznienieUwagi = "";
                if (_c.moveToPosition(pos))
                    upoznienieUwagi = _c.getString(_c.getColumnIndex("upowaznienieuwagi"));

                if (!upoznienieUwagi.trim().equals("")) {
                    TextView tvPlatnoscKwota = (TextView) view.findViewById(R.id.naleznosc_list_base_splata);
                    LinearLayout llPlatnoscKwota = (LinearLayout) view.findViewById(R.id.naleznosc_list_base_llsplata);
                    llPlatnoscKwota.setVisibility(View.VISIBLE);
                    String prefix = "U ";
                    tvPlatnoscKwota.setText(prefix + tvPlatnoscKwota.getText().toString());
                }
            } catch (Exception e) {
            }
        }

        /*
         * Rozmiar TEKSTU NUMER FAKTURY
         * */
        TextView tvNumerFaktury=(TextView) view.findViewById(R.id.naleznosc_list_base_nazwa);
        // Applied to every row type, overriding any size the layout sets.
        tvNumerFaktury.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuNumerFaktury);
        /*
         * Rozmiar TEKSTU NUMER FAKTURY
         * */

        return view;
    }
}
