/*
 * Checks the main screen's task list, built from the synchronised data: its three rows for today,
 * how the text filter and the date filters of AWyborDaty change them, and how a drag, a position
 * number and a fling reorder or hide rows. setUp gives each test a freshly started screen.
 * filtrDat runs one round trip through AWyborDaty and returns the extras it handed back, so the
 * test can check them next to the list.
 */
package els.android.asent.glowny;

import static els.android.asent.glowny.Glowny.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.AWyborDaty;
import els.android.asent.Activity.AZadania;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task list of the main screen: by day and by period, its text and date filters, reordering the tasks. */
@RunWith(RobolectricTestRunner.class)
public class ListaZadanTest {

	private AZadania z;

	@Before
	public void setUp() throws Exception {
		Dane.zsynchronizuj();
		z = start();
	}

	/** The date filter: the list dialog of AWyborDaty, its choice handed back to the main screen. */
	private Intent filtrDat(int pozycja, DialogMessage dialogDaty) {
		menu(z, R.id.zadania_miFiltrDat);
		Intent i = nastepny(z, AWyborDaty.class);
		AWyborDaty w = otworz(AWyborDaty.class, i);
		wybierz(dialog(w, DialogMessage.WYBOR_DATY_FILTR_DAT), pozycja);
		// Only some choices open a second dialog; null skips confirming one.
		if (dialogDaty != null)
			tak(dialog(w, dialogDaty));
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		Intent wynik = shadowOf(w).getResultIntent();
		wynik(z, i, Activity.RESULT_OK, wynik);
		return wynik;
	}

	@Test
	public void dayListTextFilterAndDateFilter() throws Exception {
		assertEquals("Sklep Spożywczy Pod Lipą, Market Zielony Koszyk, Hurtownia Beta", nazwy(z));

		menu(z, R.id.zadania_miSzukaj);
		assertEquals(View.VISIBLE, z.findViewById(R.id.zadania_LL_filtr).getVisibility());
		EditText filtr = (EditText) z.findViewById(R.id.zadania_filtr);
		// Neither "zielona" nor "POZNAN" appears in any of the three names, so the filter does not
		// match by a plain search of the shown name.
		filtr.setText("zielona");
		// The list changes only after the clock moves on, so each new text needs this wait before
		// the names are read.
		czekaj(600);
		assertEquals("Market Zielony Koszyk", nazwy(z));
		filtr.setText("POZNAN");
		czekaj(600);
		assertEquals("Hurtownia Beta", nazwy(z));
		filtr.setText("Gdańsk");
		czekaj(600);
		assertEquals("", nazwy(z));
		filtr.setText("");
		czekaj(600);
		assertEquals(3, zadania(z).size());

		// the period left as the dialog opens it: the whole of today, from midnight to 23:59:59
		Intent okres = filtrDat(2, DialogMessage.WYBOR_DATY_OKRES);
		Calendar c = new GregorianCalendar();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		assertEquals(c.getTimeInMillis(), okres.getLongExtra("okresOd", 0));
		// 86399000 ms is 86400 s less one second, so the period ends at 23:59:59.000 of the same
		// day.
		assertEquals(c.getTimeInMillis() + 86399000L, okres.getLongExtra("okresDo", 0));
		assertEquals(3, zadania(z).size());
		TextView data = (TextView) z.findViewById(R.id.zadania_txtData);
		assertEquals(View.VISIBLE, data.getVisibility());
		assertTrue(data.getText().toString().startsWith("okres od: "));

		// yesterday has no tasks; the day picked in the calendar (today, as it opens) brings them back
		Intent wczoraj = filtrDat(4, null);
		// Position 4 is yesterday, handed back as a modifier of -24.
		assertEquals(-24, wczoraj.getIntExtra("lastUsedDatyDzienModifier", 0));
		assertEquals(0, zadania(z).size());
		assertEquals("wczoraj", data.getText().toString());
		Intent dzien = filtrDat(1, DialogMessage.WYBOR_DATY_DZIEN);
		// The default -1 keeps a missing extra from passing as the 0 that today's calendar pick
		// gives.
		assertEquals(0, dzien.getIntExtra("lastUsedDatyDzienModifier", -1));
		assertEquals(3, zadania(z).size());
	}

	private void dotyk(ListView lv, int akcja, long start, float x, float y) {
		// Every event of one gesture shares the down time passed in start, while its event time is
		// the current clock. x of 10 keeps the touch at the rows' left edge.
		lv.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), akcja, x, y, 0));
	}

	private float srodek(ListView lv, int wiersz) {
		// The child index matches the row only while the list shows its top, as it does with these
		// three rows.
		View v = lv.getChildAt(wiersz);
		return (v.getTop() + v.getBottom()) / 2f;
	}

	@Test
	public void reorderByDragPositionNumberAndFling() throws Exception {
		ListView lv = lista(z);
		// a press on the grab area of the last row, dragged up onto the first one
		long t = SystemClock.uptimeMillis();
		dotyk(lv, MotionEvent.ACTION_DOWN, t, 10, srodek(lv, 2));
		dotyk(lv, MotionEvent.ACTION_MOVE, t, 10, srodek(lv, 1));
		dotyk(lv, MotionEvent.ACTION_MOVE, t, 10, srodek(lv, 0));
		dotyk(lv, MotionEvent.ACTION_UP, t, 10, srodek(lv, 0));
		czekaj();
		// The last row becomes first and its task is stored with lp 1, so the drag writes the new
		// order to the database.
		assertEquals("Hurtownia Beta, Sklep Spożywczy Pod Lipą, Market Zielony Koszyk", nazwy(z));
		assertEquals(1, DataBase.Instance().getZadanie("a1b2c3d4-0000-4000-8000-000000000003").lp);

		// position number: a long press on the first row, number 3
		lv = lista(z);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		// Number 3 puts the first row last, which brings back the order the screen started with.
		wpiszITak(dialog(z, DialogMessage.ZADANIA_LP), "3");
		assertEquals("Sklep Spożywczy Pod Lipą, Market Zielony Koszyk, Hurtownia Beta", nazwy(z));
		// an empty number changes nothing
		lv = lista(z);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		wpiszITak(dialog(z, DialogMessage.ZADANIA_LP), "");
		assertEquals("Sklep Spożywczy Pod Lipą, Market Zielony Koszyk, Hurtownia Beta", nazwy(z));

		// a fling takes the row off the list only; the task stays
		lv = lista(z);
		t = SystemClock.uptimeMillis();
		float y = srodek(lv, 1);
		// A 200-pixel move to the right within 30 ms, at row 1's height, makes the fling.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 240, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 300, y, 0));
		czekaj();
		assertEquals("Sklep Spożywczy Pod Lipą, Hurtownia Beta", nazwy(z));
		// The swiped task is still in the database, and today still holds three visits.
		assertNotNull(DataBase.Instance().getZadanie("a1b2c3d4-0000-4000-8000-000000000002"));
		assertEquals(3, DataBase.Instance().getZadania(c().get(Calendar.YEAR), c().get(Calendar.MONTH), c().get(Calendar.DAY_OF_MONTH), RodzajZadania.WIZYTA).size());
	}

	private static Calendar c() {
		// A new calendar on each call, so each of the three get calls reads the current moment.
		return new GregorianCalendar();
	}
}
