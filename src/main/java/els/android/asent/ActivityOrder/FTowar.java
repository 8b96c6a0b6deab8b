/*
 * Shows the goods side of an order document in two modes: a ListView of tree leaves, promotions or
 * targets, and a RecyclerView of goods for the chosen leaf. Picking a group from the overflow menu
 * sets idDrzewa; pokazLasLiscie either fills the leaf list or goes straight to goods. Tapping a
 * leaf calls pokazTowary, which narrows the shared TowarList from Wlasciwosci through loadTowary.
 * Typing in the filter posts runnables on handlerTimer, and goods searches run in WyszukajTask,
 * where the wyszukajWorking counter discards results for stale text. Opening a goods row hands off
 * to AZamowienie.edycjaRozpocznij, and local broadcasts, registered in onResume and removed in
 * onPause, bring results back.
 */
package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import els.android.asent.Activity.ASzczegolyTowaruNWPB;
import els.android.asent.Activity.AnyOrientationCaptureActivity;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.LasLiscieAdapter;
import els.android.asent.Adapter.SelectedLetterAdapter;
import els.android.asent.Adapter.SelectedLetterAdapterGrupaTowarowa;
import els.android.asent.Adapter.TargetAdapter;
import els.android.asent.Adapter.TowarAdapterRecyclerView;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.GrupyTowarowe;
import els.android.asent.Helper.KontrahentPromocjaTemp;
import els.android.asent.Helper.SwipeListViewTouchListener;
import els.android.asent.Helper.Target;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.TowarList;
import els.android.asent.Helper.TowarRV;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Most state lives in fields that several handlers read and write on the main thread. The main
 * exception is towarAdapter, which WyszukajTask also replaces from its background thread.
 */
public class FTowar extends Fragment {
    public static final int CENA_Z_WARUNKOW = 0;

    /**
     * Both are read from the arguments bundle in onCreate. The document id keys the
     * ordered-quantity and position lookups, and the action kind is passed unchanged to
     * edycjaRozpocznij.
     */
    private int _rodzajAkcji;
    private int _idDokumentu;
    private View _view;
    
    MenuItem _miSzukaj;
    MenuItem _miSortuj;
    MenuItem _miFiltr;
    MenuItem _miTowaryNaStanie;
    private Menu _menu;
    private Activity _aParent = null;
    private Cursor _currentCursor;    
    /**
     * True while the goods RecyclerView is the active list. The filter, sort and dialog handlers
     * use it to pick between the goods search runnable and the leaf runnable, and
     * setPokazaneTowary uses it to choose which saved filter text goes back into the EditText.
     */
    private Boolean _pokazaneTowary = false;
    /**
     * Selects the tree shown by pokazLasLiscie. -2, -3, -4, -44, -5, -6 and -7 are special trees
     * handled there, and positive values are group IDs taken from _grupyTowarowe. The -2 default
     * is replaced on first entry in onResume.
     */
    private int idDrzewa = -2;
    /**
     * Passed to ograniczFraza as the leaf to narrow by. The favourites trees (-4, -44) store the
     * document id here, the new-goods and sale trees store 0, and the all-goods tree stores -2.
     */
    private int idLiscia = -2;
    private String symbolLiscia = "";
    /**
     * The leaf list and the goods list each keep their own filter text. setPokazaneTowary writes
     * the one for the new mode back into the shared EditText, so switching modes restores what was
     * typed before.
     */
    private String _lasLiscieSzuakjFiltr = "";
    private String _towarSzukajFiltr = ""; 
    /**
     * Built by setTowarFiltrWhere as an SQL fragment that starts with " and (". loadTowary
     * receives it and records it in _zapamietanyWhere, while the goods themselves are narrowed by
     * ograniczFraza from the raw phrase and flags.
     */
    private String _towarSzukajGrupaFiltrWhere = ""; 
    /**
     * Set from the hundreds digit of jakSzukac in onCreateView, then toggled by filtrFrazaClick.
     * The toggle is not saved, so each new view starts again from the setting.
     */
    private boolean _filtrFraza = false; // czy wyszukiwanie po całej frazie?
    private ArrayList<GrupyTowarowe> _grupyTowarowe = new ArrayList<GrupyTowarowe>();
    
    /**
     * Stays true until the first onResume loads the tree chosen by the LISTA_WSZYSTKICH_TOWAROW
     * setting. onSaveInstanceState always stores false, so a recreated fragment redraws its saved
     * mode through przygotujDane instead of jumping back to the default tree.
     */
    private boolean _pierwszeWejscie = true;
    private EditText _szukajFiltrET;

    /**
     * Stays null until goods are first loaded. It is replaced by pokazTowary() on the main thread
     * and by WyszukajTask in the background, and is dropped when sort or filter changes in leaf
     * mode. Calls on it in dynamicznaKoniec and the broadcast receiver are wrapped in try so that
     * a null adapter is skipped.
     */
    private TowarAdapterRecyclerView towarAdapter = null;
    
    /**
     * Read once in onCreateView from the WYSZUKIWANIE_TOWAROW setting. For example, 130 gives (130
     * / 100) % 10 = 1, so phrase search starts switched on.
     */
    private int jakSzukac; // cyfra setek = 1 - wyszukiwanie po frazie

    /**
     * Reset to true in onCreateView and onResume, and cleared after the promotions (-3) or targets
     * (-7) tree is loaded. The recount therefore runs only on the first promotions load after each
     * entry.
     */
    boolean _przeliczBonusWykorzystano = true; // powoduje przeliczenie wykorzystania bonusu z promocji przy wyborze promocji na ekranie

    /**
     * Replaced from the SZUAKNIE_MINIMALNA_LICZBA_ZNAKOW setting when that read succeeds. With 3,
     * typing "ab" starts no search, "abc" does, and clearing the field to "" searches again to
     * show everything.
     */
    int minDlugoscFrazy = 3;
    
    /**
     * -1 means no override, and loadTowary then keeps the TowarList's own sortowanie value.
     * Otherwise the digit is written into it as a string.
     */
    private int _sortowanieNadrzedne = -1; // 0 - nazwa, 1 - symbol
    
    
    /**
     * Holds one of four string resource IDs used as a filter kind. It is compared by value in the
     * dialog handler, ustawIkonyAktywnaPasywna and setTowarFiltrWhere, and is also passed to
     * ograniczFraza.
     */
    private int _towarGrupaFiltr = R.string.zamowienieTowar_filtrWszystko;

    /**
     * Row to scroll back to after editing. przejdzDoZamawiania sets it, and dynamicznaKoniec and
     * pokazKlawiature scroll to it. _firstVisibleItemGrupa is restored with setSelection when
     * going back to the leaf list.
     */
    private int _firstVisibleItemTowar = 0;
    private int _firstVisibleItemGrupa = 0;
    
    // listy elementów dla Dialogów
    private ArrayList<CharSequence> towarItems;
    /**
     * Both lists are rebuilt each time their dialog opens. dialogMsgHandler maps the chosen row
     * (msg.arg2) back to a meaning with indexOf on the matching list, so the order in which items
     * are added defines the codes.
     */
    private ArrayList<CharSequence> sortowanieItems; // wsp. dla FTOWAR_SORTOWANIE
    private ArrayList<CharSequence> filtrItems; // wsp. dla FTOWAR_FILTR

    /**
     * A View visibility constant applied to the leaf ListView by visiList(). It is saved and
     * restored across recreation.
     */
    private int _visiList = 0;

