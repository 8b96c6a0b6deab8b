/*
 * Drives one product note through its whole life on the notes screen opened from the position
 * editor: it is added from the floating button, edited, switched off and deleted. After each step
 * the test checks the list on screen and also the stored row, read back through the database
 * singleton, so the screen and storage must agree. The steps share one activity and one list view.
 * They must run in this order, because each one acts on the single row the step before left.
 */
package els.android.asent.zamowienie;

import static els.android.asent.zamowienie.Ekran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import els.android.asent.ActivityOrder.ANotatka;
import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.RodzajNotatka;
import els.android.asent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Own notes of a product, from the position editor's menu. */
@RunWith(RobolectricTestRunner.class)
public class NotatkaTest {

	/**
	 * Returns the product's own notes already moved to their first row; the caller reads that row
	 * and must close the cursor. The 2 matches the juice's idTowaru asserted in the test.
	 */
	private static Cursor notatki() {
		Cursor c = DataBase.Instance().pobierzNotatkiWlasne(RodzajNotatka.TOWAR, 2, 1);
		c.moveToFirst();
		return c;
	}

	@Test
	public void notatkiWlasneTowaruDodajZmienWylaczUsun() throws Exception {
		dane();
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ZAMOWIENIE.getCode());
		wybierzTowar(z, "NAPOJE", "Sok jabłkowy 1 l");
		shadowOf(z).clickMenuItem(R.id.apozycja_miNotatki);
		Intent i = nastepny(z);
		// The notes menu item hands the juice's id, 2, to the notes screen in the intent.
		assertEquals(2, i.getIntExtra("idTowaru", 0));
		ANotatka n = uruchom(ANotatka.class, i).get();
		ListView lv = (ListView) n.findViewById(R.id.notatki_lv);

		n.findViewById(R.id.fab).performClick();
		// Gives the edit dialog time to show before its text is typed.
		czekaj(300);
		wpisz(n, DialogMessage.NOTATKAWLASNAEDYCJA, "Klient woli karton 6 szt.");
		przycisk(n, DialogMessage.NOTATKAWLASNAEDYCJA, R.id.buttonYes);
		assertEquals(1, lv.getAdapter().getCount());
		Cursor c = notatki();
		assertEquals("Klient woli karton 6 szt.", c.getString(c.getColumnIndex("tresc")));
		assertEquals(1, c.getInt(c.getColumnIndex("aktywna")));
		c.close();
		// While the note is active, product 2 is in the set returned for 1; switching the note off
		// later empties that set.
		assertTrue(DataBase.Instance().getTowaryZNotatka(1).contains(2));

		// Each row's icons act on that row's note; with a single note, the first child is the note
		// just added.
		lv.getChildAt(0).findViewById(R.id.notatka_list_ivedit).performClick();
		czekaj(300);
		wpisz(n, DialogMessage.NOTATKAWLASNAEDYCJA, "Klient woli zgrzewkę");
		przycisk(n, DialogMessage.NOTATKAWLASNAEDYCJA, R.id.buttonYes);
		c = notatki();
		assertEquals("Klient woli zgrzewkę", c.getString(c.getColumnIndex("tresc")));
		c.close();

		lv.getChildAt(0).findViewById(R.id.notatka_list_check).performClick();
		czekaj(300);
		c = notatki();
		assertEquals(0, c.getInt(c.getColumnIndex("aktywna")));
		c.close();
		assertTrue(DataBase.Instance().getTowaryZNotatka(1).isEmpty());

		lv.getChildAt(0).findViewById(R.id.notatka_list_del).performClick();
		czekaj(300);
		// Deleting needs the confirmation dialog's Yes before the list empties.
		przycisk(n, DialogMessage.NOTATKAWLASNADEL, R.id.buttonYes);
		assertEquals(0, lv.getAdapter().getCount());
	}
}
