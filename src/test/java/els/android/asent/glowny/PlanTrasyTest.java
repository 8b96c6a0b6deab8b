/*
 * Drives the route-plan screen of one day for configuration 2 through Robolectric: customers are
 * added one at a time, a copy from the planned day itself is refused, today's weekday template is
 * copied in, the last row is dragged to the top, a row is deleted and the plan is approved. The
 * field p holds the plan screen once the test opens it, and the helpers all read it, so they may
 * run only after that point. After each step kontrahenci turns the rows into a string the
 * assertions compare.
 */
package els.android.asent.glowny;

import static els.android.asent.glowny.Glowny.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import els.android.asent.Activity.AWyborDaty;
import els.android.asent.Activity.AZadaniaPlan;
import els.android.asent.Activity.AZadanieWyborKontrahenta;
import els.android.asent.Activity.AZadania;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.ZadanieLayout;
import els.android.asent.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The route plan of a day (representative 2, whose approval is the acceptance): adding, reordering, deleting, approving. */
@RunWith(RobolectricTestRunner.class)
public class PlanTrasyTest {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from Sunday as 1 to
	 * Saturday as 7; a Wednesday gives 4, so index 3 and the dniTygodniaSroda box.
	 */
	private static final int[] DNI = { R.id.dniTygodniaNiedziela, R.id.dniTygodniaPoniedzialek, R.id.dniTygodniaWtorek,
			R.id.dniTygodniaSroda, R.id.dniTygodniaCzwartek, R.id.dniTygodniaPiatek, R.id.dniTygodniaSobota };

	private AZadaniaPlan p;

	/**
	 * Walks the adapter in display order and joins each row's idKontrahenta with commas, so a
	 * reorder shows up, e.g. "4,2,3"; an empty plan gives an empty string.
	 */
	private String kontrahenci() {
		ListView lv = (ListView) p.findViewById(R.id.zadaniaPlan_tlv);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(i > 0 ? "," : "").append(((ZadanieLayout) lv.getAdapter().getItem(i)).idKontrahenta);
		return sb.toString();
	}

	/** The FAB's list: the way a plan is filled. */
	private void nowy(int pozycja) {
		// The position picked in the FAB's list chooses the source: this test uses 3 for the
		// customer chooser, 2 for a day's visits and 0 for a weekday template.
		p.findViewById(R.id.fab).performClick();
		wybierz(dialog(p, DialogMessage.ZADANIAPLAN_NOWYROUTEPLAN), pozycja);
	}

	private void kontrahent(int id) {
		nowy(3);
		// The chooser must be started with cmd "nowyRoutePlan"; every row whose item id equals id
		// is clicked, and the chooser's result goes back to the plan under the same request
		// intent.
		Intent i = nastepny(p, AZadanieWyborKontrahenta.class);
		assertEquals("nowyRoutePlan", i.getStringExtra("cmd"));
		AZadanieWyborKontrahenta k = otworz(AZadanieWyborKontrahenta.class, i);
		ListView lv = (ListView) k.findViewById(R.id.wyborKontrahenta_list);
		for (int w = 0; w < lv.getAdapter().getCount(); w++)
			if (lv.getAdapter().getItemId(w) == id)
				wiersz(lv, w);
		wynik(p, i, Activity.RESULT_OK, shadowOf(k).getResultIntent());
	}

	/**
	 * getChildAt counts from the first visible row, so the row must already be laid out; the touch
	 * lands halfway between its top and bottom.
	 */
	private static float srodek(ListView lv, int wiersz) {
		View v = lv.getChildAt(wiersz);
		return (v.getTop() + v.getBottom()) / 2f;
	}

	@Test
	public void addReorderDeleteAndApprove() throws Exception {
		Dane.zsynchronizuj();
		DataBase.Instance().setKonfiguracjaID(2);
		Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "location_mode", 1);
		AZadania z = start();
		szuflada(z, z.getString(R.string.zadania_diRoutePlan));
		p = otworz(AZadaniaPlan.class, nastepny(z, AZadaniaPlan.class));
		assertEquals("", kontrahenci());

		// customers picked one by one
		kontrahent(2);
		kontrahent(3);
		assertEquals("2,3", kontrahenci());

		// the visits of a day: not from the day planned itself
		nowy(2);
		// The picker is limited to a single day, and accepting its day dialog as it opens gives
		// the planned day, which the plan refuses with a message.
		Intent i = nastepny(p, AWyborDaty.class);
		assertEquals(AWyborDaty.AWYBORDATY_ZAKRES_TYLKO_DZIEN, i.getIntExtra("zakresWyboru", 0));
		AWyborDaty w = otworz(AWyborDaty.class, i);
		tak(dialog(w, DialogMessage.WYBOR_DATY_DZIEN));
		wynik(p, i, Activity.RESULT_OK, shadowOf(w).getResultIntent());
		assertTrue(tekst(dialog(p, DialogMessage.NONE)).contains("Kopiowanie na ten sam dzien nie jest dozwolone!"));
		assertEquals("2,3", kontrahenci());

		// the template of today's weekday: customer 4
		nowy(0);
		i = nastepny(p, AWyborDaty.class);
		w = otworz(AWyborDaty.class, i);
		dialog(w, DialogMessage.WYBOR_DATY_DNI_ZADAN).getView().findViewById(DNI[dzien(0).get(Calendar.DAY_OF_WEEK) - 1]).performClick();
		tak(dialog(w, DialogMessage.WYBOR_DATY_DNI_ZADAN));
		tak(dialog(w, DialogMessage.WYBOR_DATY_DNI_ZADAN_POTWIERDZ_DZIEN));
		wynik(p, i, Activity.RESULT_OK, shadowOf(w).getResultIntent());
		assertEquals("2,3,4", kontrahenci());

		// the last dragged to the top
		ListView lv = (ListView) p.findViewById(R.id.zadaniaPlan_tlv);
		long t = SystemClock.uptimeMillis();
		// Four events share the down time t, 10 ms apart: down on the third row, moves over the
		// second and first, up on the first; czekaj lets posted work finish before the order is
		// read.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, srodek(lv, 2), 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, srodek(lv, 1), 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, srodek(lv, 0), 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, srodek(lv, 0), 0));
		czekaj();
		assertEquals("4,2,3", kontrahenci());

		// "Usuń" of a row's context menu
		lv = (ListView) p.findViewById(R.id.zadaniaPlan_tlv);
		// The list is looked up again after the drag; the long press goes to the second visible
		// row, customer 2, and the menu's first item deletes it.
		lv.getChildAt(1).performLongClick();
		czekaj();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(menu);
		menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
		czekaj();
		assertEquals("4,3", kontrahenci());

		// approved: accepted at once, the day's visits made (customer 3 has one), the plan closed
		menu(p, R.id.azadaniaplan_miZatwierdz);
		tak(dialog(p, DialogMessage.ZADANIAPLAN_ZATWIERDZ));
		// Approval marks the first row PLANZAAKCEPTOWANY at once; the visit lookups use the year,
		// month and day of dzien(0).
		assertEquals(StanZadania.PLANZAAKCEPTOWANY.getCode(), ((ZadanieLayout) ((ListView) p.findViewById(R.id.zadaniaPlan_tlv)).getAdapter().getItem(0)).stanzadania);
		Calendar c = dzien(0);
		assertNotNull(DataBase.Instance().getZadanie(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 4,
				RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode()));
		assertEquals(4, DataBase.Instance().getZadania(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), RodzajZadania.WIZYTA).size());
		assertEquals(View.GONE, p.findViewById(R.id.fab).getVisibility());
	}
}