    /**
     * The receiver is created in onCreateView, registered in onResume and unregistered in onPause.
     * The flag keeps registration from happening twice and unregistration from running when
     * nothing is registered.
     */
    private BroadcastListener broadcastListener=null;
    private boolean broadcastListenerIsRegistered=false;
    /*
        Handler służący do obsługi komunikatów z komponentu DialogLayoutList
    */
    private Handler dialogMsgHandler = new Handler()
    {
        // msg.what names the dialog, msg.arg1 carries the pressed button and msg.arg2 the index of
        // the chosen row. Anything other than the YES button is ignored.
        public void handleMessage(Message msg)
        {
            Debug.Debug(Debug.DEBUG_TAG_INFO,String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));


            if(msg.what == DialogMessage.FTOWAR_SORTOWANIE.getCode()) {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    // Choosing sort by symbol sets the override to 1. The shared TowarList is
                    // flagged with sortowanieZmieniono and stored back through the setter, so the
                    // next ograniczFraza call sees the change.
                    if (msg.arg2 == sortowanieItems.indexOf(getString(R.string.zamowienieTowar_sortowanieSymbol))) {
                        _sortowanieNadrzedne = 1;

                        TowarList wszystkieTowary = Wlasciwosci.Instance().getWszystkieTowary();
                        wszystkieTowary.sortowanieZmieniono = true;
                        Wlasciwosci.Instance().setWszystkieTowary(wszystkieTowary);
                    }
                    else if (msg.arg2 == sortowanieItems.indexOf(getString(R.string.zamowienieTowar_sortowanieNazwa))) {
                       _sortowanieNadrzedne = 0;

                        TowarList wszystkieTowary = Wlasciwosci.Instance().getWszystkieTowary();
                        wszystkieTowary.sortowanieZmieniono = true;
                        Wlasciwosci.Instance().setWszystkieTowary(wszystkieTowary);
                    }

                    // The icon and the reload only follow a recognised choice. An index that
                    // matches neither item changes nothing.
                    if (msg.arg2 == sortowanieItems.indexOf(getString(R.string.zamowienieTowar_sortowanieSymbol))
                            || msg.arg2 == sortowanieItems.indexOf(getString(R.string.zamowienieTowar_sortowanieNazwa)) ) {
                        _miSortuj.setIcon(R.drawable.ic_action_sortowanie_aktywna);
                        // The adapter is dropped only for the leaf list. A goods search replaces it
                        // when it finishes, so a skipped search keeps the current one.
                        if (_pokazaneTowary) {
                            handlerTimer.post(runnableTowarSzukajFiltr);
                        } else {
                            towarAdapter = null;
                            handlerTimer.post(runnableLasLiscieSzukajFiltr);
                        }
                    }
                }
            }
            else if(msg.what == DialogMessage.FTOWAR_FILTR.getCode()) {
                // Each branch maps the picked index to a filter resource ID. When czySmartB2B left
                // the target item out, indexOf returns -1 for it, so that branch cannot match a
                // real row. An index matching no item keeps the previous filter, but the list is
                // still reloaded below.
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    if (msg.arg2 == filtrItems.indexOf(getString(R.string.zamowienieTowar_filtrWszystko))) {
                        _towarGrupaFiltr = R.string.zamowienieTowar_filtrWszystko;
                    }
                    else if (msg.arg2 == filtrItems.indexOf(getString(R.string.zamowienieTowar_filtrPromocjaPromocja))) {
                        _towarGrupaFiltr = R.string.zamowienieTowar_filtrPromocjaPromocja;
                    }
                    else if (msg.arg2 == filtrItems.indexOf( getString(R.string.zamowienieTowar_filtrPromocjaBonus))) {
                        _towarGrupaFiltr = R.string.zamowienieTowar_filtrPromocjaBonus;
                    }
                    else if (msg.arg2 == filtrItems.indexOf( getString(R.string.zamowienieTowar_filtrTarget))) {
                        _towarGrupaFiltr = R.string.zamowienieTowar_filtrTarget;
                    }

                    // The reload goes through the same runnables the text watcher uses, so it
                    // picks up the current EditText text together with the new filter.
                    if (_pokazaneTowary) {
                        handlerTimer.post(runnableTowarSzukajFiltr);
                    } else {
                        towarAdapter = null;
                        handlerTimer.post(runnableLasLiscieSzukajFiltr);
                    }

                    ustawIkonyAktywnaPasywna();
                }
            }
        }
    };
    

    /**
     * Handler() binds to the looper of the thread that builds the fragment. Every runnable below
     * is posted here, which lets filtrWatcher and filtrFrazaClick cancel pending work with
     * removeCallbacks.
     */
    Handler handlerTimer = new Handler();
    /**
     * Reads the text, bumps wyszukajWorking and starts a WyszukajTask only for acceptable lengths.
     * The counter goes up even when no task starts. For example, if search 5 for "abc" is still
     * running and the text becomes "ab", the counter becomes 6 and search 5 throws its result
     * away.
     */
    Runnable runnableTowarSzukajFiltr = new Runnable() {
        @Override
        public void run() {
            _towarSzukajFiltr = ((EditText)_view.findViewById(R.id.zamTow_filtr)).getText().toString();

            Debug.Debug("FTowar Runnable _towarSzukajFiltr: "+_towarSzukajFiltr, new String[] {Debug.DEBUG_TAG_INFO,Debug.DEBUG_TAG_JAREKS_TIME});

            wyszukajWorking++;


            // Empty text is also accepted, so clearing the field shows the unfiltered goods list
            // again.
            boolean tmpRes = _towarSzukajFiltr.length() >= minDlugoscFrazy;
            tmpRes |= _towarSzukajFiltr.length() == 0;
            if (tmpRes)
            {
                new WyszukajTask().execute(_towarSzukajFiltr, wyszukajWorking);
            }
        }
    };
    /**
     * Each WyszukajTask carries its own number and compares it with this field before each stage.
     * onPostExecute wraps the counter to 0 once it passes 1,000,000.
     */
    int wyszukajWorking = 0; // numer bieżącego wyszukiwania - starsze wyniki są pomijane
    /**
     * Posted by WyszukajTask.onPostExecute so that the adapter built in the background is attached
     * to the RecyclerView on the main thread.
     */
    Runnable runnableTowarAdapter = new Runnable() {
        @Override
        public void run() {
            Debug.Debug("FTowar runnableTowarAdapter start", new String[] {Debug.DEBUG_TAG_INFO,Debug.DEBUG_TAG_JAREKS_TIME});
            setAdapter();
            Debug.Debug("FTowar runnableTowarAdapter stop", new String[] {Debug.DEBUG_TAG_INFO,Debug.DEBUG_TAG_JAREKS_TIME});
        }
    };
    /**
     * Posted from setPokazaneTowary so that swipe handling is attached after the mode switch
     * finishes, instead of inside it.
     */
    Runnable runnableRegisterSwipe = new Runnable() {
        @Override
        public void run() {
            Debug.Debug("FTowar registerSwipe start", new String[] {Debug.DEBUG_TAG_INFO,Debug.DEBUG_TAG_JAREKS_TIME});
            registerSwipe();
            Debug.Debug("FTowar registerSwipe stop", new String[] {Debug.DEBUG_TAG_INFO,Debug.DEBUG_TAG_JAREKS_TIME});
        }
    };
    Runnable runnableUnregisterSwipe = new Runnable() {
        @Override
        public void run() {
            Debug.Debug("FTowar unregisterSwipe start", new String[] {Debug.DEBUG_TAG_INFO,Debug.DEBUG_TAG_JAREKS_TIME});
            unregisterSwipe();
            Debug.Debug("FTowar unregisterSwipe stop", new String[] {Debug.DEBUG_TAG_INFO,Debug.DEBUG_TAG_JAREKS_TIME});
        }
    };

    /**
     * Reads the filter text into the leaf filter and redraws the current tree with it. In leaf
     * mode each keystroke reloads the cursor, with no minimum length.
     */
    Runnable runnableLasLiscieSzukajFiltr = new Runnable() {
        @Override
        public void run() {


            _lasLiscieSzuakjFiltr = ((EditText)_view.findViewById(R.id.zamTow_filtr)).getText().toString();

            Debug.Debug("FTowar Runnable _lasLiscieSzuakjFiltr: "+_lasLiscieSzuakjFiltr, new String[] {Debug.DEBUG_TAG_INFO,Debug.DEBUG_TAG_JAREKS_TIME});

            pokazLasLiscie(idDrzewa, _lasLiscieSzuakjFiltr);
        }
    };

    TextWatcher filtrWatcher = new TextWatcher() {
        // Each change cancels any search still waiting on handlerTimer. This way only the latest
        // text is posted, from afterTextChanged.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Debug.Debug("FTowar filtrWatcher onTextChanged s: "+s.toString(), new String[] {Debug.DEBUG_TAG_INFO,Debug.DEBUG_TAG_JAREKS_TIME});
            handlerTimer.removeCallbacks(runnableTowarSzukajFiltr);
            handlerTimer.removeCallbacks(runnableLasLiscieSzukajFiltr);
        }
            
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Debug.Debug("FTowar filtrWatcher beforeTextChanged s: "+s.toString(), new String[] {Debug.DEBUG_TAG_INFO,Debug.DEBUG_TAG_JAREKS_TIME});
        }
            
        // Updates the search icon and posts one search for the current mode. The icon is in a try
        // because the menu items exist only after onCreateOptionsMenu has run.
        @Override
        public void afterTextChanged(Editable s) {

            Debug.Debug("FTowar filtrWatcher afterTextChanged", new String[] {Debug.DEBUG_TAG_INFO,Debug.DEBUG_TAG_JAREKS_TIME});

            try
            {
                if (s.toString().length() > 0)
                    _miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
                else
                {
                    _miSzukaj.setIcon(R.drawable.ic_action_szukaj);
                }
            }
            catch (Exception e)
            {
                // jak cos nie tak, to po prostu ikony sie nie zmienia
            }

            // zmianaFiltru is true only while setPokazaneTowary writes saved text into the field.
            // That programmatic change must not start a search of its own.
            if (!zmianaFiltru) {
                if (_pokazaneTowary) {
                    handlerTimer.post(runnableTowarSzukajFiltr);
                } else {
                    handlerTimer.post(runnableLasLiscieSzukajFiltr);
                }
            }
        }
    };
    
 
    /**
     * Packs the document id and action kind into the arguments bundle, so they survive the
     * fragment being recreated by the framework.
     */
    public static FTowar newInstance(int idDokumentu, int rodzajAkcji) {
        FTowar fragment = new FTowar();
       
        Bundle args = new Bundle();
        args.putInt("idDokumentu", idDokumentu);
        args.putInt("rodzajAkcji", rodzajAkcji);

        fragment.setArguments(args);
        
        return fragment;
    }

    /**
     * Keeps the host as an Activity. When the context is not an Activity, it falls back to
     * getActivity(). Later code casts _aParent to AZamowienie, so the host must be one.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity)
        {
            _aParent = (Activity)context;
        }
        else
        {
            _aParent = getActivity();
        }
    }

    /**
     * setHasOptionsMenu enables the menu, and the arguments default to 0 when missing. The goods
     * groups are loaded once here and reused for the overflow menu, title matching and the initial
     * tree in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Debug.Debug("FTowar onCreate start", new String[]{Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});

        super.onCreate(savedInstanceState);
        // potrzebne, aby dało się wywołać onCreateOptionsMenu
        setHasOptionsMenu(true);

        _idDokumentu = getArguments().getInt("idDokumentu", 0);        
        _rodzajAkcji = getArguments().getInt("rodzajAkcji", 0);

        // The same group list backs both the overflow submenu and the lookup of the starting
        // group.
        _grupyTowarowe = DataBase.Instance().getAGrupyTowarowe();

        Debug.Debug("FTowar onCreate stop", new String[]{Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});
    }

    /**
     * Builds the menu, adds one overflow item per goods group and marks the active one. It reads
     * the filter EditText from _view, so it relies on onCreateView having already inflated the
     * layout.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar onCreateOptionsMenu");

        inflater.inflate(R.menu.azamowienietowar_menu, menu);

        _menu = menu;

        MenuItem miOverflow = _menu.findItem(R.id.azamowienietowar_miOverflow);
        SubMenu smOverflow = miOverflow.getSubMenu();
        
       // Each group becomes a submenu item whose item id is the group ID and whose title is its
       // Symbol. onOptionsItemSelected later finds the group by comparing titles.
       for(GrupyTowarowe element : _grupyTowarowe) {
            smOverflow.add(0, element.ID, 0, element.Symbol);
        }
       
       // findItem looks the items up by group ID, so group IDs must not collide with the menu's
       // own resource IDs.
       for (int i = 0; i < _grupyTowarowe.size(); i++) {
           _menu.findItem(_grupyTowarowe.get(i).ID).setIcon(_grupyTowarowe.get(i).IkonaPasywna);
       }

        // Only the group equal to the current idDrzewa gets its active icon. Special negative
        // trees match no group, so all groups stay passive.
        for (int i = 0; i < _grupyTowarowe.size(); i++) {
            try {
                if (_grupyTowarowe.get(i).ID == idDrzewa) _menu.findItem(idDrzewa).setIcon(_grupyTowarowe.get(i).IkonaAktywna);
            } catch (Exception e) {
            }
        }
        
        _miTowaryNaStanie = _menu.findItem(R.id.azamowienietowar_miNaStanie);
        _miSzukaj = _menu.findItem(R.id.azamowienietowar_miSzukaj);
        // The search icon shows the working variant while the filter field holds text, the same
        // rule filtrWatcher applies as text changes.
        if (((EditText)_view.findViewById(R.id.zamTow_filtr)).getText().toString().length() > 0) {
            _miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
        } else {
            _miSzukaj.setIcon(R.drawable.ic_action_szukaj);
        }

        _miSortuj = _menu.findItem(R.id.azamowienietowar_miSortowanie);
        _miFiltr = _menu.findItem(R.id.azamowienietowar_miFiltr);
        // The divider item gets a line of underscores as its title, so it shows as a separator.
        _menu.findItem(R.id.azamowienietowar_miSortowanieDivider).setTitle(new SpannableStringBuilder("_______________"));

        ustawIkonyAktywnaPasywna();

    }

    /**
     * Syncs the in-stock and promotion-filter icons and bold state with the current flags. It uses
     * _miTowaryNaStanie and _miFiltr, so it must run after onCreateOptionsMenu.
     */
    private void ustawIkonyAktywnaPasywna() {
        if (!DataBase.Instance().getTylkoTowaryNaStanie())
        {
            _miTowaryNaStanie.setIcon(R.drawable.ic_action_towary_na_stanie_pasywny);
            Tools.Instance().menuBOLDClear(_miTowaryNaStanie);
        } else {
            _miTowaryNaStanie.setIcon(R.drawable.ic_action_towary_na_stanie_aktywny);
            Tools.Instance().menuBOLDSet(_miTowaryNaStanie);
        }

        if (_towarGrupaFiltr != R.string.zamowienieTowar_filtrWszystko) {
            // filtr promocyjny wybrany
            _miFiltr.setIcon(R.drawable.ic_action_szukanie_fraza_aktywna);
            Tools.Instance().menuBOLDSet(_miFiltr);
        }
        else
        {
            _miFiltr.setIcon(R.drawable.ic_action_szukanie_fraza_pasywna);
            Tools.Instance().menuBOLDClear(_miFiltr);
        }
    }
    
    /**
     * Focuses the filter, selects its text so the next keystroke replaces it, and opens the
     * keyboard after 200 ms. A second post at 400 ms scrolls the goods list back to
     * _firstVisibleItemTowar once the keyboard has resized the window.
     */
    private void pokazKlawiature() {
        
        final EditText etFiltr = (EditText)_view.findViewById(R.id.zamTow_filtr);
        
        etFiltr.selectAll();
        etFiltr.requestFocus();
        
        etFiltr.postDelayed(new Runnable() {
            @Override
            public void run() {
                final InputMethodManager inputMgr = (InputMethodManager)_aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(etFiltr, 0);        
            }
        }, 200);


        // przenieść do pozycji górnej, aby nie ginęła lista
        etFiltr.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layoutManager = ((LinearLayoutManager) ((RecyclerView) _view.findViewById(R.id.zamTow_RV)).getLayoutManager());
                ((RecyclerView) _view.findViewById(R.id.zamTow_RV)).smoothScrollToPosition(_firstVisibleItemTowar);
            }
        }, 400);

    }

    /**
     * Routes menu picks by item id. Any other titled item is treated as a goods group from the
     * overflow submenu. The super result is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar onOptionsItemSelected");

          if (item.getItemId() == R.id.azamowienietowar_miOverflow) {
            // podmenu z grupami towarowymi - nic do zrobienia
        }
        else if (item.getItemId() == R.id.azamowienietowar_miSzukaj) {
            // The search item toggles the filter bar. Showing it also opens the keyboard, and
            // hiding it closes the keyboard through the window's decor view token.
            if (_view.findViewById(R.id.zamTow_LL_filtr).getVisibility() == View.GONE)
            {

                _view.findViewById(R.id.zamTow_LL_filtr).setVisibility(View.VISIBLE);

                pokazKlawiature();
            }
            else
            {
                _view.findViewById(R.id.zamTow_LL_filtr).setVisibility(View.GONE);

                // schowam klawiaturę przy ukrytym filtrze
                InputMethodManager inputMgr = (InputMethodManager)_aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.hideSoftInputFromWindow(_aParent.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
        else if (item.getItemId() == R.id.azamowienietowar_miNaStanie)
        {
            // The in-stock flag is stored in DataBase, not in this fragment, so it stays in force
            // after the fragment is recreated. Only the goods list is redrawn; the leaf list keeps
            // its current rows.
            boolean result = !DataBase.Instance().getTylkoTowaryNaStanie();

            DataBase.Instance().setTylkoTowaryNaStanie(result);

            ustawIkonyAktywnaPasywna();

            // przy zmianie przerzedzania rysuję listę towarów od nowa
            if (_pokazaneTowary) {
                pokazTowary();
            }

        }
        else if (item.getItemId() == R.id.azamowienietowar_miSortowanie)
        {
            // The dialog lists symbol sort first and name sort second. The handler finds these
            // strings by indexOf, not by position constants.
            sortowanieItems = new ArrayList<CharSequence>();

            sortowanieItems.add(getString(R.string.zamowienieTowar_sortowanieSymbol));
            sortowanieItems.add(getString(R.string.zamowienieTowar_sortowanieNazwa));

            ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>
                    (_aParent, R.layout.alert_list_item, android.R.id.text1, sortowanieItems);

            FragmentManager fm = getFragmentManager();

            // The dialog reports back through dialogMsgHandler, tagged with FTOWAR_SORTOWANIE as
            // msg.what.
            DialogLayoutList dialogLayoutList = DialogLayoutList.newInstance
                    (
                            getResources().getString(R.string.dialogLayoutWybierz),
                            dialogMsgHandler,
                            "",
                            arrayAdapter,
                            DialogMessage.FTOWAR_SORTOWANIE
                    );

            dialogLayoutList.show(fm, DialogMessage.FTOWAR_SORTOWANIE.toString());
        }
        else if (item.getItemId() == R.id.azamowienietowar_miFiltr)
        {
            filtrItems = new ArrayList<CharSequence>();

            filtrItems.add(getString(R.string.zamowienieTowar_filtrWszystko));
            filtrItems.add(getString(R.string.zamowienieTowar_filtrPromocjaPromocja));
            filtrItems.add(getString(R.string.zamowienieTowar_filtrPromocjaBonus));
            // The target filter is offered only when czySmartB2B is false, so the dialog then
            // holds three rows instead of four.
            if(!Wlasciwosci.Instance().czySmartB2B()) {
                filtrItems.add(getString(R.string.zamowienieTowar_filtrTarget));
            }

            ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>
                    (_aParent, R.layout.alert_list_item, android.R.id.text1, filtrItems);

            FragmentManager fm = getFragmentManager();

            DialogLayoutList dialogLayoutList = DialogLayoutList.newInstance
                    (
                            getResources().getString(R.string.dialogLayoutWybierz),
                            dialogMsgHandler,
                            "",
                            arrayAdapter,
                            DialogMessage.FTOWAR_FILTR
                    );

            dialogLayoutList.show(fm, DialogMessage.FTOWAR_FILTR.toString());
        }
          else if (item.getTitle() != null)
        {
            // Every group item is reset to passive first, so at most the matched group ends up
            // highlighted.
            for (int i = 0; i < _grupyTowarowe.size(); i++) {
                MenuItem mi = _menu.findItem(_grupyTowarowe.get(i).ID);
                mi.setIcon(_grupyTowarowe.get(i).IkonaPasywna);
                Tools.Instance().menuBOLDClear(mi);
            }

            String titleStr = item.getTitle().toString() ;
            // The loop does not stop at a match. If two groups share a trimmed symbol, each one
            // triggers pokazLasLiscie, and the last one stays in idDrzewa.
            for (int i = 0; i < _grupyTowarowe.size(); i++) {
                if (titleStr.trim().equals(_grupyTowarowe.get(i).Symbol.trim())) {
                    item.setIcon(_grupyTowarowe.get(i).IkonaAktywna);
                    Tools.Instance().menuBOLDSet(item);
                    // Switching groups clears every search string and the promotion filter. The
                    // new tree then starts unfiltered in leaf mode.
                    idDrzewa = _grupyTowarowe.get(i).ID;
                    _towarSzukajFiltr = "";
                    _towarSzukajGrupaFiltrWhere = ""; // czyszczę szukanie
                    _lasLiscieSzuakjFiltr = ""; // czyszczę szukanie


                    _towarGrupaFiltr = R.string.zamowienieTowar_filtrWszystko;
                    ustawIkonyAktywnaPasywna();

                    _pokazaneTowary = false;
                    pokazLasLiscie(idDrzewa, _lasLiscieSzuakjFiltr);
                }
            }
        }
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Inflates the layout, restores saved mode and selection, loads search settings, sets up an
	 * empty goods RecyclerView and attaches the click listeners. The broadcast receiver is created
	 * here but only registered in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Debug.Debug("FTowar onCreateView start", new String[]{Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});


        _view =	inflater.inflate(R.layout.zamowienie_grupa_towar, container, false);

        // On first creation savedInstanceState is null. The NullPointerException lands in the
        // empty catch, and the field defaults stay.
        try
        {
            _visiList = savedInstanceState.getInt("_visiList");
            _pierwszeWejscie = savedInstanceState.getBoolean("_pierwszeWejscie");
            _pokazaneTowary = savedInstanceState.getBoolean("_pokazaneTowary");
            idDrzewa = savedInstanceState.getInt("idDrzewa");
            idLiscia = savedInstanceState.getInt("idLiscia");
            symbolLiscia = savedInstanceState.getString("symbolLiscia");
        }catch (Exception e){}

        // Applies the restored or default visibility to the leaf ListView straight after
        // inflation.
        visiList();

        _przeliczBonusWykorzystano = true;
        
		try {
            _szukajFiltrET = (EditText) _view.findViewById(R.id.zamTow_filtr);
		} catch (Exception e) {
            e.getMessage();
            e.getStackTrace().toString();
            e.getCause().toString();
		}

        Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar onCreateView po setContentView ");


        // Goods filters reset on every view creation, and the leaf filter does the same a few
        // lines below. Only the tree, leaf and mode survive recreation.
        _towarSzukajFiltr = "";
        _towarSzukajGrupaFiltrWhere = "";
        _towarGrupaFiltr = R.string.zamowienieTowar_filtrWszystko;

        try {
			// Any failure reading the setting keeps the default of 3.
			minDlugoscFrazy = DL_PHKU.Get_By_Numer (PHKU.SZUAKNIE_MINIMALNA_LICZBA_ZNAKOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        } catch (Exception e) {}


        // Unlike the read above, this call is not inside a try, so an exception here leaves
        // onCreateView.
        jakSzukac = DL_PHKU.Get_By_Numer (PHKU.WYSZUKIWANIE_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        _filtrFraza = (jakSzukac / 100 ) % 10 == 1;

        if (_filtrFraza)
        {
            ((ImageView)_view.findViewById(R.id.zamTow_filtrFraza)).setImageResource(R.drawable.ic_action_szukanie_fraza_aktywna);
        }
        else
        {
            ((ImageView)_view.findViewById(R.id.zamTow_filtrFraza)).setImageResource(R.drawable.ic_action_szukanie_fraza_pasywna);
        }

        _lasLiscieSzuakjFiltr = "";

        // The list gets a layout manager and an empty adapter with null handlers, so it can lay
        // out before any goods exist. The screen width is read from the default display and passed
        // to the adapter.
        RecyclerView rV = (RecyclerView) _view.findViewById(R.id.zamTow_RV);

        DisplayMetrics metrics = new DisplayMetrics();
        _aParent.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        TowarAdapterRecyclerView towarAdapterRecyclerView = new TowarAdapterRecyclerView(
                _aParent,
                new ArrayList<TowarRV>(), null, null, null, null,width);
        RecyclerView.LayoutManager rVLayoutManager = new LinearLayoutManager(_aParent.getApplicationContext());

        rV.setLayoutManager(rVLayoutManager);
        rV.setItemAnimator(new DefaultItemAnimator());
        rV.setAdapter(towarAdapterRecyclerView);

        // No drag directions are set and onMove refuses moves. onSwiped and onChildDraw only log,
        // and because onChildDraw does not call the superclass, a row is not drawn sliding.
        // Ordering by swipe goes through registerSwipe instead.
        ItemTouchHelper.Callback callback =
                new ItemTouchHelper.SimpleCallback(0,
                        8) {
                    @Override
                    public boolean onMove(RecyclerView recyclerView,
                                          RecyclerView.ViewHolder viewHolder,
                                          RecyclerView.ViewHolder target) {

                        Debug.Debug("onTouch FT onMove", new String[]{Debug.DEBUG_TAG_SWIPE});
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                        Debug.Debug("onTouch FT onSwiped", new String[]{Debug.DEBUG_TAG_SWIPE});
                    }

                    @Override
                    public void onChildDraw(Canvas c,
                                            RecyclerView recyclerView,
                                            RecyclerView.ViewHolder viewHolder,
                                            float dX,
                                            float dY,
                                            int actionState,
                                            boolean isCurrentlyActive) {

                        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                            Debug.Debug("onTouch FT onChildDraw", new String[]{Debug.DEBUG_TAG_SWIPE});
                        }
                    }
                };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rV);

        Debug.Debug("FTowar onCreateView po pokazLasLiscie", new String[]{Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});

        // On a fresh entry przygotujDane does nothing, because onResume loads the first tree.
        // After recreation it redraws the saved mode. An SQLException is logged and then rethrown.
        try
        {
            przygotujDane();
        }
        catch (SQLException sqle)
        {
            sqle.getMessage();
            String errorStr = "" + sqle.getStackTrace().toString();
            Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar onCreateView SQLException: " + errorStr);
            throw sqle;
        }


        ((ImageView)_view.findViewById(R.id.zamTow_filtrFraza)).setOnClickListener( filtrFrazaClick);
        ((ImageView)_view.findViewById(R.id.zamTow_filtrKK)).setOnClickListener( filtrKKClick);
        ((ImageView)_view.findViewById(R.id.zamTow_filtrCzysc)).setOnClickListener( filtrCzyscClick);

        ((ListView) _view.findViewById(R.id.zamTow_LV)).setOnItemClickListener(listItemClick);


        // Created per view and registered in onResume, so broadcasts that arrive before the first
        // resume are not received.
        broadcastListener = new BroadcastListener();

        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FTowar onCreateView stop ");

        return _view;
	}
	

    /**
     * Index of the goods row last opened for ordering. przejdzDoZamawianiaNastepnej increments it,
     * and onActivityResult reuses it when the details screen returns a price.
     */
    private int _position=0;
    /**
     * The goods adapter gets this as its first handler. msg.arg1 carries the tapped row, and
     * negative values are ignored.
     */
    Handler itemHandler = new Handler()
    {
        public void handleMessage (Message msg) {
            int poz = msg.arg1;

            if (poz >= 0) {
                _position = poz;
                przejdzDoZamawiania(_position, false, 0);
            }
        }
    };

    /**
     * The second adapter handler opens the goods details screen for the row in arg1, using the id
     * from the RecyclerView's adapter. Request code 110 is matched in onActivityResult.
     */
    Handler ivHandler = new Handler()
    {
        public void handleMessage (Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar ivHandler handleMessage");
            int poz = msg.arg1;

            if (poz >= 0) {
                _position = poz;
                int idTowaru = (int) ((RecyclerView) _view.findViewById(R.id.zamTow_RV)).getAdapter().getItemId(_position);

                Intent i = new Intent(_aParent.getApplicationContext(), ASzczegolyTowaruNWPB.class);

                i.putExtra("idTowaru", idTowaru);
                i.putExtra("pobierzCene", true);
                i.putExtra("wyborGrupyProducenckiej", true);
                i.putExtra("idMagazynu", 0);

                startActivityForResult(i, 110);
            }
        }
    };
    /**
     * Last WHERE fragment passed to loadTowary.
     */
    String _zapamietanyWhere="";

