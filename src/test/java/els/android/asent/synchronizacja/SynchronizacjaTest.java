/*
 * Drives whole synchronisations against a SerwerSynchronizacji started per test on a free local
 * port with the data under stubs/serwer/dane. Each test checks both what the server recorded and
 * what the local database holds afterwards. instalacja prepares a fresh install pointed at that
 * server. synchronizuj runs SynchronizacjaProgressThread directly and collects the MessageParam
 * codes its handler receives, while the screen tests build AZadania or ASynchronizacja and poll
 * until a dialog, a finish or a filled cache appears. Handlers post to the main looper, so every
 * wait loop idles it repeatedly, sleeps briefly and gives up after a time limit. EksportTest also
 * uses the AKCJA constants.
 */
package els.android.asent.synchronizacja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import els.android.asent.Dane;
import els.android.asent.R;
import els.android.asent.Activity.ASynchronizacja;
import els.android.asent.Activity.AZadania;
import els.android.asent.Activity.SynchronizacjaPrezenterProgressThread;
import els.android.asent.Activity.SynchronizacjaProgressThread;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.TypDokumentu;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.PrimaryKey;
import els.android.asent.Helper.Splata;
import els.android.asent.Service.SImportSync;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import serwer.SerwerSynchronizacji;

/**
 * Synchronisation against the server's stand-in (stubs/serwer), started here on a free port: the sync from the main
 * screen, the sending of a document, a cash receipt and a survey, a report, the presenter files, the periodic import,
 * and the sync screen's retry, new-version and authorisation paths.
 */
@RunWith(RobolectricTestRunner.class)
public class SynchronizacjaTest {

	// guids of the stand-in's data (PHZadanie.txt, PHAkcja.txt): the first visit and its actions
	static final String AKCJA_ZAMOWIENIE = "b1c2d3e4-0000-4000-8000-000000000001";
	static final String AKCJA_WINDYKACJA = "b1c2d3e4-0000-4000-8000-000000000002";
	static final String AKCJA_ANKIETA = "b1c2d3e4-0000-4000-8000-000000000003";

	/**
	 * Server of the running test: instalacja starts it, the no-network test stops and replaces it,
	 * and koniec stops whichever one is current.
	 */
	SerwerSynchronizacji serwer;

	@After
	public void koniec() {
		// Skips the stop when no server was assigned.
		if (serwer != null)
			serwer.stop();
	}

	/** Fresh install, the stand-in started, the endpoint and representative 1 set; no sync yet. */
	void instalacja() throws Exception {
		Dane.nowaInstalacja();
		// Port 0 lets the server pick a free port, read back with getPort; each call makes a new
		// temporary directory for it.
		serwer = SerwerSynchronizacji.start(0, new File("stubs/serwer/dane"), Files.createTempDirectory("serwer").toFile());
		DataBase.Instance().setKonfiguracjaEndpoint("127.0.0.1", serwer.getPort());
		// Representative ID 1 is set here; the authorisation test later switches to 77 to reach
		// the refusal path.
		DataBase.Instance().setKonfiguracjaID(1);
	}

	/**
	 * Same count helper as in EksportTest, meant for count(*) queries that always give one row.
	 */
	static int liczba(String sql) {
		Cursor c = DataBase.Instance().getDataBase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Runs the main looper (and its delayed tasks) until the dialog of that tag shows; gives its message. */
	static String dialog(android.support.v4.app.FragmentActivity a, String tag) throws Exception {
		// Polls for up to 60 s: each pass runs pending main-looper work, looks the fragment up by
		// tag and returns its "message" argument; the sleep between passes lets the background
		// sync go on.
		long koniec = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < koniec) {
			shadowOf(Looper.getMainLooper()).idle();
			Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
			if (f != null)
				return f.getArguments().getString("message");
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + tag);
	}

	static String odebrane(SerwerSynchronizacji s) {
		// Joins every request the server has recorded since it started, with no snapshot offset.
		return String.join("\n", s.getOdebrane());
	}

