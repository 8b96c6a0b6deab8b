/*
 * Exercises APodgladHistoriaDokument, which shows a stored document and offers, through its
 * options menu, the document's states, its waybill, a product's options, a follow-up order, an
 * order from an offer, editing an open order and a reprint. podglad opens the screen as the
 * visit's history does and idles the looper so the hosted fragment fills its views. wybierz clicks
 * a menu item and returns the activity that click started. Which items are visible depends on the
 * document, and the tests cover a closed document, an offer, an open order and a sale on a
 * printing van. The print test waits on the fragment's background work, answers the confirmation,
 * and lets the remaining print attempts settle before it returns.
 */
package els.android.asent.ekrany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.AListPrzewozowyDokumentu;
import els.android.asent.Activity.APodgladHistoriaDokument;
import els.android.asent.Activity.AStanyDokumentu;
import els.android.asent.Activity.ASzczegolyTowaruNWPB;
import els.android.asent.Activity.FPodgladHistoriaDokument;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The preview of a document from a visit's document history, its states, waybill, follow-ups and reprint. */
@RunWith(RobolectricTestRunner.class)
public class PodgladDokumentuTest {

	/**
	 * The visit under which documents 1 and 11 and the new open order are opened, and to which the
	 * follow-up order is attached.
	 */
	static final String ZADANIE1 = "a1b2c3d4-0000-4000-8000-000000000001";

