/*
 * Tests the customer contacts and own-notes parts of the visit's data page by driving the screens
 * as a user would. Each test calls otworz first, which fills the shared fields a and dane; every
 * helper below reads dane, so none works before that call. List helpers populate rows before
 * touching children. Results of the contact editor are delivered back by hand with receiveResult,
 * and Wizyta.idle runs the posted work after each action so that the asserts see the refreshed
 * views.
 */
package els.android.asent.zadanie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.ActivityTask.ASzczegolyZadaniaDaneKontaktDodaj;
import els.android.asent.ActivityTask.FSzczegolyZadaniaDane;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.RodzajNotatka;
import els.android.asent.Helper.Kontakt;
import els.android.asent.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The customer's contacts (list, add, edit, delete: ASzczegolyZadaniaDaneKontaktDodaj), own notes. */
@RunWith(RobolectricTestRunner.class)
public class KontaktyNotatkiTest {

	private ASzczegolyZadania a;
	private FSzczegolyZadaniaDane dane;

	@Before
	public void dane() throws Exception {
		Dane.zsynchronizuj();
	}

	/**
	 * Reassigns both shared fields, so any earlier list or view taken from the old screen must be
	 * fetched again afterwards.
	 */
	private void otworz() {
		a = Wizyta.otworz(Wizyta.WIZYTA_K001);
		dane = Wizyta.strona(a, FSzczegolyZadaniaDane.class);
	}

	private ListView lista(int id) {
		ListView lv = (ListView) dane.getView().findViewById(id);
		// Without populating, the list has no child views, and the getChildAt calls made by
		// kontakty, przesun and ikona would return null.
		shadowOf(lv).populateItems();
		return lv;
	}

	private static void wpisz(Activity k, int id, String tekst) {
		((EditText) k.findViewById(id)).setText(tekst);
	}

