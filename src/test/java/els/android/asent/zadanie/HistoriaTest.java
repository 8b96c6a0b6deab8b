/*
 * Exercises the history tabs of the K001 visit and the separate survey history activity against
 * seeded and freshly written data. Each test resynchronises the data and sets the history window
 * to 30 days back, then adds documents, cash receipts or a survey before opening the screen.
 * Documents and receipts go in through the database layer; a survey is created through the visit's
 * own action page. The list helpers populate adapter views so that texts can be read and rows
 * clicked. Typed filters are given time on the main looper before the lists are read again, and
 * ankieta also leaves a pointing at the visit it opened.
 */
package els.android.asent.zadanie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.AAnkieta;
import els.android.asent.Activity.APodgladHistoriaDokument;
import els.android.asent.Activity.APodgladHistoriaKP;
import els.android.asent.Activity.AWyborDaty;
import els.android.asent.ActivityTask.AHistoriaAnkiet;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.ActivityTask.FSzczegolyZadaniaAkcja;
import els.android.asent.ActivityTask.FSzczegolyZadaniaHistoriaAnkieta;
import els.android.asent.ActivityTask.FSzczegolyZadaniaHistoriaDokument;
import els.android.asent.ActivityTask.FSzczegolyZadaniaHistoriaKP;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Splata;
import els.android.asent.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Document history, cash receipt history, survey history tabs; the customer's survey history (AHistoriaAnkiet). */
@RunWith(RobolectricTestRunner.class)
public class HistoriaTest {

	private ASzczegolyZadania a;

	@Before
	public void dane() throws Exception {
		Dane.zsynchronizuj();
		// The 30-day window is what historiaAnkiet expects as the start of the survey activity's
		// date range.
		Wizyta.ustaw(PHKU.HISTORIA_ILOSC_DNI_WSTECZ, "30");
	}

	private static ListView lista(android.view.View v, int id) {
		ListView lv = (ListView) v.findViewById(id);
		// populateItems makes the ListView create its child views, which Wizyta.teksty and
		// performItemClick need; callers look the list up again after every change.
		shadowOf(lv).populateItems();
		return lv;
	}

