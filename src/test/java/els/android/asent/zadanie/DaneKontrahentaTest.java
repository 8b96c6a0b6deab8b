/*
 * Drives the customer data page of the K001 visit through Robolectric and checks what it shows and
 * what it starts. Each test first resynchronises the seed data and empties the geocoder shadow's
 * address list. It then opens the visit and looks up its data fragment, and the helpers read,
 * click and collect intents from that fragment. Settings and table rows are changed before the
 * page is opened again, because the asserted rows only show when they are set at build time. The
 * GPS test also runs the position service on a simulated fix so that a device position can reach
 * the page.
 */
package els.android.asent.zadanie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import els.android.asent.ActivityOrder.AEdycjaUwagaNotatka;
import els.android.asent.ActivityReport.ADynamiczny;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.ActivityTask.FSzczegolyZadaniaDane;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.StanWspolpracy;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.R;
import els.android.asent.Service.SGPS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The customer data panel, call / e-mail / www / map, editing, GPS position, packaging, collection notes, reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGeokoder.class)
public class DaneKontrahentaTest {

	/**
	 * Activity of the opened visit, replaced by every otworz call, so intents and menus must be
	 * read from the current one.
	 */
	private ASzczegolyZadania a;
	/**
	 * Data page fragment inside a; every view helper below reads from it, so otworz must run
	 * first.
	 */
	private FSzczegolyZadaniaDane dane;

	@Before
	public void dane() throws Exception {
		Dane.zsynchronizuj();
		// The address list is static on the shadow and would otherwise carry over between tests;
		// once cleared, the geocoder finds nothing until a test adds an address.
		ShadowGeokoder.adresy.clear();
	}

	private void otworz() {
		a = Wizyta.otworz(Wizyta.WIZYTA_K001);
		dane = Wizyta.strona(a, FSzczegolyZadaniaDane.class);
	}

	private String tekst(int id) {
		// Assumes the id names a TextView inside the fragment; a missing view or another widget
		// type throws instead of failing an assertion.
		return ((TextView) dane.getView().findViewById(id)).getText().toString();
	}