// <editor-fold defaultstate="collapsed" desc="listItemClick">

    public AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener()
    {

        // Tapping a goods row opens it for ordering. Tapping a leaf saves the scroll position for
        // going back, reads the leaf from the row and switches to goods.
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {

            ListView listView = (ListView) l;

            Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar onListItemClick()");


            if (_pokazaneTowary) // uruchamiam tylko wtedy, gdy lista towarow
            {
                przejdzDoZamawiania(position, false, 0);
            }
            else // uruchamiam tylko wtedy, gdy lista las liscie
            {
                _firstVisibleItemGrupa = ((ListView) _view.findViewById(R.id.zamTow_LV)).getFirstVisiblePosition();

                Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar onListItemClick _firstVisibleItemGrupa: " + _firstVisibleItemGrupa);

                Object o = listView.getItemAtPosition(position);

                // The targets tree fills the list with Target objects, and the leaf and promotion
                // lists hand out a Cursor positioned on the row.
                if (o instanceof Target)
                {
                    idLiscia = ((Target) o).IDPozycji;
                    symbolLiscia = "";
                }
                else
                {
                    Cursor cursor = (Cursor) o;

                    String tmpStr = cursor.getString(cursor.getColumnIndex("id"));
                    // The id column is read as a string and parsed. A non-numeric value throws
                    // NumberFormatException out of the listener.
                    idLiscia = Integer.parseInt(tmpStr);
                    symbolLiscia = cursor.getString(cursor.getColumnIndex("symbol"));
                }

                // The goods phrase is cleared and the WHERE fragment rebuilt before the switch, so
                // a new leaf always opens unfiltered by text.
                _towarSzukajFiltr = "";

                setTowarFiltrWhere();

                pokazTowary();
            }
        }
    };
