/*
 * Shows and edits the selected contractor's details inside a task screen, as a fragment with seven
 * switchable panels: master data, concessions, contacts, packaging, own notes, collection notes
 * and promotional materials. Options-menu selections call widocznoscLayout to show one panel and
 * record the choice in _lastUsedMenuItem, which then decides what the floating button starts.
 * Dialogs report back through the single dialogMsgHandler, keyed by DialogMessage codes, and child
 * activities report through onActivityResult, keyed by request codes; both paths write through
 * DataBase and reload the affected list. Contractor data is read from the shared Wlasciwosci
 * selection, and per-salesperson PHKU parameters decide which menu items and fields appear.
 */
package els.android.asent.ActivityTask;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityOrder.AEdycjaUwagaNotatka;
import els.android.asent.ActivityReport.ADynamiczny;
import els.android.asent.Adapter.MultiselectKoncesjaAdapter;
import els.android.asent.Adapter.NotatkaAdapter;
import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutEdit;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutListKafelki;
import els.android.asent.Helper.Dialog.DialogLayoutNotatka;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.MaterialyPromocyjne;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajNotatka;
import els.android.asent.Helper.Enum.StanWspolpracy;
import els.android.asent.Helper.Koncesja;
import els.android.asent.Helper.Kontakt;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.KontrahentInfo;
import els.android.asent.Helper.Notatka;
import els.android.asent.Helper.PHDopuszczalneFormyPlatnosci;
import els.android.asent.Helper.PHTypyDokumentowKontrahenta;
import els.android.asent.Helper.Raport;
import els.android.asent.Helper.RaportLayout;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Relies on the hosting activity for broadcast registration through _aParent, and on that activity
 * being an ASzczegolyZadania when the visit is removed. Most loaders look up views in _view, so
 * they may run only after onCreateView has inflated it.
 */
public class FSzczegolyZadaniaDane extends Fragment {
	static final int DELTA = 50;
	private FloatingActionButton _fab;
	/**
	 * Task identifier read from the fragment arguments in onCreate. It decides whether the visit
	 * may be removed and is handed back to the activity when it is.
	 */
	private String _guidZadania;
	private MenuItem _miDane;
	private MenuItem _miKoncesja;
	private MenuItem _miEdytujDane;
	private MenuItem _miEdytujKoncesje;
	private MenuItem _miWyborKoncesjiZatwierdz;
	private MenuItem _miWyborKoncesjiAnuluj;
	private MenuItem _miKontakt;
	private MenuItem _miOpakowanie;
	private MenuItem _miNotatkaWlasna;
	private MenuItem _miNotatkaWindykacja;
	private MenuItem _miMatPromo;
	private MenuItem _miRaport;
	private MenuItem _miOverflow;
	private MenuItem _miPobierzGPS;
	/**
	 * Request codes must stay distinct because onActivityResult switches on them.
	 */
	private final int KONTRAHENT_MODYFIKACJA_ACTIVITY_CODE = 0;
	private final int KONTAKT_DODAJ_ACTIVITY_CODE = 10;
	private final int KONCESJA_DODAJ_ACTIVITY_CODE = 20;
	private final int MATPROMO_ROZLICZ_ACTIVITY_CODE = 30;
	private final int KONTAKTY_ACTIVITY_CODE = 1;
	private final int DIALOG_UWAGA = 100;
	/**
	 * True while master-data edit mode is on. In this mode the phone, email, WWW and notes rows
	 * open an editor instead of calling, mailing or browsing, and kolorPolEdytowalnych_dane
	 * changes their border.
	 */
	private boolean _edycjaDanych = false;
	/**
	 * True while the concessions panel is in edit mode. listKoncesjaLoadData reads it to choose
	 * between a read-only list, single-tap editing and multi-select.
	 */
	private boolean _edycjaKoncesji = false;
	/**
	 * Report choices, rebuilt on every report menu selection. Each Slownik holds the report name
	 * as Symbol and the report's ID.
	 */
	private ArrayList<Slownik> _raportItems = new ArrayList<Slownik>();

	/**
	 * Menu ID of the panel or mode chosen last. The floating button's click handler and the search
	 * item's visibility both branch on it, so every path that shows a panel must also set it.
	 */
	private int _lastUsedMenuItem = 0;
	/**
	 * ID of the own note waiting for delete confirmation. notatkaDELHandler sets it before the
	 * dialog opens, and dialogMsgHandler reads it when YES comes back.
	 */
	private int _notatkaWlasnaId = 0;
	/**
	 * 1 when the concessions list uses check boxes with confirm and cancel menu items, 0
	 * otherwise. It is recomputed on every listKoncesjaLoadData call.
	 */
	private int _multiselectKoncesja = 0;
	
	/**
	 * Hosting activity, captured in onAttach. It serves as the context for receivers, GPS lookups,
	 * maps and adapters.
	 */
	private Activity _aParent = null;

    /**
     * Receiver for the activity's own-notes broadcast. Each onCreateView replaces it with a new
     * instance.
     */
    private NotatkiKontrahentaListener listener = null;
	/**
	 * Guards registerReceiver and unregisterReceiver so the receiver is registered at most once
	 * between onResume and onPause. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private Boolean _broadcastListenerIsRegistered = false;

	/**
	 * Position proposed by the GPS dialog, as [latitude, longitude]. It is filled when the compute
	 * step is confirmed and read when the save step is confirmed, so it carries state between the
	 * two dialogs. It is set back to null when the save dialog is answered or the compute dialog
	 * is declined.
	 */
	ArrayList<Double> _latlong = null;
	
