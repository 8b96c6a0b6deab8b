/*
 * Checks two history screens opened from a visit's details, on data loaded by Dane.zsynchronizuj:
 * APodgladHistoriaKP with the positions of a KP document, and APodgladHistoriaSplat with the
 * repayments of one receivable. splaty builds the repayment screen's intent with a fixed document
 * and a chosen customer id. The second test then plans a visit from that screen through
 * AZadanieWyborDaty. It checks that a day already holding the customer's visit is refused, that a
 * free day gets a visit with the template's actions, and that customer id 0 gets no picker at all.
 */
package els.android.asent.ekrany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.APodgladHistoriaKP;
import els.android.asent.Activity.APodgladHistoriaSplat;
import els.android.asent.Activity.AZadanieWyborDaty;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A customer's KP positions and the repayments of a receivable, from the visit's details, and planning a visit from them. */
@RunWith(RobolectricTestRunner.class)
public class HistoriaKPSplatTest {

	@Test
	public void pozycjeKP() throws Exception {
		Dane.zsynchronizuj();
		// FSzczegolyZadaniaHistoriaKP opens a KP of the visit's customer so
		Intent i = new Intent(RuntimeEnvironment.getApplication(), APodgladHistoriaKP.class);
		// The KP number given here reappears in the screen's title and in each list row.
		i.putExtra("idDokKP", 1);
		i.putExtra("numerDokKP", "KP/5/HIST");
		i.putExtra("idKontrahenta", 1);
		APodgladHistoriaKP a = Robolectric.buildActivity(APodgladHistoriaKP.class, i).setup().get();
		assertEquals("Pozycje KP KP/5/HIST", a.getTitle().toString());
		ListView lista = (ListView) a.findViewById(R.id.szczegoly_zadania_historia_kp_list_pozKP);
		assertEquals(1, lista.getAdapter().getCount());
		// The list is cursor-backed; its single position is the document FV/07/HIST with value
		// 200.0.
		Cursor c = (Cursor) lista.getItemAtPosition(0);
		assertEquals("FV/07/HIST", c.getString(c.getColumnIndex("numerdok")));
		assertEquals(200.0, c.getDouble(c.getColumnIndex("wartosc")), 0.001);
		assertEquals("KP/5/HIST", ((TextView) lista.getChildAt(0).findViewById(R.id.szczegZadHistoriaKPList_numer)).getText().toString());
	}

	/** FSzczegolyZadaniaPlatnosc opens a receivable of the visit's customer so. */
	static APodgladHistoriaSplat splaty(int idKontrahenta) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), APodgladHistoriaSplat.class);
		// Document id 2 is FV/07/HIST in the synchronised data.
		i.putExtra("idDokumentu", 2);
		i.putExtra("numerDokumentu", "FV/07/HIST");
		i.putExtra("idKontrahenta", idKontrahenta);
		i.putExtra("rodzajOperacjiOpis", "Gotówka");
		// The screen shows the term after the payment kind, as "Gotówka / 14".
		i.putExtra("terminPlatnosci", 14);
		return Robolectric.buildActivity(APodgladHistoriaSplat.class, i).setup().get();
	}

	@Test
	public void splatyNaleznosciIZaplanowanieWizyty() throws Exception {
		Dane.zsynchronizuj();
		// Customer 1 is selected the way the visit's details select it before opening this screen.
		Wlasciwosci.Instance().setWybranyKontrahent(DataBase.Instance().getKontrahent(1), true);
		APodgladHistoriaSplat a = splaty(1);
		// The title joins the customer's code K001 and HISTORIA with a colon; with customer 0 only
		// "HISTORIA" remains, as the end of the test checks.
		assertEquals("K001: HISTORIA", a.getTitle().toString());
		assertEquals("Lipowa 1, 00-001 Warszawa", ((TextView) a.findViewById(R.id.historiaSplat_adres)).getText().toString());
		assertEquals("Gotówka / 14", ((TextView) a.findViewById(R.id.historiaSplat_formaplat)).getText().toString());
		ListView lista = (ListView) a.findViewById(R.id.historiaSplat_lv);
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("KP/5/HIST", ((TextView) lista.getChildAt(0).findViewById(R.id.szczegSplatList_numer)).getText().toString());

		// "Zaplanuj": the day and template picker for this customer
		shadowOf(a).clickMenuItem(R.id.podgladHistoriaSplat_miZaplanuj);
		// The menu item starts the picker for a result; the test runs that picker itself and feeds
		// its result back.
		IntentForResult wybor = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AZadanieWyborDaty.class.getName(), wybor.intent.getComponent().getClassName());
		AZadanieWyborDaty daty = Robolectric.buildActivity(AZadanieWyborDaty.class, wybor.intent).setup().get();
		// Pressing OK without changes returns the picker's default day together with template 1 in
		// idSzablonuWizyty.
		shadowOf(daty).clickMenuItem(R.id.zadanieWyborDaty_miOK);
		Intent dzien = shadowOf(daty).getResultIntent();
		assertEquals(1, dzien.getIntExtra("idSzablonuWizyty", 0));

		// today the customer has a visit already: a warning, no second one
		Calendar c = Calendar.getInstance();
		// Today's visits are counted before the result is handed back, so the equal count
		// afterwards shows no visit was added.
		int wizyt = DataBase.Instance().getZadania(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), RodzajZadania.WIZYTA).size();
		shadowOf(a).receiveResult(wybor.intent, Activity.RESULT_OK, dzien);
		assertNotNull(Ekrany.dialog(a, DialogMessage.ZADANIA_OTWARTE_ZADANIE));
		assertEquals(wizyt, DataBase.Instance().getZadania(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), RodzajZadania.WIZYTA).size());

		// tomorrow: a new visit with the actions of the template
		c.add(Calendar.DAY_OF_MONTH, 1);
		// Only the date extras change; mm is the zero-based Calendar month, as taken from
		// Calendar.MONTH.
		dzien.putExtra("rrrr", c.get(Calendar.YEAR)).putExtra("mm", c.get(Calendar.MONTH)).putExtra("dd", c.get(Calendar.DAY_OF_MONTH));
		shadowOf(a).receiveResult(wybor.intent, Activity.RESULT_OK, dzien);
		// Looks up customer 1's visit on the new day.
		Zadanie jutro = DataBase.Instance().getZadanie(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 1,
				RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());
		assertNotNull(jutro);
		Cursor akcje = DataBase.Instance().getAkcje(jutro.guid).akcjeZadania;
		// The new visit carries three actions from the template; the cursor is closed because the
		// caller owns it.
		assertEquals(3, akcje.getCount());
		akcje.close();

		// a payer the app does not show gets no visit
		APodgladHistoriaSplat bez = splaty(0);
		shadowOf(bez).clickMenuItem(R.id.podgladHistoriaSplat_miZaplanuj);
		// For customer 0 the picker is never started, and the warning is shown instead.
		assertNull(shadowOf(bez).getNextStartedActivityForResult());
		assertNotNull(Ekrany.dialog(bez, DialogMessage.ZADANIA_PLATNIK_BEZ_POKAZYWANIA));
		// Without a customer, the title keeps only HISTORIA.
		assertEquals("HISTORIA", bez.getTitle().toString());
	}
}
