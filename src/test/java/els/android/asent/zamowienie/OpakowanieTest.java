/*
 * Exercises the packaging pickup screens under Robolectric, with the shared test data set up
 * before each test. One path starts a pickup action inside an order document and approves it with
 * the receiver's name. A second path opens the packaging pickup order from a visit's details,
 * records crates and a remark, approves the order and reopens it as a read-only preview. A third
 * path recreates that screen and leaves it with Back. Each test checks the outcome through the
 * database singleton: received quantities, the document's closed flag and extra number, and the
 * action's state.
 */
package els.android.asent.zamowienie;

import static els.android.asent.zamowienie.Ekran.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import els.android.asent.ActivityOrder.AEdycjaUwagaNotatka;
import els.android.asent.ActivityOrder.AFOpakowanie;
import els.android.asent.ActivityOrder.AZamkniecieDokumentu;
import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.ActivityOrder.FOpakowanie;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Pozycja;
import els.android.asent.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The packaging page of a pickup, and the standalone packaging pickup order. */
@RunWith(RobolectricTestRunner.class)
public class OpakowanieTest {

	@Before
	public void setUp() throws Exception {
		dane();
	}

	/** Taps the packaging row and enters the received (and issued) quantity. */
	private static void przyjmij(FragmentActivityHolder a, View fo, String nazwa, String przyjeto) throws InterruptedException {
		ListView lv = (ListView) fo.findViewById(R.id.zamowienieOpakowanie_list);
		// performItemClick wants an adapter position, so the row's index among the visible
		// children is shifted by the first visible position. With no scrolling the shift is 0, so
		// the second visible row is position 1.
		lv.performItemClick(null, lv.indexOfChild(wiersz(lv, nazwa)) + lv.getFirstVisiblePosition(), 0);
		czekaj(300);
		View d = dialog(a.a, DialogMessage.OPAKOWANIA_PRZYJECIEE).getView();
		((EditText) d.findViewById(R.id.opakowaniaPrzyjecie_przyjecieMaxWartosc)).setText(przyjeto);
		przycisk(a.a, DialogMessage.OPAKOWANIA_PRZYJECIEE, R.id.buttonYes);
	}

	/**
	 * Lets przyjmij take both AZamowienie and AFOpakowanie through one support FragmentActivity
	 * reference.
	 */
	private static class FragmentActivityHolder {
		final android.support.v4.app.FragmentActivity a;

		FragmentActivityHolder(android.support.v4.app.FragmentActivity a) {
			this.a = a;
		}
	}

	/** A pickup action opens only the packaging page; received crates are approved with the receiver's name and numbered. */
	@Test
	public void odbiorOpakowanZWizyty() throws Exception {
		// The action is added to the visit before the document opens; its guid is kept so the
		// document id and the action state can be looked up afterwards.
		String guid = DataBase.Instance().dodajAkcje(WIZYTA_K001, 0, RodzajAkcji.ODBIOROPAKOWAN.getCode(), 0, 0, false);
		AZamowienie z = dokument(WIZYTA_K001, RodzajAkcji.ODBIOROPAKOWAN.getCode());
		assertEquals(View.GONE, z.findViewById(R.id.zamowienie_appbarlayout).getVisibility());
		View fo = fragment(z, FOpakowanie.class).getView();
		String lista = teksty(fo.findViewById(R.id.zamowienieOpakowanie_list));
		// The trailing bar keeps a name from matching just as the start of a longer entry in the
		// flattened list text.
		assertTrue(lista, lista.contains("Skrzynka plastikowa|"));
		assertTrue(lista, lista.contains("Paleta EUR|"));

		przyjmij(new FragmentActivityHolder(z), fo, "Skrzynka plastikowa", "5");
		// The action's idObiektu is the document created for it. Reading back the
		// OPAKOWANIA_PRZYJETE lines gives one line, with the 5 typed in as iloscPrzyjeta.
		int id = (int) DataBase.Instance().getAkcja(guid).idObiektu;
		ArrayList<Pozycja> p = DataBase.Instance().szczegolyPozycji_IDDokumentu(id, 0, true, ZakresPozycji.OPAKOWANIA_PRZYJETE);
		assertEquals(1, p.size());
		assertEquals(5, p.get(0).iloscPrzyjeta, 0);

		menu(z, R.id.azamowienieopakowanie_miTylkoOdbiorZatwierdz);
		// Approval goes through the closing screen, and its result is passed back to z before the
		// receiver's name is asked for.
		oddaj(z, wynik(z, AZamkniecieDokumentu.class));
		// a blank name is not taken
		przycisk(z, DialogMessage.OPAKOWANIA_PRZYJMUJACY, R.id.buttonYes);
		// After the blank name is refused, the document screen stays open.
		assertFalse(z.isFinishing());
		// The approval must be started again from the menu, and the closing screen's result
		// returned once more, before a name can be entered.
		menu(z, R.id.azamowienieopakowanie_miTylkoOdbiorZatwierdz);
		oddaj(z, wynik(z, AZamkniecieDokumentu.class));
		wpisz(z, DialogMessage.OPAKOWANIA_PRZYJMUJACY, "Jan Nowak");
		przycisk(z, DialogMessage.OPAKOWANIA_PRZYJMUJACY, R.id.buttonYes);
		// Half a second lets the closing work finish before the finishing flag and the stored
		// state are checked.
		czekaj(500);

		assertTrue(z.isFinishing());
		Dokument d = DataBase.Instance().szczegolyDokumentu(id, true);
		assertEquals(1, d.zamkniety);
		assertFalse(d.numerDodatkowy1.trim().isEmpty());
		assertEquals(StanAkcji.ZAMKNIETA.getCode(), DataBase.Instance().getAkcja(guid).stanAkcji);
	}

