/*
 * Shows the selected contractor's open receivables for one task as a list with a summary header.
 * It lets the user filter goods and packaging rows, open a document's payment history, print the
 * unpaid list and collect upowaznienie entries. onResume registers a broadcast receiver and then
 * sends the refresh action to itself. The first broadcast after a reset loads the list through
 * listPlatnosciLoadData, and later broadcasts only redraw the header through setNaglowek. In
 * upowaznienie mode, checkbox taps reach checkHandler and amounts arrive through dialogs handled
 * by dialogMsgHandler2. All entries collect in _kolejneUpowaznienia, keyed by payment id, until
 * the mode is switched off from the menu, which writes them to the database.
 */
package els.android.asent.ActivityTask;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.ABase.FPrint;
import els.android.asent.Activity.APodgladHistoriaSplat;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.PlatnoscAdapter;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Dialog.DialogLayoutEditMax;
import els.android.asent.Helper.Dialog.DialogLayoutListKafelki;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogLayoutUpowaznienie;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.StanWspolpracy;
import els.android.asent.Helper.Enum.TransformataXML;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.Helper.PlatnoscKontrahenta;
import els.android.asent.Helper.PlatnoscKontrahentaLista;
import els.android.asent.Helper.PlatnoscKontrahentaNaleznosci;
import els.android.asent.Helper.RaportLayout;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.UpowaznienieDoNaleznosci;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * PrintThread, mLooperThread and _guidWydruku are not declared here and come from the FPrint base
 * class.
 */
public class FSzczegolyZadaniaPlatnosc extends FPrint{

    /**
     * Task GUID read from the arguments in onCreate. It is only used to ask the database whether
     * packaging must be paid for, when the selected handlowiec reports bezUstalaniaTrasowki.
     */
    private String _guidZadania;
    private boolean ostrzezenieUpowaznienie = true; // czy wyświetlic informację o upoważnieniu.
	private View _view;
	private FloatingActionButton _fab;
	private Menu _menu;
	/**
	 * Row position and payment id are stored by kwotaUpowaznienia while the single-row dialog is
	 * open, so that dialogMsgHandler2 knows which row the dialog result belongs to.
	 */
	private int _position;
	private int _idPlatnosci;		
	private Bundle dialogParams;
	private double _wartoscUpowaznienia;
	private Activity _aParent = null;
	/**
	 * When true, each reload attaches checkHandler to the row checkboxes, and the menu item shows
	 * the confirm title instead of the start title.
	 */
	private boolean _multiselectUpowaznienie = false;
    MenuItem _menuUpowaznienie;   
    MenuItem _menuTowary;
    MenuItem _menuOpakowania;
    /**
     * Both flags true shows every row. Turning either one off adds an SQL condition in
     * setNaleznoscFiltrWhere.
     */
    private boolean _naleznoscFiltrTowary = true;
    private boolean _naleznoscFiltrOpakowania = true;
    /**
     * SQL fragment passed to getPlatnosciKontrahenta. It is rebuilt from the two flags at the
     * start of every load.
     */
    private String _naleznoscFiltrWhere = "";
    /**
     * Adapter from the last load. setNaglowek, infoODzialaniuUpowaznien and the amount dialogs
     * read row values through it, so a load must have run before any of them.
     */
    PlatnoscAdapter platnoscAdapter;
    /**
     * Pending entries keyed by payment id, so a second entry for the same payment replaces the
     * first. The same table is handed to the adapter for display and is written to the database
     * only when the mode is switched off from the menu.
     */
    Hashtable<Integer, UpowaznienieDoNaleznosci> _kolejneUpowaznienia = new Hashtable<>();


    /**
     * The GUID travels in the arguments bundle, which the framework restores when it recreates the
     * fragment. onCreate reads it only from there, so the fragment must be created through this
     * method.
     */
    public static FSzczegolyZadaniaPlatnosc newInstance(String guidZadania) {
		FSzczegolyZadaniaPlatnosc fragment = new FSzczegolyZadaniaPlatnosc();
		
		Bundle args = new Bundle();
		args.putString("guidZadania", guidZadania);
		
		fragment.setArguments(args);
		return fragment;
	}	
	
    @Override 
	public void onAttach(Context activity) 
	{		
		// Keeps the context as parent when it is an Activity; otherwise it falls back to
		// getActivity().
		super.onAttach(activity);

		if(activity instanceof android.app.Activity){
			_aParent = (Activity)activity;
		}else{
			_aParent = getActivity();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);  			

		
		Bundle args = getArguments();
		_guidZadania = args.getString("guidZadania");


        // Initial filter code: 1 shows goods and packaging, 2 packaging only, 3 goods only. Any
        // other value leaves both flags at their initial true.
        int filtr_typu;


        // For a handlowiec with bezUstalaniaTrasowki, only goods are shown (3) unless the database
        // requires packaging to be paid for this task, in which case everything is shown (1).
        if(Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).bezUstalaniaTrasowki()){

            if(!DataBase.Instance().czyWymaganaSplataZaOpakowania(this._guidZadania))
                filtr_typu=3;
            else
                filtr_typu=1;
        }else {

            // Otherwise the code comes from the handler's NALEZNOSCI_KONTRAHENTA_RODZAJ setting,
            // and any exception while reading it falls back to 1.
            try {
                filtr_typu = DL_PHKU.Get_By_Numer(PHKU.NALEZNOSCI_KONTRAHENTA_RODZAJ.getCode(),  Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue();
            } catch (Exception e) {
                filtr_typu = 1;
            }
        }

        if(filtr_typu == 1){
            _naleznoscFiltrTowary = true;
            _naleznoscFiltrOpakowania = true;
        }else if(filtr_typu == 2){
            _naleznoscFiltrTowary = false;
            _naleznoscFiltrOpakowania = true;
        }else if(filtr_typu == 3){
            _naleznoscFiltrTowary = true;
            _naleznoscFiltrOpakowania = false;
        }

    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, 
			Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.szczegoly_zadania_platnosc, parent, false );

