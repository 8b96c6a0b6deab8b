/*
 * Robolectric tests of the configuration screen opened from the drawer entry "Konfiguracja".
 * Before each test przygotuj synchronises the data, checks that the entry's intent carries the ip,
 * the port of Dane.serwer and id 1, and builds the screen into konf, which every test then drives.
 * The tests cover the version line and opening tab, the settings boxes writing to DataBase at
 * once, the reset of the endpoint with a host name, a refused address, saving the alternative
 * endpoint, the file export to a fake FTP server and the details screen.
 */
package els.android.asent.konfiguracja;

import static els.android.asent.raporty.Ekran.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityConfig.AEksportPlikow;
import els.android.asent.ActivityConfig.AKonfiguracja;
import els.android.asent.ActivityConfig.ASzczegolyKonfiguracji;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Slownik;
import els.android.asent.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The drawer's "Konfiguracja": the settings, the service endpoint and representative, the file export, the details. */
@RunWith(RobolectricTestRunner.class)
public class KonfiguracjaTest {

	private AKonfiguracja konf;

	/**
	 * Runs before each test, so each test gets a freshly built AKonfiguracja.
	 */
	@Before
	public void przygotuj() throws Exception {
		Dane.zsynchronizuj();
		Intent i = zSzuflady("Konfiguracja");
		assertEquals(AKonfiguracja.class.getName(), i.getComponent().getClassName());
		assertEquals("127.0.0.1", i.getStringExtra("ip"));
		assertEquals("" + Dane.serwer.getPort(), i.getStringExtra("port"));
		assertEquals("1", i.getStringExtra("id"));
		konf = Robolectric.buildActivity(AKonfiguracja.class, i).setup().get();
	}

	private void wpisz(int id, String tekst) {
		((TextView) konf.findViewById(id)).setText(tekst);
	}

