/*
 * Lets the user enter a sales-representative ID and a company ID, checks them against a remote
 * REST service and, when the check passes, stores the service endpoint and the ID in the database
 * and ends with an OK result. onCreate prefills both fields from the "id" and "idfirmy" intent
 * extras and gives every button the one click handler. That handler sends the OK and online
 * buttons to the check, cancel and back to a cancelled result, and help to APomoc. A failed check
 * shows one of two dialogs built in onCreateDialog, and their "Nie" choice also ends with a
 * cancelled result.
 */
package els.android.asent.ActivityConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.R;
import els.android.asent.WCF.RestClient;

import java.util.Vector;

public class ASerwisPrzedstawicielBox extends Activity {

	/**
	 * ip and port are chosen again on each OK click before the request, and only a successful
	 * check saves them as the endpoint.
	 */
	String ip;
	int port;
	
	private Activity aCaller;
	
	private EditText editID;
	private EditText editIDFirmy;
	
	int idPH;
	String idFirmy;
	
	/**
	 * Dialog id for a failed service check; -1 keeps it apart from the invalid-data dialog, whose
	 * id reuses the OK button's view id.
	 */
	private int CHECK_IDPH_ERROR = -1;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If inflating the layout throws, the message and cause are logged through RawFile and the
		// activity finishes before any view is looked up.
		try {
			setContentView(R.layout.konfiguracja_xmlbox);
		} catch (Exception e) {
			String a = "konfugruj bialy ekran";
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
		
		// getParent is non-null when this activity is embedded in another one, and
		// zakonczKonfiguracje then sets the result on that parent.
		aCaller = this.getParent();
		
		Intent intent = getIntent();
		
		ImageButton ibAnuluj = (ImageButton) this.findViewById(R.id.konfiguracjaxml_Anuluj);
		ibAnuluj.setOnClickListener(ibHandler);

		ImageButton ibBack = (ImageButton) this.findViewById(R.id.konfiguracjaxml_ibBack);
		ibBack.setOnClickListener(ibHandler);

		ImageButton ibOK = (ImageButton) this.findViewById(R.id.konfiguracjaxml_OK);
		ibOK.setOnClickListener(ibHandler);

		TextView tvOK = (TextView)this.findViewById(R.id.konfiguracjaxml_OKText);
		tvOK.setOnClickListener(ibHandler);
		// Sizes the label to the OK icon's minimum height so the text and the icon line up.
		tvOK.setHeight(ibOK.getDrawable().getMinimumHeight());
		
		ImageButton ibOnline = (ImageButton) this.findViewById(R.id.konfiguracjaxml_ibOK);
		ibOnline.setOnClickListener(ibHandler);

		ImageButton ibHelp = (ImageButton) this.findViewById(R.id.konfiguracjaxml_ibHelp);
		ibHelp.setOnClickListener(ibHandler);
		
		editID = (EditText) this.findViewById(R.id.konfiguracjaxml_ID);
		editID.setText(intent.getStringExtra("id"));

		editIDFirmy = (EditText) this.findViewById(R.id.konfiguracjaxml_IDFirmy);
		editIDFirmy.setText(intent.getStringExtra("idfirmy"));
		
	}
	
