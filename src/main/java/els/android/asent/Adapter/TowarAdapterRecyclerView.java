/*
 * Binds a list of goods (TowarRV) to RecyclerView rows, showing symbol, name, stock, one chosen
 * value column, a promotion or minimum price and marker icons. The constructor stores the shared
 * lists, looks up the view ids and reads per-salesperson settings through DL_PHKU. These settings
 * must be in place before any holder is built, because MyViewHolder reads the outer fields for its
 * sizes and visibility. onBindViewHolder merges each item with the shared ordered-quantity map,
 * the note and photo id lists and the selected position. Row and marker clicks are passed on as
 * Messages to caller-supplied Handlers, with the row position in arg1.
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
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.TowarRV;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter that draws one row per TowarRV; the list, the ordered map and the note and photo lists
 * are held by reference, not copied.
 */
public class TowarAdapterRecyclerView extends RecyclerView.Adapter<TowarAdapterRecyclerView.MyViewHolder> {

    /**
     * Used only to resolve colours from resources during binding.
     */
    private Context _context;

    /**
     * Backing list; its size is the item count and getTowary hands out this same reference.
     */
    private ArrayList<TowarRV> _itemList;
    /**
     * Product id to ordered quantity; a key present marks the row as ordered and its value
     * replaces the symbol text.
     */
    private HashMap<Integer, Double> _zamawiane;
    /**
     * Product ids that have a note; their names are drawn underlined.
     */
    private ArrayList<Integer> _zNotatka;
    /**
     * Product ids that have a photo; they switch the photo marker to its selected view.
     */
    private ArrayList<Integer> _zZdjecie;
    /**
     * When not null, index 0 receives row clicks and index 1 receives marker clicks, so it needs
     * at least two handlers.
     */
    private ArrayList<Handler> _events;
    /**
     * Screen width in pixels; the symbol, stock and value columns each get a fifth of it.
     */
    private int _screenWidth;
    /**
     * Name text size in dip; the default holds when the setting cannot be read.
     */
    int _rozmiarTekstuNazwaTowaru = 20;
    /**
     * One line gives a single ellipsized name line; more lines turn off ellipsizing.
     */
    int _maxLinesNazwaTowaru = 1;
    /**
     * Size for the symbol, stock, value and promotion texts; values of zero or below fall back to
     * 10.
     */
    int _rozmiarTekstuCenaIlosc = 10;

    /**
     * View ids resolved in the constructor and looked up once per holder.
     */
    private int _lblSymbolTowaru;
    private int _lblNazwaTowaru;
    private int _lblStanStanMinusRezTowaru;
    private int _lblWartoscZPHKU167;
    private int _lblPromocja;
    private int _opcjaPromocja;
    private int _opcjaPromocjaSelected;
    private int _opcjaBonus;
    private int _opcjaBonusSelected;
    private int _opcjaNowoscWyprzedaz;
    private int _opcjaNowoscSelected;
    private int _opcjaWyprzedazSelected;
    private int _opcjaZdjecie;
    private int _opcjaZdjecieSelected;
    private int _historiaWskaznikZeroIcon;
    private int _historiaWskaznikJedenIcon;
    private int _historiaWskaznikDwaIcon;
    private int _historiaWskaznikTrzyIcon;
    private int _historiaWskaznikCzteryIcon;
    private int _cenaIcon;
    private int _target;
    private int _cenaMinIcon;
    private int _colorView;
    private int _rlZnacznikiNW;
    private int _rlZnacznikiBP;
    /**
     * A positive limit hides larger stock values behind "99999"; zero disables it.
     */
    private int _limitPokazywaniaStanu = 0;
    /**
     * 0 shows StanMinusRez as a two-decimal number instead of the Stanstanminusrez text.
     */
    private int _jakiStanNaLiscie = 1;
    /**
     * Default pattern for WartoscStawkiVat; replaced for setting values 1 to 3.
     */
    private DecimalFormatExtender _coPokazacNaLiscieFormat = new DecimalFormatExtender("#0%");

