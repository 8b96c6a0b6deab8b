/*
 * Exercises the actions page of the visit details screen under Robolectric. Each test opens a
 * visit through the Wizyta helpers and drives the page through the floating button, taps on list
 * rows, options menu items and dialog buttons. It then checks the intent of the next started
 * screen and the rows left in the database. The helpers share the fields a and akcje, so otworz
 * must run before lista, wiersz, wejdz, utworz or akcjaGuid. Tests that edit the database directly
 * call otworz again so the list is rebuilt from those edits.
 */
package els.android.asent.zadanie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import els.android.asent.Activity.AAnkieta;
import els.android.asent.Activity.APodgladHistoriaDokument;
import els.android.asent.ActivityTask.AHistoriaAnkiet;
import els.android.asent.ActivityTask.ATargeting;
import els.android.asent.ActivityTask.AZdjecie;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityOrder.AFOpakowanie;
import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.ActivityPayment.AFPlatnosc;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.ActivityTask.FSzczegolyZadaniaAkcja;
import els.android.asent.DB.DataBase;
import els.android.asent.DB.MD5;
import els.android.asent.Helper.Splata;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowToast;
import els.android.asent.Dane;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.TypDokumentu;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Creating an action from the FAB, entering an action and its gates. */
@RunWith(RobolectricTestRunner.class)
public class AkcjeZadaniaTest {

	/**
	 * Screen of the visit opened last; replaced by each otworz, so started screens and dialogs are
	 * read from the latest one only.
	 */
	private ASzczegolyZadania a;
	/**
	 * Actions page of a; the list and the floating button are found in its view, so it is null
	 * until otworz runs.
	 */
	private FSzczegolyZadaniaAkcja akcje;

	@Before
	public void dane() throws Exception {
		// Runs before each test, ahead of any database edits the test makes itself.
		Dane.zsynchronizuj();
	}

	private void otworz(String guid) {
		// Opens the screen for the task guid and switches to its actions page; both fields change
		// together.
		a = Wizyta.otworz(guid);
		akcje = Wizyta.strona(a, FSzczegolyZadaniaAkcja.class);
	}

	private ListView lista() {
		return (ListView) akcje.getView().findViewById(R.id.kontrahent_dane_zadania_do_realizacji_lista);
	}

