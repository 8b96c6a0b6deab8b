/*
 * Binds a list of Pozycja rows into a RecyclerView, using display settings for the selected
 * salesperson that the constructor reads once from DL_PHKU. onCreateViewHolder inflates the row
 * layout. The MyViewHolder constructor then finds the views by the ids held in the adapter's
 * fields, hides or resizes columns from the width table, and sets text sizes and line limits.
 * onBindViewHolder fills in texts, colours and toggles for each row. A tap on the row or on its
 * markers area posts a Message whose arg1 is the row position to one of two handlers from the
 * events list.
 */
package els.android.asent.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PozycjaAdapterRecyclerView extends RecyclerView.Adapter<PozycjaAdapterRecyclerView.MyViewHolder> {

    protected ArrayList<Pozycja> _itemList;
    protected Context _context;
    protected int _rowStyle;
    /**
     * Index 0 receives taps on the whole row and index 1 taps on the markers layout; a null list
     * attaches no listeners at all.
     */
    private ArrayList<Handler> _events;
    /**
     * Maps a view resource id to a column width: 0 hides that view, a positive value sets its
     * width, and a negative value leaves the inflated layout alone.
     */
    private Hashtable<Integer, Integer> _widthSet;
    private int _tvNazwaTowaru;
    private int _tvSymbolTowaru;
    private int _ivTargetIcon;
    private int _ivCenaIcon;
    private int _tvCena;
    private int _tvKol2;
    private int _tvKol3;
    private int _tvKol4;
    private int _tvKol5;
    private int _tvKol6;
    private int _tvWartosc;
    private int _tvPromo;
    private int _tvPromoSelected;
    private int _tvBonus;
    private int _tvBonusSelected;
    private int _llZnaczniki;

    /**
     * Defaults kept when a stored setting can't be read: a 20 dip name on one line, the plain
     * symbol style, and a price size of 0, which the constructor replaces with 10.
     */
    private int _rozmiarTekstuNazwaTowaru = 20;
    private int _maxLinesNazwaTowaru = 1;
    private boolean _iloscZamiastSymbolu = false;
    private int _rozmiarTekstuCenaIlosc = 0;

    public PozycjaAdapterRecyclerView(Context context, ArrayList<Pozycja> itemList, int rowStyle,
            ArrayList<Handler> events, Hashtable<Integer, Integer> widthSet) {

        _itemList = itemList;
        _context = context;
        _rowStyle = rowStyle;
        _events = events;
        _widthSet = widthSet;

        // The ids are copied into fields so the inner MyViewHolder can resolve its views from
        // them.
        _tvNazwaTowaru = R.id.zamowieniePozycjaList_lblNazwa;
        _tvSymbolTowaru = R.id.zamowieniePozycjaList_lblSymbol;
        _ivTargetIcon = R.id.zamowieniePozycjaList_iv_target;
        _ivCenaIcon = R.id.zamowieniePozycjaList_iv_cena;
        _tvCena = R.id.zamowieniePozycjaList_lblCena;
        _tvKol2 = R.id.zamowieniePozycjaList_lbl_kol2;
        _tvKol3 = R.id.zamowieniePozycjaList_lbl_kol3;
        _tvKol4 = R.id.zamowieniePozycjaList_lbl_kol4;
        _tvKol5 = R.id.zamowieniePozycjaList_lbl_kol5;
        _tvKol6 = R.id.zamowieniePozycjaList_lbl_kol6;
        _tvWartosc = R.id.zamowieniePozycjaList_lblWartosc;
        _tvPromo = R.id.zamowieniePozycjaList_opcjaPromocja;
        _tvPromoSelected = R.id.zamowieniePozycjaList_opcjaPromocjaSelected;
        _tvBonus = R.id.zamowieniePozycjaList_opcjaBonus;
        _tvBonusSelected = R.id.zamowieniePozycjaList_opcjaBonusSelected;
        _llZnaczniki = R.id.zamowieniePozycjaList_znaczniki;

        // Each setting is read inside its own try, so a failed lookup or cast keeps only that
        // field's default and does not stop the later reads.
        try {
            _rozmiarTekstuNazwaTowaru = (int) DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode(),
                    Wlasciwosci.Instance().getWybranyHandlowiecID(),
                    Integer.class);
        } catch (Exception exc) {
        }

        try {
            _maxLinesNazwaTowaru =
                    (int) DL_PHKU.Get_By_Numer(PHKU.MAX_LINES_NAZWA_TOWARU.getCode(),
                            Wlasciwosci.Instance().getWybranyHandlowiecID(),
                            Integer.class);
        } catch (Exception exc) {
        }

        // Only a stored value of exactly 1 turns this on; 0, 2 or a failed read leaves it false.
        try {
            _iloscZamiastSymbolu = (int)
                    DL_PHKU.Get_By_Numer(PHKU.POKAZYWANIE_ILOSCI_ZAMOWIONEJ.getCode(),
                            Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1;
        } catch (Exception exc) {
        }

        try {

            _rozmiarTekstuCenaIlosc = (int) DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(),
                    Wlasciwosci.Instance().getWybranyHandlowiecID(),
                    Integer.class);
        } catch (Exception exc) {

        }

        // A zero or negative size falls back to 10 dip: a missing setting leaves 0, which becomes
        // 10, while a stored 14 stays 14.
        _rozmiarTekstuCenaIlosc = _rozmiarTekstuCenaIlosc <= 0 ? 10 : _rozmiarTekstuCenaIlosc;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter RV onCreateViewHolder start");

        View itemView = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.zamowienie_pozycja_rv_list, parent, false);

        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter RV onCreateViewHolder stop");

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter RV start position: " + position);

        Pozycja pozycja = _itemList.get(position);

        if (_events != null) {

            Handler itemHandler = _events.get(0);
            if (itemHandler != null) {

                // The position is stored as a string tag and parsed back in onClick, so a recycled
                // view reports the position from its most recent bind.
                holder.itemView.setTag("" + position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final int position = Integer.parseInt((String) v.getTag());
                        sendMsgToHandler(itemHandler, position);
                    }
                });
            }

            // The markers area reports its position to the second handler in the same
            // tag-and-parse way.
            Handler handler = _events.get(1);
            try {

                holder.llZnaczniki.setTag("" + position);
                holder.llZnaczniki.setClickable(true);
                holder.llZnaczniki.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final int position = Integer.parseInt((String) v.getTag());
                        sendMsgToHandler(handler, position);
                    }
                });
            } catch (Exception exc) {
            }
        }

        // With the setting on, the symbol is wrapped in parentheses, so ABC shows as (ABC); the
        // matching bold face is applied once in the holder.
        if (_iloscZamiastSymbolu) {

            holder.tvSymbolTowaru.setText("(" + pozycja.Symbol + ")");
        } else {

            holder.tvSymbolTowaru.setText(pozycja.Symbol);
        }

        // Only a flag of 1 shows the target icon; INVISIBLE, unlike GONE, keeps the icon's space
        // in the layout.
        if (pozycja.targetflaga == 1) {

            holder.ivTargetIcon.setVisibility(View.VISIBLE);
        } else {

            holder.ivTargetIcon.setVisibility(View.INVISIBLE);
        }

        holder.tvCena.setText(pozycja.kolumna1Formated);

        try {

            // The price turns red when pozpromocjaflaga is 1 and takes the szarycena colour
            // otherwise. Both branches set a colour on every bind because a recycled view keeps
            // the previous row's colour.
            if (pozycja.pozpromocjaflaga == 1) {

                holder.tvCena.setTextColor(Color.RED);
            } else {

                holder.tvCena.setTextColor(_context.getResources().getColor(R.color.szarycena));
            }

        } catch (Exception exc) {
        }

        holder.tvKol2.setText(pozycja.kolumna2Formated);
        holder.tvKol3.setText(pozycja.kolumna3Formated);
        holder.tvKol4.setText(pozycja.kolumna4Formated);
        holder.tvKol5.setText(pozycja.kolumna5Formated);
        holder.tvKol6.setText(pozycja.kolumna6Formated);
        holder.tvWartosc.setText(pozycja.wartoscNettoFormated);

        // Bonus and promo each have a plain view and a Selected view, and exactly one of each pair
        // is shown: the Selected one when its flag is 1. GONE frees the space of the hidden one.
        if (pozycja.bonusflaga == 1) {

            holder.tvBonus.setVisibility(View.GONE);
            holder.tvBonusSelected.setVisibility(View.VISIBLE);
        } else {

            holder.tvBonus.setVisibility(View.VISIBLE);
            holder.tvBonusSelected.setVisibility(View.GONE);
        }

        if (pozycja.promocjaflaga == 1) {

            holder.tvPromo.setVisibility(View.GONE);
            holder.tvPromoSelected.setVisibility(View.VISIBLE);
        } else {

            holder.tvPromo.setVisibility(View.VISIBLE);
            holder.tvPromoSelected.setVisibility(View.GONE);
        }

        try {

            // A note flag of 1 underlines the whole name. Otherwise a new SpannableString built
            // from the name replaces the text, dropping any underline left by an earlier bind of
            // this recycled view.
            if (pozycja.notatkaflaga == 1) {

                SpannableString spanString = new SpannableString(pozycja.Nazwa);
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

                holder.tvNazwaTowaru.setText(spanString);
            } else {

                SpannableString spannableString = new SpannableString(pozycja.Nazwa);
                spannableString.removeSpan(holder.tvNazwaTowaru);

                holder.tvNazwaTowaru.setText(spannableString);
            }

        } catch (Exception exc) {
        }

        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter RV stop position: " + position);
    }

    /**
     * Obtains a pooled Message from the handler, puts the value in arg1 and queues it; the handler
     * passed in must not be null.
     */
    private void sendMsgToHandler(Handler handler, int arg) {

        Message msg = handler.obtainMessage();
        msg.arg1 = arg;
        handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {

        return _itemList.size();
    }

    /**
     * Alias for getItemCount, used by the bounds check in getItem.
     */
    public int getCount() {

        return getItemCount();
    }

    /**
     * Returns null for positions at or past the end, e.g. pos 5 in a 5-item list; a negative pos
     * still reaches the list and throws.
     */
    public Pozycja getItem(int pos) {

        if (pos >= getCount()) {

            return null;
        }

        return _itemList.get(pos);
    }

    /**
     * An inner, non-static class, so its constructor can read the adapter's id fields and
     * settings. All styling that is the same for every row happens here, once per inflated row,
     * rather than on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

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

        public MyViewHolder(View itemView) {

            super(itemView);

            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter VH RV 0");

            tvNazwaTowaru = (TextView) itemView.findViewById(_tvNazwaTowaru);
            tvSymbolTowaru = (TextView) itemView.findViewById(_tvSymbolTowaru);
            ivTargetIcon = (ImageView) itemView.findViewById(_ivTargetIcon);
            ivCenaIcon = (ImageView) itemView.findViewById(_ivCenaIcon);
            tvCena = (TextView) itemView.findViewById(_tvCena);

            tvKol2 = (TextView) itemView.findViewById(_tvKol2);
            tvKol3 = (TextView) itemView.findViewById(_tvKol3);
            tvKol4 = (TextView) itemView.findViewById(_tvKol4);
            tvKol5 = (TextView) itemView.findViewById(_tvKol5);
            tvKol6 = (TextView) itemView.findViewById(_tvKol6);
            tvWartosc = (TextView) itemView.findViewById(_tvWartosc);

            tvPromo = (TextView) itemView.findViewById(_tvPromo);
            tvPromoSelected = (TextView) itemView.findViewById(_tvPromoSelected);
            tvBonus = (TextView) itemView.findViewById(_tvBonus);
            tvBonusSelected = (TextView) itemView.findViewById(_tvBonusSelected);

            llZnaczniki = (RelativeLayout) itemView.findViewById(_llZnaczniki);

            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter VH RV width 1");

            // Width table example: a width of 120, with the pozycja_rv dimension resolving to 8
            // px, gives a layout width of 128 px, since both values are added as pixels. A width
            // of 0 hides the view entirely.
            if (_widthSet != null) {

                Enumeration<Integer> keys = _widthSet.keys();
                while (keys.hasMoreElements()) {

                    Integer resourceId = keys.nextElement();
                    Integer width = _widthSet.get(resourceId);

                    if (width == 0) {

                        itemView.findViewById(resourceId).setVisibility(View.GONE);
                    } else if (width > 0) {

                        ViewGroup.LayoutParams params = itemView.findViewById(resourceId).getLayoutParams();
                        params.width = (width +
                                _context.getResources().getDimensionPixelSize(R.dimen.pozycja_rv));

                        itemView.findViewById(resourceId).setLayoutParams(params);
                    }
                }
            }

            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter VH RV width 2");
            tvNazwaTowaru.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuNazwaTowaru);

            // A limit above 1 lets the name wrap up to that many lines with no ellipsis; 1, 0 or a
            // negative value forces a single line cut with a trailing ellipsis.
            if (_maxLinesNazwaTowaru > 1) {

                tvNazwaTowaru.setSingleLine(false);
                tvNazwaTowaru.setEllipsize(null);
                tvNazwaTowaru.setMaxLines(_maxLinesNazwaTowaru);
            } else {

                tvNazwaTowaru.setSingleLine(true);
                tvNazwaTowaru.setEllipsize(TextUtils.TruncateAt.END);
                tvNazwaTowaru.setMaxLines(1);
            }

            // The bold face is reset to normal in the other branch, so the style always follows
            // the setting.
            if (_iloscZamiastSymbolu) {

                tvSymbolTowaru.setTypeface(tvSymbolTowaru.getTypeface(), Typeface.BOLD);
            } else {

                tvSymbolTowaru.setTypeface(tvSymbolTowaru.getTypeface(), Typeface.NORMAL);
            }

            // The symbol, the price and columns 2 to 6 share one size, while tvWartosc keeps the
            // size from its layout.
            tvSymbolTowaru.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);

            tvCena.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);
            tvKol2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);
            tvKol3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);
            tvKol4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);
            tvKol5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);
            tvKol6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);

            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Pozycja adapter VH RV 3");
        }
    }
}
