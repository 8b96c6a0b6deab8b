package els.android.asent.ActivityConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.DB.DataBase;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.Helper.ByteArrayTransform;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Aktywność odpowiedzialna za
 * - konfigurację drukarki
 * - wysłanie wydruku testowego
 * 
 */
public class ADrukarka extends AppCompatActivity {
	
	/**
	 * Non-null only while a print is running. wydrukNaDrukarce replaces it, and
	 * zakonczDzialaniaNaDrukarce closes it and sets it back to null.
	 */
	ConnectThread mConnectThread = null;

	// ListArray do którego dodaje się znalezione urządzenia
	private ArrayList<CharSequence> mPairedDevices = new ArrayList<CharSequence>();

	private ArrayList<CharSequence> mNewDevices = new ArrayList<CharSequence>();

	private BluetoothAdapter mBtAdapter;
	private ProgressDialog trwaWyszukiwaniePD = null;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this has to come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.konfiguracja_drukarka);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Default result, so leaving with the back button reports RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		Button ibSkan = (Button) findViewById(R.id.konfiguracjaDrukarki_ibScan);
		ibSkan.setOnClickListener(ibHandler);

		Button ibWydrukTestowy = (Button) findViewById(R.id.konfiguracjaDrukarki_ibWydrukTestowy);
		ibWydrukTestowy.setOnClickListener(ibHandler);

		// rejestracja komunikatów BroadcastReceiver (skanowania BT)
		// Zarejestruj akcję BroadcastReceiver to see devices as they are
		// discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(mReceiver, filter);

		// Zarejestruj akcję BroadcastReceiver na zakończenie wyszukiwania
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The same receiver handles all three actions. The single unregisterReceiver in onDestroy
		// removes all three registrations.
		this.registerReceiver(mReceiver, filter);

		// rejstracja na połączenie
		filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		this.registerReceiver(mReceiver, filter);

		////////////////////////////////////////////////////
		// inicjalzajca danych
		// String drukarka
		ConfigXMLDB xmlDB = new ConfigXMLDB();
		try {
			// Expected as name at index 0 and address at index 1. The test print later reads the
			// address back from the last 17 characters of this label.
			String[] konfiguracjaBT = xmlDB.konfiguracjaGetPrinter();
			TextView tv = (TextView) findViewById(R.id.konfiguracjaDrukarki_wybrana);
			tv.setText(konfiguracjaBT[0] + "\n" + konfiguracjaBT[1]);
		} catch (Exception e) {
			// On any failure the label keeps its layout text, and the test print then reports that
			// no printer is chosen.
			String msg = "" + e.getMessage();
		}
		// get the local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.adrukarka_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == android.R.id.home){
	    	zakonczKonfiguracje(true);
	    }else if (item.getItemId() == R.id.drukarka_miHelp){
	    	Intent intentHelp = new Intent(getApplicationContext(), APomoc.class);
			intentHelp.putExtra("link", Pomoc.Konfiguracja.getA());
			startActivity(intentHelp);
	    }
		return false;
	}

	/**
	 * Obsługa naciśnięcia przycisku Ok lub Anuluj
	 * 
	 * @param isAnulujClicked
	 *            czy Anuluj Click
	 */
	private void zakonczKonfiguracje(boolean isAnulujClicked) {
		// wykonywane na zamknięcie okna
		// set result
		Intent intent = new Intent();
		if (isAnulujClicked) {
			// było anulowanie
			String message = "wybrano anuluj";
			intent.putExtra("returnKey", message);
			setResult(Activity.RESULT_CANCELED, intent);
		} else {
			String message = "wybrano ok";
			intent.putExtra("returnKey", message);
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * Wyświetl okno postępu i zablokuj przycisk wydruku testowego
	 */
	private void pokazProgress() {
		Button ibWydrukTestowy = (Button) findViewById(R.id.konfiguracjaDrukarki_ibWydrukTestowy);
		ibWydrukTestowy.setEnabled(false);
		// inicjalizacja progresbar
		trwaWyszukiwaniePD.show();
	}

	/**
	 * Ukryj okno postępu i odblokuj przycisk wydruku testowego
	 */
	private void ukryjProgress() {
		Button ibWydrukTestowy = (Button) findViewById(R.id.konfiguracjaDrukarki_ibWydrukTestowy);
		ibWydrukTestowy.setEnabled(true);
		// Swallows the NullPointerException when no dialog exists, e.g. onDestroy without a
		// running scan or print.
		try {
			trwaWyszukiwaniePD.dismiss();
		} catch (Exception e) {
		}
		trwaWyszukiwaniePD = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// zatrzymaj wyszukiwanie urządzeń BT
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		// Also re-enables the test print button.
		ukryjProgress();
		this.unregisterReceiver(mReceiver);
	}

	/**
	 * Rozpocznij wyszukiwanie urządzeń BT
	 */
	private void doDiscovery() {
		setProgressBarIndeterminateVisibility(true);
		// The receiver restores the title from this saved value. The device list is shown only
		// while the search title is still set.
		mTytulOkna = getTitle();
		setTitle("Trwa wyszukiwanie drukarek...");

		trwaWyszukiwaniePD = new ProgressDialog(this);
		trwaWyszukiwaniePD.setMessage("Trwa wyszukiwanie drukarek...");
		trwaWyszukiwaniePD.setIndeterminate(true);
		pokazProgress();

		// jeśli wyszukiwanie już trwa, zatrzymaj je
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	/**
	 * handler dla butonów
	 */
	View.OnClickListener ibHandler = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.konfiguracjaDrukarki_ibScan) {
				// Przyciśnięto przycisk Scan
				mNewDevices = new ArrayList<CharSequence>();
				doDiscovery();
			} else if (v.getId() == R.id.konfiguracjaDrukarki_ibWydrukTestowy) {
				Debug.Debug(Debug.DEBUG_TAG_INFO, "onClick R.id.konfiguracjaDrukarki_ibWydrukTestowy");
				// informacja o wysłaniu wydruku na drukarkę
				trwaWyszukiwaniePD = new ProgressDialog(ADrukarka.this);
				trwaWyszukiwaniePD.setMessage("Trwa komunikacja z drukarką...");
				trwaWyszukiwaniePD.setIndeterminate(true);
				pokazProgress();

				// znajdź adres drukarki i wydrukuj
				TextView tv = (TextView) findViewById(R.id.konfiguracjaDrukarki_wybrana);
				String drukarka = tv.getText().toString();
				try {
					// The label is "name\naddress", and a Bluetooth address in text form is 17
					// characters, e.g. "00:11:22:33:44:55". Shorter text or an invalid address
					// throws and ends in the "no printer" alert.
					String drukarkaAdres = drukarka.substring(drukarka.length() - 17);
					device = mBtAdapter.getRemoteDevice(drukarkaAdres);
					polaczWydrukuj(device);
				} catch (Exception e) {
					ukryjProgress();
					AlertDialog.Builder builder = new AlertDialog.Builder(ADrukarka.this).setTitle("Uwaga")
							.setMessage("Brak wybranej drukarki!");
					builder.create().show();
				}
			}
		}
	};

	// items wyboru drukarki

	private CharSequence mTytulOkna = "";
	/**
	 * Snapshot built when discovery ends. The "which" index in itemDeviceHandler refers to this
	 * array.
	 */
	private CharSequence[] deviceItems = null;
	private BluetoothDevice device = null;

	/**
	 * Created with the activity, so its messages run on the main thread.
	 */
	private RefreshHandler mInterruptHandler = new RefreshHandler();

	DialogInterface.OnClickListener itemDeviceHandler = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Get the device MAC address, which is the last 17 chars in the
			// item
			String nazwa_i_adres = (String) deviceItems[which];
			// Items are "name\naddress". Subtracting 18 drops the newline and the 17-character
			// address, e.g. "P1\n00:11:22:33:44:55" (20 chars) gives "P1".
			String nazwa = nazwa_i_adres.substring(0, nazwa_i_adres.length() - 18);
			String adres = nazwa_i_adres.substring(nazwa_i_adres.length() - 17);

			// Get the BluetoothDevice object
			device = mBtAdapter.getRemoteDevice(adres);
			// Printing is started before the choice is saved, so a failed save does not stop the
			// test print.
			polaczWydrukuj(device);

			// zapisanie drukarki
			try {
				DataBase.Instance().setKonfiguracjaPrinter(nazwa, adres);
				((TextView) findViewById(R.id.konfiguracjaDrukarki_wybrana)).setText(nazwa + "\n" + adres);
			} catch (Exception e) {
				String msg = "" + e.getMessage();
				AlertDialog.Builder builder = new AlertDialog.Builder(ADrukarka.this);
				builder.setMessage("Zapamiętanie drukarki nie powiodło się!").setCancelable(false)
						.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
			dialog.dismiss();
		}
	};

	// The BroadcastReceiver that listens for discovered devices BT and
	// changes the title when discovery is finished
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// getName() can return null for an unnamed device, and the item then starts with
				// "null".
				mNewDevices.add(device.getName() + "\n" + device.getAddress());
				// When discovery is finished, change the Activity title
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				ukryjProgress();
				// A second DISCOVERY_FINISHED, or one not started here, finds no search title
				// and shows no dialog.
				if ("Trwa wyszukiwanie drukarek...".equals(getTitle().toString())) {
					setProgressBarIndeterminateVisibility(false);
					setTitle(mTytulOkna);

					deviceItems = deviceItems();
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ADrukarka.this);
					if (deviceItems.length > 0) {
						dlgAlert.setTitle("Wybierz");
						dlgAlert.setItems(deviceItems, itemDeviceHandler);
					} else {
						dlgAlert.setTitle("BT");
						dlgAlert.setMessage("Brak wykrytych urządzeń BT!");
					}
					dlgAlert.create().show();
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// This is the activity field, not the local one above. Any bond change after a
				// printer was chosen ends the print without the timeout alert.
				if (device != null) {
					zakonczDzialaniaNaDrukarce(false);

				}
			}
		}
	};

	/**
	 * run() connects on the new thread. write() runs on the caller's thread and polls isConnected
	 * and error set by run().
	 */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private final BluetoothSocket mmSocket;
		private volatile boolean isConnected = false;
		private volatile boolean error = false;
		@SuppressLint("NewApi")
		public ConnectThread(BluetoothDevice device) {
			// Use a temporary object that is later assigned to mmSocket,
			// because mmSocket is final.
			BluetoothSocket tmp = null;
			mmDevice = device;
			// Get a BluetoothSocket for a connection with the given
			// BluetoothDevice
			try {
				// Opens the socket on fixed RFCOMM channel 1 through the createRfcommSocket
				// method, found by reflection, instead of a service UUID. On failure mmSocket
				// stays null.
				Method m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				tmp = (BluetoothSocket) m.invoke(device, Integer.valueOf(1));
			} catch (Exception e) {
				String msg = "" + e.getMessage();
			}
			mmSocket = tmp;
		}

		public void run() {
			// Cancel discovery because it will slow down the connection
			mBtAdapter.cancelDiscovery();
			if (mmSocket == null) {
				error = true;
				return;
			}
			try {
				// Connect the device through the socket. This will block
				// until it succeeds or throws an exception
				Debug.Debug(Debug.DEBUG_TAG_INFO, "przed mmSocket.connect()");
				mmSocket.connect();
				Debug.Debug(Debug.DEBUG_TAG_INFO, "po    mmSocket.connect()");
				isConnected = true;
			} catch (IOException connectException) {
				Debug.Debug(Debug.DEBUG_TAG_INFO, "mmSocket.connect() error: " + connectException.getMessage());
				error = true;
				// Unable to connect; close the socket and get out
				try {
					mmSocket.close();
				} catch (IOException closeException) {
				}
				return;
			}
		}

		/**
		 * write to BT
		 */
		public void write() {
			try {
				InputStream mmInStream = mmSocket.getInputStream();
				OutputStream mmOutStream = mmSocket.getOutputStream();
				String msg = przgotujWydruk();

				byte[] msgBuffer = ByteArrayTransform.unicodeToISO(msg);
				// czekaj na połączenie i wyślij dane
				int i = 0;
				// The loop ends after one write, when run() reports an error, or after 101 rounds
				// of 500 ms, i.e. about 50 s.
				while (!error) {
					// oczekaj na połączenie
					try {
						sleep(500);
					} catch (Exception e) {
					}
					// BT write
					i = i + 1;
					if (isConnected) {
						mmOutStream.write(msgBuffer);
						// The 2 s pause gives the printer time to take the data before the stream
						// is closed.
						sleep(2000);
						mmOutStream.close();
						error = true;
					}
					// BT END
					if (i > 100) {
						error = true;
					}
				}
			} catch (IOException e) {
				Debug.Debug(Debug.DEBUG_TAG_INFO, "BT write() IOerror: " + e.getMessage());
			} catch (Exception e) {
			}
			// The socket is closed on every path out of the loop.
			cancel();
			interrupt();

		}

		/** funkcja przygotowująca dane wydruku testowego */
		private String przgotujWydruk() {
			String wydruk = "";
			wydruk = wydruk + "\n\n";
			wydruk = wydruk + "ELSE ASENT wydruk testowy";

			wydruk = wydruk + "\n\n";
			return wydruk;
		}

		/** Will cancel an in-progress connection, and close the socket */
		public void cancel() {
			if (mmSocket == null) {
				return;
			}
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}


	}

	/**
	 * Message codes are 0 for the timeout (with alert), 1 for the end without alert, and 2 for
	 * start print. Each send first removes a pending message of the same code, so at most one of
	 * each is queued.
	 */
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				zakonczDzialaniaNaDrukarce(true);
				break;
			case 1:
				zakonczDzialaniaNaDrukarce(false);
				break;
			case 2:
				wydrukNaDrukarce();
				break;
			}
		}

		/**
		 * Removes only the timeout message (0).
		 */
		public void clear() {
			removeMessages(0);
		}

		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
		public void wydruk(long delayMillis) {
			removeMessages(2);
			sendMessageDelayed(obtainMessage(2), delayMillis);
		}

		public void koniecWydruku(long delayMillis) {
			removeMessages(1);
			sendMessageDelayed(obtainMessage(1), delayMillis);
		}
	}

	/**
	 * An empty scan gives a zero-length array, which the receiver shows as the "no devices"
	 * message.
	 */
	private CharSequence[] deviceItems() {
		final int sizePaired = mNewDevices.size();
		CharSequence[] deviceItems = new CharSequence[sizePaired];
		for (int i = 0; i < mNewDevices.size(); i++) {
			deviceItems[i] = mNewDevices.get(i);
		}
		return deviceItems;
	}

	/**
	 * Zakończ działanie na drukarce
	 */
	public void zakonczDzialaniaNaDrukarce(boolean timeOUT){
		Debug.Debug(Debug.DEBUG_TAG_INFO, "zakonczDzialaniaNaDrukarce przed watkiem");
		// Closing the socket makes a blocking connect() in run() fail, which ends that thread.
		if (mConnectThread!=null){
			mConnectThread.cancel();
			mConnectThread.interrupt(); 
			mConnectThread = null;
		}
		Debug.Debug(Debug.DEBUG_TAG_INFO, "zakonczDzialaniaNaDrukarce po watku");
		ukryjProgress(); 
		if (timeOUT){
			AlertDialog.Builder builder = new AlertDialog.Builder(ADrukarka.this);
			builder.setTitle("Uwaga");
			builder.setMessage("Upłynął limit czasu dla wydruku!");
			builder.create().show();
		}
	}

	public void wydrukNaDrukarce(){
		if (mConnectThread!=null){
			mConnectThread.cancel();
			mConnectThread.interrupt(); 
			mConnectThread = null;
		}
		// write() waits for the connection and the printer, so it runs on its own thread; message 1
		// (end without alert) is queued when it is done.
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		final ConnectThread watek = mConnectThread;
		new Thread() {
			public void run() {
				watek.write();
				mInterruptHandler.koniecWydruku(0);
			}
		}.start();
	}
	
	/**
	 * With no thread running, this queues print at 100 ms (which queues the end when its write is
	 * done), and clear() drops the 500 ms timeout. With a thread running, only the timeout stays,
	 * and it closes that thread and shows the alert.
	 */
	private void polaczWydrukuj(BluetoothDevice device) {
		try {
			// start timer on new Handler for output when execption
			int timerOUT = 500;
			this.mInterruptHandler.sleep(timerOUT);
			Debug.Debug(Debug.DEBUG_TAG_INFO, "polaczWydrukuj przed watkiem");
			if (mConnectThread==null){
				this.mInterruptHandler.wydruk(100);
				this.mInterruptHandler.clear();
			}
			Debug.Debug(Debug.DEBUG_TAG_INFO, "polaczWydrukuj po watku");
		} catch (Exception e) {
		}
	}

	private void unpairDevice(BluetoothDevice device) {
		try {
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
		}
	}
}
