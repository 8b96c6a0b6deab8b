/*
 * Shows the splash screen at start-up, prepares the database, then opens the task screen AZadania
 * or, for SmartB2B, the AStartParams screen when smartb2b_ln.txt is missing or doesn't split into
 * two ':'-separated fields. onCreate runs przeniesioneZAZadania, which logs device data, copies
 * and opens the database and lets pytajOParametry decide whether parameters must be asked for; its
 * result seeds _active. The background thread _splashTread then loads goods if _active is set and
 * polls until a handler message clears the flag, before navigating. onActivityResult re-checks the
 * configuration after AStartParams returns and either proceeds or runs the thread's body again.
 */
package els.android.asent.Activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import els.android.asent.DB.DataBase;
import els.android.asent.DB.DataBaseHelper;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Konfiguracja;
import els.android.asent.Helper.TowarList;
import els.android.asent.R;
import els.android.asent.SmartB2B.AStartParams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ASplashScreen extends AppCompatActivity {

	/**
	 * Means goods still need loading; the splash thread polls it and leaves its wait loop once it
	 * turns false, which the handler does after message 100.
	 */
	protected boolean _active = true;
	protected int _splashTime = 1500;
	/**
	 * Set only by pytajOParametry; when true the thread skips loading goods and opens AStartParams
	 * instead of AZadania.
	 */
	private boolean _pytajOParametry = false;
	// kod zadania dla AStartParams w onActivityResult
	private final int _START_PARAMS = 300;
	Thread _splashTread;
	private DataBaseHelper myDbHelper;
	private Handler ladowanieTowarowHandler;
	private Handler dialogMsgHandler;

	public ASplashScreen() {
		// Both handlers are built in the constructor, which runs on the main thread, so they bind
		// to its looper and handleMessage may touch views. Message 100 means goods are ready: it
		// hides the loading panel and clears _active so the splash loop ends.
		ladowanieTowarowHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (msg.what == 100) {
					ladowanie(true);
					_active = false;
				}
			}
		};

		dialogMsgHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				Debug.Debug(
						Debug.DEBUG_TAG_INFO,
						String.format(
								"dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ",
								msg.what, msg.arg1, msg.arg2));
				// A SmartB2B configuration problem reported through this handler closes the splash
				// screen.
				if (msg.what == DialogMessage.ASPLASH_SMARTB2B_KONF_PROBLEM
						.getCode()) {
					finish();
				}
			}
		};

		_splashTread = new Thread() {
			@Override
			public void run() {
				Intent cy_jestpotowarze;
				Intent startParameters;
				// Poll interval and, when nothing is loaded, the only wait: 100 ms normally, 1500
				// ms for SmartB2B.
				int czasSpania = 100;
				try {
					if (Wlasciwosci.Instance().czySmartB2B())
						czasSpania = 1500;
					if (_active) {
						ladujTowary();
						// Waits in steps of czasSpania until message 100 clears _active; with
						// goods already cached it arrives after 333 ms, so with 100 ms steps the
						// loop ends after four sleeps.
						while (_active) {
							sleep(czasSpania);
						}
					} else {
						sleep(czasSpania);
					}
				} catch (InterruptedException e) {
					if (_pytajOParametry) {
						DataBase.Instance().setKoniecznaSynchronizacjaFlag(1);
						startParameters = new Intent(getApplicationContext(),
								AStartParams.class);
						startActivityForResult(startParameters, _START_PARAMS);
					} else {
						finish();
						cy_jestpotowarze = new Intent(getApplicationContext(),
								AZadania.class);
						startActivity(cy_jestpotowarze);
					}
					return;
				} catch (Throwable e) {
					if (_pytajOParametry) {
						DataBase.Instance().setKoniecznaSynchronizacjaFlag(1);
						startParameters = new Intent(getApplicationContext(),
								AStartParams.class);
						startActivityForResult(startParameters, _START_PARAMS);
					} else {
						finish();
						cy_jestpotowarze = new Intent(getApplicationContext(),
								AZadania.class);
						startActivity(cy_jestpotowarze);
					}
					throw e;
				}

				// AZadania when no parameters are needed; otherwise
				// setKoniecznaSynchronizacjaFlag(1) is called and AStartParams starts for result
				// with _START_PARAMS, which onActivityResult handles.
				if (!_pytajOParametry) {
					finish();
					cy_jestpotowarze = new Intent(getApplicationContext(),
							AZadania.class);
					startActivity(cy_jestpotowarze);
				} else {
					DataBase.Instance().setKoniecznaSynchronizacjaFlag(1);
					startParameters = new Intent(getApplicationContext(),
							AStartParams.class);
					startActivityForResult(startParameters, _START_PARAMS);
				}
			}

		};
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.Debug(Debug.DEBUG_TAG_INFO, "ASplashScreen onCreate() start");
		setContentView(R.layout.splash);

		int versionCode = 0;

		String _version = "";

		try {
			// If the package lookup fails, the title shows an empty version and code 0.
			_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionCode = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
			Wlasciwosci.Instance().setPackageName(getPackageName());
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (Wlasciwosci.Instance().czySmartB2B()) {
			ImageView splashImage = (ImageView) findViewById(R.id.splashIV);
			splashImage.setImageResource(R.drawable.splash_smartb2b);
		}
		// Starts with the loading panel hidden; ladujTowary shows it only when goods must be
		// loaded.
		ladowanie(true);

		setTitle(getString(R.string.app_name) + " ver: " + _version + " kod: "
				+ versionCode);
		// Must run before the thread starts: it opens the database and sets _pytajOParametry, both
		// of which run() relies on.
		_active = przeniesioneZAZadania();

		// przy pytaniu o parametry nie ladujemy towarow
		if (_pytajOParametry)
			_active = false;

		_splashTread.start();

		Debug.Debug(Debug.DEBUG_TAG_INFO, "ASplashScreen onCreate() stop");
	}

	/**
	 * true hides the loading panel (INVISIBLE keeps its space), false shows it; it touches views,
	 * so it must run on the UI thread.
	 */
	private void ladowanie(final boolean _wczytano) {
		LinearLayout ladowanie = (LinearLayout) findViewById(R.id.splashLadujLL);
		ladowanie.setVisibility(_wczytano ? View.INVISIBLE : View.VISIBLE);
	}

	private void ladujTowary() {

		TowarList towary = Wlasciwosci.Instance().getWszystkieTowary();

		Debug.Debug("AZadania LadujTowaryTask.ladujTowary", new String[] { Debug.DEBUG_TAG_JAREKS_TIME });

		// Goods already held by Wlasciwosci need no loading, so message 100 is posted after 333
		// ms; otherwise the panel is shown and AsyncTaskLadujTowary is given
		// ladowanieTowarowHandler, and the splash loop waits until message 100 arrives on it.
		if ((towary != null) && (towary.towaryWszystkie != null)) {
			ladowanieTowarowHandler.sendMessageDelayed(
					ladowanieTowarowHandler.obtainMessage(100), 333L);
		} else {
			// called on the splash thread: the view and the task start on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					ladowanie(false);
					new AsyncTaskLadujTowary().execute(ladowanieTowarowHandler);
				}
			});
		}
	}

	/**
	 * Prepares the app before navigation and returns the first _active value: true unless no
	 * parameters are needed and entry [2] of the current configuration starts with "-". Along the
	 * way it logs memory limits and signature hash codes, records version, code and ANDROID_ID
	 * through RawFile, copies the database file and opens it.
	 */
	private boolean przeniesioneZAZadania() {

		Debug.Debug(Debug.DEBUG_TAG_INFO,
				"ASplashScreen onCreate() przeniesioneZAZadania 1");

		long maxMemory = Runtime.getRuntime().maxMemory();
		Debug.Debug(Debug.DEBUG_TAG_INFO, "onCreate maxMemory:"
				+ Long.toString(maxMemory));

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		Debug.Debug(Debug.DEBUG_TAG_INFO, "onCreate memoryClass:"
				+ Integer.toString(memoryClass));

		boolean _wczytano = true;

		Debug.Debug(Debug.DEBUG_TAG_INFO,
				"ASplashScreen onCreate() przeniesioneZAZadania 2");
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				int hashCode = signature.hashCode();
				System.out.println("APP_SIG HASHCODE " + hashCode + "  ");
			}
			String android_id = Settings.Secure
					.getString(getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID);

			final String version = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			final int versionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			String[] blad = { this.toString(), "ver: " + version + " kod: "
					+ versionCode + " AID: " + android_id };
			new RawFile().zapamietajBlad(getApplicationContext(), "", blad);
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println("APP_SIG Package " + getPackageName()
					+ " not found");
		}

		Debug.Debug(Debug.DEBUG_TAG_INFO,
				"ASplashScreen onCreate() przeniesioneZAZadania 3");

		/**
		 * Kopia bazy danych do folderu aplikacji na karcie SD, w razie bledu druga proba do jej folderu
		 * wewnetrznego; zaden nie jest dostepny dla innych aplikacji
		 */

		final String srcDBName = "/data/data/els.android.asent.app/databases/phdb.db";

		String destBazaNazwa = getExternalFilesDir(null) + "/";
		boolean kopiuj = true;
		InputStream io;
		try {
			io = new FileInputStream(srcDBName);
			// Tries the external files directory first; an IOException switches the target to
			// getFilesDir() and loops once more, and the equality check stops the loop after that
			// try whether it works or not. A missing source file skips the copy through the outer
			// catch.
			while (kopiuj) {
				if (destBazaNazwa.equals(getFilesDir() + "/"))
					kopiuj = false;
				try {
					OutputStream oo = new FileOutputStream(destBazaNazwa + "phdb.db");

					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					while ((len = io.read(buf)) != -1) {
						oo.write(buf, 0, len);
					}
					io.close();
					oo.close();
					kopiuj = false;
				} catch (IOException e) {
					System.out.println("Error copying file: phdb");
					destBazaNazwa = getFilesDir() + "/";
				}
			}
		} catch (IOException e) {
			System.out.println("Error copying file");
		}

		try {
			// Opening the database is required: any failure becomes an Error that ends start-up.
			myDbHelper = DataBase.Instance(getApplicationContext());
			DataBase.Instance().setBazaDanych(myDbHelper.getDataBase());
		} catch (Exception e) {
			throw new Error("Problem z bazą danych!");
		}

		pytajOParametry();
		if (!this._pytajOParametry) {
			Debug.Debug(Debug.DEBUG_TAG_INFO,
					"ASplashScreen onCreate() przeniesioneZAZadania 4");
			// Checked only when no parameters will be asked for, since onCreate clears _active in
			// that case anyway.
			_wczytano = !Konfiguracja.Instance().aktualnaKonfiguracja(
					getApplicationContext())[2].startsWith("-");
			Debug.Debug(Debug.DEBUG_TAG_INFO,
					"ASplashScreen onCreate() przeniesioneZAZadania 5");
		}
		return _wczytano;
	}

	/**
	 * Resets the flag first so repeated calls from onActivityResult reflect the current file. Only
	 * SmartB2B checks: the string read from smartb2b_ln.txt must split on ":" into exactly two
	 * fields. "a:b" passes, while "ab", "a:" (split drops the trailing empty field), "a:b:c" or a
	 * missing file all ask.
	 */
	private void pytajOParametry() {
		_pytajOParametry = false;

		if (Wlasciwosci.Instance().czySmartB2B()) {
			FileInputStream fIn;
			try {
				fIn = openFileInput("smartb2b_ln.txt");
				String nazwaLicencja = new ConfigXMLDB()
						.readSmartB2BUpdaterFlag(fIn);
				String[] pola = nazwaLicencja.split(":");
				if (pola.length != 2) {
					_pytajOParametry = true;
				}
			} catch (FileNotFoundException e) {
				_pytajOParametry = true;
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle parameters = null;
		// data is null when AStartParams returns without a result intent; the exception is
		// swallowed and parameters stays null.
		try {
			parameters = data.getExtras();
		} catch (Exception e) {
		}
		if (requestCode == _START_PARAMS) {

			// The configuration may have changed in AStartParams, so _active and _pytajOParametry
			// are recomputed. If no parameters are needed, AZadania opens. Otherwise a true "back"
			// extra closes the splash screen, and anything else runs run() again, which loads
			// goods if _active is set and reopens AStartParams.
			_active = !Konfiguracja.Instance().aktualnaKonfiguracja(
					getApplicationContext())[2].startsWith("-");

			pytajOParametry();
			if (!_pytajOParametry) {
				finish();
				Intent cy_jestpotowarze = new Intent(getApplicationContext(),
						AZadania.class);
				startActivity(cy_jestpotowarze);
			} else {
				if (parameters.getBoolean("back"))
					finish();
				else {
					// watek juz wystartowal w onCreate, wiec uruchamiamy jego run() w nowym watku
					_splashTread = new Thread(_splashTread);
					_splashTread.start();
				}
			}
		}
	}

}
