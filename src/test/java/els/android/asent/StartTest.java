package els.android.asent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import els.android.asent.Activity.ASplashScreen;
import els.android.asent.Activity.AZadania;
import els.android.asent.ActivityConfig.AKonfiguracja;
import els.android.asent.DB.DataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