	/** The screen shows the app and service versions and opens on the service tab filled from the caller's extras. */
	@Test
	public void konfiguracja() {
		// The info line ends with "srv: " plus the stored service version; pager item 1 is the
		// service tab, filled from the ip and port extras.
		assertTrue(((TextView) konf.findViewById(R.id.konfiguracja_info)).getText().toString().endsWith("srv: " + DataBase.Instance().getWersjaSerwisu()));
		assertEquals(1, ((android.support.v4.view.ViewPager) konf.findViewById(R.id.konfiguraja_viewpager)).getCurrentItem());
		assertEquals("" + Dane.serwer.getPort(), ((TextView) konf.findViewById(R.id.konfiguracjaxml_port)).getText().toString());
		// The home button leaves with RESULT_CANCELED.
		shadowOf(konf).clickMenuItem(android.R.id.home);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(konf).getResultCode());
	}

	/** Each settings box stores its state at once. */
	@Test
	public void ustawienia() {
		CheckBox wibracja = (CheckBox) konf.findViewById(R.id.konfUstawienia_vibrator);
		// The prior state decides the expected values: a box that was off turns vibration on and
		// sets the acknowledgement vibration to 150, a box that was on sets 0.
		boolean byla = wibracja.isChecked();
		wibracja.performClick();
		assertEquals(!byla, DataBase.Instance().getWibracja());
		assertEquals(byla ? 0 : 150, Wlasciwosci.Instance().getVibratorAck());
		((CheckBox) konf.findViewById(R.id.konfUstawienia_uruchomAkcje)).performClick();
		assertEquals(((CheckBox) konf.findViewById(R.id.konfUstawienia_uruchomAkcje)).isChecked(), DataBase.Instance().getUruchomAkcje());
		((CheckBox) konf.findViewById(R.id.konfUstawienia_altService)).performClick();
		assertEquals(1, DataBase.Instance().getAlternatywnySerwisFlag());
		((CheckBox) konf.findViewById(R.id.konfUstawienia_urlop)).performClick();
		assertEquals(1, DataBase.Instance().getUrlopFlag());
		((CheckBox) konf.findViewById(R.id.konfUstawienia_urlop)).performClick();
		assertEquals(0, DataBase.Instance().getUrlopFlag());
	}

	/** Reset: a host name is looked up and stored with the port and the representative; the sync starts over. */
	@Test
	public void resetSerwisu() {
		wpisz(R.id.konfiguracjaxml_ip, "www.company.example");
		wpisz(R.id.konfiguracjaxml_port, "8081");
		// With the alternative fields empty, the reset stores the main host and port as the
		// alternative endpoint too.
		wpisz(R.id.konfiguracjaxml_ipalt, "");
		wpisz(R.id.konfiguracjaxml_portalt, "");
		wpisz(R.id.konfiguracjaxml_ID, "7");
		shadowOf(konf).clickMenuItem(R.id.akonfiguracjaserwis_miReset);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		czekaj(0);
		assertEquals(Activity.RESULT_OK, shadowOf(konf).getResultCode());
		ConfigXMLDB k = new ConfigXMLDB();
		assertEquals("http://www.company.example:8081/", k.konfiguracjaGetEndpoint());
		assertEquals("http://www.company.example:8081/", k.konfiguracjaGetAltEndpoint());
		assertEquals(7, k.konfiguracjaGetID());
		// The stored token is cleared, so the next synchronisation starts over.
		assertEquals("", DataBase.Instance().getLastToken());
	}

	/** An endpoint that is neither an address nor a known name is refused; "Nie" leaves without saving. */
	@Test
	public void resetZlyAdres() {
		// Text with a space is neither a dotted address nor a resolvable name, so the reset asks
		// whether the data should be left.
		wpisz(R.id.konfiguracjaxml_ip, "nie adres");
		shadowOf(konf).clickMenuItem(R.id.akonfiguracjaserwis_miReset);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("Wprowadzone dane nie są poprawne"));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		czekaj(0);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(konf).getResultCode());
		// Index 0 of aktualnaKonfiguracja is the main ip; it stays at its old value after No.
		assertEquals("127.0.0.1", els.android.asent.Helper.Konfiguracja.Instance().aktualnaKonfiguracja(konf)[0]);
	}

	/** The alternative endpoint alone: a dotted address is stored, three parts are not. */
	@Test
	public void zapiszAlternatywny() {
		wpisz(R.id.konfiguracjaxml_ipalt, "10.0.0.5");
		wpisz(R.id.konfiguracjaxml_portalt, "8000");
		shadowOf(konf).clickMenuItem(R.id.akonfiguracjaserwis_miZapiszAlt);
		// Indexes 3 and 4 of aktualnaKonfiguracja hold the alternative ip and port; the message
		// dialog shown on save is dismissed so the next lookup finds the new one.
		assertEquals("10.0.0.5", els.android.asent.Helper.Konfiguracja.Instance().aktualnaKonfiguracja(konf)[3]);
		assertEquals("8000", els.android.asent.Helper.Konfiguracja.Instance().aktualnaKonfiguracja(konf)[4]);
		dialog(konf, "NONE").dismiss();

		// An address with three parts is refused with a dialog, and the stored alternative ip
		// keeps its previous value.
		wpisz(R.id.konfiguracjaxml_ipalt, "10.0.5");
		shadowOf(konf).clickMenuItem(R.id.akonfiguracjaserwis_miZapiszAlt);
		assertTrue(dialog(konf, "NONE") != null);
		assertEquals("10.0.0.5", els.android.asent.Helper.Konfiguracja.Instance().aktualnaKonfiguracja(konf)[3]);
	}

	/**
	 * Files to FTP: the database and the error log are copied to the app's own folder on the card (not to the card's
	 * shared root) and sent to the company's FTP server.
	 */
	@Test
	public void eksportPlikowNaFtp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// An entry is written to the error log first, so the export has an error file with known
		// text.
		new RawFile().zapamietajBlad(ctx, "", new String[] { "błąd do wysłania" });
		// what a phone has: the app's data at /data/data/<package>, the card at /sdcard as external storage
		Path dane = Paths.get("/data/data/els.android.asent.app");
		Files.createDirectories(dane.getParent());
		// A link left by an earlier run is removed first, since createSymbolicLink fails when the
		// path exists; the link points at the app's data directory, the parent of its database
		// folder.
		Files.deleteIfExists(dane);
		Files.createSymbolicLink(dane, ctx.getDatabasePath("phdb.db").getParentFile().getParentFile().toPath());
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		// Any old copy at the card's root is deleted, so the later absence check proves the export
		// wrote elsewhere.
		Files.deleteIfExists(Paths.get("/sdcard/phdb.db"));
		FakeFtpServer ftp = new FakeFtpServer();
		ftp.setServerControlPort(21);
		ftp.addUserAccount(new UserAccount("FTP_USER", "FTP_PASSWORD", "/"));
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		// The export uploads into this directory on the fake server at port 21.
		fs.add(new DirectoryEntry("/ASENT_baza_klienta"));
		ftp.setFileSystem(fs);
		ftp.start();
		try {
			shadowOf(konf).clickMenuItem(R.id.akonfiguracjaserwis_miBazaNaFtp);
			Intent i = shadowOf(konf).getNextStartedActivity();
			assertEquals(AEksportPlikow.class.getName(), i.getComponent().getClassName());
			AEksportPlikow e = Robolectric.buildActivity(AEksportPlikow.class, i).setup().get();
			e.findViewById(R.id.konfEksportPlikow_eksportBazy).performClick();
			ListView lv = (ListView) e.findViewById(R.id.konfEksportPlikow_listView);
			// The export runs in the background; the fourth message in the list reports the send.
			assertTrue(czekajNa(() -> lv.getAdapter().getCount() == 4));
			assertTrue(((String) lv.getAdapter().getItem(3)).endsWith("został wysłany!"));
			// Uploaded names start with the configuration id, the ip with its dots turned into
			// underscores and the port, e.g. "1_127_0_0_1_" and then the port and "_".
			String prefiks = "/ASENT_baza_klienta/1_127_0_0_1_" + Dane.serwer.getPort() + "_";
			byte[] baza = null, bledy = null;
			// Each uploaded file is read fully and matched by its name ending.
			for (Object o : fs.listFiles("/ASENT_baza_klienta")) {
				FileEntry f = (FileEntry) o;
				assertTrue(f.getPath(), f.getPath().startsWith(prefiks));
				byte[] b = new byte[(int) f.getSize()];
				new java.io.DataInputStream(f.createInputStream()).readFully(b);
				if (f.getPath().endsWith("phdb.db"))
					baza = b;
				else if (f.getPath().endsWith("error.txt"))
					bledy = b;
			}
			// The uploaded database matches the copy in getExternalFilesDir(null), byte for byte.
			assertArrayEquals(Files.readAllBytes(new java.io.File(ctx.getExternalFilesDir(null), "phdb.db").toPath()), baza);
			assertFalse(Files.exists(Paths.get("/sdcard/phdb.db")));
			assertTrue(new String(bledy, "UTF-8").contains("błąd do wysłania"));
		} finally {
			ftp.stop();
			Files.deleteIfExists(dane);
		}
	}

	/** The details of the configuration (nothing in the app opens this screen): endpoint, representative, service version. */
	@Test
	public void szczegolyKonfiguracji() {
		ASzczegolyKonfiguracji s = Robolectric.buildActivity(ASzczegolyKonfiguracji.class).setup().get();
		ListView lv = (ListView) s.findViewById(R.id.konfiguracjaszczegoly_lv);
		// The details list has four rows in order: ip, port, representative id and service
		// version.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("127.0.0.1", ((Slownik) lv.getAdapter().getItem(0)).Nazwa);
		assertEquals("" + Dane.serwer.getPort(), ((Slownik) lv.getAdapter().getItem(1)).Nazwa);
		assertEquals("1", ((Slownik) lv.getAdapter().getItem(2)).Nazwa);
		assertEquals(DataBase.Instance().getWersjaSerwisu(), ((Slownik) lv.getAdapter().getItem(3)).Nazwa);
		// Its back button ends the screen with RESULT_CANCELED.
		s.findViewById(R.id.konfiguracjaszczegoly_ibBack).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing());
	}
}
