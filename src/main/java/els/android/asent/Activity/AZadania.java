/*
 * Shows a reorderable list of ZadanieLayout rows for one day or a chosen period, read through
 * DL_PHZadanie with a text filter, plus a second list of quick ankieta rows. Taps on rows, the
 * drawer, the FAB and the options menu open child activities. Nearly every navigation uses
 * startActivityForResult, and onActivityResult dispatches on the request code, edits the database
 * and then reloads the list. Synchronization runs through synchronizacja(), which reads the _reset
 * and _checkVersion fields, so callers set both first. A successful result (code 8) continues in
 * zakonczonoInicjalnaSynchronizacje, which rebuilds the drawer, starts location services and
 * repeats the list setup done at the end of onCreate. The date view is shared state: _dzien,
 * _okres, the day and period bounds and an hour offset decide what listZadaniaLoadData queries
 * each time it runs.
 */
package els.android.asent.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;
import els.android.asent.ActivityConfig.AKonfiguracja;
import els.android.asent.ActivityConfig.ASerwisPrzedstawicielBox;
import els.android.asent.ActivityPayment.AFRaportKasowy;
import els.android.asent.ActivityReport.AWyborRaportu;
import els.android.asent.ActivityReport.AWynikiDnia;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Adapter.IconTextAdapter;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHZadanie;
import els.android.asent.DB.DL_PHZadaniePlan;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Dialog.DialogLayoutEdit;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.Czas;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.StanSynchronizacji;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.IconTextDialog;
import els.android.asent.Helper.Import.AkcjaImport;
import els.android.asent.Helper.Import.AnkietaImport;
import els.android.asent.Helper.Import.DokKPImport;
import els.android.asent.Helper.Import.DokumentImport;
import els.android.asent.Helper.Import.ListPrzewozowyImport;
import els.android.asent.Helper.Import.MaterialPromocyjnyImport;
import els.android.asent.Helper.Import.NotatkaImport;
import els.android.asent.Helper.Import.PlatnoscKierowcyImport;
import els.android.asent.Helper.Import.PozKPImport;
import els.android.asent.Helper.Import.PozycjaAnkietaImport;
import els.android.asent.Helper.Import.PozycjaBonusImport;
import els.android.asent.Helper.Import.PozycjaImport;
import els.android.asent.Helper.Import.RPDzienImport;
import els.android.asent.Helper.Import.RPDzienKontrahentImport;
import els.android.asent.Helper.Import.StanDokImport;
import els.android.asent.Helper.Import.ZadanieImport;
import els.android.asent.Helper.Konfiguracja;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.TowarList;
import els.android.asent.Helper.Van;
import els.android.asent.Helper.Zadanie;
import els.android.asent.Helper.ZadanieLayout;
import els.android.asent.R;
import els.android.asent.Service.SGPS;
import els.android.asent.Service.SGPSSync;
import els.android.asent.Service.SImportSync;
import els.android.asent.SmartB2B.AZadanieLoginKontrahenta;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class AZadania extends AppCompatActivity {

	/**
	 * Rows last loaded by listZadaniaLoadData. ivHandler positions index straight into this list,
	 * so it has to be the same list the adapter shows; both are replaced together in
	 * listZadaniaLoadData.
	 */
	private ArrayList<ZadanieLayout> _daneZadan;
	/**
	 * Bounds of the single-day view. usunCzasOdDo moves _dzienOd to 00:00:00 and _dzienDo to
	 * 23:59:59 of their days, and listZadaniaLoadData recomputes both from the current time plus
	 * the hour offset whenever _dzien is set.
	 */
	private Date _dzienDo;
	private Date _dzienOd;
	private Menu _menu;
	MenuItem _miFiltrDat;
	MenuItem _miWymianaOleju;
	MenuItem _miWymianaRozrzadu;
	/**
	 * Bounds of the period view, taken from AWyborDaty (result 17). onSaveInstanceState stores
	 * them as epoch milliseconds and writes 0 when they are null, which onRestoreInstanceState
	 * treats as absent.
	 */
	private Date _okresDo;
	private Date _okresOd;
	private ActionBarDrawerToggle actionBarDrawerToggle;
	private DrawerLayout drawerLayout;
	private ListView drawerListView;
	private String[] drawerListViewItems;
	private LocationManager locationManager;
	private SelectedBaseAdapter selectedBaseAdapter;

	private final int ibExit_DIALOG = -100;
	private final int ibNoweZadanie_DIALOG = -101;

	/**
	 * Request codes for startActivityForResult. onActivityResult matches most of them by literal
	 * value (case 8, case 1 and so on), and several calls pass literals too, so changing a
	 * constant here does not move those places. Only SZYBKA_ANKIETA_KONTRAHENCI is used by name as
	 * a case label.
	 */
	private final int WYBOR_HANDLOWCA_ACTIVITY_CODE = 0;
	private final int WYBOR_KONTRAHENTA_ACTIVITY_CODE = 1;
	private final int WYBOR_ZADANIA_ACTIVITY_CODE = 2;
	private final int KONFIGURACJA_ACTIVITY_CODE = 3;
	private final int WIADOMOSC_ACTIVITY_CODE = 4;
	private final int RAPORT_ACTIVITY_CODE = 5;

	private final int WYBOR_RK_ACTIVITY_CODE = 6;
	private final int WYBOR_WYDATKU_ACTIVITY_CODE = 7;
	private final int SYNCHRONIZACJA_ACTIVITY_CODE = 8;

	private final int POMOC_ACTIVITY_CODE = 10;
	private final int WYBOR_KOPIA_ZADAN = 11;
	private final int SYNCHRONIZACJAPREZENTER_ACTIVITY_CODE = 12;
	private final int KONTRAHENT_LOGIN_ACTIVITY_CODE = 13;

	private final int ROUTE_PLAN_ACTIVITY_CODE = 14;
	private final int WYBOR_ZAM_DO_SPRAWDZENIA = 15;

	private final int WYBOR_TANKOWANIA_ACTIVITY_CODE = 16;

	private final int FILTRDAT_ACTIVITY_CODE = 17;

	private final int PODGLAD_SZCZEGOLOW_ZADANIA = 18;
	private final int NO_GPS = 19;

	private final int SZYBKA_ANKIETA_KONTRAHENCI = 20;
	private final int PRZYJETE_OPAKOWANIA_CODE = 21;

	/**
	 * Message codes for ladowanieZadanMsgHandler; its branches for both are empty, so these
	 * messages only reach the log.
	 */
	private final int LADOWANIE_ZADAN_START = 180;
	private final int LADOWANIE_ZADAN_STOP = 190;

	/**
	 * View mode flags. With _dzien set, listZadaniaLoadData rebuilds the day bounds from now plus
	 * the hour offset; with _okres set, the period bounds replace them and the sort order changes.
	 * Drag reordering and the LP long press work only while _dzien is true.
	 */
	private boolean _dzien;
	private boolean _okres;
    /**
     * Gate for the once-a-day sync check in ibHandlerOnClick: true means the check runs on the
     * next action. Code that must skip the check for exactly one action sets it to false, and
     * ibHandlerOnClick sets it back to true as soon as it dispatches.
     */
    private boolean sprawdzOstatniaSynchronizacje = true;
	/**
	 * View or menu id held back while the sync-required dialog is open; 0 means nothing is
	 * pending. Choosing "Anuluj" replays it through ibHandlerOnClick with the check skipped and
	 * then clears it.
	 */
	private int wymaganaSynchronizacjaKolejneDzialanie;
	/**
	 * Items of the sync-required list dialog. dialogMsgHandler finds the chosen entry by comparing
	 * msg.arg2 with indexOf of these literal strings, so the texts here and there must stay
	 * identical; in this order "Łączenie" is 0 and "Anuluj" is 1.
	 */
	private final ArrayList<CharSequence> wymaganaSynchronizacjaItems = new ArrayList<CharSequence>(Arrays.asList(new String[]{"Łączenie", "Anuluj"}));
	/**
	 * Scroll position saved before leaving the list and restored by ustawPodglad after a reload,
	 * unless the PHKU scrolling option sends the list to its last row.
	 */
	private int _firstVisibleItemZadanie;
	/**
	 * Visit opened from the list and the time it was opened. The table is replaced on each entry,
	 * so it holds at most one pair; result 2 reads the pair to write a visit report and then
	 * empties the table.
	 */
	private String _wizytaGUID = "";
	private Hashtable<String, Date> _wizytaWejscie = new Hashtable<String, Date>(); 

	/**
	 * Receives the ZALADOWANO message from AsyncTaskLadujTowary and closes the goods progress
	 * dialog. Nulling m_dialog matters because ladujTowary shows a new dialog only while m_dialog
	 * is null.
	 */
	private Handler ladowanieTowarowHandler = new Handler() 
    {
      @Override
      public void handleMessage(Message msg) 
      {
    	  if(msg.what==AsyncTaskLadujTowary.ZALADOWANO)
    		  if(m_dialog!=null)
    		  {
    			  m_dialog.dismiss();
    			  m_dialog = null;
    		  }
      }       
    };  
	/**
	 * ladujTowary uses this handler to start r 100 ms after the progress dialog is shown, so the
	 * dialog is on screen before the loading task begins.
	 */
	Handler handlerTimer = new Handler();
 
	/**
	 * Starts the goods loading task and hands it ladowanieTowarowHandler for its completion
	 * message.
	 */
	Runnable r = new Runnable() {
		@Override
		public void run() {
			Debug.Debug("AZadania LadujTowaryTask.execute", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
			new AsyncTaskLadujTowary().execute(new Handler[]{ladowanieTowarowHandler});
		}
	};

    /**
     * FAB click. The vehicle service lock level decides what happens: 2 or more shows a blocking
     * dialog and nothing else, while 1 shows a warning toast and continues. The scroll position is
     * then saved and the FAB id goes through ibHandlerOnClick, so the same plan and sync checks as
     * for the menu actions apply.
     */
    View.OnClickListener lfabHandler = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            int blokadaObslugi = wyznaczBlokadeObslugaSamochodu();
            if (blokadaObslugi >= 2)
            {
                FragmentManager fm = getSupportFragmentManager();
                DialogLayoutSimple d = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, getResources().getString(R.string.zadania_alert_blokada_obsluga_samochodu), true, false, false,  DialogMessage.ZADANIA_BRAK_OBSLUGI_SAMOCHODU);
                d.show(fm, DialogMessage.ZADANIA_BRAK_OBSLUGI_SAMOCHODU.toString());
            }
            else
            {
                if (blokadaObslugi == 1)
                    Toast.makeText(AZadania.this, getResources().getString(R.string.zadania_alert_komunikat_obsluga_samochodu), Toast.LENGTH_LONG).show();

                TouchListView tlvZadania = (TouchListView) findViewById(R.id.zadania_tlv);
                _firstVisibleItemZadanie = tlvZadania.getFirstVisiblePosition();
                ibHandlerOnClick(R.id.fab);
            }
        }
    };
	/**
	 * Hour offsets from now, added with Calendar.HOUR; for example -24 turns the day view into
	 * yesterday. AWyborDaty gets _datyDzienModifier as its starting value, while every reload and
	 * visit copy uses _lastUsedDatyDzienModifier. Result 17 sets both to the same value.
	 */
	private int _datyDzienModifier = 0;
	private int _lastUsedDatyDzienModifier = 0;
	
	/**
	 * Debounced filter. Each keystroke removes the pending reload in onTextChanged, and
	 * afterTextChanged schedules a new one 500 ms later, so typing "abc" quickly causes a single
	 * reload 500 ms after the last letter. The reload reads the filter text from the EditText
	 * itself.
	 */
	TextWatcher filtrHandler = new TextWatcher(){
        int czasZwloki=500;
    	Handler handlerTimer = new Handler();
    	Runnable filtrRunnable = new Runnable() {
			@Override
			public void run() {
				listZadaniaLoadData(_lastUsedDatyDzienModifier);
			}
		};

        public void afterTextChanged(Editable s) {
        	// The search icon shows whether a filter is active. The try covers text changes that
        	// happen before onCreateOptionsMenu has set _miSzukaj.
        	try {
        		if(s.toString().length()>0)
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
				else
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj);
			} catch (Exception e) {
			}
        	handlerTimer.postDelayed(filtrRunnable, czasZwloki);

       }
        public void beforeTextChanged(CharSequence s, int start, 
                int count, int after){
                    
        }
        public void onTextChanged(CharSequence s,
        		int start, int before, int count){
        	handlerTimer.removeCallbacks(filtrRunnable);
        }
	};

	/**
	 * Debug handler that logs msg.what and shows it in a toast.
	 */
	private Handler dialogButtonHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogButtonHandler msg.what: %d", msg.what));
			Toast.makeText(getApplicationContext(), "btn " + msg.what , Toast.LENGTH_LONG).show();
		}
	};

    /**
     * Single callback for every DialogLayout dialog of this activity. msg.what holds the
     * DialogMessage code of the dialog, msg.arg1 the DialogResult of the pressed button and
     * msg.arg2 the chosen row of a list dialog; typed text arrives in the data Bundle under
     * DialogResult.INPUT. Branches with empty bodies belong to dialogs that only inform.
     */
    private Handler dialogMsgHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
            // GPS question from pytajGPS. Yes opens the system location settings under NO_GPS, and
            // result 19 then checks the mode again. No starts SGPS and SGPSSync anyway, with the
            // same extras as in onCreate.
            if (msg.what == DialogMessage.ZADANIA_BRAK_GPS.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, NO_GPS);
                }
                else if (msg.arg1 == DialogResult.BTN_NO.getCode())
                {
                    Intent intentSGPS = new Intent(AZadania.this, SGPS.class);
                    intentSGPS.putExtra("PHID", Wlasciwosci.Instance().getWybranyHandlowiecID());
                    startService(intentSGPS);
                    Debug.Debug(Debug.DEBUG_TAG_LOCATION,"startService SGPS");

                    Intent intentSGPSSync = new Intent(getApplicationContext(), SGPSSync.class);
                    intentSGPSSync.putExtra("okres",10);
                    intentSGPSSync.putExtra("PHID",Wlasciwosci.Instance().getWybranyHandlowiecID());
                    startService(intentSGPSSync);

                }
            }

            // Missing salesperson data (from zakonczonoInicjalnaSynchronizacje or a canceled first
            // configuration) and a refused B2B login both end the app when Yes is pressed.
            if (msg.what == DialogMessage.ZADANIA_BRAK_PH.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                    finishApp();
            }

            if (msg.what == DialogMessage.ZADANIA_ZAlOGUJ.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                    finishApp();
            }

            if (msg.what == DialogMessage.ZADANIA_OTWARTY_DOK.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                }
                else
                {
                }
            }

            if (msg.what == DialogMessage.ZADANIA_IMPORT_ZDJEC.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    Intent intent = new Intent(getApplicationContext(), ASynchronizacjaPrezenter.class);
                    startActivityForResult(intent, SYNCHRONIZACJAPREZENTER_ACTIVITY_CODE);
                }
                else
                {
                }
            }

            if (msg.what == DialogMessage.ZADANIA_BRAK_PLANU_TRASY.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                }
                else
                {
                }
            }

            if (msg.what == DialogMessage.ZADANIA_BRAK_LOKACJI.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                }
                else
                {
                }
            }

            if (msg.what == DialogMessage.ZADANIA_OTWARTE_ZADANIE.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                }
                else
                {
                }
            }

            // Security password entered before synchronization. The typed text is compared with
            // the PHKU value, and only the stored side is trimmed, so surrounding spaces in the
            // input make the comparison fail. On a match the text is saved through
            // setWprowadzoneHasloZabezpieczajace, which lets the check inside synchronizacja pass
            // for later calls without asking, and synchronizacja runs again. A mismatch shows an
            // error dialog that reports back to this same handler.
            if (msg.what == DialogMessage.ZADANIA_HASLO.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    String haslo = msg.getData().getString(DialogResult.INPUT.toString());

                    String wymaganeHasloZabezpieczajace = DL_PHKU.Get_By_Numer(PHKU.HASLO_ZABEZPIECZAJACE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class).toString().trim();
                    boolean hasloJestOK = wymaganeHasloZabezpieczajace.equals(haslo);
                    if(hasloJestOK)
                    {
                        _hasloOK = true;
                        DataBase.Instance().setWprowadzoneHasloZabezpieczajace(haslo);
                        synchronizacja();
                    }
                    else
                    {
                        _hasloOK = false;
                        FragmentManager fm = getSupportFragmentManager();
                        DialogLayoutSimple d = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), this, getResources().getString(R.string.alert_haslo_blad), true, false, false,  DialogMessage.ZADANIA_HASLO_BLAD);
                        d.show(fm, DialogMessage.ZADANIA_HASLO_BLAD.toString());
                    }
                }
                if (msg.arg1 == DialogResult.BTN_NO.getCode())
                {
                    _hasloOK = false;
                }
            }

            if (msg.what == DialogMessage.ZADANIA_HASLO_BLAD.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                }
                else
                {
                }
            }

            if (msg.what == DialogMessage.ZADANIA_RAPORT.getCode())
            {
            }

            // Sync-required list dialog. "Łączenie" starts synchronization, with a version check
            // unless the app runs in box mode, and clears the gate so the next action skips the
            // check. "Anuluj" replays the held-back action with the check skipped; when nothing is
            // held (0) it does nothing.
            if (msg.what == DialogMessage.ZADANIA_WYMAGANA_SYNCHRONIZACJA.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    if(msg.arg2==wymaganaSynchronizacjaItems.indexOf("Łączenie"))
                    {
                        if(Wlasciwosci.Instance().czyBox())
                        {
                            _reset=false;
                            _checkVersion=false;
                            synchronizacja();
                        }
                        else
                        {
                            _reset=false;
                            _checkVersion=true;
                            synchronizacja();
                        }

                        sprawdzOstatniaSynchronizacje = false;
                    }
                    else if (msg.arg2 == wymaganaSynchronizacjaItems.indexOf("Anuluj"))
                    {
                        if (wymaganaSynchronizacjaKolejneDzialanie != 0)
                        {
                            sprawdzOstatniaSynchronizacje = false;
                            ibHandlerOnClick(wymaganaSynchronizacjaKolejneDzialanie);
                            wymaganaSynchronizacjaKolejneDzialanie = 0;
                        }
                    }
                }
                else
                {
                    if (msg.arg1 == DialogResult.BTN_CANCEL.getCode())
                    {
                    }
                }
            }

            // LP typed after a long press. Text that does not parse, or is 0 or less, is ignored.
            // A value of 3 calls insertZadanieLayout(2), so the number is taken as a one-based
            // list position; the list is reloaded afterwards.
            if (msg.what == DialogMessage.ZADANIA_LP.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    String lp = msg.getData().getString(DialogResult.INPUT.toString());
                    int lpVal = -1;
                    try
                    {
                        lpVal = Integer.parseInt(lp);
                    }
                    catch (Exception ex)
                    {    }
                    if (lpVal > 0)
                    {
                        insertZadanieLayout(lpVal - 1);
                        listZadaniaLoadData(_lastUsedDatyDzienModifier);
                    }
                }
            }

            if (msg.what == DialogMessage.ZADANIA_BLOKADA_EDYCJI_TANKOWANIA.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                }
                else
                {
                }
            }

            if (msg.what == DialogMessage.ZADANIA_BRAK_OBSLUGI_SAMOCHODU.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                }
                else
                {
                }
            }
    }};
	
	/**
	 * Buttons wired to this listener vibrate for the duration set by setWlasciwosci (150 or 0)
	 * before the view id is dispatched.
	 */
	View.OnClickListener ibHandler = new View.OnClickListener()
	{
		public void onClick(View v) 
	    	{
	    		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	        vibrator.vibrate(Wlasciwosci.Instance().getVibratorAck());

	      ibHandlerOnClick(v.getId());
	    	}
			};
			
		/**
		 * Registered by listZadaniaLoadData for the row icon. arg1 is the row position and arg2
		 * the chosen option: 0 opens the kontrahent's details and 1 opens a map. Negative
		 * positions are ignored.
		 */
		Handler ivHandler = new Handler() 
	    {
	      @Override
	      public void handleMessage(Message msg) 
	      {
	      	int view_id = msg.arg1;
	      	int which = msg.arg2;
	    		if(view_id >= 0)
	    		{ 	
	    			if(which == 0)
	    				tylkoPodgladSzczegolow(view_id);
	    			else if(which == 1)
	    				mapaWizyty(view_id);
	    		}
	      }       
	    };

	private Handler ladowanieZadanMsgHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("ladowanieZadanMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d "
								, msg.what, msg.arg1, msg.arg2));
			
			if(msg.what==LADOWANIE_ZADAN_START)
			{
			}
			else if(msg.what==LADOWANIE_ZADAN_STOP)
			{
			}
		}
	};

    //listener dla draga
	private TouchListView.DropListener onDrop=
	    		new TouchListView.DropListener() 
	    {
	        @Override
	        public void drop(int from, int to) {
	        	
	        	ZadanieLayout item = (ZadanieLayout)selectedBaseAdapter.getItem(from);
        		ZadanieLayout porownywane = (ZadanieLayout)selectedBaseAdapter.getItem(to);
    			
        		// Builds the lp window between the dragged row and the row it lands on. Moving
        		// down selects lp in (item.lp, target.lp] with offset -1; moving up selects
        		// [target.lp, item.lp) with offset +1. For example, lp 2 dropped on the row with
        		// lp 5 gives " lp > 2 and lp <= 5 " and -1, and lp 5 dropped on lp 2 gives " lp >=
        		// 2 and lp < 5 " and +1. sortZadania receives both rows, the offset and the
        		// clause.
        		int offset = -1;
        		String where = " lp > " + item.lp + " and lp <= " + porownywane.lp + " ";
        		if(to < from)
        		{
        			offset = 1;
        			where = " lp >= " + porownywane.lp + " and lp < " + item.lp + " ";
        		}
        		DataBase.Instance().sortZadania(item, porownywane, offset, where);

				// Reloads so the list shows the order stored by sortZadania. This listener is
				// attached only in the day view, because listZadaniaLoadData removes it otherwise.
				listZadaniaLoadData(_lastUsedDatyDzienModifier);
	        }
	};
	    
    /**
     * uchwyt do wywolania po usunieciu poprzez fling
     * usuwa z listView i z array adaptera
     */
    private TouchListView.RemoveListener onRemove = 
    		new TouchListView.RemoveListener() 
    {
        // A fling removal changes only the adapter. The next listZadaniaLoadData builds the list
        // from the database again.
        @Override
        public void remove(int which)
        {
            selectedBaseAdapter.remove(selectedBaseAdapter.getItem(which));
            System.out.println("azadania: onRemove which: "+which);
        }
    };

    /**
     * Handler for the report chooser built from loadRaportItems; which follows that list's order.
     * 0 opens AFRaportKasowy, 1 AWydatek, 2 ATankowanie, and 3 and 4 open ASamochod with
     * POCZATEK_PRACY or KONIEC_PRACY. 5 ("Anuluj") matches no branch and only dismisses the
     * dialog.
     */
    DialogInterface.OnClickListener miRaportHandler = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			if (which == 0)
			{
	    		Intent intent = new Intent(getApplicationContext(), AFRaportKasowy.class);
                intent.putExtra("propozycja", true);
				// This reload runs right after the activity starts, before anything is done there;
				// onActivityResult reloads again when the activity returns.
				startActivityForResult(intent, WYBOR_RK_ACTIVITY_CODE);
	    		listZadaniaLoadData(_lastUsedDatyDzienModifier);

				dialog.cancel();
			}
			else
			{
				try
				{
					// Each started screen leaves through return, so only the cancel row reaches
					// dismiss below. An exception while starting a screen also returns without
					// dismissing.
					if (which == 1)
		    		{
		    			Intent intent = new Intent(getApplicationContext(), AWydatek.class);
			            intent.putExtra("guidZadania", "");
			            startActivityForResult(intent, RAPORT_ACTIVITY_CODE);
			            return;
		    		}
					if (which == 2)
		    		{
		    			Intent intent = new Intent(getApplicationContext(), ATankowanie.class);
		    			intent.putExtra("guidZadania", "");
		    			startActivityForResult(intent, RAPORT_ACTIVITY_CODE);
		    			return;
		    		}
					if (which == 3)
		    		{
		    			Intent intent = new Intent(getApplicationContext(), ASamochod.class);
		    			intent.putExtra("rodzaj", RodzajZadania.POCZATEK_PRACY.getCode());
		    			startActivityForResult(intent, RAPORT_ACTIVITY_CODE);
		    			return;
		    		}
					if (which == 4)
		    		{
		    			Intent intent = new Intent(getApplicationContext(), ASamochod.class);
		    			intent.putExtra("rodzaj", RodzajZadania.KONIEC_PRACY.getCode());
		    			startActivityForResult(intent, RAPORT_ACTIVITY_CODE);
		    			return;
		    		}
				} 
				catch (Exception e) 
				{
					return;
				}
				dialog.dismiss();
			}
		}
	};

    /**
     * Drawer entries as built by loadExitItems. menuClick looks entries up here by drawer position
     * and compares their text with string resources, so the set and order can change with
     * configuration without breaking the mapping.
     */
    IconTextDialog[] ibExitItems = new IconTextDialog[0];

	MenuItem _miSzukaj;

	private EditText text;

	/**
	 * Set true inside synchronizacja when no password is needed and reset to false at the end of
	 * every call, so each call evaluates the conditions again.
	 */
	private boolean _hasloOK;
    /**
     * Read by synchronizacja. _reset chooses RodzajSynchronizacji.RESET over ZWYKLA; _checkVersion
     * makes it send the installed version name, and an empty string is sent otherwise.
     */
    private boolean _reset = false;
    private boolean _checkVersion = false;

	/**
	 * Goods progress dialog. It is non-null while a dialog is showing, and ladujTowary uses that
	 * as its guard.
	 */
	ProgressDialog m_dialog;
	private FloatingActionButton _fab;

    /**
     * Rows of the quick ankieta list carry the ankieta definition id as text in guidzadania. It is
     * parsed to int, and text that does not parse leaves -1. The picked kontrahent comes back as
     * result SZYBKA_ANKIETA_KONTRAHENCI.
     */
    public AdapterView.OnItemClickListener listAnkietaSzybkaItemClick = new AdapterView.OnItemClickListener()
            {		
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
                {
                    ZadanieLayout ze = (ZadanieLayout) ((ListView) arg0).getItemAtPosition(arg2);

                    String sGuidZadania = ze.guidzadania;

                    int idAnkiety = -1;
                    try
                    {
                        idAnkiety = Integer.parseInt(sGuidZadania);
                    }
                    catch (Exception ex)
                    {
                    }

                    Intent intent = new Intent(getApplicationContext(), AAnkietaSzybkaWyborKontrahenta.class);
                    intent.putExtra("idDefAnkiety", idAnkiety);
                    startActivityForResult(intent, SZYBKA_ANKIETA_KONTRAHENCI);
                }
            };

    public AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener()
            {		
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
                {
                    // Same vehicle service lock rule as the FAB: level 2 or more blocks with a
                    // dialog, and level 1 warns and continues.
                    int blokadaObslugi = wyznaczBlokadeObslugaSamochodu();
                    if (blokadaObslugi >= 2)
                    {
                        FragmentManager fm = getSupportFragmentManager();
                        DialogLayoutSimple d = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, getResources().getString(R.string.zadania_alert_blokada_obsluga_samochodu), true, false, false,  DialogMessage.ZADANIA_BRAK_OBSLUGI_SAMOCHODU);
                        d.show(fm, DialogMessage.ZADANIA_BRAK_OBSLUGI_SAMOCHODU.toString());
                    }
                    else
                    {
                        if (blokadaObslugi == 1)
                            Toast.makeText(AZadania.this, getResources().getString(R.string.zadania_alert_komunikat_obsluga_samochodu), Toast.LENGTH_LONG).show();

                        ListView lv = (ListView)arg0;
                        _firstVisibleItemZadanie = lv.getFirstVisiblePosition();
                        selectedBaseAdapter.setSelectedPosition(arg2);
                        ZadanieLayout ze = (ZadanieLayout) lv.getItemAtPosition(arg2);
                        String guid = ze.guidzadania;
                        int rodzajzadania = ze.rodzajzadania;
                        int stanzadania = ze.stanzadania;
                        boolean rozpoczete = ze.rozpoczete;

                        // Rows with an empty guid do nothing. For the others the location may be
                        // stored first, then the rodzajzadania of the row chooses the screen or
                        // dialog.
                        if (!guid.equals(""))
                        {
                            // jezeli wlaczona lokacja wymuszona to update
                            if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).logowaniePolozenia())
                            {
                                // A fix at exactly 0,0 is skipped. Longitude goes first in the
                                // stored text, as in "21.01;52.23".
                                Location location = Wlasciwosci.Instance().getBestLocation(getApplicationContext());
                                if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0))
                                {
                                    String lokacjaSzerDlug = String.format("%s;%s", location.getLongitude(), location.getLatitude());
                                    DataBase.Instance().edytujZadanie(guid, lokacjaSzerDlug);
                                }
                            }
                            if (rodzajzadania == RodzajZadania.WIZYTA.getCode())
                            {
                                try
                                {
                                    checkAnkietaAutomatyczna(guid);

                                    Intent intent = new Intent(getApplicationContext(), ASzczegolyZadania.class);
                                    intent.putExtra("guidZadania", guid);
                                    intent.putExtra("idKontrahenta", "");
                                    // The wejdzDoAkcji extra is added only when
                                    // automatycznaRealizacjaSzablonu() is true and the row is not
                                    // yet started. With bezUstalaniaTrasowki the details screen is
                                    // told to open tab 3.
                                    if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).automatycznaRealizacjaSzablonu()
                                            && rozpoczete==false)
                                    {
                                        intent.putExtra("wejdzDoAkcji", true);
                                    }
                                    if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).bezUstalaniaTrasowki())
                                    {
                                        intent.putExtra("zakladka", 3);
                                    }

                                    startActivityForResult(intent, WYBOR_ZADANIA_ACTIVITY_CODE);

                                    // The entry time is kept for result 2, which writes the visit
                                    // report when the details screen reports visited actions.
                                    _wizytaGUID = guid;

                                    _wizytaWejscie = new Hashtable<String, Date>();
                                    _wizytaWejscie.put(guid, new Date());
                                }
                                catch(Exception err)
                                {
                                    new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), err);
                                }
                            }
                            else if (rodzajzadania == RodzajZadania.RAPORT_KASOWY.getCode())
                            {
                                try
                                {
                                    Intent intent = new Intent(getApplicationContext(), AFRaportKasowy.class);
                                    intent.putExtra("propozycja", false);
                                    intent.putExtra("guidZadania", guid);
                                    intent.putExtra("stanZadania", stanzadania);
                                    startActivityForResult(intent, WYBOR_RK_ACTIVITY_CODE);
                                }
                                catch (Exception err)
                                {    }
                            }
                            else if (rodzajzadania == RodzajZadania.WYDATEK.getCode())
                            {
                                try
                                {
                                    Intent intent = new Intent(getApplicationContext(), AWydatek.class);
                                    intent.putExtra("guidZadania", guid);
                                    startActivityForResult(intent, WYBOR_WYDATKU_ACTIVITY_CODE);
                                }
                                catch (Exception err)
                                {    }
                            }
                            else if (rodzajzadania == RodzajZadania.TANKOWANIE.getCode())
                            {
                                // TANKOWANIE, WYMIANA_OLEJU and WYMIANA_ROZRZADU rows are not
                                // opened for editing; all three show the same
                                // zadania_alert_tankowanie dialog.
                                try
                                {
                                    FragmentManager fm = getSupportFragmentManager();
                                    DialogLayoutSimple d = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, getResources().getString(R.string.zadania_alert_tankowanie), true, false, false,  DialogMessage.ZADANIA_BLOKADA_EDYCJI_TANKOWANIA);
                                    d.show(fm, DialogMessage.ZADANIA_BLOKADA_EDYCJI_TANKOWANIA.toString());
                                }
                                catch (Exception err)
                                {    }
                            }
                            else if (rodzajzadania == RodzajZadania.WYMIANA_OLEJU.getCode())
                            {
                                try
                                {
                                    FragmentManager fm = getSupportFragmentManager();
                                    DialogLayoutSimple d = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, getResources().getString(R.string.zadania_alert_tankowanie), true, false, false,  DialogMessage.ZADANIA_BLOKADA_EDYCJI_TANKOWANIA);
                                    d.show(fm, DialogMessage.ZADANIA_BLOKADA_EDYCJI_TANKOWANIA.toString());
                                }
                                catch (Exception err)
                                {    }
                            }
                            else if (rodzajzadania == RodzajZadania.WYMIANA_ROZRZADU.getCode())
                            {
                                try
                                {
                                    FragmentManager fm = getSupportFragmentManager();
                                    DialogLayoutSimple d = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, getResources().getString(R.string.zadania_alert_tankowanie), true, false, false,  DialogMessage.ZADANIA_BLOKADA_EDYCJI_TANKOWANIA);
                                    d.show(fm, DialogMessage.ZADANIA_BLOKADA_EDYCJI_TANKOWANIA.toString());
                                }
                                catch (Exception err)
                                {    }
                            }
                            else if (rodzajzadania == RodzajZadania.POCZATEK_PRACY.getCode() || rodzajzadania == RodzajZadania.KONIEC_PRACY.getCode())
                            {
                                try
                                {
                                    // POCZATEK_PRACY and KONIEC_PRACY rows reopen ASamochod in
                                    // POCZATEK_KONIEC_PRACY_EDYCJA mode for the row's guid.
                                    Intent intent = new Intent(getApplicationContext(), ASamochod.class);
                                    intent.putExtra("guid", guid);
                                    intent.putExtra("rodzaj", RodzajZadania.POCZATEK_KONIEC_PRACY_EDYCJA.getCode());
                                    startActivityForResult(intent, RAPORT_ACTIVITY_CODE);
                                }
                                catch (Exception err)
                                {    }
                            }
                        }
                    }
                }
            };

	public AdapterView.OnItemLongClickListener listItemLongClick = new AdapterView.OnItemLongClickListener()
            {

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, 	long arg3) 
                {
                    // A long press works only in the day view. It selects the row and asks for a
                    // new LP, prefilled with the current lp, or blank when lp is 0 or less; the
                    // answer arrives in dialogMsgHandler as ZADANIA_LP. Returning true consumes
                    // the press so no click follows.
                    ListView lv = (ListView)arg0;
                    selectedBaseAdapter.setSelectedPosition(arg2);

                    if(_dzien)
                    {
                        ZadanieLayout ze = (ZadanieLayout) selectedBaseAdapter.getItem(arg2);
                        String guid = ze.guidzadania;
                        String lp = ze.lp+"";
                        if(ze.lp<=0)
                            lp = "";
                        if(!guid.equals(""))
                        {
                            FragmentManager fm = getSupportFragmentManager();
                            DialogLayoutEdit d = DialogLayoutEdit.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler
                                    , getResources().getString(R.string.zadania_alert_LP), ""+lp, true, true, false, InputType.TYPE_CLASS_NUMBER,DialogMessage.ZADANIA_LP);
                            d.show(fm, DialogMessage.ZADANIA_LP.toString());
                        }
                    }

                    return true;
                }
            };

    /**
     * Drawer rows go to menuClick by position, which indexes the array that loadExitItems built
     * for the same adapter.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {
            menuClick(position);
            drawerLayout.closeDrawer(drawerListView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Startup takes one of three paths. A pending-sync flag forces synchronization. A
        // configuration id starting with "-" sends the user to login or configuration. Otherwise a
        // version check runs and, if it passes, location services and the list are set up. The
        // drawer is built first on every path.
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

        // Installed version name, compared below with the expected version stored in the database;
        // it stays "" when the package lookup fails.
        String installedVersion = "";
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            installedVersion = pInfo.versionName;
        }
        catch (Exception ex){ }

        drawerListView = (ListView) findViewById(R.id.left_drawer);
        // loadExitItems also fills ibExitItems, which menuClick reads, so the drawer adapter and
        // that array come from the same call.
        IconTextAdapter itadapter = new IconTextAdapter(this, loadExitItems(),R.layout.icontextdrawer);
        drawerListView.setAdapter(itadapter);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Refreshes the title and menu when the drawer opens and closes, because abTytul depends
        // on the urlop flag.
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
        // The filter row stays hidden until the search menu item toggles it.
        filtrLaout.setVisibility(View.GONE);

        // The flag is read as text. It is "1" after result 8 has set it with
        // setKoniecznaSynchronizacjaFlag(1) before starting AUpdater. Clearing it here means the
        // forced synchronization runs only once.
        String sync = DataBase.Instance().getKoniecznaSynchronizacjaFlag()+"";
        Debug.Debug(Debug.DEBUG_TAG_INFO,"AZadania onCreate() updater: "+sync);
        if (sync.equals("1")) {
            DataBase.Instance().setKoniecznaSynchronizacjaFlag(0);
            if(Wlasciwosci.Instance().czyBox()) {
                Debug.Debug(Debug.DEBUG_TAG_INFO,"AZadania onCreate() synchronizacja(true,false) ");
                _reset=true;
                try{
                    // A reset synchronization is chosen when no token is stored (empty after
                    // trim). If reading the token throws, _reset stays true.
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
            // As the extras below show, the array holds ip, port, id, alternative ip and
            // alternative port at indexes 0 to 4. A leading "-" on the id leads to login: the
            // prefix is cut off, so "-12" is sent as "12". The child returns under request code 0,
            // which onActivityResult handles together with case 3.
            if (val[2].startsWith("-")) {
                //id konfiguracji ujemne - przekieruj do dialogu logowania
                try {
                    // In SmartB2B mode the login screen is skipped and a reset synchronization
                    // with version check starts directly.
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
                // When the expected and installed versions differ, a plain synchronization with
                // version check is forced outside box mode. In box mode startup continues as if
                // the versions matched.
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
                    if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).logowaniePolozenia()==true
                            && Wlasciwosci.Instance().czySmartB2B()==false) {

                        // With a location mode without GPS (0 off, 2 network only), the user is asked
                        // about GPS and no location services start here; 1 and 3 have GPS.
                        if ((Tools.Instance().getLocationMode(getApplicationContext()) & 1) == 0) {
                            pytajGPS();
                        } else {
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

                    // The vibration length is set before any button can be used.
                    setWlasciwosci();
                    if (Wlasciwosci.Instance().czySmartB2B()==true){
                        // 13 is KONTRAHENT_LOGIN_ACTIVITY_CODE; its result either starts
                        // synchronization or asks the user to log in.
                        int test = 13;
                        Intent intent = new Intent(getApplicationContext(), AZadanieLoginKontrahenta.class);
                        startActivityForResult(intent, test);
                    } else {
                        // Same setup as the end of zakonczonoInicjalnaSynchronizacje: background
                        // import, title, filter listener, list listeners, today's bounds and the
                        // first load.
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

                        // usunCzasOdDo runs before the period copies the day bounds, so both views
                        // start at today 00:00:00 to 23:59:59.
                        _dzienOd = new Date();
                        _dzienDo = new Date();
                        usunCzasOdDo();
                        _okresOd = _dzienOd;
                        _okresDo = _dzienDo;
                        _okres = false;
                        _dzien = true;
                        refreshTitleDaty();
                        _lastUsedDatyDzienModifier = 0;
                        listZadaniaLoadData(_lastUsedDatyDzienModifier);

                        // After the first load, a non-empty result of otwartyDokZNumerem is shown
                        // inside the zadania_alert_otwarty_dok message as an informational dialog.
                        String otwartyDok = DataBase.Instance().otwartyDokZNumerem();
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
        // Reads the SYNCHRONIZACJA_CEN, SYNCHRONIZACJA_STANOW and SYNCHRONIZACJA_TOWAROW day
        // counts from PHKU, using 0 when a read fails. When any of them is positive, the same
        // bundle is sent both as a broadcast and to SImportSync. The map is keyed by day count
        // with the sync kind as value, so equal counts collapse: ceny 7 and stany 7 leave a single
        // entry 7 to STANY, because the later put replaces the earlier one.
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
        if (dniCeny+dniStany+dniTowary>0) {
            Intent intentImport;
            HashMap<Integer,Integer> phkuParams = new HashMap<>();
            if (dniCeny>0)
                phkuParams.put(dniCeny, RodzajSynchronizacji.CENY.getCode());
            if (dniStany>0)
                phkuParams.put(dniStany, RodzajSynchronizacji.STANY.getCode());
            if (dniTowary>0)
                phkuParams.put(dniTowary, RodzajSynchronizacji.TOWARY.getCode());
            Bundle bundle = new Bundle();
            bundle.putSerializable("phku", phkuParams);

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
        // Goods are loaded at most once: nothing happens when the full list is already in
        // Wlasciwosci or a progress dialog is up. The dialog cannot be canceled;
        // ladowanieTowarowHandler closes it when the task reports ZALADOWANO.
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
            handlerTimer.postDelayed(r, 100);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves only the view mode, the period bounds, the hour offset and the date label text.
        // The day bounds are not saved because listZadaniaLoadData rebuilds them from the offset.
        Debug.Debug(Debug.DEBUG_TAG_INFO,"AZadania onSaveInstanceState()");
        outState.putInt("is_lastUsedDatyDzienModifier", _lastUsedDatyDzienModifier);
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
        // A saved bound of 0 means it was null, and the current field is kept. The list is
        // reloaded with the restored mode before the base call.
        int is_lastUsedDatyDzienModifier = savedInstanceState.getInt("is_lastUsedDatyDzienModifier");
        boolean is_dzien = savedInstanceState.getBoolean("is_dzien");
        boolean is_okres = savedInstanceState.getBoolean("is_okres");
        long is_lokresod = savedInstanceState.getLong("is_lokresod");
        long is_lokresdo = savedInstanceState.getLong("is_lokresdo");
        String is_tytul = savedInstanceState.getString("is_tytul");
        _lastUsedDatyDzienModifier = is_lastUsedDatyDzienModifier;
        _dzien = is_dzien;
        _okres = is_okres;
        if(is_lokresod>0) _okresOd = new Date(is_lokresod);
        if(is_lokresdo>0) _okresDo = new Date(is_lokresdo);
        refreshTitleDaty(is_tytul);
        listZadaniaLoadData(_lastUsedDatyDzienModifier);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void setupFab() {
        // The FAB is hidden when bezUstalaniaTrasowki() is true. If the salesperson cannot be
        // read, it stays visible and active.
        _fab = (FloatingActionButton) findViewById(R.id.fab);
        if (_fab != null) {
            boolean bezTr = false;
            try{
                bezTr = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).bezUstalaniaTrasowki();
            }catch(Exception ex){};
            _fab.setVisibility(bezTr ? View.GONE : View.VISIBLE);
            if (!bezTr)
                _fab.setOnClickListener(lfabHandler);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the drawer indicator with the drawer state after restoration.
        super.onPostCreate(savedInstanceState);
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

	/**
	 * 	TWORZENIE MENU OPCJI
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// invalidateOptionsMenu, which the drawer toggle calls, makes the platform run this method
		// again, so all item references and visibility below are recomputed each time.
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.azadania_menu, menu);
		_menu = menu;

		//WYMUSZENIE WYSWIETLANIA IKON W MENU
		if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
			// Menus of class MenuBuilder get setOptionalIconsVisible(true) through reflection so
			// that item icons are shown. A missing method is ignored; any other failure stops with
			// a RuntimeException.
			try {
				Method m = menu.getClass().getDeclaredMethod(
						"setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(menu, true);
			} catch (NoSuchMethodException e) {
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} 
		
		

		_miSzukaj = ((MenuItem) _menu.findItem(R.id.zadania_miSzukaj));
		
		//WIDOCZNOSC
		if (((EditText) findViewById(R.id.zadania_filtr)).getText().toString().length() > 0) {
			_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
		} else {
			_miSzukaj.setIcon(R.drawable.ic_action_szukaj);		
		}
		
		_miFiltrDat = ((MenuItem) _menu.findItem(R.id.zadania_miFiltrDat));

		_miWymianaOleju = ((MenuItem) _menu.findItem(R.id.zadania_miWymianaOleju));
		_miWymianaRozrzadu = ((MenuItem) _menu.findItem(R.id.zadania_miWymianaRozrzadu));

		// ---Kontroluj kiedy, co jest widoczne

		boolean pokaz;
		// Each listed item is shown only when DL_PHKU.getPHKU_287 returns exactly "1" for the
		// salesperson and the item's resource id.
		int id;
		MenuItem mi2;

		id = R.id.zadania_miNowyRaportRK;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miNowyRaportW;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miNowyRaportT;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miWymianaOleju;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miWymianaRozrzadu;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miNowyRaportPP;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miNowyRaportKP;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miSprawdzZamowienie;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miFiltrDat;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);
		
		id = R.id.zadania_miHelp;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);
		
		//gdy handlowiec ma okreslonego kierowce to nie obsluguje zamowien
		ustalWidocznoscDlaKierowcy();

		return true;
	    
	}

	/**
	 * Metoda do ukrywania dzialan przy kierowcach
	 */
	private void ustalWidocznoscDlaKierowcy() {
		// For a salesperson with a driver (IDKierowcy > 0) the order-check item is hidden.
		// Otherwise its icons show whether documents wait for checking. Any exception, including
		// one from czyObsluga, is swallowed.
		try {
			czyObsluga();
			
			if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).IDKierowcy > 0) {
				_menu.findItem(R.id.zadania_miSprawdzZamowienie).setVisible(false);
			} else {
				sprawdzCzySaZamDoPotwierdzenia();
			}	
		} catch (Exception e) {}
		
		
	}

	/**
	 * Ustawia widocznosc przycisku obslugi wymian
	 */
	private void czyObsluga() {
		
		// Both vehicle items are made visible when the PHKU FUNKCJONALNOSC_WYMIANA_OLEJU value is
		// positive; otherwise they keep the visibility set in onCreateOptionsMenu. In the positive
		// case every car row is scanned, and an item's title turns red when any car has a positive
		// value in its column.
		boolean wymianaolejuIwymianarozrzaduAktywne = false;
		try {
			int iloscHandlowcowZFunkcjonalnoscia = DL_PHKU.Get_By_Numer(PHKU.FUNKCJONALNOSC_WYMIANA_OLEJU.getCode(),
							Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			if (iloscHandlowcowZFunkcjonalnoscia>0) { //TYLKO DLA TYCH KTORZY MAJA ODPOWIENIE UPRAWNIENIE
				wymianaolejuIwymianarozrzaduAktywne = true;
			}
		} catch (Exception ex) {}

		//MA FUNKCJONALNOSC AKTYWNA
		if (wymianaolejuIwymianarozrzaduAktywne) {
			_miWymianaOleju.setVisible(wymianaolejuIwymianarozrzaduAktywne);
			_miWymianaRozrzadu.setVisible(wymianaolejuIwymianarozrzaduAktywne);

			Cursor samochodCursor = DataBase.Instance().getSamochodCursor();

			boolean pochozynaemuTak = false;
			boolean poszedlTak = false;

			// The flags only ever switch on: once a row has a positive value, later rows cannot
			// clear it. The cursor is released through DataBase after the scan.
			if (samochodCursor.moveToFirst()) {
				do {
					int iWymianaOleju = samochodCursor.getInt(samochodCursor.getColumnIndex("wymianaoleju"));
					if (pochozynaemuTak || iWymianaOleju > 0) {
						pochozynaemuTak = true;
					}
					int iWymianaRozrzadu = samochodCursor.getInt(samochodCursor.getColumnIndex("wymianarozrzadu"));
					if (poszedlTak || iWymianaRozrzadu > 0) {
						poszedlTak = true;
					}
					
				} while (samochodCursor.moveToNext());
			}
			DataBase.Instance().cursorRelease(samochodCursor);

			if (pochozynaemuTak) {
				//USTAWIAMY TYTUL NA CZERWONO
				SpannableString spannableString = new SpannableString(_miWymianaOleju.getTitle());
				spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
				_miWymianaOleju.setTitle(spannableString);
			}
			
			if (poszedlTak) {
				//USTAWIAMY TYTUL NA CZERWONO
				SpannableString spannableString = new SpannableString(_miWymianaRozrzadu.getTitle());
				spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
				_miWymianaRozrzadu.setTitle(spannableString);
			}
		
		}
	}


	// ---RESPONSE ACTION MENU ZADAN
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, the home button included, goes through ibHandlerOnClick first, so blocked
		// work shows its toast even on a drawer toggle. After that the drawer toggle consumes the
		// home button.
		ibHandlerOnClick(item.getItemId());
		if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	@Override
    public void onResume() {
		// The title and FAB are refreshed on every return, so changes made while another screen
		// was open show up here.
		abTytul();
		setupFab();
        super.onResume();

    }
	
	private void abTytul(){
		abTytul("");
	}
	
	private void abTytul(CharSequence tytul) {
		
		// An empty or blank title falls back to zadania_planPracy. A positive urlop flag adds
		// "URLOP " in front and switches the action bar colour; for example "" with the flag set
		// shows "URLOP " followed by the plan title.
		if(tytul.toString().trim().equals("")){
			tytul = getText(R.string.zadania_planPracy);	
		}
		
		//setup actionbar
    	ActionBar ab = getSupportActionBar();
    	if(DataBase.Instance().getUrlopFlag()>0){
    		tytul = "URLOP "+tytul;
    		ab.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_urlop));
    	}
    	else{
    		ab.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background));
    	}
  		
		setTitle(tytul);

	}

	@Override
	public void onPause() {

		// Hides the keyboard opened for the filter so it does not stay up over the next screen.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
		
	    super.onPause();
	}
	
	
	//------------------------------DIALOGS ITEMS MENU------------------------------
	//WYWOLANIE AKCJI NA PODSTAWIE POZYCJI
	private void menuClick(int position){

			//LACZENIE
			if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diLaczenie))) {

				
				// Drawer entries are matched by their text against string resources. Łączenie
				// starts a normal synchronization, with version check unless the app runs in box
				// mode.
				if(Wlasciwosci.Instance().czyBox()){

					_reset = false;
					_checkVersion = false;
					
					synchronizacja();
				}
				else{
					_reset = false;
					_checkVersion = true;
					
					synchronizacja();
				}

			}//KONIEC PRACY
			else if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diKoniecPracy))) {

				// Ending work is checked before the blocked-work test, so it stays available even
				// when work is blocked.
				finishApp();

			} 
			else {

				// Every other entry is refused with a toast while zablokowanaPraca() is true. If
				// the salesperson cannot be read, work counts as blocked.
				boolean zablokowanaPraca = true;
				
				try{
					zablokowanaPraca = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).zablokowanaPraca();
				}
				catch(Exception ignore){
				}

				if(zablokowanaPraca){

					Toast.makeText(getApplicationContext(),
							getResources().getString(
									R.string.zadania_alert_zablokowana_praca),
							Toast.LENGTH_LONG).show();


				}
				else{

					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diWynikiDnia))) {

						try {
							Intent intent = new Intent(getApplicationContext(), AWynikiDnia.class);
							startActivity(intent);
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(),	Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diRaporty))) {

						try {

							Intent intent = new Intent(getApplicationContext(), AWyborRaportu.class);
	
							// 5 equals RAPORT_ACTIVITY_CODE. Like the other literal codes in this
							// method, it must match a case label in onActivityResult.
							startActivityForResult(intent, 5); // req 5
	
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
	
					}
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diKonfiguracja))) {
	
						try {
	
							Intent intent;
	
							if (Wlasciwosci.Instance().czyBox()) {
								intent = new Intent(getApplicationContext(),
										ASerwisPrzedstawicielBox.class);
							} else {
								intent = new Intent(getApplicationContext(),
										AKonfiguracja.class);
							}
	
							String[] kfg = Konfiguracja.Instance().aktualnaKonfiguracja(
									getApplicationContext());
							intent.putExtra("ip", kfg[0]);
							intent.putExtra("port", kfg[1]);
							// Unlike onCreate, this passes the id with any leading "-" kept.
							// Configuration is not opened in no-sync mode; a successful result 3
							// triggers a reset synchronization.
							intent.putExtra("id", kfg[2]);
							intent.putExtra("ipalt", kfg[3]);
							intent.putExtra("portalt", kfg[4]);
	
							if (!DataBase.Instance().getBezSynchronizacji()){
								startActivityForResult(intent, 3);
							}
	
	
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(),
									Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diWiadomosci))) {
	
						try {
	
							Intent intent = new Intent(getApplicationContext(), AWiadomosc.class);
							intent.putExtra("historia", true);
							// The salesperson's messages are requested with the negated
							// salesperson ID; for example ID 7 is sent as -7.
							intent.putExtra("idkontrahenta", -1* Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).ID); //WYCIAGAMY WIADOMOSCI DLA HANDLOWCA
	
							startActivityForResult(intent, 4);
	
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(),
									Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diPrzyjeteOpakowania))) {
						
						try {
	
							Intent intent = new Intent(getApplicationContext(),	APrzyjeteOpakowania.class);
	
							startActivityForResult(intent, 21);
	
						} catch (Exception e) {
							new RawFile().zapamietajBlad(	getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
					//PLAN TRASY
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diRoutePlan))) {
	
						// The route plan opens only when PHKU DOSTEPNOSC_PLANU_TRASY is positive.
						// loadExitItems adds the entry under the same condition.
						int iloscHandlowcowZPlanemTrasy = 0;
						try {
							iloscHandlowcowZPlanemTrasy = DL_PHKU.Get_By_Numer(PHKU.DOSTEPNOSC_PLANU_TRASY.getCode(),
									Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
						} catch (Exception ex) {}
						boolean wymianaolejuIwymianarozrzaduAktywne = (iloscHandlowcowZPlanemTrasy>0);
						
		
						if (wymianaolejuIwymianarozrzaduAktywne){
							try {
								Intent intent = new Intent(getApplicationContext(),
										AZadaniaPlan.class);
								startActivityForResult(intent, 14);
							} catch (Exception e) {
								new RawFile().zapamietajBlad(getApplicationContext(),
										Debug.DEBUG_TAG_AZADANIA, toString(), e);
							}
						}else{
							Toast.makeText(getApplicationContext(), "opcja zablokowana", Toast.LENGTH_LONG).show();
						}
	
					}
					//POKAZ TRASE
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diPokazTrase))) {
						
						try {
							Toast.makeText(getApplicationContext(), "w przygotowaniu", Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(),
									Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
					// IMPORT ZDJEC
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diImportZdjec))) {
						FragmentManager manager = getSupportFragmentManager();
						// Yes in this dialog starts ASynchronizacjaPrezenter under
						// SYNCHRONIZACJAPREZENTER_ACTIVITY_CODE.
						DialogLayoutSimple dialogLayoutSimple = DialogLayoutSimple.newInstance(
								getResources().getString(R.string.dialogLayoutUwaga),
								dialogMsgHandler,
								getResources().getString(R.string.zadania_alert_import_zdjec),
								true,
								true,
								false,
								DialogMessage.ZADANIA_IMPORT_ZDJEC
								);
						dialogLayoutSimple.show(manager, DialogMessage.ZADANIA_IMPORT_ZDJEC.toString());
					}
	
					//KOPIOWANIE WIZYT
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diKopiowanieWizyt))) {
	
						try {
							// zakresWyboru 2 is passed to AWyborDaty, and the chosen copy mode
							// comes back as result 11.
							Intent intent = new Intent(getApplicationContext(), AWyborDaty.class);
							intent.putExtra("zakresWyboru",	2);
							startActivityForResult(intent, 11); /* req11 */
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(),
									Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
	
					// POMOC
					if (ibExitItems[position].getVal().equals(
							getResources().getString(R.string.zadania_diPomoc))) {
						try {
							Intent intent = new Intent(getApplicationContext(),
									APomoc.class);
							startActivityForResult(intent, 10);
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(),
									Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
	
				}
			}
 	}


    private void wczytajHistorie(File f)
    {
        // Unpacks the given zip into the AsentPREZENTER folder on external storage and reads the
        // text file with the same base name, e.g. "x_reset.zip" becomes "x_reset.txt". Each line
        // goes by its prefix into a typed list, and a record is kept only when its key (a guid or
        // a positive id) is set. Lists are written to the database in batches as sections change,
        // and "inne" lines are written once at the end. A missing folder or file ends the method
        // quietly, and so does a failed unzip when the text file is then absent.
        File folder = new File(Environment.getExternalStorageDirectory() + "/AsentPREZENTER");
        if (folder.isDirectory() == false)
            return;
        if (f.exists() == false || f.isDirectory() == true)
            return;
        try {
            Tools.unzip(f, folder);
        } catch (Exception exc) {
        }
        String novaNazwa = f.getName().replace("_reset.zip", "_reset.txt");
        String nastepnaNazwa = "";
        f = new File(folder, novaNazwa);
        if (f.exists() == false || f.isDirectory() == true)
            return;
        int licznik = 0;

        String czasStart = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
        ArrayList<ZadanieImport> zadania = new ArrayList();
        ArrayList<AkcjaImport> akcje = new ArrayList();
        ArrayList<DokumentImport> dokumenty = new ArrayList();
        ArrayList<PozycjaImport> pozycje = new ArrayList();
        ArrayList<PozycjaBonusImport> bonusy = new ArrayList();
        ArrayList<StanDokImport> standy = new ArrayList();
        ArrayList<ListPrzewozowyImport> listyprzewozowe = new ArrayList();
        ArrayList<RPDzienImport> rpdzienny = new ArrayList();
        ArrayList<RPDzienKontrahentImport> rpdkontr = new ArrayList();
        ArrayList<DokKPImport> dokkp = new ArrayList();
        ArrayList<PozKPImport> pozkp = new ArrayList();
        ArrayList<NotatkaImport> notatki = new ArrayList();
        ArrayList<PlatnoscKierowcyImport> platnoscKierowcy = new ArrayList();
        ArrayList<MaterialPromocyjnyImport> materialPromocyjny = new ArrayList();
        ArrayList<AnkietaImport> ankiety = new ArrayList();
        ArrayList<PozycjaAnkietaImport> pozycjeAnkiety = new ArrayList();
        ArrayList<String> inne = new ArrayList();
        String linia = "";
        try {
            BufferedReader ff = new BufferedReader(new FileReader(f));
            linia = ff.readLine();
            String aktualnaNazwa = "";
            // aktualnaNazwa is the section of the previous line and nastepnaNazwa is the section
            // whose records wait to be written. When both are non-empty and differ at the top of
            // an iteration, the waiting batch is written, its list is cleared and the current
            // section becomes the waiting one. For lines phzadanie, phakcja, phakcja: on the third
            // line aktualnaNazwa is phakcja and nastepnaNazwa is phzadanie, so the zadania batch
            // is written and phakcja starts waiting. Only phzadanie lines set nastepnaNazwa
            // directly.
            while (linia != null) {
                // po zmianie sekcji zapisz rekordy zebrane dla poprzedniej sekcji
                if (aktualnaNazwa.length() > 0 && nastepnaNazwa.length() > 0 && aktualnaNazwa.equals(nastepnaNazwa) == false) {
                    boolean zapisano = true;
                    if (nastepnaNazwa.equals("phzadanie")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledZadanieImport(zadania);
                        System.out.println("ZAD: " + zadania.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        zadania.clear();
                    }
                    else if (nastepnaNazwa.equals("phakcja")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledAkcjaImport(akcje);
                        System.out.println("AKC: " + akcje.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        akcje.clear();
                    }
                    else if (nastepnaNazwa.equals("PHDok")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledDokumentImport(dokumenty);
                        System.out.println("DOK: " + dokumenty.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        dokumenty.clear();
                    }
                    else if (nastepnaNazwa.equals("PHPoz|")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledPozycjaImport(pozycje);
                        System.out.println("POZ: " + pozycje.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        pozycje.clear();
                    }
                    else if (nastepnaNazwa.equals("PHPozBonus")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledPozycjaBonusImport(bonusy);
                        System.out.println("POZ BONUS: " + bonusy.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        bonusy.clear();
                    }
                    else if (nastepnaNazwa.equals("PHStanDok")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledStanDokImport(standy);
                        System.out.println("SD: " + standy.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        standy.clear();
                    }
                    else if (nastepnaNazwa.equals("PHListPrzewozowyDok")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledListPrzewozowyImport(listyprzewozowe);
                        System.out.println("ListPrzewoz: " + listyprzewozowe.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        listyprzewozowe.clear();
                    }
                    else if (nastepnaNazwa.equals("PHRPDzien|")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledRPDzienImport(rpdzienny);
                        System.out.println("RPDzien: " + rpdzienny.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        rpdzienny.clear();
                    }
                    else if (nastepnaNazwa.equals("PHRPDzienKontrahent")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledRPDzienKontrahentImport(rpdkontr);
                        System.out.println("RPDzienKontrahent: " + rpdkontr.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        rpdkontr.clear();
                    }
                    else if (nastepnaNazwa.equals("PHKPDok")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledDokKPImport(dokkp);
                        System.out.println("DokKP: " + dokkp.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        dokkp.clear();
                    }
                    else if (nastepnaNazwa.equals("PHKPPoz")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledPozKPImport(pozkp);
                        System.out.println("PozKP: " + pozkp.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        pozkp.clear();
                    }
                    else if (nastepnaNazwa.equals("PHNotatka")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledNotatkaImport(notatki);
                        System.out.println("Notatka: " + notatki.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        notatki.clear();
                    }
                    else if (nastepnaNazwa.equals("phplatnosckierowcy")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledPlatnoscKierowcyImport(platnoscKierowcy);
                        System.out.println("platnosc kierowcy: " + platnoscKierowcy.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        platnoscKierowcy.clear();
                    }
                    else if (nastepnaNazwa.equals("PHMaterialPromocyjny")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledMaterialPromocyjnyImport(materialPromocyjny);
                        System.out.println("material promocyjny: " + materialPromocyjny.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        materialPromocyjny.clear();
                    }
                    else if (nastepnaNazwa.equals("PHANAnkieta")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledAnkietaImport(ankiety);
                        System.out.println("ankieta: " + ankiety.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        ankiety.clear();
                    }
                    else if (nastepnaNazwa.equals("PHANPozAnkiety")) {
                        String czas_Start = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
                        DataBase.Instance().precompiledPozycjaAnkietaImport(pozycjeAnkiety);
                        System.out.println("pozycja ankieta: " + pozycjeAnkiety.size() + " START: " + czas_Start + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
                        pozycjeAnkiety.clear();
                    }
                    else
                        zapisano = false;
                    // nieznana sekcja (np. "inne") nie zmienia sekcji oczekujacej na zapis
                    if (zapisano)
                        nastepnaNazwa = aktualnaNazwa;
                }
                licznik++;
                // Prefix order matters. The bar in "PHPoz|" and "PHRPDzien|" keeps those tests
                // from catching "PHPozBonus" and "PHRPDzienKontrahent" lines, which are tested
                // later in the chain.
                if (linia.startsWith("phzadanie")) {
                    ZadanieImport import_obiekt = new ZadanieImport(linia);
                    if (import_obiekt.guid != null)
                        zadania.add(import_obiekt);
                    aktualnaNazwa = "phzadanie";
                    nastepnaNazwa = "phzadanie";
                }
                else if (linia.startsWith("phakcja")) {
                    AkcjaImport import_obiekt = new AkcjaImport(linia);
                    if (import_obiekt.guid != null)
                        akcje.add(import_obiekt);
                    aktualnaNazwa = "phakcja";
                }
                else if (linia.startsWith("PHDok")) {
                    DokumentImport import_obiekt = new DokumentImport(linia);
                    if (import_obiekt.id > 0)
                        dokumenty.add(import_obiekt);
                    aktualnaNazwa = "PHDok";
                }
                else if (linia.startsWith("PHPoz|")) {
                    PozycjaImport import_obiekt = new PozycjaImport(linia);
                    if (import_obiekt.id > 0)
                        pozycje.add(import_obiekt);
                    aktualnaNazwa = "PHPoz|";
                }
                else if (linia.startsWith("PHPozBonus")) {
                    PozycjaBonusImport import_obiekt = new PozycjaBonusImport(linia);
                    if (import_obiekt.ID > 0)
                        bonusy.add(import_obiekt);
                    aktualnaNazwa = "PHPozBonus";
                }
                else if (linia.startsWith("PHStanDok")) {
                    StanDokImport import_obiekt = new StanDokImport(linia);
                    if (import_obiekt.guid != null)
                        standy.add(import_obiekt);
                    aktualnaNazwa = "PHStanDok";
                }
                else if (linia.startsWith("PHListPrzewozowyDok")) {
                    ListPrzewozowyImport import_obiekt = new ListPrzewozowyImport(linia);
                    if (import_obiekt.guid != null)
                        listyprzewozowe.add(import_obiekt);
                    aktualnaNazwa = "PHListPrzewozowyDok";
                }
                else if (linia.startsWith("PHRPDzien|")) {
                    RPDzienImport import_obiekt = new RPDzienImport(linia);
                    if (import_obiekt.guid != null)
                        rpdzienny.add(import_obiekt);
                    aktualnaNazwa = "PHRPDzien|";
                }
                else if (linia.startsWith("PHRPDzienKontrahent")) {
                    RPDzienKontrahentImport import_obiekt = new RPDzienKontrahentImport(linia);
                    if (import_obiekt.guid != null)
                        rpdkontr.add(import_obiekt);
                    aktualnaNazwa = "PHRPDzienKontrahent";
                }
                else if (linia.startsWith("PHKPDok")) {
                    DokKPImport import_obiekt = new DokKPImport(linia);
                    if (import_obiekt.id > 0)
                        dokkp.add(import_obiekt);
                    aktualnaNazwa = "PHKPDok";
                }
                else if (linia.startsWith("PHKPPoz")) {
                    PozKPImport import_obiekt = new PozKPImport(linia);
                    if (import_obiekt.id > 0)
                        pozkp.add(import_obiekt);
                    aktualnaNazwa = "PHKPPoz";
                }
                else if (linia.startsWith("PHNotatka")) {
                    NotatkaImport import_obiekt = new NotatkaImport(linia);
                    if (import_obiekt.IDObiektu > 0)
                        notatki.add(import_obiekt);
                    aktualnaNazwa = "PHNotatka";
                }
                else if (linia.startsWith("phplatnosckierowcy")) {
                    PlatnoscKierowcyImport import_obiekt = new PlatnoscKierowcyImport(linia);
                    if (import_obiekt.idPlatnosci > 0)
                        platnoscKierowcy.add(import_obiekt);
                    aktualnaNazwa = "phplatnosckierowcy";
                }
                else if (linia.startsWith("PHMaterialPromocyjny")) {
                    MaterialPromocyjnyImport import_obiekt = new MaterialPromocyjnyImport(linia);
                    if (import_obiekt.IDTowaru > 0)
                        materialPromocyjny.add(import_obiekt);
                    aktualnaNazwa = "PHMaterialPromocyjny";
                }
                else if (linia.startsWith("PHANAnkieta")) {
                    AnkietaImport import_obiekt = new AnkietaImport(linia);
                    if (import_obiekt.idDefAnkiety > 0)
                        ankiety.add(import_obiekt);
                    aktualnaNazwa = "PHANAnkieta";
                }
                else if (linia.startsWith("PHANPozAnkiety")) {
                    PozycjaAnkietaImport import_obiekt = new PozycjaAnkietaImport(linia);
                    if (import_obiekt.idPozSzablonu > 0)
                        pozycjeAnkiety.add(import_obiekt);
                    aktualnaNazwa = "PHANPozAnkiety";
                }
                else if (linia.startsWith("inne")) {
                    inne.add(linia);
                    aktualnaNazwa = "inne";
                }
                linia = ff.readLine();
                // Logs progress every 10000 lines.
                if ((licznik % 10000) == 0)
                    System.out.println("LICZ: " + licznik + " CZAS: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
            }
            ff.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        String czasInne = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
        // "inne" lines go to inneImport in one call after the file is read, even when an
        // IOException stopped the reading.
        DataBase.Instance().inneImport(inne);
        System.out.println("inne: " + inne.size() + " START: " + czasInne + " STOP: " + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
        inne.clear();
        String czasStop = Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date());
        System.out.println("LICZ: " + licznik + " START: " + czasStart + " STOP: " + czasStop);
    }

	private void refreshTitleDaty()	{
		// "dzisiaj" is the default label and hides the date text.
		refreshTitleDaty("dzisiaj");
	}
	private void refreshTitleDaty(String napisOkres) {
		// A label containing "dzisiaj" hides the date text and clears the bold on the date filter
		// item. Any other label is shown and the item is bolded, which marks an active date
		// filter.
		final TextView txt = (TextView)AZadania.this.findViewById(R.id.zadania_txtData);
		if(napisOkres.contains("dzisiaj")) {
			txt.setVisibility(View.GONE);
			Tools.Instance().menuBOLDClear(_miFiltrDat);
		}	else {
			txt.setText(napisOkres);
			txt.setVisibility(View.VISIBLE);
			Tools.Instance().menuBOLDSet(_miFiltrDat);
		}
	}

	private void insertZadanieLayout(int to) {
		int oldPosition;
		int kierunek = 1;
		String order="";
		
		// Moves the selected row to position to, which is zero-based and clamped to the last row;
		// e.g. 100 with 8 rows becomes 7. The direction test compares that position with the
		// selected row's lp. With lp 5 and to 2 the clause is " lp >= target.lp and lp < 5 " with
		// kierunek 1; otherwise the rows after the selected lp, up to the target's lp, shift with
		// -1.
		oldPosition = selectedBaseAdapter.getSelectedPosition();
		ZadanieLayout from = (ZadanieLayout) selectedBaseAdapter.getItem(oldPosition);

		if(to > selectedBaseAdapter.getCount()-1) to = selectedBaseAdapter.getCount()-1;
		ZadanieLayout zadanieLayoutTarget = (ZadanieLayout) selectedBaseAdapter.getItem(to);
		
		if(to < from.lp) {
			order = " lp >= " + zadanieLayoutTarget.lp + " and lp < " + from.lp + " ";
		}	else {
			order = " lp > " + from.lp + " and lp <= " + zadanieLayoutTarget.lp + " ";
			kierunek = -1;
		}
		
		DataBase.Instance().sortZadania(from, zadanieLayoutTarget, kierunek, order);
	}
	
	private void pokazKlawiature() {
        // Selects the filter text so that typing replaces it. The keyboard request is posted 200
        // ms later, after the focus change.
        final EditText focusView = (EditText)findViewById(R.id.zadania_filtr);
        focusView.selectAll();
        focusView.requestFocus();
        focusView.postDelayed(new Runnable() {
        	public void run() {
        		InputMethodManager imm = (InputMethodManager)AZadania.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.showSoftInput(focusView, 0);
        	}
        },200);
	}
	
	private void ibHandlerOnClick(int id) {
		// Central action dispatcher. It runs, in order, the blocked-work check, the search and
		// date filter toggles, the route plan gate, the daily sync gate, and then starts the
		// chosen screen. If reading the salesperson throws, work counts as blocked.
		boolean zablokowanaPraca = true;
		try {
			zablokowanaPraca = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).zablokowanaPraca();
	    } catch (Exception e) {		
	    }
		if(zablokowanaPraca) Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.zadania_alert_zablokowana_praca), Toast.LENGTH_LONG).show();
		else {
			if(id == R.id.zadania_miSzukaj) {
				// Toggles the filter row. Opening it focuses the field and shows the keyboard.
				// Closing it hides the keyboard but keeps the filter text, so the list stays
				// filtered.
				if(findViewById(R.id.zadania_LL_filtr).getVisibility() == View.GONE) {
					findViewById(R.id.zadania_LL_filtr).setVisibility(View.VISIBLE);
					pokazKlawiature();
				}	else {
					findViewById(R.id.zadania_LL_filtr).setVisibility(View.GONE);
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
			}
			else if(id == R.id.zadania_miFiltrDat) {
				// AWyborDaty gets the current offset and all four bounds as epoch milliseconds;
				// its answer comes back as result 17.
				Intent ai = new Intent(getApplicationContext(), AWyborDaty.class);
				ai.putExtra("datyDzienModifier", _datyDzienModifier);
				ai.putExtra("okresOd", _okresOd.getTime());
				ai.putExtra("okresDo", _okresDo.getTime());
				ai.putExtra("dzienOd", _dzienOd.getTime());
				ai.putExtra("dzienDo", _dzienDo.getTime());
	            startActivityForResult(ai, 17);				
			}

			//do modulu Plan Trasy
			Boolean bezUstalaniaTrasowki = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).bezUstalaniaTrasowki();
			// PLANTRASY starts false. It is set from PHKU DOSTEPNOSC_PLANU_TRASY == 1 only when
			// route planning is not switched off for the salesperson.
			Boolean PLANTRASY = false;
			if(bezUstalaniaTrasowki == false) {
				try {
					PLANTRASY = DL_PHKU.Get_By_Numer(PHKU.DOSTEPNOSC_PLANU_TRASY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1;
			    } catch (Exception e) {
			    	
			    }
			}
			// from here on PLANTRASY tells whether the action may go on
			if(PLANTRASY) {
				Date now = new Date();
				// & binds tighter than |, so the test reads (automatic template and FAB) or any of
				// the five report ids. For those ids today's route plan must be in state
				// PLANZAAKCEPTOWANY; otherwise a dialog explains and the action stops. Today is
				// passed to the SQL as a "%Y-%m-%d" comparison on z.data.
				if(Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).automatycznaRealizacjaSzablonu() & id == R.id.fab | id == R.id.zadania_miNowyRaportKP | id == R.id.zadania_miNowyRaportPP | id == R.id.zadania_miNowyRaportRK | id == R.id.zadania_miNowyRaportT | id == R.id.zadania_miNowyRaportW) {
					GregorianCalendar cal = new GregorianCalendar();
					Date dzienTeraz = cal.getTime();
					if(DL_PHZadaniePlan.stanZadaniaPlan(" and strftime('%Y-%m-%d', z.data) = '" + Wlasciwosci.FORMAT_DATY.format(dzienTeraz)+"'") != StanZadania.PLANZAAKCEPTOWANY.getCode())
					{
						FragmentManager fm = getSupportFragmentManager();
						DialogLayoutSimple alertDialog = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, getResources().getString(R.string.zadania_alert_brak_planu_trasy), true, false, false, DialogMessage.ZADANIA_BRAK_PLANU_TRASY);
						alertDialog.show(fm,DialogMessage.ZADANIA_BRAK_PLANU_TRASY.toString());
						PLANTRASY = false;
					}
				}
			} else PLANTRASY = true;
			
			// When the route plan is not required, PLANTRASY was set true above, so every action
			// reaches this point.
			if(PLANTRASY) {
				// In no-sync mode the freshness check is skipped for this action.
				if(DataBase.Instance().getBezSynchronizacji()) sprawdzOstatniaSynchronizacje = false;
				
				// While a sync is required within one day, the listed ids store themselves in
				// wymaganaSynchronizacjaKolejneDzialanie and open the dialog. The flag stays true for
				// them, so the dispatch below is not reached; the other ids go on.
				if(sprawdzOstatniaSynchronizacje) {
					if(DataBase.Instance().wymaganaSynchronizacja(Czas.DOBA.getMillis())) {
						//************************* Synchronizacja *****************************
						if(		id == R.id.fab |
								id == R.id.zadania_miNowyRaportRK |
								id == R.id.zadania_miNowyRaportW |
								id == R.id.zadania_miNowyRaportT |
								id == R.id.zadania_miNowyRaportPP |
								id == R.id.zadania_miNowyRaportKP |
								id == R.id.zadania_miSprawdzZamowienie) {
							// Search, filter, help and the oil and timing items are not in this
							// list. For them the flag is cleared here, and they run at once even
							// when a sync is due.
							this.wymaganaSynchronizacjaKolejneDzialanie = id;
							dialogWymaganaSynchronizacja();
						} else sprawdzOstatniaSynchronizacje = false;
						//************************* Koniec Synchronizacja **********************
					} else sprawdzOstatniaSynchronizacje = false;
				}
				if(!sprawdzOstatniaSynchronizacje) {
					// Re-arms the check for the next action before the single dispatch below.
					sprawdzOstatniaSynchronizacje = true;

					if(id == R.id.zadania_miSprawdzZamowienie) {
						startActivityForResult(new Intent(getApplicationContext(), AWyborDokDoSprawdzenia.class), 15);
					} else if(id == R.id.fab) {
						// Request 1 is WYBOR_KONTRAHENTA_ACTIVITY_CODE; result 1 creates the
						// visits.
						startActivityForResult(new Intent(getApplicationContext(), AZadanieWyborKontrahenta.class), 1);
					} else if(id == R.id.zadania_miNowyRaportRK) {
						final Intent ai = new Intent(getApplicationContext(), AFRaportKasowy.class);
						ai.putExtra("propozycja", true);
						startActivityForResult(ai, 6);
						
						// --> aktualizacja listy zadań
						listZadaniaLoadData(_lastUsedDatyDzienModifier);
						
					} else if(id == R.id.zadania_miNowyRaportW) {
	                    try {
	                        final Intent ai = new Intent(getApplicationContext(), AWydatek.class);
							ai.putExtra("guidZadania", "");
	                        startActivityForResult(ai, 5);
	                    }	catch(Exception ex) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), ex);
	                    }
					} else if(id == R.id.zadania_miNowyRaportT) {
	                    try {
	                        final Intent ai = new Intent(getApplicationContext(), ATankowanie.class);
							ai.putExtra("guidZadania", "");
	                        startActivityForResult(ai, 5);
	                    }	catch(Exception ex) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), ex);
	                    }
					} else if(id == R.id.zadania_miWymianaOleju) {
						// Lock level 3 refuses AWymianaOleju with a toast, and levels 0 to 2 open
						// it. The AWymianaRozrzadu branch below follows the same rule.
						if(wyznaczBlokadeObslugaSamochodu() == 3) Toast.makeText(this, this.getResources().getString(R.string.zadania_alert_flota_obsluga_samochodu), Toast.LENGTH_LONG).show();
						else {
		                    try {
		                        final Intent ai = new Intent(getApplicationContext(), AWymianaOleju.class);
								ai.putExtra("guidZadania", "");
		                        startActivityForResult(ai, 5);
		                    }	catch(Exception ex) {
								new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), ex);
		                    }
						}
					} else if(id == R.id.zadania_miWymianaRozrzadu) {
						if(wyznaczBlokadeObslugaSamochodu() == 3) Toast.makeText(this, this.getResources().getString(R.string.zadania_alert_flota_obsluga_samochodu), Toast.LENGTH_LONG).show();
						else {
		                    try {
		                        final Intent ai = new Intent(getApplicationContext(), AWymianaRozrzadu.class);
								ai.putExtra("guidZadania", "");
		                        startActivityForResult(ai, 5);
		                    }	catch(Exception ex) {
								new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), ex);
		                    }
						}
					} else if(id == R.id.zadania_miNowyRaportPP) {
		                try {
		                    final Intent ai = new Intent(getApplicationContext(), ASamochod.class);
		                    ai.putExtra("rodzaj", RodzajZadania.POCZATEK_PRACY.getCode());
		                    startActivityForResult(ai, 5);
	    			    } catch (Exception ex ) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), ex);
		    			}
					} else if(id == R.id.zadania_miNowyRaportKP) {
				    	try {
		                    final Intent ai = new Intent(getApplicationContext(), ASamochod.class);
		                    ai.putExtra("rodzaj", RodzajZadania.KONIEC_PRACY.getCode());
		                    startActivityForResult(ai, 5);
	    			    } catch (Exception ex ) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), ex);
		    			}
					} else if(id == R.id.zadania_miHelp) {
			        final Intent ai = new Intent(getApplicationContext(), APomoc.class);
			        ai.putExtra("link", Pomoc.PlanPracy.getA());
			        startActivityForResult(ai, 10);
					}
				}
			}
		}	
	}
	
    private void tylkoPodgladSzczegolow(int position) {
		// Opens ASzczegolyZadania for the row's kontrahent only, with an empty guid and tab
		// ZAKLADKA_DANE_NOTATKI. The scroll position is saved first and result 18 restores it.
		TouchListView tlv = (TouchListView) findViewById(R.id.zadania_tlv);
    	_firstVisibleItemZadanie = tlv.getFirstVisiblePosition();
    	
    	int kontrahentId = _daneZadan.get(position).idKontrahenta;
	    Intent ai;
	    ai = new Intent(getApplicationContext(), ASzczegolyZadania.class);
	    ai.putExtra("guidZadania", "");
	    ai.putExtra("idKontrahenta", "" + kontrahentId);
	    ai.putExtra("zakladka", ASzczegolyZadania.ZAKLADKA_DANE_NOTATKI);
	    startActivityForResult(ai, 18);
    }
	
	private void mapaWizyty(int position) {
		// The map query is the city and street joined by a space, labelled with the kontrahent's
		// Symbol.
		int kontrahentId = _daneZadan.get(position).idKontrahenta;
		Kontrahent kontrahent = DataBase.Instance().getKontrahent(kontrahentId);
	    
		Tools.Instance().mapa(this, kontrahent.Miasto + " " + kontrahent.Ulica, kontrahent.Symbol);
	}
	
	private void listZadaniaLoadData(int datyDzienModifier) {
		// Rebuilds the list from the database. In the day view the range is now plus the hour
		// offset, cut to 00:00:00 to 23:59:59 of that day; offset -24 at 10:00 gives yesterday's
		// whole day. The period view replaces these bounds. The range and the filter text go to
		// DL_PHZadanie.getZadania, and a new adapter replaces the old one, so the selection resets
		// and ustawPodglad restores the scroll.
		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData start");
		try {	
			String where = "";
			Date okresOd = new Date();
			Date okresDo = new Date();
			
			if(_dzien) {
				GregorianCalendar cal = new GregorianCalendar();
				cal.add(Calendar.HOUR, datyDzienModifier);
				
				_dzienOd = cal.getTime();
				_dzienDo = cal.getTime();
	
				usunCzasOdDo();
				
				okresOd = _dzienOd;
				okresDo = _dzienDo;
			}
			
			if(_okres) {
				okresOd = _okresOd;
				okresDo = _okresDo; 
			}
			
			if((okresOd != null) & (okresDo != null)) {
				where = " and datetime(z.data) >= datetime('" + Wlasciwosci.FORMAT_DATY_CZASU.format(okresOd) + "') and datetime(z.data) <= datetime('" + Wlasciwosci.FORMAT_DATY_CZASU.format(okresDo) + "') ";
			}
			
			final EditText etFiltrZadania = (EditText)findViewById(R.id.zadania_filtr);
			String filtr = etFiltrZadania.getText().toString();
			String orderBy;
			
			// Rows with lp 0 or less get Integer.MAX_VALUE as sort key, so unnumbered rows come
			// after numbered ones; lp 3, 0, 1 sort as 1, 3, 0. The day view sorts by lp and then
			// creation time; the period view sorts by creation time first.
			if(_okres) orderBy = " z.utworzono, case when z.lp > 0 then z.lp else " + Integer.MAX_VALUE + " end ";
				else orderBy = " case when z.lp > 0 then z.lp else " + Integer.MAX_VALUE + " end, z.utworzono ";
			
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData getZadania start");
			_daneZadan = DL_PHZadanie.getZadania(null, where + "", orderBy, filtr);
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData getZadania stop");

			// View ids the adapter fills for each row, in the column order it expects.
			int[] to = new int[] { R.id.zadania_list_opis_dodatkowy, R.id.zadania_list_typ, R.id.zadania_list_adres, R.id.zadania_list_nazwa, R.id.zadania_list_data_rok, R.id.zadania_list_data_miesiac, R.id.zadania_list_data_dzien, R.id.zadania_list_typ_zdarzenia_icon, R.id.zadania_list_icon2, R.id.zadania_list_nazwa_krotka };

			// Only the row icon gets a handler, ivHandler, which receives the row position and the
			// chosen option.
			Hashtable<Integer, Handler> handlers = new Hashtable<Integer, Handler>();
			handlers.put(new Integer(R.id.zadania_list_typ_zdarzenia_icon), ivHandler);
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData 1");
			try {
				selectedBaseAdapter = new SelectedBaseAdapter(this, _daneZadan, null, to, R.layout.zadania_list, handlers);
	        } catch (Exception e) {
				new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), e);
	        }
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData 2");
			TouchListView tlv = (TouchListView) findViewById(R.id.zadania_tlv);
			tlv.setAdapter(selectedBaseAdapter);
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData 3");
			ustawPodglad();
			
			// Drag and fling listeners exist only in the day view. In the period view they are
			// removed, so lp changes apply within one day.
			if(_dzien) {
				tlv.setDropListener(onDrop);
				tlv.setRemoveListener(onRemove);
			}	else {
				tlv.setDropListener(null);
				tlv.setRemoveListener(null);
			}
		}
		catch(SQLException e) {throw e;}
		
		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData ankieta_szybka");
		// The quick ankieta list is reloaded with every task list reload.
		listAnkietaSzybkaLoadData();
		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData stop");
	}

	private void ustawPodglad() {
		// Restores the scroll after a reload. With PHKU PRZEWIJANIE_PLANU_PRACY at 0, or
		// unreadable, the list jumps to its last row (12 rows gives position 11); otherwise it
		// goes to the saved first visible row. setSelection is posted so it runs after the
		// adapter's layout.
		boolean przewijanieKontrahentow = false;
		try {
			przewijanieKontrahentow = (DL_PHKU.Get_By_Numer(PHKU.PRZEWIJANIE_PLANU_PRACY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) != 0);
		}	catch(Exception e) {
			
		}
		
		if(!przewijanieKontrahentow)
			_firstVisibleItemZadanie = ((TouchListView)findViewById(R.id.zadania_tlv)).getCount() - 1;

		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData 4");		
		
		((TouchListView)findViewById(R.id.zadania_tlv)).post(new Runnable() {
        	public void run() {
        		((TouchListView)findViewById(R.id.zadania_tlv)).setSelection(_firstVisibleItemZadanie);    		
        	}
        });	
	}

    private void listAnkietaSzybkaLoadData() {
        // Fills the quick ankieta list from DL_PHZadanie.getAnkietaSzybka with the same row
        // layout. No icon handler is passed, and if the adapter cannot be built the list gets a
        // null adapter.
        Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listAnkietaSzybkaLoadData start");

        try {
            @SuppressWarnings("rawtypes")
            ArrayList list ;
            Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listAnkietaSzybkaLoadData getZadania start");
            list = DL_PHZadanie.getAnkietaSzybka();
            Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listAnkietaSzybkaLoadData getZadania stop");

            SelectedBaseAdapter adapter = null;
            int[] to = new int[]{R.id.zadania_list_opis_dodatkowy, R.id.zadania_list_typ, R.id.zadania_list_adres, R.id.zadania_list_nazwa, R.id.zadania_list_data_rok, R.id.zadania_list_data_miesiac, R.id.zadania_list_data_dzien, R.id.zadania_list_typ_zdarzenia_icon, R.id.zadania_list_icon2, R.id.zadania_list_nazwa_krotka};
            try {
                adapter = new SelectedBaseAdapter(this,
                        list, null,
                        to,
                        R.layout.zadania_list,
                        null
                );
            } catch (Exception ex) {
                new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
            }
            Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listAnkietaSzybkaLoadData 2");
            ((ListView) this.findViewById(R.id.ankieta_szybka)).setAdapter(adapter);
            Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listAnkietaSzybkaLoadData 3");
        } catch (SQLException ex) {
            throw ex;
        }
        Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listAnkietaSzybkaLoadData stop");
    }

    private IconTextDialog[] loadExitItems() {
        // Builds the drawer entries. Without a driver (IDKierowcy 0 or less, also when unreadable)
        // they are diLaczenie (unless in no-sync mode), diRaporty, diWiadomosci,
        // diKopiowanieWizyt, diRoutePlan (when PHKU allows), diImportZdjec, diKonfiguracja,
        // diPomoc and diKoniecPracy. With a driver they are diLaczenie, diWiadomosci,
        // diPrzyjeteOpakowania, diKonfiguracja, diPomoc and diKoniecPracy. The array is also kept
        // in ibExitItems for menuClick.
        List<IconTextDialog> dialogList = new ArrayList<IconTextDialog>();

		int idKierowcy = 0;
		try {
			idKierowcy = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).IDKierowcy;
		} catch (Exception e) {
		}

        if (!DataBase.Instance().getBezSynchronizacji()) {
            dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diLaczenie), getResources().getDrawable(R.drawable.ic_action_laczenie)));
        }
		if (idKierowcy <= 0) {
			try {
				dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diRaporty), getResources().getDrawable(R.drawable.ic_action_raporty2)));
			} catch (Exception e) {
			}
		}
        dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diWiadomosci), getResources().getDrawable(R.drawable.ic_action_wiadomosc)));
		if (idKierowcy > 0) {
			try {
				dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diPrzyjeteOpakowania), getResources().getDrawable(R.drawable.ic_action_opakowania)));
			} catch (Exception e) {
			}
		}
        if (idKierowcy <= 0) {
            try {
                dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diKopiowanieWizyt), getResources().getDrawable(R.drawable.ic_action_kopiowanie_wizyt)));
            } catch (Exception e) {}
        }
        boolean planTrasy = false;
        try {
            int n = DL_PHKU.Get_By_Numer(PHKU.DOSTEPNOSC_PLANU_TRASY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            planTrasy = n > 0;
        } catch (Exception e) {}
        if (planTrasy) {
			if (idKierowcy <= 0) {
				try {
					dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diRoutePlan), getResources().getDrawable(R.drawable.ic_action_route_plan)));
				} catch (Exception e) {
				}
			}
        }
		if (idKierowcy <= 0) {
			try {
				dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diImportZdjec), getResources().getDrawable(R.drawable.ic_action_aparat)));
			} catch (Exception e) {
			}
		}
        dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diKonfiguracja), getResources().getDrawable(R.drawable.ic_action_konfiguracja)));
        dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diPomoc), getResources().getDrawable(R.drawable.ic_action_pomoc2)));
        dialogList.add(new IconTextDialog(getResources().getString(R.string.zadania_diKoniecPracy), getResources().getDrawable(R.drawable.ic_action_koniec_pracy)));

        ibExitItems = dialogList.toArray(new IconTextDialog[dialogList.size()]);
        return ibExitItems;

    }

    private IconTextDialog[] loadRaportItems() {
        // Six fixed entries. Their order gives the which index in miRaportHandler, with "Anuluj"
        // last at 5.
        ArrayList<IconTextDialog> list = new ArrayList<>();

        IconTextDialog it = new IconTextDialog("  Raport kasowy", getResources().getDrawable(R.drawable.raport_kasowy_48dp));
        list.add(it);

        it = new IconTextDialog("  Wydatek", getResources().getDrawable(R.drawable.wydatek_48dp));
        list.add(it);

        it = new IconTextDialog("  Tankowanie", getResources().getDrawable(R.drawable.tankowanie_48dp));
        list.add(it);

        it = new IconTextDialog("  Początek pracy", getResources().getDrawable(R.drawable.poczatek_pracy_48dp));
        list.add(it);

        it = new IconTextDialog("  Koniec pracy", getResources().getDrawable(R.drawable.koniec_pracy_48dp));
        list.add(it);

        it = new IconTextDialog("  Anuluj", getResources().getDrawable(R.drawable.ic_action_komunikat_anuluj));
        list.add(it);

        IconTextDialog[] tabIt = new IconTextDialog[list.size()];
        return list.toArray(tabIt);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With location logging on, Back is swallowed so the activity cannot be left that way;
        // other keys behave normally.
        if (Wlasciwosci.Instance().getWybranyHandlowiec(this.getApplicationContext()).logowaniePolozenia()) { // zablokowanie klawiatury jeżeli ustawione logowanie pozycji
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true; // Do Nothing
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
	}

    private void dialogWymaganaSynchronizacja() {
        // List dialog over wymaganaSynchronizacjaItems; the chosen index returns to
        // dialogMsgHandler in arg2.
        ArrayAdapter<CharSequence> adapter;
        adapter = new ArrayAdapter<>(this,
                R.layout.alert_list_item,
                android.R.id.text1, wymaganaSynchronizacjaItems);

        final FragmentManager fm = this.getSupportFragmentManager();
        DialogLayoutList.newInstance(getResources().getString(R.string.dialogLayoutWybierz), dialogMsgHandler, getResources().getString(R.string.zadania_alert_wymaganaSynchronizacja), adapter, DialogMessage.ZADANIA_WYMAGANA_SYNCHRONIZACJA)
                .show(fm, DialogMessage.ZADANIA_WYMAGANA_SYNCHRONIZACJA.toString());
    }

    private void dialogRaport() {
        // The chosen entry returns to dialogMsgHandler as ZADANIA_RAPORT.
        loadRaportItems();
        IconTextAdapter adapter = new IconTextAdapter(this, loadRaportItems());

        final FragmentManager fm = this.getSupportFragmentManager();
        DialogLayoutList.newInstance(getResources().getString(R.string.zadania_alert_wybierz), dialogMsgHandler, "", adapter, DialogMessage.ZADANIA_RAPORT)
                .show(fm, DialogMessage.ZADANIA_RAPORT.toString());
    }

    private void synchronizacja() {
        // No password is needed when the PHKU password is blank, equals the one saved earlier, or
        // the app is in SmartB2B mode. Otherwise the password dialog is shown, and its Yes branch
        // saves the text and calls this method again. When allowed, the sync time is recorded and
        // ASynchronizacja starts under request 8 with the kind taken from _reset, plus the
        // installed version when _checkVersion is set.
        String hasloOnline = DL_PHKU.Get_By_Numer(PHKU.HASLO_ZABEZPIECZAJACE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class).toString();
        if (hasloOnline.trim().equals("") || hasloOnline.trim().equals(DataBase.Instance().getWprowadzoneHasloZabezpieczajace().trim()) || Wlasciwosci.Instance().czySmartB2B()) {
            _hasloOK = true;
        }

        if (!_hasloOK) {
            final FragmentManager fm = this.getSupportFragmentManager();
            DialogLayoutEdit.newInstance(getResources().getString(R.string.zadania_alert_haslo_tytul), dialogMsgHandler, getResources().getString(R.string.zadania_alert_haslo_komunikat), "", InputType.TYPE_TEXT_VARIATION_PASSWORD, DialogMessage.ZADANIA_HASLO)
                    .show(fm, DialogMessage.ZADANIA_HASLO.toString());
        } else {
            // The time is recorded when the synchronization screen starts, not when it returns.
            DataBase.Instance().setOstatniaSynchronizacja(new Date().getTime());

            try {
                String version = "";
                if (_checkVersion) {
                    version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                }

                Intent intent = new Intent(getApplicationContext(), ASynchronizacja.class);
                RodzajSynchronizacji rs;
                if (_reset == true)
                    rs = RodzajSynchronizacji.RESET;
                else
                    rs = RodzajSynchronizacji.ZWYKLA;

                intent.putExtra("reset", rs.getCode());
                intent.putExtra("checkVersion", version);
                startActivityForResult(intent, 8);
            } catch (Exception ex) {
                new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
            }
        }
        // Reset after every call, so the next call checks the password conditions again.
        _hasloOK = false;
    }

    private void zakonczonoInicjalnaSynchronizacje() {
        // Continues after a successful synchronization (result 8). Without a van for the
        // salesperson it logs, shows ZADANIA_BRAK_PH (Yes ends the app) and stops. Otherwise it
        // rebuilds the drawer and menu state, starts location services or asks about GPS, reloads
        // goods, and then sets up either the B2B visit or the normal list.
        boolean error = false;

        int id = Wlasciwosci.Instance().getWybranyHandlowiecID();
        Van phVan = DataBase.Instance().getVan(id);
        if (phVan == null) {
            error = true;
            String msgs[] = {"AZadania zakInitSync getVan id: " + id, "Brak VANa!!!"};
            new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO, msgs);
        }

        if (error) {
            final FragmentManager fm = this.getSupportFragmentManager();
            DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
                    getResources().getString(R.string.zadania_alert_brak_PH),
                    true, false, false,
                    DialogMessage.ZADANIA_BRAK_PH).show(fm, DialogMessage.ZADANIA_BRAK_PH.toString());
            return;
        }

        IconTextAdapter adapter = new IconTextAdapter(this, loadExitItems(), R.layout.icontextdrawer);
        drawerListView.setAdapter(adapter);
        ustalWidocznoscDlaKierowcy();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).logowaniePolozenia() && !Wlasciwosci.Instance().czySmartB2B()) {
            // A location mode without GPS (0 or 2) leads to the GPS prompt, and the GPS services are
            // not started in that case.
            if ((Tools.Instance().getLocationMode(getApplicationContext()) & 1) == 0) {
                pytajGPS();
            } else {
                // GPS działa
                Intent intentSGPS = new Intent(this, SGPS.class);
                intentSGPS.putExtra("PHID", Wlasciwosci.Instance().getWybranyHandlowiecID());
                startService(intentSGPS);
                Debug.Debug(Debug.DEBUG_TAG_LOCATION, "startService SGPS");

                Intent intent = new Intent(getApplicationContext(), SGPSSync.class);
                intent.putExtra("okres", 10);
                intent.putExtra("PHID", Wlasciwosci.Instance().getWybranyHandlowiecID());
                startService(intent);
            }
        }

        // The cached goods list is cleared first, so ladujTowary finds it not loaded and loads it
        // again behind the progress dialog.
        Wlasciwosci.Instance().resetWszystkieTowary();
        ladujTowary();

        setWlasciwosci();

        if (Wlasciwosci.Instance().czySmartB2B()) {
            // B2B
            if (Wlasciwosci.Instance().getWybranyKontrahent() == null) {
                // Without a logged-in kontrahent the B2B login opens, and its answer comes back as
                // result 13.
                Intent intent = new Intent(getApplicationContext(), AZadanieLoginKontrahenta.class);
                startActivityForResult(intent, 13); // login kontrahenta do B2B
            } else {
                // dodanie zadania do B2B i wejscie do zadania
                GregorianCalendar cal = new GregorianCalendar();
                // Calendar.MONTH is zero-based and is passed unchanged to getZadanie and
                // dodajZadanie, as everywhere in this class.
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                String guid;
                boolean add;

                ArrayList<Akcja> akcje = new ArrayList<Akcja>();
                Akcja akcja = new Akcja();
                akcja.rodzaj = RodzajAkcji.ZAMOWIENIE.getCode();
                akcja.wymagana = 0;
                akcje.add(akcja);

                Zadanie zadanie = DataBase.Instance().getZadanie(year, month, day, Wlasciwosci.Instance().getWybranyKontrahent().ID, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());

                // A visit for the kontrahent today is reused when getZadanie returns one whose
                // stan is not ZAMKNIETE. Otherwise a visit with one ZAMOWIENIE action (wymagana 0)
                // is added. The details screen returns as result 2, which in B2B mode ends the
                // app.
                add = true;
                guid = "";
                if (zadanie != null && zadanie.stan != StanZadania.ZAMKNIETE.getCode()) {
                    guid = zadanie.guid;
                    add = false;
                }
                // dodawanie zadania do B2B
                if (add) {
                    guid = DataBase.Instance().dodajZadanie(Wlasciwosci.Instance().getWybranyKontrahent().ID, RodzajZadania.WIZYTA.getCode(), year, month, day, akcje);
                }

                try {
                    Intent intent = new Intent(getApplicationContext(), ASzczegolyZadania.class);
                    intent.putExtra("guidZadania", guid);
                    intent.putExtra("idKontrahenta", "");
                    startActivityForResult(intent, 2);    // szczegoly zadania
                } catch (Exception ex) {
                    new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
                }
            }

        } else {
            okresowyImportWTle();
            abTytul();

            EditText filtrET;

            filtrET = (EditText) findViewById(R.id.zadania_filtr);
            filtrET.addTextChangedListener(filtrHandler);

            int wybieranieMagId = DL_PHKU.Get_By_Numer(PHKU.WYBIERANIE_MAGAZYNU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
            boolean wM = wybieranieMagId == 1;
            int idMag;
            if (wM) {
                idMag = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).IDMagazynu;
            } else {
                idMag = 0;
            }
            TouchListView tlv = (TouchListView) this.findViewById(R.id.zadania_tlv);
            tlv.setOnItemClickListener(listItemClick);
            tlv.setLongClickable(true);
            tlv.setOnItemLongClickListener(this.listItemLongClick);

            ListView lv = (ListView) this.findViewById(R.id.ankieta_szybka);
            lv.setOnItemClickListener(listAnkietaSzybkaItemClick);

            _dzienOd = new Date();
            _dzienDo = new Date();

            usunCzasOdDo();

            _okresOd = _dzienOd;
            _okresDo = _dzienDo;

            _okres = false;
            _dzien = true;
            refreshTitleDaty();
            _lastUsedDatyDzienModifier = 0;
            listZadaniaLoadData(_lastUsedDatyDzienModifier);
        }
    }

    private String checkAnkietaAutomatyczna(String idKontrahenta) {
        return DataBase.Instance().ankietaAutomatyczna(idKontrahenta);
    }

    private void setWlasciwosci() {
        // Sets the click vibration to 150 when vibration is enabled in the database and to 0
        // otherwise; ibHandler passes this value to Vibrator.vibrate.
        if (DataBase.Instance().getWibracja()) {
            Wlasciwosci.Instance().setVibratorAck(150);
        }else{
            Wlasciwosci.Instance().setVibratorAck(0);
        }
    }

    private void sprawdzCzySaZamDoPotwierdzenia() {
        // With at least one document to check, the overflow and check items get their active, red
        // variant icons; otherwise they get the plain ones. Before onCreateOptionsMenu has run
        // (_menu null), nothing changes.
        int ilosc = DataBase.Instance().getDokumentyDoSprawdzeniaCount();
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_sprawdzenie_dokumentu);
        Drawable drawableRamka = getResources().getDrawable(R.drawable.ic_action_menu_boczne);
        if (ilosc > 0) {
            drawable = getResources().getDrawable(R.drawable.ic_action_sprawdzenie_dokumentu_aktywny);
            drawableRamka = getResources().getDrawable(R.drawable.ic_action_menu_boczne_czerwony);
        }
        if (_menu != null) {
            MenuItem miAboutEdit = _menu.findItem(R.id.zadania_miOverflow);
            MenuItem miAboutQuestion = _menu.findItem(R.id.zadania_miSprawdzZamowienie);
            miAboutEdit.setIcon(drawableRamka);
            miAboutQuestion.setIcon(drawable);
        }
    }

    /**
     * Korekta czasow dla pobierania zadan
     */
    public void usunCzasOdDo() {
        // Callers set both day bounds to the same instant first; for example 14:23:05 on a day
        // becomes 00:00:00 to 23:59:59 of that day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(_dzienOd.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        _dzienOd = cal.getTime();

        cal.setTimeInMillis(_dzienDo.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);

        _dzienDo = cal.getTime();
    }

    private void pytajGPS() {
        // When PHKU POWIADOMIENIE_O_WYLACZONYM_GPS holds an address, powiadomMailem is called with
        // it and "GPS" before the Yes/No dialog is shown. The answer goes to dialogMsgHandler.
        String email = "";
            try {
                email = DL_PHKU.Get_By_Numer(PHKU.POWIADOMIENIE_O_WYLACZONYM_GPS.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class);
            } catch(Exception ex) {}

        if (!email.trim().equals("")) {
            DataBase.Instance().powiadomMailem(email, "GPS");
        }

        final FragmentManager fm = this.getSupportFragmentManager();
        DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
                getResources().getString(R.string.zadania_alert_brak_GPS),
                true, true, false,
                DialogMessage.ZADANIA_BRAK_GPS).show(fm, DialogMessage.ZADANIA_BRAK_GPS.toString());
    }


	/**
	 * Actions of the customer's own visit template. -1 is used when the contractor is not found. Any
	 * value <= 0 falls back to the salesperson's default template.
	 */
	private ArrayList<Akcja> akcjeSzablonuKontrahenta(int idKontrahenta) {
		// Used for multi-select visits, quick ankieta visits and copied visits; the actions come
		// from getAkcjeSzablonu for the resolved template id.
		Kontrahent k = DataBase.Instance().getKontrahent(idKontrahenta);
		int idSzablonu = -1;
		if (k != null) {
			idSzablonu = k.DomyslnySzablonZadania;
		}
		if (idSzablonu <= 0) {
			// brak szablonu kontrahenta - szablon domyslny handlowca
			idSzablonu = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNY_SZABLON.getCode(),
					Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		}
		return DataBase.Instance().getAkcjeSzablonu(idSzablonu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// extra stays null when the child returns no Intent. Each case below falls through to the
		// list reload at the end.
		super.onActivityResult(requestCode, resultCode, intent);
		Bundle extra = null;
		try {
			extra = intent.getExtras();
		} catch (Exception ex) {
		}


		switch (requestCode) {

			case 0:
			case 3:
				// Codes 0 and 3 come from the configuration or login screens, and OK starts a
				// reset synchronization. Canceling the startup one (0) reports missing salesperson
				// data, and Yes on that dialog ends the app; canceling 3 changes nothing.
				if (resultCode == RESULT_OK) {
					// reset bazy oraz pobranie wszystkiego od nowa
					try {
						if(Wlasciwosci.Instance().czyBox()) {
							_reset = true;
							_checkVersion = false;
							synchronizacja();
						} else {
							_reset = true;
							_checkVersion = true;
							synchronizacja();

						}
					} catch (Exception ex) {
						new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
					}
				} else {
					if (requestCode == 0) {
						FragmentManager fm = this.getSupportFragmentManager();
						DialogLayoutSimple uwaga = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
								getResources().getString(R.string.zadania_alert_brak_PH), true, false,
								false, DialogMessage.ZADANIA_BRAK_PH);
						uwaga.show(fm, DialogMessage.ZADANIA_BRAK_PH.toString());
					}
				}
				sprawdzCzySaZamDoPotwierdzenia();
				break;

			case 8:
				if (resultCode == RESULT_OK) {
					// blad false means the synchronization succeeded. With blad true and a
					// non-empty "aktualizacja", the forced-sync flag is set for the next start,
					// AUpdater is launched and the app ends. Any other error still continues as
					// after a success.
					if (!extra.getBoolean("blad")) {
						Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "AZadania SYNCHRONIZACJA_ACTIVITY_CODE blad: false");

						//flaga INICJALNA SYNCHRONIZACJA !!!
						zakonczonoInicjalnaSynchronizacje();

					} else {
						Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "AZadania SYNCHRONIZACJA_ACTIVITY_CODE blad: true");
						String aktualizacja = "";
						try {
							aktualizacja = extra.getString("aktualizacja");
							if (aktualizacja == null)
								aktualizacja = "";
						} catch (Exception ex) {
						}
						if (!aktualizacja.trim().toLowerCase().equals("")) {
							Debug.Debug(Debug.DEBUG_TAG_INFO_SYNC, "AZadania SYNCHRONIZACJA_ACTIVITY_CODE aktualizacja: " + aktualizacja);
							DataBase.Instance().setKoniecznaSynchronizacjaFlag(1);
							try {
								Intent i = new Intent(getApplicationContext(), AUpdater.class);
								i.setFlags(1);
								startActivity(i);
								finishApp();
							} catch (Exception ex) {
								new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
								new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, new String[]{this.toString(), "Błąd wołania updatera!"});
							}
						} else {
							zakonczonoInicjalnaSynchronizacje();
						}
					}
				}
				sprawdzCzySaZamDoPotwierdzenia();
				break;

			case 12:
				// 0 - CANCELED
				// -1 - OK
				if (resultCode == 0) {
					Debug.Toast(this, "WYBOR_KONTRAHENTA: CANCELED");
				} else if (resultCode == RESULT_OK) {
					Debug.Toast(this, "WYBOR_KONTRAHENTA: OK");

				}
				break;

			// Result of AZadanieWyborKontrahenta. Only cmd "noweZadanie" is handled, and it
			// creates visits on the chosen day.
			case 1:

				if (resultCode == 0) {
					Debug.Toast(this, "WYBOR_KONTRAHENTA: CANCELED");

				} else if (resultCode == RESULT_OK) {
					String guidDebug = extra.getString("guidDebug");
					int wybranyRok = extra.getInt("rrrr");
					int wybranyMiesiac = extra.getInt("mm");
					int wybranyDzien = extra.getInt("dd");
					String idKontrahenta = extra.getString("idKontrahenta");
					String cmd = extra.getString("cmd");

					if (cmd.equals("noweZadanie")) {
						int idSzablonuWizyty = extra.getInt("idSzablonuWizyty");
						boolean przejdzDoRealizacji = extra.getBoolean("przejdzDoRealizacji");
						boolean wejdzDoAkcji = extra.getBoolean("wejdzDoAkcji");
						boolean bylliPostojeIReady;

						// idKontrahenta may be one id or a list such as "[3, 5, 8]", and a comma
						// marks several. Brackets are removed and the text is split on commas, so
						// "[3, 5]" gives 3 and 5. An existing open visit is reused; it is reported
						// in a dialog only for a single id.
						bylliPostojeIReady = idKontrahenta.contains(",");

						String guidNowejWizyty = "";

						idKontrahenta = idKontrahenta.replace("[", "");
						idKontrahenta = idKontrahenta.replace("]", "");
						StringTokenizer st = new StringTokenizer(idKontrahenta, ",");

						while (st.hasMoreElements()) {
							int idKontrahentaA = Integer.parseInt(((String) st.nextElement()).trim());

							boolean dodacznoweZadanie = true;

							Zadanie z = DataBase.Instance().getZadanie(wybranyRok, wybranyMiesiac, wybranyDzien,
									idKontrahentaA, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());
							if (z != null) {
								dodacznoweZadanie = false;

								guidNowejWizyty = z.guid;

								if (!bylliPostojeIReady) {
									Kontrahent k = DataBase.Instance().getKontrahent(idKontrahentaA);
									FragmentManager fm = this.getSupportFragmentManager();
									DialogLayoutSimple uwaga = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
											String.format(getResources().getString(R.string.zadania_alert_istnieje_zadanie), k.Symbol,
													Wlasciwosci.FORMAT_DATY.format(new GregorianCalendar(wybranyRok, wybranyMiesiac, wybranyDzien).getTime())), true, false,
											false, DialogMessage.ZADANIA_OTWARTE_ZADANIE);
									uwaga.show(fm, DialogMessage.ZADANIA_OTWARTE_ZADANIE.toString());
								}
							}

							//pobieram akcje z szablonu wizyty

							ArrayList<Akcja> ListaAkcji = new ArrayList<Akcja>();
							// A single kontrahent gets the template chosen in the picker. Several
							// kontrahenci each get their own template, falling back to the
							// salesperson default.
							if (!bylliPostojeIReady) {
								ListaAkcji = DataBase.Instance().getAkcjeSzablonu(idSzablonuWizyty);
							} else {
								ListaAkcji = akcjeSzablonuKontrahenta(idKontrahentaA);
							}

							if (dodacznoweZadanie) {
								guidNowejWizyty = DataBase.Instance().dodajZadanie(idKontrahentaA, RodzajZadania.WIZYTA.getCode(),
										wybranyRok, wybranyMiesiac, wybranyDzien, ListaAkcji);
								listZadaniaLoadData(_lastUsedDatyDzienModifier);
								// After a visit is added, the list is reloaded and its last row is
								// selected.
								selectedBaseAdapter.setSelectedPosition(selectedBaseAdapter.getCount() - 1);
							}
						 }

						// Only for a single kontrahent, przejdzDoRealizacji opens the new or
						// reused visit and records its entry time for result 2.
						if (przejdzDoRealizacji && !bylliPostojeIReady) {
							try {
								Intent i = new Intent(getApplicationContext(), ASzczegolyZadania.class);
								i.putExtra("guidZadania", guidNowejWizyty);
								i.putExtra("idKontrahenta", "");
								i.putExtra("wejdzDoAkcji", wejdzDoAkcji);
								startActivityForResult(i, 2);

								_wizytaGUID = guidNowejWizyty;
								_wizytaWejscie = new Hashtable<String, Date>();
								_wizytaWejscie.put(guidNowejWizyty, new Date());

							} catch (Exception ex) {
								new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), ex);
							}
						}
					}
				}
				break;

			case 2:
				if (Wlasciwosci.Instance().czySmartB2B()) {
					finishApp();
				} else {
					// In SmartB2B mode leaving the visit ends the app. Otherwise the entry time is
					// read and the table emptied, and a visit report with entry and leave times is
					// written only when the details screen returns odwiedzonoAkcje true. A
					// non-blank delGuidZadania deletes that visit.
					Date dataWejsciaDoWizyty = null;
					try {
						dataWejsciaDoWizyty = _wizytaWejscie.get(_wizytaGUID);
						_wizytaWejscie = new Hashtable<String, Date>();
					} catch (Exception ex) {
					}
					if (dataWejsciaDoWizyty != null) {
						Boolean czyOdwiedzonoAkcje = extra.getBoolean("odwiedzonoAkcje", false);
						if (czyOdwiedzonoAkcje) {
							String guidZadania = _wizytaGUID;
							_wizytaGUID = "";
							Date dataWejsciaDoNastepnejLokalizacji = new Date();
							// dopisanie raport wizyty
							DataBase.Instance().zapiszWizytaRaport(guidZadania, dataWejsciaDoWizyty, dataWejsciaDoNastepnejLokalizacji);
						}
					}

					try {
						String delGuidZadania = extra.getString("delGuidZadania");
						if (delGuidZadania == null)
							delGuidZadania = "";
						if (delGuidZadania.trim().length() > 0) {
							// usuniecie wskazanej wizyty
							DataBase.Instance().usunWizyte(delGuidZadania);
						}
					} catch (Exception ex) {
					}
				}
				break;

			case SZYBKA_ANKIETA_KONTRAHENCI:
				if (resultCode == RESULT_OK) {
					// szybka ankieta: akcja ankiety na dzisiejszej wizycie wybranego kontrahenta (nowej, gdy jej nie ma)
					int idKontrahentaA = Integer.parseInt(extra.getString("idKontrahenta"));
					Calendar dzis = Calendar.getInstance();
					Zadanie z = DataBase.Instance().getZadanie(dzis.get(Calendar.YEAR), dzis.get(Calendar.MONTH), dzis.get(Calendar.DAY_OF_MONTH),
							idKontrahentaA, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());
					String guidWizyty = z != null ? z.guid : "";
					if (z == null) {
						guidWizyty = DataBase.Instance().dodajZadanie(idKontrahentaA, RodzajZadania.WIZYTA.getCode(), dzis.get(Calendar.YEAR),
								dzis.get(Calendar.MONTH), dzis.get(Calendar.DAY_OF_MONTH), akcjeSzablonuKontrahenta(idKontrahentaA));
						listZadaniaLoadData(_lastUsedDatyDzienModifier);
					}
					// The ankieta record and its ANKIETA action are linked both ways, the action
					// is set to OTWARTA, and AAnkieta opens with podglad 0 without waiting for a
					// result.
					int idAnkiety = DataBase.Instance().dodajAnkiete(extra.getInt("idDefAnkiety"), idKontrahentaA);
					String guidAkcji = DataBase.Instance().dodajAkcje(guidWizyty, idAnkiety, RodzajAkcji.ANKIETA.getCode(), 0, 0, false);
					DataBase.Instance().edytujAnkiete(idAnkiety, guidAkcji);
					DataBase.Instance().edytujAkcje(guidAkcji, null, StanAkcji.OTWARTA.getCode(), null, null);
					Intent i = new Intent(getApplicationContext(), AAnkieta.class);
					i.putExtra("guidAkcji", guidAkcji);
					i.putExtra("podglad", 0);
					startActivity(i);
				}
				break;

			case 11:

				// Result of visit copying (AWyborDaty, request 11). The returned title picks the
				// mode: day template, week template, or copying from one day or week to another.
				if (resultCode == 0) {
					// anulowanie
				} else if (resultCode == RESULT_OK) {
					String tytulWybranejDaty = extra.getString("filtrDatTytul");

					if (tytulWybranejDaty.trim().equals(AWyborDaty.AWYBORDATY_SZABLON_DNIA)) {
						// dzienTygodnia is a weekday bit mask, as the labels below show: 1 Pon, 2
						// Wt, 4 Śr up to 64 Nie, so 5 means Pon and Śr. Kontrahenci matching the
						// mask get a visit on today plus the hour offset, unless they already have
						// one that is not closed.
						int szablonTygodnia = extra.getInt("dzienTygodnia");
						String dzienTygodniaStr = "";
						if (szablonTygodnia != 0) {
							dzienTygodniaStr += ((szablonTygodnia & 1) > 0 ? "Pon " : "");
							dzienTygodniaStr += ((szablonTygodnia & 2) > 0 ? "Wt " : "");
							dzienTygodniaStr += ((szablonTygodnia & 4) > 0 ? "Śr " : "");
							dzienTygodniaStr += ((szablonTygodnia & 8) > 0 ? "Czw " : "");
							dzienTygodniaStr += ((szablonTygodnia & 16) > 0 ? "Pią " : "");
							dzienTygodniaStr += ((szablonTygodnia & 32) > 0 ? "Sob " : "");
							dzienTygodniaStr += ((szablonTygodnia & 64) > 0 ? "Nie" : "");
						}
						int sortBy = Wlasciwosci.Instance().getSortowanieKontrahentow();
						Cursor lista = DataBase.Instance().getKontrahenciDoWizyt(szablonTygodnia, sortBy);

						ArrayList<Zadanie> nowaLista = new ArrayList<Zadanie>();
						Kontrahent k;
						int szablonZadania;
						boolean addNewZadanie;
						Date dataOdpowiednia;

						Zadanie z;

						// Visits are built in memory while the cursor is read and inserted only
						// after it is released. Each visit gets the kontrahent's template or the
						// PHKU default, and the "lp" column value as ilePH. Its template actions
						// are reset to StanAkcji.NOWA, ZMODYFIKOWANE and idObiektu 0.
						boolean jest = lista.moveToFirst();
						while (jest) {
							k = new Kontrahent();
							k.ID = lista.getInt(lista.getColumnIndex("id"));
							k.DomyslnySzablonZadania = lista.getInt(lista.getColumnIndex("domyslnyszablonzadania"));
							int ilePH = lista.getInt(lista.getColumnIndex("lp"));

							GregorianCalendar calendar = new GregorianCalendar();

							calendar.add(Calendar.HOUR, _lastUsedDatyDzienModifier);
							dataOdpowiednia = calendar.getTime();
							int yyyy1 = calendar.get(Calendar.YEAR);
							int mm1 = calendar.get(Calendar.MONTH);
							int dd1 = calendar.get(Calendar.DAY_OF_MONTH);

							/*
							 jest juz otwarte zadanie ?
							*/
							z = DataBase.Instance().getZadanie(yyyy1, mm1, dd1,
									k.ID, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());

							// czy zadanie nie jest jeszcze zamkniete
							addNewZadanie = (z == null);

							/*pobieram szablon wizyty z kontrahenta. Jesli brak => szablon domyslny*/
							szablonZadania = k.DomyslnySzablonZadania;
							if (szablonZadania <= 0) {
								szablonZadania = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNY_SZABLON.getCode(),
										Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
							}

							if (addNewZadanie) {

								z = new Zadanie("", k.ID,
										dataOdpowiednia, RodzajZadania.WIZYTA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), StanZadania.OTWARTE.getCode(),
										StanSynchronizacji.ZMODYFIKOWANE.getCode(),
										new Date(), null, null, 0, 0, null, null, null,
										null, null, null, null, null,
										null, null, null, ilePH, "");
								z.powodZamkniecia = 0; // wiadomo czysta wizyta to 0

								ArrayList<Akcja> akcje = DataBase.Instance().getAkcjeSzablonu(szablonZadania);
								for (Akcja a : akcje) {
									a.guid = "";
									a.guidZadania = z.guid;
									a.idObiektu = 0;
									a.stanAkcji = StanAkcji.NOWA.getCode();
									a.stanSynchronizacji = StanSynchronizacji.ZMODYFIKOWANE.getCode();
									a.utworzono = new Date();
								}
								z.akcje = akcje;
								nowaLista.add(z);

							}
							jest = lista.moveToNext();
						}
						DataBase.Instance().cursorRelease(lista);
						for (Zadanie zadanie : nowaLista)
							DataBase.Instance().dodajZadanie(zadanie);


					} else if (tytulWybranejDaty.trim().equals(AWyborDaty.AWYBORDATY_SZABLON_TYGODNIA)) {

						// One pass per weekday. i = 1 gives Monday of the current week (after the
						// offset) with mask 1, i = 3 gives Wednesday with mask 4, and i = 7 gives
						// Sunday with mask 64. The date moves (i-1)·24 hours from Monday.
						for (int i = 1; i < 8; i++) {
							GregorianCalendar currentDate = new GregorianCalendar();

							currentDate.add(Calendar.HOUR, _lastUsedDatyDzienModifier);

							currentDate.setFirstDayOfWeek(Calendar.MONDAY);
							currentDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
							currentDate.add(Calendar.HOUR, (i - 1) * 24);

							// 2^(i-1) is that weekday's bit in the mask passed to
							// getKontrahenciDoWizyt.
							int sp = (int) Math.pow(2, i - 1);
							String dzienTygodniaStr = "";
							if (sp != 0) {
								dzienTygodniaStr += ((sp & 1) > 0 ? "Pon " : "");
								dzienTygodniaStr += ((sp & 2) > 0 ? "Wt " : "");
								dzienTygodniaStr += ((sp & 4) > 0 ? "Śr " : "");
								dzienTygodniaStr += ((sp & 8) > 0 ? "Czw " : "");
								dzienTygodniaStr += ((sp & 16) > 0 ? "Pią " : "");
								dzienTygodniaStr += ((sp & 32) > 0 ? "Sob " : "");
								dzienTygodniaStr += ((sp & 64) > 0 ? "Nie" : "");
							}
							int sortBy = Wlasciwosci.Instance().getSortowanieKontrahentow();
							Cursor lista = DataBase.Instance().getKontrahenciDoWizyt(sp, sortBy);

							ArrayList<Zadanie> nowaLista = new ArrayList<Zadanie>();
							Kontrahent k;
							int szablonZadania;
							boolean addNewZadanie;
							Date dataOdpowiednia;

							Zadanie z;

							boolean jest = lista.moveToFirst();
							while (jest) {
								k = new Kontrahent();
								k.ID = lista.getInt(lista.getColumnIndex("id"));
								k.DomyslnySzablonZadania = lista.getInt(lista.getColumnIndex("domyslnyszablonzadania"));
								int ilePH = lista.getInt(lista.getColumnIndex("lp"));

								dataOdpowiednia = currentDate.getTime();

								int yyyy1 = currentDate.get(Calendar.YEAR);
								int mm1 = currentDate.get(Calendar.MONTH);
								int dd1 = currentDate.get(Calendar.DAY_OF_MONTH);

								/*
								 jest juz otwarte zadanie ?
								*/
								z = DataBase.Instance().getZadanie(yyyy1, mm1, dd1,
										k.ID, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());

								// czy zadanie nie jest jeszcze zamkniete
								addNewZadanie = (z == null);

								/*pobieram szablon wizyty z kontrahenta. Jesli brak => szablon domyslny*/
								szablonZadania = k.DomyslnySzablonZadania;
								if (szablonZadania <= 0) {
									szablonZadania = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNY_SZABLON.getCode(),
											Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
								}

								if (addNewZadanie) {

									z = new Zadanie("", k.ID,
											dataOdpowiednia, RodzajZadania.WIZYTA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), StanZadania.OTWARTE.getCode(),
											StanSynchronizacji.ZMODYFIKOWANE.getCode(),
											new Date(), null, null, 0, 0, null, null, null,
											null, null, null, null, null,
											null, null, null, ilePH, "");
									z.powodZamkniecia = 0; // wiadomo czysta wizyta to 0

									ArrayList<Akcja> akcje = DataBase.Instance().getAkcjeSzablonu(szablonZadania);
									for (Akcja a : akcje) {
										a.guid = "";
										a.guidZadania = z.guid;
										a.idObiektu = 0;
										a.stanAkcji = StanAkcji.NOWA.getCode();
										a.stanSynchronizacji = StanSynchronizacji.ZMODYFIKOWANE.getCode();
										a.utworzono = new Date();
									}
									z.akcje = akcje;
									nowaLista.add(z);
								}
								jest = lista.moveToNext();
							}
							DataBase.Instance().cursorRelease(lista);
							for (Zadanie zadanie : nowaLista)
								DataBase.Instance().dodajZadanie(zadanie);

						}

					} else {

						Date dataOd, dataDo;
						ArrayList<Date> dataOdList = new ArrayList<Date>();
						ArrayList<Date> dataDoList = new ArrayList<Date>();

						Date dataBazowa;

						// Copy mode. Source dates go into dataOdList and target dates into
						// dataDoList, paired by index. A day copy goes from now plus the picker's
						// offset to now plus the current offset. A week copy pairs Tools.week of
						// the chosen start with Tools.week of the current date.
						if (extra.getBoolean("dzien")) {
							int lastUsedDatyDzienModifier = extra.getInt("lastUsedDatyDzienModifier");
							GregorianCalendar current = new GregorianCalendar();
							current.add(Calendar.HOUR, lastUsedDatyDzienModifier);
							dataBazowa = current.getTime();
							dataOdList.add(dataBazowa);
							current = new GregorianCalendar();
							current.add(Calendar.HOUR, _lastUsedDatyDzienModifier);
							dataBazowa = current.getTime();
							dataDoList.add(dataBazowa);
						}
						if (extra.getBoolean("okres")) {
							long okresOd = extra.getLong("okresOd", 0);
							long okresDo = extra.getLong("okresDo", 0);
							dataOd = new Date(okresOd);
							dataDo = new Date(okresDo);

							dataOdList.addAll(new Tools().week(dataOd));
							GregorianCalendar current = new GregorianCalendar();
							current = new GregorianCalendar();
							current.add(Calendar.HOUR, _lastUsedDatyDzienModifier);
							dataDoList.addAll(new Tools().week(current.getTime()));
						}

						Zadanie zadanie;

						for (int i = 0; i < dataOdList.size(); i++) {
							Calendar c = Calendar.getInstance();
							c.setTime(dataOdList.get(i));
							int yyyy1 = c.get(Calendar.YEAR);
							int mm1 = c.get(Calendar.MONTH);
							int dd1 = c.get(Calendar.DAY_OF_MONTH);
							// c is left on the target day, so the copy's date below is that day.
							c.setTime(dataDoList.get(i));
							int yyyy2 = c.get(Calendar.YEAR);
							int mm2 = c.get(Calendar.MONTH);
							int dd2 = c.get(Calendar.DAY_OF_MONTH);

							// pobieranie od razu wszystkich zadań w danym dniu
							ArrayList<Zadanie> listaZadan = DataBase.Instance().getZadania(yyyy1, mm1, dd1, RodzajZadania.WIZYTA);


							for (Zadanie z : listaZadan) {
								String guidZadania = z.guid;
								zadanie = DataBase.Instance().getZadanie(yyyy2, mm2, dd2,
										z.idKontrahenta, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());
								boolean addNewZadanie = (zadanie == null);

								// Each source visit whose kontrahent has no open visit on the
								// target day becomes a new visit in place: guids are cleared,
								// date, creation time and states are reset, and fresh actions come
								// from the kontrahent's template.
								if (addNewZadanie) {
									z.guidZadania = "";
									z.guid = "";
									z.data = c.getTime();
									z.utworzono = new Date();
									z.stan = StanZadania.OTWARTE.getCode();
									z.powodZamkniecia = 0; // wiadomo czysta wizyta to 0
									z.stanSynchronizacji = StanSynchronizacji.ZMODYFIKOWANE.getCode();

									ArrayList<Akcja> akcje = akcjeSzablonuKontrahenta(z.idKontrahenta);
									for (Akcja a : akcje) {
										a.guid = "";
										a.guidZadania = z.guid;
										a.idObiektu = 0;
										a.stanAkcji = StanAkcji.NOWA.getCode();
										a.stanSynchronizacji = StanSynchronizacji.ZMODYFIKOWANE.getCode();
										a.utworzono = new Date();
									}
									z.akcje = akcje;
									DataBase.Instance().dodajZadanie(z);
								}


							}
						}

					}
				}

				break;


			case 5:
				// Screens started with code 5 may return the guid of the task they created. Its
				// location is stored as for list clicks (longitude;latitude, no 0,0 fix), and the
				// oil and timing highlight is then recomputed.
				String guidZadania = extra != null ? extra.getString("guidZadania") : null;
				if (guidZadania != null) {
					if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).logowaniePolozenia()) {
						// zapisuje wspolrzedne
						Location loc = Wlasciwosci.Instance().getBestLocation(getApplicationContext());
						if (loc != null && (loc.getLatitude() != 0 || loc.getLongitude() != 0)) {
							String wspolrzedne = String.format("%s;%s", loc.getLongitude(), loc.getLatitude());
							DataBase.Instance().edytujZadanie(guidZadania, wspolrzedne);
						}
					}
				}
				czyObsluga();

				break;


			case 19:
				// Back from the location settings. If location logging applies and the mode still
				// lacks GPS, the question is asked again; otherwise the services start.
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				Boolean wlaczonoLogowaniePolozenia = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).logowaniePolozenia();

				// spr czy jest wlaczone logowanie polozenia
				if (wlaczonoLogowaniePolozenia && !Wlasciwosci.Instance().czySmartB2B()) {
					//czy jest wlaczona usluga lokalizacji
					if ((Tools.Instance().getLocationMode(getApplicationContext()) & 1) == 0) {

						pytajGPS();
					}
					// uruchomienie serwisu
					else {
						Intent i = new Intent(this, SGPS.class);
						i.putExtra("PHID", Wlasciwosci.Instance().getWybranyHandlowiecID());
						startService(i);
						Debug.Debug(Debug.DEBUG_TAG_LOCATION,"startService SGPS");

							Intent servIntent = new Intent(getApplicationContext(), SGPSSync.class);
							servIntent.putExtra("okres", 10);
							servIntent.putExtra("PHID", Wlasciwosci.Instance().getWybranyHandlowiecID());
							startService(servIntent);

					}
				}

				break;

			case 18:

				// Restores the scroll after the details view that was opened from the row icon.
				ustawPodglad();

				break;


			case 13:
				// B2B login: OK starts a plain synchronization with version check. Any other
				// result asks the user to log in, and Yes on that dialog ends the app.
				if (resultCode == RESULT_OK) {
					_reset = false;
					_checkVersion = true;
					synchronizacja();
				} else {
					FragmentManager fm = this.getSupportFragmentManager();
					DialogLayoutSimple uwaga = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
							getResources().getString(R.string.zadania_alert_zaloguj), true, false,
							false, DialogMessage.ZADANIA_ZAlOGUJ);
					uwaga.show(fm, DialogMessage.ZADANIA_ZAlOGUJ.toString());
				}
				break;

			case 15:
				// The document check screen has closed, so the icons are recomputed from the new
				// count.
				sprawdzCzySaZamDoPotwierdzenia();
				break;


			// filtr
			case 17:

				// Takes the whole date filter from AWyborDaty: the offset for both fields, the
				// mode flags, the period bounds and the label. The reload below applies it.
				if (resultCode == RESULT_OK) {
					String tytulWybranejDaty = extra.getString("filtrDatTytul");
					_lastUsedDatyDzienModifier = extra.getInt("lastUsedDatyDzienModifier");
					_datyDzienModifier = _lastUsedDatyDzienModifier;
					_dzien = extra.getBoolean("dzien");
					_okres = extra.getBoolean("okres");
					long okresOd = extra.getLong("okresOd", 0);
					long okresDo = extra.getLong("okresDo", 0);
					_okresOd = new Date(okresOd);
					_okresDo = new Date(okresDo);
					refreshTitleDaty(tytulWybranejDaty);
				}

				break;
		}

		// Runs after every request code, canceled results included.
		listZadaniaLoadData(_lastUsedDatyDzienModifier);

	}

    // Works out the vehicle service lock level; 0 when no lock applies.
    private int wyznaczBlokadeObslugaSamochodu()
    {
        // Examples: PHKU value 1 with olej 1 and rozrzad 0 gives 1. Value 2 with the same car
        // gives 0, and with olej 2 it gives 2. Value 3 gives the same results as 2, and
        // ibHandlerOnClick also blocks the oil and timing screens at that level. Values outside 1
        // to 3, or an unreadable PHKU (taken as 0), give 0. The car values come from
        // getSamochodDomyslny.
        int blokada;
        try
        {
            blokada = DL_PHKU.Get_By_Numer(PHKU.BLOKADA_BRAK_OBSLUGI_SAMOCHODU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
        }
        catch(Exception e)
        {
            blokada = 0;
        }

        int rozrzad = DataBase.Instance().getSamochodDomyslny().wymianaRozrzadu;
        int olej = DataBase.Instance().getSamochodDomyslny().wymianaOleju;

        // blokada by domyślnie wyłączona
        if(blokada == 0)
            return 0;

        // poziom 1: dowolna zaległa obsługa samochodu
        if(blokada == 1)
        {
            if(olej > 0 || rozrzad > 0)
                return blokada;
            return 0;
        }

        // poziom 2: obsługa samochodu ze stanem 2
        if(blokada == 2)
        {
            if(olej == 2 || rozrzad == 2)
                return blokada;
            return 0;
        }


        // poziom 3: obsługa samochodu ze stanem 2
        if(blokada == 3)
        {
            if(olej == 2 || rozrzad == 2)
                return blokada;
            return 0;
        }
        return 0;
    }

    private void finishApp()
    {
        // Sends the ssyncActionSleep broadcast and then finishes this activity.
        Debug.Debug("IMPORTSync", "AZadania finishApp ");

        Intent message = new Intent(this.getString(R.string.ssyncActionSleep));
        sendBroadcast(message);
        this.finish();
    }
}
