package els.android.asent.konfiguracja;

import static els.android.asent.raporty.Ekran.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import els.android.asent.Activity.AUpdater;
import els.android.asent.Activity.AZadania;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityConfig.ASerwisPrzedstawicielBox;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.Helper.Konfiguracja;
import els.android.asent.R;
import els.android.asent.SmartB2B.AStartParams;
import els.android.asent.SmartB2B.AZadanieLoginKontrahenta;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import serwer.SerwerSynchronizacji;

/**
 * The box and SmartB2B builds (the package name decides: Wlasciwosci.czyBox / czySmartB2B, set here by the app's own
 * setter, as ASplashScreen sets it from the installed package) and the self-update, against their hosts' stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class WariantyTest {

	/**
	 * The Robolectric application, used to read the app's private files and its stored
	 * configuration.
	 */
	private Context ctx;
	private File folder;
	/**
	 * b2b stays null until parametryStartowe first runs, which is why zakoncz checks it before
	 * stopping.
	 */
	private SerwerHttp pliki, b2b;
	private SerwerSynchronizacji idSerwis;

	@Before
	public void przygotuj() throws Exception {
		// Brings the database to the synced state; Dane.serwer is the sync server whose port the
		// SmartB2B account below points at.
		Dane.zsynchronizuj();
		ctx = RuntimeEnvironment.getApplication();
		// A new folder per test, so a ver.txt, package or logo written by one test is never served
		// in another.
		folder = Files.createTempDirectory("aktualizacje").toFile();
		pliki = SerwerHttp.pliki(80, folder);
	}

	@After
	public void zakoncz() {
		pliki.stop();
		if (b2b != null)
			b2b.stop();
		if (idSerwis != null)
			idSerwis.stop();
	}

	/**
	 * Writes the bytes under the served folder at that relative path, creating parent folders, so
	 * the file server answers the same path. The file is returned so a test can compare its length
	 * and bytes with the download.
	 */
	private File plik(String sciezka, byte[] tresc) throws Exception {
		File f = new File(folder, sciezka);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), tresc);
		return f;
	}

	/** Box build: the drawer's Konfiguracja registers the representative with the ID-check service. */
	@Test
	public void rejestracjaBox() throws Exception {
		// Must come before the main screen is built, because the drawer's Konfiguracja item is
		// expected to open the box screen only in this build.
		Wlasciwosci.Instance().setPackageName("els.android.asent.asentbox");
		// The ID-check service on 9980 reads stub data from stubs/serwer/dane and gets a fresh
		// temporary folder as its third argument.
		idSerwis = SerwerSynchronizacji.start(9980, new File("stubs/serwer/dane"), Files.createTempDirectory("id").toFile());
		Intent i = zSzuflady("Konfiguracja");
		assertEquals(ASerwisPrzedstawicielBox.class.getName(), i.getComponent().getClassName());
		ASerwisPrzedstawicielBox b = Robolectric.buildActivity(ASerwisPrzedstawicielBox.class, i).setup().get();

		((TextView) b.findViewById(R.id.konfiguracjaxml_ID)).setText("");
		((TextView) b.findViewById(R.id.konfiguracjaxml_IDFirmy)).setText("FIRMA");
		// With an empty ID, the refusal dialog whose message starts "Wprowadzone dane nie" is
		// expected.
		b.findViewById(R.id.konfiguracjaxml_OK).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Wprowadzone dane nie"));

		((TextView) b.findViewById(R.id.konfiguracjaxml_ID)).setText("99");
		b.findViewById(R.id.konfiguracjaxml_OK).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Sprawdzenie identyfikatora"));
		assertEquals("127.0.0.1", Konfiguracja.Instance().aktualnaKonfiguracja(ctx)[0]);

		((TextView) b.findViewById(R.id.konfiguracjaxml_ID)).setText("1");
		b.findViewById(R.id.konfiguracjaxml_OK).performClick();
		// ID 1 passes: the screen returns RESULT_OK. Only the first three fields are compared,
		// because the configuration array can be longer, as smartB2BParametryStartowe shows with
		// five.
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertArrayEquals(new String[] { "serwis.firma.example", "9980", "1" },
				java.util.Arrays.copyOf(Konfiguracja.Instance().aktualnaKonfiguracja(ctx), 3));
	}

	/** SmartB2B: the service knows the login and NIP; the app stores its endpoint, the licence files and the logo. */
	private AStartParams parametryStartowe(String login, String nip) throws Exception {
		Wlasciwosci.Instance().setPackageName(Wlasciwosci.SMARTB2B_APP);
		// Created once per test, so the second call in smartB2BParametryStartowe reuses the
		// running service and the logo already written.
		if (b2b == null) {
			Map<String, String> konta = new HashMap<>();
			konta.put("sklep01:5260001234", "127.0.0.1:" + Dane.serwer.getPort() + ":1");
			b2b = SerwerHttp.smartB2B(10002, konta);
			// The logo is later compared byte for byte with the stored copy, so a few bytes
			// suffice and no decodable image is needed.
			plik("Update/PH_ANDROID_2/SMARTB2BLOGO/skle.png", new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		}
		AStartParams s = Robolectric.buildActivity(AStartParams.class, new Intent(ctx, AStartParams.class)).setup().get();
		((TextView) s.findViewById(R.id.zadanieLoginKontrahenta_txtLogin)).setText(login);
		((TextView) s.findViewById(R.id.zadanieLoginKontrahenta_txtNIP)).setText(nip);
		// The check runs off the main thread; czekajNa keeps the main looper running until the
		// screen either finishes (accepted) or shows the login dialog (refused), for at most 20 s.
		// Its result is ignored here, and callers assert which case occurred.
		s.findViewById(R.id.zadanieLoginKontrahenta_ibOK).performClick();
		czekajNa(() -> s.isFinishing() || dialog(s, "ZADANIE_LOGIN_KONTRAHENTA") != null);
		return s;
	}

	private String plikAplikacji(String nazwa) throws Exception {
		// Reads an app-private file through the app's own reader; it serves for both the login
		// file and the flag file.
		return new ConfigXMLDB().readSmartB2BUpdaterFlag(ctx.openFileInput(nazwa));
	}

	@Test
	public void smartB2BParametryStartowe() throws Exception {
		// A wrong NIP gets an empty answer from the service, so the dialog stays open and no login
		// file is written.
		AStartParams zle = parametryStartowe("sklep01", "1111111111");
		assertNotNull(dialog(zle, "ZADANIE_LOGIN_KONTRAHENTA"));
		assertFalse(new File(ctx.getFilesDir(), "smartb2b_ln.txt").exists());

		AStartParams s = parametryStartowe("sklep01", "5260001234");
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertFalse(shadowOf(s).getResultIntent().getBooleanExtra("back", true));
		assertEquals("sklep01:5260001234", plikAplikacji("smartb2b_ln.txt"));
		assertEquals("0", plikAplikacji("smartb2b_ln_flag.txt"));
		assertArrayEquals(Files.readAllBytes(new File(folder, "Update/PH_ANDROID_2/SMARTB2BLOGO/skle.png").toPath()),
				Files.readAllBytes(new File(ctx.getFilesDir(), "smartb2b_logo.png").toPath()));
		// Host, port and ID come from the service's "host:port:id" answer; the fourth and fifth
		// fields repeat the host and port.
		assertArrayEquals(new String[] { "127.0.0.1", "" + Dane.serwer.getPort(), "1", "127.0.0.1", "" + Dane.serwer.getPort() },
				Konfiguracja.Instance().aktualnaKonfiguracja(ctx));
	}

	/** The main screen of the SmartB2B build asks for the customer's login; only the login and NIP of the start parameters pass. */
	@Test
	public void smartB2BLogowanieKontrahenta() throws Exception {
		Wlasciwosci.Instance().setPackageName(Wlasciwosci.SMARTB2B_APP);
		AZadania z = Robolectric.buildActivity(AZadania.class).setup().get();
		// The main screen of this build is expected to start the customer login screen;
		// szukajStartu finds it among the started activities.
		Intent i = szukajStartu(z, AZadanieLoginKontrahenta.class);
		AZadanieLoginKontrahenta bezLicencji = Robolectric.buildActivity(AZadanieLoginKontrahenta.class, i).setup().get();
		((TextView) bezLicencji.findViewById(R.id.zadanieLoginKontrahenta_txtLogin)).setText("sklep01");
		((TextView) bezLicencji.findViewById(R.id.zadanieLoginKontrahenta_txtNIP)).setText("5260001234");
		// Although the pair is right, it is refused before any start parameters have been stored.
		bezLicencji.findViewById(R.id.zadanieLoginKontrahenta_ibOK).performClick();
		assertNotNull(dialog(bezLicencji, "ZADANIE_LOGIN_KONTRAHENTA"));
		assertFalse(bezLicencji.isFinishing());

		// Stores the licence files, so the same login screen can now accept the account.
		parametryStartowe("sklep01", "5260001234");
		AZadanieLoginKontrahenta l = Robolectric.buildActivity(AZadanieLoginKontrahenta.class, i).setup().get();
		((TextView) l.findViewById(R.id.zadanieLoginKontrahenta_txtLogin)).setText("sklep01");
		((TextView) l.findViewById(R.id.zadanieLoginKontrahenta_txtNIP)).setText("5260009999");
		// With the licence stored, a NIP that differs from the registered one is still refused.
		l.findViewById(R.id.zadanieLoginKontrahenta_ibOK).performClick();
		assertNotNull(dialog(l, "ZADANIE_LOGIN_KONTRAHENTA"));

		((TextView) l.findViewById(R.id.zadanieLoginKontrahenta_txtNIP)).setText("5260001234");
		((CheckBox) l.findViewById(R.id.zadanieLoginKontrahenta_rememberLogin)).setChecked(true);
		// The right pair with remember checked: the chosen customer becomes ID 1, and the flag
		// file changes from "0" to "1".
		l.findViewById(R.id.zadanieLoginKontrahenta_ibOK).performClick();
		assertTrue(czekajNa(() -> l.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		assertEquals(1, Wlasciwosci.Instance().getWybranyKontrahent().ID);
		assertEquals("1", plikAplikacji("smartb2b_ln_flag.txt"));
	}

	/**
	 * Takes started intents from the shadow's queue until one names the class. Intents before it
	 * are consumed, and null is returned once the queue is empty.
	 */
	private static Intent szukajStartu(Activity a, Class<?> klasa) {
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null)
			if (i.getComponent().getClassName().equals(klasa.getName()))
				return i;
		return null;
	}

	/**
	 * The sync (the drawer's Łączenie) reported a new version: the main screen opens the updater, which picks the version of the update
	 * server's list, downloads its package and hands it to the installer only when it is signed as the installed app.
	 */
	@Test
	public void aktualizacja() throws Exception {
		// The update server's version list; the package lies in a folder named after version 2,
		// the version the sync reports below.
		plik("Update/PH_ANDROID_2/ver.txt", "1,2,3".getBytes());
		// The content is not a signed package, so the updater must download it but never start the
		// installer.
		File apk = plik("Update/PH_ANDROID_2/2/els.android.asent.app.apk", "pakiet bez podpisu".getBytes());
		DataBase.Instance().setWersjaSerwisu("2");
		AZadania z = Robolectric.buildActivity(AZadania.class).setup().get();
		Intent sync = zSzuflady(z, "Łączenie");
		assertEquals(els.android.asent.Activity.ASynchronizacja.class.getName(), sync.getComponent().getClassName());
		Intent wynik = new Intent();
		wynik.putExtra("blad", true);
		wynik.putExtra("aktualizacja", "2");
		// Stands in for the sync screen's result carrying the extras blad=true and
		// aktualizacja="2"; the main screen is then expected to start AUpdater.
		shadowOf(z).receiveResult(sync, Activity.RESULT_OK, wynik);
		Intent i = szukajStartu(z, AUpdater.class);
		assertNotNull(i);

		AUpdater u = Robolectric.buildActivity(AUpdater.class, i).setup().get();
		File pobrany = new File(ctx.getFilesDir(), "Asent_2.apk");
		// Waits until the download, saved as Asent_2.apk, reaches the full size of the served
		// file.
		assertTrue(czekajNa(() -> pobrany.exists() && pobrany.length() == apk.length()));
		// A further 100 ms of main-looper time, so steps posted after the write have run before
		// the database is checked.
		czekaj(100);
		assertEquals("2", DataBase.Instance().getOczekiwanaWersja());
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(pobrany.toPath()));
		// Nothing is started, because the package is not signed like the installed app.
		assertNull(shadowOf(u).getNextStartedActivity());
	}
}
