/*
 * Runs one synchronization pass on a worker thread and shows its progress as a timestamped log
 * list, a touch-locked progress bar and the window title, then hands the outcome back to the
 * calling screen. The worker reports through progressHandler using codes in msg.arg1. When the
 * image-import flag is set, the main END message starts a second image thread, which reports
 * through progressHandlerPrezenter. Both paths then post END_IMAGES, and that message shows the
 * summary dialog. Dialog buttons come back through dialogMsgHandler, which can restart the worker
 * or close the screen. The handlers share the error flags and the progressThread reference.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;

import els.android.asent.ActivityReport.ANotatki;
import els.android.asent.Adapter.SynchronizacjaAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.Czas;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.TowarMap;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Screen that drives and displays the synchronization; the result extras "blad" and "aktualizacja"
 * are set only in zakonczSynchronizacje.
 */
public class ASynchronizacja extends AppCompatActivity {

	/**
	 * Synchronization kind read from the "reset" extra, defaulting to RodzajSynchronizacji.ZWYKLA;
	 * it is passed unchanged to every worker this screen starts.
	 */
	private int _reset;
	/**
	 * Backing list for the adapter; it must exist before initData wraps it.
	 */
	private ArrayList<Slownik> sl = null;
	/**
	 * Current main worker, or null when none was started, after onPause or once END_IMAGES has
	 * been handled; sprawdzMozliwoscKonczenia uses the null case to close at once.
	 */
	private SynchronizacjaProgressThread progressThread;
	/**
	 * Value of the "checkVersion" extra, which is null when the caller did not put it; it is
	 * passed to each worker.
	 */
	private String _checkVersion = "";
	/**
	 * True on a fresh start; onSaveInstanceState stores false, so a recreated activity does not
	 * start a second worker.
	 */
	private boolean _pierwszeWejscie = true;

	/**
	 * Product map, loaded only when _importZdjec is 1; the image handler uses its idToSymbol map
	 * to rewrite log lines.
	 */
	private TowarMap _towary = null;
	/**
	 * 1 means run the image thread after the main END message; it is cleared before that thread
	 * starts, so a later END does not start another one.
	 */
	private int _importZdjec = 0;
	
