/*
 * Binds a list of TowarRV items to Android list rows, one product per row. Each row shows the
 * product's symbol or ordered quantity, its name, stock, a configurable value column, a promotion
 * or minimum price, and several marker icons. The constructor reads display settings once through
 * DL_PHKU for the handler selected in Wlasciwosci, and keeps a field's default whenever its read
 * throws. getView applies those settings, inflating a row and caching its views in a
 * ViewHolderItem only when no recycled row is given. Per-row markings come from collections held
 * by reference: an ordered-quantity map, noted and photo ID lists, and a selected position; the
 * setters for the map, the noted list and the selection call notifyDataSetChanged. Taps on two
 * marker areas post the row position to a Handler from the events table.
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
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.TowarRV;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Extends the raw ArrayAdapter but overrides getCount, getItem and getItemId to read itemList
 * directly.
 */
public class TowarAdapterBase extends ArrayAdapter
{
    /**
     * The product list the rows are drawn from. The constructor passes this same reference to the
     * superclass, and getTowary returns it.
     */
    protected ArrayList<TowarRV> itemList;
    private LayoutInflater _layoutInflater;
    private Context _context;
    private int _rowViewResourceId;
    /**
     * IDs of products whose name gets underlined in getView. Membership is checked with contains
     * on every bind, and a null list makes that check throw into an empty catch.
     */
    private ArrayList<Integer> _zNotatka;
    /**
     * IDs of products whose photo marker shows its selected variant. It is checked the same way as
     * _zNotatka.
     */
    private ArrayList<Integer> _zZdjecie;
    /**
     * Handlers keyed by an integer. Only the handlers reached through the keys are wired to the
     * marker areas; the keys themselves are never read.
     */
    private Hashtable<Integer, Handler> _events;
    /**
     * Maps product ID to ordered quantity. A product present here gets a white stripe, and its
     * quantity replaces the symbol text.
     */
    private HashMap<Integer, Double> _zamawiane;
    //0 - ukrywanie stanu jest wyłączone
    //>0 - wartość stanu towaru, po której przekroczeniu stan towaru ma zostać zamaskowany
    private int _limitPokazywaniaStanu = 0;
    //0 - stan magazynowy
    //1 - stan magazynowy min rezerwacje
    private int _jakiStanNaLiscie = 1;
    //1 - cena netto bez VAT
    //2 - cena detaliczna (gramatura kasy)
    //3 - cena WDrodze (gramatura wdroze)
    private DecimalFormatExtender _coPokazacNaLiscieFormat = new DecimalFormatExtender("#0%");
    /**
     * Fixed two-decimal pattern for the minimum price in the promotion column, independent of the
     * configurable value column.
     */
    private DecimalFormatExtender _cenaFormat = new DecimalFormatExtender("#,##0.00");
    /**
     * Selects the value column: 0 is the VAT rate, 1 the net price, 2 the retail price and 3
     * WDrodze. It is set in the constructor from DL_PHKU and stays 0 if that read fails.
     */
    private int _coPokazacNaLiscie = 0;
    /**
     * Name text size in dip, read from DL_PHKU. Unlike the price/quantity size it has no fallback,
     * so a stored 0 is applied as is.
     */
    int _rozmiarTekstuNazwaTowaru = 20;
    /**
     * Values above 1 let the name wrap up to that many lines; 1 or less keeps it on one line
     * ending in an ellipsis.
     */
    int _maxLinesNazwaTowaru = 1;
    /**
     * Text size for the symbol, stock, value and promotion columns. The constructor replaces a
     * non-positive configured value with 10.
     */
    int _rozmiarTekstuCenaIlosc = 10;


    private int _symbolView;
    private int _colorView;
    /**
     * Row to highlight in yellow. -1 matches no position, so nothing is highlighted until
     * setSelectedPosition is called.
     */
    private int _selectedPos = -1;
    /**
     * Only written by setScrollState and only printed in the debug log in getView.
     */
    private int _scrollState = 0;
    /**
     * Divided by five to give the width of each of the symbol, stock and value columns.
     */
    private int _screenWidth;

