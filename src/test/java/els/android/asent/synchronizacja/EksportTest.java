/*
 * Checks that rows created through DataBase and the app's services are sent in a sync and then
 * flagged as handled. The first two tests call Dane.zsynchronizuj, add data, note how many
 * requests the server in Dane.serwer already holds, and run sync(). They then search the XML of
 * only the newer requests for each object's TypObiektu and content, and count rows left at state
 * 100 with liczba. The location test calls no sync itself: it drives the SGPS and SGPSSync
 * services on Robolectric's main looper and waits for their end broadcasts. After each test the
 * server is stopped when one is set.
 */
package els.android.asent.synchronizacja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import els.android.asent.Dane;
import els.android.asent.R;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.Enum.TypDokumentu;
import els.android.asent.Helper.Koncesja;
import els.android.asent.Helper.Kontakt;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.PHKrokAkcji;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.PrimaryKey;
import els.android.asent.Helper.SamochodZdarzenie;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.UpowaznienieDoNaleznosci;
import els.android.asent.Service.SGPS;
import els.android.asent.Service.SGPSSync;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The export of the kinds that go out by their own sync state (SynchronizacjaProgressThread.TABELE_EKSPORTU, the
 * steps of actions, the bonus and KP lines of an order, the locations): rows made through the app's classes reach the
 * server's stand-in with their TypObiektu, and are marked sent.
 */
@RunWith(RobolectricTestRunner.class)
public class EksportTest {

	/**
	 * Task guid passed to zapiszWizytaRaport; the visit-report export must carry it inside
	 * <guidZadania>.
	 */
	static final String ZADANIE = "a1b2c3d4-0000-4000-8000-000000000001";

	/**
	 * Stops the server held in Dane.serwer after each test, skipping the stop when the field is
	 * null.
	 */
	@After
	public void koniec() {
		if (Dane.serwer != null)
			Dane.serwer.stop();
	}

