/*
 * Starts screens directly rather than through the app's own flow: CaldroidDoubleView for a pair of
 * from and to dates, AWyborHandlowca for a salesman id, and AZadania's history import, called by
 * reflection on a zip written here. Each test begins with Dane.nowaInstalacja() and builds its own
 * activity.
 */
package els.android.asent.glowny;

import static els.android.asent.glowny.Glowny.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import els.android.asent.Activity.AWyborHandlowca;
import els.android.asent.Activity.AZadania;
import els.android.asent.Activity.CaldroidDoubleView;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Slownik;
import els.android.asent.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What nothing in the program starts, reached the way the code allows: CaldroidDoubleView and AWyborHandlowca by
 * their intents, the reset-history import of AZadania (wczytajHistorie, private, no caller) on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NieuruchamianeTest {

	@Before
	public void setUp() throws Exception {
		Dane.nowaInstalacja();
	}

	@Test
	public void twoCalendarsFromAndTo() throws Exception {
		org.robolectric.android.controller.ActivityController<CaldroidDoubleView> k = Robolectric.buildActivity(CaldroidDoubleView.class).setup();
		CaldroidDoubleView c = k.get();
		czekaj();
		SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy");
		RadioButton od = (RadioButton) c.findViewById(R.id.radio_od);
		RadioButton doDnia = (RadioButton) c.findViewById(R.id.radio_do);
		// Before any pick the label has one space after "OD"; after a pick it has two, as the
		// later checks expect. f uses the default locale for the month name.
		assertEquals("OD " + f.format(dzien(0).getTime()), od.getText().toString());
		// kliknijDzien looks only at the calendar page of the current month, so the day must be in
		// that page's grid.
		kliknijDzien(c.getWindow().getDecorView(), dzien(1));
		assertEquals("OD  " + f.format(dzien(1).getTime()), od.getText().toString());
		// Choosing "to" hides the "from" calendar and shows the "to" one. The next tap therefore
		// sets the end date and leaves the start date as picked.
		doDnia.performClick();
		assertEquals(View.GONE, c.findViewById(R.id.fragment_containerOd).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.fragment_containerDo).getVisibility());
		kliknijDzien(c.getWindow().getDecorView(), dzien(2));
		assertEquals("DO  " + f.format(dzien(2).getTime()), doDnia.getText().toString());
		assertEquals("OD  " + f.format(dzien(1).getTime()), od.getText().toString());

		// turned (recreated): still one calendar for each date
		c = k.recreate().get();
		czekaj();
		assertEquals(2, c.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void salesmanIdEntryOkAndCancel() throws Exception {
		AWyborHandlowca h = Robolectric.buildActivity(AWyborHandlowca.class).setup().get();
		((EditText) h.findViewById(R.id.wyborHandlowca_ID)).setText("12");
		h.findViewById(R.id.wyborHandlowca_OK).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
		assertEquals("wybrano ok 12", shadowOf(h).getResultIntent().getStringExtra("returnKey"));
		h = Robolectric.buildActivity(AWyborHandlowca.class).setup().get();
		// No id is typed before Cancel; only the result code is checked.
		h.findViewById(R.id.wyborHandlowca_Anuluj).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(h).getResultCode());
	}

	@Test
	public void resetHistoryImport() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "AsentPREZENTER");
		// The folder is made first, because FileOutputStream fails when the parent folder is
		// missing.
		folder.mkdirs();
		File zip = new File(folder, "ph1_reset.zip");
		// Seven lines, one record each, each named by the text before the first "||". The checks
		// below read back the task, its actions, one dictionary entry and the route plan's
		// customer row.
		String tresc = "phzadanie||c0000000-0000-4000-8000-000000000001|1|2|1000|2026-01-05|200|2026-01-05 07:00:00|2|||0|0|0|0|0|0|0|0|0|0|||\n"
				+ "phakcja||d0000000-0000-4000-8000-000000000001|c0000000-0000-4000-8000-000000000001|2000|2|200|2026-01-05 07:00:00|0|1|1|||0|0\n"
				+ "phakcja||d0000000-0000-4000-8000-000000000002|c0000000-0000-4000-8000-000000000001|2001|2|200|2026-01-05 07:00:00|0|1|1|||0|0\n"
				+ "PHRPDzien||7|e0000000-0000-4000-8000-000000000001|2026-01-06|1|0|||1\n"
				+ "PHRPDzienKontrahent||8|e0000000-0000-4000-8000-000000000002|2026-01-06|e0000000-0000-4000-8000-000000000001|2|1|1|0|2026-01-05 07:00:00\n"
				+ "inne||PHSlownik|5101|5|1|Myjnia||0\n"
				+ "inne||PHSlownik|5102|5|2|Autostrada||0\n";
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
		z.putNextEntry(new ZipEntry("ph1_reset.txt"));
		z.write(tresc.getBytes(StandardCharsets.UTF_8));
		z.closeEntry();
		// Closing writes the zip's central directory; before that the file cannot be read as a
		// zip.
		z.close();

		// Built directly, without start(): the import is called on this instance, not through any
		// screen action.
		AZadania zadania = Robolectric.buildActivity(AZadania.class).setup().get();
		// The method is private, so it is fetched by name with its File parameter and made
		// accessible. An exception inside it reaches the test wrapped in InvocationTargetException
		// and fails it.
		Method wczytaj = AZadania.class.getDeclaredMethod("wczytajHistorie", File.class);
		wczytaj.setAccessible(true);
		wczytaj.invoke(zadania, zip);

		assertEquals(2, DataBase.Instance().getZadanie("c0000000-0000-4000-8000-000000000001").idKontrahenta);
		assertEquals(2, DataBase.Instance().getAkcje("c0000000-0000-4000-8000-000000000001").akcjeZadania.getCount());
		Slownik s = DataBase.Instance().getSlownikID(5102);
		assertNotNull(s);
		assertEquals("Autostrada", s.Symbol);
		// the route plan's customer is tied to its day by the day's guid
		android.database.Cursor c = DataBase.Instance().getReadableDatabase().rawQuery("select IDPHRPDzien, IDKOntrahenta from PHRPDzienKontrahent where GUID = ?",
				new String[] { "e0000000-0000-4000-8000-000000000002" });
		// moveToFirst is false when no row has that GUID.
		assertTrue(c.moveToFirst());
		assertEquals(7, c.getInt(0));
		assertEquals(2, c.getInt(1));
		c.close();
	}
}