    /**
     * Layout view IDs, set once in the constructor and passed to findViewById only when a new row
     * is inflated.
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

    private int _rlZnacznikiNW;
    private int _rlZnacznikiBP;

    /**
     * Each setting below is read in its own try block, so one failing lookup leaves only that
     * field at its default while the rest still load. These values are read only here, and text
     * sizes, widths and line limits are applied only when a row is inflated. A changed setting
     * therefore reaches the list only through a new adapter.
     */
    public TowarAdapterBase(Context context, ArrayList<TowarRV> objects, int rowViewResourceId,
                              Hashtable<Integer, Handler> event, HashMap<Integer, Double> zamawiane, ArrayList<Integer> zNotatka,
                              ArrayList<Integer> zZdjecie, int screenWidth) {
        super(context, rowViewResourceId, objects);

        this.itemList = objects;
        _context = context;
        // Obtained once and reused for every newly inflated row.
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _rowViewResourceId = rowViewResourceId;
        _events = event;
        _zamawiane = zamawiane;
        _zNotatka = zNotatka;
        _zZdjecie = zZdjecie;
        _screenWidth = screenWidth;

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

        //Sprawdza czy ma ukrywać ilość czyli wartość po przekroczeniu której ma zamaskować stan danego towaru
        try
        {
            // Get_By_Numer takes the PHKU code, the selected handler's ID and Integer.class for
            // the result type. If it throws, the field keeps 0 and stock masking stays off.
            _limitPokazywaniaStanu = DL_PHKU.Get_By_Numer(
                PHKU.UKRYCIE_STANU_LIMIT.getCode(),
                Wlasciwosci.Instance().getWybranyHandlowiecID(),
                Integer.class
            );
        }
        catch (Exception e)
        {
        }

        //pobiera z PHKU
        //0 - stan magazynowy
        //1 - stan magazynowy min rezerwacje
        try
        {
            // With the default 1, the stock text from Stanstanminusrez is shown as delivered. Only
            // 0 makes getView format StanMinusRez itself.
            _jakiStanNaLiscie = DL_PHKU.Get_By_Numer(
                    PHKU.STAN_NA_LISCIE_TOWAROW.getCode(),
                    Wlasciwosci.Instance().getWybranyHandlowiecID(),
                    Integer.class
            );
        }
        catch (Exception e)
        {
        }


        //pobiera z PHKU
        try
        {
            _rozmiarTekstuNazwaTowaru = DL_PHKU.Get_By_Numer(
                PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode(),
                Wlasciwosci.Instance().getWybranyHandlowiecID(),
                Integer.class
            );
        }
        catch (Exception e)
        {
        }

        //pobiera z PHKU
        try
        {
            // A failed read keeps 1, so names stay on a single ellipsized line.
            _maxLinesNazwaTowaru = DL_PHKU.Get_By_Numer(
                PHKU.MAX_LINES_NAZWA_TOWARU.getCode(),
                Wlasciwosci.Instance().getWybranyHandlowiecID(),
                Integer.class
            );
        }
        catch (Exception e)
        {
        }

        //pobiera z PHKU
        try {_rozmiarTekstuCenaIlosc = DL_PHKU.Get_By_Numer(
              PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(),
              Wlasciwosci.Instance().getWybranyHandlowiecID(),
              Integer.class
            );
        } catch (Exception e) { }
        // Guards against a stored zero or negative size: a configured -2 becomes 10. If the read
        // threw, the field still holds its initial 10.
        _rozmiarTekstuCenaIlosc = _rozmiarTekstuCenaIlosc > 0 ? _rozmiarTekstuCenaIlosc : 10;


        //pobiera z PHKU
        //Co ma być pokazywane na liście towarów
        //0 - stawka VAT
        //1 - cena netto bez VAT
        //2 - cena detaliczna (gramatura kasy)
        //3 - cena WDrodze (gramatura wdroze)
        try
        {
            // The mode is assigned before the format is chosen. If the read throws, mode 0 and the
            // percent pattern are both kept.
            _coPokazacNaLiscie = DL_PHKU.Get_By_Numer(
                PHKU.WARTOSC_POKAZYWANA_NA_LISCIE_TOWAROW.getCode(),
                Wlasciwosci.Instance().getWybranyHandlowiecID(),
                Integer.class
            );

            // Modes 1 and 2 use two decimals and mode 3 uses three. Mode 0, or any other value,
            // keeps the "#0%" pattern.
            if(_coPokazacNaLiscie == 1)
            {
                _coPokazacNaLiscieFormat = new DecimalFormatExtender("#,##0.00");
            }
            else if(_coPokazacNaLiscie == 2)
            {
                _coPokazacNaLiscieFormat = new DecimalFormatExtender("#,##0.00");
            }
            else if(_coPokazacNaLiscie == 3)
            {
                _coPokazacNaLiscieFormat = new DecimalFormatExtender("#,##0.000");
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Builds or reuses the row for one position. A new row gets its sizes, widths, line limits and
     * price icon visibility fixed at inflation. Most data-dependent properties are then set on
     * both branches of each test, because a recycled row still carries the previous item's state.
     * Several steps overwrite earlier ones, so their order matters: the ordered quantity replaces
     * the symbol text, and the selection highlight replaces the ordered stripe.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Towar adapter getView start");

        View rowView;
        ViewHolderItem viewHolder;

        if (convertView == null)
        {
            // Inflating with the parent and attachToRoot false gives the row the parent's layout
            // params without adding it to the parent; the list view attaches it itself.
            rowView = _layoutInflater.inflate(_rowViewResourceId, parent, false);

            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Towar adapter getView create");

            // cache view fields into the holder
            viewHolder = new ViewHolderItem();
            viewHolder.tvNazwaTowaru = (TextView)rowView.findViewById(_lblNazwaTowaru);

            // Runs only for freshly inflated rows, so recycled rows keep the line setup derived
            // from the constructor's value.
            if(_maxLinesNazwaTowaru > 1)
            {
                viewHolder.tvNazwaTowaru.setSingleLine(false);
                viewHolder.tvNazwaTowaru.setEllipsize(null);
                viewHolder.tvNazwaTowaru.setMaxLines(_maxLinesNazwaTowaru);
            }
            else
            {
                viewHolder.tvNazwaTowaru.setSingleLine(true);
                viewHolder.tvNazwaTowaru.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.tvNazwaTowaru.setMaxLines(1);
            }

            viewHolder.tvNazwaTowaru.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuNazwaTowaru);

            viewHolder.tvSymbolTowaru = (TextView)rowView.findViewById(_lblSymbolTowaru);
            viewHolder.tvSymbolTowaru.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);
            // setWidth takes pixels. With a screenWidth of 1080, each of the three columns is 216
            // wide.
            viewHolder.tvSymbolTowaru.setWidth((int) _screenWidth / 5);

            viewHolder.tvStanyTowaruZPHKU218 = (TextView)rowView.findViewById(_lblStanStanMinusRezTowaru);
            viewHolder.tvStanyTowaruZPHKU218.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);
            viewHolder.tvStanyTowaruZPHKU218.setWidth((int) _screenWidth / 5);

            viewHolder.tvWartoscZPHKU167 = (TextView)rowView.findViewById(_lblWartoscZPHKU167);
            viewHolder.tvWartoscZPHKU167.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);
            viewHolder.tvWartoscZPHKU167.setWidth((int) _screenWidth / 5);

