/*
 * Drives the printer settings screen under Robolectric against a simulated Bluetooth printer.
 * setUp gives each test a fresh install and then a Drukarka, which pairs one device and takes the
 * connections that ShadowDrukarkaBT creates. Each test clicks the screen's buttons, feeds it
 * Bluetooth broadcasts or a stored printer, then calls drukarka.wydruk to run the main looper
 * until the connection ends and compares the bytes received with the expected test print.
 */
package els.android.asent.drukowanie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import els.android.asent.ActivityConfig.ADrukarka;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.R;

import java.nio.charset.Charset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The printer settings screen: finding a Bluetooth printer, choosing and keeping it, its test print (off the UI thread). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrukarkaBT.class)
public class ADrukarkaTest {

	static final String ADRES = "00:80:77:31:01:07";
	/**
	 * Encoded as ISO-8859-2 so the comparison with what the printer received is byte for byte.
	 */
	static final byte[] WYDRUK_TESTOWY = "\n\nELSE ASENT wydruk testowy\n\n".getBytes(Charset.forName("ISO-8859-2"));

	Drukarka drukarka;

	@Before
	public void setUp() throws Exception {
		Dane.nowaInstalacja();
		// false makes it a text printer: it records the bytes and sends no replies.
		drukarka = new Drukarka("MF-8I", ADRES, false);
	}

	@Test
	public void wyszukanaDrukarkaWybranaZapamietanaIDrukujeTest() throws Exception {
		ADrukarka a = Robolectric.buildActivity(ADrukarka.class).setup().get();
		a.findViewById(R.id.konfiguracjaDrukarki_ibScan).performClick();
		// Discovery runs on the shadow adapter that Drukarka has just enabled.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// what the phone's Bluetooth reports: a printer found, then the end of the discovery
		a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, drukarka.urzadzenie));
		a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Delivers both broadcasts so the screen can build its list of found devices.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog lista = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("MF-8I\n" + ADRES, shadowOf(lista).getItems()[0].toString());
		// Choosing the item both stores the printer and starts its test print.
		shadowOf(lista).clickOnItem(0);

		assertArrayEquals(WYDRUK_TESTOWY, drukarka.wydruk(20000));
		// The choice is kept in the configuration as name, then address.
		assertArrayEquals(new String[] { "MF-8I", ADRES }, new ConfigXMLDB().konfiguracjaGetPrinter());
		assertEquals("MF-8I\n" + ADRES, ((TextView) a.findViewById(R.id.konfiguracjaDrukarki_wybrana)).getText().toString());
	}

	@Test
	public void wydrukTestowyNaZapamietanejDrukarce() throws Exception {
		ADrukarka a = Robolectric.buildActivity(ADrukarka.class).setup().get();
		a.findViewById(R.id.konfiguracjaDrukarki_ibWydrukTestowy).performClick();
		// With no printer stored, the test print only shows this message.
		assertEquals("Brak wybranej drukarki!", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

		DataBase.Instance().setKonfiguracjaPrinter("MF-8I", ADRES);
		// A new screen, so it reads the printer stored on the line above.
		a = Robolectric.buildActivity(ADrukarka.class).setup().get();
		a.findViewById(R.id.konfiguracjaDrukarki_ibWydrukTestowy).performClick();
		// the print starts at 100 ms and waits for the printer off the UI thread, which stays free
		long start = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		// idleFor moves only the looper's clock by 200 ms; real time under 2 s shows the UI thread
		// did not block waiting for the printer.
		assertTrue(System.currentTimeMillis() - start < 2000);
		assertArrayEquals(WYDRUK_TESTOWY, drukarka.wydruk(20000));
	}
}
