/*
 * Shows the packagings currently on the vehicle and prints a report of those received. The list is
 * filled from the DataBase.Instance().getOpakowaniaNaSamochodzie() cursor, with a header row added
 * above it. The print menu item opens a text-input dialog that asks who is receiving the
 * packagings. dialogMsgHandler2 receives that dialog's result. It rereads the list rows, builds a
 * StanMagazynowyLista report and passes its printable text to a PrintThread.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import els.android.asent.ABase.APrint;
import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutEdit;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.TransformataXML;
import els.android.asent.Helper.StanMagazynowy;
import els.android.asent.Helper.StanMagazynowyLista;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Date;

public class APrzyjeteOpakowania extends APrint {

    int wydrukuj = 0;
    String xml = "";

    // obsługa dialogów
    protected Handler dialogMsgHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Logs every dialog message before it is dispatched; only the OPAKOWANIA_PRZYJMUJACY
            // code below leads to any action.
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
            if (msg.what == DialogMessage.OPAKOWANIA_PRZYJMUJACY.getCode()) {
                // Obsługa dialogu zapytania o odbierającego opakowania
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    // The receiver name comes back in the message bundle under the
                    // DialogResult.INPUT key; a null or blank name ends handling without printing.
                    String odbierajacy = msg.getData().getString(DialogResult.INPUT.toString());
                    if (odbierajacy != null && !odbierajacy.trim().equals("")) {
                        // Wydrukuj opakowania przyjęte
                        ArrayList<StanMagazynowy> items = new ArrayList<StanMagazynowy>();
                        // pozycja 0 to nagłówek listy
                        for (int i = 1; i < ((ListView) findViewById(R.id.przyjeteOpakowania_lista)).getAdapter().getCount(); i++) {
                            // Pobieranie kolumn z kursora
                            Cursor c = (Cursor) ((ListView) findViewById(R.id.przyjeteOpakowania_lista)).getItemAtPosition(i);
                            // getItemAtPosition returns the adapter's cursor already moved to row
                            // i, so columns are read by name from that row; symbol, paleta and
                            // saldo are read here even though the list does not display them.
                            String symbol = c.getString(c.getColumnIndex("symbol"));
                            String nazwa = c.getString(c.getColumnIndex("nazwa"));
                            double wydano = c.getDouble(c.getColumnIndex("wydano"));
                            double przyjeto = c.getDouble(c.getColumnIndex("przyjeto"));
                            // For pallet rows the printed received amount is the saldo column, not
                            // przyjeto; e.g. paleta=1, przyjeto=3, saldo=5 prints 5.
                            boolean paleta = c.getInt(c.getColumnIndex("paleta")) > 0;
                            if (paleta)
                                przyjeto = c.getDouble(c.getColumnIndex("saldo"));
                            // Zapisanie do raportu drukowanego tylko sprzedanych/przyjetych (co != 0)
                            if (!(wydano == 0 && przyjeto == 0)) {
                                // Report rows carry id 0 and only the fields the printout needs,
                                // with the amounts also kept as strings formatted by
                                // Tools.formatDecimal0.
                                StanMagazynowy stan = new StanMagazynowy();
                                stan.id = 0;
                                stan.symbol = symbol;
                                stan.nazwa = nazwa;
                                stan.wydano = wydano;
                                stan.wydanoFormated = Tools.formatDecimal0(stan.wydano);
                                stan.przyjeto = przyjeto;
                                stan.przyjetoFormated = Tools.formatDecimal0(stan.przyjeto);
                                items.add(stan);
                            }
                        }
                        StanMagazynowyLista raport = new StanMagazynowyLista();
                        // The report is stamped with the time the print was confirmed, not the
                        // time the list was loaded.
                        raport.data = new Date(System.currentTimeMillis());
                        raport.stan = items;
                        raport.odbierajacy = odbierajacy;
                        // The registration shown on the printout is that of the default vehicle
                        // from the database.
                        raport.samochod = DataBase.Instance().getSamochodDomyslny().rejestracjaOpis;
                        String wydruk = raport.toPrint();
                        // The rendered text and the PRZYJETE_OPAKOWANIA transform code go to a
                        // PrintThread together with mLooperThread.threadHandler.
                        PrintThread thread = new PrintThread(mLooperThread.threadHandler, wydruk, TransformataXML.PRZYJETE_OPAKOWANIA.getCode());
                        thread.Start();
                    }
                }
            }
        }
    };
    /**
     * Cursor backing the list; dialogMsgHandler2 reads the same rows through the ListView when
     * printing.
     */
    private Cursor _currentCursor = null;

    /*
      Metoda wywoływana przy tworzeniu widoku
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.przyjete_opakowania);
        setTitle(R.string.przyjeteOpakowania_tytul);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.przyjeteOpakowania_lista);
        // The header occupies adapter position 0, which is why the print loop starts at 1; it is
        // added before setAdapter is called in listPrzyjeteOpakowaniaLoadData.
        listView.addHeaderView(getLayoutInflater().inflate(R.layout.przyjete_opakowania_list, null));

        listPrzyjeteOpakowaniaLoadData();
    }

    /*
      Metoda buduje menu widoku
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.aprzyjeteopakowania_menu, menu);

        // Called each time the options menu is built, on the salesperson returned by Wlasciwosci
        // for this context.
        Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).obslugaDrukarek();

        return true;
    }

    /*
      Obsługa kliknięcia przycisków menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item checks are separate ifs with no early return, so each item falls through to the
        // common return false.
        if (item.getItemId() == android.R.id.home) {
            // Powróć do głównego menu
            zakoncz();
        }
        if (item.getItemId() == R.id.przyjeteopakowania_miPrint) {
            // Poproś użytkownika o podanie odbierającego opakowania
            FragmentManager fm = getSupportFragmentManager();
            // The dialog reports back through dialogMsgHandler2 with the OPAKOWANIA_PRZYJMUJACY
            // code, starting from an empty input string; that code is also used as the fragment
            // tag.
            DialogLayoutEdit dlg = DialogLayoutEdit.newInstance(
                    getResources().getString(R.string.dialogLayoutUwaga),
                    dialogMsgHandler2,
                    getResources().getString(R.string.przyjeteOpakowania_odbierajacy),
                    "",
                    true,
                    true,
                    false,
                    1,
                    DialogMessage.OPAKOWANIA_PRZYJMUJACY);
            dlg.show(fm, DialogMessage.OPAKOWANIA_PRZYJMUJACY.toString());
        }
        if (item.getItemId() == R.id.przyjeteopakowania_miHelp) {
            Intent i = new Intent(getApplicationContext(), APomoc.class);
            // Help opens APomoc with the Pomoc.Sprzedaz anchor passed as the "link" extra.
            i.putExtra("link", Pomoc.Sprzedaz.getA());
            startActivity(i);
        }
        return false;
    }

    /*
      Zakończenie widoku
     */
    private void zakoncz() {
        // The caller receives RESULT_OK and a fixed returnKey text, whichever way the screen is
        // left.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("returnKey", "wybrano back");
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /*
      Załaduj listę przyjętych opakowań i wyświetl tą listę na ekranie
     */
    private void listPrzyjeteOpakowaniaLoadData() {
        try {
            // The columns nazwa, wydano and przyjeto are bound to the row views; the header uses
            // the same row layout.
            _currentCursor = DataBase.Instance().getOpakowaniaNaSamochodzie();
            String[] from = new String[]{"nazwa", "wydano", "przyjeto"};
            int[] to = new int[]{R.id.przyjeteopakowania_list_nazwa, R.id.przyjeteopakowania_list_wydano, R.id.przyjeteopakowania_list_przyjeto};
            // startManagingCursor ties the cursor's deactivate, requery and close calls to the
            // activity lifecycle.
            startManagingCursor(_currentCursor);
            SelectedAdapter adapter = null;
            try {
                // If the adapter constructor throws, the exception is caught here, adapter stays
                // null, and that null is what the ListView receives.
                adapter = new SelectedAdapter(this.getApplicationContext(), _currentCursor, from, to, R.layout.przyjete_opakowania_list, R.layout.przyjete_opakowania_list, null, null, null, null);
            } catch (Exception ex) {

                String wiadomosc = ex.getMessage();
                String stackTrace = ex.getStackTrace().toString();
                String cause = ex.getCause().toString();

            }

            ((ListView) findViewById(R.id.przyjeteOpakowania_lista)).setAdapter(adapter);

        } catch (SQLException e) {
            // Błąd bazy danych
            throw e;
        }
    }

}
