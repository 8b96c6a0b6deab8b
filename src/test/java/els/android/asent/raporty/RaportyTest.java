/*
 * Tests the report chooser opened by the drawer's "Raporty" item and each report it leads to,
 * working on the synced database through Robolectric. Each test starts with a new chooser. otworz
 * taps a tile by report ID via Ekran.kafel, checks which screen the tile started and builds that
 * screen. Some tests first add rows straight through DataBase (a KP document, an order of today,
 * notes, a photo), using helpers that fill them as the app's own screens do. They then read list
 * adapters, totals, dialogs and started intents. Text filters are debounced, so after typing the
 * tests run the main looper's clock with czekaj before checking.
 */
package els.android.asent.raporty;

import static els.android.asent.raporty.Ekran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.APodgladHistoriaDokument;
import els.android.asent.Activity.APodgladHistoriaKP;
import els.android.asent.Activity.ASzczegolyTowaruNWPB;
import els.android.asent.Activity.AWyborDaty;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityReport.*;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Splata;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's "Raporty": the report chooser and every report it opens. */
@RunWith(RobolectricTestRunner.class)
public class RaportyTest {

	/**
	 * The chooser built in przygotuj; kafel taps its tiles and reads the screen they start from
	 * its shadow.
	 */
	private AWyborRaportu wybor;

	@Before
	public void przygotuj() throws Exception {
		Dane.zsynchronizuj();
		// The drawer item must open the chooser; otherwise every test stops here.
		Intent i = zSzuflady("Raporty");
		assertEquals(AWyborRaportu.class.getName(), i.getComponent().getClassName());
		wybor = Robolectric.buildActivity(AWyborRaportu.class, i).setup().get();
	}

