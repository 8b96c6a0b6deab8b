/*
 * Shows the bonus positions of one order document as a column-aligned list, and swaps to a second
 * panel listing goods from the salesperson's bonus warehouse so the user can give, change or
 * remove a bonus. onCreate reads the document id from the arguments, onCreateView builds the
 * header and loads the bonus grid, and onCreateOptionsMenu triggers odswiezGetKomunikat, which
 * asks the host AZamowienie to recalculate bonuses and then reloads the grid. The title of the
 * give-bonus menu item doubles as the panel state: rozpocznijDajBonus and zakonczDajBonus switch
 * it, and the menu, the broadcast receiver and the dialog handler read it back. Search text flows
 * from the filter EditText through filtrWatcher and a posted Runnable into setTowarFiltrWhere and
 * pokazTowary. Quantity dialogs answer through dialogMsgHandler, which finds its row again through
 * the shared _position field set by the click listeners.
 */
package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import els.android.asent.Activity.ASzczegolyTowaruNWPB;
import els.android.asent.Activity.AnyOrientationCaptureActivity;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.BonusAdapter;
import els.android.asent.Adapter.TowarAdapterBase;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHTerminPlatnosci;
import els.android.asent.DB.DataBase;
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Dialog.DialogLayoutEditMax;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Towar;
import els.android.asent.Helper.TowarRV;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Must be built through newInstance: onCreate calls getInt on getArguments(), which is null for a
 * fragment created without setArguments, so a bare constructor call fails there.
 */
public class FBonus extends Fragment {

    /**
     * Host activity taken in onAttach; used for system services, cursor management and window
     * metrics, and cast to AZamowienie in odswiezGetKomunikat and the broadcast receiver, so the
     * host must be that class.
     */
    private Activity _aParent = null ;

    /**
     * Document key for every position and bonus query in this fragment; 0 when the argument is
     * missing.
     */
    private int _idDokumentu;
    private int _rodzajAkcji;
    /**
     * Root view inflated in onCreateView; every findViewById here goes through it, so none of the
     * loading, panel or dialog methods can run before onCreateView.
     */
    private View _view;
    /**
     * Wrapper around a second copy of the row layout that serves as the column header;
     * gridPozycjeBonusLoadData gives its labels the same widths it passes to the row adapter, so
     * header and rows line up.
     */
    private LinearLayout _headerLayout;
    /**
     * Same view as the filter id looked up elsewhere; onResume attaches filtrWatcher to it and
     * onPause detaches it, so it must be set before onResume.
     */
    private EditText _szukajFiltrET;
    /**
     * Set only in onCreateOptionsMenu and null before that; the try blocks around their use in the
     * panel switches and afterTextChanged absorb the resulting exceptions.
     */
    MenuItem _miSzukaj, _miDajBonus  ;
    /**
     * Selects how setTowarFiltrWhere builds the clause: true matches every whitespace-separated
     * word anywhere in the symbol-and-name column, false matches the whole text as a prefix of
     * name or symbol. Starts from the hundreds digit of _jakSzukac and flips with filtrFrazaClick.
     */
    private boolean _filtrFraza = false;
    /**
     * Text last copied from the filter field by the search Runnable; setTowarFiltrWhere overwrites
     * it with its usunPolskieZnaki result.
     */
    private String _towarSzukajFiltr = "";
    /**
     * SQL fragment appended to the goods query; empty for no filter, otherwise it begins with "
     * and (".
     */
    private String _towarSzukajFiltrWhere = "";
    /**
     * Search setting read per salesperson; onCreateView takes its hundreds digit as the initial
     * phrase mode.
     */
    private int _jakSzukac;
    /**
     * Shortest non-empty text that starts a search; default 3, replaced by the setting in
     * onCreateView when that read succeeds.
     */
    private int minDlugoscFrazy = 3;
    private Menu _menu;
    /**
     * Goods adapter rebuilt on every pokazTowary; ltowarBonusZRekiListener reads the clicked item
     * and id from it.
     */
    private TowarAdapterBase _towarAdapter = null ;
    /**
     * Row index of the last click, shared by the click listeners, ivHandler and dialogMsgHandler;
     * a dialog answer re-reads the row at this index, so the list behind it is expected to be the
     * one that was clicked.
     */
    private int _position = 0 ;
    /**
     * Created in onCreateView and registered only between onResume and onPause; the flag below
     * keeps registration and unregistration paired.
     */
    private BroadcastListener broadcastListener = null;
    private boolean broadcastListenerIsRegistered  = false;

    /**
     * Adapter over the bonus positions; replaced on every grid reload and set on the bonus
     * ListView.
     */
    private BonusAdapter selectedAdapter;
    /**
     * Cursor behind the current bonus adapter; released and closed only when a newer cursor has
     * been wrapped successfully.
     */
    private Cursor _pozycjeCursor = null;

