/*
 * Shows the contractor list from the local database and narrows it by three independent SQL
 * fragments: a free-text search, a concession filter and a day-template filter. Menu actions open
 * choice dialogs whose answers come back through dialogMsgHandler, which builds the concession or
 * day fragment. Typing in the search box is debounced by filtrHandler, which builds the text
 * fragment through setKontrahentFiltrWhere. pokazKontrahentow joins all three fragments and
 * installs a fresh adapter. Tapping a row opens a details screen, and every result that comes back
 * reloads the list. The dialog handler uses menu items set in onCreateOptionsMenu, so the menu
 * must exist before a filter choice arrives.
 */
package els.android.asent.ActivityReport;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import els.android.asent.Activity.AEdycjaKontrahenta;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Adapter.MultiselectWyborKontrahentaAdapter;
import els.android.asent.Adapter.RadioTextAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Each filter fragment is a String field that is empty, blank, or starts with " and ", so the
 * fragments can be joined in any combination.
 */
public class AKontrahenci extends AppCompatActivity {
    /**
     * Kept so that updateMenuItemsVisibility can look items up after onCreateOptionsMenu has run.
     */
    private Menu _menu;
    MenuItem _miFiltrujKoncesje, _miFiltrujSzablonydnia, _miSzukaj;
    /**
     * Day-of-week bit flags: 1, 2, 4, 8, 16, 32 and 64 for Monday through Sunday. A dnizadan value
     * of 5 (1 + 4) therefore matches the Monday and Wednesday filters.
     */
    int poniedzialek = (int) Math.pow(2, 0);
    int wtorek = (int) Math.pow(2, 1);
    int sroda = (int) Math.pow(2, 2);
    int czwartek = (int) Math.pow(2, 3);
    int piatek = (int) Math.pow(2, 4);
    int sobota = (int) Math.pow(2, 5);
    int niedziela = (int) Math.pow(2, 6);
    /**
     * Rebuilt each time a filter dialog opens. The dialog handler finds the chosen option by
     * looking up each option's resource string in these arrays, so a choice only resolves after
     * the matching dialog has been shown.
     */
    private String[] _filtrujKoncesjeItems;
    private String[] _filtrujSzablonyDniaItems;
    /**
     * Raw search text, taken from the edit box when the debounce timer fires.
     */
    private String _kontrahentFiltr = "";
    /**
     * SQL condition built from _kontrahentFiltr by setKontrahentFiltrWhere. It is empty when there
     * is no text or no search mode is enabled.
     */
    private String _kontrahentFiltrWhere = "";
    private String _kontrahentFiltrKoncesjeWhere = "";
    private String _kontrahentFiltrSzablonyDniaWhere = "";
    /**
     * Bit of the selected weekday, passed to the database query alongside the fragment. It is 0
     * for the all, without-template and with-template options.
     */
    private int _kontrahentFiltrSzablonyDniaDzienTygodnia = 0;
    /**
     * Search mode packed as decimal digits, read from the settings in onCreate and decoded in
     * setKontrahentFiltrWhere.
     */
    private int  jakSzukac;
    /**
     * Index of the last chosen option. Each filter dialog preselects it, and choosing in the other
     * filter resets it to 0.
     */
    private int _filtrKoncesjeSelected = 0;
    private int _filtrSzblonyDniaSelected = 0;
    /**
     * Request code used for adding a contractor. tylkoPodgladSzczegolow uses the same value, 100,
     * and onActivityResult reloads the list for any code.
     */
    private final int WYBOR_KONTRAHENTA_MODYFIKACJA_ACTIVITY_CODE = 100;

