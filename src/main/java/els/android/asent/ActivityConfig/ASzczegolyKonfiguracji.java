/*
 * Shows the current configuration as a read-only list of label/value rows: service IP, port,
 * sales-representative ID and service version. onCreate inflates the layout and gives the back and
 * help buttons one click handler. It then calls loadSzczegolyKonfiguracji, which gets the rows
 * from aktualnaKonfiguracja and binds them to the ListView through SelectedBaseAdapter. Back ends
 * the activity with a cancelled result, which is set on the parent activity when one exists.
 */
package els.android.asent.ActivityConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Slownik;
import els.android.asent.R;

import java.util.ArrayList;

public class ASzczegolyKonfiguracji extends Activity {

	private Activity aCaller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout throws, the error is logged through RawFile and the activity
		// finishes before any view is looked up.
		try {
			setContentView(R.layout.konfiguracja_szczegoly);
		} catch(Exception e) {
			String a = "bialy ekran";
			String b = e.getMessage();
			String c = "";
			
			a = a + " " + b;
			c = e.getStackTrace().toString();
			b = String.valueOf(e.getCause());
			a = a + "" + b;
			
			RawFile raw = new RawFile();
			raw.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO, a, e);
			finish();
			return;
		}
		
		// Non-null when this activity is embedded in another one; zakonczKonfiguracje then sets
		// the result there.
		aCaller = this.getParent();
		
		getIntent();
		
		ImageButton ibBack = (ImageButton) this.findViewById(R.id.konfiguracjaszczegoly_ibBack);
		ibBack.setOnClickListener(ibHandler);

		ImageButton ibHelp = (ImageButton) this.findViewById(R.id.konfiguracjaszczegoly_ibHelp);
		ibHelp.setOnClickListener(ibHandler);

		loadSzczegolyKonfiguracji();

	}
	
	View.OnClickListener ibHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click first vibrates for the acknowledge duration taken from Wlasciwosci.
			Vibrator vibrate = ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE));
			vibrate.vibrate(Wlasciwosci.Instance().getVibratorAck());
			
			if  (v.getId() == R.id.konfiguracjaszczegoly_ibBack) {
				zakonczKonfiguracje(true);
			} else if  (v.getId() == R.id.konfiguracjaszczegoly_ibHelp) {
				try {
					Intent intent = new Intent(getApplicationContext(), APomoc.class);
					startActivity(intent);
				} catch (Exception e) {
			    	RawFile raw = new RawFile();
			    	raw.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO, this.toString(), e);
				}
			}
		}
	};
	
	/**
	 * The two view ids are the text views of one konfiguracja_szczegoly_list row. The adapter is
	 * returned, but onCreate does not use the return value.
	 */
	private SelectedBaseAdapter<Slownik> loadSzczegolyKonfiguracji() {
		
        ArrayList<Slownik> aSlownik = aktualnaKonfiguracja();

        int[] tabTekstID = new int[] {
        		R.id.konfiguracjaszczegolylist_opis, 
        		R.id.konfiguracjaszczegolylist_wartosc};

        SelectedBaseAdapter<Slownik> adapterSzczegolyList = 
        	new SelectedBaseAdapter<Slownik>(this, 
               aSlownik, 
               null, 
               tabTekstID, 
               R.layout.konfiguracja_szczegoly_list);
        
        ListView konfLV = (ListView)this.findViewById(R.id.konfiguracjaszczegoly_lv);
        
		konfLV.setAdapter(adapterSzczegolyList);

		return adapterSzczegolyList;

	}
	
	public ArrayList<Slownik> aktualnaKonfiguracja() {

		ArrayList<Slownik> sl = new ArrayList<Slownik>();
		
		try {
			ConfigXMLDB config = new ConfigXMLDB();
			
			String endpoint = config.konfiguracjaGetEndpoint();
			if (!endpoint.equals("")) {
				String ipString = endpoint.substring(endpoint.indexOf("//")+2, endpoint.lastIndexOf(":"));
				String portString = endpoint.substring(endpoint.lastIndexOf(":")+1, endpoint.lastIndexOf("/"));
				
				Slownik slNew = null;
				slNew = new Slownik();
				slNew.Symbol = "IP";
				slNew.Nazwa = ipString;			
				sl.add(slNew);
	
				slNew = new Slownik();
				slNew.Symbol = "PORT";
				slNew.Nazwa = portString;			
				sl.add(slNew);
				
				Debug.Debug(Debug.DEBUG_TAG_INFO, "ASzczegolyKonfiguracji odczytano serwis ip " + ipString + " port " + portString);
			}
			
			// The ID row is added only for a positive ID; zero or negative values are left out.
			int iPH = new ConfigXMLDB().konfiguracjaGetID();
			if (iPH > 0) {
				Slownik slNew = null;
				slNew = new Slownik();
				slNew.Symbol = "ID PH";
				slNew.Nazwa = "" + iPH;			
				sl.add(slNew);
				
				Debug.Debug(Debug.DEBUG_TAG_INFO, "ASzczegolyKonfiguracji odczytano ph id: " + iPH);
			}
			
			// The version row is added whenever this point is reached, whatever the returned
			// string holds.
			String s = DataBase.Instance().getWersjaSerwisu();
			Slownik slNew = new Slownik();
			slNew.Symbol = "WERSJA SERWISU";
			slNew.Nazwa = s;			
			sl.add(slNew);
			
		} catch(Exception e) {
			// Any exception is logged, and the list returned keeps only the rows added before the
			// failure.
			Debug.Debug(Debug.DEBUG_TAG_INFO, "ASzczegolyKonfiguracji blad odczytu config");

			RawFile raw = new RawFile();
			raw.zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_INFO, this.toString(), e);
		}
		
		return sl;
	}

	/**
	 * anuluj true sets RESULT_CANCELED with returnKey "wybrano anuluj", false sets RESULT_OK with
	 * "wybrano ok", on the parent if one exists; in both cases the activity then finishes.
	 */
	private void zakonczKonfiguracje(boolean anuluj) {

		Intent intent = new Intent();

		if (anuluj) {
			intent.putExtra("returnKey", "wybrano anuluj");

			if (aCaller==null) {
				setResult(RESULT_CANCELED, intent);
			} else {
				aCaller.setResult(RESULT_CANCELED, intent);	
			}
			
		} else {
			intent.putExtra("returnKey", "wybrano ok");

			if (aCaller==null) {
				setResult(RESULT_OK, intent);
			} else {
				aCaller.setResult(RESULT_OK, intent);
			}
		}
		finish();
	}

}
