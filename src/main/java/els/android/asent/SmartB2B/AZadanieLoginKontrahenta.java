/*
 * Runs the login screen: it checks the typed login and NIP against the pair stored as "login:NIP"
 * in the private file smartb2b_ln.txt, looks the contractor up by NIP, and then starts a
 * SmartB2BCheckProperties thread. That thread reports back through progressHandler. Code 200
 * stores the service endpoint, selects the contractor and finishes with RESULT_OK, and code 300
 * reloads the logo, which setLogo downloads when no cached copy decodes. The remember-login and
 * image-import checkboxes are restored from storage in onCreate and saved again only after a
 * successful lookup. A layout listener hides the logo while the soft keyboard takes up the screen.
 */
package els.android.asent.SmartB2B;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

public class AZadanieLoginKontrahenta extends AppCompatActivity {
	
	/**
	 * Set by logujISynchronizuj before the check thread starts, and read by progressHandler on
	 * code 200. It stays null when the credentials do not match or the lookup fails.
	 */
	Kontrahent _kontrahent = null;
	/**
	 * Records whether the keyboard was last seen as open, so the logo's visibility changes only on
	 * open/close transitions and not on every layout pass.
	 */
	boolean isOpened = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int currentapiVersion = Build.VERSION.SDK_INT;
		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
		  
