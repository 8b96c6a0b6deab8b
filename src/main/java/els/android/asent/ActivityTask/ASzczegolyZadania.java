/*
 * Shows a tabbed detail screen for one record, loaded by the "guidZadania" extra or, when that is
 * empty, by the "idKontrahenta" extra. onCreate takes its values from a PHKU setting, then the
 * launching intent, then the saved state. It then resolves the Kontrahent and stores it as the
 * selected one in Wlasciwosci, which the title, the pages and the delayed runnables read
 * afterwards. On a fresh start it also opens AWiadomosc for pending messages and warns about
 * expiring concessions. Leaving always goes through zakoncz, which sets the result.
 */
package els.android.asent.ActivityTask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import els.android.asent.Activity.AWiadomosc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.ViewPagerAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajNotatka;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ASzczegolyZadania extends AppCompatActivity {

	/**
	 * Request code used when PrzeliczTowaryAsyncTask starts the caller's intent; onActivityResult
	 * has no branch of its own for it, only the shared guidAkcji handling.
	 */
	public static final int USTAL_ZAKONCZENIE_AKCJI_ZADANIA = 200;

	/**
	 * Any _zakladka value from 100 to 199 opens page 1 (100 / 100 == 1); the value 100 also posts
	 * notatkiKontrahentaRunnable.
	 */
	public static int ZAKLADKA_DANE_NOTATKI = 100;
	public static int ZAKLADKA_DANE_DANE = 101;
		
	public static String actionDokHistoriaRefresh = "odswiez dok historia";
	/**
	 * Sent each time the page tagged "platnosc" is selected.
	 */
	public static String actionPlatnoscRefresh = "odswiez_platnosci";
	public static String actionAkcjeRefresh = "odswiez_akcje";
	public static String actionNotatkiKontrahenta = "notatki_kontrahenta";
	public static String actionWejdzDoAkcji = "wejdz_do_akcji";

	/**
	 * Replaced on each przeliczHistoriaKontrahentTowar call; dismissed in onPause and in
	 * onPostExecute.
	 */
	ProgressDialog m_dialog;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private String _guidZadania;
	private String _idKontrahenta;
	/**
	 * Either a page index or a code in the 100 range; later sources overwrite earlier ones: 2,
	 * then the PHKU setting, then the intent extra, then the saved bundle.
	 */
	private int _zakladka;
	private boolean _wejdzDoAkcji;
	/**
	 * Set once the "akcja" page is selected, kept across recreation, and returned to the caller in
	 * the non-SmartB2B branch of zakoncz.
	 */
	private boolean _odwiedzonoAkcje = false;
	private final int TURN_ON_NETWORK_LOCATION = 1000;
	/**
	 * Request code for AWiadomosc; onActivityResult marks the shown messages only for this code.
	 */
	private final int WIADOMOSCI = 1001;
	/**
	 * Filled only on a fresh start and not put in the saved bundle, so after recreation it stays
	 * null and onActivityResult skips the marking.
	 */
	private List<Slownik> wiadomosciPokazane;

	//NieakywneTargety
	Handler handlerTimer = new Handler();

	/**
	 * Counts own KONTRAHENT notes, passing the parsed contractor id in both id arguments, and
	 * broadcasts only when the count is above zero.
	 */
	Runnable notatkiKontrahentaRunnable = new Runnable() {
		public void run() {
			//czy sa notatki
			if (DataBase.Instance().ileNotatekWlasnych(RodzajNotatka.KONTRAHENT,
					Integer.parseInt(_idKontrahenta), Integer.parseInt(_idKontrahenta)) > 0) {
				//event
				Intent intent = new Intent();
				intent.setAction(actionNotatkiKontrahenta);
				sendBroadcast(intent);
			}
		}
	};

	Runnable wejdzDoAkcjiRunnable = new Runnable() {
		public void run() {
			Intent intent = new Intent();
			intent.setAction(actionWejdzDoAkcji);
			sendBroadcast(intent);
		}
	};

	/**
	 * Joins the inactive targets of the selected contractor with ",\n\n" (for example ["A","B"]
	 * gives "A,\n\nB") and shows them in a DialogLayoutSimple.
	 */
	Runnable kontrahentWTargetach = new Runnable() {
		public void run() {
			ArrayList<String> targety = DataBase.Instance().nieaktywneTargetyKontrahenta(
					Wlasciwosci.Instance().getWybranyKontrahent().ID);
			String msg = "";
			if (targety.size() > 0) {
				msg = TextUtils.join(",\n\n", targety);
			}

			// An empty list leaves msg as "", and the trim also suppresses a list whose entries
			// are only whitespace, so no dialog appears in either case.
			if (msg.trim().length() > 0) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				DialogLayoutSimple dialogLayoutSimple = DialogLayoutSimple.newInstance(
						"Brak klienta w targetach:", dialogMsgHandler, msg, true, false, false, DialogMessage.NONE);
				dialogLayoutSimple.show(fragmentManager, DialogMessage.NONE.toString());
			}
		}
	};

	/**
	 * Receives the dialog's messages and only logs what, arg1 and arg2.
	 */
	private Handler dialogMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ",
					msg.what, msg.arg1, msg.arg2));
			if (msg.what == DialogMessage.NONE.getCode()) {
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.szczegoly_zadania);
			
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Fallback start page, also used when the setting lookup throws.
		_zakladka = 2;// PHKU.DOMYSLNA_ZAKLADKA_WIZYTA
		try {
			_zakladka = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNA_ZAKLADKA_WIZYTA.getCode(),
					Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		} catch (Exception e) {
			_zakladka = 2;
		}

		Intent intent = getIntent();
		_guidZadania = intent.getStringExtra("guidZadania");
		_idKontrahenta =  intent.getStringExtra("idKontrahenta");
		// The extra replaces the setting only when the intent carries it.
		_zakladka =  intent.getIntExtra("zakladka",_zakladka);//0-Platnosci, 1-Dane, 2-Akcje
		_wejdzDoAkcji =  intent.getBooleanExtra("wejdzDoAkcji", false);
		
		// Identifiers come from the bundle only when the intent lacks them, while the page and
		// both flags from the bundle always win.
		if(savedInstanceState != null){
			if ((_guidZadania == null)) {
				_guidZadania = savedInstanceState.getString("_guidZadania");
			}
			if ((_idKontrahenta == null)) {
				_idKontrahenta = savedInstanceState.getString("_idKontrahenta");
			}
			_zakladka = savedInstanceState.getInt("_zakladka", _zakladka);
			_wejdzDoAkcji = savedInstanceState.getBoolean("_wejdzDoAkcji", false);
			_odwiedzonoAkcje = savedInstanceState.getBoolean("_odwiedzonoAkcje", _odwiedzonoAkcje);
		}

		Kontrahent kontrahent = null;
		try {
			// Any failure here, such as an unparsable id or a missing task, ends the screen
			// through zakoncz(""), as does a null contractor.
			if (!_guidZadania.equals("")) {
				Zadanie zadanie = DataBase.Instance().getZadanie(_guidZadania);
				kontrahent = DataBase.Instance().getKontrahent(zadanie.idKontrahenta);
			} else {
				kontrahent = DataBase.Instance().getKontrahent(Integer.parseInt(_idKontrahenta)); 
			}
		} catch (Exception e) {
			zakoncz("");
			return;
		}
		if (kontrahent == null) { 
			zakoncz("");
			return;
		}
		Wlasciwosci.Instance().setWybranyKontrahent(kontrahent, true);
		
		// Runs only on first creation, so a rotation does not repeat the cache clearing, the
		// messages screen or the concession warning.
		if  (savedInstanceState == null) {
			//czyszczenie przeliczonych platnosci
			DataBase.Instance().clearPHTerminPlatnosciWyliczenie();
			
			wiadomosciPokazane = DataBase.Instance().getWiadomosci(kontrahent.ID);
			if (wiadomosciPokazane.size() > 0) {
				try {
	                Intent stworzenaCzynnosc = new Intent(getApplicationContext(), AWiadomosc.class);
	                stworzenaCzynnosc.putExtra("historia", false);
					stworzenaCzynnosc.putExtra("idkontrahenta", kontrahent.ID);
	                startActivityForResult(stworzenaCzynnosc, WIADOMOSCI);
				} catch (Exception e) {
		            String str = e.getMessage();
		            str = e.getStackTrace().toString();
		            str += e.getCause().toString();
				}
			}

			// The warning is on only when the setting is positive; the returned entries are
			// concatenated with no separator.
			int iloscDniKoncesji = 0;
			try {
				iloscDniKoncesji = DL_PHKU.Get_By_Numer(PHKU.WAZNOSC_KONCESJI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			} catch (Exception e) {
				iloscDniKoncesji = 0;
			}
			if (iloscDniKoncesji > 0 ) {
				ArrayList<String> koncesje = DataBase.Instance().getWygasajaceKoncesjeKontrahenta(kontrahent.ID, iloscDniKoncesji);
				String koncesjeStr = "";
				if (koncesje.size() > 0) {					
					Iterator<String> iteratorString = koncesje.iterator(); 
					while (iteratorString.hasNext()) {
						koncesjeStr += iteratorString.next();
					}
				}
				if (koncesjeStr.length() > 0) {
					final String msgStr = "Kontrahentowi " + kontrahent.Symbol + " kończą się koncesje: \n" + koncesjeStr;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(msgStr)
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();	
				}				
			}
		}
		
        // The pages from setupViewPager and the icons below must follow the same conditions in the
        // same order. iTab advances only for pages that were added. For example, with a task guid,
        // a non-driver user, no SmartB2B and no surveys there are five pages, with icons 0 to 4.
        viewPager = (ViewPager) findViewById(R.id.szczegoly_zadania_viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.szczegoly_zadania_tabs);
        tabLayout.setupWithViewPager(viewPager);
        
        int iTab = 0;
        tabLayout.getTabAt(iTab++).setIcon(R.drawable.ic_tab_zadanie_platnosc);
        tabLayout.getTabAt(iTab++).setIcon(R.drawable.ic_tab_zadanie_dane);
        if (_guidZadania.trim().length() > 0) {
            tabLayout.getTabAt(iTab++).setIcon(R.drawable.ic_tab_zadanie_akcja);
        }
        // ukrycie dokumentow dla kierowcy
        if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).IDKierowcy <= 0) {
            tabLayout.getTabAt(iTab++).setIcon(R.drawable.ic_tab_zadanie_historia_zamowien);
    		if (!Wlasciwosci.Instance().czySmartB2B()){
    			tabLayout.getTabAt(iTab++).setIcon(R.drawable.ic_tab_zadanie_historia_kp);
    		}
    		if (DataBase.Instance().ankietyKontrahenta(Wlasciwosci.Instance().getWybranyKontrahent().ID) > 0) {
                tabLayout.getTabAt(iTab++).setIcon(R.drawable.ic_tab_zadanie_historia_ankieta);
    		}
        }

		// Keeps the tab strip in step with swipes; the listener below handles the other direction.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
				// Skips setCurrentItem when the selection already came from a swipe.
				if (viewPager.getCurrentItem() != tab.getPosition()) {
	            	viewPager.setCurrentItem(tab.getPosition());
				}

    			// Page tags are looked up by position; only "platnosc" and "akcja" trigger work,
    			// since the other pages have the tag "" or "ankieta".
    			if (((ViewPagerAdapter) viewPager.getAdapter()).getPageTag(tab.getPosition()).equals("platnosc")) {
					Intent intent = new Intent();
					intent.setAction(actionPlatnoscRefresh);
					sendBroadcast(intent);
    			}

    			if (((ViewPagerAdapter) viewPager.getAdapter()).getPageTag(tab.getPosition()).equals("akcja")) {
    				_odwiedzonoAkcje = true;
    				if (_wejdzDoAkcji) {
						// Posted like the notes broadcast: the actions page registers its receiver
						// only once its view is made, after the first selection in onCreate.
						handlerTimer.postDelayed(wejdzDoAkcjiRunnable, 50);
    				}
    			}
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
		// The value is otherwise used directly as an index. For example, 2 opens the actions page
		// only when a task guid added it; without one, index 2 is the document history page.
		if (_zakladka / 100 == 1) {
			viewPager.setCurrentItem(1);
		} else
			viewPager.setCurrentItem(_zakladka);
		
		if (_zakladka == ZAKLADKA_DANE_NOTATKI) {
			handlerTimer.postDelayed(notatkiKontrahentaRunnable, 50);
		}
		// Posted later than the notes broadcast (100 ms against 50 ms) and only on a fresh start.
		if (savedInstanceState == null) {
			handlerTimer.postDelayed(kontrahentWTargetach, 100);
		}
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {  
    	Debug.Debug(Debug.DEBUG_TAG_INFO, "ASzczegolyZadania onSaveInstanceState()");
        outState.putString("_guidZadania", _guidZadania);
        outState.putString("_idKontrahenta", _idKontrahenta);
        outState.putInt("_zakladka", _zakladka);
        outState.putBoolean("_wejdzDoAkcji", _wejdzDoAkcji);
        outState.putBoolean("_odwiedzonoAkcje", _odwiedzonoAkcje);
        super.onSaveInstanceState(outState);
    }

	/**
	 * The given intent is started only after the history recomputation finishes, from
	 * onPostExecute.
	 */
	public void przeliczHistoriaKontrahentTowar(Intent intent) {
		m_dialog = new ProgressDialog(this);
		new PrzeliczTowaryAsyncTask().execute(intent);
	}
	
	/**
	 * Rebuilds the title each time the screen returns, so changes to the selected contractor or
	 * the URLOP flag show up.
	 */
	@Override
	public void onResume() {
		abTytul();
		super.onResume();	
	}

	private void abTytul() {
		abTytul("");
	}

	
	/**
	 * A blank title is built from the KONTRAHENT_PREZENTACJA setting: 1 gives Nazwa, 2 gives
	 * "[Symbol] Nazwa" (Symbol "K1" and Nazwa "Alfa" give "[K1] Alfa"), and any other value or a
	 * failed lookup gives Symbol.
	 */
	private void abTytul(CharSequence nowy_tytul) {
		if (nowy_tytul.toString().trim().equals("")) {
			int prezentacja = 0; // PHKU.KONTRAHENT_PREZENTACJA
			try {
				prezentacja = DL_PHKU.Get_By_Numer(PHKU.KONTRAHENT_PREZENTACJA.getCode(),
						Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			} catch (Exception e) {
				prezentacja = 0;
			}
			
			Kontrahent kontr = Wlasciwosci.Instance().getWybranyKontrahent();
			nowy_tytul = kontr.Symbol;

			if (prezentacja == 1) {
				nowy_tytul = kontr.Nazwa; 
			} else if (prezentacja == 2) {
				nowy_tytul = "[" + kontr.Symbol + "] " + kontr.Nazwa;
			}
		}

		ActionBar actionBar = getSupportActionBar();
		// A positive flag prefixes "URLOP " to any title and switches the action bar colour.
		if (DataBase.Instance().getUrlopFlag() > 0) {
			nowy_tytul = "URLOP "+nowy_tytul;
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_urlop));
		} else {
   	       	actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background));
		}
		
		setTitle(nowy_tytul);
	}
	
	@Override
	public void onPause() {
		// Dismisses the recomputation dialog so it does not outlive the window.
		super.onPause();
		if (m_dialog != null)
			m_dialog.dismiss();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button exits through zakoncz, like the back key.
		if (item.getItemId()==android.R.id.home) {
			zakoncz("");
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returns true so the default back handling does not finish the screen; zakoncz decides
		// how to leave.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			zakoncz("");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * In SmartB2B mode with a task guid, the screen closes only after "TAK" in a confirmation
	 * dialog. In SmartB2B mode without a guid it finishes at once with returnKey. Otherwise it
	 * returns delGuidZadania and odwiedzonoAkcje. Every call in this class passes "".
	 */
	public void zakoncz(String delGuidZadania){
        	if (Wlasciwosci.Instance().czySmartB2B()){			
    			if (!_guidZadania.equals("")) {
    				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    				alertDialogBuilder.setMessage("Czy na pewno chcesz wyjść z aplikacji?")
    				.setCancelable(false)
    				.setNegativeButton("NIE",new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,int id) {
    						dialog.cancel();
    					}
    				})
    				.setPositiveButton("TAK",new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int id) {
    							Intent intentResult = new Intent();
    							intentResult.putExtra("returnKey","wybrano back");
    							setResult(RESULT_OK, intentResult);
    							finish();
    							dialog.cancel();
    						}
    					});
    
    				AlertDialog alertDialog = alertDialogBuilder.create();
    				alertDialog.show();
    			} else {
					Intent intentResult = new Intent();
					intentResult.putExtra("returnKey","wybrano back");
					setResult(RESULT_OK, intentResult);
					finish();
    			}
        	} else {			
				Intent intentResult = new Intent();
				//poinformuj ktore zadanie ma skasowac
				intentResult.putExtra("delGuidZadania",delGuidZadania);
				intentResult.putExtra("odwiedzonoAkcje", _odwiedzonoAkcje);
				setResult(RESULT_OK, intentResult);
				finish();
        	}
	}
	
	/**
	 * The tags given here are what onTabSelected compares against; the page order must match the
	 * icon code in onCreate.
	 */
	private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FSzczegolyZadaniaPlatnosc.newInstance(_guidZadania), "platnosc");
        adapter.addFragment(FSzczegolyZadaniaDane.newInstance(_guidZadania), "");
        if (_guidZadania.trim().length() > 0) {
            adapter.addFragment(FSzczegolyZadaniaAkcja.newInstance(_guidZadania), "akcja");
        }
        // ukrycie dokumentow dla kierowcy
        if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).IDKierowcy <= 0) {
            adapter.addFragment(FSzczegolyZadaniaHistoriaDokument.newInstance(_guidZadania), "");
    		if (!Wlasciwosci.Instance().czySmartB2B()){
    	        adapter.addFragment(new FSzczegolyZadaniaHistoriaKP(), "");
    		}
    		if (DataBase.Instance().ankietyKontrahenta(Wlasciwosci.Instance().getWybranyKontrahent().ID) > 0) {
    	        adapter.addFragment(new FSzczegolyZadaniaHistoriaAnkieta(), "ankieta");
    		}
        }
		

        viewPager.setAdapter(adapter);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hides the action progress dialog for any returning activity, whatever the request code.
		ukryjDialogAkcja();
		String guidAkcji = null;
		try {
			// A null data intent or missing extras throw here; the exception is swallowed and
			// guidAkcji stays null.
			guidAkcji = data.getExtras().getString("guidAkcji");
		} catch (Exception e) {
            e.getMessage();
		}
		// Any returning activity that supplies guidAkcji has its time stamped with the current
		// Date.
		if (guidAkcji != null) {
			// aktualizacja czasu zadania lub akcji
			DataBase.Instance().ustawCzasAkcjiZadania(guidAkcji, null, new Date()); 
		}

		// Copies the IDs of the messages shown at start into an int array and passes them to
		// setWiadomosci.
		if (requestCode == WIADOMOSCI && wiadomosciPokazane != null) {
			List<Integer> ids = new ArrayList<Integer>();
			for (Slownik w : wiadomosciPokazane) {
				ids.add(w.ID);
			}
			if (ids.size() > 0) {
				int [] id = new int[ids.size()];
				for (int i = 0; i < id.length; i++) {
					id[i] = (ids.get(i));
				}
				DataBase.Instance().setWiadomosci(id);
			}
		}
	}

	/**
	 * Created and shown by pokazDialogAkcja, then dismissed and cleared by ukryjDialogAkcja.
	 */
	public ProgressDialog m_dialogAkcja;
	
	public void pokazDialogAkcja() {
		m_dialogAkcja = new ProgressDialog(this);
		m_dialogAkcja.setTitle("Przygotowanie dokumentu");
		m_dialogAkcja.setMessage("Trwa wczytywanie...");
		m_dialogAkcja.setIndeterminate(true);
		m_dialogAkcja.setCancelable(true);
		m_dialogAkcja.show();
	}
	
	public void ukryjDialogAkcja() {
		// When no dialog was shown, the field is null and the exception is swallowed, so calling
		// this twice is harmless.
		try {
			m_dialogAkcja.dismiss();
			m_dialogAkcja = null;
		} catch (Exception e) {
			
		}
	}
	
	
    /**
     * onPreExecute shows m_dialog. doInBackground then fills the history for the selected
     * contractor off the UI thread. onPostExecute, back on the UI thread, runs
     * ustalUlubioneTowary, dismisses the dialog and starts the stored intent.
     */
    private class PrzeliczTowaryAsyncTask extends AsyncTask<Object, Integer, Object> {
		Intent intent;
        @Override
        protected void onPreExecute()
        {
        	super.onPreExecute();
        	Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "ASzczegolyZadania onPreExecute HistoriaKontrahentTowar");
    		m_dialog.setTitle("Historia towarów");
    		m_dialog.setMessage("Trwa przeliczanie...");
    		m_dialog.setIndeterminate(true);
    		m_dialog.setCancelable(true);
    		m_dialog.show();
        }
 
        @Override
        protected Object doInBackground(Object... params) {
        	Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "ASzczegolyZadania doInBackground HistoriaKontrahentTowar");
			// Kept in a field because onPostExecute receives only the null returned by
			// doInBackground.
			intent = (Intent)params[0];
        	
            Kontrahent kontrahent = Wlasciwosci.Instance().getWybranyKontrahent();
            DataBase.Instance().insertArrayDataKontrahentTowarHistoria(kontrahent.ID);
			return null;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
        
        @Override
        protected void onPostExecute(Object arg0)
        {
        	super.onPostExecute(arg0);
	        Kontrahent kontrahent = Wlasciwosci.Instance().getWybranyKontrahent();
			DataBase.Instance().ustalUlubioneTowary(kontrahent.ID);
			if (m_dialog != null) {
	        	Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "ASzczegolyZadania onPostExecute HistoriaKontrahentTowar");
				m_dialog.dismiss();
			}
			
        	// Launched with USTAL_ZAKONCZENIE_AKCJI_ZADANIA, so its result arrives in
        	// onActivityResult.
        	startActivityForResult(intent, ASzczegolyZadania.USTAL_ZAKONCZENIE_AKCJI_ZADANIA);
        }
    }

}
