package els.android.asent.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;
import els.android.asent.ActivityPayment.AFRaportKasowy;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dialog.DialogLayoutEdit;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.IconTextDialog;
import els.android.asent.Helper.ZadanieLayout;
import els.android.asent.R;
import els.android.asent.Service.SGPS;
import els.android.asent.Service.SGPSSync;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

public class AZadania extends AppCompatActivity {

	ProgressDialog m_dialog;

	private final int ibExit_DIALOG = -100;
	private final int ibNoweZadanie_DIALOG = -101;
	/**
	 * These request codes come back in onActivityResult and must stay distinct.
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
	 * Message codes used by ladowanieZadanMsgHandler, which only logs them.
	 */
	private final int LADOWANIE_ZADAN_START = 180;
	private final int LADOWANIE_ZADAN_STOP = 190;

	private boolean _dzien;
	private boolean _okres;
    private boolean sprawdzOstatniaSynchronizacje = true;
    private int wymaganaSynchronizacjaKolejneDzialanie;
	/**
	 * dialogMsgHandler matches msg.arg2 against indexOf of these labels. If the labels change here
	 * and not there, indexOf returns -1 and neither branch ever runs.
	 */
	private final ArrayList<CharSequence> wymaganaSynchronizacjaItems = new ArrayList<CharSequence>(Arrays.asList(new String[]{"Łączenie", "Anuluj"}));

	private SelectedBaseAdapter  selectedBaseAdapter;
	private int _firstVisibleItemZadanie;
    private boolean _hasloOK;
	
	private String _wizytaGUID = "";
	
	MenuItem _miSzukaj;

	private Hashtable<String, Date> _wizytaWejscie = new Hashtable<String, Date>(); 

	private Handler ladowanieTowarowHandler = new Handler() 
    {
      @Override
      public void handleMessage(Message msg) 
      {
    	  // Only the ZALADOWANO message closes the progress dialog. The null check and the reset
    	  // to null keep a second message from dismissing it twice.
    	  if(msg.what==AsyncTaskLadujTowary.ZALADOWANO)
    		  if(m_dialog!=null)
    		  {
    			  m_dialog.dismiss();
    			  m_dialog = null;
    		  }
      }       
    };  

	Handler handlerTimer = new Handler();
 