            viewHolder.tvPromocjaTowaru = (TextView)rowView.findViewById(_lblPromocja);
            viewHolder.tvPromocjaTowaru.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _rozmiarTekstuCenaIlosc);

            viewHolder.tvPromo = (TextView)rowView.findViewById(_opcjaPromocja);
            viewHolder.tvPromoSelected = (TextView)rowView.findViewById(_opcjaPromocjaSelected);
            viewHolder.tvBonus = (TextView)rowView.findViewById(_opcjaBonus);
            viewHolder.tvBonusSelected = (TextView)rowView.findViewById(_opcjaBonusSelected);
            viewHolder.tvNowoscWyprzedaz = (TextView)rowView.findViewById(_opcjaNowoscWyprzedaz);
            viewHolder.tvNowoscSelected = (TextView)rowView.findViewById(_opcjaNowoscSelected);
            viewHolder.tvWyprzedazSelected = (TextView)rowView.findViewById(_opcjaWyprzedazSelected);
            viewHolder.tvZdjecie = (TextView)rowView.findViewById(_opcjaZdjecie);
            viewHolder.tvZdjecieSelected = (TextView)rowView.findViewById(_opcjaZdjecieSelected);

            viewHolder.ivHistoriaWskaznikZero = (ImageView)rowView.findViewById(_historiaWskaznikZeroIcon);
            viewHolder.ivHistoriaWskaznikJeden = (ImageView)rowView.findViewById(_historiaWskaznikJedenIcon);
            viewHolder.ivHistoriaWskaznikDwa = (ImageView)rowView.findViewById(_historiaWskaznikDwaIcon);
            viewHolder.ivHistoriaWskaznikTrzy = (ImageView)rowView.findViewById(_historiaWskaznikTrzyIcon);
            viewHolder.ivHistoriaWskaznikCztery = (ImageView)rowView.findViewById(_historiaWskaznikCzteryIcon);
            viewHolder.ivCenaIcon = (ImageView)rowView.findViewById(_cenaIcon);

            // The price icon is shown only for net (1) and retail (2) values. For the VAT rate (0)
            // and WDrodze (3) it is INVISIBLE and still takes its layout space.
            int ivCenaIconVisiblity = View.INVISIBLE;
            if(_coPokazacNaLiscie >= 1 && _coPokazacNaLiscie <= 2)
            {
                ivCenaIconVisiblity = View.VISIBLE;
            }

            viewHolder.ivCenaIcon.setVisibility(ivCenaIconVisiblity);
            viewHolder.ivTargetIcon = (ImageView)rowView.findViewById(_target);
            viewHolder.ivCenaMinIcon = (ImageView)rowView.findViewById(_cenaMinIcon);
            viewHolder.llColor = (View)rowView.findViewById(_colorView);
            viewHolder.rlZnacznikiNW = (RelativeLayout)rowView.findViewById(_rlZnacznikiNW);
            viewHolder.rlZnacznikiBP = (RelativeLayout)rowView.findViewById(_rlZnacznikiBP);

            // The holder is stored as the row's tag, so a recycled convertView gets its views back
            // without further findViewById calls.
            rowView.setTag(viewHolder);
        }
        else
        {
            Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Towar adapter getView holder");

            rowView = convertView;
            viewHolder = (ViewHolderItem) rowView.getTag();
        }

        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Towar adapter _scrollState: " + _scrollState);

        // Each pass sets new listeners on the same two marker areas, replacing those from the
        // previous pass, so taps go to the handler enumerated last. A null table leaves whatever
        // listeners a recycled row already has.
        if (_events != null)
        {
            Enumeration<Integer> keys = _events.keys();

            while(keys.hasMoreElements())
            {
                Integer key = keys.nextElement();
                final Handler event = _events.get(key);

                // The position is stored as a string tag and parsed in onClick, so a tap reports
                // the position this row was most recently bound to.
                viewHolder.rlZnacznikiNW.setTag("" + position);
                viewHolder.rlZnacznikiNW.setClickable(true);
                viewHolder.rlZnacznikiNW.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int position = Integer.parseInt((String) v.getTag());
                        sendMsgToHandler(event, position);
                    }
                });
                viewHolder.rlZnacznikiBP.setTag("" + position);
                viewHolder.rlZnacznikiBP.setClickable(true);
                viewHolder.rlZnacznikiBP.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int position = Integer.parseInt((String) v.getTag());
                        sendMsgToHandler(event, position);
                    }
                });
            }
        }

        // object item based on the position
        Object o = itemList.get(position);

        // Shows Wykorzystano in the symbol column; the ordered quantity may replace it further
        // down.
        viewHolder.tvSymbolTowaru.setText(((TowarRV) o).Wykorzystano);
        viewHolder.tvNazwaTowaru.setText(((TowarRV) o).Nazwa);

        //flaga 0x400 wyróżnia stan towaru kolorem i pogrubieniem
        if ((((TowarRV) o).Flagi & 0x400) > 0)
        {
            viewHolder.tvStanyTowaruZPHKU218.setTextColor(_context.getResources().getColor(R.color.rozowy));
            viewHolder.tvStanyTowaruZPHKU218.setTypeface(viewHolder.tvStanyTowaruZPHKU218.getTypeface(), Typeface.BOLD);
        }
        else
        {
            // Resets to a normal typeface because a recycled row may still be bold from an item
            // carrying the flag.
            viewHolder.tvStanyTowaruZPHKU218.setTypeface(Typeface.create(viewHolder.tvStanyTowaruZPHKU218.getTypeface(), Typeface.NORMAL));

            // The red or grey choice tests the raw Stanstanminusrez text before any masking, so a
            // masked value still takes the colour of the real stock.
            if(((TowarRV)o).Stanstanminusrez.trim().equals("0"))
            {
                viewHolder.tvStanyTowaruZPHKU218.setTextColor(_context.getResources().getColor(R.color.czerwony));
            }
            else
            {
                viewHolder.tvStanyTowaruZPHKU218.setTextColor(_context.getResources().getColor(R.color.szarycena));
            }
        }

        // Starts from the delivered text. It is then replaced by the masking text, or in mode 0 by
        // a formatted StanMinusRez.
        String thisStan = ((TowarRV) o).Stanstanminusrez;

        //jeśli ma maskować ilości
        if(_limitPokazywaniaStanu > 0)
        {
            //jeśli stan przekracza ustawiony limit
            if(((TowarRV) o).StanMinusRez > _limitPokazywaniaStanu)
            {
                //to maskuj ilość
                thisStan = Wlasciwosci.NAPIS_DLA_AKTYWNEGO_PHKU_UKRYCIE_STANU;
            }
        }

        //jeśli stan magazynowy nie jest bloukowany
        if(!thisStan.trim().equals(Wlasciwosci.NAPIS_DLA_AKTYWNEGO_PHKU_UKRYCIE_STANU))
        {
            //prosta reguła która zabezpiecza ilości bez ".0"
            if(_jakiStanNaLiscie == 0)
            {
                //Formatowanie ilosci aby przed ograniczeniem (z NAPIS_DLA_AKTYWNEGO_PHKU_UKRYCIE_STANU) bylo
                //takie same i po ograniczeniu wygladalo tak samo
                thisStan = String.format("%.2f", ((TowarRV) o).StanMinusRez);
            }
        }

        // Example: with limit 50 and StanMinusRez 80 the masking text is shown. With StanMinusRez
        // 12.5 and mode 0 the text is 12.50, with the decimal separator taken from the default
        // locale because String.format gets no locale.
        viewHolder.tvStanyTowaruZPHKU218.setText(thisStan);

        // The VAT rate is formatted first as the mode-0 result and overwritten for modes 1 to 3.
        // Any other mode shows the VAT rate in the default percent pattern.
        String thisValue = _coPokazacNaLiscieFormat.format(((TowarRV) o).WartoscStawkiVat);

        //zmienia wyświetlana wartosć
        if(_coPokazacNaLiscie == 1)
        {
            thisValue = _coPokazacNaLiscieFormat.format(((TowarRV) o).CenaNetto);
        }
        else if(_coPokazacNaLiscie == 2)
        {
            thisValue = _coPokazacNaLiscieFormat.format(((TowarRV) o).CenaBrutto);
        }
        else if(_coPokazacNaLiscie == 3)
        {
            thisValue = _coPokazacNaLiscieFormat.format(((TowarRV) o).WDrodze);
        }

        viewHolder.tvWartoscZPHKU167.setText(thisValue);
        // Default promotion text; the minimum price below may replace it.
        viewHolder.tvPromocjaTowaru.setText(((TowarRV) o).PromocjaWartosc);

        // The minimum price replaces the promotion text in two cases: mode 1 with a positive
        // minimum, or any other positive mode when the promotion text is blank. Example: mode 2, a
        // blank PromocjaWartosc and CenaMinimalna 4.5 give the two-decimal price plus " zł" in
        // grey, with the min-price icon shown. With a non-blank promotion the text stays red and
        // the icon is hidden.
        if(((TowarRV)o).CenaMinZamiastCenaPromo > 0)
        {
            if(((TowarRV)o).CenaMinZamiastCenaPromo == 1 && ((TowarRV)o).CenaMinimalna > 0)
            {
                viewHolder.tvPromocjaTowaru.setText(_cenaFormat.format(((TowarRV) o).CenaMinimalna) + " zł");
                viewHolder.tvPromocjaTowaru.setTextColor(_context.getResources().getColor(R.color.szarycena));
                viewHolder.ivCenaMinIcon.setVisibility(View.VISIBLE);
            }
            else if(((TowarRV)o).PromocjaWartosc.trim().length() == 0 && ((TowarRV)o).CenaMinimalna > 0)
            {
                viewHolder.tvPromocjaTowaru.setText(_cenaFormat.format(((TowarRV) o).CenaMinimalna) + " zł");
                viewHolder.tvPromocjaTowaru.setTextColor(_context.getResources().getColor(R.color.szarycena));
                viewHolder.ivCenaMinIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.tvPromocjaTowaru.setTextColor(Color.RED);
                viewHolder.ivCenaMinIcon.setVisibility(View.GONE);
            }
        }
        else
        {
            viewHolder.tvPromocjaTowaru.setTextColor(Color.RED);
            viewHolder.ivCenaMinIcon.setVisibility(View.GONE);
        }

        // Hidden with INVISIBLE rather than GONE, so the row keeps the icon's space.
        if(((TowarRV) o).Targety.trim().length() > 0)
        {
            viewHolder.ivTargetIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.ivTargetIcon.setVisibility(View.INVISIBLE);
        }

        int isBonus = ((TowarRV) o).Bonus;
        int isPromocja = ((TowarRV) o).Promocja;

        // Bonus and promotion count as set only when exactly 1; any other value shows the plain
        // marker.
        if (isBonus == 1)
        {
            viewHolder.tvBonus.setVisibility(View.GONE);
            viewHolder.tvBonusSelected.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.tvBonus.setVisibility(View.VISIBLE);
            viewHolder.tvBonusSelected.setVisibility(View.GONE);
        }

        if (isPromocja == 1)
        {
            viewHolder.tvPromo.setVisibility(View.GONE);
            viewHolder.tvPromoSelected.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.tvPromo.setVisibility(View.VISIBLE);
            viewHolder.tvPromoSelected.setVisibility(View.GONE);
        }

        int nowoscValue = ((TowarRV) o).Nowosc;
        int wyprzedazValue = ((TowarRV) o).Wyprzedaz;

        //Jesli to nowość to znacznik nowości
        if (nowoscValue > 0)
        {
            // Novelty takes precedence over sale: an item with both Nowosc and Wyprzedaz positive
            // shows only the novelty marker.
            viewHolder.tvNowoscWyprzedaz.setVisibility(View.GONE);
            viewHolder.tvNowoscSelected.setVisibility(View.VISIBLE);
            viewHolder.tvWyprzedazSelected.setVisibility(View.GONE);
        }
        //jeśli to nie nowość to czy wyprzedaż
        else
        {
            if (wyprzedazValue > 0)
            {
                viewHolder.tvNowoscWyprzedaz.setVisibility(View.GONE);
                viewHolder.tvNowoscSelected.setVisibility(View.GONE);
                viewHolder.tvWyprzedazSelected.setVisibility(View.VISIBLE);
            }
            //i jeśli to nie nowość i nie wyprzedaz to N/W
            else
            {
                viewHolder.tvNowoscWyprzedaz.setVisibility(View.VISIBLE);
                viewHolder.tvNowoscSelected.setVisibility(View.GONE);
                viewHolder.tvWyprzedazSelected.setVisibility(View.GONE);
            }
        }

        //Wskaznik sprzedazy
        int wskaznik = ((TowarRV) o).HistoriaWskaznik;

        // Exactly one of the five history icons is visible. Values outside 0 to 4, including
        // negative ones, take the default branch and show the same icon as 4.
        switch (wskaznik)
        {
            case 0:
                viewHolder.ivHistoriaWskaznikZero.setVisibility(View.VISIBLE);
                viewHolder.ivHistoriaWskaznikJeden.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikDwa.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikTrzy.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikCztery.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.ivHistoriaWskaznikZero.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikJeden.setVisibility(View.VISIBLE);
                viewHolder.ivHistoriaWskaznikDwa.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikTrzy.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikCztery.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.ivHistoriaWskaznikZero.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikJeden.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikDwa.setVisibility(View.VISIBLE);
                viewHolder.ivHistoriaWskaznikTrzy.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikCztery.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.ivHistoriaWskaznikZero.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikJeden.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikDwa.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikTrzy.setVisibility(View.VISIBLE);
                viewHolder.ivHistoriaWskaznikCztery.setVisibility(View.GONE);
                break;
            case 4:
                viewHolder.ivHistoriaWskaznikZero.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikJeden.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikDwa.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikTrzy.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikCztery.setVisibility(View.VISIBLE);
                break;
            default:
                viewHolder.ivHistoriaWskaznikZero.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikJeden.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikDwa.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikTrzy.setVisibility(View.GONE);
                viewHolder.ivHistoriaWskaznikCztery.setVisibility(View.VISIBLE);
                break;
        }

        int kolorView = 0;
        // Double.MIN_VALUE, the smallest positive double, marks "no quantity". The later test is
        // strict, so a stored quantity of 0 or less leaves the symbol text unchanged.
        double ilosc = Double.MIN_VALUE;

        try
        {
            // If the map holds the ID but maps it to null, unboxing throws after the colour was
            // set, and the catch resets it so the stripe stays hidden. A null map is caught the
            // same way.
            if (_zamawiane.containsKey(((TowarRV) o).getID()))
            {
                kolorView = Color.parseColor("#FFFFFF");
                ilosc = _zamawiane.get(((TowarRV) o).getID());
            }
        }
        catch (Exception e)
        {
            kolorView = 0;
        }

        if (kolorView != 0)
        {
            viewHolder.llColor.setVisibility(View.VISIBLE);
            viewHolder.llColor.setBackgroundColor(kolorView);
        }
        else
        {
            viewHolder.llColor.setVisibility(View.INVISIBLE);
        }

        if (ilosc > Double.MIN_VALUE)
        {
            // Concatenating a double uses its default text form, so an order of 3 shows (3.0).
            viewHolder.tvSymbolTowaru.setText("(" + ilosc + ")");
        }

        try{
            // Adds the underline to the name text set earlier in this call. A null list throws
            // into the empty catch, leaving the name as set.
            if (_zNotatka.contains(((TowarRV) o).getID()))
            {
                SpannableString content = new SpannableString(viewHolder.tvNazwaTowaru.getText());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                viewHolder.tvNazwaTowaru.setText( content );
            }
            else
            {
                SpannableString content = new SpannableString(viewHolder.tvNazwaTowaru.getText());
                content.removeSpan(viewHolder.tvNazwaTowaru);
                viewHolder.tvNazwaTowaru.setText( content );
            }
        }
        catch (Exception e){}

        try
        {
            // A null photo list is swallowed, and the photo markers keep the state the recycled
            // row had.
            if (_zZdjecie.contains(((TowarRV) o).getID()))
            {
                viewHolder.tvZdjecie.setVisibility(View.GONE);
                viewHolder.tvZdjecieSelected.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.tvZdjecie.setVisibility(View.VISIBLE);
                viewHolder.tvZdjecieSelected.setVisibility(View.GONE);
            }
        }
        catch (Exception e){}

        // Runs after the ordered stripe, so a selected row shows yellow even when its item is also
        // ordered.
        if(_selectedPos == position)
        {
            viewHolder.llColor.setVisibility(View.VISIBLE);
            viewHolder.llColor.setBackgroundColor(_context.getResources().getColor(R.color.jasnozolty));
        }


        try
        {
            // Runs last among the text changes, so the bold underline covers the ordered quantity
            // in parentheses as well as the plain symbol.
            int wyroznionyCounter = ((TowarRV) o).Wyroznienie;

            //czy wyroznienie towaru?
            if (wyroznionyCounter > 0)
            {
                viewHolder.tvSymbolTowaru.setTypeface(viewHolder.tvSymbolTowaru.getTypeface(), Typeface.BOLD);
                SpannableString content = new SpannableString(viewHolder.tvSymbolTowaru.getText());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                viewHolder.tvSymbolTowaru.setText( content );
            }
            else
            {
                // Passing a null typeface with NORMAL clears bold left over from a recycled
                // highlighted row.
                viewHolder.tvSymbolTowaru.setTypeface(null, Typeface.NORMAL);
                SpannableString content = new SpannableString(viewHolder.tvSymbolTowaru.getText());
                content.removeSpan(viewHolder.tvSymbolTowaru);
                viewHolder.tvSymbolTowaru.setText( content );
            }
        }
        catch (Exception e){}

        Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Towar adapter getView stop");

        return rowView;
    }

    /**
     * Delivers the row position in arg1. obtainMessage takes a pooled Message targeted at this
     * handler, and sendMessage queues it on that handler's looper.
     */
    private void sendMsgToHandler(Handler event, int position)
    {
        Message localMessage = event.obtainMessage();
        localMessage.arg1 = position;
        event.sendMessage(localMessage);
    }

    @Override
    public int getCount()
    {
        // The count comes straight from itemList rather than from the superclass.
        return this.itemList.size();
    }

    @Override
    public TowarRV getItem(int position)
    {
        // Positions past the end yield null instead of throwing. A negative position still reaches
        // ArrayList.get, which throws IndexOutOfBoundsException.
        if(position >= getCount())
        {
            return null;
        }

        return this.itemList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        if(position >= getCount())
        {
            // Returns -1 out of range, matching getItem's null; otherwise the ID comes from
            // TowarRV.getID.
            return -1;
        }

        return this.itemList.get(position).getID();
    }

    // private view holder class
    static class ViewHolderItem
    {
        /**
         * One holder per inflated row, stored as the row's tag. Its fields are filled only when
         * the row is created and reused on every later binding.
         */
        TextView tvSymbolTowaru;
        TextView tvNazwaTowaru;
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
        /**
         * Clickable marker areas whose listeners post the row position to a handler.
         */
        RelativeLayout rlZnacznikiNW;
        RelativeLayout rlZnacznikiBP;
        ImageView ivHistoriaWskaznikZero;
        ImageView ivHistoriaWskaznikJeden;
        ImageView ivHistoriaWskaznikDwa;
        ImageView ivHistoriaWskaznikTrzy;
        ImageView ivHistoriaWskaznikCztery;
        ImageView ivCenaIcon;
        ImageView ivTargetIcon;
        ImageView ivCenaMinIcon;
        /**
         * Colour stripe: white for ordered items, yellow for the selected row, otherwise hidden.
         */
        View llColor;
    }

    public ArrayList<TowarRV> getTowary()
    {
        // Returns the list reference getView reads, so changes made through it show on the next
        // redraw.
        return this.itemList;
    }

    public HashMap<Integer, Double> getZamawiane()
    {
        // Returns the map reference getView reads; edits through it show on the next redraw.
        return _zamawiane;
    }

    public void setZamawiane(HashMap<Integer, Double> zamawiane)
    {
        // Replaces the map and redraws. A null map makes each row's ordered check throw into its
        // catch, so no stripe or quantity is shown.
        this._zamawiane = zamawiane;

        notifyDataSetChanged();
    }

    public void setTowaryZNotatka(ArrayList<Integer> zNotatka)
    {
        // Works like setZamawiane for the noted list. A null list leaves names without the added
        // underline.
        _zNotatka = zNotatka;

        notifyDataSetChanged();
    }

    public void setSelectedPosition(int pos)
    {
        // -1, or any position outside the list, clears the highlight on the redraw.
        _selectedPos = pos;

        notifyDataSetChanged();
    }

    public void setScrollState(int state)
    {
        // Unlike the other setters, this does not redraw the list.
        _scrollState = state;
    }
}