    /**
     * Receives filter dialog results: msg.what identifies the dialog, msg.arg1 the button and
     * msg.arg2 the chosen index. Only a YES answer changes any state.
     */
    private Handler dialogMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
            // The concession filter and the day-template filter exclude each other. Applying one
            // resets the other's selection, fragment and menu icon before it sets its own.
            if (msg.what == DialogMessage.KONTRAHENCI_RAPORT_KONCESJE_FILTROWANIE.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    _filtrSzblonyDniaSelected = 0;
                    _kontrahentFiltrSzablonyDniaWhere = " ";
                    _miFiltrujSzablonydnia.setIcon(R.drawable.ic_action_sortowanie_pasywna);
                    Tools.Instance().menuBOLDClear(_miFiltrujSzablonydnia);
                    _filtrKoncesjeSelected = msg.arg2;
                    // Maps the index back to an option by matching the option's text. With the
                    // array built in onOptionsItemSelected, index 0 means all, 1 means without a
                    // concession and 2 means with one. If no option matches, the previous fragment
                    // stays in place.
                    if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujKoncesjeItems)).indexOf(getString(R.string.kontrahenci_filtrujKoncesjeWszyscy))) {
                        _kontrahentFiltrKoncesjeWhere = " ";
                    } else if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujKoncesjeItems)).indexOf(getString(R.string.kontrahenci_filtrujKoncesjeBezKoncesji))) {
                        _kontrahentFiltrKoncesjeWhere = " and koncesja = 0 ";
                    } else if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujKoncesjeItems)).indexOf(getString(R.string.kontrahenci_filtrujKoncesjeZKoncesja))) {
                        _kontrahentFiltrKoncesjeWhere = " and koncesja = 1 ";
                    }
                    // A blank fragment means no filter is active, so the icon and bold state show
                    // a passive filter. Any other fragment marks the item as active.
                    if(_kontrahentFiltrKoncesjeWhere.trim().equals("")) {
                        _miFiltrujKoncesje.setIcon(R.drawable.ic_action_sortowanie_pasywna);
                        Tools.Instance().menuBOLDClear(_miFiltrujKoncesje);
                    } else {
                        _miFiltrujKoncesje.setIcon(R.drawable.ic_action_sortowanie_aktywna);
                        Tools.Instance().menuBOLDSet(_miFiltrujKoncesje);
                    }
                    pokazKontrahentow();
                }
            } else if (msg.what == DialogMessage.KONTRAHENCI_RAPORT_SZABLONY_DNIA_FILTROWANIE.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    // The reset of the concession side mirrors the reset of the day side above, so
                    // at most one of the two filters narrows the list at a time.
                    _filtrKoncesjeSelected = 0;
                    _kontrahentFiltrKoncesjeWhere = " ";
                    _miFiltrujKoncesje.setIcon(R.drawable.ic_action_sortowanie_pasywna);
                    Tools.Instance().menuBOLDClear(_miFiltrujKoncesje);
                    _filtrSzblonyDniaSelected = msg.arg2;
                    // Options 0 to 2 test only whether the day bitmask is zero. Options 3 to 9
                    // test one weekday bit and also record it in
                    // _kontrahentFiltrSzablonyDniaDzienTygodnia.
                    if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujSzablonyDniaItems)).indexOf(getString(R.string.kontrahenci_filtrujSzablonyDniaWszyscy))) {
                        _kontrahentFiltrSzablonyDniaWhere = " ";
                        _kontrahentFiltrSzablonyDniaDzienTygodnia = 0;
                    } else if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujSzablonyDniaItems)).indexOf(getString(R.string.kontrahenci_filtrujSzablonyDniaBezSzablonuDnia))) {
                        _kontrahentFiltrSzablonyDniaWhere = " and k.dnizadan = 0 ";
                        _kontrahentFiltrSzablonyDniaDzienTygodnia = 0;
                    } else if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujSzablonyDniaItems)).indexOf(getString(R.string.kontrahenci_filtrujSzablonyDniaZSzablonemDnia))) {
                        _kontrahentFiltrSzablonyDniaWhere = " and k.dnizadan > 0 ";
                        _kontrahentFiltrSzablonyDniaDzienTygodnia = 0;
                    } else if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujSzablonyDniaItems)).indexOf(getString(R.string.kontrahenci_filtrujSzablonyDniaPoniedzialek))) {
                        // Example for Monday: the fragment reads " and k.dnizadan & 1 > 0 ", and
                        // the weekday bit 1 is passed to getKontrahenci.
                        _kontrahentFiltrSzablonyDniaWhere = " and k.dnizadan & " + poniedzialek + " > 0 ";
                        _kontrahentFiltrSzablonyDniaDzienTygodnia = poniedzialek;
                    } else if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujSzablonyDniaItems)).indexOf(getString(R.string.kontrahenci_filtrujSzablonyDniaWtorek))) {
                        _kontrahentFiltrSzablonyDniaWhere = " and k.dnizadan & " + wtorek + " > 0 ";
                        _kontrahentFiltrSzablonyDniaDzienTygodnia = wtorek;
                    } else if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujSzablonyDniaItems)).indexOf(getString(R.string.kontrahenci_filtrujSzablonyDniaSroda))) {
                        _kontrahentFiltrSzablonyDniaWhere = " and k.dnizadan & " + sroda + " > 0 ";
                        _kontrahentFiltrSzablonyDniaDzienTygodnia = sroda;
                    } else if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujSzablonyDniaItems)).indexOf(getString(R.string.kontrahenci_filtrujSzablonyDniaCzwartek))) {
                        _kontrahentFiltrSzablonyDniaWhere = " and k.dnizadan & " + czwartek + " > 0 ";
                        _kontrahentFiltrSzablonyDniaDzienTygodnia = czwartek;
                    } else if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujSzablonyDniaItems)).indexOf(getString(R.string.kontrahenci_filtrujSzablonyDniaPiatek))) {
                        _kontrahentFiltrSzablonyDniaWhere = " and k.dnizadan & " + piatek + " > 0 ";
                        _kontrahentFiltrSzablonyDniaDzienTygodnia = piatek;
                    } else if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujSzablonyDniaItems)).indexOf(getString(R.string.kontrahenci_filtrujSzablonyDniaSobota))) {
                        _kontrahentFiltrSzablonyDniaWhere = " and k.dnizadan & " + sobota + " > 0 ";
                        _kontrahentFiltrSzablonyDniaDzienTygodnia = sobota;
                    } else if(msg.arg2 == new ArrayList<String>(Arrays.asList(_filtrujSzablonyDniaItems)).indexOf(getString(R.string.kontrahenci_filtrujSzablonyDniaNiedziela))) {
                        _kontrahentFiltrSzablonyDniaWhere = " and k.dnizadan & " + niedziela + " > 0 ";
                        _kontrahentFiltrSzablonyDniaDzienTygodnia = niedziela;
                    }

                    // Same active or passive icon logic as the concession branch, applied to the
                    // day-template menu item.
                    if(_kontrahentFiltrSzablonyDniaWhere.trim().equals("")) {
                        _miFiltrujSzablonydnia.setIcon(R.drawable.ic_action_sortowanie_pasywna);
                        Tools.Instance().menuBOLDClear(_miFiltrujSzablonydnia);
                    } else {
                        _miFiltrujSzablonydnia.setIcon(R.drawable.ic_action_sortowanie_aktywna);
                        Tools.Instance().menuBOLDSet(_miFiltrujSzablonydnia);
                    }
                    pokazKontrahentow();
                }
            }
        }
    };

    /**
     * Sets up the screen with the search bar hidden, clears every filter fragment, reads the
     * search mode, loads the unfiltered list and attaches the row click listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Kontrahenci");
        setContentView(R.layout.zadanie_wybor_kontrahenta);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The search bar starts hidden and is shown or hidden by the search menu item.
        LinearLayout ll = ((LinearLayout) findViewById(R.id.wyborKontrahenta_LL_filtr));
        ll.setVisibility(View.GONE);
        ((EditText) findViewById(R.id.wyborKontrahenta_filtr)).addTextChangedListener(filtrHandler);
        _kontrahentFiltr = "";
        _kontrahentFiltrWhere = "";
        _kontrahentFiltrKoncesjeWhere = "";
        _kontrahentFiltrSzablonyDniaWhere = "";
        // jakSzukac is read once here, so a change to the search-mode setting takes effect only
        // when the screen is created again.
        jakSzukac = (DL_PHKU.Get_By_Numer(PHKU.WYSZUKIWANIE_KONTRAHENTOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class));
        // An SQLException from the first load is rethrown unchanged and is not handled here.
        try {
            pokazKontrahentow();
        } catch(SQLException SQLe) {
            throw SQLe;
        }

        ((ListView)findViewById(R.id.wyborKontrahenta_list)).setOnItemClickListener(onListItemClick);
    }

    /**
     * Inflates the menu, stores the items the filters update, shows the concession filter only
     * when that setting is enabled, forces icons to show in the menu and then applies the
     * add-contractor permission.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.akontrahenci_menu, menu);
        _menu = menu;

        _miFiltrujKoncesje = _menu.findItem(R.id.akontrahenci_miFiltrKoncesje);
        boolean obslugaKoncesji;
        try {
            // A setting value above 0 enables the concession filter. Any failure reading it hides
            // the item.
            obslugaKoncesji = (DL_PHKU.Get_By_Numer(PHKU.OBSLUGA_KONCESJI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0);
        } catch(Exception ex) {
            obslugaKoncesji = false;
        }
        _miFiltrujKoncesje.setVisible(obslugaKoncesji);
        _miFiltrujSzablonydnia = _menu.findItem(R.id.akontrahenci_miFiltrSzablonyDnia);
        _miSzukaj = _menu.findItem(R.id.akontrahenci_miSzukaj);

        //POKAZANIE IKON W MENU
        if (menu.getClass().getSimpleName().equals("MenuBuilder")){
            // Calls the hidden setOptionalIconsVisible by reflection so that overflow entries show
            // their icons. If the method is missing, the menu is left without icons; any other
            // reflection failure is rethrown as a RuntimeException.
            try{
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            }
            catch(NoSuchMethodException e){
            }
            catch(Exception e){
                throw new RuntimeException(e);
            }
        }

        // Must run after _menu is assigned above, because it reads the menu.
        updateMenuItemsVisibility();

        return true;
    }

    /**
     * Shows the add-contractor item only when the setting equals exactly 1. Any other value, or an
     * error reading it, hides the item. It does nothing if the menu has no such item.
     */
    private void updateMenuItemsVisibility() {
        MenuItem miDodanieKontrahenta = _menu.findItem(R.id.akontrahenci_miDodanieKontrahenta);
        if(miDodanieKontrahenta != null) {
            boolean moznaDodawac;
            try {
                moznaDodawac = (DL_PHKU.Get_By_Numer(PHKU.MOZLIWOSC_DODAWANIA_KONTRAHENTOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1);
            } catch (Exception ex) {
                moznaDodawac = false;
            }

            if(moznaDodawac)
                miDodanieKontrahenta.setVisible(true);
            else
                miDodanieKontrahenta.setVisible(false);
        }
    }

    /**
     * Handles every menu action. Each branch ends in the call to super.onOptionsItemSelected,
     * whose value is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation clears the text filter, sets result 0 and closes the screen.
        if(item.getItemId() == android.R.id.home) {
            try {
                _kontrahentFiltr = "";
                _kontrahentFiltrWhere = "";
                //0 - oznacza ze nie wybrano kontrahenta
                try {
                    setResult(0);
                } catch(Exception ex) {
                    ex.getMessage();
                    ex.getStackTrace().toString();
                    ex.getCause().toString();
                }

                finish();
            } catch(Exception ex) {
                ex.getMessage();
                ex.getStackTrace().toString();
                ex.getCause().toString();
            }
        } else if(item.getItemId() == R.id.akontrahenci_miSzukaj) {
            // Toggles the search bar. Showing it focuses the box and forces the soft keyboard
            // open, and hiding it closes the keyboard. Hiding the bar keeps the current text and
            // its filter.
            if(findViewById(R.id.wyborKontrahenta_LL_filtr).getVisibility() == View.GONE) {
                findViewById(R.id.wyborKontrahenta_LL_filtr).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.wyborKontrahenta_filtr)).requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            } else {
                findViewById(R.id.wyborKontrahenta_LL_filtr).setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        } else if(item.getItemId() == R.id.akontrahenci_miFiltrKoncesje) {
            // The option order here fixes the indices that dialogMsgHandler receives in msg.arg2.
            _filtrujKoncesjeItems = new String[] {
                    getString(R.string.kontrahenci_filtrujKoncesjeWszyscy),
                    getString(R.string.kontrahenci_filtrujKoncesjeBezKoncesji),
                    getString(R.string.kontrahenci_filtrujKoncesjeZKoncesja)
            };
            RadioTextAdapter adapter = new RadioTextAdapter(this, _filtrujKoncesjeItems, _filtrKoncesjeSelected);
            FragmentManager fm = getSupportFragmentManager();
            // The dialog posts its result to dialogMsgHandler, tagged with the concession-filter
            // message code.
            DialogLayoutList dialogLayoutList = DialogLayoutList.newInstance(getResources().getString(R.string.dialogLayoutWybierz),dialogMsgHandler, "", adapter, DialogMessage.KONTRAHENCI_RAPORT_KONCESJE_FILTROWANIE);
            dialogLayoutList.show(fm, DialogMessage.KONTRAHENCI_RAPORT_KONCESJE_FILTROWANIE.toString());
        } else if(item.getItemId() == R.id.akontrahenci_miFiltrSzablonyDnia) {
            // Ten options: indices 0 to 2 are all, without and with a template, and 3 to 9 are
            // Monday through Sunday. This order matches the weekday bits 1 to 64.
            _filtrujSzablonyDniaItems = new String[] {
                    getString(R.string.kontrahenci_filtrujSzablonyDniaWszyscy),
                    getString(R.string.kontrahenci_filtrujSzablonyDniaBezSzablonuDnia),
                    getString(R.string.kontrahenci_filtrujSzablonyDniaZSzablonemDnia),
                    getString(R.string.kontrahenci_filtrujSzablonyDniaPoniedzialek),
                    getString(R.string.kontrahenci_filtrujSzablonyDniaWtorek),
                    getString(R.string.kontrahenci_filtrujSzablonyDniaSroda),
                    getString(R.string.kontrahenci_filtrujSzablonyDniaCzwartek),
                    getString(R.string.kontrahenci_filtrujSzablonyDniaPiatek),
                    getString(R.string.kontrahenci_filtrujSzablonyDniaSobota),
                    getString(R.string.kontrahenci_filtrujSzablonyDniaNiedziela)
            };
            RadioTextAdapter adapter = new RadioTextAdapter(this, _filtrujSzablonyDniaItems, _filtrSzblonyDniaSelected);
            FragmentManager fm = getSupportFragmentManager();
            DialogLayoutList dialogLayoutList = DialogLayoutList.newInstance(getResources().getString(R.string.dialogLayoutWybierz),dialogMsgHandler, "", adapter, DialogMessage.KONTRAHENCI_RAPORT_SZABLONY_DNIA_FILTROWANIE);
            dialogLayoutList.show(fm, DialogMessage.KONTRAHENCI_RAPORT_SZABLONY_DNIA_FILTROWANIE.toString());
        } else if(item.getItemId() == R.id.akontrahenci_miDodanieKontrahenta) {
            // Opens the contractor editor in add mode. The list reloads in onActivityResult when
            // the editor returns.
            Intent intentDodanieKontrahenta = new Intent(this, AEdycjaKontrahenta.class);

            try {
                //0 - oznacza ze dodawane
                intentDodanieKontrahenta.putExtra("idKontrahenta", 0);
                startActivityForResult(intentDodanieKontrahenta, WYBOR_KONTRAHENTA_MODYFIKACJA_ACTIVITY_CODE);
            } catch (Exception ex) {
                ex.getMessage();
                ex.getStackTrace().toString();
            }
        } else if(item.getItemId() == R.id.zadanieWyborKontrahenta_miHelp) {
            // Opens the help screen at the anchor for the contractor-choice topic. A failure to
            // start it is caught.
            try {
                Intent aPomocIntent = new Intent(getApplicationContext(), APomoc.class);
                aPomocIntent.putExtra("link", Pomoc.WyborKontrahenta.getA());
                startActivity(aPomocIntent);
            } catch (Exception e) {
                e.getMessage();
                e.getStackTrace().toString();
                e.getCause().toString();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds _kontrahentFiltrWhere from _kontrahentFiltr and the digits of jakSzukac. For example,
     * jakSzukac 1101 gives symbol = yes, presentation = no, from-start = yes and name = yes.
     */
    private void setKontrahentFiltrWhere(){
        StringTokenizer tokenizer;
        int iLicznik = 0;

        boolean TsSymbol = (jakSzukac %10 == 0) ? false : true;  // cyfra ostatnia w ciagu od prawej to czy szukac po symbolach
        boolean TsPrez = ((jakSzukac /10)%10 == 0) ? false : true; // cyfra przedostatnia w ciagu od prawej w dziesiatce to czy szukac po prezentacji
        boolean TsOdPoczatku = ((jakSzukac /100)%10 == 0) ? false : true; // cyfra na trzeciej pozycji od prawj to czy szukac od poczatku
        boolean TsNazwa = ((jakSzukac /1000)%10 == 0) ? false : true; // cyfra na czwartej pozycji od prawej to czy szukac po nazwie
        // Reset first, so an empty or all-blank search leaves no text condition in the query.
        _kontrahentFiltrWhere = "";
        if(_kontrahentFiltr.trim().length() > 0){
            _kontrahentFiltr = Tools.usunPolskieZnaki(_kontrahentFiltr);

            // These flags only decide whether text filtering happens at all. Every token is
            // matched against the one column k.szukajposymbolnazwa. With none of them set, no text
            // condition is added.
            if(TsSymbol | TsPrez | TsNazwa){
                _kontrahentFiltrWhere = _kontrahentFiltrWhere + " ( ";
                // When the from-start digit is set, the text is split on whitespace into words.
                // Otherwise the delimiter set is empty, so the whole text becomes a single token.
                if(TsOdPoczatku)
                    tokenizer = new StringTokenizer(_kontrahentFiltr); // do tokenizowania danyc bedacych czescia szukanej klauzli _kontrahentFiltr
                else
                    tokenizer = new StringTokenizer(_kontrahentFiltr, "");// do tokenizowania danyc bedacych czescia szukanej klauzli _kontrahentFiltr
                // Example with from-start set and the text reaching here as "ab cd": the loop
                // yields "(k.szukajposymbolnazwa like '%ab%') and (k.szukajposymbolnazwa like
                // '%cd%')". Every word must then match.
                while (tokenizer.hasMoreTokens()) {
                    if(iLicznik>0) _kontrahentFiltrWhere = _kontrahentFiltrWhere + " and "; // to gdy wiele elementow klauzli szukajacej
                    _kontrahentFiltrWhere = _kontrahentFiltrWhere + "(k.szukajposymbolnazwa like '";
                    // The leading "%" is added only when the from-start digit is set. Without it
                    // the pattern only matches values that begin with the token.
                    _kontrahentFiltrWhere = _kontrahentFiltrWhere + (TsOdPoczatku ? "%" : "");// warunek poczatku stringu
                    // apostrofy podwojone, aby nie zamykaly literalu SQL
                    _kontrahentFiltrWhere = _kontrahentFiltrWhere + tokenizer.nextToken().replace("'", "''") + "%')";
                    iLicznik ++;
                }
                _kontrahentFiltrWhere = _kontrahentFiltrWhere + " ) ";
                // Wrapped with a leading " and " so that it joins the other fragments in
                // pokazKontrahentow.
                _kontrahentFiltrWhere = " and (" + _kontrahentFiltrWhere + ")";
            }
        }
    }

    @Override
    //KONTRAHENCI - BACK
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the contractor details screen for the tapped row. The row's "id" column from the
     * adapter's cursor supplies the identifier.
     */
    public AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position,	long id) {
            Cursor cursor = (Cursor)l.getItemAtPosition(position);
            int id_kh = cursor.getInt(cursor.getColumnIndex("id"));

            Intent intentKontrahentSzczegoly = new Intent(getApplicationContext(), AKontrahentSzczegoly.class);
            intentKontrahentSzczegoly.putExtra("idKontrahenta", id_kh);
            // Request code 123 only reaches onActivityResult, which reloads the list for any code.
            startActivityForResult(intentKontrahentSzczegoly, 123);
        }
    };

    //KONTRAHENCI - LISTA
    Handler ivHandler = new Handler() {
        // This handler is passed to the adapter under the icon's view id, and msg.arg1 carries the
        // row position. Negative positions are ignored.
        @Override
        public void handleMessage(Message msg) {
            int position = msg.arg1;
            if (position >= 0)
                tylkoPodgladSzczegolow(position);
        }
    };

    /**
     * Opens the task-details screen on its data tab for the contractor at that position, with an
     * empty task guid. Here the id is read as text, parsed, then passed on as a String extra. A
     * failure to parse it or to start the screen is caught.
     */
    private void tylkoPodgladSzczegolow(int position) {
        ListView list = ((ListView) findViewById(R.id.wyborKontrahenta_list));

        Cursor cursor = (Cursor)list.getAdapter().getItem(position);
        String kontID = cursor.getString(cursor.getColumnIndex("id"));
        try {
            int id_kontrahenta1 = Integer.parseInt(kontID);
            Intent intentSzczegolyZadania = new Intent(getApplicationContext(), ASzczegolyZadania.class);
            intentSzczegolyZadania.putExtra("guidZadania", "");
            intentSzczegolyZadania.putExtra("idKontrahenta", "" + id_kontrahenta1);
            intentSzczegolyZadania.putExtra("zakladka", ASzczegolyZadania.ZAKLADKA_DANE_DANE);
            startActivityForResult(intentSzczegolyZadania,100);
        }catch (Exception ex) {
            ex.getMessage();
            ex.getStackTrace().toString();
            ex.getCause().toString();
        }
    }

    //KONTRAHENCI - LISTA
    private MultiselectWyborKontrahentaAdapter loadKontrahenci(String filtr, int sortowanie, int dzienTygodnia){

        // Queries contractors with the joined filter, sort mode and weekday bit, and binds the
        // cursor columns to row views by position in the two arrays.
        MultiselectWyborKontrahentaAdapter adapter = null;
        boolean pokazujUlicZamNazwy = false;

        // FIELDS
        Cursor cur = DataBase.Instance().getKontrahenci(filtr, sortowanie, dzienTygodnia);
        // These four columns go in order into the four view ids of layoutControls.
        String[] fields = new String[] {"symbol", "prezentacja", "adres", "siec"};
        try {pokazujUlicZamNazwy = DL_PHKU.Get_By_Numer(PHKU.ULICA_ZAMIAST_NAZWY_KONTRAHENT.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;} catch (Exception ex) {pokazujUlicZamNazwy = false;}
        int[] layoutControls = new int[]{
                R.id.wybKontList_lblSymbol,
                R.id.wybKontList_lblNazwa,
                R.id.wybKontList_lblMiastoUlica,
                R.id.wybKontList_elem_nazwa_krotka,
        };
        // When the street-instead-of-name setting is above 0, the second and third targets swap.
        // The presentation column then fills the city and street label, and the address fills the
        // name label.
        if(pokazujUlicZamNazwy) {
             layoutControls = new int[]{
                     R.id.wybKontList_lblSymbol,
                     R.id.wybKontList_lblMiastoUlica,
                     R.id.wybKontList_lblNazwa,
                     R.id.wybKontList_elem_nazwa_krotka,
             };
        }
        // CONTROLS
        startManagingCursor(cur);
        // Index of the sort column for the adapter: the "symbol" column when sorting mode is 1,
        // and the "nazwa" column otherwise.
        int idx = 0;
        Hashtable<Integer, Handler> htIDHandler = new Hashtable<Integer, Handler>();
        // Routes events from each row's icon to ivHandler, which opens the task-details view.
        htIDHandler.put(new Integer(R.id.wybKontList_elem_typ_zdarzenia_icon), ivHandler);

        try {
            DL_PHKU.Get_By_Numer(PHKU.GRUPA_KONTRAHENTOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
        } catch (Exception ex) {}

        idx = cur.getColumnIndex("nazwa");
        int idxSorto = (sortowanie == 1 ? cur.getColumnIndex("symbol") : idx);
        adapter = new MultiselectWyborKontrahentaAdapter(this, cur, fields, layoutControls, R.layout.zadanie_wybor_kontrahenta_list, new int[]{}, idxSorto, null, htIDHandler, null ,null);

        return adapter;
    }

    /**
     * Hides the soft keyboard whenever the screen is paused.
     */
    @Override
    public void onPause () {
        super.onPause();

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Reloads the list with the current filters. Every filter change and every returning screen
     * ends here.
     */
    private void pokazKontrahentow() {
        // Example: the concession filter set to "with" and no text gives " and koncesja = 1 "
        // followed by " ", since the day-template fragment was reset to a blank.
        String filtr = _kontrahentFiltrWhere + _kontrahentFiltrKoncesjeWhere + _kontrahentFiltrSzablonyDniaWhere;
        int sortowanieKontrahentow = Wlasciwosci.Instance().getSortowanieKontrahentow();
        ListView lv = (ListView) findViewById(R.id.wyborKontrahenta_list);
        // Fast scroll is turned off before the new adapter is built and on again once the old one
        // is detached, so it is re-enabled on an empty list before the new adapter is attached.
        lv.setFastScrollEnabled(false);
        MultiselectWyborKontrahentaAdapter adapter = loadKontrahenci(filtr, sortowanieKontrahentow, _kontrahentFiltrSzablonyDniaDzienTygodnia);
        lv.setAdapter(null);
        lv.setFastScrollEnabled(true);
        jiggleWidth();
        lv.setAdapter(adapter);
    }

    /**
     * Direction of the next width change in jiggleWidth: false adds a pixel and true removes one.
     */
    private boolean FLAG_THUMB_PLUS = false;

    // zmiana szerokosci listy o 1 piksel na przemian, wymusza ponowny uklad listy
    private void jiggleWidth () {
        ListView lvKontrahent = ((ListView)findViewById(R.id.wyborKontrahenta_list));
        // Before the first layout the width is 0, so nothing changes.
        if (lvKontrahent.getWidth() <= 0) return;
        // The width alternates over calls: for example 720 becomes 721, and the next call brings
        // it back to 720. An even number of calls restores the original width.
        int newWidth = FLAG_THUMB_PLUS ? lvKontrahent.getWidth() - 1 : lvKontrahent.getWidth() + 1;
        ViewGroup.LayoutParams lp = lvKontrahent.getLayoutParams(); lp.width = newWidth;
        lvKontrahent.setLayoutParams(lp);
        FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
    }

    /**
     * Reloads the list after any child screen returns, whatever the request code or result. This
     * also happens when the screen is cancelled and data is null, because that failure is caught.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = null;
        try {
            extras = data.getExtras();
        } catch (Exception ex) {
            ex.getMessage();
        }

        if (requestCode != WYBOR_KONTRAHENTA_MODYFIKACJA_ACTIVITY_CODE) {
            pokazKontrahentow();
        } else {
            pokazKontrahentow();
        }
    }

    /**
     * Debounces the search box. Each edit cancels the pending refresh in onTextChanged and
     * schedules a new one in afterTextChanged, so the refresh runs only once typing pauses for
     * czasZwloki milliseconds.
     */
    TextWatcher filtrHandler = new TextWatcher()
    {
        // Read when the activity is constructed, before onCreate runs. For example, with 500 and
        // keystrokes at 0 and 300 ms, the first refresh is cancelled and the list reloads at 800
        // ms.
        private int czasZwloki = DL_PHKU.Get_By_Numer(PHKU.CZAS_ZWLOKI_PRZY_WYSZUKIWANIU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        Handler handlerTimer = new Handler();
        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (s.toString().length() > 0)
                    _miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
                else
                    _miSzukaj.setIcon(R.drawable.ic_action_szukaj);
            } catch (Exception ex) {}

            // The icon update above is guarded, so a missing menu item cannot stop this refresh
            // from being scheduled.
            handlerTimer.postDelayed(odswiezRunnable, czasZwloki);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {
            handlerTimer.removeCallbacks(odswiezRunnable);
        }

        // Copies the box text into _kontrahentFiltr, rebuilds the text condition, then reloads.
        // The order matters because pokazKontrahentow reads the fragment that
        // setKontrahentFiltrWhere builds.
        private Runnable odswiezRunnable = new Runnable() {

            @Override
            public void run() {
                EditText etFiltr = ((EditText) findViewById(R.id.wyborKontrahenta_filtr));
                _kontrahentFiltr = etFiltr.getText().toString();
                setKontrahentFiltrWhere();
                pokazKontrahentow();
            }
        };
    };
}
