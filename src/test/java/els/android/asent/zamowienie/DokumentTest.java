/*
 * Robolectric tests of the document page of an order or sale and of the closing screen
 * AZamkniecieDokumentu that export starts. A test opens the document through the visit's action
 * row with the Ekran helpers and changes a field or presses a menu item on that page. It then
 * reads the document, its lines or its action back from DataBase. Export starts the closing screen
 * for a result; the document is stored as closed only after oddaj hands that result back. Settings
 * written with ustawienie before the document opens choose the closing checks and whether the
 * closed document is sent to the server. Every test resyncs first.
 */
package els.android.asent.zamowienie;

import static els.android.asent.zamowienie.Ekran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.AWyborDokDoSprawdzenia;
import els.android.asent.ActivityOrder.AEdycjaUwagaNotatka;
import els.android.asent.ActivityOrder.AZamkniecieDokumentu;
import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.ActivityOrder.FDokument;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.KanalDok;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.StanWspolpracy;
import els.android.asent.Helper.Enum.TypDokumentu;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Pozycja;
import els.android.asent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The document page of the order: its header, remarks, channel, the closing checks, export, saving and deleting. */
@RunWith(RobolectricTestRunner.class)
public class DokumentTest {

	/**
	 * Guid of the visit's order action; idDok turns it into the document id.
	 */
	private static final String AKCJA_ZAMOWIENIA = "b1c2d3e4-0000-4000-8000-000000000001";

	@Before
	public void setUp() throws Exception {
		dane();
	}

	/**
	 * The document behind the order action, read from the database on each call.
	 */
	private static int idDok() {
		return (int) DataBase.Instance().getAkcja(AKCJA_ZAMOWIENIA).idObiektu;
	}

	/**
	 * The view is fetched again on every use instead of being kept across page changes.
	 */
	private static View fd(AZamowienie z) {
		return fragment(z, FDokument.class).getView();
	}

	/** The payment form with its discount reprices the lines; the document type (invoice / receipt) too. */
	@Test
	public void formaPlatnosciITypDokumentuPrzeliczajaPozycje() throws Exception {
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		dodajPozycje(z, "NAPOJE", "Sok jabłkowy 1 l", "10");
		// Tab 3 of an order is the document page.
		strona(z, 3);
		assertEquals("Przelew, 14 dni", ((TextView) fd(z).findViewById(R.id.zamDok_platnosc)).getText().toString());
		// 10 x 3.50 = 35.00 net before any discount, shown with a comma as the decimal separator.
		assertEquals("35,00", ((TextView) fd(z).findViewById(R.id.zamDok_netto)).getText().toString());

		// The payment row opens a list dialog; the wait lets it appear before wybierz looks it up.
		fd(z).findViewById(R.id.zamDok_RL_platnosc).performClick();
		czekaj(300);
		// wybierz compares the row text after trimming, so this must match it exactly.
		wybierz(z, DialogMessage.FDOKUMENT_PLATNOSC, "Gotówka, 0 dni, 2,00%");
		Dokument d = DataBase.Instance().szczegolyDokumentu(idDok(), false);
		assertEquals(40, d.rodzajOperacji);
		assertEquals(0, d.terminPlatnosci);
		assertEquals(2.0, d.rabatProc, 0);
		Pozycja p = DataBase.Instance().szczegolyPozycji_IDDokumentu(idDok(), 0, true, ZakresPozycji.WSZYSTKIE).get(0);
		// Net price 3.50 less 2% is 3.43, and 10 x 3.43 = 34.30, which the page shows as 34,30.
		assertEquals(3.43, p.cenaNetto, 0.001);
		assertEquals(34.30, p.wartoscNetto, 0.001);
		assertEquals("34,30", ((TextView) fd(z).findViewById(R.id.zamDok_netto)).getText().toString());

		// a receipt counts from the gross price: 10 x 4.22 = 42.20 gross, 34.31 net
		assertEquals("FV", ((TextView) fd(z).findViewById(R.id.zamDok_rodzajDokumentu)).getText().toString());
		fd(z).findViewById(R.id.zamDok_RL_rodzajDokumentu).performClick();
		czekaj(300);
		wybierz(z, DialogMessage.FDOKUMENT_RODZAJ, "PA");
		// A type change asks to be confirmed; only after Yes are the type and the lines changed.
		przycisk(z, DialogMessage.FDOKUMENT_RODZAJ_POTWIERDZ, R.id.buttonYes);
		d = DataBase.Instance().szczegolyDokumentu(idDok(), false);
		assertEquals(TypDokumentu.PAR, d.typDokumentu);
		assertEquals(2, d.rodzajDok);
		p = DataBase.Instance().szczegolyPozycji_IDDokumentu(idDok(), 0, true, ZakresPozycji.WSZYSTKIE).get(0);
		assertEquals(42.20, p.wartoscBrutto, 0.001);
		assertEquals(34.31, p.wartoscNetto, 0.001);
	}