// </editor-fold>

private boolean zmianaFiltru = false;

    /**
     * Cancels pending searches, toggles phrase mode with its icon, and reruns the search for the
     * current mode with the unchanged text.
     */
    public View.OnClickListener filtrFrazaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            handlerTimer.removeCallbacks(runnableTowarSzukajFiltr);
            handlerTimer.removeCallbacks(runnableLasLiscieSzukajFiltr);

            _filtrFraza = !_filtrFraza;
            if (_filtrFraza) {
                ((ImageView) _view.findViewById(R.id.zamTow_filtrFraza)).setImageResource(R.drawable.ic_action_szukanie_fraza_aktywna);
            }
            else
            {
                ((ImageView) _view.findViewById(R.id.zamTow_filtrFraza)).setImageResource(R.drawable.ic_action_szukanie_fraza_pasywna);
            }

            if (_pokazaneTowary) {
                handlerTimer.post(runnableTowarSzukajFiltr);
            } else {
                handlerTimer.post(runnableLasLiscieSzukajFiltr);
            }
        }
    };

    /**
     * Starts a one-dimensional barcode scan for the activity, not the fragment, with orientation
     * unlocked and the beep turned off. The scanned code reaches the filter field through the
     * actionKKTowar broadcast.
     */
    public View.OnClickListener filtrKKClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            IntentIntegrator qrScan = new IntentIntegrator(_aParent);
            qrScan.setCaptureActivity(AnyOrientationCaptureActivity.class);
            qrScan.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            qrScan.setPrompt("Odczytaj kod kreskowy!");
            qrScan.setOrientationLocked(false);
            qrScan.setBeepEnabled(false);
            qrScan.initiateScan();
        }
    };

    /**
     * Clearing the text fires filtrWatcher, which reloads the current list unfiltered. The
     * keyboard is then reopened for new input.
     */
    public View.OnClickListener filtrCzyscClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ((EditText)_view.findViewById(R.id.zamTow_filtr)).setText("");

            pokazKlawiature();
        }
    };

    /**
     * Swipe ordering is attached only when DOMYSLNA_ILOSC_NA_ZAMOWIENIU is above 0. A right swipe
     * opens the first reported row with fromSwipe true, which keeps the options menu in place.
     */
    private void registerSwipe()
    {
        boolean registerswipe = DL_PHKU.Get_By_Numer (PHKU.DOMYSLNA_ILOSC_NA_ZAMOWIENIU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;

        if (registerswipe)
        {

            if (android.os.Build.VERSION.SDK_INT >= 14) {

                RecyclerView rV = (RecyclerView) _view.findViewById(R.id.zamTow_RV);

                SwipeListViewTouchListener touchListener =
                        new SwipeListViewTouchListener (
                                rV,
                                new SwipeListViewTouchListener.OnSwipeCallback() {
                                    @Override
                                    public void onSwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {

                                        Debug.Debug(Debug.DEBUG_TAG_SWIPE, "FTowar onSwipeRight start");

                                        przejdzDoZamawiania(reverseSortedPositions[0], true, 0);

                                        Debug.Debug(Debug.DEBUG_TAG_SWIPE, "FTowar onSwipeRight stop");

                                    }

                                    @Override
                                    public void onSwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {
                                    }

                                },
                                true,
                                false);


                // The touch listener and its scroll listener come from the same object, and both
                // must be attached together.
                rV
                        .setOnTouchListener(touchListener);
                rV
                        .setOnScrollListener(touchListener.makeScrollListener());


            }
        }
    }

    /**
     * Mirrors registerSwipe by checking the same setting and clearing both listeners. It is posted
     * when the fragment returns to leaf mode.
     */
    private void unregisterSwipe() {
        boolean registerswipe = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNA_ILOSC_NA_ZAMOWIENIU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;

        if (registerswipe) {

            if (Build.VERSION.SDK_INT >= 14) {
                RecyclerView rV = (RecyclerView) _view.findViewById(R.id.zamTow_RV);


                rV.setOnTouchListener(null);
                rV.setOnScrollListener(null);
            }
        }
    }


    /**
     * Unregisters the receiver and removes the text watcher. Broadcasts and text changes while
     * paused then trigger no reloads, and onResume can add the watcher again without doubling it.
     */
    @Override
    public void onPause() {


        Debug.Debug("FTowar onPause()", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_VIEWPAGER});

        super.onPause();

        if (broadcastListenerIsRegistered) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar broadcastListenerIsRegistered unregister");
            LocalBroadcastManager.getInstance(_aParent).unregisterReceiver(broadcastListener);
            broadcastListenerIsRegistered = false;
        }

        Debug.Debug("FTowar _szukajFiltrET.removeTextChangedListener", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI});

        _szukajFiltrET.removeTextChangedListener(filtrWatcher);
    }
	
		
	/**
	 * Runs when the item editor closes, via the action_pozycjaDynamiczna_koniec broadcast. It
	 * restores the menu hidden in przejdzDoZamawiania, refreshes ordered and noted goods if the
	 * activity asks for it, moves to the next row on "OK next", and scrolls back.
	 */
	public void dynamicznaKoniec (int resultCode, int id)
	{
        setHasOptionsMenu(true);

        Debug.Debug ("FTowar odświeżenie",new String[] {Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});

        // The activity's refresh flag is read and cleared here, so each requested refresh is
        // applied only once.
        if (((AZamowienie)_aParent).getWymaganeOdswiezenieTowarow()) {

            HashMap<Integer, Double> ZamawianeTowary = DataBase.Instance().getTowaryNaDok(_idDokumentu);

            try {
                towarAdapter.setZamawiane(ZamawianeTowary);
            } catch (Exception e) {
            }

            ArrayList<Integer> tmpTowaryZNotatka = DataBase.Instance().getTowaryZNotatka(Wlasciwosci.Instance().getWybranyKontrahent().ID);

            try {
                towarAdapter.setTowaryZNotatka(tmpTowaryZNotatka);
            }catch (Exception e)
            {

            }

            ((AZamowienie) _aParent).setWymaganeOdswiezenieTowarow(false);
        }

        Debug.Debug ("FTowar edycja zakonczona adapter",new String[] {Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});

        if (resultCode == Activity.RESULT_OK)
        {
            if (id == R.id.apozycja_miOKNext)
            {
                Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "FTowar edycja zakonczona przejdzDoZamawianiaNastepnej");
                przejdzDoZamawianiaNastepnej();
            }
        }

        Debug.Debug ("FTowar edycja zakonczona _firstVisibleItemTowar: "+_firstVisibleItemTowar +" _firstVisibleItemGrupa: "+_firstVisibleItemGrupa,new String[] {Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});

        LinearLayoutManager layoutManager = ((LinearLayoutManager) ((RecyclerView) _view.findViewById(R.id.zamTow_RV)).getLayoutManager());

        // A saved position of 0 means the list already starts at the top, so no scroll is needed.
        if (_firstVisibleItemTowar > 0) {
            ((RecyclerView) _view.findViewById(R.id.zamTow_RV)).smoothScrollToPosition(_firstVisibleItemTowar);
        }


        // After "OK next" the next row's editor is already open. Focus and keyboard are therefore
        // only restored for other exits, and only when the
        // PODSWIETLENIE_I_KLAWIATURA_PO_EDYCJI_TOWARU setting is above 0 and the filter bar is
        // visible.
        if (id != R.id.apozycja_miOKNext) {
            boolean tmpPodswietlenieIKlawiatura = false;

            try
            {
                tmpPodswietlenieIKlawiatura = DL_PHKU.Get_By_Numer(PHKU.PODSWIETLENIE_I_KLAWIATURA_PO_EDYCJI_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
            }
            catch (Exception e){}

            if ((tmpPodswietlenieIKlawiatura) && (_view.findViewById(R.id.zamTow_LL_filtr).getVisibility() == View.VISIBLE) && (_firstVisibleItemTowar >= 0)) {
                pokazKlawiature();
            }
        }
	}

    /**
     * Rebuilds the list for the saved mode after the view is recreated. On the first entry it
     * skips, and onResume draws the default tree.
     */
    public void przygotujDane()
    {
        Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar przygotujDane");

        if (!_pierwszeWejscie) {
            if (_pokazaneTowary) {
                pokazTowary();
            } else {
                pokazLasLiscie(idDrzewa, _lasLiscieSzuakjFiltr);
            }
        }
    }


    /**
     * Handles local broadcasts matched by string resources, one branch per action registered in
     * onResume.
     */
    protected class BroadcastListener extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            String receiverStr = "FTowar onReceive intent.getAction(): " + intent.getAction();

            Debug.Debug(receiverStr, new String[]{Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});

            if (intent.getAction().equals(getString(R.string.actionPozTowaryZamawiane))) {


                // The same refresh as in dynamicznaKoniec. Ordered quantities and noted goods are
                // pushed into the existing adapter without rebuilding the list.
                if (((AZamowienie) _aParent).getWymaganeOdswiezenieTowarow()) {

                    HashMap<Integer, Double> ZamawianeTowary = DataBase.Instance().getTowaryNaDok(_idDokumentu);


                    try {
                        towarAdapter.setZamawiane(ZamawianeTowary);
                    } catch (Exception e) {
                    }

                    ArrayList<Integer> tmpTowaryZNotatka = DataBase.Instance().getTowaryZNotatka(Wlasciwosci.Instance().getWybranyKontrahent().ID);

                    try {
                        towarAdapter.setTowaryZNotatka(tmpTowaryZNotatka);
                    }catch (Exception e)
                    {

                    }

                    ((AZamowienie) _aParent).setWymaganeOdswiezenieTowarow(false);

                }


            }else if (intent.getAction().equals(getString(R.string.actionPozTowaryKlawiatura)))
            {

                // wywoluje klawiature w FTowar
                if (((LinearLayout)_view.findViewById(R.id.zamTow_LL_filtr)).getVisibility() == View.VISIBLE) {
                    // The keyboard is opened only while the filter bar is visible.
                    pokazKlawiature();
                }
            }else if (intent.getAction().equals(getString(R.string.actionPozTowaryBack)))
            {
                // Back returns to the leaf list only from goods under a tree that has leaves:
                // promotions (-3) or a real group. Otherwise the activity's zakonczKomunikaty
                // runs. For example, idDrzewa -2 with goods shown leaves instead of going back.
                boolean wroc = ((_pokazaneTowary) && ((idDrzewa == -3) || (idDrzewa > 0)));

                if (wroc)
                {
                    pokazLasLiscie(idDrzewa, _lasLiscieSzuakjFiltr);

                    // Restores the scroll position saved in listItemClick when the leaf was
                    // tapped.
                    if (_firstVisibleItemGrupa > -1) ((ListView) _view.findViewById(R.id.zamTow_LV)).setSelection(_firstVisibleItemGrupa);

                } else {

                    AZamowienie ASP = ((AZamowienie) _aParent);

                    ASP.zakonczKomunikaty();

                }
            }else if (intent.getAction().equals(getString(R.string.action_pozycjaDynamiczna_koniec)))
            {
                // These defaults apply when the intent carries no extras, because the
                // NullPointerException is caught. They are treated as a non-OK close through the
                // plain OK key.
                int resultCode=0;
                int returnKey = R.id.apozycja_miOK;

                try {


                    Bundle bundle = intent.getExtras();
                    resultCode = bundle.getInt("resultCode", 0);
                    returnKey = bundle.getInt("returnKey", R.id.apozycja_miOK);
                }
                catch (Exception e)
                {
                }

                dynamicznaKoniec(resultCode, returnKey);


            }else if (intent.getAction().equals(getString(R.string.actionPozTowarUlubione)))
            {
                // The favourites broadcast switches to the -44 tree with an empty filter, and
                // pokazLasLiscie sends it straight to goods.
                idDrzewa = -44;

                pokazLasLiscie(idDrzewa, "");
            }
            else if (intent.getAction().equals(getString(R.string.actionKKTowar)))
            {
                // If the extras are missing, the caught exception leaves the code empty and the
                // field is not touched. A non-empty code is set into the filter, and the watcher
                // then runs the search.
                String resultKK = "";

                try {
                    Bundle bundle = intent.getExtras();
                    resultKK = bundle.getString("resultKK");
                }
                catch (Exception e)
                {
                }

                if (!resultKK.trim().equals(""))
                {
                    ((EditText)_view.findViewById(R.id.zamTow_filtr)).setText(resultKK.trim());
                }
            }
            else if (intent.getAction().equals(getString(R.string.actionPozTowaryZmianaDatyRealizacji)))
            {
                // The flag is cleared before reloading, so one date change triggers one
                // ladujTowaryDlaKontrahenta call.
                if (((AZamowienie)_aParent).getZmienionoDateRealizacji())
                {
                    ((AZamowienie)_aParent).setZmienionoDateRealizacji(false);

                    ((AZamowienie)_aParent).ladujTowaryDlaKontrahenta();

                }
            }
        }
    }

    /**
     * Registers the receiver for all seven actions, adds the text watcher and reruns a goods
     * search if the filter kept text. On the first entry it also chooses and draws the starting
     * tree.
     */
    @Override
    public void onResume() {


        Debug.Debug("FTowar onResume()", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_VIEWPAGER});

        super.onResume();


        if (!broadcastListenerIsRegistered) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar broadcastListenerIsRegistered registerReceiver");
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction(getString(R.string.actionPozTowaryZamawiane));
            intentFilter.addAction(getString(R.string.actionPozTowaryKlawiatura));
            intentFilter.addAction(getString(R.string.actionPozTowaryBack));

            intentFilter.addAction(getString(R.string.action_pozycjaDynamiczna_koniec));
            intentFilter.addAction(getString(R.string.actionPozTowarUlubione));

            intentFilter.addAction(getString(R.string.actionKKTowar));

            intentFilter.addAction(getString(R.string.actionPozTowaryZmianaDatyRealizacji));

            LocalBroadcastManager.getInstance(_aParent).registerReceiver(broadcastListener, intentFilter);
            broadcastListenerIsRegistered = true;

        }

        Debug.Debug("FTowar _szukajFiltrET.addTextChangedListener", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, Debug.DEBUG_TAG_JAREKS_TIME});

        _szukajFiltrET.addTextChangedListener(filtrWatcher);

        
        // This posts the goods search runnable whatever the current mode, as long as trimmed text
        // remains.
        if (((EditText)_view.findViewById(R.id.zamTow_filtr)).getText().toString().trim().length() > 0) { handlerTimer.post(runnableTowarSzukajFiltr);
        } 
        

        if (_pierwszeWejscie)
        {
        	Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FTowar onResume() _pierwszeWejscie");

            // For example, a setting of 3 gives idDrzewa -3, the promotions tree. A setting of 7
            // is taken as a group ID, and 0 or 1 is handled just below.
            int tmpGrupaWyboru =  DL_PHKU.Get_By_Numer (PHKU.LISTA_WSZYSTKICH_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            if ((tmpGrupaWyboru > 1) && (tmpGrupaWyboru < 6) ) // wartości 2-5 oznaczają drzewa specjalne o ujemnych id
            {
                idDrzewa = -tmpGrupaWyboru;
            }
            else
            {
                idDrzewa = tmpGrupaWyboru;
            }

            // Turns index 0 or 1 into the ID of that product group. With no group at that index
            // the index itself stays as idDrzewa.
            if ((idDrzewa >=0) && (idDrzewa <= 1)) // 0 i 1 to indeks grupy towarowej
            {
                // The index must exist in the group list. With only one group, a setting of 1
                // keeps idDrzewa at 1.
                if (_grupyTowarowe.size() > idDrzewa) {
                    idDrzewa = _grupyTowarowe.get(idDrzewa).ID;
                }
            }

            pokazLasLiscie(idDrzewa, _lasLiscieSzuakjFiltr);
        	
        	// Marks the starting group's menu item active by matching titles. Any exception, such
        	// as a menu not created yet, is ignored.
        	try {
	        	for (int i=0; i< _grupyTowarowe.size(); i++)
				{
					for (int j=0; j < _menu.size(); j++ )
					{
						if (_menu.getItem(j).getTitle() == _grupyTowarowe.get(i).Symbol)
						{
							_menu.findItem(_grupyTowarowe.get(i).ID).setIcon(_grupyTowarowe.get(i).IkonaAktywna);
						}
					}
				}
			} catch (Exception e) {
			} 

        	// Cleared only after the first tree is drawn, so later resumes keep the user's current
        	// tree and mode.
        	_pierwszeWejscie = false;
    	}

        // The next promotions load will recount bonus usage.
        _przeliczBonusWykorzystano = true;


        Debug.Debug(Debug.DEBUG_TAG_ZADANIE_ENTER, "FTowar: listItemClick 3");

    }

    @Override
    public void onStart() {
        Debug.Debug("FTowar onStart()", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI});
        super.onStart();  // Always call the superclass method first
    }

    @Override
    public void onStop() {

        Debug.Debug("FTowar onStop()", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI});

        super.onStop();  // Always call the superclass method first
    }