	/** The packaging pickup order of a visit: crates, a remark, approval closes it; entered again it is a preview. */
	@Test
	public void zlecenieOdbioruOpakowan() throws Exception {
		String guid = DataBase.Instance().dodajAkcje(WIZYTA_K001, 0, RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN.getCode(), 0, 0, false);
		ASzczegolyZadania sz = wizyta(WIZYTA_K001);
		Intent i = wejdzDoAkcji(sz, RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN.getCode());
		// Entering this action from the visit targets AFOpakowanie directly, not the order screen.
		assertEquals(AFOpakowanie.class.getName(), i.getComponent().getClassName());
		AFOpakowanie ao = uruchom(AFOpakowanie.class, i).get();
		int id = (int) DataBase.Instance().getAkcja(guid).idObiektu;
		View fo = fragment(ao, FOpakowanie.class).getView();
		przyjmij(new FragmentActivityHolder(ao), fo, "Skrzynka plastikowa", "3");

		fo.findViewById(R.id.zamowienieOpakowanie_uwagiEdit).performClick();
		// The remark is edited on its own activity; only confirming its OK item and handing it
		// back to ao stores uwagi on the document.
		AEdycjaUwagaNotatka e = (AEdycjaUwagaNotatka) wynik(ao, AEdycjaUwagaNotatka.class);
		((EditText) e.findViewById(R.id.edycjaTekstu_editTresc)).setText("Skrzynki w magazynie");
		shadowOf(e).clickMenuItem(R.id.edycjaTekstu_miOK);
		oddaj(ao, e);
		assertEquals("Skrzynki w magazynie", DataBase.Instance().szczegolyDokumentu(id, true).uwagi);

		menu(ao, R.id.azamowienieopakowanie_miZatwierdz);
		assertTrue(ao.isFinishing());
		// Approving finishes the screen with the ZATWIERDZ result. The closed flag, the action
		// state and the 3 crates are checked only after that result is handed to the visit screen
		// sz.
		assertEquals(AFOpakowanie.RESULT_OPAKOWANIAPRZYJETE_ZATWIERDZ, shadowOf(ao).getResultCode());
		oddaj(sz, ao);
		assertEquals(1, DataBase.Instance().szczegolyDokumentu(id, true).zamkniety);
		assertEquals(StanAkcji.ZAMKNIETA.getCode(), DataBase.Instance().getAkcja(guid).stanAkcji);
		assertEquals(3, DataBase.Instance().szczegolyPozycji_IDDokumentu(id, 0, true, ZakresPozycji.OPAKOWANIA_PRZYJETE).get(0).iloscPrzyjeta, 0);

		// a closed order opens as a preview: no approving, no editing
		sz = wizyta(WIZYTA_K001);
		i = wejdzDoAkcji(sz, RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN.getCode());
		// Entering the closed order a second time marks the intent with podglad 1.
		assertEquals(1, i.getIntExtra("podglad", 0));
		ao = uruchom(AFOpakowanie.class, i).get();
		fo = fragment(ao, FOpakowanie.class).getView();
		ListView lv = (ListView) fo.findViewById(R.id.zamowienieOpakowanie_list);
		lv.performItemClick(null, lv.indexOfChild(wiersz(lv, "Skrzynka plastikowa")), 0);
		czekaj(300);
		// In preview, tapping the row opens no quantity dialog, and the approve item is hidden.
		assertEquals(null, dialog(ao, DialogMessage.OPAKOWANIA_PRZYJECIEE));
		assertFalse(shadowOf(ao).getOptionsMenu().findItem(R.id.azamowienieopakowanie_miZatwierdz).isVisible());
	}

	/** The order's screen recreated (turned), then left with Back: it still hands back its document. */
	@Test
	public void zlecenieOdbioruOpakowanPoObrocieEkranu() throws Exception {
		String guid = DataBase.Instance().dodajAkcje(WIZYTA_K001, 0, RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN.getCode(), 0, 0, false);
		Intent i = wejdzDoAkcji(wizyta(WIZYTA_K001), RodzajAkcji.ZLECENIEDOODBIORUOPAKOWAN.getCode());
		// recreate() rebuilds the activity as turning the screen would, so the result checked
		// below must survive the rebuild.
		AFOpakowanie ao = uruchom(AFOpakowanie.class, i).recreate().get();
		ao.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back saves rather than approves: the ZAPISZ result carries the document id in iddok,
		// equal to the action's idObiektu.
		assertEquals(AFOpakowanie.RESULT_OPAKOWANIAPRZYJETE_ZAPISZ, shadowOf(ao).getResultCode());
		assertEquals((int) DataBase.Instance().getAkcja(guid).idObiektu, shadowOf(ao).getResultIntent().getIntExtra("iddok", 0));
	}
}