		// Row clicks open the payment history in both modes. Checkbox taps are handled separately
		// through checkHandler.
		ListView lv = (ListView) _view.findViewById(R.id.szczegZadPlat_LV);	
		lv.setOnItemClickListener(onListItemClick);	
		
		// Arms the one-time load. The receiver is created here but only registered in onResume.
		refreshOnce = true;				

		listener = new OsdwiezPlatnosciListener();

        return _view;
	}
	
	@Override	
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  
		inflater.inflate(R.menu.aszczegolyzadaniaplatnosc_menu, menu);  
		
		_menu = menu;
		_menuUpowaznienie = _menu.findItem(R.id.aszczegolyzadaniaplatnosc_miUpowaznienie);

        // If the menu is rebuilt while upowaznienie mode is already on, the item gets the confirm
        // title back.
        if (_multiselectUpowaznienie)
			_menuUpowaznienie.setTitle(getString(R.string.szczegolyZadaniaPlatnosc_miZatwierdzUpowaznienieOpis));

        _menuOpakowania = _menu.findItem(R.id.aszczegolyzadaniaplatnosc_miOpakowania);
        _menuTowary = _menu.findItem(R.id.aszczegolyzadaniaplatnosc_miTowary);

        Boolean obslugaOpakowan;

        // The packaging filter item is visible only when OBSLUGA_OPAKOWAN is above 0; a failed
        // read hides it.
        try {
            obslugaOpakowan = DL_PHKU.Get_By_Numer(PHKU.OBSLUGA_OPAKOWAN.getCode(),  Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() > 0;
        } catch (Exception e) {
            obslugaOpakowan = false;
        }

        _menuOpakowania.setVisible(obslugaOpakowan);

		// The upowaznienie item is hidden for a handler with IDKierowcy above 0 and in SmartB2B,
		// so neither can enter the mode from the menu.
		if(Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).IDKierowcy > 0)
			_menuUpowaznienie.setVisible(false);
		
		if(Wlasciwosci.Instance().czySmartB2B())
			_menuUpowaznienie.setVisible(false);

		_menu.findItem(R.id.aszczegolyzadaniaplatnosc_miPrint)
                .setVisible(Wlasciwosci.Instance().getWybranyHandlowiec(this.getActivity().getApplicationContext()).obslugaDrukarek());

        // Must run after the findItem calls above, because ustawIkonyAktywnaPasywna uses
        // _menuTowary and _menuOpakowania directly.
        ustawIkonyAktywnaPasywna();
    }  

    /**
     * Sets the active icon and bold text for a filter that is on, and the passive icon with plain
     * text for one that is off. It runs after every toggle so the menu mirrors the flags.
     */
    private void ustawIkonyAktywnaPasywna(){

        if (_naleznoscFiltrTowary) {
            _menuTowary.setIcon(R.drawable.ic_action_towary_wszystkie_aktywny);
            Tools.Instance().menuBOLDSet(_menuTowary);
        } else {
            _menuTowary.setIcon(R.drawable.ic_action_towary_wszystkie_pasywny);
            Tools.Instance().menuBOLDClear(_menuTowary);
        }

        if (_naleznoscFiltrOpakowania) {
            _menuOpakowania.setIcon(R.drawable.ic_action_opakowania_aktywny);
            Tools.Instance().menuBOLDSet(_menuOpakowania);
        } else {
            _menuOpakowania.setIcon(R.drawable.ic_action_opakowania_pasywny);
            Tools.Instance().menuBOLDClear(_menuOpakowania);
        }

    }

	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        if(item.getItemId() == R.id.aszczegolyzadaniaplatnosc_miUpowaznienie ){
			// First press enters the mode and starts the warning or choice flow. The second press
			// leaves the mode and saves the collected entries.
			_multiselectUpowaznienie = !_multiselectUpowaznienie;
			
			if(_multiselectUpowaznienie){
				item.setTitle(getString(R.string.szczegolyZadaniaPlatnosc_miZatwierdzUpowaznienieOpis));			
				infoODzialaniuUpowaznien();
			}else
			{
				item.setTitle(getString(R.string.szczegolyZadaniaPlatnosc_miUpowaznienieOpis));				
				// czyszczenie bazy
				DataBase.Instance().usunUpowaznienieDoNaleznosci();
				
				// wpisanie z tablicy
				Enumeration<UpowaznienieDoNaleznosci> en = _kolejneUpowaznienia.elements();
				while(en.hasMoreElements()){
					DataBase.Instance().dodajUpowaznienieDoNaleznosci(en.nextElement());					
				}
			}						
			// Reloads in both directions so that the rows gain or lose the checkbox handler.
			listPlatnosciLoadData();
        }else if(item.getItemId() == R.id.aszczegolyzadaniaplatnosc_miPrint ){

			// Builds the print model with the current time and one PlatnoscKontrahentaLista per
			// contractor group.
			PlatnoscKontrahentaNaleznosci	naleznosci = new PlatnoscKontrahentaNaleznosci();
			naleznosci.data = new Date(System.currentTimeMillis());
			naleznosci.platnoscKontrahentaLista = new ArrayList<PlatnoscKontrahentaLista>();
			
			PlatnoscKontrahentaLista     platnoscKontrahentaLista = null;
			ArrayList<PlatnoscKontrahenta> platnoscKontrahentaLista_platnosc = null;
			
			double sumaPrzeterminowanych=0.0;
			
			// A group starts whenever the trimmed symbol differs from the previous row's. The
			// symbol is read from the selected contractor on every row, so while the selection
			// stays the same all rows form a single group.
			String id_kontrahent_prev = "";
			for(int i=0;i<((ListView)_view.findViewById(R.id.szczegZadPlat_LV)).getAdapter().getCount();i++){
				Cursor cur  = (Cursor)((ListView)_view.findViewById(R.id.szczegZadPlat_LV)).getItemAtPosition(i);
				
				double suma = cur.getDouble(cur.getColumnIndex("pozostalo"));		
				
				String opis = cur.getString(cur.getColumnIndex("opis"));
				String dataPlatnosci = cur.getString(cur.getColumnIndex("dataplatnosci"));
				
				int spoznienie = cur.getInt(cur.getColumnIndex("spoznienie"));				
				
				String id_kontrahent = Wlasciwosci.Instance().getWybranyKontrahent().Symbol;			

				if(!id_kontrahent_prev.trim().equals(id_kontrahent.trim())){
					if(platnoscKontrahentaLista == null){
						platnoscKontrahentaLista = new PlatnoscKontrahentaLista();						
						platnoscKontrahentaLista = new PlatnoscKontrahentaLista();
						
						try{
							platnoscKontrahentaLista.symbolKontrahenta = id_kontrahent;
						}catch(Exception e){
							platnoscKontrahentaLista.symbolKontrahenta = "";
						}
						platnoscKontrahentaLista.nazwaKontrahenta ="";		
						
						platnoscKontrahentaLista_platnosc = new ArrayList<PlatnoscKontrahenta>();
					}else{						
						
						platnoscKontrahentaLista.platnosc = platnoscKontrahentaLista_platnosc;
						platnoscKontrahentaLista.sumaPrzeterminowanych = sumaPrzeterminowanych;
						naleznosci.platnoscKontrahentaLista.add(platnoscKontrahentaLista);
						
						platnoscKontrahentaLista = new PlatnoscKontrahentaLista();						
						platnoscKontrahentaLista = new PlatnoscKontrahentaLista();
						
						try{
						platnoscKontrahentaLista.symbolKontrahenta = id_kontrahent;
						}catch(Exception e){
							platnoscKontrahentaLista.symbolKontrahenta = "";
						}
						platnoscKontrahentaLista.nazwaKontrahenta ="";
						
						platnoscKontrahentaLista_platnosc = new ArrayList<PlatnoscKontrahenta>();						
					}	
					
					// Resets the overdue total at each group start, so every group carries only
					// its own overdue sum.
					sumaPrzeterminowanych = 0;
				}
				
				id_kontrahent_prev = id_kontrahent;
				
				
				PlatnoscKontrahenta platnoscKontrahenta = new PlatnoscKontrahenta();
				// Each printed row gets id 0, the document text from opis, the remaining amount,
				// the payment date and the delay.
				platnoscKontrahenta.id = 0;
				platnoscKontrahenta.numer = opis;
				platnoscKontrahenta.wartosc = suma;
				platnoscKontrahenta.dataPlatnosci = dataPlatnosci;
				platnoscKontrahenta.spoznienie = spoznienie;
										 
				platnoscKontrahentaLista_platnosc.add(platnoscKontrahenta);
				
				// Only rows with a positive delay count as overdue. For example, rows of 100
				// (spoznienie 5) and 40 (spoznienie 0) give an overdue total of 100.
				if(spoznienie > 0)
					sumaPrzeterminowanych += suma;
			}	
			
			// Closes the last group, which the loop leaves open; with no rows there is none.
			if (platnoscKontrahentaLista != null) {
			platnoscKontrahentaLista.platnosc = platnoscKontrahentaLista_platnosc;
			platnoscKontrahentaLista.sumaPrzeterminowanych = sumaPrzeterminowanych;
			naleznosci.platnoscKontrahentaLista.add(platnoscKontrahentaLista);
			}
			
			String xml = naleznosci.toPrint();
			
		    // The XML goes to a PrintThread together with the NIEZAPLACONE_DOKUMENTY
		    // transformation code, and threadHandler is the handler given to it.
		    new PrintThread(threadHandler, xml, TransformataXML.NIEZAPLACONE_DOKUMENTY.getCode()).Start();		
		    
		}else if(item.getItemId() == R.id.aszczegolyzadaniaplatnosc_miTowary ){
            // Flip, update icons, reload: the reload rebuilds the SQL fragment from the new flags.
            // With both filters off, the two conditions exclude each other and the list comes back
            // empty.
            _naleznoscFiltrTowary = !_naleznoscFiltrTowary;

            ustawIkonyAktywnaPasywna();

            listPlatnosciLoadData();
        }else if(item.getItemId() == R.id.aszczegolyzadaniaplatnosc_miOpakowania ){
            _naleznoscFiltrOpakowania = !_naleznoscFiltrOpakowania;

            ustawIkonyAktywnaPasywna();

            listPlatnosciLoadData();
        }else if(item.getItemId() == R.id.aszczegolyzadaniaplatnosc_miHelp) {
            // Opens the help screen on the NiezapłaconeDokumenty link; any failure to start it is
            // swallowed.
            try {
                Intent intent = new Intent(getActivity().getApplicationContext(), APomoc.class);
                intent.putExtra("link", Pomoc.NiezapłaconeDokumenty.getA());
                startActivity(intent);
            } catch (Exception e) {
                e.getMessage();
                e.getStackTrace().toString();
                String komunikat = "" + e.getCause().toString();
            }
        }

        return super.onOptionsItemSelected(item);   
    } 
	
	/**
	 * załadownie zawartości form dialog wybierający czy płatnośc ( forma)
	 *
	 */
	public void ustalForme(){	
		
		// A single tile row offers two choices with IDs 0 and 1. dialogMsgHandler2 acts only when
		// arg2 is 1, the same value as ID2 here, and then asks for a total amount.
		RaportLayout[] ttt = new RaportLayout[1];
		RaportLayout t1 = new RaportLayout();
		t1.ID1 = 0;
		t1.Symbol1 = "Wybór";
		t1.ID2 = 1;
		t1.Symbol2 = "Podaj kwotę";
		
		ttt[0] = t1; 

		FragmentManager fm = getFragmentManager();				
        DialogLayoutListKafelki r_dialogo = DialogLayoutListKafelki.newInstance("Wybierz formę", dialogMsgHandler2, "", ttt, DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_FORMA);
        // Not cancelable, so the dialog closes only through one of its buttons.
        r_dialogo.setCancelable(false);
        r_dialogo.show(fm,DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_FORMA.toString());
		
	}

	@Override                                                               
    public void onResume() {    
       super.onResume();

		// Registration is guarded by the flag so that it happens once per resume. It comes before
		// the broadcast below, so the receiver is in place when the refresh action is sent.
		if(!MyListenerIsRegistered){		                                                                                                                                                             
			getActivity().registerReceiver(listener, new IntentFilter(ASzczegolyZadania.actionPlatnoscRefresh));                          
			   MyListenerIsRegistered = true;                                                                                                       
		}                                                                                                                               
		
		// Re-arms the one-time load, so returning to the fragment re-reads the list rather than
		// only the header.
		refreshOnce = true;
		
        Intent intent = new Intent();
        intent.setAction(ASzczegolyZadania.actionPlatnoscRefresh);
        getActivity().sendBroadcast(intent);
	}

	@Override                                                               
    public void onPause() {
		super.onPause();
	
		// Unregistering clears the flag so that the next onResume registers again.
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		if(MyListenerIsRegistered){                                                                                                                                                                                                 
			getActivity().unregisterReceiver(listener);                               
			MyListenerIsRegistered = false;                                                                                         
		}                                                                                                                               
	}
	
	/**
	 * True after onCreateView and onResume; cleared by the receiver after the first load of the
	 * list.
	 */
	private boolean refreshOnce;
	private OsdwiezPlatnosciListener listener = null;                                                                                                        
    private Boolean MyListenerIsRegistered = false;    
	
    // receive message to refresh data (notyfikacje)                                                                             
   	protected class OsdwiezPlatnosciListener extends BroadcastReceiver{                                                                 
           @Override                                                           
           public void onReceive(Context context, Intent intent) { 			   
        	   // The first matching broadcast loads the list, which also draws the header. Every
        	   // broadcast then redraws the header, which relies on platnoscAdapter being set by a
        	   // load.
        	   if (intent.getAction().equals(ASzczegolyZadania.actionPlatnoscRefresh)) {                                                             
        		   if(refreshOnce){                                   
        			   listPlatnosciLoadData();                       
        			   refreshOnce = false;                               
        		   }
        		   
        		   setNaglowek();
        	   }        	                                                                                                                               
           }                                                                                                      
       } 
	
	/**
	 * Builds an entry from the row's id, idkontrahenta and remaining amount plus the given amount,
	 * notes and wymagany, and puts it in the table. An existing entry for the same payment id is
	 * replaced, and nothing reaches the database here.
	 */
	private void upowaznienie(int pozycja, double wartosc, String uwagi, int wymagany){
		
		Cursor cur  = (Cursor)((ListView)_view.findViewById(R.id.szczegZadPlat_LV)).getItemAtPosition(pozycja);
		
		double wartoscOryginalna = cur.getDouble(cur.getColumnIndex("pozostalo"));
		int id_platnosc = cur.getInt(cur.getColumnIndex("id"));
		int id_kontrahent = cur.getInt(cur.getColumnIndex("idkontrahenta"));
		
		UpowaznienieDoNaleznosci	naleznosc = new UpowaznienieDoNaleznosci();
		naleznosc.IDKontrahenta = id_kontrahent;
		naleznosc.IDPlatnosci = id_platnosc;
		naleznosc.Wartosc = wartoscOryginalna;
		naleznosc.WartoscUpowaznienia = wartosc;
		naleznosc.Uwagi = uwagi;
		naleznosc.Wymagany = wymagany;

		// zbieranie upoważnienia do tablicy
		_kolejneUpowaznienia.put(id_platnosc, naleznosc);

	}
	
	/**
	 * określanie kwoty do upoważnienia
	 */
	Handler checkHandler = new Handler() {
		@Override 
	    public void handleMessage(Message msg){
			if (msg.arg1 >= 0)
				kwotaUpowaznienia(msg.arg1);
		}};
		/**
		 * usuwa upoważnienie wybranej pozycji albo otwiera okno podania kwoty upoważnienia
		 * @param position pozycja na liście płatności
		 */
		private void kwotaUpowaznienia(int position) {
	
			Cursor cur  = (Cursor)((ListView)_view.findViewById(R.id.szczegZadPlat_LV)).getItemAtPosition(position);
			
			double wartosc = cur.getDouble(cur.getColumnIndex("pozostalo"));
			double kwota = cur.getDouble(cur.getColumnIndex("upowaznienie"));
			String uwagi = cur.getString(cur.getColumnIndex("upowaznienieuwagi"));
			String opis = cur.getString(cur.getColumnIndex("opisztypem"));
			int wymagany = cur.getInt(cur.getColumnIndex("upowaznieniewymagany"));
			_idPlatnosci = cur.getInt(cur.getColumnIndex("id"));
			_position = position;
			
			
			if(_kolejneUpowaznienia.containsKey(_idPlatnosci)){
				_kolejneUpowaznienia.remove(_idPlatnosci);
				listPlatnosciLoadData();
			}else{			
				dialogParams = new Bundle();
				dialogParams.putDouble("maxUpowaznienie", wartosc);
				dialogParams.putString("opis", opis);
				dialogParams.putDouble("upowaznienie", kwota);		
				dialogParams.putString("uwagi", uwagi);		
				dialogParams.putInt("wymagany", wymagany);		

				FragmentManager fm = getFragmentManager();				
				DialogLayoutUpowaznienie dialoLU = DialogLayoutUpowaznienie.newInstance(getString(R.string.szczegolyZadaniaPlatnosc_upowaznienie_tytul), dialogMsgHandler2, dialogParams, DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_UPOWAZNIENIE);
				dialoLU.show(fm,DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_UPOWAZNIENIE.toString());			
			}
		}	
	
	/**
	 * obsługa wyników okien dialogowych upoważnień
	 */
	protected Handler dialogMsgHandler2 = new Handler() {
		@Override 
	    public void handleMessage(Message msg){
			
			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ",msg.what, msg.arg1, msg.arg2));
			
			// Single-row dialog result: the yes button stores an entry for _position, and any
			// other button drops the entry for _idPlatnosci. The list reloads either way so the
			// checkbox matches the table.
			if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_UPOWAZNIENIE.getCode()){
				if(msg.arg1 == DialogResult.BTN_YES.getCode()){
					Bundle b = msg.getData();
					
					double wartosc = b.getDouble(DialogResult.PLATNOSC_UPOWAZNIENIE_WARTOSC.toString());
					String uwagi = b.getString(DialogResult.PLATNOSC_UPOWAZNIENIE_UWAGI.toString());
					int wymagany = b.getInt(DialogResult.PLATNOSC_UPOWAZNIENIE_WYMAGANY.toString());
					
					_wartoscUpowaznienia = wartosc;
					upowaznienie(_position, _wartoscUpowaznienia, uwagi, wymagany);
					
				}else{
					if(_kolejneUpowaznienia.containsKey(_idPlatnosci))
						_kolejneUpowaznienia.remove(_idPlatnosci);						
				}
				
				listPlatnosciLoadData();
			}else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_FORMA.getCode()){
				// Only the yes button with arg2 1 continues. The maximum offered is the sum of
				// positive remaining amounts; for example, 100, -20 and 30 give 130. Negative rows
				// are left out.
				if(msg.arg1 == DialogResult.BTN_YES.getCode()){
					if((msg.arg2 != 0) && (msg.arg2 == 1)){
						// podawanie kwoty
						double kwotaMaksymalna = 0;
						for(int i=0;i<platnoscAdapter.getCount();i++){
							Cursor cur  = platnoscAdapter.getCursor();
							double pozostalo = platnoscAdapter.getDouble(cur,"pozostalo", i);				
							if(pozostalo > 0)
								kwotaMaksymalna+= pozostalo;
						}
						
						
						Bundle param = new Bundle();
						param.putString("opis", "Wpr wartosc");
						param.putString("opismax", "Max: " + new DecimalFormat("###,###,###.##").format(kwotaMaksymalna));
						param.putDouble("max",  Tools.round(kwotaMaksymalna));
						param.putDouble("current", -1);
		
						FragmentManager fm = getFragmentManager();	
						DialogLayoutEditMax dialogCP = DialogLayoutEditMax.newInstance(getString(R.string.platnosc_miPodajKwoteOpis), dialogMsgHandler2, param, DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_FORMA_KWOTA);
						dialogCP.show(fm,DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_FORMA_KWOTA.toString());
						
					}
				}
			}else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_FORMA_KWOTA.getCode()){
				// akceptacja podania kwoty
				if(msg.arg1 == DialogResult.BTN_YES.getCode()){
					double cena = -1;
					
					if(msg.arg1 == DialogResult.BTN_YES.getCode()){
						try{
							Bundle bundle = msg.getData();
							cena = bundle.getDouble(DialogResult.EDIT_MAX.toString());
							cena = Tools.round(cena);						
						}catch(Exception e){}
					}else if(msg.arg1 == DialogResult.BTN_NO.getCode()){
						cena = 0;
					}
					
					// upoważnienie do faktur
					if(cena >= 0){
						
						// Spreads the amount over the rows in list order, giving each row at most
						// its remaining amount. For example, 150 over rows of 100, 80 and 30 gives
						// 100 and then 50, leaves 0 for the third row, and skips it.
						double przeliczeniaKwoty = cena;
						
						for(int i=0;i<platnoscAdapter.getCount();i++){
							Cursor cur  = (Cursor)((ListView)_view.findViewById(R.id.szczegZadPlat_LV)).getItemAtPosition(i);
							
							int id_platnosc = cur.getInt(cur.getColumnIndex("id"));
							double przeliczeniaKwotyDoFaktury = cur.getDouble(cur.getColumnIndex("pozostalo"));
							
							// kwota przypisana do faktury nie przekracza pozostałej do rozdzielenia
							if(!(przeliczeniaKwoty > przeliczeniaKwotyDoFaktury))
								przeliczeniaKwotyDoFaktury = przeliczeniaKwoty;
							
							if(przeliczeniaKwotyDoFaktury > 0){
								
								// Any earlier entry for a row that receives a share is replaced.
								// Rows that receive 0, or have a negative remaining amount, keep
								// whatever entry they already had.
								if(_kolejneUpowaznienia.containsKey(id_platnosc))
									_kolejneUpowaznienia.remove(id_platnosc);						
								
								upowaznienie(i, przeliczeniaKwotyDoFaktury, "", 0);	
								
								przeliczeniaKwoty = przeliczeniaKwoty - przeliczeniaKwotyDoFaktury;
							}
						}						
					}					
					
					listPlatnosciLoadData();
					
				}
			}else if(msg.what == DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_INFO_UPOWAZNIENIE.getCode()){
				// Warning dialog: yes moves on to the choice of form. No leaves upowaznienie mode,
				// restores the start title and reloads the list without checkboxes.
				if(msg.arg1 == DialogResult.BTN_YES.getCode()){
					ustalForme();
				}else if(msg.arg1 == DialogResult.BTN_NO.getCode()){
					_multiselectUpowaznienie = !_multiselectUpowaznienie;
					_menuUpowaznienie.setTitle(getString(R.string.szczegolyZadaniaPlatnosc_miUpowaznienieOpis));
					listPlatnosciLoadData();
				}
			}
		}
	};


	/**
	 * Rebuilds the filter, queries the selected contractor's payments with it, and binds a new
	 * PlatnoscAdapter to the list.
	 */
	private void listPlatnosciLoadData(){
		try{
			setNaleznoscFiltrWhere();
			
			Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc listPlatnosciLoadData() 1");
			Cursor cur = DataBase.Instance().getPlatnosciKontrahenta(Wlasciwosci.Instance().getWybranyKontrahent().ID, _naleznoscFiltrWhere);
            Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc listPlatnosciLoadData() 2");
            
			// from and to are matched by index, ten entries each, so a column and its view must be
			// added or removed at the same position in both arrays.
			String[] from = new String[] {"datarok", "datamiesiac", "datadzien", "dataplatnoscirok", "dataplatnoscimiesiac", "dataplatnoscidzien", "opisztypem", "pozostalo", "spoznienie", "upowaznienie"};

			
			int[] to = new int[] {R.id.naleznosc_list_base_dataRok,R.id.naleznosc_list_base_dataMiesiac,R.id.naleznosc_list_base_dataDzien, R.id.naleznosc_list_base_dataPlatnosciRok,R.id.naleznosc_list_base_dataPlatnosciMiesiac,R.id.naleznosc_list_base_dataPlatnosciDzien,R.id.naleznosc_list_base_nazwa,R.id.naleznosc_list_base_wartosc,R.id.naleznosc_list_base_ilePrzeterminowane,R.id.naleznosc_list_base_splata};
	
			// pozostalo shows two fixed decimals without grouping, so 1234.5 prints as 1234.50.
			// upowaznienie uses DecimalFormatExtender with a grouping pattern.
			final Hashtable<String,java.text.Format> formaty =  new Hashtable<String,java.text.Format>() {
	            {
	                put("pozostalo", new java.text.DecimalFormat("#0.00"));
	                put("upowaznienie", new DecimalFormatExtender("#,##0.00"));
	            }
	        };
	
	        Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc listPlatnosciLoadData() display 3");
	        // Maps the three payment-date views to czerwony. The map goes to the adapter together
	        // with the naleznosc_list_base_kolor view and the index of the opis column.
	        Hashtable<Integer, Integer> kolory = new Hashtable<Integer, Integer>();
			kolory.put(R.id.naleznosc_list_base_dataPlatnosciRok, R.color.czerwony);
			kolory.put(R.id.naleznosc_list_base_dataPlatnosciMiesiac, R.color.czerwony);
			kolory.put(R.id.naleznosc_list_base_dataPlatnosciDzien, R.color.czerwony);
            Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc listPlatnosciLoadData() display 3.1");
	

            // Hands the cursor to the activity's managed-cursor lifecycle instead of closing it
            // here.
            getActivity().startManagingCursor(cur);
	
	        Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc listPlatnosciLoadData() display 3.2");
	        
	        Hashtable<Integer,Handler> p_handlerHashtable = null;
	        
	        // The checkbox handler is supplied only in upowaznienie mode; otherwise the adapter
	        // receives null.
	        if(_multiselectUpowaznienie){
	        	p_handlerHashtable =  new Hashtable<Integer,Handler>(){{
	                    put(new Integer(R.id.naleznosc_list_base_check), checkHandler);
	                }};
	        }
	        
	        Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc listPlatnosciLoadData() display 3.3");
	        // The two condition labels are set only when the query returned at least one row.
	        if(cur.moveToFirst()){
	        	((TextView)_view.findViewById(R.id.szczegZadPlat_warunek1)).setText("w1");
	        	((TextView)_view.findViewById(R.id.szczegZadPlat_warunek2)).setText("w2");	        
	        }
	        

	    	Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc listPlatnosciLoadData() 4");

	    	try{
                // The adapter also receives _kolejneUpowaznienia, so pending entries are visible
                // before they are saved.
                platnoscAdapter =
                new PlatnoscAdapter(getActivity(), cur,  from, to, R.layout.szczegoly_zadania_platnosc_list, R.id.naleznosc_list_base_kolor, kolory, cur.getColumnIndex("opis"), formaty, null, p_handlerHashtable, _kolejneUpowaznienia);
                    
		        ((ListView) getActivity().findViewById(R.id.szczegZadPlat_LV)).setAdapter(platnoscAdapter);
	        }catch(Exception e){
	            e.getMessage();
	            e.getStackTrace().toString();
	        }


	    	Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc listPlatnosciLoadData() 5");
			
			setNaglowek();
			

	    	Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc listPlatnosciLoadData() 6");
	        
		}catch(SQLException sqle){
			throw sqle;			
		}
	}
	/**
	 * nagłówek zawierający liczby dotyczące płatnośc dla odbiorcy
	 */
	private void setNaglowek(){
        Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc setNaglowek() 1");
		((TextView)_view.findViewById(R.id.szczegZadPlat_kredyt)).setText(String.format("Kredyt: %.2f", Wlasciwosci.Instance().getWybranyKontrahent().DopuszczalnyKredyt));
        Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc setNaglowek() 2");



        double[] sumy = {0,0};
        double sumaPrzeterminowane = 0;
        double wartosc = 0;	
        double kolor = 0;

        // Totals the remaining amounts, and separately those with a positive spoznienie. For
        // example, 100 with spoznienie 3 and 50 with 0 give 150 in total and 100 overdue.
        for(int i=0;i<platnoscAdapter.getCount();i++){
            Cursor cur  = platnoscAdapter.getCursor();

            wartosc = platnoscAdapter.getDouble(cur,"pozostalo", i);				
            kolor = platnoscAdapter.getDouble(cur,"spoznienie", i);


            if(kolor > 0)
                sumaPrzeterminowane+= wartosc;

            sumy[0] += wartosc; 		
        }
        Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc setNaglowek() 3");
        ((TextView)_view.findViewById(R.id.szczegZadPlat_sumaPlatnosci)).setText(new DecimalFormat("###,###,###.##").format(sumy[0]));
        ((TextView)_view.findViewById(R.id.szczegZadPlat_sumaPlatPrzeterminowane)).setText(new DecimalFormat("###,###,###.##").format(sumaPrzeterminowane));

        // Rows from getBlokadyWykorzystanie fill the second header list across ten target views; a
        // failure to bind them is logged through RawFile instead of being thrown.
        ArrayList mylistT = DataBase.Instance().getBlokadyWykorzystanie(Wlasciwosci.Instance().getWybranyKontrahent(), new Hashtable<>());


        int[] to = new int[] {R.id.szczegZadPlatNag_tv01,R.id.szczegZadPlatNag_tv02,R.id.szczegZadPlatNag_tv03,
                R.id.szczegZadPlatNag_tv04,R.id.szczegZadPlatNag_tv05,
                R.id.szczegZadPlatNag_tv06,R.id.szczegZadPlatNag_tv07,
                R.id.szczegZadPlatNag_tv08,R.id.szczegZadPlatNag_tv09,R.id.szczegZadPlatNag_tv00};

        Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc setNaglowek() 4");

        try{
            SelectedBaseAdapter adapterBase = new SelectedBaseAdapter(getActivity(), mylistT, null, to, R.layout.szczegoly_zadania_platnosc_nag_list);

            ((ListView) _view.findViewById(R.id.szczegZadPlat_nag_list)).setAdapter(adapterBase);
        }catch(Exception e){
            new RawFile().zapamietajBlad(getActivity().getApplicationContext(), Debug.DEBUG_TAG_INFO, this.toString(), e) ;
        }

        Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc setNaglowek() 5");


        // stan współpracy z kontrahentem
        boolean obslugaStanuWspolpracy = false;
        try {
            // The cooperation-state section is shown only when OBSLUGA_STAN_WSPOLPRACY is above 0
            // and not in SmartB2B; a failed read hides it.
            obslugaStanuWspolpracy = DL_PHKU.Get_By_Numer(PHKU.OBSLUGA_STAN_WSPOLPRACY.getCode(),  Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() > 0;
        } catch (Exception e) {
            obslugaStanuWspolpracy = false;
        }
        
        if(Wlasciwosci.Instance().czySmartB2B()) obslugaStanuWspolpracy = false;

        LinearLayout ll_tv = (LinearLayout) _view.findViewById(R.id.kontrahent_dane_lista_platnosci_stanwspolpracy_ll);
        if(obslugaStanuWspolpracy){
        	ll_tv.setVisibility(LinearLayout.VISIBLE);
            TextView tvzmiana = (TextView)_view.findViewById(R.id.kontrahent_dane_lista_platnosci_stanwspolpracy);
            String stanWspolpracy = "";
			tvzmiana.setText(stanWspolpracy);
            
            StanWspolpracy[] stany = StanWspolpracy.values();
            
            // Picks the enum value whose code equals the contractor's StanWspolpracy and shows its
            // toString text, in red for ZABLOKOWANA. When no code matches, the text stays empty.
            for(StanWspolpracy stan : stany){
            	if(Wlasciwosci.Instance().getWybranyKontrahent().StanWspolpracy == stan.getCode()){
            		if(stan == StanWspolpracy.ZABLOKOWANA)
            			tvzmiana.setTextColor(Color.RED);
            		
            		stanWspolpracy = stan.toString();
            		tvzmiana.setText(stanWspolpracy);
            	}	
            }
        }else ll_tv.setVisibility(LinearLayout.GONE);
        
        
        // wyświetlanie średnich wartości i dni zwłoki.
        double sredni = Wlasciwosci.Instance().getWybranyKontrahent().SredniaIloscDniSpoznienia + Wlasciwosci.Instance().getWybranyKontrahent().SredniaWartoscZalegania;
        
        LinearLayout ll = (LinearLayout) _view.findViewById(R.id.kontrahent_dane_lista_platnosci_srednie_ll);
        if(sredni > 0){
        	ll.setVisibility(LinearLayout.VISIBLE);
        	((TextView)_view.findViewById(R.id.kontrahent_dane_lista_platnosci_sredniedni)).setText(String.format("%.0f", Wlasciwosci.Instance().getWybranyKontrahent().SredniaIloscDniSpoznienia));
        	((TextView)_view.findViewById(R.id.kontrahent_dane_lista_platnosci_sredniewartosc)).setText(String.format("%.2f", Wlasciwosci.Instance().getWybranyKontrahent().SredniaWartoscZalegania));
        }else
        	ll.setVisibility(LinearLayout.GONE);
        
        Debug.Debug(Debug.DEBUG_TAG_FSZCZEGZADPLATNOSC, "FSzczegolyZadaniaPlatnosc setNaglowek() 6");
        
	}

    /**
     * komunikat o zasadach działania upoważnienia nad fakturami
     */
    public void infoODzialaniuUpowaznien(){
    	// w systemie smart b2b bez informacji
    	if(!Wlasciwosci.Instance().czySmartB2B()){
	    	if(ostrzezenieUpowaznienie == true){
	    		
	        	
				boolean istnieniePrzeterminowanych = false;
				Cursor cur  = platnoscAdapter.getCursor();
				for(int i=0;i<platnoscAdapter.getCount();i++){
					
					// weryfikacja czy wprowadzone upoważnienia są 0 
					// wartosc upoważnienia pobierana ze statusu upoważnienia
					double wartosc = platnoscAdapter.getDouble(cur,"upowaznieniestan",i);	
	
					double suma = platnoscAdapter.getDouble(cur,"kolor",i);

					// A row triggers the warning when kolor is positive and upowaznieniestan
					// truncates to 0. For example, 0.6 counts as 0.
					if((suma > 0) && ((int)wartosc == 0)){
						istnieniePrzeterminowanych = true;
						break;
					}
				}
				
				if(istnieniePrzeterminowanych){
					FragmentManager fm = getFragmentManager();
					
					// The yes and no buttons of this dialog come back in the
					// SZCZEGOLY_ZADANIA_PLATNOSC_INFO_UPOWAZNIENIE branch of dialogMsgHandler2.
					DialogLayoutSimple r_dialogo = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler2, getResources().getString(R.string.szczegolyZadaniaPlatnosc_info_upowaznienie), true ,true ,false, DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_INFO_UPOWAZNIENIE);				
			    	r_dialogo.show(fm,DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_INFO_UPOWAZNIENIE.toString());
				}
				else{
					ustalForme();
				}		   
	    		
		        // Cleared whether or not the warning was shown, so the check runs only once.
		        ostrzezenieUpowaznienie = false;  
	    	}else{
	    		ustalForme();
	    	}
    	}
    	else{
    		ustalForme();
    	}
    }


	/**
	 * przygotowanie zawartości filtru do SQL
	 */
	private void setNaleznoscFiltrWhere(){
		// Each condition starts with "and" and is passed as-is to getPlatnosciKontrahenta. With
		// packaging off, only p.typ 0 rows remain; with goods off, only rows with another p.typ
		// remain.
		_naleznoscFiltrWhere = "";
		
		if(!_naleznoscFiltrOpakowania){
			_naleznoscFiltrWhere += " and p.typ = 0 ";
		}
		
		if(!_naleznoscFiltrTowary){
			_naleznoscFiltrWhere += " and p.typ <> 0 ";
		}		
	}

    public AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Passes the document id, number, operation description and payment term from the row,
            // plus the selected contractor's ID, to the payment history screen.
            Cursor cur  = (Cursor)((ListView)parent).getItemAtPosition(position);

            int idDokuemntu = cur.getInt(cur.getColumnIndex("id"));
            String numerDokuemntu = cur.getString(cur.getColumnIndex("opis"));
            String rodzajOperacjiOpis = cur.getString(cur.getColumnIndex("rodzajoperacjiopis"));
            int terminPlatnosci = cur.getInt(cur.getColumnIndex("terminplatnosci"));
            Intent kontrahenci = new Intent(getActivity().getApplicationContext(), APodgladHistoriaSplat.class);

            kontrahenci.putExtra("idDokumentu", idDokuemntu);
            kontrahenci.putExtra("numerDokumentu", numerDokuemntu);
            kontrahenci.putExtra("idKontrahenta",  Wlasciwosci.Instance().getWybranyKontrahent().ID);
            kontrahenci.putExtra("rodzajOperacjiOpis",  rodzajOperacjiOpis);
            kontrahenci.putExtra("terminPlatnosci",  terminPlatnosci);

            startActivity(kontrahenci);
        }
    };


    /**
     * Receives codes 10000 to 10005 from printing. Codes 10001, 10002, 10003 and 10005 go on
     * unchanged to mLooperThread's handler, and other codes are ignored.
     */
    private Handler threadHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 10000:

                    // Looks up the transformation stored under _guidWydruku. A non-empty CSS sends
                    // 10000 straight on; otherwise 10004 is scheduled after the configured delay.
                    PHTransformata pharmcyTransformata = Wlasciwosci.Instance().getWydrukXSLT(_guidWydruku);

                    // bez arkusza CSS wydruk jest kończony z opóźnieniem
                    if(pharmcyTransformata != null && pharmcyTransformata.CSS != null && pharmcyTransformata.CSS.trim().length() > 0) {
                        mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                        break;
                    }

                    threadHandler.sendEmptyMessageDelayed(10004, Wlasciwosci.Instance().getPotwierdzenieWydrukuOpoznienie());
                    break;
                case 10001:
                    mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                    break;
                case 10002:
                    mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                    break;
                case 10003:
                    mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                    break;
                case 10004:
                    // The delayed 10004 is forwarded as 10003, so mLooperThread receives the same
                    // code as on the direct path.
                    mLooperThread.threadHandler.sendEmptyMessage(10003);
                    break;
                case 10005:
                    mLooperThread.threadHandler.sendEmptyMessage(msg.what);

                    break;
                default:
                    break;
            }
        }
    };
}
