/*
 * Follows the messages drawer item from the main screen to AWiadomosc after a full sync. The
 * drawer passes idkontrahenta -1, and the test queries DataBase.getWiadomosci with the same -1, so
 * it checks the representative's own messages both on screen and in the database. Ticking the read
 * box is checked through the database, and each attachment button through the activity it starts
 * or fails to start.
 */
package els.android.asent.ekrany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.AWiadomosc;
import els.android.asent.Activity.AZadania;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Messages of the representative: drawer "Wiadomości" of the main screen, ticking one read, opening an attachment. */
@RunWith(RobolectricTestRunner.class)
public class WiadomoscTest {

	@Test
	public void wiadomosciHandlowcaZSzufladyZaznaczeniePrzeczytaniaIZalacznik() throws Exception {
		Dane.zsynchronizuj();
		AZadania zadania = Robolectric.buildActivity(AZadania.class).setup().get();
		Intent wiadomosci = ZMenu.pozycjaSzuflady(zadania, R.string.zadania_diWiadomosci);
		assertEquals(AWiadomosc.class.getName(), wiadomosci.getComponent().getClassName());
		// -1 is set explicitly; the default of 0 passed to the getter would differ.
		assertEquals(-1, wiadomosci.getIntExtra("idkontrahenta", 0));

		AWiadomosc ekran = Robolectric.buildActivity(AWiadomosc.class, wiadomosci).setup().get();
		ListView lista = (ListView) ekran.findViewById(R.id.wiadomosc_lista);
		assertEquals(2, lista.getAdapter().getCount());
		// newest first: today's unread one, without an attachment
		View nowa = lista.getChildAt(0), starsza = lista.getChildAt(1);
		// Row 0 is the unread message, row 1 one already read.
		assertTrue(((TextView) nowa.findViewById(R.id.wiadomoscList_tresc)).getText().toString().startsWith("Proszę o wypełnienie"));
		assertFalse(((CheckBox) nowa.findViewById(R.id.wiadomoscList_przeczytana)).isChecked());
		assertTrue(((CheckBox) starsza.findViewById(R.id.wiadomoscList_przeczytana)).isChecked());

		// Ticking the box marks the message read in the database; afterwards getWiadomosci(-1)
		// returns nothing, because the other message was already read.
		nowa.findViewById(R.id.wiadomoscList_przeczytana).performClick();
		Ekrany.czekaj();
		assertEquals(0, DataBase.Instance().getWiadomosci(-1).size());

		// a message without an attachment opens nothing; the other one opens its file from the presenter folder
		nowa.findViewById(R.id.wiadomoscList_zalacznik).performClick();
		Ekrany.czekaj();
		// The message with no attachment starts no activity.
		assertNull(shadowOf(ekran).getNextStartedActivity());
		starsza.findViewById(R.id.wiadomoscList_zalacznik).performClick();
		Ekrany.czekaj();
		Intent zalacznik = shadowOf(ekran).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, zalacznik.getAction());
		// The attachment opens from the AsentPREZENTER folder as text/plain.
		assertTrue(zalacznik.getData().getPath(), zalacznik.getData().getPath().endsWith("/AsentPREZENTER/P_oferta_1.txt"));
		assertEquals("text/plain", zalacznik.getType());
	}
}