	/** The delivery date picked in the calendar is stored; a past date is refused with a warning. */
	@Test
	public void dataDostawyZKalendarza() throws Exception {
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		strona(z, 3);
		// Kept to prove that a refused date leaves the stored one unchanged.
		java.util.Date przed = DataBase.Instance().szczegolyDokumentu(idDok(), true).dataRealizacji;
		fd(z).findViewById(R.id.zamDok_RL_dataDost).performClick();
		Intent kalendarz = nastepny(z);
		assertEquals(els.android.asent.Activity.AWyborDaty.class.getName(), kalendarz.getComponent().getClassName());
		// the calendar returns the picked day as hours from now, as AWyborDaty.zatwierdz does
		shadowOf(z).receiveResult(kalendarz, android.app.Activity.RESULT_OK, new Intent().putExtra("lastUsedDatyDzienModifier", -24));
		// -24 hours points to yesterday, so the page shows the warning and stores nothing.
		czekaj(300);
		assertEquals("UWAGA! Niewłaściwa data dostawy!", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(przed, DataBase.Instance().szczegolyDokumentu(idDok(), true).dataRealizacji);

		fd(z).findViewById(R.id.zamDok_RL_dataDost).performClick();
		kalendarz = nastepny(z);
		// 48 hours ahead points two days from today, which the check below computes with Calendar.
		shadowOf(z).receiveResult(kalendarz, android.app.Activity.RESULT_OK, new Intent().putExtra("lastUsedDatyDzienModifier", 48));
		czekaj(300);
		java.util.Calendar za2dni = java.util.Calendar.getInstance();
		za2dni.add(java.util.Calendar.DAY_OF_MONTH, 2);
		// Only the day is compared, so the time part of the stored date does not matter.
		String dzien = new java.text.SimpleDateFormat("yyyy-MM-dd").format(za2dni.getTime());
		assertEquals(dzien, new java.text.SimpleDateFormat("yyyy-MM-dd").format(DataBase.Instance().szczegolyDokumentu(idDok(), true).dataRealizacji));
		// startsWith leaves room for the page to show more after the date.
		assertTrue(((TextView) fd(z).findViewById(R.id.zamDok_dataDost)).getText().toString().startsWith(dzien));
	}

	/** The remark field opens the text editor; its text comes back to the document. */
	@Test
	public void uwagiZEdytoraTrafiajaDoDokumentu() throws Exception {
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		strona(z, 3);
		// Tapping the remark field starts AEdycjaUwagaNotatka for a result; wynik builds it from
		// the started intent.
		fd(z).findViewById(R.id.zamDok_uwagiEdit).performClick();
		AEdycjaUwagaNotatka e = (AEdycjaUwagaNotatka) wynik(z, AEdycjaUwagaNotatka.class);
		((EditText) e.findViewById(R.id.edycjaTekstu_editTresc)).setText("Dostawa po 10:00");
		shadowOf(e).clickMenuItem(R.id.edycjaTekstu_miOK);
		assertTrue(e.isFinishing());
		// The text reaches the order only when oddaj hands the editor's result back, so both
		// checks follow it.
		oddaj(z, e);
		assertEquals("Dostawa po 10:00", ((TextView) fd(z).findViewById(R.id.zamDok_uwagiEdit)).getText().toString());
		assertEquals("Dostawa po 10:00", DataBase.Instance().szczegolyDokumentu(idDok(), true).uwagi);
	}

	/** With the channel setting on, a new order asks for its channel; the document menu changes it. */
	@Test
	public void kanalSprzedazyNowegoZamowienia() throws Exception {
		// With this setting, opening a new order shows the channel tile dialog, which kafelek
		// answers right after dokument.
		ustawienie(PHKU.KANAL_ZO, "1");
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		kafelek(z, DialogMessage.ZAMOWIENIE_KANAL_DOK, "Telefon");
		assertEquals(KanalDok.TELEFON.getCode(), DataBase.Instance().szczegolyDokumentu(idDok(), true).kanal);

		strona(z, 3);
		// The same dialog comes back from the document menu and overwrites the channel.
		menu(z, R.id.azamowieniedokument_miKanal);
		kafelek(z, DialogMessage.ZAMOWIENIE_KANAL_DOK, "Wizyta");
		assertEquals(KanalDok.WIZYTA.getCode(), DataBase.Instance().szczegolyDokumentu(idDok(), true).kanal);
	}

	/** An order without lines fails the closing checks; neither the error dialog's button nor Back lets it be exported. */
	@Test
	public void zamowienieBezPozycjiNieZostajeWyeksportowane() throws Exception {
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		strona(z, 3);
		// Export starts the closing screen, which runs the checks and here shows the error dialog.
		menu(z, R.id.azamowieniedokument_miEksport);
		AZamkniecieDokumentu zd = (AZamkniecieDokumentu) wynik(z, AZamkniecieDokumentu.class);
		assertTrue(teksty(dialog(zd, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_BLAD).getView()).contains("Dokument nie zawiera pozycji!"));
		// Back cancels the dialog and finishes the closing screen.
		wstecz(zd, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_BLAD);
		assertTrue(zd.isFinishing());
		// Handing the result back must neither finish the order screen nor close the document.
		oddaj(z, zd);
		assertFalse(z.isFinishing());
		// The order's export flag stays unset after a failed check.
		assertFalse(z.nacisnietoExport);
		assertEquals(0, DataBase.Instance().szczegolyDokumentu(idDok(), true).zamkniety);

		menu(z, R.id.azamowieniedokument_miEksport);
		zd = (AZamkniecieDokumentu) wynik(z, AZamkniecieDokumentu.class);
		// Yes on the error dialog must end the same way as Back.
		przycisk(zd, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_BLAD, R.id.buttonYes);
		oddaj(z, zd);
		assertFalse(z.isFinishing());
		assertEquals(0, DataBase.Instance().szczegolyDokumentu(idDok(), true).zamkniety);
		// The order action stays open as well, not only the document.
		assertEquals(StanAkcji.OTWARTA.getCode(), DataBase.Instance().getAkcja(AKCJA_ZAMOWIENIA).stanAkcji);
	}

	/** Below the customer's logistic minimum the closing checks ask; No (or Back) keeps the order open, Yes lets it through. */
	@Test
	public void minimumLogistycznePytaPrzedEksportem() throws Exception {
		// Setting 2 makes a short order end in a question dialog rather than an error, as checked
		// below.
		ustawienie(PHKU.SPRAWDZANIE_MINIMUM_LOGISTYCZNEGO, "2");
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		dodajPozycje(z, "NAPOJE", "Sok jabłkowy 1 l", "10");
		strona(z, 3);
		menu(z, R.id.azamowieniedokument_miEksport);
		AZamkniecieDokumentu zd = (AZamkniecieDokumentu) wynik(z, AZamkniecieDokumentu.class);
		assertTrue(teksty(dialog(zd, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_PYTANIE).getView()).contains("nie spełnia minimum"));
		// Back on the question keeps the order open, the same as No.
		wstecz(zd, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_PYTANIE);
		assertTrue(zd.isFinishing());
		oddaj(z, zd);
		assertFalse(z.isFinishing());
		assertEquals(0, DataBase.Instance().szczegolyDokumentu(idDok(), true).zamkniety);

		menu(z, R.id.azamowieniedokument_miEksport);
		zd = (AZamkniecieDokumentu) wynik(z, AZamkniecieDokumentu.class);
		przycisk(zd, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_PYTANIE, R.id.buttonYes);
		oddaj(z, zd);
		// The export after Yes runs once the result is handed back; the wait lets it finish.
		czekaj(500);
		assertTrue(z.isFinishing());
		assertEquals(1, DataBase.Instance().szczegolyDokumentu(idDok(), true).zamkniety);
	}

	/** A customer whose cooperation is on hold: the closing checks ask, and Yes lets the order through. */
	@Test
	public void wstrzymanaWspolpracaPytaPrzedEksportem() throws Exception {
		ustawienie(PHKU.OBSLUGA_STAN_WSPOLPRACY, "1");
		// Puts customer 1 on hold straight in the table before the document opens.
		DataBase.Instance().getWritableDatabase().execSQL("update PHKontrahent set StanWspolpracy = ? where ID = 1",
				new Object[] { StanWspolpracy.WSTRZYMANA.getCode() });
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		dodajPozycje(z, "NAPOJE", "Sok jabłkowy 1 l", "10");
		strona(z, 3);
		menu(z, R.id.azamowieniedokument_miEksport);
		AZamkniecieDokumentu zd = (AZamkniecieDokumentu) wynik(z, AZamkniecieDokumentu.class);
		assertTrue(teksty(dialog(zd, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_PYTANIE).getView()).contains("wstrzymana"));
		// Yes on the hold question lets the export go on as if the check had passed.
		przycisk(zd, DialogMessage.ZAMKNIECIE_DOK_KOMUNIKAT_PYTANIE, R.id.buttonYes);
		oddaj(z, zd);
		czekaj(500);
		assertEquals(1, DataBase.Instance().szczegolyDokumentu(idDok(), true).zamkniety);
	}

	/** Export closes the order and its action, and (closing mode 2) sends it to the server through the sync thread. */
	@Test
	public void eksportZamykaZamowienieIWysylaDoSerwera() throws Exception {
		// Mode 2 sends the closed order to the server, whose received messages the test then
		// reads.
		ustawienie(PHKU.SPOSOB_ZAMYKANIA_ZAMOWIEN, "2");
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		dodajPozycje(z, "NAPOJE", "Sok jabłkowy 1 l", "10");
		strona(z, 3);
		menu(z, R.id.azamowieniedokument_miEksport);
		AZamkniecieDokumentu zd = (AZamkniecieDokumentu) wynik(z, AZamkniecieDokumentu.class);
		oddaj(z, zd);
		// Polls up to 100 times 100 ms, about 10 s, until anything has reached the server.
		for (int i = 0; i < 100 && Dane.serwer.getOdebrane().isEmpty(); i++)
			czekaj(100);

		assertTrue(z.isFinishing());
		Dokument d = DataBase.Instance().szczegolyDokumentu(idDok(), true);
		assertEquals(1, d.zamkniety);
		assertEquals(StanAkcji.ZAMKNIETA.getCode(), DataBase.Instance().getAkcja(AKCJA_ZAMOWIENIA).stanAkcji);
		// All received messages are joined, so the guids may be in any of them.
		String xml = String.join("\n", Dane.serwer.getOdebrane());
		assertTrue(xml, xml.contains(d.guid));
		assertTrue(xml, xml.contains(AKCJA_ZAMOWIENIA));
	}

	/**
	 * An incoming document sent for checking (Zamkniety -1): rejecting it with a reason stores and sends it rejected (2),
	 * approving it by export closed (1); either way it leaves the check list.
	 */
	@Test
	public void sprawdzenieDokumentuObcegoOdrzucaIZatwierdza() throws Exception {
		// Rejection runs first; dane() resyncs so document 3 is back on the check list for the
		// approval run.
		sprawdz(true);
		dane();
		sprawdz(false);
	}

	/** The check of incoming document 3 from the check list: rejected with a reason, or approved by export. */
	private static void sprawdz(boolean odrzuc) throws Exception {
		// Mode 2 sends the outcome to the server, where the checks below look for it.
		ustawienie(PHKU.SPOSOB_ZAMYKANIA_ZAMOWIEN, "2");
		// The synced data holds exactly one document to check.
		assertEquals(1, DataBase.Instance().getDokumentyDoSprawdzeniaCount());
		AWyborDokDoSprawdzenia lista = uruchom(AWyborDokDoSprawdzenia.class, new Intent()).get();
		ListView lv = (ListView) lista.findViewById(R.id.wyb_zam_do_spr_lv);
		// A real row view is passed rather than null; position 0 is the only document.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		AZamowienie z = uruchom(AZamowienie.class, nastepny(lista)).get();
		// A longer wait lets the incoming document load before its tabs are counted.
		czekaj(1000);
		// The document page is the last tab, whatever the tab count for this document kind.
		strona(z, z.<android.support.design.widget.TabLayout>findViewById(R.id.zamowienie_tabs).getTabCount() - 1);
		if (odrzuc) {
			// On a document under check, the delete item asks for a rejection reason.
			menu(z, R.id.azamowieniedokument_miUsunDok);
			wpisz(z, DialogMessage.FDOKUMENT_ODRZUC, "Brak towaru");
			przycisk(z, DialogMessage.FDOKUMENT_ODRZUC, R.id.buttonYes);
		} else
			menu(z, R.id.azamowieniedokument_miEksport);
		// Both paths start the closing screen, whose result must be handed back before anything is
		// stored or sent.
		oddaj(z, wynik(z, AZamkniecieDokumentu.class));
		Dokument d = DataBase.Instance().szczegolyDokumentu(3, true);
		// Polls up to about 10 s for a message holding this document's guid.
		for (int i = 0; i < 100 && !String.join("\n", Dane.serwer.getOdebrane()).contains(d.guid); i++)
			czekaj(100);

		assertEquals(odrzuc ? 2 : 1, d.zamkniety);
		String xml = String.join("\n", Dane.serwer.getOdebrane());
		assertTrue(xml, xml.contains(d.guid));
		assertTrue(xml, xml.contains("<zamkniety>" + d.zamkniety + "</zamkniety>"));
		// The reason travels as uwagi only on rejection; an approval must not carry it.
		assertEquals(xml, odrzuc, xml.contains("<uwagi>Brak towaru</uwagi>"));
		// Both outcomes empty the check list, in the count and in a newly opened list screen.
		assertEquals(0, DataBase.Instance().getDokumentyDoSprawdzeniaCount());
		lv = (ListView) uruchom(AWyborDokDoSprawdzenia.class, new Intent()).get().findViewById(R.id.wyb_zam_do_spr_lv);
		assertEquals(0, lv.getAdapter().getCount());
	}

	/** A sale gets its number from the invoice counter on export, and a receivable for its gross value. */
	@Test
	public void eksportSprzedazyNadajeNumerIZapisujeNaleznosc() throws Exception {
		// The sale action is added first, so the visit's action list has a row of that kind for
		// dokument to tap.
		String guid = DataBase.Instance().dodajAkcje(WIZYTA_K001, 0, RodzajAkcji.SPRZEDAZ.getCode(), 0, 0, false);
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.SPRZEDAZ.getCode());
		// A sale has three tabs, so its document page is tab 2, not 3 as for an order.
		assertEquals(3, ((android.support.design.widget.TabLayout) z.findViewById(R.id.zamowienie_tabs)).getTabCount());
		dodajPozycje(z, "NAPOJE", "Sok jabłkowy 1 l", "10");
		strona(z, 2);
		menu(z, R.id.azamowieniedokument_miEksport);
		oddaj(z, wynik(z, AZamkniecieDokumentu.class));
		// The wait lets the export number the document and write the receivable.
		czekaj(1000);

		assertTrue(z.isFinishing());
		int id = (int) DataBase.Instance().getAkcja(guid).idObiektu;
		Dokument d = DataBase.Instance().szczegolyDokumentu(id, true);
		// The first number the invoice counter gives after the sync.
		assertEquals("FV/0001/PH01", d.numer);
		assertEquals(1, d.zamkniety);
		Cursor c = sql("select Wartosc, Pozostalo from PHPlatnosc where numer = ?", "FV/0001/PH01");
		// 35.00 net x 1.23 = 43.05 gross, the value of the receivable.
		assertEquals(43.05, c.getDouble(0), 0.001);
		c.close();
	}

	/** Deleting the document removes it with its action. */
	@Test
	public void usuniecieDokumentuUsuwaGoZAkcja() throws Exception {
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		// Read before deleting, because the action is gone afterwards.
		int id = idDok();
		dodajPozycje(z, "NAPOJE", "Sok jabłkowy 1 l", "10");
		strona(z, 3);
		menu(z, R.id.azamowieniedokument_miUsunDok);
		// Delete asks to be confirmed; Yes removes the document with its lines and action and
		// finishes the screen.
		przycisk(z, DialogMessage.FDOKUMENT_USUN, R.id.buttonYes);
		assertTrue(z.isFinishing());
		// getAkcja still returns an object for a removed action, only its guid is null.
		assertNull(DataBase.Instance().getAkcja(AKCJA_ZAMOWIENIA).guid);
		assertEquals(0, DataBase.Instance().liczbaPozycji(id));
		assertNull(DataBase.Instance().szczegolyDokumentu(id, true));
	}
}