	@Test
	public void synchronizacjaZEkranuGlownego() throws Exception {
		instalacja();
		// With the required-sync flag set to 1, AZadania must open ASynchronizacja at once with
		// the reset extra set to RESET.
		DataBase.Instance().setKoniecznaSynchronizacjaFlag(1);
		AZadania zadania = Robolectric.buildActivity(AZadania.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(zadania).getNextStartedActivity();
		assertEquals(ASynchronizacja.class.getName(), i.getComponent().getClassName());
		assertEquals(RodzajSynchronizacji.RESET.getCode(), i.getIntExtra("reset", 0));

		// The captured intent is reused to build the sync screen, so it runs the reset it was
		// asked for.
		ASynchronizacja sync = Robolectric.buildActivity(ASynchronizacja.class, i).setup().get();
		String podsumowanie = dialog(sync, "SYNCHRONIZACJA_PODSUMOWANIE");
		assertTrue(podsumowanie, podsumowanie.contains("POWODZENIEM"));
		// The summary must report success and must not hold the trimmed text for no commands.
		assertFalse(podsumowanie, podsumowanie.contains(sync.getString(R.string.synchronizacja_wszystkie_polecenia_brak).trim()));
		// After the reset sync, getLastToken must no longer be empty.
		assertFalse(DataBase.Instance().getLastToken().equals(""));
		sync.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sync.isFinishing());
		// The finished screen's result is handed back to AZadania as if the system delivered it,
		// so AZadania goes on after the completed sync.
		shadowOf(zadania).receiveResult(i, Activity.RESULT_OK, shadowOf(sync).getResultIntent());

		long koniec = System.currentTimeMillis() + 20000;
		// The goods cache fills after the result, so this loop advances the clock 200 ms per pass
		// for up to 20 s until it is set.
		while ((Wlasciwosci.Instance().getWszystkieTowary() == null || Wlasciwosci.Instance().getWszystkieTowary().towaryWszystkie == null)
				&& System.currentTimeMillis() < koniec) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(50);
		}
		// today's visits of the stand-in on the task list, its goods in the goods cache
		ListView lista = (ListView) zadania.findViewById(R.id.zadania_tlv);
		// At least three task rows and at least six goods are expected from the server's data.
		assertTrue(lista.getAdapter().getCount() >= 3);
		assertTrue(Wlasciwosci.Instance().getWszystkieTowary().towaryWszystkie.size() >= 6);
	}

	@Test
	public void dokumentKPIAnkietaDocierajaDoSerwera() throws Exception {
		instalacja();
		// A reset with version 1.0 loads the server's data, including the first visit whose action
		// guids are used below.
		List<Integer> kody = synchronizuj(RodzajSynchronizacji.RESET.getCode(), "1.0", null);
		assertFalse(kody.toString(), kody.contains(MessageParam.ARG1_SYNC_ERROR.getCode()));
		DataBase db = DataBase.Instance();

		// an order closed on the first visit
		Dokument d = new Dokument();
		d.idOdbiorcy = 1;
		d.data = new Date();
		d.dataRealizacji = d.data;
		d.rodzajAkcji = RodzajAkcji.ZAMOWIENIE.getCode();
		d.rodzajDok = 1;
		d.typDokumentu = TypDokumentu.SFV;
		PrimaryKey pk = db.dodajDokument(d, 0);
		Pozycja p = new Pozycja();
		p.idDokumentu = pk.pkLong.intValue();
		p.GUIDDokumentu = pk.pkGuid;
		p.idTowaru = 1;
		p.ilosc = 10;
		p.cenaNetto = 1.2;
		// The line is self-consistent: 10 × 1.2 = 12 net and 10 × 1.48 = 14.8 gross.
		p.cenaBrutto = 1.48;
		p.wartoscNetto = 12;
		p.wartoscBrutto = 14.8;
		db.dodajPozycje(p);
		// Closing the order action with the document's ID ties the document to the visit.
		db.edytujAkcje(AKCJA_ZAMOWIENIE, pk.pkLong, StanAkcji.ZAMKNIETA.getCode(), null, new Date());
		// a cash receipt on the collection action
		Splata s = new Splata();
		s.id = 1;
		s.splata = 100;
		s.opis = "FV/10/HIST";
		ArrayList<Splata> splaty = new ArrayList<Splata>();
		splaty.add(s);
		// One payment of 100 described FV/10/HIST; dodajDokumentKP returns the KP's ID, which then
		// closes the collection action.
		long idKP = db.dodajDokumentKP(new Date(), 1, "KP/1/TEST", splaty);
		db.edytujAkcje(AKCJA_WINDYKACJA, idKP, StanAkcji.ZAMKNIETA.getCode(), null, new Date());
		// a survey approved on the survey action
		int idAnkiety = db.dodajAnkiete(1, 1);
		// The survey is tied to the survey action and then approved; the export must carry it with
		// that action's guid in <guidAkcji>.
		db.edytujAnkiete(idAnkiety, AKCJA_ANKIETA);
		db.zatwierdzAnkiete(AKCJA_ANKIETA);

		// the periodic send of orders, cash receipts and surveys
		kody = synchronizuj(RodzajSynchronizacji.ZAMOWIENIA_KP_ANKIETY.getCode(), "", null);
		assertFalse(kody.toString(), kody.contains(MessageParam.ARG1_SYNC_ERROR.getCode()));
		String xml = odebrane(serwer);
		assertTrue(xml, xml.contains("TypObiektu=\"Zamowienie\"") && xml.contains("<guid>" + pk.pkGuid + "</guid>"));
		assertTrue(xml, xml.contains("TypObiektu=\"PHDokKP_SYNC\"") && xml.contains("numer=\"KP/1/TEST\""));
		assertTrue(xml, xml.contains("TypObiektu=\"ANKIETA\"") && xml.contains("<guidAkcji>" + AKCJA_ANKIETA + "</guidAkcji>"));
		// The order and collection actions are the two closed above; exactly two actions must be
		// flagged Wyslana = 1 after their objects are sent.
		assertEquals(2, liczba("select count(*) from PHAkcja where Wyslana = 1"));
		assertEquals(0, liczba("select count(*) from PHANAnkieta where StanSynchronizacji = 100"));

		// a normal sync sends the changed visit with its actions; nothing is sent twice
		int ile = serwer.getOdebrane().size();
		kody = synchronizuj(RodzajSynchronizacji.ZWYKLA.getCode(), "1.0", null);
		assertFalse(kody.toString(), kody.contains(MessageParam.ARG1_SYNC_ERROR.getCode()));
		xml = String.join("\n", serwer.getOdebrane().subList(ile, serwer.getOdebrane().size()));
		assertTrue(xml, xml.contains("TypObiektu=\"PHZadanie\"") && xml.contains("guid=\"" + AKCJA_ZAMOWIENIE + "\""));
		assertFalse(xml, xml.contains("TypObiektu=\"Zamowienie\""));
		assertEquals(0, liczba("select count(*) from PHZadanie where StanSynchronizacji = 100"));
		// The server's last message for the sync must be "ok".
		assertEquals("ok", DataBase.Instance().getKomunikatSynchronizacja());

		// the server's sales history of the good holds the order sent
		kody = synchronizuj(RodzajSynchronizacji.POBRANIERAPORTU.getCode(), "", "PHRapTowarHistoria");
		assertFalse(kody.toString(), kody.contains(MessageParam.ARG1_SYNC_ERROR.getCode()));
		Cursor c = DataBase.Instance().getDaneRaportu("");
		boolean jest = false;
		for (boolean w = c.moveToFirst(); w; w = c.moveToNext())
			jest |= Double.parseDouble(c.getString(c.getColumnIndex("ilosc"))) == 10;
		c.close();
		assertTrue(jest);

		// a reset brings back the visit's state as sent, the order still linked to its action
		synchronizuj(RodzajSynchronizacji.RESET.getCode(), "1.0", null);
		// After a reset reloads the server's state, the order action must still hold the
		// document's ID and Wyslana = 1.
		assertEquals(1, liczba("select count(*) from PHAkcja where GUID = '" + AKCJA_ZAMOWIENIE + "' and IDObiektu = " + pk.pkLong + " and Wyslana = 1"));
	}

	@Test
	public void plikiPrezenteraIImportOkresowy() throws Exception {
		instalacja();
		synchronizuj(RodzajSynchronizacji.RESET.getCode(), "1.0", null);

		// presenter and photo files into <external storage>/AsentPREZENTER, goods with a photo marked
		final List<Integer> kody = new ArrayList<Integer>();
		// Codes are recorded on the main looper, so they appear only while czekaj idles it.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				kody.add(msg.arg1);
			}
		};
		SynchronizacjaPrezenterProgressThread t = new SynchronizacjaPrezenterProgressThread(RuntimeEnvironment.getApplication(), h,
				DataBase.Instance(), 1);
		t.start();
		czekaj(t);
		assertTrue(kody.toString(), kody.contains(MessageParam.ARG1_SYNC_END.getCode()));
		File folder = new File(Environment.getExternalStorageDirectory(), "AsentPREZENTER");
		// Every file in the server's prezenter folder must now exist under the same name in
		// AsentPREZENTER.
		for (File f : new File("stubs/serwer/dane/prezenter").listFiles())
			assertTrue(f.getName(), new File(folder, f.getName()).isFile());
		// Good 1 must be flagged as having a photo after the presenter sync.
		assertTrue(DataBase.Instance().getTowarZdjecie(1));

		// the periodic import: stock every second; it runs, ends and acknowledges its command
		String token = DataBase.Instance().synchroPartedTabeli("PHStanMagazynowy");
		HashMap<Integer, Integer> okresy = new HashMap<Integer, Integer>();
		// Key 1 maps to STANY; the map reaches the service inside a Bundle under "phku".
		okresy.put(1, RodzajSynchronizacji.STANY.getCode());
		Bundle b = new Bundle();
		b.putSerializable("phku", okresy);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SImportSync.class);
		i.putExtra("PHID", 1);
		i.putExtra("PHKU", b);
		SImportSync serwis = Robolectric.buildService(SImportSync.class, i).create().startCommand(0, 1).get();
		long koniec = System.currentTimeMillis() + 30000;
		// Each pass advances the clock 500 ms so the service's timed work can run, for up to 30 s,
		// until the token differs.
		while (DataBase.Instance().synchroPartedTabeli("PHStanMagazynowy").equals(token) && System.currentTimeMillis() < koniec) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
		}
		assertFalse(DataBase.Instance().synchroPartedTabeli("PHStanMagazynowy").equals(token));
		serwis.onDestroy();
	}

	@Test
	public void ekranSynchronizacjiBrakSieciWersjaAutoryzacja() throws Exception {
		instalacja();
		// no server: the retry dialog
		serwer.stop();
		ASynchronizacja a = ekranSynchronizacji(RodzajSynchronizacji.ZWYKLA.getCode(), "");
		assertEquals(a.getString(R.string.synchronizacja_msgBlad), dialog(a, "SYNCHRONIZACJA_BLAD"));

		// the server expects another version: the screen ends with it
		serwer = SerwerSynchronizacji.start(0, new File("stubs/serwer/dane"), Files.createTempDirectory("serwer").toFile());
		DataBase.Instance().setKonfiguracjaEndpoint("127.0.0.1", serwer.getPort());
		// Checking version 0.9 makes the screen finish and return the server's version, which is
		// stored locally, in the aktualizacja extra.
		ASynchronizacja b = ekranSynchronizacji(RodzajSynchronizacji.RESET.getCode(), "0.9");
		long koniec = System.currentTimeMillis() + 60000;
		while (!b.isFinishing() && System.currentTimeMillis() < koniec) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(b.isFinishing());
		String wersja = DataBase.Instance().getWersjaSerwisu();
		assertFalse(wersja.equals(""));
		assertEquals(wersja, shadowOf(b).getResultIntent().getStringExtra("aktualizacja"));

		// an unknown representative: the authorisation dialog
		DataBase.Instance().setKonfiguracjaID(77);
		ASynchronizacja c = ekranSynchronizacji(RodzajSynchronizacji.ZWYKLA.getCode(), "");
		assertEquals(c.getString(R.string.synchronizacja_msgAuth), dialog(c, "SYNCHRONIZACJA_BLAD"));
	}

	/**
	 * Builds ASynchronizacja with the reset extra holding a RodzajSynchronizacji code and
	 * checkVersion holding the version to compare.
	 */
	static ASynchronizacja ekranSynchronizacji(int reset, String wersja) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ASynchronizacja.class);
		i.putExtra("reset", reset);
		i.putExtra("checkVersion", wersja);
		return Robolectric.buildActivity(ASynchronizacja.class, i).setup().get();
	}

	/** One synchronisation of the kind to its end (raport: the report procedure); gives the MessageParam codes. */
	static List<Integer> synchronizuj(int rodzaj, String wersja, String raport) throws Exception {
		// Codes arrive through a main-looper handler, so they are recorded only while czekaj idles
		// the looper.
		final List<Integer> kody = new ArrayList<Integer>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				kody.add(msg.arg1);
			}
		};
		SynchronizacjaProgressThread t = new SynchronizacjaProgressThread(RuntimeEnvironment.getApplication(), h, DataBase.Instance(),
				Wlasciwosci.Instance().getWybranyHandlowiecID(), rodzaj, wersja, "", 0);
		// Only a report sync gets setParams before start: the procedure name, two zero values and
		// "1".
		if (raport != null)
			t.setParams(raport, 0L, 0L, "1");
		t.start();
		czekaj(t);
		// The last code delivered must be SYNC_END, so a sync that stopped early or ran past the
		// wait's limit fails here.
		assertEquals(MessageParam.ARG1_SYNC_END.getCode(), (int) kody.get(kody.size() - 1));
		return kody;
	}

	/**
	 * Waits up to 60 s for the thread, idling the main looper every 20 ms so its messages are
	 * handled; a timeout does not fail here, so the caller's checks must catch it.
	 */
	static void czekaj(Thread t) throws Exception {
		long koniec = System.currentTimeMillis() + 60000;
		while (t.isAlive() && System.currentTimeMillis() < koniec) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle delivers messages posted just before the thread ended.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
