package els.android.asent.glowny;

import static els.android.asent.glowny.Glowny.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import els.android.asent.Activity.ASynchronizacja;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.AUpdater;
import els.android.asent.Activity.AWydatek;
import els.android.asent.Activity.AZadanieWyborKontrahenta;
import els.android.asent.Activity.AZadania;
import els.android.asent.ActivityReport.AWyborRaportu;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.R;
import els.android.asent.Service.SGPS;
import els.android.asent.Service.SGPSSync;
import els.android.asent.Service.SImportSync;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The decisions the main screen takes as it starts: forced synchronisations, GPS services or the prompt, the periodic import, the open-document warning. */
@RunWith(RobolectricTestRunner.class)
public class StartGlownyTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent usluga(Class<?> klasa) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(klasa.getName()))
				return i;
		return null;
	}

	@Test
	public void forcedSynchronisationsThenTheListAndThePeriodicImport() throws Exception {
		Dane.zsynchronizuj();
		// the service expects another version than the installed one: a synchronisation with the version check
		DataBase.Instance().setOczekiwanaWersja("1.1");
		AZadania z = Robolectric.buildActivity(AZadania.class).setup().get();
		Intent sync = nastepny(z, ASynchronizacja.class);
		assertEquals(RodzajSynchronizacji.ZWYKLA.getCode(), sync.getIntExtra("reset", 0));
		assertEquals("1.0", sync.getStringExtra("checkVersion"));
		wynik(z, sync, Activity.RESULT_OK, new Intent().putExtra("blad", false));
		assertEquals(3, zadania(z).size());
		HashMap<?, ?> okresy = (HashMap<?, ?>) usluga(SImportSync.class).getBundleExtra("PHKU").getSerializable("phku");
		assertEquals(RodzajSynchronizacji.CENY.getCode(), okresy.get(300));
		assertEquals(RodzajSynchronizacji.STANY.getCode(), okresy.get(120));
		assertEquals(RodzajSynchronizacji.TOWARY.getCode(), okresy.get(600));
		assertEquals(1, rozgloszenia(app.getString(R.string.ssyncActionPHKUChanged)));

		// the flag left by an update: the next start synchronises and clears it
		DataBase.Instance().setKoniecznaSynchronizacjaFlag(1);
		z = Robolectric.buildActivity(AZadania.class).setup().get();
		sync = nastepny(z, ASynchronizacja.class);
		assertEquals(0, DataBase.Instance().getKoniecznaSynchronizacjaFlag());
		// a synchronisation that reports a new version hands over to the updater and ends the app
		wynik(z, sync, Activity.RESULT_OK, new Intent().putExtra("blad", true).putExtra("aktualizacja", "1.1"));
		nastepny(z, AUpdater.class);
		assertEquals(1, DataBase.Instance().getKoniecznaSynchronizacjaFlag());
		assertTrue(z.isFinishing());
	}


	@Test
	public void gpsServicesOrThePromptAndTheOpenDocumentWarning() throws Exception {
		Dane.zsynchronizuj();
		// the version the service expects is installed; representative 2 logs his position
		DataBase.Instance().setOczekiwanaWersja("1.0");
		DataBase.Instance().setKonfiguracjaID(2);

		// location by GPS and network: both GPS services start for representative 2
		Settings.Secure.putInt(app.getContentResolver(), "location_mode", 3);
		AZadania z = start();
		assertNull(dialog(z, DialogMessage.ZADANIA_BRAK_GPS));
		assertEquals(2, usluga(SGPS.class).getIntExtra("PHID", 0));
		assertEquals(10, usluga(SGPSSync.class).getIntExtra("okres", 0));

		// location off: the prompt, and the supervisor's e-mail queued; Yes opens the location settings
		Settings.Secure.putInt(app.getContentResolver(), "location_mode", 0);
		z = start();
		tak(dialog(z, DialogMessage.ZADANIA_BRAK_GPS));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(z).getNextStartedActivity().getAction());
		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery("select Adres, Tresc from PHEmail", null);
		assertTrue(c.moveToFirst());
		assertEquals("kierownik@firma.example", c.getString(0));
		assertEquals("GPS", c.getString(1));
		c.close();
		// No: the services start anyway
		z = start();
		shadowOf(app).clearStartedServices();
		nie(dialog(z, DialogMessage.ZADANIA_BRAK_GPS));
		assertNotNull(usluga(SGPS.class));

		// a document left open: the warning names it
		Dokument d = new Dokument();
		d.numer = "ZAM/7";
		d.idOdbiorcy = 1;
		DataBase.Instance().dodajDokument(d, 0);
		Settings.Secure.putInt(app.getContentResolver(), "location_mode", 1);
		z = start();
		DialogFragment uwaga = dialog(z, DialogMessage.ZADANIA_OTWARTY_DOK);
		assertTrue(tekst(uwaga).contains("ZAM/7 (K001)"));
	}

	@Test
	public void withoutASyncForADayTheActionWaitsForTheChoiceAndTheEndOfWork() throws Exception {
		Dane.zsynchronizuj();
		DataBase.Instance().setOstatniaSynchronizacja(0);
		AZadania z = start();
		// no synchronisation for a day: the new visit waits for the choice; "Anuluj" goes on with it
		z.findViewById(R.id.fab).performClick();
		czekaj();
		wybierz(dialog(z, DialogMessage.ZADANIA_WYMAGANA_SYNCHRONIZACJA), 1);
		nastepny(z, AZadanieWyborKontrahenta.class);
		// what the check does not hold goes on at once
		menu(z, R.id.zadania_miHelp);
		nastepny(z, APomoc.class);
		// the report chooser's answer (a result without extras) leaves the screen as it was
		szuflada(z, z.getString(R.string.zadania_diRaporty));
		Intent raporty = nastepny(z, AWyborRaportu.class);
		AWyborRaportu wybor = otworz(AWyborRaportu.class, raporty);
		wynik(z, raporty, shadowOf(wybor).getResultCode(), shadowOf(wybor).getResultIntent());
		assertEquals(3, zadania(z).size());
		// "Łączenie" synchronises instead
		menu(z, R.id.zadania_miNowyRaportW);
		wybierz(dialog(z, DialogMessage.ZADANIA_WYMAGANA_SYNCHRONIZACJA), 0);
		assertEquals("1.0", nastepny(z, ASynchronizacja.class).getStringExtra("checkVersion"));
		// synchronised: the next action goes straight on
		menu(z, R.id.zadania_miNowyRaportW);
		nastepny(z, AWydatek.class);

		// the end of work: the background services are told to sleep and the screen closes
		szuflada(z, z.getString(R.string.zadania_diKoniecPracy));
		assertEquals(1, rozgloszenia(app.getString(R.string.ssyncActionSleep)));
		assertTrue(z.isFinishing());
	}
}