// <editor-fold defaultstate="collapsed" desc="loadLasLiscie">

    private LasLiscieAdapter loadLasLiscie(int idASC, String szukajFiltr)
    {
    	
    	// Queries the leaves of the given tree with the leaf filter and the "WSZYSTKO" argument,
    	// then wraps the cursor in an adapter showing symbol and name. The symbol column index is
    	// also passed to the adapter.
    	Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FTowar loadLasLiscie 1");
    	
    	Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar loadLasLiscie()"); 
    	
        // startManagingCursor ties the cursor's lifecycle to the activity. _currentCursor keeps
        // only the latest one, and the previous one is closed first.
        zamknijCursor();
        // Assigned right after zamknijCursor, so the field always refers to the cursor of the list
        // now showing.
        _currentCursor = DataBase.Instance().getLasLiscie(idASC, szukajFiltr, "WSZYSTKO");

        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FTowar loadLasLiscie 2");


        String[] from = { "symbol", "nazwa" };
        int[] to = { R.id.zamowienieGrupaTowarGrupaList_lblSymbolTowaru, R.id.zamowienieGrupaTowarGrupaList_lblNazwaTowaru };

        // The activity now manages the new cursor until zamknijCursor stops that when the next
        // list replaces it.
        _aParent.startManagingCursor(_currentCursor);

        LasLiscieAdapter zamLasLiscieAdapter = new LasLiscieAdapter(

                _aParent,

                _currentCursor,
                from,
                to,
                R.layout.zamowienie_grupa_towar_grupa_list,
                R.layout.zamowienie_grupa_towar_grupa_list,
                new int[0],

                _currentCursor.getColumnIndex("symbol"),
                null

        );

        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FTowar loadLasLiscie 3");

        return zamLasLiscieAdapter;

    }