	/**
	 * Starts AsyncTaskLadujTowary, which reports back through ladowanieTowarowHandler.
	 */
	Runnable r = new Runnable() {
		@Override
		public void run() {
			Debug.Debug("AZadania LadujTowaryTask.execute", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
			new AsyncTaskLadujTowary().execute(new Handler[]{ladowanieTowarowHandler});
		}
	};

    View.OnClickListener lfabHandler = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // blokadaObslugi has three levels. 2 or more blocks the action with a dialog, 1 shows
            // a warning toast and carries on, and 0 carries on silently.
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
                // The first visible row is saved before the action that leaves this screen.
                _firstVisibleItemZadanie = tlvZadania.getFirstVisiblePosition();
                ibHandlerOnClick(R.id.fab);
            }
        }
    };

	/**
	 * Reloads pass _lastUsedDatyDzienModifier so the list keeps the date offset last shown.
	 */
	private int _datyDzienModifier = 0;
	private int _lastUsedDatyDzienModifier = 0;
	
	/**
	 * Debounces the filter. Each keystroke cancels the pending reload in onTextChanged and
	 * schedules a new one 500 ms later in afterTextChanged. The list therefore reloads only once
	 * typing pauses.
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
        	// Any exception from updating the icon, including a null _miSzukaj, is swallowed so
        	// that the reload below is still scheduled.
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
        	// Cancels the reload that the previous keystroke scheduled.
        	handlerTimer.removeCallbacks(filtrRunnable);
        }
	};

	/**
	 * Shows the button code as a toast and does nothing else.
	 */
	private Handler dialogButtonHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogButtonHandler msg.what: %d", msg.what));
			Toast.makeText(getApplicationContext(), "btn " + msg.what , Toast.LENGTH_LONG).show();
		}
	};

    /**
     * msg.what is the DialogMessage code and arg1 the DialogResult button. arg2 and the INPUT
     * bundle entry carry a list choice or typed text. The checks are independent ifs, so each
     * message is tested against every code.
     */
    private Handler dialogMsgHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
            // Yes opens the system location settings under request code NO_GPS. No starts SGPS and
            // SGPSSync for the selected salesperson anyway.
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

            // Both the missing-PH and login dialogs close the app on Yes.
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

            if (msg.what == DialogMessage.ZADANIA_HASLO.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    String haslo = msg.getData().getString(DialogResult.INPUT.toString());

                    // The stored password is trimmed but the typed input is not, so extra spaces
                    // in the input make the check fail. A null input never equals the stored
                    // value.
                    String wymaganeHasloZabezpieczajace = DL_PHKU.Get_By_Numer(PHKU.HASLO_ZABEZPIECZAJACE.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class).toString().trim();
                    boolean hasloJestOK = wymaganeHasloZabezpieczajace.equals(haslo);
                    if(hasloJestOK)
                    {
                        _hasloOK = true;
                        // The accepted password is stored in DataBase before synchronizacja()
                        // starts.
                        DataBase.Instance().setWprowadzoneHasloZabezpieczajace(haslo);
                        synchronizacja();
                    }
                    else
                    {
                        _hasloOK = false;
                        FragmentManager fm = getSupportFragmentManager();
                        // The error dialog reports back to this same handler under
                        // ZADANIA_HASLO_BLAD, and that branch takes no action.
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

            if (msg.what == DialogMessage.ZADANIA_WYMAGANA_SYNCHRONIZACJA.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    // arg2 carries the index of the chosen list entry, not a button code.
                    if(msg.arg2==wymaganaSynchronizacjaItems.indexOf("Łączenie"))
                    {
                        // Both paths clear _reset before calling synchronizacja(). Only the box
                        // variant leaves _checkVersion false.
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
                        // A value of 0 means no action is waiting. The flag is cleared before the
                        // stored action is replayed, so anything in ibHandlerOnClick that reads it
                        // sees false. The stored action is reset to 0 afterwards so it runs only
                        // once.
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

            if (msg.what == DialogMessage.ZADANIA_LP.getCode())
            {
                if (msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    // Empty or non-numeric input leaves lpVal at -1 and nothing happens. Only
                    // values of 1 or more are used.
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
                        // The typed number is 1-based and insertZadanieLayout receives it 0-based,
                        // so typing 3 passes 2.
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
	
	View.OnClickListener ibHandler = new View.OnClickListener()
	{
		public void onClick(View v) 
	    	{
	    		// Every button press vibrates before it is dispatched by view id.
	    		Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
	        vibrator.vibrate(Wlasciwosci.Instance().getVibratorAck());

	      ibHandlerOnClick(v.getId());
	    	}
			};
			
		/**
		 * arg1 is the row id and arg2 the action. 0 shows details and 1 shows the visit map.
		 * Negative ids are ignored.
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
	        	
	        	// Both items are read from the adapter before the reload below replaces its
	        	// contents.
	        	ZadanieLayout item = (ZadanieLayout)selectedBaseAdapter.getItem(from);
        		ZadanieLayout porownywane = (ZadanieLayout)selectedBaseAdapter.getItem(to);
    			
        		int offset = -1;
        		// Rows are picked by their lp values, not by list positions, so the adapter must
        		// list items in lp order. Dragging down (to > from) selects lp in (item.lp,
        		// porownywane.lp] with offset -1. For example, moving lp 2 onto lp 5 selects lp 3,
        		// 4 and 5. Dragging up selects [porownywane.lp, item.lp) with offset +1. When to
        		// == from the range is empty.
        		String where = " lp > " + item.lp + " and lp <= " + porownywane.lp + " ";
        		if(to < from)
        		{
        			offset = 1;
        			where = " lp >= " + porownywane.lp + " and lp < " + item.lp + " ";
        		}
        		DataBase.Instance().sortZadania(item, porownywane, offset, where);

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
        @Override
        public void remove(int which)
        {
            // Only the adapter is changed here. No DataBase call is made.
            selectedBaseAdapter.remove(selectedBaseAdapter.getItem(which));
            System.out.println("azadania: onRemove which: "+which);
        }
    };

    IconTextDialog[] ibExitItems = new IconTextDialog[0];

    DialogInterface.OnClickListener miRaportHandler = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			// Entry 0 reloads the list right after startActivityForResult. That call returns at
			// once, so the reload does not wait for the cash report.
			if (which == 0)
			{
	    		Intent intent = new Intent(getApplicationContext(), AFRaportKasowy.class);
                intent.putExtra("propozycja", true);
				startActivityForResult(intent, WYBOR_RK_ACTIVITY_CODE);
	    		listZadaniaLoadData(_lastUsedDatyDzienModifier);

				dialog.cancel();
			}
			else
			{
				try
				{
					// Entries 1 to 4 return before the dismiss() below. dismiss() is reached only
					// for other values of which.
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
					// Any exception while starting one of these screens leaves the dialog open.
					return;
				}
				dialog.dismiss();
			}
		}
	};
	
    private boolean _reset = false;
    private boolean _checkVersion = false;

    public AdapterView.OnItemClickListener listAnkietaSzybkaItemClick = new AdapterView.OnItemClickListener()
            {		
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
                {
                    // For a quick survey the guidzadania field carries the survey definition id. A
                    // non-numeric value passes -1.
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

                    Intent intent = new Intent(getApplicationContext(), AAnkietaSzybkaKontrahenci.class);
                    intent.putExtra("idDefAnkiety", idAnkiety);
                    startActivityForResult(intent, SZYBKA_ANKIETA_KONTRAHENCI);
                }
            };

    public AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener()
            {		
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
                {
                    // The same car-service block as the FAB applies before any task is opened.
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

                        // Rows with an empty guid open nothing.
                        if (!guid.equals(""))
                        {
                            // jezeli wlaczona lokacja wymuszona to update
                            if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).logowaniePolozenia())
                            {
                                Location location = Wlasciwosci.Instance().getBestLocation(getApplicationContext());
                                // A fix at exactly 0,0 is treated as no location.
                                if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0))
                                {
                                    // Longitude is written first. For example, longitude 21.0 and
                                    // latitude 52.2 give "21.0;52.2".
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
                                    if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).automatycznaRealizacjaSzablonu()
                                            && rozpoczete==false)
                                    {
                                        // wejdzDoAkcji is sent only when automatic template
                                        // execution is on and the visit is not yet started.
                                        intent.putExtra("wejdzDoAkcji", true);
                                    }
                                    if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).bezUstalaniaTrasowki())
                                    {
                                        intent.putExtra("zakladka", 3);
                                    }

                                    startActivityForResult(intent, WYBOR_ZADANIA_ACTIVITY_CODE);

                                    // startActivityForResult returns at once, so these are set
                                    // while the visit screen opens. _wizytaWejscie is recreated
                                    // each time and holds only the latest visit's entry time.
                                    _wizytaGUID = guid;

                                    _wizytaWejscie = new Hashtable<String, Date>();
                                    _wizytaWejscie.put(guid, new Date());
                                }
                                catch(Exception err)
                                {
                                    // Errors while opening a visit are written through RawFile
                                    // instead of being thrown.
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
                    ListView lv = (ListView)arg0;
                    selectedBaseAdapter.setSelectedPosition(arg2);

                    // Editing lp by long click is offered only in _dzien mode. An lp of 0 or less
                    // is shown as an empty field.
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

                    // Returning true consumes the long click, so onItemClick is not also called
                    // for it.
                    return true;
                }
            };
}
