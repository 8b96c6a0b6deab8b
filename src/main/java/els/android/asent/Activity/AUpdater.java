/*
 * Checks a remote version list and, when a matching build is found, downloads and installs it.
 * onCreate starts WersjaThread, which fetches a comma-separated version list and posts it to
 * fileDownloadHandler with arg1 = 100. On the main thread the handler calls download() unless the
 * activity has been destroyed. download() picks a version, records it in DataBase and starts
 * AsyncTaskDownload with the same handler. When a message with arg1 = 300 and a "filename"
 * arrives, the APK is installed only if its signature matches the installed package; any other
 * arg1 just hides the progress dialog.
 */
package els.android.asent.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.R;
import els.android.asent.Web.Download;

import java.io.File;
import java.util.Arrays;

public class AUpdater extends AppCompatActivity {

	/**
	 * Title saved by pokazProgress so that ukryjProgress can restore it after the download title
	 * is shown.
	 */
	private CharSequence mTytulOkna = "";
	private ProgressDialog trwaWyszukiwaniePD = null;
	private String _wersjaSerwisu = "";
	private String _version = "";
	/**
	 * Set in onDestroy and read by fileDownloadHandler so that a version list arriving after the
	 * activity is gone does not start a download.
	 */
	private boolean zniszczona = false;



	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this call comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.updater);
		Intent i = getIntent();
		String vs = i.getStringExtra("wersjaSerwisu");
		// A missing extra becomes "", which makes download() fall back to the service version
		// stored in DataBase.
		vs = (vs == null)? "" : vs;
		_wersjaSerwisu = vs;

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Set up front so that leaving by the back key reports a cancel to the caller.
		setResult(android.app.Activity.RESULT_CANCELED);


		// Pobranie danych o pakiecie
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// wersja z <manifest ...android:versionName="1.0.0">
		String aVersionName = pi.versionName;
		// wersja z <manifest ...android:versionCode="1">
		int aVersionCode = pi.versionCode;
		// versionName is later parsed as an int in download(); a dotted name such as "1.0.0" fails
		// to parse and counts as 0.
		_version = aVersionName;

		
		//---------------
		TextView tyt = ((TextView) findViewById(R.id.updater_tytul));
		tyt.setText(R.string.app_name);
		TextView wer = ((TextView) findViewById(R.id.updater_wersja));
		wer.setText(aVersionName + "." + aVersionCode);


		//rozpoczac watek sprawdzenia dostepnych wersji
		WersjaThread thread = new WersjaThread();
		// The network read runs off the main thread; its result comes back only through
		// fileDownloadHandler.
		thread.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.aupdater_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation closes with RESULT_CANCELED; the method still returns false for every
		// item.
		if(item.getItemId() == android.R.id.home)
			zakonczUpdatera(true);
	    
		if(item.getItemId() == R.id.updater_miHelp) {
  	    	Intent assentDetails = new Intent(getApplicationContext(), APomoc.class);
  	    	// Opens the help screen with the link taken from Pomoc.Konfiguracja.
  	    	assentDetails.putExtra("link", Pomoc.Konfiguracja.getA());
  	    	startActivity(assentDetails);
  	    }

		return false;
	}

	// CLOSING ================================================================
	private void zakonczUpdatera(boolean anuluj) {
		Intent parIntentintent = new Intent();
		if (anuluj) {
			// Callers can tell the two exits apart by the result code and the "returnKey" text.
			parIntentintent.putExtra("returnKey", "wybrano anuluj");
			setResult(android.app.Activity.RESULT_CANCELED, parIntentintent);
		} else {
			parIntentintent.putExtra("returnKey", "wybrano ok");
			setResult(android.app.Activity.RESULT_OK, parIntentintent);
		}
		finish();
	}
	
	private void ukryjProgress() {
		setTitle(mTytulOkna);
		// The catch absorbs the case where no dialog was ever created, e.g. onDestroy before any
		// download started.
		try {
			trwaWyszukiwaniePD.dismiss();
		} catch (Exception ef) {
		}
		trwaWyszukiwaniePD = null;
	}



	private void pokazProgress() {
		setProgressBarIndeterminateVisibility(true);
		mTytulOkna = getTitle();
		setTitle(getString(R.string.updater_download));
		trwaWyszukiwaniePD = new ProgressDialog(this);
		trwaWyszukiwaniePD.setMessage(getString(R.string.updater_download));
		trwaWyszukiwaniePD.setIndeterminate(true);
		trwaWyszukiwaniePD.show();
	}

	// END OF - CLOSING =======================================================

	private boolean czyPodpisZgodny(File plik) {
		try {
			PackageManager pm = getPackageManager();
			// Reads the signatures of the downloaded archive without installing it.
			PackageInfo archiwum = pm.getPackageArchiveInfo(plik.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// An unreadable archive or one with no signatures never passes the check.
			if (archiwum == null || archiwum.signatures == null || archiwum.signatures.length == 0)
				return false;
			PackageInfo zainstalowany = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Both signature arrays must match element by element, in the same order and count;
			// any exception also yields false.
			return zainstalowany.signatures != null && Arrays.equals(archiwum.signatures, zainstalowany.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Flagged before the superclass teardown so that pending handler messages see it.
		zniszczona = true;
		super.onDestroy();
		ukryjProgress();
	}

	private Handler fileDownloadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
   		{
			// arg1 = 300 marks a finished download whose file name is in the message data.
			if(msg.arg1 == 300)
			{
				String nazwaPakietu = "els.android.asent.app";
				if(Wlasciwosci.Instance().czySmartB2B())
					nazwaPakietu = "els.android.asent.smartb2b";

				String filename = msg.getData().getString("filename");
				// Installation is skipped, and progress hidden, when no file name came back or the
				// archive signature differs from the running app.
				if (filename == null || !czyPodpisZgodny(new File(getFilesDir(), filename))) {
					ukryjProgress();
					return;
				}
				Uri uri = Uri.parse("file:///data/data/" + nazwaPakietu + "/files/" + filename);
				Intent o = new Intent(Intent.ACTION_INSTALL_PACKAGE);

				int intenFlag = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK;
				Uri path = uri;
				if (Wlasciwosci.Instance().czySmartB2B()) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{
						String sciezka1 = "/data/data/" + nazwaPakietu + "/files/" + filename;
						File newFile1 = new File(sciezka1);
						String sciezka2 = getFilesDir() +"/" + filename;
						File newFile2 = new File(sciezka2);
						path = FileProvider.getUriForFile(
								getApplicationContext(),
								"els.android.asent.smartb2b.provider",
								newFile2);
					} else {
						o = new Intent(Intent.ACTION_VIEW);
						path = Uri.parse("file:///data/data/" + nazwaPakietu + "/files/" + filename);
						intenFlag = Intent.FLAG_ACTIVITY_NEW_TASK;
					}
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{
						String sciezka1 = "/data/data/els.android.asent.app/files/" + filename;
						File newFile1 = new File(sciezka1);
						String sciezka2 = getFilesDir() +"/" + filename;
						File newFile2 = new File(sciezka2);
						path = FileProvider.getUriForFile(
								getApplicationContext(),
								"els.android.asent.app.provider",
								newFile2);
					} else {
						o = new Intent(Intent.ACTION_VIEW);
						path = Uri.parse("file:///data/data/" + nazwaPakietu + "/files/" + filename);
						intenFlag = Intent.FLAG_ACTIVITY_NEW_TASK;
					}
				}

				// The APK MIME type makes the system route the intent to its package installer.
				o.setDataAndType(path, "application/vnd.android.package-archive");
				o.setFlags(intenFlag);
				startActivity(o);
			}
			else if(msg.arg1 != 100)
				ukryjProgress();
			else if(!zniszczona)
			{
				// arg1 = 100 carries the raw version list fetched by WersjaThread under "ftpVer".
				String downloadVer = "";
				downloadVer = msg.getData().getString("ftpVer");
				download(downloadVer);
			}
		}
	};

	class WersjaThread extends Thread {
		public WersjaThread() {
			super();
		}
		
        public void run() {
        	String downloadVer = "";
			try {
					// A failed fetch leaves an empty list, so download() finds no version and only
					// hides the progress dialog.
					downloadVer = new Download().downloadStringFromFile("http://updates.example/Update/PH_ANDROID_2/ver.txt");
			} catch (Exception e) {
				downloadVer = "";
			}

			Message msg = fileDownloadHandler.obtainMessage();
			Bundle bArgs = new Bundle();
			bArgs.putString("ftpVer", downloadVer);
			msg.setData(bArgs);
			msg.arg1 = 100;
			fileDownloadHandler.sendMessage(msg);
        }
	}
	
	private void download(String downloadVer)
	{
		String aktualnaWersja = _wersjaSerwisu;
		String bService_version = _version;
		// The progress dialog is shown before the decision; every path that starts no download
		// hides it again.
		pokazProgress();
		
		// A blank service version from the intent is replaced by the one stored in DataBase.
		if (aktualnaWersja.trim().length() == 0)
			aktualnaWersja = DataBase.Instance().getWersjaSerwisu();
		
		// Wersje na FTP....................................................
		String wersjaFTP = "";
		String[] vrs = new String[0];
		try
		{
			vrs = downloadVer.split(",");
			// Sorting is by string, not number, so "10" comes before "9"; the loop below does not
			// depend on the order.
			Arrays.sort(vrs);
		}
		catch(Exception e) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, "SynchronizacjaProgressThread checkVer ftp " + e.getMessage());
		}
		
		// Wybor wersji rownej wersji serwisu albo najwyzszej mniejszej od niej
		int maxWersja = 0;
		boolean wersjaWieksza = false;
		try {
			// A non-numeric service version throws here, so the catch clears the choice and
			// nothing is downloaded.
			int serwerWersja = Integer.parseInt(aktualnaWersja.trim().toLowerCase());
			int przyszlaWersja = 0;
			for(String vr : vrs) {
				if(vr.trim().toLowerCase().equals(""))
					continue;
				
				// An exact match wins at once. Example: service "12", list "10,12,9": "10" sets
				// maxWersja = 10, then "12" matches and the loop breaks with 12.
				if(vr.trim().toLowerCase().equals(aktualnaWersja.trim().toLowerCase())) {
					przyszlaWersja = Integer.parseInt(aktualnaWersja.trim().toLowerCase());
					maxWersja = przyszlaWersja;
					wersjaWieksza = true;
					wersjaFTP = aktualnaWersja.trim().toLowerCase();
					break;
				}

				int bVr = Integer.parseInt(vr.trim().toLowerCase());
				// Otherwise the highest version below the service version is kept. Example:
				// service "12", list "9,11" keeps 11, since 9 is not above 11.
				if(bVr > maxWersja) {
					if(bVr < serwerWersja) {
						wersjaWieksza = true;
						wersjaFTP = vr.trim().toLowerCase();
						maxWersja = bVr;
					}
				}
			}
		}
		catch (Exception e) {
			// Any entry that does not parse as an int also lands here and discards a version
			// already chosen.
			wersjaFTP = "";
			maxWersja = 0;
			wersjaWieksza = false;
		}

		// Wersja aplikacji................................................
		int bservice_version = 0;
		try {bservice_version = Integer.parseInt(bService_version.trim().toLowerCase());} catch (Exception e) {}
		
		// A download starts only when a version was chosen and it differs from the app's own
		// parsed version.
		if( (wersjaWieksza ) 
			&&
			(bservice_version != maxWersja)){
            // The chosen version is stored as the expected one before the download begins.
            DataBase.Instance().setOczekiwanaWersja(wersjaFTP);
			
			String adresUpdate = "http://updates.example/Update/PH_ANDROID_2/" + wersjaFTP + "/els.android.asent.app.apk";
			String filename = "Asent_" + wersjaFTP + ".apk";

			if(Wlasciwosci.Instance().czySmartB2B()) {
				adresUpdate = "http://updates.example/Update/PH_ANDROID_2/" + wersjaFTP + "/els.android.asent.smartb2b.apk";
				filename = "SmartB2B_" + wersjaFTP + ".apk";
			}
			// The file is downloaded under the given name, and the result is reported back to
			// fileDownloadHandler.
			new AsyncTaskDownload().execute(getApplicationContext(), adresUpdate, filename, fileDownloadHandler);
		}
		else
      ukryjProgress();

	}

}