	/**
	 * Returns the first column of the first row as an int. Callers pass count(*) queries, which
	 * always give exactly one row, so the result of moveToFirst is not checked; a query with no
	 * rows would make getInt fail.
	 */
	static int liczba(String sql) {
		Cursor c = DataBase.Instance().getDataBase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** The XML received since the first `od` requests. */
	static String odebrane(int od) {
		// Taking the sublist from od leaves out every request recorded before the caller's
		// snapshot, so the assertions see only the sync under test; an od larger than the list
		// size throws.
		List<String> o = Dane.serwer.getOdebrane();
		return String.join("\n", o.subList(od, o.size()));
	}

	/**
	 * Runs one ordinary sync through Dane.synchronizuj and fails unless the returned MessageParam
	 * codes hold SYNC_END and no SYNC_ERROR; the code list becomes the failure message.
	 */
	static void sync() throws Exception {
		List<Integer> kody = Dane.synchronizuj(RodzajSynchronizacji.ZWYKLA.getCode());
		assertTrue(kody.toString(), kody.contains(MessageParam.ARG1_SYNC_END.getCode()) && !kody.contains(MessageParam.ARG1_SYNC_ERROR.getCode()));
	}

	/** A picture file under the external storage (as the camera leaves it); gives its path. */
	static File obraz(String nazwa) throws Exception {
		// The file goes under the external storage directory, with parent directories made first,
		// so callers can refer to it by bare name or by full path.
		File f = new File(Environment.getExternalStorageDirectory(), nazwa);
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			// A 4×4 ARGB bitmap compressed as PNG gives a small readable image, whatever extension
			// the name carries.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	@Test
	public void daneKontrahentaDocierajaDoSerwera() throws Exception {
		// This sync runs before any local data is added, so the rows made below are the ones the
		// later sync() must carry.
		Dane.zsynchronizuj();
		DataBase db = DataBase.Instance();
		// a new customer as AEdycjaKontrahenta stores it (the first free ID the server gave)
		Kontrahent k = new Kontrahent();
		k.Symbol = "NOWY";
		k.Nazwa = "Nowy kontrahent";
		// dodajKontrahenta returns the new row's ID, and the export must then carry the customer
		// as IdObiektu 9001 with its name.
		int idNowego = db.dodajKontrahenta(k);
		assertEquals(9001, idNowego);
		// a contact, the visit days, a concession with its scan, a photo of the customer, a message read
		Kontakt kt = new Kontakt(true);
		kt.IDkontrahenta = 1;
		kt.Osoba = "Jan Testowy";
		db.dodajKontakt(kt);
		HashMap<Integer, Integer> dni = new HashMap<Integer, Integer>();
		// Day 1 is given the value 2; the export of customer 1 must show it as <waga>2</waga>.
		dni.put(1, 2);
		db.setKontrahentDniZadanArrayList(1, dni);
		Koncesja ko = new Koncesja();
		ko.IDKontrahenta = 1;
		ko.GUID = "koncesja0001";
		ko.DataOd = new Date();
		ko.DataDo = new Date();
		ko.DataZezwolenia = new Date();
		Hashtable<String, String> pliki = new Hashtable<String, String>();
		// The file table maps a path to a size label; this entry uses the full path of a freshly
		// written image.
		pliki.put(obraz("koncesja.jpg").getPath(), "0,01 MB");
		// a scan kept by its bare name on the card
		pliki.put("skan.pdf", "0,01 MB");
		// The three bytes 1, 2, 3 written here must reach the server hex-encoded, two digits per
		// byte, as Plik="010203".
		try (FileOutputStream o = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "skan.pdf"))) {
			o.write(new byte[] { 1, 2, 3 });
		}
		db.dodajKoncesje(ko, pliki);
		obraz("zdjecie.jpg");
		// The photo is stored by the bare name of the file obraz wrote; its guid zdjecie0001 must
		// come back as the IdObiektu of the ZDJECIEPLIK entry.
		db.zapiszZdjecie("zdjecie0001", "zdjecie.jpg", "witryna", 1);
		// Only message 2 is marked read, so the export must name message 2 and not message 1.
		db.setPrzecztanoWiadomosc(2);

		// The request count is read just before the sync, so odebrane(od) returns only what this
		// sync sent.
		int od = Dane.serwer.getOdebrane().size();
		sync();
		String xml = odebrane(od);
		assertTrue(xml, xml.contains("IdObiektu=\"9001\" TypObiektu=\"KONTRAHENT_SYNC\"") && xml.contains("<nazwa>Nowy kontrahent</nazwa>"));
		assertTrue(xml, xml.contains("TypObiektu=\"KONTAKT\"") && xml.contains("<osoba>Jan Testowy</osoba>"));
		assertTrue(xml, xml.contains("IdObiektu=\"1\" TypObiektu=\"PHKONTRAHENTDNIZADAN_SYNC\"") && xml.contains("<waga>2</waga>"));
		assertTrue(xml, xml.contains("TypObiektu=\"KONCESJA_SYNC\"") && xml.contains("<guid>koncesja0001</guid>"));
		assertTrue(xml, xml.contains("IdObiektu=\"koncesja0001\" TypObiektu=\"KONCESJAPLIK_SYNC\""));
		assertTrue(xml, xml.contains("Nazwa=\"skan.pdf\" Plik=\"010203\""));
		assertTrue(xml, xml.contains("TypObiektu=\"ZDJECIE\"") && xml.contains("<guid>zdjecie0001</guid>"));
		assertTrue(xml, xml.contains("IdObiektu=\"zdjecie0001\" TypObiektu=\"ZDJECIEPLIK\""));
		assertTrue(xml, xml.contains("IdObiektu=\"2\" TypObiektu=\"PHWiadomosc_SYNC\""));
		assertFalse(xml, xml.contains("IdObiektu=\"1\" TypObiektu=\"PHWiadomosc_SYNC\""));
		assertTrue(xml, xml.contains("TypObiektu=\"STANTERMINALA\""));
		// marked sent (the customer, contact and concession tables are refilled by the import anyway)
		assertEquals(0, liczba("select count(*) from PHKontrahentDniZadan where StanSynchronizacji = 100"));
		assertEquals(0, liczba("select count(*) from PHZdjecie where StanSynchronizacji = 100"));
		assertEquals(3, liczba("select count(*) from PHZdjecie where StanSynchronizacji = 200"));
	}