	/**
	 * kafel gives null when no tile has that ID or the tap starts nothing, and the test then fails
	 * on getComponent.
	 */
	private <T extends Activity> T otworz(Class<T> klasa, int kafel) {
		Intent i = kafel(wybor, kafel);
		assertEquals(klasa.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(klasa, i).setup().get();
	}

	/** The chooser shows the built-in reports and the server's top-level ones; a report not yet made only says so. */
	@Test
	public void wyborRaportu() {
		ListView lv = (ListView) wybor.findViewById(R.id.wyborRaportu_lv);
		// Seven rows of built-in reports and one for the server's top-level report, which the test
		// expects at index 7.
		assertEquals(7 + 1, lv.getAdapter().getCount());
		assertEquals("Sprzedaż wg kontrahentów", ((els.android.asent.Helper.RaportLayout) lv.getAdapter().getItem(7)).Symbol1);
		// Tile -10 starts no screen and only shows the "w przygotowaniu" toast.
		assertNull(kafel(wybor, -10));
		assertEquals("w przygotowaniu", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wynikiDnia() {
		ArrayList<Splata> splaty = new ArrayList<>();
		Splata s = new Splata();
		s.id = 1;
		s.splata = 50.5;
		s.opis = "FV/10/HIST";
		splaty.add(s);
		// A KP document of today for customer 1, with one payment of 50.5 against FV/10/HIST.
		DataBase.Instance().dodajDokumentKP(new Date(), 1, "KP/1", splaty);
		zamowienieDzis(1, 0);

		AWynikiDnia w = otworz(AWynikiDnia.class, -2);
		ListView lv = (ListView) w.findViewById(R.id.wynikiDnia_lv);
		assertEquals("1", wartosc(lv, "Zamówienia"));
		// The KP total of 50.5 is shown with a decimal comma and two places, as "50,50".
		assertEquals("50,50", wartosc(lv, "KP"));
	}

	/** A screen's Help item opens the help page at that screen's chapter. */
	@Test
	public void pomoc() throws Exception {
		AWynikiDnia w = otworz(AWynikiDnia.class, -2);
		shadowOf(w).clickMenuItem(R.id.wynikiDnia_miHelp);
		Intent i = shadowOf(w).getNextStartedActivity();
		assertEquals(els.android.asent.Activity.APomoc.class.getName(), i.getComponent().getClassName());
		els.android.asent.Activity.APomoc p = Robolectric.buildActivity(els.android.asent.Activity.APomoc.class, i).setup().get();
		android.webkit.WebView wv = (android.webkit.WebView) p.findViewById(R.id.pomoc_webView);
		String url = shadowOf(wv).getLastLoadedUrl();
		// The URL must end at this screen's chapter anchor.
		assertTrue(url, url.endsWith("#_TocWynikiDnia"));
		// Read from the source tree relative to the working directory, to prove the anchor named
		// in the URL exists in the help page.
		String strona = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/assets/ASENT_help.html")), "UTF-8");
		assertTrue(strona.contains("\"_TocWynikiDnia\""));
	}

	/**
	 * Finds the row whose Symbol is the label and returns its Nazwa. With no match it returns
	 * null, so the calling assertion fails and shows the expected value.
	 */
	private static String wartosc(ListView lv, String etykieta) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Slownik s = (Slownik) lv.getAdapter().getItem(i);
			if (s.Symbol.equals(etykieta))
				return s.Nazwa;
		}
		return null;
	}

	/** A closed order of today, made as the order screen stores it. */
	private static int zamowienieDzis(int idKontrahenta, int pochodzenie) {
		Dokument d = new Dokument();
		d.idOdbiorcy = idKontrahenta;
		d.rodzajAkcji = els.android.asent.Helper.Enum.RodzajAkcji.ZAMOWIENIE.getCode();
		d.numer = "ZO/1/DZIS";
		// Stores the order with 0 as the second argument; the key it returns is the document ID
		// the preview intents carry.
		int id = DataBase.Instance().dodajDokument(d, 0).pkLong.intValue();
		// Marks the order as closed.
		DataBase.Instance().edytujDokumentZamkniety(id, 1);
		return id;
	}

	/** Server rows over a chosen period, the text filter, and the drill-down into the child report of a row. */
	@Test
	public void raportDynamiczny() throws Exception {
		// Tile 1, the server report, first opens the date picker; the report starts only after the
		// picker's result.
		Intent daty = kafel(wybor, 1);
		assertEquals(AWyborDaty.class.getName(), daty.getComponent().getClassName());
		Intent wynik = new Intent();
		wynik.putExtra("okres", true);
		// Thirty days in milliseconds is 30 × 24 × 3600 × 1000 = 2 592 000 000, above the int
		// range, hence the long 30L.
		wynik.putExtra("okresOd", System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
		wynik.putExtra("okresDo", System.currentTimeMillis());
		wynik.putExtra("filtrDatTytul", "ostatnie 30 dni");
		shadowOf(wybor).receiveResult(daty, Activity.RESULT_OK, wynik);
		Intent i = shadowOf(wybor).getNextStartedActivity();
		ADynamiczny raport = Robolectric.buildActivity(ADynamiczny.class, i).setup().get();
		ListView lv = (ListView) raport.findViewById(R.id.raportdynamiczny_lv);
		// Rows come from the sync server off the main thread. wierszy leaves out header and footer
		// rows, and the test waits up to 20 s for both rows.
		assertTrue(czekajNa(() -> wierszy(lv) == 2));
		assertEquals("ostatnie 30 dni", ((TextView) raport.findViewById(R.id.raportdynamiczny_info)).getText().toString());

		((TextView) raport.findViewById(R.id.raportdynamiczny_filtr)).setText("K002");
		// 600 ms of looper time lets the debounced filter apply.
		czekaj(600);
		assertEquals(1, wierszy(lv));
		@SuppressWarnings("unchecked")
		ArrayList<String> k002 = (ArrayList<String>) lv.getAdapter().getItem(0);
		assertTrue(k002.contains("K002"));

		wiersz(lv, 0);
		Intent podrzedny = shadowOf(raport).getNextStartedActivity();
		// The tapped row opens child report 4, carrying the parent row's data ID "2".
		assertEquals(4, podrzedny.getIntExtra("idRaportu", 0));
		assertEquals("2", podrzedny.getStringExtra("idDanychNadrzednego"));
		ADynamiczny dziecko = Robolectric.buildActivity(ADynamiczny.class, podrzedny).setup().get();
		ListView lv2 = (ListView) dziecko.findViewById(R.id.raportdynamiczny_lv);
		assertTrue(czekajNa(() -> wierszy(lv2) == 1));
		// Columns 2 to 5 (subList's end index 6 is exclusive) of the child's only row must equal
		// those of the parent's row.
		assertEquals(k002.subList(2, 6), ((ArrayList<?>) lv2.getAdapter().getItem(0)).subList(2, 6));
	}

	/** Without the server the report says so and lets the user go (the progress dialog is gone). */
	@Test
	public void raportDynamicznyBezSerwera() throws Exception {
		// Without its server the report's request fails.
		Dane.serwer.stop();
		Intent i = new Intent(wybor, ADynamiczny.class);
		i.putExtra("idRaportu", 4);
		ADynamiczny raport = Robolectric.buildActivity(ADynamiczny.class, i).setup().get();
		// The latest dialog must be the progress dialog shown while the report loads; any other
		// dialog would fail the cast.
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(czekajNa(() -> !pd.isShowing()));
		// Some toast must have told the user about the failure, and the list stays empty.
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(0, wierszy((ListView) raport.findViewById(R.id.raportdynamiczny_lv)));
	}

	/** Unpaid documents of all customers with totals; the overdue-days filter, a wrong number counting as none. */
	@Test
	public void naleznosci() {
		AFNaleznosci a = otworz(AFNaleznosci.class, -4);
		ListView lv = (ListView) a.findViewById(R.id.naleznosci_lv);
		assertEquals(3, lv.getAdapter().getCount());
		// The total of all unpaid documents and of the overdue ones, as the synced data gives
		// them.
		assertEquals("394,40", ((TextView) a.findViewById(R.id.naleznosci_txtSuma)).getText().toString());
		assertEquals("120,00", ((TextView) a.findViewById(R.id.naleznosci_txtSumaPrzeterminowane)).getText().toString());

		shadowOf(a).clickMenuItem(R.id.fnaleznosci_miDniPrzeterminowania);
		przycisk(a, "FNALEZNOSCI_DNI_PRZETERMINOWANIA", "10", R.id.buttonYes);
		// With the 10-day filter only one document remains, and the total shrinks to the overdue
		// 120,00.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("120,00", ((TextView) a.findViewById(R.id.naleznosci_txtSuma)).getText().toString());

		shadowOf(a).clickMenuItem(R.id.fnaleznosci_miDniPrzeterminowania);
		// Text that is not a number counts as no filter, so all three documents come back.
		przycisk(a, "FNALEZNOSCI_DNI_PRZETERMINOWANIA", "dziesięć", R.id.buttonYes);
		assertEquals(3, lv.getAdapter().getCount());
	}

	/** Stock of the warehouse, the text, in-stock and producer filters, the totals, a product's details, the stock report by e-mail. */
	@Test
	public void stanyMagazynowe() {
		AFStanyMagazynowe a = otworz(AFStanyMagazynowe.class, -1);
		ListView lv = (ListView) a.findViewById(R.id.stany_magazynowe_list);
		assertTrue(lv.getAdapter().getCount() > 1);

		((TextView) a.findViewById(R.id.stany_magazynowe_filtr)).setText("t001");
		czekaj(800);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("1", ((TextView) a.findViewById(R.id.stany_magazynowe_filtr_liczbaPoz)).getText().toString());
		// The totals follow the filtered list: one position with a stock of 240,00.
		assertEquals("240,00", ((TextView) a.findViewById(R.id.stany_magazynowe_filtr_stan)).getText().toString());

		wiersz(lv, 0);
		Intent szczegoly = shadowOf(a).getNextStartedActivity();
		assertEquals(ASzczegolyTowaruNWPB.class.getName(), szczegoly.getComponent().getClassName());
		assertEquals(1, szczegoly.getIntExtra("idTowaru", 0));

		// only those in stock, then one producer's
		((TextView) a.findViewById(R.id.stany_magazynowe_filtr)).setText("");
		czekaj(800);
		// With the filter cleared T007 is listed; the in-stock item then hides it but keeps T003.
		assertTrue(symbole(lv).contains("T007"));
		shadowOf(a).clickMenuItem(R.id.astanymagazynowe_miNaStanie);
		assertTrue(symbole(lv).contains("T003"));
		assertFalse(symbole(lv).contains("T007"));
		shadowOf(a).clickMenuItem(R.id.astanymagazynowe_miProducent);
		// Row 0 of the producer dialog keeps T001, T002 and T009 and drops T003.
		wybierz(a, "STANMAGAZYNOWY_PRODUCENT", 0);
		assertTrue(symbole(lv).containsAll(java.util.Arrays.asList("T001", "T002", "T009")));
		assertFalse(symbole(lv).contains("T003"));

		// e-mail: nothing chosen is refused, then one product chosen goes out
		shadowOf(a).clickMenuItem(R.id.astanymagazynowe_miMultiselect);
		// The second tap of the e-mail item, made with no product checked, must show the refusal
		// dialog tagged NONE.
		shadowOf(a).clickMenuItem(R.id.astanymagazynowe_miMultiselect);
		assertNotNull(dialog(a, "NONE"));
		dialog(a, "NONE").dismiss();
		// Checks T001's row on a view taken from the adapter; symbole gives the position.
		lv.getAdapter().getView(symbole(lv).indexOf("T001"), null, lv).findViewById(R.id.stany_magazynowe_list_check).performClick();
		shadowOf(a).clickMenuItem(R.id.astanymagazynowe_miMultiselect);
		przycisk(a, "STANMAGAZYNOWY_EMAIL", "biuro@k001.example", R.id.buttonYes);
		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery(
				"select d.Email, p.IDTowaru from PHStanRaportDok d join PHStanRaportPoz p on p.IDDokumentu = d.ID", null);
		assertTrue(c.moveToFirst());
		// The stored Email column holds the typed address followed by a second one after ';'. The
		// report has a single position, product 1, and the screen closes once it is stored.
		assertEquals("biuro@k001.example;jan.kowalski@firma.example", c.getString(0));
		assertEquals(1, c.getInt(1));
		assertEquals(1, c.getCount());
		c.close();
		assertTrue(a.isFinishing());
	}

	/**
	 * Reads the symbol column of each row as soon as the item is fetched, since the returned
	 * Cursor may be the same object, moved to the next row by the next getItem.
	 */
	private static ArrayList<String> symbole(ListView lv) {
		ArrayList<String> lista = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) lv.getAdapter().getItem(i);
			lista.add(c.getString(c.getColumnIndex("symbol")));
		}
		return lista;
	}