    /**
     * Two-decimal pattern for the minimum price shown in the promotion column.
     */
    private DecimalFormatExtender _cenaFormat = new DecimalFormatExtender("#,##0.00");
    /**
     * Chooses the value column: 1 CenaNetto, 2 CenaBrutto, 3 WDrodze, anything else
     * WartoscStawkiVat.
     */
    private int _coPokazacNaLiscie = 0;
    /**
     * NO_POSITION means no row is highlighted until setSelectedPosition is called.
     */
    private int _selectedPos = RecyclerView.NO_POSITION;

    /**
     * Holds the row's views, found once when the holder is built, and applies the size and line
     * settings that are the same for every row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvNazwaTowaru;
        TextView tvSymbolTowaru;
        TextView tvStanyTowaruZPHKU218;
        TextView tvWartoscZPHKU167;
        TextView tvPromocjaTowaru;
        TextView tvPromo;
        TextView tvPromoSelected;
        TextView tvBonus;
        TextView tvBonusSelected;
        TextView tvNowoscWyprzedaz;
        TextView tvNowoscSelected;
        TextView tvWyprzedazSelected;
        TextView tvZdjecie;
        TextView tvZdjecieSelected;
        ImageView ivHistoriaWskaznikZero;
        ImageView ivHistoriaWskaznikJeden;
        ImageView ivHistoriaWskaznikDwa;
        ImageView ivHistoriaWskaznikTrzy;
        ImageView ivHistoriaWskaznikCztery;
        ImageView ivCenaIcon;
        ImageView ivTargetIcon;
        ImageView ivCenaMinIcon;
        View llColor;
        RelativeLayout rlZnacznikiNW;
        RelativeLayout rlZnacznikiBP;

        /**
         * Reads the outer adapter's fields, so it works only after the constructor has set the ids
         * and settings.
         */
        public MyViewHolder(View view) {
            super(view);

            tvNazwaTowaru = (TextView) view.findViewById(_lblNazwaTowaru);

            // More than one line needs single-line mode off and no ellipsis so the extra lines can
            // wrap; otherwise the text is cut with "…" at the end.
            if (_maxLinesNazwaTowaru > 1) {
                tvNazwaTowaru.setSingleLine(false);
                tvNazwaTowaru.setEllipsize(null);
                tvNazwaTowaru.setMaxLines(_maxLinesNazwaTowaru);
            } else {
                tvNazwaTowaru.setSingleLine(true);
                tvNazwaTowaru.setEllipsize(TextUtils.TruncateAt.END);
                tvNazwaTowaru.setMaxLines(1);
            }

            tvNazwaTowaru.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuNazwaTowaru);

