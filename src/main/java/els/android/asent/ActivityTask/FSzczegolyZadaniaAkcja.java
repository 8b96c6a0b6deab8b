/*
 * Shows the list of actions that belong to one task and handles everything the user can start from
 * that list. The user can create a new action through the floating button, open an action by
 * tapping a row or through a broadcast, and close the task with a reason from the options menu.
 * Rows come from DataBase.getAkcje. Opening a row copies four of its columns into the string
 * fields _guidAkcji, _stanAkcji, _rodzajAkcji and _idObiektuAkcji, and wejdzDoAkcji reads those
 * fields to choose the dialog or activity to show. Dialog answers come back as Messages on
 * dialogMsgHandler or dialogCreateHandler, where what is a DialogMessage code, arg1 a DialogResult
 * code and arg2 the chosen position. Values carried from one dialog to the next are kept in
 * fields, and the host activity must be an ASzczegolyZadania because the code casts to it.
 */
package els.android.asent.ActivityTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import els.android.asent.Activity.AAnkieta;
import els.android.asent.Activity.APodgladHistoriaDokument;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.SynchronizacjaProgressThread;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityOrder.ADokumentNadanyLicznik;
import els.android.asent.ActivityOrder.AFOpakowanie;
import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.ActivityPayment.AFPlatnosc;
import els.android.asent.Adapter.ZadanieAkcjeAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHSlownik;
import els.android.asent.DB.DataBase;
import els.android.asent.DB.MD5;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.AkcjeZadania;
import els.android.asent.Helper.Dialog.DialogLayoutEdit;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutListKafelki;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.PochodzenieDok;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.StanSynchronizacji;
import els.android.asent.Helper.Enum.StanWspolpracy;
import els.android.asent.Helper.Enum.TypDokumentu;
import els.android.asent.Helper.Enum.TypSlownika;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.PrimaryKey;
import els.android.asent.Helper.RaportLayout;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class FSzczegolyZadaniaAkcja extends Fragment {
    /**
     * Request code for AZamowienie when it is opened without promotions. onActivityResult uses it
     * to reload the selected customer and turn bonuses back on.
     */
    final private int BEZ_BONUSA = 100;
    /**
     * Request code shared by the document, collection and packaging activities. onActivityResult
     * only acts on it when resultCode is one of the two AFOpakowanie result codes.
     */
    final private int OPAKOWANIAPRZYJETE = 200;

    /**
     * Set in onAttach. It serves as the context for dialogs, toasts and receiver registration, and
     * it is cast to ASzczegolyZadania to call zakoncz, pokazDialogAkcja and
     * przeliczHistoriaKontrahentTowar.
     */
    private Activity _aParent = null;
    /**
     * Closing reasons in the same order as _dialogPowodZamknieciaItems, so a dialog position
     * (arg2) indexes both. When the dictionary is not empty, entry 0 is the added "SKUTECZNA"
     * entry with ID 0.
     */
    private ArrayList<Slownik> _listPowodZamkniecia;
    private CharSequence[] _dialogPowodZamknieciaItems;
    /**
     * Task guid read from the arguments in onCreate. It is the key for every task-level DataBase
     * call in this fragment.
     */
    private String _guidZadania;
    /**
     * Sent to AZamowienie as the "dokZamID" extra. wejdzDoAkcji sets it to -1 for an editable
     * document, and for a van sale without a document it sets it to the id of the van order it
     * finds.
     */
    private int _dokZamID;
    /**
     * _guidAkcji and the three fields after it describe the action being opened. They are filled
     * from a list row, from a newly created action, or from a grouped delivery. wejdzDoAkcji and
     * wejscieDoDokumentu run Integer.parseInt on _stanAkcji and _rodzajAkcji, so those fields must
     * hold plain integers.
     */
    private String _guidAkcji;
    private String _stanAkcji;
    private String _rodzajAkcji;
    private String _idObiektuAkcji;
    /**
     * Closing-reason index kept between the reason list dialog and its confirmation dialog. It is
     * reset to 0 after the confirmation is answered, whatever the answer.
     */
    private int _wybranyPowodZatwierdzanie = 0;
    private View _view;
    private Menu _menu;
    private FloatingActionButton _fab;
    private MenuItem _miZbiorczeRozliczenieOpak;
    /**
     * When true, the list is built with a checkbox per row and row taps are ignored. The
     * collective packaging menu item flips it.
     */
    private boolean _zbiorczeRozliczenieOpak = false;
    /**
     * Adapter created by the most recent listAkcjeZadaniaLoadData call; each reload replaces it.
     */
    private ZadanieAkcjeAdapter selectedAdapter;

    /**
     * Filled by getCreateActionDane. Its positions match the names shown in the create dialog,
     * which is why dialogCreateHandler can read rodzajeAkcji.get(msg.arg2) directly.
     */
    private ArrayList<Slownik> rodzajeAkcji;

    /**
     * Stores the task guid in the fragment arguments rather than in a field, so it survives
     * recreation of the fragment; onCreate reads it back.
     */
    public static FSzczegolyZadaniaAkcja newInstance(String guidZadania) {
        FSzczegolyZadaniaAkcja fragment = new FSzczegolyZadaniaAkcja();

        Bundle args = new Bundle();
        args.putString("guidZadania", guidZadania);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A Context that is not an Activity falls back to getActivity(), so _aParent is the
        // hosting activity in both cases.
        if(context instanceof Activity)
        {
            this._aParent = (Activity) context;
        }
        else
        {
            this._aParent = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);

        _guidZadania = getArguments().getString("guidZadania");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FSzczegolyZadaniaAkcja onCreateView");
        // The inflated view is kept in _view because the list, the date label and the receiver all
        // look up their widgets through it later.
        _view = inflater.inflate(R.layout.szczegoly_zadania_akcja, container, false);

        setupFab();

        // The list is loaded before the click listener is attached. Each later reload replaces
        // only the adapter, so the listener stays in place.
        listAkcjeZadaniaLoadData();

        ((ListView) _view.findViewById(R.id.kontrahent_dane_zadania_do_realizacji_lista)).setOnItemClickListener(listItemClick);

        // Each new view may open its first action once, when the host sends actionWejdzDoAkcji.
        enterOnce = true;

        // One receiver object handles both actions. The MyListenerIsRegistered guard stops a
        // second registration when onResume follows; onPause removes the receiver.
        listener = new WejdzDoAkcjiOdswiezListener();
        if(!MyListenerIsRegistered) {
            _aParent.registerReceiver(listener, new IntentFilter(ASzczegolyZadania.actionWejdzDoAkcji));
            _aParent.registerReceiver(listener, new IntentFilter(ASzczegolyZadania.actionAkcjeRefresh));

            MyListenerIsRegistered = true;
        }

        return _view;
    }

    /**
     * Floating button handler. If the task already has a closing reason (powodZamkniecia > 0), the
     * user must first confirm adding an action to the closed task; a YES reaches dialogMsgHandler,
     * which then calls wybierzAkcje. Otherwise the list of action kinds opens at once.
     */
    View.OnClickListener lfabHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(DataBase.Instance().getZadanie(_guidZadania).powodZamkniecia > 0) {
                FragmentManager fm = getFragmentManager();

                DialogLayoutSimple.newInstance(
                getResources().getString(
                        R.string.dialogLayoutWybierz),
                        dialogMsgHandler,
                getResources().getString(
                        R.string.szczegolyZadaniaAkcja_akcjaDoNieskutecznej),
                        true, true, false,
                        DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_DODAJ_DO_NIESKUTECZNEJ).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_DODAJ_DO_NIESKUTECZNEJ.toString());
            }
            else
                wybierzAkcje();
        }
    };

    /**
     * Calls getCreateActionDane to rebuild rodzajeAkcji just before the list dialog is shown. This
     * keeps the position returned in arg2 to dialogCreateHandler aligned with the entry it should
     * create.
     */
    private void wybierzAkcje() {
        final Context mContext = _aParent;
        final CharSequence[] items = getCreateActionDane().toArray(new CharSequence[0]);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mContext, R.layout.icontextdialog, R.id.icontextdialog_TextView, items);

        FragmentManager fm = getFragmentManager();

        DialogLayoutList.newInstance(
                getResources().getString(
                        R.string.szczegoly_zadania_akcja_alert_akcja),
                        dialogCreateHandler,
                "",
                        adapter,
                        DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_TWORZ).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_TWORZ.toString());
    }

    /**
     * The null check lets the same code run with a layout that has no R.id.fab; in that case no
     * action can be created from this fragment.
     */
    private void setupFab() {
        _fab = (FloatingActionButton) _view.findViewById(R.id.fab);
        if (_fab != null) {
            _fab.setOnClickListener(lfabHandler);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FSzczegolyZadaniaAkcja onCreateOptionsMenu");

        // The _menu field below is what wyznaczWidocznoscNieskutecznej and the later findItem
        // calls use, so it must be set before them.
        inflater.inflate(R.menu.aszczegolyzadaniaakcja_menu, menu);

        // set the menu field, showing we have an options menu
        _menu = menu;

        // Set to true to be able to display icons in the menu
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            // Makes the menu draw item icons by calling the hidden
            // MenuBuilder.setOptionalIconsVisible through reflection. A missing method is ignored
            // and the menu simply shows no icons; any other reflection failure is rethrown as a
            // RuntimeException.
            try {
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (NoSuchMethodException e) {
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Needs _menu to be set already; it also rebuilds the closing reasons used by the
        // "nieskuteczna" item.
        wyznaczWidocznoscNieskutecznej();

        // For a salesman whose IDKierowcy is above 0, five items are hidden, including the one for
        // closing the task without success.
        if(Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).IDKierowcy > 0) {
            MenuItem miNieskuteczna = _menu.findItem(R.id.aszczegolyzadaniaakcja_miNieskuteczna);
            MenuItem miTargetyUKlienta = _menu.findItem(R.id.aszczegolyzadaniaakcja_miTargetyUKlienta);
            MenuItem miPrzeliczCeny = _menu.findItem(R.id.aszczegolyzadaniaakcja_miPrzeliczCeny);
            MenuItem miHistoriaAnkiet = _menu.findItem(R.id.aszczegolyzadaniaakcja_miHistoriaAnkiet);
            MenuItem miPrzeslijZdjecie = _menu.findItem(R.id.aszczegolyzadaniaakcja_miPrzeslijZdjecie);
            miNieskuteczna.setVisible(false);
            miTargetyUKlienta.setVisible(false);
            miPrzeliczCeny.setVisible(false);
            miHistoriaAnkiet.setVisible(false);
            miPrzeslijZdjecie.setVisible(false);
        }

        _miZbiorczeRozliczenieOpak = _menu.findItem(R.id.aszczegolyzadaniaakcja_miZbiorczeRozliczenieOpak);
        // The collective packaging settlement item is shown only in the bezUstalaniaTrasowki mode,
        // and in that mode the targets item is hidden.
        boolean bezUstalaniaTrasowki = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).bezUstalaniaTrasowki();
        if(bezUstalaniaTrasowki)
            _menu.findItem(R.id.aszczegolyzadaniaakcja_miTargetyUKlienta).setVisible(false);
        _miZbiorczeRozliczenieOpak.setVisible(bezUstalaniaTrasowki);

        // Runs last, so for SmartB2B it overrides the visibility set above; the collective
        // packaging item is hidden even in bezUstalaniaTrasowki mode.
        if(Wlasciwosci.Instance().czySmartB2B())
        {
            MenuItem miPrzeliczCeny = _menu.findItem(R.id.aszczegolyzadaniaakcja_miPrzeliczCeny);
            miPrzeliczCeny.setVisible(false);
            MenuItem miHistoriaAnkiet = _menu.findItem(R.id.aszczegolyzadaniaakcja_miHistoriaAnkiet);
            miHistoriaAnkiet.setVisible(false);
            MenuItem miPrzeslijZdjecie = _menu.findItem(R.id.aszczegolyzadaniaakcja_miPrzeslijZdjecie);
            miPrzeslijZdjecie.setVisible(false);
            _miZbiorczeRozliczenieOpak.setVisible(false);
        }
    }

    /**
     * Shows the "nieskuteczna" item only when the reason list has more than one entry, which means
     * the dictionary has at least one real reason. For example, 2 reasons give 3 entries and a
     * visible item; an empty dictionary gives 0 entries and a hidden item.
     */
    private void wyznaczWidocznoscNieskutecznej() {
        boolean widoczne = true;

        wyznaczPowodyZamkniecia();

        DataBase db = DataBase.Instance();
        db.getPozycjeZadaniaCount(_guidZadania);

        widoczne = widoczne & _listPowodZamkniecia.size() > 1 ;
        _menu.findItem(R.id.aszczegolyzadaniaakcja_miNieskuteczna).setVisible(widoczne);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows the reason names built by the last wyznaczPowodyZamkniecia. The chosen position
        // returns to dialogMsgHandler as arg2 under the NIESKUTECZNA code.
        if (item.getItemId() == R.id.aszczegolyzadaniaakcja_miNieskuteczna) {
            final Context mContext = _aParent;
            final CharSequence[] items = _dialogPowodZamknieciaItems;

            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mContext, R.layout.icontextdialog, R.id.icontextdialog_TextView, items);

            FragmentManager fm = getFragmentManager();

            DialogLayoutList.newInstance(getResources().getString(
                            R.string.szczegoly_zadania_akcja_nieskuteczna),
                            dialogMsgHandler,
                            "",
                            adapter,
                            DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_NIESKUTECZNA
                            ).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_NIESKUTECZNA.toString());
        }
        else if (item.getItemId() == R.id.aszczegolyzadaniaakcja_miPrzeliczCeny) {
            przeliczPHTerminPlatnosci();
        }
        else if (item.getItemId() == R.id.aszczegolyzadaniaakcja_miHistoriaAnkiet) {
            DataBase db = DataBase.Instance();
            // The selected customer's id goes to AHistoriaAnkiet as "idKontrahenta". A failure to
            // start the activity is written to the error file instead of being thrown.
            int wybranyKontrahent = db.getWybranyKontrahentID();
            try {
                Intent i = new Intent(_aParent.getApplicationContext(), AHistoriaAnkiet.class);
                i.putExtra("idKontrahenta", wybranyKontrahent);
                startActivity(i);
            } catch (Exception e) {
                RawFile rf = new RawFile();
                rf.zapamietajBlad(_aParent.getApplicationContext(), Debug.DEBUG_TAG_INFO, this.toString(), e);
            }
        }
        else if (item.getItemId() == R.id.aszczegolyzadaniaakcja_miPrzeslijZdjecie) {
            DataBase db = DataBase.Instance();
            db.getWybranyKontrahentID();
            try {
                // AZdjecie gets no extras here. As with the survey history, any failure to start
                // it is only logged.
                Intent i = new Intent(_aParent.getApplicationContext(), AZdjecie.class);
                startActivity(i);
            } catch (Exception e) {
                RawFile rf = new RawFile();
                rf.zapamietajBlad(_aParent.getApplicationContext(), Debug.DEBUG_TAG_INFO, this.toString(), e);
            }
        }
        else if (item.getItemId() == R.id.aszczegolyzadaniaakcja_miTargetyUKlienta) {
            // Unlike the neighbouring items, this one has no try block, so a failure to start
            // ATargeting is not caught here.
            Intent i = new Intent(_aParent.getApplicationContext(), ATargeting.class);
            startActivity(i);
        }
        else if (item.getItemId() == R.id.aszczegolyzadaniaakcja_miHelp) {
            try {
                final Intent i = new Intent(getActivity().getApplicationContext(), APomoc.class);
                i.putExtra("link", Pomoc.Zadania.getA());
                startActivity(i);
            } catch (Exception e) {
                String s = e.getMessage();
                s += e.getStackTrace().toString();
                s += (e.getCause() != null) ? e.getCause().toString() : "";
                Debug.Debug(Debug.DEBUG_TAG_INFO, s);
                RawFile rf = new RawFile();
                rf.zapamietajBlad(_aParent.getApplicationContext(), Debug.DEBUG_TAG_INFO, this.toString(), e);

            }
        }
        else if (item.getItemId() == R.id.aszczegolyzadaniaakcja_miZbiorczeRozliczenieOpak) {
            // First tap switches to selection mode and reloads the list with checkboxes. Second
            // tap groups the ticked deliveries with zgrupujDostawy, opens the action that belongs
            // to the resulting object, and reloads the list without checkboxes.
            if(_zbiorczeRozliczenieOpak == false) {
                _zbiorczeRozliczenieOpak = true;
                _miZbiorczeRozliczenieOpak.setTitle(R.string.szczegolyZadaniaAkcja_miZbiorczeRozliczenieOpakZatwierdz);

                listAkcjeZadaniaLoadData();
            }
            else {
                _zbiorczeRozliczenieOpak = false;
                _miZbiorczeRozliczenieOpak.setTitle(R.string.szczegolyZadaniaAkcja_miZbiorczeRozliczenieOpakStart);

                ListView listView = (ListView) _view.findViewById(R.id.kontrahent_dane_zadania_do_realizacji_lista);
                ZadanieAkcjeAdapter zadanieAkcjeAdapter = (ZadanieAkcjeAdapter) listView.getAdapter();
                ArrayList<String> wybrane = zadanieAkcjeAdapter.getWybrane();

                DataBase db = DataBase.Instance();
                // zgrupujDostawy returns a key whose pkLong is the object id of the grouped
                // delivery. getAkcjaObiektu then finds the action attached to that object.
                PrimaryKey pk = db.zgrupujDostawy(wybrane, _guidZadania);

                Akcja akcja1 = db.getAkcjaObiektu(pk.pkLong);

                // Concatenating with "" turns the values into the strings that wejdzDoAkcji
                // parses. The title has already been reset and the flag cleared, so the reload
                // afterwards drops the checkboxes.
                _guidAkcji = "" + akcja1.guid;
                _stanAkcji = "" + akcja1.stanAkcji;
                _rodzajAkcji = "" + akcja1.rodzaj;
                _idObiektuAkcji = "" + pk.pkLong;
                wejdzDoAkcji();

                listAkcjeZadaniaLoadData();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * cenyHandlerCall only delays the start of the price recalculation. cenyHandler receives the
     * completion message from AsyncTaskPrzeliczCeny.
     */
    private Handler cenyHandlerCall = new Handler();
    private Handler cenyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On PRZELICZONO the progress dialog is closed and cleared. Any exception is
            // swallowed, for example when the dialog is already null or its window is gone.
            if (msg.what == AsyncTaskPrzeliczCeny.PRZELICZONO) {
                try {
                    _ringProgressDialog.dismiss();
                    _ringProgressDialog = null;
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Starts AsyncTaskPrzeliczCeny and passes cenyHandler as its parameter, so the finished task
     * can report back to this fragment.
     */
    Runnable rpc = new Runnable() {
        @Override
        public void run() {
            Debug.Debug("FSzczegZadAkcja AsyncTaskPrzeliczCeny.execute", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
            new AsyncTaskPrzeliczCeny().execute(cenyHandler);
        }
    };

    /**
     * Progress dialog shown during price recalculation. przeliczPHTerminPlatnosci creates it and
     * cenyHandler closes it.
     */
    ProgressDialog _ringProgressDialog = null;
    /**
     * Shows a spinner that cannot be cancelled, then schedules rpc on the main thread 100 ms
     * later. The spinner therefore stays up until cenyHandler receives PRZELICZONO.
     */
    public void przeliczPHTerminPlatnosci() {
        _ringProgressDialog = new ProgressDialog(_aParent);
        _ringProgressDialog.setTitle("Ceny");
        _ringProgressDialog.setMessage("Trwa przeliczanie...");
        _ringProgressDialog.setIndeterminate(true);
        _ringProgressDialog.setCancelable(false);
        _ringProgressDialog.show();
        cenyHandlerCall.postDelayed(rpc, 100);
    }

    View.OnClickListener ibHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Vibrates for the length returned by Wlasciwosci.getVibratorAck.
            Vibrator myVib = (Vibrator) _aParent.getSystemService(Context.VIBRATOR_SERVICE);
            myVib.vibrate(Wlasciwosci.Instance().getVibratorAck());
        }
    };

    /**
     * True after each onCreateView and set to false once the receiver has opened the first row.
     * This limits automatic entry to one per view.
     */
    private boolean enterOnce;
    private WejdzDoAkcjiOdswiezListener listener = null;
    /**
     * Tracks whether the receiver is registered. Registering twice is avoided, and Android's
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private Boolean MyListenerIsRegistered = false;
    @Override
    public void onResume() {
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FSzczegolyZadaniaAkcja onResume");
        super.onResume();

        // Registers again after an onPause, so broadcasts are handled only while the fragment is
        // resumed.
        if(!MyListenerIsRegistered) {
            _aParent.registerReceiver(listener, new IntentFilter(ASzczegolyZadania.actionWejdzDoAkcji));
            _aParent.registerReceiver(listener, new IntentFilter(ASzczegolyZadania.actionAkcjeRefresh));

            MyListenerIsRegistered = true;
        }
    }

    @Override
    public void onPause() {
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FSzczegolyZadaniaAkcja onResume");
        super.onPause();

        if(MyListenerIsRegistered) {
            // One unregisterReceiver call removes the receiver from both of its filters.
            _aParent.unregisterReceiver(listener);

            MyListenerIsRegistered = false;
        }
    }

    /**
     * Reads the POWOD_ZAMKNIECIA dictionary and, only when it is not empty, puts an entry with ID
     * 0 and symbol "SKUTECZNA" first. Both the list and the display array keep that order; for
     * example, dictionary [A, B] becomes [SKUTECZNA, A, B].
     */
    private void wyznaczPowodyZamkniecia() {
        ArrayList<Slownik> powodyZamkniecia = new ArrayList<Slownik>();

        powodyZamkniecia = DL_PHSlownik.getByTyp(TypSlownika.POWOD_ZAMKNIECIA);

        if(powodyZamkniecia.size()>0) {
            //dodanie; gdy są elementy
            Slownik sl = new Slownik();
            sl.ID = 0;
            sl.Symbol = "SKUTECZNA";

            powodyZamkniecia.add(0, sl);
        }

        _dialogPowodZamknieciaItems = new CharSequence[powodyZamkniecia.size()];
        for(int i = 0;i < powodyZamkniecia.size();i++) {
            Slownik sl = powodyZamkniecia.get(i);
            _dialogPowodZamknieciaItems[i] = sl.Symbol;
        }

        _listPowodZamkniecia = powodyZamkniecia;
    }

    /**
     * A negative index does nothing. Index 0 is the entry with ID 0 and keeps the task's
     * documents, while any higher index first deletes them with usunDokumenty. The task is then
     * saved as modified with the chosen reason ID and the position, and the host's zakoncz is
     * called. The method returns false in every case.
     */
    private boolean oznaczNieskuteczna(int indeksPowodu) {
        if(indeksPowodu >= 0) {
            if(indeksPowodu > 0)
                DataBase.Instance().usunDokumenty(_guidZadania);

            Location bestLocation = Wlasciwosci.Instance().getBestLocation(_aParent.getApplicationContext());
            // The position is stored as "longitude;latitude", longitude first, or "0;0" when no
            // location is known.
            String polozenie = bestLocation != null
                    ? String.format("%s;%s", bestLocation.getLongitude(), bestLocation.getLatitude())
                    : "0;0";

            DataBase.Instance().edytujZadanie(_guidZadania, StanSynchronizacji.ZMODYFIKOWANE.getCode(),
                    _listPowodZamkniecia.get(indeksPowodu).ID, polozenie);

            ((ASzczegolyZadania) _aParent).zakoncz("");
        }
        return false;
    }

    /**
     * Handles the answer of the create-action list. Survey entries come from dostepneAnkiety and
     * carry the ANKIETA code in Wartosc, and their ID is the survey definition. For every other
     * entry the ID itself is the action kind code, so typAkcji holds the kind in both cases.
     */
    private Handler dialogCreateHandler = new Handler() {
        public void handleMessage(Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogCreateHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ",
                    msg.what, msg.arg1, msg.arg2));

            if (msg.what == DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_TWORZ.getCode()) {
                if(msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    final Slownik r = rodzajeAkcji.get(msg.arg2);

                    int typAkcji;

                    if(r.Wartosc == RodzajAkcji.ANKIETA.getCode())
                        typAkcji = (int) r.Wartosc;
                    else
                        typAkcji = r.ID;

                    // Each branch below follows the same pattern. dodajAkcje returns the new
                    // action's guid or an empty string; on success the list is reloaded, and when
                    // getUruchomAkcje is set the new action is opened at once with state 0 and
                    // object 0.
                    if(typAkcji == RodzajAkcji.ZAMOWIENIE.getCode()) {
                        String s = DataBase.Instance().dodajAkcje(_guidZadania, 0, RodzajAkcji.ZAMOWIENIE.getCode(), 0, 0, false);
                        if(!s.equals("")) {
                            listAkcjeZadaniaLoadData();

                            DataBase db = DataBase.Instance();

                            if(db.getUruchomAkcje()) {
                                _guidAkcji = s;
                                _stanAkcji = "0";
                                _rodzajAkcji = "" + typAkcji;
                                _idObiektuAkcji = "0";
                                wejdzDoAkcji();
                            }
                        }
                    }
                    if(typAkcji == RodzajAkcji.WINDYKACJA.getCode()) {
                        String s = DataBase.Instance().dodajAkcje(_guidZadania, 0, RodzajAkcji.WINDYKACJA.getCode(), 0, 0, false);
                        if(!s.equals("")) {
                            listAkcjeZadaniaLoadData();

                            DataBase db = DataBase.Instance();

                            if(db.getUruchomAkcje()) {
                                _guidAkcji = s;
                                // The collection branch builds its state string from
                                // StanAkcji.NOWA; the other branches use the literal "0".
                                _stanAkcji = "" + StanAkcji.NOWA.getCode();
                                _rodzajAkcji = "" + typAkcji;
                                _idObiektuAkcji = "0";
                                wejdzDoAkcji();
                            }
                        }
                    }
                    if(typAkcji == RodzajAkcji.SPRZEDAZ.getCode()) {
                        String s = DataBase.Instance().dodajAkcje(_guidZadania, 0, RodzajAkcji.SPRZEDAZ.getCode(), 0, 0, false);
                        if(!s.equals("")) {
                            listAkcjeZadaniaLoadData();

                            DataBase db = DataBase.Instance();

                            if(db.getUruchomAkcje()) {
                                _guidAkcji = s;
                                _stanAkcji = "0";
                                _rodzajAkcji = "" + typAkcji;
                                _idObiektuAkcji = "0";
                                wejdzDoAkcji();
                            }
                        }
                    }
                    if(typAkcji == RodzajAkcji.SPRZEDAZVAN.getCode()) {
                        String s = DataBase.Instance().dodajAkcje(_guidZadania, 0, RodzajAkcji.SPRZEDAZVAN.getCode(), 0, 0, false);
                        if(!s.equals("")) {
                            listAkcjeZadaniaLoadData();

                            DataBase db = DataBase.Instance();

                            if(db.getUruchomAkcje()) {
                                _guidAkcji = s;
                                _stanAkcji = "0";
                                _rodzajAkcji = "" + typAkcji;
                                _idObiektuAkcji = "0";
                                wejdzDoAkcji();
                            }
                        }
                    }
                    if(typAkcji == RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN.getCode()) {
                        String s = DataBase.Instance().dodajAkcje(_guidZadania, 0, RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN.getCode(), 0, 0, false);
                        if(!s.equals("")) {
                            listAkcjeZadaniaLoadData();

                            DataBase db = DataBase.Instance();

                            if(db.getUruchomAkcje()) {
                                _guidAkcji = s;
                                _stanAkcji = "0";
                                _rodzajAkcji = "" + typAkcji;
                                _idObiektuAkcji = "0";
                                wejdzDoAkcji();
                            }
                        }
                    }
                    // A survey instance is first created for definition r.ID and the selected
                    // customer. The action is then created with that survey id as its object, and
                    // the survey is linked back to the action's guid. edytujAnkiete is called
                    // before the empty-guid check, so it also runs when dodajAkcje returns an
                    // empty string.
                    if(typAkcji == RodzajAkcji.ANKIETA.getCode()) {
                        int ankietaID = DataBase.Instance().dodajAnkiete((int) r.ID,
                                Wlasciwosci.Instance().getWybranyKontrahent().ID);

                        String s = DataBase.Instance().dodajAkcje(_guidZadania, ankietaID, typAkcji, 0, 0, false);

                        DataBase.Instance().edytujAnkiete(ankietaID, s);

                        if(!s.equals("")) {
                            listAkcjeZadaniaLoadData();

                            DataBase db = DataBase.Instance();

                            if(db.getUruchomAkcje()) {
                                _guidAkcji = s;
                                _stanAkcji = "0";
                                _rodzajAkcji = "" + typAkcji;
                                _idObiektuAkcji = "0";
                                wejdzDoAkcji();
                            }
                        }
                    }
                    if(typAkcji == RodzajAkcji.OFERTA.getCode()) {
                        String s = DataBase.Instance().dodajAkcje(_guidZadania, 0, RodzajAkcji.OFERTA.getCode(), 0, 0, false);
                        if(!s.equals("")) {
                            listAkcjeZadaniaLoadData();

                            DataBase db = DataBase.Instance();

                            if(db.getUruchomAkcje()) {
                                _guidAkcji = s;
                                _stanAkcji = "0";
                                _rodzajAkcji = "" + typAkcji;
                                _idObiektuAkcji = "0";
                                wejdzDoAkcji();
                            }
                        }
                    }
                }

            }
        }
    };

    /**
     * Central handler for the answers of every dialog opened by the fragment, except the
     * create-action list. It chooses the step by msg.what and acts only when arg1 is BTN_YES, with
     * the exceptions noted below.
     */
    private Handler dialogMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ",
                    msg.what, msg.arg1, msg.arg2));

            if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_DODAJ_DO_NIESKUTECZNEJ.getCode()){
                if(msg.arg1 == DialogResult.BTN_YES.getCode())
                    wybierzAkcje();
            }
            else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_NIESKUTECZNA.getCode()) {
                // Position 0 (the "SKUTECZNA" entry) closes the task straight away. Any other
                // position is stored in _wybranyPowodZatwierdzanie and a confirmation dialog is
                // shown, because those reasons delete the task's documents.
                if(msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    _wybranyPowodZatwierdzanie = msg.arg2;

                    if(msg.arg2 == 0) {
                        oznaczNieskuteczna(msg.arg2);
                    }
                    else {
                        FragmentManager fm = getFragmentManager();
                        DialogLayoutSimple.newInstance(
                                getResources().getString(R.string.dialogLayoutWybierz),
                                dialogMsgHandler,
                                getResources().getString(R.string.szczegolyZadaniaAkcja_potwierdzenieNieskutecznaOpis),
                                true, true, false,
                                DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_NIESKUTECZNA_POTWIERDZENIE).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_NIESKUTECZNA_POTWIERDZENIE.toString());
                    }
                }
            }
            else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_NIESKUTECZNA_POTWIERDZENIE.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    // Uses the index stored when the reason was picked. The reset below runs
                    // whether or not the user confirmed.
                    oznaczNieskuteczna(_wybranyPowodZatwierdzanie);
                }

                _wybranyPowodZatwierdzanie = 0;
            }
            else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_INNA_DATA_DOK.getCode()) {
                if(msg.arg1 == DialogResult.BTN_YES.getCode())
                    wejscieDoDokumentu();
            }
            else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_BRAK_DNI_DOSTAWY.getCode()) {
                // Under this code a YES leads to no action, so the missing-delivery-days dialog
                // only informs the user.
                if(msg.arg1 == DialogResult.BTN_YES.getCode());
            }
            else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_INNA_DATA_WINDYKACJA.getCode()) {
                if(msg.arg1 == DialogResult.BTN_YES.getCode())
                    wejscieDoWindykacji();
            }
            else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO.getCode()) {
                // Asks the service for the password needed to reverse the KP in _idKPHash, using a
                // background SynchronizacjaProgressThread of kind STORNO_KP. The thread reports on
                // progressHandler, which shows the password input when it finishes.
                if(msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    Debug.Debug(Debug.DEBUG_TAG_INFO, "Komunikacja z serwisem - poczatek");

                    progressThread = new SynchronizacjaProgressThread(
                            getActivity().getApplicationContext(),
                            progressHandler,
                            DataBase.Instance(),
                            Wlasciwosci.Instance().getWybranyHandlowiecID(),
                            RodzajSynchronizacji.STORNO_KP.getCode(),
                            "",
                            "",
                            (int)_idKPHash
                    );

                    progressThread.start();

                    Debug.Debug(Debug.DEBUG_TAG_INFO, "Komunikacja z serwisem - koniec");
                }
            }
            else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO_HASLO.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()){
                    // The typed text must equal md5KP exactly. equals is case-sensitive and the
                    // hash is upper case, so "ab12cd34" does not match "AB12CD34". On a match the
                    // KP is rejected, the id is cleared and the list reloaded; otherwise an error
                    // dialog follows.
                    String input = msg.getData().getString(DialogResult.INPUT.toString());

                    String hash = md5KP(_idKPHash);
                    if (hash.equals(input)) {
                        if (DataBase.Instance().odrzucKP(_idKPHash))
                            Toast.makeText(getActivity(), "KP zostało anulowane!", Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(), "Błąd usunięcia KP!", Toast.LENGTH_LONG).show();

                        _idKPHash = 0;

                        listAkcjeZadaniaLoadData();
                    }
                    else {
                        FragmentManager fm = getFragmentManager();
                        DialogLayoutSimple.newInstance(
                        getResources().getString(
                                R.string.dialogLayoutUwaga),
                                dialogMsgHandler,
                        getResources().getString(
                                R.string.alert_haslo_blad),
                                true, false, false,
                                DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO_HASLO_KOMUNIKAT).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO_HASLO_KOMUNIKAT.toString());
                    }
                }
            }
            else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO_HASLO_KOMUNIKAT.getCode()) {
                // Clears the KP id after the wrong-password message, so a retry has to start again
                // from the action.
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                    _idKPHash = 0;
            }
            else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_ANKIETA_INFO.getCode()) {
                if(msg.arg1 == DialogResult.BTN_YES.getCode())
                    uruchomAnkiete();
            }
            else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_ZAMOWIENIE_PODGLAD_EDYCJA.getCode()) {
                // Answer of the two-tile dialog built in wejdzDoAkcji: tile ID 0 opens a preview
                // of the document, and tile ID 1 reopens the closed order as OTWARTA and enters it
                // for editing.
                if(msg.arg1 == DialogResult.BTN_YES.getCode()){
                    if(msg.arg2 == 0) {
                        Intent i = new Intent(getActivity().getApplicationContext(), APodgladHistoriaDokument.class);
                        i.putExtra("idDokumentu", (new Integer(_idObiektuAkcji)).intValue());
                        i.putExtra("guidZadania", _guidZadania);
                        i.putExtra("uwagi", true);
                        startActivity(i);
                    }
                    else if(msg.arg2 == 1) {
                        // Only the stored action changes here, while _stanAkcji keeps its old
                        // value. wejscieDoDokumentu therefore does not change the state again,
                        // because it acts only on NOWA.
                        DataBase.Instance().edytujAkcje(_guidAkcji, null, StanAkcji.OTWARTA.getCode(), null, null);

                        wejscieDoDokumentu();
                    }
                }
            }
        }
    };

    /**
     * Receives progress from the storno thread. A sync error shows the "komunikat" text from the
     * message bundle; the end of the sync opens a password input whose answer returns under
     * STORNO_HASLO.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int arg1 = msg.arg1;

            if (arg1 == MessageParam.ARG1_SYNC_ERROR.getCode()) {
                Bundle bundle = msg.getData();
                String komunikat = bundle.getString("komunikat");

                FragmentManager fm = getFragmentManager();
                DialogLayoutSimple.newInstance(
                getResources().getString(
                        R.string.dialogLayoutUwaga),
                        dialogMsgHandler,
                        "Blad wyslania żądania o hasło! " + komunikat,
                        true, false, false,
                        DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO_KOMUNIKAT).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO_KOMUNIKAT.toString());
            }
            else if (arg1 == MessageParam.ARG1_SYNC_END.getCode()) {
                FragmentManager fm = getFragmentManager();
                DialogLayoutEdit.newInstance(
                        getResources().getString(R.string.zadania_alert_haslo_tytul),
                        dialogMsgHandler,
                        getResources().getString(R.string.zadania_alert_haslo_komunikat),
                        "",
                        InputType.TYPE_TEXT_VARIATION_PASSWORD,
                        DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO_HASLO).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO_HASLO.toString());
            }
        }
    };

    /**
     * Id of the KP document being reversed. wejdzDoAkcji sets it, the storno thread and the
     * password check read it, and it is reset to 0 once the flow ends.
     */
    private long _idKPHash = 0;
    private SynchronizacjaProgressThread progressThread;

    /**
     * Opens AZamowienie for the current action. A NOWA action is first marked OTWARTA, and for
     * packaging collection the packaging prices are set on the document. The activity then starts
     * either directly or through the host, in the mode described below.
     */
    private void wejscieDoDokumentu() {
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FSzczegolyZadaniaAkcja wejscieDoDokumentu");
        final DataBase db = DataBase.Instance();
        // sprawdzic czy otwarcie czy ponowne wejscie
        if( Integer.parseInt(_stanAkcji) == StanAkcji.NOWA.getCode() ) {
            db.edytujAkcje(_guidAkcji, null, StanAkcji.OTWARTA.getCode(), null, null);
        }

        Intent i = new Intent(getActivity().getApplicationContext(), AZamowienie.class);
        i.putExtra("guidAkcji", _guidAkcji);
        i.putExtra("dokZamID", _dokZamID);
        if(Integer.parseInt(_rodzajAkcji) == RodzajAkcji.ODBIOROPAKOWAN.getCode()) {
            int idDokumentu = 0;
            try {
                // An _idObiektuAkcji that does not parse leaves the id at 0, and ustalCenyOpakowan
                // still runs with that 0.
                idDokumentu = Integer.parseInt(_idObiektuAkcji);
            } catch (Exception e) {
            }
            db.ustalCenyOpakowan(idDokumentu, RodzajAkcji.ODBIOROPAKOWAN.getCode(), 0);
        }

        // Any value other than 0 turns promotions on for plain sales. This read has no try block,
        // unlike the other parameter reads in this method.
        boolean dostepnePromocjeDlaSprzedazy = DL_PHKU.Get_By_Numer(PHKU.PROMOCJE_DLA_SPRZEDAZY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) != 0;

        // sprzedaz bez promocji tylko gdy promocje dla sprzedazy sa wylaczone
        boolean bezPromocji = !dostepnePromocjeDlaSprzedazy && (Integer.parseInt(_rodzajAkcji) == RodzajAkcji.SPRZEDAZ.getCode());
        bezPromocji |= (Integer.parseInt(_rodzajAkcji) == RodzajAkcji.SPRZEDAZVAN.getCode());
        bezPromocji |= (Integer.parseInt(_rodzajAkcji) == RodzajAkcji.ODBIOROPAKOWAN.getCode());
        bezPromocji |= (Integer.parseInt(_rodzajAkcji) == RodzajAkcji.DOSTAWA.getCode());

        if(bezPromocji) {
            Kontrahent k = Wlasciwosci.Instance().getWybranyKontrahent();
            // Clears the selected customer's promotions and sets skipping of bonuses. The
            // BEZ_BONUSA result reloads the customer from the database and turns bonuses back on.
            k.Promocje = "";
            Wlasciwosci.Instance().setWybranyKontrahent(k, false);
            Wlasciwosci.Instance().setPominBonusy(true);

            startActivityForResult(i, BEZ_BONUSA);
        }
        else {
            ((ASzczegolyZadania) _aParent).pokazDialogAkcja();

            // Defaults to true, so if the parameter cannot be read the history is recalculated.
            // The intent is then passed to the host, which starts it.
            boolean przeliczHistorie = true;
            try {
                przeliczHistorie = DL_PHKU.Get_By_Numer(PHKU.PRZELICZANIE_HISTORII_ZAMAWIANIA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
            } catch (Exception e) {
            }

            if (przeliczHistorie) {
                Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FSzczegolyZadaniaAkcja wejscieDoDokumentu przelicz: " + przeliczHistorie);

                ((ASzczegolyZadania) _aParent).przeliczHistoriaKontrahentTowar(i);
            }
            else {
                Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FSzczegolyZadaniaAkcja wejscieDoDokumentu przelicz: " + przeliczHistorie);
                // Without history recalculation the order screen starts directly under
                // OPAKOWANIAPRZYJETE.
                startActivityForResult(i, OPAKOWANIAPRZYJETE);
            }
        }
    }

    /**
     * Opens the payment screen for the current collection action in edit mode with object id 0. A
     * NOWA action is first marked OTWARTA, as in wejscieDoDokumentu.
     */
    private void wejscieDoWindykacji() {
        final DataBase db = DataBase.Instance();
        // sprawdzic czy otwarcie czy ponowne wejscie
        if(Integer.parseInt(_stanAkcji) == StanAkcji.NOWA.getCode()) {
            db.edytujAkcje(_guidAkcji, null, StanAkcji.OTWARTA.getCode(), null, null);
        }

        Intent i = new Intent(getActivity().getApplicationContext(), AFPlatnosc.class);
        i.putExtra("guidAkcji", _guidAkcji);
        i.putExtra("edycja", true);
        i.putExtra("idObiektuAkcji", 0);

        startActivityForResult(i, OPAKOWANIAPRZYJETE);
    }

    /**
     * Decides what opening the current action means, checking in order. A delivery with a required
     * payment is blocked, an earlier required action is blocked, and an order for a customer with
     * blocked cooperation is blocked. Otherwise the position may be saved and a branch for the
     * action kind runs. Any exception inside, including a failed parseInt, ends in a toast with
     * its message.
     */
    private void wejdzDoAkcji() {
        try {
            final DataBase db = DataBase.Instance();
            final Akcja a = db.getAkcja(_guidAkcji);

            // Wymagane płatności - bez powodzenia nie dopuszczamy do rozpoczęcia lub dalszej realizacji
            if(a.rodzaj == RodzajAkcji.DOSTAWA.getCode() && !DataBase.Instance().sprawdzWymaganaSplate(_guidZadania).trim().equals("")){
                FragmentManager fm = getFragmentManager();
                DialogLayoutSimple.newInstance(
                        getResources().getString(R.string.dialogLayoutUwaga),
                        dialogMsgHandler,
                        getResources().getString(R.string.szczegolyZadaniaAkcja_wymaganaSplata),
                        true, false, false,
                        DialogMessage.NONE).show(fm, DialogMessage.NONE.toString());
            }
            else {
                //uruchamianie aktywności
                if(db.wczesniejszaAkcjaWymagana(a.guidZadania, a.lp) == false ) {
                    if( Integer.parseInt(_rodzajAkcji) == RodzajAkcji.ZAMOWIENIE.getCode()) {
                        boolean obslugaStanWspolpracy = false;
                        try {
                            obslugaStanWspolpracy = DL_PHKU.Get_By_Numer(PHKU.OBSLUGA_STAN_WSPOLPRACY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
                        } catch (Exception e) {
                        }
                        // The blocked-cooperation check applies only to ZAMOWIENIE and only when
                        // the OBSLUGA_STAN_WSPOLPRACY parameter is above 0. A parameter that
                        // cannot be read counts as off.
                        if (obslugaStanWspolpracy) {
                            if (Wlasciwosci.Instance().getWybranyKontrahent().StanWspolpracy == StanWspolpracy.ZABLOKOWANA.getCode()) {
                                FragmentManager fm = getFragmentManager();
                                DialogLayoutSimple.newInstance(
                                        getResources().getString(R.string.dialogLayoutUwaga),
                                        dialogMsgHandler,
                                        "Współpraca z tym klientem jest ZABLOKOWANA!",
                                        true, false, false,
                                        DialogMessage.NONE).show(fm, DialogMessage.NONE.toString());
                                return;
                            }
                        }
                    }

                    // For document-type actions with position logging enabled, the position is
                    // saved on the action as "longitude;latitude". Nothing is saved when no
                    // location is known or when both coordinates are exactly 0.
                    if (Integer.parseInt(_rodzajAkcji) == RodzajAkcji.ZAMOWIENIE.getCode() ||
                            Integer.parseInt(_rodzajAkcji) == RodzajAkcji.SPRZEDAZ.getCode() ||
                            Integer.parseInt(_rodzajAkcji) == RodzajAkcji.WINDYKACJA.getCode() ||
                            Integer.parseInt(_rodzajAkcji) == RodzajAkcji.SPRZEDAZVAN.getCode() ||
                            Integer.parseInt(_rodzajAkcji) == RodzajAkcji.ODBIOROPAKOWAN.getCode() ||
                            Integer.parseInt(_rodzajAkcji) == RodzajAkcji.DOSTAWA.getCode() ||
                            Integer.parseInt(_rodzajAkcji) == RodzajAkcji.OFERTA.getCode()) {

                        if(!_guidAkcji.equals("") && Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).logowaniePolozenia()){
                            final Location bestLocation = Wlasciwosci.Instance().getBestLocation(_aParent.getApplicationContext());
                            if(bestLocation != null) {
                                if(bestLocation.getLatitude() != 0D ||
                                        bestLocation.getLongitude() != 0D) {
                                    db.edytujAkcje(_guidAkcji,
                                            String.format("%s;%s",
                                                    bestLocation.getLongitude(),
                                                    bestLocation.getLatitude()));
                                }
                            }
                        }
                    }

                    if (Integer.parseInt(_rodzajAkcji) == RodzajAkcji.ZAMOWIENIE.getCode() ||
                            Integer.parseInt(_rodzajAkcji) == RodzajAkcji.SPRZEDAZ.getCode() ||
                            Integer.parseInt(_rodzajAkcji) == RodzajAkcji.WINDYKACJA.getCode() ||
                            Integer.parseInt(_rodzajAkcji) == RodzajAkcji.SPRZEDAZVAN.getCode() ||
                            Integer.parseInt(_rodzajAkcji) == RodzajAkcji.ODBIOROPAKOWAN.getCode() ||
                            Integer.parseInt(_rodzajAkcji) == RodzajAkcji.DOSTAWA.getCode() ||
                            Integer.parseInt(_rodzajAkcji) == RodzajAkcji.OFERTA.getCode()) {
                        if(!_guidAkcji.equals("")) {
                            Date dt = null;
                            try {
                                dt = a.dataZadania;
                            } catch (Exception e) {

                            }

                            // True when the task's date without time differs from today's. For
                            // example, a task dated yesterday shows a confirmation before opening,
                            // while a missing date counts as today.
                            boolean innaData = false;
                            if(dt != null) {
                                Tools t = new Tools();
                                innaData = !t.removeTime(dt).equals(t.removeTime(new Date()));
                            }

                            // Collection actions need the obslugaWindykacji right. A state below 2
                            // is entered, after a date confirmation if needed, and a state of 2
                            // with a closed KP (zamkniety == 1) offers a storno. These are
                            // separate ifs, but only one of them can match a given state.
                            if(Integer.parseInt(_rodzajAkcji) == RodzajAkcji.WINDYKACJA.getCode()) {
                                if (Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).obslugaWindykacji()) {
                                    if (Integer.parseInt(_stanAkcji) < 2) {
                                        if (innaData) {
                                            FragmentManager fm = getFragmentManager();
                                            DialogLayoutSimple.newInstance(
                                                    getResources().getString(R.string.dialogLayoutWybierz),
                                                    dialogMsgHandler,
                                                    getResources().getString(R.string.szczegolyZadaniaAkcja_innaData),
                                                    true,
                                                    true,
                                                    false,
                                                    DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_INNA_DATA_WINDYKACJA).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_INNA_DATA_WINDYKACJA.toString());
                                        } else
                                            wejscieDoWindykacji();
                                    }

                                    // sprawdz czy KP przygotowane
                                    if (Integer.parseInt(_stanAkcji) == 2 && db.getKP(a.idObiektu).zamkniety == 1) {
                                        _idKPHash = a.idObiektu;

                                        FragmentManager fm = getFragmentManager();
                                        DialogLayoutSimple.newInstance(
                                            getResources().getString(
                                                    R.string.dialogLayoutWybierz),
                                                dialogMsgHandler,
                                            getResources().getString(
                                                    R.string.szczegolyZadaniaAkcja_storno),
                                                true, true, false,
                                                DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO.toString());
                                    }
                                } else {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                    alert.setMessage("UWAGA! Brak wymaganych uprawnień do wykonania operacji!")
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    AlertDialog alert11 = alert.create();
                                    alert11.show();
                                }
                            }
                            else {
                                // Starts true and is set to false by each check that shows
                                // something else instead of the document; only when it stays true
                                // does the document open.
                                boolean warunekDokumentu = true;
                                // A closed order with the EDYCJA_ZATWIERDZONEGO_ZMOWIENIA
                                // parameter on shows a tile choice. The tile IDs 0 and 1 come back
                                // as arg2 in dialogMsgHandler.
                                if(Integer.parseInt(_rodzajAkcji) == RodzajAkcji.ZAMOWIENIE.getCode() && a.stanAkcji == StanAkcji.ZAMKNIETA.getCode()) {
                                    boolean edycjaZatwierdzonegoZamowienia = false;
                                    try {
                                        edycjaZatwierdzonegoZamowienia = DL_PHKU.Get_By_Numer(PHKU.EDYCJA_ZATWIERDZONEGO_ZMOWIENIA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
                                    } catch (Exception e) {
                                    }

                                    if (edycjaZatwierdzonegoZamowienia) {

                                        RaportLayout[] rs = new RaportLayout[1];
                                        RaportLayout r = new RaportLayout();
                                        r.ID1 = 0;
                                        r.Symbol1 = "Podgląd";
                                        r.ID2 = 1;
                                        r.Symbol2 = "Edycja";
                                        rs[0] = r;

                                        FragmentManager fm = getFragmentManager();
                                        DialogLayoutListKafelki dialog = DialogLayoutListKafelki.newInstance(
                                                getString(
                                                        R.string.dialogLayoutWybierz),
                                                dialogMsgHandler,
                                                "",
                                                rs,
                                                DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_ZAMOWIENIE_PODGLAD_EDYCJA);
                                        dialog.setCancelable(false);
                                        dialog.show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_ZAMOWIENIE_PODGLAD_EDYCJA.toString());

                                        warunekDokumentu = false;
                                    }
                                }

                                if(warunekDokumentu) {
                                    // istniejace zamowienie - edycja
                                    boolean zgrupowanaDostawa = db.zgrupowanaDostawa(a.idObiektu);

                                    if (a.stanAkcji < StanAkcji.ZAMKNIETA.getCode() && !zgrupowanaDostawa) {
                                        // nowe zamowienie
                                        _dokZamID = -1;

                                        boolean obslugaDniDostawy = false;
                                        try {
                                            obslugaDniDostawy = DL_PHKU.Get_By_Numer(PHKU.DATA_REALIZACJI_SPOSOB.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
                                        } catch (Exception e) {

                                        }
                                        // When delivery days are enabled and the customer has
                                        // none, an order is not opened. The dialog that follows
                                        // leads to no further step.
                                        if (Integer.parseInt(_rodzajAkcji) == RodzajAkcji.ZAMOWIENIE.getCode() && obslugaDniDostawy == true
                                                && db.OTDostepneDniDostawy(Wlasciwosci.Instance().getWybranyKontrahent().ID).size() == 0) {
                                            FragmentManager fm = getFragmentManager();
                                            DialogLayoutSimple.newInstance(
                                                    getResources().getString(R.string.dialogLayoutWybierz),
                                                    dialogMsgHandler,
                                                    getResources().getString(R.string.szczegolyZadaniaAkcja_brakDniDostawy),
                                                    true, false, false,
                                                    DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_BRAK_DNI_DOSTAWY).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_BRAK_DNI_DOSTAWY.toString());

                                            warunekDokumentu = false;
                                        }

                                        // A sale whose document already has a number opens
                                        // ADokumentNadanyLicznik instead of the editor; a blank
                                        // number lets the sale continue.
                                        if (warunekDokumentu && Integer.parseInt(_rodzajAkcji) == RodzajAkcji.SPRZEDAZ.getCode() && a.idObiektu > 0) {
                                            if (db.szczegolyDokumentu(a.idObiektu, false).numer.trim().equals("")) {
                                                warunekDokumentu = true;
                                            } else {
                                                warunekDokumentu = false;
                                                Intent i = null;
                                                try {
                                                    i = new Intent(getActivity().getApplicationContext(), ADokumentNadanyLicznik.class);
                                                    i.putExtra("guidAkcji", _guidAkcji);
                                                    i.putExtra("idDokumentu", (int) a.idObiektu);
                                                    startActivity(i);
                                                } catch (Exception e) {
                                                    RawFile rf = new RawFile();
                                                    rf.zapamietajBlad(getActivity().getApplicationContext(), Debug.DEBUG_TAG_INFO, this.toString(), e);
                                                }
                                            }
                                        }
                                        // A van sale without its own document needs an existing
                                        // van order for the customer and payer, where an
                                        // IDPlatnika of 0 means the customer pays. With no such
                                        // order nothing is opened; otherwise its id goes into
                                        // _dokZamID.
                                        if (warunekDokumentu && (Integer.parseInt(_rodzajAkcji) == RodzajAkcji.SPRZEDAZVAN.getCode())) {
                                            if(a.idObiektu > 0) {
                                                warunekDokumentu = true;
                                            }
                                            else {
                                                int IDKontrahenta = Wlasciwosci.Instance().getWybranyKontrahent().ID;
                                                int IDPlatnika = Wlasciwosci.Instance().getWybranyKontrahent().IDPlatnika == 0?IDKontrahenta:Wlasciwosci.Instance().getWybranyKontrahent().IDPlatnika;

                                                Dokument zam = db.getZamowienieSprzedazVAN(IDKontrahenta, IDPlatnika);

                                                warunekDokumentu = false;
                                                if (zam != null) {
                                                    _dokZamID = (int) zam.id;

                                                    warunekDokumentu = true;
                                                }
                                            }
                                        }

                                        if (warunekDokumentu) {
                                            // A task date other than today needs confirmation, and
                                            // its YES calls wejscieDoDokumentu from
                                            // dialogMsgHandler. Otherwise the document opens at
                                            // once.
                                            if (innaData) {
                                                FragmentManager fm = getFragmentManager();

                                                DialogLayoutSimple.newInstance(
                                                        getResources()
                                                                .getString(R.string.dialogLayoutWybierz),
                                                        dialogMsgHandler,
                                                        getResources().getString(R.string.szczegolyZadaniaAkcja_innaData),
                                                        true, true, false,
                                                        DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_INNA_DATA_DOK).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_INNA_DATA_DOK.toString());

                                            } else
                                                wejscieDoDokumentu();
                                        }
                                    } else {
                                        // podgląd dokumentu
                                        // sprawdzic czy jest jakis idObiektu
                                        if (new Integer(_idObiektuAkcji).intValue() > 0) {
                                            Intent i = new Intent(getActivity().getApplicationContext(), APodgladHistoriaDokument.class);
                                            i.putExtra("idDokumentu", (new Integer(_idObiektuAkcji)).intValue());
                                            i.putExtra("guidZadania", _guidZadania);
                                            i.putExtra("uwagi", true);

                                            startActivity(i);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if(Integer.parseInt(_rodzajAkcji) == RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN.getCode()) {
                        // States below 2 open the packaging order for editing; any higher state
                        // opens it in preview mode further down.
                        if(Integer.parseInt(_stanAkcji) < 2) {
                            try {
                                int idDokumentu;
                                int idDokumentuGlownego = 0;
                                // With no document yet, a PAR document is created under the task's
                                // last order. If the task has no order, the new document becomes
                                // its own main document by using its own guid. Its origin is then
                                // set and the action is pointed at it.
                                if(a.idObiektu == 0) {
                                    // nowy dokument opakowan powiazany z ostatnim zamowieniem zadania
                                    PrimaryKey lastZamowienie = db.getLastZamowienie(a.guidZadania);
                                    if(lastZamowienie != null)
                                        idDokumentuGlownego = new Integer("" + lastZamowienie.pkLong);

                                    Dokument dokument = new Dokument();
                                    dokument.idOdbiorcy = Wlasciwosci.Instance().getWybranyKontrahent().ID;
                                    dokument.rodzajAkcji = Integer.parseInt(_rodzajAkcji);
                                    dokument.data = new Date();
                                    dokument.typDokumentu = TypDokumentu.PAR;
                                    dokument.numer = "";

                                    PrimaryKey pk = db.dodajDokument(dokument, idDokumentuGlownego);
                                    idDokumentu = new Integer("" + pk.pkLong);
                                    if(lastZamowienie == null) {
                                        idDokumentuGlownego = new Integer("" + pk.pkLong);
                                        db.setDokumentGUIDGlownego(idDokumentu, pk.pkGuid);
                                    }
                                    db.setDokumentPochodzenie(idDokumentu, PochodzenieDok.DOKUMENT_OPAKOWANIA);
                                    db.edytujAkcje(_guidAkcji, pk.pkLong, null, null, null);
                                }
                                else {
                                    // For an existing document, the main document's id is found
                                    // through the guidGlownego stored on it.
                                    idDokumentu = new Integer("" + a.idObiektu);
                                    String guidGlownego = db.szczegolyDokumentu(a.idObiektu, true).guidGlownego;
                                    idDokumentuGlownego = db.getIDDokumentu(guidGlownego);
                                }

                                Intent i = new Intent(getActivity().getApplicationContext(), AFOpakowanie.class);
                                i.putExtra("idDokumentu", idDokumentu);
                                i.putExtra("idDokumentuGlowego", idDokumentuGlownego);
                                startActivityForResult(i, OPAKOWANIAPRZYJETE);
                            } catch (Exception e) {
                                RawFile rf = new RawFile();
                                rf.zapamietajBlad(getActivity().getApplicationContext(), Debug.DEBUG_TAG_INFO, this.toString(), e);
                            }
                        }
                        else {
                            // Preview mode passes "podglad" 1 and uses startActivity, so it
                            // returns no result to onActivityResult.
                            int idDokumentu = new Integer("" + a.idObiektu);
                            String guidGlownego = db.szczegolyDokumentu(a.idObiektu, true).guidGlownego;
                            int idDokumentuGlownego = db.getIDDokumentu(guidGlownego);

                            Intent i = new Intent(getActivity().getApplicationContext(), AFOpakowanie.class);
                            i.putExtra("idDokumentu", idDokumentu);
                            i.putExtra("idDokumentuGlowego", idDokumentuGlownego);
                            i.putExtra("podglad", 1);
                            startActivity(i);
                        }
                    }
                    else if(Integer.parseInt(_rodzajAkcji) == RodzajAkcji.ANKIETA.getCode()) {
                        if(!_guidAkcji.equals("")) {
                            // A NOWA survey is marked OTWARTA, and the action's description, if
                            // not blank, is shown before launching. _stanAkcji is not updated, so
                            // the OTWARTA check below does not launch the survey a second time in
                            // the same call.
                            if(Integer.parseInt(_stanAkcji) == StanAkcji.NOWA.getCode()) {
                                db.edytujAkcje(_guidAkcji, null, StanAkcji.OTWARTA.getCode(), null, null);

                                String komunikatAkcji = db.getAkcja(_guidAkcji).opis;

                                if(!komunikatAkcji.trim().equals("")){
                                    FragmentManager fm = getFragmentManager();
                                    DialogLayoutSimple.newInstance(
                                        getResources().getString(R.string.dialogLayoutUwaga),
                                            dialogMsgHandler,
                                            komunikatAkcji,
                                        true, false, false,
                                            DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_ANKIETA_INFO).show(fm, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_ANKIETA_INFO.toString());
                                }
                                else
                                    uruchomAnkiete();
                            }

                            if(Integer.parseInt(_stanAkcji) == StanAkcji.OTWARTA.getCode())
                                uruchomAnkiete();

                            // A closed survey is not opened; the user only gets a notice.
                            if(Integer.parseInt(_stanAkcji) == StanAkcji.ZAMKNIETA.getCode())
                                Debug.Toast(getActivity(), " UWAGA: stan zadania - zatwierdzone! ");
                        }
                    }
                }
                else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage("Wystąpiła wymagana akcja, która nie została wykonana! Wejście do wybranej akcji nie jest możliwe!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert11 = alert.create();
                    alert11.show();
                }
            }
        }
        catch (Exception e)
        {
            // Every failure in wejdzDoAkcji ends here, shown both as a standard toast and through
            // Debug.Toast.
            Toast.makeText(_aParent, "wejdz do akcji: "+e.getMessage(), Toast.LENGTH_LONG).show();
            Debug.Toast(_aParent, "wejdz do akcji: "+e.getMessage());
        }
    }

    private void uruchomAnkiete()
    {
        // Opens the survey for the current action guid with "podglad" 0, and no result is expected
        // back.
        Intent i = new Intent(getActivity().getApplicationContext(), AAnkieta.class);
        i.putExtra("guidAkcji", _guidAkcji);
        i.putExtra("podglad", 0);
        startActivity(i);
    }

    public String md5KP(long idKP) {
        // Uses the first element returned by the KP's ToString("", false) call. It keeps the text
        // from the first "<Dok" up to just before "</Element>", removes all whitespace, and
        // returns the first eight characters of the MD5 result, upper-cased (for example
        // "ab12cd34ef…" becomes "AB12CD34"). If either marker is missing, substring throws.
        String md5Input = (String) DataBase.Instance().getKP(idKP).ToString("", false).get(0);

        md5Input = md5Input.substring(md5Input.indexOf("<Dok"), md5Input.indexOf("</Element>"));

        Debug.Debug(Debug.DEBUG_TAG_INFO, "md5Input:|" + md5Input + "|");

        md5Input = md5Input.replaceAll("\\s+", "");

        String hash = new MD5().md5(md5Input.toString()).substring(0, 8).toUpperCase();

        return hash;
    }

    /**
     * Reloads the action list from DataBase.getAkcje and creates a new adapter each time. The date
     * label is set only when the cursor has at least one row. An SQLException is rethrown
     * unchanged to the caller.
     */
    private void listAkcjeZadaniaLoadData() {
        try {
            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FSzczegolyZadaniaAkcja listAkcjeZadaniaLoadData start");

            DataBase db = DataBase.Instance();

            AkcjeZadania akcjeZadania = db.getAkcje(_guidZadania);
            Cursor akcjeZadaniaCursor = akcjeZadania.akcjeZadania;

            String[] from = new String[] { "rodzajsymbol", "wartosc", "wartoscbrutto", "opis" };
            int[] to = new int[] { R.id.szczegoly_zadania_akcja_list_nazwa,
                    R.id.szczegoly_zadania_akcja_list_wartosc1, R.id.szczegoly_zadania_akcja_list_wartosc2, R.id.szczegoly_zadania_akcja_list_opis };

            // Hands the cursor to the activity so that its lifecycle manages the cursor.
            getActivity().startManagingCursor(akcjeZadaniaCursor);
            if (akcjeZadaniaCursor.moveToFirst()) {
                ((TextView) _view.findViewById(R.id.kontrahent_dane_zadania_do_realizacji_data_wartosc)).setText(akcjeZadania.dataZadania);
            }

            Hashtable<Integer,Handler> checkbox = null;

            // The checkbox handler map is built only in collective settlement mode, so in normal
            // mode the adapter gets null and shows no checkboxes.
            if(_zbiorczeRozliczenieOpak) {
                checkbox = new Hashtable<Integer,Handler>();
                checkbox.put(new Integer(R.id.szczegZadDaneKoncesjaList_check),checkHandler);
            }

            selectedAdapter = new ZadanieAkcjeAdapter(getActivity(), akcjeZadaniaCursor, from, to, R.layout.szczegoly_zadania_akcja_list, checkbox, null);

            ListView listView = (ListView)_view.findViewById(R.id.kontrahent_dane_zadania_do_realizacji_lista);

            listView.setAdapter(selectedAdapter);
            Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FSzczegolyZadaniaAkcja listAkcjeZadaniaLoadData stop");
        } catch (SQLException e) {
            throw e;
        }
    }

    public AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In collective settlement mode, taps only toggle checkboxes through the adapter;
            // otherwise the tapped row's columns become the current action and it is opened.
            if(_zbiorczeRozliczenieOpak == false) {
                Debug.Debug(Debug.DEBUG_TAG_ZADANIE_ENTER, "FSzczegolyZadaniaAkcja: listItemClick 1");

                ListView listView = (ListView) parent;
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                _guidAkcji = cursor.getString(cursor.getColumnIndex("id"));
                _stanAkcji = cursor.getString(cursor.getColumnIndex("stanakcji"));
                _rodzajAkcji = cursor.getString(cursor.getColumnIndex("rodzaj"));
                _idObiektuAkcji = cursor.getString(cursor.getColumnIndex("idobiektu"));

                wejdzDoAkcji();
            }
        }
    };

    Handler checkHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Shows the value in arg1 when it is 0 or more; negative values are ignored.
            int d = msg.arg1;

            if(d >= 0)
                Toast.makeText(_aParent, "wybrano: " + d, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Rebuilds rodzajeAkcji from the RODZAJE_AKCJI dictionary plus the available surveys and a
     * final cancel entry. It then drops the entries the current salesman may not create, and the
     * names it returns stay in the same order as the entries that remain.
     */
    private ArrayList<CharSequence> getCreateActionDane() {
        ArrayList<CharSequence> rodzajeAkcjiNazwa = new ArrayList<CharSequence>();
        this.rodzajeAkcji = DL_PHSlownik.getByTyp(TypSlownika.RODZAJE_AKCJI);
        ArrayList<Slownik> ankiety = DataBase.Instance().dostepneAnkiety(Wlasciwosci.Instance().getWybranyKontrahent());

        this.rodzajeAkcji.addAll(ankiety);

        // uzupelnic liste, anulowanie ostatnia i usunac niedostepne
        final Slownik r = new Slownik();
        // The cancel entry is added last, so it appears as the last item in the create dialog.
        r.ID = RodzajAkcji.NIEISTOTNY.getCode();
        r.Symbol = "Anuluj";
        this.rodzajeAkcji.add(r);

        ArrayList<Integer> doUsuniecia = new ArrayList<Integer>();
        // For SmartB2B, only the entries whose trimmed, lower-cased symbol is "zamówienie" or
        // "anuluj" are kept.
        if(Wlasciwosci.Instance().czySmartB2B())
        {
            for (int i = 0; i < this.rodzajeAkcji.size(); i++) {
                if (this.rodzajeAkcji.get(i).Symbol.toLowerCase().trim().equals("zamówienie") || this.rodzajeAkcji.get(i).Symbol.toLowerCase().trim().equals("anuluj")) {
                    rodzajeAkcjiNazwa.add(this.rodzajeAkcji.get(i).Symbol);
                } else
                    doUsuniecia.add(i);
            }
        }
        else {
            boolean tworzenieDokumentowHandlowych = DL_PHKU.Get_By_Numer(PHKU.TWORZENIE_DOKUMENTOW_HANDLOWYCH.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
            boolean vanSprDlaPrzedstawiciel = DL_PHKU.Get_By_Numer(PHKU.VANSELLING_AKCJA_SPRZEDAZ_VAN.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
            // Offers require the parameter to equal exactly 1, while the other switches only need
            // a value above 0.
            boolean tworzenieOfert = DL_PHKU.Get_By_Numer(PHKU.OBSLUGA_OFERT.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1;
            boolean vanSeller = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).vanSeller();
            boolean bezUstalaniaTrasowki = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).bezUstalaniaTrasowki();

            for (int i = 0; i < this.rodzajeAkcji.size(); i++) {
                // akcje sprzedazy widoczne tylko dla vanSellera z odpowiednim parametrem
                if (this.rodzajeAkcji.get(i).Symbol.toLowerCase().trim().startsWith("sprzedaż")) {
                    if(this.rodzajeAkcji.get(i).Symbol.toLowerCase().trim().equals("sprzedaż") && tworzenieDokumentowHandlowych && vanSeller || this.rodzajeAkcji.get(i).Symbol.toLowerCase().trim().equals("sprzedaż van") && vanSprDlaPrzedstawiciel == true && vanSeller)
                        rodzajeAkcjiNazwa.add(this.rodzajeAkcji.get(i).Symbol);
                    else
                        doUsuniecia.add(i);
                }
                else if (this.rodzajeAkcji.get(i).ID == RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN.getCode()) {
                    // A packaging collection order is hidden from van sellers and in
                    // bezUstalaniaTrasowki mode.
                    if(vanSeller || bezUstalaniaTrasowki)
                        doUsuniecia.add(i);
                    else
                        rodzajeAkcjiNazwa.add(this.rodzajeAkcji.get(i).Symbol);
                } else if (this.rodzajeAkcji.get(i).ID == RodzajAkcji.OFERTA.getCode()) {
                    if (!tworzenieOfert) {
                        doUsuniecia.add(i);
                    } else {
                        rodzajeAkcjiNazwa.add(this.rodzajeAkcji.get(i).Symbol);
                    }
                } else if (this.rodzajeAkcji.get(i).Symbol.toLowerCase().trim().equals("zamówienie") && Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).IDKierowcy > 0) {
                    doUsuniecia.add(i);
                } else {
                    rodzajeAkcjiNazwa.add(this.rodzajeAkcji.get(i).Symbol);
                }
            }
        }

        // Indexes are removed from the highest down so that earlier positions do not shift. For
        // example, removing [1, 2] from [Z, S, O, A] removes 2 and then 1, leaving [Z, A].
        for(int i=doUsuniecia.size(); i>0; i--)
            this.rodzajeAkcji.remove(doUsuniecia.get(i-1).intValue());


        return rodzajeAkcjiNazwa;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            // Runs whatever the resultCode is. It reloads the customer from the database,
            // restoring the promotions cleared in wejscieDoDokumentu, and turns bonuses back on.
            case BEZ_BONUSA:
                Kontrahent k = DataBase.Instance().getKontrahent(Wlasciwosci.Instance().getWybranyKontrahent().ID);
                Wlasciwosci.Instance().setWybranyKontrahent(k, false);
                Wlasciwosci.Instance().setPominBonusy(false);
                break;
            // Only the two AFOpakowanie result codes change anything. Save marks the document
            // closed and the action OTWARTA, and approve marks the document closed and the action
            // ZAMKNIETA. The document id comes from the "iddok" extra and defaults to 0.
            case OPAKOWANIAPRZYJETE:
                // aktualizacja stanu zadania i rodzaju aktualizacji
                if(resultCode == AFOpakowanie.RESULT_OPAKOWANIAPRZYJETE_ZAPISZ) {
                    int id = data.getIntExtra("iddok", 0);
                    DataBase.Instance().edytujAkcjeStan(id, StanAkcji.OTWARTA.getCode(), "" + RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN.getCode());
                    DataBase.Instance().edytujDokumentZamkniety(id, 1);
                }
                else if(resultCode == AFOpakowanie.RESULT_OPAKOWANIAPRZYJETE_ZATWIERDZ) {
                    int id = data.getIntExtra("iddok", 0);
                    DataBase.Instance().edytujDokumentZamkniety(id, 1);
                    DataBase.Instance().edytujAkcjeStan(id, StanAkcji.ZAMKNIETA.getCode(), "" + RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN.getCode());
                }
                break;
        }

    }

    /**
     * Handles both host broadcasts. actionWejdzDoAkcji opens the first row of the list, but only
     * while enterOnce is still true, and actionAkcjeRefresh reloads the list.
     */
    protected class WejdzDoAkcjiOdswiezListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ASzczegolyZadania.actionWejdzDoAkcji)) {
                // wejscie do pierwszej akcji tylko raz
                if(enterOnce) {
                    // Takes row 0 of the list, so this relies on the list already being loaded
                    // with at least one row.
                    Cursor cursor = (Cursor) ((ListView) _view.findViewById(R.id.kontrahent_dane_zadania_do_realizacji_lista)).getItemAtPosition(0);
                    _guidAkcji = cursor.getString(cursor.getColumnIndex("id"));
                    _stanAkcji = cursor.getString(cursor.getColumnIndex("stanakcji"));
                    _rodzajAkcji = cursor.getString(cursor.getColumnIndex("rodzaj"));
                    _idObiektuAkcji = cursor.getString(cursor.getColumnIndex("idobiektu"));

                    wejdzDoAkcji();

                    enterOnce = false;
                }
            }

            if(intent.getAction().equals(ASzczegolyZadania.actionAkcjeRefresh)) {

                listAkcjeZadaniaLoadData();
            }
        }

    }

}