	@Test
	public void daneWizytIFlotyDocierajaDoSerwera() throws Exception {
		Dane.zsynchronizuj();
		DataBase db = DataBase.Instance();
		// an order of the first visit with a bonus given by hand and its cash receipt number
		Dokument d = new Dokument();
		d.idOdbiorcy = 1;
		d.data = new Date();
		d.dataRealizacji = d.data;
		d.rodzajAkcji = RodzajAkcji.ZAMOWIENIE.getCode();
		d.rodzajDok = 1;
		d.typDokumentu = TypDokumentu.SFV;
		// dodajDokument returns both the numeric ID and the guid, and the bonus line below needs
		// both to be tied to the document.
		PrimaryKey pk = db.dodajDokument(d, 0);
		Pozycja b = new Pozycja();
		b.idDokumentu = pk.pkLong.intValue();
		b.GUIDDokumentu = pk.pkGuid;
		b.idTowaru = 2;
		b.ilosc = 3;
		b.cenaNetto = 0.1;
		// Bonus line for good 2 with quantity 3; the export must show it as
		// <IDTowaru>2</IDTowaru><Ilosc>3.0</Ilosc>, the quantity written as a decimal.
		db.dodajBonus(b);
		Slownik kp = new Slownik();
		kp.Symbol = "KP/7/TEST";
		// The KP symbol set with the document number must come back as
		// <NumerKP>KP/7/TEST</NumerKP> in the order's VPozKP part.
		db.edytujDokumentNumer(pk.pkLong, "FV/7/TEST", null, kp, null, null);
		// The order action of SynchronizacjaTest's visit is closed with this document's ID,
		// linking the document to the visit before the sync.
		db.edytujAkcje(SynchronizacjaTest.AKCJA_ZAMOWIENIE, pk.pkLong, StanAkcji.ZAMKNIETA.getCode(), null, new Date());
		// a step of the survey action with its photo, the visit report, a document number drawn
		PHKrokAkcji krok = new PHKrokAkcji();
		krok.Dane = "tak";
		krok.Etykieta = "Witryna";
		obraz("krok.jpg");
		// The step's photo is referred to by the bare name obraz wrote; the export must then
		// include a PHKrokAkcjiPlik entry besides the step.
		krok.ZdjeciePath = "krok.jpg";
		db.setKrokAkcji(SynchronizacjaTest.AKCJA_ANKIETA, krok);
		db.zapiszWizytaRaport(ZADANIE, new Date(), new Date());
		// Drawing a document number leaves a PHPodLicznik row, which must be sent as
		// PODLICZNIK_SYNC with prefix FV/ and then leave no row at 100.
		db.getLicznik(1, new Date(), 0);
		// the approved route plan of tomorrow
		PrimaryKey dzien = db.dodajRoutePlanDzien(new Date(System.currentTimeMillis() + 86400000L));
		db.dodajRoutePlanDzienKontrahent(dzien, "2", RodzajZadania.WIZYTA.getCode());
		// The day is set to approved; the export must carry it under its own guid together with
		// customer 2 added above.
		db.updatePHRPDzienStan(dzien.pkGuid, StanZadania.PLANZATWIERDZONY.getCode());
		// a stock report, an oil change, promotional material handed over, a driver's authorisation
		db.dodajRaportStanow(new ArrayList<String>(Arrays.asList("1", "2")), "raport@firma.example");
		SamochodZdarzenie olej = new SamochodZdarzenie();
		olej.rejestracjaID = 1;
		olej.przebieg = 15000;
		// Mileage 15000 must arrive as <przebieg>15000</przebieg> in a WYMIANA_OLEJU entry.
		db.dodajWymiane(olej, RodzajZadania.WYMIANA_OLEJU);
		db.dodajRozliczenieMatPromo(1, 1, 2, "", "matpromo0001");
		UpowaznienieDoNaleznosci u = new UpowaznienieDoNaleznosci();
		u.IDPlatnosci = 1;
		u.IDKontrahenta = 1;
		// The value 50 is expected back as <wartosc>50.0</wartosc>.
		u.WartoscUpowaznienia = 50;
		// Remarks holding &, < and > test XML escaping: they must arrive as &amp;, &lt; and &gt;.
		u.Uwagi = "Piwo & wino <promocja>";
		db.dodajUpowaznienieDoNaleznosci(u);

		int od = Dane.serwer.getOdebrane().size();
		sync();
		String xml = odebrane(od);
		assertTrue(xml, xml.contains("<Stan>5</Stan>") && xml.contains("<IDTowaru>2</IDTowaru><Ilosc>3.0</Ilosc>"));
		assertTrue(xml, xml.contains("<VPozKP><Wartosc>") && xml.contains("<NumerKP>KP/7/TEST</NumerKP>"));
		assertTrue(xml, xml.contains("TypObiektu=\"PHKrokAkcji\"") && xml.contains("GUIDAkcji=\"" + SynchronizacjaTest.AKCJA_ANKIETA + "\""));
		assertTrue(xml, xml.contains("TypObiektu=\"PHKrokAkcjiPlik\""));
		assertTrue(xml, xml.contains("TypObiektu=\"PHWizytaRaport\"") && xml.contains("<guidZadania>" + ZADANIE + "</guidZadania>"));
		assertTrue(xml, xml.contains("TypObiektu=\"PODLICZNIK_SYNC\"") && xml.contains("<prefix>FV/</prefix>"));
		assertTrue(xml, xml.contains("IdObiektu=\"" + dzien.pkGuid + "\" TypObiektu=\"PHRPDzien_SYNC\"") && xml.contains("<idkontrahenta>2</idkontrahenta>"));
		assertTrue(xml, xml.contains("TypObiektu=\"RAPORTSTANOW\"") && xml.contains("<Poz><idt>2</idt></Poz>"));
		assertTrue(xml, xml.contains("TypObiektu=\"WYMIANA_OLEJU\"") && xml.contains("<przebieg>15000</przebieg>"));
		assertTrue(xml, xml.contains("TypObiektu=\"MATPROMOROZLICZENIE\"") && xml.contains("<guid>matpromo0001</guid>"));
		assertTrue(xml, xml.contains("TypObiektu=\"PHPlatnoscKierowcy\"") && xml.contains("<wartosc>50.0</wartosc>"));
		assertTrue(xml, xml.contains("<uwagi>Piwo &amp; wino &lt;promocja&gt;</uwagi>"));
		// marked sent
		assertEquals(0, liczba("select count(*) from PHWizytaRaport where Stan = 100"));
		assertEquals(0, liczba("select count(*) from PHPodLicznik where StanSynchronizacji = 100"));
		assertEquals(0, liczba("select count(*) from PHRPDzien where StanSynchronizacji = 100"));
		assertEquals(0, liczba("select count(*) from PHStanRaportDok where StanSynchronizacji = 100"));
		assertEquals(0, liczba("select count(*) from PHWymianaOleju where StanSynchronizacji = 100"));
		assertEquals(0, liczba("select count(*) from PHMaterialPromocyjny where StanSynchronizacji = 100"));
		assertEquals(0, liczba("select count(*) from PHPlatnoscKierowcy where Stan = 100"));
	}

