/*
 * Drives the drawer's visit copying from start to finish. Each step opens AWyborDaty from the main
 * screen, picks an entry of its list dialog, confirms whatever dialogs follow and hands
 * AWyborDaty's result back, then checks the visits stored for the days it touched. The single test
 * runs its steps in order on one screen, so each depends on the one before: the day template fills
 * today, the date filter moves the list to tomorrow, today's visits are copied there, and the week
 * template runs for the week holding tomorrow.
 */
package els.android.asent.glowny;

import static els.android.asent.glowny.Glowny.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import els.android.asent.Activity.AWyborDaty;
import els.android.asent.Activity.AZadania;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Kopiowanie wizyt" of the drawer: visits from the day template, a day's visits copied, the week template. */
@RunWith(RobolectricTestRunner.class)
public class KopiowanieWizytTest {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, where Sunday is 1, so a Wednesday (4) picks index
	 * 3, the Wednesday toggle.
	 */
	private static final int[] DNI = { R.id.dniTygodniaNiedziela, R.id.dniTygodniaPoniedzialek, R.id.dniTygodniaWtorek,
			R.id.dniTygodniaSroda, R.id.dniTygodniaCzwartek, R.id.dniTygodniaPiatek, R.id.dniTygodniaSobota };

	private AZadania z;

	private static ArrayList<Zadanie> wizyty(Calendar c) {
		return DataBase.Instance().getZadania(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), RodzajZadania.WIZYTA);
	}

	private static int wizytyKontrahenta(Calendar c, int idKontrahenta) {
		int n = 0;
		for (Zadanie w : wizyty(c))
			if (w.idKontrahenta == idKontrahenta)
				n++;
		return n;
	}

	/** The drawer item, the choice in AWyborDaty's list, its dialog confirmed; the result handed back. */
	private Intent kopiowanie(int pozycja, DialogMessage dialogWyboru, Integer dzien, DialogMessage potwierdzenie) {
		szuflada(z, "Kopiowanie wizyt");
		Intent i = nastepny(z, AWyborDaty.class);
		// The default 0 makes a missing extra fail the check.
		assertEquals(AWyborDaty.AWYBORDATY_ZAKRES_SZABLONY, i.getIntExtra("zakresWyboru", 0));
		AWyborDaty w = otworz(AWyborDaty.class, i);
		wybierz(dialog(w, DialogMessage.WYBOR_DATY_FILTR_DAT), pozycja);
		if (dialogWyboru != null) {
			DialogFragment d = dialog(w, dialogWyboru);
			if (dzien != null)
				d.getView().findViewById(dzien).performClick();
			tak(d);
		}
		if (potwierdzenie != null)
			tak(dialog(w, potwierdzenie));
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		Intent wynik = shadowOf(w).getResultIntent();
		wynik(z, i, Activity.RESULT_OK, wynik);
		return wynik;
	}

	@Test
	public void dayTemplateCopyOfADayAndWeekTemplate() throws Exception {
		Dane.zsynchronizuj();
		z = start();
		Calendar dzis = dzien(0);

		// the customers visited on today's weekday (customer 4 every day) get a visit with their template
		Intent wynik = kopiowanie(2, DialogMessage.WYBOR_DATY_DNI_ZADAN, DNI[dzis.get(Calendar.DAY_OF_WEEK) - 1],
				DialogMessage.WYBOR_DATY_DNI_ZADAN_POTWIERDZ_DZIEN);
		assertEquals(AWyborDaty.AWYBORDATY_SZABLON_DNIA, wynik.getStringExtra("filtrDatTytul"));
		// The weekday bit counts from Monday: Monday (2) gives (2+5)%7 = 0, bit value 1, and
		// Sunday (1) gives 6, bit value 64.
		assertEquals(1 << ((dzis.get(Calendar.DAY_OF_WEEK) + 5) % 7), wynik.getIntExtra("dzienTygodnia", 0));
		// The same data starts today's list with three tasks, so four means exactly one visit was
		// added.
		assertEquals(4, wizyty(dzis).size());
		Zadanie nowa = DataBase.Instance().getZadanie(dzis.get(Calendar.YEAR), dzis.get(Calendar.MONTH), dzis.get(Calendar.DAY_OF_MONTH), 4,
				RodzajZadania.WIZYTA, -1);
		assertEquals(3, DataBase.Instance().getAkcje(nowa.guid).akcjeZadania.getCount());
		assertEquals(4, zadania(z).size());

		// the list on tomorrow; today's visits copied onto it
		menu(z, R.id.zadania_miFiltrDat);
		Intent filtr = nastepny(z, AWyborDaty.class);
		AWyborDaty w = otworz(AWyborDaty.class, filtr);
		wybierz(dialog(w, DialogMessage.WYBOR_DATY_FILTR_DAT), 3);
		wynik(z, filtr, Activity.RESULT_OK, shadowOf(w).getResultIntent());
		// Nothing is planned for tomorrow before the copy.
		assertEquals(0, zadania(z).size());
		kopiowanie(0, DialogMessage.WYBOR_DATY_DZIEN, null, null);
		Calendar jutro = dzien(1);
		assertEquals(4, wizyty(jutro).size());
		// Copies carry their actions along: each has the three of its source.
		for (Zadanie kopia : wizyty(jutro))
			assertEquals(3, DataBase.Instance().getAkcje(kopia.guid).akcjeZadania.getCount());
		assertEquals(4, zadania(z).size());

		// the week template for the week shown: customer 4 on each of its days, once
		kopiowanie(3, null, null, DialogMessage.WYBOR_DATY_DNI_ZADAN_POTWIERDZ_TYDZIEN);
		Calendar dzienTygodnia = new GregorianCalendar();
		dzienTygodnia.setTime(jutro.getTime());
		dzienTygodnia.setFirstDayOfWeek(Calendar.MONDAY);
		// The first day of the week is set to Monday before moving to Monday. When tomorrow is a
		// Sunday, the loop then starts six days earlier instead of on the next day.
		dzienTygodnia.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// Exactly one visit a day shows that the template adds none where customer 4 already has
		// one, as on tomorrow after the copy.
		for (int d = 0; d < 7; d++, dzienTygodnia.add(Calendar.DAY_OF_MONTH, 1))
			assertEquals(dzienTygodnia.getTime().toString(), 1, wizytyKontrahenta(dzienTygodnia, 4));
	}
}
