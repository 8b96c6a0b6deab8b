/*
 * Two Robolectric tests of the car and cost entries reached from the main task list. Each entry
 * follows one path: a menu item on AZadania starts an activity, the test builds it from that
 * intent, fills its fields and presses OK, reads the saved task back through the guidZadania extra
 * of its result, then hands that result to the list. The first test covers an expense, a
 * refuelling and start and end of work with odometer readings; the second, with configuration 2,
 * covers the car-service lock, oil and timing-belt changes and the position stamped on a visit.
 */
package els.android.asent.glowny;

import static els.android.asent.glowny.Glowny.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import els.android.asent.Activity.ASamochod;
import els.android.asent.Activity.ATankowanie;
import els.android.asent.Activity.AWydatek;
import els.android.asent.Activity.AWymianaOleju;
import els.android.asent.Activity.AWymianaRozrzadu;
import els.android.asent.Activity.AZadanieWyborKontrahenta;
import els.android.asent.Activity.AZadania;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Zadanie;
import els.android.asent.Helper.ZadanieLayout;
import els.android.asent.R;
import els.android.asent.Service.SGPS;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Expenses, refuelling, the odometer at the start of work, oil and timing-belt changes, and the car-service lock. */
@RunWith(RobolectricTestRunner.class)
public class SamochodKosztyTest {

	/**
	 * Used for the location setting, the permission grant and the services the main screen starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Sets the text directly, so no key events or input filters run.
	 */
	private static void wpisz(Activity a, int id, String tekst) {
		((TextView) a.findViewById(id)).setText(tekst);
	}

	/**
	 * The spinner's adapter is cursor-backed, so the selected item is the cursor moved to that
	 * row; its "id" column is the car's id.
	 */
	private static int wybranyId(Spinner s) {
		Cursor c = (Cursor) s.getSelectedItem();
		return c.getInt(c.getColumnIndex("id"));
	}

	/**
	 * The last row is where a newly saved entry appears; an empty list would throw
	 * IndexOutOfBoundsException.
	 */
	private static ZadanieLayout ostatni(AZadania z) {
		ArrayList<ZadanieLayout> l = zadania(z);
		return l.get(l.size() - 1);
	}

