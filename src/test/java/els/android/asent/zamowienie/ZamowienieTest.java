/*
 * Tests the visit's order screen end to end: creating its document, the goods list and its
 * customer prices, the position editor, and leaving with Back. Each test starts from dane() and
 * opens the K001 or K002 visit's order through the Ekran helpers, then checks the database through
 * DataBase.Instance() and the goods through Wlasciwosci. Some tests build the screen by hand with
 * uruchom() and wejdzDoAkcji(), so that a setup step can run before the order opens. Goods prices
 * live in Wlasciwosci and are shared between screens, which is why one test checks that they are
 * reset for the next customer.
 */
package els.android.asent.zamowienie;

import static els.android.asent.zamowienie.Ekran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityOrder.AZamkniecieDokumentu;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.ActivityOrder.FPozycja;
import els.android.asent.ActivityOrder.FTowar;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Dialog.DialogLayoutCenaOstateczna;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.TowarRV;
import els.android.asent.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order of a visit: opening it, the goods, the position editor, the positions and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class ZamowienieTest {

	/**
	 * Key of the visit's order action; its idObiektu is the order document once the order has been
	 * opened.
	 */
	private static final String AKCJA_ZAMOWIENIA = "b1c2d3e4-0000-4000-8000-000000000001";

	@Before
	public void setUp() throws Exception {
		dane();
	}

	/**
	 * The current order document's id. It is read again on every call, because the document is
	 * created only when the order first opens.
	 */
	private static int idDok() {
		return (int) DataBase.Instance().getAkcja(AKCJA_ZAMOWIENIA).idObiektu;
	}

	/** The visit's order action creates the order of the customer, opens its tabs and loads the customer's goods. */
	@Test
	public void akcjaZamowieniaZakladaDokumentIWczytujeTowaryKontrahenta() throws Exception {
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());

		Akcja a = DataBase.Instance().getAkcja(AKCJA_ZAMOWIENIA);
		assertEquals(StanAkcji.OTWARTA.getCode(), a.stanAkcji);
		Dokument d = DataBase.Instance().szczegolyDokumentu((int) a.idObiektu, true);
		assertEquals(RodzajAkcji.ZAMOWIENIE.getCode(), d.rodzajAkcji);
		assertEquals(1, d.idOdbiorcy);
		// The customer's 14-day payment term is copied onto the new document.
		assertEquals(14, d.terminPlatnosci);
		assertEquals("K001:  Zamówienie", z.getTitle().toString());
		// An order has four tabs; other document kinds open with fewer.
		assertEquals(4, ((TabLayout) z.findViewById(R.id.zamowienie_tabs)).getTabCount());

		// the goods in the customer's price group 1, with its promotion marked
		assertTrue(Wlasciwosci.Instance().getWszystkieTowary().zmniejszenia);
		// Only products 1 and 5 are checked: product 1 for its price in group 1, product 5 for its
		// promotion mark.
		for (TowarRV t : Wlasciwosci.Instance().getWszystkieTowary().towaryWszystkie) {
			if (t.ID == 1)
				assertEquals(1.20, t.CenaNetto, 0.001);
			if (t.ID == 5)
				assertEquals(1, t.Promocja);
		}

		// entering the action again opens the same document
		AZamowienie z2 = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		// idObiektu is unchanged, so the second entry reused the document instead of creating a
		// new one.
		assertEquals(a.idObiektu, DataBase.Instance().getAkcja(AKCJA_ZAMOWIENIA).idObiektu);
		assertNotNull(z2);
	}

	/** The prices worked out for one customer leave the goods when the next customer's order opens. */
	@Test
	public void cenyKontrahentaNiePrzechodzaNaNastepnego() throws Exception {
		// Loads the goods list the way the main screen does at its start, because the order screen
		// is built here without it.
		new els.android.asent.Activity.AsyncTaskLadujTowary().execute(new android.os.Handler(android.os.Looper.getMainLooper()));
		czekaj(500);
		// The list price before any customer price exists, kept to compare with after the next
		// customer.
		double cenaListy = cenaNetto(3);
		ASzczegolyZadania sz = wizyta(WIZYTA_K001);
		// what the visit's menu works out for this customer (AsyncTaskPrzeliczCeny)
		DataBase.Instance().getWritableDatabase().execSQL("insert into PHTerminPlatnosciWyliczenie (IDKontrahenta, IDTowaru, CenaNetto, CenaBrutto) values (1, 3, 99, 121.77)");
		// Built by hand, rather than with dokument(), so the inserted row exists before the order
		// loads its prices.
		AZamowienie z = uruchom(AZamowienie.class, wejdzDoAkcji(sz, RodzajAkcji.ZAMOWIENIE.getCode())).get();
		czekaj(1000);
		// The order shows the price worked out for customer 1 instead of the list price.
		assertEquals(99, cenaNetto(3), 0.001);
		// the order left (its closing ends here)
		z.zakoncz();
		dokument(WIZYTA_K002, RodzajAkcji.ZAMOWIENIE.getCode());
		// The second customer's order is back to the list price, so customer 1's price did not
		// carry over.
		assertEquals(cenaListy, cenaNetto(3), 0.001);
	}

	private static double cenaNetto(int idTowaru) {
		for (TowarRV t : Wlasciwosci.Instance().getWszystkieTowary().towaryWszystkie)
			if (t.ID == idTowaru)
				return t.CenaNetto;
		// −1 when the product is missing from the list, which then makes any price assert fail.
		return -1;
	}

	/** The final price dialog of the position editor: a cleared discount leaves the price the price field shows. */
	@Test
	public void cenaOstatecznaPoWyczyszczeniuUpustu() throws Exception {
		// A plain host activity is enough to show the dialog on its own, outside the order screen.
		android.support.v4.app.FragmentActivity a = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		// A one-element array lets the anonymous handler store the result where the test can read
		// it.
		final android.os.Bundle[] wynik = new android.os.Bundle[1];
		android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper()) {
			public void handleMessage(android.os.Message m) {
				wynik[0] = m.getData();
			}
		};
		android.os.Bundle b = new android.os.Bundle();
		// 150 against 200 without discount would be a 25% discount; the test then clears the
		// discount field.
		b.putDouble("chwilowaCenaOstateczna", 150);
		b.putDouble("cenaNettoBezRabatu", 200);
		DialogLayoutCenaOstateczna d = DialogLayoutCenaOstateczna.newInstance("Cena ostateczna", h, b, DialogMessage.POZYCJA_DYNAMICZNA_CENA_OSTATECZNA);
		d.show(a.getSupportFragmentManager(), "cena");
		czekaj(0);
		((EditText) d.getView().findViewById(R.id.cenaOstateczna_upust)).setText("");
		// With the discount field empty, the price field still shows the 150 it was given.
		assertEquals("150.0", ((EditText) d.getView().findViewById(R.id.cenaOstateczna_cena)).getText().toString());
		d.getView().findViewById(R.id.buttonYes).performClick();
		czekaj(0);
		// Yes sends 150 back as the final price, under the CENA_OSTATECZNA_WARTOSC key.
		assertEquals(150, wynik[0].getDouble(DialogResult.CENA_OSTATECZNA_WARTOSC.toString()), 0.001);
	}

	/** When the document cannot be stored, the screen says so and OK leaves it. */
	@Test
	public void nieudaneZalozenieDokumentuKonczyEkran() throws Exception {
		// the goods list the main screen loads at its start
		new els.android.asent.Activity.AsyncTaskLadujTowary().execute(new android.os.Handler(android.os.Looper.getMainLooper()));
		czekaj(500);
		// the storage refuses the customer's new document
		DataBase.Instance().getWritableDatabase().execSQL("create trigger bez_dok before insert on PHDok when new.IDOdbiorcy = 1 begin select raise(abort, 'pelna pamiec'); end");
		AZamowienie z = uruchom(AZamowienie.class, wejdzDoAkcji(wizyta(WIZYTA_K001), RodzajAkcji.ZAMOWIENIE.getCode())).get();
		// The failure is shown as a dialog fragment tagged "dialog", and its OK is the positive
		// button.
		android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment) z.getSupportFragmentManager().findFragmentByTag("dialog");
		assertNotNull(d);
		((android.app.AlertDialog) d.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		czekaj(100);
		assertTrue(z.isFinishing());
		// idObiektu stays 0, so the action was never linked to a document.
		assertEquals(0, DataBase.Instance().getAkcja(AKCJA_ZAMOWIENIA).idObiektu);
	}

	/** Group tree leaves, goods of a leaf, the promotion filter and the search; a product opens the editor. */
	@Test
	public void przegladarkaTowarowPokazujeGrupyPromocjeIWynikiSzukania() throws Exception {
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		View ft = fragment(z, FTowar.class).getView();
		ListView liscie = (ListView) ft.findViewById(R.id.zamTow_LV);
		// Each group leaf shows two texts, its name and a second name, giving two leaves: NAPOJE
		// and SLODYCZE.
		assertEquals("NAPOJE|Napoje Sp. z o.o.|SLODYCZE|Słodycze i Kawa SA|", teksty(liscie));

		// Position 1 is the SLODYCZE leaf, which holds four products.
		liscie.performItemClick(null, 1, 0);
		czekaj(500);
		RecyclerView rv = (RecyclerView) ft.findViewById(R.id.zamTow_RV);
		assertEquals(4, rv.getAdapter().getItemCount());

		menu(z, R.id.azamowienietowar_miFiltr);
		wybierz(z, DialogMessage.FTOWAR_FILTR, z.getString(R.string.zamowienieTowar_filtrPromocjaPromocja));
		czekaj(500);
		// Only T005 remains, the product with the promotion mark seen in the goods list.
		assertEquals(1, rv.getAdapter().getItemCount());
		assertTrue(teksty(rv).contains("T005|"));

		menu(z, R.id.azamowienietowar_miFiltr);
		wybierz(z, DialogMessage.FTOWAR_FILTR, z.getString(R.string.zamowienieTowar_filtrWszystko));
		// The filter is set back to everything first, so the search narrows all four products.
		menu(z, R.id.azamowienietowar_miSzukaj);
		((EditText) ft.findViewById(R.id.zamTow_filtr)).setText("kawa");
		czekaj(800);
		assertEquals(1, rv.getAdapter().getItemCount());

		// Opening a product shows the editor in fragment_container with its name and code.
		wiersz(rv, "T004").performClick();
		czekaj(500);
		assertEquals(View.VISIBLE, z.findViewById(R.id.fragment_container).getVisibility());
		assertTrue(teksty(z.findViewById(R.id.fragment_container)).contains("Kawa mielona 500 g|T004|"));
	}

	/** Adding a line, changing its quantity and discount, and deleting it; the line's values as stored. */
	@Test
	public void edytorPozycjiDodajeZmieniaIUsuwaPozycje() throws Exception {
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		dodajPozycje(z, "NAPOJE", "Sok jabłkowy 1 l", "10");
		assertEquals(View.VISIBLE, z.findViewById(R.id.zamowienie_viewpager).getVisibility());
		ArrayList<Pozycja> p = DataBase.Instance().szczegolyPozycji_IDDokumentu(idDok(), 0, true, ZakresPozycji.WSZYSTKIE);
		assertEquals(1, p.size());
		assertEquals(10, p.get(0).ilosc, 0);
		assertEquals(3.50, p.get(0).cenaNetto, 0.001);
		assertEquals(35.00, p.get(0).wartoscNetto, 0.001);
		// 10 × 3.50 = 35.00 net; 35.00 × 1.23 = 43.05 gross.
		assertEquals(43.05, p.get(0).wartoscBrutto, 0.001);

		// the same product again edits its line
		wybierzTowar(z, "NAPOJE", "Sok jabłkowy 1 l");
		((EditText) pole(z, ILOSC)).setText("12");
		czekaj(100);
		shadowOf(z).clickMenuItem(R.id.apozycja_miOK);
		czekaj(500);
		p = DataBase.Instance().szczegolyPozycji_IDDokumentu(idDok(), 0, true, ZakresPozycji.WSZYSTKIE);
		assertEquals(1, p.size());
		// The line is replaced, not added to: 12 × 3.50 = 42.00, and there is still one line.
		assertEquals(42.00, p.get(0).wartoscNetto, 0.001);

		wybierzTowar(z, "NAPOJE", "Sok jabłkowy 1 l");
		shadowOf(z).clickMenuItem(R.id.apozycja_miDel);
		czekaj(200);
		// Deleting needs the Yes of its confirmation; after that the positions pager shows again.
		przycisk(z, DialogMessage.POZYCJA_DYNAMICZNA_DEL, R.id.buttonYes);
		assertEquals(0, DataBase.Instance().szczegolyPozycji_IDDokumentu(idDok(), 0, true, ZakresPozycji.WSZYSTKIE).size());
		assertEquals(View.VISIBLE, z.findViewById(R.id.zamowienie_viewpager).getVisibility());
	}

	/** Back on the positions page runs the closing checks and saves the order open; the action stays open. */
	@Test
	public void wsteczZapisujeDokumentIWychodzi() throws Exception {
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		dodajPozycje(z, "NAPOJE", "Woda mineralna 0,5 l", "24");
		strona(z, 1);
		// Back is pressed on page 1, the positions page.
		z.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AZamkniecieDokumentu zd = (AZamkniecieDokumentu) wynik(z, AZamkniecieDokumentu.class);
		// The closing screen finishes by itself without asking anything, and oddaj() passes its
		// result back to the order.
		assertTrue(zd.isFinishing());
		oddaj(z, zd);

		assertTrue(z.isFinishing());
		// The order returns "dok" under returnKey to the screen that opened it.
		assertEquals("dok", shadowOf(z).getResultIntent().getStringExtra("returnKey"));
		Dokument d = DataBase.Instance().szczegolyDokumentu(idDok(), false);
		assertEquals(0, d.zamkniety);
		// 24 units for 28.80 net means 1.20 each; zamkniety 0 means the order was saved but stays
		// open.
		assertEquals(28.80, d.netto, 0.001);
		assertEquals(StanAkcji.OTWARTA.getCode(), DataBase.Instance().getAkcja(AKCJA_ZAMOWIENIA).stanAkcji);
	}
}
