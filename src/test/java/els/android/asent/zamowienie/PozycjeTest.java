/*
 * Tests the order's positions page under Robolectric on the shared test data. It covers totals
 * with and without the promotion filter, opening a line in the editor, the print of ordered goods,
 * copying lines from an earlier sale and the favourites check. Lines are first added through the
 * goods page, then the test moves to page 1, the positions page, before using its menu. Stored
 * lines are read back through the document of the order action in the test data.
 */
package els.android.asent.zamowienie;

import static els.android.asent.zamowienie.Ekran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.ActivityOrder.FPozycja;
import els.android.asent.ActivityOrder.FTowar;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.TransformataXML;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Pozycja;
import els.android.asent.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The positions page of the order: its list with filters and totals, printing, copying and the favourites check. */
@RunWith(RobolectricTestRunner.class)
public class PozycjeTest {

	/**
	 * Guid of the order action in the test data; its idObiektu is the document the order screen
	 * edits.
	 */
	private static final String AKCJA_ZAMOWIENIA = "b1c2d3e4-0000-4000-8000-000000000001";

	@Before
	public void setUp() throws Exception {
		dane();
	}

	private static int idDok() {
		return (int) DataBase.Instance().getAkcja(AKCJA_ZAMOWIENIA).idObiektu;
	}

	/** The lines with their count and net value; the promotion filter narrows the list and its totals. */
	@Test
	public void listaPozycjiZFiltremPromocjiISumami() throws Exception {
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		dodajPozycje(z, "NAPOJE", "Sok jabłkowy 1 l", "10");
		dodajPozycje(z, "SLODYCZE", "Ciastka maślane 200 g", "20");
		// Page 1 of the view pager holds the positions fragment.
		strona(z, 1);
		View fp = fragment(z, FPozycja.class).getView();
		RecyclerView rv = (RecyclerView) fp.findViewById(R.id.zamowieniePozycja_RV);
		assertEquals(2, rv.getAdapter().getItemCount());
		assertEquals("2", ((TextView) fp.findViewById(R.id.zamowieniePozycja_liczba)).getText().toString());
		// 10 x 3.50 + 20 x 3.80 (the promotion price of the cookies)
		assertEquals("111,00", ((TextView) fp.findViewById(R.id.zamowieniePozycja_wartosc)).getText().toString());

		menu(z, R.id.azamowieniepozycja_miFiltr);
		wybierz(z, DialogMessage.FTOWAR_FILTR, z.getString(R.string.zamowienieTowar_filtrPromocja));
		// Waits for the filtered list to be rebuilt before the rows are counted.
		czekaj(1000);
		assertEquals(1, rv.getAdapter().getItemCount());
		assertEquals("1", ((TextView) fp.findViewById(R.id.zamowieniePozycja_liczba)).getText().toString());
		// Only the cookies pass the promotion filter: 20 x 3.80 = 76,00.
		assertEquals("76,00", ((TextView) fp.findViewById(R.id.zamowieniePozycja_wartosc)).getText().toString());

		// a line of the list opens it in the editor
		rv.getChildAt(0).performClick();
		czekaj(500);
		// The editor in fragment_container now shows the cookies.
		assertTrue(teksty(z.findViewById(R.id.fragment_container)).contains("Ciastka maślane 200 g|"));
	}

	/** The ordered goods go to the print (the print itself is the printing's). */
	@Test
	public void wydrukZamowionychTowarowIdzieDoDrukarki() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("Flagi", "01000100000000000000000000000000000000000000000000");
		// Updates the van row's Flagi before ordering; the print call below runs with these flags.
		DataBase.Instance().getWritableDatabase().update("PHVan", cv, "ID = 1", null);
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		dodajPozycje(z, "NAPOJE", "Sok jabłkowy 1 l", "10");
		strona(z, 1);
		menu(z, R.id.azamowieniepozycja_miPrint);
		String xml = wydruk(fragment(z, FPozycja.class), TransformataXML.ZAMOWIONE_TOWARY.getCode());
		// The XML is checked for a code and the customer's name from the test data.
		assertTrue(xml, xml.contains("T002"));
		assertTrue(xml, xml.contains("Sklep Spożywczy Pod Lipą"));
	}

	/** The positions of the customer's last sale are appended to the order and priced for it. */
	@Test
	public void kopiowaniePozycjiZOstatniejSprzedazy() throws Exception {
		// The setting is stored before the order screen opens.
		ustawienie(PHKU.KOPIOWANIE_ZAMOWIEN, "2");
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		dodajPozycje(z, "NAPOJE", "Sok jabłkowy 1 l", "10");
		strona(z, 1);
		menu(z, R.id.azamowieniepozycja_miKopiuj);
		wybierz(z, DialogMessage.FPOZYCJA_KOPIOWANIE_DOK, "S FV/10/HIST");
		// After the sale is picked, the append option is chosen.
		wybierz(z, DialogMessage.FPOZYCJA_KOPIOWANIE_DOK_LOGIKA, z.getString(R.string.zamowieniePozycja_kopiowanie_dopisz));

		// Two lines result. Product 1 is copied as 60 x 1.20 = 72.00. The juice, product 2,
		// appears only once, at 34 x 3.50 = 119.00, so the copied juice is joined to the line
		// already ordered, not added as a row.
		ArrayList<Pozycja> p = DataBase.Instance().szczegolyPozycji_IDDokumentu(idDok(), 0, true, ZakresPozycji.WSZYSTKIE);
		assertEquals(2, p.size());
		for (Pozycja poz : p) {
			if (poz.idTowaru == 1) {
				assertEquals(60, poz.ilosc, 0);
				assertEquals(72.00, poz.wartoscNetto, 0.001);
			} else {
				assertEquals(2, poz.idTowaru);
				assertEquals(34, poz.ilosc, 0);
				assertEquals(119.00, poz.wartoscNetto, 0.001);
			}
		}
		assertEquals(2, ((RecyclerView) fragment(z, FPozycja.class).getView().findViewById(R.id.zamowieniePozycja_RV)).getAdapter().getItemCount());
	}

	/** Favourites not on the order lead to the goods page listing them; with all of them ordered, a notice. */
	@Test
	public void sprawdzenieUlubionych() throws Exception {
		// The setting is stored before the order screen opens.
		ustawienie(PHKU.PRZELICZANIE_HISTORII_ZAMAWIANIA, "1");
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		dodajPozycje(z, "NAPOJE", "Woda mineralna 0,5 l", "12");
		strona(z, 1);
		menu(z, R.id.azamowieniepozycja_miSprawdzUlubione);
		czekaj(500);
		// Missing favourites switch the pager to item 0, the goods page, which lists only the
		// juice.
		assertEquals(0, z.viewPager.getCurrentItem());
		RecyclerView rv = (RecyclerView) fragment(z, FTowar.class).getView().findViewById(R.id.zamTow_RV);
		assertEquals(1, rv.getAdapter().getItemCount());
		assertTrue(teksty(rv).contains("Sok jabłkowy 1 l|"));

		wiersz(rv, "Sok jabłkowy 1 l").performClick();
		czekaj(300);
		((android.widget.EditText) pole(z, ILOSC)).setText("6");
		shadowOf(z).clickMenuItem(R.id.apozycja_miOK);
		czekaj(500);
		strona(z, 1);
		menu(z, R.id.azamowieniepozycja_miSprawdzUlubione);
		assertNotNull(dialog(z, DialogMessage.FTOWAR_ULUBIONE_OK));
	}
}
