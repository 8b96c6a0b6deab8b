/*
 * Tests the hand-over and return of promotional materials for a visit's customer. setUp switches
 * the feature on and marks product 6 as promotional. rozliczenie then opens the settlement screen
 * through the FAB and its tile dialog, and zatwierdz fills it in and confirms. Each settlement's
 * result goes back to the visit screen with receiveResult before the stock list is read again. The
 * stock, the history rows and the stored signature file are then checked against the database.
 */
package els.android.asent.zadanie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import els.android.asent.ActivityTask.AHistroiaMatPromo;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.ActivityTask.ASzczegolyZadaniaDaneMatPromo;
import els.android.asent.ActivityTask.FSzczegolyZadaniaDane;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.MaterialyPromocyjne;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Promotional materials: the customer's stock, hand-over and return with a signature (ASzczegolyZadaniaDaneMatPromo), history (AHistroiaMatPromo). */
@RunWith(RobolectricTestRunner.class)
public class MatPromoTest {

	private ASzczegolyZadania a;
	private FSzczegolyZadaniaDane dane;

	@Before
	public void dane() throws Exception {
		Dane.zsynchronizuj();
		// Inserts or replaces the PHKu row of the promotional materials setting before any screen
		// is opened, so the screen sees it when it starts.
		Wizyta.ustaw(PHKU.MATERIALY_PROMOCYJNE, "1");
		// the chocolate is also handed out as a promotional material
		DataBase.Instance().getWritableDatabase().execSQL("update PHTowar set MatPromo = 1 where ID = 6");
	}

	private ListView stan() {
		ListView lv = (ListView) dane.getView().findViewById(R.id.szczegoly_zadania_dane_lvmatpromo);
		// Creates the row views, so that Wizyta.teksty and performItemClick can see the rows.
		shadowOf(lv).populateItems();
		return lv;
	}