// </editor-fold>

    private SelectedLetterAdapter loadObowiazujacePromocje (String filtrSzukajFiltr, boolean przeliczBonusWykorzystano)
    {
        // Same cursor pattern as loadLasLiscie, but it lists the selected contractor's current
        // promotions with the promotion/bonus row layout. It passes on the bonus-recount flag from
        // pokazLasLiscie.
        Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar loadObowiazujacePromocje()");

        zamknijCursor();
        _currentCursor = DataBase.Instance().getObowiazujacePromocje("", Wlasciwosci.Instance().getWybranyKontrahent().Promocje, filtrSzukajFiltr, przeliczBonusWykorzystano);

        String[] from = { "symbol", "nazwa" };
        int[] to = { R.id.zamowienieGrupaTowarGrupaList_lblSymbolTowaru, R.id.zamowienieGrupaTowarGrupaList_lblNazwaTowaru };


        _aParent.startManagingCursor(_currentCursor);

        SelectedLetterAdapter promocjeAdapter =
               new SelectedLetterAdapterGrupaTowarowa(_aParent , _currentCursor, from, to, R.layout.zamowienie_grupa_towar_promocjabonus_list, R.layout.zamowienie_grupa_towar_promocjabonus_list, new int[0], _currentCursor.getColumnIndex("symbol"), null);


        return promocjeAdapter;

    }

    /**
     * Management is stopped before closing, so the activity no longer tries to manage a cursor
     * that is already closed. The field keeps the closed cursor until the next load replaces it.
     */
    private void zamknijCursor()
    {
        if (_currentCursor != null) {
            _aParent.stopManagingCursor(_currentCursor);
            _currentCursor.close();
        }
    }

    /**
     * Builds the target list for the selected salesperson from an in-memory list rather than a
     * cursor. The five view IDs match the targeting_list row layout.
     */
    private TargetAdapter loadTargety ()
    {
        Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar loadTargety()");


        ArrayList lista = DataBase.Instance().getTarget(Wlasciwosci.Instance().getWybranyHandlowiecID());

        int[] viewIDs = new int[] { R.id.targeting_list_grupa ,  R.id.targeting_list_plan, R.id.targeting_list_wykonanie, R.id.targeting_list_wykonanieproc, R.id.targeting_list_kolor  };

        TargetAdapter adapter = new TargetAdapter(_aParent.getApplicationContext(), lista, null, viewIDs, R.layout.targeting_list);

        return adapter;
    }

    /**
     * Builds the goods adapter. It chooses the extra column and its format, gathers ordered
     * quantities, noted goods and goods with photos, and narrows the shared TowarList. It runs on
     * the main thread from pokazTowary() and in the background from WyszukajTask.
     */
    private TowarAdapterRecyclerView loadTowary (String filtrWhere, int nrszukania)
    {
        Debug.Debug("FTowar loadTowary()", new String[]{Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_INFO});

        _zapamietanyWhere = filtrWhere;

        Debug.Debug("FTowar loadTowary() TowarAdapterBase tworzenie nrwew: "+nrszukania +" nrzew: "+wyszukajWorking, new String[]{Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_INFO});

        String field = "wartoscstawkivat"; // wyświetlana
        DecimalFormatExtender df = new DecimalFormatExtender("#0%");

        // 0, or a failed read, keeps the VAT rate with the "#0%" format. 1 shows the net price and
        // 2 the gross price, both with two decimals. 3 shows the wdrodze column with three
        // decimals, and any other value keeps VAT.
        int wartoscPokazywana = 0;

        try {
            wartoscPokazywana = DL_PHKU.Get_By_Numer(PHKU.WARTOSC_POKAZYWANA_NA_LISCIE_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        } catch (Exception e) {
            // domyślnie stawka VAT
        }

        if (wartoscPokazywana == 1)
        {
            field = "cenanetto";
            df = new DecimalFormatExtender("#,##0.00");
        }
        else if (wartoscPokazywana == 2)
        {
            field = "cenabrutto";
            df = new DecimalFormatExtender("#,##0.00");
        }
        else if (wartoscPokazywana == 3)
        {
            field = "wdrodze";
            df = new DecimalFormatExtender("#,##0.000");
        }

        Hashtable <String, DecimalFormatExtender> from = new Hashtable<>();

        from.put(field, df);


        // The order matters: the adapter gets itemHandler first (open for ordering) and ivHandler
        // second (open details).
        ArrayList<Handler> listHandler = new ArrayList<Handler>();
        listHandler.add(itemHandler);
        listHandler.add(ivHandler);


        HashMap<Integer, Double> ZamawianeTowary = DataBase.Instance().getTowaryNaDok(_idDokumentu);

        ArrayList<Integer> tmpTowaryZNotatka = DataBase.Instance().getTowaryZNotatka(Wlasciwosci.Instance().getWybranyKontrahent().ID);


        ArrayList<Integer> towarZdjecie = DataBase.Instance().getTowarZdjecie();


        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FTowar loadTowary() TowarAdapterBase start nrwew "+nrszukania +" nrzew: "+wyszukajWorking);

        TowarList wszystkieTowary = Wlasciwosci.Instance().getWszystkieTowary();

        // The shared TowarList is changed in place. With _sortowanieNadrzedne 1 its sortowanie
        // becomes "1", and with -1 it keeps whatever it held.
        wszystkieTowary.sortowanie = _sortowanieNadrzedne == -1 ? wszystkieTowary.sortowanie : ""+ _sortowanieNadrzedne;
        // Narrows by phrase, promotion filter, tree, leaf, the contractor's promotions, phrase
        // mode and the in-stock flag. This list becomes the adapter's rows.
        ArrayList<TowarRV> towarRVList = wszystkieTowary.ograniczFraza(
                _towarSzukajFiltr,
                _towarGrupaFiltr,
                idDrzewa,
                idLiscia,
                Wlasciwosci.Instance().getWybranyKontrahent().Promocje,
                 _filtrFraza,
                DataBase.Instance().getTylkoTowaryNaStanie()
        );

        DisplayMetrics metrics = new DisplayMetrics();
        _aParent.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;


        TowarAdapterRecyclerView towarAdapterRecyclerView = new TowarAdapterRecyclerView(
                    _aParent,

                    towarRVList,
                    listHandler,
                    ZamawianeTowary,
                    tmpTowaryZNotatka,

                    towarZdjecie, width);

        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FTowar loadTowary() TowarAdapterBase przygotowano nrwew "+nrszukania +" nrzew: "+wyszukajWorking);

        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FTowar loadTowary() TowarAdapterBase stop nrwew "+nrszukania +" nrzew: "+wyszukajWorking);

        return towarAdapterRecyclerView;
    }

// <editor-fold defaultstate="collapsed" desc="przejdzDoZamawiania">

    public void przejdzDoZamawianiaNastepnej()
    {
        // Moves to the row after the last opened one. Past the end, przejdzDoZamawiania either
        // logs a non-positive id or swallows the exception in its outer catch.
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "FTowar przejdzDoZamawianiaNastepnej()");

        _position++;

        przejdzDoZamawiania(_position, false, 0);
    }

    /**
     * Opens the editor for a goods row. It uses edit mode "E" when the document already has a
     * position for the goods, and new mode "N" otherwise. The options menu is hidden unless the
     * call came from a swipe, and dynamicznaKoniec brings it back.
     */
    private void przejdzDoZamawiania(final int position, boolean fromSwipe, double cenaPoUpuscie)
    {
        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "FTowar przejdzDoZamawiania() start");

        try
        {
            Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "FTowar przejdzDoZamawiania 1");

            // The id comes from towarAdapter, so the position must index the list currently
            // attached. A null adapter ends in the outer catch.
            final int idTowaru = (int) towarAdapter.getItemId(position);

            if (idTowaru > 0)
            {
                Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "FTowar przejdzDoZamawiania 2");

                // dodajEOF below marks the last row. For example, with 10 rows, position 9 gives 9
                // >= 10 - 1, which is true.
                _position = position;

                // czy pozycja jest ostatnią na liście
                boolean dodajEOF = (_position >= towarAdapter.getCount() - 1);

                Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "FTowar przejdzDoZamawiania 3");

                // A positive position id means the goods are already on this document, so the
                // existing position is edited instead of adding a duplicate.
                int idPozycji = DataBase.Instance().getPozycja(_idDokumentu, idTowaru);

                int kasacjaWysokosci = _view.getRootView().getHeight() - _view.getHeight();

                kasacjaWysokosci = (int) dpToPx(_aParent, 200);

                _firstVisibleItemTowar = ((LinearLayoutManager) ((RecyclerView) _view.findViewById(R.id.zamTow_RV)).getLayoutManager()).findFirstVisibleItemPosition();

                // The saved scroll target ends up being the opened row itself, which
                // dynamicznaKoniec and pokazKlawiature scroll back to.
                _firstVisibleItemTowar = position;


                if (idPozycji > 0) {

                    if (!fromSwipe) setHasOptionsMenu(false);
                    ((AZamowienie) _aParent).edycjaRozpocznij(_idDokumentu, "E", _rodzajAkcji, idTowaru, 0, idPozycji, dodajEOF, fromSwipe);
                } else {

                    try {
                        if (!fromSwipe) setHasOptionsMenu(false);

                        // Only the promotions tree (-3) passes the leaf, which holds the chosen
                        // promotion. Other trees pass 0.
                        int twPoGrupach = 0;                      
                        if (idDrzewa == -3) twPoGrupach = idLiscia;

                        // A positive price from the details screen uses the overload that takes
                        // it. Otherwise the editor is opened without a price.
                        if (cenaPoUpuscie > 0) {
                            ((AZamowienie) _aParent).edycjaRozpocznij(_idDokumentu, "N", _rodzajAkcji, idTowaru, twPoGrupach, 0, dodajEOF, fromSwipe, cenaPoUpuscie);
                        }
                            else
                        {
                            ((AZamowienie) _aParent).edycjaRozpocznij(_idDokumentu, "N", _rodzajAkcji, idTowaru, twPoGrupach, 0, dodajEOF, fromSwipe);
                        }
                    } catch (Exception e) {
                        // A failure while opening a new position shows this alert instead of the
                        // editor. The exception itself is swallowed.
                        AlertDialog dlg = new AlertDialog.Builder(_aParent).create();                

                        dlg.setTitle("Warunki zamówienia");
                        dlg.setMessage("Wystąpił problem z ustaleniem warunków zamawiania towaru!");	
                        dlg.setButton("OK", new DialogInterface.OnClickListener() {
                        	
                			@Override
                			public void onClick(DialogInterface dialog, int which) {
                				try
                				{
                					dialog.dismiss();
                				}
                				catch ( Exception e )
                				{
                                    e.getMessage();
                                    e.getStackTrace().toString();
                                    e.getCause().toString();
                				}
                			}
                		});
                        
                        dlg.show();
                        
                        e.getMessage();
                        e.getStackTrace().toString();
                        String errorStr = "" + e.getCause().toString();
                    }

                }

            } else {
                Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "przejdzDoZamawiania 2 idtowaru = -1");
            }
        }
        catch (Exception e)
        {
            e.getMessage();
            String errorStr = "" + e.getStackTrace().toString();
        }

        Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "FTowar przejdzDoZamawiania() stop");
    }

