package els.android.asent.zadanie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;

import els.android.asent.Activity.AWiadomosc;
import els.android.asent.Activity.AZadania;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.ActivityTask.FSzczegolyZadaniaAkcja;
import els.android.asent.ActivityTask.FSzczegolyZadaniaDane;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The task details screen and its tabs, deleting the visit. */
@RunWith(RobolectricTestRunner.class)
public class SzczegolyZadaniaTest {

	@Before
	public void dane() throws Exception {
		Dane.zsynchronizuj();
	}

	private static int zakladek(ASzczegolyZadania a) {
		return ((TabLayout) a.findViewById(R.id.szczegoly_zadania_tabs)).getTabCount();
	}

	/** A tap on today's visit in the main screen's list opens its details: customer title, tabs, the actions page remembered on leaving. */
	@Test
	public void wizytaZListyZadan() throws Exception {
		AZadania z = Robolectric.buildActivity(AZadania.class).setup().get();
		Wizyta.idle();
		ListView lista = (ListView) z.findViewById(R.id.zadania_tlv);
		shadowOf(lista).performItemClick(0);
		Intent i = shadowOf(z).getNextStartedActivity();
		assertEquals(ASzczegolyZadania.class.getName(), i.getComponent().getClassName());
		assertEquals(Wizyta.WIZYTA_K001, i.getStringExtra("guidZadania"));

		ASzczegolyZadania a = Wizyta.otworz(i);
		assertEquals("K001", a.getTitle().toString());
		// payments, data, actions, document history, KP history; no survey history without surveys
		assertEquals(5, zakladek(a));
		ViewPager vp = (ViewPager) a.findViewById(R.id.szczegoly_zadania_viewpager);
		assertEquals(0, vp.getCurrentItem());

		Wizyta.strona(a, FSzczegolyZadaniaAkcja.class);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("", shadowOf(a).getResultIntent().getStringExtra("delGuidZadania"));
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("odwiedzonoAkcje", false));
	}

	/** A driver gets payments, data and actions only; the title follows the presentation setting and the holiday flag; the setting picks the first page. */
	@Test
	public void kierowcaTytulZakladka() throws Exception {
		Wizyta.van("IDKierowcy", 7);
		Wizyta.ustaw(PHKU.KONTRAHENT_PREZENTACJA, "2");
		Wizyta.ustaw(PHKU.DOMYSLNA_ZAKLADKA_WIZYTA, "1");
		DataBase.Instance().setUrlopFlag(1);
		ASzczegolyZadania a = Wizyta.otworz(Wizyta.WIZYTA_K001);
		assertEquals(3, zakladek(a));
		assertEquals("URLOP [K001] Sklep Spożywczy Pod Lipą", a.getTitle().toString());
		assertEquals(1, ((ViewPager) a.findViewById(R.id.szczegoly_zadania_viewpager)).getCurrentItem());
	}

	/**
	 * A customer opened from the customer list (no visit): its unread message is shown first and marked shown on return,
	 * its expiring concession and its targets it is missing are told; no actions page.
	 */
	@Test
	public void komunikatyKoncesjeTargety() throws Exception {
		Wizyta.ustaw(PHKU.WAZNOSC_KONCESJI, "30");
		Intent i = new Intent().setClassName("els.android.asent.app", ASzczegolyZadania.class.getName());
		i.putExtra("guidZadania", "");
		i.putExtra("idKontrahenta", "4");
		i.putExtra("zakladka", ASzczegolyZadania.ZAKLADKA_DANE_DANE);
		ASzczegolyZadania a = Wizyta.otworz(i);
		assertEquals(4, zakladek(a));
		assertEquals(1, ((ViewPager) a.findViewById(R.id.szczegoly_zadania_viewpager)).getCurrentItem());

		Intent w = shadowOf(a).getNextStartedActivity();
		assertEquals(AWiadomosc.class.getName(), w.getComponent().getClassName());
		assertEquals(4, w.getIntExtra("idkontrahenta", 0));
		assertFalse(w.getBooleanExtra("historia", true));
		shadowOf(a).receiveResult(w, Activity.RESULT_CANCELED, null);
		assertEquals(0, DataBase.Instance().getWiadomosci(4).size());

		AlertDialog koncesje = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertTrue(shadowOf(koncesje).getMessage().toString().contains("Wyroby tytoniowe ważna do"));
		assertNotNull(Wizyta.dialog(a, DialogMessage.NONE));
		assertTrue(Wizyta.teksty(Wizyta.dialog(a, DialogMessage.NONE).getView()).contains("Herbata"));
	}

	/** A visit the app created can be deleted from the data page's menu; the main screen gets its guid to delete. */
	@Test
	public void usuniecieWizyty() throws Exception {
		java.util.Calendar c = java.util.Calendar.getInstance();
		String guid = DataBase.Instance().dodajZadanie(4, RodzajZadania.WIZYTA.getCode(), c.get(java.util.Calendar.YEAR),
				c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH), new java.util.ArrayList<Akcja>());
		ASzczegolyZadania a = Wizyta.otworz(guid);
		Wizyta.strona(a, FSzczegolyZadaniaDane.class);
		assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.aszczegolyzadaniadane_miUsun).isVisible());
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miUsun);
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_USUN_WIZYTE, R.id.buttonYes);
		assertTrue(a.isFinishing());
		assertEquals(guid, shadowOf(a).getResultIntent().getStringExtra("delGuidZadania"));

		// the server's visit cannot be deleted
		ASzczegolyZadania b = Wizyta.otworz(Wizyta.WIZYTA_K001);
		Wizyta.strona(b, FSzczegolyZadaniaDane.class);
		assertFalse(shadowOf(b).getOptionsMenu().findItem(R.id.aszczegolyzadaniadane_miUsun).isVisible());
	}
}