	private static void czekaj(int ms) {
		// Typed filter text takes effect only once the main looper's clock moves on; callers
		// advance it 600 ms before reading the list.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The survey a FAB choice creates on today's visit of K001; gives its action's guid. */
	private String ankieta() {
		a = Wizyta.otworz(Wizyta.WIZYTA_K001);
		FSzczegolyZadaniaAkcja akcje = Wizyta.strona(a, FSzczegolyZadaniaAkcja.class);
		akcje.getView().findViewById(R.id.fab).performClick();
		// The create dialog rows come back joined by "|"; the survey is picked by the position of
		// its "ANK1" label rather than by a fixed index.
		String[] w = Wizyta.wiersze(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_TWORZ).split("\\|");
		Wizyta.wybierz(a, DialogMessage.SZCZEGOLY_ZADANIA_AKCJA_TWORZ, java.util.Arrays.asList(w).indexOf("ANK1"));
		// Reads the action guid of the survey just saved for customer 1; on an empty result
		// moveToFirst fails and getString throws.
		android.database.Cursor c = DataBase.Instance().getReadableDatabase().rawQuery("select GUIDAkcji from PHANAnkieta where IDKontrahenta = 1", null);
		c.moveToFirst();
		String guid = c.getString(0);
		c.close();
		return guid;
	}

	/** Orders by default; with historical documents set to 2 the sales show (every kind but orders and offers); a row opens the preview. */
	@Test
	public void historiaDokumentow() throws Exception {
		// The setting is in place before the visit opens; the closed order added next gives the
		// default orders list exactly one row.
		Wizyta.ustaw(PHKU.DOKUMENTY_HISTORYCZNE, "2");
		Dokument zam = new Dokument();
		zam.idOdbiorcy = 1;
		zam.numer = "ZO/7/2024";
		zam.rodzajAkcji = RodzajAkcji.ZAMOWIENIE.getCode();
		DataBase.Instance().edytujDokumentZamkniety(DataBase.Instance().dodajDokument(zam, 0).pkLong, 1);
		a = Wizyta.otworz(Wizyta.WIZYTA_K001);
		FSzczegolyZadaniaHistoriaDokument h = Wizyta.strona(a, FSzczegolyZadaniaHistoriaDokument.class);
		ListView lv = lista(h.getView(), R.id.szczegoly_zadania_historia_dokument_list_dokZamowienie);
		assertEquals("Zamówienia", ((TextView) h.getView().findViewById(R.id.szczegoly_zadania_historia_dokument_txtOpis)).getText().toString());
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(Wizyta.teksty(lv).contains("ZO/7/2024"));

		// With this setting the offers view is not offered in the menu.
		assertTrue(!shadowOf(a).getOptionsMenu().findItem(R.id.aszczegolyzadaniahistoriadokument_miOferta).isVisible());
		// The sales view reuses the same list view, so it is populated again before reading.
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniahistoriadokument_miWgFaktur);
		lv = lista(h.getView(), R.id.szczegoly_zadania_historia_dokument_list_dokZamowienie);
		String teksty = Wizyta.teksty(lv);
		// Sales include invoices from the server history and from the van, and leave the order
		// out.
		assertTrue(teksty, teksty.contains("FV/10/HIST") && teksty.contains("FV/12/VAN") && !teksty.contains("ZO/7/2024"));
		shadowOf(lv).performItemClick(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(APodgladHistoriaDokument.class.getName(), i.getComponent().getClassName());
		// The first sales row is expected to carry document 11 and the visit's guid into the
		// preview.
		assertEquals(11, i.getIntExtra("idDokumentu", 0));
		assertEquals(Wizyta.WIZYTA_K001, i.getStringExtra("guidZadania"));
	}

	/** Cash receipts of the customer, filtered by the search text; the positions view; a receipt opens its preview. */
	@Test
	public void historiaKP() throws Exception {
		// Two receipts, each paying 60 against the document with id 2 described as FV/07/HIST;
		// with the server's receipt the list holds three.
		for (String numer : new String[] { "KP/1/2024", "KP/2/2024" }) {
			Splata s = new Splata();
			s.id = 2;
			s.splata = 60;
			s.opis = "FV/07/HIST";
			ArrayList<Splata> splaty = new ArrayList<Splata>();
			splaty.add(s);
			DataBase.Instance().dodajDokumentKP(new Date(), 1, numer, splaty);
		}
		a = Wizyta.otworz(Wizyta.WIZYTA_K001);
		FSzczegolyZadaniaHistoriaKP kp = Wizyta.strona(a, FSzczegolyZadaniaHistoriaKP.class);
		// with the server's KP/5/HIST
		assertEquals(3, lista(kp.getView(), R.id.szczegoly_zadania_historia_kp_list_dokKP).getAdapter().getCount());

		// The search item reveals the filter field; "KP/2" matches only the second local receipt.
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniahistoriakp_miSzukaj);
		((EditText) kp.getView().findViewById(R.id.szczegoly_zadania_historia_kp_filtr)).setText("KP/2");
		czekaj(600);
		ListView lv = lista(kp.getView(), R.id.szczegoly_zadania_historia_kp_list_dokKP);
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(APodgladHistoriaKP.class.getName(), i.getComponent().getClassName());
		assertEquals("KP/2/2024", i.getStringExtra("numerDokKP"));

		// The positions view lists paid documents rather than receipts; three rows are expected,
		// including the local payments' FV/07/HIST.
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniahistoriakp_miPoFakturach);
		ListView poz = lista(kp.getView(), R.id.szczegoly_zadania_historia_kp_list_poz);
		assertEquals(3, poz.getAdapter().getCount());
		assertTrue(Wizyta.teksty(poz).contains("FV/07/HIST"));
	}

	/**
	 * The survey history tab appears once the customer has a survey; the search and the unconfirmed filters; the
	 * header takes no tap; a row opens the survey to view, and asking to edit reopens it for editing.
	 */
	@Test
	public void historiaAnkietZakladka() throws Exception {
		String guid = ankieta();
		a = Wizyta.otworz(Wizyta.WIZYTA_K001);
		FSzczegolyZadaniaHistoriaAnkieta h = Wizyta.strona(a, FSzczegolyZadaniaHistoriaAnkieta.class);
		ListView lv = lista(h.getView(), R.id.szczegoly_zadania_historia_ankieta_list);
		// Two rows: a header at position 0, which the adapter disables so a tap does nothing, and
		// the new survey.
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(!lv.getAdapter().isEnabled(0));
		assertTrue(Wizyta.teksty(lv).contains("ANK1"));

		// The new survey is not confirmed, so the unconfirmed filter keeps both rows.
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniahistoriaankieta_miNiezatwierdzone);
		assertEquals(2, lista(h.getView(), R.id.szczegoly_zadania_historia_ankieta_list).getAdapter().getCount());
		((EditText) h.getView().findViewById(R.id.szczegoly_zadania_historia_ankieta_filtr)).setText("XYZ");
		czekaj(600);
		// No survey matches "XYZ", leaving only the header row.
		assertEquals(1, lista(h.getView(), R.id.szczegoly_zadania_historia_ankieta_list).getAdapter().getCount());
		((EditText) h.getView().findViewById(R.id.szczegoly_zadania_historia_ankieta_filtr)).setText("ANK");
		czekaj(600);
		lv = lista(h.getView(), R.id.szczegoly_zadania_historia_ankieta_list);
		assertEquals(2, lv.getAdapter().getCount());

		shadowOf(lv).performItemClick(1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(AAnkieta.class.getName(), i.getComponent().getClassName());
		assertEquals(guid, i.getStringExtra("guidAkcji"));
		// podglad 1 opens the survey for viewing; the edit reply below must restart it with
		// podglad 0.
		assertEquals(1, i.getIntExtra("podglad", 0));
		// Simulates the survey screen answering "edytuj" with the guid; the tab then starts the
		// survey again for editing.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("returnKey", "edytuj").putExtra("guidAkcji", guid));
		i = shadowOf(a).getNextStartedActivity();
		// Default -1 makes a missing extra fail instead of passing as 0.
		assertEquals(0, i.getIntExtra("podglad", -1));

		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniahistoriaankieta_miFiltrDat);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(AWyborDaty.class.getName(), i.getComponent().getClassName());
		// On this tab the default range is the current day, from hour 0 to hour 23.
		sprawdzDzien(i.getLongExtra("okresOd", 0), 0, 0);
		sprawdzDzien(i.getLongExtra("okresDo", 0), 0, 23);
	}

	/** A time of the day given (ms) is that many days from today, at the hour given (00:00 or 23:59:59). */
	private static void sprawdzDzien(long ms, int dni, int godzina) {
		// c is moved by dni days and both dates are compared as yyyy-MM-dd text, so only the day
		// and the hour of ms are checked; for dni -30 and godzina 0, any time from 00:00 to 00:59
		// thirty days back passes.
		Calendar c = Calendar.getInstance();
		Calendar d = Calendar.getInstance();
		d.setTimeInMillis(ms);
		c.add(Calendar.DAY_OF_MONTH, dni);
		assertEquals(String.format("%tF", c), String.format("%tF", d));
		assertEquals(godzina, d.get(Calendar.HOUR_OF_DAY));
	}

	/**
	 * The customer's surveys of the last days (the setting), the unconfirmed ones, a day chosen in the date
	 * screen; the header takes no tap; a row opens the open survey for editing.
	 */
	@Test
	public void historiaAnkiet() throws Exception {
		String guid = ankieta();
		// The survey history starts from the action page menu of the visit ankieta left open, and
		// the captured intent is used to build the activity directly.
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniaakcja_miHistoriaAnkiet);
		Intent intent = shadowOf(a).getNextStartedActivity();
		AHistoriaAnkiet h = Robolectric.buildActivity(AHistoriaAnkiet.class, intent).setup().get();
		ListView lv = lista(h.getWindow().getDecorView(), R.id.rankieta_lv);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(!lv.getAdapter().isEnabled(0));

		shadowOf(h).clickMenuItem(R.id.arankieta_miFiltrDat);
		Intent daty = shadowOf(h).getNextStartedActivity();
		// Here the range starts 30 days back, the window set in dane.
		sprawdzDzien(daty.getLongExtra("okresOd", 0), -30, 0);
		sprawdzDzien(daty.getLongExtra("okresDo", 0), 0, 23);
		// Answers as the date screen would for a single day 48 hours back; the survey made today
		// drops out and only the header stays.
		shadowOf(h).receiveResult(daty, Activity.RESULT_OK, new Intent().putExtra("filtrDatTytul", "przedwczoraj")
				.putExtra("lastUsedDatyDzienModifier", -48).putExtra("dzien", true).putExtra("okres", false));
		assertEquals(1, lista(h.getWindow().getDecorView(), R.id.rankieta_lv).getAdapter().getCount());
		// The title from the reply is shown above the list.
		assertEquals("przedwczoraj", ((TextView) h.findViewById(R.id.rankieta_txtData)).getText().toString());
		shadowOf(h).receiveResult(daty, Activity.RESULT_OK, new Intent().putExtra("filtrDatTytul", "dzisiaj")
				.putExtra("lastUsedDatyDzienModifier", 0).putExtra("dzien", true).putExtra("okres", false));
		lv = lista(h.getWindow().getDecorView(), R.id.rankieta_lv);
		assertEquals(2, lv.getAdapter().getCount());

		// Once confirmed, the survey leaves the unconfirmed filter with only its header, while all
		// surveys still give two rows.
		DataBase.Instance().zatwierdzAnkiete(guid);
		shadowOf(h).clickMenuItem(R.id.arankieta_miNiezatwierdzone);
		assertEquals(1, lista(h.getWindow().getDecorView(), R.id.rankieta_lv).getAdapter().getCount());
		shadowOf(h).clickMenuItem(R.id.arankieta_miWszystkie);
		lv = lista(h.getWindow().getDecorView(), R.id.rankieta_lv);
		assertEquals(2, lv.getAdapter().getCount());

		// With the action back in the open state, a row tap is expected to start the survey for
		// editing, podglad 0.
		DataBase.Instance().edytujAkcje(guid, null, els.android.asent.Helper.Enum.StanAkcji.OTWARTA.getCode(), null, null);
		shadowOf(h).clickMenuItem(R.id.arankieta_miWszystkie);
		shadowOf(lista(h.getWindow().getDecorView(), R.id.rankieta_lv)).performItemClick(1);
		Intent i = shadowOf(h).getNextStartedActivity();
		assertEquals(AAnkieta.class.getName(), i.getComponent().getClassName());
		assertEquals(guid, i.getStringExtra("guidAkcji"));
		assertEquals(0, i.getIntExtra("podglad", -1));
	}
}
