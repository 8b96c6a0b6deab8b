package els.android.asent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import els.android.asent.Activity.ASplashScreen;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Activity.AZadania;
import els.android.asent.ActivityConfig.AKonfiguracja;
import els.android.asent.DB.DataBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** A fresh install: the splash screen creates the database and hands over to the main screen, which asks for the configuration. */
	@Test
	public void launcherReachesMainScreenThenConfiguration() throws Exception {
		Dane.nowaInstalacja();
		ASplashScreen splash = Robolectric.buildActivity(ASplashScreen.class).setup().get();
		Intent glowny = Start.czekajNaNastepny(splash, 20000);
		assertEquals(AZadania.class.getName(), glowny.getComponent().getClassName());

		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery("select count(*) from PHStanTerminala", null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();

		AZadania zadania = Robolectric.buildActivity(AZadania.class, glowny).setup().get();
		Intent konfiguracja = Start.czekajNaNastepny(zadania, 5000);
		assertEquals(AKonfiguracja.class.getName(), konfiguracja.getComponent().getClassName());
	}

	/**
	 * A later start, the data synchronised: the splash screen loads the goods, keeps a copy of the database in the
	 * app's own folder on the card (not on the card's shared root) and hands over to the main screen.
	 */
	@Test
	public void startZDanymiLadujeTowaryIKopiujeBaze() throws Exception {
		Dane.zsynchronizuj();
		// the app's data where a phone has it, the card at /sdcard
		Path dane = Paths.get("/data/data/els.android.asent.app");
		Files.createDirectories(dane.getParent());
		Files.deleteIfExists(dane);
		Files.createSymbolicLink(dane, RuntimeEnvironment.getApplication().getDatabasePath("phdb.db").getParentFile().getParentFile().toPath());
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		Files.deleteIfExists(Paths.get("/sdcard/phdb.db"));
		try {
			ASplashScreen splash = Robolectric.buildActivity(ASplashScreen.class).setup().get();
			Intent glowny = Start.czekajNaNastepny(splash, 20000);
			assertEquals(AZadania.class.getName(), glowny.getComponent().getClassName());
			assertNotNull(Wlasciwosci.Instance().getWszystkieTowary().towaryWszystkie);
			assertTrue(new File(splash.getExternalFilesDir(null), "phdb.db").exists());
			assertFalse(Files.exists(Paths.get("/sdcard/phdb.db")));
		} finally {
			Files.deleteIfExists(dane);
		}
	}
}
