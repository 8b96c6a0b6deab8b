/*
 * Walks the flow for documents awaiting a check from the main screen using the Glowny helpers,
 * after a full sync that holds one such document. A menu item opens AWyborDokDoSprawdzenia; the
 * icon on a row opens the customer's data tab, and the row itself opens the document in
 * AZamowienie. Opening the document sets the selected customer and the skip-bonuses flag in
 * Wlasciwosci, and the test checks that a cancelled return clears both.
 */
package els.android.asent.glowny;

import static els.android.asent.glowny.Glowny.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import els.android.asent.Activity.AWyborDokDoSprawdzenia;
import els.android.asent.Activity.AZadania;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.DokumentHistoriaLayout;
import els.android.asent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Incoming documents awaiting a check: the count behind the menu's badge, the list, its icon and its row. */
@RunWith(RobolectricTestRunner.class)
public class DokDoSprawdzeniaTest {

	@Test
	public void documentsAwaitingACheck() throws Exception {
		Dane.zsynchronizuj();
		AZadania z = start();
		// The database count matches the single list row checked below.
		assertEquals(1, DataBase.Instance().getDokumentyDoSprawdzeniaCount());

		menu(z, R.id.zadania_miSprawdzZamowienie);
		Intent i = nastepny(z, AWyborDokDoSprawdzenia.class);
		AWyborDokDoSprawdzenia a = otworz(AWyborDokDoSprawdzenia.class, i);
		ListView lv = (ListView) a.findViewById(R.id.wyb_zam_do_spr_lv);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("ZO/OBCE/1", ((DokumentHistoriaLayout) lv.getAdapter().getItem(0)).numerDokumentu);

		// the icon: the customer's data; back without a result
		lv.getChildAt(0).findViewById(R.id.szczegZadHistoriaZamList_icon).performClick();
		czekaj();
		Intent dane = nastepny(a, ASzczegolyZadania.class);
		// The customer id travels as the String "3", while Wlasciwosci holds it as the number 3.
		assertEquals("3", dane.getStringExtra("idKontrahenta"));
		assertEquals(ASzczegolyZadania.ZAKLADKA_DANE_DANE, dane.getIntExtra("zakladka", -1));
		// Cancelling the data screen leaves the list unchanged.
		wynik(a, dane, Activity.RESULT_CANCELED, null);

		// the row: the document in the order screen, its customer selected, bonuses skipped while it is edited
		wiersz(lv, 0);
		Intent zam = nastepny(a, AZamowienie.class);
		assertEquals("3", zam.getStringExtra("idDok"));
		assertTrue(zam.getBooleanExtra("przeliczPozycje", false));
		assertEquals(3, Wlasciwosci.Instance().getWybranyKontrahent().ID);
		assertTrue(Wlasciwosci.Instance().getPominBonusy());
		wynik(a, zam, Activity.RESULT_CANCELED, null);
		// After a cancelled order screen, the customer and the bonus flag are reset and the
		// document still awaits its check.
		assertNull(Wlasciwosci.Instance().getWybranyKontrahent());
		assertFalse(Wlasciwosci.Instance().getPominBonusy());
		assertEquals(1, ((ListView) a.findViewById(R.id.wyb_zam_do_spr_lv)).getAdapter().getCount());
		// Closing the list returns to the main screen, whose task list still holds three entries.
		wynik(z, i, Activity.RESULT_CANCELED, null);
		assertEquals(3, zadania(z).size());
	}
}