	/** From the promotional materials FAB: the left tile hands over, the right one takes back; the settlement screen started. */
	private ASzczegolyZadaniaDaneMatPromo rozliczenie(int kafelek, int cmd) {
		dane.getView().findViewById(R.id.fab).performClick();
		// Tile 0 (left) hands goods over and tile 1 (right) takes them back; the started intent's
		// cmd must match.
		Wizyta.kafelek(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_MATPROMO_OPERACJA, kafelek);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ASzczegolyZadaniaDaneMatPromo.class.getName(), i.getComponent().getClassName());
		assertEquals(cmd, i.getIntExtra("cmd", 0));
		ASzczegolyZadaniaDaneMatPromo m = Robolectric.buildActivity(ASzczegolyZadaniaDaneMatPromo.class, i).setup().get();
		// Lets the new screen's posted start-up work finish before the test types into it.
		Wizyta.idle();
		return m;
	}

	/** Quantity, a signature, confirm; gives the toast shown, or "" when the screen closed. */
	private String zatwierdz(ASzczegolyZadaniaDaneMatPromo m, String ilosc, boolean podpis) {
		((EditText) m.findViewById(R.id.matPromo_ilosc)).setText(ilosc);
		if (podpis)
			podpisz(m.findViewById(R.id.matpromo_podpis));
		// Cleared first, so the toast read afterwards comes only from this confirm.
		ShadowToast.reset();
		shadowOf(m).clickMenuItem(R.id.aszczegolyzadaniadanematpromo_miZatwierdz);
		Wizyta.idle();
		// A finishing screen means the entry was saved. Once m has finished, later calls on it
		// would also give "", so each new settlement uses a fresh screen.
		return m.isFinishing() ? "" : ShadowToast.getTextOfLatestToast();
	}

	private static void podpisz(View v) {
		long t = SystemClock.uptimeMillis();
		// Draws a short stroke from (10,10) to (60,25) in the view's own coordinates, 20 ms per
		// step, which is enough for the screen to count as signed.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 25, 0));
	}

	/**
	 * A hand-over of 5 needs a signature and a quantity; it shows in the stock at once. Taking back more than the
	 * customer holds is refused, taking back 2 leaves 3; the row opens the history of both.
	 */
	@Test
	public void przekazanieZwrotHistoria() throws Exception {
		a = Wizyta.otworz(Wizyta.WIZYTA_K001);
		dane = Wizyta.strona(a, FSzczegolyZadaniaDane.class);
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miMatPromo);
		// The customer holds none of the promotional goods at first.
		assertEquals(0, stan().getAdapter().getCount());

		ASzczegolyZadaniaDaneMatPromo m = rozliczenie(0, MaterialyPromocyjne.PRZEKAZANIE.getCode());
		// With a quantity but no signature, the missing-signature message is shown; the next call,
		// with a signature but an empty quantity, shows the quantity message.
		assertEquals(m.getString(R.string.szczegolyZadaniaDaneMatPromo_brakPodpisu), zatwierdz(m, "5", false));
		assertEquals(m.getString(R.string.szczegolyZadaniaDaneMatPromo_iloscTowaru), zatwierdz(m, "", true));
		assertEquals("", zatwierdz(m, "5", true));
		// The signature file named in the stored row must exist under external storage.
		assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), podpisPliku()).isFile());
		shadowOf(a).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		// The texts are passed as the failure message so that a mismatch shows the whole row
		// content.
		assertTrue(Wizyta.teksty(stan()), Wizyta.teksty(stan()).contains("T006|Czekolada mleczna 100 g|5"));

		m = rozliczenie(1, MaterialyPromocyjne.ZWROT.getCode());
		// Taking back 7 when 5 are held is refused, and the toast names the 5 held.
		assertTrue(zatwierdz(m, "7", true).contains("5"));
		assertEquals("", zatwierdz(m, "2", true));
		shadowOf(a).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		// The stock is worked out as 5 handed over minus 2 taken back, giving 3.
		assertEquals(3.0, DataBase.Instance().pobierzMatPromoStan(1, 6), 0.001);
		assertTrue(Wizyta.teksty(stan()).contains("|3"));

		shadowOf(stan()).performItemClick(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(6, i.getIntExtra("idTowaru", 0));
		AHistroiaMatPromo h = Robolectric.buildActivity(AHistroiaMatPromo.class, i).setup().get();
		assertEquals("T006 Czekolada mleczna 100 g", h.getTitle().toString());
		ListView lv = (ListView) h.findViewById(R.id.rmatpromo_lv);
		// One history row for each settlement: the return of 2 and the hand-over of 5.
		assertEquals(2, lv.getAdapter().getCount());
		String teksty = Wizyta.teksty(lv);
		assertTrue(teksty, teksty.contains("2|Zwrot") && teksty.contains("5|Przekazanie"));
	}

	private static String podpisPliku() {
		android.database.Cursor c = DataBase.Instance().getReadableDatabase().rawQuery("select Plik from PHMaterialPromocyjny where IDKontrahenta = 1", null);
		// The result of moveToFirst is not checked; the query expects the single row left by the
		// one hand-over made before this is called.
		c.moveToFirst();
		String p = c.getString(0);
		c.close();
		return p;
	}

	/** Nothing to take back from a customer who holds nothing: the choice is empty and nothing is saved. */
	@Test
	public void zwrotBezTowaru() throws Exception {
		// The K002 visit's customer holds no promotional goods, so the return has nothing to
		// choose.
		a = Wizyta.otworz(Wizyta.WIZYTA_K002);
		dane = Wizyta.strona(a, FSzczegolyZadaniaDane.class);
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miMatPromo);
		ASzczegolyZadaniaDaneMatPromo m = rozliczenie(1, MaterialyPromocyjne.ZWROT.getCode());
		assertEquals(m.getString(R.string.szczegolyZadaniaDaneMatPromo_brakTowaru), zatwierdz(m, "1", true));
		// The refused return stores nothing, so pobierzMatPromoHistoria(0, 2) gives no rows.
		assertEquals(0, DataBase.Instance().pobierzMatPromoHistoria(0, 2).getCount());
	}
}