	/**
	 * Set by ERROR and ERROR_FORCE_RESET messages and by confirming an early exit; it selects the
	 * error path in konczenieSynchronizacji and the wording of the summary.
	 */
	boolean sygnalizaowaneBledy = false;
	/**
	 * Errors reported by the image thread only; they add a separate warning dialog at the image
	 * END.
	 */
	boolean sygnalizaowaneBledyPrezenter = false;
	/**
	 * Set by ERROR_FORCE_RESET; at END it triggers synchroSetInit and the mandatory-reset dialog.
	 */
	boolean errorForceReset = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.synchronizacja);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On a first launch savedInstanceState is null, so the call throws, the exception is
        // swallowed and _pierwszeWejscie keeps its default of true.
        try{
        	_pierwszeWejscie = savedInstanceState.getBoolean("_pierwszeWejscie");
        }catch (Exception e) {
		}
        
        // na czas synchronizacji ekranu nie wyłączać
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final Intent intent = getIntent();
		_reset = intent.getIntExtra("reset", RodzajSynchronizacji.ZWYKLA.getCode());
		_checkVersion = intent.getStringExtra("checkVersion");

		final SeekBar seekbar = (SeekBar) findViewById(R.id.synchronizacja_progress);
		// The listener consumes every touch, so the user cannot drag the bar; only the handlers
		// move it, through setProgress.
		seekbar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		 this.sl = new ArrayList<Slownik>();
		((ListView) findViewById(R.id.synchronizacja_LV)).setAdapter(initData());
		
		// The worker starts only on the first entry; a recreated instance shows an empty list and
		// starts nothing.
		if (_pierwszeWejscie){
			
			// The flag is read before the worker starts, so the END handler already knows whether
			// image synchronization follows.
			this._importZdjec = DataBase.Instance().getImportZdjecFlag();
			if (this._importZdjec == 1)
				this._towary =  DataBase.Instance().getTowary(true, true, "");
			
			// The worker gets the UI handler and the selected trader id; the same arguments are
			// reused when the error dialog restarts it.
			this.progressThread = new SynchronizacjaProgressThread(this.getApplicationContext(),
					this.progressHandler, DataBase.Instance(), Wlasciwosci.Instance().getWybranyHandlowiecID(), this._reset, this._checkVersion, "",0);	
			String info = "_pierwszeWejscie = " +_pierwszeWejscie
					+" progressThread = "+this.progressThread.getState();
			Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja onCreate() "+info);
			
			
			this.progressThread.start();	
			
		}else{
			String info = "_pierwszeWejscie = " +_pierwszeWejscie;
			Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja onCreate() "+info);
		}
	 
	}
	
	
	@Override
	public void onBackPressed() {		
		// Back does not close directly: an idle screen is closed, while a running worker first
		// needs confirmation. Any exception is rethrown as an Error and stops the app.
		try{
			sprawdzMozliwoscKonczenia();
		}catch (Exception e) {
			throw new Error("Problem /s/ z konfiguracja VANa! "+e.getMessage());
		}
		 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked
			try{
				sprawdzMozliwoscKonczenia();
			}catch (Exception e) {
				throw new Error("Problem /s/ z konfiguracja VANa! "+e.getMessage());
			}
			
			break;

		default:
			break;
		}
		return true;
	} 

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	   protected void onSaveInstanceState(Bundle savedInstanceState) {
		Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja onSaveInstanceState()");
		
	    // Save UI state changes to the savedInstanceState.
	    // This bundle will be passed to onCreate if the process is
	    // killed and restarted.
	    savedInstanceState.putBoolean("_pierwszeWejscie", false);
	 
	   super.onSaveInstanceState(savedInstanceState);
	   
	   }
	 


	
	 
	/**
	 * Builds the list adapter over sl, binding the "symbol" and "nazwa" fields to the two labels;
	 * the extra view id is where the adapter shows each step's ok or broken colour.
	 */
	private SynchronizacjaAdapter<Slownik> initData() {
		final String[] from = new String[] { "symbol", "nazwa" };
		final int[] to = new int[] { R.id.synchronizacja_list_lblSymbol, R.id.synchronizacja_list_lblNazwa };		
		return new SynchronizacjaAdapter<Slownik>(ASynchronizacja.this, this.sl, from, to,
				R.layout.synchronizacja_list, R.id.synchronizacja_list_kolor);
				
	 
	}
	
	/**
	 * Returns the reminder text to open in ANotatki, or "" when there is nothing to open. A
	 * reminder hour of -1 disables it. The text must be non-empty, the configured hour must be at
	 * least Calendar.HOUR (the 12-hour-clock hour, 0 to 11), and at least one own note must match
	 * it. Example: hour 14 at 3 PM compares 14 >= 3, so the reminder is returned if notes exist.
	 */
	private String przypomnienie(){		
		
		String wynik = "";
		
		int godzina = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).GodzinaPrzypominania;
		if (godzina>-1){
			String przypomnienie = DataBase.Instance().przypomnienie();
			
			if (przypomnienie.length()>0 && 
					godzina >= (new GregorianCalendar()).get(Calendar.HOUR))
			{
				if (DataBase.Instance().ileNotatekWlasnychPowiadomienie(przypomnienie)>0)
					wynik = przypomnienie;
			}
		}
		
		return wynik;
		
	}
	
	/**
	 * Chooses how to close. With no signalled errors it closes with blad=false. With errors it
	 * checks that the selected trader's VAN record exists. If the record is missing, it logs that
	 * and shows the retry dialog instead of closing. Otherwise it closes with blad=true.
	 */
	private void konczenieSynchronizacji() throws Exception{
		if (sygnalizaowaneBledy) {
			boolean pokazBlad = false;

			int idVan = Wlasciwosci.Instance().getWybranyHandlowiecID();
			if (DataBase.Instance().getVan(idVan)==null){
				String van_brak[] = { "ASynchronizacja getVan id: "+idVan,"Brak VANa!!!" };
				new RawFile().zapamietajBlad(this.getApplicationContext(), Debug.DEBUG_TAG_INFO, van_brak);
				pokazBlad = true;
			}
			
			if (pokazBlad){
				FragmentManager fm = this.getSupportFragmentManager();
				// Uses the SYNCHRONIZACJA_BLAD id, so Yes restarts the worker and No closes with
				// an error in dialogMsgHandler.
				DialogLayoutSimple.newInstance(
							this.getResources().getString(
									R.string.synchronizacja_powrot_tytul),

							dialogMsgHandler,
							this.getResources().getString(
									R.string.synchronizacja_msgBlad), true,
							true, false, DialogMessage.SYNCHRONIZACJA_BLAD).show(fm,
							DialogMessage.SYNCHRONIZACJA_BLAD.toString());
				
				
			}else{
				Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja konczenieSynchronizacji blad: "+"true");
				zakonczSynchronizacje(true,"");
			}
		}
		 else{
			Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja konczenieSynchronizacji blad: "+"false");
			 zakonczSynchronizacje(false,"");
		 }
	}
	
	 /**
	  * Polls every 200 ms on the calling thread until the worker has terminated, then clears
	  * keep-screen-on and returns RESULT_OK with both extras. aktualizacja is non-empty only for
	  * the new-version case.
	  */
	 private void zakonczSynchronizacje(boolean blad,String aktualizacja){
		 if (this.progressThread != null) {
 			while(progressThread.getState()!=Thread.State.TERMINATED){
 				try{
 					Thread.sleep(200);
 				}catch (Exception e) {}
 			}
 		}  
		 
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = new Intent();
		Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja zakonczSynchronizacje blad: "+blad+
				" aktualizacja "+aktualizacja);
		intent.putExtra("blad", blad);
		intent.putExtra("aktualizacja", aktualizacja);
		setResult(RESULT_OK, intent);

		Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja zakonczSynchronizacje()");
		finish();
	 }
	 
	/**
	 * True only when the stored synchronization message is "ok", ignoring case and surrounding
	 * spaces. The value is read before setKomunikatSynchronizacja is called.
	 */
	private boolean sprawdzCzyWszystkiePoleceniaWykonano() {
		
		boolean wynik = DataBase.Instance().getKomunikatSynchronizacja().trim()
				.toLowerCase().equals("ok");
		DataBase.Instance().setKomunikatSynchronizacja();
		return wynik;
	}
	
 
	/**
	 * Created with the no-argument Handler constructor, so it runs on the thread that builds the
	 * activity. Each message is one step of the main worker, chosen by msg.arg1.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			// For codes between ARG1_SYNC_EMPTY and ARG1_SYNC_PROGRESS_END, the code itself is the
			// new progress-bar position.
			int total = msg.arg1;

			try {
				// A newer version was found. It is stored in the database and the screen closes
				// with blad=true, returning the version text.
				if (total == MessageParam.ARG1_SYNC_NEW_VERSION.getCode()) {
					String aktualizacja = msg.getData().getString("komunikat");
					DataBase.Instance().setOczekiwanaWersja(aktualizacja);
					zakonczSynchronizacje(true,aktualizacja);

				} else if (total == MessageParam.ARG1_SYNC_NET_TRY.getCode()) {

					// A network failure shows the retry-or-quit dialog; the worker is not
					// restarted until the user answers.
					FragmentManager fm = getSupportFragmentManager();
					
					DialogLayoutSimple.newInstance(
										getResources().getString(
												R.string.synchronizacja_brakSieci_tytul),

										dialogMsgHandler,
										getResources().getString(
												R.string.synchronizacja_msgBlad), true,
										true, false, DialogMessage.SYNCHRONIZACJA_BLAD).show(fm,
										DialogMessage.SYNCHRONIZACJA_BLAD.toString());
					 
				} else if (total == MessageParam.ARG1_SYNC_AUTH.getCode()) {
					// An authorization failure reuses the SYNCHRONIZACJA_BLAD id, so its buttons
					// are handled exactly like the network dialog.
					FragmentManager fm = getSupportFragmentManager();

					DialogLayoutSimple.newInstance(
										getResources().getString(
												R.string.synchronizacja_auth_tytul),

										dialogMsgHandler,
										getResources().getString(
												R.string.synchronizacja_msgAuth), false,
										true, false, DialogMessage.SYNCHRONIZACJA_BLAD).show(fm,
										DialogMessage.SYNCHRONIZACJA_BLAD.toString());
				
				} else if (total >= MessageParam.ARG1_SYNC_EMPTY.getCode() && 
						   total <= MessageParam.ARG1_SYNC_PROGRESS_END.getCode()) {
					String komunikat = msg.getData().getString("komunikat");
					// Null or blank messages add no list row, but the progress bar below still
					// moves.
					if (komunikat != null) { 
						if (!komunikat.trim().equals("")) {
							Slownik slownik = new Slownik();
							slownik.Symbol = "";
							slownik.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " "
									+ komunikat;
							((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
									.getAdapter()).addItem(
									(Slownik) slownik, false);
							((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
									.getAdapter()).notifyDataSetChanged();

						}
					}
				
					// ARG1_SYNC_EMPTY itself carries only a log line; any higher code in the range
					// also moves the bar and sets the title.
					if (total > MessageParam.ARG1_SYNC_EMPTY.getCode()) {
						
						final SeekBar seekbar = (SeekBar) findViewById(R.id.synchronizacja_progress);
						seekbar.setProgress(total);
						setTitle("Trwa synchronizacja");
						
						// The final progress code marks the newest list row as successful.
						if (total == MessageParam.ARG1_SYNC_PROGRESS_END.getCode()){
							((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
									.getAdapter()).markLastStepOK();
						}
					}
				} else if (total == MessageParam.ARG1_SYNC_ERROR.getCode()) {
					((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
							.getAdapter()).markLastStepBroken();
					// The newest row is marked broken, and the error text, if any, is added as an
					// error row.
					sygnalizaowaneBledy = true;
					String komunikat = msg.getData().getString("komunikat");
					if (komunikat != null) {						
						Slownik slownik = new Slownik();
						slownik.Symbol = "";
						slownik.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " "
								+ komunikat;
						((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
								.getAdapter()).addItem(
								(Slownik) slownik, true);
						((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
								.getAdapter()).notifyDataSetChanged();
					}
				} else if (total == MessageParam.ARG1_SYNC_ERROR_FORCE_RESET.getCode()) {
					((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
							.getAdapter()).markLastStepBroken();
					sygnalizaowaneBledy = true;
					// In addition to the error, the reset flag is set; it is acted on only when
					// END arrives.
					errorForceReset = true;
					String komunikat = msg.getData().getString("komunikat");
					if (komunikat != null) {						
						Slownik slownik = new Slownik();
						slownik.Symbol = "";
						slownik.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " "
								+ komunikat;
						((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
								.getAdapter()).addItem(
								(Slownik) slownik, true);
						((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
								.getAdapter()).notifyDataSetChanged();
						
					}
				} else if (msg.arg1 == MessageParam.ARG1_SYNC_END.getCode()) {
					// zakonczenie synchronizacji
					if (errorForceReset){
						try{
							// A failed database reset is logged to the raw error file and does not
							// stop the mandatory-reset dialog from showing.
							DataBase.Instance().synchroSetInit();
						}catch (Exception e) {
							String[] stack_errorForceReset = { "errorForceReset synchroSetInit: "+e.getMessage()};
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO_SYNC,                             
									stack_errorForceReset);
						}
						FragmentManager fm = getSupportFragmentManager();
						DialogLayoutSimple.newInstance(
								getResources().getString(
										R.string.dialogLayoutUwaga),
								dialogMsgHandler,
								getResources().getString(
										R.string.synchronizacja_konieczny_reset),
								true, false, false, DialogMessage.SYNCHRONIZACJA_KONIECZNY_RESET)
								.show(fm,
										DialogMessage.SYNCHRONIZACJA_KONIECZNY_RESET
												.toString());
					}

					
					// When images are due, the summary waits for the image thread, whose END posts
					// END_IMAGES here.
					if (_importZdjec == 1) {
						_importZdjec = 0;

						new SynchronizacjaPrezenterProgressThread(getApplicationContext(),
								progressHandlerPrezenter, DataBase.Instance(), Wlasciwosci
										.Instance().getWybranyHandlowiecID()).start();
					} else {
						// Without images, END_IMAGES is posted to this same handler, so the
						// summary runs as a later message on the same path.
						total = MessageParam.ARG1_SYNC_END_IMAGES.getCode();
						Message msgNew = progressHandler.obtainMessage();
						msgNew.arg1 = total;
						progressHandler.sendMessage(msgNew);
					}
				} else if (msg.arg1 == MessageParam.ARG1_SYNC_END_IMAGES.getCode()) {
					
					String endMsg = "Synchronizacja zakończona "+(sygnalizaowaneBledy?"- WYSTĄPIŁY SYGNALIZOWANE BŁĘDY.":"POWODZENIEM.");
					setTitle("Zakończono synchronizację");
					
					// A device-to-database clock offset larger than the allowed synchronization
					// time adds a warning to the summary.
					if (Math.abs(Wlasciwosci.Instance().getTimeOffsetHDW_DB())>Czas.SYNCHRONIZACJA_CZASU.getMillis()){
						endMsg += getResources().getString(
								R.string.synchronizacja_podsumowanie);
					}
					
					// This call also runs setKomunikatSynchronizacja, so the result can be read
					// only once per pass.
					if (!sprawdzCzyWszystkiePoleceniaWykonano())
						endMsg += getResources()
								.getString(
										R.string.synchronizacja_wszystkie_polecenia_brak);

					
					FragmentManager fm = getSupportFragmentManager();
					DialogLayoutSimple
							.newInstance(
									getResources().getString(
											R.string.dialogLayoutUwaga),
									dialogMsgHandler, endMsg, true, false,
									false, DialogMessage.SYNCHRONIZACJA_PODSUMOWANIE)
							.show(fm,
									DialogMessage.SYNCHRONIZACJA_PODSUMOWANIE
											.toString());

					// Trader messages are stored under the negated trader id; for trader 7 the
					// lookup and the idkontrahenta extra are both -7.
					if (DataBase
							.Instance()
							.getWiadomosci(
									Wlasciwosci
											.Instance()
											.getWybranyHandlowiec(
													getApplicationContext()).ID * (-1))
							.size() > 0) {
						Intent intent = new Intent(getApplicationContext(),
								AWiadomosc.class);

						intent.putExtra("historia", false);
						intent.putExtra("idkontrahenta",
								(-1) * Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).ID);
						startActivity(intent);
					}
					
					// The reminder screen can open on top of the messages screen started just
					// above.
					String przypomnienie = przypomnienie();
					if (przypomnienie.length()>0){
						Intent intent = new Intent(getApplicationContext(), ANotatki.class);
						intent.putExtra("data",przypomnienie);
						startActivity(intent);
					}
					
					// Dropping the reference lets Back or up close the screen without the
					// confirmation dialog.
					progressThread = null;
					
				} else if (msg.arg1 == MessageParam.ARG1_SYNC_START.getCode()) {
					Slownik slownik = new Slownik();
					slownik.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " "
							+ "Rozpoczęcie synchronizacji";
					slownik.Symbol = "";
					((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
							.getAdapter()).addItem((Slownik) slownik,
							false);
					((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
							.getAdapter()).notifyDataSetChanged();
				} else if (msg.arg1 == MessageParam.ARG1_SYNC_RESET.getCode()) {
					Slownik slownik = new Slownik();
					slownik.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " "
							+ "Reset aplikacji";
					slownik.Symbol = "";
					((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
							.getAdapter()).addItem((Slownik) slownik,
							false);
					((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
							.getAdapter()).notifyDataSetChanged();
				} else if (msg.arg1 == MessageParam.ARG1_SYNC_MSG.getCode()) {
					// The message text is added without a null or blank check.
					String komunikat = msg.getData().getString("komunikat");
					Slownik slownik = new Slownik();
					slownik.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " "
							+ komunikat;
					slownik.Symbol = "";
					((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
							.getAdapter()).addItem((Slownik) slownik,
							false);
					((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
							.getAdapter()).notifyDataSetChanged();
				}
			} catch (Exception e) {
				// An exception only skips the current message; later messages are still handled.
				System.out.println("ASynchronizacja thread handler "
						+ e.getMessage());
			}
		}
	};
	
	 /**
	  * Handles the image thread's messages the same way as the main handler. Its errors go to a
	  * separate flag, and it ends by posting END_IMAGES to the main handler.
	  */
	 Handler progressHandlerPrezenter = new Handler() {
			public void handleMessage(Message msg) {
				int total = msg.arg1;

				try {
					// New-version and network codes are ignored here; codes not listed, such as
					// AUTH, are also dropped silently.
					if (total == MessageParam.ARG1_SYNC_NEW_VERSION.getCode()) {
						// ignored during image synchronization
					} else if (total == MessageParam.ARG1_SYNC_NET_TRY.getCode()) {
						// ignored during image synchronization
					} else if (total >= MessageParam.ARG1_SYNC_EMPTY.getCode() && 
							   total <= MessageParam.ARG1_SYNC_PROGRESS_END.getCode()) {
						String komunikat = msg.getData().getString("komunikat");
						if (komunikat != null) {
							
							if (!komunikat.trim().equals("")) {
								Slownik slownik = new Slownik();
								slownik.Symbol = "";
								slownik.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " "
										+ komunikat;
								// Replaces a product id with its symbol. Example: "Pobrano /
								// T_42_1" gives the id between "/ T_" and the last "_", which is
								// "42". If the map has 42, the text becomes "Pobrano / " plus the
								// symbol. A non-numeric id throws, and the catch skips the row.
								if (komunikat.contains("/ T_")){
									String id = komunikat.substring(komunikat.indexOf("/ T_")+4, komunikat.lastIndexOf("_"));
									if (_towary.idToSymbol.containsKey(Integer.parseInt(id))){
										String newKomunikat = komunikat.substring(0,komunikat.indexOf("T_"))+_towary.idToSymbol.get(Integer.parseInt(id));
										slownik.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " "
												+ newKomunikat;
									}
										
											
								}
								((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
										.getAdapter()).addItem(
										(Slownik) slownik, false);
								((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
										.getAdapter()).notifyDataSetChanged();

							}
						}
					
						// As in the main handler, only codes above EMPTY move the bar; the title
						// shows that images are being synchronized.
						if (total > MessageParam.ARG1_SYNC_EMPTY.getCode()) {
							final SeekBar seekbar = (SeekBar) findViewById(R.id.synchronizacja_progress);
							seekbar.setProgress(total);
							setTitle("Trwa synchronizacja obrazów");
							if (total == MessageParam.ARG1_SYNC_PROGRESS_END.getCode()){
								
								((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
										.getAdapter()).markLastStepOK();
							}

						}
					} else if (total == MessageParam.ARG1_SYNC_ERROR.getCode()) {
						((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
								.getAdapter()).markLastStepBroken();
						sygnalizaowaneBledyPrezenter = true;
						String komunikat = msg.getData().getString("komunikat");
						if (komunikat != null) {
							Slownik slownik = new Slownik();
							slownik.Symbol = "";
							slownik.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " "
									+ komunikat;
							((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
									.getAdapter()).addItem(
									(Slownik) slownik, true);
							((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
									.getAdapter()).notifyDataSetChanged();
						}
					} else if (msg.arg1 == MessageParam.ARG1_SYNC_END.getCode()) {

						// Image errors show their own warning dialog; the main summary still
						// follows through END_IMAGES.
						if (sygnalizaowaneBledyPrezenter){							
							
							FragmentManager fm = getSupportFragmentManager();
							DialogLayoutSimple.newInstance(
										getResources().getString(
												R.string.dialogLayoutUwaga),

										dialogMsgHandler,
										"Synchronizacja OBRAZÓW zakończona - WYSTĄPIŁY SYGNALIZOWANE BŁĘDY.", true,
										false, false, DialogMessage.SYNCHRONIZACJA_PODSUMOWANIE).show(fm,
										DialogMessage.SYNCHRONIZACJA_PODSUMOWANIE.toString());
							
						}
						
						// Forwarding END_IMAGES makes the main handler build the summary after the
						// image pass.
						Message msgNew = progressHandler.obtainMessage();
						msgNew.arg1 = MessageParam.ARG1_SYNC_END_IMAGES.getCode();
						progressHandler.sendMessage(msgNew);

					} else if (msg.arg1 == MessageParam.ARG1_SYNC_START.getCode()) {
						Slownik slownik = new Slownik();
						slownik.Nazwa = Wlasciwosci.FORMAT_CZASU.format(new Date()) + " "
								+ "Rozpoczęcie synchronizacji obrazów";
						slownik.Symbol = "";
						((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
								.getAdapter()).addItem((Slownik) slownik,
								false);
						((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV))
								.getAdapter()).notifyDataSetChanged();
					} 

				} catch (Exception e) {
					System.out.println("ASynchronizacjaPrezenter thread handler "
							+ e.getMessage());
				}
			}
		};
		
		/**
		 * Receives dialog results: msg.what identifies the dialog and msg.arg1 the button pressed.
		 */
		private Handler dialogMsgHandler = new Handler() {
			public void handleMessage(Message msg) {
				Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
				
				
				if (msg.what == DialogMessage.SYNCHRONIZACJA_POWORT.getCode()) {
					if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
						try {
							// The flag is set before the worker ends, so konczenieSynchronizacji
							// takes the error path and checks the VAN record.
							sygnalizaowaneBledy = true;
							// The worker is awaited off the UI thread, then the screen ends on the UI thread.
							Tools.poZakonczeniuWatku(ASynchronizacja.this, progressThread, new Runnable() {
								public void run() {
									try {
										konczenieSynchronizacji();
									} catch (Exception e) {
										new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO_SYNC, toString(), e);
									}
								}
							});
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO_SYNC, this.toString(),e);
						}
					}
				
				}  else if (msg.what == DialogMessage.SYNCHRONIZACJA_BLAD.getCode()) {
					if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
						try {
							
								// The retry clears both error flags so the new pass starts with a
								// clean summary.
								sygnalizaowaneBledy = false;
								errorForceReset = false;
								if (progressThread==null)
								{	
									Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja BLAD null");
									
									progressThread = new SynchronizacjaProgressThread(getApplicationContext(),
													progressHandler, DataBase.Instance(), Wlasciwosci.Instance().getWybranyHandlowiecID(), 
													_reset, _checkVersion, "",0);
									progressThread.start();
										
								}
								else{
									
									Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja BLAD not null");
									// This waits on the UI thread until the old worker has
									// terminated, so two workers never run at once.
									while(progressThread.getState()!=Thread.State.TERMINATED){
										try{
											Thread.sleep(200);
										}catch (Exception e) {}
									}
									progressThread = new SynchronizacjaProgressThread(getApplicationContext(),
											progressHandler, DataBase.Instance(), Wlasciwosci.Instance().getWybranyHandlowiecID(), 
											_reset, _checkVersion, "",0);
									progressThread.start();
									
								}
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO_SYNC,
									this.toString(),e);
						}
					}
					if (msg.arg1 == DialogResult.BTN_NO.getCode()) {
						try {
							// Quitting after an error returns blad=true with no version text.
							zakonczSynchronizacje(true,"");
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO_SYNC, this.toString(),e);
						}
					}
				}  						else if (msg.what == DialogMessage.SYNCHRONIZACJA_PODSUMOWANIE.getCode()) {
					int wymuszonyReset = 0; // niewykorzysttywane
				    if (msg.arg1 == DialogResult.BTN_YES.getCode() && wymuszonyReset == 1) {
					}
				}					else if (msg.what == DialogMessage.SYNCHRONIZACJA_KONIECZNY_RESET.getCode()) {
					if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					}
				} 
			}

				
		};


	protected void onDestroy() {
		String info  = progressThread==null?"progressThread = null":"progressThread = "+progressThread.getState();
		Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja onDestroy() "+info);
		super.onDestroy();
	}
	 
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja onRestoreInstanceState()");
	    // Always call the superclass so it can restore the view hierarchy
	    super.onRestoreInstanceState(savedInstanceState);
	     
	}
	
	/**
	 * Leaving the screen interrupts the worker and drops the reference; onResume does not start a
	 * new one, so a later Back or up closes the screen at once.
	 */
	protected void onPause() {
		
		String info = "";
		if (progressThread==null)
			info = "progressThread = null";
		else{
			info = "progressThread = "+progressThread.getState()+
					" s.getCount: "		+ ((SynchronizacjaAdapter) ((ListView) findViewById(R.id.synchronizacja_LV)).getAdapter()).getCount();
		
			this.progressThread.interrupt();
			this.progressThread=null;
		}
		Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja onPause() "+info);
		super.onPause();
	 
		
		
	}
	/**
	 * This and the following lifecycle overrides only log and call the superclass.
	 */
	protected void onResume() {
		Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja onResume()");
		super.onResume();
	 
		
		
	}
	protected void onRestart()  {
		Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja onRestart()");
		super.onRestart();
	 
		
		
	}
	protected void onStart() {
		Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja onStart()");
		super.onStart();
	 
		
		
	}
	protected void onStop() {
		Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "ASynchronizacja onStop()");
		super.onStop();
	 
		
		
	}

	/**
	 * Closes the screen when no worker exists or it has terminated. Otherwise it asks for
	 * confirmation with the SYNCHRONIZACJA_POWORT dialog, whose Yes waits for the worker and then
	 * closes with an error.
	 */
	public void sprawdzMozliwoscKonczenia() throws Exception
	{
		if (progressThread==null){
			Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "progressThread==null");
			konczenieSynchronizacji();
		}else if (progressThread.getState() == Thread.State.TERMINATED){
			Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "progressThread==Thread.State.TERMINATED");
			konczenieSynchronizacji();
		}else{
		
			FragmentManager fm = getSupportFragmentManager();
			DialogLayoutSimple.newInstance(
									getResources().getString(R.string.synchronizacja_powrot_tytul),
									dialogMsgHandler,
									getResources().getString(R.string.synchronizacja_powrot_msg),
									true, true, false, DialogMessage.SYNCHRONIZACJA_POWORT).show(fm,
													DialogMessage.SYNCHRONIZACJA_POWORT.toString());
		}
	}



}