	private boolean widoczny(int id) {
		return dane.getView().findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void klik(int id) {
		// performClick runs the listener synchronously, and the idle that follows lets posted work
		// such as dialogs and database writes finish before the test looks.
		dane.getView().findViewById(id).performClick();
		Wizyta.idle();
	}

	private Intent nastepny() {
		// Idles first so activities started from posted tasks are recorded; getNextStartedActivity
		// then removes the intent from the queue, so each call gives the next one or null.
		Wizyta.idle();
		return shadowOf(a).getNextStartedActivity();
	}

	/** The data panel shows the customer, its payment form and document type, and the rows the settings switch on. */
	@Test
	public void panelDanych() throws Exception {
		otworz();
		assertEquals("K001", tekst(R.id.kontrahent_dane_tele_kontrahent_symbol));
		assertEquals("Sklep Spożywczy Pod Lipą", tekst(R.id.kontrahent_dane_tele_kontrahent_nazwa));
		assertEquals("5260001234", tekst(R.id.kontrahent_dane_tele_kontrahent_nip));
		assertEquals("00-001 Warszawa Lipowa 1", tekst(R.id.kontrahent_dane_tele_kontrahent_dane_adres_wartosc));
		assertEquals("221000001", tekst(R.id.kontrahent_dane_tele_kontrahent_dane_tel_wartosc));
		assertEquals("FV", tekst(R.id.kontrahent_dane_tele_kontrahent_dokument));
		assertEquals("Przelew / 14", tekst(R.id.kontrahent_dane_tele_kontrahent_forma_platnosci));
		assertEquals("00001", tekst(R.id.kontrahent_dane_nrklienta));
		// With the default settings the delivery days, cooperation state and position rows stay
		// hidden.
		assertTrue(!widoczny(R.id.kontrahent_dane_tele_kontrahent_dnidostawy_ll));
		assertTrue(!widoczny(R.id.kontrahent_dane_tele_kontrahent_stanwspolpracy_ll));
		assertTrue(!widoczny(R.id.kontrahent_dane_tele_kontrahent_dlugoscszerokoscgeo_ll));

		Wizyta.ustaw(PHKU.DATA_REALIZACJI_SPOSOB, "1");
		Wizyta.ustaw(PHKU.OBSLUGA_STAN_WSPOLPRACY, "1");
		Wizyta.ustaw(PHKU.GPS_KONTRAHENTA, "1");
		// K001 is the row with ID 1; the page must render DniDostawy 5 as "Pn,Śr" and the stored
		// state code by its enum name.
		DataBase.Instance().getWritableDatabase().execSQL("update PHKontrahent set DniDostawy = 5, StanWspolpracy = ? where ID = 1",
				new Object[] { StanWspolpracy.ZABLOKOWANA.getCode() });
		// Reopening is required, since the settings above only take effect on a page built after
		// them.
		otworz();
		assertEquals("Pn,Śr", tekst(R.id.kontrahent_dane_tele_kontrahent_dnidostawy_wartosc));
		assertEquals("ZABLOKOWANA", tekst(R.id.kontrahent_dane_tele_kontrahent_stanwspolpracy));
		assertEquals("52.23", tekst(R.id.kontrahent_dane_tele_kontrahent_szerokoscgeo));
		assertEquals("21.01", tekst(R.id.kontrahent_dane_tele_kontrahent_dlugoscgeo));
	}

	/**
	 * Outside editing a tap calls, writes or browses; in editing the same rows change phone, www and notes,
	 * stored as typed (quotes too), and leaving editing shows what was stored. The address opens the saved position on a map.
	 */
	@Test
	public void kontaktIEdycja() throws Exception {
		otworz();
		klik(R.id.kontrahent_dane_tele_kontrahent_tel_ll);
		Intent i = nastepny();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:221000001", i.getDataString());
		klik(R.id.kontrahent_dane_tele_kontrahent_email_ll);
		i = nastepny();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("biuro@k001.example", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		klik(R.id.kontrahent_dane_tele_kontrahent_dane_adres);
		i = nastepny();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(i.getDataString(), i.getDataString().startsWith("geo:52.23"));

		// The same menu item toggles editing; while it is on, the row click handlers edit instead
		// of contacting.
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miEdytujDane);
		klik(R.id.kontrahent_dane_tele_kontrahent_tel_ll);
		Wizyta.wpisz(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_TELEFON, "601 202 303");
		klik(R.id.kontrahent_dane_tele_kontrahent_www_ll);
		Wizyta.wpisz(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_WWW, "www.k001.example");
		klik(R.id.kontrahent_dane_tele_kontrahent_uwagi_ll);
		// Notes are edited in a separate activity started with the remark command, not in an input
		// dialog.
		i = nastepny();
		assertEquals(AEdycjaUwagaNotatka.class.getName(), i.getComponent().getClassName());
		assertEquals(AEdycjaUwagaNotatka.DIALOG_UWAGA, i.getStringExtra("cmd"));
		// Simulates that activity returning the text; the apostrophe checks that the value is
		// written to the database exactly as typed.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("tekst", "it's closed on Mondays"));
		// Reads the customer back to confirm that all three edits reached the table and not only
		// the views.
		Kontrahent k = DataBase.Instance().getKontrahent(1);
		assertEquals("601 202 303", k.Telefon);
		assertEquals("www.k001.example", k.WWW);
		assertEquals("it's closed on Mondays", k.Uwagi);
		assertEquals("it's closed on Mondays", tekst(R.id.kontrahent_dane_tele_kontrahent_uwagi_wartosc));

		// The second toggle leaves editing; the phone row now shows the number stored while
		// editing.
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miEdytujDane);
		assertEquals("601 202 303", tekst(R.id.kontrahent_dane_tele_kontrahent_dane_tel_wartosc));
		klik(R.id.kontrahent_dane_tele_kontrahent_www_ll);
		assertEquals("http://www.k001.example", nastepny().getDataString());
	}