	@Test
	public void expenseRefuellingAndStartOfWorkFromTheMenuAndTheirRows() throws Exception {
		Dane.zsynchronizuj();
		AZadania z = start();

		// a new expense
		menu(z, R.id.zadania_miNowyRaportW);
		Intent i = nastepny(z, AWydatek.class);
		AWydatek w = otworz(AWydatek.class, i);
		((Spinner) w.findViewById(R.id.wydatek_rodzaj)).setSelection(1);
		// Lets the spinner's selection callback run before the fields are read on save.
		czekaj();
		wpisz(w, R.id.wydatek_notatka, "parking pod klientem");
		// without an amount OK saves nothing and the screen stays; the amount takes a decimal comma
		menu(w, R.id.wydatek_miOK);
		assertFalse(w.isFinishing());
		wpisz(w, R.id.wydatek_kwota, "12,50");
		menu(w, R.id.wydatek_miOK);
		String guid = shadowOf(w).getResultIntent().getStringExtra("guidZadania");
		Zadanie wydatek = DataBase.Instance().getZadanie(guid);
		assertEquals(12.5, wydatek.wartoscNum0, 0.001);
		assertEquals(5002, (int) wydatek.wartoscInt0);
		assertEquals("parking pod klientem", wydatek.wartoscTxt0);
		wynik(z, i, Activity.RESULT_OK, shadowOf(w).getResultIntent());
		assertEquals(RodzajZadania.WYDATEK.getCode(), ostatni(z).rodzajzadania);
		// The row shows the amount back with a decimal comma after a leading space.
		assertEquals(" Wartość: 12,50", ostatni(z).kontrahentMiastoUlica);
		// its row shows it read-only, with delete only
		wiersz(lista(z), 3);
		i = nastepny(z, AWydatek.class);
		assertEquals(guid, i.getStringExtra("guidZadania"));
		w = otworz(AWydatek.class, i);
		assertEquals("12,50", ((TextView) w.findViewById(R.id.wydatek_kwota)).getText().toString());
		menu(w, R.id.wydatek_miDel);
		tak(dialog(w, DialogMessage.WYDATEK_USUŃ));
		assertNull(DataBase.Instance().getZadanie(guid));
		wynik(z, i, Activity.RESULT_OK, shadowOf(w).getResultIntent());
		assertEquals(3, zadania(z).size());

		// refuelling of the representative's car
		menu(z, R.id.zadania_miNowyRaportT);
		i = nastepny(z, ATankowanie.class);
		ATankowanie t = otworz(ATankowanie.class, i);
		((Spinner) t.findViewById(R.id.tankowanie_rejestracja)).setSelection(0);
		czekaj();
		wpisz(t, R.id.tankowanie_kwota, "250,50");
		wpisz(t, R.id.tankowanie_dokument, "FV/2/12");
		wpisz(t, R.id.tankowanie_objetosc, "40");
		// no odometer reading: refused
		menu(t, R.id.tankowanie_miOK);
		assertEquals("PRZEBIEG !!!", ShadowToast.getTextOfLatestToast());
		assertFalse(t.isFinishing());
		// over 500 km since the last reading (12000): asked, and No saves nothing
		wpisz(t, R.id.tankowanie_przebieg, "13000");
		menu(t, R.id.tankowanie_miOK);
		nie(dialog(t, DialogMessage.TANKOWANIE_PRZEBIEG));
		assertFalse(t.isFinishing());
		wpisz(t, R.id.tankowanie_przebieg, "12100");
		menu(t, R.id.tankowanie_miOK);
		assertTrue(t.isFinishing());
		Zadanie tankowanie = DataBase.Instance().getZadanie(shadowOf(t).getResultIntent().getStringExtra("guidZadania"));
		// The refuelling is stored as car id 1 in wartoscInt0, odometer, amount and volume in
		// wartoscNum0 to wartoscNum2, and the document number in wartoscTxt1.
		assertEquals(1, (int) tankowanie.wartoscInt0);
		assertEquals(12100, tankowanie.wartoscNum0, 0.001);
		assertEquals(250.5, tankowanie.wartoscNum1, 0.001);
		assertEquals(40, tankowanie.wartoscNum2, 0.001);
		assertEquals("FV/2/12", tankowanie.wartoscTxt1);
		wynik(z, i, Activity.RESULT_OK, shadowOf(t).getResultIntent());
		assertEquals(RodzajZadania.TANKOWANIE.getCode(), ostatni(z).rodzajzadania);
		// a refuelling is not edited: its row only warns
		wiersz(lista(z), 3);
		assertNotNull(dialog(z, DialogMessage.ZADANIA_BLOKADA_EDYCJI_TANKOWANIA));
		assertNull(shadowOf(z).getNextStartedActivity());

		// the odometer at the start of work: the representative's car is chosen
		menu(z, R.id.zadania_miNowyRaportPP);
		i = nastepny(z, ASamochod.class);
		assertEquals(RodzajZadania.POCZATEK_PRACY.getCode(), i.getIntExtra("rodzaj", 0));
		ASamochod s = otworz(ASamochod.class, i);
		// The start-of-work screen preselects the representative's car, id 1.
		assertEquals(1, wybranyId((Spinner) s.findViewById(R.id.samochod_rejestracja)));
		wpisz(s, R.id.samochod_przebieg, "12150");
		menu(s, R.id.samochod_miOK);
		guid = shadowOf(s).getResultIntent().getStringExtra("guidZadania");
		Zadanie poczatek = DataBase.Instance().getZadanie(guid);
		assertEquals(RodzajZadania.POCZATEK_PRACY.getCode(), poczatek.rodzaj);
		assertEquals(12150, poczatek.wartoscNum0, 0.001);
		wynik(z, i, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		// its row opens it for editing
		wiersz(lista(z), 4);
		i = nastepny(z, ASamochod.class);
		assertEquals(guid, i.getStringExtra("guid"));
		assertEquals(RodzajZadania.POCZATEK_KONIEC_PRACY_EDYCJA.getCode(), i.getIntExtra("rodzaj", 0));
		s = otworz(ASamochod.class, i);
		assertEquals("12150.0", ((EditText) s.findViewById(R.id.samochod_przebieg)).getText().toString());
		wpisz(s, R.id.samochod_przebieg, "12160");
		menu(s, R.id.samochod_miOK);
		assertEquals(12160, DataBase.Instance().getZadanie(guid).wartoscNum0, 0.001);

		// the end of work; the next start of work offers its reading
		menu(z, R.id.zadania_miNowyRaportKP);
		i = nastepny(z, ASamochod.class);
		s = otworz(ASamochod.class, i);
		wpisz(s, R.id.samochod_przebieg, "12400");
		menu(s, R.id.samochod_miOK);
		// The end-of-work reading of 12400 is offered as the next start of work's reading.
		assertEquals(RodzajZadania.KONIEC_PRACY.getCode(),
				DataBase.Instance().getZadanie(shadowOf(s).getResultIntent().getStringExtra("guidZadania")).rodzaj);
		menu(z, R.id.zadania_miNowyRaportPP);
		s = otworz(ASamochod.class, nastepny(z, ASamochod.class));
		assertEquals("12400.0", ((EditText) s.findViewById(R.id.samochod_przebieg)).getText().toString());
	}

	@Test
	public void carServiceLockOilAndTimingBeltChangesAndThePositionStamp() throws Exception {
		Dane.zsynchronizuj();
		// representative 2: his car's oil change is overdue and the lock level is 2; he logs his position
		DataBase.Instance().setKonfiguracjaID(2);
		Settings.Secure.putInt(app.getContentResolver(), "location_mode", 1);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		AZadania z = start();

		// the GPS service as the main screen started it, and a fix from the device
		Intent gps;
		// Skips the other services the main screen started until the SGPS intent is reached.
		while (!(gps = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(SGPS.class.getName()))
			;
		// Builds and starts the service with the main screen's own intent, so it registers for
		// updates before the fix is sent.
		Robolectric.buildService(SGPS.class, gps).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.25);
		fix.setLongitude(21.5);
		fix.setTime(System.currentTimeMillis());
		// Delivers the fix at latitude 52.25, longitude 21.5 to the registered listeners; czekaj
		// lets it be handled.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		czekaj();

		// locked: neither a new visit nor opening a task
		z.findViewById(R.id.fab).performClick();
		assertNotNull(dialog(z, DialogMessage.ZADANIA_BRAK_OBSLUGI_SAMOCHODU));
		wiersz(lista(z), 0);
		assertNull(shadowOf(z).getNextStartedActivity());

		// the oil change: the car is preselected, an empty odometer is refused
		menu(z, R.id.zadania_miWymianaOleju);
		Intent i = nastepny(z, AWymianaOleju.class);
		AWymianaOleju o = otworz(AWymianaOleju.class, i);
		// The oil-change screen preselects car 2 and refuses an empty odometer.
		assertEquals(2, wybranyId((Spinner) o.findViewById(R.id.wymiana_rejestracja)));
		menu(o, R.id.wymiana_miOK);
		assertEquals("PRZEBIEG !!!", ShadowToast.getTextOfLatestToast());
		assertFalse(o.isFinishing());
		wpisz(o, R.id.wymiana_przebieg, "50100");
		menu(o, R.id.wymiana_miOK);
		Zadanie wymiana = DataBase.Instance().getZadanie(shadowOf(o).getResultIntent().getStringExtra("guidZadania"));
		assertEquals(RodzajZadania.WYMIANA_OLEJU.getCode(), wymiana.rodzaj);
		// The change clears the overdue oil-change marker of the default car and writes a
		// PHWymianaOleju row with the reading.
		assertEquals(0, DataBase.Instance().getSamochodDomyslny().wymianaOleju);
		assertEquals(1, liczba("select count(*) from PHWymianaOleju where IDPojazdu = 2 and Przebieg = 50100"));
		wynik(z, i, Activity.RESULT_OK, shadowOf(o).getResultIntent());
		assertEquals(RodzajZadania.WYMIANA_OLEJU.getCode(), ostatni(z).rodzajzadania);

		// unlocked: a visit opens, stamped with the position
		wiersz(lista(z), 0);
		nastepny(z, ASzczegolyZadania.class);
		// The stamp is stored longitude first: 21.5 and 52.25 give "21.5;52.25".
		assertEquals("21.5;52.25", DataBase.Instance().getZadanie("a1b2c3d4-0000-4000-8000-000000000001").punktGeo);
		z.findViewById(R.id.fab).performClick();
		nastepny(z, AZadanieWyborKontrahenta.class);

		// the timing belt
		menu(z, R.id.zadania_miWymianaRozrzadu);
		i = nastepny(z, AWymianaRozrzadu.class);
		AWymianaRozrzadu r = otworz(AWymianaRozrzadu.class, i);
		wpisz(r, R.id.wymiana_przebieg, "50200");
		menu(r, R.id.wymiana_miOK);
		assertEquals(RodzajZadania.WYMIANA_ROZRZADU.getCode(),
				DataBase.Instance().getZadanie(shadowOf(r).getResultIntent().getStringExtra("guidZadania")).rodzaj);
		assertEquals(1, liczba("select count(*) from PHWymianaRozrzadu where IDPojazdu = 2 and Przebieg = 50200"));
	}

	/**
	 * Reads the first column of the first row of a single-count query and closes the cursor.
	 */
	private static int liczba(String sql) {
		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