	private static String alert() {
		// Casts the latest dialog, so the call only works when the most recent dialog shown is an
		// AlertDialog; it reads that dialog's message text.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** The contact menu item the list offers on a long press (0 edit, 1 delete), on a row. */
	private void kontekst(int pozycja, int polecenie) {
		// The target view is null and the id is 0; only the position is set.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, pozycja, 0);
		// The fragment gets the row from getMenuInfo, and this anonymous subclass returns the
		// prepared info there; polecenie becomes the menu item id, so 0 edits and 1 deletes.
		dane.onContextItemSelected(new RoboMenuItem(polecenie) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		Wizyta.idle();
	}

	/**
	 * Contacts: the list; the FAB adds one (a blank name and a name already there are refused), a long press edits
	 * or deletes one, the info icon shows it, a swipe to the right calls its number, to the left writes to it.
	 */
	@Test
	public void kontakty() throws Exception {
		otworz();
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miKontakt);
		ListView lv = lista(R.id.szczegoly_zadania_dane_lvkontakty);
		// The two contacts that the synchronized data gives customer 1 on visit K001.
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(Wizyta.teksty(lv).contains("Anna Nowak|Kierownik sklepu|600100200|"));

		dane.getView().findViewById(R.id.fab).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		ASzczegolyZadaniaDaneKontaktDodaj k = Robolectric.buildActivity(ASzczegolyZadaniaDaneKontaktDodaj.class, i).setup().get();
		// Confirming with every field blank shows the first alert.
		shadowOf(k).clickMenuItem(R.id.aszczegolyzadaniadanekontakt_miZatwierdz);
		assertEquals("Wprowadz poprawne dane kontaktowe!", alert());
		wpisz(k, R.id.kontakt_dodaj_txtImie, "Anna");
		wpisz(k, R.id.kontakt_dodaj_txtNazwisko, "Nowak");
		// Same first and last name as an existing contact, so the duplicate alert is shown even
		// though the other fields are empty.
		shadowOf(k).clickMenuItem(R.id.aszczegolyzadaniadanekontakt_miZatwierdz);
		assertEquals("Podany kontakt dla kontrahenta juz istnieje!", alert());
		wpisz(k, R.id.kontakt_dodaj_txtImie, "Jan");
		wpisz(k, R.id.kontakt_dodaj_txtNazwisko, "Nowy");
		wpisz(k, R.id.kontakt_dodaj_txtTelefon, "600999888");
		((Spinner) k.findViewById(R.id.kontakt_dodaj_cmbStanowisko)).setSelection(1);
		shadowOf(k).clickMenuItem(R.id.aszczegolyzadaniadanekontakt_miZatwierdz);
		assertTrue(k.isFinishing());
		// The editor's result is handed back by hand; only after this does the list hold 3 rows.
		shadowOf(a).receiveResult(i, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());
		lv = lista(R.id.szczegoly_zadania_dane_lvkontakty);
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(Wizyta.teksty(lv).contains("Jan Nowy|Właściciel|600999888|"));

		// Row 0 is the first contact; the intent carries its id, 1, as idKontaktu.
		kontekst(0, 0);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(1, i.getIntExtra("idKontaktu", 0));
		k = Robolectric.buildActivity(ASzczegolyZadaniaDaneKontaktDodaj.class, i).setup().get();
		assertEquals("Anna", ((TextView) k.findViewById(R.id.kontakt_dodaj_txtImie)).getText().toString());
		assertEquals("Nowak", ((TextView) k.findViewById(R.id.kontakt_dodaj_txtNazwisko)).getText().toString());
		wpisz(k, R.id.kontakt_dodaj_txtTelefon, "600100201");
		shadowOf(k).clickMenuItem(R.id.aszczegolyzadaniadanekontakt_miZatwierdz);
		Kontakt kontakt = DataBase.Instance().pobierzKontakt(1, 1);
		assertEquals("600100201", kontakt.Telefon);
		// The position is unchanged because only the phone field was edited.
		assertEquals("Kierownik sklepu", kontakt.Stanowisko);
		shadowOf(a).receiveResult(i, shadowOf(k).getResultCode(), shadowOf(k).getResultIntent());

		lv = lista(R.id.szczegoly_zadania_dane_lvkontakty);
		lv.getChildAt(0).findViewById(R.id.kontakt_listItem_ivPomoc).performClick();
		Wizyta.idle();
		assertTrue(Wizyta.teksty(Wizyta.dialog(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTAKT_SZCZEGOLY).getView()).contains("600100201"));
		Wizyta.przycisk(a, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONTAKT_SZCZEGOLY, R.id.buttonYes);

		// Swiping row 0 to the right by 260 starts a call to the number just edited.
		przesun(lv, 0, 260);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:600100201", i.getDataString());
		// Swiping row 1, the contact added above, to the left starts a message to its number.
		przesun(lv, 1, -260);
		assertEquals("sms:600999888", shadowOf(a).getNextStartedActivity().getDataString());

		kontekst(0, 1);
		assertEquals(2, lista(R.id.szczegoly_zadania_dane_lvkontakty).getAdapter().getCount());
		// Even after the delete, pobierzKontakt(1, 1) still returns a record; only the list count
		// is checked to drop.
		assertTrue(DataBase.Instance().pobierzKontakt(1, 1) != null);
	}

	/** A finger put on a row and moved sideways by dx. */
	private void przesun(ListView lv, int wiersz, float dx) {
		int[] xy = new int[2];
		lv.getLocationOnScreen(xy);
		View w = lv.getChildAt(wiersz);
		// The finger starts 10 px inside the edge it moves away from, so the gesture crosses the
		// row. For dx = -260 it starts at width - 10 and ends at width - 270. The y value is the
		// middle of the row, in screen coordinates.
		float x = xy[0] + (dx > 0 ? 10 : lv.getWidth() - 10), y = xy[1] + w.getTop() + w.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All three events share the downTime t and are 50 ms apart, so they form one gesture that
		// ends at x + dx.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		Wizyta.idle();
	}

	/** Own notes: the FAB adds one, its icons edit, switch off and (after confirming) delete it, with the counts kept. */
	@Test
	public void notatkiWlasne() throws Exception {
		otworz();
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miNotatkiWlasne);
		// The notes menu item makes the own-notes panel visible; the FAB then adds a note rather
		// than a contact.
		assertEquals(View.VISIBLE, dane.getView().findViewById(R.id.szczegoly_zadania_dane_notatki_wlasne).getVisibility());
		dane.getView().findViewById(R.id.fab).performClick();
		Wizyta.wpisz(a, DialogMessage.NOTATKAWLASNAEDYCJA, "Zapytać o ekspozycję kawy");
		// Both counters read 1 after one active note is added.
		assertEquals("1", tekst(R.id.szczegoly_zadania_dane_notatki_liczba));
		assertEquals("1", tekst(R.id.szczegoly_zadania_dane_notatki_liczba_aktywnych));

		ikona(R.id.notatka_list_ivedit);
		Wizyta.wpisz(a, DialogMessage.NOTATKAWLASNAEDYCJA, "Zapytać o ekspozycję herbaty");
		assertTrue(Wizyta.teksty(lista(R.id.szczegoly_zadania_dane_lvnotatki_wlasne)).contains("Zapytać o ekspozycję herbaty"));

		// the main screen's customer icon opens the details on the notes when the customer has active ones
		Intent notatki = new Intent().setClassName("els.android.asent.app", ASzczegolyZadania.class.getName())
				.putExtra("guidZadania", "").putExtra("idKontrahenta", "1").putExtra("zakladka", ASzczegolyZadania.ZAKLADKA_DANE_NOTATKI);
		// Reopening with an empty guid and customer 1 replaces a and dane, so the later ikona and
		// tekst calls act on this new screen.
		a = Wizyta.otworz(notatki);
		dane = Wizyta.strona(a, FSzczegolyZadaniaDane.class);
		assertEquals(View.VISIBLE, dane.getView().findViewById(R.id.szczegoly_zadania_dane_notatki_wlasne).getVisibility());

		ikona(R.id.notatka_list_check);
		// Switching the note off lowers only the active count; the total stays 1.
		assertEquals("0", tekst(R.id.szczegoly_zadania_dane_notatki_liczba_aktywnych));
		Cursor c = DataBase.Instance().pobierzNotatkiWlasne(RodzajNotatka.KONTRAHENT, 1, 1);
		assertTrue(c.moveToFirst());
		assertEquals("Zapytać o ekspozycję herbaty", c.getString(c.getColumnIndex("tresc")));
		// The note row keeps its edited text and is stored with aktywna 0.
		assertEquals(0, c.getInt(c.getColumnIndex("aktywna")));
		c.close();

		ikona(R.id.notatka_list_del);
		// The delete takes effect only after Yes is pressed in its confirm dialog.
		Wizyta.przycisk(a, DialogMessage.NOTATKAWLASNADEL, R.id.buttonYes);
		assertEquals("0", tekst(R.id.szczegoly_zadania_dane_notatki_liczba));
		c = DataBase.Instance().pobierzNotatkiWlasne(RodzajNotatka.KONTRAHENT, 1, 1);
		assertEquals(0, c.getCount());
		c.close();
	}

	private void ikona(int id) {
		// Always acts on row 0 of the notes list, which is the only note these tests create.
		lista(R.id.szczegoly_zadania_dane_lvnotatki_wlasne).getChildAt(0).findViewById(id).performClick();
		Wizyta.idle();
	}

	private String tekst(int id) {
		return ((TextView) dane.getView().findViewById(id)).getText().toString();
	}
}
