package els.android.asent.glowny;

import static els.android.asent.glowny.Glowny.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import els.android.asent.Activity.AZadania;
import els.android.asent.ActivityPayment.AFRaportKasowy;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.R;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Opening a task from its row by its kind, what the visit screen hands back, and the customer icon of a row (details, map). */
@RunWith(RobolectricTestRunner.class)
public class ZadanieTest {

	@Test
	@Config(shadows = ShadowGeokoder.class)
	public void rowsOpenByKindAndTheCustomerIcon() throws Exception {
		Dane.zsynchronizuj();
		AZadania z = start();

		// a visit: its details screen
		wiersz(lista(z), 0);
		Intent i = nastepny(z, ASzczegolyZadania.class);
		assertEquals("a1b2c3d4-0000-4000-8000-000000000001", i.getStringExtra("guidZadania"));
		assertEquals("", i.getStringExtra("idKontrahenta"));
		assertFalse(i.hasExtra("wejdzDoAkcji"));
		assertFalse(i.hasExtra("zakladka"));
		// back with its actions visited: the visit report with the time spent
		wynik(z, i, Activity.RESULT_OK, new Intent().putExtra("odwiedzonoAkcje", true));
		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery(
				"select count(*) from PHWizytaRaport where GUIDZadania = 'a1b2c3d4-0000-4000-8000-000000000001' and CzasWyjscia >= CzasWejscia", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		// back with the visit to delete
		wiersz(lista(z), 1);
		i = nastepny(z, ASzczegolyZadania.class);
		wynik(z, i, Activity.RESULT_OK, new Intent().putExtra("delGuidZadania", "a1b2c3d4-0000-4000-8000-000000000002"));
		assertNull(DataBase.Instance().getZadanie("a1b2c3d4-0000-4000-8000-000000000002"));
		assertEquals("Sklep Spożywczy Pod Lipą, Hurtownia Beta", nazwy(z));

		// a cash report made from the menu; its row opens it as it was saved
		menu(z, R.id.zadania_miNowyRaportRK);
		i = nastepny(z, AFRaportKasowy.class);
		assertTrue(i.getBooleanExtra("propozycja", false));
		String rk = DataBase.Instance().dodajRK(100, 0, 100, 0, 100, new Vector<String>(), new Vector<String>());
		wynik(z, i, Activity.RESULT_OK, null);
		assertEquals(RodzajZadania.RAPORT_KASOWY.getCode(), zadania(z).get(2).rodzajzadania);
		wiersz(lista(z), 2);
		i = nastepny(z, AFRaportKasowy.class);
		assertFalse(i.getBooleanExtra("propozycja", true));
		assertEquals(rk, i.getStringExtra("guidZadania"));

		// the customer icon of a row: his details only; a long press: his address on a map
		View ikona = lista(z).getChildAt(1).findViewById(R.id.zadania_list_typ_zdarzenia_icon);
		ikona.performClick();
		czekaj();
		i = nastepny(z, ASzczegolyZadania.class);
		assertEquals("", i.getStringExtra("guidZadania"));
		assertEquals("3", i.getStringExtra("idKontrahenta"));
		assertEquals(ASzczegolyZadania.ZAKLADKA_DANE_NOTATKI, i.getIntExtra("zakladka", -1));
		ShadowGeokoder.miejsca.put("Poznań Polna 7", new double[] { 52.4, 16.9 });
		ikona.performLongClick();
		czekaj();
		i = shadowOf(z).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("geo:52.4,16.9?q=52.4%2C16.9(K003)&z=16", i.getDataString());
	}
}
