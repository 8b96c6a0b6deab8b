/*
 * Renders a list of Pozycja objects as rows of the layout given by rowStyle. The constructor loads
 * four display settings through DL_PHKU once, keyed by
 * Wlasciwosci.Instance().getWybranyHandlowiecID(). Each newly inflated row gets a ViewHolder that
 * applies those settings and optional per-view widths, and recycled rows reuse the holder stored
 * in the view's tag. getView then fills the holder's views from the Pozycja at that position. When
 * handlers were passed in, a click on the marker layout posts the row position to a Handler
 * through sendMsgToHandler. Settings are read only in the constructor, so a change takes effect
 * only in a new adapter.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Pozycja;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PozycjaAdapter extends ArrayAdapter {
    /**
     * getView reads rows directly from this list by position and casts each element to Pozycja.
     */
    protected ArrayList<Pozycja> itemList;
    protected Context _context;
    /**
     * Layout resource id, passed to the superclass and inflated for each new row in getView.
     */
    protected int _rowStyle;
    private LayoutInflater _layoutInflater;

    /**
     * Handlers keyed by Integer; may be null, in which case rows get no click wiring. Only the
     * values are used, and the keys just drive the enumeration.
     */
    private Hashtable<Integer, Handler> _events = null;

    /**
     * Maps view ids inside the row layout to widths: 0 hides the view, a positive value sets its
     * layout width in pixels, and anything else leaves it unchanged. May be null.
     */
    private Hashtable<Integer,Integer> _widthSet=null;

    //region Ustawienia
    private int _rozmiarTekstuNazwaTowaru = 20;
    /**
     * Values above 1 let the name wrap up to that many lines; 1 or less keeps it on one ellipsized
     * line.
     */
    private int _maxLinesNazwaTowaru = 1;
    /**
     * When true, the symbol is shown in parentheses and bold.
     */
    private boolean _iloscZamiastSymbolu = false;
    /**
     * Stays 0 only if the lookup fails or returns 0, and the constructor then replaces it with 10.
     */
    private int _rozmiarTekstuCenaIlosc = 0;
    //endregion

    public PozycjaAdapter(Context context, ArrayList<Pozycja> itemList, int rowStyle, Hashtable<Integer, Handler> events, Hashtable<Integer,Integer> widthSet) {
        super(context, rowStyle, itemList);
        this.itemList = itemList;
        this._context = context;
        this._rowStyle = rowStyle;
        this._events = events;
        this._widthSet=widthSet;

        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //region Ustawienia
        // Rozmiar tekstu nazw towarow
        try {
            // Each lookup sits in its own try block, so a failing setting keeps that field's
            // default (20, 1, false or 0) without affecting the others.
            _rozmiarTekstuNazwaTowaru = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        } catch (Exception ex) {
        }
        // Ilosc wierszy na nazwe towaru
        try {
            _maxLinesNazwaTowaru = DL_PHKU.Get_By_Numer(PHKU.MAX_LINES_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        } catch (Exception ex) {
        }
        // Czy ma byc wyswietlane przy symbolu o ilosci zamowionej
        try {
            int _tempIlosc = DL_PHKU.Get_By_Numer(PHKU.POKAZYWANIE_ILOSCI_ZAMOWIONEJ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);

            // Only the stored value 1 turns the option on; any other number leaves it off.
            _iloscZamiastSymbolu = _tempIlosc == 1 ? true : false;
        } catch (Exception ex) {
        }
        // Rozmiar tekstu symboli i cen
        try {
            // Example: a failed lookup leaves 0, and the clamp below turns it into 10 sp; a stored
            // 14 is kept as is.
            _rozmiarTekstuCenaIlosc = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        } catch (Exception ex) {
        }
        // jak cos sie nie powiedzie ustawiamy standardowy rozmiar czcionki
        _rozmiarTekstuCenaIlosc = _rozmiarTekstuCenaIlosc <= 0 ? 10 : _rozmiarTekstuCenaIlosc;
        //endregion
    }

    /**
     * Builds a holder only for freshly inflated rows, so settings and widths are applied once per
     * row view and recycled views keep them. Every data field is then overwritten on each call, so
     * no value from a previous position survives.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter getView start position: " + position );

        ViewHolder holder;
        if (convertView == null) {
            convertView = _layoutInflater.inflate(_rowStyle, parent, false);

            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter getView convertView");

            holder = new ViewHolder(convertView, this._widthSet,
                    _rozmiarTekstuNazwaTowaru, _maxLinesNazwaTowaru,
                    _iloscZamiastSymbolu, _rozmiarTekstuCenaIlosc);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

                // The position tag is rewritten on every call because the row may be recycled for
                // another position; the listener reads it at click time. setOnClickListener keeps
                // one listener, so with several handlers the one enumerated last receives the
                // click.
                if(_events!=null) {
                    final Enumeration<Integer> it = _events.keys();
                    while (it.hasMoreElements()) {
                        final Integer key = it.nextElement();
                        final Handler handler = _events.get(key);

                        try {
                            holder.llZnaczniki.setTag("" + position);
                            holder.llZnaczniki.setClickable(true);
                            holder.llZnaczniki.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Example: a row at position 3 stores "3", and a click sends a
                                    // Message with arg1 = 3.
                                    int pos = Integer.parseInt((String) view.getTag());
                                    sendMsgToHandler(handler, pos);
                                }
                            });
                        } catch (Exception ex) {
                        }

                    }
                }


        // Every field below casts this element to Pozycja, so any other element type throws
        // ClassCastException.
        final Object obj = itemList.get(position);
        if(_iloscZamiastSymbolu) {
            holder.tvSymbolTowaru.setText("(" + ((Pozycja) obj).Symbol + ")");
        } else {
            holder.tvSymbolTowaru.setText(((Pozycja) obj).Symbol);
        }
        if (((Pozycja) obj).targetflaga == 1)
            holder.ivTargetIcon.setVisibility(View.VISIBLE);
        else
            holder.ivTargetIcon.setVisibility(View.INVISIBLE);

        // Price text turns red when pozpromocjaflaga is 1 and otherwise uses the szarycena color
        // resource; a failure while resolving the color is ignored and leaves the previous color.
        holder.tvCena.setText(((Pozycja) obj).kolumna1Formated);
        try {
            if (((Pozycja) obj).pozpromocjaflaga == 1)
                holder.tvCena.setTextColor(Color.RED);
            else
                holder.tvCena.setTextColor(this._context.getResources().getColor(R.color.szarycena));
        }catch (Exception e){

        }

        holder.tvKol2.setText(((Pozycja) obj).kolumna2Formated);
        holder.tvKol3.setText(((Pozycja) obj).kolumna3Formated);
        holder.tvKol4.setText(((Pozycja) obj).kolumna4Formated);
        holder.tvKol5.setText(((Pozycja) obj).kolumna5Formated);
        holder.tvKol6.setText(((Pozycja) obj).kolumna6Formated);
        holder.tvWartosc.setText(((Pozycja) obj).wartoscNettoFormated);

        // Each flag swaps between a plain and a selected view. Exactly one of the pair is visible,
        // and GONE removes the other from the layout.
        if (((Pozycja) obj).bonusflaga == 1) {
            holder.tvBonus.setVisibility(View.GONE);
            holder.tvBonusSelected.setVisibility(View.VISIBLE);
        } else {
            holder.tvBonus.setVisibility(View.VISIBLE);
            holder.tvBonusSelected.setVisibility(View.GONE);
        }

        if (((Pozycja) obj).promocjaflaga == 1) {
            holder.tvPromo.setVisibility(View.GONE);
            holder.tvPromoSelected.setVisibility(View.VISIBLE);
        } else {
            holder.tvPromo.setVisibility(View.VISIBLE);
            holder.tvPromoSelected.setVisibility(View.GONE);
        }

        try {

            // A fresh SpannableString is built each time, so the else branch sets the name with no
            // underline and clears one left on a recycled row.
            if (((Pozycja) obj).notatkaflaga == 1) {
                SpannableString spanString = new SpannableString(((Pozycja) obj).Nazwa);
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                holder.tvNazwaTowaru.setText(spanString);
            } else {
                SpannableString spanString = new SpannableString(((Pozycja) obj).Nazwa);
                spanString.removeSpan(holder.tvNazwaTowaru);
                holder.tvNazwaTowaru.setText(spanString);
            }
        } catch (Exception ex) {
        }

        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter getView stop position: " + position );
        return convertView;
    }

    /**
     * Obtains a Message from the handler's pool and puts the row position in arg1. The handler
     * processes it on its own looper's thread.
     */
    private void sendMsgToHandler(Handler handler, int value) {
        Message message;
        message = handler.obtainMessage();
        message.arg1 = value;

        handler.sendMessage(message);
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById. Its constructor also
     * applies the display settings, which is why they are passed in rather than read from the
     * adapter.
     */
    public static class ViewHolder {
        TextView tvNazwaTowaru;
        TextView tvSymbolTowaru;
        ImageView ivTargetIcon;
        ImageView ivCenaIcon;
        TextView tvCena;
        TextView tvKol2;
        TextView tvKol3;
        TextView tvKol4;
        TextView tvKol5;
        TextView tvKol6;
        TextView tvWartosc;
        TextView tvPromo;
        TextView tvPromoSelected;
        TextView tvBonus;
        TextView tvBonusSelected;
        RelativeLayout llZnaczniki;


        public ViewHolder(View view, Hashtable<Integer,Integer> wset,
                          int _rozmiarnazwytowaru, int _maxlineshotowaru,
                          boolean _iloscZmSkrotem, int _rozmiarTekst) {

            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter ViewHolder start");

            this.tvNazwaTowaru = (TextView) view.findViewById(R.id.zamowieniePozycjaList_lblNazwa);
            this.tvSymbolTowaru = (TextView) view.findViewById(R.id.zamowieniePozycjaList_lblSymbol);
            this.ivTargetIcon = (ImageView) view.findViewById(R.id.zamowieniePozycjaList_iv_target);
            this.ivCenaIcon = (ImageView) view.findViewById(R.id.zamowieniePozycjaList_iv_cena);
            this.tvCena = (TextView) view.findViewById(R.id.zamowieniePozycjaList_lblCena);
            this.tvKol2 = (TextView) view.findViewById(R.id.zamowieniePozycjaList_lbl_kol2);
            this.tvKol3 = (TextView) view.findViewById(R.id.zamowieniePozycjaList_lbl_kol3);
            this.tvKol4 = (TextView) view.findViewById(R.id.zamowieniePozycjaList_lbl_kol4);
            this.tvKol5 = (TextView) view.findViewById(R.id.zamowieniePozycjaList_lbl_kol5);
            this.tvKol6 = (TextView) view.findViewById(R.id.zamowieniePozycjaList_lbl_kol6);
            this.tvWartosc = (TextView) view.findViewById(R.id.zamowieniePozycjaList_lblWartosc);
            this.tvPromo = (TextView) view.findViewById(R.id.zamowieniePozycjaList_opcjaPromocja);
            this.tvPromoSelected = (TextView) view.findViewById(R.id.zamowieniePozycjaList_opcjaPromocjaSelected);
            this.tvBonus = (TextView) view.findViewById(R.id.zamowieniePozycjaList_opcjaBonus);
            this.tvBonusSelected = (TextView) view.findViewById(R.id.zamowieniePozycjaList_opcjaBonusSelected);
            this.llZnaczniki =  (RelativeLayout) view.findViewById(R.id.zamowieniePozycjaList_znaczniki);

            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter ViewHolder width 1");

            // Every key must be an id present in the row layout, because findViewById returns null
            // otherwise and the calls below would throw NullPointerException. Example: {kol3 id ->
            // 0, kol2 id -> 120} hides column 3 and makes column 2 120 px wide, while a value of
            // -1 is skipped.
            if (wset!=null) {
                final Enumeration<Integer> it = wset.keys();
                while (it.hasMoreElements()) {
                    final Integer key = it.nextElement();
                    final Integer w = wset.get(key);
                    if (w == 0) {
                        view.findViewById(key).setVisibility(View.GONE);
                    } else if (w > 0) {
                        ViewGroup.LayoutParams param = view.findViewById(key).getLayoutParams();
                        param.width = w;
                        view.findViewById(key).setLayoutParams(param);
                    }
                }
            }

            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter ViewHolder width 2");

            //region Ustawianie rozmiarow kontrolek wg wybranych ustawien
            //rozmiar nazwy towaru
            tvNazwaTowaru.setTextSize(TypedValue.COMPLEX_UNIT_SP, _rozmiarnazwytowaru);
            //ilosc wierszy na ktore ma podzielic nazwe towaru
            if (_maxlineshotowaru > 1) {
                // Multi-line names drop the ellipsis, so wrapped text shows in full up to the line
                // limit.
                tvNazwaTowaru.setSingleLine(false);
                tvNazwaTowaru.setEllipsize(null);
                tvNazwaTowaru.setMaxLines(_maxlineshotowaru);
            } else {

                // Values of 1, 0 or below end here: one line, truncated with an ellipsis at the
                // end.
                tvNazwaTowaru.setSingleLine(true);
                tvNazwaTowaru.setEllipsize(TextUtils.TruncateAt.END);
                tvNazwaTowaru.setMaxLines(1);
            }
            if (_iloscZmSkrotem) {
                // Bold goes with the parenthesised form that getView sets when the same option is
                // on.
                tvSymbolTowaru.setTypeface(tvSymbolTowaru.getTypeface(), Typeface.BOLD);
            } else {
                tvSymbolTowaru.setTypeface(tvSymbolTowaru.getTypeface(), Typeface.NORMAL);
            }
            //rozmiar tekstu symbolu, cen itp.
            tvSymbolTowaru.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) _rozmiarTekst);
            // The price and column views share one size in sp, which the adapter's constructor
            // never lets fall below 1 (zero or negative becomes 10).
            tvCena.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) _rozmiarTekst);
            tvKol2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) _rozmiarTekst);
            tvKol3.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) _rozmiarTekst);
            tvKol4.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) _rozmiarTekst);
            tvKol5.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) _rozmiarTekst);
            tvKol6.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) _rozmiarTekst);
            //endregion
            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter ViewHolder stop");
        }

    }
}
