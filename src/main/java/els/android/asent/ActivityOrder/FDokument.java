/*
 * Shows and edits the header of one order-type document: totals, profitability, currency, document
 * kind, payment form, distributor, warehouse, delivery date, packaging mode, gift document,
 * separate invoice, remarks and notes. onCreateView looks up the views and shows or hides each row
 * from per-salesperson PHKU settings, then szczegolyDokumentu loads the document from DataBase,
 * builds an option list and label array per field, and copies the chosen values into the host
 * AZamowienie. Row taps open list dialogs that report back through dialogMsgHandler2, which
 * updates the selected index, calls the matching setter and saves via zapiszDokument(false). Menu
 * items start closing, export, deletion or rejection. A local actionDokRefresh broadcast, received
 * only between onResume and onPause, reloads the whole form.
 */
package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import els.android.asent.ABase.FPrint;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.AWyborDaty;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Adapter.RadioTextAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHSlownik;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dialog.DialogLayoutEdit;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutListEdit;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.PochodzenieDok;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.TypDokumentu;
import els.android.asent.Helper.Enum.TypSlownika;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Magazyn;
import els.android.asent.Helper.PHDopuszczalneFormyPlatnosci;
import els.android.asent.Helper.PHTypyDokumentowKontrahenta;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Waluta;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Fragment zawierający informacje o dokumencie
 * 
 */
public class FDokument extends FPrint {

    /**
     * Document record for _idDok as read from DataBase; szczegolyDokumentu sets it, and the
     * payment and document-kind handlers reload it after recalculating positions so the totals
     * reflect the saved state.
     */
    private Dokument _szczegolyDok = null;
    /**
     * Action GUID from the arguments; used only when the user confirms deletion, to remove both
     * the document and its action.
     */
    private String _guidAkcji = "";
    private View _view;
    /**
     * Host activity, set in onAttach; nearly every method casts it to AZamowienie, so this
     * fragment only works inside that activity.
     */
    private Activity _aParent = null;

    /**
     * Both fields are click targets only: editHandler opens a separate editor activity, and the
     * result is written back in onActivityResult.
     */
    private EditText _etUwagi, _etNotatki;
    private TextView _tvNetto, _tvBrutto, _tvNettoBezRabatu, _tvBruttoBezRabatu,
            _tvBruttoOpak, _tvBruttoOpakOpis, _tvRabat, _tvRentownoscKwota, _tvRentownoscSeparator,_tvRentownoscProc;
    private TextView _tvPlatatnosc, _tvRodzajDokumentu, _tvDataDostawy, _tvDysttrybutor, _tvMagazyn, _tvOpakowania, _tvOsobnaFaktura, _tvDokDlaGratisow;
    
    private Menu _menu;

    //Dialogi
    private final int DIALOG_DATADOSTAWY = 4;
    private final int DIALOG_UWAGANOTATKA = 5;
    /**
     * Each _selected...Layout index points into both the matching _list... and _dialog...Items,
     * which are filled in the same order; setters read the list at this index, so it must stay
     * within range. The distributor index starts at -1, meaning nothing chosen, and setDystrybutor
     * skips the lookup while it is negative.
     */
    int _selectedPlatnoscLayout = 0;
    int _selectedRodzajDokLayout = 0;
    int _selectedMagazynLayout = 0;
    int _selectedOpakowaniaLayout = 0;
    int _selectedDystrybutorLayout = -1;
    int _selectedDataRealizacjiLayout = 0;
    int _selectedDokDlaGratisowLayout = 0;
    int _selectedOsobnaFakturaLayout = 0;

    /**
     * Label arrays handed to RadioTextAdapter; entry i is the Symbol or toString of entry i in the
     * matching list, so a dialog's chosen position can be used directly as the list index.
     */
    private String[] _dialogPlatnoscItems, _dialogRodzajDokumentuItems, _dialogOpakowanieItems, _dialogMagazynItems, _dialogDystrybutorItems, _dialogDataRealizacjiItems,
            _dialogDokDlaGratisowItems, _dialogOsobnaFakturaItems;
    private ArrayList<PHDopuszczalneFormyPlatnosci> _listPlatatnosc;
    private ArrayList<Slownik> _listOpakowanie, _listDystrybutor, _listOsobnaFaktura, _listDokDlaGratisow;
    private ArrayList<Date> _listDataRealizacji;
    private ArrayList<PHTypyDokumentowKontrahenta> _listRodzajDokumentu;
    private ArrayList<Magazyn> _listMagazyn;
    /**
     * Document id from the arguments (0 when absent); every DataBase query for the document and
     * its positions uses it.
     */
    private int _idDok;

    private ProgressDialog trwaWyszukiwaniePD = null;
    /**
     * Progress dialogs in this list are dismissed in onPause so none outlive the paused screen.
     */
    private ArrayList<ProgressDialog> trwaSynchronizacjaPD = new ArrayList<ProgressDialog>();
    int wydrukuj = 0;
    String xml = "";
    /**
     * Receiver for actionDokRefresh, created at the end of onCreateView; the Boolean flag below
     * tracks registration so onResume and onPause never register or unregister it twice.
     */
    private BroadcastListener broadcastListener = null;
    private Boolean broadcastListenerIsRegistered = false;


    /**
     * Stores the id and GUID in the arguments Bundle, which the framework keeps across fragment
     * recreation; onCreate reads them back under the same keys.
     */
    public static FDokument newInstance(int idDokumentu, String guidAkcji) {
        FDokument f = new FDokument();
        Bundle args = new Bundle();
        args.putInt("idDokumentu", idDokumentu);
        args.putString("guidAkcji", guidAkcji);
        f.setArguments(args);
        return (f);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attach context is not always an Activity, so the fallback asks the fragment for its
        // activity.
        if (context instanceof Activity) {
            _aParent = (Activity) context;
        } else {
            _aParent = getActivity();
        }
    }