		    Window window = getWindow();
		    
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(Color.BLUE);
		    
		}
		
		// Must come before setLogo, setActionBar and the listeners, because they all look up views
		// from this layout.
		setContentView(R.layout.zadanie_login_kontrahenta);
				
		setLogo();
		
		setActionBar();
		
		setListenerToRootView();
		
		String vname = "";
		int vv = 0;
		
		try {
			// If the package lookup fails, the label shows an empty name and code 0.
			vname = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
			vv  = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
				
		}
		
		((TextView) findViewById(R.id.zadanieLoginKontrahenta_txtWersjaOpis)).setText("wersja: " + vname + " kod: " + vv);
		
		((TextView) findViewById(R.id.zadanieLoginKontrahenta_ibOK)).setOnClickListener(ibHandler);
		
		try {
			ConfigXMLDB configXMLDB = new ConfigXMLDB();
			
			String plik = "";
			try {
				// Stays "" when the file is missing. split then yields one part, so the fields are
				// not prefilled.
				plik = configXMLDB.readSmartB2BUpdaterFlag(openFileInput("smartb2b_ln.txt"));
			}
			catch(Exception exPlik) {
				
			}
			
			CheckBox chkImportZdjec = (CheckBox) findViewById(R.id.zadanieLoginKontrahenta_importZdjec);
			
			int flagImportZdjec = DataBase.Instance().getImportZdjecFlag();
			
			// Only the stored value 1 checks the box; any other value leaves it unchecked.
			if(flagImportZdjec == 1) {
				chkImportZdjec.setChecked(true);
			}
			else {
				chkImportZdjec.setChecked(false);
			}
			
			// Attached after setChecked so that restoring the saved state does not fire the toast
			// and permission request meant for the user's own tap.
			chkImportZdjec.setOnCheckedChangeListener(checkImportZdjecListener);
			
			if(flagImportZdjec == 1) {
				
				ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
	            
				
			}
			
			
			
			CheckBox chkRememberLogin = (CheckBox) findViewById(R.id.zadanieLoginKontrahenta_rememberLogin);
			
			// A missing flag file throws here and jumps to the outer catch, which leaves the
			// remember box unchecked and both fields empty.
			String plikflag = configXMLDB.readSmartB2BUpdaterFlag(openFileInput("smartb2b_ln_flag.txt"));
			
			// Only a value that is exactly "1" after trimming counts as remembered.
			boolean isRemember = plikflag.trim().equals("1");
			
			chkRememberLogin.setChecked(isRemember);
			
			if(isRemember) {
				
			
				// For example, "ab12:5551234" prefills login "ab12" and NIP "5551234". Text with
				// more than one colon gives more than two parts and is ignored.
				String[] temp = plik.split(":");
				
				if(temp.length == 2) {
					
					EditText txtLogin = (EditText) findViewById(R.id.zadanieLoginKontrahenta_txtLogin);
					
					EditText txtNIP = (EditText) findViewById(R.id.zadanieLoginKontrahenta_txtNIP);
					
					txtLogin.setText(temp[0].trim());
					txtNIP.setText(temp[1].trim());
					
				}
			}
			
		}
		
		catch(Exception ex) {
			
		}
		
		
		
			
	}
	
	public void setListenerToRootView(){
	    final View activityRootView = getWindow().getDecorView().findViewById(R.id.zadanieLoginKontrahenta);
	    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
	        new ViewTreeObserver.OnGlobalLayoutListener(){

	        @Override
	        public void onGlobalLayout() {
	            Rect r = new Rect();
	            activityRootView.getWindowVisibleDisplayFrame(r);
	             
	            // The root height minus the visible frame height is the space covered by overlays.
	            // For example, 1920 − 1100 = 820 exceeds 400, so the keyboard is treated as shown.
	            int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
	            if (heightDiff > 400){ // a large difference most likely means the soft keyboard is shown
	                if(!isOpened){
	                    ImageView imgLogo = (ImageView) findViewById(R.id.zadanieLoginKontrahenta_iv);
	                    imgLogo.setVisibility(View.GONE);
	                }
	                isOpened = true;
	            } else if(isOpened){
	                isOpened = false;
	                ImageView imgLogo = (ImageView) findViewById(R.id.zadanieLoginKontrahenta_iv);
	                imgLogo.setVisibility(View.VISIBLE);
	            }
	        }
	    });
	}
	
	/**
	 * Reacts only to checking: it asks for storage write permission and warns about the sync size.
	 * Unchecking does nothing until the flag is saved at login.
	 */
	CompoundButton.OnCheckedChangeListener checkImportZdjecListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			if(isChecked == true) {
				ActivityCompat.requestPermissions(AZadanieLoginKontrahenta.this,
	                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                    1);
				
				Toast.makeText(AZadanieLoginKontrahenta.this, "Uwaga! Zaleca się korzystanie z sieci WiFi! Synchronizacja może trwać dłużej niż zazwyczaj.", Toast.LENGTH_LONG).show();
			}
			
		}
	};
	
	private void setLogo(){
        
        ImageView imgLogo = (ImageView) findViewById(R.id.zadanieLoginKontrahenta_iv);
        
        try{
                // A missing or undecodable file gives null, which is turned into an exception so
                // the download path below runs.
                Bitmap bm = BitmapFactory.decodeFile(getFilesDir() + "/smartb2b_logo.png");
                
                if(bm != null){
                    imgLogo.setImageBitmap(bm);
                }
                else {
                    throw new Exception("smartb2b_logo.png");
                }
        }
        catch(Exception ex){
                try{
                    
                    ConfigXMLDB configXMLDB = new ConfigXMLDB();
                    String plik = configXMLDB.readSmartB2BUpdaterFlag(openFileInput("smartb2b_ln.txt"));
                    
                    String p1 = "";
                    
                    String[] parLen = plik.split(":");
                    
                    if(parLen.length == 2) {
                        // The first four characters of the stored login name the logo to fetch. A
                        // login shorter than four characters throws here and is caught below, so
                        // nothing is downloaded.
                        p1 = parLen[0].trim().substring(0, 4);
                    }
                    
                    if(p1.length() == 4) {
                        // This thread downloads the logo and posts code 300, and progressHandler
                        // then decodes the file into the image view.
                        SmartB2BCheckProperties s2bCheckProps = new SmartB2BCheckProperties(this.getApplicationContext(), progressHandler, p1);
                        s2bCheckProps.start();
                    }
                    
                }
                catch(Exception ex1){
                    
                }
        }
        
    }
	
	private void setActionBar(){
		
		ActionBar ab =  getSupportActionBar();
		
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setBackgroundDrawable(new ColorDrawable(Color.BLUE));
		
		ab.setTitle("Witamy w smartB2B");
		
		// A centred custom TextView replaces the standard title. DISPLAY_SHOW_CUSTOM alone hides
		// the built-in title text, so only this view shows.
		TextView tv = new TextView(getApplicationContext());
		
		android.support.v7.app.ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
																ActionBar.LayoutParams.WRAP_CONTENT);
		
		tv.setLayoutParams(lp);
		tv.setText(ab.getTitle());
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setCustomView(tv);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		
			// Cancels the screen. The method always returns false, so other handlers still see
			// every item.
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
			break;
		
		}
		
		return false;
	}
	
	/**
	 * Receives button results from the WiFi dialog. Both answers continue the login, but "no"
	 * first unchecks image import, so flag 0 is saved for it. Messages from the bad-login dialog
	 * are only logged.
	 */
	private Handler dialogMsgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ",  msg.what, msg.arg1, msg.arg2));
			
			if(msg.what == DialogMessage.ZADANIE_LOGIN_KONTRAHENTA_WIFI.getCode()) {
				if(msg.arg1 == DialogResult.BTN_YES.getCode()) {
					logujISynchronizuj();
				}
				else if(msg.arg1 == DialogResult.BTN_NO.getCode()) {
					CheckBox chkImportZdjec = (CheckBox) findViewById(R.id.zadanieLoginKontrahenta_importZdjec);
					chkImportZdjec.setChecked(false);
					logujISynchronizuj();
					
				}
			}
		};
    };
	
	View.OnClickListener ibHandler = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(Wlasciwosci.Instance().getVibratorAck());
			
			if(v.getId() == R.id.zadanieLoginKontrahenta_ibOK) {
				ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				CheckBox chkImportZdjec = (CheckBox) findViewById(R.id.zadanieLoginKontrahenta_importZdjec);
				boolean zdjNobywa = chkImportZdjec.isChecked();
				// The dialog appears only when image import is checked and WiFi is not connected.
				// With WiFi connected, or with the box unchecked, login proceeds at once.
				if ((network == null || !network.isConnected()) && zdjNobywa) {
					
					FragmentManager fragmentManager = getSupportFragmentManager();
					DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, "Brak połączenia z siecią WiFi! Czy chcesz synchronizować obrazy?", true, true, false, DialogMessage.ZADANIE_LOGIN_KONTRAHENTA_WIFI)
							.show(fragmentManager, DialogMessage.ZADANIE_LOGIN_KONTRAHENTA_WIFI.toString());
					
				}
				else {
					logujISynchronizuj();
				}
			}
		}		
	};
	
	/**
	 * Warns about a wrong login or password. Its reply goes to dialogMsgHandler, which does
	 * nothing for this dialog code.
	 */
	private void dialogWarning() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, "Niepoprawny login lub hasło!", true, false, false, DialogMessage.ZADANIE_LOGIN_KONTRAHENTA)
				.show(fragmentManager, DialogMessage.ZADANIE_LOGIN_KONTRAHENTA.toString());
	}
	
	/**
	 * Handles codes sent by SmartB2BCheckProperties in arg1. The start code 100 is ignored.
	 */
	Handler progressHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			// Code 200 comes after every login check, whether the response is data or text
			// starting with "error". The activity finishes with RESULT_OK either way, and the
			// endpoint changes only when the response parses.
			if(msg.arg1 == 200) {
				
				
				
				progressShow();
				
				
				android.os.Bundle dat = msg.getData();
				
				String komunikat = dat.getString("komunikat");
				
				if(komunikat.length() > 0 && komunikat.contains(":")) {
					String[] params = komunikat.split(":");
					
					if(params.length == 3 && Tools.validIP(params[0]) && Tools.validPort(params[1])) {						
						DataBase.Instance().setKonfiguracjaEndpoint(params[0],Integer.parseInt(params[1]));
						Debug.Debug(Debug.DEBUG_TAG_INFO, "AServicePrzedstawiciel zapisano serwis");
						DataBase.Instance().setKonfiguracjaAltEndpoint(params[0],Integer.parseInt(params[1]));
						Debug.Debug(Debug.DEBUG_TAG_INFO, "AServicePrzedstawiciel zapisano serwis alt");
					}
					
				}
				
				
				
				progressHide();
				
				// Uses the contractor found in logujISynchronizuj, which ran before the thread
				// started.
				Wlasciwosci.Instance().setWybranyKontrahent(_kontrahent, true);
				
				setResult(RESULT_OK);
				finish();
			}
			
			if(msg.arg1 == 300) {
				
				ImageView iv = (ImageView) findViewById(R.id.zadanieLoginKontrahenta_iv);
				
				Bitmap bm = null;
				try {
					// Runs once the logo download ends. If no file was written, decodeFile returns
					// null and the view is cleared.
					bm = BitmapFactory.decodeFile(getFilesDir() + "/smartb2b_logo.png");
					iv.setImageBitmap(bm);
				}
				catch (Exception e) { }
			}
		}
	};
	
	/**
	 * Stored values are trimmed but typed values are not, so a login typed with a trailing space
	 * fails the match.
	 */
	private void logujISynchronizuj() {
		
		_kontrahent = null;
				
		try {
			EditText txtLogin = (EditText) findViewById(R.id.zadanieLoginKontrahenta_txtLogin);
			EditText txtNIP = (EditText) findViewById(R.id.zadanieLoginKontrahenta_txtNIP);
			
			ConfigXMLDB configXMLDB = new ConfigXMLDB();
			
			String plik = configXMLDB.readSmartB2BUpdaterFlag(openFileInput("smartb2b_ln.txt"));
			
			String[] temp = plik.split(":");
			
			
			
			// If the file does not hold exactly two parts, nothing happens: no warning and no
			// thread.
			if(temp.length == 2) {
				if(temp[0].trim().equals(txtLogin.getText().toString())){
					if(temp[1].trim().equals(txtNIP.getText().toString())){
						
						// The contractor is looked up by the stored NIP, which at this point
						// equals the typed one.
						_kontrahent = DataBase.Instance().getKontrahent(temp[1].trim());
						
						if(_kontrahent != null) {
						
							CheckBox chkRememberLogin = (CheckBox) findViewById(R.id.zadanieLoginKontrahenta_rememberLogin);
							
							try {
								// The remember flag is written only after the contractor is found,
								// so failed attempts leave the previous choice on disk.
								configXMLDB.zapiszPlik(openFileOutput("smartb2b_ln_flag.txt", Context.MODE_PRIVATE), "" + (chkRememberLogin.isChecked() ? "1" : "0"));
							}
							catch(Exception ex2) {
								
							}
							
							CheckBox chkImportZdjec = (CheckBox) findViewById(R.id.zadanieLoginKontrahenta_importZdjec);
							
							int flagImportZdjec = chkImportZdjec.isChecked() ? 1 : 0;
							
							// Saved before the thread starts, so the next onCreate restores this
							// choice even if the check later fails.
							DataBase.Instance().setImportZdjecFlag(flagImportZdjec);
							
							SmartB2BCheckProperties s2bCheckProps = new SmartB2BCheckProperties(this.getApplicationContext(), progressHandler, txtLogin.getText().toString(), txtNIP.getText().toString());
							
							s2bCheckProps.start();
						}
						else {
							dialogWarning();
						}
					}
					else {
						dialogWarning();
					}
				}
				else {
					dialogWarning();
				}
				
			}
		}
		catch(Exception ex) {
			
			// Any failure, including a missing credentials file, shows the same wrong-login
			// warning.
			dialogWarning();
			 
		}
	}
	
	/**
	 * Created anew by each progressShow call. progressHide expects progressShow to have run first.
	 */
	private ProgressDialog progressBar = null;
	
	private void progressShow() {
		progressBar = new ProgressDialog(this);
		progressBar.setTitle("Trwa pobieranie ustawień!");
		progressBar.setMessage("Trwa wczytywanie...");
		progressBar.setIndeterminate(true);
		progressBar.setCancelable(false);
		progressBar.show();
	}
	
	private void progressHide() {
		progressBar.dismiss();
	}
}
