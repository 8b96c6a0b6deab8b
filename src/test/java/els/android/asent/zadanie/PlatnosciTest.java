package els.android.asent.zadanie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.APodgladHistoriaSplat;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.ActivityTask.FSzczegolyZadaniaPlatnosc;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The receivables list, payment authorisations, printing unpaid documents. */
@RunWith(RobolectricTestRunner.class)
public class PlatnosciTest {

	private ASzczegolyZadania a;
	private FSzczegolyZadaniaPlatnosc platnosci;

	@Before
	public void dane() throws Exception {
		Dane.zsynchronizuj();
	}

	private void otworz(String guid) {
		a = Wizyta.otworz(guid);
		platnosci = Wizyta.strona(a, FSzczegolyZadaniaPlatnosc.class);
	}

	private ListView lista() {
		ListView lv = (ListView) platnosci.getView().findViewById(R.id.szczegZadPlat_LV);
		shadowOf(lv).populateItems();
		return lv;
	}

	private String tekst(int id) {
		return ((TextView) platnosci.getView().findViewById(id)).getText().toString();
	}

	/**
	 * The customer's receivables, oldest due first, with the sums of all and of the overdue ones; hiding goods
	 * receivables empties the list; the averages and cooperation show when set; a row opens its repayment history.
	 */
	@Test
	public void naleznosci() throws Exception {
		Wizyta.ustaw(PHKU.OBSLUGA_STAN_WSPOLPRACY, "1");
		DataBase.Instance().getWritableDatabase().execSQL("update PHKontrahent set SredniaIloscDniSpoznienia = 12, SredniaWartoscZalegania = 250.5, "
				+ " StanWspolpracy = ? where ID = 1", new Object[] { els.android.asent.Helper.Enum.StanWspolpracy.SPRAWDZANA.getCode() });
		otworz(Wizyta.WIZYTA_K001);
		ListView lv = lista();
		assertEquals(2, lv.getAdapter().getCount());
		String wiersze = Wizyta.teksty(lv);
		assertTrue(wiersze, wiersze.indexOf("120") < wiersze.indexOf("184"));
		assertTrue(tekst(R.id.szczegZadPlat_sumaPlatnosci).matches("304[,.]5"));
		assertTrue(tekst(R.id.szczegZadPlat_sumaPlatPrzeterminowane).equals("120"));
		assertEquals("12", tekst(R.id.kontrahent_dane_lista_platnosci_sredniedni));
		assertEquals("SPRAWDZANA", tekst(R.id.kontrahent_dane_lista_platnosci_stanwspolpracy));
		assertEquals(View.VISIBLE, platnosci.getView().findViewById(R.id.kontrahent_dane_lista_platnosci_srednie_ll).getVisibility());

		shadowOf(lv).performItemClick(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(APodgladHistoriaSplat.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("idDokumentu", 0));
		assertEquals(1, i.getIntExtra("idKontrahenta", 0));

		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaplatnosc_miTowary);
		assertEquals(0, lista().getAdapter().getCount());
		assertEquals("0", tekst(R.id.szczegZadPlat_sumaPlatnosci));
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaplatnosc_miTowary);
		assertEquals(2, lista().getAdapter().getCount());
	}

	/**
	 * Authorisations: an amount given is spread over the receivables in order and shown at once; one row's own
	 * amount replaces its share; switching the mode off stores them.
	 */
	@Test
	public void upowaznienia() throws Exception {
		otworz(Wizyta.WIZYTA_K001);
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaplatnosc_miUpowaznienie);
		Wizyta.kafelek(a, DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_FORMA, 1);
		Wizyta.wpisz(a, DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_FORMA_KWOTA, "250");
		String wiersze = Wizyta.teksty(lista());
		assertTrue(wiersze, wiersze.replace(',', '.').contains("120.00 / 250.00") && wiersze.replace(',', '.').contains("130.00 / 250.00"));

		lista().getChildAt(1).findViewById(R.id.naleznosc_list_base_check).performClick();
		Wizyta.idle();
		// a row that has an authorisation loses it on a tap; a second tap asks for its amount
		lista().getChildAt(1).findViewById(R.id.naleznosc_list_base_check).performClick();
		Wizyta.wpisz(a, DialogMessage.SZCZEGOLY_ZADANIA_PLATNOSC_UPOWAZNIENIE, "100");
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaplatnosc_miUpowaznienie);

		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery(
				"select group_concat(IDPlatnosci || ':' || Wartosc, ' ') from (select * from PHPlatnoscKierowcy where IDKontrahenta = 1 order by IDPlatnosci)", null);
		c.moveToFirst();
		assertEquals("1:100.0 2:120.0", c.getString(0));
		c.close();
	}

	/** The unpaid documents are handed to the print (the XML it gets); with none the print gets an empty list instead of failing. */
	@Test
	public void drukNiezaplaconych() throws Exception {
		Wizyta.van("Flagi", "01000100000000000000000000000000000000000000000000");
		File wydruk = new File("/sdcard/doktoprintRAWP.xml");
		for (String guid : new String[] { Wizyta.WIZYTA_K001, "a1b2c3d4-0000-4000-8000-000000000003" }) {
			wydruk.delete();
			otworz(guid);
			assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.aszczegolyzadaniaplatnosc_miPrint).isVisible());
			shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaplatnosc_miPrint);
			long koniec = System.currentTimeMillis() + 10000;
			while (!wydruk.isFile() && System.currentTimeMillis() < koniec)
				Thread.sleep(50);
			Thread.sleep(200);
			String xml = new String(Files.readAllBytes(wydruk.toPath()), StandardCharsets.UTF_8);
			if (guid.equals(Wizyta.WIZYTA_K001))
				assertTrue(xml, xml.contains("K001") && xml.contains("184.5") && xml.contains("120.0"));
			else
				assertTrue(xml, !xml.contains("K00"));
		}
	}
}