	View.OnClickListener ibHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click first vibrates for the acknowledge duration taken from Wlasciwosci.
			Vibrator vibrate = ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE));
			vibrate.vibrate(Wlasciwosci.Instance().getVibratorAck());
			
			if ((v.getId() == R.id.konfiguracjaxml_OK)|
					(v.getId() == R.id.konfiguracjaxml_OKText)|
					(v.getId() == R.id.konfiguracjaxml_ibOK)) {
				try {
					ip = "serwis.firma.example";
					// Any failure while reading the Wi-Fi info is swallowed, so the default host
					// stays in ip.
					try {
						// w sieci lokalnej firmy serwis jest dostepny pod adresem wewnetrznym
						WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
						String WifiName = wifiManager.getConnectionInfo().getSSID();
						if (WifiName.toLowerCase().contains("firma")) ip = "10.10.10.103";
					} catch (Exception e) {
					}
					
					port = 9980;
					
					// A non-numeric ID throws NumberFormatException and a blank company ID throws
					// here; both reach the outer catch and show the invalid-data dialog.
					idPH = Integer.parseInt(editID.getText().toString());
					idFirmy = editIDFirmy.getText().toString();
					if (idFirmy.trim().length() == 0) throw new Exception();
					
					// Example: company "AB C" and ID 7 give the query firma=AB%20C&idPH=7;
					// Uri.encode escapes only the company, because idPH is already an int.
					String reqURL = "http://" + ip + ":" + port + "/phSprawdzID2?firma=" + Uri.encode(idFirmy) + "&idPH=" + idPH;
					RestClient rest = new RestClient();
					Vector<String> wynik = rest.connect(getApplicationContext(), reqURL, "", null);
					// Element 1 of the result is the status. An empty or whitespace-only status
					// counts as acceptance, and any other text shows the retry dialog. A result
					// with fewer than two elements throws and leads to the invalid-data dialog.
					String status = wynik.elementAt(1);
					if (status.trim().equals("")) {
						
						try {
							// The endpoint and ID are saved before synchroSetInit runs. If any of
							// these steps throws, the invalid-data dialog is shown and the
							// activity stays open.
							DataBase.Instance().setKonfiguracjaEndpoint(ip, port);
							DataBase.Instance().setKonfiguracjaID(idPH);
							
							DataBase.Instance().synchroSetInit();
							
							zakonczKonfiguracje(false);
						} catch (Exception e) {
							ASerwisPrzedstawicielBox.this.showDialog(R.id.konfiguracjaxml_OK);							
						}
						
					} else {
						ASerwisPrzedstawicielBox.this.showDialog(CHECK_IDPH_ERROR);						
					}
					
				} catch (Exception e) {
					ASerwisPrzedstawicielBox.this.showDialog(R.id.konfiguracjaxml_OK);
				}
			} else if  ((v.getId() == R.id.konfiguracjaxml_Anuluj)|
					(v.getId() == R.id.konfiguracjaxml_ibBack)) {
				zakonczKonfiguracje(true);
			} else if  (v.getId() == R.id.konfiguracjaxml_ibHelp) {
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
	 * showDialog calls this the first time each id is used; ids other than the two handled here
	 * get null. In both dialogs "Tak" only closes the dialog and leaves the form for editing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Budowa okien dialogowych
	    AlertDialog WarningDialog = null;
	    if (id == R.id.konfiguracjaxml_OK) 
	    {
	       // Utworzenie okna dialogowego
	       AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	       builder2.setMessage("Wprowadzone dane nie s\ufffd poprawne! Czy chcesz kontynuowa\ufffd?")
	              .setCancelable(false)
	              .setPositiveButton("Tak", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int id) {
	                       dialog.cancel();
	                  }
	              })
	              .setNegativeButton("Nie", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) 
	                   {
	                	   zakonczKonfiguracje(true);
	                	   dialog.cancel();
	                   }
	              });
	       WarningDialog = builder2.create();
	    }
	    if (id == CHECK_IDPH_ERROR) {
	       // Utworzenie okna dialogowego
	       AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	       builder2.setMessage("Sprawdzenie identyfikatora przedstawiciela handlowego nie powiod\ufffdo si\ufffd! Je\ufffdli wprowadzone dane s\ufffd poprawne upewnij si\ufffd \ufffde po\ufffd\ufffdczenie internetowe jest dost\ufffdpne! Czy chcesz wprowadzi\ufffd jeszcze raz?")
	              .setCancelable(false)
	              .setPositiveButton("Tak", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int id) {
	                       dialog.cancel();
	                  }
	              })
	              .setNegativeButton("Nie", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   zakonczKonfiguracje(true);
	                	   dialog.cancel();
	                   }
	              });
	       WarningDialog = builder2.create();
	    }
	    
	    return WarningDialog;
	}
	
	/**
	 * When anuluj is true the result is RESULT_CANCELED with returnKey "wybrano anuluj"; when
	 * false it is RESULT_OK with "wybrano ok". The activity finishes in both cases.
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