// </editor-fold>
// <editor-fold defaultstate="collapsed" desc="setPokazaneTowary, pokazLasLiscie, pokazTowary">
	
    private void setPokazaneTowary(boolean towary, boolean nieZmianaFiltru)
    {
    	 // Switches the mode flag and, unless told not to, puts that mode's saved filter text back
    	 // into the field. WyszukajTask passes true so the EditText is never touched from its
    	 // background thread. Swipe handling is switched by posted runnables.
    	 Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar setPokazaneTowary("+towary+")");
        
        _pokazaneTowary = towary;

        // zmianaFiltru brackets the setText, so filtrWatcher updates the icon but does not post a
        // search for text that was just restored.
        if (!nieZmianaFiltru)
        {
            zmianaFiltru = true;
            _szukajFiltrET.setText(towary ? _towarSzukajFiltr : _lasLiscieSzuakjFiltr, TextView.BufferType.EDITABLE);
            zmianaFiltru = false;
            // Puts the cursor at the end of the restored text, so further typing appends to it.
            _szukajFiltrET.setSelection(_szukajFiltrET.getText().length());
        }



        if (_pokazaneTowary)
        {

            handlerTimer.post(runnableRegisterSwipe);

        }
        else
        {
            handlerTimer.post(runnableUnregisterSwipe);

        }
    }

    /**
     * Dispatches on the tree id. The -2, -4, -44, -5 and -6 trees go straight to goods with a
     * fixed label and leaf. -3 loads promotions, -7 loads targets, and any other id loads that
     * tree's leaves. A built adapter replaces the ListView contents and the goods RecyclerView is
     * hidden.
     */
    private void pokazLasLiscie(int idASC, String szukajFiltr)
    {
    	Debug.Debug("FTowar pokazLasLiscie() idDrzewa: "+idASC, new String[]{Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_INFO});
    	
        // Leaf mode is set first, even for trees that switch to goods below. pokazTowary then sets
        // goods mode again.
        setPokazaneTowary(false, false);

        ((ListView)_view.findViewById(R.id.zamTow_LV)).setFastScrollEnabled(false);

        SimpleCursorAdapter zamLasLiscieAdapter = null;

        TargetAdapter targetAdapter = null;

        // symbolLiscia is a label only, and idLiscia is what ograniczFraza receives. -2 uses -2 as
        // the leaf.
        if (idASC == -2) {
            symbolLiscia = "Wszystko";
            idLiscia = -2;
            pokazTowary();
        }
        else if (idASC == -3)
        {
            zamLasLiscieAdapter = loadObowiazujacePromocje(szukajFiltr, _przeliczBonusWykorzystano);
            // Cleared after the first promotions load, so later reloads skip the bonus recount
            // until onResume or onCreateView sets it again.
            _przeliczBonusWykorzystano = false;
        }else if (idASC == -4)
        {
            // Both favourites trees store the document id as the leaf.
            symbolLiscia = "Ulubione";
            idLiscia = _idDokumentu;
            pokazTowary();
        }
        else if (idASC == -44)
        {
            symbolLiscia = "Ulubione bez zamówionych";
            idLiscia = _idDokumentu;
            pokazTowary();
        }
        else if (idASC == -5)
        {
            symbolLiscia = "Nowość";
            idLiscia = 0;
            pokazTowary();
        }
        else if (idASC == -6)
        {
            symbolLiscia = "Wyprzedaż";
            idLiscia = 0;
            pokazTowary();
        }
        else if (idASC == -7)
        {
            targetAdapter = loadTargety();
            _przeliczBonusWykorzystano = false;
        }else
        {
            zamLasLiscieAdapter = loadLasLiscie(idASC, szukajFiltr);
        }

        // The adapter is swapped only when one was built. Between the swaps, fast scroll is turned
        // on and the width is nudged to force the list to redraw.
        if (idASC == -7)
        {
            ListView towaryAndLasLiscie = (ListView)_view.findViewById(R.id.zamTow_LV);
            if (targetAdapter != null) {
                towaryAndLasLiscie.setAdapter(null);

                towaryAndLasLiscie.setFastScrollEnabled(true);

                jiggleWidth();

                towaryAndLasLiscie.setAdapter(targetAdapter);

                ((ListView)_view.findViewById(R.id.zamTow_LV)).setVisibility(View.VISIBLE);
                ((RecyclerView)_view.findViewById(R.id.zamTow_RV)).setVisibility(View.GONE);

            }
        }
        else if (
                (idASC != -6) &
                (idASC != -4) &
                (idASC != -44) &
                (idASC != -2) &
                (idASC != -5)
                ) // drzewa pokazujące od razu towary nie mają listy liści
        {
            // Same swap for the leaf and promotion cursors. Trees that went straight to goods
            // never reach this point, as the condition above excludes them.
            ListView towaryAndLasLiscie = (ListView) _view.findViewById(R.id.zamTow_LV);
            if (zamLasLiscieAdapter != null) {
                towaryAndLasLiscie.setAdapter(null);

                towaryAndLasLiscie.setFastScrollEnabled(true);

                jiggleWidth();

                towaryAndLasLiscie.setAdapter(zamLasLiscieAdapter);

                ((ListView) _view.findViewById(R.id.zamTow_LV)).setVisibility(View.VISIBLE);
                ((RecyclerView) _view.findViewById(R.id.zamTow_RV)).setVisibility(View.GONE);
            }
        }

        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FTowar pokazLasLiscie() koniec");
    }

    /**
     * Retries pokazTowary until the shared goods list is ready.
     */
    Runnable rtowarRolowanie = new Runnable() {
        @Override
        public void run() {
            pokazTowary();
        }
    };

    /**
     * Main-thread path to goods: it waits for the shared list, builds the adapter synchronously
     * and attaches it. Pending retries are removed first, so at most one is ever queued.
     */
    private void pokazTowary()
    {
        Debug.Debug("FTowar pokazTowary() start", new String[]{Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_INFO});

        handlerTimer.removeCallbacks(rtowarRolowanie);

        // getWszystkieTowaryZmniejszenia gates the load. Until it is true, each call only
        // reschedules itself.
        if (!Wlasciwosci.Instance().getWszystkieTowaryZmniejszenia()) {
            // lista towarów jeszcze niegotowa - ponawiam za 500 ms
            Debug.Debug("FTowar pokazTowary() rolowanie", new String[]{Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_INFO});
            handlerTimer.postDelayed(rtowarRolowanie, 500);
        } else {
            Debug.Debug("FTowar pokazTowary() pokaz", new String[]{Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_INFO});
            towarAdapter = pokazTowary(false, 0);
            setAdapter();
        }
    }

    /**
     * Shared by both goods paths: switches to goods mode, registers the leaf ListView for the
     * context menu and builds a new adapter with the current WHERE fragment. The caller decides
     * when to attach it.
     */
    private TowarAdapterRecyclerView pokazTowary(boolean nieZmianaFiltru, int nrszukania)
    {
        Debug.Debug("FTowar pokazTowary(2 i 3 i 4)", new String[]{Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_INFO});

        setPokazaneTowary(true, nieZmianaFiltru);

        registerForContextMenu((ListView) _view.findViewById(R.id.zamTow_LV));

        return loadTowary(_towarSzukajGrupaFiltrWhere, nrszukania);
    }

    /**
     * Empties the leaf ListView, nudges its width and attaches towarAdapter. A null adapter fails
     * instanceof, so the lists keep their current visibility.
     */
    private void setAdapter()
    {
        ((ListView)_view.findViewById(R.id.zamTow_LV)).setAdapter(null);

        ((ListView)_view.findViewById(R.id.zamTow_LV)).setFastScrollEnabled(true);

        jiggleWidth();

        if (towarAdapter instanceof TowarAdapterRecyclerView) {
            ((RecyclerView) _view.findViewById(R.id.zamTow_RV)).setAdapter(towarAdapter);

            ((ListView)_view.findViewById(R.id.zamTow_LV)).setVisibility(View.GONE);
            ((RecyclerView)_view.findViewById(R.id.zamTow_RV)).setVisibility(View.VISIBLE);
        }
    }
 
// </editor-fold>

    private boolean FLAG_THUMB_PLUS = false;

    // zmiana szerokości o 1 piksel wymusza przerysowanie listy
    private void jiggleWidth() {
    	 // Alternates +1 and -1, so the width swings around its start instead of growing. For
    	 // example, 480 becomes 481, then 480 again. Before layout, a width of 0 returns at once.
    	 Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar jiggleWidth()");
    	
        ListView listView = (ListView) _view.findViewById(R.id.zamTow_LV);
        if(listView.getWidth() <= 0) return;
        int width = FLAG_THUMB_PLUS ? listView.getWidth() - 1 : listView.getWidth() + 1;
        ViewGroup.LayoutParams l = listView.getLayoutParams();
        l.width = width;
        listView.setLayoutParams(l);
        FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;
    }


// <editor-fold defaultstate="collapsed" desc="getZamawiane i setZamawiane">
    public HashMap<Integer, Double> getZamawiane(){

        // Reads straight from the current goods adapter. Before any goods load towarAdapter is
        // null, and this throws NullPointerException.
        return towarAdapter.getZamawiane();
    }
    /**
     * Same dependency as getZamawiane: the adapter must already exist.
     */
    public void setZamawiane(HashMap<Integer, Double> zamawiane) {
        towarAdapter.setZamawiane(zamawiane);
    }

// </editor-fold>

public void visiList(int newValue)
{
    // Stores the visibility so onCreateView and onSaveInstanceState keep it, then applies it to
    // the leaf ListView.
    Debug.Debug(Debug.DEBUG_TAG_VIEWPAGER, "Ftowar visiList: "+newValue);
    _visiList = newValue;
    visiList();
}
public void visiList()
{
    ((ListView)_view.findViewById(R.id.zamTow_LV)).setVisibility(_visiList);
}


/**
 * Runs one goods search off the main thread. Parameters are the text and its search number, both
 * passed by runnableTowarSzukajFiltr. Each stage checks that the number still equals
 * wyszukajWorking, so newer typing silently cancels older work.
 */
