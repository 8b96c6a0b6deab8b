/*
 * Runs the new-visit flow across three screens. The FAB of AZadania starts the customer picker,
 * the picker starts the day screen, and potwierdz hands each result back up the chain in order.
 * The first test adds one visit for today with the customer's template and goes on to the quick
 * survey. The second adds visits for two customers tomorrow, checks the warning on an empty
 * choice, and checks that no visit is added where an open one exists. wyborIntent is shared by
 * wybor and potwierdz, because the picker's result must be handed back against the intent the main
 * screen started it with.
 */
package els.android.asent.glowny;

import static els.android.asent.glowny.Glowny.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.AAnkieta;
import els.android.asent.Activity.AAnkietaSzybkaWyborKontrahenta;
import els.android.asent.Activity.AZadanieWyborDaty;
import els.android.asent.Activity.AZadanieWyborKontrahenta;
import els.android.asent.Activity.AZadania;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Ankieta;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New visits from the main screen's button: customer, day and template, one customer or several; and the quick survey list. */
@RunWith(RobolectricTestRunner.class)
public class NowaWizytaTest {

	private AZadania z;
	private Intent wyborIntent;

	@Before
	public void setUp() throws Exception {
		Dane.zsynchronizuj();
		z = start();
	}

	/**
	 * Customer ids are the adapter's item ids, so this maps an id to its row; a missing id fails
	 * the test.
	 */
	private static int pozycja(ListView lv, int idKontrahenta) {
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
			if (lv.getAdapter().getItemId(p) == idKontrahenta)
				return p;
		throw new AssertionError("no customer " + idKontrahenta);
	}

	private static Zadanie wizyta(Calendar dzien, int idKontrahenta) {
		return DataBase.Instance().getZadanie(dzien.get(Calendar.YEAR), dzien.get(Calendar.MONTH), dzien.get(Calendar.DAY_OF_MONTH),
				idKontrahenta, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());
	}

	/** The FAB, the customer picker, the day screen confirmed as it is set: the new visit handed to the main screen. */
	private AZadanieWyborKontrahenta wybor() {
		z.findViewById(R.id.fab).performClick();
		czekaj();
		wyborIntent = nastepny(z, AZadanieWyborKontrahenta.class);
		return otworz(AZadanieWyborKontrahenta.class, wyborIntent);
	}

	/**
	 * Order matters: the picker sets its own result only after it receives the day screen's, and
	 * the main screen acts only on the picker's.
	 */
	private void potwierdz(AZadanieWyborKontrahenta k, Intent daty, AZadanieWyborDaty d) {
		menu(d, R.id.zadanieWyborDaty_miOK);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		wynik(k, daty, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(k).getResultCode());
		wynik(z, wyborIntent, Activity.RESULT_OK, shadowOf(k).getResultIntent());
	}

