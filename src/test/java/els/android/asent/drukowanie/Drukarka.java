package els.android.asent.drukowanie;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The printer on the host's Bluetooth (Robolectric's shadows): a paired device whose socket keeps every byte the app
 * sends. As a label printer it answers the status request (1B 69 61 01 1B 69 53) with the 32-byte status the driver
 * reads as "PJ-662 ready, paper loaded", and the two battery queries that follow it; after the job's header it reads
 * the page's raster commands and, at the form feed, reports the page printed as the PJ-600 command reference says.
 */
class Drukarka {

	static final byte[] ZAPYTANIE_O_STATUS = { 0x1b, 0x69, 0x61, 0x01, 0x1b, 0x69, 0x53 };
	/** The job header PrinterPocketJet.initPjCommand builds. */
	static final int NAGLOWEK = 37;

	final BluetoothDevice urzadzenie;
	final ByteArrayOutputStream odebrane = new ByteArrayOutputStream();
	private final Thread drukarka;
	/** The app closed a connection (or stopped writing for 10 s on a text printer). */
	volatile boolean koniec;

	Drukarka(String nazwa, String adres, final boolean etykiet) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		urzadzenie = ShadowBluetoothDevice.newInstance(adres);
		shadowOf(urzadzenie).setName(nazwa);
		shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(urzadzenie)));
		final LinkedBlockingQueue<BluetoothSocket> polaczenia = new LinkedBlockingQueue<>();
		ShadowDrukarkaBT.polaczenia = polaczenia;
		drukarka = new Thread(() -> {
			try {
				// one connection after another, as the app opens them (a label print opens one for each page)
				for (BluetoothSocket s; (s = polaczenia.poll(60, TimeUnit.SECONDS)) != null; koniec = true)
					obsluz(shadowOf(s).getOutputStreamSink(), shadowOf(s).getInputStreamFeeder(), etykiet);
			} catch (Exception e) {
			}
			koniec = true;
		});
		drukarka.setDaemon(true);
		drukarka.start();
	}

	/** One connection: keeps what the app sends and, as a label printer, answers it, until the app closes it. */
	private void obsluz(InputStream odApp, OutputStream doApp, boolean etykiet) throws Exception {
		int b, poStatusie = -1, bezPiszacego = 0, pomin = 0, n = 0;
		byte[] polecenie = new byte[5];
		while (true) {
			try {
				b = odApp.read();
			} catch (java.io.IOException e) {
				// the app's thread that wrote last has ended: wait for the next one (on a text printer 10 s; a label
				// print always closes its connection)
				if (++bezPiszacego > 200 && !etykiet)
					break;
				Thread.sleep(50);
				continue;
			}
			if (b < 0)
				break;
			bezPiszacego = 0;
			synchronized (odebrane) {
				odebrane.write(b);
			}
			if (!etykiet)
				continue;
			if (poStatusie < 0 && b == 0x53 && konczySie(ZAPYTANIE_O_STATUS)) {
				odpowiedz(doApp, status(0, 0));
				poStatusie = 0;
			} else if (poStatusie >= 0 && poStatusie < 64) {
				// the two 32-byte battery queries (PjStatus.getBatteryLevel): "battery level 3"
				if (++poStatusie % 32 == 0)
					odpowiedz(doApp, new byte[] { poStatusie == 32 ? (byte) 0x01 : (byte) 0x97 });
			} else if (poStatusie >= 0 && ++poStatusie > 64 + NAGLOWEK) {
				// the page's raster commands: line data (ESC ~ * nL nH and the line), multi-line
				// feed (ESC ~ J n), up to the form feed (0C) that prints the page
				if (pomin > 0) {
					pomin--;
					continue;
				}
				polecenie[n++] = (byte) b;
				if (polecenie[0] == 0x0c) {
					// printing, printing completed, back to receiving
					odpowiedz(doApp, status(6, 1));
					odpowiedz(doApp, status(1, 0));
					odpowiedz(doApp, status(6, 0));
					poStatusie = -1;
					n = 0;
				} else if (n == 5 && polecenie[2] == 0x2a) {
					pomin = (polecenie[3] & 0xff) | (polecenie[4] & 0xff) << 8;
					n = 0;
				} else if (n == 4 && polecenie[2] == 0x4a)
					n = 0;
			}
		}
	}

	/** The pipe refuses a write while the app's last reader thread has ended and the next one has not read yet. */
	private static void odpowiedz(OutputStream doApp, byte[] b) throws Exception {
		for (int i = 0;; i++) {
			try {
				doApp.write(b);
				doApp.flush();
				return;
			} catch (java.io.IOException e) {
				if (i > 100)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	private boolean konczySie(byte[] wzor) {
		byte[] b = odebrane.toByteArray();
		return b.length >= wzor.length && Arrays.equals(Arrays.copyOfRange(b, b.length - wzor.length, b.length), wzor);
	}

	/**
	 * Status as PjStatus checks it: header 80 20 42, model "63" (PJ-662), paper loaded, no error, of the given status
	 * type (0 reply to a status request, 1 printing completed, 6 phase change) and phase type (0 receiving, 1 printing).
	 */
	static byte[] status(int typ, int faza) {
		byte[] s = new byte[32];
		s[18] = (byte) typ;
		s[19] = (byte) faza;
		s[0] = (byte) 0x80;
		s[1] = 0x20;
		s[2] = 0x42;
		s[3] = 0x36;
		s[4] = 0x33;
		s[11] = 1;
		return s;
	}

	/** Runs the main looper until the app has closed the connection (or ms passed); gives what the printer got. */
	byte[] wydruk(long ms) throws InterruptedException {
		long doKiedy = System.currentTimeMillis() + ms;
		while (!koniec && System.currentTimeMillis() < doKiedy) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			// ADrukarka's test print interrupts the main thread when it is done
			Thread.interrupted();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		synchronized (odebrane) {
			return odebrane.toByteArray();
		}
	}
}