private class WyszukajTask extends AsyncTask<Object, Integer, Object>
    {
        String szukanie="";

        int nrSzukania=0;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {

            szukanie = (String) params[0];
            nrSzukania = (Integer) params[1];

            Debug.Debug("FTowar WyszukajTask doInBackground "+ szukanie+" nrwew: "+nrSzukania+" nrzew: "+wyszukajWorking+" 1", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME});

            // The WHERE fragment is rebuilt only for the current search, because it writes shared
            // fields that a newer search would overwrite.
            if (nrSzukania == wyszukajWorking) setTowarFiltrWhere();

            Debug.Debug("FTowar WyszukajTask doInBackground "+szukanie+" nrwew: "+nrSzukania+" nrzew: "+wyszukajWorking+" 2", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME});

            TowarAdapterRecyclerView ta=null;

            if (nrSzukania == wyszukajWorking) {

                Debug.Debug("FTowar WyszukajTask doInBackground " + szukanie + " nrwew: " + nrSzukania + " nrzew: " + wyszukajWorking + " 2.5", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME});

                ta = pokazTowary(true, nrSzukania);
            }
            // The result replaces towarAdapter only if no newer search started while it was being
            // built.
            if ((ta!=null) && (nrSzukania == wyszukajWorking)) {
                towarAdapter = null;
                towarAdapter = ta;
            }

            Debug.Debug("FTowar WyszukajTask doInBackground "+szukanie+" nrwew: "+nrSzukania+" nrzew: "+wyszukajWorking+" 3", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME});
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Object result) {

            super.onPostExecute(result);

            // Back on the main thread, attachment is posted only for the latest search. The
            // counter then wraps after passing 1,000,000, so the next search is numbered 1.
            if (nrSzukania == wyszukajWorking) {
                handlerTimer.post(runnableTowarAdapter);
                if (wyszukajWorking > 1000000)
                    wyszukajWorking = 0;
            }
        }
    }


    /**
     * Converts density-independent pixels with the display metrics. For example, 200 dp at density
     * 2.0 gives 400 px.
     */
    public static float dpToPx(final Context context, final float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    /**
     * Handles the goods details screen started by ivHandler with code 110. A positive discount
     * price reopens ordering for the same row, and a producer leaf id switches to that producer's
     * goods. A null intent, as on back, throws inside the try and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {


        super.onActivityResult(requestCode, resultCode, intent);
        // Check which request we're responding to
        switch (requestCode) {
            case 110:
            {
                Bundle bundle = null;
                try {
                    bundle = intent.getExtras();
                    boolean pobierzCene = bundle.getBoolean("pobierzCene", false);
                    double cenaPoUpuscie = bundle.getDouble("cenaPoUpuscie", -1);
                    int idLisciaProducenta = bundle.getInt("idLisciaProducent", -1);

                    Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar onActivityResult");


                    // The price is used only while goods are shown, because _position indexes the
                    // goods list.
                    if ((pobierzCene) && (cenaPoUpuscie > 0))
                    {
                        if (_pokazaneTowary) {
                            przejdzDoZamawiania(_position, false, cenaPoUpuscie);
                        }
                    }
                    else
                    {
                        if (idLisciaProducenta > 0) {

                            producentLisc(idLisciaProducenta);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.getMessage();
                }
            }
            break;
            default:
                break;

        }
    }

    /**
     * Jumps to the producer tree read from the DRZEWO_PRODUCENTOW setting and the given leaf. It
     * clears every filter, updates icons and shows goods directly without the leaf list.
     */
    public void producentLisc (int idLisciaProducent)
    {
        idDrzewa = DL_PHKU.Get_By_Numer (PHKU.DRZEWO_PRODUCENTOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);

        idLiscia = idLisciaProducent;
        _towarSzukajFiltr = "";
        _towarSzukajGrupaFiltrWhere = ""; // czyszczę szukanie
        _lasLiscieSzuakjFiltr = ""; // czyszczę szukanie
        _towarGrupaFiltr = R.string.zamowienieTowar_filtrWszystko;
        ustawIkonyAktywnaPasywna();

        pokazTowary();
    }

    /**
     * Saves mode, tree, leaf and list visibility. _pierwszeWejscie is always saved as false, so a
     * restored fragment redraws its state instead of the default tree. Filters and scroll
     * positions are not saved; they are only logged.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar onSaveInstanceState()");

        outState.putInt ("_visiList", _visiList);

        outState.putBoolean("_pierwszeWejscie", false);
        outState.putBoolean("_pokazaneTowary", _pokazaneTowary);
        outState.putInt("idDrzewa", idDrzewa);
        outState.putInt("idLiscia", idLiscia);
        outState.putString("symbolLiscia", symbolLiscia);


        Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar onSaveInstanceState _firstVisibleItemTowar: "+_firstVisibleItemTowar);
        Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar onSaveInstanceState _firstVisibleItemGrupa: "+_firstVisibleItemGrupa);

        super.onSaveInstanceState(outState);



    }

    @Override
    public void onDestroy() {
        Debug.Debug("FTowar onDestroy()", new String[]{Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI});
        super.onDestroy();
    }


    /**
     * Builds _towarSzukajGrupaFiltrWhere from the phrase, the phrase-mode flag and the promotion
     * filter. Single quotes are doubled so the text stays inside its SQL literals.
     */
    private void setTowarFiltrWhere ()
    {
        Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar setTowarFiltrWhere");

        int jakCiSzukac = jakSzukac;

        int cyfraJednosci = jakCiSzukac % 10;
        int cyfraDziesiatek = (jakCiSzukac / 10 ) % 10;
        int cyfraSetek = (jakCiSzukac / 100 ) % 10;
        int cyfraTysiecy = (jakCiSzukac / 1000 ) % 10;

        boolean szukacCala = _filtrFraza;

        _towarSzukajGrupaFiltrWhere = "";
        // Whitespace-only text adds no text clause at all. The fragment then holds only the
        // promotion part, if any.
        if (_towarSzukajFiltr.trim().length() > 0) {

            // The processed phrase replaces _towarSzukajFiltr itself, so ograniczFraza later sees
            // the same text.
            _towarSzukajFiltr = Tools.usunPolskieZnaki(_towarSzukajFiltr);

            // Phrase mode needs every word somewhere in the symbol-plus-name field. For example,
            // "ab cd" ends up as " and ( ( (wew.szukajposymbolnazwa like '%ab%') and
            // (wew.szukajposymbolnazwa like '%cd%') ) )".
            if (szukacCala) {
                // każde słowo musi wystąpić w dowolnym miejscu symbolu lub nazwy
                _towarSzukajGrupaFiltrWhere += " ( ";

                StringTokenizer tokenizerFraza;

                if (szukacCala) {
                    tokenizerFraza = new StringTokenizer(_towarSzukajFiltr);
                } else {
                    tokenizerFraza = new StringTokenizer(_towarSzukajFiltr, "");
                }

                int z = 0;

                // z counts finished tokens so that " and " goes only between clauses, never before
                // the first one.
                while (tokenizerFraza.hasMoreTokens()) {
                    if (z > 0)
                        _towarSzukajGrupaFiltrWhere += " and ";
                    _towarSzukajGrupaFiltrWhere += "(wew.szukajposymbolnazwa like '";
                    _towarSzukajGrupaFiltrWhere += "%";
                    _towarSzukajGrupaFiltrWhere += tokenizerFraza.nextToken().replace("'", "''") + "%')";
                    z++;
                }

                _towarSzukajGrupaFiltrWhere += " ) ";
            }
            else {
                // nazwa lub symbol zaczyna się od wpisanego tekstu
                if (_sortowanieNadrzedne == -1) {
                    DataBase.Instance().getPHKU(PHKU.SORTOWANIE_TOWAROW.getCode(), 0);
                } else {
                    String jakiSortStr = "" + _sortowanieNadrzedne;
                }

                // Prefix mode needs the text at the start of the name or at the start of the
                // symbol. Here szukacCala is false, so the tokenizers use an empty delimiter set
                // and yield the whole text as one token. For example, "ab cd" gives name like 'ab
                // cd%' or symbol like 'ab cd%'.
                _towarSzukajGrupaFiltrWhere += " ( ";
                _towarSzukajGrupaFiltrWhere += " ( ";

                StringTokenizer tokenizerPonazwa;

                if (szukacCala) {
                    tokenizerPonazwa = new StringTokenizer(_towarSzukajFiltr);
                } else {
                    tokenizerPonazwa = new StringTokenizer(_towarSzukajFiltr, "");
                }

                int z = 0;

                while (tokenizerPonazwa.hasMoreTokens()) {
                    if (z > 0)
                        _towarSzukajGrupaFiltrWhere += " and ";
                    _towarSzukajGrupaFiltrWhere += "(wew.szukajponazwa like '";
                    _towarSzukajGrupaFiltrWhere += tokenizerPonazwa.nextToken().replace("'", "''") + "%')";
                    z++;
                }

                _towarSzukajGrupaFiltrWhere += " ) ";
                _towarSzukajGrupaFiltrWhere += " or ";
                _towarSzukajGrupaFiltrWhere += " ( ";

                StringTokenizer tokenizerPosymbol;

                if (szukacCala) {
                    tokenizerPosymbol = new StringTokenizer(_towarSzukajFiltr);
                } else {
                    tokenizerPosymbol = new StringTokenizer(_towarSzukajFiltr, "");
                }

                int y = 0;

                while (tokenizerPosymbol.hasMoreTokens()) {
                    if (y > 0)
                        _towarSzukajGrupaFiltrWhere += " and ";
                    _towarSzukajGrupaFiltrWhere += "(wew.szukajposymbol like '";
                    _towarSzukajGrupaFiltrWhere += tokenizerPosymbol.nextToken().replace("'", "''") + "%')";
                    y++;
                }

                _towarSzukajGrupaFiltrWhere += " ) ";
                _towarSzukajGrupaFiltrWhere += " ) ";
            }


            // The " and (" prefix lets the fragment be appended straight after an existing
            // condition.
            _towarSzukajGrupaFiltrWhere = " and (" + _towarSzukajGrupaFiltrWhere + ")";
        }

        // The promotion filter is appended after the text clause, whether or not a text clause was
        // added.
        if (_towarGrupaFiltr == R.string.zamowienieTowar_filtrWszystko)
        {
            // bez dodatkowego filtra
        }
        else if (_towarGrupaFiltr == R.string.zamowienieTowar_filtrPromocjaPromocja)
        {
            // The keys of the contractor's promotion map become an id list. For example, keys 12
            // and 40 build "12,40," and the trailing comma is cut to give " and wew.id in ( 12,40
            // ) ". With an empty map the list stays empty.
            HashMap<Integer, KontrahentPromocjaTemp> tmpWyszukiwanieTowaruPoPromocji = DataBase.Instance().getKontrahentPromocjaTemp(Wlasciwosci.Instance().getWybranyKontrahent().Promocje);

            String listaPromocji = "";

            Iterator it = tmpWyszukiwanieTowaruPoPromocji.keySet().iterator();
            while (it.hasNext()) listaPromocji += (Integer)(it.next()) + ",";

            if (listaPromocji.endsWith(",")) listaPromocji = listaPromocji.substring(0, listaPromocji.length()-1);

            _towarSzukajGrupaFiltrWhere += " and wew.id in ( " + listaPromocji + " ) ";
        }
        else if (_towarGrupaFiltr == R.string.zamowienieTowar_filtrPromocjaBonus)
        {
            // Same id-list build as above, but from the bonus map.
            HashMap<Integer, Integer> tmpWyszukiwanieTowaruPoPromocji = DataBase.Instance().getKontrahentBonusTemp(Wlasciwosci.Instance().getWybranyKontrahent().Promocje);

            String listaPromocji = "";

            Iterator it = tmpWyszukiwanieTowaruPoPromocji.keySet().iterator();
            while (it.hasNext()) listaPromocji += (Integer)(it.next()) + ",";

            if (listaPromocji.endsWith(",")) listaPromocji = listaPromocji.substring(0, listaPromocji.length()-1);

            _towarSzukajGrupaFiltrWhere += " and wew.id in ( " + listaPromocji + " ) ";
        }
        else if (_towarGrupaFiltr == R.string.zamowienieTowar_filtrTarget)
        {
            // The target filter keeps only rows whose targetwskaznik is not an empty string.
            _towarSzukajGrupaFiltrWhere = _towarSzukajGrupaFiltrWhere + " and (wew.targetwskaznik <> '') ";
        }
    }
}