	/** Position of the first action of that kind in the list. */
	private int wiersz(RodzajAkcji rodzaj) {
		// Scans the adapter rows in order and compares the rodzaj column with the kind's code;
		// returns -1 when no row has that kind.
		ListView lv = lista();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) lv.getItemAtPosition(i);
			if (c.getInt(c.getColumnIndex("rodzaj")) == rodzaj.getCode())
				return i;
		}
		return -1;
	}

	private void wejdz(RodzajAkcji rodzaj) {
		// The click goes through the shadow so the list's item click listener runs; idling lets
		// any dialog or started screen appear before the caller checks.
		shadowOf(lista()).performItemClick(wiersz(rodzaj));
		Wizyta.idle();
	}

	private void utworz(String nazwa) {
		// Opens the create dialog; its rows come back joined by "|", and the exact name is looked
		// up so the assertion message lists every offered kind when one is missing.
		akcje.getView().findViewById(R.id.fab).performClick();
		String[] wiersze = Wizyta.wiersze(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_TWORZ).split("\\|");
		int poz = java.util.Arrays.asList(wiersze).indexOf(nazwa);
		assertTrue(nazwa + " in " + java.util.Arrays.toString(wiersze), poz >= 0);
		Wizyta.wybierz(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_TWORZ, poz);
	}

	private Intent nastepny() {
		// Idles first so screens started from queued work are seen; getNextStartedActivity
		// consumes the intent, so each started screen is read only once.
		Wizyta.idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("no screen started", i);
		return i;
	}

	private static Akcja akcja(String guid) {
		// Reads the action row anew from the database by its guid, so state written by the screen
		// is seen.
		return DataBase.Instance().getAkcja(guid);
	}

	/**
	 * The FAB offers the kinds the representative may create; a new order is added to the list, and with "enter
	 * the action" on a new collection opens the payment screen and a new survey tells its note and opens the survey.
	 */
	@Test
	public void tworzenieAkcji() throws Exception {
		otworz(Wizyta.WIZYTA_K001);
		// Row count before any creation; each created action adds one row.
		int przed = lista().getAdapter().getCount();
		akcje.getView().findViewById(R.id.fab).performClick();
		// Sorted so the offered order does not matter; e.g. "Zamówienie|ANK1|" becomes
		// "ANK1|Zamówienie|", and the expected string keeps the trailing "|" that sortowane adds.
		assertEquals("ANK1|Ankieta|Anuluj|Windykacja|Zamówienie|Zlecenie odbioru opakowań|", sortowane(Wizyta.wiersze(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_TWORZ)));
		// Closes the dialog so utworz can open it again.
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_TWORZ, R.id.buttonCancel);

		utworz("Zamówienie");
		// Without the setUruchomAkcje flag, creating an order only adds a row and starts no
		// screen.
		assertEquals(przed + 1, lista().getAdapter().getCount());
		assertNull(shadowOf(a).getNextStartedActivity());

		// From here on, creating an action also enters it.
		DataBase.Instance().setUruchomAkcje(true);
		utworz("Windykacja");
		Intent i = nastepny();
		assertEquals(AFPlatnosc.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("edycja", false));
		// The guidAkcji extra points at the created action, read back to check its kind and open
		// state.
		assertEquals(RodzajAkcji.WINDYKACJA.getCode(), akcja(i.getStringExtra("guidAkcji")).rodzaj);
		assertEquals(StanAkcji.OTWARTA.getCode(), akcja(i.getStringExtra("guidAkcji")).stanAkcji);

		utworz("ANK1");
		// The survey note is shown before the survey starts; only "yes" goes on.
		assertTrue(Wizyta.teksty(Wizyta.dialog(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_ANKIETA_INFO).getView()).contains("Badanie zadowolenia klienta"));
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_ANKIETA_INFO, R.id.buttonYes);
		i = nastepny();
		assertEquals(AAnkieta.class.getName(), i.getComponent().getClassName());
		// The default -1 would show the extra was missing; 0 shows it was set.
		assertEquals(0, i.getIntExtra("podglad", -1));
		assertEquals(1, DataBase.Instance().ankietyKontrahenta(1));
		// Three rows added: the order, the collection and the survey.
		assertEquals(przed + 3, lista().getAdapter().getCount());
	}

	private static String sortowane(String wiersze) {
		// split drops the trailing empty entry, so sorting sees only names; join plus "|" restores
		// the dialog's trailing separator.
		String[] w = wiersze.split("\\|");
		java.util.Arrays.sort(w);
		return String.join("|", w) + "|";
	}

	/** A tap on the visit's order opens the order editor for a new document and marks the action open. */
	@Test
	public void wejscieDoZamowienia() throws Exception {
		otworz(Wizyta.WIZYTA_K001);
		wejdz(RodzajAkcji.ZAMOWIENIE);
		Intent i = nastepny();
		assertEquals(AZamowienie.class.getName(), i.getComponent().getClassName());
		// Default 0 differs from -1, so the extra was set explicitly to -1 for a new document.
		assertEquals(-1, i.getIntExtra("dokZamID", 0));
		assertEquals(StanAkcji.OTWARTA.getCode(), akcja(i.getStringExtra("guidAkcji")).stanAkcji);
		assertEquals(RodzajAkcji.ZAMOWIENIE.getCode(), akcja(i.getStringExtra("guidAkcji")).rodzaj);
	}

	/**
	 * Opened with "enter the action" (the main screen's automatic template run), the actions page enters the first
	 * action by itself: when it is the first page, and when it is chosen after the screen was left and came back.
	 */
	@Test
	public void wejscieAutomatyczne() throws Exception {
		// With this tab setting and wejdzDoAkcji, the order screen starts with no tap on the list.
		Wizyta.ustaw(PHKU.DOMYSLNA_ZAKLADKA_WIZYTA, "2");
		a = Wizyta.otworz(Wizyta.intencja(Wizyta.WIZYTA_K001).putExtra("wejdzDoAkcji", true));
		assertEquals(AZamowienie.class.getName(), nastepny().getComponent().getClassName());

		Wizyta.ustaw(PHKU.DOMYSLNA_ZAKLADKA_WIZYTA, "1");
		// Built through a controller so the lifecycle can be cycled; with setting "1" the actions
		// page is not first.
		ActivityController<ASzczegolyZadania> c = Robolectric.buildActivity(ASzczegolyZadania.class,
				Wizyta.intencja(Wizyta.WIZYTA_K002).putExtra("wejdzDoAkcji", true)).setup();
		a = c.get();
		Wizyta.idle();
		// Leaving and returning must not enter the action by itself while the actions page is not
		// chosen.
		c.pause().stop().restart().start().resume();
		assertNull(shadowOf(a).getNextStartedActivity());
		Wizyta.strona(a, FSzczegolyZadaniaAkcja.class);
		// Advances the main looper clock by 100 ms so work posted with a delay after choosing the
		// page runs before the check.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		Intent i = nastepny();
		assertEquals(AZamowienie.class.getName(), i.getComponent().getClassName());
		// The entered action belongs to the second visit, not to one left from the first opening.
		assertEquals(Wizyta.WIZYTA_K002, akcja(i.getStringExtra("guidAkcji")).guidZadania);
	}

	/**
	 * What stops entering an order: an earlier required action not done, blocked cooperation, no delivery days;
	 * a visit of another day asks first.
	 */
	@Test
	public void bramkiWejscia() throws Exception {
		// the survey, required, comes before the order
		DataBase.Instance().getWritableDatabase().execSQL("update PHAkcja set Wymagana = Rodzaj = ?, LP = case Rodzaj when ? then 1 else 2 end where GUIDZadania = ?",
				new Object[] { RodzajAkcji.ANKIETA.getCode(), RodzajAkcji.ANKIETA.getCode(), Wizyta.WIZYTA_K001 });
		// The update above sets Wymagana to the 0 or 1 result of Rodzaj = survey code and LP to 1
		// for the survey and 2 for the rest, so only the survey is required and it comes first.
		otworz(Wizyta.WIZYTA_K001);
		wejdz(RodzajAkcji.ZAMOWIENIE);
		// The gate shows a plain alert, checked by its message prefix, and no screen starts.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("Wystąpiła wymagana akcja"));
		assertNull(shadowOf(a).getNextStartedActivity());

		// Cooperation-state handling on and customer 2 blocked; the general dialog names the
		// state.
		Wizyta.ustaw(PHKU.OBSLUGA_STAN_WSPOLPRACY, "1");
		DataBase.Instance().getWritableDatabase().execSQL("update PHKontrahent set StanWspolpracy = ? where ID = 2",
				new Object[] { els.android.asent.Helper.Enum.StanWspolpracy.ZABLOKOWANA.getCode() });
		otworz(Wizyta.WIZYTA_K002);
		wejdz(RodzajAkcji.ZAMOWIENIE);
		assertTrue(Wizyta.teksty(Wizyta.dialog(a, DialogMessage.NONE).getView()).contains("ZABLOKOWANA"));
		assertNull(shadowOf(a).getNextStartedActivity());

		// Each gate is switched off before the next so only one can fire at a time.
		Wizyta.ustaw(PHKU.OBSLUGA_STAN_WSPOLPRACY, "0");
		Wizyta.ustaw(PHKU.DATA_REALIZACJI_SPOSOB, "1");
		otworz(Wizyta.WIZYTA_K002);
		wejdz(RodzajAkcji.ZAMOWIENIE);
		assertNotNull(Wizyta.dialog(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_BRAK_DNI_DOSTAWY));
		assertNull(shadowOf(a).getNextStartedActivity());

		// Moves the visit's date one day back so the date question appears; "yes" lets the editor
		// open.
		Wizyta.ustaw(PHKU.DATA_REALIZACJI_SPOSOB, "0");
		DataBase.Instance().getWritableDatabase().execSQL("update PHZadanie set Data = date('now', '-1 day') where GUID = ?", new Object[] { Wizyta.WIZYTA_K002 });
		otworz(Wizyta.WIZYTA_K002);
		wejdz(RodzajAkcji.ZAMOWIENIE);
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_INNA_DATA_DOK, R.id.buttonYes);
		assertEquals(AZamowienie.class.getName(), nastepny().getComponent().getClassName());
	}

	/**
	 * An offer opens the order editor; a packaging pickup makes its receipt document and opens the packaging screen,
	 * whose saving and approving close the document and set the action.
	 */
	@Test
	public void ofertaOdbiorOpakowan() throws Exception {
		// The offers setting adds Oferta to the kinds the create dialog offers.
		Wizyta.ustaw(PHKU.OBSLUGA_OFERT, "1");
		DataBase.Instance().setUruchomAkcje(true);
		otworz(Wizyta.WIZYTA_K001);
		utworz("Oferta");
		Intent i = nastepny();
		assertEquals(AZamowienie.class.getName(), i.getComponent().getClassName());
		assertEquals(RodzajAkcji.OFERTA.getCode(), akcja(i.getStringExtra("guidAkcji")).rodzaj);

		utworz("Zlecenie odbioru opakowań");
		i = nastepny();
		assertEquals(AFOpakowanie.class.getName(), i.getComponent().getClassName());
		// The main document extra equals the document id, so the new receipt is its own main
		// document.
		int idDok = i.getIntExtra("idDokumentu", 0);
		assertEquals(idDok, i.getIntExtra("idDokumentuGlowego", 0));
		Dokument d = DataBase.Instance().szczegolyDokumentu(idDok, true);
		// Recipient 1 is the customer id the other tests use for the first visit.
		assertEquals(1, d.idOdbiorcy);
		assertEquals(TypDokumentu.PAR, d.typDokumentu);
		// Stands in for the packaging screen returning its approve result with the document id;
		// handling it closes the document and the action found by document and kind.
		shadowOf(a).receiveResult(i, AFOpakowanie.RESULT_OPAKOWANIAPRZYJETE_ZATWIERDZ, new Intent().putExtra("iddok", idDok));
		assertEquals(1, DataBase.Instance().szczegolyDokumentu(idDok, true).zamkniety);
		assertEquals(StanAkcji.ZAMKNIETA.getCode(), DataBase.Instance().getAkcja(idDok, RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN).stanAkcji);
	}

	/**
	 * A van seller may create sales: a sale opens the editor without the customer's promotions (given back on return);
	 * a van sale needs the customer's closed order and opens on it.
	 */
	@Test
	public void sprzedazVan() throws Exception {
		Wizyta.van("IDMagazynuVanSellera", 1);
		Wizyta.ustaw(PHKU.TWORZENIE_DOKUMENTOW_HANDLOWYCH, "1");
		Wizyta.ustaw(PHKU.VANSELLING_AKCJA_SPRZEDAZ_VAN, "1");
		// Gives customer 1 a promotions value so its clearing and return can be seen.
		DataBase.Instance().getWritableDatabase().execSQL("update PHKontrahent set Promocje = '1' where ID = 1");
		DataBase.Instance().setUruchomAkcje(true);
		otworz(Wizyta.WIZYTA_K001);
		akcje.getView().findViewById(R.id.fab).performClick();
		String rodzaje = Wizyta.wiersze(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_TWORZ);
		// The "|" around each name keeps "Sprzedaż" from matching inside "Sprzedaż VAN"; pickup
		// orders are not offered here.
		assertTrue(rodzaje, rodzaje.contains("|Sprzedaż|") && rodzaje.contains("|Sprzedaż VAN|") && !rodzaje.contains("Zlecenie odbioru"));
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_TWORZ, R.id.buttonCancel);

		utworz("Sprzedaż");
		Intent i = nastepny();
		assertEquals(AZamowienie.class.getName(), i.getComponent().getClassName());
		// While the editor is open, the selected customer's promotions are empty; a RESULT_OK with
		// null data brings "1" back.
		assertEquals("", Wlasciwosci.Instance().getWybranyKontrahent().Promocje);
		shadowOf(a).receiveResult(i, android.app.Activity.RESULT_OK, null);
		assertEquals("1", Wlasciwosci.Instance().getWybranyKontrahent().Promocje);

		utworz("Sprzedaż VAN");
		// With no closed order for the customer, creating a van sale starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());

		Dokument zam = new Dokument();
		zam.idOdbiorcy = 1;
		zam.rodzajAkcji = RodzajAkcji.ZAMOWIENIE.getCode();
		// An order document for customer 1, marked closed, becomes the one the van sale opens on;
		// the int extra widens to long for the comparison.
		long idZam = DataBase.Instance().dodajDokument(zam, 0).pkLong;
		DataBase.Instance().edytujDokumentZamkniety(idZam, 1);
		wejdz(RodzajAkcji.SPRZEDAZVAN);
		i = nastepny();
		assertEquals(AZamowienie.class.getName(), i.getComponent().getClassName());
		assertEquals(idZam, i.getIntExtra("dokZamID", 0));
	}

	/**
	 * The visit marked ineffective with a reason loses its open documents, keeps the reason and closes; declining
	 * the confirmation changes nothing; a new action on an ineffective visit is asked for first.
	 */
	@Test
	public void nieskuteczna() throws Exception {
		otworz(Wizyta.WIZYTA_K002);
		Dokument zam = new Dokument();
		zam.idOdbiorcy = 2;
		zam.rodzajAkcji = RodzajAkcji.ZAMOWIENIE.getCode();
		// Links a new order document to the visit's order action, so marking the visit ineffective
		// has an open document to remove.
		long idZam = DataBase.Instance().dodajDokument(zam, 0).pkLong;
		DataBase.Instance().edytujAkcje(akcjaGuid(RodzajAkcji.ZAMOWIENIE), idZam, null, null, null);

		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaakcja_miNieskuteczna);
		// The first row keeps the visit effective; the reasons follow it.
		assertEquals("SKUTECZNA|Klient nieobecny|Sklep zamknięty|", Wizyta.wiersze(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_NIESKUTECZNA));
		Wizyta.wybierz(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_NIESKUTECZNA, 2);
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_NIESKUTECZNA_POTWIERDZENIE, R.id.buttonNo);
		// Declining keeps reason 0 and leaves the screen open.
		assertEquals(0, DataBase.Instance().getZadanie(Wizyta.WIZYTA_K002).powodZamkniecia);
		assertTrue(!a.isFinishing());

		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaakcja_miNieskuteczna);
		Wizyta.wybierz(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_NIESKUTECZNA, 1);
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_NIESKUTECZNA_POTWIERDZENIE, R.id.buttonYes);
		assertTrue(a.isFinishing());
		// The first reason's code is stored and the linked order document is gone.
		assertEquals(11001, DataBase.Instance().getZadanie(Wizyta.WIZYTA_K002).powodZamkniecia);
		assertEquals(null, DataBase.Instance().szczegolyDokumentu(idZam, true));

		otworz(Wizyta.WIZYTA_K002);
		akcje.getView().findViewById(R.id.fab).performClick();
		// On an ineffective visit the floating button first asks; "yes" leads to the usual create
		// dialog.
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_DODAJ_DO_NIESKUTECZNEJ, R.id.buttonYes);
		assertTrue(Wizyta.wiersze(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_TWORZ).contains("Zamówienie"));
	}

	private String akcjaGuid(RodzajAkcji rodzaj) {
		Cursor c = (Cursor) lista().getItemAtPosition(wiersz(rodzaj));
		// The id column holds the action guid that edytujAkcje takes.
		return c.getString(c.getColumnIndex("id"));
	}

	/**
	 * Entering a collection whose cash receipt is closed offers its cancellation: the receipt goes to the server,
	 * which answers with a password; a wrong one is refused, the one the server derives from the receipt cancels it.
	 */
	@Test
	public void stornoKP() throws Exception {
		otworz(Wizyta.WIZYTA_K001);
		Splata s = new Splata();
		s.id = 1;
		s.splata = 50;
		s.opis = "FV/10/HIST";
		ArrayList<Splata> splaty = new ArrayList<Splata>();
		splaty.add(s);
		// A cash receipt with one repayment of 50, tied to the visit's collection action and
		// closed, then the screen reopens to show it.
		long idKP = DataBase.Instance().dodajDokumentKP(new java.util.Date(), 1, "KP/1/2024", splaty);
		DataBase.Instance().edytujAkcje(akcjaGuid(RodzajAkcji.WINDYKACJA), idKP, StanAkcji.ZAMKNIETA.getCode(), null, null);
		otworz(Wizyta.WIZYTA_K001);

		// First pass uses a wrong password; null makes the second pass derive the right one from
		// what the server got.
		for (String haslo : new String[] { "ZLEHASLO", null }) {
			wejdz(RodzajAkcji.WINDYKACJA);
			// A closed collection starts no screen and asks about cancellation instead.
			assertNull(shadowOf(a).getNextStartedActivity());
			Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO, R.id.buttonYes);
			// the request runs on its own thread; the password dialog comes when it ends
			long koniec = System.currentTimeMillis() + 20000;
			// Polls every 50 ms for at most 20 s, so a dialog that never comes ends the wait
			// instead of hanging the test.
			while (Wizyta.dialog(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO_HASLO) == null && System.currentTimeMillis() < koniec)
				Thread.sleep(50);
			if (haslo == null) {
				String xml = Dane.serwer.getOdebrane().get(Dane.serwer.getOdebrane().size() - 1);
				assertTrue(xml.contains("PHDokKPStorno"));
				// The password is the first eight characters, upper-cased, of the MD5 of the last
				// message's text from "<Dok" up to "</Element>" with all whitespace removed.
				String dok = xml.substring(xml.indexOf("<Dok"), xml.indexOf("</Element>")).replaceAll("\\s+", "");
				haslo = new MD5().md5(dok).substring(0, 8).toUpperCase();
			}
			Wizyta.wpisz(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO_HASLO, haslo);
			// A refused password leaves the receipt closed; the loop then enters the action again.
			if (haslo.equals("ZLEHASLO")) {
				Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_STORNO_HASLO_KOMUNIKAT, R.id.buttonYes);
				assertEquals(1, DataBase.Instance().getKP(idKP).zamkniety);
			}
		}
		assertEquals("KP zostało anulowane!", ShadowToast.getTextOfLatestToast());
		// Counting 0 rows shows the cancelled receipt was deleted, not only reopened.
		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery("select count(*) from PHKPDok where ID = ?", new String[] { "" + idKP });
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
	}

	/**
	 * From the actions menu: recomputing the customer's prices and terms (the progress closes when done), the
	 * survey history, a photo, the targets; a driver sees none of recomputing, surveys, photo or ineffective.
	 */
	@Test
	public void menuAkcji() throws Exception {
		// goods sold on a platform get their own terms
		DataBase.Instance().getWritableDatabase().execSQL("update PHTowar set IDPlatformy = 1 where ID in (1, 3)");
		// Goods 1 and 3 get platform 1; the expected terms list exactly those two goods for
		// customer 1.
		otworz(Wizyta.WIZYTA_K001);
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaakcja_miPrzeliczCeny);
		android.app.Dialog postep = ShadowDialog.getLatestDialog();
		assertTrue(postep.isShowing());
		long koniec = System.currentTimeMillis() + 20000;
		// Recomputing finishes off the main thread and posts back, so the looper is advanced and
		// the thread sleeps until the progress closes or 20 s pass.
		while (postep.isShowing() && System.currentTimeMillis() < koniec) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(!postep.isShowing());
		// Each entry reads customer:goods:net price, separated by spaces.
		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery("select group_concat(IDKontrahenta || ':' || IDTowaru || ':' || CenaNetto, ' ') from PHTerminPlatnosciWyliczenie order by IDTowaru", null);
		c.moveToFirst();
		assertEquals("1:1:1.2 1:3:8.9", c.getString(0));
		c.close();

		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaakcja_miHistoriaAnkiet);
		// Each menu item starts one screen; nastepny consumes each intent so the next check sees
		// only the next screen.
		Intent i = nastepny();
		assertEquals(AHistoriaAnkiet.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("idKontrahenta", 0));
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaakcja_miPrzeslijZdjecie);
		assertEquals(AZdjecie.class.getName(), nastepny().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaakcja_miTargetyUKlienta);
		assertEquals(ATargeting.class.getName(), nastepny().getComponent().getClassName());

		// After Wizyta.van sets IDKierowcy and the screen reopens, the four items are hidden.
		Wizyta.van("IDKierowcy", 7);
		otworz(Wizyta.WIZYTA_K001);
		android.view.Menu m = shadowOf(a).getOptionsMenu();
		for (int id : new int[] { R.id.aszczegolyzadaniaakcja_miNieskuteczna, R.id.aszczegolyzadaniaakcja_miPrzeliczCeny,
				R.id.aszczegolyzadaniaakcja_miHistoriaAnkiet, R.id.aszczegolyzadaniaakcja_miPrzeslijZdjecie })
			assertTrue(!m.findItem(id).isVisible());
	}

	/**
	 * Without route setting the deliveries ticked in the list are settled together: one new packaging document
	 * with their packaging summed, which then opens.
	 */
	@Test
	public void zbiorczeRozliczenieOpakowan() throws Exception {
		// Wizyta.van sets Flagi to this string; with it the targets item is hidden and bulk
		// packaging settling is offered.
		Wizyta.van("Flagi", "00100100000000000000000000000000000000000000000000");
		for (int n = 0; n < 2; n++) {
			Dokument d = new Dokument();
			d.idOdbiorcy = 1;
			d.rodzajAkcji = RodzajAkcji.DOSTAWA.getCode();
			int idDok = DataBase.Instance().dodajDokument(d, 0).pkLong.intValue();
			// Packaging goods 7 per delivery: n = 0 gives 2 received and 1 issued, n = 1 gives 3
			// and 1, so 5 and 2 in total.
			DataBase.Instance().przyjecieWydanieOpakowan(idDok, 7, 2 + n, 1);
			DataBase.Instance().dodajAkcje(Wizyta.WIZYTA_K001, idDok, RodzajAkcji.DOSTAWA.getCode(), 0, 0, false);
		}
		otworz(Wizyta.WIZYTA_K001);
		assertTrue(!shadowOf(a).getOptionsMenu().findItem(R.id.aszczegolyzadaniaakcja_miTargetyUKlienta).isVisible());
		// The first click shows the tick boxes; populateItems makes getChildAt return row views.
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaakcja_miZbiorczeRozliczenieOpak);
		ListView lv = lista();
		shadowOf(lv).populateItems();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) lv.getItemAtPosition(i);
			if (c.getInt(c.getColumnIndex("rodzaj")) == RodzajAkcji.DOSTAWA.getCode())
				lv.getChildAt(i).findViewById(R.id.szczegoly_zadania_akcja_list_check).performClick();
		}
		// The second click settles the ticked deliveries into one new document.
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaakcja_miZbiorczeRozliczenieOpak);
		Intent i = nastepny();
		assertEquals(APodgladHistoriaDokument.class.getName(), i.getComponent().getClassName());
		int idZbiorczy = i.getIntExtra("idDokumentu", 0);
		assertTrue(DataBase.Instance().zgrupowanaDostawa(idZbiorczy));
		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery("select IloscPrzyjeta, IloscWydana from PHPoz where IDDokumentu = ? and IDTowaru = 7",
				new String[] { "" + idZbiorczy });
		assertTrue(c.moveToFirst());
		// Received 2 + 3 = 5 and issued 1 + 1 = 2, as traced for the two deliveries.
		assertEquals(5.0, c.getDouble(0), 0.001);
		assertEquals(2.0, c.getDouble(1), 0.001);
		c.close();
	}

	/**
	 * A closed order opens its preview, or with editing of approved orders allowed, a choice whose "Edycja" reopens
	 * it in the editor; a delivery whose required repayment is not made does not open.
	 */
	@Test
	public void zamknieteZamowienieIDostawa() throws Exception {
		otworz(Wizyta.WIZYTA_K002);
		Dokument zam = new Dokument();
		zam.idOdbiorcy = 2;
		zam.rodzajAkcji = RodzajAkcji.ZAMOWIENIE.getCode();
		long idZam = DataBase.Instance().dodajDokument(zam, 0).pkLong;
		String guidZam = akcjaGuid(RodzajAkcji.ZAMOWIENIE);
		// Closes the order action with a document, then reopens so entering finds it closed.
		DataBase.Instance().edytujAkcje(guidZam, idZam, StanAkcji.ZAMKNIETA.getCode(), null, null);
		otworz(Wizyta.WIZYTA_K002);
		wejdz(RodzajAkcji.ZAMOWIENIE);
		Intent i = nastepny();
		assertEquals(APodgladHistoriaDokument.class.getName(), i.getComponent().getClassName());
		assertEquals(idZam, i.getIntExtra("idDokumentu", 0));

		Wizyta.ustaw(PHKU.EDYCJA_ZATWIERDZONEGO_ZMOWIENIA, "1");
		wejdz(RodzajAkcji.ZAMOWIENIE);
		// With editing approved orders allowed, a tile choice appears; tile 1 reopens the order
		// and sets its action open again.
		Wizyta.kafelek(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_ZAMOWIENIE_PODGLAD_EDYCJA, 1);
		assertEquals(AZamowienie.class.getName(), nastepny().getComponent().getClassName());
		assertEquals(StanAkcji.OTWARTA.getCode(), akcja(guidZam).stanAkcji);

		// A delivery action with a required payment of 100 for the first visit; until it is paid,
		// entering only shows a message.
		DataBase.Instance().dodajAkcje(Wizyta.WIZYTA_K001, 0, RodzajAkcji.DOSTAWA.getCode(), 0, 0, false);
		DataBase.Instance().getWritableDatabase().execSQL("insert into PHPlatnoscWymagana (GUID, GUIDZadania, IDPlatnosci, IDDokumentuHandlowego, Wartosc) values ('w1', ?, 2, 1, 100)",
				new Object[] { Wizyta.WIZYTA_K001 });
		otworz(Wizyta.WIZYTA_K001);
		wejdz(RodzajAkcji.DOSTAWA);
		assertTrue(Wizyta.teksty(Wizyta.dialog(a, DialogMessage.NONE).getView()).contains(a.getString(R.string.szczegolyZadaniaAkcja_wymaganaSplata)));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