	/** Documents of all customers on the day, the customer filter, and a document's preview. */
	@Test
	public void historiaDokumentow() {
		// The only order of the day belongs to customer 2; filtering on K001 later empties the
		// list.
		int id = zamowienieDzis(2, 0);
		AHistoriaRodzaj a = otworz(AHistoriaRodzaj.class, -5);
		ListView lv = (ListView) a.findViewById(R.id.historiaRodzaj_list_dokZamowienie);
		assertEquals(1, lv.getAdapter().getCount());
		wiersz(lv, 0);
		Intent podglad = shadowOf(a).getNextStartedActivity();
		assertEquals(APodgladHistoriaDokument.class.getName(), podglad.getComponent().getClassName());
		// The preview is started with the ID that zamowienieDzis returned.
		assertEquals(id, podglad.getIntExtra("idDokumentu", 0));

		((TextView) a.findViewById(R.id.historiaRodzaj_filtr)).setText("K001");
		czekaj(800);
		assertEquals(0, lv.getAdapter().getCount());
	}

	/** In the afternoon too, the period offered to the date picker is today from 00:00 to 23:59. */
	@Test
	public void dzienDoWyboruDat() {
		java.util.TimeZone strefa = java.util.TimeZone.getDefault();
		// Picks a whole-hour zone where the local time is 18:xx. At 10:xx UTC this gives (18 − 10
		// + 24) % 24 = 8, so UTC+8. At 02:xx UTC it gives 16, above 12, so 16 − 24 = −8, UTC−8,
		// still 18:xx locally. Offsets stay in the range −11 to +12.
		int przesuniecie = (18 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour() + 24) % 24;
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(przesuniecie > 12 ? przesuniecie - 24 : przesuniecie)));
		try {
			AHistoriaRodzaj a = otworz(AHistoriaRodzaj.class, -6);
			shadowOf(a).clickMenuItem(R.id.historiaRodzaj_miFiltrDat);
			Intent i = shadowOf(a).getNextStartedActivity();
			java.util.Calendar teraz = java.util.Calendar.getInstance(), od = java.util.Calendar.getInstance(), doo = java.util.Calendar.getInstance();
			od.setTimeInMillis(i.getLongExtra("okresOd", 0));
			doo.setTimeInMillis(i.getLongExtra("okresDo", 0));
			assertEquals(teraz.get(java.util.Calendar.DAY_OF_YEAR), od.get(java.util.Calendar.DAY_OF_YEAR));
			// The period must start at hour 0 of today, even though the test runs in the evening.
			assertEquals(0, od.get(java.util.Calendar.HOUR_OF_DAY));
			assertEquals(teraz.get(java.util.Calendar.DAY_OF_YEAR), doo.get(java.util.Calendar.DAY_OF_YEAR));
			assertEquals(23, doo.get(java.util.Calendar.HOUR_OF_DAY));
		} finally {
			// Restores the JVM-wide default zone for the tests that follow, even when an assertion
			// fails.
			java.util.TimeZone.setDefault(strefa);
		}
	}

	/** KP documents of the day, their positions, and a KP's preview. */
	@Test
	public void historiaKP() {
		ArrayList<Splata> splaty = new ArrayList<>();
		Splata s = new Splata();
		s.id = 3;
		s.splata = 89.9;
		s.opis = "FV/11/HIST";
		splaty.add(s);
		// A KP document of today for customer 2 with one payment against FV/11/HIST. Its long ID
		// is compared as an int with the preview's extra.
		long idKP = DataBase.Instance().dodajDokumentKP(new Date(), 2, "KP/2", splaty);
		AHistoriaRodzaj a = otworz(AHistoriaRodzaj.class, -6);
		ListView dok = (ListView) a.findViewById(R.id.historiaRodzaj_list_dokKP);
		assertEquals(1, dok.getAdapter().getCount());
		wiersz(dok, 0);
		Intent podglad = shadowOf(a).getNextStartedActivity();
		assertEquals(APodgladHistoriaKP.class.getName(), podglad.getComponent().getClassName());
		assertEquals((int) idKP, podglad.getIntExtra("idDokKP", 0));

		// Switches to positions by invoice; the single payment must appear with its invoice
		// number.
		shadowOf(a).clickMenuItem(R.id.historiaRodzaj_miPoFakturach);
		ListView poz = (ListView) a.findViewById(R.id.historiaRodzaj_list_pozKP);
		assertEquals(1, poz.getAdapter().getCount());
		Cursor c = (Cursor) poz.getAdapter().getItem(0);
		assertEquals("FV/11/HIST", c.getString(c.getColumnIndex("numerdok")));
	}

	/** Customers with the search, the weekday-template filter, a customer's details, and adding a customer. */
	@Test
	public void kontrahenci() {
		AKontrahenci a = otworz(AKontrahenci.class, -8);
		ListView lv = (ListView) a.findViewById(R.id.wyborKontrahenta_list);
		int wszyscy = lv.getAdapter().getCount();
		// The synced data holds at least four customers.
		assertTrue(wszyscy >= 4);

		shadowOf(a).clickMenuItem(R.id.akontrahenci_miSzukaj);
		((TextView) a.findViewById(R.id.wyborKontrahenta_filtr)).setText("beta");
		// This search's filter needs only 100 ms of looper time to apply.
		czekaj(100);
		assertEquals(1, lv.getAdapter().getCount());
		wiersz(lv, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(AKontrahentSzczegoly.class.getName(), i.getComponent().getClassName());
		AKontrahentSzczegoly s = Robolectric.buildActivity(AKontrahentSzczegoly.class, i).setup().get();
		assertEquals("K003", s.getTitle().toString());
		ListView dane = (ListView) s.findViewById(R.id.kontrahentSzczegoly_lv);
		// Row 2 of the customer's details shows the value that the synced data holds for K003.
		assertEquals("7770002222", ((Slownik) dane.getAdapter().getItem(2)).Nazwa);

		((TextView) a.findViewById(R.id.wyborKontrahenta_filtr)).setText("");
		czekaj(100);
		shadowOf(a).clickMenuItem(R.id.akontrahenci_miFiltrSzablonyDnia);
		// Row 3 of the weekday-template dialog leaves only K004.
		wybierz(a, "KONTRAHENCI_RAPORT_SZABLONY_DNIA_FILTROWANIE", 3);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("K004", ((Cursor) lv.getAdapter().getItem(0)).getString(((Cursor) lv.getAdapter().getItem(0)).getColumnIndex("symbol")));
	}

	/** A new customer: a required field left empty is refused, a filled form takes the next free ID the server gave. */
	@Test
	public void nowyKontrahent() {
		AKontrahenci a = otworz(AKontrahenci.class, -8);
		shadowOf(a).clickMenuItem(R.id.akontrahenci_miDodanieKontrahenta);
		Intent i = shadowOf(a).getNextStartedActivity();
		// The add item opens the edit screen with customer ID 0.
		assertEquals(0, i.getIntExtra("idKontrahenta", -1));
		els.android.asent.Activity.AEdycjaKontrahenta e = Robolectric.buildActivity(els.android.asent.Activity.AEdycjaKontrahenta.class, i).setup().get();
		// Fields are addressed by child position: child 1 takes the symbol and child 3 the name.
		android.view.ViewGroup pola = (android.view.ViewGroup) e.findViewById(R.id.edycjaKontrahenta_ll);
		((TextView) pola.getChildAt(1)).setText("K900");
		shadowOf(e).clickMenuItem(R.id.edycjaKontrahenta_miOK);
		// With the name empty, the required-field dialog must show and the screen must stay open.
		assertNotNull(dialog(e, "EDYCJAKONTRAHENTA_WYMAGANE"));
		assertFalse(e.isFinishing());

		((TextView) pola.getChildAt(3)).setText("Sklep Nowy");
		shadowOf(e).clickMenuItem(R.id.edycjaKontrahenta_miOK);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		int id = shadowOf(e).getResultIntent().getIntExtra("idKontrahenta", 0);
		// The new customer takes the ID handed out by the synced data, 9001.
		assertEquals(9001, id);
		assertEquals("Sklep Nowy", DataBase.Instance().getKontrahent(id).Nazwa);
		// Passes the edit result back so the list refreshes; lowercase "k900" must then find the
		// new customer.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		((TextView) a.findViewById(R.id.wyborKontrahenta_filtr)).setText("k900");
		czekaj(100);
		assertEquals(1, ((ListView) a.findViewById(R.id.wyborKontrahenta_list)).getAdapter().getCount());
	}

	/**
	 * Notes of all customers: counts, search by content, switching a note off (the list's old cursor is released),
	 * deleting one; the screen recreated (turned) with a search typed shows the whole list.
	 */
	@Test
	public void notatki() {
		notatka(1, "Zamówić mleko");
		notatka(2, "Oddzwonić w piątek");
		org.robolectric.android.controller.ActivityController<ANotatki> k = Robolectric.buildActivity(ANotatki.class, kafel(wybor, -7)).setup();
		ANotatki a = k.get();
		ListView lv = (ListView) a.findViewById(R.id.notatki_lv);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("2", ((TextView) a.findViewById(R.id.notatki_liczba_aktywnych)).getText().toString());

		shadowOf(a).clickMenuItem(R.id.anotatki_miSzukaj);
		// Row 1 of the search-mode dialog picks search by content, so "mleko" matches one note.
		wybierz(a, "NOTATKAWLASNASZUKAJ", 1);
		((TextView) a.findViewById(R.id.notatki_filtr)).setText("mleko");
		czekaj(200);
		assertEquals(1, lv.getAdapter().getCount());

		// Kept so the test can check that switching the note off closes the cursor the list held
		// before.
		Cursor przed = ((android.widget.CursorAdapter) lv.getAdapter()).getCursor();
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.notatka_list_check).performClick();
		czekaj(0);
		assertEquals("0", ((TextView) a.findViewById(R.id.notatki_liczba_aktywnych)).getText().toString());
		assertTrue(przed.isClosed());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.notatka_list_del).performClick();
		czekaj(0);
		// Confirms the delete dialog; the list empties, and the table keeps only the other note.
		przycisk(a, "NOTATKAWLASNADEL", null, R.id.buttonYes);
		assertEquals(0, lv.getAdapter().getCount());
		Cursor c = DataBase.Instance().pobierzNotatkiWlasne("");
		assertEquals(1, c.getCount());
		c.close();

		// Recreating the screen with a search typed must show the whole list again, that is the
		// one remaining note.
		k.recreate();
		czekaj(200);
		assertEquals(1, ((ListView) k.get().findViewById(R.id.notatki_lv)).getAdapter().getCount());
	}

	/** Reminders: the sync opens the notes of the day's reminder, only the active ones. */
	@Test
	public void przypomnienia() {
		notatka(1, "Zamówić mleko");
		notatka(2, "Oddzwonić w piątek");
		Cursor c = DataBase.Instance().pobierzNotatkiWlasne("");
		c.moveToFirst();
		// Switches the first stored note off, so only one active note remains.
		DataBase.Instance().edytujNotatkeWlasna(c.getInt(c.getColumnIndex("id")), 0, null);
		c.close();
		Intent i = new Intent(wybor, ANotatki.class);
		// The reminder value from the database goes in the "data" extra, as the sync passes it.
		i.putExtra("data", DataBase.Instance().przypomnienie());
		ANotatki a = Robolectric.buildActivity(ANotatki.class, i).setup().get();
		assertEquals(1, ((ListView) a.findViewById(R.id.notatki_lv)).getAdapter().getCount());
	}

	/** A note of a customer as the customer's screen stores it. */
	private static void notatka(int idKontrahenta, String tresc) {
		// A customer note that is active, with the customer's ID as both its object ID and its
		// customer ID.
		els.android.asent.Helper.Notatka n = new els.android.asent.Helper.Notatka();
		n.Rodzaj = els.android.asent.Helper.Enum.RodzajNotatka.KONTRAHENT;
		n.Aktywna = 1;
		n.IDObiektu = idKontrahenta;
		n.IDKontrahenta = idKontrahenta;
		n.Wartosc = tresc;
		DataBase.Instance().dodajNotatkeWlasna(n);
	}

	/** Targets of a month (the previous one first), another month, and the customers of a target. */
	@Test
	public void targety() {
		ATargeting a = otworz(ATargeting.class, -3);
		czekaj(0);
		ListView lv = (ListView) a.findViewById(R.id.targeting_lv);
		// One target row for the month shown first; picking spinner entry 0 switches to a month
		// with two.
		assertEquals(1, wierszy(lv));
		((android.widget.Spinner) a.findViewById(R.id.targeting_filtr)).setSelection(0);
		czekaj(0);
		assertEquals(2, wierszy(lv));
		// Positions in wiersz and getItem count header rows, so row 1 is the target with position
		// ID 10.
		wiersz(lv, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ATargetOdbiorca.class.getName(), i.getComponent().getClassName());
		assertEquals(10, i.getIntExtra("idpozycji", 0));
		ATargetOdbiorca o = Robolectric.buildActivity(ATargetOdbiorca.class, i).setup().get();
		ListView odbiorcy = (ListView) o.findViewById(R.id.targetodbiorca_lv);
		assertEquals(2, wierszy(odbiorcy));
		shadowOf(o).clickMenuItem(R.id.targetOdbiorca_miSortowanie);
		// Option 3 of the sorting dialog is expected to put K001 with an achievement of 400,00 at
		// position 1.
		wybierz(o, "FTOWAR_SORTOWANIE", 3);
		els.android.asent.Helper.TargetOdbiorca pierwszy = (els.android.asent.Helper.TargetOdbiorca) odbiorcy.getAdapter().getItem(1);
		assertEquals("K001 Sklep Spożywczy Pod Lipą", pierwszy.Kontrahent);
		assertEquals("400,00", ((TextView) odbiorcy.getAdapter().getView(1, null, odbiorcy).findViewById(R.id.targeting_list_wykonanie)).getText().toString());
	}

	/** Foreign orders to check: the day's list, the state filters, a document's preview. */
	@Test
	public void zamowieniaObce() {
		AZOObce a = otworz(AZOObce.class, -9);
		ListView lv = (ListView) a.findViewById(R.id.historiaZOObce_list);
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(a).clickMenuItem(R.id.zoObce_miOdrzucone);
		// The "rejected" state shows none, and the "new" state shows the one foreign order,
		// document 3.
		assertEquals(0, lv.getAdapter().getCount());
		shadowOf(a).clickMenuItem(R.id.zoObce_miNowe);
		assertEquals(1, lv.getAdapter().getCount());
		wiersz(lv, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(APodgladHistoriaDokument.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("idDokumentu", 0));
	}

	/** Photos of the day by customer, the name filter, and opening a photo. */
	@Test
	public void zdjecia() throws Exception {
		// The photo file is named after the current date and time and written to external storage,
		// where the screen looks for it.
		String plik = Wlasciwosci.FORMAT_DATY_CZASU_FILE.format(new Date()) + ".jpg";
		java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), plik);
		f.getParentFile().mkdirs();
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
			// A real 4×4 JPEG, so the photo can be decoded when the list shows it.
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
		// Stores the photo record for customer 1 with the description "Regał z napojami".
		DataBase.Instance().zapiszZdjecie("abc", plik, "Regał z napojami", 1);
		AZdjecia a = otworz(AZdjecia.class, -13);
		ListView lv = (ListView) a.findViewById(R.id.zdjecia_lv);
		assertEquals("1", ((TextView) a.findViewById(R.id.zdjecia_liczba)).getText().toString());
		// Position 1 is tapped; the photo is expected to open through a content URI, not a file
		// path.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.zdjecie_list_ll1).performClick();
		czekaj(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("content", i.getData().getScheme());

		shadowOf(a).clickMenuItem(R.id.zdjecia_miSzukaj);
		((TextView) a.findViewById(R.id.zdjecia_filtr)).setText("chłodnia");
		czekaj(200);
		// "chłodnia" does not occur in the only photo's description, so the count drops to 0.
		assertEquals("0", ((TextView) a.findViewById(R.id.zdjecia_liczba)).getText().toString());
	}
}
