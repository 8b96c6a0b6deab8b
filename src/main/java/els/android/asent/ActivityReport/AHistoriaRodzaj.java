/*
 * Shows a scrollable history list in one of two modes, chosen by the int extra "historiaRodzaj":
 * documents filtered by action kind, or KP records shown either per document or per position. The
 * filter state lives in fields: the unsent-only flag, _rodzajDok, _pozycjeKP, the day or period
 * flags with their dates, and a contractor SQL fragment. Each menu action, date-picker result or
 * paused filter typing changes that state. It then calls the loader for the current mode, which
 * rebuilds an SQL filter string, queries DataBase and attaches a fresh adapter. The menu icons
 * mirror the same state through ustawIkonyAktywnaPasywna, which needs onCreateOptionsMenu to have
 * looked up the items first.
 */
package els.android.asent.ActivityReport;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.APodgladHistoriaDokument;
import els.android.asent.Activity.APodgladHistoriaKP;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.AWyborDaty;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.DokKPAdapter;
import els.android.asent.Adapter.PozKPAdapter;
import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.Adapter.ZadanieHistoriaDokAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.DokKP;
import els.android.asent.Helper.DokumentHistoriaLayout;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class AHistoriaRodzaj extends AppCompatActivity
{
    /**
     * The two accepted values of the "historiaRodzaj" extra; every mode check in this class
     * compares against only these, so any other value loads no list and sets no title.
     */
    public static int HISTORIA_DOK = 0, HISTORIA_KP = 1;

    /**
     * Holds the KP positions cursor; it is replaced on each positions reload and handed to
     * startManagingCursor.
     */
    private Cursor _cursorHistoria = null;
    private int _historiaRodzaj;

    /**
     * When true, every loader appends " and dok.zatwierdzony = 0 " to its filter.
     */
    private boolean _tylkoNiewyslane = false;
    /**
     * Explicit range, used by the loaders only while _okres is true; it is set from the date
     * picker result.
     */
    private Date _okresOd;
    private Date _okresDo;
    /**
     * These flags pick the date range in each loader: _dzien uses the recomputed day bounds and
     * _okres the stored period. The _okres block runs second, so it wins if both are true; if both
     * are false, both ends stay at the current instant.
     */
    private boolean _dzien = false;
    private boolean _okres = false;
    /**
     * Request code matched in onActivityResult to recognise the AWyborDaty result.
     */
    private final int FILTRDAT_ACTIVITY_CODE = 17;
    /**
     * Day bounds, kept by usunCzasOdDo at 00:00:00 for the start and 23:59:59 for the end.
     */
    private Date _dzienOd, _dzienDo;
    private SelectedAdapter _selectedAdapterKPPoz;
    private SelectedBaseAdapter _selectedAdapterKPDok;
    private Menu _menu;
    private MenuItem _miNiewyslane, _miWszystkie, _miFiltrDat, _miOferty, _miWGZamowien, _miWGFaktur, _miSzukaj;
    MenuItem _miPozycjeKP;
    /**
     * In KP mode this chooses the positions list (true) or the documents list (false).
     */
    boolean _pozycjeKP = false;
    private int _rodzajDok = RodzajAkcji.ZAMOWIENIE.getCode();
    /**
     * _datyDzienModifier is sent to the picker, while _lastUsedDatyDzienModifier is the hour
     * offset added to now before day bounds are computed; both take the picker's returned value.
     */
    private int _datyDzienModifier = 0;
    private int _lastUsedDatyDzienModifier = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raport_historia_rodzaj);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Falls back to the documents mode when the extra is absent.
        _historiaRodzaj = getIntent().getIntExtra("historiaRodzaj", HISTORIA_DOK);
        if(_historiaRodzaj == HISTORIA_DOK)
            setTitle(R.string.historiaRodzaj_tytulDOK);
        else if(_historiaRodzaj == HISTORIA_KP)
            setTitle(R.string.historiaRodzaj_tytulKP);

        // Both bounds start as now and are then widened to the whole current day.
        _dzienOd = new Date();
        _dzienDo = new Date();
        usunCzasOdDo();

        // Starts in day mode and copies the day bounds into the period, so the picker gets valid
        // dates even before the user chooses a range.
        _okresOd = _dzienOd; _okresDo = _dzienDo; _okres = false; _dzien = true;
        refreshTitleDaty();

        // Only the list for the selected mode is made visible.
        if(_historiaRodzaj == HISTORIA_DOK) {
            historiaZamowienLoadData();
            ((ListView) findViewById(R.id.historiaRodzaj_list_dokZamowienie)).setVisibility(View.VISIBLE);
            ((ListView) findViewById(R.id.historiaRodzaj_list_dokKP)).setVisibility(View.GONE);

        }
        else if(_historiaRodzaj == HISTORIA_KP)
        {
            odswiezKP();
            ((ListView) findViewById(R.id.historiaRodzaj_list_dokZamowienie)).setVisibility(View.GONE);
            ((ListView) findViewById(R.id.historiaRodzaj_list_dokKP)).setVisibility(View.VISIBLE);
        }

        final EditText etFiltr = (EditText) findViewById(R.id.historiaRodzaj_filtr);
        // filtrHandler turns typing in this field into a delayed reload.
        etFiltr.addTextChangedListener(filtrHandler);

        etFiltr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A click re-shows the keyboard only when the field is visible and already holds
                // non-blank text.
                if(etFiltr.getVisibility() == View.VISIBLE && etFiltr.getText().toString().trim().length() > 0)
                    pokazKlawiature();

                // Selects all text 400 ms later, after the click itself has been handled, so the
                // next keystroke replaces the old filter.
                etFiltr.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etFiltr.setSelection(0, etFiltr.getText().length());
                    }
                }, 400);


            }
        });

        ((LinearLayout)findViewById(R.id.historiaRodzaj_LL_filtr)).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.ahistoriarodzaj_menu, menu);

        // Keeps the menu so the item lookups below and later icon updates can reach it.
        _menu = menu;

        _miWszystkie = _menu.findItem(R.id.historiaRodzaj_miWszystkie);
        _miNiewyslane = _menu.findItem(R.id.historiaRodzaj_miNiewyslane);

        _miPozycjeKP = _menu.findItem(R.id.historiaRodzaj_miPoFakturach);
        // The positions toggle applies only to KP mode.
        _miPozycjeKP.setVisible(_historiaRodzaj == HISTORIA_KP);

        _miOferty = _menu.findItem(R.id.historiaRodzaj_miOferty);

        // Reads the offers flag for the selected salesperson; offers are offered only when it
        // equals 1 and the documents mode is active.
        int bitPhkuOferty = DL_PHKU.Get_By_Numer(PHKU.OBSLUGA_OFERT.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        boolean obslugaOfert = bitPhkuOferty == 1 ? true : false;
        _miOferty.setVisible(_historiaRodzaj == HISTORIA_DOK && obslugaOfert);

        _miWGZamowien = _menu.findItem(R.id.historiaRodzaj_miWgZamowien);
        _miWGFaktur = _menu.findItem(R.id.historiaRodzaj_miWgFaktur);

        int bitPhkuDokumentyHistoryczne = DL_PHKU.Get_By_Numer(PHKU.DOKUMENTY_HISTORYCZNE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        // The order and invoice views are shown only when this flag equals 2; the offers handler
        // in onOptionsItemSelected reads the same flag.
        boolean dokumentyHistoryczne = bitPhkuDokumentyHistoryczne == 2 ? true : false;
        _miWGZamowien.setVisible(_historiaRodzaj == HISTORIA_DOK && dokumentyHistoryczne);
        _miWGFaktur.setVisible(_historiaRodzaj == HISTORIA_DOK && dokumentyHistoryczne);


        _miFiltrDat = _menu.findItem(R.id.historiaRodzaj_miFiltrDat);

        _miSzukaj = _menu.findItem(R.id.historiaRodzaj_miSzukaj);

        // Must follow every findItem above, because ustawIkonyAktywnaPasywna dereferences all of
        // these item fields.
        ustawIkonyAktywnaPasywna();


        return true;
    }

    /**
     * Gives each toggle its active or passive icon and bold state. Exactly one of the three
     * document-kind items is marked active when _rodzajDok equals one of the three codes; any
     * other value leaves those icons unchanged.
     */
    private void ustawIkonyAktywnaPasywna()
    {
        if(_tylkoNiewyslane)
        {
            _miNiewyslane.setIcon(R.drawable.ic_action_dokumenty_niewysane_aktywny);
            Tools.Instance().menuBOLDSet(_miNiewyslane);
            _miWszystkie.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
            Tools.Instance().menuBOLDClear(_miWszystkie);
        }
        else
        {
            _miNiewyslane.setIcon(R.drawable.ic_action_dokumenty_niewysane_pasywny);
            Tools.Instance().menuBOLDClear(_miNiewyslane);
            _miWszystkie.setIcon(R.drawable.ic_action_dokumenty_wszystkie_aktywny);
            Tools.Instance().menuBOLDSet(_miWszystkie);
        }

        if(_rodzajDok == RodzajAkcji.ZAMOWIENIE.getCode())
        {
            _miWGZamowien.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_aktywny);
            Tools.Instance().menuBOLDSet(_miWGZamowien);
            _miWGFaktur.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_pasywny);
            Tools.Instance().menuBOLDClear(_miWGFaktur);
            _miOferty.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_pasywny);
            Tools.Instance().menuBOLDClear(_miOferty);
        }
        else if(_rodzajDok == RodzajAkcji.SPRZEDAZ.getCode())
        {
            _miWGZamowien.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_pasywny);
            Tools.Instance().menuBOLDClear(_miWGZamowien);
            _miWGFaktur.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_aktywny);
            Tools.Instance().menuBOLDSet(_miWGFaktur);
            _miOferty.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_pasywny);
            Tools.Instance().menuBOLDClear(_miOferty);
        }
        else if(_rodzajDok == RodzajAkcji.OFERTA.getCode())
        {
            _miWGZamowien.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_pasywny);
            Tools.Instance().menuBOLDClear(_miWGZamowien);
            _miWGFaktur.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_pasywny);
            Tools.Instance().menuBOLDClear(_miWGFaktur);
            _miOferty.setIcon(R.drawable.ic_action_kontrahent_historia_zamowien_aktywny);
            Tools.Instance().menuBOLDSet(_miOferty);
        }


        if(!_pozycjeKP)
        {
            _miPozycjeKP.setIcon(R.drawable.ic_action_towary_na_stanie_pasywny);
            Tools.Instance().menuBOLDClear(_miPozycjeKP);
        }
        else
        {
            _miPozycjeKP.setIcon(R.drawable.ic_action_towary_na_stanie_aktywny);
            Tools.Instance().menuBOLDSet(_miPozycjeKP);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up navigation ends the activity through zakoncz with an OK result.
        if(item.getItemId() == android.R.id.home)
        {
            zakoncz();
            return false;
        }

        // Sets the unsent flag, updates icons, then reloads whichever mode is active.
        if(item.getItemId() == R.id.historiaRodzaj_miWszystkie || item.getItemId() == R.id.historiaRodzaj_miNiewyslane)
        {
            if(item.getItemId() == R.id.historiaRodzaj_miWszystkie)
                _tylkoNiewyslane = false;
            else if(item.getItemId() == R.id.historiaRodzaj_miNiewyslane)
                _tylkoNiewyslane = true;

            ustawIkonyAktywnaPasywna();

            if(_historiaRodzaj == HISTORIA_DOK)
                historiaZamowienLoadData();
            else if(_historiaRodzaj == HISTORIA_KP)
                odswiezKP();

        }
        else if(item.getItemId() == R.id.historiaRodzaj_miFiltrDat)
        {
            // Passes the current range state to AWyborDaty as epoch milliseconds; the result comes
            // back in onActivityResult under FILTRDAT_ACTIVITY_CODE.
            Intent secondaryActivity = new Intent(getApplicationContext(), AWyborDaty.class);
            secondaryActivity.putExtra("datyDzienModifier", _datyDzienModifier);
            secondaryActivity.putExtra("okresOd", _okresOd.getTime());
            secondaryActivity.putExtra("okresDo", _okresDo.getTime());
            secondaryActivity.putExtra("dzienOd", _dzienOd.getTime());
            secondaryActivity.putExtra("dzienDo", _dzienDo.getTime());

            startActivityForResult(secondaryActivity, FILTRDAT_ACTIVITY_CODE);
        }
        else if(item.getItemId() == R.id.historiaRodzaj_miHelp)
        {
            try
            {
                // Opens the help screen with the link taken from Pomoc.HistoriaDokumentow.
                Intent secondaryActivity = new Intent(getApplicationContext(), APomoc.class);
                String urlLink = Pomoc.HistoriaDokumentow.getA();
                secondaryActivity.putExtra("link", urlLink);
                startActivity(secondaryActivity);
            }
            catch(Exception e)
            {
                e.getMessage();
                String a = e.getStackTrace().toString();
                String b = e.getCause().toString();
            }
        }
        else if(item.getItemId() == R.id.historiaRodzaj_miPoFakturach)
        {
            // Flips between positions and documents, lets odswiezKP pick the loader, then
            // refreshes the icon.
            _pozycjeKP = !_pozycjeKP;
            odswiezKP();
            ustawIkonyAktywnaPasywna();
        }
        else if(item.getItemId() == R.id.historiaRodzaj_miWgZamowien)
        {
            _rodzajDok = RodzajAkcji.ZAMOWIENIE.getCode();
            historiaZamowienLoadData();
            ustawIkonyAktywnaPasywna();
        }
        else if(item.getItemId() == R.id.historiaRodzaj_miWgFaktur)
        {
            _rodzajDok = RodzajAkcji.SPRZEDAZ.getCode();
            historiaZamowienLoadData();
            ustawIkonyAktywnaPasywna();
        }
        else if(item.getItemId() == R.id.historiaRodzaj_miOferty)
        {
            // When the flag equals 2, this item toggles between offers and orders: for example,
            // with _rodzajDok at OFERTA it becomes ZAMOWIENIE. For any other flag value it always
            // selects OFERTA.
            int bitPhkuDokumentyHistoryczne = DL_PHKU.Get_By_Numer(PHKU.DOKUMENTY_HISTORYCZNE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            boolean historiaDokumentow = bitPhkuDokumentyHistoryczne == 2 ? false : true;

            if(!historiaDokumentow)
                _rodzajDok = RodzajAkcji.OFERTA.getCode();
            else
            {
                if(_rodzajDok == RodzajAkcji.OFERTA.getCode())
                    _rodzajDok = RodzajAkcji.ZAMOWIENIE.getCode();
                else
                    _rodzajDok = RodzajAkcji.OFERTA.getCode();
            }

            historiaZamowienLoadData();
            ustawIkonyAktywnaPasywna();
        }
        else if(item.getItemId() == R.id.historiaRodzaj_miSzukaj)
        {
            // Toggles the filter bar. Hiding it also hides the keyboard through the decor view's
            // token but keeps the text, so an entered filter stays applied.
            if(findViewById(R.id.historiaRodzaj_LL_filtr).getVisibility() == View.GONE)
            {
                findViewById(R.id.historiaRodzaj_LL_filtr).setVisibility(View.VISIBLE);
                pokazKlawiature();
            }
            else
            {
                findViewById(R.id.historiaRodzaj_LL_filtr).setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
            }
        }

        // Returns false for every item, including handled ones.
        return false;
    }

    private void odswiezKP()
    {
        // Dispatches the KP reload according to _pozycjeKP.
        if(_pozycjeKP)
            historiaKPPozLoadData();
        else
            historiaKPDokLoadData();
    }

    private void zakoncz()
    {
        try
        {
            // Reports RESULT_OK with a fixed "returnKey" extra before finishing.
            Intent skokDanyKontrahent = new Intent();
            skokDanyKontrahent.putExtra("returnKey", "wybrano back");
            setResult(RESULT_OK, skokDanyKontrahent);
            finish();
        }
        catch (Exception e)
        {
            e.getMessage();
            String a = e.getStackTrace().toString();
            String b = e.getCause().toString();
        }
    }

    /**
     * The "dzisiaj" title makes the overload hide the date label.
     */
    private void refreshTitleDaty()
    {
        refreshTitleDaty("dzisiaj");
    }

    private void refreshTitleDaty(String tytul)
    {
        TextView txtData = (TextView) findViewById(R.id.historiaRodzaj_txtData);

        // Any title containing "dzisiaj" hides the label and un-bolds the date filter item; any
        // other title is shown and the item is bolded.
        if(tytul.contains("dzisiaj"))
        {
            txtData.setVisibility(View.GONE);
            Tools.Instance().menuBOLDClear(_miFiltrDat);
        }
        else
        {
            txtData.setText(tytul);
            txtData.setVisibility(View.VISIBLE);
            Tools.Instance().menuBOLDSet(_miFiltrDat);
        }
    }

    /**
     * _kontrahentFiltrWhere is the SQL fragment built by refreshRunnable and appended by the
     * document and KP-document loaders; it stays empty while the filter text is blank. The
     * positions loader does not use it.
     */
    private String _kontrahentFiltr = "";
    private String _kontrahentFiltrWhere = "";

    private void historiaZamowienLoadData()
    {
        try
        {
            Date okresOd = new Date();
            Date okresDo = new Date();

            // Day mode shifts now by the stored hour offset before taking the calendar date. For
            // example, an offset of -24 at 10:00 selects the previous day, and usunCzasOdDo then
            // spans it from 00:00:00 to 23:59:59.
            if (_dzien)
            {
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.add(Calendar.HOUR, _lastUsedDatyDzienModifier);

                // This deprecated Date constructor takes the year minus 1900, a zero-based month
                // and the day, and yields local midnight.
                _dzienOd = new Date(gregorianCalendar.get(Calendar.YEAR) - 1900, gregorianCalendar.get(Calendar.MONTH), gregorianCalendar.get(Calendar.DAY_OF_MONTH));
                _dzienDo = new Date(gregorianCalendar.get(Calendar.YEAR) - 1900, gregorianCalendar.get(Calendar.MONTH), gregorianCalendar.get(Calendar.DAY_OF_MONTH));

                usunCzasOdDo();

                okresOd = _dzienOd;
                okresDo = _dzienDo;
            }
            if (_okres)
            {
                okresOd = _okresOd;
                okresDo = _okresDo;
            }

            String filtr = "";

            if (_tylkoNiewyslane)
                filtr += " and dok.zatwierdzony = 0 ";

            // Builds a comma-separated list of action codes: a single code for offers or orders,
            // and for sales every RodzajAkcji code except those two. If the remaining codes were,
            // hypothetically, 3 and 4, the loop gives "3," then "3,4,", and the trim below leaves
            // "3,4".
            String rodzajAkcjiWhere = "";
            if(_rodzajDok == RodzajAkcji.OFERTA.getCode())
                rodzajAkcjiWhere = RodzajAkcji.OFERTA.getCode() + "";
            else if(_rodzajDok == RodzajAkcji.ZAMOWIENIE.getCode())
                rodzajAkcjiWhere = RodzajAkcji.ZAMOWIENIE.getCode() + "";
            else if(_rodzajDok == RodzajAkcji.SPRZEDAZ.getCode())
            {
                for(RodzajAkcji ra : RodzajAkcji.values())
                {
                    if(ra.getCode() != RodzajAkcji.OFERTA.getCode() && ra.getCode() != RodzajAkcji.ZAMOWIENIE.getCode())
                        rodzajAkcjiWhere += ra.getCode() + ",";
                }
            }

            if(rodzajAkcjiWhere.endsWith(","))
                rodzajAkcjiWhere = rodzajAkcjiWhere.substring(0, rodzajAkcjiWhere.length() - 1);

            // An empty list adds no kind clause, so a _rodzajDok matching none of the three
            // branches returns all kinds.
            if(!rodzajAkcjiWhere.trim().equals(""))
                filtr += " and dok.rodzajakcji in (" + rodzajAkcjiWhere + ")";

            if(!_kontrahentFiltrWhere.trim().equals(""))
                filtr += _kontrahentFiltrWhere;

            // The filter string starts with " and ", so it is appended to an existing WHERE clause
            // in the query.
            ArrayList<DokumentHistoriaLayout> adapterData = (ArrayList<DokumentHistoriaLayout>) DataBase.Instance().getHistoriaZamowien(0, okresOd, okresDo, this.getPackageName(), filtr, false);

            // A new adapter is built on every load, so the list always reflects the latest
            // filters.
            ZadanieHistoriaDokAdapter zadHistoriaDokAdapter = new ZadanieHistoriaDokAdapter(this, adapterData, R.layout.szczegoly_zadania_historia_dokument_list, null);

            ListView lv = (ListView) findViewById(R.id.historiaRodzaj_list_dokZamowienie);
            lv.setAdapter(zadHistoriaDokAdapter);

            // Tapping a row opens the document preview through listItemClick.
            lv.setOnItemClickListener(listItemClick);
        }
        catch (SQLException ex)
        {
            // SQL errors are rethrown to the caller unchanged.
            throw ex;
        }
    }

    /**
     * Uses the same date and unsent logic as the documents loader, but has no action-kind filter.
     */
    private void historiaKPDokLoadData()
    {
        try
        {
            Date okresOd = new Date();
            Date okresDo = new Date();

            if (_dzien)
            {
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.add(Calendar.HOUR, _lastUsedDatyDzienModifier);

                _dzienOd = new Date(gregorianCalendar.get(Calendar.YEAR) - 1900, gregorianCalendar.get(Calendar.MONTH), gregorianCalendar.get(Calendar.DAY_OF_MONTH));
                _dzienDo = new Date(gregorianCalendar.get(Calendar.YEAR) - 1900, gregorianCalendar.get(Calendar.MONTH), gregorianCalendar.get(Calendar.DAY_OF_MONTH));

                usunCzasOdDo();

                okresOd = _dzienOd;
                okresDo = _dzienDo;
            }
            if (_okres)
            {
                okresOd = _okresOd;
                okresDo = _okresDo;
            }


            String filtr = "";

            if (_tylkoNiewyslane)
                filtr += " and dok.zatwierdzony = 0 ";

            if(!_kontrahentFiltrWhere.trim().equals(""))
                filtr += _kontrahentFiltrWhere;

            ArrayList<DokKP> adapterData = (ArrayList<DokKP>) DataBase.Instance().getHistoriaKP(0, okresOd, okresDo, filtr);

            // Seven row view ids given to DokKPAdapter, with null in place of cursor column names.
            int[] colFromRes = {R.id.szczegZadHistoriaKPDokList_data_rok, R.id.szczegZadHistoriaKPDokList_data_miesiac, R.id.szczegZadHistoriaKPDokList_data_dzien, R.id.szczegZadHistoriaKPDokList_wartosc, R.id.szczegZadHistoriaKPDokList_numer, R.id.szczegZadHistoriaKPDokList_doPlatnosci, R.id.szczegZadHistoriaKPDokList_kontrahent};

            // Kept in a field so onListItemClick can mark the tapped row as selected.
            _selectedAdapterKPDok = new DokKPAdapter(this.getApplicationContext(), adapterData, null, colFromRes, R.layout.szczegoly_zadania_historia_kp_dok_list, true);

            ListView lvDok = (ListView) findViewById(R.id.historiaRodzaj_list_dokKP);
            ListView lvPoz = (ListView) findViewById(R.id.historiaRodzaj_list_pozKP);

            lvDok.setAdapter(_selectedAdapterKPDok);
            lvDok.setOnItemClickListener(onListItemClick);

            // Shows the KP document list and hides the positions list; the positions loader does
            // the reverse.
            lvDok.setVisibility(View.VISIBLE);
            lvPoz.setVisibility(View.GONE);
        }
        catch (SQLException ex)
        {
            throw ex;
        }
    }

    /**
     * Loads KP positions through a cursor; it applies the date and unsent filters but not the
     * contractor filter.
     */
    private void historiaKPPozLoadData()
    {
        Date okresOd = new Date();
        Date okresDo = new Date();

        if (_dzien)
        {
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.add(Calendar.HOUR, _lastUsedDatyDzienModifier);

            _dzienOd = new Date(gregorianCalendar.get(Calendar.YEAR) - 1900, gregorianCalendar.get(Calendar.MONTH), gregorianCalendar.get(Calendar.DAY_OF_MONTH));
            _dzienDo = new Date(gregorianCalendar.get(Calendar.YEAR) - 1900, gregorianCalendar.get(Calendar.MONTH), gregorianCalendar.get(Calendar.DAY_OF_MONTH));

            usunCzasOdDo();

            okresOd = _dzienOd;
            okresDo = _dzienDo;
        }
        if (_okres)
        {
            okresOd = _okresOd;
            okresDo = _okresDo;
        }


        String filtr = "";

        if (_tylkoNiewyslane)
            filtr = " and dok.zatwierdzony = 0 ";

        _cursorHistoria = DataBase.Instance().getHistoriaKPPozycje(0, okresOd, okresDo, filtr, 0);
        // Seven cursor column names and seven view ids, listed in parallel order.
        String[] colFromCursor = new String[]{"datarok", "datamiesiac", "datadzien", "numerkp", "numerdok", "wartosc", "symbol"};
        int[] colFromRes = {R.id.szczegZadHistoriaKPList_data_rok, R.id.szczegZadHistoriaKPList_data_miesiac, R.id.szczegZadHistoriaKPList_data_dzien, R.id.szczegZadHistoriaKPList_numer, R.id.szczegZadHistoriaKPList_doPlatnosci, R.id.szczegZadHistoriaKPList_wartosc, R.id.szczegZadHistoriaKPList_kontrahent};
        int[] colAligns = {};
        Hashtable<String, Format> formaters = new Hashtable<String, Format>()
        {
            {
                // Formats amounts with grouping and two decimals: for example, 1234.5 becomes
                // "1,234.50" in an English locale.
                put("wartosc", new DecimalFormat("#,##0.00"));
            }
            ;
        };

        Paint p = new Paint();
        p.setTextSize(15);
        double maxKolumnaWartosc = 0;
        // Scans every row for the largest "wartosc". On an empty cursor the loop never runs and
        // the maximum stays 0; because it starts at 0, negative amounts never raise it.
        boolean check = _cursorHistoria.moveToFirst();
        while (check)
        {
            maxKolumnaWartosc = Math.max(maxKolumnaWartosc, _cursorHistoria.getDouble(_cursorHistoria.getColumnIndex("wartosc")));
            check = _cursorHistoria.moveToNext();
        }
        // column width in pixels for the widest amount, plus a small margin
        String maxKolumnaWartoscString = Tools.formatDecimal2(maxKolumnaWartosc);
        // Measures the formatted maximum with a 15-unit text size. For example, 40 measured units
        // at density 2 gives (int)(80.5) + 5 = 85.
        int kolumnaWartoscFLengthPreConvert = (int) p.measureText(maxKolumnaWartoscString);
        final int kolumnaWartoscLengthF = (int) (kolumnaWartoscFLengthPreConvert * this.getApplicationContext().getResources().getDisplayMetrics().density + 0.5f) + 5;

        // Width overrides keyed by view id, applied by PozKPAdapter to the amount column.
        Hashtable<Integer, Integer> sizesK = new Hashtable<Integer, Integer>()
        {
            {
                put(R.id.szczegZadHistoriaKPList_wartosc, kolumnaWartoscLengthF);
            }
        };

        // Lets the activity manage the cursor's lifecycle along with its own.
        startManagingCursor(_cursorHistoria);
        _selectedAdapterKPPoz = new PozKPAdapter(this.getApplicationContext(), _cursorHistoria, colFromCursor, colFromRes, R.layout.szczegoly_zadania_historia_kp_poz_list, colAligns, formaters, null, sizesK);


        ListView lvDok = (ListView) findViewById(R.id.historiaRodzaj_list_dokKP);
        ListView lvPoz = (ListView) findViewById(R.id.historiaRodzaj_list_pozKP);

        // Shows the positions list and hides the KP document list.
        lvPoz.setAdapter(_selectedAdapterKPPoz);

        lvDok.setVisibility(View.GONE);
        lvPoz.setVisibility(View.VISIBLE);
    }

    /**
     * Request code for both preview screens; onActivityResult takes no action for it.
     */
    private final int SECONDARY_ACTIVITY_REQUEST_CODE = 0;
    /**
     * Handles taps on KP documents: it highlights the row, then opens APodgladHistoriaKP with the
     * document id and number and a contractor id of 0.
     */
    AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long idInt)
        {
            DokKP dok = (DokKP) adapter.getItemAtPosition(position);

            if(_selectedAdapterKPDok != null)
                _selectedAdapterKPDok.setSelectedPosition(position);

            Intent clickActiv = new Intent(getApplicationContext(), APodgladHistoriaKP.class);
            clickActiv.putExtra("idDokKP", dok.id);
            clickActiv.putExtra("numerDokKP", dok.numer);
            clickActiv.putExtra("idKontrahenta", 0);


            startActivityForResult(clickActiv, SECONDARY_ACTIVITY_REQUEST_CODE);
        }
    };

    /**
     * Handles taps on history documents: it opens APodgladHistoriaDokument for the tapped id with
     * "uwagi" set to true.
     */
    AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
        {
            DokumentHistoriaLayout dok = (DokumentHistoriaLayout) adapter.getItemAtPosition(position);
            int idDokumentu = dok.id;

            try
            {
                Intent clickActiv = new Intent(getApplicationContext(), APodgladHistoriaDokument.class);
                clickActiv.putExtra("idDokumentu", idDokumentu);
                clickActiv.putExtra("uwagi", true);
                startActivityForResult(clickActiv, SECONDARY_ACTIVITY_REQUEST_CODE);
            }
            catch (Exception e)
            {
                String a = e.getMessage();
                String b = e.getStackTrace().toString();
                String c = e.getCause().toString();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle returnsBundle = null;
        // Bundle extraction is wrapped so a result without an intent does not throw at this point.
        try
        {
            returnsBundle = data.getExtras();
        }
        catch (Exception e)
        {
            String A = e.getMessage();
        }

        if (requestCode == FILTRDAT_ACTIVITY_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                String filtrDatTytul = returnsBundle.getString("filtrDatTytul");

                // Both modifiers take the returned offset, so the next picker opens with it and
                // the day-mode loaders shift by it.
                _lastUsedDatyDzienModifier = returnsBundle.getInt("lastUsedDatyDzienModifier");
                _datyDzienModifier = _lastUsedDatyDzienModifier;

                _dzien = returnsBundle.getBoolean("dzien");
                _okres = returnsBundle.getBoolean("okres");

                // Missing times default to 0, which is the epoch start.
                long okresOdTime = returnsBundle.getLong("okresOd", 0);
                long okresDoTime = returnsBundle.getLong("okresDo", 0);

                _okresOd = new Date(okresOdTime);
                _okresDo = new Date(okresDoTime);

                // The picker's title decides whether the date label shows.
                refreshTitleDaty(filtrDatTytul);

                if(_historiaRodzaj == HISTORIA_DOK)
                    historiaZamowienLoadData();
                else if(_historiaRodzaj == HISTORIA_KP)
                    odswiezKP();

            }
        }
    }

    /**
     * Moves _dzienOd to 00:00:00 and _dzienDo to 23:59:59 of their own days, using the default
     * calendar and time zone.
     */
    public void usunCzasOdDo()
    {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(_dzienOd.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        _dzienOd = calendar.getTime();

        calendar.setTimeInMillis(_dzienDo.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        _dzienDo = calendar.getTime();
    }

    // reloads the list once typing in the filter has paused for czasZwloki ms
    TextWatcher filtrHandler = new TextWatcher()
    {
        // The Handler is created with the activity on the UI thread, so refreshRunnable runs
        // there.
        int czasZwloki = 750;
        Handler handlerTimer = new Handler();

        @Override
        public void afterTextChanged(Editable editable) {

            try
            {
                // Switches the search icon to show whether a filter is typed; any exception, such
                // as the menu item not yet being found, is ignored so the refresh is still
                // scheduled.
                String text = editable.toString();

                if(text.length() > 0)
                    _miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
                else
                    _miSzukaj.setIcon(R.drawable.ic_action_szukaj);

            } catch(Exception e) {}

            // onTextChanged removes the pending run before this reposts it, so only the last edit
            // triggers a reload. Typing "a" then "b" quickly cancels the first run and reloads 750
            // ms after "b".
            handlerTimer.postDelayed(refreshRunnable, czasZwloki);
        }

        Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {

                _kontrahentFiltr = ((EditText) findViewById(R.id.historiaRodzaj_filtr)).getText().toString();

                // The text is first passed through Tools.usunPolskieZnaki.
                _kontrahentFiltr = Tools.usunPolskieZnaki(_kontrahentFiltr);

                if (_kontrahentFiltr.trim().length() == 0)
                    _kontrahentFiltrWhere = "";
                else
                    _kontrahentFiltrWhere = " and (kont.szukajposymbolnazwa like '%" + _kontrahentFiltr.replace("'", "''").replace(" ", "%") + "%') ";

                // Reloads the current mode with the new fragment.
                if(_historiaRodzaj == HISTORIA_DOK)
                    historiaZamowienLoadData();
                else if(_historiaRodzaj == HISTORIA_KP)
                    odswiezKP();
            }
        };

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Cancels any pending reload on each change.
            handlerTimer.removeCallbacks(refreshRunnable);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
    };

    private void pokazKlawiature()
    {
        // Selects the current text, gives the field focus, and shows the keyboard 200 ms later.
        final EditText etFiltr = (EditText) findViewById(R.id.historiaRodzaj_filtr);
        etFiltr.selectAll();

        etFiltr.requestFocus();
        etFiltr.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(etFiltr, 0);
            }
        }, 200);
    }

}
