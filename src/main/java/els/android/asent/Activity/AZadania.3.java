package els.android.asent.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.tlv.TouchListView;

import els.android.asent.ActivityConfig.AKonfiguracja;
import els.android.asent.ActivityConfig.ASerwisPrzedstawicielBox;
import els.android.asent.Adapter.IconTextAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.Konfiguracja;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.TowarList;
import els.android.asent.R;
import els.android.asent.Service.SGPS;
import els.android.asent.Service.SGPSSync;
import els.android.asent.Service.SImportSync;
import els.android.asent.SmartB2B.AZadanieLoginKontrahenta;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class AZadania extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private ActionBarDrawerToggle actionBarDrawerToggle;

    /**
     * Runs the chosen menu action first, then closes the drawer.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {
            menuClick(position);
            drawerLayout.closeDrawer(drawerListView);
        }
    }

    private Date _dzienOd;
    private Date _dzienDo;
    private Date _okresOd;
    private Date _okresDo;
    private boolean _dzien;
    private boolean _okres;

    private boolean _reset;
    private boolean _checkVersion;

    private int _lastUsedDatyDzienModifier;
    private LocationManager locationManager;

    Handler handlerTimer;
    Runnable r;
    ProgressDialog m_dialog;

    private FloatingActionButton _fab;

    View.OnClickListener lfabHandler;
    TextWatcher filtrHandler;
    private Handler dialogMsgHandler;
    public AdapterView.OnItemClickListener listAnkietaSzybkaItemClick;
    public AdapterView.OnItemClickListener listItemClick;
    public AdapterView.OnItemLongClickListener listItemLongClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //zawsze po polsku
        Locale locale = new Locale("pl");
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources()
                .updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());

        Settings.System.putInt(getContentResolver(),Settings.Global.AUTO_TIME, 1);

        setContentView(R.layout.zadania);

        // Stays empty if the package lookup fails, so any non-empty expected version counts as a
        // mismatch.
        String installedVersion = "";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            installedVersion = pInfo.versionName;
        }
        catch (Exception ex){ }

        drawerListView = (ListView) findViewById(R.id.left_drawer);
        IconTextAdapter itadapter = new IconTextAdapter(this, loadExitItems(),R.layout.icontextdrawer);
        drawerListView.setAdapter(itadapter);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // On both open and close the action bar title is refreshed and the options menu is rebuilt
        // to match the drawer state.
        actionBarDrawerToggle =new ActionBarDrawerToggle(this, drawerLayout,R.drawable.ic_action_menu_glowne2,R.string.zadania_menu,R.string.zadania_planPracy) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                abTytul();
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                abTytul();
                invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_menu_glowne2);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Set the list's click listener
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());

        LinearLayout filtrLaout=(LinearLayout)findViewById(R.id.zadania_LL_filtr);
        filtrLaout.setVisibility(View.GONE);

        // The flag is turned into text so it can be compared with "1". Any other value, 0
        // included, falls through to the configuration branch.
        String sync = DataBase.Instance().getKoniecznaSynchronizacjaFlag()+"";
        Debug.Debug(Debug.DEBUG_TAG_INFO,"AZadania onCreate() updater: "+sync);
        if (sync.equals("1")) {
            // The flag is cleared before synchronising, so the next onCreate does not start
            // another forced synchronisation.
            DataBase.Instance().setKoniecznaSynchronizacjaFlag(0);
            // Box installs synchronise without the version check. All others check the version
            // too.
            if(Wlasciwosci.Instance().czyBox()) {
                Debug.Debug(Debug.DEBUG_TAG_INFO,"AZadania onCreate() synchronizacja(true,false) ");
                _reset=true;
                try{
                    // A reset is requested only when no token is stored. If reading the token
                    // throws, _reset keeps its default of true.
                    _reset = (DataBase.Instance().getLastToken().trim().equals("") ? true : false);
                }catch(Exception ex){};
                _checkVersion=false;
                synchronizacja();
            }else {
                Debug.Debug(Debug.DEBUG_TAG_INFO,"AZadania onCreate() synchronizacja(true,true) ");
                _reset=true;
                try{
                    _reset = (DataBase.Instance().getLastToken().trim().equals("") ? true : false);
                }catch(Exception ex){};
                _checkVersion=true;
                synchronizacja();
            }
        } else {
            //konfiguracja
            String[] val = Konfiguracja.Instance().aktualnaKonfiguracja(getApplicationContext());
            // A config id starting with "-" means the user still has to log in. substring(1)
            // strips only the leading minus, so "-42" is passed on as "42".
            if (val[2].startsWith("-")) {
                //id konfiguracji ujemne - przekieruj do dialogu logowania
                try {
                    // SmartB2B skips the login screens and goes straight into a full
                    // synchronisation with reset and version check.
                    if(Wlasciwosci.Instance().czySmartB2B()==true){
                        _reset=true;
                        _checkVersion=true;
                        synchronizacja();
                    } else if (Wlasciwosci.Instance().czyBox() == true) {
                        Intent intent = new Intent(getApplicationContext(), ASerwisPrzedstawicielBox.class);
                        intent.putExtra("ip", val[0]);
                        intent.putExtra("port", val[1]);
                        intent.putExtra("id", val[2].substring(1));
                        intent.putExtra("ipalt", val[3]);
                        intent.putExtra("portalt", val[4]);
                        intent.putExtra("idfirmy", "");
                        startActivityForResult(intent, 0);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), AKonfiguracja.class);
                        intent.putExtra("ip", val[0]);
                        intent.putExtra("port", val[1]);
                        intent.putExtra("id", val[2].substring(1));
                        intent.putExtra("ipalt", val[3]);
                        intent.putExtra("portalt", val[4]);
                        intent.putExtra("idfirmy", "");
                        startActivityForResult(intent, 0);
                    }
                } catch (Exception ex) {
                    new RawFile().zapamietajBlad(AZadania.this,Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
                }
            } else {
                boolean wersjaOK=true;
                // A version mismatch with the expected version forces a synchronisation, except on
                // Box. wersjaOK stays false, so the rest of the screen setup is skipped for this
                // onCreate.
                if (!DataBase.Instance().getOczekiwanaWersja().trim().equals(installedVersion.trim())) {
                    if(Wlasciwosci.Instance().czyBox()==false){
                        wersjaOK = false;
                        Debug.Debug(Debug.DEBUG_TAG_INFO,"AZadania onCreate() wersjaOK synchronizacja(false,true) ");
                        _reset=false;
                        _checkVersion=true;
                        synchronizacja();
                    }
                }

                if (wersjaOK) {
                    locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                    // Position logging starts only for a handlowiec with logging enabled and never
                    // in SmartB2B mode.
                    if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).logowaniePolozenia()==true
                            && Wlasciwosci.Instance().czySmartB2B()==false) {

                        // With any location mode other than 1, the user is asked about GPS and no
                        // location services start here.
                        if (Tools.Instance().getLocationMode(getApplicationContext()) != 1) {
                            pytajGPS();
                        } else {
                            // SGPS and SGPSSync both receive the selected handlowiec ID.
                            Intent service = new Intent(this, SGPS.class);
                            service.putExtra("PHID", Wlasciwosci.Instance().getWybranyHandlowiecID());
                            startService(service);
                            Debug.Debug(Debug.DEBUG_TAG_LOCATION, "startService SGPS");

                            service = new Intent(getApplicationContext(), SGPSSync.class);
                            service.putExtra("okres", 10 );
                            service.putExtra("PHID", Wlasciwosci.Instance().getWybranyHandlowiecID());
                            startService(service);
                        }

                    }

                    setWlasciwosci();
                    if (Wlasciwosci.Instance().czySmartB2B()==true){
                        // The request code 13 identifies the result coming back from the SmartB2B
                        // login screen.
                        int test = 13;
                        Intent intent = new Intent(getApplicationContext(), AZadanieLoginKontrahenta.class);
                        startActivityForResult(intent, test);
                    } else {
                        okresowyImportWTle();
                        abTytul();

                        EditText filtrED = (EditText) findViewById(R.id.zadania_filtr);
                        filtrED.addTextChangedListener(filtrHandler);

                        boolean wybieranieMagazynu = DL_PHKU.Get_By_Numer(PHKU.WYBIERANIE_MAGAZYNU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() == 1;
                        if (wybieranieMagazynu) {
                            int idMagazynu = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).IDMagazynu;
                        }

                        TouchListView tlv = (TouchListView) findViewById(R.id.zadania_tlv);
                        tlv.setOnItemClickListener(listItemClick);
                        tlv.setLongClickable(true);
                        tlv.setOnItemLongClickListener(listItemLongClick);

                        ListView lvAnkietaSzybka = (ListView) findViewById(R.id.ankieta_szybka);

                        lvAnkietaSzybka.setOnItemClickListener(listAnkietaSzybkaItemClick);

                        // Both ends of the day range start from the current moment. The period
                        // range starts equal to the day range, with day mode on and period mode
                        // off.
                        _dzienOd = new Date();
                        _dzienDo = new Date();
                        usunCzasOdDo();
                        _okresOd = _dzienOd;
                        _okresDo = _dzienDo;
                        _okres = false;
                        _dzien = true;
                        refreshTitleDaty();
                        // Modifier 0 is stored so that a later restore reloads the same list.
                        _lastUsedDatyDzienModifier = 0;
                        listZadaniaLoadData(_lastUsedDatyDzienModifier);

                        String otwartyDok = DataBase.Instance().otwartyDokZNumerem();
                        // An empty string means no document is open. Otherwise the user is warned
                        // about the open document.
                        if (otwartyDok.length() > 0) {
                            String message=String.format(getResources().getString(R.string.zadania_alert_otwarty_dok),otwartyDok);
                            FragmentManager fm = AZadania.this.getSupportFragmentManager();
                            DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
                                    dialogMsgHandler, message, true, false, false, DialogMessage.ZADANIA_OTWARTY_DOK).show(fm, DialogMessage.ZADANIA_OTWARTY_DOK.toString());
                        }
                    }
                }
            }
        }
    }

    private void okresowyImportWTle() {
        int dniCeny=0;
        int dniStany=0;
        int dniTowary=0;
        try{
            dniCeny = DL_PHKU.Get_By_Numer(PHKU.SYNCHRONIZACJA_CEN.getCode(),Wlasciwosci.Instance().getWybranyHandlowiecID(),Integer.class).intValue();
        }catch (Exception ex){}
        try{
            dniStany = DL_PHKU.Get_By_Numer(PHKU.SYNCHRONIZACJA_STANOW.getCode(),Wlasciwosci.Instance().getWybranyHandlowiecID(),Integer.class).intValue();
        }catch (Exception ex){}
        try{
            dniTowary = DL_PHKU.Get_By_Numer(PHKU.SYNCHRONIZACJA_TOWAROW.getCode(),Wlasciwosci.Instance().getWybranyHandlowiecID(),Integer.class).intValue();
        }catch (Exception ex){}
        // Each value read above is 0 when its read throws, and 0 means that kind is not scheduled.
        // Nothing is sent when all three are 0.
        if (dniCeny+dniStany+dniTowary>0) {
            Intent intentImport;
            // The map is keyed by the day count, so two kinds with the same count keep only the
            // last put. For example, dniCeny=7 and dniStany=7 leave only STANY.
            HashMap<Integer,String> phkuParams = new HashMap<>();
            if (dniCeny>0)
                phkuParams.put(dniCeny, RodzajSynchronizacji.CENY.getCode());
            if (dniStany>0)
                phkuParams.put(dniStany, RodzajSynchronizacji.STANY.getCode());
            if (dniTowary>0)
                phkuParams.put(dniTowary, RodzajSynchronizacji.TOWARY.getCode());
            Bundle bundle = new Bundle();
            bundle.putSerializable("phku", phkuParams);

            // The same bundle goes to broadcast listeners and to the import service, so both see
            // the same schedule.
            intentImport = new Intent(getString(R.string.ssyncActionPHKUChanged));
            intentImport.putExtra("PHID",Wlasciwosci.Instance().getWybranyHandlowiecID());
            intentImport.putExtra("PHKU",bundle);

            sendBroadcast(intentImport);

            intentImport = new Intent(getApplicationContext(), SImportSync.class);
            intentImport.putExtra("PHID",Wlasciwosci.Instance().getWybranyHandlowiecID());
            intentImport.putExtra("PHKU",bundle);

            startService(intentImport);
        }
    }

    private void ladujTowary(){
        TowarList tl = Wlasciwosci.Instance().getWszystkieTowary();
        Debug.Debug("AZadania LadujTowaryTask.ladujTowary",new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        // towary jeszcze niezaładowane i dialog nie jest pokazany
        if (!(tl!=null&&tl.towaryWszystkie!=null||m_dialog!=null)) {
            m_dialog = new ProgressDialog(this);
            m_dialog.setTitle("Ładowanie towarów");
            m_dialog.setMessage("Trwa wczytywanie...");
            m_dialog.setIndeterminate(true);
            m_dialog.setCancelable(false);
            m_dialog.show();
            // Runs r 100 ms later, after the dialog has been shown.
            handlerTimer.postDelayed(r, 100);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Debug.Debug(Debug.DEBUG_TAG_INFO,"AZadania onSaveInstanceState()");
        outState.putInt("is_lastUsedDatyDzienModifier", _lastUsedDatyDzienModifier);
        // A null date makes getTime throw, so it is saved as 0. onRestoreInstanceState treats 0 as
        // "not set".
        long lokresdo = 0, lokresod = 0;
        try{
          lokresod = _okresOd.getTime();
        }catch (Exception ex){};
        try{
          lokresdo = _okresDo.getTime();
        }catch (Exception ex){};
        boolean is_dzien = _dzien;
        boolean is_okres = _okres;
        outState.putBoolean("is_dzien",is_dzien);
        outState.putBoolean("is_okres",is_okres);
        outState.putLong("is_lokresod",lokresod);
        outState.putLong("is_lokresdo",lokresdo);
        outState.putString("is_tytul", (String)((TextView)findViewById(R.id.zadania_txtData)).getText());
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        int is_lastUsedDatyDzienModifier = savedInstanceState.getInt("is_lastUsedDatyDzienModifier");
        boolean is_dzien = savedInstanceState.getBoolean("is_dzien");
        boolean is_okres = savedInstanceState.getBoolean("is_okres");
        long is_lokresod = savedInstanceState.getLong("is_lokresod");
        long is_lokresdo = savedInstanceState.getLong("is_lokresdo");
        String is_tytul = savedInstanceState.getString("is_tytul");
        // The fields are restored before the title and list are rebuilt, so the reload uses the
        // restored modifier and mode.
        _lastUsedDatyDzienModifier = is_lastUsedDatyDzienModifier;
        _dzien = is_dzien;
        _okres = is_okres;
        // Only a positive saved time replaces the current date. A 0 or absent value keeps whatever
        // the field already holds.
        if(is_lokresod>0) _okresOd = new Date(is_lokresod);
        if(is_lokresdo>0) _okresDo = new Date(is_lokresdo);
        refreshTitleDaty(is_tytul);
        listZadaniaLoadData(_lastUsedDatyDzienModifier);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void setupFab() {
        _fab = (FloatingActionButton) findViewById(R.id.fab);
        if (_fab != null) {
            boolean bezTr = false;
            try{
                // If reading the setting fails, bezTr stays false and the button is shown.
                bezTr = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).bezUstalaniaTrasowki();
            }catch(Exception ex){};
            _fab.setVisibility(bezTr ? View.GONE : View.VISIBLE);
            // The click handler is attached only while the button is visible.
            if (!bezTr)
                _fab.setOnClickListener(lfabHandler);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after restore so the drawer indicator matches whether the drawer is open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can adjust to the new configuration.
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }
}
