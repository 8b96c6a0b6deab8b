/*
 * Sends files to the server and reports progress in a list. The button vibrates and hands the
 * progress handler to AsyncTaskPrzeslijPlik. The handler reacts to four message codes: it switches
 * the "sending" state on, adds toasts and list rows, and shows a dialog when no configuration
 * exists. A counter of files in flight, raised on PLIK_START and lowered on PLIK_STOP, keeps the
 * progress bar visible until every started file has reported its end.
 */
package els.android.asent.ActivityConfig;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.R;

import java.util.ArrayList;

/**
 * Okno wysłania plików na serwer
 */
public class AEksportPlikow extends AppCompatActivity {
	/**
	 * Values of Message.what that the progress handler understands; they only need to differ from
	 * one another.
	 */
	public static int PLIKI_PRZYGOTOWANE = 100;
	public static int PLIK_START = 200;
	public static int PLIK_STOP = 300;
	public static int PLIK_BRAK = 400;
	
	/**
	 * Number of files started but not yet finished; wysylanieStop resets the view only when this
	 * drops to zero or below.
	 */
	private int licznikPlikow = 0;
	/**
	 * Uaktualnienie postępu na liście
	 */
    private Handler przeslaniePlikowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {   
        	// No configuration: the view is reset with an empty description, then an alert dialog
        	// reports it. The reset only takes effect if no file is counted as in flight.
        	if (msg.what == PLIK_BRAK ){
    			wysylanieStop("");
				// informacja, że nie można wysłać plików bo nie ma konfiguracji
				FragmentManager fm = getSupportFragmentManager();  
				DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,  
						getResources().getString(R.string.eksportPlikow_alert_brak_konf), true,  
						false, false, DialogMessage.EKSPORT_PLIKOW_INFO)  
						.show(fm, DialogMessage.EKSPORT_PLIKOW_INFO.toString());
        	}
        	if (msg.what == PLIKI_PRZYGOTOWANE ){
        		wysylanieStart();
        	}
        	// For example, two PLIK_START messages raise the counter to 2. The first PLIK_STOP
        	// brings it to 1 and leaves the bar visible. The second brings it to 0 and shows its
        	// komunikat.
        	if (msg.what == PLIK_START ){
        		licznikPlikow++;
        		wysylanieStart();
	        	Bundle bundle = msg.getData();
	            String toast = bundle.getString("toast");
	            // A blank toast or adapter text means nothing is shown for that part, so a message
	            // can carry just one of the two.
	            if (toast.trim().length() >0)
	            	Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
	            
	            String adapterText = bundle.getString("adapter");
	            // ArrayAdapter.add also appends to listItems and refreshes the ListView, so rows
	            // pile up across messages in arrival order.
	            if (adapterText.trim().length() >0)
	            	adapter.add(adapterText);
        	}
        	if (msg.what == PLIK_STOP ){
        		licznikPlikow--;
	        	Bundle bundle = msg.getData();
	            String toast = bundle.getString("toast");
	            if (toast.trim().length() >0)
	            	Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
	            
	            String adapterText = bundle.getString("adapter");
	            if (adapterText.trim().length() >0)
	            	adapter.add(adapterText);
	            
	            String komunikat = bundle.getString("komunikat");
	            // A PLIK_STOP without a komunikat clears the description instead of showing
	            // "null".
	            if(komunikat==null)
	            	komunikat = "";
	    		wysylanieStop(komunikat);
        	}
        }
    };
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.konfiguracja_eksportplikow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent i = getIntent();

		// button handlers
		Button b = (Button) findViewById(R.id.konfEksportPlikow_eksportBazy);
		b.setOnClickListener(ibHandler);

		// adapter and listItems are fields declared further down, but listItems is filled at
		// construction. The adapter must exist before any handler message calls adapter.add, so
		// the export button only works after onCreate.
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, listItems);
		ListView listView = (ListView) findViewById(R.id.konfEksportPlikow_listView);
	    listView.setAdapter(adapter); 
	}

	// -------------------------------------------------------------------------------- 
	// --- obsluga list              
	// -------------------------------------------------------------------------------- 
    ArrayAdapter<String> adapter;
	ArrayList<String> listItems = new ArrayList<String>();
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == android.R.id.home){
	    	zakonczEksport(true);
	    }
	    return true; 
	}
	
	/**
	 * Handler dla przycisków okna
	 */
	View.OnClickListener ibHandler = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		public void onClick(View v) {
	    	// Confirms the press with a vibration whose length comes from Wlasciwosci.
	    	Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(Wlasciwosci.Instance().getVibratorAck());
		
			if (v.getId() == R.id.konfEksportPlikow_eksportBazy) {
				// wysyłanie plików na serwer
				new AsyncTaskPrzeslijPlik().execute(przeslaniePlikowHandler);
			}  
		}
	};
		
		
	private void wysylanieStart(){
		TextView tv = (TextView) findViewById(R.id.konfEksportPlikow_opis);
		tv.setText("Wysyłanie... ");
		
		ProgressBar pb = (ProgressBar) findViewById(R.id.konfEksportPlikow_trwa);
		pb.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Uaktualnij widok po wysłaniu
	 */
	private void wysylanieStop(String opisp){
		// Skipped while other files are still in flight, so an early stop cannot hide the bar
		// under a running transfer.
		if (licznikPlikow <= 0){
			TextView tv = (TextView) findViewById(R.id.konfEksportPlikow_opis);
			tv.setText(opisp);
			
			ProgressBar pb = (ProgressBar) findViewById(R.id.konfEksportPlikow_trwa);
			pb.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Obsługa naciśnięcia przycisku Ok lub Anuluj
	 * 
	 * @param isAnulujClicked
	 *            czy Anuluj Click
	 */
	private void zakonczEksport(boolean isAnulujClicked) {
		// wykonywane na zamknięcie okna
		// set result
		Intent intent = new Intent();
		// The returnKey extra tells cancel and OK apart for the caller.
		if (isAnulujClicked) {
			// było anulowanie
			String message = "wybrano anuluj";
			intent.putExtra("returnKey", message);
			setResult(RESULT_CANCELED, intent);
		} else {
			String message = "wybrano ok";
			intent.putExtra("returnKey", message);
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}
	
	// -------------------------------------------------------------------------------- 
	// --- obsluga formularza              
	// --------------------------------------------------------------------------------
    private Handler dialogMsgHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
        	Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));

        	if (msg.what == DialogMessage.EKSPORT_PLIKOW_INFO.getCode()){  
	        	int wynik = msg.arg1;
	        	DialogResult.BTN_YES.getCode();
            }  
        }  
    };  
} // end class
