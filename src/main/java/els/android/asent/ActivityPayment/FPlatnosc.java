/*
 * Shows the selected contractor's outstanding documents as a list, lets the user put a repayment
 * amount on single rows or spread one total over them, and then saves those amounts as a KP
 * document that closes the current action, is printed and may be sent. Per-row amounts live in the
 * adapter's position values, and every header total is recomputed from them. The flow is
 * asynchronous: each dialog answers through dialogMsgHandler, keyed by its DialogMessage code. The
 * pay menu leads through checks, confirmation, receiver name and numbering to zamknijKP, which
 * starts printing. Printer results come back to threadHandler, which moves on to the e-mail
 * dialog, the KP sync and finally zakoncz.
 */
package els.android.asent.ActivityPayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import els.android.asent.ABase.FPrint;
import els.android.asent.Activity.APodgladHistoriaSplat;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.SynchronizacjaProgressThread;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Adapter.MultiSelectedDodatkoweDaneAdapter;
import els.android.asent.Adapter.PlatnoscSplataDaneAdapter;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Dialog.DialogLayoutEdit;
import els.android.asent.Helper.Dialog.DialogLayoutEditMax;
import els.android.asent.Helper.Dialog.DialogLayoutEmail;
import els.android.asent.Helper.Dialog.DialogLayoutNumerKP;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.DokKP;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.RodzajDokumentu;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.StanWspolpracy;
import els.android.asent.Helper.Enum.TransformataXML;
import els.android.asent.Helper.Licznik;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.Helper.Splata;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class FPlatnosc extends FPrint{
	
	/**
	 * Builds the fragment with the action GUID in its arguments; onCreate reads it back under the
	 * same "guidAkcji" key, so the key must match in both places.
	 */
	public static FPlatnosc newInstance(String guidAkcji) {

		FPlatnosc fragment = new FPlatnosc();
		Bundle args = new Bundle();
		args.putString("guidAkcji", guidAkcji);
		fragment.setArguments(args);

		return fragment;
	}	
	
	/**
	 * Host activity used for toasts, broadcasts, starting help and setting the result in zakoncz;
	 * onAttach fills it from the context, or from getActivity when the context is not an Activity.
	 */
	private Activity _aParent = null;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		if (context instanceof Activity) {
			_aParent = (Activity) context;
		} else {
			_aParent = getActivity();
		}
	}	
	
	private View _view;
	/**
	 * GUID of the action being settled; it selects the task in onCreate and is the action that
	 * zamknijKP closes or resets.
	 */
	private String _guidAkcji;
	/**
	 * Date of the action's task, compared in splata() against a document's date; it stays null if
	 * reading it from the action throws.
	 */
	private Date _dataZadaniaAkcji;
	
      private Menu _menu;
      
      	/**
      	 * Kept so ustawIkonyAktywnaPasywna can switch the filter icons after the menu exists.
      	 */
      	MenuItem _menuOpakowania;
      	MenuItem _menuTowary;
      	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		// getArguments must hold "guidAkcji" as put there by newInstance; without it the getAkcja
		// call below has no action to look up.
		_guidAkcji = getArguments().getString("guidAkcji");

		
	    String guidZadania = DataBase.Instance().getAkcja(_guidAkcji).guidZadania;
	    // The code decides which receivables are shown at start: 1 means goods and packaging, 2
	    // only packaging, 3 only goods. Any other value leaves both filter fields at their default
	    // of true.
	    int licznikOpcja = 0;
	    // Salesmen without a fixed route skip the setting: packaging rows are shown together with
	    // goods only when the task requires a packaging repayment; otherwise only goods are shown.
	    if (Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).bezUstalaniaTrasowki()){
		    if (DataBase.Instance().czyWymaganaSplataZaOpakowania(guidZadania)){
			    licznikOpcja = 1;
		    }else{
			    licznikOpcja = 3;
		    }
	    }else{
		    try{
			    // Otherwise the value comes from the salesman's PHKU setting; if reading it
			    // throws, option 1 (show everything) is used.
			    licznikOpcja = DL_PHKU.Get_By_Numer(PHKU.NALEZNOSCI_KONTRAHENTA_RODZAJ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		    }catch(Exception ex){
			    licznikOpcja = 1;
		    }
	    }
	    if (licznikOpcja == 1){
		    _naleznoscFiltrTowary = true;
		    _naleznoscFiltrOpakowania = true;
	    } else if (licznikOpcja == 2){
		    _naleznoscFiltrTowary = false;
		    _naleznoscFiltrOpakowania = true;
	    }else if (licznikOpcja == 3){
		    _naleznoscFiltrTowary = true;
		    _naleznoscFiltrOpakowania = false;
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The view is kept in _view because later handlers look up the list and the total fields
		// through it long after onCreateView returns.
		_view = inflater.inflate(R.layout.platnosc, container, false);
		
		// Locks the host activity to portrait while this screen is shown.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().setTitle(Wlasciwosci.Instance().getWybranyKontrahent().Symbol + ": " + 
				"Windykacja"
				);			
		if (_guidAkcji != null) {
			Akcja akcja = DataBase.Instance().getAkcja(_guidAkcji);
			try {
				// A failing read leaves the date null instead of stopping the screen from opening.
				_dataZadaniaAkcji = akcja.dataZadania;
			} catch (Exception e) {
				_dataZadaniaAkcji = null;
			}
		}
		// Loading comes after _view is set, because listPlatnosciLoadData and przeliczNaglowek
		// look up their views through it.
		listPlatnosciLoadData();

		ListView lv = (ListView) _view.findViewById(R.id.platnosc_list);
        // A plain row tap opens the payment history; entering an amount goes through the row
        // button handled by ivHandler.
        lv.setOnItemClickListener(onListItemClick);

		return _view;
	}

	 @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        inflater.inflate(R.menu.aplatnosc_menu, menu);
	        // The menu is kept so both filter items can be reached outside this callback.
	        _menu = menu;
			MenuItem miSplac =  _menu.findItem(R.id.platnosc_miSplac);
			MenuItem miSplacZatwierdz =  _menu.findItem(R.id.platnosc_miSplacZatwierdz);

			_menuOpakowania =  _menu.findItem(R.id.platnosc_miOpakowania);
			_menuTowary =  _menu.findItem(R.id.platnosc_miTowary);			

			// The packaging filter item is shown only when the salesman's packaging setting is
			// above zero; a failed read hides it.
			boolean obslugaOpakowan = false;
			try{
			obslugaOpakowan = DL_PHKU.Get_By_Numer(PHKU.OBSLUGA_OPAKOWAN.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
			}catch(Exception e){obslugaOpakowan = false;}
			_menuOpakowania.setVisible(obslugaOpakowan);

			boolean automatyczneZatwierdzanieKP = false; 
			// With value 1, paying also approves the KP at once, which later makes threadHandler
			// start the KP sync.
			int automatyczneZatwierdzanie = DL_PHKU.Get_By_Numer(PHKU.KP_AUTOMATYCZNE_ZATWIERDZANIE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			if (automatyczneZatwierdzanie == 1){
				automatyczneZatwierdzanieKP = true;
			}

			// In offline mode, SmartB2B or Box only the plain pay item is offered; otherwise
			// exactly one of the two pay items is visible, chosen by the auto-approval setting.
			if (DataBase.Instance().getBezSynchronizacji() | Wlasciwosci.Instance().czySmartB2B() | Wlasciwosci.Instance().czyBox()){
				  miSplac.setVisible (true);
				  miSplacZatwierdz.setVisible(false);
			}else{
				  miSplac.setVisible (!automatyczneZatwierdzanieKP);
				  miSplacZatwierdz.setVisible(automatyczneZatwierdzanieKP);
			}

			// Menu items only exist from here on, so the icons can only be synced to the filter
			// flags at this point.
			ustawIkonyAktywnaPasywna();
	    }	
	 
 	/**
 	 * Mirrors both filter flags in the menu: an active icon plus bold title when the flag is on,
 	 * and a passive icon with normal title when it is off.
 	 */
 	private void ustawIkonyAktywnaPasywna(){
 			if (_naleznoscFiltrTowary){
 				_menuTowary.setIcon(R.drawable.ic_action_towary_wszystkie_aktywny);
 				Tools.Instance().menuBOLDSet(_menuTowary);
 			}else{
 				_menuTowary.setIcon(R.drawable.ic_action_towary_wszystkie_pasywny);
 				Tools.Instance().menuBOLDClear(_menuTowary);
 			}
 			
 			if (_naleznoscFiltrOpakowania){
 				_menuOpakowania.setIcon(R.drawable.ic_action_opakowania_aktywny);
 				Tools.Instance().menuBOLDSet(_menuOpakowania);
 			}else{
 				_menuOpakowania.setIcon(R.drawable.ic_action_opakowania_pasywny);
 				Tools.Instance().menuBOLDClear(_menuOpakowania);
 			}
 	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	   if (item.getItemId() == android.R.id.home) {
	    	// Back/up closes the screen through zakoncz, which also returns the action GUID to the
	    	// caller.
	    	zakoncz();
	    }else if (item.getItemId() == R.id.platnosc_miSplac || item.getItemId() == R.id.platnosc_miSplacZatwierdz){
	        // Both pay items run the same checks; only _zatwierdzKP, set further down, tells them
	        // apart.
	        Integer limit_wartosci_splacanego_dok = 0;
	        boolean blokada_kp_ze_wzgledu_na_kwote = false;
	        
	        try{
	        	limit_wartosci_splacanego_dok = DL_PHKU.Get_By_Numer(PHKU.LIMIT_WARTOSCI_SPLACANEGO_DOK.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
	        	// If either setting read throws, both keep their defaults, so no amount block
	        	// applies.
	        	blokada_kp_ze_wzgledu_na_kwote = DL_PHKU.Get_By_Numer(PHKU.BLOKADA_KP_ZE_WZGLEDU_NA_KWOTE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class)==1;
	        }catch(Exception e){}
	        if(blokada_kp_ze_wzgledu_na_kwote){
	        	String sumaPlatnosci = ((TextView)(_view.findViewById(R.id.platnosc_sumaSplat))).getText().toString();
				// The total is read back from the header text: grouping separators and spaces are
				// dropped and a decimal comma turns into a dot, e.g. "1 234,5" becomes "1234.5"
				// before parsing.
				sumaPlatnosci = sumaPlatnosci.replace(new DecimalFormatSymbols().getGroupingSeparator(), ' ').replace(" ", "").replace(",", ".");
				double suma = Double.parseDouble(sumaPlatnosci);
				// The block only takes effect when a limit is set and the total exceeds it, e.g.
				// limit 1000 and total 1200 blocks the KP while 900 does not.
				blokada_kp_ze_wzgledu_na_kwote = (limit_wartosci_splacanego_dok>0 && suma>limit_wartosci_splacanego_dok);
	        }
	        if(blokada_kp_ze_wzgledu_na_kwote == true) {
	        	String klasa = Debug.DEBUG_TAG_FPLATNOSC;
	    		String[] komentarz = { "APlatnosc AlertDialog - Blokada PHKU 266, 267 !"};
	    		new RawFile().zapamietajBlad(getActivity(), klasa, komentarz);
	    		android.support.v4.app.FragmentManager fm = getFragmentManager();
	            DialogLayoutSimple dialogBladHandlowiec = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
	            		dialogMsgHandler,
	                    String.format(getString(R.string.platnosc_splata_limit),limit_wartosci_splacanego_dok),//komunikat
	                    true,//ok
	                    false,//cancel
	                    false, //noVisible
	                    DialogMessage.NONE);//nextMessage 
	            dialogBladHandlowiec.show(fm, DialogMessage.NONE.toString());	        	
	    		
	        }else {
		    	Debug.Debug(Debug.DEBUG_TAG_INFO, "FPlatnosc onOptionsItemSelected menu: Splac");
		    	
		    	// If an own receivable is among the paid rows it has to be the only one; otherwise
		    	// the own-payment warning at the end of this branch is shown.
		    	boolean enabled = sprawdzWlasnaNaleznosc();
		    	if (enabled){
		    		
		    		// The screen is kept on while the KP is built and printed; the flag is cleared
		    		// again once the sync thread has been started in threadHandler.
		    		this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    		
		            Enumeration en =  multiSelectedDataAdapter.getPositionValues().keys();
		            
		            // Rebuilt on each attempt, so the list handed to the numbering dialog only
		            // holds the rows of this attempt.
		            _splacaneDokumenty = new ArrayList<String>();
		            
		            enabled = false;
		            boolean enabledKontrahentOdbiorca = false;
		            double sumaSplat = 0;
		            // Each row that has an entry in the adapter is visited, zero amounts included;
		            // the cursor is moved to the row's position to read its columns.
		            while(en.hasMoreElements()) {
		            	Integer key = (Integer) en.nextElement();
		            	PlatnoscSplataDaneAdapter multiSelected = (PlatnoscSplataDaneAdapter)multiSelectedDataAdapter.getPositionValues().get(key);
		            	Cursor c = (Cursor) multiSelectedDataAdapter.getCursor();
						c.moveToPosition(key);
		            	String klasa = Debug.DEBUG_TAG_INFO;
						String komentarz = "FPlatnosc platnosc"
								+ " id: " + c.getInt(c.getColumnIndex("id"))
								+ " opis: " + c.getString(c.getColumnIndex("opis"))
								+ " splata: " + multiSelected.splata;
						Debug.Debug(klasa, komentarz);
						String komentarzRAF = "FPlatnosc platnosc"
								+ " id: " + c.getInt(c.getColumnIndex("id"))
								+ " opis: " + c.getString(c.getColumnIndex("opis"))
								+ " splata: " + multiSelected.splata;
						new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ komentarzRAF });
		            	
		                int idkontrahenta = c.getInt(c.getColumnIndex("idkontrahenta"));
		                // Tracks whether rows with idkontrahenta equal to 2 and rows with a value
		                // above 2 are both in the selection; together they block the KP further
		                // down.
		                enabled = enabled | (idkontrahenta==2);
		                enabledKontrahentOdbiorca = enabledKontrahentOdbiorca |( idkontrahenta > 2);
		                
		            	if (multiSelected.splata!=0){
		                    // Only rows with a non-zero amount go into the list shown in the
		                    // numbering dialog, with the amount written with a comma, e.g. 12.5
		                    // becomes "12,5".
		                    _splacaneDokumenty.add(c.getString(c.getColumnIndex("opis")) +"   "+ (multiSelected.splata + "").replace(".", ",")) ;
		            	}
		                
		                // Rounded after each addition so the total does not drift through
		                // accumulated floating point error.
		                sumaSplat = Tools.round(sumaSplat + multiSelected.splata);
		            }

		            Debug.Debug(Debug.DEBUG_TAG_INFO, "FPlatnosc suma splat: " + sumaSplat);
		            new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc suma splat: " + sumaSplat });
		            
		            boolean blad;
		            // The mixed idkontrahenta case is checked first; it sets no error here because
		            // its own dialog is shown at the end of this branch.
		            if (enabledKontrahentOdbiorca && enabled) {
		            	blad = false;
		            } else if (sumaSplat >= 0) {
		            	new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc showDialog(NUMER_DOK_KP)" });
		            	
		            	//czy wybrano jakas kwote splaty
		            	if (sumaSplat == 0){
			            	Enumeration en1 =  multiSelectedDataAdapter.getPositionValues().keys();
			            	boolean wybranoKwote = false;
				            while(en1.hasMoreElements() && !wybranoKwote) {
				            	Integer key = (Integer) en1.nextElement();
				            	wybranoKwote = ((PlatnoscSplataDaneAdapter)multiSelectedDataAdapter.getPositionValues().get(key)).splata!=0;
				            }
				            blad = !wybranoKwote;
		            	} else {
		            		blad = false;
		            	}
			            if (!blad) {
					    	// Remembered for threadHandler, which then clears the e-mail and
					    	// starts the KP sync right after printing.
					    	_zatwierdzKP = (item.getItemId() == R.id.platnosc_miSplacZatwierdz);
					    	
					    	int potwierdzenie_kp = DL_PHKU.Get_By_Numer(PHKU.POTWIERDZENIE_KP.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
					    	boolean potwierdzenieKP = (potwierdzenie_kp>0);
			  			     // When confirmation is on, the flow continues in dialogMsgHandler
			  			     // after the user answers PLATNOSC_POTWIERDZENIE; otherwise it goes
			  			     // straight on to the receiver step.
			  			     if(potwierdzenieKP) {
										android.support.v4.app.FragmentManager fm = getFragmentManager();						 
										DialogLayoutSimple dialogBladHandlowiec = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
												dialogMsgHandler,
												"Czy jesteś pewien? Kwota KP: " + String.format("%.2f",sumaSplat),//komunikat
												true,//ok
												true,//cancel
												false, //noVisible
												DialogMessage.PLATNOSC_POTWIERDZENIE);//nextMessage 
										dialogBladHandlowiec.show(fm, DialogMessage.PLATNOSC_POTWIERDZENIE.toString());
			  			     }else{
			  			    	 potwierdzonoKP_krok01();
			  			     }
		            	}
		            } else {
		            	blad = true;
		            }
		            
		            // Shown for a negative total, or a zero total with no row holding an amount.
		            if (blad){
		            	
		                android.support.v4.app.FragmentManager fm = getFragmentManager();
		                DialogLayoutSimple dialogLayoutUwaga = DialogLayoutSimple.newInstance(
		                		getResources().getString(R.string.dialogLayoutUwaga),
		                		dialogMsgHandler,
		                		getString(R.string.platnosc_wartosc_dodatnia),
		                		true,
		                		false,
		                		false,
		                		DialogMessage.PLATNOSC_SPLATA_UWAGA);
		                dialogLayoutUwaga.show(fm,DialogMessage.PLATNOSC_SPLATA_UWAGA.toString());
		            }
		            if (enabledKontrahentOdbiorca && enabled){
		            	String klasa = Debug.DEBUG_TAG_FPLATNOSC;
						String[] komentarz = { "APlatnosc AlertDialog - zgodnyOdbiorcaKontrahent!"};
						new RawFile().zapamietajBlad(getActivity(), klasa, komentarz);
						android.support.v4.app.FragmentManager fm = getFragmentManager();							
						DialogLayoutSimple dialogBladHandlowiec = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
								dialogMsgHandler,
								getString(R.string.platnosc_splata_paragonu),//komunikat
								true,//ok
								false,//cancel
								false, //noVisible
								DialogMessage.NONE);//nextMessage 
						dialogBladHandlowiec.show(fm, DialogMessage.NONE.toString());
		            }
				}else{
					  String klasa = Debug.DEBUG_TAG_FPLATNOSC;
					  String[] komentarz = { "APlatnosc AlertDialog - Splata wlasna!"};
					  new RawFile().zapamietajBlad(getActivity(), klasa, komentarz);
					  android.support.v4.app.FragmentManager fm = getFragmentManager();											
					  DialogLayoutSimple dialogBladHandlowiec = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
						dialogMsgHandler,
						getString(R.string.platnosc_splata_wlasna),//komunikat
						true,//ok
						false,//cancel
						false, //noVisible
						DialogMessage.NONE);//nextMessage 
					  dialogBladHandlowiec.show(fm, DialogMessage.NONE.toString());
				}
	        }
	    }else if (item.getItemId() == R.id.platnosc_miPodajkwote) {
	    	// Spreads one amount over the whole list; the answer comes back as PLATNOSC_KWOTA or
	    	// PLATNOSC_KWOTA_NADPLATA and is distributed in dialogMsgHandler.
	    	String opis;
	    	opis = getString(R.string.platnosc_miPodajKwoteKomunikat);

	    	_dialogParams = new Bundle();
	    	_dialogParams.putString("opis", opis);
	    	// The maximum is the sum of only the positive remaining amounts computed in
	    	// przeliczNaglowek, so negative rows do not lower it.
	    	_dialogParams.putString("opismax", "Max: " + new DecimalFormat("###,###,###.##").format(_pozostajeDodatnie));
	    	_dialogParams.putDouble("max", Tools.round(_pozostajeDodatnie));
	    	_dialogParams.putDouble("current", -1);
    		
    		boolean nadplata = false;
    		try{
    			nadplata = DL_PHKU.Get_By_Numer(PHKU.MOZLIWOSC_NADPLAT.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
    		}catch(Exception ex){
    			nadplata = false;
    		}
    		// With overpayment allowed a free signed decimal field is used, so the amount may be
    		// above the maximum; otherwise the capped dialog gets the maximum from _dialogParams.
    		if(nadplata == true)
    	    		{
        		android.support.v4.app.FragmentManager fm = getFragmentManager();
        		DialogLayoutEdit msgDialog = DialogLayoutEdit.newInstance(getString(R.string.platnosc_splata_tytul),
        				dialogMsgHandler,
        				opis, 
        				"", 
        				true, 
        				false, 
        				false, 
        				InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED, 
        				DialogMessage.PLATNOSC_KWOTA_NADPLATA);
        		msgDialog.show(fm,DialogMessage.PLATNOSC_KWOTA_NADPLATA.toString());
    	    		}
    		else
	    	    	{
            	android.support.v4.app.FragmentManager fm = getFragmentManager();
        	DialogLayoutEditMax msgDialog = DialogLayoutEditMax.newInstance(getString(R.string.platnosc_miPodajKwoteOpis),
        			dialogMsgHandler,
        			_dialogParams,
        			DialogMessage.PLATNOSC_KWOTA);
        	msgDialog.show(fm,DialogMessage.PLATNOSC_KWOTA.toString());
	    }
    		}
	    else if (item.getItemId() == R.id.platnosc_miTowary) {
        	// Toggling a filter rebuilds the WHERE fragment and reloads the list through
        	// listPlatnosciLoadData, and that builds a new adapter, so the amounts entered so far
        	// are lost.
        	_naleznoscFiltrTowary = !_naleznoscFiltrTowary;
        	ustawIkonyAktywnaPasywna();
        	listPlatnosciLoadData();
	    }else if (item.getItemId() == R.id.platnosc_miOpakowania) {
        	_naleznoscFiltrOpakowania = !_naleznoscFiltrOpakowania;
        	ustawIkonyAktywnaPasywna();
        	listPlatnosciLoadData();
	    }
		else if (item.getItemId() == R.id.platnosc_miHelp) {
	       	Intent i = new Intent(_aParent, APomoc.class);
	    	i.putExtra("link", Pomoc.Windykacja.getA());
	    	startActivity(i);			    
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * E-mail address passed to the KP sync; it is set from the e-mail dialog and cleared when the
	 * KP is approved at once.
	 */
	private String _emailTo;
	
      /**
       * Message codes posted to threadHandler: one finishes the flow, the other opens the e-mail
       * dialog.
       */
      private final int THREAD_MSG_KONIEC = 200;
      private final int THREAD_MSG_EMAIL = 201;

      private SynchronizacjaProgressThread progressThread;

      /**
       * Receives progress from the KP sync thread: an error shows the given text, and the end of
       * the sync asks the task details screen to refresh its actions by broadcast.
       */
      private Handler progressHandler = new Handler() {
	  	public void handleMessage(Message msg) {
	  		int arg1 = msg.arg1;
	  		if (arg1 == MessageParam.ARG1_SYNC_ERROR.getCode()) {
	  			String komunikat = msg.getData().getString("komunikat");
	  			Toast.makeText(_aParent, komunikat, Toast.LENGTH_LONG).show();
	  		} else if (arg1 == MessageParam.ARG1_SYNC_END.getCode()) {
	  			Toast.makeText(_aParent, "Dokumnet KP został wysłany!", Toast.LENGTH_SHORT).show();
	  			Intent intent = new Intent();
	  			intent.setAction(ASzczegolyZadania.actionAkcjeRefresh);
	  			_aParent.sendBroadcast(intent);
	  		}
	  	}
      };

      /**
       * Drives the steps after the KP is saved. It receives the printer results from PrintThread,
       * which is started with this handler, passes them on to the looper thread, and chains the
       * e-mail and finishing steps.
       */
      private Handler threadHandler = new Handler() {
	  	public void handleMessage(Message msg) {
	  		switch (msg.what) {
	  		case THREAD_MSG_KONIEC:
				new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc handler THREAD_MSG_KONIEC _idKP: " + _idKP });	  			
	            // The KP is sent at once only for Box or when approval was chosen; in every other
	            // case the screen just closes.
	            if (Wlasciwosci.Instance().czyBox() | _zatwierdzKP){
	  			
	        	  				if (_zatwierdzKP){
	        	  					_emailTo = "";
	        	  				}
		  						
		  						Debug.Debug(Debug.DEBUG_TAG_INFO, "Komunikacja z serwisem - poczatek");

		  						// The sync thread gets the application context and the progress
		  						// handler, so it can keep reporting after this screen has
		  						// finished.
		  						progressThread = new SynchronizacjaProgressThread(
		  								getActivity().getApplicationContext(),
		  								progressHandler, 
		  								DataBase.Instance(), 
		  								Wlasciwosci.Instance().getWybranyHandlowiecID(), 
		  								RodzajSynchronizacji.KP.getCode(), 
		  								"",
		  								_emailTo,
		  								0);
		  		    	progressThread.start();
		  		   		Toast.makeText(_aParent, "Rozpoczęto wysyłanie KP", Toast.LENGTH_SHORT).show();
	
		  		   		// The screen is finished right after the thread is started; the result
		  		   		// toasts come from progressHandler through the host activity.
		  		   		zakoncz();
	
		  		   		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		  		   		Debug.Debug(Debug.DEBUG_TAG_INFO, "Komunikacja z serwisem - koniec");
		  			
	            }else{
	  	        	zakoncz();
	            }
	            break;
	            
	  			case THREAD_MSG_EMAIL:
	  				new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc handler THREAD_MSG_EMAIL _idKP: " + _idKP });	  			
	  				dialogEmail();
	  				
	  		break;		
	  		case 10000: // PRINTER_OK
  				new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc handler PRINTER_OK _idKP: " + _idKP });	  			
	  			// wydrukuj is non-zero only when zamknijKP found printing enabled for the
	  			// salesman.
	  			if (wydrukuj>0){

	  				PHTransformata wydruk = Wlasciwosci.Instance().getWydrukXSLT(_guidWydruku);
	            	// When the print definition has CSS, the print counts as done at once. Without
	            	// it, PRINTER_POTWIERDZENIE is posted after the configured delay so the user
	            	// is asked whether the printout is correct.
	            	if ((wydruk!=null) && (wydruk.CSS!=null) && (wydruk.CSS.trim().length()>0)){
           				
           				mLooperThread.threadHandler.sendEmptyMessage(msg.what);
           				
	        		    if (Wlasciwosci.Instance().czyBox()){
	        		    	// Box continues with the e-mail dialog before sending; other setups go
	        		    	// straight to the finishing step.
	        		    	threadHandler.sendEmptyMessage(THREAD_MSG_EMAIL);
	        		    }else{
              				threadHandler.sendEmptyMessage(THREAD_MSG_KONIEC);
	        		    }
	  				}else{
	  					threadHandler.sendEmptyMessageDelayed(10004, Wlasciwosci.Instance().getPotwierdzenieWydrukuOpoznienie());
	  				}
	        	}else{
 					// When nothing was printed, the flow continues at once in the same way.
 					mLooperThread.threadHandler.sendEmptyMessage(msg.what);
 					
	        	    if (Wlasciwosci.Instance().czyBox()){
	        		    threadHandler.sendEmptyMessage(THREAD_MSG_EMAIL);
	        		}else{
              				threadHandler.sendEmptyMessage(THREAD_MSG_KONIEC);
	        		}
	        	}
				break;
	  		case 10001: // PRINTER_EXCEPTION
  				new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc handler PRINTER_EXCEPTION _idKP: " + _idKP });	  			
	  			mLooperThread.threadHandler.sendEmptyMessage(msg.what);
				break;
	  		case 10002: // PRINTER_START
  				new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc handler PRINTER_START _idKP: " + _idKP });	  			
	  			mLooperThread.threadHandler.sendEmptyMessage(msg.what);
				break;
	  		case 10003: // PRINTER_ANULUJ
  				new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc handler PRINTER_ANULUJ _idKP: " + _idKP });	  			
	  			mLooperThread.threadHandler.sendEmptyMessage(msg.what);
				break;
	  		case 10005: // PRINTER_OK_WARNING
  				new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc handler PRINTER_OK_WARNING _idKP: " + _idKP });	  			
	  			mLooperThread.threadHandler.sendEmptyMessage(msg.what);
				break;
			case 10004: // PRINTER_POTWIERDZENIE
  				new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc handler PRINTER_POTWIERDZENIE _idKP: " + _idKP });	  			
	  			// Asks the user whether the printout is correct; the answer decides between going
	  			// on and printing again.
	  			AlertDialog uwagaWydruk = potwierdzWydruk(msg.what);
		  		uwagaWydruk.show();
				break;
			default:
				break;
	  		}
	  		}
		};



   private boolean _zatwierdzKP;

	/**
	 * The answer comes back as PLATNOSC_EMAIL: a non-blank address or the no button continues to
	 * THREAD_MSG_KONIEC, while a blank address only shows a toast and stays here.
	 */
	private void dialogEmail() {
		android.support.v4.app.FragmentManager fm = getFragmentManager();								
		DialogLayoutEmail dialogEmail = DialogLayoutEmail.newInstance(getResources().getString(R.string.platnosc_email),
				dialogMsgHandler,
				true,
				true,
				false,
				DialogMessage.PLATNOSC_EMAIL);
		dialogEmail.show(fm, DialogMessage.PLATNOSC_EMAIL.toString());
	}

	/**
	 * Counter value used as the KP number. It is kept between dialog steps and reused on a
	 * repeated attempt until a correct printout clears it.
	 */
	private Licznik _nadanyLicznikKP = null;	

	private Bundle _dialogParams;
	
	/**
	 * Documents and amounts shown in the KP numbering dialog; filled by the pay menu handler.
	 */
	private ArrayList<String> _splacaneDokumenty = new ArrayList<String>();
	
		
	/**
	 * Reuses the same printout confirmation dialog as the PRINTER_POTWIERDZENIE message.
	 */
	@Override
	protected void uwagaWydruk(int idKomunikatu) {
		AlertDialog msgDialog;
		msgDialog = potwierdzWydruk(idKomunikatu);
		msgDialog.show();
	}	

	@Override
	protected AlertDialog potwierdzWydruk(int komunikat){
		// The dialog cannot be cancelled, so the user has to say whether the printout was correct.
		final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		
		alert.setMessage("Czy wydruk jest poprawny?")
			.setCancelable(false)
			.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
             	public void onClick(DialogInterface dialog, int id) {
            		new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc potwierdzWydruk TAK _idKP: " + _idKP });	  			

                	// A correct printout clears the saved KP id and counter, so a later zamknijKP
                	// neither deletes this KP nor reuses its number.
                	_idKP = 0;
        			_nadanyLicznikKP = null;
              		new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc potwierdzWydruk TAK _idKP: " + _idKP });	  			

        	        if (Wlasciwosci.Instance().czyBox()){
        		    	threadHandler.sendEmptyMessage(THREAD_MSG_EMAIL);
        		    }else{
           			threadHandler.sendEmptyMessage(THREAD_MSG_KONIEC);
        		    }
           			dialog.dismiss();
				}
			})
	        .setNegativeButton("Nie",
                new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) 
                     {
    	               	// A rejected printout prints the same xml again with the same setting; the
    	               	// KP is not saved again.
    	               	new PrintThread(threadHandler, xml, wydrukuj).Start();
    	               	dialog.dismiss();
                   }
                });
		return alert.create();
	}
	
	/**
	 * Printable XML of the last saved KP, filled in zamknijKP when printing is enabled.
	 */
	String			xml = "";

	/**
	 * Database id of the last saved KP that has not yet been confirmed by the printout dialog; 0
	 * means there is none.
	 */
	private long 	_idKP = 0;
	
	
	/**
	 * First step after the KP is confirmed: when the receiver setting is above zero, a text dialog
	 * asks for the receiving person and its answer goes on to step two. A blank answer leaves the
	 * flow where it is.
	 */
	private void potwierdzonoKP_krok01(){
		_odbierajacyKP ="";
		boolean odbierajacy = false;
		try{
		int iOdbierajacy = DL_PHKU.Get_By_Numer(PHKU.ODBIERAJACY_KP.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		odbierajacy = iOdbierajacy > 0;
		}catch(Exception ex){}
		
		
	     if(odbierajacy == true){
			android.support.v4.app.FragmentManager fm = getFragmentManager();										
	        DialogLayoutEdit dialogLayoutUwaga = DialogLayoutEdit.newInstance(
	        		getResources().getString(R.string.dialogLayoutUwaga),
	        		dialogMsgHandler,
	        		getResources().getString(R.string.platnosc_odbierajacyKP),
	        		"",
	        		true,
	        		true,
	        		false,
					InputType.TYPE_CLASS_TEXT,
					DialogMessage.PLATNOSC_POTWIERDZENIE_ODBIORCA);
	        dialogLayoutUwaga.show(fm, DialogMessage.PLATNOSC_POTWIERDZENIE_ODBIORCA.toString());
	     }else{
	    	 potwierdzonoKP_krok02();
	     }
	}
	
	/**
	 * Second step: chooses how the KP number is made. With automatic numbering a counter is taken
	 * and the KP saved at once; otherwise the user is asked for a number.
	 */
	private void potwierdzonoKP_krok02(){
		
		if(Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).licznikKPZOT()){
			
			// An existing counter is reused, so a repeated attempt before the printout is
			// confirmed keeps the same number.
			if (_nadanyLicznikKP == null){
				_nadanyLicznikKP = DataBase.Instance().getLicznik(RodzajDokumentu.KP.getCode(), new Date(), 0);
				_nadanyLicznikKP.idDok = 0;
				new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "nadanyLicznikKP pp: " + _nadanyLicznikKP.wartosc });	
				
				//proba zbudowania unikalnego numeru KP
				int petla=200;
				while(DataBase.Instance().czyNumerKPDokWykorzystany(_nadanyLicznikKP.wartosc ) & petla>0){
					_nadanyLicznikKP = DataBase.Instance().getLicznik(RodzajDokumentu.KP.getCode(), new Date(), 0);
					_nadanyLicznikKP.idDok = 0;
					new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "nadanyLicznikKP petla: " + petla + " " + _nadanyLicznikKP.wartosc });	
					petla--;
				}
				
			}
			zamknijKP();
		
	    	}else{
			numerDokKP(_splacaneDokumenty);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any exception from dismissing the search dialog is ignored, so pausing the screen does
		// not fail.
		try {
			trwaWyszukiwaniePD.dismiss();
		} catch (Exception e) {}
	}

	/**
	 * Opens the KP number dialog with the paid documents, the total and the next counter as the
	 * proposed number; the chosen number comes back as PLATNOSC_NUMER_KP.
	 */
	private void numerDokKP(ArrayList<String> splacaneDokumenty){
		_dialogParams = new Bundle();
		_dialogParams.putStringArrayList("splacaneDokumenty", splacaneDokumenty);

		TextView sumaSplat = (TextView)(_view.findViewById(R.id.platnosc_sumaSplat));
		// Takes the text after the first colon; the header total has no colon, so indexOf gives -1
		// and the whole trimmed text is used, e.g. "1 234,5".
		_dialogParams.putString("sumaSplat", sumaSplat.getText().toString().substring(sumaSplat.getText().toString().indexOf(":")+1).trim());
		
		_nadanyLicznikKP = DataBase.Instance().getLicznik(RodzajDokumentu.KP.getCode(), new Date(), 0);
		// idDok is set to 0 on each counter taken here, as in step two.
		_nadanyLicznikKP.idDok = 0;
		_dialogParams.putInt("proponowanyNumer", _nadanyLicznikKP.iwartosc);
		new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "nadanyLicznikKP pp: " + _nadanyLicznikKP.iwartosc });	

		android.support.v4.app.FragmentManager fm = getFragmentManager();										
		DialogLayoutNumerKP dialogNumerDokKP = DialogLayoutNumerKP.newInstance(getResources().getString(R.string.platnosc_numer_kp),
				dialogMsgHandler,
				_dialogParams,
				DialogMessage.PLATNOSC_NUMER_KP);
		dialogNumerDokKP.show(fm, DialogMessage.PLATNOSC_NUMER_KP.toString());
	}
	
	/**
	 * Holds the list cursor and, keyed by row position, the amount entered for each row; the menu
	 * handler, przeliczNaglowek, zamknijKP and dialogMsgHandler all read it.
	 */
	private MultiSelectedDodatkoweDaneAdapter multiSelectedDataAdapter;
	
	/**
	 * Builds the list of the contractor's receivables for the current filters, binds it to the
	 * list view through a new adapter, and recomputes the header.
	 */
	private void listPlatnosciLoadData() {
		try {
			setNaleznoscFiltrWhere();
			
			 Cursor cursor = (Cursor) DataBase.Instance().getPlatnosciKontrahenta(Wlasciwosci.Instance().getWybranyKontrahent().ID,_naleznoscFiltrWhere);
			 // Cursor columns are bound to views by position, so from and to must stay the same
			 // length and in the same order.
			 String[] from = new String[] {"datarok","datamiesiac","datadzien","dataplatnoscirok","dataplatnoscimiesiac","dataplatnoscidzien","opisztypem","pozostalo","spoznienie","splata"};
			 int[] to =  new int[]{
					 R.id.naleznosc_list_base_dataRok,
					 R.id.naleznosc_list_base_dataMiesiac,
					 R.id.naleznosc_list_base_dataDzien,
					 R.id.naleznosc_list_base_dataPlatnosciRok,
					 R.id.naleznosc_list_base_dataPlatnosciMiesiac,
					 R.id.naleznosc_list_base_dataPlatnosciDzien,
					 R.id.naleznosc_list_base_nazwa,
					 R.id.naleznosc_list_base_wartosc,
					 R.id.naleznosc_list_base_ilePrzeterminowane,
					 R.id.naleznosc_list_base_splata
			 };

			 // Remaining amounts are shown with two decimals; the repayment column uses the
			 // extended formatter.
			 Hashtable<String, Format> formaty = new Hashtable<String, Format>(){{
			     put("pozostalo", new DecimalFormat("#0.00"));
			     put("splata", new DecimalFormatExtender("#0.00"));
				}};
			 
			 // The host activity takes over managing the cursor's lifecycle.
			 getActivity().startManagingCursor(cursor);
			 Hashtable wykonajWModelu = new Hashtable();
			 // Connects the per-row pay button to ivHandler, which reads the row position from
			 // arg1.
			 wykonajWModelu.put(R.id.platnosc_list_ibSplac, ivHandler);
			 
		     Hashtable<Integer,Integer> colorsViews = new Hashtable<Integer,Integer>();
		     // The three payment due date fields are given the red color.
		     colorsViews.put(R.id.naleznosc_list_base_dataPlatnosciRok, R.color.czerwony);
		     colorsViews.put(R.id.naleznosc_list_base_dataPlatnosciMiesiac, R.color.czerwony);
		     colorsViews.put(R.id.naleznosc_list_base_dataPlatnosciDzien, R.color.czerwony);		     
			 
			 try
	            {
				
				multiSelectedDataAdapter = new MultiSelectedDodatkoweDaneAdapter<PlatnoscSplataDaneAdapter>(
						 getActivity(),
						 R.layout.platnosc_list,
						 cursor, 
						 from,
						 to,
						 R.layout.platnosc_list,
						 colorsViews,
						 R.color.selectedListItem,
						 new int[]{},
						 formaty, new Hashtable<>(), wykonajWModelu); 
				 
				 ListView listView = (ListView)_view.findViewById(R.id.platnosc_list);

				 listView.setAdapter(multiSelectedDataAdapter);
			 } catch (Exception e) {
				 String[] komentarz = { e.getMessage(), e.getStackTrace().toString(), e.getCause().toString() };
				 }
 

			 // The header totals are recomputed from the new adapter, so they match the freshly
			 // loaded list.
			 przeliczNaglowek();
			
			} catch (SQLException e) {
				throw e;
			}
	}

	  /**
	   * Returns false only when an own receivable has a non-zero amount together with any other
	   * row that has one, e.g. own 50 plus a document 30; an own receivable on its own, or no own
	   * receivable at all, returns true.
	   */
	  private boolean sprawdzWlasnaNaleznosc(){
		    Boolean enabled = false;
		    
		    ArrayList<String> sumaSplatLista = new ArrayList<String>();

		    boolean zawierastWlasna = false;
		    Enumeration en =  multiSelectedDataAdapter.getPositionValues().keys();
		    int wybrano = 0;
		    while(en.hasMoreElements()) {
		    	Integer key = (Integer) en.nextElement();

		    	PlatnoscSplataDaneAdapter multiSelected = (PlatnoscSplataDaneAdapter)multiSelectedDataAdapter.getPositionValues().get(key);
		    	if (multiSelected.splata!=0){
		    		zawierastWlasna = zawierastWlasna | (multiSelected.numer.trim().equals(Wlasciwosci.NALEZNOSC_WLASNA));
		    		wybrano++;		    		
		    		
		    	}

		    }
		    	
		    if (!zawierastWlasna){ 
		    	enabled = true;
		    }else{
		    	enabled = (wybrano==1);
		    }
		    return enabled;
	  }

		/**
		 * Sums the remaining and repayment columns over all rows into the header and recomputes
		 * _pozostajeDodatnie. Rows 100, -30 and 50 give a remaining total of 120 but a positive
		 * remainder of 150.
		 */
		private void przeliczNaglowek(){
			 double sumaPlatnosci = 0;
			 double sumaSplat = 0;
			 _pozostajeDodatnie = 0;
			 for (int i=0;i<multiSelectedDataAdapter.getCount();i++){
				    Cursor cursor = (Cursor) multiSelectedDataAdapter.getCursor();
					double pozostalo = multiSelectedDataAdapter.getDouble(cursor, "pozostalo", i);
					double splata = multiSelectedDataAdapter.getDouble(cursor, "splata", i);
					sumaPlatnosci = sumaPlatnosci + pozostalo;
					sumaSplat = sumaSplat + splata;
					_pozostajeDodatnie += pozostalo>0 ? pozostalo : 0;
			 }
				
			 ((TextView)_view.findViewById(R.id.platnosc_sumaPlatnosci)).setText(new DecimalFormat("###,###,###.##").format(sumaPlatnosci));
			 ((TextView)_view.findViewById(R.id.platnosc_sumaSplat)).setText(new DecimalFormat("###,###,###.##").format(sumaSplat));
			 
		 		// Loads the contractor's blocks and usage figures for the small header list under
		 		// the totals.
		 		ArrayList blokadyWykorzystanieCursor = DataBase.Instance().getBlokadyWykorzystanie(
		 		    	Wlasciwosci.Instance().getWybranyKontrahent()
		 		    	, 
		 		    	new Hashtable<>()
		 		    	);
		     	
		 		 // The header layout has ten text fields; with no from columns, the adapter fills
		 		 // them by position.
		 		 int[] to = new int[10];
		 		 to[0] = R.id.szczegZadPlatNag_tv01;
		 		 to[1] = R.id.szczegZadPlatNag_tv02;
		 		 to[2] = R.id.szczegZadPlatNag_tv03;
		 		 to[3] = R.id.szczegZadPlatNag_tv04;
		 		 to[4] = R.id.szczegZadPlatNag_tv05;
		 		 to[5] = R.id.szczegZadPlatNag_tv06;
		 		 to[6] = R.id.szczegZadPlatNag_tv07;
		 		 to[7] = R.id.szczegZadPlatNag_tv08;
		 		 to[8] = R.id.szczegZadPlatNag_tv09;
		 		 to[9] = R.id.szczegZadPlatNag_tv00;
		 	try{	
			 	SelectedBaseAdapter nag = new SelectedBaseAdapter<>(
					  		getActivity(), 
					  		blokadyWykorzystanieCursor, 
					  		null, //from
					  		to, 
					  		R.layout.szczegoly_zadania_platnosc_nag_list
					  		);
			 	
			 		((ListView)_view.findViewById(R.id.szczegZadPlat_nag_list)).setAdapter(nag);
		 		}
		 		catch(Exception e)
		 		{
			        new RawFile().zapamietajBlad(getActivity().getApplicationContext(), Debug.DEBUG_TAG_FPLATNOSC, this.toString(), e);
		 		}

		 		// The cooperation status panel is shown only when the salesman's setting is above
		 		// zero; a failed read hides it.
		 		boolean czyStanWspolpracy = false;
				try{
				czyStanWspolpracy = DL_PHKU.Get_By_Numer(PHKU.OBSLUGA_STAN_WSPOLPRACY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
				}catch(Exception e){czyStanWspolpracy = false;}

			    LinearLayout llStanwspwopracy = (LinearLayout)_view.findViewById(R.id.platnosc_stanwspolpracy_ll);
		 		if (czyStanWspolpracy){
		 			llStanwspwopracy.setVisibility(View.VISIBLE);
		 		    TextView tvStanwspolpracy = (TextView)_view.findViewById(R.id.platnosc_stanwspolpracy);
		 		    TextView tvStantwspolpracyOpis = (TextView)_view.findViewById(R.id.platnosc_stanwspolpracyOpis);
			 	    tvStanwspolpracy.setTextColor(getResources().getColor(R.color.jasnoszary2));
			 		tvStanwspolpracy.setText("");
			 		tvStantwspolpracyOpis.setText("Stan współpracy");

			 	   Akcja akcja = DataBase.Instance().getAkcja(_guidAkcji);
			 	    	String sprawdzenieSplaty = DataBase.Instance().sprawdzWymaganaSplate (akcja.guidZadania); 
			 		    // A required repayment for the task takes priority and is shown as the
			 		    // amount; otherwise the contractor's cooperation state is shown, in red
			 		    // when it is ZABLOKOWANA.
			 		    if (!sprawdzenieSplaty.trim().equals("")) {
			 		    	tvStanwspolpracy.setText(sprawdzenieSplaty);
			 		    	tvStantwspolpracyOpis.setText("Wymagana kwota");
			 		    }else
				 			for(StanWspolpracy stanWspolpracy : StanWspolpracy.values()){
				 				if (Wlasciwosci.Instance().getWybranyKontrahent().StanWspolpracy == stanWspolpracy.getCode()){
				 					if (stanWspolpracy == StanWspolpracy.ZABLOKOWANA){
						 	 		    tvStanwspolpracy.setTextColor(Color.RED);
				 					}
				 					tvStanwspolpracy.setText(stanWspolpracy.toString());
				 				}
				 			}
			 		    
		 		}else{
		 			llStanwspwopracy.setVisibility(View.GONE);
		 		}
		 		

		}
	

	/**
	 * Row last picked with the pay button; dialogMsgHandler writes the answered amount to this
	 * position.
	 */
	private int _position;

	/**
	 * Asks for one row's amount. The capped dialog starts from the existing amount when it is
	 * above zero (current -1 otherwise) and limits the input to the remaining amount. With
	 * overpayment allowed, a free field prefilled with the existing amount, or with the maximum
	 * when there is none, is used instead.
	 */
	private void czesciowaSplata (Double max, String opis, Double splata) {
		
		_dialogParams = new Bundle();
		_dialogParams.putString("opis", opis);
		_dialogParams.putString("opismax", "Spłata: /max: " + new DecimalFormat("###,###,###.##").format(max) + " /");
		_dialogParams.putDouble("max", Tools.round(max));
		_dialogParams.putDouble("current", splata>0 ? splata : -1);
		
		boolean nadplata = false;
		try{
			nadplata = DL_PHKU.Get_By_Numer(PHKU.MOZLIWOSC_NADPLAT.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
		}catch(Exception ex){
			nadplata = false;
		}
		if(nadplata == true)
	    {
    		android.support.v4.app.FragmentManager fm = getFragmentManager();						
			DialogLayoutEdit msgDialog = DialogLayoutEdit.newInstance(getString(R.string.platnosc_splata_tytul),
    				dialogMsgHandler,
    				opis, 
    				""+(splata>0 ? splata:max),
    				true, 
    				false, 
    				false, 
    				InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED,
    				DialogMessage.PLATNOSC_SPLATA_NADPLATA);
    		msgDialog.show(fm,DialogMessage.PLATNOSC_SPLATA_NADPLATA.toString());
	    }
		else
			{
	    	android.support.v4.app.FragmentManager fm = getFragmentManager();										
			DialogLayoutEditMax msgDialog = DialogLayoutEditMax.newInstance(getString(R.string.platnosc_splata_tytul),
					dialogMsgHandler,
					_dialogParams,
    			DialogMessage.PLATNOSC_SPLATA);
			msgDialog.show(fm, DialogMessage.PLATNOSC_SPLATA.toString());
			}
	}
	
	/**
	 * Single receiver of every dialog answer in this screen; msg.what holds the DialogMessage code
	 * and msg.arg1 the pressed button.
	 */
	private Handler dialogMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
       		if(msg.what == DialogMessage.PLATNOSC_SPLATA.getCode() || msg.what == DialogMessage.PLATNOSC_SPLATA_NADPLATA.getCode()){
    				
            	if(msg.arg1 == DialogResult.BTN_YES.getCode()){
             		PlatnoscSplataDaneAdapter newItem = new PlatnoscSplataDaneAdapter("splata");
					double dSplata = 0;
					Bundle data = msg.getData();
					
    				// Free input takes a comma or a dot as decimal sign; input that cannot be
    				// parsed drops the answer without changing anything.
    				if(msg.what == DialogMessage.PLATNOSC_SPLATA_NADPLATA.getCode()){
    		    		try {
							dSplata = Double.parseDouble(data.getString(DialogResult.INPUT.toString()).replace(",", "."));
    		    		} catch (Exception e) {
    		    			return;
    		    		};
    		    		}
            		else
            		dSplata = data.getDouble(DialogResult.EDIT_MAX.toString());
            		
            		dSplata = Tools.round(dSplata);
            		newItem.splata = dSplata;
            		
                    ListView listView = (ListView)_view.findViewById(R.id.platnosc_list);
                    Cursor c2 = (Cursor) listView.getItemAtPosition(_position);
                    	newItem.numer = c2.getString(c2.getColumnIndex("numer"));
                        // A zero amount removes the row's entry, so the row no longer counts in
                        // sums, checks or the KP.
                        if (dSplata!=0){
                            multiSelectedDataAdapter.addToInnerDataSet(_position, newItem);
                        }else{
            	            multiSelectedDataAdapter.removeFromInnerDataSet(_position);
            	        }
            		przeliczNaglowek();
                } 
            } else if(msg.what == DialogMessage.PLATNOSC_NUMER_KP.getCode()){
       			
            	if(msg.arg1 == DialogResult.BTN_YES.getCode()){
                	
        			Bundle data = msg.getData();
        			int nrKP = data.getInt(DialogResult.PLATNOSC_NRKP.toString(), 0);
                	
        			// The counter is set to the chosen number, and the text number gets the
        			// postfix read from a freshly fetched counter before the KP is saved.
        			_nadanyLicznikKP.iwartosc = nrKP;
        			DataBase.Instance().setLicznik(RodzajDokumentu.KP, _nadanyLicznikKP.iwartosc);
        			
        			_nadanyLicznikKP.wartosc = _nadanyLicznikKP.iwartosc + DataBase.Instance().getLicznik(RodzajDokumentu.KP.getCode(), new Date(), 0).postfix;
        			zamknijKP();
	       				
       	       	}
            	
			} else if (msg.what == DialogMessage.PLATNOSC_EMAIL.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {

					// A blank address leaves the flow waiting here; the no button goes on without
					// a new address.
					String wprowadzonyAdres = msg.getData().getString(DialogResult.INPUT.toString());

					_emailTo = wprowadzonyAdres;

					if (_emailTo.trim().equals("")) {
						Toast.makeText(getActivity(), "Brak wybranego emaila", Toast.LENGTH_SHORT).show();
					} else {
						threadHandler.sendEmptyMessage(THREAD_MSG_KONIEC);
					}

				} else if (msg.arg1 == DialogResult.BTN_NO.getCode()) {
					threadHandler.sendEmptyMessage(THREAD_MSG_KONIEC);
				}
			} else if(msg.what == DialogMessage.PLATNOSC_KWOTA.getCode() || msg.what == DialogMessage.PLATNOSC_KWOTA_NADPLATA.getCode()) {
				if(msg.arg1 == DialogResult.BTN_YES.getCode()){
					Integer limit_wartosci_splacanego_dok = 0;	
	    			try{
	    			limit_wartosci_splacanego_dok = DL_PHKU.Get_By_Numer(PHKU.LIMIT_WARTOSCI_SPLACANEGO_DOK.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
	    			}catch(Exception e){};
    				
					double kwota;
	
					// The result defaults to -1, so a failed parse makes the test below skip the
					// distribution and only recompute the header.
					if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
						kwota = -1;
						try {
							Bundle data = msg.getData();
			    			
							if (msg.what == DialogMessage.PLATNOSC_KWOTA_NADPLATA.getCode()) {
								kwota = Double.parseDouble(data.getString(DialogResult.INPUT.toString()).replace(",", "."));
							} else {
								kwota = data.getDouble(DialogResult.EDIT_MAX.toString());
							}
							kwota = Tools.round(kwota);
						} catch (Exception e) {
						};
					} else {
						kwota = 0;
					}
	
					if (kwota >= 0) {
						// All existing row amounts are cleared first, so the new total replaces
						// any amounts entered earlier.
						for (int i = 0; i < multiSelectedDataAdapter.getCount(); i++) {
							multiSelectedDataAdapter.removeFromInnerDataSet(i);
						}
						// The total is spread in list order, each row getting at most its
						// remaining amount. For 150 over rows 100 and 80 this gives 100 and then
						// 50, and rows that are not positive get nothing.
						for (int i = 0; (i < multiSelectedDataAdapter.getCount())&&(kwota>0); i++) {
							Cursor cursor = (Cursor) multiSelectedDataAdapter.getCursor();
							double kwotaPozostalo = Tools.round(multiSelectedDataAdapter.getDouble(cursor, "pozostalo", i));
							// Documents above the per-document limit get nothing and the amount
							// passes on to the next rows.
							if (limit_wartosci_splacanego_dok>0&&kwotaPozostalo>limit_wartosci_splacanego_dok){
								//przekroczenie limitu splacanego dokumentu
							}else{
								int fid = cursor.getColumnIndex("numer");
								if (kwotaPozostalo > 0) {
									String numer = cursor.getString(fid);
									PlatnoscSplataDaneAdapter newItem = new PlatnoscSplataDaneAdapter("splata");
									newItem.splata = kwota>kwotaPozostalo?kwotaPozostalo:kwota;
									// With overpayment allowed, the last row in the list takes the
									// whole rest even beyond its remaining amount, e.g. 30 left on
									// a row owing 20 becomes 30.
									if(msg.what == DialogMessage.PLATNOSC_KWOTA_NADPLATA.getCode() && i==(multiSelectedDataAdapter.getCount()-1)){
										newItem.splata = kwota;
									}
									newItem.splata = Tools.round(newItem.splata);
									kwota = Tools.round(kwota-newItem.splata);
									
									newItem.numer = numer;
									multiSelectedDataAdapter.addToInnerDataSet(i, newItem);
								}
							}
						}
					}
					przeliczNaglowek();
				}
			} else if (msg.what == DialogMessage.PLATNOSC_POTWIERDZENIE.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
			  		potwierdzonoKP_krok01();
				}
			} else if (msg.what == DialogMessage.PLATNOSC_POTWIERDZENIE_ODBIORCA.getCode()) {
    				
            	if(msg.arg1 == DialogResult.BTN_YES.getCode()){
            		String sOdbierajacy = msg.getData().getString(DialogResult.INPUT.toString());

       				// The receiver name is stored only when the dialog returned text, and step two
       				// runs only when that name is not blank.
       				if (sOdbierajacy != null){
       					_odbierajacyKP = sOdbierajacy;
       				}
       				if (!_odbierajacyKP.trim().equals("")){
       					potwierdzonoKP_krok02();
       				}
       	       	}
            	
			}
		}
	};
	
	/**
	 * Name of the receiving person copied into the printed KP; it is reset at the start of each
	 * confirmation.
	 */
	private String _odbierajacyKP = "";
	
	/**
	 * Saves the KP from the non-zero row amounts under the number from _nadanyLicznikKP, closes
	 * the action with it, prepares the printout and starts printing; the selection is cleared at
	 * the end.
	 */
	private void zamknijKP() {
  		new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc zamknijKP"});	  			
	    ArrayList<Splata> splaty = new ArrayList<Splata>();
	    
	    
		Enumeration en = multiSelectedDataAdapter.getPositionValues().keys();
		while (en.hasMoreElements()) {
			Integer key = (Integer) en.nextElement();
			PlatnoscSplataDaneAdapter multiSelected = (PlatnoscSplataDaneAdapter) multiSelectedDataAdapter.getPositionValues().get(key);
			if (multiSelected.splata!=0){
				Cursor c = (Cursor) multiSelectedDataAdapter.getCursor();
				c.moveToPosition(key);
				Splata splata = new Splata();
				splata.id = c.getInt(c.getColumnIndex("id"));
				splata.splata = multiSelected.splata;
				splata.opis = c.getString(c.getColumnIndex("opis"));
				splaty.add(splata);
				
				String komentarzRAF = "FPlatnosc platnosc"
						+ " id: " + splata.id
						+ " opis: " + splata.opis
						+ " splata: " + splata.splata;
				new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ komentarzRAF });
			}
		}
			
		String numer = _nadanyLicznikKP.wartosc;
					
		// A KP saved earlier in this screen and not yet confirmed by a correct printout is deleted
		// and its action reset to new, so repeating the flow replaces that KP instead of adding a
		// second one.
		if (_idKP > 0){
			new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc zamknijKP usunDokumentKP /_idKP: " + _idKP + "/ z nadanym numerem: " + numer});	  			
			DataBase.Instance().usunDokumentKP(_idKP);
				DataBase.Instance().edytujAkcje(_guidAkcji, (long) 0, StanAkcji.NOWA.getCode(), null, null);
		}
		new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc dodajDokumentKP kontrahent: " + Wlasciwosci.Instance().getWybranyKontrahent().ID + " numer: " + numer + " _idKP: " + _idKP});	  			
		_idKP = DataBase.Instance().dodajDokumentKP(
    			new Date(), 
				Wlasciwosci.Instance().getWybranyKontrahent().ID, 
				numer, 
				splaty);

		new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc zamknijKP _idKP: " + _idKP + " guidAkcji: " + _guidAkcji});	  			
    	// The action is linked to the new KP id and marked closed with the current time.
    	DataBase.Instance().edytujAkcje(_guidAkcji, _idKP, StanAkcji.ZAMKNIETA.getCode(), null, new Date());

    	DokKP dokKP = DataBase.Instance().getKP(_idKP);
    	Calendar c = Calendar.getInstance();
    	c.setTime(dokKP.data);
       	// Drops the time of day from the KP date: the year is rebuilt as 100 plus its last two
       	// digits, which the Date constructor offsets by 1900, so years in the 2000s stay the same.
       	dokKP.data = new Date(100+c.get(Calendar.YEAR)%100, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));    			
    	dokKP.AdresOddzialu = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).getOddzialDane().oddzialDane;
    	dokKP.SymbolUrzPlatniczego = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).SymbolUrzPlatniczego;
    	
    	dokKP.odbierajacyKP = _odbierajacyKP;
    	
		if (Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).obslugaDrukarek()){
	    	// With printing disabled, wydrukuj is 0 and the PRINTER_OK branch of threadHandler
	    	// goes straight on without asking about the printout.
	    	wydrukuj = TransformataXML.SPLATA.getCode();
	    	xml = dokKP.toPrint();
		}else{
		    	wydrukuj = 0;
		}
			
	 	new PrintThread(threadHandler, xml, wydrukuj).Start();

 		// Clears all row amounts once the KP is saved, so the same amounts cannot be sent again.
 		multiSelectedDataAdapter.clearInnerDataSet();
		
	}	    
	    /**
	     * Print template code for the KP, or 0 when the salesman does not use printers.
	     */
	    int wydrukuj=0;

		private boolean _naleznoscFiltrTowary = true;
		private boolean _naleznoscFiltrOpakowania = true;
		
		private String _naleznoscFiltrWhere="";
		/**
		 * Turns the two filter flags into an extra SQL condition for the list query. Hiding
		 * packaging keeps rows with p.typ 0 and hiding goods keeps the others, so with both off no
		 * row can match and the list is empty.
		 */
		private void setNaleznoscFiltrWhere(){
			_naleznoscFiltrWhere ="";
			if (!_naleznoscFiltrOpakowania){
				_naleznoscFiltrWhere += " and p.typ = 0 ";
			}
			if (!_naleznoscFiltrTowary){
				_naleznoscFiltrWhere += " and p.typ <> 0 ";
			}
		}
		
	/**
	 * Ends the host activity with RESULT_OK, returning "dok" under returnKey and the action GUID,
	 * or an empty string when there is none.
	 */
	public void zakoncz() {
	  		new RawFile().zapamietajBlad(getActivity(), Debug.DEBUG_TAG_FPLATNOSC, new String[]{ "FPlatnosc zakoncz _idKP: " + _idKP});	  			
	    	Intent intent = new Intent();
	    	intent.putExtra("returnKey", "dok");

    		if (_guidAkcji!=null){
        		intent.putExtra("guidAkcji", _guidAkcji);
    		}else{
        		intent.putExtra("guidAkcji", "");
    		}
    		_aParent.setResult(Activity.RESULT_OK, intent);
			_aParent.finish();
	}
	
	/**
	 * Sum of the positive remaining amounts, used as the maximum of the whole-list amount dialog.
	 */
	private double _pozostajeDodatnie = 0;
   	/**
   	 * Opens the payment history of the tapped document with its id, description, operation type,
   	 * payment term and the contractor id.
   	 */
   	public AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    ListView listView = (ListView) parent;
		    Cursor c2 = (Cursor) listView.getItemAtPosition(position);
		    int idDokumentu = c2.getInt(c2.getColumnIndex("id"));
		    String numerDokumentu = c2.getString(c2.getColumnIndex("opis"));
		    String rodzajOperacjiOpis = c2.getString(c2.getColumnIndex("rodzajoperacjiopis"));
		    int terminPlatnosci = c2.getInt(c2.getColumnIndex("terminplatnosci"));
		    
   		Intent i = new Intent(FPlatnosc.this.getActivity().getApplicationContext(), APodgladHistoriaSplat.class);
    		i.putExtra("idDokumentu", idDokumentu);
    		i.putExtra("numerDokumentu", numerDokumentu);
    		i.putExtra("idKontrahenta", Wlasciwosci.Instance().getWybranyKontrahent().ID);
    		i.putExtra("rodzajOperacjiOpis", rodzajOperacjiOpis);
    		i.putExtra("terminPlatnosci", terminPlatnosci);
    		FPlatnosc.this.startActivity(i);	    	
	    }
    };
    
    /**
     * Called from the row's pay button; negative positions are ignored, and for valid ones the
     * position is stored before splata() reads it.
     */
    Handler ivHandler = new Handler() {
        public void handleMessage(Message msg) {
        	int position = msg.arg1;
        	if (position>=0){
        		_position = position;
        		splata();
        	}
    }
    };
    
    
    /**
     * Checks the picked row before asking for its amount. A document dated after the action's task
     * date is refused, as is one whose remaining amount is above the per-document limit; otherwise
     * czesciowaSplata opens the amount dialog.
     */
    private void splata(){

    	ListView listView = (ListView)_view.findViewById(R.id.platnosc_list);

    	Cursor c2 = (Cursor) listView.getItemAtPosition(_position);
   		String strDataPlatnosc = c2.getString(c2.getColumnIndex("data"));
   		Tools t = new Tools();
   		Date dataPlatnosc = t.stringDateToJavaDate (strDataPlatnosc);

   		Integer limit_wartosci_splacanego_dok = 0;	
   		double kwotaPozostalo = 0;
		try{
			limit_wartosci_splacanego_dok = DL_PHKU.Get_By_Numer(PHKU.LIMIT_WARTOSCI_SPLACANEGO_DOK.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			// If reading the limit or the remaining amount throws, the remaining amount falls back
			// to 0, so the limit check lets the row through.
			kwotaPozostalo = Tools.round(c2.getDouble(c2.getColumnIndex("pozostalo")));
		}catch(Exception e){
			kwotaPozostalo = 0;
		};			
   		
        // Both dates are compared without their time of day, so a document dated the same day as
        // the task is still accepted.
        if (t.removeTime(_dataZadaniaAkcji).before(t.removeTime(dataPlatnosc))){
			android.support.v4.app.FragmentManager fm = getFragmentManager();
            DialogLayoutSimple dialogBladDat = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
            		dialogMsgHandler,
                    getString(R.string.platnosc_blad_dat),//komunikat
                    true,//ok
                    false,//cancel
                    false, //noVisible
                    DialogMessage.PLATNOSC_SPLATA_UWAGA);//nextMessage 
            dialogBladDat.show(fm, DialogMessage.PLATNOSC_SPLATA_UWAGA.toString());
       	}else {
        	      	
        if (limit_wartosci_splacanego_dok>0&&kwotaPozostalo>limit_wartosci_splacanego_dok){
			android.support.v4.app.FragmentManager fm = getFragmentManager();
            DialogLayoutSimple dialogBladHandlowiec = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
            		dialogMsgHandler,
                    String.format(getString(R.string.platnosc_limit_splacanego_dok),limit_wartosci_splacanego_dok),//komunikat
                    true,//ok
                    false,//cancel
                    false, //noVisible
                    DialogMessage.PLATNOSC_SPLATA_UWAGA);//nextMessage 
            dialogBladHandlowiec.show(fm, DialogMessage.PLATNOSC_SPLATA_UWAGA.toString());
        }else{    
        	// The maximum and the current amount are read through the adapter at the row position,
        	// so an amount already entered for this row fills the dialog.
        	double max = Tools.round(multiSelectedDataAdapter.getDouble(c2, "pozostalo", _position));
	       	String opis = c2.getString(c2.getColumnIndex("opis"));
	    	double splata = Tools.round(multiSelectedDataAdapter.getDouble(c2, "splata", _position));
	       	czesciowaSplata(max, opis, splata);
        	}
   		}
    	
    }

}