	/**
	 * The position found for the customer's address, or the device's fix when position logging is on, is saved
	 * after confirming; with neither nothing is offered.
	 */
	@Test
	public void polozenieGPS() throws Exception {
		Wizyta.ustaw(PHKU.GPS_KONTRAHENTA, "1");
		otworz();
		// First round: the geocoder shadow is empty and no position service is running, so asking
		// to determine the position offers no confirmation.
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miPobierzGPS);
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_WYZNACZ, R.id.buttonYes);
		assertNull(Wizyta.dialog(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_POTWIERDZ));

		Address adres = new Address(java.util.Locale.getDefault());
		adres.setLatitude(52.2297);
		adres.setLongitude(21.0122);
		ShadowGeokoder.adresy.add(adres);
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miPobierzGPS);
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_WYZNACZ, R.id.buttonYes);
		// The confirmation names the customer's address as the source of the position.
		assertTrue(Wizyta.teksty(Wizyta.dialog(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_POTWIERDZ).getView()).contains("POŁOŻENIE Z ODCZYTANEGO ADRESU!"));
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_POTWIERDZ, R.id.buttonYes);
		// A tolerance of 0.0001 absorbs floating point storage of the coordinate.
		assertEquals(52.2297, DataBase.Instance().getKontrahent(1).SzerokoscGeo, 0.0001);
		assertEquals("21.0122", tekst(R.id.kontrahent_dane_tele_kontrahent_dlugoscgeo));
		// the map opens the new position
		klik(R.id.kontrahent_dane_tele_kontrahent_dane_adres);
		String mapa = nastepny().getDataString();
		assertTrue(mapa, mapa.startsWith("geo:52.2297"));

		Wizyta.van("Flagi", "10000100000000000000000000000000000000000000000000");
		Context ctx = RuntimeEnvironment.getApplication();
		// Permission and an enabled GPS provider are set before the service is created, so both
		// are in place when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Creates and starts the service as the system would, before the fix is simulated.
		Robolectric.buildService(SGPS.class, new Intent(ctx, SGPS.class)).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.06);
		fix.setLongitude(19.94);
		fix.setTime(System.currentTimeMillis());
		// The fix differs from the geocoded address, which is still in the shadow list.
		shadowOf(lm).simulateLocation(fix);
		Wizyta.idle();

		otworz();
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miPobierzGPS);
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_WYZNACZ, R.id.buttonYes);
		// With both a device fix and a geocoded address available, the dialog reports a determined
		// position and the fix, 50.06/19.94, is what is saved.
		assertTrue(Wizyta.teksty(Wizyta.dialog(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_POTWIERDZ).getView()).contains("Wyznaczono położenie!"));
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTRAHENT_GPS_POTWIERDZ, R.id.buttonYes);
		Kontrahent k = DataBase.Instance().getKontrahent(1);
		assertEquals(50.06, k.SzerokoscGeo, 0.0001);
		assertEquals(19.94, k.DlugoscGeo, 0.0001);
	}

	/** Packaging balance, collection notes, the customer's report: the menu items, what they show or start. */
	@Test
	public void opakowaniaWindykacjaRaport() throws Exception {
		Wizyta.ustaw(PHKU.OBSLUGA_OPAKOWAN, "1");
		otworz();
		// Visibility of these items depends on the packaging setting and on whether the customer
		// has collection notes.
		android.view.Menu m = shadowOf(a).getOptionsMenu();
		assertTrue(m.findItem(R.id.aszczegolyzadaniadane_miOpakowanie).isVisible());
		assertTrue(m.findItem(R.id.aszczegolyzadaniadane_miNotatkiWindykacja).isVisible());
		assertTrue(m.findItem(R.id.aszczegolyzadaniadane_miRaport).isVisible());

		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miOpakowanie);
		// The packaging panel replaces the contact content rather than appearing beside it.
		assertTrue(widoczny(R.id.szczegoly_zadania_dane_opakowania));
		assertTrue(!widoczny(R.id.kontrahent_dane_tele_content));
		assertEquals("14", tekst(R.id.szczegoly_zadania_dane_opakowania_liczbaOpakowan));
		// The pattern accepts either decimal separator, because number formatting follows the
		// default locale.
		assertTrue(tekst(R.id.szczegoly_zadania_dane_opakowania_wartoscOpakowan).matches("176[,.]00"));
		assertTrue(Wizyta.teksty(dane.getView().findViewById(R.id.szczegoly_zadania_dane_lvopakowania)).contains("Paleta EUR"));

		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miNotatkiWindykacja);
		assertTrue(Wizyta.teksty(dane.getView().findViewById(R.id.szczegoly_zadania_dane_lvnotatki_windykacja)).contains("Klient obiecał spłatę"));

		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miRaport);
		// The report dialog rows come back joined, each followed by "|"; K001 offers one report.
		assertEquals("Sprzedaż u kontrahenta|", Wizyta.wiersze(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_RAPORT));
		Wizyta.wybierz(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_RAPORT, 0);
		Intent i = nastepny();
		assertEquals(ADynamiczny.class.getName(), i.getComponent().getClassName());
		// The dynamic report receives the report ID and, as a string, the ID of the customer row
		// it belongs to.
		assertEquals(5, i.getIntExtra("idRaportu", 0));
		assertEquals("1", i.getStringExtra("idDanychNadrzednego"));

		// a customer without collection notes or packaging settings
		Wizyta.ustaw(PHKU.OBSLUGA_OPAKOWAN, "0");
		// K002 has no collection notes and packaging is now off, so both items hide; only the menu
		// is checked, so the fragment is not kept.
		a = Wizyta.otworz(Wizyta.WIZYTA_K002);
		Wizyta.strona(a, FSzczegolyZadaniaDane.class);
		m = shadowOf(a).getOptionsMenu();
		assertTrue(!m.findItem(R.id.aszczegolyzadaniadane_miOpakowanie).isVisible());
		assertTrue(!m.findItem(R.id.aszczegolyzadaniadane_miNotatkiWindykacja).isVisible());
	}
}
