/*
 * Shows and edits the route plan for one chosen day (`_dzienWybrany`): the day's plan entries are
 * loaded into a draggable list, and entries can be added, reordered, removed and finally
 * confirmed. Data flows from the plan tables through `listZadaniaPlanLoadData`, which rebuilds the
 * adapter and, from the first entry's state, turns editing controls on or off. The FAB and the
 * confirm menu item open dialogs whose answers come back through `dialogMsgHandler`. Picker
 * activities launched from there report back through `onActivityResult`, which adds entries and
 * reloads the list. Confirming can also turn each planned visit into a real visit task built from
 * an action template.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.tlv.TouchListView;

import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHZadaniePlan;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.StanSynchronizacji;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.PrimaryKey;
import els.android.asent.Helper.Zadanie;
import els.android.asent.Helper.ZadanieLayout;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

public class AZadaniaPlan extends AppCompatActivity {

    /**
     * Kept from `onCreateOptionsMenu` so the list loader can find the confirm item and show or
     * hide it.
     */
    private Menu _menu;
    private MenuItem _miZatwierdz;
    private SelectedBaseAdapter selectedBaseAdapter;
    private EditText text;

    /**
     * Request codes passed to `startActivityForResult`; they must stay distinct so
     * `onActivityResult` can tell which picker answered.
     */
    private final int WYBOR_SZABLON = 11;
    private final int WYBOR_DATY_RP = 12;
    private final int WYBOR_DATY_ZADANIE = 13;
    private final int WYBOR_KONTRAHENTA = 14;
    private final int WYBOR_ZADANIA_ACTIVITY_CODE = 2;
    private final int POMOC_ACTIVITY_CODE = 10;

    /**
     * Labels of the new-plan list dialog; `nowyPlanItems` fixes their order, and that order is
     * what the dialog's returned position is matched against.
     */
    private final String NOWYRP_SZABLON = "Szablon";
    private final String NOWYRP_RPZDNIA = "Route plan z dnia";
    private final String NOWYRP_ZADANIAZDNIA = "Zadania z dnia";
    private final String NOWYRP_KONTRAHENT = "Kontrahent";
    private final ArrayList<CharSequence> nowyPlanItems = new
            ArrayList<CharSequence>(Arrays.asList(
            NOWYRP_SZABLON, NOWYRP_RPZDNIA, NOWYRP_ZADANIAZDNIA, NOWYRP_KONTRAHENT));
    private final int FILTRDAT_ACTIVITY_CODE = 17;
    /**
     * The day being planned. It starts as the current moment, and every load, copy and confirm
     * uses it to build its date filter.
     */
    private Date _dzienWybrany = new Date();
    /**
     * Receives results of the confirm dialog and the new-plan list dialog: `what` carries the
     * dialog's message code, `arg1` the button pressed, and for the list dialog `arg2` the chosen
     * position.
     */
    private Handler dialogMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
            if (msg.what == DialogMessage.ZADANIAPLAN_ZATWIERDZ.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    ZadanieLayout zl = null;

                    boolean potwyrdzacPlan = false;
                    int stanzadania = 0;

                    // The day's plan record is found through the first list entry's parent guid;
                    // if the list has no first item the lookup throws, `zl` stays null, and a new
                    // day record is created below instead.
                    try {
                        zl = (ZadanieLayout) selectedBaseAdapter.getItem(0);
                    } catch (Exception e) {
                    }

                    // If reading this setting fails, `potwyrdzacPlan` stays false, so the day
                    // falls back to the confirmed state and no tasks are created.
                    try {
                        if (DL_PHKU.Get_By_Numer(PHKU.DOSTEPNOSC_PLANU_TRASY.getCode(),
                                Wlasciwosci.Instance().getWybranyHandlowiecID(),
                                Integer.class).intValue() == 2) {
                            potwyrdzacPlan = true;
                        }
                    } catch (Exception e) {
                    }

                    if (potwyrdzacPlan) {
                        stanzadania = StanZadania.PLANZAAKCEPTOWANY.getCode();
                    } else {
                        stanzadania = StanZadania.PLANZATWIERDZONY.getCode();
                    }

                    PrimaryKey pk = null;
                    // With no existing entry there is no parent guid, so a route-plan day row is
                    // added for `_dzienWybrany` and its new key receives the state.
                    if (zl == null) {
                        pk = DataBase.Instance().dodajRoutePlanDzien(_dzienWybrany);
                        DataBase.Instance().updatePHRPDzienStan(pk.pkGuid, stanzadania);
                    } else {
                        DataBase.Instance().updatePHRPDzienStan(zl.guidnadrzednego, stanzadania);
                    }

                    // Only in the accepted-plan case are the planned visits turned into real
                    // tasks, and this happens after the day's state is written.
                    if (potwyrdzacPlan) {
                        utworzZadania();
                    }


                    // Reloading re-reads the state from the first row, so after confirming, the
                    // editing controls are normally hidden.
                    listZadaniaPlanLoadData();
                }
            }

            if (msg.what == DialogMessage.ZADANIAPLAN_NOWYROUTEPLAN.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    // Positions are compared through `indexOf`, so reordering `nowyPlanItems`
                    // changes the dialog order without breaking this mapping; for example,
                    // position 1 is "Route plan z dnia".
                    if (msg.arg2 == nowyPlanItems.indexOf(NOWYRP_SZABLON)) {
                        // r : wybór daty
                        Intent i = new Intent(getApplicationContext(), AWyborDaty.class);
                        i.putExtra("zakresWyboru", 3);
                        startActivityForResult(i, WYBOR_SZABLON);
                    } else if (msg.arg2 == nowyPlanItems.indexOf(NOWYRP_RPZDNIA)) {
                        // r : z dnia
                        Intent i = new Intent(getApplicationContext(), AWyborDaty.class);
                        i.putExtra("zakresWyboru", 1);
                        startActivityForResult(i, WYBOR_DATY_RP);

                    } else if (msg.arg2 == nowyPlanItems.indexOf(NOWYRP_ZADANIAZDNIA)) {

                        Intent i = new Intent(getApplicationContext(), AWyborDaty.class);
                        i.putExtra("zakresWyboru", 1);
                        startActivityForResult(i, WYBOR_DATY_ZADANIE);

                    } else if (msg.arg2 == nowyPlanItems.indexOf(NOWYRP_KONTRAHENT)) {
                        // r: wybierz kontrahenta
                        Intent intent = new Intent(getApplicationContext(), AZadanieWyborKontrahenta.class);
                        // The same `cmd` value is checked when the customer picker returns, and
                        // only then is a plan entry added.
                        intent.putExtra("cmd", "nowyRoutePlan");
                        startActivityForResult(intent, WYBOR_KONTRAHENTA);
                    }
                }
            }
        }
    };
    /**
     * Opens a list dialog with the four ways of filling the plan; the choice is handled by
     * `dialogMsgHandler` under `ZADANIAPLAN_NOWYROUTEPLAN`.
     */
    View.OnClickListener lfabHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                    getApplicationContext(), R.layout.alert_list_item,
                    android.R.id.text1, nowyPlanItems);

            FragmentManager fm = getSupportFragmentManager();
            DialogLayoutList.newInstance(
                    getResources().getString(R.string.dialogLayoutWybierz),
                    dialogMsgHandler, "", adapter, DialogMessage.ZADANIAPLAN_NOWYROUTEPLAN)
                    .show(fm, DialogMessage.ZADANIAPLAN_NOWYROUTEPLAN.toString());
        }
    };


    /**
     * Only wires views here; the list is first loaded in `onCreateOptionsMenu`. That is because
     * the loader calls `setVisible` on the confirm menu item, which does not exist before the menu
     * is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.zadania_plan);
        abTytul();

        setupFab();

        TouchListView tlv = ((TouchListView) findViewById(R.id.zadaniaPlan_tlv));
        tlv.setOnItemClickListener(listItemClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.azadaniaplan_menu, menu);
        _menu = menu;
        _miZatwierdz = _menu.findItem(R.id.azadaniaplan_miZatwierdz);

        // Loading here, after `_miZatwierdz` is set, lets the loader toggle that item; before this
        // point the call would fail inside its try block and skip the editing setup.
        listZadaniaPlanLoadData();
        return true;
    }


    /**
     * Creates a visit task for each planned customer on `_dzienWybrany`, unless one already
     * exists. Entries with a customer id of 0 or less are skipped.
     */
    private void utworzZadania() {
        String strFiltr = "";
        // The lower and upper bounds use the same formatted date, so only entries whose
        // `datetime(z.data)` equals that value are read.
        strFiltr = " and datetime(z.data) >= datetime('" + Wlasciwosci.FORMAT_DATY.format(_dzienWybrany) + "')";
        strFiltr += " and datetime(z.data) <= datetime('" + Wlasciwosci.FORMAT_DATY.format(_dzienWybrany) + "') ";

        ArrayList<ZadanieLayout> lstzl = DL_PHZadaniePlan.getZadaniaPlan(strFiltr + "");
        ArrayList<Akcja> lk = null;
        for (ZadanieLayout zl : lstzl) {
            int idKontrahenta = zl.idKontrahenta;
            if (zl.idKontrahenta > 0) {
                boolean create = false;

                Kontrahent kontrahent = DataBase.Instance().getKontrahent(idKontrahenta);
                int lp = zl.lp;
                // Year, month and day are taken from the formatted date; the month has one
                // subtracted before the lookup. For example, a formatted month of 3 is passed as
                // 2, matching the zero-based `GregorianCalendar.MONTH` values used when copying
                // tasks below.
                int rok = Integer.parseInt(Wlasciwosci.FORMAT_ROK.format(_dzienWybrany));
                int miesiac = Integer.parseInt(Wlasciwosci.FORMAT_MIESIAC.format(_dzienWybrany));
                int dzien = Integer.parseInt(Wlasciwosci.FORMAT_DZIEN.format(_dzienWybrany));

                // This lookup decides whether a visit already exists for this customer on that
                // day; only when it returns null is a task created.
                Zadanie z = DataBase.Instance().getZadanie(
                        rok,
                        miesiac - 1,
                        dzien,
                        kontrahent.ID,
                        RodzajZadania.WIZYTA,
                        StanZadania.ZAMKNIETE.getCode());
                int szablonId = 0;
                // The customer's own default template wins; a value of 0 or less falls back to the
                // user-level default template setting.
                szablonId = kontrahent.DomyslnySzablonZadania;
                if (szablonId <= 0) {
                    szablonId = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNY_SZABLON.getCode(),
                            Wlasciwosci.Instance().getWybranyHandlowiecID(),
                            Integer.class).intValue();
                }

                if (z == null) create = true;
                if (create) {
                    // The new task is open, marked as modified for synchronization, created now,
                    // and keeps the plan entry's `lp` as its order number.
                    Zadanie zadanie = new Zadanie("",
                            kontrahent.ID,
                            _dzienWybrany,
                            RodzajZadania.WIZYTA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(),
                            StanZadania.OTWARTE.getCode(),
                            StanSynchronizacji.ZMODYFIKOWANE.getCode(),
                            new Date(),
                            null, null, 0, 0, null, null, null, null, null, null, null, null, null, null, null, lp, "");

                    zadanie.powodZamkniecia = 0;

                    lk = DataBase.Instance().getAkcjeSzablonu(szablonId);

                    // Template actions are turned into new actions of this task: the guid is
                    // cleared, they are linked to the task's guid, the object id is reset, the
                    // state is set to new and they are marked modified, before being saved with
                    // the task.
                    for (Akcja a : lk) {
                        a.guid = "";
                        a.guidZadania = zadanie.guid;
                        a.idObiektu = 0;

                        a.stanAkcji = StanAkcji.NOWA.getCode();
                        a.stanSynchronizacji = StanSynchronizacji.ZMODYFIKOWANE.getCode();
                        a.utworzono = new Date();
                    }
                    zadanie.akcje = lk;
                    DataBase.Instance().dodajZadanie(zadanie);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Opens the date picker; the result arrives as `FILTRDAT_ACTIVITY_CODE` and moves
        // `_dzienWybrany`.
        if (item.getItemId() == R.id.azadaniaplan_miFiltrDat) {
            // filtr dat
            Intent i = new Intent(getApplicationContext(), AWyborDaty.class);
            i.putExtra("zakresWyboru", 1);
            startActivityForResult(i, FILTRDAT_ACTIVITY_CODE);
        }
        if (item.getItemId() == R.id.azadaniaplan_miZatwierdz) {

            // The confirm text is a format string filled with the chosen day; the answer comes
            // back to `dialogMsgHandler` as `ZADANIAPLAN_ZATWIERDZ`.
            String alertzatwierdz = getResources().getString(R.string.zadaniaPlan_alertZatwierdz);
            String dzien = Wlasciwosci.FORMAT_DATY.format(_dzienWybrany);
            String alerttxt = String.format(alertzatwierdz, dzien);

            FragmentManager fm = getSupportFragmentManager();
            DialogLayoutSimple.newInstance(
                    getResources().getString(R.string.dialogLayoutWybierz),
                    dialogMsgHandler,
                    alerttxt,
                    true,
                    true,
                    false,
                    DialogMessage.ZADANIAPLAN_ZATWIERDZ
            ).show(fm, DialogMessage.ZADANIAPLAN_ZATWIERDZ.toString());
        }
        if (item.getItemId() == R.id.azadaniaplan_miHelp) {
            // help !
            Intent intent = new Intent(getApplicationContext(), APomoc.class);
            intent.putExtra("link", Pomoc.Zadania.getA());
            startActivity(intent);
        }
        return false;
    }

    private void abTytul() {
        abTytul("");
    }

    /**
     * A blank or whitespace-only title is replaced by the default route-plan title. When the leave
     * flag is above 0, the title gets the "URLOP " prefix and the action bar a different
     * background.
     */
    private void abTytul(CharSequence tytul) {
        ActionBar ab = getSupportActionBar();

        if (tytul.toString().trim().equals("")) tytul = getText(R.string.zadania_diRoutePlan);

        if (DataBase.Instance().getUrlopFlag() > 0) {
            tytul = "URLOP " + tytul;
            ab.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_urlop));
        } else {
            ab.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background));
        }

        setTitle(tytul);
    }

    private void setupFab() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(lfabHandler);
        }
    }

    /**
     * Writes the day into the date strip; with `urlop` true the strip is red. The list loader
     * passes true whenever the plan is locked for editing.
     */
    private void refreshTitleDaty(Date dzien, boolean urlop) {
        TextView tv = (TextView) findViewById(R.id.zadaniaPlan_txtData);
        tv.setText(Wlasciwosci.FORMAT_DATY.format(dzien));

        if (urlop) {
            tv.setBackgroundColor(getResources().getColor(R.color.czerwony));
        } else {
            tv.setBackgroundColor(getResources().getColor(R.color.action_bar_background));
        }
    }

    /**
     * Marks the tapped row as selected; rows with an empty task guid return without further work.
     */
    public AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            ListView lv = (ListView) parent;
            selectedBaseAdapter.setSelectedPosition(position);
            ZadanieLayout tmpZadanieLayout = (ZadanieLayout) lv.getItemAtPosition(position);
            String guid = tmpZadanieLayout.guidzadania;
            int rodzajzadania = tmpZadanieLayout.rodzajzadania;
            int stanzadania = tmpZadanieLayout.stanzadania;

            if (guid.equals("")) return;

            if (rodzajzadania == RodzajZadania.WIZYTA.getCode()
                    || rodzajzadania == RodzajZadania.RAPORT_KASOWY.getCode()
                    || rodzajzadania == RodzajZadania.WYDATEK.getCode()
                ||  rodzajzadania == RodzajZadania.POCZATEK_PRACY.getCode()
                ||  rodzajzadania == RodzajZadania.KONIEC_PRACY.getCode()
                    ) {
            }
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ListView lv = (ListView) findViewById(R.id.zadaniaPlan_tlv);
        if (v.getId() == lv.getId()) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle("Opcje dla: " + ((ZadanieLayout) lv.getItemAtPosition(info.position)).lp);

            for (int i = 0; i < _menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, _menuItems[i]);
            }
        }
    }
    String[] _menuItems = {"Usuń"};

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        ListView lv = (ListView) findViewById(R.id.zadaniaPlan_tlv);
        ZadanieLayout zadanielayout = (ZadanieLayout) lv.getItemAtPosition(info.position);
        String guid = zadanielayout.guidzadania;

        if (menuItemIndex == 0) {

            DL_PHZadaniePlan.usunZadaniePlan(guid);
            listZadaniaPlanLoadData();
        }

        return true;
    }

    /**
     * Reorders entries after a drag from position `from` to `to`. The database is told which
     * neighbouring rows lie between the two positions and in which direction to shift them, and
     * then the list is reloaded.
     */
    private TouchListView.DropListener onDrop =
            new TouchListView.DropListener() {
                @Override
                public void drop(int from, int to) {

                    ZadanieLayout fromzadanielayout = (ZadanieLayout) selectedBaseAdapter.getItem(from);
                    ZadanieLayout tozadanielayout = (ZadanieLayout) selectedBaseAdapter.getItem(to);

                    // The `lp` passed on is read from the plan row at the target position's guid,
                    // not the dragged one.
                    Zadanie zadaniefrom = DataBase.Instance().getZadaniePlan(tozadanielayout.guidzadania);

                    String warunek = "";
                    int step = 0;
                    // Dragging upward (`to < from`) passes step 1 and selects rows from the
                    // target's order up to, but not including, the dragged row's. Dragging
                    // downward passes step -1 and selects rows after the dragged row's order up to
                    // and including the target's. For example, from 1 to 4 gives `to - from = 3`,
                    // so step is -1.
                    if (to - from < 0) {
                        step = 1;
                        warunek = " kolejnosc >= (select kolejnosc from phrpdzienkontrahent where guid = '" + tozadanielayout.guidzadania + "') ";
                        warunek += " and kolejnosc < (select kolejnosc from phrpdzienkontrahent where guid = '" + fromzadanielayout.guidzadania + "')";
                    } else {
                        step = -1;
                        warunek = " kolejnosc > (select kolejnosc from phrpdzienkontrahent where guid = '" + fromzadanielayout.guidzadania + "') ";
                        warunek += " and kolejnosc <= (select kolejnosc from phrpdzienkontrahent where guid = '" + tozadanielayout.guidzadania + "')";
                    }

                    DataBase.Instance().sortZadaniaPlan(fromzadanielayout.guidzadania, zadaniefrom.lp, step, warunek, fromzadanielayout.guidnadrzednego);
                    listZadaniaPlanLoadData();
                    System.out.println("azadania: onDrop from: " + from + " to: " + to);
                }
            };

    /**
     * Removes the swiped entry from the adapter only; nothing is written to the database here.
     */
    private TouchListView.RemoveListener onRemove =
            new TouchListView.RemoveListener() {
                @Override
                public void remove(int which) {

                    selectedBaseAdapter.remove(selectedBaseAdapter.getItem(which));
                    System.out.println("azadania: onRemove which: " + which);
                }
            };


    private int _rodzajZadania = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle extras = null;
        int modifier = 0;
        try {
            // Extras are read in a guarded step; the branches below read them only after a
            // positive result code.
            extras = data.getExtras();
        } catch (Exception e) {
        }

        switch (requestCode) {
            // The picker returns an hour offset that is added to the current time; for example, a
            // modifier of 24 gives the same clock time tomorrow. That moment becomes the planned
            // day.
            case FILTRDAT_ACTIVITY_CODE:
                if (resultCode == RESULT_OK) {
                    GregorianCalendar gc = new GregorianCalendar();
                    modifier = extras.getInt("lastUsedDatyDzienModifier");
                    gc.add(GregorianCalendar.HOUR, modifier);

                    _dzienWybrany = gc.getTime();
                    listZadaniaPlanLoadData();
                }
                break;

            case WYBOR_SZABLON:
                if (resultCode == RESULT_OK) {
                    String dni = "";
                    int dziensel = 0;

                    // The picker returns a weekday bit mask, which selects the customers due for
                    // visits and is ordered by the user's sort setting.
                    dziensel = extras.getInt("dzienTygodnia");

                    // maska bitowa dni tygodnia: bit 0 = poniedziałek ... bit 6 = niedziela
                    if (dziensel != 0) {
                        dni += ((dziensel & 1) > 0) ? "Pon " : "";
                        dni += ((dziensel & 2) > 0) ? "Wt " : "";
                        dni += ((dziensel & 4) > 0) ? "Śr " : "";
                        dni += ((dziensel & 8) > 0) ? "Czw " : "";
                        dni += ((dziensel & 0x10) > 0) ? "Pią " : "";
                        dni += ((dziensel & 0x20) > 0) ? "Sob " : "";
                        dni += ((dziensel & 0x40) > 0) ? "Nie" : "";
                    }

                    int sortowanie = Wlasciwosci.Instance().getSortowanieKontrahentow();
                    Cursor cu = DataBase.Instance().getKontrahenciDoWizyt(dziensel, sortowanie);
                    ArrayList<Kontrahent> lstk = new ArrayList<Kontrahent>();
                    boolean juzsa = false;
                    // Only the id and default template are kept from each row, so the cursor can
                    // be released before the plan inserts run.
                    for (juzsa = cu.moveToFirst(); juzsa; juzsa = cu.moveToNext()) {
                        Kontrahent k = new Kontrahent();
                        k.ID = cu.getInt(cu.getColumnIndex("id"));
                        k.DomyslnySzablonZadania = cu.getInt(cu.getColumnIndex("domyslnyszablonzadania"));
                        lstk.add(k);
                    }

                    DataBase.Instance().cursorRelease(cu);

                    // Each selected customer becomes a visit entry on `_dzienWybrany`, and the
                    // list is reloaded after each insert.
                    for (Kontrahent k : lstk) {
                        DL_PHZadaniePlan.dodajZadaniePlan("" + k.ID, RodzajZadania.WIZYTA.getCode(), _dzienWybrany);

                        listZadaniaPlanLoadData();
                    }
                }

                break;

            // Copies the plan of another day into `_dzienWybrany`. The picked moment is compared
            // with the planned day by year, month and day of month, and copying onto the same day
            // only shows a warning.
            case WYBOR_DATY_RP:
                if (resultCode == RESULT_OK) {
                    GregorianCalendar gc = new GregorianCalendar();

                    modifier = extras.getInt("lastUsedDatyDzienModifier");
                    gc.add(GregorianCalendar.HOUR, modifier);
                    int rok = gc.get(GregorianCalendar.YEAR);
                    int mies = gc.get(GregorianCalendar.MONTH);
                    int dzien = gc.get(GregorianCalendar.DAY_OF_MONTH);
                    Date nowa = gc.getTime();
                    gc.setTime(_dzienWybrany);

                    if (rok == gc.get(GregorianCalendar.YEAR) &&
                            mies == gc.get(GregorianCalendar.MONTH) &&
                            dzien == gc.get(GregorianCalendar.DAY_OF_MONTH)) {

                        FragmentManager fm = getSupportFragmentManager();
                        DialogLayoutSimple.newInstance(
                                getResources().getString(R.string.dialogLayoutUwaga),
                                dialogMsgHandler,
                                "Kopiowanie na ten sam dzien nie jest dozwolone!",
                                true,
                                false,
                                false,
                                DialogMessage.NONE
                        ).show(fm, DialogMessage.NONE.toString());
                    } else {
                        String strFiltr = "";
                        // The source day's plan entries are read with a same-day filter, and each
                        // customer is re-added as a visit on the planned day.
                        strFiltr = " and datetime(z.data) >= datetime('" + Wlasciwosci.FORMAT_DATY.format(nowa) + "')";
                        strFiltr += " and datetime(z.data) <= datetime('" + Wlasciwosci.FORMAT_DATY.format(nowa) + "') ";

                        ArrayList<ZadanieLayout> lstzl = DL_PHZadaniePlan.getZadaniaPlan(strFiltr + "");
                        for (ZadanieLayout zl : lstzl) {
                            DL_PHZadaniePlan.dodajZadaniePlan("" + zl.idKontrahenta, RodzajZadania.WIZYTA.getCode(), _dzienWybrany);

                            listZadaniaPlanLoadData();
                        }
                    }
                }
                break;

            // Like the branch above, but the source is the real visit tasks of the picked day
            // rather than its plan entries. The zero-based month from `GregorianCalendar` is
            // passed as is.
            case WYBOR_DATY_ZADANIE:
                if (resultCode == RESULT_OK) {
                    GregorianCalendar gc = new GregorianCalendar();

                    modifier = extras.getInt("lastUsedDatyDzienModifier");
                    gc.add(GregorianCalendar.HOUR, modifier);
                    int rok = gc.get(GregorianCalendar.YEAR);
                    int mies = gc.get(GregorianCalendar.MONTH);
                    int dzien = gc.get(GregorianCalendar.DAY_OF_MONTH);
                    gc.setTime(_dzienWybrany);

                    if (rok == gc.get(GregorianCalendar.YEAR) &&
                            mies == gc.get(GregorianCalendar.MONTH) &&
                            dzien == gc.get(GregorianCalendar.DAY_OF_MONTH)) {

                        FragmentManager fm = getSupportFragmentManager();
                        DialogLayoutSimple.newInstance(
                                getResources().getString(R.string.dialogLayoutUwaga),
                                dialogMsgHandler,
                                "Kopiowanie na ten sam dzien nie jest dozwolone!",
                                true,
                                false,
                                false,
                                DialogMessage.NONE
                        ).show(fm, DialogMessage.NONE.toString());
                    } else {
                        for (Object z : DataBase.Instance().getZadania(rok, mies, dzien, RodzajZadania.WIZYTA)) {
                            DL_PHZadaniePlan.dodajZadaniePlan("" + ((Zadanie) z).idKontrahenta, RodzajZadania.WIZYTA.getCode(), _dzienWybrany);

                            listZadaniaPlanLoadData();
                        }
                    }
                }
                break;

            // A cancelled customer pick only shows a toast. A confirmed pick is added as a visit
            // entry when the returned command is the `nowyRoutePlan` value sent with the request.
            case WYBOR_KONTRAHENTA:
                if (resultCode == RESULT_CANCELED) {
                    Debug.Toast(this, "WYBOR_KONTRAHENTA: CANCELED");
                } else if (resultCode == RESULT_OK) {
                    String idKontrahenta = extras.getString("idKontrahenta");
                    String cmd = extras.getString("cmd");
                    if (cmd.equals("nowyRoutePlan")) {
                        DL_PHZadaniePlan.dodajZadaniePlan(idKontrahenta, RodzajZadania.WIZYTA.getCode(), _dzienWybrany);
                        listZadaniaPlanLoadData();
                    }

                }
                break;
            default:
                // Any other request code only reloads the list.
                listZadaniaPlanLoadData();
        }
    }

    /**
     * Rebuilds the list for `_dzienWybrany` and sets the screen's editing mode from the state of
     * the day's first entry.
     */
    private void listZadaniaPlanLoadData() {
        try {
            String strFiltr = "";
            strFiltr = " and datetime(z.data) >= datetime('" + Wlasciwosci.FORMAT_DATY.format(_dzienWybrany) + "')";
            strFiltr += " and datetime(z.data) <= datetime('" + Wlasciwosci.FORMAT_DATY.format(_dzienWybrany) + "') ";

            ArrayList daneZadaniaPlan = DL_PHZadaniePlan.getZadaniaPlan(strFiltr + "");

            int[] viewIds = new int[]{
                    R.id.zadania_list_opis_dodatkowy,
                    R.id.zadania_list_typ,
                    R.id.zadania_list_adres,
                    R.id.zadania_list_nazwa,
                    R.id.zadania_list_data_rok,
                    R.id.zadania_list_data_miesiac,
                    R.id.zadania_list_data_dzien,
                    R.id.zadania_list_typ_zdarzenia_icon,
                    R.id.zadania_list_icon2,
                    R.id.zadania_list_nazwa_krotka
            };

            // A new adapter is made on every load. If building it throws, the error is saved to a
            // file and `selectedBaseAdapter` keeps its previous value for `setAdapter`.
            try {
                selectedBaseAdapter =
                        new SelectedBaseAdapter<ZadanieLayout>(
                                this,
                                daneZadaniaPlan,
                                null,
                                viewIds,
                                R.layout.zadania_list);
            } catch (Exception e) {
                RawFile rf = new RawFile();
                rf.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIAPLAN, this.toString(), e);
            }


            TouchListView tlv = (TouchListView) findViewById(R.id.zadaniaPlan_tlv);
            tlv.setAdapter(selectedBaseAdapter);

            // Posted so it runs after the list has taken the new adapter; it scrolls to the last
            // row.
            tlv.post(new Runnable() {
                @Override
                public void run() {
                    ((TouchListView) findViewById(R.id.zadaniaPlan_tlv)).setSelection(
                            ((TouchListView) findViewById(R.id.zadaniaPlan_tlv)).getCount() - 1);
                }
            });

            // The state of the first entry stands for the whole day; with an empty list the state
            // stays 0 and goes through the same comparison.
            int stanZadania = 0;
            if (daneZadaniaPlan.size() > 0) {
                ZadanieLayout zlt = (ZadanieLayout) daneZadaniaPlan.get(0);
                stanZadania = zlt.stanzadania;
            }
            boolean edycja = true;
            try {
                // A state above `PLANWPROWADZONY` locks the plan. It hides the confirm item, the
                // long-press menu and the FAB, detaches the drag and swipe listeners, and turns
                // the date strip red; otherwise all of these are restored.
                if (stanZadania > StanZadania.PLANWPROWADZONY.getCode()) edycja = false;

                if (!edycja) {
                    _miZatwierdz.setVisible(false);
                    unregisterForContextMenu(tlv);

                    FloatingActionButton fab = ((FloatingActionButton) findViewById(R.id.fab));

                    if (fab != null) fab.setVisibility(View.GONE);

                    tlv.setDropListener(null);
                    tlv.setRemoveListener(null);

                    refreshTitleDaty(_dzienWybrany, true);
                } else {
                    _miZatwierdz.setVisible(true);
                    registerForContextMenu(tlv);

                    FloatingActionButton fab = ((FloatingActionButton) findViewById(R.id.fab));

                    if (fab != null) fab.setVisibility(View.VISIBLE);

                    tlv.setDropListener(onDrop);
                    tlv.setRemoveListener(onRemove);
                    refreshTitleDaty(_dzienWybrany, false);
                }
            } catch (Exception e) {
            }
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

}