	/**
	 * Switches to the own-notes panel when the activity broadcasts
	 * ASzczegolyZadania.actionNotatkiKontrahenta; any other action is ignored.
	 */
	protected class NotatkiKontrahentaListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	
            if( intent.getAction().equals( ASzczegolyZadania.actionNotatkiKontrahenta ) ) {
            	notatkiKontrahenta();
            }
        }
    }

	/**
	 * Stores the task identifier in the fragment arguments, so the value survives the framework
	 * recreating the fragment. onCreate reads it back under the same key.
	 */
	public static FSzczegolyZadaniaDane newInstance( String guidZadania )
	{
		FSzczegolyZadaniaDane f = new FSzczegolyZadaniaDane();

		Bundle args = new Bundle();
		args.putString( "guidZadania", guidZadania );
		f.setArguments( args );

		return f;
	}
	
	@Override
	public void onAttach(Context context) {
	    super.onAttach(context);

	    // The context given to onAttach is normally the activity; otherwise the fragment asks for
	    // its activity instead.
	    if (context instanceof Activity){
	    	_aParent =(Activity) context;
	    }
	    else {
	    	_aParent = this.getActivity();
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the framework never invokes onCreateOptionsMenu or
		// onOptionsItemSelected for this fragment.
		setHasOptionsMenu( true );
		_guidZadania = getArguments().getString("guidZadania");
	}
	
	private View _view = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated before anything else because every loader below looks up its
		// views in _view.
		_view = inflater.inflate( R.layout.szczegoly_zadania_dane, container, false );
		
		setupFab();
		
		// Each loader fills one panel from the database for the selected contractor. All panels
		// are filled now, although only the master data panel is shown.
		wczytajDaneKontrahenta();
		listKoncesjaLoadData();
		listOpakowanieLoadData();
		wczytajKontakty();
		listNotatkaWlasnaLoadData();
		listNotatkaWindykacjaLoadData();
		listMatPromoLoadData();
		// 0 is View.VISIBLE and 8 is View.GONE, so this call shows only the master data panel.
		widocznoscLayout( 0, 8, 8, 8, 8, 8, 8 );
		_lastUsedMenuItem = R.id.aszczegolyzadaniadane_miDane;
		
        // The receiver is registered here and again in onResume; the flag turns the second attempt
        // into a no-op.
        listener = new NotatkiKontrahentaListener();
		if (!_broadcastListenerIsRegistered) {
			_aParent.registerReceiver( listener, new IntentFilter( ASzczegolyZadania.actionNotatkiKontrahenta ) );
			_broadcastListenerIsRegistered = true;
		}

		return _view;
	}
	
	/**
	 * Connects the floating button to lfabHandler and hides it until the user picks a panel that
	 * uses it: contacts, own notes, promotional materials or concession editing.
	 */
	private void  setupFab() {
		_fab = (FloatingActionButton)_view.findViewById( R.id.fab );
        if ( _fab != null ) {
        	_fab.setOnClickListener(lfabHandler);
    	}
        _fab.setVisibility( View.GONE );
	}
	
	/**
	 * Single click handler for the floating button. Several of its branches open screens whose
	 * results come back through onActivityResult.
	 */
	View.OnClickListener lfabHandler = new View.OnClickListener() {
		public void onClick( View v ) {

			// The action depends on the panel chosen last from the menu: add a contact, write a
			// new own note, add a concession, or choose a promotional-material operation.
			if( _lastUsedMenuItem == R.id.aszczegolyzadaniadane_miKontakt ) {
				try {
					Intent intent = new Intent( getActivity(), ASzczegolyZadaniaDaneKontaktDodaj.class );
					startActivityForResult( intent, KONTAKT_DODAJ_ACTIVITY_CODE );
				} catch( Exception ex ) {
					String errMessage = "ASzczegolyZadaniaDaneKontaktDodaj.class: " + ex.getMessage() + (ex.getStackTrace() != null ? "; " + ex.getStackTrace().toString() : "; -") + (ex.getCause() != null ? "; " + ex.getCause().toString() : "; -");
				}
			}
			
			if( _lastUsedMenuItem == R.id.aszczegolyzadaniadane_miNotatkiWlasne ) {
				
				FragmentManager fm = getFragmentManager();
		        // Note ID 0 tells dialogMsgHandler that the result is a new note, not an edit.
		        DialogLayoutNotatka dlg = DialogLayoutNotatka.newInstance( dialogMsgHandler, 0, true, true, false, DialogMessage.NOTATKAWLASNAEDYCJA );
		        dlg.show( fm, DialogMessage.NOTATKAWLASNAEDYCJA.toString() );
			}
			
			// Reached only in concession edit mode. The add screen opens without concession IDs;
			// editing passes them under idKoncesji.
			if( _lastUsedMenuItem == R.id.aszczegolyzadaniadane_miEdytujKoncesje ) {
				try {
					Intent intent = new Intent( getActivity(), ASzczegolyZadaniaDaneKoncesjaDodaj.class );
					startActivityForResult( intent, KONCESJA_DODAJ_ACTIVITY_CODE );
				} catch( Exception ex ) {
					String errMessage = "ASzczegolyZadaniaDaneKoncesjaDodaj.class: " + ex.getMessage() + (ex.getStackTrace() != null ? "; " + ex.getStackTrace().toString() : "; -") + (ex.getCause() != null ? "; " + ex.getCause().toString() : "; -");
				}
			}
			
			if( _lastUsedMenuItem == R.id.aszczegolyzadaniadane_miMatPromo ) {
					
					// The stock list is reloaded first, so the panel is current before the user
					// picks an operation.
					listMatPromoLoadData();
					// Builds one tile row with two choices. The chosen code comes back in msg.arg2
					// of the SZCZEGOLY_ZADANIA_DANE_MATPROMO_OPERACJA message.
					RaportLayout[] layout = new RaportLayout[1];
					RaportLayout tmp = new RaportLayout();  
					tmp.ID1 = MaterialyPromocyjne.PRZEKAZANIE.getCode();  
					tmp.Symbol1 = "Przekazanie";  
					tmp.ID2 = MaterialyPromocyjne.ZWROT.getCode();  
					tmp.Symbol2 = "Zwrot";  
					layout[0] = tmp;
					
					FragmentManager fm = getFragmentManager();

					DialogLayoutListKafelki dlg = DialogLayoutListKafelki.newInstance( getString( R.string.szczegolyZadaniaDane_miMatPromoOpis ), dialogMsgHandler, "" , layout, DialogMessage.SZCZEGOLY_ZADANIA_DANE_MATPROMO_OPERACJA);
					// Not cancelable, so the dialog closes only through its own buttons.
					dlg.setCancelable(false);
					dlg.show( fm, DialogMessage.SZCZEGOLY_ZADANIA_DANE_MATPROMO_OPERACJA.toString());			
			}
		}
	};

	/**
	 * Receives the result of every dialog this fragment opens. msg.what is the DialogMessage code
	 * given when the dialog was created, msg.arg1 is the pressed button, msg.arg2 holds an extra
	 * choice such as a tile code or report ID, and the data bundle carries typed text and the
	 * check state.
	 */
	private Handler dialogMsgHandler = new Handler() {
		public void handleMessage( Message msg ) {

			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2 ));
			
			if( msg.what == DialogMessage.NOTATKAWLASNAEDYCJA.getCode() ) {
				if( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
					Bundle b = msg.getData();
					String input =  b.getString( DialogResult.INPUT.toString() );
					// The check box sets the active flag only for edits; a new note is always
					// stored as active.
					Integer aktywna = b.getBoolean( DialogResult.CHECK.toString() ) == true ? 1 : 0;
					Integer notatkaId = b.getInt( DialogResult.NOTATKA_ID.toString() );
					
					// ID 0 comes from the floating button. Edits from notatkaWlasnaEDITHandler
					// carry the note's database ID.
					if( notatkaId == 0 ) {

						Notatka notatka = new Notatka();
						notatka.Rodzaj = RodzajNotatka.KONTRAHENT;
						notatka.Aktywna = 1;
						notatka.IDObiektu = Wlasciwosci.Instance().getWybranyKontrahent().ID;
						notatka.Wartosc = input;
						notatka.IDKontrahenta = Wlasciwosci.Instance().getWybranyKontrahent().ID;
						DataBase.Instance().dodajNotatkeWlasna( notatka );
					} else {
						
						DataBase.Instance().edytujNotatkeWlasna( notatkaId, aktywna, input );
					}
					// The reload rebuilds the adapter and also refreshes the total and active
					// counters.
					listNotatkaWlasnaLoadData();
				}
				if( msg.arg1 == DialogResult.BTN_NO.getCode() ) {
				}
			} else if( msg.what == DialogMessage.NOTATKAWLASNADEL.getCode() ) {
				if( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
					// Uses the ID stored when the delete dialog opened, because the message itself
					// carries no ID.
					DataBase.Instance().usunNotatkeWlasna( _notatkaWlasnaId );
					listNotatkaWlasnaLoadData();
				}
				if( msg.arg1 == DialogResult.BTN_NO.getCode() ) {
				}
			} else if( msg.what == DialogMessage.SZCZEGOLY_ZADANIA_DANE_USUN_WIZYTE.getCode() ) {
				// Hands removal and closing to the activity. A host of any other type throws
				// ClassCastException here.
				if( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
					((ASzczegolyZadania) _aParent).zakoncz( _guidZadania );
				}
				if( msg.arg1 == DialogResult.BTN_NO.getCode() ) {
				}
			} else if( msg.what == DialogMessage.SZCZEGOLY_ZADANIA_DANE_TELEFON.getCode() ) {
				if( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
					Bundle b = msg.getData();
					String input =  b.getString( DialogResult.INPUT.toString() );
					// The key must match one of the names zapiszZmiany checks; with an unknown key
					// the record is saved unchanged.
					zapiszZmiany( "Telefon", input );
				}
				if( msg.arg1 == DialogResult.BTN_NO.getCode() ) {
				}
			} else if( msg.what == DialogMessage.SZCZEGOLY_ZADANIA_DANE_EMAIL.getCode() ) {
				if( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
					Bundle b = msg.getData();
					String input =  b.getString( DialogResult.INPUT.toString() );
					zapiszZmiany( "EMail", input );
				}
				if( msg.arg1 == DialogResult.BTN_NO.getCode() ) {
				}
			} else if( msg.what == DialogMessage.SZCZEGOLY_ZADANIA_DANE_WWW.getCode() ) {
				if( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
					Bundle b = msg.getData();
					String input =  b.getString( DialogResult.INPUT.toString() );
					zapiszZmiany( "WWW", input );
				}
				if( msg.arg1 == DialogResult.BTN_NO.getCode() ) {
				}
			} else if( msg.what == DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_WYZNACZ.getCode() ) {
				// Computes a proposed position in two stages. The first comes from the
				// contractor's city and street through Tools.getGPS. If the salesperson logs
				// position, the device's best location then replaces that address result.
				if( msg.arg1 == DialogResult.BTN_YES.getCode() ) {

					String result = "POŁOŻENIE Z ODCZYTANEGO ADRESU!";
					
					_latlong = Tools.Instance().getGPS( _aParent, Wlasciwosci.Instance().getWybranyKontrahent().Miasto + " " + Wlasciwosci.Instance().getWybranyKontrahent().Ulica );
					
					if ( Wlasciwosci.Instance().getWybranyHandlowiec( getActivity().getApplicationContext() ).logowaniePolozenia() ) {
					
						Location location = Wlasciwosci.Instance().getBestLocation( _aParent.getApplicationContext() );
												
                   	 	// A location with latitude or longitude exactly 0 counts as no location,
                   	 	// and the address result stays.
                   	 	if ( location != null && ( location.getLatitude() != 0 && location.getLongitude() != 0 ) ) {
                   	 		
                   	 		// The new list keeps the [latitude, longitude] order that the save
                   	 		// step reads.
                   	 		_latlong = new ArrayList<Double>();
                   	 		
                   	 		_latlong.add( location.getLatitude() );
                   	 		_latlong.add( location.getLongitude() );
                   	 		
                   	 		result = "Wyznaczono położenie!";
                   	 	}
                    }
					
					// With no fix and an address getGPS could not place (it says so), there is no
					// position to offer.
					if ( _latlong.size() > 1 ) {
					FragmentManager fm = getFragmentManager();
					// Index 1 and then index 0 are passed into the string format. The dialog's
					// answer arrives as SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_POTWIERDZ.
					DialogLayoutSimple dlg = DialogLayoutSimple.newInstance( getResources().getString( R.string.dialogLayoutUwaga ), dialogMsgHandler, result + String.format( getResources().getString( R.string.szczegolyZadaniaDane_gpsKontrahentWyznaczono ), _latlong.get( 1 ) + "" , _latlong.get( 0 ) + "" ), true, true, false, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_POTWIERDZ ); 
					dlg.show( fm, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_POTWIERDZ.toString() );
					}
				}
				if( msg.arg1 == DialogResult.BTN_NO.getCode() ) {
					_latlong = null;
				}
			} else if( msg.what == DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_POTWIERDZ.getCode() ) {
				if( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
					// Index 0 is stored as latitude (SzerokoscGEO) and index 1 as longitude
					// (DlugoscGEO). Each call reads, edits and saves the whole record once.
					zapiszZmiany( "SzerokoscGEO", _latlong.get( 0 ) + "" );
					zapiszZmiany( "DlugoscGEO", _latlong.get( 1 ) + "" );
					_latlong = null;
					// zapiszZmiany writes only the database and the text views. The shared
					// selection is therefore reloaded here, so later reads such as the map click
					// use the new coordinates.
					Kontrahent kontrahent = DataBase.Instance().getKontrahent( Wlasciwosci.Instance().getWybranyKontrahent().ID );
					Wlasciwosci.Instance().setWybranyKontrahent( kontrahent, true );
				}
				if( msg.arg1 == DialogResult.BTN_NO.getCode() ) {
					_latlong = null;
				}
			} else if( msg.what == DialogMessage.SZCZEGOLY_ZADANIA_DANE_MATPROMO_OPERACJA.getCode() ) {
				if( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
					
					// arg2 holds the tile code chosen in the operation dialog. The operation goes
					// to the settlement screen as cmd, and that screen's result reloads the stock
					// list.
					if( msg.arg2 == MaterialyPromocyjne.PRZEKAZANIE.getCode()) {
						Intent intent = new Intent(getActivity().getApplicationContext(), ASzczegolyZadaniaDaneMatPromo.class);
						intent.putExtra( "cmd", MaterialyPromocyjne.PRZEKAZANIE.getCode() );
						intent.putExtra( "tekst", "" );
						startActivityForResult( intent, MATPROMO_ROZLICZ_ACTIVITY_CODE );						
					} else if( msg.arg2 == MaterialyPromocyjne.ZWROT.getCode()) {
						Intent intent = new Intent(getActivity().getApplicationContext(), ASzczegolyZadaniaDaneMatPromo.class);
						intent.putExtra( "cmd", MaterialyPromocyjne.ZWROT.getCode() );
						intent.putExtra( "tekst", "" );
						startActivityForResult( intent, MATPROMO_ROZLICZ_ACTIVITY_CODE );
					}
				}
			} else if( msg.what == DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTAKT_SZCZEGOLY.getCode() ) {
				
				if( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
					
				}
				
			} else if( msg.what == DialogMessage.SZCZEGOLY_ZADANIA_DANE_RAPORT.getCode() ) {

				if( msg.arg1 == DialogResult.BTN_YES.getCode() ) {

					// The report list dialog returns the chosen report's ID in arg2. The report
					// opens for the current contractor with both date bounds set to now.
					int raportId = msg.arg2;
					
					Intent intent = new Intent( _aParent.getApplicationContext(), ADynamiczny.class );
					intent.putExtra( "idRaportu", raportId );
					intent.putExtra( "datyNapis", "" );
					intent.putExtra( "dataOd", (new Date()).getTime() );
					intent.putExtra( "dataDo", (new Date()).getTime() );
					intent.putExtra( "idDanychNadrzednego", Wlasciwosci.Instance().getWybranyKontrahent().ID + "" );
					
					startActivity( intent );
					
				}
				
			}
				
		}
	};

	View.OnClickListener ibHandler = new View.OnClickListener() {
		public void onClick( View arg0 )
		{

			
		}
	};
	
	
	// obsluga menu
	private Menu _menu;
	/**
	 * Runs each time the menu is built. It sets item visibility from the Box and SmartB2B build
	 * flags, the salesperson's PHKU parameters, whether the salesperson is a driver, and database
	 * counts. It also caches the items that other methods show, hide and bold.
	 */
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
		inflater.inflate( R.menu.aszczegolyzadaniadane_menu, menu );
		_menu = menu;
		
		// Search is offered only on the contacts panel; onOptionsItemSelected repeats this check
		// after each selection.
		_menu.findItem( R.id.aszczegolyzadaniadane_miSzukaj ).setVisible( _lastUsedMenuItem == R.id.aszczegolyzadaniadane_miKontakt ? true : false );
		
		// widocznosc pól - parametry systemowe / parametry sys. wersji Boxa
		boolean bObslugaKoncesji = false;
		boolean bEdytujKoncesje = false;
		boolean bEdytujOpakowanie = false;
		
		// The Box build hides concessions and packaging. The later setVisible calls also test
		// !czyBox(), so they do not show these items again.
		if ( Wlasciwosci.Instance().czyBox() ) { 
			
			menu.findItem( R.id.aszczegolyzadaniadane_miKoncesja ).setVisible( false ); 
			menu.findItem( R.id.aszczegolyzadaniadane_miOpakowanie ).setVisible( false );
		}

			Debug.Debug(Debug.DEBUG_TAG_INFO, " FSzczegolyZadaniaDane: onCreateOptionsMenu ");
			
		boolean bUsunWizyte = false;
		// The visit may be removed only if the database allows it and the task identifier is not
		// blank.
		bUsunWizyte =  DataBase.Instance().czyZadanieMoznaUsunac(_guidZadania);
		bUsunWizyte = bUsunWizyte && _guidZadania.trim().length()>0;
		menu.findItem( R.id.aszczegolyzadaniadane_miUsun ).setVisible( bUsunWizyte );
		
		_miDane = menu.findItem( R.id.aszczegolyzadaniadane_miDane );
		_miKoncesja = menu.findItem( R.id.aszczegolyzadaniadane_miKoncesja );
		_miKontakt = menu.findItem( R.id.aszczegolyzadaniadane_miKontakt );
		_miOpakowanie = menu.findItem( R.id.aszczegolyzadaniadane_miOpakowanie );
		_miNotatkaWlasna = menu.findItem( R.id.aszczegolyzadaniadane_miNotatkiWlasne );
		_miNotatkaWindykacja = menu.findItem( R.id.aszczegolyzadaniadane_miNotatkiWindykacja );
		_miMatPromo = menu.findItem( R.id.aszczegolyzadaniadane_miMatPromo );
		_miEdytujDane = menu.findItem( R.id.aszczegolyzadaniadane_miEdytujDane );
		_miEdytujKoncesje = menu.findItem( R.id.aszczegolyzadaniadane_miEdytujKoncesje );
		_miWyborKoncesjiZatwierdz = menu.findItem( R.id.aszczegolyzadaniadane_miWyborKoncesjiZatwierdz );
			// Confirm and cancel for concession multi-select start hidden. The concession edit
			// item shows them when the list is in multi-select mode.
			_miWyborKoncesjiZatwierdz.setVisible( false );
		_miWyborKoncesjiAnuluj = menu.findItem( R.id.aszczegolyzadaniadane_miWyborKoncesjiAnuluj );
			_miWyborKoncesjiAnuluj.setVisible( false );

			_miOverflow = menu.findItem( R.id.aszczegolyzadaniadane_miOverflow );

		try {
			// PHKU values are numbers set per salesperson, and a value above 0 turns a feature on.
			// A lookup that throws, including unboxing a null result, leaves the feature off.
			Integer phku = DL_PHKU.Get_By_Numer( PHKU.OBSLUGA_KONCESJI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class );
			bObslugaKoncesji = ( phku > 0 ? true : false );
			
			phku = DL_PHKU.Get_By_Numer( PHKU.EDYCJA_KONCESJI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class );
			bEdytujKoncesje = ( phku > 0 ? true : false );
			
		} catch (Exception e) {
			bEdytujKoncesje = false;
		}

		_miKoncesja.setVisible( bObslugaKoncesji && !Wlasciwosci.Instance().czyBox() );
		// Concession editing needs both the concession feature and the edit parameter.
		// listKoncesjaLoadData later tells value 1 (tap to edit) apart from value 3
		// (multi-select).
		_miEdytujKoncesje.setVisible( bObslugaKoncesji && bEdytujKoncesje );
		
		// widocznosc pól - parametry systemowe
		try {
			Integer phku = DL_PHKU.Get_By_Numer( PHKU.OBSLUGA_OPAKOWAN.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class );
			bEdytujOpakowanie = ( phku > 0 ? true : false );
		} catch (Exception e) {
			bEdytujOpakowanie = false;
		}
		
		_miOpakowanie.setVisible( bEdytujOpakowanie && !Wlasciwosci.Instance().czyBox() );
		// A salesperson with a driver ID above 0 cannot edit data or concessions and gets no own
		// notes and no contacts.
		if ( Wlasciwosci.Instance().getWybranyHandlowiec( getActivity().getApplicationContext() ).IDKierowcy > 0 ) {
			
			_miEdytujDane.setVisible( false );
			_miEdytujKoncesje.setVisible( false );
			
			_miNotatkaWlasna.setVisible( false );
			_miKontakt.setVisible( false );
		}
		
		// Collection notes are offered only when the contractor has at least one.
		Integer ile = DataBase.Instance().ileNotatekWindykacja( Wlasciwosci.Instance().getWybranyKontrahent().ID );
		_miNotatkaWindykacja.setVisible( ile > 0 ? true : false );
		
		// The SmartB2B build hides contacts, own notes, visit removal and data editing, whatever
		// the checks above decided.
		if ( Wlasciwosci.Instance().czySmartB2B() ) {
			
			_miKontakt.setVisible( false );
			
			_miNotatkaWlasna.setVisible( false );
			
			menu.findItem( R.id.aszczegolyzadaniadane_miUsun ).setVisible( false );
			
			_miEdytujDane.setVisible( false );		
		}
		
		_miPobierzGPS = menu.findItem( R.id.aszczegolyzadaniadane_miPobierzGPS );
		
		try {
			// The result goes into bEdytujKoncesje, whose concession value was already applied
			// above; from here on it drives only the GPS item.
			Integer phku = DL_PHKU.Get_By_Numer( PHKU.GPS_KONTRAHENTA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class );
			bEdytujKoncesje = ( phku > 0 ? true : false );
	
		} catch (Exception e) {
			bEdytujKoncesje = false;
		}
		
		_miPobierzGPS.setVisible( bEdytujKoncesje );
		
		// widocznosc pól - parametry systemowe
		try {
			// In the same way, the packaging flag now holds the promotional-materials parameter.
			Integer phku = DL_PHKU.Get_By_Numer( PHKU.MATERIALY_PROMOCYJNE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class );
			bEdytujOpakowanie = ( phku > 0 ? true : false );
		} catch (Exception e) {
			bEdytujOpakowanie = false;
		}
		
		_miMatPromo.setVisible( bEdytujOpakowanie );
		
		_miRaport = menu.findItem( R.id.aszczegolyzadaniadane_miRaport );
		
		// The report item appears only if the database lists at least one contractor report.
		ArrayList<Raport> raporty = DataBase.Instance().pobierzRaportyKontrahenta();
		_miRaport.setVisible( raporty.size() > 0 ? true : false );

		// Shows the master data panel and bolds its item. The matching call in onCreateView cannot
		// bold anything while _menu is still null.
		widocznoscLayout( 0, 8, 8, 8, 8, 8, 8 );
	}

	/**
	 * Each branch shows a panel or opens a dialog or screen. Branches that switch panels also set
	 * _lastUsedMenuItem and the floating button's visibility, and the button's click handler
	 * depends on both.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		
		if( item.getItemId() == R.id.aszczegolyzadaniadane_miDane ) {
			
			widocznoscLayout( 0, 8, 8, 8, 8, 8, 8 );
			_fab.setVisibility( View.GONE );
			_lastUsedMenuItem = R.id.aszczegolyzadaniadane_miDane;
			
		} else if( item.getItemId() == R.id.aszczegolyzadaniadane_miKoncesja ) {

			// Leaves concession edit mode: the list is rebuilt read-only and the edit icon returns
			// to passive.
			_edycjaKoncesji = false;
			listKoncesjaLoadData();
			
		    _fab.setVisibility( View.GONE );
		    _lastUsedMenuItem = R.id.aszczegolyzadaniadane_miKoncesja;
			
		    _miEdytujKoncesje.setIcon( R.drawable.ic_action_konfiguracja_ustawien_pasywny );
		    pogrubienieMenu( R.id.aszczegolyzadaniadane_miKoncesja );
			
			widocznoscLayout( 8, 0, 8, 8, 8, 8, 8 );
		} else if( item.getItemId() == R.id.aszczegolyzadaniadane_miKontakt ) {
			
			widocznoscLayout( 8, 8, 0, 8, 8, 8, 8 );
			_fab.setVisibility( View.VISIBLE );
			_lastUsedMenuItem = R.id.aszczegolyzadaniadane_miKontakt;
		} else if( item.getItemId() == R.id.aszczegolyzadaniadane_miOpakowanie ) {
			
			widocznoscLayout( 8, 8, 8, 0, 8, 8, 8 );
			_fab.setVisibility( View.GONE );
			_lastUsedMenuItem = R.id.aszczegolyzadaniadane_miOpakowanie;
		} else if( item.getItemId() == R.id.aszczegolyzadaniadane_miNotatkiWlasne ) {

			// Same panel switch that the notes broadcast triggers.
			notatkiKontrahenta();
		} else if( item.getItemId() == R.id.aszczegolyzadaniadane_miNotatkiWindykacja ) {

			widocznoscLayout( 8, 8, 8, 8, 8, 0, 8 );
			_fab.setVisibility( View.GONE );
			_lastUsedMenuItem = R.id.aszczegolyzadaniadane_miNotatkiWindykacja;
		} else if( item.getItemId() == R.id.aszczegolyzadaniadane_miMatPromo ) {

			widocznoscLayout( 8, 8, 8, 8, 8, 8, 0 );
			
		    _fab.setVisibility( View.VISIBLE );
		    _lastUsedMenuItem = R.id.aszczegolyzadaniadane_miMatPromo;
		}
		else if( item.getItemId() == R.id.aszczegolyzadaniadane_miHelp ) {
			
		    try {
		    	
			    // Opens the help screen at the contractor-data topic; if the screen fails to
			    // start, the error is ignored.
			    Intent intent = new Intent( this.getActivity().getApplicationContext(), APomoc.class );
				intent.putExtra( "link", Pomoc.DaneKontrahenta.getA() );
				startActivity( intent );
		    } catch (Exception e) {
				
			}

		} else if( item.getItemId() == R.id.aszczegolyzadaniadane_miUsun ) {
			
			// Asks for confirmation. dialogMsgHandler handles the YES answer under
			// SZCZEGOLY_ZADANIA_DANE_USUN_WIZYTE.
			FragmentManager fm = getFragmentManager();
	        DialogLayoutSimple dlg = DialogLayoutSimple.newInstance( getResources().getString( R.string.szczegolyZadaniaDane_alert_del_wizyta_title ), dialogMsgHandler, getResources().getString( R.string.szczegolyZadaniaDane_alert_del_wizyta ), true, true, false, DialogMessage.SZCZEGOLY_ZADANIA_DANE_USUN_WIZYTE); 
	        dlg.show( fm, DialogMessage.SZCZEGOLY_ZADANIA_DANE_USUN_WIZYTE.toString() );
			
		} else if( item.getItemId() == R.id.aszczegolyzadaniadane_miEdytujDane ) {

			// Each selection toggles master-data edit mode, and both directions return to the
			// master data panel.
			_edycjaDanych = !_edycjaDanych;
			if( _edycjaDanych ) {
				widocznoscLayout( 0, 8, 8, 8, 8, 8, 8 );

				_fab.setVisibility( View.GONE );
			    _lastUsedMenuItem = R.id.aszczegolyzadaniadane_miDane;
				
			    _miEdytujDane.setIcon( R.drawable.ic_action_konfiguracja_ustawien_aktywny );
			    pogrubienieMenu( R.id.aszczegolyzadaniadane_miEdytujDane );
			    
			} else {
				// Reloaded before kolorPolEdytowalnych_dane re-reads the selection. Without this,
				// the fields would show the values from before the edits, because saved edits
				// reach only the database and the text views.
				Kontrahent kontrahent = DataBase.Instance().getKontrahent( Wlasciwosci.Instance().getWybranyKontrahent().ID );
				Wlasciwosci.Instance().setWybranyKontrahent( kontrahent, true );
				
				widocznoscLayout( 0, 8, 8, 8, 8, 8, 8 );

				_fab.setVisibility( View.GONE );
			    _lastUsedMenuItem = R.id.aszczegolyzadaniadane_miDane;
			    
			    _miEdytujDane.setIcon( R.drawable.ic_action_konfiguracja_ustawien_pasywny );
			    pogrubienieMenu( R.id.aszczegolyzadaniadane_miDane );
			}
			// Runs in both directions to refresh the texts and switch the borders of the editable
			// rows.
			kolorPolEdytowalnych_dane();
			
			
		} else if( item.getItemId() == R.id.aszczegolyzadaniadane_miWyborKoncesjiAnuluj ) {
			
			// Cancelling multi-select restores the overflow item and rebuilds the list read-only,
			// the same as leaving edit mode.
			_miOverflow.setVisible( true );
			_miWyborKoncesjiZatwierdz.setVisible( false );
			_miWyborKoncesjiAnuluj.setVisible( false );
			
			_edycjaKoncesji = false;
			listKoncesjaLoadData();
			
		    _fab.setVisibility( View.GONE );
		    _lastUsedMenuItem = R.id.aszczegolyzadaniadane_miKoncesja;
			
		    _miEdytujKoncesje.setIcon( R.drawable.ic_action_konfiguracja_ustawien_pasywny );
		    pogrubienieMenu( R.id.aszczegolyzadaniadane_miKoncesja );

		} else if( item.getItemId() == R.id.aszczegolyzadaniadane_miWyborKoncesjiZatwierdz ) {

		
			Intent intent;
			MultiselectKoncesjaAdapter adapter;
			ArrayList<String> koncesjeIntStr;
			ArrayList<Integer> koncesjeInt;
			boolean dataTakaSama;
			
			// Reachable only in multi-select mode, where the list's adapter is a
			// MultiselectKoncesjaAdapter.
			adapter = (MultiselectKoncesjaAdapter) ( (ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvkoncesje ) ).getAdapter();
			
			koncesjeIntStr = adapter.getWybrane();
			
			koncesjeInt = new ArrayList<Integer>();
			
			Integer inr;
			// Selected IDs arrive as strings. Any that fail to parse, or are not above 0, are
			// dropped; for example ["4", "x", "0"] gives [4].
			for( String nr : koncesjeIntStr ) {
				
				inr = 0;
				
				try {
					
					inr = Integer.parseInt( nr );
				} catch ( Exception e ) {}
				
				if( inr > 0) {

					koncesjeInt.add( inr );
				}
			}

			// If no valid ID is selected, the item does nothing.
			if( koncesjeInt.size() > 0) {

				// wszystkie wybrane koncesje muszą mieć tę samą datę "do"
				dataTakaSama = true;
				String dataReferencyjna = "";
				Koncesja k;
				
				// All chosen concessions must share the same end date. Each end date, as its
				// millisecond value in text form, is compared with the first one. For example 1000
				// and 1000 pass, while 1000 and 2000 open the warning dialog instead of the edit
				// screen.
				for ( int i = 0; i < koncesjeInt.size(); i++ ) {
					
					k = DataBase.Instance().pobierzKoncesje( Wlasciwosci.Instance().getWybranyKontrahent().ID, koncesjeInt.get( i ) );
					if ( i == 0 ) {
						
						dataReferencyjna = k.DataDo.getTime() + "";
					}
					
					String dataZDo = k.DataDo.getTime() + "";
					
					if ( !dataReferencyjna.trim().equals( dataZDo ) ) {
						
						dataTakaSama = false;
					}
				}
				
				if ( dataTakaSama == false ) {
					
					FragmentManager fm = getFragmentManager();
					DialogLayoutSimple dlg = DialogLayoutSimple.newInstance( getResources().getString( R.string.dialogLayoutUwaga ), dialogMsgHandler, getResources().getString( R.string.szczegolyZadaniaDane_koncesjeDaty ), true, false, false, DialogMessage.NONE ); 
			        dlg.show( fm, DialogMessage.NONE.toString() );
				} else {

					// All selected IDs go to the edit screen together, and its result resets the
					// panel in onActivityResult.
					intent = new Intent( this.getActivity(), ASzczegolyZadaniaDaneKoncesjaDodaj.class );
					intent.putIntegerArrayListExtra( "idKoncesji", koncesjeInt );

					startActivityForResult( intent, KONCESJA_DODAJ_ACTIVITY_CODE );
				}
			}
			
		} else if( item.getItemId() == R.id.aszczegolyzadaniadane_miEdytujKoncesje ) {
			

			// Edit mode must be set before the reload, because listKoncesjaLoadData reads it to
			// choose multi-select or tap-to-edit.
			_edycjaKoncesji = true;
			listKoncesjaLoadData();
			
			// In multi-select mode the overflow item is hidden to make room for confirm and
			// cancel.
			if ( _multiselectKoncesja == 1 ) {
				
				_miOverflow.setVisible( false );
				_miWyborKoncesjiZatwierdz.setVisible( true );
				_miWyborKoncesjiAnuluj.setVisible( true );
			}

			widocznoscLayout( 8, 0, 8, 8, 8, 8, 8 );
				
			// While this mode is active, the button adds a new concession.
			_fab.setVisibility( View.VISIBLE );
		    _lastUsedMenuItem = R.id.aszczegolyzadaniadane_miEdytujKoncesje;
			
		    _miEdytujKoncesje.setIcon( R.drawable.ic_action_konfiguracja_ustawien_aktywny );
		    pogrubienieMenu( R.id.aszczegolyzadaniadane_miEdytujKoncesje );
		    
		} else if( item.getItemId() == R.id.aszczegolyzadaniadane_miPobierzGPS ) {
			
			// First of two dialogs; its YES answer makes dialogMsgHandler compute the position.
			FragmentManager fm = getFragmentManager();
			DialogLayoutSimple dlg = DialogLayoutSimple.newInstance( getResources().getString( R.string.dialogLayoutUwaga ), dialogMsgHandler, getResources().getString( R.string.szczegolyZadaniaDane_gpsKontrahentPotwierdz ), true, true, false, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_WYZNACZ ); 
	        dlg.show( fm, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_WYZNACZ.toString() );
		    
        } else if( item.getItemId() == R.id.aszczegolyzadaniadane_miRaport ) {
			
        	// Reports are read again on each selection, so the list matches the database at that
        	// moment.
        	ArrayList<Raport> raporty = DataBase.Instance().pobierzRaportyKontrahenta();
			_raportItems = new ArrayList<Slownik>();
			
			for( Raport r : raporty ) {
				
				Slownik s = new Slownik();
				s.Symbol = r.Nazwa;
				s.ID = r.ID;
				_raportItems.add( s );
			}
			
			
			// ArrayAdapter shows each item's toString() in android.R.id.text1 of the row layout.
			ArrayAdapter<Slownik> adapter = new ArrayAdapter<Slownik>( _aParent, R.layout.alert_list_item, android.R.id.text1, _raportItems );
			
			FragmentManager fm = getFragmentManager();
			DialogLayoutList dlg = DialogLayoutList.newInstance( getResources().getString( R.string.dialogLayoutWybierz ), dialogMsgHandler, "", adapter , DialogMessage.SZCZEGOLY_ZADANIA_DANE_RAPORT ); 
	        dlg.show( fm, DialogMessage.SZCZEGOLY_ZADANIA_DANE_RAPORT.toString() );
		    
        }
		
		( ( LinearLayout ) _view.findViewById( R.id.kontrahent_dane_bg ) ).invalidate();
		( ( LinearLayout ) _view.findViewById( R.id.kontrahent_dane_tele ) ).invalidate();
		
		// The search item follows the panel just chosen.
		_menu.findItem( R.id.aszczegolyzadaniadane_miSzukaj ).setVisible( _lastUsedMenuItem == R.id.aszczegolyzadaniadane_miKontakt ? true : false );
		return super.onOptionsItemSelected( item );
	}
	
	/**
	 * Registers the receiver again after onPause dropped it.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    
		if (!_broadcastListenerIsRegistered) {
			_aParent.registerReceiver( listener, new IntentFilter( ASzczegolyZadania.actionNotatkiKontrahenta ) );
			_broadcastListenerIsRegistered = true;
		}

	}
	
	/**
	 * Unregisters while paused, so the activity's broadcasts do not reach a paused fragment.
	 */
	@Override
	public void onPause() {
        super.onPause();
		if (_broadcastListenerIsRegistered) {
			_aParent.unregisterReceiver( listener );
			_broadcastListenerIsRegistered = false;
		}

	}

	/**
	 * Shows the own-notes panel; both the menu and the broadcast receiver use it.
	 */
	private void notatkiKontrahenta(){

		widocznoscLayout( 8, 8, 8, 8, 0, 8, 8 );

		_fab.setVisibility( View.VISIBLE );
		_lastUsedMenuItem = R.id.aszczegolyzadaniadane_miNotatkiWlasne;
	}


	/**
	 * Saves one contractor field by name. It reads an editable copy, sets the matching field,
	 * writes the whole record, then updates the matching text view. The keys are Telefon, EMail,
	 * WWW, Uwagi, SzerokoscGEO and DlugoscGEO.
	 */
	private void zapiszZmiany( String pole, String wartosc )
	{
		Kontrahent k = new Kontrahent();
		k = DataBase.Instance().getKontrahentDoEdycji( Wlasciwosci.Instance().getWybranyKontrahent().ID );
	    
	    // A null value becomes an empty string; DataBase writes the value as a parameter, so quotes
	    // are stored and shown as typed.
	    String tmp = String.format( "%s", wartosc == null ? "" : wartosc );

	    if( pole.equals( "Telefon" ) ){
	    	k.Telefon = tmp;
	    }
	    if( pole.equals( "EMail" ) ){
	    	k.Mail = tmp;
	    }
	    if( pole.equals( "WWW" ) ){
	    	k.WWW = tmp;
	    }
	    if( pole.equals( "Uwagi" ) ){
	    	k.Uwagi = tmp;
	    }
	    if( pole.equals( "SzerokoscGEO" ) ){
	    	// Text that is not a number leaves the stored coordinate unchanged: "52.1" becomes
	    	// 52.1, while "" keeps the old value.
	    	try { k.SzerokoscGeo = Double.parseDouble( tmp ); } catch ( Exception ex ) {}
	    }
	    if( pole.equals( "DlugoscGEO" ) ){
	    	try { k.DlugoscGeo = Double.parseDouble( tmp ); } catch ( Exception ex ) {}
	    }
	    
	    // The record is saved before the view changes, so the screen updates only if the write did
	    // not throw.
	    DataBase.Instance().edytujKontrahenta( k );

	    if( pole.equals( "Telefon" ) ){
	    	( ( TextView ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dane_tel_wartosc ) ).setText( tmp );
	    }
	    if( pole.equals( "EMail" ) ){
	    	( ( TextView ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dane_email_wartosc ) ).setText( tmp );
	    }
	    if( pole.equals( "WWW" ) ){
	    	( ( TextView ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dane_www_wartosc ) ).setText( tmp );
	    }
	    if( pole.equals( "Uwagi" ) ){
	    	( ( TextView ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_uwagi_wartosc ) ).setText( tmp );
	    }
	    
	    if( pole.equals( "SzerokoscGEO" ) ){
	    	( ( TextView ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_szerokoscgeo ) ).setText( tmp );
	    }
	    if( pole.equals( "DlugoscGEO" ) ){
	    	( ( TextView ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dlugoscgeo ) ).setText( tmp );
	    }
    }
	
	/**
	 * Rebuilds the concessions list from the database and picks its mode from _edycjaKoncesji and
	 * the EDYCJA_KONCESJI parameter. The modes are read-only, tap a row to edit it (value 1), or
	 * check boxes with confirm (value 3 while editing).
	 */
	private void listKoncesjaLoadData() {

        try {
            // The second argument is 0; the cursor supplies the symbol and date columns mapped
            // below.
            Cursor koncesje = DataBase.Instance().getKoncesjeKontrahenta( Wlasciwosci.Instance().getWybranyKontrahent().ID , 0 );

            String[] from = new String[] { "symbol", "dataod", "datado", "datazezwolenia" };
            int[] to = new int[] { R.id.szczegZadDaneKoncesjaList_symbol, R.id.szczegZadDaneKoncesjaList_dataOd, R.id.szczegZadDaneKoncesjaList_dataDo, R.id.szczegZadDaneKoncesjaList_dataZezwolenia };

            // The activity manages the cursor, so the cursor follows the activity's lifecycle and
            // is closed with it.
            getActivity().startManagingCursor( koncesje );

            // The first test short-circuits, so the parameter is read only in edit mode. For
            // example, editing with value 3 gives 1, and editing with value 1 gives 0.
            if ( ( !_edycjaKoncesji ) || ( DL_PHKU.Get_By_Numer( PHKU.EDYCJA_KONCESJI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class ) != 3 ) ) {

            	_multiselectKoncesja = 0;
            } else {
            	
            	_multiselectKoncesja = 1;
            }

    		Hashtable<Integer, Handler> handlers = null;
    		// Check-box events go to checkHandler only in multi-select mode; otherwise no handlers
    		// are passed.
    		if ( _multiselectKoncesja == 1 ) {
        		
            	handlers = new Hashtable<Integer, Handler>();
        		handlers.put( new Integer( R.id.szczegZadDaneKoncesjaList_check ), checkHandler );	
    		}
    		
    		MultiselectKoncesjaAdapter adapter = null;
    		
    		try {
	            adapter =
	                    new MultiselectKoncesjaAdapter(
	    					getActivity(),
	    					koncesje,
	    					from,
	    					to,
	    					R.layout.szczegoly_zadania_dane_koncesja_list,
	                        handlers,
	    					null
    					);
       		} catch (Exception ex) {
       			String errMessage = ex.getMessage() + (ex.getStackTrace() != null ? "; " + ex.getStackTrace().toString() : "; -") + (ex.getCause() != null ? "; " + ex.getCause().toString() : "; -");
       		} 

            ((ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvkoncesje )).setAdapter( adapter );
            
            // Tap-to-edit needs the parameter to be exactly 1. With 3 the rows have check boxes
            // and no click listener, and outside edit mode the listener is cleared.
            boolean bEdytujKoncesje = false;
            
			try {
				Integer phku = DL_PHKU.Get_By_Numer( PHKU.EDYCJA_KONCESJI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class );
				bEdytujKoncesje = ( phku == 1 ? true : false );
			} catch (Exception e) {
				bEdytujKoncesje = false;
			}
			
			if ( _edycjaKoncesji && bEdytujKoncesje ) {
				
	            ((ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvkoncesje )).setOnItemClickListener( listKoncesjaItemClick );
	        } else {
	        	
	        	((ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvkoncesje )).setOnItemClickListener( null );
	        }

         }
		 catch( SQLException e )
         {
              throw e;
         }		
	}

	/**
	 * Fills the packaging panel. It totals quantity and value over all rows for the summary
	 * fields, then binds the rows to the list.
	 */
	private void listOpakowanieLoadData() {

        try {
            Cursor opakowania = DataBase.Instance().getOpakowaniaKontrahenta( Wlasciwosci.Instance().getWybranyKontrahent().ID );

            float wartosc = 0;
            int ilosc = 0;
            
            // An empty cursor skips the loop and shows totals of 0. After summing, the cursor is
            // rewound so the adapter starts at the first row.
            if( opakowania.moveToFirst() ) {

            	while( opakowania.isAfterLast() == false ) {
            		
            		// Column indexes are looked up for each row. Quantities add as int and values
            		// as float; for example rows (2, 10.5) and (3, 4.25) give 5 and 14.75.
            		ilosc += opakowania.getInt( opakowania.getColumnIndex( "ilosc" ) );
            		wartosc += opakowania.getFloat( opakowania.getColumnIndex( "wartosc" ) );
            		
            		opakowania.moveToNext();
            	}
            	opakowania.moveToFirst();
            }
			
			((TextView)_view.findViewById( R.id.szczegoly_zadania_dane_opakowania_liczbaOpakowan )).setText( "" + Tools.formatDecimal0( ilosc ) );
			((TextView)_view.findViewById( R.id.szczegoly_zadania_dane_opakowania_wartoscOpakowan )).setText( "" + Tools.formatDecimal2( wartosc ) );

            String[] from = new String[] { "symbol", "nazwa", "ilosc", "wartosc" };
            int[] to = new int[] { R.id.szczegZadDaneOpakowanieList_symbol, R.id.szczegZadDaneOpakowanieList_nazwa, R.id.szczegZadDaneOpakowanieList_ilosc, R.id.szczegZadDaneOpakowanieList_wartosc};

            getActivity().startManagingCursor( opakowania );

            // The header, inflated from the row layout, is added only once, so reloading does not
            // stack headers.
            if( ( (ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvopakowania ) ).getHeaderViewsCount() == 0) {

				View convertView = LayoutInflater.from( this.getActivity() ).inflate( R.layout.szczegoly_zadania_dane_opakowanie_list, null );
               ( (ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvopakowania ) ).addHeaderView( convertView );
            }

    		SelectedAdapter adapter = null;
    		try {
	            adapter =
	                    new SelectedAdapter(
	    					getActivity(),
	    					opakowania,
	    					from,
	    					to,
	    					R.layout.szczegoly_zadania_dane_opakowanie_list,
	    					R.layout.szczegoly_zadania_dane_opakowanie_list,
	    					new int[] {},
	                        null
    					);
       		} catch (Exception e) { 
       			String errMessage = e.getMessage() + (e.getStackTrace() != null ? "; " + e.getStackTrace().toString() : "; -") + (e.getCause() != null ? "; " + e.getCause().toString() : "; -");
       		} 

           ((ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvopakowania )).setAdapter( adapter );
         }
		 catch( SQLException e )
         {
              throw e;
         }		
	}
	
	/**
	 * Dispatches child-activity results by request code. Each branch reloads only the data that
	 * the child could have changed.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ){

		super.onActivityResult( requestCode, resultCode, data );

		Bundle b = null;
		// data is null when the child returns without an intent, so extras are read inside a try
		// and b stays null in that case. b is used only after RESULT_OK.
		try { b = data.getExtras(); }
		catch ( Exception ex) {}

		// Choose what to do based on the request code
		switch ( requestCode ) {

		// Reloads the contractor into the shared selection before refreshing the master data
		// panel.
		case KONTRAHENT_MODYFIKACJA_ACTIVITY_CODE: {
			    
			    Kontrahent aNowyDoEdycji = DataBase.Instance().getKontrahent( Wlasciwosci.Instance().getWybranyKontrahent().ID );
			    
			    Wlasciwosci.Instance().setWybranyKontrahent( aNowyDoEdycji, true );
			    
				wczytajDaneKontrahenta();
			} break;
		// Contacts reload only after RESULT_OK; a cancelled edit changes nothing.
		case KONTAKT_DODAJ_ACTIVITY_CODE: {
			
			Activity a = getActivity();
			if ( resultCode == Activity.RESULT_OK ) {
			    listKontaktLoadData();
			}
			} break;
		// The promotional stock reloads for any result code.
		case MATPROMO_ROZLICZ_ACTIVITY_CODE: {
			
			    listMatPromoLoadData();
			} break;
		// Saves the edited notes on RESULT_OK, then falls into the next case, which resets the
		// concession menu state.
		case DIALOG_UWAGA: {
			
			Activity a = getActivity();
			if ( resultCode == Activity.RESULT_OK ) {
				// A missing text extra is saved as an empty string.
				String tmp = b.getString( "tekst" );
				zapiszZmiany( "Uwagi", tmp == null ? "" : tmp );
			}
			}
			// bez break - po uwagach również reset widoku koncesji
		case KONCESJA_DODAJ_ACTIVITY_CODE: {

			// Runs after concession edits, and after notes edits through the fall-through. It
			// restores the overflow item, hides the multi-select items and the button, and
			// rebuilds the list read-only.
			_miOverflow.setVisible( true );
			_miWyborKoncesjiZatwierdz.setVisible( false );
			_miWyborKoncesjiAnuluj.setVisible( false );
			
		    _fab.setVisibility( View.GONE );
		    // Only a real concession result changes the current panel and its bold item. On the
		    // notes path _lastUsedMenuItem keeps its value.
		    if ( requestCode == KONCESJA_DODAJ_ACTIVITY_CODE )
		    	_lastUsedMenuItem = R.id.aszczegolyzadaniadane_miKoncesja;
			
		    _miEdytujKoncesje.setIcon( R.drawable.ic_action_konfiguracja_ustawien_pasywny );
		    if ( requestCode == KONCESJA_DODAJ_ACTIVITY_CODE )
		    	pogrubienieMenu( R.id.aszczegolyzadaniadane_miKoncesja );
		    
			// Cleared before the reload, so the list comes back read-only.
			_edycjaKoncesji = false;
			listKoncesjaLoadData();
			
			} break;
		}
	}
	
	// szczegoly kontrahenta...
	private void wczytajDaneKontrahenta() {

		// Fills the master data panel from the shared selection and wires up its rows. Several
		// rows appear only when a PHKU parameter is above 0 for the salesperson.
		Kontrahent kontrahent = Wlasciwosci.Instance().getWybranyKontrahent();
		
	    TextView v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_symbol );
	    v.setText( kontrahent.Symbol );

	    v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_nazwa );
	    v.setText( kontrahent.Nazwa );

	    v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_nip );
	    v.setText( kontrahent.NIP );

	    Boolean b = false;
	    
	    Integer phku;
		try {
			// Delivery days are shown only when DATA_REALIZACJI_SPOSOB is above 0, and the days
			// are joined with commas.
			phku = DL_PHKU.Get_By_Numer( PHKU.DATA_REALIZACJI_SPOSOB.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class );
			b = ( phku > 0 ? true : false );
		} catch (Exception ex) {
			b = false;
		}

	    
		LinearLayout ll = ( LinearLayout ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dnidostawy_ll );
		if ( b ) {
			
			ll.setVisibility( View.VISIBLE );
			
			ArrayList<String> delDays = DataBase.Instance().OTDostepneDniDostawy( Wlasciwosci.Instance().getWybranyKontrahent().ID );
			
		    v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dnidostawy_wartosc );
		    v.setText( TextUtils.join( ",", delDays ) );
		}
		else {
			ll.setVisibility( View.GONE );
		}
		
	    // The address is postal code, city and street separated by spaces; tapping it opens the
	    // map through mapaClick.
	    String tmp = 
    			kontrahent.Kod + " " + 
	    		kontrahent.Miasto + " " + 
	    		kontrahent.Ulica;
    	
        v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dane_adres_wartosc );
        v.setText( tmp );

	    ( ( LinearLayout ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dane_adres ) ).setOnClickListener( mapaClick );

	    ( ( LinearLayout ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_tel_ll ) ).setOnClickListener( new View.OnClickListener() {
	        public void onClick(View v) {
	        	// In edit mode the row opens an editor prefilled from the selection; otherwise it
	        	// dials the stored number.
	        	if( _edycjaDanych ) {

	        		FragmentManager fm = getFragmentManager();
	        		DialogLayoutEdit dlg = DialogLayoutEdit.newInstance( "TELEFON", dialogMsgHandler, "Wprowadź / popraw numer telefonu" , Wlasciwosci.Instance().getWybranyKontrahent().Telefon, true, true, false, DialogMessage.SZCZEGOLY_ZADANIA_DANE_TELEFON );
	        		dlg.show( fm, DialogMessage.SZCZEGOLY_ZADANIA_DANE_TELEFON.toString() );

	        	}
	        	else {
	        		call( Wlasciwosci.Instance().getWybranyKontrahent().Telefon );
	        	}
	        	
	        }
	    });

	    ( ( LinearLayout ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_email_ll ) ).setOnClickListener( new View.OnClickListener() {
	        public void onClick(View v) {

	        	if( _edycjaDanych ) {

	        		FragmentManager fm = getFragmentManager();
	        		DialogLayoutEdit dlg = DialogLayoutEdit.newInstance( "EMAIL", dialogMsgHandler, "Wprowadź / popraw adres email" , Wlasciwosci.Instance().getWybranyKontrahent().Mail, true, true, false, DialogMessage.SZCZEGOLY_ZADANIA_DANE_EMAIL );
	        		dlg.show( fm, DialogMessage.SZCZEGOLY_ZADANIA_DANE_EMAIL.toString() );

	        	}
	        	else {
	        		email( Wlasciwosci.Instance().getWybranyKontrahent().Mail );
	        	}

	        	
	        }
	    });
	    
	    ( ( LinearLayout ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_www_ll ) ).setOnClickListener( new View.OnClickListener() {
	        public void onClick(View v) {

	        	if( _edycjaDanych ) {

	        		FragmentManager fm = getFragmentManager();
	        		DialogLayoutEdit dlg = DialogLayoutEdit.newInstance( "WWW", dialogMsgHandler, "Wprowadź / popraw adres www" , Wlasciwosci.Instance().getWybranyKontrahent().WWW, true, true, false, DialogMessage.SZCZEGOLY_ZADANIA_DANE_WWW );
	        		dlg.show( fm, DialogMessage.SZCZEGOLY_ZADANIA_DANE_WWW.toString() );

	        	}
	        	else {
	        		www( Wlasciwosci.Instance().getWybranyKontrahent().WWW );
	        	}
	        }
	    });

	    ( ( LinearLayout ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_uwagi_ll ) ).setOnClickListener( new View.OnClickListener() {
	        public void onClick(View v) {

	        	// Notes have no action outside edit mode. In edit mode they open the full-screen
	        	// editor, prefilled with the text shown.
	        	if( _edycjaDanych ) {
	        		
	        		Intent intent = null;
					intent = new Intent( getActivity().getApplicationContext(), AEdycjaUwagaNotatka.class );
					// The editor's notes command; the edited text comes back through
					// onActivityResult (request code DIALOG_UWAGA) and is saved as Uwagi.
					intent.putExtra( "cmd", AEdycjaUwagaNotatka.DIALOG_UWAGA );
					intent.putExtra( "tekst", ( ( TextView )_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_uwagi_wartosc ) ).getText().toString() );
					
	        		startActivityForResult( intent, DIALOG_UWAGA );
	        	}
	        }
	    });

		// Sets the texts and borders of the four editable rows according to _edycjaDanych.
		kolorPolEdytowalnych_dane();
		
		v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_uwagi_wartosc );
		v.setText( kontrahent.Uwagi );

        PHDopuszczalneFormyPlatnosci fp;
        
		final DataBase db;
		db = DataBase.Instance();
        ArrayList<PHDopuszczalneFormyPlatnosci> fpz;
		
        int idKontrahenta = Wlasciwosci.Instance().getWybranyKontrahent().ID;
        
        // Payment terms: the contractor's term is looked up, then expanded through
        // ladujTerminRodzajUpust. The first entry's symbol and term are shown, so that call must
        // return at least one entry.
        fp = new PHDopuszczalneFormyPlatnosci( db.getTermin_IDKontrahenta( idKontrahenta, _aParent ) );
		fpz = db.ladujTerminRodzajUpust( fp.TerminPlatnosci, fp.RodzajOperacji, 0.0, RodzajAkcji.SPRZEDAZVAN.getCode(), _aParent );
		tmp = fpz.get( 0 ).Symbol + " / " + fpz.get( 0 ).TerminPlatnosci;
		
	    v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_forma_platnosci );
	    v.setText( tmp );
	    
		int idRodzajuDokumentuKontrahenta = Wlasciwosci.Instance().getWybranyKontrahent().DomyslnyRodzajDokumentu;
		int idDokumentu = Wlasciwosci.Instance().getWybranyKontrahent().DomyslnyRodzajDokumentu;
		
		PHTypyDokumentowKontrahenta rodzajDokumentuKontrahenta = null;
		
		ArrayList<PHTypyDokumentowKontrahenta> doks = db.getTypyDokumentowKontrahenta();
		if( doks.size() > 0 ) {

			rodzajDokumentuKontrahenta = null;

			PHTypyDokumentowKontrahenta t = null;
			// The contractor's default document type is matched by ID. If several match, the last
			// one wins; with no match the fallback Domyślny is shown.
			for( int i = 0; i < doks.size(); i++ ) {
			
				t = doks.get( i );	
				if( t.ID == idDokumentu ) {
					
					rodzajDokumentuKontrahenta = t;
				}

			}
		}
		
		if( rodzajDokumentuKontrahenta == null ) {
			
			 rodzajDokumentuKontrahenta = new PHTypyDokumentowKontrahenta();

			 rodzajDokumentuKontrahenta.Symbol = "Domyślny";
		}

		v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dokument );
	    v.setText( rodzajDokumentuKontrahenta.Symbol );

	    // parametry systemowe
		b = false;
		
	    try {
			// The cooperation state appears when OBSLUGA_STAN_WSPOLPRACY is above 0, but never in
			// the SmartB2B build.
			phku = DL_PHKU.Get_By_Numer( PHKU.OBSLUGA_STAN_WSPOLPRACY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class );
			b = ( phku > 0 ? true : false );
		} catch (Exception ex) {
			b = false;
		}
	    
	    if ( Wlasciwosci.Instance().czySmartB2B() ) { b = false; }
	    
		ll = ( LinearLayout ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_stanwspolpracy_ll );
		if ( b ) {

			ll.setVisibility( View.VISIBLE );

			TextView tv = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_stanwspolpracy );
			tv.setText( "" );
			// Shows the name of the state whose code matches the contractor's, with the blocked
			// state drawn in red. With no match the text stays empty.
			for (StanWspolpracy st : StanWspolpracy.values()) {
		
				if ( Wlasciwosci.Instance().getWybranyKontrahent().StanWspolpracy == st.getCode() ) {
					
					if ( st == StanWspolpracy.ZABLOKOWANA ) {
						
						tv.setTextColor( Color.RED );
					}
					
				    tv.setText( st.toString() );
				}
			}
		}
		else {
		
			ll.setVisibility( View.GONE );
		}
	    
			LinearLayout ll1 = ( LinearLayout ) _view.findViewById( R.id.kontrahent_dane_nrklienta_ll );
			// A blank customer number, including one made only of spaces, hides its row.
			if( kontrahent.NrKlienta.trim().equals( "" ) ) {
				
				ll1.setVisibility( View.GONE );
			}
			else {
			    v = (TextView)_view.findViewById( R.id.kontrahent_dane_nrklienta );
			    v.setText( kontrahent.NrKlienta );
			    
			    ll1.setVisibility( View.VISIBLE );
			}

	    if ( Wlasciwosci.Instance().czySmartB2B() ) {
			
	    	ll = ( LinearLayout ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_uwagi_ll );
			ll.setVisibility( View.GONE );
		}
	    
    	Integer phku1 = 0; 
    	b = false;
	    
    	try {
    		// Coordinates are shown only when GPS_KONTRAHENTA is above 0, as the stored doubles in
    		// text form.
    		phku1 = DL_PHKU.Get_By_Numer( PHKU.GPS_KONTRAHENTA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class );
    		b = ( phku1 > 0 ? true : false );
		} catch (Exception ex) {
			b = false;
		}
    
		ll = ( LinearLayout ) _view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dlugoscszerokoscgeo_ll );
		if ( b ) {
			
			ll.setVisibility( View.VISIBLE );
			v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dlugoscgeo );
		    v.setText( Wlasciwosci.Instance().getWybranyKontrahent().DlugoscGeo + "" );
			
		    v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_szerokoscgeo );
		    v.setText( Wlasciwosci.Instance().getWybranyKontrahent().SzerokoscGeo + "" );
			
		}
		else {
			
			ll.setVisibility( View.GONE );
		}
    
	}
	
	 /**
	  * Refreshes the phone, email, WWW and notes texts from the shared selection. For each field
	  * the database marks editable (Edycja above 0), it picks the border from _edycjaDanych;
	  * fields that are not editable keep their background.
	  */
	 private void kolorPolEdytowalnych_dane() {

	Kontrahent kontrahent = Wlasciwosci.Instance().getWybranyKontrahent();
	KontrahentInfo inf;
	    
	    TextView v;
	    
	    v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dane_tel_wartosc );
	    v.setText( kontrahent.Telefon );
	    // Editability is looked up by field name. Email uses the name Mail here, not the EMail key
	    // that zapiszZmiany takes.
	    inf = DataBase.Instance().getKontrahentInfo( "Telefon" );
	    if( inf.Edycja > 0 ) {

	    	LinearLayout ll = ( LinearLayout )_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_tel_ll );
	    	if( _edycjaDanych ) {

	    		ll.setBackgroundDrawable( getResources().getDrawable( R.drawable.border_default ) );
	    	}
	    	else {
		        ll.setBackgroundDrawable( getResources().getDrawable( R.drawable.border_actionbar ) );
	        }
		    
	    }
	    
	    v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dane_email_wartosc );
	    v.setText( kontrahent.Mail );
	    inf = DataBase.Instance().getKontrahentInfo( "Mail" );
	    if( inf.Edycja > 0 ) {

	    	LinearLayout ll = ( LinearLayout )_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_email_ll );
	    	if( _edycjaDanych ) {

	    		ll.setBackgroundDrawable( getResources().getDrawable( R.drawable.border_default ) );
	    	}
	    	else {
		        ll.setBackgroundDrawable( getResources().getDrawable( R.drawable.border_actionbar ) );
	        }
		    
	    }
	
	    v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_dane_www_wartosc );
	    v.setText( kontrahent.WWW );
	    inf = DataBase.Instance().getKontrahentInfo( "WWW" );
	    if( inf.Edycja > 0 ) {

	    	LinearLayout ll = ( LinearLayout )_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_www_ll );
	    	if( _edycjaDanych ) {

	    		ll.setBackgroundDrawable( getResources().getDrawable( R.drawable.border_default ) );
	    	}
	    	else {
		        ll.setBackgroundDrawable( getResources().getDrawable( R.drawable.border_actionbar ) );
	        }
		    
	    }
	
	    v = (TextView)_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_uwagi_wartosc );
	    v.setText( kontrahent.Uwagi );
	    inf = DataBase.Instance().getKontrahentInfo( "Uwagi" );
	    if( inf.Edycja > 0 ) {

	    	LinearLayout ll = ( LinearLayout )_view.findViewById( R.id.kontrahent_dane_tele_kontrahent_uwagi_ll );
	    	if( _edycjaDanych ) {

	    		ll.setBackgroundDrawable( getResources().getDrawable( R.drawable.border_default ) );
	    	}
	    	else {
		        ll.setBackgroundDrawable( getResources().getDrawable( R.drawable.border_actionbar ) );
	        }
		    
	    }
	}
	
	/**
	 * Opens the map for the contractor. The stored coordinates replace the address position from
	 * Tools.getGPS only when both are non-zero; for example latitude 52.2 with longitude 0 keeps
	 * the address result.
	 */
	private View.OnClickListener mapaClick = new View.OnClickListener() {
        public void onClick(View v)
        {

        	ArrayList<Double> latlong = Tools.Instance().getGPS( _aParent, Wlasciwosci.Instance().getWybranyKontrahent().Miasto + " " + Wlasciwosci.Instance().getWybranyKontrahent().Ulica );
        	boolean mapaOdczyt = false;
        	try {
		        double dlugosc = Wlasciwosci.Instance().getWybranyKontrahent().DlugoscGeo;
		        double szerokosc = Wlasciwosci.Instance().getWybranyKontrahent().SzerokoscGeo;
		        
		        // zapisane współrzędne kontrahenta mają pierwszeństwo przed adresem
		        if ( ( dlugosc != 0 ) && ( szerokosc != 0 ) ) {
		        	
		        	latlong = new ArrayList<Double>();
		        	latlong.add( szerokosc );
		        	latlong.add( dlugosc );
		        }
		        // Reached only when reading the stored coordinates did not throw. After a throw
		        // the 0, 0 list is built but the map is not opened.
		        mapaOdczyt = true;
        	} catch ( Exception ex ) {
        		
	        	latlong = new ArrayList<Double>();
	        	latlong.add( 0.000 );
	        	latlong.add( 0.000 );
        	}
	        
	        if ( mapaOdczyt ) {
	        	
	            Tools.Instance().mapa( _aParent, latlong, Wlasciwosci.Instance().getWybranyKontrahent().Symbol );
	        }
        }
    };

    // przesunięcie wiersza kontaktu w prawo - telefon, w lewo - SMS
	private void wczytajKontakty() {

		// The context menu offers edit and delete. The touch listener below turns horizontal
		// swipes into a call (right) or an SMS (left).
		ListView lvKontakty = (ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvkontakty );
		registerForContextMenu( lvKontakty );

		lvKontakty.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch( View v, MotionEvent event ) {

				// Finds the touched row by converting the raw screen point into list coordinates
				// and testing each visible child's hit rectangle.
				Rect rect = new Rect();
				ListView lv = (ListView) v;
				int childCount = lv.getChildCount();
				int[] listViewCoords = new int[2];
				v.getLocationOnScreen( listViewCoords );
				int x = (int) event.getRawX() - listViewCoords[0];
				int y = (int) event.getRawY() - listViewCoords[1];

				View child = null;
				for ( int i = 0; i < childCount; i++ ) {

					View c = lv.getChildAt( i );
					c.getHitRect( rect );
					if ( rect.contains( x, y ) ) {

						child = c;
						break;
					}
				}

				TextView tvTelefon = null;
				TextView tvAkcja = null;
				ImageView ivSms = null;
				ImageView ivCall = null;
				try {
					// Views are looked up in the row pressed down, if there is one, else in the
					// row under the finger. Rows without a phone label skip all swipe handling.
					View wiersz = mDownView != null ? mDownView : child;
					tvTelefon = (TextView) wiersz.findViewById( R.id.kontakt_listItem_lblTelefon );
					tvAkcja = (TextView) wiersz.findViewById( R.id.kontakt_listItem_lblAkcja );
					ivSms = (ImageView) wiersz.findViewById( R.id.kontakt_listItem_ivAkcjaSMS );
					ivCall = (ImageView) wiersz.findViewById( R.id.kontakt_listItem_ivAkcjaCALL );
				} catch ( Exception ex ) {}

				if ( tvTelefon != null ) {

					switch ( event.getAction() ) {

					// A new gesture resets the accumulated distances, remembers the row and starts
					// the tint at mid grey.
					case MotionEvent.ACTION_DOWN: {

						mDiffX = 0;
						mDiffY = 0;
						mLastX = event.getX();
						mLastY = event.getY();
						mDownView = child;
						colorR = Color.rgb( 128, 128, 128 );
						tvAkcja.setVisibility( View.GONE );
						ivCall.setVisibility( View.GONE );
						ivSms.setVisibility( View.GONE );
						} break;
					case MotionEvent.ACTION_UP: {

						float currentX = event.getX();
						float currentY = event.getY();
						// mDiffX sums signed horizontal moves, so moving right and then back left
						// cancels out.
						mDiffX += currentX - mLastX;
						mDiffY += Math.abs( currentY - mLastY );
						mLastX = currentX;
						mLastY = currentY;

						if ( mDownView != null ) {

							// Actions fire only if the finger is released on the row where it went
							// down. For example, a total of +300 calls, -300 opens SMS, and +200
							// does nothing.
							if ( child == mDownView ) {

								if ( mDiffX > 250 ) {

									mDownView.setBackgroundColor( getResources().getColor( R.color.jasnozolty ) );
									call( tvTelefon.getText().toString() );
									if ( tvAkcja != null ) {
										tvAkcja.setVisibility( View.GONE );
										ivCall.setVisibility( View.GONE );
										ivSms.setVisibility( View.GONE );
									}
								}
								if ( mDiffX < -250 ) {

									mDownView.setBackgroundColor( getResources().getColor( R.color.jasnozolty ) );
									sms( tvTelefon.getText().toString() );
									if ( tvAkcja != null ) {
										tvAkcja.setVisibility( View.GONE );
										ivCall.setVisibility( View.GONE );
										ivSms.setVisibility( View.GONE );
									}
								}
							} else {

								// Releasing on a different row restores the background and hides
								// the action hints.
								mDownView.setBackgroundColor( getResources().getColor( R.color.jasnozolty ) );
								if ( tvAkcja != null ) {
									tvAkcja.setVisibility( View.GONE );
									ivCall.setVisibility( View.GONE );
									ivSms.setVisibility( View.GONE );
								}
							}
						}
						} break;
					case MotionEvent.ACTION_MOVE: {

						float currentX = event.getX();
						float currentY = event.getY();
						mDiffX += currentX - mLastX;
						mDiffY += Math.abs( currentY - mLastY );
						mLastX = currentX;
						mLastY = currentY;

						if ( mDownView != null ) {

							if ( child == mDownView ) {

								// Past 50 pixels the row is tinted. Past 250 the hint appears for
								// the action a release would trigger, matching the thresholds in
								// ACTION_UP.
								if ( mDiffX > 50 ) {

									// Adding 512 raises the green channel of the ARGB value by 2
									// on each move event; moving left lowers it by 2.
									colorR = colorR + 512;
									mDownView.setBackgroundColor( colorR );
									if ( mDiffX > 250 && tvAkcja != null ) {

										tvAkcja.setText( "DZWOŃ" );
										ivCall.setBackgroundDrawable( getResources().getDrawable( android.R.drawable.sym_action_call ) );
										ivSms.setBackgroundDrawable( getResources().getDrawable( android.R.drawable.sym_action_email ) );
										tvAkcja.setVisibility( View.VISIBLE );
										ivCall.setVisibility( View.VISIBLE );
										ivSms.setVisibility( View.GONE );
									}
								}
								if ( mDiffX < -50 ) {

									colorR = colorR - 512;
									mDownView.setBackgroundColor( colorR );
									if ( mDiffX < -250 && tvAkcja != null ) {

										tvAkcja.setText( "SMS" );
										ivCall.setBackgroundDrawable( getResources().getDrawable( android.R.drawable.sym_action_call ) );
										ivSms.setBackgroundDrawable( getResources().getDrawable( android.R.drawable.sym_action_email ) );
										tvAkcja.setVisibility( View.VISIBLE );
										ivCall.setVisibility( View.GONE );
										ivSms.setVisibility( View.VISIBLE );
									}
								}
							} else {

								mDownView.setBackgroundColor( getResources().getColor( R.color.jasnozolty ) );
								if ( tvAkcja != null ) {
									tvAkcja.setVisibility( View.GONE );
									ivCall.setVisibility( View.GONE );
									ivSms.setVisibility( View.GONE );
								}
							}
						}
						} break;
					default:
						break;
					}
				}

				// Passing the event on keeps the list's own scrolling, clicks and long-press
				// context menu working.
				return v.onTouchEvent( event );
			}
		});

		// The adapter is bound after the listener is installed.
		listKontaktLoadData();
	}

	/**
	 * ACTION_CALL dials directly. If no app handles it, the request is dropped silently.
	 */
	private void call( String numer ) {
		try {
			Intent intent = new Intent( Intent.ACTION_CALL );
			intent.setData( Uri.parse( "tel:" + numer ) );
			startActivity( intent );
		} catch ( ActivityNotFoundException ex ) {}
	}

	/**
	 * Opens the messaging app with the number as recipient through an sms: URI.
	 */
	private void sms( String numer ) {
		try {
			Intent intent = new Intent( Intent.ACTION_VIEW );
			intent.setData( Uri.parse( "sms:" + numer ) );
			startActivity( intent );
		} catch ( ActivityNotFoundException ex ) {}
	}

	/**
	 * Passes the address in EXTRA_EMAIL as a one-element array, the form that extra takes; any
	 * failure is ignored.
	 */
	private void email( String adres ) {
		try {
			Intent intent = new Intent( Intent.ACTION_SEND );
			intent.setType( "text/html" );
			intent.putExtra( Intent.EXTRA_EMAIL, new String[] { adres } );
			startActivity( intent );
		} catch ( Exception ex ) {}
	}

	private void www( String adres ) {
		try {
			String url = !adres.startsWith( "http://" ) && !adres.startsWith( "https://" ) ? "http://" + adres : adres;
			startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
		} catch ( Exception ex ) {}
	}

	/**
	 * Builds the contacts context menu. Each item's ID is its index in _menuItems, which
	 * onContextItemSelected compares.
	 */
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {

		if ( v.getId() == ((ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvkontakty )).getId() ) {

			menu.setHeaderTitle( "Opcje" );
			for ( int i = 0; i < _menuItems.length; i++ ) {
				menu.add( 0, i, i, _menuItems[ i ] );
			}
		}
	}

	@Override
	public boolean onContextItemSelected( MenuItem item ) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		// The row's cursor gives the contact's id column. Index 0 opens the contact editor with
		// that ID; index 1 deletes the contact and reloads the list.
		Cursor itemSelected = (Cursor) ((ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvkontakty )).getItemAtPosition( info.position );
		int idKontaktu = itemSelected.getInt( itemSelected.getColumnIndex( "id" ) );

		if ( menuItemIndex == 0 ) {
			try {
				Intent intent = new Intent( getActivity(), ASzczegolyZadaniaDaneKontaktDodaj.class );
				intent.putExtra( "idKontaktu", idKontaktu );
				startActivityForResult( intent, KONTAKT_DODAJ_ACTIVITY_CODE );
			} catch( Exception ex ) {
				String errMessage = ex.getMessage() + (ex.getStackTrace() != null ? "; " + ex.getStackTrace().toString() : "; -") + (ex.getCause() != null ? "; " + ex.getCause().toString() : "; -");
			}
		}
		if ( menuItemIndex == 1 ) {

			DataBase.Instance().usunKontakt( idKontaktu );
			listKontaktLoadData();
		}
		return true;
	}

	/**
	 * Binds the contacts list; taps on a row's help icon go to ivKontaktPomocHandler.
	 */
	private void listKontaktLoadData() {

		Cursor list = DataBase.Instance().pobierzKontakty( Wlasciwosci.Instance().getWybranyKontrahent().ID );

		String[] from = new String[] { "osoba", "stanowisko", "telefon", "email" };
		int[] to = new int[] { R.id.kontakt_listItem_lblOsoba, R.id.kontakt_listItem_lblStanowisko, R.id.kontakt_listItem_lblTelefon, R.id.kontakt_listItem_lblMail };

		Hashtable<Integer, Handler> handlers = new Hashtable<Integer, Handler>();
		handlers.put( new Integer( R.id.kontakt_listItem_ivPomoc ), ivKontaktPomocHandler );

		getActivity().startManagingCursor( list );

		SelectedAdapter t = new SelectedAdapter(
				getActivity(),
				list,
				from,
				to,
				R.layout.szczegoly_zadania_dane_kontakt_list,
				R.layout.szczegoly_zadania_dane_kontakt_list,
				new int[] {},
				null,
				handlers,
				null
		);

		((ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvkontakty )).setAdapter( t );
	}

	/**
	 * Shows a read-only dialog with the contact's details. pozycja is a list position, and the
	 * contact is read again by its id.
	 */
	private void tylkoPodgladSzczegolow( int pozycja ) {

		Cursor item = (Cursor) ((ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvkontakty )).getItemAtPosition( pozycja );
		int idKontaktu = item.getInt( item.getColumnIndex( "id" ) );

		Kontakt kontakt = DataBase.Instance().pobierzKontakt( Wlasciwosci.Instance().getWybranyKontrahent().ID, idKontaktu );

		FragmentManager fm = getFragmentManager();
		DialogLayoutSimple dlg = DialogLayoutSimple.newInstance( kontakt.Osoba, dialogMsgHandler, kontakt.prezentujKontakt(), true, false, false, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTAKT_SZCZEGOLY );
		dlg.show( fm, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTAKT_SZCZEGOLY.toString() );
	}

	final Handler ivKontaktPomocHandler = new Handler() {
		public void handleMessage( Message msg ) {

			// arg1 is taken as the row position, and negative values are ignored.
			int i = msg.arg1;
			if( i >= 0 ) {
				tylkoPodgladSzczegolow( i );
			}
		}
	};

	/**
	 * Takes one visibility value per panel, 0 for View.VISIBLE and 8 for View.GONE, and bolds the
	 * menu item of each visible panel. Callers pass exactly one 0. If several were 0, each bold
	 * call would clear the one before, leaving the last visible panel's item bold.
	 */
	private void widocznoscLayout( int dane, int koncesje, int kontakty, int opakowania, int notatkiWlasne, int notatkiWindykacja, int matPromo ) {

		ScrollView sv = (ScrollView)_view.findViewById( R.id.kontrahent_dane_tele_content );
		sv.setVisibility( dane );
		sv.invalidate();
		if ( dane == 0 ) {
			pogrubienieMenu( R.id.aszczegolyzadaniadane_miDane );
		}

		LinearLayout ll = (LinearLayout)_view.findViewById( R.id.szczegoly_zadania_dane_koncesje );
		ll.setVisibility( koncesje );
		ll.invalidate();
		if ( koncesje == 0 ) {
			pogrubienieMenu( R.id.aszczegolyzadaniadane_miKoncesja );
		}

		ll = (LinearLayout)_view.findViewById( R.id.szczegoly_zadania_dane_kontakty );
		ll.setVisibility( kontakty );
		ll.invalidate();
		if ( kontakty == 0 ) {
			pogrubienieMenu( R.id.aszczegolyzadaniadane_miKontakt );
		}

		ll = (LinearLayout)_view.findViewById( R.id.szczegoly_zadania_dane_opakowania );
		ll.setVisibility( opakowania );
		ll.invalidate();
		if ( opakowania == 0 ) {
			pogrubienieMenu( R.id.aszczegolyzadaniadane_miOpakowanie );
		}

		ll = (LinearLayout)_view.findViewById( R.id.szczegoly_zadania_dane_notatki_wlasne );
		ll.setVisibility( notatkiWlasne );
		ll.invalidate();
		if ( notatkiWlasne == 0 ) {
			pogrubienieMenu( R.id.aszczegolyzadaniadane_miNotatkiWlasne );
		}

		ll = (LinearLayout)_view.findViewById( R.id.szczegoly_zadania_dane_notatki_windykacja );
		ll.setVisibility( notatkiWindykacja );
		ll.invalidate();
		if ( notatkiWindykacja == 0 ) {
			pogrubienieMenu( R.id.aszczegolyzadaniadane_miNotatkiWindykacja );
		}

		ll = (LinearLayout)_view.findViewById( R.id.szczegoly_zadania_dane_matpromo );
		ll.setVisibility( matPromo );
		ll.invalidate();
		if ( matPromo == 0 ) {
			pogrubienieMenu( R.id.aszczegolyzadaniadane_miMatPromo );
		}
	}

	/**
	 * Clears bold from the nine tracked items and bolds the item with the given ID. If _menu or an
	 * item is still null, the exception is swallowed and the remaining steps are skipped.
	 */
	private void pogrubienieMenu( int idMenu ) {
		try {
			MenuItem[] items = { _miDane, _miKoncesja, _miKontakt, _miOpakowanie, _miNotatkaWlasna, _miNotatkaWindykacja, _miEdytujDane, _miEdytujKoncesje, _miMatPromo };
			Tools.Instance().menuBOLDClear( items );
			MenuItem item = _menu.findItem( idMenu );
			Tools.Instance().menuBOLDSet( item );
		} catch ( Exception ex ) {}
	}

    final Handler checkHandler = new Handler() {
        public void handleMessage( Message msg ) {

    		int i = msg.arg1;
        }
    };
    
    // przesuwanie wierszy listy kontaktów
   		float mDiffX = 0;
   		/**
   		 * Swipe state for the contacts list, kept across the touch events of one gesture:
   		 * accumulated horizontal and vertical travel, the last position and the row pressed down.
   		 */
   		float mDiffY = 0;
   		float mLastX = 0;
   		float mLastY = 0;
   		View mDownView = null;

   		/**
   		 * Tap-to-edit for one concession, installed only in edit mode when the edit parameter is
   		 * 1. It passes the single ID the same way the multi-select confirm passes several.
   		 */
   		public AdapterView.OnItemClickListener listKoncesjaItemClick = new AdapterView.OnItemClickListener() {
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

				// The list has no header row, so every position is a concession.
				if ( position >= 0) {
					
					Cursor itemAtPosition = ( Cursor ) parent.getItemAtPosition( position );
					int nodeID = itemAtPosition.getInt( itemAtPosition.getColumnIndex( "id" ) );
					    	
					ArrayList<Integer> koncesjeInt = new ArrayList<Integer>();
					koncesjeInt.add( nodeID );
		                
					Intent intent;
					intent = new Intent( getActivity(), ASzczegolyZadaniaDaneKoncesjaDodaj.class );
					intent.putIntegerArrayListExtra( "idKoncesji", koncesjeInt );
						
			        startActivityForResult( intent, KONCESJA_DODAJ_ACTIVITY_CODE );

				}
			}
		};	
    
    /**
     * Current row tint during a swipe, reset to grey on every ACTION_DOWN.
     */
    int colorR = 0;

    /**
     * Context menu labels; each label's index is its item ID.
     */
    String[] _menuItems = new String[] { "Edytuj", "Usuń" };
	
	/**
	 * Loads the contractor's own notes, passing the contractor ID as both the object and the
	 * contractor. It wires the active, edit and delete controls and fills the total and active
	 * counters.
	 */
	private void listNotatkaWlasnaLoadData() {

        Cursor list = DataBase.Instance().pobierzNotatkiWlasne( RodzajNotatka.KONTRAHENT, Wlasciwosci.Instance().getWybranyKontrahent().ID, Wlasciwosci.Instance().getWybranyKontrahent().ID );

        String[] from = new String[] { "tresc", "data", "aktywna" };
        int[] to = new int[] { R.id.notatka_list_wartosc, R.id.notatka_list_data, R.id.notatka_list_check };

        getActivity().startManagingCursor( list );

		Hashtable<Integer, Handler> handlers = new Hashtable<Integer, Handler>();
		handlers.put( new Integer( R.id.notatka_list_check ), notatkaAKTYWNAHandler );
		handlers.put( new Integer( R.id.notatka_list_ivedit ), notatkaWlasnaEDITHandler );
		handlers.put( new Integer( R.id.notatka_list_del ), notatkaDELHandler );
		
		NotatkaAdapter t = new NotatkaAdapter(
				this._aParent,
				list,
				from,
				to,
				R.layout.notatka_list_base,
				0,
				null,
				handlers,
				null
		);

		List<Integer> counts = t.zliczNotatki(list);
		TextView liczbaNotatek = (TextView) _view.findViewById( R.id.szczegoly_zadania_dane_notatki_liczba );
		TextView aktywneNotatki = (TextView) _view.findViewById( R.id.szczegoly_zadania_dane_notatki_liczba_aktywnych );
		liczbaNotatek.setText( counts.get( 0 ) + "" );// tutaj chodzi o wszystkie notatki
		aktywneNotatki.setText( counts.get( 1 ) + "" );// tutaj chodzi o aktywne notatki
		
        ((ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvnotatki_wlasne )).setAdapter( t );
	}

	
	/**
	 * Flips the active flag of the note at position arg1, without changing its text: any value
	 * above 0 becomes 0, and 0 becomes 1. Then it reloads the list.
	 */
	final Handler notatkaAKTYWNAHandler = new Handler() {
        public void handleMessage( Message msg ) {

    		int i = msg.arg1;
   		
    		if( i >= 0 ) {
	    	    
				ListView lvNotatka = (ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvnotatki_wlasne );
				Cursor item1 = ( Cursor ) lvNotatka.getItemAtPosition( i );
				
			    int aktywna = item1.getInt( item1.getColumnIndex( "aktywna" ) ) > 0 ? 0 : 1;
				int notatkaId = item1.getInt( item1.getColumnIndex( "id" ) );

				DataBase.Instance().edytujNotatkeWlasna( notatkaId, aktywna, null );
   		}

			// The reload runs even for a negative position.
			listNotatkaWlasnaLoadData();

		}
    };
    

	/**
	 * Opens the note editor with the database ID of the note at arg1, so dialogMsgHandler edits
	 * the note instead of adding one.
	 */
	final Handler notatkaWlasnaEDITHandler = new Handler() {
        public void handleMessage( Message msg ) {

    		int i = msg.arg1;
   		
    		if( i >= 0 ) {
	    	    
  				ListView lvNotatka = (ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvnotatki_wlasne );
				Cursor item = ( Cursor ) lvNotatka.getItemAtPosition( i );
				int id = item.getInt( item.getColumnIndex( "id" ) );
			
				FragmentManager fm = getFragmentManager();
		        DialogLayoutNotatka dlg = DialogLayoutNotatka.newInstance( dialogMsgHandler, id, true, true, false, DialogMessage.NOTATKAWLASNAEDYCJA );
		        dlg.show( fm, DialogMessage.NOTATKAWLASNAEDYCJA.toString() );
    		}
        }
    };

	/**
	 * Stores the note's ID in _notatkaWlasnaId and asks for confirmation; dialogMsgHandler deletes
	 * the note on YES.
	 */
	final Handler notatkaDELHandler = new Handler() {
        public void handleMessage( Message msg ) {

    		int i = msg.arg1;
   		
    		if( i >= 0 ) {
	    	    
  				ListView lvNotatka = (ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvnotatki_wlasne );
				Cursor item = ( Cursor ) lvNotatka.getItemAtPosition( i );
				
				_notatkaWlasnaId = item.getInt( item.getColumnIndex( "id" ) );

				FragmentManager fm = getFragmentManager();
		        DialogLayoutSimple dlg = DialogLayoutSimple.newInstance( getResources().getString( R.string.szczegolyZadaniaDane_alert_del_notatka_title ), dialogMsgHandler, getResources().getString( R.string.szczegolyZadaniaDane_alert_del_notatka ), true, true, false, DialogMessage.NOTATKAWLASNADEL );
		        dlg.show( fm, DialogMessage.NOTATKAWLASNADEL.toString() );
				
			} 
        }
    };
	
	/**
	 * Opens the history of one promotional item, described as its symbol and name joined by a
	 * space.
	 */
	public AdapterView.OnItemClickListener listMatPromoItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
			
			Cursor itemSelected = ( Cursor ) parent.getItemAtPosition( position );
			
			int idTowaru = itemSelected.getInt( itemSelected.getColumnIndex( "id" ) );
			
			Intent intent = new Intent( getActivity(), AHistroiaMatPromo.class );
			intent.putExtra("idTowaru", idTowaru);
			intent.putExtra("opisTowaru", itemSelected.getString( itemSelected.getColumnIndex( "symbol" ) ) + " " + itemSelected.getString( itemSelected.getColumnIndex( "nazwa" ) ) );
			startActivity(intent);

		}
	};
	
	/**
	 * Collection notes are read-only: there are no handlers, only the text and date-operator
	 * columns.
	 */
	private void listNotatkaWindykacjaLoadData() {

        Cursor list = DataBase.Instance().pobierzNotatkiWindykacja( Wlasciwosci.Instance().getWybranyKontrahent().ID );

        String[] from = new String[] { "tresc", "data_operator" };
        int[] to = new int[] { R.id.notatka_windykacja_list_wartosc, R.id.notatka_windykacja_list_data_operator };

        getActivity().startManagingCursor( list );
		
		SelectedAdapter t = new SelectedAdapter(
				getActivity(),
				list,
				from,
				to,
				R.layout.notatka_windykacja_list,
				R.layout.notatka_windykacja_list,
				new int[] {},
				null,
				null
				,null
		);

        ((ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvnotatki_windykacja )).setAdapter( t );
	}
	
	/**
	 * Binds the contractor's promotional-material stock; tapping a row opens that item's history.
	 */
	private void listMatPromoLoadData() {

        Cursor list = DataBase.Instance().pobierzMatPromoStan( Wlasciwosci.Instance().getWybranyKontrahent().ID );

        String[] from = new String[] { "symbol", "nazwa", "ilosc" };
        int[] to = new int[] { R.id.szczegZadDaneMatPromoList_symbol, R.id.szczegZadDaneMatPromoList_nazwa, R.id.szczegZadDaneMatPromoList_ilosc };

        getActivity().startManagingCursor( list );
		
		SelectedAdapter t = new SelectedAdapter(
				getActivity(),
				list,
				from,
				to,
				R.layout.szczegoly_zadania_dane_matpromo_list,
				R.layout.szczegoly_zadania_dane_matpromo_list,
				new int[] {},
				null,
				null,
				null
				
		);

		((ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvmatpromo )).setAdapter( t );
		((ListView)_view.findViewById( R.id.szczegoly_zadania_dane_lvmatpromo )).setOnItemClickListener( listMatPromoItemClick );
	}
 
}