    /**
     * Wywołanie podczas startu fragmentu.
     * 
     * @param savedInstanceState
     *            - dane do przywrócenia
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Debug.Debug("FDokument onCreate start",Debug.DEBUG_TAG_JAREKS_TIME);
        super.onCreate(savedInstanceState);
        // Without this flag the framework would not call onCreateOptionsMenu or deliver menu
        // selections to this fragment.
        setHasOptionsMenu(true);
        _idDok = getArguments().getInt("idDokumentu", 0);
        // May be null if the caller passed no GUID; only the delete path uses it.
        _guidAkcji = getArguments().getString("guidAkcji");
        Debug.Debug("FDokument onCreate stop",Debug.DEBUG_TAG_JAREKS_TIME);
    }

    /**
     *  Wywołanie podczas tworzenia widoku fragmentu.
     * @param inflater
     * @param container
     * @param savedInstanceState 
     * @return widok fragmentu
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
    	Debug.Debug("FDokument onCreateView start",Debug.DEBUG_TAG_JAREKS_TIME);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _view = inflater.inflate(R.layout.zamowienie_dokument, container, false);
        // Any exception while finding views or reading settings is logged and the remaining
        // visibility setup is skipped; szczegolyDokumentu still runs below and relies on the
        // TextView fields assigned here.
        try {
            _tvNetto = (TextView) _view.findViewById(R.id.zamDok_netto);
            _tvBrutto = (TextView) _view.findViewById(R.id.zamDok_brutto);
    		// getPHKU_232 takes the salesperson id and a view id and returns a string flag. Rows
    		// here use two rules: some appear only when the flag is exactly "1", others are hidden
    		// only when it is exactly "0", so an empty or unknown value hides the first kind and
    		// shows the second.
    		if (DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamowienie_podsumowanie_lista_wartosci_netto_brutto).equals("1")) {	        			
        		_view.findViewById(R.id.zamowienie_podsumowanie_lista_wartosci_netto_brutto).setVisibility(View.VISIBLE);	            
    		} else {
    			_view.findViewById(R.id.zamowienie_podsumowanie_lista_wartosci_netto_brutto).setVisibility(View.GONE);	            
    		}
            _tvNettoBezRabatu = (TextView) _view.findViewById(R.id.zamDok_nettoBezRabatu);
            _tvBruttoBezRabatu = (TextView) _view.findViewById(R.id.zamDok_bruttoBezRabatu);
            //ukrywanie wartosci Netto/brutto bez rabatu
    		if (DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamowienie_podsumowanie_lista_wartosci_netto_brutto_bez_rabatu).equals("1") && !Wlasciwosci.Instance().czySmartB2B()) {
        		_view.findViewById(R.id.zamowienie_podsumowanie_lista_wartosci_netto_brutto_bez_rabatu).setVisibility(View.VISIBLE);	            
    		} else {
    			_view.findViewById(R.id.zamowienie_podsumowanie_lista_wartosci_netto_brutto_bez_rabatu).setVisibility(View.GONE);	            
    		}
            _tvBruttoOpak = (TextView) _view.findViewById(R.id.zamDok_bruttoOpak);
            _tvBruttoOpakOpis = (TextView) _view.findViewById(R.id.zamDok_bruttoOpakOpis);
    		// The returnable-packaging totals row needs OPAKOWANIA_KAUCJONOWANE above 0, a flag
    		// other than "0", and non-SmartB2B mode; setNettoBruttoDeltaRentownosc later decides
    		// what text it holds.
    		if (DL_PHKU.Get_By_Numer(PHKU.OPAKOWANIA_KAUCJONOWANE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0 && DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamowienie_podsumowanie_lista_wartosci_opak_brutto).equals("0")==false && !Wlasciwosci.Instance().czySmartB2B()) {
    			_view.findViewById(R.id.zamowienie_podsumowanie_lista_wartosci_opak_brutto).setVisibility(View.VISIBLE);	            
    		} else {
    			_view.findViewById(R.id.zamowienie_podsumowanie_lista_wartosci_opak_brutto).setVisibility(View.GONE);	            
    		}
            _tvRentownoscKwota = (TextView) _view.findViewById(R.id.zamDok_rentownoscKwota);
            _tvRentownoscSeparator = (TextView) _view.findViewById(R.id.zamDok_rentownoscSeparator);
            _tvRentownoscProc = (TextView) _view.findViewById(R.id.zamDok_rentownoscProc);
            // One visibility variable is reused for several rows: it starts as GONE, only the
            // feature setting turns it VISIBLE, and SmartB2B mode or a "0" flag force it back to
            // GONE, in that order.
            int visibility = View.GONE;
    		if (DL_PHKU.Get_By_Numer(PHKU.POKAZYWANIE_RENTOWNOSCI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1) {
    			visibility = View.VISIBLE;
    		}
    		if(Wlasciwosci.Instance().czySmartB2B())
    			visibility = View.GONE;

    		//ukrywanie rentownosci proc
    		if(DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamDok_RL_rentownosc).equals("0"))
    			visibility = View.GONE;

    		// All four profitability views share the one computed value so the amount, separator
    		// and percent never show partially.
    		_tvRentownoscKwota.setVisibility(visibility);
			_tvRentownoscSeparator.setVisibility(visibility);
        	_tvRentownoscProc.setVisibility(visibility);
			_view.findViewById(R.id.zamDok_RL_rentownosc).setVisibility(visibility);
            
            _tvRabat = (TextView) _view.findViewById(R.id.zamDok_rabat);
	    	if (DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamDok_RL_rabat).equals("1") && !Wlasciwosci.Instance().czySmartB2B()) {
	            _view.findViewById(R.id.zamDok_RL_rabat).setVisibility(View.VISIBLE);
    		} else {
                _view.findViewById(R.id.zamDok_RL_rabat).setVisibility(View.GONE);    			
    		}
            _tvPlatatnosc = (TextView) _view.findViewById(R.id.zamDok_platnosc);
            // Payment row is shown by default and hidden only by an explicit "0" flag, unlike most
            // rows here.
            _view.findViewById(R.id.zamDok_RL_platnosc).setVisibility(View.VISIBLE);
    		if (DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamDok_RL_platnosc).equals("0")) {
                _view.findViewById(R.id.zamDok_RL_platnosc).setVisibility(View.GONE);    			
    		}
            _tvDysttrybutor = (TextView) _view.findViewById(R.id.zamDok_dystrybutor);
    		// The distributor row is set twice: first from OBSLUGA_DYSTRYBUTOROW alone, then again
    		// after the "0" flag and SmartB2B overrides; the second call decides the final state.
    		visibility = View.GONE;
    		if (DL_PHKU.Get_By_Numer(PHKU.OBSLUGA_DYSTRYBUTOROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1) {
    			visibility = View.VISIBLE;
    		}
            _view.findViewById(R.id.zamDok_RL_dystrybutor).setVisibility(visibility);
    		//ukrywanie dystrybutora
    		if(DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamDok_RL_dystrybutor).equals("0"))
    			visibility = View.GONE;
    		if(Wlasciwosci.Instance().czySmartB2B())
    			visibility = View.GONE;
            _view.findViewById(R.id.zamDok_RL_dystrybutor).setVisibility(visibility);

    		_tvRodzajDokumentu = (TextView) _view.findViewById(R.id.zamDok_rodzajDokumentu);
            _tvDataDostawy = (TextView) _view.findViewById(R.id.zamDok_dataDost);      
            TextView tvDataDostawyOpis = (TextView) _view.findViewById(R.id.zamDok_dataDostOpis); 
            // This reads the document separately, before _szczegolyDok is loaded, just to choose
            // the label: offers show a validity date, every other action kind a delivery date.
            if(DataBase.Instance().szczegolyDokumentu(_idDok, false).rodzajAkcji == RodzajAkcji.OFERTA.getCode())
            	tvDataDostawyOpis.setText("Oferta ważna do");
            else
            	tvDataDostawyOpis.setText("Data dostawy");
    		// Delivery date row needs flag exactly "1".
    		if (DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamDok_RL_dataDost).equals("1")) {
    	        _view.findViewById(R.id.zamDok_RL_dataDost).setVisibility(View.VISIBLE);    			
    		} else {
    	        _view.findViewById(R.id.zamDok_RL_dataDost).setVisibility(View.GONE);
    		}
    		_tvMagazyn = (TextView) _view.findViewById(R.id.zamDok_magazyn);
    		// Warehouse row needs flag "1" and non-SmartB2B mode.
    		if (DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamDok_RL_magazyn).equals("1") && !Wlasciwosci.Instance().czySmartB2B()) {
            	_view.findViewById(R.id.zamDok_RL_magazyn).setVisibility(View.VISIBLE);    			
    		} else {
            	_view.findViewById(R.id.zamDok_RL_magazyn).setVisibility(View.GONE);
    		}
            _tvOpakowania = (TextView) _view.findViewById(R.id.zamDok_opakowania);
            // Same three conditions as the packaging totals row above, applied to the packaging
            // choice row.
            if (DL_PHKU.Get_By_Numer(PHKU.OPAKOWANIA_KAUCJONOWANE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0 && DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamDok_RL_opakowania).equals("0")==false && !Wlasciwosci.Instance().czySmartB2B()) {
    			_view.findViewById(R.id.zamDok_RL_opakowania).setVisibility(View.VISIBLE);	            
    		} else {
    			_view.findViewById(R.id.zamDok_RL_opakowania).setVisibility(View.GONE);	            
    		}
    		_tvDokDlaGratisow = (TextView) _view.findViewById(R.id.zamDok_dokdlagratisow);
			visibility = View.GONE;
    		// If reading the setting throws, the gift-document row keeps the GONE value set just
    		// before.
    		try {
        		if (DL_PHKU.Get_By_Numer(PHKU.DOK_DLA_GRATISOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1) {
        			visibility = View.VISIBLE;
        		}
    		}
    		catch(Exception ex) {}
    		_view.findViewById(R.id.zamDok_RL_dokdlagratisow).setVisibility(visibility);
			
    		_tvOsobnaFaktura = (TextView) _view.findViewById(R.id.zamDok_osobnafaktura);
			visibility = View.GONE;
    		// Same pattern as the gift row: a failing read leaves the separate-invoice row hidden.
    		try {
        		if (DL_PHKU.Get_By_Numer(PHKU.OSOBNA_FAKTURA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1) {
        			visibility = View.VISIBLE;
        		}
    		}
    		catch(Exception ex) {}
    		_view.findViewById(R.id.zamDok_RL_osobnafaktura).setVisibility(visibility);
			
    		//ukrywanie uwag
            _etUwagi = (EditText) _view.findViewById(R.id.zamDok_uwagiEdit);
            // The remarks field opens the editor activity on click; the note field below uses the
            // same handler, which tells them apart by view id.
            _etUwagi.setOnClickListener(editHandler);
    		if (DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamDok_LL_uwagi).equals("1") && !Wlasciwosci.Instance().czySmartB2B()) {
    			_view.findViewById(R.id.zamDok_LL_uwagi).setVisibility(View.VISIBLE);
    		} else {
    			_view.findViewById(R.id.zamDok_LL_uwagi).setVisibility(View.GONE);
    		}
            _etNotatki = (EditText) _view.findViewById(R.id.zamDok_notatkiEdit);
            _etNotatki.setOnClickListener(editHandler);
    		if (DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamDok_LL_notatki).equals("1")) {
    			_view.findViewById(R.id.zamDok_LL_notatki).setVisibility(View.VISIBLE);
    		} else {
    			_view.findViewById(R.id.zamDok_LL_notatki).setVisibility(View.GONE);
    		}
    		
        } catch (Exception ex) {
            // Only the full stack trace string is sent to Debug; the message and element array are
            // built but not logged.
            String err = "" + ex.getMessage();
            StackTraceElement[] ste = ex.getStackTrace();
            String sste = Log.getStackTraceString(ex);
            Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, sste);
        }
        
        // Fills every field from the database now that the views exist; the receiver is created
        // afterwards but before onResume, so registration always gets a non-null object.
        szczegolyDokumentu();
        broadcastListener = new BroadcastListener();
        Debug.Debug("FDokument onCreateView stop",Debug.DEBUG_TAG_JAREKS_TIME);
        return (_view);        
    }


    /**
     * Wywołanie podczas tworzenia menu.
     * 
     * @param menu
     *            - element menu umieszczany w pasku akcji
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Debug.Debug(Debug.DEBUG_TAG_INFO,"onOptionsItemSelected onCreateOptionsMenu start");

        // Menu layout is inflated here each time; the visibility of export, delete/reject and
        // channel items is decided below from settings and the document.
        inflater.inflate(R.menu.azamowieniedokument_menu, menu);
        _menu = menu;
        MenuItem mi1 = _menu.findItem(R.id.azamowieniedokument_miEksport);
    	MenuItem mi1m = _menu.findItem(R.id.azamowieniedokument_miEksportEmail);

        MenuItem mi5 = _menu.findItem(R.id.azamowieniedokument_miKanal);
        
        // This first choice is not final: the block after it sets both export items again on every
        // path, so that block decides what the user sees.
        if(Wlasciwosci.Instance().czySmartB2B())
        {
        	mi1.setVisible(false);
        	mi1m.setVisible(true);
        }
        else
        	mi1.setVisible(true);
        
        // When SPOSOB_ZAMYKANIA_ZAMOWIEN is 1, me becomes false and whichever export item would be
        // shown is hidden instead.
        boolean me = true;
		if (DL_PHKU.Get_By_Numer(PHKU.SPOSOB_ZAMYKANIA_ZAMOWIEN.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1)
			me = false;            	
		// Uses non-short-circuit | so all three mode checks run. In no-sync, SmartB2B or Box mode,
		// the plain export is hidden and the email export follows me; otherwise the plain export
		// follows me and the email export is hidden.
		if(DataBase.Instance().getBezSynchronizacji() | Wlasciwosci.Instance().czySmartB2B() | Wlasciwosci.Instance().czyBox())
		{
			mi1.setVisible(false);
			mi1m.setVisible(me);
		}
		else
		{
	   		mi1.setVisible(me);
			mi1m.setVisible(false);
		}

        // For documents that came in for checking, the delete item is relabelled as reject;
        // onOptionsItemSelected uses the same pochodzenieDok test to choose which dialog to open.
        MenuItem mi2 = _menu.findItem(R.id.azamowieniedokument_miUsunDok);
        if(((AZamowienie)_aParent).pochodzenieDok == PochodzenieDok.DOKUMENT_WCHODZACY_DO_SPRAWDZENIA)
        	mi2.setTitle(R.string.zamowienieDokument_miOdrzucDokOpis);
        else
        	mi2.setTitle(R.string.zamowienieDokument_miUsunDokOpis);

        // Channel item appears only for order documents when KANAL_ZO is above 0; it reloads the
        // document from DataBase rather than using _szczegolyDok.
        boolean me2 = false;
        if ((DataBase.Instance().szczegolyDokumentu(_idDok, false).rodzajAkcji == RodzajAkcji.ZAMOWIENIE.getCode()) && DL_PHKU.Get_By_Numer(PHKU.KANAL_ZO.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0)
			me2 = true;            	
        mi5.setVisible(me2);
        Debug.Debug(Debug.DEBUG_TAG_INFO,"onOptionsItemSelected onCreateOptionsMenu stop");
    }

    /**
     * Time the menu was last prepared. It starts at Long.MAX_VALUE, so before any preparation the
     * difference checked in onOptionsItemSelected(int) is negative and every selection is ignored.
     */
    private long _mMilisMenu = Long.MAX_VALUE;

    @Override
    public void onPrepareOptionsMenu(Menu menu) 
    {
    	// Stamps the preparation time so that a tap arriving within 333 ms of the menu opening is
    	// discarded as accidental.
    	_mMilisMenu = GregorianCalendar.getInstance().getTimeInMillis();   
        Debug.Debug(Debug.DEBUG_TAG_INFO,"onOptionsItemSelected onPrepareOptionsMenu: "+_mMilisMenu);
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handles the id through the int overload, which can also be called directly, then returns
    	// whatever the superclass reports.
    	onOptionsItemSelected(item.getItemId());
		return super.onOptionsItemSelected(item);
    }
    
