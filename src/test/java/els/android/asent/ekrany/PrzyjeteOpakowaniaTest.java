/*
 * Tests APrzyjeteOpakowania after a full data sync. setUp builds the screen with a bare intent and
 * keeps its list; both tests start printing from the menu, which asks for the receiver's name in
 * the OPAKOWANIA_PRZYJMUJACY dialog. A non-blank name leads to a print transformation stored in
 * Wlasciwosci under the screen's _guidWydruku key, while a blank name leaves that key empty and
 * prints nothing.
 */
package els.android.asent.ekrany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import els.android.asent.Activity.APrzyjeteOpakowania;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Packaging on the vehicle (drawer "Przyjęte opakowania" of a driver) and the handover print. */
@RunWith(RobolectricTestRunner.class)
public class PrzyjeteOpakowaniaTest {

	private APrzyjeteOpakowania ekran;
	private ListView lista;

	@Before
	public void setUp() throws Exception {
		Dane.zsynchronizuj();
		// AZadania starts it so (drawer item of a driver, request 21)
		ekran = Robolectric.buildActivity(APrzyjeteOpakowania.class,
				new Intent(RuntimeEnvironment.getApplication(), APrzyjeteOpakowania.class)).setup().get();
		lista = (ListView) ekran.findViewById(R.id.przyjeteOpakowania_lista);
	}

	@Test
	public void listaOpakowanNaSamochodzieIWydrukDlaOdbierajacego() throws Exception {
		// header + the van's packaging by name
		assertEquals(3, lista.getAdapter().getCount());
		// Position 0 is the header row, so the first packaging row is at 1; its cursor exposes the
		// nazwa and saldo columns.
		Cursor c = (Cursor) lista.getItemAtPosition(1);
		assertEquals("Paleta EUR", c.getString(c.getColumnIndex("nazwa")));
		assertEquals(3, c.getInt(c.getColumnIndex("saldo")));

		shadowOf(ekran).clickMenuItem(R.id.przyjeteopakowania_miPrint);
		Ekrany.wpiszITak(Ekrany.dialog(ekran, DialogMessage.OPAKOWANIA_PRZYJMUJACY), "Jan Magazynier");
		// The print is built in the background, so the test polls until Wlasciwosci holds a
		// transformation under the screen's print key, within the given limit.
		Ekrany.czekaj(() -> Wlasciwosci.Instance().getWydrukXSLT(ekran._guidWydruku) != null, 10000);

		// the report goes to the print as the PRZYJETE_OPAKOWANIA transformation: only what moved, a pallet by its balance
		PHTransformata wydruk = Wlasciwosci.Instance().getWydrukXSLT(ekran._guidWydruku);
		assertTrue(wydruk.XML, wydruk.XML.contains("Jan Magazynier"));
		assertTrue(wydruk.XML.contains("Paleta EUR"));
		assertFalse(wydruk.XML.contains("Skrzynka"));
		// Output holds the transformed text and is checked apart from the XML input.
		assertTrue(wydruk.Output, wydruk.Output.contains("Paleta EUR"));
		// Waits for the print to end so it cannot run on into the next test.
		Ekrany.czekajNaKoniecWydruku(ekran);
	}

	@Test
	public void bezOdbierajacegoNicNieDrukuje() throws Exception {
		shadowOf(ekran).clickMenuItem(R.id.przyjeteopakowania_miPrint);
		Ekrany.wpiszITak(Ekrany.dialog(ekran, DialogMessage.OPAKOWANIA_PRZYJMUJACY), "  ");
		// A real sleep gives any background print work time to start before czekaj, so a print
		// begun late would still be caught by the assertions below.
		Thread.sleep(500);
		Ekrany.czekaj();
		// The key stays an empty string and the dialog has closed, so a name of spaces only counts
		// as no name.
		assertEquals("", ekran._guidWydruku);
		assertNull(Ekrany.dialog(ekran, DialogMessage.OPAKOWANIA_PRZYJMUJACY));
	}
}
