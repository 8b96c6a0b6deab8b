/*
 * Adds a new expense or shows an existing one, depending on the guidZadania extra. onCreate reads
 * the extra, binds the views and fills the expense-type spinner from a dictionary cursor; the menu
 * callback then calls loadWydatek, which needs the menu items and so runs only once the menu is
 * built. An empty guid means add mode, where OK saves through DataBase.dodajWydatek and keeps the
 * returned guid. Otherwise the stored task's fields are shown read-only and Delete is offered,
 * guarded by czyMoznaUsunac and a confirmation dialog whose answer arrives in dialogMsgHandler.
 * Every exit goes through zakonczWydatek, which returns RESULT_OK with the current guid.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.StanSynchronizacji;
import els.android.asent.Helper.Enum.TypSlownika;
import els.android.asent.Helper.Wydatek;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;

public class AWydatek extends AppCompatActivity {


    /********** Własciwosci *********/

    private String _guidZadania;
    /**
     * Id of the expense type picked in the spinner; it stays 0 until the spinner reports a
     * selection and is the value OK saves.
     */
    private int _rodzajWydatkuId;

    private Spinner _cmbRodzajWydatku;
    /**
     * Cursor behind the spinner, also scanned by loadWydatek to find the row of a stored type; its
     * lifetime is handed to the activity via startManagingCursor.
     */
    private Cursor _curRodzajWydatku;

    private EditText _tvOpis;
    private TextView _tvKwota;

    /********** Konstruktor *********/

    public AWydatek() {
    }

    /********** Metody *********/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.wydatek);

        //Odbiór parametru
        Intent intent = getIntent();
        // A missing extra becomes an empty string, which selects add mode in loadWydatek.
        _guidZadania = intent.getStringExtra("guidZadania");
        if (_guidZadania == null)
            _guidZadania = "";

        //Obiekty
        _cmbRodzajWydatku = (Spinner)findViewById(R.id.wydatek_rodzaj);
        _tvOpis = (EditText)findViewById(R.id.wydatek_notatka);
        _tvKwota = (TextView)findViewById(R.id.wydatek_kwota);



        //Utworzenie źródła danych dla rodzaju wydatku
        SimpleCursorAdapter adapter = loadRodzajWydatku();
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _cmbRodzajWydatku.setAdapter(adapter);
        //Navigate through Form array values and display them as selected items in the Spinners
        _cmbRodzajWydatku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Debug.Debug(Debug.DEBUG_TAG_INFO,"_cmbRodzajWydatku onItemSelected");

                // Spinner items are cursor rows; the "id" column is read as text and parsed into
                // the type id used on save.
                Cursor cursor = (Cursor)parent.getItemAtPosition(position);
                String sId = cursor.getString(cursor.getColumnIndex("id"));

                _rodzajWydatkuId = Integer.parseInt(sId);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.awydatek_menu, menu);

        MenuItem miOK = menu.findItem(R.id.wydatek_miOK);
        MenuItem miDel = menu.findItem(R.id.wydatek_miDel);

        // Called here rather than in onCreate because it sets the visibility of these menu items;
        // it relies on the views and cursor that onCreate already set up.
        loadWydatek(_guidZadania, miOK, miDel);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id==android.R.id.home) {
            zakonczWydatek();
        } else if (id==R.id.wydatek_miOK) {

            // An empty or non-numeric amount saves nothing; a comma decimal is accepted. The value
            // stored is the unrounded one; only the display is rounded, so 12.346 is saved but
            // shows as 12.35.
            double kwota;
            try {
                kwota = Double.parseDouble(this._tvKwota.getText().toString().replace(',', '.'));
            } catch (NumberFormatException e) {
                return false;
            }
            _tvKwota.setText(String.format("%.2f", kwota));

            Wydatek wydatek = new Wydatek();
            wydatek.opis = _tvOpis.getText().toString();
            wydatek.wartosc = kwota;
            wydatek.rodzajWydatku = _rodzajWydatkuId;

            // dodajWydatek returns the guid of the stored expense; keeping it means zakonczWydatek
            // reports that guid to the caller.
            _guidZadania = DataBase.Instance().dodajWydatek(wydatek);

            zakonczWydatek();

        } else if (id==R.id.wydatek_miDel) {

            // A non-empty message means deletion is not allowed: only a warning dialog is shown
            // and nothing is deleted. An empty message leads to a confirmation dialog, and the
            // delete happens only on a yes there.
            String msg = czyMoznaUsunac(_guidZadania);
            if (msg.trim().equals("") == false) {
                //Uwaga!
                android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                DialogLayoutSimple simpleDlg = DialogLayoutSimple.newInstance(
                        getResources().getString(R.string.dialogLayoutUwaga),
                        dialogMsgHandler, msg,
                        true, false, false, DialogMessage.WYDATEK_UWAGA);
                simpleDlg.show(fm, DialogMessage.WYDATEK_UWAGA.toString());
            } else {
                //Potwierdzenie usunięcia zadania
                android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                DialogLayoutSimple simpleDlg = DialogLayoutSimple.newInstance(
                        getResources().getString(R.string.dialogLayoutWybierz),
                        dialogMsgHandler, getResources().getString(R.string.wydatek_potwierdzUsuniecie),
                        true, true, false, DialogMessage.WYDATEK_USUŃ);
                simpleDlg.show(fm, DialogMessage.WYDATEK_USUŃ.toString());
            }
        }
        return false;
    }

    /********** Metody - listy *********/


    private SelectedAdapter loadRodzajWydatku()
    {
        // Expense types come from the dictionary filtered by the WYDATEK type code; the "symbol"
        // column is shown as each row's text.
        _curRodzajWydatku = DataBase.Instance().getSlownikCursor(TypSlownika.WYDATEK.getCode());

        String[] colsFrom = new String[] { "symbol" };
        int[] colsTo = new int[] { android.R.id.text1 };

        // startManagingCursor ties the cursor to the activity lifecycle, so it is not closed in
        // this class.
        startManagingCursor(_curRodzajWydatku);

        int[] ids = new int[] { };
        SelectedAdapter adapter = new SelectedAdapter(this, _curRodzajWydatku,
                colsFrom, colsTo, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_item,
                ids, null);
        return adapter;
    }

    /**
     * Podgląd wydatku podzcas repica do zadania
     *
     * @param guidZadania
     * @param miOK kontrolka do blokowania
     * @param miDel kontrolka do blokowania
     */
    public void loadWydatek(String guidZadania, MenuItem miOK, MenuItem miDel) {

        // An empty or blank guid means a new expense: fields are editable and only OK is visible.
        // Otherwise the fields lose focusability, the spinner stops being clickable and only
        // Delete is visible.
        boolean dodaj = guidZadania.trim().equals("");
        _tvKwota.setFocusable(dodaj);
        _tvOpis.setFocusable(dodaj);
        _cmbRodzajWydatku.setClickable(dodaj);
        miOK.setVisible(dodaj);
        miDel.setVisible(!dodaj);


        //Istniejący wydatek
        if (!dodaj) {

            // Stored expenses reuse generic task fields: wartoscInt0 is the type id, wartoscNum0
            // the amount and wartoscTxt0 the description. With no task for the guid the fields
            // stay empty.
            Zadanie zadanie = DataBase.Instance().getZadanie(guidZadania);
            if (zadanie != null) {

                int rodzajWydatku= zadanie.wartoscInt0;
                double kwota= zadanie.wartoscNum0;
                String opis = zadanie.wartoscTxt0;
                //rodzaj odrazu do kontrolki
                _tvOpis.setText(opis);
                _tvKwota.setText(String.format("%.2f", kwota));

                //szukam pozycji w kontrolce
                for (int nr = 0; nr < _curRodzajWydatku.getCount(); nr++) {

                    _curRodzajWydatku.moveToPosition(nr);
                    long identyfikator = _curRodzajWydatku.getInt(_curRodzajWydatku
                            .getColumnIndex("id"));
                    if (identyfikator == rodzajWydatku) {
                        _cmbRodzajWydatku.setSelection(nr);
                        break;
                    }
                }

            }
        }
    }

    /**
     * Sprawdzenie czy da się usunąć wydatek
     *
     * @param guidZadania
     */
    public String czyMoznaUsunac(String guidZadania) {
        // Returns an empty string when deletion is allowed, otherwise the reason text: the task is
        // already synchronized (checked first), its own guidZadania field is non-blank and so it
        // is linked, or no task exists for the guid.
        String msg = "";
        Zadanie zadanie = DataBase.Instance().getZadanie( guidZadania);
        //Kontrola czy da się usunąć
        if (zadanie != null) {
            int stanSynchronizacji = zadanie.stanSynchronizacji;
            String guidAktywnosci = zadanie.guidZadania;
            if (stanSynchronizacji == StanSynchronizacji.ZSYNCHRONIZOWANE.getCode())
                //Zadania zsynchronizowane
                msg = getResources().getString(R.string.msg_zadaniaZsynchronizowane);
            else {
                //Czy zadanie jest powiązane?
                if ((guidAktywnosci != null) && !guidAktywnosci.trim().equals(""))
                    msg = getResources().getString(R.string.msg_zadaniaPowiazane);

            }
        } else
            msg = getResources().getString(R.string.wydatek_brakZadania);
        return msg;
    }

    private Handler dialogMsgHandler = new Handler() {
        public void handleMessage(Message msg) {

            // what tells which dialog answered and arg1 carries the button pressed.
            Debug.Debug(Debug.DEBUG_TAG_INFO,
                    String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));

            if (msg.what == DialogMessage.WYDATEK_UWAGA.getCode()) {

                int odpowiedz = msg.arg1;//dzialania na danej zaleznoci od odpowiedzi
                if (odpowiedz == DialogResult.BTN_YES.getCode()) {
                } else if (odpowiedz == DialogResult.BTN_NO.getCode()) {
                }
            } else if (msg.what == DialogMessage.WYDATEK_USUŃ.getCode()) {

                int odpowiedz = msg.arg1;//dzialania na danej zaleznoci od odpowiedzi
                // Only a yes on the confirmation deletes the task by the current guid and then
                // leaves the screen; a no keeps the screen open.
                if (odpowiedz == DialogResult.BTN_YES.getCode()) {
                    DataBase.Instance().usunZadanie(_guidZadania);
                    zakonczWydatek();
                } else if (odpowiedz == DialogResult.BTN_NO.getCode()) {
                }
            }
        }
    };

    /********** Methody przesłonięte *********/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and routed to zakonczWydatek, so the caller gets
        // RESULT_OK with the guid rather than the default cancel result.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                zakonczWydatek();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opuszczanie ekranu
     */
    private void zakonczWydatek() {
        // RESULT_OK is reported even after a delete or when nothing was saved; the guid is empty
        // when a new expense was left without saving.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("guidZadania", _guidZadania);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
