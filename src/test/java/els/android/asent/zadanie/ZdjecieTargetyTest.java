/*
 * Robolectric tests that open a visit on its actions page and drive two items of that page's menu.
 * The photo test answers the camera intent by writing a picture to the path the intent names. It
 * then checks the thumbnail beside the picture and the PHZdjecie row saved on confirmation. The
 * targets test checks the row count and texts of the targets list. The @Before method reruns the
 * sync and reopens the visit for every test, so the tests do not share screens.
 */
package els.android.asent.zadanie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.ActivityTask.ATargeting;
import els.android.asent.ActivityTask.AZdjecie;
import els.android.asent.ActivityTask.FSzczegolyZadaniaAkcja;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A customer photo (AZdjecie), the customer's targets (ActivityTask.ATargeting), both from the actions menu. */
@RunWith(RobolectricTestRunner.class)
public class ZdjecieTargetyTest {

	/**
	 * The visit screen both tests start from; each next screen is launched from its menu.
	 */
	private ASzczegolyZadania a;

	@Before
	public void dane() throws Exception {
		// The sync comes before the visit is opened, so the visit screen is built over the synced
		// data.
		Dane.zsynchronizuj();
		a = Wizyta.otworz(Wizyta.WIZYTA_K001);
		// The menu items clicked in the tests belong to the actions page, so it is shown before
		// any click.
		Wizyta.strona(a, FSzczegolyZadaniaAkcja.class);
	}

	/** The camera's picture is kept with a thumbnail beside it and saved with its description for the customer. */
	@Test
	public void zdjecieKontrahenta() throws Exception {
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaakcja_miPrzeslijZdjecie);
		// The menu click only records the intent it started; building AZdjecie from that intent
		// runs the screen as the platform would.
		AZdjecie z = Robolectric.buildActivity(AZdjecie.class, shadowOf(a).getNextStartedActivity()).setup().get();
		z.findViewById(R.id.szczegzadakacja_zdjecie_zdjecie).performClick();
		Intent aparat = shadowOf(z).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, aparat.getAction());
		// The camera is told where to write through EXTRA_OUTPUT, so the test writes its picture
		// to that same path before answering.
		File plik = new File(((Uri) aparat.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		KoncesjeTest.zrobZdjecie(plik);
		// RESULT_OK with no data intent, so the screen has to find the picture by the path it
		// chose itself.
		shadowOf(z).receiveResult(aparat, Activity.RESULT_OK, null);
		// The tag holds only the file name, not the full path.
		assertEquals(plik.getName(), z.findViewById(R.id.szczegzadakacja_zdjecie_zdjecie).getTag());
		// The thumbnail is expected in the same folder, its name made by replacing .jpg, e.g.
		// a.jpg becomes a.thumbnail.jpg.
		assertTrue(new File(plik.getParentFile(), plik.getName().replace(".jpg", ".thumbnail.jpg")).isFile());

		((EditText) z.findViewById(R.id.szczegzadakacja_zdjecie_nazwa)).setText("Półka z kawą");
		shadowOf(z).clickMenuItem(R.id.aszczegolyzadaniaakcjazdjecie_miZatwierdz);
		assertTrue(z.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(z).getResultCode());
		// The row is found by the exact description typed above.
		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery("select Plik, Nazwa, IDKontrahenta from PHZdjecie where Nazwa = 'Półka z kawą'", null);
		assertTrue(c.moveToFirst());
		assertEquals(plik.getName(), c.getString(0));
		assertEquals(1, c.getInt(2));
		c.close();
	}

	/** The customer's current targets: the group with its plan and what was done. */
	@Test
	public void targetyKontrahenta() throws Exception {
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaakcja_miTargetyUKlienta);
		ATargeting t = Robolectric.buildActivity(ATargeting.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Targety", t.getTitle().toString());
		ListView lv = (ListView) t.findViewById(R.id.targeting_lv);
		assertEquals(2, lv.getAdapter().getCount());
		String teksty = Wizyta.teksty(lv);
		// The joined text is the assertion message, so a failure shows what the list held.
		assertTrue(teksty, teksty.contains("Kawa|") && teksty.contains("300") && teksty.contains("120"));
	}
}
