/*
 * Tests that a barcode scan fills the search box on both the goods page and the bonus page and
 * narrows each list to the scanned product. The test answers the scan request itself, with a
 * result shaped like the one zxing's capture activity returns. The sequence on each page is the
 * same: open the search, press its barcode button, hand back the code, then check the filter text
 * and the list.
 */
package els.android.asent.zamowienie;

import static els.android.asent.zamowienie.Ekran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.integration.android.IntentIntegrator;

import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.ActivityOrder.FBonus;
import els.android.asent.ActivityOrder.FTowar;
import els.android.asent.Dane;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The barcode scan (zxing) fills the search of the goods page and of the bonus page. */
@RunWith(RobolectricTestRunner.class)
public class SkanTest {

	/** The camera is the host's: the scanner returns its result as zxing's capture activity does. */
	private static void zeskanuj(AZamowienie z, String kod) throws InterruptedException {
		// The barcode button starts the capture activity for a result; the test takes that pending
		// request so it can answer it.
		ShadowActivity.IntentForResult skan = shadowOf(z).getNextStartedActivityForResult();
		assertEquals(IntentIntegrator.REQUEST_CODE, skan.requestCode);
		// The scan has to go to the capture activity that allows any screen orientation.
		assertTrue(skan.intent.getComponent().getClassName().endsWith("AnyOrientationCaptureActivity"));
		Intent wynik = new Intent();
		// SCAN_RESULT and SCAN_RESULT_FORMAT are the extras zxing's IntentIntegrator reads the
		// code and its format from.
		wynik.putExtra("SCAN_RESULT", kod);
		wynik.putExtra("SCAN_RESULT_FORMAT", "EAN_13");
		// Answering the same intent with RESULT_OK hands the code back to the screen; the 1 s wait
		// lets the list refilter.
		shadowOf(z).receiveResult(skan.intent, Activity.RESULT_OK, wynik);
		czekaj(1000);
	}

	@Test
	public void kodKreskowySzukaTowaruNaStronieTowarowIBonusow() throws Exception {
		dane();
		ustawienie(PHKU.LISTA_WSZYSTKICH_TOWAROW, "2");
		ustawienie(PHKU.WYSZUKIWANIE_TOWAROW, "100");
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		View ft = fragment(z, FTowar.class).getView();
		RecyclerView rv = (RecyclerView) ft.findViewById(R.id.zamTow_RV);
		// Several products are listed before the scan, so the drop to one proves the filter
		// worked.
		assertTrue(rv.getAdapter().getItemCount() > 1);
		menu(z, R.id.azamowienietowar_miSzukaj);
		ft.findViewById(R.id.zamTow_filtrKK).performClick();
		zeskanuj(z, "5900000000042");
		assertEquals("5900000000042", ((EditText) ft.findViewById(R.id.zamTow_filtr)).getText().toString());
		assertEquals(1, rv.getAdapter().getItemCount());
		assertTrue(teksty(rv).contains("Kawa mielona 500 g|"));

		// Page 2 is the bonus page; a bonus has to be started before its search shows.
		strona(z, 2);
		View fb = fragment(z, FBonus.class).getView();
		menu(z, R.id.azamowieniebonus_miDajBonus);
		menu(z, R.id.azamowieniebonus_miSzukaj);
		fb.findViewById(R.id.zamowienieTowaryBonus_filtrKK).performClick();
		zeskanuj(z, "5900000000042");
		assertEquals("5900000000042", ((EditText) fb.findViewById(R.id.zamowienieTowaryBonus_filtr)).getText().toString());
		ListView towaryBonusu = (ListView) fb.findViewById(R.id.zamowienieTowaryBonus_LV);
		// The bonus goods list is filtered by the same code and holds only the coffee.
		assertEquals(1, towaryBonusu.getAdapter().getCount());
		assertTrue(teksty(towaryBonusu).contains("Kawa mielona 500 g|"));
	}
}