    /**
     * Works on a raw item id so the reject handler can trigger the export path without a MenuItem.
     */
    public void onOptionsItemSelected(int itemid) {
    	// Example: menu prepared at 10 000 ms, tap at 10 200 ms gives 200, not above 333, so
    	// nothing happens; a tap at 10 400 ms gives 400 and proceeds. Calls from the reject
    	// handler pass the same check.
    	if((GregorianCalendar.getInstance().getTimeInMillis() - _mMilisMenu) > 333)
    	{
	        Debug.Debug(Debug.DEBUG_TAG_INFO,"onOptionsItemSelected");
	
	        // Save, export and email export all end in AZamkniecieDokumentu; they differ in the
	        // cmd extra and in the powiadomienieEmail flag.
	        if(itemid == R.id.azamowieniedokument_miSave || itemid == R.id.azamowieniedokument_miEksport || itemid == R.id.azamowieniedokument_miEksportEmail)
	        {
	        	Debug.Debug(Debug.DEBUG_TAG_INFO,"onOptionsItemSelected save: "+(itemid == R.id.azamowieniedokument_miSave));
		        Intent guiIntent;
		        // Offers skip the distributor check and the double-press guard. cmd becomes save
		        // for save and export for both export items, and powiadomienieEmail is true only
		        // for the plain export item.
		        if(_szczegolyDok.rodzajAkcji == RodzajAkcji.OFERTA.getCode()){
		            guiIntent = new Intent(getActivity().getApplicationContext(),AZamkniecieDokumentu.class);
		            guiIntent.putExtra("cmd", (itemid == R.id.azamowieniedokument_miSave ? R.id.azamowieniedokument_miSave : R.id.azamowieniedokument_miEksport));
		            guiIntent.putExtra("powiadomienieEmail", (itemid == R.id.azamowieniedokument_miEksport ? true : false));
		            guiIntent.putExtra("idDokumentu", _idDok);
		            startActivityForResult(guiIntent, 100);
		            return;
		        }
		        
				// The check reads the row's current visibility, so a hidden distributor row never
				// blocks closing.
				LinearLayout llDys = (LinearLayout) _view.findViewById(R.id.zamDok_RL_dystrybutor);
				int vDys = llDys.getVisibility();  
				// checkDys is false only when the row is visible and the parent has no
				// distributor; then a warning dialog is shown and closing stops. Its YES answer is
				// handled as a no-op in dialogMsgHandler2.
				boolean checkDys = (vDys == View.VISIBLE && ((AZamowienie) _aParent).dystrybutor == null ? false : true); 
		        if (!checkDys) {
		    		FragmentManager fm2 = getFragmentManager();
		    		DialogLayoutSimple.newInstance(getString(R.string.dialogLayoutUwaga),dialogMsgHandler2,"Wybierz dystrybutora",true,false,false,DialogMessage.FDOKUMENT_DYSTRYBUTOR_UWAGA).show(fm2, DialogMessage.FDOKUMENT_DYSTRYBUTOR_UWAGA.toString());
		    		return;
		        }
		        
		        // nacisnietoExport on the parent lets the closing activity start only once: the
		        // first press sets it, vibrates, keeps the screen on and locks portrait; later
		        // presses return here. This fragment never resets it.
		        if(!((AZamowienie) _aParent).nacisnietoExport)
		        {
		        	((AZamowienie) _aParent).nacisnietoExport = true;
			        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(Wlasciwosci.Instance().getVibratorAck());
			        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);     
			        // Locking orientation keeps the activity from being recreated while the
			        // closing activity is running.
			        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        }
		        else
		        {
		        	return;
		        }
		        
		        guiIntent = new Intent(getActivity().getApplicationContext(),AZamkniecieDokumentu.class);
		        guiIntent.putExtra("cmd", itemid);
		        // Email notification is requested only for the two export items and only in
		        // no-sync or Box mode; | evaluates both mode checks.
		        boolean powiadomieniEmail = (itemid == R.id.azamowieniedokument_miEksport || itemid == R.id.azamowieniedokument_miEksportEmail) && (DataBase.Instance().getBezSynchronizacji() | Wlasciwosci.Instance().czyBox());
				guiIntent.putExtra("powiadomienieEmail", powiadomieniEmail);
	            guiIntent.putExtra("idDokumentu", _idDok);
	            // Request code 100 comes back to onActivityResult, which forwards the result to
	            // the parent activity.
	            startActivityForResult(guiIntent, 100);
	        }
	        else if(itemid == R.id.azamowieniedokument_miUsunDok) {
	        	Debug.Debug(Debug.DEBUG_TAG_INFO,"onOptionsItemSelected del: "+(itemid == R.id.azamowieniedokument_miUsunDok));
		        // Reject asks for a reason in an edit dialog prefilled with a prompt string; the
		        // FDOKUMENT_ODRZUC handler ignores the answer while that prompt is unchanged.
		        // Delete asks only for confirmation.
		        if(((AZamowienie)_aParent).pochodzenieDok == PochodzenieDok.DOKUMENT_WCHODZACY_DO_SPRAWDZENIA) {
		    		FragmentManager fm = getFragmentManager(); 
		    		DialogLayoutEdit.newInstance(getString(R.string.dialogLayoutWybierz), dialogMsgHandler2, getString(R.string.zamowienieDokument_odrzucDokPotwierdzenie), getString(R.string.zamowienieDokument_odrzucDokPowod), true, true, false, DialogMessage.FDOKUMENT_ODRZUC).show(fm, DialogMessage.FDOKUMENT_ODRZUC.toString());
		        }
		        else
		        {
		    		FragmentManager fm = getFragmentManager(); 
		    		DialogLayoutSimple.newInstance(getString(R.string.dialogLayoutWybierz), dialogMsgHandler2, getString(R.string.zamowienieDokument_usunDokPotwierdzenie), true, true, false, DialogMessage.FDOKUMENT_USUN).show(fm, DialogMessage.FDOKUMENT_USUN.toString());
		        }        
	        } else if (itemid == R.id.azamowieniedokument_miKanal) {
	        	Debug.Debug(Debug.DEBUG_TAG_INFO,"onOptionsItemSelected kanal: "+(itemid == R.id.azamowieniedokument_miKanal));
	            ((AZamowienie) _aParent).ustalKanal();
	        } else if (itemid == R.id.azamowieniedokument_miDaneKlienta) {
	        	// Shows the contractor's data screen and returns without further handling.
	        	tylkoPodgladSzczegolow();
	        	return;
	        } else if (itemid == R.id.azamowieniedokument_miHelp) {
	        	Debug.Debug(Debug.DEBUG_TAG_INFO,"onOptionsItemSelected help: "+(itemid == R.id.azamowieniedokument_miHelp));
	            // Help opens APomoc with the order-screen link; any failure starting it is
	            // swallowed after reading the message and cause.
	            try {
	                Intent guiIntent = new Intent(_aParent.getApplicationContext(), APomoc.class);
	                guiIntent.putExtra("link", Pomoc.Zamowienie.getA());        
	                startActivity(guiIntent);        
	            } catch (Exception ex) {
	                String err = "" + ex.getMessage();
	                StackTraceElement[] ste = ex.getStackTrace();
	                String sste = ste.toString();
	                String cause = "";
	                try {
	                    cause = "" + ex.getCause().toString();
	                } catch (Exception ex2) {
	                }
	            }
	        } else
	            return;
    	}
    }
    
    /**
     * Opens ASzczegolyZadania on the data tab for the currently selected contractor, with an empty
     * task GUID and the contractor id passed as a string; failures are ignored.
     */
    private void tylkoPodgladSzczegolow()
    {
    	try
		{		
	        int kid = DataBase.Instance().getWybranyKontrahentID();
		
	        Intent guiIntent = new Intent(_aParent.getApplicationContext(),ASzczegolyZadania.class);      
	        guiIntent.putExtra("guidZadania", "");
	        guiIntent.putExtra("idKontrahenta", ""+kid);
	        guiIntent.putExtra("zakladka", ASzczegolyZadania.ZAKLADKA_DANE_DANE);
	        startActivityForResult(guiIntent,1000);	
		}
		catch(Exception ex)
		{
		}
    }


    /**
     * Wywołanie podczas wznawiania fragmentu.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registers only while resumed, since onReceive calls getString and refreshes views, which
        // needs an attached fragment; the flag prevents a second registration if onResume runs
        // again without onPause.
        if (!broadcastListenerIsRegistered) {
            Debug.Debug(Debug.DEBUG_TAG_INFO,"FDokument broadcastListenerIsRegistered registerReceiver");
            IntentFilter iff = new IntentFilter();
            iff.addAction(getString(R.string.actionDokRefresh));
            LocalBroadcastManager.getInstance(_aParent).registerReceiver(broadcastListener, iff);
            broadcastListenerIsRegistered = true;
        }
    }

    /**
     * Wywołanie podczas wstrzymywania fragmentu.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume so the receiver is unregistered exactly once per registration.
        if (broadcastListenerIsRegistered) {
            Debug.Debug(Debug.DEBUG_TAG_INFO,"FDokument broadcastListenerIsRegistered unregister");
            LocalBroadcastManager.getInstance(_aParent).unregisterReceiver(broadcastListener);
            broadcastListenerIsRegistered = false;
        }
        for (ProgressDialog pd : trwaSynchronizacjaPD) {
            try {
                pd.dismiss();
            } catch (Exception pdE) {
            }
        }
        // The try also absorbs the NullPointerException when this dialog field is still null.
        try {
            trwaWyszukiwaniePD.dismiss();
        } catch (Exception pdE) {
        }
    }
    
    /**
     * Ustawia rodzaj dokumentu zamówienia.
     */
    private boolean setRodzajTypDokumentu() {
        // Applies the document kind at _selectedRodzajDokLayout: shows its symbol, stores it on
        // the parent, and looks up the TypDokumentu enum whose code equals the kind's numeric
        // type. Returns false only when the parent's typDokumentu is still null after the scan; a
        // value set earlier is left in place when nothing matches.
        boolean res = true;
        _tvRodzajDokumentu.setText(_listRodzajDokumentu.get(_selectedRodzajDokLayout).Symbol);
        ((AZamowienie) _aParent).rodzajDokumentu = _listRodzajDokumentu.get(_selectedRodzajDokLayout);
        
        // Linear scan over all enum values; if several share a code the last one wins.
        for(TypDokumentu td : TypDokumentu.values())
        	if(((AZamowienie) _aParent).rodzajDokumentu.TypDokumentu.intValue()==td.getCode())
        		((AZamowienie) _aParent).typDokumentu = td;

        if (((AZamowienie) _aParent).typDokumentu == null) {
            res = false;
        } else {
        	// Allowed payment forms depend on the document type, so they are rebuilt whenever the
        	// type resolves.
        	wyznaczDozwolonePlatnosci();
        }

        return (res);
    }

    /**
     * Ustawia rodzaj opakowania bazujące na kaucji.
     */
    private void setOpakowanie() {
        // Packaging choice: shows the symbol and stores the Slownik on the parent; the index must
        // be valid for the fixed two-entry list.
        _tvOpakowania.setText(_listOpakowanie.get(_selectedOpakowaniaLayout).Symbol);
        ((AZamowienie) _aParent).opakowanie = _listOpakowanie.get(_selectedOpakowaniaLayout);
    }

    /**
     * Ustawia magazyn dla zamówienia.
     */
    private void setMagazyn() {
        // Requires a non-empty warehouse list; an empty one makes get throw.
        _tvMagazyn.setText(_listMagazyn.get(_selectedMagazynLayout).Symbol);
        ((AZamowienie) _aParent).magazyn = _listMagazyn.get(_selectedMagazynLayout);
    }

    /**
     * Ustawia typ płatności dla dokumentu.
     */
    private void setPlatnosc() {
        // When MOZLIWOSC_ZMIANY_PLATNOSCI_NA_ZAMOWIENIU is 0, the displayed payment text is cut
        // before its second comma.
        boolean skrocPlatnosc = DL_PHKU.Get_By_Numer(PHKU.MOZLIWOSC_ZMIANY_PLATNOSCI_NA_ZAMOWIENIU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 0 ? true : false;
        String text = _listPlatatnosc.get(_selectedPlatnoscLayout).toString();
        if (skrocPlatnosc) {
            try {
                // Example: "A, B, C" becomes "A, B". With fewer than two commas the inner indexOf
                // returns -1, substring(0, -1) throws, and the catch keeps the full text.
                text = text.substring(0, text.indexOf(",", text.indexOf(",") + 1));
            } catch (Exception ex2) {
            }
        }
        _tvPlatatnosc.setText(text);
        ((AZamowienie) _aParent).platnosc = _listPlatatnosc.get(_selectedPlatnoscLayout);
        // The payment form's Upust is what the discount row shows, and the same string is stored
        // on the parent.
        _tvRabat.setText("" + _listPlatatnosc.get(_selectedPlatnoscLayout).Upust);
        ((AZamowienie) _aParent).tvRabat = "" + _listPlatatnosc.get(_selectedPlatnoscLayout).Upust;
    }
    
    /**
     * Ustawia dystrybutora.
     */
    private void setDystrybutor(String komentarz) {
    	// Only applies a selection when the list is non-empty and an index was chosen. The comment
    	// text overwrites Nazwa on the shared list entry itself, and null becomes an empty string.
    	if (_listDystrybutor.size() > 0 && _selectedDystrybutorLayout >= 0) {
    		String label = _listDystrybutor.get(_selectedDystrybutorLayout).Symbol;
    		_tvDysttrybutor.setText(label);
    		Slownik sln = _listDystrybutor.get(_selectedDystrybutorLayout);    	     
    		if(komentarz == null){
    			sln.Nazwa = "";
    		}else{
    			sln.Nazwa = komentarz;
    		}
    		((AZamowienie) _aParent).dystrybutor = sln;
    	}
    	// A placeholder is shown when the parent still has no distributor; a distributor set
    	// earlier stays even if the list is empty.
    	if(((AZamowienie) _aParent).dystrybutor==null)
    		_tvDysttrybutor.setText("...dystrybutor...");
    }
    
    /**
     * Ustawia dzień realizacji dla dokumentu.
     */
    private void setDataDostawy() {            
    	// Does nothing while the date list is empty or no index is selected, leaving the previous
    	// date and label.
    	if (_listDataRealizacji.size() > 0 && _selectedDataRealizacjiLayout >= 0) {
            ((AZamowienie) _aParent).dataDostawy = _listDataRealizacji.get(_selectedDataRealizacjiLayout);
            Date date = ((AZamowienie) _aParent).dataDostawy;
            // Formatting the weekday with Locale.ENGLISH gives fixed three-letter names regardless
            // of device language, which the chain below maps to Polish abbreviations; for example
            // a Friday gives "Fri", then "fri", then "pt.".
            String dzienTygodnia1 = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
            String dzienTygodnia = "";
            if (dzienTygodnia1.toLowerCase().trim().equals("mon")) {
                dzienTygodnia = "pon.";
            } else if (dzienTygodnia1.toLowerCase().trim().equals("tue")) {
                dzienTygodnia = "wt.";
            } else if (dzienTygodnia1.toLowerCase().trim().equals("wed")) {
                dzienTygodnia = "śr.";
            } else if (dzienTygodnia1.toLowerCase().trim().equals("thu")) {
                dzienTygodnia = "czw.";
            } else if (dzienTygodnia1.toLowerCase().trim().equals("fri")) {
                dzienTygodnia = "pt.";
            } else if (dzienTygodnia1.toLowerCase().trim().equals("sat")) {
                dzienTygodnia = "sob.";
            } else if (dzienTygodnia1.toLowerCase().trim().equals("sun")) {
                dzienTygodnia = "niedz.";
            }
            refreshTextView(_tvDataDostawy, Wlasciwosci.FORMAT_DATY.format(((AZamowienie) _aParent).dataDostawy) + " " + dzienTygodnia);
        }
    }

    /**
     * Ustawia rodzaj dokumentu dla gratisów.
     */
    private void setDokDlaGratisow() {
        // Stores the chosen gift-document option; the index must be within the fixed four-entry
        // list.
        _tvDokDlaGratisow.setText(_listDokDlaGratisow.get(_selectedDokDlaGratisowLayout).Symbol);
        ((AZamowienie) _aParent).dokDlaGratisow = _listDokDlaGratisow.get(_selectedDokDlaGratisowLayout);
    }

    /**
     * Ustawia informację o osobnej fakturze.
     */
    private void setOsobnaFaktura() {
        // Stores the separate-invoice option; the index must be within the fixed two-entry list.
        _tvOsobnaFaktura.setText(_listOsobnaFaktura.get(_selectedOsobnaFakturaLayout).Symbol);
        ((AZamowienie) _aParent).osobnaFaktura = _listOsobnaFaktura.get(_selectedOsobnaFakturaLayout);
    }

    /**
     * Ustawia kwotę netto i brutto dokumentu.
     */
    private void setNettoBruttoDeltaRentownosc() {
        // Totals are formatted with two decimals from the loaded document; this method is called
        // again after any change that recalculates positions.
        _tvNetto.setText(Tools.formatDecimal2(_szczegolyDok.netto));
        _tvBrutto.setText(Tools.formatDecimal2(_szczegolyDok.brutto));

        _tvNettoBezRabatu.setText(Tools.formatDecimal2(_szczegolyDok.nettoBezRabatu));
        _tvBruttoBezRabatu.setText(Tools.formatDecimal2(_szczegolyDok.bruttoBezRabatu));
        // Setting 1 shows packaging gross under the "Opakowania" label; setting 2 reuses the same
        // row for profitable versus non-profitable net turnover; any other value leaves the row
        // text as set before.
        int opak_kaucjonowane = DL_PHKU.Get_By_Numer(PHKU.OPAKOWANIA_KAUCJONOWANE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        if (opak_kaucjonowane == 1) {
            _tvBruttoOpak.setText(Tools.formatDecimal2(_szczegolyDok.bruttoOpak));
            _tvBruttoOpakOpis.setText("Opakowania");
        } else if (opak_kaucjonowane == 2) {
        	//obrot rentownosci
	    	double nettoRentownosc = _szczegolyDok.nettoRentownosc;
	        double nettoBezRentownosci = _szczegolyDok.nettoBezRentownosci;
	        
	        // Example: nettoRentownosc 1200.5 and nettoBezRentownosci 300 produce "1200.50 /
	        // 300.00", assuming formatDecimal2 renders two decimals.
	        String obrotRB = Tools.formatDecimal2(nettoRentownosc)+" / "+Tools.formatDecimal2(nettoBezRentownosci);
            _tvBruttoOpak.setText(obrotRB);
            _tvBruttoOpakOpis.setText("Obrót netto R/BR");
        }
        
        //Rentownosc
        if(Wlasciwosci.Instance().getWybranyKontrahent().BezRentownosci == 0)
        {
			// Profitability is computed only for contractors with BezRentownosci 0, from a
			// separate rentownoscDok query rather than from _szczegolyDok.
			Dokument _szczegolyDokRentownosci = DataBase.Instance().rentownoscDok((int)_szczegolyDok.id, 0);
			double _procentRentownosci = 0;
			// Percent = 100 × profit value / net, skipped when net is 0 so the result stays 0.
			// Example: net 200, profit 30 gives 15.0%.
			if(_szczegolyDokRentownosci.netto!= 0)
				_procentRentownosci = 100 * (_szczegolyDokRentownosci.wartoscNettoRentownosc / _szczegolyDokRentownosci.netto);
			String rentownoscNetto = Tools.formatDecimal2(_szczegolyDokRentownosci.wartoscNettoRentownosc);
			String rentownoscProc = Tools.formatDecimal1(_procentRentownosci)+ "%";
		
			// The threshold setting is a "low,high" string. Values that fail to parse stay 0; with
			// a single number the low bound is set and the high bound stays 0.
			String[] sProg = DL_PHKU.Get_By_Numer(PHKU.PROG_KOLOR_PROC_RENTOWNOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class).trim().split(",");
			int[] iProg = {0,0};
	    	try{
	    		iProg[0] = Integer.parseInt(sProg[0]);
	    		iProg[1] = Integer.parseInt(sProg[1]);
	    	}
	    	catch(Exception ex){		    		
	    	}
			// Colour rule below: below low is red, above high is light green, anything from low to
			// high inclusive is grey. Example with "10,20": 8% red, 15% grey, 25% green, exactly
			// 10 or 20 grey. With both bounds 0: negative red, positive green, zero grey.
			_tvRentownoscKwota.setText(""+rentownoscNetto);
			_tvRentownoscSeparator.setText(" / ");
        	_tvRentownoscProc.setText(""+rentownoscProc);
            
        	//prog 1 i poczatek
        	if(_procentRentownosci < iProg[0])
        		_tvRentownoscProc.setTextColor(getResources().getColor(R.color.czerwony));
        	//prog 2 i koniec
        	else if(_procentRentownosci > iProg[1])
        		_tvRentownoscProc.setTextColor(getResources().getColor(R.color.zadaniejasnozielony));
        	else
        		_tvRentownoscProc.setTextColor(getResources().getColor(R.color.jasnoszary2));            
        }
        else
        {
        	// Contractors excluded from profitability get dashes and neutral grey text.
        	_tvRentownoscKwota.setText("-");
        	_tvRentownoscSeparator.setText("/");
        	_tvRentownoscProc.setTextColor(getResources().getColor(R.color.jasnoszary2));
        	_tvRentownoscProc.setText("-");
        }
    }

    /**
     * Przelicza pozycje dokumentu.
     * 
     * @param tuDoc
     *            - typ dokumentu
     */
    void przeliczPozycje(TypDokumentu tuDoc) {
        // Loads every position of the document regardless of range, for recalculation under a new
        // document type.
        ArrayList<Pozycja> listaPoz = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDok, 0, true, ZakresPozycji.WSZYSTKIE);
        // An exception in the first loop means no position is saved; one in the second loop can
        // leave some saved and others not. Either way it is logged and the parent-level steps
        // below still run.
        try {
            for (Pozycja poz : listaPoz) {
            	// Clearing the promotion id makes each position recalculate as if no promotion had
            	// been applied under the old type.
            	poz.idPromocji = 0;
                poz.przeliczWartosci(tuDoc.getCode(), true, _szczegolyDok.rodzajAkcji, _szczegolyDok.kursWaluty);
            }
            // Saving happens only after every position has been recalculated.
            for (Pozycja poz : listaPoz) {
            	DataBase.Instance().edytujPozycje(poz);
            }
        } catch (Exception ex) {
            new RawFile().zapamietajBlad(getActivity().getApplicationContext(), Debug.DEBUG_TAG_INFO, "FDokument przeliczPozycje", ex);
        }        
        ((AZamowienie) _aParent).przeliczPozycje((int)_szczegolyDok.id);        
        // Local broadcast tells the positions screen to reload; bonuses are then flagged for
        // recalculation and refreshed on the parent.
        LocalBroadcastManager.getInstance((AZamowienie)_aParent).sendBroadcast(new Intent(getString(R.string.actionPozRefresh)));
        ((AZamowienie) _aParent).setWymaganePrzeliczenieBonusow(true);
        ((AZamowienie) _aParent).odswiezBonusy(false);
    }
    
    /**
     * Przelicza pozycje ze zmienionym rabatem płatności.
     * 
     * @param rabatnaDokumencie
     *            - rabat procentowy dla dokumentu
     */
    void przeliczRabatNaPozycjach(double rabatnaDokumencie) {
    	// Applies a new document-level discount percentage to every position except transport
    	// services, then saves them; the type code comes from the stored document.
    	ArrayList<Pozycja> listaPoz = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDok, 0, true,ZakresPozycji.WSZYSTKIE);
    	ArrayList<Integer> uslugiTransportowe = DataBase.Instance().uslugiTransportowe();
        try {
            for (Pozycja poz : listaPoz) {
            	// Transport service positions keep their current document discount.
            	if (!(uslugiTransportowe.contains(poz.idTowaru)))
            	{
                    poz.rabatProcDokument = rabatnaDokumencie;
                    // The false flag here differs from przeliczPozycje's true, so this pass
                    // recalculates differently from a type change.
                    poz.przeliczWartosci(_szczegolyDok.typDokumentu.getCode(), false, _szczegolyDok.rodzajAkcji, _szczegolyDok.kursWaluty);	            		
            	}
            }
            for (Pozycja poz : listaPoz) {
            	DataBase.Instance().edytujPozycje(poz);
            }
        } catch (Exception ex) {
            new RawFile().zapamietajBlad(getActivity().getApplicationContext(), Debug.DEBUG_TAG_INFO, "FDokument przeliczRabatNaPozycjach", ex);
        }
    }

    /**
     * Wczytuje informacje na temat dokumentu z bazy do formularza.
     */
    private void szczegolyDokumentu() {        
        // Clears totals first so values from a previous document or refresh are not left showing
        // if the document cannot be loaded.
        _tvNetto.setText("");
        _tvBrutto.setText("");
        _tvNettoBezRabatu.setText("");
        _tvBruttoBezRabatu.setText("");
        _tvBruttoOpak.setText("");
        _tvRabat.setText("");
        _tvRentownoscKwota.setText("-");
	    _tvRentownoscProc.setText("-");
        
        // When this returns null, only the cleared fields remain and no option lists are built.
        _szczegolyDok = DataBase.Instance().szczegolyDokumentu(_idDok, false);
                
        // Everything below rebuilds each option list, picks the index matching the stored
        // document, applies it to the parent, and attaches row click handlers.
        if (_szczegolyDok != null) {
        	//Wybor waluty
        	if ((_szczegolyDok.idWaluty <= 1) || (_szczegolyDok.kursWaluty == 1))
        		_view.findViewById(R.id.zamDok_RL_waluta).setVisibility(View.GONE);
        	else {
        		// Currency row is hidden when the currency id is 1 or lower or the rate is exactly
        		// 1. Otherwise the symbol comes from the selected contractor's currency and the
        		// rate shows four decimals, e.g. 4.3 as "4.3000".
        		Waluta wal = DataBase.Instance().obslugaWalut(Wlasciwosci.Instance().getWybranyKontrahent().IDWaluty);
        		if(wal!=null)
        			((TextView)_view.findViewById(R.id.zamDok_walutaSkrot)).setText(wal.Skrot);
        		((TextView)_view.findViewById(R.id.zamDok_walutaKurs)).setText(new DecimalFormat("#0.0000").format(_szczegolyDok.kursWaluty));
	    		_view.findViewById(R.id.zamDok_RL_waluta).setVisibility(View.VISIBLE);
        	}

        	// Totals and profitability are filled before the option rows.
        	setNettoBruttoDeltaRentownosc();
        	
            
        	// Van sales, packaging pickups, deliveries, and orders with WIDOCZNOSC_ILOSCI_DW above
        	// 0 get a fixed document kind.
        	boolean iloscVisible = false;
        	if((DL_PHKU.Get_By_Numer(PHKU.WIDOCZNOSC_ILOSCI_DW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0 && _szczegolyDok.rodzajAkcji == RodzajAkcji.ZAMOWIENIE.getCode())
        			|| _szczegolyDok.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode() || _szczegolyDok.rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode() || _szczegolyDok.rodzajAkcji == RodzajAkcji.DOSTAWA.getCode())
        		iloscVisible = true;
        	if(iloscVisible)
        	{
        		// The kind row is hidden and the list holds only the first contractor type
        		// matching the stored kind; get(0) requires at least one match.
        		_view.findViewById(R.id.zamDok_RL_rodzajDokumentu).setVisibility(View.GONE);
        		_listRodzajDokumentu = new ArrayList<PHTypyDokumentowKontrahenta>();
        		PHTypyDokumentowKontrahenta dtk = (PHTypyDokumentowKontrahenta) DataBase.Instance().getTypyDokumentowKontrahenta(_szczegolyDok.rodzajDok).get(0);
        		_listRodzajDokumentu.add(dtk);
        		_selectedRodzajDokLayout = 0;
                // If the type cannot be resolved, the parent falls back to the type stored on the
                // document.
                if (!setRodzajTypDokumentu())
                    ((AZamowienie) _aParent).typDokumentu = _szczegolyDok.typDokumentu;
        	}
        	else
        	{
	    		// Otherwise the user may choose among the contractor's document types; with none,
	    		// a single synthetic "Domyślny" entry is built from the stored kind and type.
	    		_listRodzajDokumentu = DataBase.Instance().getTypyDokumentowKontrahenta();
	    		if(_listRodzajDokumentu.size()==0)
	    		{
	    			_view.findViewById(R.id.zamDok_RL_rodzajDokumentu).setVisibility(View.GONE);
	        		_listRodzajDokumentu = new ArrayList<PHTypyDokumentowKontrahenta>();
	        		PHTypyDokumentowKontrahenta dtk = new PHTypyDokumentowKontrahenta();
	        		dtk.ID = _szczegolyDok.rodzajDok;
	        		dtk.Symbol = "Domyślny";
	        		dtk.TypDokumentu = _szczegolyDok.typDokumentu.getCode();
	        		dtk.Rodzaj = 0;
	        		_listRodzajDokumentu.add(dtk);
	        		_selectedRodzajDokLayout = 0;
	                if (!setRodzajTypDokumentu())
	                    ((AZamowienie) _aParent).typDokumentu = _szczegolyDok.typDokumentu;
	    		}
	    		else
	    		{	        
    				// Row hidden only on a "0" flag.
    				int visible = DL_PHKU.getPHKU_232(Wlasciwosci.Instance().getWybranyHandlowiecID(), R.id.zamDok_RL_rodzajDokumentu).equals("0") ? View.GONE : View.VISIBLE;
            		_view.findViewById(R.id.zamDok_RL_rodzajDokumentu).setVisibility(visible);
	                _dialogRodzajDokumentuItems = new String[_listRodzajDokumentu.size()];
	                for (int i = 0; i < _listRodzajDokumentu.size(); i++) {
	                    _dialogRodzajDokumentuItems[i] = _listRodzajDokumentu.get(i).Symbol;
	                    // Selects the entry whose ID equals the stored kind; with no match the
	                    // index keeps its current value (0 on first load).
	                    if(_listRodzajDokumentu.get(i).ID.intValue() == _szczegolyDok.rodzajDok)
	                    	_selectedRodzajDokLayout = i;
	                }
	                // An unresolved type hides the row so the user cannot pick from a list whose
	                // types are unknown.
	                if (!setRodzajTypDokumentu()) {
	                    ((AZamowienie) _aParent).typDokumentu = _szczegolyDok.typDokumentu;
	        			_view.findViewById(R.id.zamDok_RL_rodzajDokumentu).setVisibility(View.GONE);
	                }
	                ((LinearLayout) _view.findViewById(R.id.zamDok_RL_rodzajDokumentu)).setOnClickListener(new OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
		                    // The dialog opens with the current kind checked; its answer goes to
		                    // FDOKUMENT_RODZAJ, which asks for confirmation before anything
		                    // changes.
		                    RadioTextAdapter aad = new RadioTextAdapter(_aParent.getApplicationContext(), _dialogRodzajDokumentuItems, _selectedRodzajDokLayout);
		                    FragmentManager fm = getFragmentManager();
		                    DialogLayoutList.newInstance("TYP DOKUMENTU",dialogMsgHandler2, "", aad, DialogMessage.FDOKUMENT_RODZAJ).show(fm, DialogMessage.FDOKUMENT_RODZAJ.toString());	                	
	                    }
	                });
	    		}
        	}
            
            // Rebuilds payment forms here too, so they exist even when setRodzajTypDokumentu
            // returned false and skipped this call.
            wyznaczDozwolonePlatnosci();

            LinearLayout llPlat = (LinearLayout) _view.findViewById(R.id.zamDok_RL_platnosc);
        	// In SmartB2B mode the payment row gets no click handler, so it is display-only.
        	if(!(Wlasciwosci.Instance().czySmartB2B())) {
	        	llPlat.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    RadioTextAdapter aad = new RadioTextAdapter(_aParent.getApplicationContext(), _dialogPlatnoscItems, _selectedPlatnoscLayout);
	                    FragmentManager fm = getFragmentManager();
	                    DialogLayoutList.newInstance("PŁATNOŚĆ",dialogMsgHandler2, "", aad, DialogMessage.FDOKUMENT_PLATNOSC).show(fm, DialogMessage.FDOKUMENT_PLATNOSC.toString());
	                }
	            });       		
           	} 
            
            // Distributor options and current selection are built first; the dialog below combines
            // a list with a text field whose input becomes the distributor comment.
            wyznaczDostepnychDystrybutorow();  
            ((LinearLayout) _view.findViewById(R.id.zamDok_RL_dystrybutor)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTextAdapter aad = new RadioTextAdapter(_aParent.getApplicationContext(), _dialogDystrybutorItems, _selectedDystrybutorLayout);
                    FragmentManager fm = getFragmentManager();
                    DialogLayoutListEdit.newInstance("DYSTRYBUTOR",dialogMsgHandler2, aad, _selectedDystrybutorLayout,true,true,false,R.drawable.ic_action_email, DialogMessage.FDOKUMENT_DYSTRYBUTOR).show(fm, DialogMessage.FDOKUMENT_DYSTRYBUTOR.toString());
                }
            });
            // Warehouses come from the contractor and action kind; the selected one is the entry
            // with the stored warehouse id, otherwise the previous index.
            _listMagazyn = DataBase.Instance().dostepneMagazynyDlaDok(Wlasciwosci.Instance().getWybranyKontrahent().ID, _szczegolyDok.rodzajAkcji);
            _dialogMagazynItems = new String[_listMagazyn.size()];
            for (int i = 0; i < _listMagazyn.size(); i++) {
                _dialogMagazynItems[i] = _listMagazyn.get(i).Symbol;
                _selectedMagazynLayout = ((_listMagazyn.get(i).ID == _szczegolyDok.idMagazynu ? i : _selectedMagazynLayout));
            }
            setMagazyn();
            ((LinearLayout) _view.findViewById(R.id.zamDok_RL_magazyn)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioTextAdapter aad = new RadioTextAdapter(_aParent.getApplicationContext(), _dialogMagazynItems, _selectedMagazynLayout);
                    FragmentManager fm = getFragmentManager();
                    DialogLayoutList.newInstance("MAGAZYN",dialogMsgHandler2, "", aad, DialogMessage.FDOKUMENT_MAGAZYN).show(fm, DialogMessage.FDOKUMENT_MAGAZYN.toString());
                }
            });

            // Packaging mode is a fixed pair built in code, exchange (Wartosc 0) and charge
            // (Wartosc 1); the size check is always true for the list just created.
            _listOpakowanie = new ArrayList<Slownik>();
            if (_listOpakowanie.size() == 0) {
                Slownik Slownik;
                Slownik = new Slownik();
                Slownik.ID = 0;
                Slownik.Symbol = "Wymiana";
                Slownik.Wartosc = 0.0;
                _listOpakowanie.add(Slownik);
                Slownik = new Slownik();
                Slownik.ID = 1;
                Slownik.Symbol = "Obciążenie";
                Slownik.Wartosc = 1.0;
                _listOpakowanie.add(Slownik);
            }
            _dialogOpakowanieItems = new String[_listOpakowanie.size()];
            for (int i = 0; i < _listOpakowanie.size(); i++) {
                _dialogOpakowanieItems[i] = _listOpakowanie.get(i).Symbol;
                // Matching compares the double Wartosc with the stored packaging value exactly.
                _selectedOpakowaniaLayout = ((_listOpakowanie.get(i).Wartosc == _szczegolyDok.opakowania ? i : _selectedOpakowaniaLayout));
            }
            setOpakowanie();
            int opak_kaucjonowane = DL_PHKU.Get_By_Numer(PHKU.OPAKOWANIA_KAUCJONOWANE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            LinearLayout llOpak = (LinearLayout) _view.findViewById(R.id.zamDok_RL_opakowania);
            // The row is clickable only at setting 1; at setting 2 it can still be visible but
            // cannot be changed.
            if (opak_kaucjonowane == 1) {
            	llOpak.setOnClickListener(new OnClickListener() {
                	@Override
                    public void onClick(View v) {
                		RadioTextAdapter aad = new RadioTextAdapter(_aParent.getApplicationContext(), _dialogOpakowanieItems, _selectedOpakowaniaLayout);
                        FragmentManager fm = getFragmentManager();
                        DialogLayoutList.newInstance("OPAKOWANIA",dialogMsgHandler2, "", aad, DialogMessage.FDOKUMENT_OPAKOWANIA).show(fm, DialogMessage.FDOKUMENT_OPAKOWANIA.toString());
                    }
                });
            }

            // A failing setting read leaves date editing off.
            boolean edycjaDat = false;
            try {
                edycjaDat = ((DL_PHKU.Get_By_Numer(PHKU.DATA_REALIZACJI_SPOSOB.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0) ? true : false);
            } catch (Exception ex) {
            }

            // Orders with calendar-based delivery get a list of allowed dates; everything else
            // shows the stored delivery date as it is.
            if (edycjaDat && _szczegolyDok.rodzajAkcji == RodzajAkcji.ZAMOWIENIE.getCode()) {
                wyznaczDostepneDatyRealizacji((int)_szczegolyDok.idMagazynu);
            } else {
                ((AZamowienie) _aParent).dataDostawy = _szczegolyDok.dataRealizacji;
                _tvDataDostawy.setText(Wlasciwosci.FORMAT_DATY.format(((AZamowienie) _aParent).dataDostawy));
            }
            
            ((LinearLayout) _view.findViewById(R.id.zamDok_RL_dataDost)).setOnClickListener(new OnClickListener() {
                // The click handler reads the setting again at tap time rather than using
                // edycjaDat from load time.
                @Override
                public void onClick(View v) {
                    boolean edycjaDat1 = false;
                    try {
                        edycjaDat1 = ((DL_PHKU.Get_By_Numer(PHKU.DATA_REALIZACJI_SPOSOB.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0) ? true : false);
                    } catch (Exception ex1) {
                    }

                    // Same condition as at load: orders with calendar dates pick from the
                    // precomputed list.
                    if (edycjaDat1 && _szczegolyDok.rodzajAkcji == RodzajAkcji.ZAMOWIENIE.getCode()) {                    	
                        RadioTextAdapter aad = new RadioTextAdapter(_aParent.getApplicationContext(), _dialogDataRealizacjiItems, _selectedDataRealizacjiLayout);
                        FragmentManager fm = getFragmentManager();
                        DialogLayoutList.newInstance("DATA DOSTAWY",dialogMsgHandler2, "", aad, DialogMessage.FDOKUMENT_DNI_DOSTAWY).show(fm, DialogMessage.FDOKUMENT_DNI_DOSTAWY.toString());
                    } else {
                        // For free date choice, a nonzero PRZYSZLE_PROMOCJE_LICZBA_DNI together
                        // with at least one position locks the date, since positions already
                        // exist.
                        int sle = DataBase.Instance().liczbaPozycji(_idDok);
                        int dni = 0;
                        try {
                        	dni = DL_PHKU.Get_By_Numer(PHKU.PRZYSZLE_PROMOCJE_LICZBA_DNI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
                        } catch (Exception ex) {
                        }
                        if (dni != 0 && sle != 0) {
	                        AlertDialog.Builder dialog = new AlertDialog.Builder(_aParent);
	                        dialog.setMessage("UWAGA! Dokument posiada pozycje! Brak możliwości zmiany daty dostawy!")
	                                .setCancelable(false)
	                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                                	@Override
	                                    public void onClick(DialogInterface d, int id) {
	                                    	d.dismiss();
	                                    }
	                                });
	                        AlertDialog alert = dialog.create();
	                        alert.show();
                        } else {
                            // Opens the date picker; its result returns under DIALOG_DATADOSTAWY
                            // and is checked against today in onActivityResult.
                            Intent guiIntent = new Intent(_aParent, AWyborDaty.class);
                            guiIntent.putExtra("zakresWyboru", 1);
                            startActivityForResult(guiIntent, DIALOG_DATADOSTAWY);
                        }
                    }
                }
            });
            
            
    		// Gift-document choice is a fixed list of four built in code with Wartosc 0 to 3;
    		// matching uses the stored dokDlaGratisow.
    		_listDokDlaGratisow = new ArrayList<Slownik>();
            if (_listDokDlaGratisow.size() == 0) {
                Slownik Slownik;
                Slownik = new Slownik();
                Slownik.ID = 0;
                Slownik.Symbol = "Zgodny dok";
                Slownik.Wartosc = 0.0;
                _listDokDlaGratisow.add(Slownik);
                Slownik = new Slownik();
                Slownik.ID = 1;
                Slownik.Symbol = "BRAK";
                Slownik.Wartosc = 1.0;
                _listDokDlaGratisow.add(Slownik);
                Slownik = new Slownik();
                Slownik.ID = 2;
                Slownik.Symbol = "PARAGON";
                Slownik.Wartosc = 2.0;
                _listDokDlaGratisow.add(Slownik);
                Slownik = new Slownik();
                Slownik.ID = 3;
                Slownik.Symbol = "DWD";
                Slownik.Wartosc = 3.0;
                _listDokDlaGratisow.add(Slownik);
            }
            _dialogDokDlaGratisowItems = new String[_listDokDlaGratisow.size()];
            for (int i = 0; i < _listDokDlaGratisow.size(); i++) {
                _dialogDokDlaGratisowItems[i] = _listDokDlaGratisow.get(i).Symbol;
                _selectedDokDlaGratisowLayout = ((_listDokDlaGratisow.get(i).Wartosc == _szczegolyDok.dokDlaGratisow? i : _selectedDokDlaGratisowLayout));
            }
    		
            setDokDlaGratisow();
            int dok_dla_gratisow = 0;
    		try {
    			dok_dla_gratisow = DL_PHKU.Get_By_Numer(PHKU.DOK_DLA_GRATISOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
    		}
    		catch(Exception ex) {}

            LinearLayout llDokGrat = (LinearLayout) _view.findViewById(R.id.zamDok_RL_dokdlagratisow);
            // Gift row becomes clickable only when DOK_DLA_GRATISOW is 1, the same setting that
            // makes it visible.
            if (dok_dla_gratisow == 1) {
                llDokGrat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioTextAdapter aad = new RadioTextAdapter(_aParent.getApplicationContext(), _dialogDokDlaGratisowItems, _selectedDokDlaGratisowLayout);
                        FragmentManager fm = getFragmentManager();
                        DialogLayoutList.newInstance("Dok dla gratisów",dialogMsgHandler2, "", aad, DialogMessage.FDOKUMENT_DOK_DLA_GRATISOW).show(fm, DialogMessage.FDOKUMENT_DOK_DLA_GRATISOW.toString());
                    }
                });
            }
            
            // Separate invoice is a fixed no/yes pair with Wartosc 0 and 1.
            _listOsobnaFaktura = new ArrayList<Slownik>();
            if (_listOsobnaFaktura.size() == 0) {
                Slownik Slownik;
                Slownik = new Slownik();
                Slownik.ID = 0;
                Slownik.Symbol = "Nie";
                Slownik.Wartosc = 0.0;
                _listOsobnaFaktura.add(Slownik);
                Slownik = new Slownik();
                Slownik.ID = 1;
                Slownik.Symbol = "Tak";
                Slownik.Wartosc = 1.0;
                _listOsobnaFaktura.add(Slownik);
            }
            _dialogOsobnaFakturaItems = new String[_listOsobnaFaktura.size()];
            for (int i = 0; i < _listOsobnaFaktura.size(); i++) {
                _dialogOsobnaFakturaItems[i] = _listOsobnaFaktura.get(i).Symbol;
                _selectedOsobnaFakturaLayout = ((_listOsobnaFaktura.get(i).Wartosc == _szczegolyDok.osobnaFaktura? i : _selectedOsobnaFakturaLayout));
            }
    		
            setOsobnaFaktura();
            int osobna_faktura = 0;
    		try {
    			osobna_faktura = DL_PHKU.Get_By_Numer(PHKU.OSOBNA_FAKTURA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
    		}
    		catch(Exception ex) {}

            LinearLayout llOsobFaktura = (LinearLayout) _view.findViewById(R.id.zamDok_RL_osobnafaktura);
            // Clickable only when OSOBNA_FAKTURA is 1, matching the row's visibility rule.
            if (osobna_faktura == 1) {
            	llOsobFaktura.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioTextAdapter aad = new RadioTextAdapter(_aParent.getApplicationContext(), _dialogOsobnaFakturaItems, _selectedOsobnaFakturaLayout);
                        FragmentManager fm = getFragmentManager();
                        DialogLayoutList.newInstance("Osobna faktura",dialogMsgHandler2, "", aad, DialogMessage.FDOKUMENT_OSOBNA_FAKTURA).show(fm, DialogMessage.FDOKUMENT_OSOBNA_FAKTURA.toString());
                    }
                });
            }
            
            ((AZamowienie) _aParent).uwagi = _szczegolyDok.uwagi;
            // Remarks, origin and notes are copied to the parent so later saves write them back;
            // onOptionsItemSelected reads pochodzenieDok from the parent.
            _etUwagi.setText(((AZamowienie) _aParent).uwagi);

            ((AZamowienie) _aParent).pochodzenieDok = _szczegolyDok.pochodzenieDok;
            
            ((AZamowienie) _aParent).notatki = _szczegolyDok.notatki;
            _etNotatki.setText(((AZamowienie) _aParent).notatki);
        }
    }
    
    /**
     * Wyznacza dozwolone formy płatności dla dokumentu.
     */
    private void wyznaczDozwolonePlatnosci() {
        // Builds the allowed payment forms and picks the one matching the document; the result
        // ends up in _listPlatatnosc and _dialogPlatnoscItems, then setPlatnosc shows it.
        ArrayList<PHDopuszczalneFormyPlatnosci> listaPlat = new ArrayList<PHDopuszczalneFormyPlatnosci>();
        // Only van sales, packaging pickups and deliveries pass the real document id; every other
        // action kind passes 0.
        int idDokumentu = (_szczegolyDok.rodzajAkcji != RodzajAkcji.SPRZEDAZVAN.getCode() &&
        		_szczegolyDok.rodzajAkcji != RodzajAkcji.ODBIOROPAKOWAN.getCode() &&
        		_szczegolyDok.rodzajAkcji != RodzajAkcji.DOSTAWA.getCode()) ? 0 : (int)_szczegolyDok.id;

        // Base term, operation and discount for the document and current type; these are logged
        // through RawFile and then expanded into the full list of allowed forms.
        PHDopuszczalneFormyPlatnosci dfp = DataBase.Instance().ustawTerminRodzajUpustDok(_szczegolyDok, ((AZamowienie) _aParent).typDokumentu, idDokumentu, null);
        String[] t = new String[]{
        		"wyznaczDozPlat 1",
        		" dfp.TerPlat: "+dfp.TerminPlatnosci," dfp.RodzOper: "+dfp.RodzajOperacji," dfp.Upust: "+dfp.Upust
        		};
        RawFile raw = new RawFile();
        raw.zapamietajBlad(getActivity().getApplicationContext(), Debug.DEBUG_TAG_INFO, t);
        
        listaPlat = DataBase.Instance().ladujTerminRodzajUpust(dfp.TerminPlatnosci, dfp.RodzajOperacji, dfp.Upust, _szczegolyDok.rodzajAkcji, getActivity().getApplicationContext());     
        // For plain sales a default form is put first unless the loaded list already holds one
        // with the same operation and term.
        final PHDopuszczalneFormyPlatnosci dtp = new PHDopuszczalneFormyPlatnosci(true);
        boolean dodac = _szczegolyDok.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode();
        if(dodac)
        {
	        for (int j = 0; j < listaPlat.size(); j++)
	        {
	        	// & is used instead of &&, so both comparisons always run; once any entry matches,
	        	// dodac stays false.
	        	boolean czytaki = listaPlat.get(j).RodzajOperacji == dtp.RodzajOperacji & listaPlat.get(j).TerminPlatnosci == dtp.TerminPlatnosci;
	        	dodac = dodac & !czytaki;
	        }
        }
        if(dodac) listaPlat.add(0, dtp);	        

        // The last entry whose discount, term and operation all equal the document's is chosen;
        // with no match the index falls back to the last entry.
        _selectedPlatnoscLayout = -1;
        _dialogPlatnoscItems = new String[listaPlat.size()];
        for (int i = 0; i < listaPlat.size(); i++) {
            _dialogPlatnoscItems[i] = listaPlat.get(i).toString();
            // Upust and rabatProc are compared exactly, so the discount must match to the last
            // digit.
            if(_szczegolyDok.rabatProc == listaPlat.get(i).Upust & _szczegolyDok.terminPlatnosci == listaPlat.get(i).TerminPlatnosci & _szczegolyDok.rodzajOperacji == listaPlat.get(i).RodzajOperacji)
            {
            	_selectedPlatnoscLayout = i;
            }
        }
        // The logging can hit get(-1) when nothing matched, so it is wrapped; the fallback below
        // runs afterwards.
        try {
	        	t = new String[]{
	        	"wyznaczDozPlat 1.1",
	        	" selPlat: "+_selectedPlatnoscLayout," lres.get().RodzOper: "+listaPlat.get(_selectedPlatnoscLayout).RodzajOperacji," lres.get().TerPlat: "+listaPlat.get(_selectedPlatnoscLayout).TerminPlatnosci
	        	};
	        	raw.zapamietajBlad(getActivity().getApplicationContext(), Debug.DEBUG_TAG_INFO, t);
    	} catch (Exception ex) {}
        // Example: three forms and no match gives index 2. With an empty list the index stays -1,
        // so setPlatnosc needs at least one form.
        if(_selectedPlatnoscLayout == -1)
        	_selectedPlatnoscLayout = listaPlat.size() - 1;
        try {
	        	t = new String[]{
	        	"wyznaczDozPlat 1.2",
	        	" selPlat: "+_selectedPlatnoscLayout," lres.get().RodzOper: "+listaPlat.get(_selectedPlatnoscLayout).RodzajOperacji," lres.get().TerPlat: "+listaPlat.get(_selectedPlatnoscLayout).TerminPlatnosci
	        	};
	        	raw.zapamietajBlad(getActivity().getApplicationContext(), Debug.DEBUG_TAG_INFO, t);
        } catch (Exception ex) {}
        
       	_listPlatatnosc = listaPlat;
       	
       	
       	// Shows the chosen form and its discount and stores it on the parent.
       	setPlatnosc();
    }
    
    /**
     * Wyznacza dostępnych dystrybutorów
     */
    private void wyznaczDostepnychDystrybutorow() {
        ArrayList<Slownik> listaDyst = new ArrayList<Slownik>();
        
    	// Distributors come from the dictionary of type DYSTRYBUTORZY.
    	listaDyst = DL_PHSlownik.getByTyp(TypSlownika.DYSTRYBUTORZY);
    	
        _dialogDystrybutorItems = new String[listaDyst.size()];
        for (int i = 0; i < listaDyst.size(); i++) {
           
            _dialogDystrybutorItems[i] = listaDyst.get(i).Symbol;
            
            // Selects the entry whose ID equals the document's distributor; with no match the
            // index keeps its current value, -1 on first load.
            if (_szczegolyDok.idDystrybutora == listaDyst.get(i).ID) {
                _selectedDystrybutorLayout = i;
            }
        }
        
        _listDystrybutor = listaDyst;
        
        // Called with null, so the selected entry's Nazwa becomes an empty string when it is
        // applied.
        setDystrybutor(null);
    }
    
    /**
     * Wyznacza dzienne daty realizacji dla kontrahenta
     * @param idMagazynu identyfikator magazynu, z którego produkty będą dostarczone
     */
    private void wyznaczDostepneDatyRealizacji(int idMagazynu) {
        // Builds the selectable delivery dates for the contractor, labels each with a weekday and
        // any warehouse weight, and selects the stored date.
        ArrayList<Date> listaKal = new ArrayList<Date>();
        Calendar c = Calendar.getInstance();
        // Moving the start back 24 hours lets the query include dates from yesterday's current
        // time onward, so today is not dropped by the time of day.
        c.add(Calendar.HOUR,-24);
        listaKal = DataBase.Instance().OTDatyRealizacjiDoCombo(Wlasciwosci.Instance().getWybranyKontrahent().ID, c.getTime());
        
        String datyi = "";
        for(Date dx : listaKal)
        	datyi+=Wlasciwosci.FORMAT_DATY.format(dx)+" ";
        
        // Labels and dates share indexes, so a dialog position can be used directly in
        // setDataDostawy.
        _dialogDataRealizacjiItems = new String[listaKal.size()];
        for (int i = 0; i < listaKal.size(); i++) {
            String dzienTygodnia;
            Date d = listaKal.get(i);
            String dzienTygodnia1 = new SimpleDateFormat("EEE", Locale.ENGLISH).format(d);
            if (dzienTygodnia1.toLowerCase().trim().equals("mon")) {
                dzienTygodnia = "pon.";
            } else if (dzienTygodnia1.toLowerCase().trim().equals("tue")) {
                dzienTygodnia = "wt.";
            } else if (dzienTygodnia1.toLowerCase().trim().equals("wed")) {
                dzienTygodnia = "śr.";
            } else if (dzienTygodnia1.toLowerCase().trim().equals("thu")) {
                dzienTygodnia = "czw.";
            } else if (dzienTygodnia1.toLowerCase().trim().equals("fri")) {
                dzienTygodnia = "pt.";
            } else if (dzienTygodnia1.toLowerCase().trim().equals("sat")) {
                dzienTygodnia = "sob.";
            } else if (dzienTygodnia1.toLowerCase().trim().equals("sun")) {
                dzienTygodnia = "niedz.";
            } else {
                dzienTygodnia = "";
            }
            // A positive branch weight for that day is added to the label, e.g. "12.03.2024 pt.
            // waga: 120.5" style text, depending on FORMAT_DATY.
            double waga = DataBase.Instance().getWagaOddzialu(idMagazynu, d);
            
            if (waga > 0.0)
            {
            	dzienTygodnia += " waga: "+waga;
            }

            _dialogDataRealizacjiItems[i] = Wlasciwosci.FORMAT_DATY.format(d) + " " + dzienTygodnia;
            // Dates are compared as formatted strings, so only the calendar date counts and the
            // time of day is ignored.
            if (Wlasciwosci.FORMAT_DATY.format(_szczegolyDok.dataRealizacji).trim().toLowerCase()
                    .equals(Wlasciwosci.FORMAT_DATY.format(d).trim().toLowerCase())) {
                _selectedDataRealizacjiLayout = i;
            }
        }
        _listDataRealizacji = listaKal;
        // With no dates the previous delivery date and label are left unchanged.
        setDataDostawy();
    }


    
    /**
     * Rejestrowany odbiornik zdarzeń powiązanych z zadaniem.
     */
    protected class BroadcastListener extends BroadcastReceiver {

        /**
         * Reloads the full form when actionDokRefresh arrives; other actions are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	Debug.Debug("FDokument onReceive",Debug.DEBUG_TAG_INFO,Debug.DEBUG_TAG_BONUS,Debug.DEBUG_TAG_JAREKS_TIME);
            if (intent.getAction().equals(getString(R.string.actionDokRefresh))) {
                szczegolyDokumentu();
            }
        }
    }

    /**
     * Odświeża widoczny tekst.
     * 
     * @param tv
     *          - obszar tekstowy powiązany z tekstem
     * @param text
     *          - tekst
     */
    public void refreshTextView(TextView tv, String text) {
        // Plain setText wrapper used for the delivery date label.
        tv.setText(text);
    }
    
    
    /**
     * Sends "uwaga" or "notatka" as cmd with the current text; the editor returns the cmd, and
     * onActivityResult uses it to decide which field and parent value to update.
     */
    private OnClickListener editHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	if(v.getId() == R.id.zamDok_uwagiEdit)
        	{
                Intent guiIntent = new Intent(getActivity().getApplicationContext(),AEdycjaUwagaNotatka.class);                
                guiIntent.putExtra("cmd", "uwaga");
                guiIntent.putExtra("tekst", ((EditText)v).getText().toString());
                startActivityForResult(guiIntent, DIALOG_UWAGANOTATKA);       		
        	}
        	else if(v.getId() == R.id.zamDok_notatkiEdit)
        	{
                Intent guiIntent = new Intent(getActivity().getApplicationContext(),AEdycjaUwagaNotatka.class);                
                guiIntent.putExtra("cmd", "notatka");
                guiIntent.putExtra("tekst", ((EditText)v).getText().toString());
                startActivityForResult(guiIntent, DIALOG_UWAGANOTATKA);
        	}
        }
    };


    /**
     * Wywołanie po zakończeniu działania aktywności.
     * 
     * @param requestCode
     *            - identyfikator aktywności
     * @param resultCode
     *            - kod wyniku
     * @param data
     *            - dane
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the remark/note editor, the date picker, and request code 100 from
        // AZamkniecieDokumentu, which is passed unchanged to the parent activity's
        // onActivityResult. Other codes, such as 1000 from the contractor screen, are not handled.
        super.onActivityResult(requestCode, resultCode, data);

        Bundle extras = null;
        // With a null Intent this throws, the catch leaves extras null, and the branches below
        // read extras only after RESULT_OK.
        try {
            extras = data.getExtras();
        } catch (Exception ex) {
            String err = "" + ex.getMessage();
        }

        if (requestCode == DIALOG_UWAGANOTATKA) {
            if (getActivity().RESULT_OK == resultCode) {
                String cmd = extras.getString("cmd");
                if(cmd == null) cmd = "";
                String tekst = extras.getString("tekst");
                if(tekst == null) tekst = "";
                
                
                
                // Each edit updates the field and the parent value, then saves the document
                // immediately.
                if(cmd.equals("uwaga"))
                {
	                _etUwagi.setText(tekst);
	                ((AZamowienie) _aParent).uwagi = tekst;
	                ((AZamowienie) _aParent).zapiszDokument(false);                	
                }
                if(cmd.equals("notatka"))
                {
	               	_etNotatki.setText(tekst);
	               	((AZamowienie) _aParent).notatki = tekst;
	                ((AZamowienie) _aParent).zapiszDokument(false);                	
                }
            }
        } else if (requestCode == DIALOG_DATADOSTAWY) {
            if (getActivity().RESULT_OK == resultCode) {
                int cmd = extras.getInt("cmd");
                String tekst = extras.getString("tekst");
                if (_aParent.RESULT_OK == resultCode) {
                    // The picker returns an hour offset from now: the new date is now plus
                    // lastUsedDatyDzienModifier hours, compared in whole seconds against today at
                    // 00:00:00.
                    GregorianCalendar gc = new GregorianCalendar();
                    gc.add(GregorianCalendar.HOUR, extras.getInt("lastUsedDatyDzienModifier"));
                    // Example: at 10:00 an offset of -24 gives yesterday 10:00, earlier than
                    // today's midnight, so it is rejected; an offset of 0 or 24 is accepted.
                    Date date = new Date();
                    date.setHours(0);
                    date.setMinutes(0);
                    date.setSeconds(0);
                    //wyznacz date zrealizowania zamowienia				        	
                    if (gc.getTime().getTime() / 1000 < date.getTime() / 1000) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage("UWAGA! Niewłaściwa data dostawy!").setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                	@Override
                                    public void onClick(DialogInterface d, int id) {
                                		d.dismiss();
                                    }
                                });
                        AlertDialog alert = dialog.create();
                        alert.show();
                    } else {
                        ((AZamowienie) _aParent).dataDostawy = gc.getTime();
                        refreshTextView(_tvDataDostawy, Wlasciwosci.FORMAT_DATY.format(((AZamowienie) _aParent).dataDostawy));
                        // An accepted date also limits promotions to that date, marks the change
                        // on the parent, and saves.
                        DataBase.Instance().ograniczPromocjeWgDaty(((AZamowienie) _aParent).dataDostawy);
                        ((AZamowienie) _aParent).setZmienionoDateRealizacji(true);
                        ((AZamowienie) _aParent).zapiszDokument(false);
                    }
                }
            }
        }
        else if(requestCode == 100)
        {
        	((AZamowienie) _aParent).onActivityResult(requestCode, resultCode, data);
        }
    }
    
	/**
	 * Holds the kind chosen in the first dialog until the confirmation dialog answers.
	 */
	private int _selectedRodzajDokLayoutPotwierdz = 0;   
    /*
     * Komunikacja między dialogami zamówienia
     */
    protected Handler dialogMsgHandler2 = new Handler(){
    	@Override
    	public void handleMessage(Message akcja) {
    		// Logs each message's three integers before dispatch.
    		Debug.Debug(Debug.DEBUG_TAG_INFO,String.format("dialogMsgHandler2 msg.what: %d , msg.arg1: %d , msg.arg2: %d ", akcja.what, akcja.arg1, akcja.arg2));
    		if (akcja.what == DialogMessage.FDOKUMENT_OPAKOWANIA.getCode())
    		{
    			if(akcja.arg1 == DialogResult.BTN_YES.getCode())
    			{
    				_selectedOpakowaniaLayout = akcja.arg2;
                    setOpakowanie();
                    ((AZamowienie) _aParent).zapiszDokument(false);
    			}
    			if (akcja.arg1 == DialogResult.BTN_NO.getCode())
        		{
	
        		}
    		}
    		else if (akcja.what == DialogMessage.FDOKUMENT_DOK_DLA_GRATISOW.getCode())
    		{
    			if(akcja.arg1 == DialogResult.BTN_YES.getCode())
    			{
    				_selectedDokDlaGratisowLayout = akcja.arg2;
                    setDokDlaGratisow();
                    ((AZamowienie) _aParent).zapiszDokument(false);
    			}
    			if (akcja.arg1 == DialogResult.BTN_NO.getCode())
        		{
	
        		}
    		}
    		else if (akcja.what == DialogMessage.FDOKUMENT_OSOBNA_FAKTURA.getCode())
    		{
    			if(akcja.arg1 == DialogResult.BTN_YES.getCode())
    			{
    				_selectedOsobnaFakturaLayout = akcja.arg2;
                    setOsobnaFaktura();
                    ((AZamowienie) _aParent).zapiszDokument(false);
    			}
    			if (akcja.arg1 == DialogResult.BTN_NO.getCode())
        		{
	
        		}
    		}
    		else if (akcja.what == DialogMessage.FDOKUMENT_PLATNOSC.getCode())
    		{
    			// Payment change: the parent is updated and saved first, then every non-transport
    			// position is recalculated with the new form's discount, and the document is
    			// reloaded so totals reflect the saved positions.
    			if(akcja.arg1 == DialogResult.BTN_YES.getCode())
    			{
    				_selectedPlatnoscLayout = akcja.arg2;
                    setPlatnosc();
                    ((AZamowienie) _aParent).zapiszDokument(false);
                    
                    przeliczRabatNaPozycjach(_listPlatatnosc.get(akcja.arg2).Upust);
                    
                    _szczegolyDok = DataBase.Instance().szczegolyDokumentu(_idDok, false);	
                    if (_szczegolyDok != null) 
                    	setNettoBruttoDeltaRentownosc();
    			}
    			if (akcja.arg1 == DialogResult.BTN_NO.getCode())
        		{
	
        		}
    		}
    		else if (akcja.what == DialogMessage.FDOKUMENT_RODZAJ.getCode())
    		{
    			if(akcja.arg1 == DialogResult.BTN_YES.getCode())
    			{
        	        // Choosing the current kind again does nothing; a different kind needs
        	        // confirmation, because changing it recalculates promotions.
        	        if (_selectedRodzajDokLayout != akcja.arg2)
        	        {
        	        	_selectedRodzajDokLayoutPotwierdz = akcja.arg2;
        	        	FragmentManager fm = getFragmentManager(); 
        	        	DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),dialogMsgHandler2,getResources().getString(R.string.zamowienieDokument_zmianaTypuPrzeliczeniePromocji),true,true, false, DialogMessage.FDOKUMENT_RODZAJ_POTWIERDZ).show(fm, DialogMessage.FDOKUMENT_RODZAJ_POTWIERDZ.toString());
        	        }
    			}
    			if (akcja.arg1 == DialogResult.BTN_NO.getCode())
        		{
	
        		}
    		}
    		else if (akcja.what == DialogMessage.FDOKUMENT_RODZAJ_POTWIERDZ.getCode())
    		{
    			// On confirmation the kind is applied and saved, positions are recalculated under
    			// the parent's new type (clearing promotion ids), and totals are reloaded from the
    			// database.
    			if(akcja.arg1 == DialogResult.BTN_YES.getCode())
    			{
    				_selectedRodzajDokLayout = _selectedRodzajDokLayoutPotwierdz;
                    setRodzajTypDokumentu();
                    ((AZamowienie) _aParent).zapiszDokument(false);
                    
                    przeliczPozycje(((AZamowienie) _aParent).typDokumentu);
                    
                    _szczegolyDok = DataBase.Instance().szczegolyDokumentu(_idDok, false);
                    if (_szczegolyDok != null) 
                    	setNettoBruttoDeltaRentownosc();
    			}
    			if (akcja.arg1 == DialogResult.BTN_NO.getCode())
        		{
	
        		}
    		}
    		else if (akcja.what == DialogMessage.FDOKUMENT_MAGAZYN.getCode())
    		{
    			if(akcja.arg1 == DialogResult.BTN_YES.getCode())
    			{
    				_selectedMagazynLayout = akcja.arg2;
                    setMagazyn();   
                    ((AZamowienie) _aParent).zapiszDokument(false);
    			}
    			if (akcja.arg1 == DialogResult.BTN_NO.getCode())
        		{
	
        		}
    		}
    		else if (akcja.what == DialogMessage.FDOKUMENT_DYSTRYBUTOR.getCode())
    		{
    			if(akcja.arg1 == DialogResult.BTN_YES.getCode())
    			{
    	    		// The dialog returns the typed comment under INPUT and the checked position
    	    		// under CHECK; the comment becomes the distributor entry's Nazwa.
    	    		Bundle bd = akcja.getData();
    	    		String tbd =  bd.getString(DialogResult.INPUT.toString());  	
    				_selectedDystrybutorLayout = bd.getInt(DialogResult.CHECK.toString());
                    setDystrybutor(tbd);   
                    ((AZamowienie) _aParent).zapiszDokument(false);
    			}
    			if (akcja.arg1 == DialogResult.BTN_NO.getCode())
        		{
	
        		}
    		}
    		else if (akcja.what == DialogMessage.FDOKUMENT_DYSTRYBUTOR_UWAGA.getCode())
    		{
    			// The missing-distributor warning only needs acknowledgement; the user must then
    			// pick a distributor and close again.
    			if(akcja.arg1 == DialogResult.BTN_YES.getCode())
    			{

    			}
    		}
    		else if (akcja.what == DialogMessage.FDOKUMENT_DNI_DOSTAWY.getCode())
    		{
    			if(akcja.arg1 == DialogResult.BTN_YES.getCode())
    			{
    				_selectedDataRealizacjiLayout = akcja.arg2;
                    setDataDostawy();
                    ((AZamowienie) _aParent).zapiszDokument(false);
    			}
    			if (akcja.arg1 == DialogResult.BTN_NO.getCode())
        		{
	
        		}
    		}
    		else if (akcja.what == DialogMessage.FDOKUMENT_USUN.getCode())
    		{
    			// Deletes the document and then its action by GUID before asking the parent to
    			// finish.
    			if(akcja.arg1 == DialogResult.BTN_YES.getCode())
    			{
                    DataBase.Instance().usunDokument(_guidAkcji);
                    DataBase.Instance().usunAkcje(_guidAkcji);
                    ((AZamowienie) _aParent).zakoncz();
    			}
    			if (akcja.arg1 == DialogResult.BTN_NO.getCode())
        		{
	
        		}
    		}
    		else if (akcja.what == DialogMessage.FDOKUMENT_ODRZUC.getCode())
    		{
    			// Reject: a reason equal to the prefilled prompt (after trimming) is treated as no
    			// reason, and nothing happens.
    			if(akcja.arg1 == DialogResult.BTN_YES.getCode())
    			{
    	    		Bundle bd = akcja.getData();
    	    		String tbd =  bd.getString(DialogResult.INPUT.toString());  	
    				if(!(tbd.trim().equals(getString(R.string.zamowienieDokument_odrzucDokPowod))))
    				{
                        ((AZamowienie) _aParent).uwagi = tbd.trim();
                        ((AZamowienie) _aParent).zapiszDokument(false);
                        ((AZamowienie) _aParent)._odrzucony = true;
                        // The reason is saved as remarks, the parent is marked rejected, and the
                        // export path runs as if the export item were tapped, including the 333 ms
                        // guard, the distributor check and the single-press flag.
                        onOptionsItemSelected(R.id.azamowieniedokument_miEksport);
    				}
    			}
    			if (akcja.arg1 == DialogResult.BTN_NO.getCode())
        		{
	
        		}
    		}
    	}
    };
    
}
