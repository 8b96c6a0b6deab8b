package els.android.asent.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.commonsware.cwac.tlv.TouchListView;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Adapter.IconTextAdapter;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHZadanie;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Dialog.DialogLayoutEdit;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.IconTextDialog;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Van;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;
import els.android.asent.Service.SGPS;
import els.android.asent.Service.SGPSSync;
import els.android.asent.SmartB2B.AZadanieLoginKontrahenta;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Main task-list screen. Depending on the selected user, it switches between the SmartB2B path,
 * which goes straight into one visit, and the ordinary day/period task list.
 */
public class AZadania extends AppCompatActivity {

    private Date _dzienDo;
    private Date _dzienOd;
    private Menu _menu;
    private Date _okresDo;
    private Date _okresOd;
    private ListView drawerListView;
    private boolean _dzien;
    private boolean _okres;
    TextWatcher filtrHandler;
    private boolean _reset;
    private boolean _checkVersion;
    public AdapterView.OnItemClickListener listAnkietaSzybkaItemClick;
    public AdapterView.OnItemClickListener listItemClick;
    public AdapterView.OnItemLongClickListener listItemLongClick;

    private Handler dialogMsgHandler;

    private boolean _hasloOK;
    private int _lastUsedDatyDzienModifier;

    IconTextDialog[] ibExitItems;

    /**
     * If building the adapter throws, the error is recorded and the list gets a null adapter, so
     * it shows nothing. An SQLException from loading the data propagates to the caller.
     */
    private void listAnkietaSzybkaLoadData() {
        Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listAnkietaSzybkaLoadData start");

        try {
            @SuppressWarnings("rawtypes")
            ArrayList list ;
            Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listAnkietaSzybkaLoadData getZadania start");
            list = DL_PHZadanie.getAnkietaSzybka();
            Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listAnkietaSzybkaLoadData getZadania stop");

            SelectedBaseAdapter adapter = null;
            int[] to = new int[]{R.id.zadania_list_opis_dodatkowy, R.id.zadania_list_typ, R.id.zadania_list_adres, R.id.zadania_list_nazwa, R.id.zadania_list_data_rok, R.id.zadania_list_data_miesiac, R.id.zadania_list_data_dzien, R.id.zadania_list_typ_zdarzenia_icon, R.id.zadania_list_icon2, R.id.zadania_list_nazwa_krotka};
            try {
                adapter = new SelectedBaseAdapter(this,
                        list, null,
                        to,
                        R.layout.zadania_list,
                        null
                );
            } catch (Exception ex) {
                new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
            }
            Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listAnkietaSzybkaLoadData 2");
            ((ListView) this.findViewById(R.id.ankieta_szybka)).setAdapter(adapter);
            Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listAnkietaSzybkaLoadData 3");
        } catch (SQLException ex) {
            throw ex;
        }
        Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listAnkietaSzybkaLoadData stop");
    }

    /**
     * The drawer item order depends on whether the user is a driver (idKierowcy > 0), on the sync
     * setting and on the route-plan setting, so an item's position is not fixed. Anything keyed on
     * position has to apply the same conditions in the same order. The result is also kept in
     * ibExitItems.
     */
    private IconTextDialog[] loadExitItems() {
        List<IconTextDialog> dialogList = new ArrayList<IconTextDialog>();

		// If the selected user or its driver id cannot be read, this stays 0 and the user gets the
		// non-driver items.
		int idKierowcy = 0;
		try {
			idKierowcy = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).IDKierowcy;
		} catch (Exception e) {
		}