    /**
     * Main-thread handler; the search Runnable is posted without delay, so removeCallbacks only
     * drops a run that has not been dispatched yet.
     */
    Handler handlerTimer=new Handler();
    /**
     * Copies the filter text and reloads the goods list only when it is empty or long enough. With
     * minDlugoscFrazy 3: "ab" does nothing, "abc" rebuilds the clause and reloads, and "" reloads
     * with no filter.
     */
    Runnable runnableTowarSzukajFiltr =new Runnable(){ public void run(){

        EditText edit = ((EditText)_view.findViewById(R.id.zamowienieTowaryBonus_filtr));
        _towarSzukajFiltr = edit.getText().toString();
        Debug.Debug("FBonus Runnable _towarSzukajFiltr: " + _towarSzukajFiltr,new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME}) ;

        if (_towarSzukajFiltr.length() >= minDlugoscFrazy || _towarSzukajFiltr.length() == 0){
            setTowarFiltrWhere();
            pokazTowary();
        }
    }};


    /**
     * Toggles phrase search, swaps its icon and re-runs the search on the current text so the new
     * mode takes effect at once.
     */
    public View.OnClickListener filtrFrazaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops any queued run first, so the toggle leads to exactly one search with the new
            // mode.
            handlerTimer.removeCallbacks(runnableTowarSzukajFiltr);

            _filtrFraza = !_filtrFraza;
            if (_filtrFraza)
                ((ImageView)_view.findViewById(R.id.zamowienieTowaryBonus_filtrFraza)).setImageResource(R.drawable.ic_action_szukanie_fraza_aktywna);
            else
                ((ImageView)_view.findViewById(R.id.zamowienieTowaryBonus_filtrFraza)).setImageResource(R.drawable.ic_action_szukanie_fraza_pasywna);

            // The re-run still obeys the length rule inside the Runnable, so a one- or
            // two-character text is not searched by toggling either.
            handlerTimer.post(runnableTowarSzukajFiltr);
        }
    };

    /**
     * Edits to the filter field drive the goods search; attached in onResume and removed in
     * onPause.
     */
    TextWatcher filtrWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Debug.Debug("FBonus filtrWatcher onTextChanged s: " + s.toString(), new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME});
            // Cancels a search queued by an earlier edit that has not run yet, so only the search
            // posted after the latest edit remains.
            handlerTimer.removeCallbacks(runnableTowarSzukajFiltr);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Debug.Debug("FBonus filtrWatcher beforeTextChanged s: " + s.toString(), new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME});
        }

        @Override
        public void afterTextChanged(Editable s) {
            Debug.Debug("FBonus filtrWatcher afterTextChanged", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME});

            try {

                // Shows the active search icon while there is text; before the menu exists
                // _miSzukaj is null and the catch absorbs the failure.
                if (s.toString().length() > 0) _miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy); else _miSzukaj.setIcon(R.drawable.ic_action_szukaj);

            } catch (Exception e) {
            }

            try{
                // Only non-empty text schedules a search: deleting the text by typing leaves the
                // last filtered list in place, while filtrCzyscClick and the phrase toggle reload
                // without a filter.
                if (s.toString().length() > 0)
                    handlerTimer.post(runnableTowarSzukajFiltr);

            }
            catch (Exception e){

            }

        }
    };

    /**
     * Queries the document's bonus positions, measures each column's widest value to size header
     * and rows alike, fills the header labels, and wraps the cursor in a new BonusAdapter. Runs
     * from onCreateView, from odswiezGetKomunikat and after a bonus quantity is edited.
     */
    private void gridPozycjeBonusLoadData(){
        Debug.Debug(Debug.DEBUG_TAG_BONUS, "FBonus gridPozycjeBonusLoadData 1");

        /* nagłówki */
        int czyDodakowaDlugoscSymbolu = 0;
        try {
            // A setting of 1 makes the first column show the promotional quantity (kolumna3)
            // instead of the symbol; any other value, or a failed read, gives 0.
            czyDodakowaDlugoscSymbolu = DL_PHKU.Get_By_Numer(PHKU.POKAZYWANIE_ILOSCI_ZAMOWIONEJ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
            if (czyDodakowaDlugoscSymbolu == 1) {
                czyDodakowaDlugoscSymbolu = 1;
            } else {
                czyDodakowaDlugoscSymbolu = 0;
            }
        } catch (Exception e) {
        }


        int kolumna_fontSize = 10;
        try {
            // Text size for the price and quantity columns; a failed read or a value of 0 or less
            // falls back to 10.
            kolumna_fontSize = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
        } catch (Exception e) {
        }
        if (kolumna_fontSize <= 0) kolumna_fontSize = 10;

        int kolumna0LengthF = 0;
        /* nagłówki */


        DataBase db = DataBase.Instance();
        Cursor pozycjeCursor;

        // Cursor over the BONUSY range of this document's positions; it feeds both the width
        // measurement and the adapter.
        pozycjeCursor = db.getPozycje(_idDokumentu, "", "", 0, ZakresPozycji.BONUSY);

        // Measured text widths are multiplied by screen density to get pixel widths for setWidth.
        float scale = _aParent.getApplicationContext().getResources().getDisplayMetrics().density;

        Paint paint = new Paint();
        paint.setTextSize(kolumna_fontSize);


        /* liczenie szerokości */
        int KOLUMNA0min = (int) (paint.measureText((czyDodakowaDlugoscSymbolu == 1 ? "Il" : "Symbol")));
        // An empty cursor skips the loop: the count shows 0 and each width falls back to its
        // header text or a formatted zero.
        boolean dalej = pozycjeCursor.moveToFirst();

        double KOLUMNA1max = 0;
        double KOLUMNA2max = 0;
        double KOLUMNA3max = 0;
        double KOLUMNA4max = 0;
        double KOLUMNA5max = 0;
        double KOLUMNA6max = 0;
        int liczba = 0;

        // One pass over all rows records the widest symbol and the largest absolute value of each
        // numeric column, then leaves the cursor past the last row.
        while (dalej) {
            // Symbol widths matter only while the first column shows the symbol.
            if (czyDodakowaDlugoscSymbolu == 0)
                KOLUMNA0min = Math.max(KOLUMNA0min, (int) (paint.measureText(pozycjeCursor.getString(pozycjeCursor.getColumnIndex("symbol")))));
            KOLUMNA1max = Math.max(KOLUMNA1max, Math.abs(pozycjeCursor.getDouble(pozycjeCursor.getColumnIndex("kolumna1"))));
            KOLUMNA2max = Math.max(KOLUMNA2max, Math.abs(pozycjeCursor.getDouble(pozycjeCursor.getColumnIndex("kolumna2"))));
            KOLUMNA3max = Math.max(KOLUMNA3max, Math.abs(pozycjeCursor.getDouble(pozycjeCursor.getColumnIndex("kolumna3"))));
            KOLUMNA4max = Math.max(KOLUMNA4max, Math.abs(pozycjeCursor.getDouble(pozycjeCursor.getColumnIndex("kolumna4"))));
            KOLUMNA5max = Math.max(KOLUMNA5max, Math.abs(pozycjeCursor.getDouble(pozycjeCursor.getColumnIndex("kolumna5"))));
            KOLUMNA6max = Math.max(KOLUMNA6max, Math.abs(pozycjeCursor.getDouble(pozycjeCursor.getColumnIndex("kolumna6"))));

            dalej = pozycjeCursor.moveToNext();
            // Counts rows for the count label shown above the list.
            liczba++;

        }
        ((TextView) _view.findViewById(R.id.zamowieniePozycjaBonus_liczba)).setText(liczba + "");

        // Measures the negated maximum so a minus sign is included in the width, and takes the
        // header text width as a floor, so the column fits both the widest value and its title.
        KOLUMNA1max = Math.max((int) paint.measureText(Tools.formatDecimal3(-KOLUMNA1max)), (int) (paint.measureText("Cena")));
        paint.measureText(Tools.formatDecimal3(-KOLUMNA2max));
        KOLUMNA3max = Math.max((int) paint.measureText(Tools.formatDecimal3(-KOLUMNA3max)), (int) (paint.measureText("Ilość prom.")));
        KOLUMNA4max = Math.max((int) paint.measureText(Tools.formatDecimal3(-KOLUMNA4max)), (int) (paint.measureText("Ilość")));
        KOLUMNA5max = Math.max((int) paint.measureText(Tools.formatDecimal3(-KOLUMNA5max)), (int) (paint.measureText("Stan")));

        paint.measureText(Tools.formatDecimal3(-KOLUMNA6max));

        // Rounds to pixels and adds 5 of padding: a measured width of 40 at density 1.5 gives
        // 60.5, truncated to 60, plus 5, so 65.
        int kolumna1LengthF = (int) (KOLUMNA1max * scale + 0.5f) + 5;
        int kolumna3LengthF = (int) (KOLUMNA3max * scale + 0.5f) + 5;
        int kolumna4LengthF = (int) (KOLUMNA4max * scale + 0.5f) + 5;
        int kolumna5LengthF = (int) (KOLUMNA5max * scale + 0.5f) + 5;

        // The first column gets 8 pixels of padding; in quantity mode it is given the
        // promotional-quantity column's width instead, since both show the same value.
        kolumna0LengthF = (int) (KOLUMNA0min * scale + 0.5f);
        kolumna0LengthF += 8;
        if (czyDodakowaDlugoscSymbolu == 1) kolumna0LengthF = kolumna3LengthF;

        // Cursor columns bind to the views in "to" by index, so both arrays must stay the same
        // length and order; the first entry switches to kolumna3 in quantity mode.
        String[] from = new String[]{czyDodakowaDlugoscSymbolu == 1 ? "kolumna3" : "symbol", "nazwa", "wartoscnetto","kolumna1", "kolumna2", "kolumna4", "kolumna3", "kolumna5", "kolumna6", "target"};
        int[] to = new int[]{
                R.id.zamowieniePozycjaList_lblSymbol,
                R.id.zamowieniePozycjaList_lblNazwa,
                R.id.zamowieniePozycjaList_lblWartosc,
                R.id.zamowieniePozycjaList_lblCena,
                R.id.zamowieniePozycjaList_lbl_kol2,
                R.id.zamowieniePozycjaList_lbl_kol3,
                R.id.zamowieniePozycjaList_lbl_kol4,
                R.id.zamowieniePozycjaList_lbl_kol5,
                R.id.zamowieniePozycjaList_lbl_kol6,
                R.id.zamowieniePozycjaList_iv_target
        };

        int[] toLL = new int[]{
        };

        // Number format per cursor column used by the adapter; money columns use two decimals,
        // quantity columns up to three.
        Hashtable<String, Format> mapFormaty = new Hashtable<String, Format>() {{
            put("wartoscnetto", new DecimalFormat("#,##0.00"));
            put("kolumna1", new DecimalFormat("#,##0.00"));
            put("kolumna2", new DecimalFormatExtender("#,##0.00#"));
            put("kolumna3", new DecimalFormat("#,##0.00#"));
            put("kolumna4", new DecimalFormatExtender("#,##0.00#"));
            put("kolumna5", new DecimalFormatExtender("#,##0.00#"));
            put("kolumna6", new DecimalFormatExtender("#,##0.00#"));
        }};


        // kolumna0LengthF is reassigned above, so it is not effectively final; this copy lets the
        // anonymous initializer below capture it.
        int kolum0_LengthF = kolumna0LengthF;
        // Pixel widths per view id for the row adapter, mirroring the header widths set below.
        final Hashtable<Integer, Integer> szerokosci = new Hashtable<Integer, Integer>() {{
            put(R.id.zamowieniePozycjaList_lblSymbol, new Integer(kolum0_LengthF));
            put(R.id.zamowieniePozycjaList_lblCena, new Integer(kolumna1LengthF));

            // Columns 2 and 6 are sized 0 in both the label and its container, matching the
            // header, where their containers are set to GONE.
            put(R.id.zamowieniePozycjaList_lbl_kol2, new Integer(0));
            put(R.id.zamowieniePozycjaList_ll_kol2, 0);

            put(R.id.zamowieniePozycjaList_lbl_kol3, new Integer(kolumna3LengthF));
            put(R.id.zamowieniePozycjaList_lbl_kol4, new Integer(kolumna4LengthF));
            put(R.id.zamowieniePozycjaList_lbl_kol5, new Integer(kolumna5LengthF));

            put(R.id.zamowieniePozycjaList_lbl_kol6, new Integer(0));
            put(R.id.zamowieniePozycjaList_ll_kol5, 0);

        }};

        // Name column font and line limit default to 20 and 1; unlike the numeric font size, no
        // lower bound is applied to the values read.
        int KOL0_fontSize = 20;
        int KOL0_max_lines = 1;
        try {
            KOL0_fontSize = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
        } catch (Exception ex) { }
        try {
            KOL0_max_lines = DL_PHKU.Get_By_Numer(PHKU.MAX_LINES_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
        } catch (Exception ex) { }

        /* nagłówek */
        TextView kol1 = ((TextView) _headerLayout.findViewById(R.id.zamowieniePozycjaList_lblNazwa));
        // The header gets the same font sizes and pixel widths as the rows, which keeps the
        // columns aligned.
        kol1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, KOL0_fontSize);
        kol1.setMaxLines(KOL0_max_lines);
        kol1.setText("Nazwa");

        kol1 = ((TextView) _headerLayout.findViewById(R.id.zamowieniePozycjaList_lblSymbol));
        kol1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, kolumna_fontSize);
        kol1.setText("Symbol");
        kol1.setWidth(kolumna0LengthF);


        kol1 = ((TextView) _headerLayout.findViewById(R.id.zamowieniePozycjaList_lblCena));
        kol1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, kolumna_fontSize);
        kol1.setText("Cena");
        kol1.setWidth(kolumna1LengthF);


        kol1 = ((TextView) _headerLayout.findViewById(R.id.zamowieniePozycjaList_lbl_kol2));
        kol1.setWidth(0);
        _headerLayout.findViewById(R.id.zamowieniePozycjaList_ll_kol2).setVisibility(View.GONE);

        kol1 = ((TextView) _headerLayout.findViewById(R.id.zamowieniePozycjaList_lbl_kol3));
        kol1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, kolumna_fontSize);
        kol1.setText("Ilość prom.");
        kol1.setWidth(kolumna3LengthF);

        kol1 = ((TextView) _headerLayout.findViewById(R.id.zamowieniePozycjaList_lbl_kol4));
        kol1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, kolumna_fontSize);
        kol1.setText("Ilość");
        kol1.setWidth(kolumna4LengthF);

        kol1 = ((TextView) _headerLayout.findViewById(R.id.zamowieniePozycjaList_lbl_kol5));
        kol1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, kolumna_fontSize);
        kol1.setText("Stan");
        kol1.setWidth(kolumna5LengthF);

        kol1 = ((TextView) _headerLayout.findViewById(R.id.zamowieniePozycjaList_lbl_kol6));
        kol1.setWidth(0);
        _headerLayout.findViewById(R.id.zamowieniePozycjaList_ll_kol5).setVisibility(View.GONE);
        ((TextView) _headerLayout.findViewById(R.id.zamowieniePozycjaList_lblWartosc)).setText("Wartość");
        /* nagłowek */

        _aParent.startManagingCursor(pozycjeCursor);
        try {
            // If the adapter constructor throws, the catch leaves selectedAdapter and
            // _pozycjeCursor unchanged, so the ListView gets the previous adapter back.
            selectedAdapter = new BonusAdapter(this.getActivity(), pozycjeCursor, from, to, R.layout.zamowienie_pozycja_list, R.id.zamowieniePozycjaList_kolor, toLL, mapFormaty, null, szerokosci);
            // The previous cursor is released only when a different one replaced it; management
            // stops before close so the activity no longer handles it.
            if (_pozycjeCursor != null && _pozycjeCursor != pozycjeCursor) {
                _aParent.stopManagingCursor(_pozycjeCursor);
                _pozycjeCursor.close();
            }
            _pozycjeCursor = pozycjeCursor;
        }
        catch (Exception e){
            e.getMessage();
            e.getStackTrace().toString();
            String.valueOf(e.getCause());
        }
        ((ListView) _view.findViewById(R.id.zamowieniePozycjaBonus_LV)).setAdapter(selectedAdapter);
        Debug.Debug(Debug.DEBUG_TAG_BONUS, "FBonus gridPozycjeBonusLoadData 2");
    }

    /**
     * The bundle keys must match those read in onCreate.
     */
    public static FBonus newInstance(int idDokumentu, int rodzajAkcji) {
        final FBonus f = new FBonus();

        final Bundle args = new Bundle();
        args.putInt("idDokumentu", idDokumentu);
        args.putInt("rodzajAkcji", rodzajAkcji);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context activity) {
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FBonus onAttach");
        super.onAttach(activity);

        if (activity instanceof Activity)
            _aParent = (Activity)activity;
        else _aParent = this.getActivity() ;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FBonus onCreate");
        super.onCreate(savedInstanceState);


        // Enables onCreateOptionsMenu, which also runs the first odswiezGetKomunikat refresh.
        setHasOptionsMenu(true);

        // Missing arguments default to 0.
        _idDokumentu = getArguments().getInt("idDokumentu", 0);
        _rodzajAkcji = getArguments().getInt("rodzajAkcji", 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FBonus onCreateView");
        final View view;
        // _view is assigned before gridPozycjeBonusLoadData runs because that method finds its
        // views through _view.
        _view = view = inflater.inflate(R.layout.zamowienie_pozycja_bonus, container, false);

        // The header reuses the row layout, so its label ids and widths match the row views
        // exactly; it is inflated without attaching, then added at index 0 with full width.
        _headerLayout = new LinearLayout(this.getActivity());
        _headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(getActivity());
        LinearLayout llListHeader = (LinearLayout) inflater.inflate(R.layout.zamowienie_pozycja_list, _headerLayout, false);
        // The row layout's own background is dropped and replaced with the action bar color so the
        // header stands apart from the rows.
        llListHeader.setBackgroundDrawable(null);
        llListHeader.setBackgroundColor(getResources().getColor(R.color.action_bar_background));
        _headerLayout.addView(llListHeader, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ((LinearLayout)view.findViewById(R.id.zamowieniePozycjaBonus_listHeader)).addView(_headerLayout);

        // Initial load, then the bonus list panel is shown and the goods panel hidden.
        gridPozycjeBonusLoadData();
        ((LinearLayout)view.findViewById(R.id.zamowieniePozycjaBonus_ll)).setVisibility(View.VISIBLE);
        ((LinearLayout)view.findViewById(R.id.zamowienieTowaryBonus_ll)).setVisibility(View.GONE);

        /* towary bonus */
        ListView towarBonusFromReki =  (ListView)(view.findViewById(R.id.zamowienieTowaryBonus_LV));
        // Tapping a goods row opens the quantity dialog for giving a bonus.
        towarBonusFromReki.setOnItemClickListener(ltowarBonusZRekiListener);

        try {
            // Must succeed before onResume, which adds filtrWatcher to this field.
            _szukajFiltrET = (EditText)view.findViewById(R.id.zamowienieTowaryBonus_filtr);
        }catch (Exception e){
            e.getMessage();
            e.getStackTrace().toString();
            e.getCause().toString();
        }
        // Each new view starts with no search text and no filter clause.
        _towarSzukajFiltr = "";
        _towarSzukajFiltrWhere = "";

        /* Filtry*/
        ((ImageView)view.findViewById(R.id.zamowienieTowaryBonus_filtrFraza)).setOnClickListener(filtrFrazaClick);
        ((ImageView)view.findViewById(R.id.zamowienieTowaryBonus_filtrKK)).setOnClickListener(filtrKKClick);
        ((ImageView)view.findViewById(R.id.zamowienieTowaryBonus_filtrCzysc)).setOnClickListener(filtrCzyscClick);
        /* Filtry*/
        /* minDlugoscFrazy */
        try {
            // A failed read keeps the current value (3 by default).
            minDlugoscFrazy = DL_PHKU.Get_By_Numer(PHKU.SZUAKNIE_MINIMALNA_LICZBA_ZNAKOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
        } catch (Exception e) {

        }
        /* minDlugoscFrazy */

        /* Wyszukiwanie ? */
        _jakSzukac = DL_PHKU.Get_By_Numer(PHKU.WYSZUKIWANIE_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();

        // cyfra setek ustawienia określa domyślne wyszukiwanie frazą
        int _jakSzukac_los= (_jakSzukac / 100) % 10;
        // The hundreds digit selects the initial mode: a setting of 150 gives 1 and starts in
        // phrase mode, 1234 gives 2 and starts in prefix mode.
        _filtrFraza = _jakSzukac_los == 1 ? true : false;
        if (_filtrFraza) ((ImageView)view.findViewById(R.id.zamowienieTowaryBonus_filtrFraza)).setImageResource(R.drawable.ic_action_szukanie_fraza_aktywna); else ((ImageView)view.findViewById(R.id.zamowienieTowaryBonus_filtrFraza)).setImageResource(R.drawable.ic_action_szukanie_fraza_pasywna);
        /* Wyszukiwanie ? */

        boolean czyOgraniczacBonus = DL_PHKU.Get_By_Numer(PHKU.OGRANICZANIE_BONUSOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() > 0 ? true:false;
        // Only when the bonus-limit setting is above 0 can bonus rows be tapped to lower their
        // quantity; otherwise the bonus list has no click handler.
        if (czyOgraniczacBonus)
            ((ListView)(view.findViewById(R.id.zamowieniePozycjaBonus_LV))).setOnItemClickListener(lpozycjaBonusListener);

        // Registered in onResume, not here.
        broadcastListener = new BroadcastListener();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Debug.Debug(Debug.DEBUG_TAG_INFO,"FBonus onCreateOptionsMenu");
        inflater.inflate(R.menu.azamowieniebonus_menu, menu);
        _menu = menu ;
        _miDajBonus = _menu.findItem(R.id.azamowieniebonus_miDajBonus);
        _miSzukaj = _menu.findItem(R.id.azamowieniebonus_miSzukaj);

        MenuItem mi = _menu.findItem(R.id.azamowieniebonus_miOverflow);
        // In SmartB2B mode the overflow item is hidden and the search icon is left unchanged.
        mi.setVisible(!Wlasciwosci.Instance().czySmartB2B());

        if(!Wlasciwosci.Instance().czySmartB2B()) {
            String filtr = ((EditText) _view.findViewById(R.id.zamowienieTowaryBonus_filtr)).getText().toString();

            if (filtr.length() > 0)
                _miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
            else
                _miSzukaj.setIcon(R.drawable.ic_action_szukaj);
        }
        // Search is offered only on the goods panel; rozpocznijDajBonus shows it again.
        _miSzukaj.setVisible(false);
        Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME,"FBonus odświeżenie onCreateOptionsMenu");
        // Each menu creation recalculates bonuses, reloads the grid and returns to the bonus list
        // panel.
        odswiezGetKomunikat();
    }

    /**
     * The host must be AZamowienie or the cast throws; bonuses are recalculated first so the
     * reloaded grid shows the new values, then the panel is reset to the bonus list.
     */
    private void odswiezGetKomunikat(){

        ((AZamowienie) _aParent).odswiezBonusy(true);
        gridPozycjeBonusLoadData();
        zakonczDajBonus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.Debug(Debug.DEBUG_TAG_INFO,"FBonus onOptionsItemSelected");
        if (item.getItemId() == R.id.azamowieniebonus_miOverflow) {
        }
        else if (item.getItemId() == R.id.azamowieniebonus_miDajBonus) {


            // A bonus warehouse id of 0 blocks the action with a notice; its NONE code matches
            // neither case in dialogMsgHandler, so the answer changes nothing.
            if (Wlasciwosci.Instance().getWybranyHandlowiec(this.getActivity().getApplicationContext()).IDMagazynuBonusow == 0){
                FragmentManager fm = getFragmentManager();
                DialogLayoutSimple dialog = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, "Funkcja niedostępna!", true, false, false, DialogMessage.NONE);
                dialog.show(fm, DialogMessage.NONE.toString());
            } else {

                // The item title is the panel state: while it reads as the give-bonus text the
                // bonus list is showing, so the goods panel is opened; otherwise the bonus list
                // comes back.
                if (_miDajBonus.getTitle().equals(getResources().getString(R.string.zamowienieBonus_miDajBonusOpis))){
                    rozpocznijDajBonus();
                } else {
                    zakonczDajBonus();
                }
            }
        }
        else if (item.getItemId() == R.id.azamowieniebonus_miHistoriaBonus) {
            if (Wlasciwosci.Instance().getWybranyHandlowiec(this.getActivity().getApplicationContext()).IDMagazynuBonusow == 0){
                FragmentManager fm = getFragmentManager();
                DialogLayoutSimple dialog = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, "Funkcja niedostępna!", true, false, false, DialogMessage.NONE);
                dialog.show(fm, DialogMessage.NONE.toString());
            } else {
                rozpocznijHistoriaBonus();
            }
        }
        else if (item.getItemId() == R.id.azamowieniebonus_miSzukaj) {
            // Toggles the search bar: showing it focuses the field and opens the keyboard, hiding
            // it closes the keyboard through the window's decor token.
            boolean widoczny = _view.findViewById(R.id.zamowienieTowaryBonus_LL_filtr).getVisibility() != View.GONE ;
            if (!widoczny){
                _view.findViewById(R.id.zamowienieTowaryBonus_LL_filtr).setVisibility(View.VISIBLE);
                pokazKlawiature();
            } else {
                _view.findViewById(R.id.zamowienieTowaryBonus_LL_filtr).setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager)_aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_aParent.getWindow().getDecorView().getWindowToken(), 0);
            }
        }


        // Every branch falls through to the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the bonus history for this document and the currently selected customer in a new task.
     */
    private void rozpocznijHistoriaBonus(){

        Intent intent = new Intent(_aParent.getApplicationContext(), AHistoriaBonusZReki.class);
        intent.putExtra("idDokumentu", _idDokumentu);
        intent.putExtra("idOdbiorcy", Wlasciwosci.Instance().getWybranyKontrahent().ID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows the goods panel, loads its list and switches the menu title so later checks see the
     * goods panel as active; the menu part is skipped while the menu is not yet built.
     */
    private void rozpocznijDajBonus(){

        ((LinearLayout)_view.findViewById(R.id.zamowieniePozycjaBonus_ll)).setVisibility(View.GONE);
        ((LinearLayout)_view.findViewById(R.id.zamowienieTowaryBonus_ll)).setVisibility(View.VISIBLE);
        pokazTowary();
        try {
            _miDajBonus.setTitle(R.string.zamowienieBonus_miPokazBonusOpis);
            _miSzukaj.setVisible(true);
        } catch (Exception ex){
        }
    }

    /**
     * Reverse of rozpocznijDajBonus: shows the bonus list, restores the give-bonus title and hides
     * search.
     */
    private void zakonczDajBonus(){
        ((LinearLayout)_view.findViewById(R.id.zamowieniePozycjaBonus_ll)).setVisibility(View.VISIBLE);
        ((LinearLayout)_view.findViewById(R.id.zamowienieTowaryBonus_ll)).setVisibility(View.GONE);
        try {
            _miDajBonus.setTitle(R.string.zamowienieBonus_miDajBonusOpis);
            _miSzukaj.setVisible(false);
        } catch (Exception ex){
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!broadcastListenerIsRegistered) {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction(getString(R.string.actionUkryjDajBonus));
            intentFilter.addAction(getString(R.string.actionKKTowar));
            LocalBroadcastManager.getInstance(_aParent).registerReceiver(broadcastListener, intentFilter);

            broadcastListenerIsRegistered = true;
        }
        Debug.Debug(Debug.DEBUG_TAG_BONUS, "FBonus onResume " + broadcastListenerIsRegistered);
        _szukajFiltrET.addTextChangedListener(filtrWatcher);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (broadcastListenerIsRegistered) {

            LocalBroadcastManager.getInstance(_aParent).unregisterReceiver(broadcastListener);
            broadcastListenerIsRegistered = false;
        }
        Debug.Debug(Debug.DEBUG_TAG_BONUS, "FBonus onPause " + broadcastListenerIsRegistered);

        _szukajFiltrET.removeTextChangedListener(filtrWatcher);
    }

    /**
     * Receives two local broadcasts while the fragment is resumed: a request to hide the goods
     * panel, and a scanned barcode.
     */
    protected class BroadcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Debug.Debug("FBonus onReceive", new String[]{Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME});
            // With the goods panel open the hide request only closes it; with the bonus list
            // showing it is passed to the host's zakonczKomunikaty.
            if (intent.getAction().equals(getString(R.string.actionUkryjDajBonus))) {
                if (_miDajBonus.getTitle().toString().equals(getString(R.string.zamowienieBonus_miPokazBonusOpis))) {
                    zakonczDajBonus();
                } else {
                    ((AZamowienie) _aParent).zakonczKomunikaty();
                }
            } else if (intent.getAction().equals(getString(R.string.actionKKTowar))) {
                // A code scanned from the give-bonus list goes into its search.
                if (_view.findViewById(R.id.zamowienieTowaryBonus_ll).getVisibility() == View.VISIBLE) {
                    ((EditText)_view.findViewById(R.id.zamowienieTowaryBonus_filtr)).setText(intent.getStringExtra("resultKK").trim());
                }
            }
        }
    }

    /**
     * Deletes a bonus from this document; the callers in this class pass a goods id.
     */
    public void usunBonus(int idBonus){
        DataBase.Instance().usunBonus(idBonus, _idDokumentu);
    }

    /**
     * Writes a bonus position for a good: the existing bonus is deleted first, then a position is
     * built from the document, the gift price list and the bonus warehouse, and inserted.
     */
    public void dodajBonus(int idTowaru, double ilosc){

        usunBonus(idTowaru);

        DL_PHTerminPlatnosci.Instance().getCennikZPHTerminPlatnosci(Wlasciwosci.Instance().getWybranyKontrahent(), idTowaru );

        int aCenaGlowna = DL_PHKU.Get_By_Numer(PHKU.CENA_GLOWNA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
        // Price list used for gifts; 0 here, or a zero price on the good, triggers the fixed price
        // below.
        int IDCennikaGratisZReki = DL_PHKU.Get_By_Numer(PHKU.IDCENNIKA_GRATIS_Z_REKI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();

        /*Dokument*/
        Dokument dokument = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);

        /*Towar*/
        Towar towar = DataBase.Instance().szczegolyTowaru(idTowaru, IDCennikaGratisZReki, Wlasciwosci.Instance().getWybranyHandlowiec(this.getActivity().getApplicationContext()).IDMagazynuBonusow);

        // A setting of 0, or a failed read, means quantities are entered in list units; any other
        // value multiplies by the good's conversion factor, so 2 entered with Przelicznik 12
        // stores 24.
        boolean czyIloscJakoListaTowarow = true;

        try {
            czyIloscJakoListaTowarow = DL_PHKU.Get_By_Numer(PHKU.ILOSC_LISTA_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() == 0 ;
        } catch (Exception ex){}

        double iloscPozycji = czyIloscJakoListaTowarow ? ilosc : ilosc * towar.Przelicznik;

        Pozycja pozycja = new Pozycja().przygotujPozycje(towar, dokument.idOdbiorcy, (int)dokument.idMagazynu);
        pozycja.ilosc = iloscPozycji;

        // Stock shown on the position comes from the bonus warehouse availability read with the
        // good.
        pozycja.stan = towar.IloscDostepna;

        pozycja.idDokumentu = (int) dokument.id;
        pozycja.GUIDDokumentu = dokument.guid;

        pozycja.cenaNetto = towar.CenaNetto;

        pozycja.cenaNettoEfektywna = towar.CenaNetto;

        // With no gift price list or a zero price, every price field is set to 0.10; with price
        // list 5 and CenaNetto 3.20 the position keeps 3.20.
        if (IDCennikaGratisZReki == 0 || pozycja.cenaNetto == 0 ){
            pozycja.cenaNettoBezRabatu = 0.10;
            pozycja.cenaNettoBezRabatuOryginalna = 0.10;
            pozycja.cenaNetto = 0.10;
            pozycja.cenaNettoEfektywna = 0.10;
        }
        DataBase.Instance().dodajBonus(pozycja);
    }

    /**
     * Receives taps on the marker icons of goods rows, with the row index in arg1, and opens that
     * good's details against the bonus warehouse; a negative index is ignored.
     */
    Handler ivHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Debug.Debug(Debug.DEBUG_TAG_INFO,"FTowar ivHandler handleMessage");


            if (msg.arg1 >= 0){
                _position = msg.arg1;

                ListView listView = (ListView) _view.findViewById(R.id.zamowienieTowaryBonus_LV);

                Object obj = listView.getItemAtPosition(_position);

                int idTowaru = 0;

                // The item may be a cursor row or a TowarRV; for any other type the id stays 0.
                if (obj instanceof Cursor) {
                    Cursor cursor = ((Cursor) obj);
                    idTowaru = cursor.getInt(cursor.getColumnIndex("id"));

                }

                if (obj instanceof TowarRV) {
                    idTowaru = ((TowarRV) obj).ID;

                }

                Intent intent = new Intent(_aParent.getApplicationContext(), ASzczegolyTowaruNWPB.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("idTowaru", idTowaru);

                intent.putExtra("idMagazynu", Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).IDMagazynuBonusow);

                startActivity(intent);
            }
        }
    };

    /**
     * Keeps the current list when loadTowary returns null.
     */
    private void pokazTowary(){

        Debug.Debug(Debug.DEBUG_TAG_INFO,"FBonus pokazTowary()");
        _towarAdapter = loadTowary();
        if (_towarAdapter != null)
            ((ListView)(_view.findViewById(R.id.zamowienieTowaryBonus_LV))).setAdapter(_towarAdapter);
    }

    /**
     * Builds the goods adapter for the bonus warehouse with the current filter clause, choosing
     * which value column each row shows from a setting.
     */
    private TowarAdapterBase loadTowary(){
        Debug.Debug(Debug.DEBUG_TAG_INFO,"FTowar loadTowary()");

        int magazynBonus = Wlasciwosci.Instance().getWybranyHandlowiec(this.getActivity().getApplicationContext()).IDMagazynuBonusow;

        /* wartość pokazywana na liście towarów */
        String cenaKolumna = "wartoscstawkivat";

        DecimalFormatExtender indexFormat = new DecimalFormatExtender("#0%");

        int wartoscPokazywana = 0;
        try {
            wartoscPokazywana = DL_PHKU.Get_By_Numer(PHKU.WARTOSC_POKAZYWANA_NA_LISCIE_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
        } catch (Exception ex) { }

        // Setting 1 shows net price and 2 gross price, both with two decimals; 3 shows wdrodze
        // with three decimals; any other value keeps the percentage column.
        if (wartoscPokazywana == 1) {
            cenaKolumna = "cenanetto";
            indexFormat = new DecimalFormatExtender("#,##0.00");
        }
        else if (wartoscPokazywana == 2) {
            cenaKolumna = "cenabrutto";
            indexFormat = new DecimalFormatExtender("#,##0.00");
        }
        else if (wartoscPokazywana == 3) {
            cenaKolumna = "wdrodze";
            indexFormat = new DecimalFormatExtender("#,##0.000");
        }

        Hashtable<String, Format> mapFormaty = new Hashtable<String, Format>();
        mapFormaty.put(cenaKolumna, indexFormat);

        // Both marker icons in a row send their taps to ivHandler.
        Hashtable<Integer, Handler> ref = new Hashtable<Integer, Handler>();
        ref.put(new Integer(R.id.zamowienieGrupaTowarTowar_znacznikiNW), ivHandler);
        ref.put(new Integer(R.id.zamowienieGrupaTowarTowar_znacznikiBP), ivHandler);

        String orderBy = DataBase.Instance().getPHKU(PHKU.SORTOWANIE_TOWAROW.getCode(), 0);
        // The filter clause built by setTowarFiltrWhere is passed here, so an empty clause lists
        // all goods.
        ArrayList<TowarRV> items = DataBase.Instance().getTowaryAkcja(Wlasciwosci.Instance().getWybranyHandlowiecID(), -2, _idDokumentu, DataBase.Instance().getTylkoTowaryNaStanie(), 0.0, magazynBonus, orderBy, _towarSzukajFiltrWhere );
        // Every item is marked as a bonus and stripped of promotion data before reaching the
        // adapter.
        for (int i = 0 ; i < items.size() ; i++) {
            TowarRV tmp = items.get(i);
            tmp.Bonus=1;
            tmp.Promocja=0;
            tmp.PromocjaWartosc="";
            items.set(i, tmp);
        }
        final int listID = R.layout.zamowienie_grupa_towar_towar_list;
        // Goods already given as bonus on this document, goods with notes for the customer, and
        // goods with pictures are passed to the adapter alongside the items.
        final HashMap<Integer,Double> towaryBonusy = DataBase.Instance().getBonusyNaDok(_idDokumentu);
        final ArrayList<Integer> towaryZNotatka = DataBase.Instance().getTowaryZNotatka(Wlasciwosci.Instance().getWybranyKontrahent().ID);
        final ArrayList<Integer> towarZdjecie = DataBase.Instance().getTowarZdjecie();

        // Screen width in pixels is handed to the adapter.
        DisplayMetrics metrics = new DisplayMetrics();
        _aParent.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int width = metrics.widthPixels;

        return new TowarAdapterBase(_aParent, items, listID, ref, towaryBonusy, towaryZNotatka, towarZdjecie, width);
    }

    /**
     * Starts a ZXing scan for one-dimensional barcodes in any orientation without a beep; the
     * integrator is built on the host activity, so the scan result goes to that activity, not to
     * this fragment.
     */
    public View.OnClickListener filtrKKClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IntentIntegrator intentIntegrator = new IntentIntegrator(_aParent);
            intentIntegrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            intentIntegrator.setPrompt("Odczytaj kod kreskowy!");
            intentIntegrator.setOrientationLocked(false);
            intentIntegrator.setBeepEnabled(false);
            intentIntegrator.initiateScan();
        }
    };

    /**
     * Setting empty text fires filtrWatcher, which posts no search for empty text, so the filter
     * is reset and the list reloaded here directly before the keyboard is reopened.
     */
    public View.OnClickListener filtrCzyscClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((EditText)_view.findViewById(R.id.zamowienieTowaryBonus_filtr)).setText("");
            _towarSzukajFiltr = "";
            _towarSzukajFiltrWhere = "" ;
            pokazTowary();
            pokazKlawiature();
        }
    };

    /**
     * Turns _towarSzukajFiltr into a SQL condition in _towarSzukajFiltrWhere according to
     * _filtrFraza; blank text leaves the clause empty.
     */
    private void setTowarFiltrWhere() {
        Debug.Debug(Debug.DEBUG_TAG_INFO,"FTowar setTowarFiltrWhere");

        int j_b, j_d, j_s, j_t;
        j_b = _jakSzukac;
        // Splits the setting into decimal digits: 1234 gives units 4, tens 3, hundreds 2,
        // thousands 1.
        j_d = j_b / 10; j_s = j_d / 10; j_t = j_s / 10;
        j_b %= 10; j_d %= 10; j_s %= 10; j_t %= 10;

        boolean czyFraza = _filtrFraza;

        _towarSzukajFiltrWhere = "";

        if (_towarSzukajFiltr.trim().length() > 0) {
            // The text is passed through Tools.usunPolskieZnaki before tokenizing, and the result
            // replaces _towarSzukajFiltr.
            _towarSzukajFiltr = Tools.usunPolskieZnaki(_towarSzukajFiltr);

            int i = 0;

            // Phrase mode ANDs one contains-match per whitespace word: "ab cd" becomes (
            // (szukajposymbolnazwa like '%ab%') and (szukajposymbolnazwa like '%cd%') ).
            if (czyFraza) {

                _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + " " + "(" + " ";

                StringTokenizer fraza = czyFraza ? new StringTokenizer(_towarSzukajFiltr) : new StringTokenizer(_towarSzukajFiltr, "");
                while (fraza.hasMoreTokens()) {
                    if (i > 0) _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + " " + "and" + " ";
                    _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + "(" + "szukajposymbolnazwa" + " like '";
                    _towarSzukajFiltrWhere += "%";
                    // Doubling single quotes keeps each word inside its SQL literal: O'Neil
                    // becomes O''Neil.
                    _towarSzukajFiltrWhere += fraza.nextToken().replace("'", "''") + "%')";
                    i++;

                }

                _towarSzukajFiltrWhere += " " + ")" + " ";

            }
            else {
                DataBase.Instance().getPHKU(PHKU.SORTOWANIE_TOWAROW.getCode(), 0);

                // Prefix mode tokenizes with an empty delimiter set, so the whole text is one
                // token: "ab c" gives a match on szukajponazwa like 'ab c%' OR on szukajposymbol
                // like 'ab c%'.
                _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + " " + "(" + " ";
                _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + " " + "(" + " ";

                // NAZWA
                {
                    int j = 0;
                    StringTokenizer fraza = czyFraza ? new StringTokenizer(_towarSzukajFiltr) : new StringTokenizer(_towarSzukajFiltr, "");
                    while (fraza.hasMoreTokens()) {
                        if (j > 0) _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + " " + "and" + " ";
                        _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + "(" + "szukajponazwa" + " like '";
                        _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + fraza.nextToken().replace("'", "''") + "%')";
                        j++;
                    }
                }
                _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + " " + ")" + " ";
                _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + " " + "or" + " ";
                _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + " " + "(" + " ";
                // SYMBOL
                {
                    StringTokenizer fraza = czyFraza ? new StringTokenizer(_towarSzukajFiltr) : new StringTokenizer(_towarSzukajFiltr, "");
                    while (fraza.hasMoreTokens()) {
                        // The counter i is still 0 in this branch and only one token exists, so no
                        // "and" is emitted.
                        if (i > 0) _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + " " + "and" + " ";
                        _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + "(" + "szukajposymbol" + " like '";
                        _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + fraza.nextToken().replace("'", "''") + "%')";
                        i++;
                    }
                }
                _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + " " + ")" + " ";
                _towarSzukajFiltrWhere = _towarSzukajFiltrWhere + " " + ")" + " ";
            }
            // Prefixed with " and" so the clause extends the goods query's existing conditions.
            _towarSzukajFiltrWhere = " " + "and" + " " + "(" + _towarSzukajFiltrWhere + ")";
        }
    }

    /**
     * Selects the whole filter text so typing replaces it, focuses the field, and asks for the
     * keyboard 200 ms later.
     */
    private void pokazKlawiature() {

        final EditText etFiltr = (EditText)_view.findViewById(R.id.zamowienieTowaryBonus_filtr);

        etFiltr.selectAll();
        etFiltr.requestFocus();

        etFiltr.postDelayed(new Runnable()
        {
            public void run()
            {
                ((InputMethodManager)_aParent.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(etFiltr,0);
            }
        }, 200);
    }

    /**
     * Opens the give-bonus quantity dialog for a goods row: the name as description, the row's
     * stock as the rounded maximum, and a starting quantity chosen by a setting.
     */
    public AdapterView.OnItemClickListener ltowarBonusZRekiListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            _position = position;
            ListView listView = (ListView) _view.findViewById(R.id.zamowienieTowaryBonus_LV);
            int idTowaru = (int)_towarAdapter.getItemId(_position);
            TowarRV towarRV = _towarAdapter.getItem(_position);
            // Rows with an id of 0 or less do not open the dialog.
            if (idTowaru > 0)
            {
                _dialogParams = new Bundle();
                _dialogParams.putString("opis", towarRV.Nazwa);

                _dialogParams.putString("opismax", "Max: " + new DecimalFormat("###,###,###.##").format(towarRV.Stan));
                _dialogParams.putDouble("max", Tools.round(towarRV.Stan));

                //sprawdzenie trybu dodawania do zamówienia PHKU.DOMYSLNA_ILOSC_NA_ZAMOWIENIU
                int domyslnaIloscNaZamowieniu = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNA_ILOSC_NA_ZAMOWIENIU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
                // Settings 0 and 1 start at 1; 2 starts at the good's conversion factor when
                // quantities are in list units (say 12) and at 1 otherwise; any other setting
                // starts at 0.
                double domyslnaIloscNaZamowieniuWartosc = 1;

                switch (domyslnaIloscNaZamowieniu) {
                    case 0:
                    case 1:
                        break;

                    case 2:
                        int idCennikaCenaSrednia = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).IDCennikaCenaSrednia;
                        Towar towar = DataBase.Instance().szczegolyTowaru(idTowaru, idCennikaCenaSrednia,  Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).IDMagazynuBonusow);

                        boolean czyIloscJakoListaTowarow = true;
                        try {
                            czyIloscJakoListaTowarow = DL_PHKU.Get_By_Numer(PHKU.ILOSC_LISTA_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() == 0;
                        } catch (Exception ex) {
                        }
                        if (czyIloscJakoListaTowarow) domyslnaIloscNaZamowieniuWartosc = towar.Przelicznik;
                        break;

                    default:
                        domyslnaIloscNaZamowieniuWartosc = 0;
                        break;
                }
                _dialogParams.putDouble("current", domyslnaIloscNaZamowieniuWartosc);

                FragmentManager fm = getFragmentManager();
                // The answer comes back to dialogMsgHandler tagged FBONUS_DAJ and is applied to
                // the row at _position.
                DialogLayoutEditMax dialog = DialogLayoutEditMax.newInstance(getString(R.string.zamowienieBonus_miDajBonusOpis), dialogMsgHandler, _dialogParams, DialogMessage.FBONUS_DAJ);
                dialog.show(fm, DialogMessage.FBONUS_DAJ.toString());
            }
        }
    };

    /**
     * Attached only when bonus limiting is on; opens a dialog to lower a bonus position's quantity
     * up to its original amount.
     */
    public AdapterView.OnItemClickListener lpozycjaBonusListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            _position = position;
            ListView listView = (ListView)_view.findViewById(R.id.zamowieniePozycjaBonus_LV);
            Cursor cursorTowaru = (Cursor)listView.getItemAtPosition(_position);

            String nazwaTowaru = cursorTowaru.getString(cursorTowaru.getColumnIndex("nazwa"));
            double ilosc = cursorTowaru.getDouble(cursorTowaru.getColumnIndex("kolumna3"));
            boolean czyIloscJakoListaTowarow = true;

            try {
                czyIloscJakoListaTowarow = DL_PHKU.Get_By_Numer(PHKU.ILOSC_LISTA_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() == 0 ;
            } catch (Exception ex){}

            // The cap comes from the original quantity in list units or in converted units,
            // matching the quantity setting; the current value is kolumna3.
            double maxVal = cursorTowaru.getDouble(cursorTowaru.getColumnIndex(czyIloscJakoListaTowarow ? "iloscoryginalna":"iloscoryginalnaprzelicznik"));

            String komunikat = String.format(getResources().getString(R.string.fbonus_ogranicz_komunikat), nazwaTowaru);

            _dialogParams = new Bundle();
            _dialogParams.putString("opis", komunikat);

            _dialogParams.putString("opismax", "Max: " + new DecimalFormat("###,###,###.##").format(maxVal));
            _dialogParams.putDouble("max", Tools.round(maxVal));
            _dialogParams.putDouble("current", ilosc);

            FragmentManager fm = getFragmentManager();
            DialogLayoutEditMax dialog = DialogLayoutEditMax.newInstance(getResources().getString(R.string.fbonus_ogranicz_tytul), dialogMsgHandler, _dialogParams, DialogMessage.FBONUS_OGRANICZ);
            dialog.show(fm, DialogMessage.FBONUS_OGRANICZ.toString());
        }
    };

    /**
     * Applies quantity dialog answers; both cases look up the row at _position again instead of
     * getting it in the message.
     */
    private Handler dialogMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Debug.Debug(Debug.DEBUG_TAG_INFO,String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));

            // Only a yes answer with a non-negative value edits the position; a missing value
            // stays -1 and changes nothing.
            if(msg.what == DialogMessage.FBONUS_OGRANICZ.getCode()) {

                if (msg.arg1 == DialogResult.BTN_YES.getCode()){

                    double wprowadzona_ilosc = -1 ;
                    /* wprowadzona ilość */
                    try {
                        wprowadzona_ilosc = msg.getData().getDouble(DialogResult.EDIT_MAX.toString());
                    } catch (Exception ex){

                    }

                    if (wprowadzona_ilosc >= 0){

                        ListView listView = (ListView)_view.findViewById(R.id.zamowieniePozycjaBonus_LV);
                        Cursor cursorPozycji = (Cursor)listView.getItemAtPosition(_position);
                        boolean czyIloscJakoListaTowarow = true;

                        try {
                            czyIloscJakoListaTowarow = DL_PHKU.Get_By_Numer(PHKU.ILOSC_LISTA_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() == 0 ;
                        } catch (Exception ex){}

                        double maxIlosc = cursorPozycji.getDouble(cursorPozycji.getColumnIndex("iloscoryginalna"));
                        // The entry is converted to stored units before the cap check: 3 entered
                        // with przelicznik 12 gives 36, saved if iloscoryginalna is 48 and skipped
                        // if it is 30, while the grid reloads either way.
                        double wstawNaPozycje = czyIloscJakoListaTowarow ? wprowadzona_ilosc: wprowadzona_ilosc * cursorPozycji.getDouble(cursorPozycji.getColumnIndex("przelicznik"));

                        int idPozycjiBonus = cursorPozycji.getInt(cursorPozycji.getColumnIndex("id"));
                        int idTowaru = cursorPozycji.getInt(cursorPozycji.getColumnIndex("idtowaru"));

                        if (wstawNaPozycje <= maxIlosc)
                            DataBase.Instance().edytujPozBonus(_idDokumentu, idTowaru, wstawNaPozycje, idPozycjiBonus);

                        gridPozycjeBonusLoadData();

                    }

                }
            } else if(msg.what == DialogMessage.FBONUS_DAJ.getCode()) {

                // Yes uses the entered value, or -1 when none came back; no and any other answer
                // give 0.
                double wprowadzona_ilosc;

                if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
                    wprowadzona_ilosc = -1;
                    /* wprowadzona ilość */
                    try {
                        wprowadzona_ilosc = msg.getData().getDouble(DialogResult.EDIT_MAX.toString());
                    } catch (Exception ex) {

                    }
                } else if (msg.arg1 == DialogResult.BTN_NO.getCode()){
                    /* usuń bonus */
                    wprowadzona_ilosc = 0 ;

                }
                else wprowadzona_ilosc = 0;


                ListView listView = (ListView)_view.findViewById(R.id.zamowienieTowaryBonus_LV);

                // The good is taken from whatever adapter the goods list holds at _position now.
                int idTowaru = (int)listView.getAdapter().getItemId(_position);

                if (idTowaru > 0) {
                    // A positive value writes the bonus; 0 or a negative value, including -1 for a
                    // missing entry, removes it.
                    if (wprowadzona_ilosc > 0)
                        dodajBonus(idTowaru, wprowadzona_ilosc);
                    else
                        usunBonus(idTowaru);
                    // Recalculates bonuses in the host, reloads the grid and returns to the bonus
                    // list.
                    odswiezGetKomunikat();

                    if (_miDajBonus.getTitle().equals(getResources().getString(R.string.zamowienieBonus_miPokazBonusOpis))) {
                        zakonczDajBonus();
                    }
                }
            }

        }
    };
    /* dialogi */
    private Bundle _dialogParams;

}
