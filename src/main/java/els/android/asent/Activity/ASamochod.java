/*
 * Lets the user pick a vehicle and enter its odometer reading for a work-start, work-end or edit
 * task. The "rodzaj" intent extra selects the mode, and "guid" names an existing task. The spinner
 * is filled from the vehicle cursor, and its listener keeps _rejestracjaId in sync. onCreate
 * preselects the default vehicle, or the task's vehicle when editing, and prefills the mileage. On
 * OK the mileage is parsed and checked against the last stored reading. A drop or a jump of more
 * than 500 asks for confirmation through dialogMsgHandler before zapamietajSamochod saves. The
 * task GUID is then returned to the caller.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import els.android.asent.Adapter.SamochodAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Samochod;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;

public class ASamochod extends AppCompatActivity {
    /**
     * The GUID is null for a new entry until zapamietajSamochod stores the GUID of the created
     * record; it is returned to the caller as "guidZadania".
     */
    private String _guid;
    private Spinner _cmbRejestracja;
    private EditText _tvPrzebieg;
    private Cursor _curRejestracja;

    /**
     * Set only by the spinner listener, parsed from the selected row's "id" column; the OK handler
     * compares it with -1.
     */
    private int _rejestracjaId;

    /**
     * Compared against RodzajZadania codes; when the extra is absent it defaults to 0.
     */
    private int _rodzaj; // Rodzaj zadania (kod RodzajZadania), _guid to GUID zadania do edycji

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Show home name

        setContentView(R.layout.samochod);

        // Pobierz parametry wywołania
        Intent intent = getIntent();
        _guid = intent.getStringExtra("guid");
        _rodzaj = intent.getIntExtra("rodzaj", 0);

        _cmbRejestracja = (Spinner) findViewById(R.id.samochod_rejestracja);
        _tvPrzebieg = (EditText) findViewById(R.id.samochod_przebieg);

        // The adapter is created first so that the selection scan below can walk its cursor.
        SimpleCursorAdapter cursorAdapter = loadRejestracja();
        cursorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _cmbRejestracja.setAdapter(cursorAdapter);

        _cmbRejestracja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Debug.Debug(Debug.DEBUG_TAG_INFO, "_cmbRejestracja onItemSelected");
                // The spinner returns its cursor positioned on the chosen row; the id is read as a
                // string and then parsed to an int.
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                String s = c.getString(c.getColumnIndex("id"));
                _rejestracjaId = Integer.parseInt(s);
                String przebieg = "";
                // Only for work start is the mileage prefilled with the last work-end reading of
                // the newly chosen vehicle; every other mode leaves przebieg empty.
                if (_rodzaj == RodzajZadania.POCZATEK_PRACY.getCode())
                    przebieg = "" + DataBase.Instance().getOstatniKoniecPracy(_rejestracjaId).przebieg;
                // Ustawienie focusa na polu ilościowym
                if (_rodzaj != RodzajZadania.POCZATEK_KONIEC_PRACY_EDYCJA.getCode()) {
                    _tvPrzebieg.setText(przebieg);
                    _tvPrzebieg.selectAll();
                    _tvPrzebieg.requestFocus();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Podstawowa rejestracja dostępna dla użytkownika
        int sDomyslne = DataBase.Instance().getSamochodDomyslny().rejestracjaID;
        String przebieg = "";
        // Wczytaj ostatni znany przebieg
        if (_rodzaj == RodzajZadania.POCZATEK_PRACY.getCode() || _rodzaj == RodzajZadania.KONIEC_PRACY.getCode())
            przebieg = "" + DataBase.Instance().getOstatniKoniecPracy(sDomyslne).przebieg;
        // Gdy edycja, to zastąp rejestrację i przebieg
        if (_rodzaj == RodzajZadania.POCZATEK_KONIEC_PRACY_EDYCJA.getCode()) {
            // In edit mode the task keeps the mileage in wartoscNum0 and the vehicle id in
            // wartoscInt0.
            Zadanie zadanie = DataBase.Instance().getZadanie(_guid);
            przebieg = "" + zadanie.wartoscNum0;
            sDomyslne = zadanie.wartoscInt0;
        }

        // Ustaw rejestrację
        Cursor c = cursorAdapter.getCursor();
        // Walks every cursor row, counting positions in i, and selects the spinner position whose
        // id matches sDomyslne; if no id matches, no selection is made here.
        int i = 0;
        boolean b = c.moveToFirst();
        while (b) {
            int key = c.getInt(c.getColumnIndexOrThrow("id"));
            if (key == sDomyslne) {
                _cmbRejestracja.setSelection(i);
                // Both comparisons are always evaluated because the non-short-circuit | is used;
                // the result is the same as with ||.
                if (_rodzaj == RodzajZadania.POCZATEK_PRACY.getCode() | _rodzaj == RodzajZadania.POCZATEK_KONIEC_PRACY_EDYCJA.getCode() )
                    _tvPrzebieg.setText(przebieg);
                // Ustawienie focusa na polu ilościowym
                _tvPrzebieg.selectAll();
                _tvPrzebieg.requestFocus();
            }
            b = c.moveToNext();
            i++;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.asamochod_menu, menu);
        return true;
    }

    /**
     * Back behaves like the home button, so the caller always gets RESULT_OK with the current
     * GUID.
     */
    @Override
    public void onBackPressed() {
        zakonczSamochod();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            zakonczSamochod();
        } else if (id == R.id.samochod_miOK) {
            // Sprawdź, czy została podana rejestracja
            if (_rejestracjaId == -1) {
                // Wyświetl informację o wymaganiu wybrania pojazdu
                FragmentManager dialogFragmentManager = getSupportFragmentManager();
                DialogLayoutSimple dialog1 = DialogLayoutSimple.newInstance(
                        getResources().getString(R.string.dialogLayoutUwaga),
                        dialogMsgHandler,
                        getResources().getString(R.string.msg_brakSamochodu),
                        true,
                        false,
                        false,
                        DialogMessage.SAMOCHOD_UWAGA);
                dialog1.show(dialogFragmentManager, DialogMessage.SAMOCHOD_UWAGA.toString());
            } else {
                // Sprawdź, czy przebieg ma poprawną wielkość
                double przebieg;
                try {
                    // Text that does not parse as a number leaves the screen open with the field
                    // focused, and nothing is saved.
                    przebieg = Double.parseDouble(_tvPrzebieg.getText().toString());
                } catch (NumberFormatException e) {
                    _tvPrzebieg.requestFocus();
                    return false;
                }
                // zaokrąglij podany przebieg i zapytaj, czy przebieg mieści się w zakresie logicznym
                _tvPrzebieg.setText(Tools.formatDecimal0WithoutSep(przebieg));
                Samochod samochod = DataBase.Instance().getOstatniPrzebieg(_rejestracjaId);
                double ostatniPrzebieg = samochod.przebieg;
                // When there is no previous reading (0), the delta becomes 0 and the value is
                // accepted.
                if (ostatniPrzebieg == 0)
                    ostatniPrzebieg = przebieg;
                // E.g. last 10000: entering 10600 gives delta 600, which warns of a large mileage;
                // 9900 gives -100, which warns of a negative one; 10200 is saved directly.
                double delta = przebieg - ostatniPrzebieg;
                if (delta > 500 || delta < 0) {
                    String komunikat = "";
                    // Komunikat z zasobów aplikacji
                    if (delta > 500)
                        komunikat = getResources().getString(R.string.msg_duzyPrzebieg);
                    else
                        komunikat = getResources().getString(R.string.msg_ujemnyPrzebieg);

                    // Wyświetl stosowne informacje
                    FragmentManager dialogFragmentManager = getSupportFragmentManager();
                    // The warning offers a yes button; dialogMsgHandler saves only when that
                    // button is pressed.
                    DialogLayoutSimple dialog1 = DialogLayoutSimple.newInstance(
                            getResources().getString(R.string.dialogLayoutUwaga),
                            dialogMsgHandler,
                            komunikat,
                            true,
                            true,
                            false,
                            DialogMessage.SAMOCHOD_PRZEBIEG);
                    dialog1.show(dialogFragmentManager, DialogMessage.SAMOCHOD_PRZEBIEG.toString());
                } else
                    zapamietajSamochod();
            }
        }
        return false;
    }

    // obsługa dialogów
    private Handler dialogMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
            // The missing-vehicle notice needs only acknowledgement; the user stays on the screen
            // to choose a vehicle.
            if (msg.what == DialogMessage.SAMOCHOD_UWAGA.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    // Nic nie rób
                }
            } else if (msg.what == DialogMessage.SAMOCHOD_PRZEBIEG.getCode()) {
                // Obsługa dialogu błędnego przebiegu
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    zapamietajSamochod();
                }
            }
        }
    };

    private void zapamietajSamochod() {
        // zapamiętaj
        double przebieg = Double.parseDouble(_tvPrzebieg.getText().toString());
        Samochod samochod = new Samochod();
        samochod.rejestracjaID = _rejestracjaId;
        samochod.przebieg = przebieg;

        // No GUID means a new mileage record is created for _rodzaj; otherwise the existing task
        // is updated.
        if (_guid == null) {
            Samochod s = DataBase.Instance().dodajPrzebieg(samochod, _rodzaj);
            _guid = s.guid;
        } else
            DataBase.Instance().edytujPrzebieg(samochod, _guid);
        zakonczSamochod();
    }

    // Obsługa spinnera
    private SamochodAdapter loadRejestracja() {
        // The "symbol" column is shown in text1, while "id" is read by the listener and by the
        // scan in onCreate.
        _curRejestracja = DataBase.Instance().getSamochodCursor();
        String[] from = new String[]{"symbol"};
        int[] to = new int[]{android.R.id.text1};
        startManagingCursor(_curRejestracja);
        SamochodAdapter cursorAdapter = new SamochodAdapter(this, _curRejestracja, from, to, android.R.layout.simple_spinner_dropdown_item, false);
        return cursorAdapter;
    }

    private void zakonczSamochod() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("guidZadania", _guid);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