        if (!DataBase.Instance().getBezSynchronizacji()) {
            dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diLaczenie), getResources().getDrawable(R.drawable.ic_action_laczenie)));
        }
		if (idKierowcy <= 0) {
			try {
				dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diRaporty), getResources().getDrawable(R.drawable.ic_action_raporty2)));
			} catch (Exception e) {
			}
		}
        dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diWiadomosci), getResources().getDrawable(R.drawable.ic_action_wiadomosc)));
		if (idKierowcy > 0) {
			try {
				dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diPrzyjeteOpakowania), getResources().getDrawable(R.drawable.ic_action_opakowania)));
			} catch (Exception e) {
			}
		}
        if (idKierowcy <= 0) {
            try {
                dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diKopiowanieWizyt), getResources().getDrawable(R.drawable.ic_action_kopiowanie_wizyt)));
            } catch (Exception e) {}
        }
        boolean planTrasy = false;
        // Any failure reading the setting leaves planTrasy false. The route plan then appears only
        // for non-drivers and only when the setting is above 0.
        try {
            int n = DL_PHKU.Get_By_Numer(PHKU.DOSTEPNOSC_PLANU_TRASY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            planTrasy = n > 0;
        } catch (Exception e) {}
        if (planTrasy) {
			if (idKierowcy <= 0) {
				try {
					dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diRoutePlan), getResources().getDrawable(R.drawable.ic_action_route_plan)));
				} catch (Exception e) {
				}
			}
        }
		if (idKierowcy <= 0) {
			try {
				dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diImportZdjec), getResources().getDrawable(R.drawable.ic_action_aparat)));
			} catch (Exception e) {
			}
		}
        dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diKonfiguracja), getResources().getDrawable(R.drawable.ic_action_konfiguracja)));
        dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diPomoc), getResources().getDrawable(R.drawable.ic_action_pomoc2)));
        dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diKoniecPracy), getResources().getDrawable(R.drawable.ic_action_koniec_pracy)));

        ibExitItems = dialogList.toArray(new IconTextDialog[dialogList.size()]);
        return ibExitItems;

    }

    private LocationManager locationManager;

    private IconTextDialog[] loadRaportItems() {
        ArrayList<IconTextDialog> list = new ArrayList<>();

        // Labels carry two leading spaces to separate the text from the icon. "Anuluj" stays last.
        IconTextDialog it = new IconTextDialog("  Raport kasowy", getResources().getDrawable(R.drawable.raport_kasowy_48dp));
        list.add(it);

        it = new IconTextDialog("  Wydatek", getResources().getDrawable(R.drawable.wydatek_48dp));
        list.add(it);

        it = new IconTextDialog("  Tankowanie", getResources().getDrawable(R.drawable.tankowanie_48dp));
        list.add(it);

        it = new IconTextDialog("  Początek pracy", getResources().getDrawable(R.drawable.poczatek_pracy_48dp));
        list.add(it);

        it = new IconTextDialog("  Koniec pracy", getResources().getDrawable(R.drawable.koniec_pracy_48dp));
        list.add(it);

        it = new IconTextDialog("  Anuluj", getResources().getDrawable(R.drawable.ic_action_komunikat_anuluj));
        list.add(it);

        IconTextDialog[] tabIt = new IconTextDialog[list.size()];
        return list.toArray(tabIt);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While position logging is on, Back is consumed so this screen cannot be left with it.
        // All other keys keep their default handling.
        if (Wlasciwosci.Instance().getWybranyHandlowiec(this.getApplicationContext()).logowaniePolozenia()) { // zablokowanie klawiatury jeżeli ustawione logowanie pozycji
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true; // Do Nothing
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}

    private void dialogWymaganaSynchronizacja() {
        ArrayAdapter<CharSequence> adapter;
        adapter = new ArrayAdapter<>(this,
                R.layout.alert_list_item,
                android.R.id.text1, wymaganaSynchronizacjaItems);

        // The list shows wymaganaSynchronizacjaItems. The choice comes back through
        // dialogMsgHandler under ZADANIA_WYMAGANA_SYNCHRONIZACJA.
        final FragmentManager fm = this.getSupportFragmentManager();
        DialogLayoutList.newInstance(getResources().getString(R.string.dialogLayoutWybierz), dialogMsgHandler, getResources().getString(R.string.zadania_alert_wymaganaSynchronizacja), adapter, DialogMessage.ZADANIA_WYMAGANA_SYNCHRONIZACJA)
                .show(fm, DialogMessage.ZADANIA_WYMAGANA_SYNCHRONIZACJA.toString());
    }

    private void dialogRaport() {
        loadRaportItems();
        IconTextAdapter adapter = new IconTextAdapter(this, loadRaportItems());

        final FragmentManager fm = this.getSupportFragmentManager();
        // The report dialog has no message text. The chosen item comes back through
        // dialogMsgHandler under ZADANIA_RAPORT.
        DialogLayoutList.newInstance(getResources().getString(R.string.zadania_alert_wybierz), dialogMsgHandler, "", adapter, DialogMessage.ZADANIA_RAPORT)
                .show(fm, DialogMessage.ZADANIA_RAPORT.toString());
    }

    private void synchronizacja() {
        String hasloOnline = DL_PHKU.Get_By_Numer(PHKU.HASLO_ZABEZPIECZAJACE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class).toString();
        // The password check passes when no online password is set, when the entered password
        // matches it after trimming, or on SmartB2B. Otherwise the password dialog is shown and no
        // synchronization starts.
        if (hasloOnline.trim().equals("") || hasloOnline.trim().equals(DataBase.Instance().getWprowadzoneHasloZabezpieczajace().trim()) || Wlasciwosci.Instance().czySmartB2B()) {
            _hasloOK = true;
        }

        if (!_hasloOK) {
            final FragmentManager fm = this.getSupportFragmentManager();
            DialogLayoutEdit.newInstance(getResources().getString(R.string.zadania_alert_haslo_tytul), dialogMsgHandler, getResources().getString(R.string.zadania_alert_haslo_komunikat), "", InputType.TYPE_TEXT_VARIATION_PASSWORD, DialogMessage.ZADANIA_HASLO)
                    .show(fm, DialogMessage.ZADANIA_HASLO.toString());
        } else {
            // The timestamp is stored before the synchronization activity is started, so it is
            // written even if starting it fails below.
            DataBase.Instance().setOstatniaSynchronizacja(new Date().getTime());

            try {
                // The version is sent only when _checkVersion is set. Otherwise the "checkVersion"
                // extra is an empty string.
                String version = "";
                if (_checkVersion) {
                    version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                }

                Intent intent = new Intent(getApplicationContext(), ASynchronizacja.class);
                RodzajSynchronizacji rs;
                if (_reset == true)
                    rs = RodzajSynchronizacji.RESET;
                else
                    rs = RodzajSynchronizacji.ZWYKLA;

                // The "reset" extra carries the code of RESET when _reset is set, and of ZWYKLA
                // otherwise.
                intent.putExtra("reset", rs.getCode());
                intent.putExtra("checkVersion", version);
                // Request code 8 identifies the synchronization result.
                startActivityForResult(intent, 8);
            } catch (Exception ex) {
                new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
            }
        }
        // The flag is cleared at the end of every call. A true value set before the call therefore
        // admits exactly one synchronization.
        _hasloOK = false;
    }

    private final ArrayList<CharSequence> wymaganaSynchronizacjaItems;

    /**
     * Runs once initial synchronization has finished. Without a van for the selected user, it logs
     * the error, shows the missing-user dialog and returns before the drawer, GPS services and
     * task list are set up.
     */
    private void zakonczonoInicjalnaSynchronizacje() {
        boolean error = false;

        int id = Wlasciwosci.Instance().getWybranyHandlowiecID();
        Van phVan = DataBase.Instance().getVan(id);
        if (phVan == null) {
            error = true;
            String msgs[] = {"AZadania zakInitSync getVan id: " + id, "Brak VANa!!!"};
            new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO, msgs);
        }

        if (error) {
            final FragmentManager fm = this.getSupportFragmentManager();
            DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
                    getResources().getString(R.string.zadania_alert_brak_PH),
                    true, false, false,
                    DialogMessage.ZADANIA_BRAK_PH).show(fm, DialogMessage.ZADANIA_BRAK_PH.toString());
            return;
        }

        IconTextAdapter adapter = new IconTextAdapter(this, loadExitItems(), R.layout.icontextdrawer);
        drawerListView.setAdapter(adapter);
        ustalWidocznoscDlaKierowcy();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).logowaniePolozenia() && !Wlasciwosci.Instance().czySmartB2B()) {
            // Any location mode other than 1 leads to the GPS prompt, and the GPS services are not
            // started in that case.
            if (Tools.Instance().getLocationMode(getApplicationContext()) != 1) {
                pytajGPS();
            } else {
                // GPS działa
                Intent intentSGPS = new Intent(this, SGPS.class);
                intentSGPS.putExtra("PHID", Wlasciwosci.Instance().getWybranyHandlowiecID());
                startService(intentSGPS);
                Debug.Debug(Debug.DEBUG_TAG_LOCATION, "startService SGPS");

                Intent intent = new Intent(getApplicationContext(), SGPSSync.class);
                // Passes a fixed "okres" of 10 to SGPSSync together with the user id.
                intent.putExtra("okres", 10);
                intent.putExtra("PHID", Wlasciwosci.Instance().getWybranyHandlowiecID());
                startService(intent);
            }
        }

        // The goods cache is reset before reloading so items from a previously selected user do
        // not remain.
        Wlasciwosci.Instance().resetWszystkieTowary();
        ladujTowary();

        setWlasciwosci();

        if (Wlasciwosci.Instance().czySmartB2B()) {
            // B2B
            if (Wlasciwosci.Instance().getWybranyKontrahent() == null) {
                Intent intent = new Intent(getApplicationContext(), AZadanieLoginKontrahenta.class);
                startActivityForResult(intent, 13); // login kontrahenta do B2B
            } else {
                // dodanie zadania do B2B i wejscie do zadania
                GregorianCalendar cal = new GregorianCalendar();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                String guid;
                boolean add;

                ArrayList<Akcja> akcje = new ArrayList<Akcja>();
                Akcja akcja = new Akcja();
                akcja.rodzaj = RodzajAkcji.ZAMOWIENIE.getCode();
                akcja.wymagana = 0;
                akcje.add(akcja);

                // Today's visit for the customer is reused only when it exists and is not closed.
                // Otherwise a new visit is created with a single non-required order action.
                Zadanie zadanie = DataBase.Instance().getZadanie(year, month, day, Wlasciwosci.Instance().getWybranyKontrahent().ID, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());

                add = true;
                guid = "";
                if (zadanie != null && zadanie.stan != StanZadania.ZAMKNIETE.getCode()) {
                    guid = zadanie.guid;
                    add = false;
                }
                // dodawanie zadania do B2B
                if (add) {
                    guid = DataBase.Instance().dodajZadanie(Wlasciwosci.Instance().getWybranyKontrahent().ID, RodzajZadania.WIZYTA.getCode(), year, month, day, akcje);
                }

                try {
                    Intent intent = new Intent(getApplicationContext(), ASzczegolyZadania.class);
                    intent.putExtra("guidZadania", guid);
                    intent.putExtra("idKontrahenta", "");
                    startActivityForResult(intent, 2);    // szczegoly zadania
                } catch (Exception ex) {
                    new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
                }
            }

        } else {
            okresowyImportWTle();
            abTytul();

            EditText filtrET;

            filtrET = (EditText) findViewById(R.id.zadania_filtr);
            filtrET.addTextChangedListener(filtrHandler);

            // The user's warehouse is taken only when this setting equals exactly 1. Any other
            // value gives 0.
            int wybieranieMagId = DL_PHKU.Get_By_Numer(PHKU.WYBIERANIE_MAGAZYNU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            boolean wM = wybieranieMagId == 1;
            int idMag;
            if (wM) {
                idMag = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).IDMagazynu;
            } else {
                idMag = 0;
            }
            TouchListView tlv = (TouchListView) this.findViewById(R.id.zadania_tlv);
            tlv.setOnItemClickListener(listItemClick);
            tlv.setLongClickable(true);
            tlv.setOnItemLongClickListener(this.listItemLongClick);

            ListView lv = (ListView) this.findViewById(R.id.ankieta_szybka);
            lv.setOnItemClickListener(listAnkietaSzybkaItemClick);

            // Both bounds start as today. usunCzasOdDo then widens them to the whole day, and the
            // period begins equal to that day.
            _dzienOd = new Date();
            _dzienDo = new Date();

            usunCzasOdDo();

            _okresOd = _dzienOd;
            _okresDo = _dzienDo;

            _okres = false;
            _dzien = true;
            refreshTitleDaty();
            _lastUsedDatyDzienModifier = 0;
            listZadaniaLoadData(_lastUsedDatyDzienModifier);
        }
    }

    private String checkAnkietaAutomatyczna(String idKontrahenta) {
        return DataBase.Instance().ankietaAutomatyczna(idKontrahenta);
    }

    private void setWlasciwosci() {
        if (DataBase.Instance().getWibracja()) {
            // Vibration is set to 150 when enabled in the database and to 0 otherwise.
            Wlasciwosci.Instance().setVibratorAck(150);
        }else{
            Wlasciwosci.Instance().setVibratorAck(0);
        }
    }

    /**
     * Switches to the active icon and the red drawer frame when at least one document waits for
     * checking. Icons are applied only once the options menu exists.
     */
    private void sprawdzCzySaZamDoPotwierdzenia() {
        int ilosc = DataBase.Instance().getDokumentyDoSprawdzeniaCount();
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_sprawdzenie_dokumentu);
        Drawable drawableRamka = getResources().getDrawable(R.drawable.ic_action_menu_boczne);
        if (ilosc > 0) {
            drawable = getResources().getDrawable(R.drawable.ic_action_sprawdzenie_dokumentu_aktywny);
            drawableRamka = getResources().getDrawable(R.drawable.ic_action_menu_boczne_czerwony);
        }
        if (_menu != null) {
            MenuItem miAboutEdit = _menu.findItem(R.id.zadania_miOverflow);
            MenuItem miAboutQuestion = _menu.findItem(R.id.zadania_miSprawdzZamowienie);
            miAboutEdit.setIcon(drawableRamka);
            miAboutQuestion.setIcon(drawable);
        }
    }

    /**
     * Korekta czasow dla pobierania zadan
     */
    public void usunCzasOdDo() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(_dzienOd.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        _dzienOd = cal.getTime();

        cal.setTimeInMillis(_dzienDo.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);

        _dzienDo = cal.getTime();
    }

    /**
     * A failed lookup leaves the address empty, and then no mail is sent. The GPS warning dialog
     * is shown either way.
     */
    private void pytajGPS() {
        String email = "";
            // Any exception reading the notification address is ignored.
            try {
                email = DL_PHKU.Get_By_Numer(PHKU.POWIADOMIENIE_O_WYLACZONYM_GPS.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class);
            } catch(Exception ex) {}

        if (!email.trim().equals("")) {
            DataBase.Instance().powiadomMailem(email, "GPS");
        }

        final FragmentManager fm = this.getSupportFragmentManager();
        DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
                getResources().getString(R.string.zadania_alert_brak_GPS),
                true, true, false,
                DialogMessage.ZADANIA_BRAK_GPS).show(fm, DialogMessage.ZADANIA_BRAK_GPS.toString());
    }

}
