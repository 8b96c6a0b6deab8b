/*
 * Robolectric tests of an order's bonus page, opened through the visit's action row with the Ekran
 * helpers. The first test adds 24 waters and reads the earned bonus from PHDokPBIlosc. It then
 * gives chocolates by hand through one dialog and limits that line through another. Last, it
 * lowers the water to 12 and expects the hand bonus gone once the bonus page is shown again. The
 * second test opens the hand-bonus history from the bonus page menu and checks its single row.
 * Every test resyncs first, and the document is always found through the order action's guid.
 */
package els.android.asent.zamowienie;

import static els.android.asent.zamowienie.Ekran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import els.android.asent.ActivityOrder.AHistoriaBonusZReki;
import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.ActivityOrder.FBonus;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bonus page of the order and the history of hand bonuses. */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {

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

	/** The criterion (24 waters) earns 2 chocolates; given by hand they are a bonus line, limited to what was earned. */
	@Test
	public void bonusZaKryteriumIDawanieZReki() throws Exception {
		// Written before the document is opened, so the order screen starts with limiting on.
		ustawienie(PHKU.OGRANICZANIE_BONUSOW, "1");
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		dodajPozycje(z, "NAPOJE", "Woda mineralna 0,5 l", "24");
		// Page 2 is the bonus page; after showing it, product 6 is expected with quantity 2 in
		// PHDokPBIlosc.
		strona(z, 2);
		Cursor c = sql("select IDTowaru, Ilosc from PHDokPBIlosc where IDDokumentu = ?", idDok());
		// sql has already moved to the first row, so these reads fail when no bonus row exists.
		assertEquals(6, c.getInt(0));
		assertEquals(2, c.getDouble(1), 0);
		c.close();

		View fb = fragment(z, FBonus.class).getView();
		menu(z, R.id.azamowieniebonus_miDajBonus);
		ListView towary = (ListView) fb.findViewById(R.id.zamowienieTowaryBonus_LV);
		// indexOfChild turns the row found by its text into the position performItemClick needs,
		// so the row must be on screen.
		towary.performItemClick(null, towary.indexOfChild(wiersz(towary, "Czekolada mleczna 100 g")), 0);
		// Gives the give dialog time to appear before it is looked up by its tag.
		czekaj(300);
		((EditText) dialog(z, DialogMessage.FBONUS_DAJ).getView().findViewById(R.id.editMax_maxWartosc)).setText("2");
		przycisk(z, DialogMessage.FBONUS_DAJ, R.id.buttonYes);
		assertEquals(View.VISIBLE, fb.findViewById(R.id.zamowieniePozycjaBonus_ll).getVisibility());
		// Bonuses on the document are keyed by product id; 6 is the chocolate.
		assertEquals(2.0, DataBase.Instance().getBonusyNaDok(idDok()).get(6), 0);
		ListView bonusy = (ListView) fb.findViewById(R.id.zamowieniePozycjaBonus_LV);
		assertEquals(1, bonusy.getAdapter().getCount());

		// limiting the bonus line
		bonusy.performItemClick(null, 0, 0);
		// Tapping the only bonus line opens the limit dialog; 1 then replaces the 2 given.
		czekaj(300);
		((EditText) dialog(z, DialogMessage.FBONUS_OGRANICZ).getView().findViewById(R.id.editMax_maxWartosc)).setText("1");
		przycisk(z, DialogMessage.FBONUS_OGRANICZ, R.id.buttonYes);
		assertEquals(1.0, DataBase.Instance().getBonusyNaDok(idDok()).get(6), 0);

		// with fewer waters nothing is earned: the hand bonus is taken back on the next recalculation
		strona(z, 0);
		// Picking the water again opens its existing line in the editor, where the quantity is
		// overwritten.
		wybierzTowar(z, "NAPOJE", "Woda mineralna 0,5 l");
		((EditText) pole(z, ILOSC)).setText("12");
		shadowOf(z).clickMenuItem(R.id.apozycja_miOK);
		czekaj(500);
		// Showing the bonus page again recalculates; 12 waters miss the 24 of the criterion, so
		// nothing is earned and the hand bonus goes.
		strona(z, 2);
		assertTrue(DataBase.Instance().getBonusyNaDok(idDok()).isEmpty());
	}

	/** The history lists the hand bonuses the customer got on its other documents. */
	@Test
	public void historiaBonusowZReki() throws Exception {
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		strona(z, 2);
		menu(z, R.id.azamowieniebonus_miHistoriaBonus);
		// The menu only starts the history screen; nastepny catches its intent so the test can
		// build it.
		Intent i = nastepny(z);
		assertEquals(AHistoriaBonusZReki.class.getName(), i.getComponent().getClassName());
		AHistoriaBonusZReki h = uruchom(AHistoriaBonusZReki.class, i).get();
		ListView lv = (ListView) h.findViewById(R.id.szczegoly_zadania_historia_dokument_list_dokZamowienie);
		// Exactly one hand bonus on the customer's other documents is expected in the synced data.
		assertEquals(1, lv.getAdapter().getCount());
		String wiersz = teksty(lv.getChildAt(0));
		// The trailing | makes the product code match a whole text, not part of a longer one.
		assertTrue(wiersz, wiersz.contains("T006|"));
		assertTrue(wiersz, wiersz.contains("FV/10/HIST"));
	}
}
