/*
 * Shows a screen listing past order lines for one product, read as a database cursor keyed by the
 * document, product and customer IDs passed in the launching Intent. onCreate builds a header row,
 * reads the extras and calls historiaTowaruLoadData. That method measures the data to size each
 * column, passes the widths and labels to formatujNaglowek for the header, and binds the cursor to
 * the list through an adapter given the same width map. Settings read through DL_PHKU for the
 * selected salesperson choose font sizes, visible columns, header labels and number formats, and
 * each keeps a default when its read throws. When started with pobierzCene set, tapping a row
 * returns that row's price to the caller.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.Adapter.SelectedColorAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Enumeration;
import java.util.Hashtable;

public class APodgladHistoriaTowar extends AppCompatActivity {

    /**
     * Holds the single header row; formatujNaglowek looks up every column view inside it, so it
     * must be built before historiaTowaruLoadData runs.
     */
    private LinearLayout _headerLayout;
    private EditText text;

    private SelectedAdapter selectedAdapter;
    private ListView lvZam;
    /**
     * Taken from the Intent extras (-1 when an extra is absent) and passed to the history query in
     * the order document, product, customer.
     */
    private int _idDokumentu;
    private int _idTowaru;
    private int _idOdbiorcy;
    /**
     * When true, row taps are wired up to return a price; the flag is also echoed back in every
     * result Intent.
     */
    private boolean _pobierzCene = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.szczegoly_zadania_historia_dokument);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.setTitle("HISTORIA");

        //header
        _headerLayout = new LinearLayout(this);
        _headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The header is inflated from the same layout as each list row, so its column views share
        // IDs and default sizes with the rows and one width map can size both. With attachToRoot
        // false the row itself is returned and then added at index 0 at full width.
        LinearLayout headerItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.zamowienie_pozycja_list, _headerLayout, false);
        headerItem.setBackgroundColor(getResources().getColor(R.color.action_bar_background));
        _headerLayout.addView(headerItem, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout llPozList = (LinearLayout)this.findViewById(R.id.szczegoly_zadania_historia_dokument_list_dokZamowienie_header);
        llPozList.addView(_headerLayout);

        Intent intencja = getIntent();
        _idDokumentu = intencja.getIntExtra("idDokumentu", -1);
        _idTowaru = intencja.getIntExtra("idTowaru", -1);
        _idOdbiorcy = intencja.getIntExtra("idOdbiorcy", -1);
        _pobierzCene = intencja.getBooleanExtra("pobierzCene", false);

        lvZam = (ListView) findViewById(R.id.szczegoly_zadania_historia_dokument_list_dokZamowienie);
        // Without pobierzCene no listener is set, so tapping a row does nothing and the screen can
        // only be left through Up or Back.
        if(_pobierzCene){
            lvZam.setOnItemClickListener(listItemClick);
        }

        // Replaces the plain title set earlier; a missing extra is concatenated as the text null.
        this.setTitle("Historia dla: " + intencja.getStringExtra("symbolTowaru") + "\n" + intencja.getStringExtra("nazwaTowaru"));
        historiaTowaruLoadData(_idTowaru, _idOdbiorcy, _idDokumentu);

    }


    public AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View listaselected, int position, long id) {

            ListView list = (ListView)parent;
            Debug.Debug(Debug.DEBUG_TAG_INFO, "APodgladHistoriaTowar onListItemClick()");
            // The list items are cursor rows, so this yields the adapter's cursor moved to the
            // tapped position. The raw kolumna1 value is parsed, not the formatted text shown in
            // the row.
            Cursor current = (Cursor) list.getItemAtPosition(position);
            String cena = current.getString(current.getColumnIndex("kolumna1"));

            double cenaPoUpuscie = Double.parseDouble(cena);

            zakoncz(cenaPoUpuscie);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // -1 marks that no price was picked; the result code is still RESULT_OK, so the caller
            // must check the price or the flag rather than the code.
            zakoncz(-1);
        }
        return false;

    }

    /**
     * Sends the price and the pobierzCene flag back as the result and closes the screen; both the
     * row tap and Up end here.
     */
    private void zakoncz(double cenaPoUpuscie){

        Intent intent = new Intent();
        intent.putExtra("pobierzCene", _pobierzCene);
        intent.putExtra("cenaPoUpuscie", cenaPoUpuscie);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Applies header styling: settings give the name label's font size and line limit, then each
     * entry in columnWidths hides, resizes or leaves its view, and each entry in columnTexts sets
     * a label. Every key in both maps must be a view ID present in the header row.
     */
    private void formatujNaglowek(final Hashtable<Integer,Integer> columnWidths, Hashtable<Integer,String> columnTexts){
        int nazwaTowaruRozmiar = 20;
        try {
            // Each setting is read in its own try so that a missing or unreadable value keeps only
            // its own default (20 dp, one line).
            nazwaTowaruRozmiar = (Integer)(DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class));
        } catch (Exception e) {}

        int maxLines = 1;
        try {
            maxLines = (Integer)(DL_PHKU.Get_By_Numer(PHKU.MAX_LINES_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class));
        } catch (Exception e) {}

        // ustawiamy czcionkę nazwy w nagłówku
        try {
            TextView tvNazwaTowary = (TextView) _headerLayout.findViewById(R.id.zamowieniePozycjaList_lblNazwa);
            tvNazwaTowary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, nazwaTowaruRozmiar);
            tvNazwaTowary.setMaxLines(maxLines);
        } catch (Exception e) {
        }

        //ustawienie rozmiarów kolumn
        Enumeration<Integer> colKeys = columnWidths.keys();
        while (colKeys.hasMoreElements()) {
            Integer viewId = colKeys.nextElement();
            Integer colWidth = columnWidths.get(viewId);
            // Width rule: 0 hides the view with GONE, a positive value sets a pixel width, and a
            // negative value such as -1 leaves the layout's own width untouched.
            if (colWidth == 0) {
                _headerLayout.findViewById(viewId).setVisibility(View.GONE);
            } else if (colWidth > 0) {
                ViewGroup.LayoutParams layoutParam = _headerLayout.findViewById(viewId).getLayoutParams();
                layoutParam.width = colWidth;
                _headerLayout.findViewById(viewId).setLayoutParams(layoutParam);
            }
        }

        //ustawienie tekstów
        Enumeration<Integer> colTextKeys = columnTexts.keys();
        while (colTextKeys.hasMoreElements()) {
            Integer viewId = colTextKeys.nextElement();
            String colText = columnTexts.get(viewId);
            ((TextView) _headerLayout.findViewById(viewId)).setText(colText);
        }

        //ustawienie wysokości czcionek
        int rozmiarCenaIlosc = 10;
        int rozmiarCenaIlosc3 = 10;
        try {
            rozmiarCenaIlosc3 = (Integer)(DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class));
        } catch (Exception e) {}

        // A setting of zero or less is ignored and the 10 dp default is kept.
        if(rozmiarCenaIlosc3 > 0){
            rozmiarCenaIlosc = rozmiarCenaIlosc3;
        }

        Enumeration<Integer> colTextKeys2 = columnTexts.keys();
        while (colTextKeys2.hasMoreElements()) {
            Integer viewId = colTextKeys2.nextElement();
            String colText = columnTexts.get(viewId);
            TextView tvKolumna = (TextView) _headerLayout.findViewById(viewId);
            tvKolumna.setText(colText);

            // The value and name (date) columns keep their layout font size; only the narrow
            // numeric columns and the symbol column get the configured size.
            if(viewId == R.id.zamowieniePozycjaList_lblWartosc) continue;
            if(viewId == R.id.zamowieniePozycjaList_lblNazwa) continue;

            tvKolumna.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rozmiarCenaIlosc);
        }
    }

    /**
     * Reads the history rows, finds the widest value in each numeric column, turns those into
     * pixel widths, styles the header, and attaches the adapter with the same widths and
     * per-column number formats.
     */
    private void historiaTowaruLoadData(int _idTowaru, int _idOdbiorcy, int _idDokumentu) throws SQLException {
        Cursor	pozycjeList = DataBase.Instance()
                .getPozycjeHistoriaZamawiania(_idDokumentu, _idTowaru, _idOdbiorcy);

        int rozmiarSymbol;
        int rozmiarCena1;
        int rozmiarCena2;
        int rozmiarCena3;
        int rozmiarCena4;
        int rozmiarCena5;
        int rozmiarCena6;

        boolean pokazujIlosc = false;
        try {
            pokazujIlosc = (Integer) (DL_PHKU.Get_By_Numer(PHKU.POKAZYWANIE_ILOSCI_ZAMOWIONEJ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class)) == 1;
        } catch (Exception e) {}

        // This same setting sizes the header text as dp in formatujNaglowek, while here it sets
        // the Paint size used to measure text.
        int rozmiarCenaIlosc = 10;
        try {
            rozmiarCenaIlosc = (Integer)(DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class));
        } catch (Exception e) {}

        if(rozmiarCenaIlosc <= 0){
            rozmiarCenaIlosc = 10;
        }

        Paint paint = new Paint();
        paint.setTextSize(rozmiarCenaIlosc);

        // Starts from the width of the header word, so a column is never narrower than its label
        // even when the cursor is empty.
        rozmiarSymbol = (int)paint.measureText(pokazujIlosc ? "Il" : "Symbol");

        double maxCena1 = 0;
        double maxCena2 = 0;
        double maxCena3 = 0;
        double maxCena4 = 0;
        double maxCena5 = 0;
        double maxCena6 = 0;
        // Scans every row once. Only magnitudes are kept, so -12.5 and 12.5 count the same; an
        // empty cursor leaves every maximum at 0.
        for (boolean ok = pozycjeList.moveToFirst(); ok; ok = pozycjeList.moveToNext()) {

            if(!pokazujIlosc){
                String symbol = pozycjeList.getString(pozycjeList.getColumnIndex("symbol"));
                rozmiarSymbol = Math.max(rozmiarSymbol, (int)paint.measureText(symbol));
            }

            maxCena1 = Math.max(maxCena1, Math.abs(pozycjeList.getDouble(pozycjeList.getColumnIndex("kolumna1"))));
            maxCena2 = Math.max(maxCena2, Math.abs(pozycjeList.getDouble(pozycjeList.getColumnIndex("kolumna2"))));
            maxCena3 = Math.max(maxCena3, Math.abs(pozycjeList.getDouble(pozycjeList.getColumnIndex("kolumna3"))));
            maxCena4 = Math.max(maxCena4, Math.abs(pozycjeList.getDouble(pozycjeList.getColumnIndex("kolumna4"))));
            maxCena5 = Math.max(maxCena5, Math.abs(pozycjeList.getDouble(pozycjeList.getColumnIndex("kolumna5"))));
            maxCena6 = Math.max(maxCena6, Math.abs(pozycjeList.getDouble(pozycjeList.getColumnIndex("kolumna6"))));
        }

        // Each width is measured on the negated largest magnitude, so a negative entry of that
        // size fits. Column 1 is also at least as wide as its Cena label.
        rozmiarCena1 = Math.max((int)paint.measureText(Tools.formatDecimal3(-maxCena1)), (int)paint.measureText("Cena"));
        rozmiarCena2 = (int)paint.measureText(Tools.formatDecimal3(-maxCena2));
        rozmiarCena3 = (int)paint.measureText(Tools.formatDecimal3(-maxCena3));
        rozmiarCena4 = (int)paint.measureText(Tools.formatDecimal3(-maxCena4));
        rozmiarCena5 = (int)paint.measureText(Tools.formatDecimal3(-maxCena5));
        rozmiarCena6 = (int)paint.measureText(Tools.formatDecimal3(-maxCena6));

        int widoczna4 = 1;
        int widoczna5 = 1;
        int widoczna6 = 1;
        // All three visibility reads share one try, so if reading column 4's setting throws,
        // columns 5 and 6 are not read and stay visible.
        try {
            widoczna4 = (Integer)(DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_LISTA_POZ_KOLUMNA_4.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class));
            if(widoczna4 == 0) rozmiarCena4 = 0;

            widoczna5 = (Integer)(DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_LISTA_POZ_KOLUMNA_5.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class));
            if(widoczna5 == 0) rozmiarCena5 = 0;

            widoczna6 = (Integer)(DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_LISTA_POZ_KOLUMNA_6.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class));
            if(widoczna6 == 0) rozmiarCena6 = 0;
        } catch (Exception e) {}

        //dokładniejsze obliczenie długości kolumn
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();

        // Scales the measured width by screen density with rounding and adds 5 px padding unless
        // the width is 0. Example: a measured width of 40 at density 2.0 gives (int)(80.5) + 5 =
        // 85 px, while a width of 0 stays 0 and the column is later hidden.
        int kol1Lenght = ((rozmiarCena1 == 0) ? 0 : 5) + (int) (rozmiarCena1 * metrics.density + 0.5f);
        int kol2Lenght = ((rozmiarCena2 == 0) ? 0 : 5) + (int) (rozmiarCena2 * metrics.density + 0.5f);
        int kol3Lenght = ((rozmiarCena3 == 0) ? 0 : 5) + (int) (rozmiarCena3 * metrics.density + 0.5f);
        int kol4Lenght = ((rozmiarCena4 == 0) ? 0 : 5) + (int) (rozmiarCena4 * metrics.density + 0.5f);
        int kol5Lenght = ((rozmiarCena5 == 0) ? 0 : 5) + (int) (rozmiarCena5 * metrics.density + 0.5f);
        int kol6Lenght = ((rozmiarCena6 == 0) ? 0 : 5) + (int) (rozmiarCena6 * metrics.density + 0.5f);

        int kol0Lenght = 0;
        String symbol1 = "symbol";
        // In quantity mode the first column shows kolumna3 and takes column 3's width plus 5 px;
        // otherwise it fits the widest symbol plus 8 px.
        if(pokazujIlosc){
            symbol1 = "kolumna3";
            kol0Lenght = (int) (rozmiarCena3 * metrics.density + 0.5f) + 5;
        }else {
            kol0Lenght = (int) (rozmiarSymbol * metrics.density + 0.5f) + 8;
        }

        final int kolumna0Length = kol0Lenght;

        // Paired by index with the view IDs below: each cursor column at position i is shown in
        // the view at position i, so the two arrays must keep the same length and order.
        String[] from =
                new String[] {
                        symbol1, "nazwa_jm", "wartoscnetto", "kolumna1", "kolumna2", "kolumna3", "kolumna4", "kolumna5", "kolumna6", "target"
                };

        int[] to =
                new int[] {
                        R.id.zamowieniePozycjaList_lblSymbol, R.id.zamowieniePozycjaList_lblNazwa, R.id.zamowieniePozycjaList_lblWartosc, R.id.zamowieniePozycjaList_lblCena, R.id.zamowieniePozycjaList_lbl_kol2, R.id.zamowieniePozycjaList_lbl_kol3, R.id.zamowieniePozycjaList_lbl_kol4, R.id.zamowieniePozycjaList_lbl_kol5, R.id.zamowieniePozycjaList_lbl_kol6, R.id.zamowieniePozycjaList_iv_target
                };

        final int kol3Lenght2 = kol3Lenght;

        final int kol1Lenght2 = kol1Lenght;
        final int kol2Lenght2 = kol2Lenght;
        //bedzie szerokość zerowa jak następna kolumne jest zerowa
        final Hashtable<Integer,Integer> columnWidths =
                new Hashtable<Integer,Integer>()
                {{
                    put(R.id.zamowieniePozycjaList_lblSymbol, new Integer(kolumna0Length));
                    put(R.id.zamowieniePozycjaList_lblCena, new Integer(kol1Lenght2));
                    put(R.id.zamowieniePozycjaList_lbl_kol2, new Integer(kol2Lenght2));
                    put(R.id.zamowieniePozycjaList_lbl_kol3, new Integer(kol3Lenght2));
                    // A column's container gets -1 (left as laid out) unless the next column has
                    // width 0. The same map later goes to the adapter, so header and rows share
                    // it.
                    put(R.id.zamowieniePozycjaList_ll_kol3, ((kol4Lenght == 0) ? 0 : -1));
                    put(R.id.zamowieniePozycjaList_lbl_kol4, new Integer(kol4Lenght));
                    put(R.id.zamowieniePozycjaList_ll_kol4, ((kol5Lenght == 0) ? 0 : -1));
                    put(R.id.zamowieniePozycjaList_lbl_kol5, new Integer(kol5Lenght));
                    put(R.id.zamowieniePozycjaList_ll_kol5, ((kol6Lenght == 0) ? 0 : -1));
                    put(R.id.zamowieniePozycjaList_lbl_kol6, new Integer(kol6Lenght));
                }};

        int wartoscPokazywanaKolumna4 = 0;
        try {
            wartoscPokazywanaKolumna4 = (Integer)(DL_PHKU.Get_By_Numer(PHKU.WARTOSC_POKAZYWANA_LISTA_POZ_KOLUMNA_4.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class));
        } catch (Exception e) {}

        int widocznoscIlosciDw = 0;
        try {
            widocznoscIlosciDw = (Integer)(DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_ILOSCI_DW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class));
        } catch (Exception e) {}

        int historiaUpust = 0;
        try {
            historiaUpust = (Integer)(DL_PHKU.Get_By_Numer(PHKU.HISTORIA_POZYCJI_UPUST.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class));
        } catch (Exception e) {}

        //dopasowanie wyświetlania nagłówków
        final int wartoscKolumna4Copy = wartoscPokazywanaKolumna4;
        final int iloscDwCopy = widocznoscIlosciDw;
        final int upustCopy = historiaUpust;
        final boolean iloscZamiastSymboluCopy = pokazujIlosc;
        // The anonymous Hashtable subclasses capture local values, which is why copies of them
        // were made above.
        formatujNaglowek(columnWidths, new Hashtable<Integer,String>()
            {{
                put(R.id.zamowieniePozycjaList_lblSymbol, iloscZamiastSymboluCopy ? "Il" : "Symbol");
                put(R.id.zamowieniePozycjaList_lblNazwa, "Data");
                put(R.id.zamowieniePozycjaList_lblWartosc, "Wartość");
                put(R.id.zamowieniePozycjaList_lblCena, "Cena");
                put(R.id.zamowieniePozycjaList_lbl_kol2, "Up.%");
                put(R.id.zamowieniePozycjaList_lbl_kol3, "Il");
                // The labels for columns 4 to 6 follow the same settings that choose what those
                // columns show. Column 4 is labelled by its value setting; columns 5 and 6 switch
                // together on widocznoscIlosciDw.
                put(R.id.zamowieniePozycjaList_lbl_kol4, wartoscKolumna4Copy == 0 ? "Up. zł" : "Rent.%");
                put(R.id.zamowieniePozycjaList_lbl_kol5, iloscDwCopy == 0 ? "Rent. zł" : "ID");
                put(R.id.zamowieniePozycjaList_lbl_kol6, iloscDwCopy == 0 ? "" : "CD");
            }});

        //ustawiamy formatowanie pól kwot
        DecimalFormatExtender dfcu = new DecimalFormatExtender("#,##0.00");
        // When the discount history setting equals 1, column 2 drops its decimals, for example
        // 12.5 is shown as 13 rather than 12.50.
        if(upustCopy == 1) dfcu = new DecimalFormatExtender("#,##0");

        final DecimalFormatExtender formatKolumna2 = dfcu;
        @SuppressWarnings("serial")
        Hashtable<String,Format> formats =
                new Hashtable<String,Format>()
                {{
                    // Keys are cursor column names matching the from array; columns without an
                    // entry, such as symbol or nazwa_jm, get no number format here.
                    put("kolumna1", new DecimalFormat("#,##0.00"));
                    put("kolumna2", formatKolumna2);
                    put("kolumna3", new DecimalFormatExtender("#,##0"));
                    put("kolumna4", new DecimalFormatExtender("#,##0.00"));
                    put("kolumna5", new DecimalFormatExtender("#,##0.00"));
                    put("kolumna6", new DecimalFormatExtender("#,##0.00"));
                    put("wartoscnetto", new DecimalFormatExtender("#,##0.00"));
                }};

        // Ties the cursor to the activity lifecycle so the activity deactivates and requeries it
        // as it stops and restarts.
        startManagingCursor(pozycjeList);
        try
        {
            // The row layout, the view that receives the row colour, the formats and the shared
            // width map all go to the adapter, which owns the cursor from here on.
            selectedAdapter =
                    new SelectedColorAdapter(this, pozycjeList, from, to, R.layout.zamowienie_pozycja_list, R.id.zamowieniePozycjaList_kolor, new int[0], formats, null, columnWidths);
        }
        catch (Exception ex)
        {
            ex.getMessage();
            ex.getStackTrace().toString();
            ex.getCause().toString();
        }
        // If the constructor threw, selectedAdapter keeps its earlier value, which is null on the
        // first load, and the list gets that value.
        lvZam.setAdapter(selectedAdapter);
    }
}