            tvSymbolTowaru = (TextView) view.findViewById(_lblSymbolTowaru);
            tvSymbolTowaru.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);
            // Fixed widths keep the three numeric columns lined up across rows, whatever their
            // text length.
            tvSymbolTowaru.setWidth(_screenWidth / 5);

            tvStanyTowaruZPHKU218 = (TextView) view.findViewById(_lblStanStanMinusRezTowaru);
            tvStanyTowaruZPHKU218.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);
            tvStanyTowaruZPHKU218.setWidth(_screenWidth / 5);

            tvWartoscZPHKU167 = (TextView) view.findViewById(_lblWartoscZPHKU167);
            tvWartoscZPHKU167.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);
            tvWartoscZPHKU167.setWidth(_screenWidth / 5);

            tvPromocjaTowaru = (TextView) view.findViewById(_lblPromocja);
            tvPromocjaTowaru.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);

            tvPromo = (TextView) view.findViewById(_opcjaPromocja);
            tvPromoSelected = (TextView) view.findViewById(_opcjaPromocjaSelected);

            tvBonus = (TextView) view.findViewById(_opcjaBonus);
            tvBonusSelected = (TextView) view.findViewById(_opcjaBonusSelected);
            tvNowoscWyprzedaz = (TextView) view.findViewById(_opcjaNowoscWyprzedaz);
            tvNowoscSelected = (TextView) view.findViewById(_opcjaNowoscSelected);
            tvWyprzedazSelected = (TextView) view.findViewById(_opcjaWyprzedazSelected);
            tvZdjecie = (TextView) view.findViewById(_opcjaZdjecie);
            tvZdjecieSelected = (TextView) view.findViewById(_opcjaZdjecieSelected);

            ivHistoriaWskaznikZero = (ImageView) view.findViewById(_historiaWskaznikZeroIcon);
            ivHistoriaWskaznikJeden = (ImageView) view.findViewById(_historiaWskaznikJedenIcon);
            ivHistoriaWskaznikDwa = (ImageView) view.findViewById(_historiaWskaznikDwaIcon);
            ivHistoriaWskaznikTrzy = (ImageView) view.findViewById(_historiaWskaznikTrzyIcon);
            ivHistoriaWskaznikCztery = (ImageView) view.findViewById(_historiaWskaznikCzteryIcon);
            ivCenaIcon = (ImageView) view.findViewById(_cenaIcon);
            // The price icon shows only for value settings 1 and 2, which are the net and gross
            // prices; it stays INVISIBLE rather than GONE, so the layout keeps its space.
            ivCenaIcon.setVisibility(_coPokazacNaLiscie < 1 || _coPokazacNaLiscie > 2 ? ImageView.INVISIBLE : ImageView.VISIBLE);
            ivTargetIcon = (ImageView) view.findViewById(_target);

            ivCenaMinIcon = (ImageView) view.findViewById(_cenaMinIcon);

            llColor = view.findViewById(_colorView);
            rlZnacznikiNW = (RelativeLayout) view.findViewById(_rlZnacznikiNW);
            rlZnacznikiBP = (RelativeLayout) view.findViewById(_rlZnacznikiBP);
        }
    }


    /**
     * Callers pass null for events to get rows without click listeners.
     */
    public TowarAdapterRecyclerView(Context context, ArrayList<TowarRV> itemList, ArrayList<Handler> events, HashMap<Integer, Double> zamawiane, ArrayList<Integer> zNotatka, ArrayList<Integer> zZdjecie, int screenWidth) {
        this._itemList = itemList;
        this._context = context;
        this._events = events;
        this._zamawiane = zamawiane;
        this._zNotatka = zNotatka;
        this._zZdjecie = zZdjecie;
        this._screenWidth = screenWidth;

        _lblSymbolTowaru = R.id.zamowienieGrupaTowarTowar_lblSymbolTowaru;
        _lblNazwaTowaru = R.id.zamowienieGrupaTowarTowar_lblNazwaTowaru;
        _lblStanStanMinusRezTowaru = R.id.zamowienieGrupaTowarTowar_lblStanStanMinusRezTowaru;
        _lblWartoscZPHKU167 = R.id.zamowienieGrupaTowarTowar_lblWartoscZPHKU167;
        _lblPromocja = R.id.zamowienieGrupaTowarTowar_lblPromocja;
        _opcjaPromocja = R.id.zamowienieGrupaTowarTowar_opcjaPromocja;
        _opcjaPromocjaSelected = R.id.zamowienieGrupaTowarTowar_opcjaPromocjaSelected;
        _opcjaBonus = R.id.zamowienieGrupaTowarTowar_opcjaBonus;
        _opcjaBonusSelected = R.id.zamowienieGrupaTowarTowar_opcjaBonusSelected;
        _opcjaNowoscWyprzedaz = R.id.zamowienieGrupaTowarTowar_opcjaNowoscWyprzedaz;
        _opcjaNowoscSelected = R.id.zamowienieGrupaTowarTowar_opcjaNowoscSelected;
        _opcjaWyprzedazSelected = R.id.zamowienieGrupaTowarTowar_opcjaWyprzedazSelected;
        _opcjaZdjecie = R.id.zamowienieGrupaTowarTowar_opcjaZdjecie;
        _opcjaZdjecieSelected = R.id.zamowienieGrupaTowarTowar_opcjaZdjecieSelected;
        _historiaWskaznikZeroIcon = R.id.zamowienieGrupaTowarTowar_historiaWskaznikZeroIcon;
        _historiaWskaznikJedenIcon = R.id.zamowienieGrupaTowarTowar_historiaWskaznikJedenIcon;
        _historiaWskaznikDwaIcon = R.id.zamowienieGrupaTowarTowar_historiaWskaznikDwaIcon;
        _historiaWskaznikTrzyIcon = R.id.zamowienieGrupaTowarTowar_historiaWskaznikTrzyIcon;
        _historiaWskaznikCzteryIcon = R.id.zamowienieGrupaTowarTowar_historiaWskaznikCzteryIcon;
        _cenaIcon = R.id.zamowienieGrupaTowarTowar_cenaIcon;
        _target = R.id.zamowienieGrupaTowarTowar_target;
        _cenaMinIcon = R.id.zamowienieGrupaTowarTowar_cenaMinIcon;
        _colorView = R.id.zamowienieGrupaTowarTowar_kolor;
        _rlZnacznikiNW = R.id.zamowienieGrupaTowarTowar_znacznikiNW;
        _rlZnacznikiBP = R.id.zamowienieGrupaTowarTowar_znacznikiBP;

        // Each setting is read in its own try, so a missing or unreadable value keeps that field's
        // default without affecting the others.
        try {
            int limitPokazywaniaStanu = DL_PHKU.Get_By_Numer(PHKU.UKRYCIE_STANU_LIMIT.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            _limitPokazywaniaStanu = limitPokazywaniaStanu;
        } catch (Exception ex) {
        }

        try {
            int stanNaLiscieTowarow = DL_PHKU.Get_By_Numer(PHKU.STAN_NA_LISCIE_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            _jakiStanNaLiscie = stanNaLiscieTowarow;
        } catch (Exception ex) {
        }

        try {
            int rozmiarTekstuNazwaTowaru = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            _rozmiarTekstuNazwaTowaru = rozmiarTekstuNazwaTowaru;
        } catch (Exception ex) {
        }

        try {
            int maxLinesNazwaTowaru = DL_PHKU.Get_By_Numer(PHKU.MAX_LINES_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            _maxLinesNazwaTowaru = maxLinesNazwaTowaru;
        } catch (Exception ex) {
        }

        try {
            int rozmiarTekstuCenaIloscNazwaTowaru = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            _rozmiarTekstuCenaIlosc = rozmiarTekstuCenaIloscNazwaTowaru;
        } catch (Exception ex) {
        }

        // Clamps a stored size of zero or below to 10; the name size and line count have no such
        // check.
        _rozmiarTekstuCenaIlosc = _rozmiarTekstuCenaIlosc > 0 ? _rozmiarTekstuCenaIlosc : 10;

        // The value setting also picks the number pattern; 1 and 2 use two decimals, 3 uses three,
        // other values keep the "#0%" default.
        try {
            int coPokazacNaLiscie = DL_PHKU.Get_By_Numer(PHKU.WARTOSC_POKAZYWANA_NA_LISCIE_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            _coPokazacNaLiscie = coPokazacNaLiscie;

            if (_coPokazacNaLiscie == 1) {
                _coPokazacNaLiscieFormat = new DecimalFormatExtender("#,##0.00");
            } else if (_coPokazacNaLiscie == 2) {
                _coPokazacNaLiscieFormat = new DecimalFormatExtender("#,##0.00");
            } else if (_coPokazacNaLiscie == 3) {
                _coPokazacNaLiscieFormat = new DecimalFormatExtender("#,##0.000");
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Towar adapter RV onCreateViewHolder start");

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.zamowienie_grupa_towar_towar_list, parent, false);

        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Towar adapter RV onCreateViewHolder stop");
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Towar adapter RV onBind start position: " + position);

        final TowarRV towar = _itemList.get(position);

        // Dla zdarzen
        if (_events != null) {

            final Handler itemHandler = _events.get(0);
            // Position is stored as a String tag and read back on click. Rebinding rewrites the
            // tag, so a recycled view reports its current position.
            holder.itemView.setTag("" + position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.parseInt((String) view.getTag());
                    sendMsgToHandler(itemHandler, position);
                }
            });

            // Dla ikon znacznikow

            final Handler znacznikHandler = _events.get(1);

            // Both marker groups send to the same handler, so the receiver gets only the position
            // and cannot tell which group was tapped.
            holder.rlZnacznikiNW.setTag("" + position);
            holder.rlZnacznikiBP.setTag("" + position);

            // Klikalne Nowosc wyprzedaz
            holder.rlZnacznikiNW.setClickable(true);
            holder.rlZnacznikiNW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.parseInt((String) view.getTag());
                    sendMsgToHandler(znacznikHandler, position);
                }
            });

            // klikalne Bonus Promocja
            holder.rlZnacznikiBP.setClickable(true);
            holder.rlZnacznikiBP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = Integer.parseInt((String) view.getTag());
                    sendMsgToHandler(znacznikHandler, position);
                }
            });

        }

        holder.tvSymbolTowaru.setText(towar.Wykorzystano);
        holder.tvNazwaTowaru.setText(towar.Nazwa);

        // Bit 0x400 of Flagi forces pink bold stock text. Otherwise the colour comes from the raw
        // Stanstanminusrez string: "0" or a leading "-" is red, anything else grey.
        if ((towar.Flagi & 0x400) > 0) {
            holder.tvStanyTowaruZPHKU218.setTextColor(_context.getResources().getColor(R.color.rozowy));
            holder.tvStanyTowaruZPHKU218.setTypeface(holder.tvStanyTowaruZPHKU218.getTypeface(), Typeface.BOLD);

        } else {
            // Resets the bold that a recycled holder may still have from a flagged item.
            holder.tvStanyTowaruZPHKU218.setTypeface(Typeface.create(holder.tvStanyTowaruZPHKU218.getTypeface(), Typeface.NORMAL));
            if (towar.Stanstanminusrez.trim().equals("0") || towar.Stanstanminusrez.trim().startsWith("-")) {
                holder.tvStanyTowaruZPHKU218.setTextColor(_context.getResources().getColor(R.color.czerwony));
            } else {
                holder.tvStanyTowaruZPHKU218.setTextColor(_context.getResources().getColor(R.color.szarycena));
            }
        }

        String stanZR = towar.Stanstanminusrez;
        // Example: with a limit of 50, StanMinusRez 120 shows "99999"; with 30 and
        // _jakiStanNaLiscie 0 it shows 30 formatted to two decimals in the default locale.
        if (_limitPokazywaniaStanu > 0 && towar.StanMinusRez > _limitPokazywaniaStanu) {
            stanZR = "99999";
        }
        if (!stanZR.trim().equals("99999") && _jakiStanNaLiscie == 0) {
            stanZR = String.format("%.2f", towar.StanMinusRez);
        }

        // In Smart B2B mode the number is replaced by an available or unavailable word, based only
        // on StanMinusRez being above zero.
        if(Wlasciwosci.Instance().czySmartB2B()) {
            if(towar.StanMinusRez > 0){
                stanZR = "dostępny";
            } else {
                stanZR = "niedostępny";
            }
        }

        holder.tvStanyTowaruZPHKU218.setText(stanZR);

        // Formats WartoscStawkiVat first, so any setting value outside 1 to 3 shows it.
        String wartoscDoPokazania = _coPokazacNaLiscieFormat.format(towar.WartoscStawkiVat);

        if (_coPokazacNaLiscie == 1) {
            wartoscDoPokazania = _coPokazacNaLiscieFormat.format(towar.CenaNetto);
        } else if (_coPokazacNaLiscie == 2) {
            wartoscDoPokazania = _coPokazacNaLiscieFormat.format(towar.CenaBrutto);
        } else if (_coPokazacNaLiscie == 3) {
            wartoscDoPokazania = _coPokazacNaLiscieFormat.format(towar.WDrodze);
        }

        holder.tvWartoscZPHKU167.setText(wartoscDoPokazania);

        holder.tvPromocjaTowaru.setText(towar.PromocjaWartosc);

        // A CenaMinZamiastCenaPromo of 1 with a positive CenaMinimalna always shows the minimum
        // price. Other positive values show it only when the promotion text is blank. Example:
        // value 2, PromocjaWartosc "  ", CenaMinimalna 12.5 gives "12.50 zł" in grey with the
        // min-price icon.
        if (towar.CenaMinZamiastCenaPromo > 0) {

            if(towar.CenaMinZamiastCenaPromo == 1 && towar.CenaMinimalna > 0) {

                holder.tvPromocjaTowaru.setText(_cenaFormat.format(towar.CenaMinimalna) + " zł");

                holder.tvPromocjaTowaru.setTextColor(_context.getResources().getColor(R.color.szarycena));
                holder.ivCenaMinIcon.setVisibility(ImageView.VISIBLE);

            } else if (towar.PromocjaWartosc.trim().length() == 0 && towar.CenaMinimalna > 0) {

                holder.tvPromocjaTowaru.setText(_cenaFormat.format(towar.CenaMinimalna) + " zł");

                holder.tvPromocjaTowaru.setTextColor(_context.getResources().getColor(R.color.szarycena));
                holder.ivCenaMinIcon.setVisibility(ImageView.VISIBLE);

            } else {
                // Falls back to the promotion text in red and hides the min-price icon.
                holder.tvPromocjaTowaru.setTextColor(Color.RED);
                holder.ivCenaMinIcon.setVisibility(ImageView.INVISIBLE);
            }
        }
        else {

            holder.tvPromocjaTowaru.setTextColor(Color.RED);
            holder.ivCenaMinIcon.setVisibility(ImageView.INVISIBLE);
        }

        // Any non-blank Targety text shows the target icon.
        if(towar.Targety.trim().length() > 0){

            holder.ivTargetIcon.setVisibility(ImageView.VISIBLE);

        } else {
            holder.ivTargetIcon.setVisibility(ImageView.INVISIBLE);
        }

        int bonus = towar.Bonus;
        int promocja = towar.Promocja;

        // Only exactly 1 counts as selected for bonus and promotion; each marker swaps its plain
        // view for its selected view.
        if (bonus == 1) {
            holder.tvBonus.setVisibility(View.GONE);
            holder.tvBonusSelected.setVisibility(View.VISIBLE);
        } else {
            holder.tvBonus.setVisibility(View.VISIBLE);
            holder.tvBonusSelected.setVisibility(View.GONE);
        }

        if (promocja == 1) {
            holder.tvPromo.setVisibility(View.GONE);
            holder.tvPromoSelected.setVisibility(View.VISIBLE);
        } else {
            holder.tvPromo.setVisibility(View.VISIBLE);
            holder.tvPromoSelected.setVisibility(View.GONE);
        }

        int nowosc = towar.Nowosc;
        int wyprzedaz = towar.Wyprzedaz;

        // Nowosc takes precedence: an item with both Nowosc and Wyprzedaz above zero shows only
        // the new marker.
        if (nowosc > 0) {
            holder.tvNowoscWyprzedaz.setVisibility(View.GONE);
            holder.tvNowoscSelected.setVisibility(View.VISIBLE);
            holder.tvWyprzedazSelected.setVisibility(View.GONE);
        } else if (wyprzedaz > 0) {
            holder.tvNowoscWyprzedaz.setVisibility(View.GONE);
            holder.tvNowoscSelected.setVisibility(View.GONE);
            holder.tvWyprzedazSelected.setVisibility(View.VISIBLE);
        } else {
            holder.tvNowoscWyprzedaz.setVisibility(View.VISIBLE);
            holder.tvNowoscSelected.setVisibility(View.GONE);
            holder.tvWyprzedazSelected.setVisibility(View.GONE);
        }

        // Smart B2B hides all history icons; otherwise exactly one of the five is shown.
        if(Wlasciwosci.Instance().czySmartB2B()) {

            holder.ivHistoriaWskaznikZero.setVisibility(View.GONE);
            holder.ivHistoriaWskaznikJeden.setVisibility(View.GONE);
            holder.ivHistoriaWskaznikDwa.setVisibility(View.GONE);
            holder.ivHistoriaWskaznikTrzy.setVisibility(View.GONE);
            holder.ivHistoriaWskaznikCztery.setVisibility(View.GONE);


        } else {

            switch (towar.HistoriaWskaznik){
                case 0:
                    holder.ivHistoriaWskaznikZero.setVisibility(View.VISIBLE);
                    holder.ivHistoriaWskaznikJeden.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikDwa.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikTrzy.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikCztery.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.ivHistoriaWskaznikZero.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikJeden.setVisibility(View.VISIBLE);
                    holder.ivHistoriaWskaznikDwa.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikTrzy.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikCztery.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.ivHistoriaWskaznikZero.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikJeden.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikDwa.setVisibility(View.VISIBLE);
                    holder.ivHistoriaWskaznikTrzy.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikCztery.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.ivHistoriaWskaznikZero.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikJeden.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikDwa.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikTrzy.setVisibility(View.VISIBLE);
                    holder.ivHistoriaWskaznikCztery.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.ivHistoriaWskaznikZero.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikJeden.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikDwa.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikTrzy.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikCztery.setVisibility(View.VISIBLE);
                    break;
                // Values outside 0 to 4, including negatives, show the same icon as 4.
                default:
                    holder.ivHistoriaWskaznikZero.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikJeden.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikDwa.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikTrzy.setVisibility(View.GONE);
                    holder.ivHistoriaWskaznikCztery.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Zamawiane sztuki podawane w trakcie tworzenia zamowienia i jezeli sa
        int wybierzKolor = 0;
        // Double.MIN_VALUE is the smallest positive double, so the check below passes only for
        // stored quantities above zero; an ordered quantity of 0 colours the row but keeps the
        // symbol.
        double ileWybrano = Double.MIN_VALUE;
        // Any failure reading the map, for example a null map, falls back to the grey background.
        try {
            if(_zamawiane.containsKey(towar.getID())){
                wybierzKolor = Color.parseColor("#FFFFFF");
                ileWybrano = _zamawiane.get(towar.getID());
            } else {
                wybierzKolor = _context.getResources().getColor(R.color.bazowy_szary);
            }
        } catch (Exception ex) {
            wybierzKolor = _context.getResources().getColor(R.color.bazowy_szary);
        }

        holder.llColor.setBackgroundColor(wybierzKolor);

        if(ileWybrano > Double.MIN_VALUE){

            // Concatenating a double keeps its decimal part, so 3 ordered pieces show as "(3.0)".
            holder.tvSymbolTowaru.setText("(" + ileWybrano + ")");
        }

        // Czy towar ma notatke
        try {

            // Must run after the name is set from towar.Nazwa, since it wraps the current text.
            // Setting the plain name again clears the underline a recycled holder might carry.
            boolean znajdz = _zNotatka.contains(towar.getID());

            if (znajdz) {

                SpannableString content = new SpannableString(holder.tvNazwaTowaru.getText());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                holder.tvNazwaTowaru.setText(content);

            } else {
                SpannableString content = new SpannableString(holder.tvNazwaTowaru.getText());
                content.removeSpan(holder.tvNazwaTowaru);
                holder.tvNazwaTowaru.setText(content);
            }

        } catch (Exception ex2) {
        }

        // Czy towar ma zdjecie
        try {

            boolean znajdz = _zZdjecie.contains(towar.getID());

            if (znajdz) {

                holder.tvZdjecie.setVisibility(View.GONE);
                holder.tvZdjecieSelected.setVisibility(View.VISIBLE);

            } else {

                holder.tvZdjecie.setVisibility(View.VISIBLE);
                holder.tvZdjecieSelected.setVisibility(View.GONE);
            }

        } catch (Exception ex2) {
        }


        // podswietlenie wybranego
        if (_selectedPos == position) {
            holder.llColor.setVisibility(View.VISIBLE);
            int wybierzKolorNaStale = _context.getResources().getColor(R.color.jasnozolty);
            holder.llColor.setBackgroundColor(wybierzKolorNaStale);
        }

        try {

            // Runs last so the bold underline of a highlighted item also covers an ordered
            // quantity shown in the symbol column.
            if (towar.Wyroznienie > 0) {

                holder.tvSymbolTowaru.setTypeface(holder.tvSymbolTowaru.getTypeface(), Typeface.BOLD);
                SpannableString content = new SpannableString(holder.tvSymbolTowaru.getText());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                holder.tvSymbolTowaru.setText(content);

            } else {

                // A null base typeface with NORMAL resets any bold left from an earlier binding.
                holder.tvSymbolTowaru.setTypeface(null, Typeface.NORMAL);
                SpannableString content = new SpannableString(holder.tvSymbolTowaru.getText());
                content.removeSpan(holder.tvSymbolTowaru);
                holder.tvSymbolTowaru.setText(content);
            }

        } catch (Exception ex2) {
        }

        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Towar adapter RV onBind stop");
    }

    /**
     * Takes a Message from the handler's pool and posts it to that handler's queue, with the row
     * position in arg1.
     */
    private void sendMsgToHandler(Handler handler, int parseInt) {
        Message msg = handler.obtainMessage();
        msg.arg1 = parseInt;
        handler.sendMessage(msg);
    }

    @Override
    public int getItemCount() {
        return _itemList.size();
    }

    /**
     * Same as getItemCount.
     */
    public int getCount() {
        return getItemCount();
    }

    /**
     * Positions at or beyond the list size return null instead of throwing.
     */
    public TowarRV getItem(int position) {
        if (position >= getCount()) return null;
        return _itemList.get(position);
    }


    /**
     * Returns the product's ID as the stable row id, or -1 for positions at or beyond the list
     * size.
     */
    @Override
    public long getItemId(int position) {
        if (position >= getCount()) return -1;
        return _itemList.get(position).getID();
    }

    /**
     * Returns the live list; changes made through it appear only after the caller notifies the
     * adapter.
     */
    public ArrayList<TowarRV> getTowary() {
        return _itemList;

    }

    public HashMap<Integer, Double> getZamawiane() {
        return _zamawiane;
    }

    /**
     * Replacing the map rebinds every row, so the ordered colours and quantities are worked out
     * again.
     */
    public void setZamawiane(HashMap<Integer, Double> zamawiane) {
        this._zamawiane = zamawiane;
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows so the name underlines match the new id list.
     */
    public void setTowaryZNotatka(ArrayList<Integer> zNotatka) {
        this._zNotatka = zNotatka;
        notifyDataSetChanged();
    }

    /**
     * The previous highlighted row loses its colour because every row is rebound, not only the new
     * one.
     */
    public void setSelectedPosition(int position) {
        this._selectedPos = position;
        notifyDataSetChanged();
    }
}
