/*
 * Tests how the order position editor prices a line and which entries it refuses, by driving the
 * order screen as a user would and reading the stored positions back from the database. setUp
 * loads the shared test data through dane() and sets one price setting to "1" before every test.
 * Each test opens the K001 visit's order, picks a product, types into the editor's fields,
 * confirms with ok() and then checks both the screen fields and the stored Pozycja values.
 * Positions come back in the order they were added, so index 0 is the first product chosen and
 * index 1 the second.
 */
package els.android.asent.zamowienie;

import static els.android.asent.zamowienie.Ekran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Pozycja;
import els.android.asent.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The price and discount rules the position editor applies, and the mistakes it refuses. */
@RunWith(RobolectricTestRunner.class)
public class RegulyCenTest {

	/**
	 * Key of the visit's order action in the test data; pozycje() follows it to the order
	 * document.
	 */
	private static final String AKCJA_ZAMOWIENIA = "b1c2d3e4-0000-4000-8000-000000000001";

	private AZamowienie z;

	@Before
	public void setUp() throws Exception {
		dane();
		ustawienie(PHKU.MOZLIWOSC_ZMIANY_CENY_PO_UPUSCIE, "1");
	}

	private static ArrayList<Pozycja> pozycje() {
		// Follows the action's idObiektu to the order document and lists all of its positions
		// (ZakresPozycji.WSZYSTKIE), so the asserts see exactly what the editor stored.
		return DataBase.Instance().szczegolyPozycji_IDDokumentu((int) DataBase.Instance().getAkcja(AKCJA_ZAMOWIENIA).idObiektu, 0, true, ZakresPozycji.WSZYSTKIE);
	}

	private void ok() throws InterruptedException {
		// Confirms the editor through its OK menu item, then waits 500 ms so the save is finished
		// before pozycje() reads.
		shadowOf(z).clickMenuItem(R.id.apozycja_miOK);
		czekaj(500);
	}

	/** The customer's promotion gives its price; a typed discount or a typed price sets the net price, gross and values from it. */
	@Test
	public void cenaPromocyjnaRabatICenaZRabatem() throws Exception {
		z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		wybierzTowar(z, "SLODYCZE", "Ciastka maślane 200 g");
		// The promotion price is already shown when the product opens, before any quantity is
		// typed.
		assertEquals("3,80", pole(z, CENA_PROMOCJA).getText().toString());
		((EditText) pole(z, ILOSC)).setText("20");
		ok();
		Pozycja p = pozycje().get(0);
		assertEquals(1, p.idPromocji);
		assertEquals(3.80, p.cenaNetto, 0.001);
		// 20 × 3.80 = 76.00 net; 76.00 × 1.08 = 82.08 gross.
		assertEquals(76.00, p.wartoscNetto, 0.001);
		// 8% VAT
		assertEquals(82.08, p.wartoscBrutto, 0.001);

		wybierzTowar(z, "NAPOJE", "Sok jabłkowy 1 l");
		((EditText) pole(z, ILOSC)).setText("10");
		((EditText) pole(z, RABAT)).setText("10");
		czekaj(100);
		// 3.50 less 10% is 3.15, and 10 × 3.15 = 31.50; both fields change while typing, before
		// OK.
		assertEquals("3,15", pole(z, CENA_Z_RABATEM).getText().toString());
		assertEquals("31,50", pole(z, WARTOSC_NETTO).getText().toString());
		ok();
		p = pozycje().get(1);
		assertEquals(10.0, p.rabatProc, 0.001);
		assertEquals(3.15, p.cenaNetto, 0.001);
		// 3.15 × 1.23 = 3.8745, stored rounded to 3.87; the juice's gross of 43.05 for 35.00 gives
		// the 23% rate.
		assertEquals(3.87, p.cenaBrutto, 0.001);
		assertEquals(31.50, p.wartoscNetto, 0.001);
		// The discount value is 35.00 − 31.50 = 3.50.
		assertEquals(3.50, p.wartoscRabatu, 0.001);

		// the price typed in gives the discount: 3.00 of 3.50 is 14.29%
		wybierzTowar(z, "NAPOJE", "Sok jabłkowy 1 l");
		((EditText) pole(z, CENA_Z_RABATEM)).setText("3.00");
		czekaj(100);
		// 1 − 3.00 / 3.50 = 0.142857…, shown as 14.29.
		assertEquals("14.29", pole(z, RABAT).getText().toString());
		ok();
		p = pozycje().get(1);
		assertEquals(14.29, p.rabatProc, 0.001);
		assertEquals(3.00, p.cenaNetto, 0.001);
		assertEquals(30.00, p.wartoscNetto, 0.001);
	}

	/** A discount of 100% or more, a discount over the payment terms' cap and a zero quantity are refused. */
	@Test
	public void edytorOdrzucaZlyRabatIZerowaIlosc() throws Exception {
		// Set only in this test, before the order opens, so the cap on discount is enforced.
		ustawienie(PHKU.BLOKADA_PRZEKRACZANIA_UPUSTU, "1");
		z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		wybierzTowar(z, "NAPOJE", "Sok jabłkowy 1 l");
		((EditText) pole(z, ILOSC)).setText("10");
		((EditText) pole(z, RABAT)).setText("100");
		czekaj(100);
		ok();
		// A 100% discount is refused with the editor's message dialog, and that dialog's text
		// carries the discount warning.
		assertTrue(teksty(dialog(z, DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT).getView()).contains(z.getString(R.string.pozycjaDynamiczna_upust)));
		przycisk(z, DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT, R.id.buttonYes);
		// Yes only dismisses the message; nothing has been stored.
		assertEquals(0, pozycje().size());

		// the customer's payment terms allow no discount
		((EditText) pole(z, RABAT)).setText("5");
		czekaj(100);
		ok();
		assertNotNull(dialog(z, DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT));
		przycisk(z, DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT, R.id.buttonYes);
		assertEquals(0, pozycje().size());
		// After a refusal the editor stays open, so the fields can be corrected in place.
		assertEquals(View.VISIBLE, z.findViewById(R.id.fragment_container).getVisibility());

		// quantity 0 asks whether to drop the line; No keeps the editor open
		((EditText) pole(z, RABAT)).setText("0");
		((EditText) pole(z, ILOSC)).setText("0");
		czekaj(100);
		ok();
		przycisk(z, DialogMessage.POZYCJA_DYNAMICZNA_DEL, R.id.buttonNo);
		assertEquals(0, pozycje().size());
		assertEquals(View.VISIBLE, z.findViewById(R.id.fragment_container).getVisibility());

		((EditText) pole(z, ILOSC)).setText("6");
		czekaj(100);
		ok();
		assertEquals(1, pozycje().size());
		// 6 × 3.50 = 21.00, the list price of the juice, with no discount.
		assertEquals(21.00, pozycje().get(0).wartoscNetto, 0.001);
	}
}
