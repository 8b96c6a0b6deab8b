/*
 * Lists incoming documents that await a check and are still unmodified, and hands a chosen one to
 * the order editor after preparing it. onCreate wires the row click and calls
 * pokazZamowieniaDoSprawdzenia, which rebuilds the ListView adapter from
 * DataBase.getHistoriaZamowien. A tap on a row's icon reaches ivHandler through the routing table
 * and only opens the customer details. A row tap sets global state in Wlasciwosci (selected
 * customer, possibly the bonus-skip flag), recalculates the document's positions and starts
 * AZamowienie for a result. onActivityResult then resets that state and reloads the list, so the
 * editor must be started with EDYCJA_ZAM_DO_SPR for that cleanup to run.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Adapter.ZadanieHistoriaDokAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.DokumentHistoriaLayout;
import els.android.asent.Helper.Enum.ActivityRequestCode;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.PochodzenieDok;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Enum.ZamkniecieDok;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.Pozycja;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class AWyborDokDoSprawdzenia extends AppCompatActivity {


    /********** Konstruktor *********/

    public AWyborDokDoSprawdzenia() {
    }

    /********** Metody *********/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.wybor_dok_do_sprawdzenia);
        setTitle(getResources().getString(R.string.wyborDokDoSprawdzenia_tytul));

        ListView lv = (ListView) findViewById(R.id.wyb_zam_do_spr_lv);
        lv.setOnItemClickListener(listItemClick);

        // Runs before the list has been laid out, so the width nudge inside it returns early on
        // this first call.
        pokazZamowieniaDoSprawdzenia();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.awybordokdosprawdzenia_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home, the Up arrow enabled in onCreate, ends the screen with RESULT_CANCELED; the help
        // item opens APomoc with the order help link. Every branch, including an unknown item,
        // returns false.
        if (id==android.R.id.home)
            zakoncz(RESULT_CANCELED);
        else if (id==R.id.wyborDokDoSprawdzenia_miPomoc) {
            Intent zadanieIntent = new Intent(getApplicationContext(), APomoc.class);
            zadanieIntent.putExtra("link", Pomoc.Zamowienie.getA());
            startActivity(zadanieIntent);
        }
        return false;
    }

    /**
     * Holds the id of the last tapped document; listItemClick sets it and passes it on to
     * AZamowienie.
     */
    private int _idDok = 0;
    private ZadanieHistoriaDokAdapter loadZamowieniaDoSprawdzenia() {

        // The fragment is appended to the history query, so it must begin with "and". It keeps
        // only documents whose origin is the incoming-to-check type and whose closure state is
        // unmodified, so a document stops appearing once its closure state changes.
        String warunek = " and dok.pochodzeniedok = "+PochodzenieDok.DOKUMENT_WCHODZACY_DO_SPRAWDZENIA.getCode();
        warunek += " and dok.zamkniety = "+ZamkniecieDok.NIEMODYFIKOWANY.getCode()+" ";

        // The deprecated Date constructor takes the year minus 1900 and a zero-based month; these
        // fixed bounds span about a century, so the listing is chosen by the condition above
        // rather than by a user-picked range.
        Date dataOd = new Date(2000 - 1900, 1, 1);
        Date dataDo = new Date(2099 - 1900, 1, 1);

        // Maps the icon view id to ivHandler; the adapter gets this table so taps on that icon can
        // be routed to the handler, which reads the row position from arg1.
        Hashtable<Integer, Handler> routing = new Hashtable<Integer, Handler>();
        routing.put(R.id.szczegZadHistoriaZamList_icon, ivHandler);

        ArrayList<DokumentHistoriaLayout> lista = DataBase.Instance().getHistoriaZamowien(0, dataOd, dataDo,
                getPackageName(), warunek, true);

        ZadanieHistoriaDokAdapter adapter = new ZadanieHistoriaDokAdapter(this, lista, R.layout.szczegoly_zadania_historia_dokument_list, routing);
        return adapter;
    }

    Handler ivHandler = new Handler() {

        public void handleMessage(Message msg) {

            // arg1 carries the row position; a negative value means no valid row and is ignored.
            int position = msg.arg1;
            if (position < 0)
                return;

            tylkoPodgladSzczegolow(position);
        }
    };

    /**
     * Obsluga ikony
     *
     * Wywolanie podgledu szczegolow zadania
     *
     * @param position
     */
    private void tylkoPodgladSzczegolow(int position) {
        // Any failure here, such as a bad position, is swallowed, so the icon tap then simply does
        // nothing.
        try {
            ListView lv = (ListView) findViewById(R.id.wyb_zam_do_spr_lv);
            ZadanieHistoriaDokAdapter adapter = (ZadanieHistoriaDokAdapter) lv.getAdapter();
            DokumentHistoriaLayout historiaDok = (DokumentHistoriaLayout) adapter.getItem(position);

            // The details screen is opened for the document's recipient, with an empty task guid
            // and the customer data tab preselected; the customer id travels as a string.
            int idKontrahenta = historiaDok.idOdbiorcy;


            Intent zadanieIntent = new Intent(getApplicationContext(), ASzczegolyZadania.class);
            zadanieIntent.putExtra("guidZadania", "");//przekazuje guid obecnego zadania
            zadanieIntent.putExtra("idKontrahenta", idKontrahenta + "");//przekazuje id kontrahenta
            zadanieIntent.putExtra("zakladka", ASzczegolyZadania.ZAKLADKA_DANE_DANE);//przekazuje zakladke, ktora ma być dla kontrahenta wyświetlona
            // Activity returns an result if called with startActivityForResult
            startActivityForResult(zadanieIntent, 1000);
        } catch (Exception e) {

        }
    }

    //Obsluga listy
    public AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // Rows hold DokumentHistoriaLayout items; only their id is used, and the full document
            // is reread from the database.
            Object object = parent.getItemAtPosition(position);
            _idDok = ((DokumentHistoriaLayout) object).id;
            Intent intent;

            Dokument dokument = DataBase.Instance().szczegolyDokumentu(_idDok, true);
            // ustalCenyOryginalne runs on the document before its positions are read and
            // recalculated below.
            DataBase.Instance().ustalCenyOryginalne(_idDok);
            Kontrahent kontrahent = DataBase.Instance().getKontrahent(dokument.idOdbiorcy);
            // Reads the foreign-order promotions setting for the current salesperson. When it
            // equals 1 the customer's promotions stay; any other value blanks the customer's
            // promotion string and sets the bonus-skip flag, which onActivityResult later turns
            // off.
            int nr = PHKU.PROMOCJE_NA_ZAMOWIENIACH_OBCYCH.getCode();
            Integer pom = DL_PHKU.Get_By_Numer(nr, Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            boolean blokuj = pom.intValue() == 1;
            if (blokuj == false) {
                kontrahent.Promocje = "";//usuwam promocje, aby nie korzystac z promocji z dokumentu
                Wlasciwosci.Instance().setPominBonusy(true);
            }
            // The customer is published globally here and stays set until onActivityResult clears
            // it on return from the editor.
            Wlasciwosci.Instance().setWybranyKontrahent(kontrahent, true);

            //calculate price as for normal documents
            ArrayList<Pozycja> towary = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDok, 0, true, ZakresPozycji.WSZYSTKIE);
            // Each position is recomputed against its product in the document's warehouse, and
            // only the settlement-price flag and the profitability price are copied back before
            // saving. An exception stops the loop, leaving earlier positions updated and later
            // ones untouched; it is only logged and the editor still opens.
            try {
                for (Pozycja zamowienie : towary) {

                    Pozycja pozycjaZPrzeliczeniem = zamowienie.przygotujPozycjeZOObcy(
                            DataBase.Instance().szczegolyTowaru(zamowienie.idTowaru, 0, dokument.idMagazynu),
                            dokument.idOdbiorcy);
                    zamowienie.bezUstalaniaCenyRozliczeniowej = pozycjaZPrzeliczeniem.bezUstalaniaCenyRozliczeniowej;
                    zamowienie.cenaRentownosc = pozycjaZPrzeliczeniem.cenaRentownosc;
                    DataBase.Instance().edytujPozycje(zamowienie);
                }
            } catch (Exception ex)
            {
                RawFile plik =new RawFile(); plik.zapamietajBlad(getApplicationContext(),Debug.DEBUG_TAG_TERMIN_PLATNOSCI,"TADokument przeliczPozycje", ex);
            }


            intent = new Intent(getApplicationContext(), AZamowienie.class);
            // The id is passed as a string with przeliczPozycje set to true; the request code must
            // stay EDYCJA_ZAM_DO_SPR, since only that code triggers the cleanup and reload in
            // onActivityResult.
            intent.putExtra("idDok", _idDok + "");//przekazuje info co ma robic
            intent.putExtra("przeliczPozycje", true);
            startActivityForResult(intent, els.android.asent.Helper.Enum.ActivityRequestCode.EDYCJA_ZAM_DO_SPR.getCode());
        }
    };

    /**
     * Załadowanie listy danych i odświeżenie widoku
     */
    private void pokazZamowieniaDoSprawdzenia() {

        // The adapter is detached and fast scroll switched off and back on before a fresh adapter
        // is attached, so each reload starts from a new adapter and a newly enabled fast scroller.
        ListView lv = (ListView) findViewById(R.id.wyb_zam_do_spr_lv);
        lv.setFastScrollEnabled(false);
        lv.setAdapter(null);
        lv.setFastScrollEnabled(true);

        jiggleWidth();

        ZadanieHistoriaDokAdapter adapter = loadZamowieniaDoSprawdzenia();
        lv.setAdapter(adapter);
    }

    /**
     * Automatyczne pochylanie kolumn ListView
     * Tak ustawiona szerokosc pomaga usunac "przeskakiwanie" kolumn przy stronicowaniu
     *
     * Rozwiazanie problemu z AdapterView
     */
    private boolean FLAG_THUMB_PLUS = false;
    private void jiggleWidth() {
        ListView lv = (ListView) findViewById(R.id.wyb_zam_do_spr_lv);

        // Before layout the width is 0, so the call returns without changing the width or flipping
        // the flag. Otherwise each call moves the measured width by one, alternating up and down:
        // a list 480 wide becomes 481 with the flag false, and if the next call measures 481 it
        // sets 480 again.
        if (lv.getWidth() <= 0) {
            return;
        }
        int width;
        if (FLAG_THUMB_PLUS)
            width = lv.getWidth() - 1;
        else
            width = lv.getWidth() + 1;

        // Setting the layout params requests a new layout pass with the nudged width.
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.width = width;
        lv.setLayoutParams(params);

        FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
    }

    /********** Methody przesłonięte *********/


    //onActivityResult - wynik z dialogu lub do odswiezenia MenuItems
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        // Only the return from the document editor clears the global customer and the bonus-skip
        // flag set in listItemClick, then reloads the list from the database.
        if (requestCode == ActivityRequestCode.EDYCJA_ZAM_DO_SPR.getCode()) {
             Wlasciwosci.Instance().setWybranyKontrahent(null, true);
            Wlasciwosci.Instance().setPominBonusy(false);
            pokazZamowieniaDoSprawdzenia();
        }
    }

    /**
     * End activity via the home (Up) button
     */
    private void zakoncz(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