	@Test
	public void oneCustomerWithTemplateAndGoingStraightToTheVisitThenTheQuickSurvey() throws Exception {
		AZadanieWyborKontrahenta k = wybor();
		ListView lv = (ListView) k.findViewById(R.id.wyborKontrahenta_list);
		// The synchronised data lists four customers.
		assertEquals(4, lv.getAdapter().getCount());
		wiersz(lv, pozycja(lv, 4));
		Intent daty = nastepny(k, AZadanieWyborDaty.class);
		// A single tap starts the day screen for one customer; the multi-select path further on
		// uses another cmd.
		assertEquals("noweZadanie", daty.getStringExtra("cmd"));
		AZadanieWyborDaty d = otworz(AZadanieWyborDaty.class, daty);
		// the customer's template is preselected; his visit days (every day) changed here: not on Sundays
		assertEquals("Wizyta standardowa", ((TextView) d.findViewById(R.id.wybDaty_txt_szablon)).getText().toString());
		d.findViewById(R.id.wybDaty_ll_dnizadan).performClick();
		DialogFragment dni = dialog(d, DialogMessage.WYBOR_DATY_DNI_ZADAN);
		// The toggle starts on, since the customer is visited every day, so one tap turns Sunday
		// off.
		dni.getView().findViewById(R.id.dniTygodniaNiedziela).performClick();
		tak(dni);
		// Stored in the customer at once, before the day screen is confirmed. In the Monday-first
		// bitmask, 127 for all days less 64 for Sunday gives 63.
		assertEquals(63, DataBase.Instance().getKontrahent(4).DniZadan);
		assertEquals("Pon Wt Śr Czw Pią Sob ", ((TextView) d.findViewById(R.id.wybDaty_txt_dnizadan)).getText().toString());
		// "go to the visit": yes
		d.findViewById(R.id.wybDaty_ll_realizacja).performClick();
		// Item 1 of the dialog is the yes answer.
		wybierz(dialog(d, DialogMessage.WYBOR_DATY_REALIZACJA), 1);
		potwierdz(k, daty, d);

		Zadanie nowa = wizyta(dzien(0), 4);
		assertNotNull(nowa);
		assertEquals(3, DataBase.Instance().getAkcje(nowa.guid).akcjeZadania.getCount());
		// The three tasks of the start plus the new one.
		assertEquals(4, zadania(z).size());
		// Choosing yes makes the main screen open the new visit's details right away.
		Intent wizyta = nastepny(z, ASzczegolyZadania.class);
		assertEquals(nowa.guid, wizyta.getStringExtra("guidZadania"));

		// the quick survey of the list: its customer picker, given the survey
		ListView ankiety = (ListView) z.findViewById(R.id.ankieta_szybka);
		assertEquals(1, ankiety.getAdapter().getCount());
		wiersz(ankiety, 0);
		Intent a = nastepny(z, AAnkietaSzybkaWyborKontrahenta.class);
		// The single quick survey passes its definition id 2 to the picker.
		assertEquals(2, a.getIntExtra("idDefAnkiety", 0));
		AAnkietaSzybkaWyborKontrahenta p = otworz(AAnkietaSzybkaWyborKontrahenta.class, a);
		lv = (ListView) p.findViewById(R.id.ankietaSzybkaWyborKontrahenta_list);
		wiersz(lv, pozycja(lv, 2));
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals("2", shadowOf(p).getResultIntent().getStringExtra("idKontrahenta"));
		wynik(z, a, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		// Still four rows: customer 2's answers go on his visit of today, and no task is added.
		assertEquals(4, zadania(z).size());
		// ... the survey form on a new survey action of the customer's visit of today; the confirmed answers are his
		AAnkieta f = otworz(AAnkieta.class, nastepny(z, AAnkieta.class));
		LinearLayout pytania = (LinearLayout) f.findViewById(R.id.dynamiczna_scroll_tl);
		View zadowolony = ((LinearLayout) pytania.getChildAt(0)).getChildAt(1);
		zadowolony.performClick();
		zadowolony.performClick();
		((EditText) ((LinearLayout) pytania.getChildAt(2)).getChildAt(1)).setText("Promocja widoczna");
		menu(f, R.id.ankieta_miOKZatwiedz);
		Ankieta ankieta = DataBase.Instance().getAnkietyDoWyslania().get(0);
		assertEquals(2, ankieta.idKontrahenta);
		assertEquals(2, ankieta.idDefAnkiety);
		// The survey's action belongs to customer 2's visit of today, found by wizyta.
		assertEquals(wizyta(dzien(0), 2).guid, DataBase.Instance().getAkcja(ankieta.guidAkcji).guidZadania);
		String uwagi = null;
		for (els.android.asent.Helper.PozycjaAnkiety odpowiedz : ankieta.pozycje)
			if (odpowiedz.idPozSzablonu == 2)
				uwagi = odpowiedz.wartosc;
		assertEquals("Promocja widoczna", uwagi);
	}

	@Test
	public void severalCustomersForTomorrowTheEmptyChoiceAndAnExistingVisit() throws Exception {
		AZadanieWyborKontrahenta k = wybor();
		// OK with no customer ticked: a warning only
		menu(k, R.id.zadanieWyborKontrahenta_miOK);
		// The warning appears, and no day screen is started.
		assertNotNull(dialog(k, DialogMessage.WYBORKONTRAHENTA_MULTISELECT_WARN));
		assertNull(shadowOf(k).getNextStartedActivity());
		ListView lv = (ListView) k.findViewById(R.id.wyborKontrahenta_list);
		// Row views are fetched with getChildAt at the adapter position, which holds while all
		// four rows are shown from the top.
		lv.getChildAt(pozycja(lv, 1)).findViewById(R.id.wybKontList_elem_check).performClick();
		lv.getChildAt(pozycja(lv, 4)).findViewById(R.id.wybKontList_elem_check).performClick();
		czekaj();
		menu(k, R.id.zadanieWyborKontrahenta_miOK);
		Intent daty = nastepny(k, AZadanieWyborDaty.class);
		assertEquals("noweZadanieMultiKontrahent", daty.getStringExtra("cmd"));
		AZadanieWyborDaty d = otworz(AZadanieWyborDaty.class, daty);
		// Tomorrow is picked in the day screen's calendar; the rest of the screen is confirmed as
		// it is set.
		kliknijDzien(d.getWindow().getDecorView(), dzien(1));
		potwierdz(k, daty, d);
		// The ticked ids come back as one string, "[1, 4]", not as an int extra.
		assertEquals("[1, 4]", shadowOf(k).getResultIntent().getStringExtra("idKontrahenta"));
		// each gets his own template's actions; nothing is opened
		for (int id : new int[] { 1, 4 })
			assertEquals(3, DataBase.Instance().getAkcje(wizyta(dzien(1), id).guid).akcjeZadania.getCount());
		// No visit is opened when several customers are added.
		assertNull(shadowOf(z).getNextStartedActivity());

		// one customer on a day he already has an open visit: a warning, no second visit
		k = wybor();
		lv = (ListView) k.findViewById(R.id.wyborKontrahenta_list);
		wiersz(lv, pozycja(lv, 1));
		daty = nastepny(k, AZadanieWyborDaty.class);
		// Confirmed as it opens, the day screen keeps today, where customer 1 already has the open
		// task that begins the list.
		potwierdz(k, daty, otworz(AZadanieWyborDaty.class, daty));
		assertTrue(tekst(dialog(z, DialogMessage.ZADANIA_OTWARTE_ZADANIE)).contains("K001"));
		// The guid is still that of the existing visit, so no second visit replaced or joined it.
		assertEquals("a1b2c3d4-0000-4000-8000-000000000001", wizyta(dzien(0), 1).guid);
		assertEquals(3, zadania(z).size());
		// The main screen stays open after the warning.
		assertFalse(z.isFinishing());
	}
}