	/** FSzczegolyZadaniaHistoriaDokument opens a row of the visit's document history so. */
	static APodgladHistoriaDokument podglad(int idDokumentu, String guidZadania) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), APodgladHistoriaDokument.class);
		i.putExtra("idDokumentu", idDokumentu);
		i.putExtra("guidZadania", guidZadania);
		i.putExtra("uwagi", true);
		APodgladHistoriaDokument a = Robolectric.buildActivity(APodgladHistoriaDokument.class, i).setup().get();
		// Work posted during setup runs only when the main looper idles, so idling here lets the
		// fragment fill its views before the tests read them.
		Ekrany.czekaj();
		return a;
	}

	static String tekst(APodgladHistoriaDokument a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent wybierz(APodgladHistoriaDokument a, int pozycja) {
		shadowOf(a).clickMenuItem(pozycja);
		Ekrany.czekaj();
		// getNextStartedActivity takes the recorded start off the shadow's list, so each call
		// yields the activity started by this click, or null if none was.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void dokumentZamknietyStanyListPrzewozowyPozycjaIDomowienie() throws Exception {
		Dane.zsynchronizuj();
		APodgladHistoriaDokument a = podglad(1, ZADANIE1);
		assertEquals("K001", tekst(a, R.id.szczegZadHistoria_txtKontrahent));
		assertEquals("Numer faktury", tekst(a, R.id.szczegZadHistoria_txtNumerOpis));
		assertEquals("FV/10/HIST", tekst(a, R.id.szczegZadHistoria_txtNumer));
		// Here the payment kind and term are joined with a space, unlike the "/" on the repayment
		// screen.
		assertEquals("Przelew 14", tekst(a, R.id.szczegZadHistoria_txtFormaPlatnosci));
		ListView pozycje = (ListView) a.findViewById(R.id.szczegZadHistoria_list_dokZamowienie);
		assertEquals(2, pozycje.getAdapter().getCount());
		// Column 3 of the first position shows two quantities separated by a slash.
		assertEquals("60 / 60", ((TextView) pozycje.getChildAt(0).findViewById(R.id.zamowieniePozycjaList_lbl_kol3)).getText().toString());
		// turned (recreated): the preview once
		APodgladHistoriaDokument obrocony = Robolectric.buildActivity(APodgladHistoriaDokument.class, a.getIntent()).setup().recreate().get();
		Ekrany.czekaj();
		assertEquals(1, obrocony.getSupportFragmentManager().getFragments().size());

		// For this document, states and follow-up are offered, while editing, order-from-offer and
		// printing are not.
		Menu m = Ekrany.menu(a);
		assertTrue(m.findItem(R.id.apodgladhistoriadokument_miStan).isVisible());
		assertTrue(m.findItem(R.id.apodgladhistoriadokument_miDomowienie).isVisible());
		assertFalse(m.findItem(R.id.apodgladhistoriadokument_miEdytuj).isVisible());
		assertFalse(m.findItem(R.id.apodgladhistoriadokument_miZOZOferty).isVisible());
		assertFalse(m.findItem(R.id.apodgladhistoriadokument_miPrint).isVisible());

		// the states the server reported, with the trade document made of it
		Intent stany = wybierz(a, R.id.apodgladhistoriadokument_miStan);
		AStanyDokumentu s = Robolectric.buildActivity(AStanyDokumentu.class, stany).setup().get();
		assertEquals("WZ/10/HIST", ((TextView) s.findViewById(R.id.stanyDok_numeryDok)).getText().toString());
		ListView ls = (ListView) s.findViewById(R.id.stanyDok_lista);
		assertEquals(2, ls.getAdapter().getCount());
		assertEquals("Zrealizowany WZ/10/HIST", ((TextView) ls.getChildAt(1).findViewById(R.id.stanyDokList_tresc)).getText().toString());

		Intent list = wybierz(a, R.id.apodgladhistoriadokument_miListPrzewozowy);
		// The waybill screen is built from the started intent in the same way.
		AListPrzewozowyDokumentu l = Robolectric.buildActivity(AListPrzewozowyDokumentu.class, list).setup().get();
		ListView ll = (ListView) l.findViewById(R.id.listPrzewozowyDok_lista);
		assertEquals(1, ll.getAdapter().getCount());
		// The single waybill row holds the carrier and its number in one text.
		assertEquals("KURIER 0000123456789", ((TextView) ll.getChildAt(0).findViewById(R.id.listPrzewozowyDokList_tresc)).getText().toString());

		// a position's marks open the product's options
		pozycje.getChildAt(0).findViewById(R.id.zamowieniePozycjaList_znaczniki).performClick();
		// Clicking a position's marks view starts ASzczegolyTowaruNWPB for that position's
		// product, id 1.
		Ekrany.czekaj();
		Intent towar = shadowOf(a).getNextStartedActivity();
		assertEquals(ASzczegolyTowaruNWPB.class.getName(), towar.getComponent().getClassName());
		assertEquals(1, towar.getIntExtra("idTowaru", 0));

		// a follow-up order: a new open order action of the visit, on the order screen
		Intent domowienie = wybierz(a, R.id.apodgladhistoriadokument_miDomowienie);
		assertEquals(AZamowienie.class.getName(), domowienie.getComponent().getClassName());
		// domowienie 1 marks the start as a follow-up; the action named by guidAkcji already
		// exists in the database when the order screen is started.
		assertEquals(1, domowienie.getIntExtra("domowienie", 0));
		// The new action belongs to the same visit, is an order, and is still open.
		Akcja nowa = DataBase.Instance().getAkcja(domowienie.getStringExtra("guidAkcji"));
		assertEquals(ZADANIE1, nowa.guidZadania);
		assertEquals(RodzajAkcji.ZAMOWIENIE.getCode(), nowa.rodzaj);
		assertEquals(StanAkcji.OTWARTA.getCode(), nowa.stanAkcji);
	}

	@Test
	public void ofertaUwagiZamowienieZOfertyIEdycjaOtwartego() throws Exception {
		Dane.zsynchronizuj();
		// the visit's details select its customer
		Wlasciwosci.Instance().setWybranyKontrahent(DataBase.Instance().getKontrahent(2), true);
		// Document 10 is an offer of customer 2, opened under the second visit.
		APodgladHistoriaDokument a = podglad(10, "a1b2c3d4-0000-4000-8000-000000000002");
		assertEquals("Numer oferty", tekst(a, R.id.szczegZadHistoria_txtNumerOpis));
		// For an offer, the date caption reads "Ważna do".
		assertEquals("Ważna do", tekst(a, R.id.szczegZadHistoria_txtDataRealizacjiOpis));
		Menu m = Ekrany.menu(a);
		assertTrue(m.findItem(R.id.apodgladhistoriadokument_miZOZOferty).isVisible());
		assertFalse(m.findItem(R.id.apodgladhistoriadokument_miStan).isVisible());
		assertFalse(m.findItem(R.id.apodgladhistoriadokument_miDomowienie).isVisible());
		assertFalse(m.findItem(R.id.apodgladhistoriadokument_miListPrzewozowy).isVisible());
		assertTrue(m.findItem(R.id.apodgladhistoriadokument_miPokazUwagi).isVisible());

		wybierz(a, R.id.apodgladhistoriadokument_miPokazUwagi);
		// The remarks appear in a dialog tagged with DialogMessage.NONE.
		assertNotNull(Ekrany.dialog(a, DialogMessage.NONE));

		// an order from the offer goes to today's visit of its customer
		Intent zoz = wybierz(a, R.id.apodgladhistoriadokument_miZOZOferty);
		assertEquals(AZamowienie.class.getName(), zoz.getComponent().getClassName());
		// dokOfertaID carries the offer's id, 10.
		assertEquals(10, zoz.getIntExtra("dokOfertaID", 0));
		Akcja zamowienie = DataBase.Instance().getAkcja(zoz.getStringExtra("guidAkcji"));
		assertEquals("a1b2c3d4-0000-4000-8000-000000000002", zamowienie.guidZadania);
		// The selected customer is still customer 2 after the order is created from the offer.
		assertEquals(2, Wlasciwosci.Instance().getWybranyKontrahent().ID);

		// an open order (as the order screen leaves it) is edited, not followed up
		Dokument d = new Dokument();
		// Only the recipient and the action kind are set; dodajDokument returns the new key in
		// pkLong.
		d.idOdbiorcy = 1;
		d.rodzajAkcji = RodzajAkcji.ZAMOWIENIE.getCode();
		long id = DataBase.Instance().dodajDokument(d, 0).pkLong;
		// Binding the document to an existing action of visit 1 in state OTWARTA is what makes the
		// preview offer editing instead of a follow-up.
		DataBase.Instance().edytujAkcje("b1c2d3e4-0000-4000-8000-000000000001", id, StanAkcji.OTWARTA.getCode(), null, null);
		APodgladHistoriaDokument otwarty = podglad((int) id, ZADANIE1);
		m = Ekrany.menu(otwarty);
		assertTrue(m.findItem(R.id.apodgladhistoriadokument_miEdytuj).isVisible());
		assertFalse(m.findItem(R.id.apodgladhistoriadokument_miStan).isVisible());
		Intent edycja = wybierz(otwarty, R.id.apodgladhistoriadokument_miEdytuj);
		// idDok travels as a string, so the id is compared as text.
		assertEquals("" + id, edycja.getStringExtra("idDok"));
		assertEquals("b1c2d3e4-0000-4000-8000-000000000001", edycja.getStringExtra("guidAkcji"));
	}

	@Test
	public void wydrukDuplikatuIKopiaPoPotwierdzeniu() throws Exception {
		Dane.zsynchronizuj();
		// the van prints (its option flag 1, as the server sets it)
		ContentValues cv = new ContentValues();
		cv.put("Flagi", "01000100000000000000000000000000000000000000000000");
		// The flags are written into PHVan row ID 1 before the preview is opened and its menu is
		// built.
		DataBase.Instance().getWritableDatabase().update("PHVan", cv, "ID = 1", null);
		APodgladHistoriaDokument a = podglad(11, ZADANIE1);
		// The fragment exposes the current print's GUID in _guidWydruku and the handler that its
		// background work reports through; the test uses both directly.
		FPodgladHistoriaDokument f = (FPodgladHistoriaDokument) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(Ekrany.menu(a).findItem(R.id.apodgladhistoriadokument_miPrint).isVisible());

		shadowOf(a).clickMenuItem(R.id.apodgladhistoriadokument_miPrint);
		// Printing runs in the background, so the test polls for up to 10 s until the transformed
		// print for the current GUID is stored.
		Ekrany.czekaj(() -> Wlasciwosci.Instance().getWydrukXSLT(f._guidWydruku) != null, 10000);
		PHTransformata oryginal = Wlasciwosci.Instance().getWydrukXSLT(f._guidWydruku);
		// The first print of this stored document is a duplicate marked Oryginał.
		assertTrue(oryginal.XML.contains("DUPLIKAT Oryginał"));
		assertTrue(oryginal.XML.contains("FV/12/VAN"));

		// the printer reports the print done: a VAN sale asks, after the set delay, whether the print is right
		f.threadHandler.sendEmptyMessage(10000);
		Ekrany.czekaj();
		// Advances the main looper's clock by the configured confirmation delay, so the delayed
		// question gets shown.
		shadowOf(a.getMainLooper()).idleFor(Wlasciwosci.Instance().getPotwierdzenieWydrukuOpoznienie(), TimeUnit.MILLISECONDS);
		// The question is picked out of all dialogs shown so far by its message, keeping only one
		// that is still showing.
		AlertDialog pytanie = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && "Czy wydruk jest poprawny?".equals("" + shadowOf((AlertDialog) d).getMessage()))
				pytanie = (AlertDialog) d;
		assertNotNull(pytanie);
		String pierwszy = f._guidWydruku;
		// Answering yes starts a second print under a new GUID; the wait compares against the
		// first GUID so it does not stop on the old result.
		pytanie.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ekrany.czekaj(() -> !f._guidWydruku.equals(pierwszy) && Wlasciwosci.Instance().getWydrukXSLT(f._guidWydruku) != null, 10000);
		// The second print is the copy.
		assertTrue(Wlasciwosci.Instance().getWydrukXSLT(f._guidWydruku).XML.contains("DUPLIKAT Kopia"));
		// The test ends only after the print attempts have settled.
		Ekrany.czekajNaKoniecWydruku(a);
	}
}