	/** Runs the main looper (the services' timers and handlers) until the LOKALIZACJA syncs started have ended. */
	static void czekajNaSynchronizacje(Application app, int ile) throws Exception {
		// Each finished sync is counted by the broadcasts whose action is the ssyncActionWakeUp
		// string.
		String koniec = app.getString(R.string.ssyncActionWakeUp);
		long limit = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < limit) {
			shadowOf(Looper.getMainLooper()).idle();
			int n = 0;
			// getBroadcastIntents holds every broadcast sent since the app started, so n is a
			// running total: a second wait in the same test must ask for 2, not 1.
			for (Intent i : shadowOf(app).getBroadcastIntents())
				n += koniec.equals(i.getAction()) ? 1 : 0;
			if (n >= ile)
				return;
			// The short sleep lets work running off the main looper go on between idles; after 30
			// s without enough broadcasts the wait fails with an AssertionError.
			Thread.sleep(50);
		}
		throw new AssertionError("LOKALIZACJA sync did not end");
	}

	@Test
	public void lokalizacjeIdaSynchronizacjaSGPSSync() throws Exception {
		Dane.zsynchronizuj();
		Application app = RuntimeEnvironment.getApplication();
		// Fine location is granted before SGPS is built, so its location updates are allowed.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// a GPS reading recorded by SGPS
		Intent gps = new Intent(app, SGPS.class);
		gps.putExtra("PHID", 1);
		// create() then startCommand(0, 1) runs the service's start with no flags, start id 1 and
		// the PHID extra.
		Robolectric.buildService(SGPS.class, gps).create().startCommand(0, 1);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(52.25);
		l.setLongitude(21.0);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		// The simulated GPS fix at 52.25, 21.0 goes to the listeners registered with the shadow
		// LocationManager; idling the main looper delivers it, after which exactly one unconfirmed
		// PHLokalizacja row must exist.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, liczba("select count(*) from PHLokalizacja where Potwierdzony = 0"));

		// SGPSSync's timer starts the LOKALIZACJA sync every "okres" minutes
		Intent i = new Intent(app, SGPSSync.class);
		i.putExtra("PHID", 1);
		// With a period of one minute, advancing the main looper's clock by one minute reaches the
		// first run.
		i.putExtra("okres", 1);
		SGPSSync serwis = Robolectric.buildService(SGPSSync.class, i).create().startCommand(0, 1).get();
		int od = Dane.serwer.getOdebrane().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		czekajNaSynchronizacje(app, 1);
		String xml = odebrane(od);
		assertTrue(xml, xml.contains("TypObiektu=\"PHLokalizacja\"") && xml.contains("<szerokosc>52.25</szerokosc>"));
		// After the sync no row is left at Potwierdzony = 0, and the request carried the latitude
		// as <szerokosc>52.25</szerokosc>.
		assertEquals(0, liczba("select count(*) from PHLokalizacja where Potwierdzony = 0"));

		// the next run has nothing to send
		od = Dane.serwer.getOdebrane().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// Because the broadcast count is cumulative, 2 means the second run has ended; the
		// unchanged request count then shows it sent nothing.
		czekajNaSynchronizacje(app, 2);
		assertEquals(od, Dane.serwer.getOdebrane().size());
		// Ends the service this test started.
		serwis.onDestroy();
	}
}
