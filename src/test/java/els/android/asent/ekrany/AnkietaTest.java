/*
 * Drives the survey screen AAnkieta under Robolectric against the database filled by
 * Dane.zsynchronizuj. otworz starts the screen the way an action's caller does. wiersz and
 * kontrolka reach a question's row and its input inside the dynamically built layout. odpowiedzi
 * reads back what was stored as steps of the action, keyed by label. The first test fills each
 * control kind, saves, and reopens the form in preview; the second adds a survey to a visit and
 * checks that confirming is refused until the required answer is given.
 */
package els.android.asent.ekrany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import els.android.asent.Activity.AAnkieta;
import els.android.asent.Activity.AWyborDaty;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Ankieta;
import els.android.asent.Helper.CheckBoxTriStates;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.PHKrokAkcji;
import els.android.asent.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The survey/action form of a visit's action: every control kind it builds, saving, confirming. */
@RunWith(RobolectricTestRunner.class)
public class AnkietaTest {

	/**
	 * GUID of the visit to which the second test attaches a new survey action;
	 * PodgladDokumentuTest uses the same value as ZADANIE1.
	 */
	static final String ZADANIE = "a1b2c3d4-0000-4000-8000-000000000001";
	/** The survey action of today's first visit, as synchronised; its steps are the step definitions of the action kind. */
	static final String AKCJA = "b1c2d3e4-0000-4000-8000-000000000003";

	/** FSzczegolyZadaniaAkcja.uruchomAnkiete starts it so. */
	static AAnkieta otworz(String guidAkcji, int podglad) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AAnkieta.class);
		i.putExtra("guidAkcji", guidAkcji);
		// podglad 0 gives the editable form and 1 the preview, in which the save menu item is
		// hidden, as the end of the first test checks.
		i.putExtra("podglad", podglad);
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// dynamic form is fully built when this returns.
		return Robolectric.buildActivity(AAnkieta.class, i).setup().get();
	}

	static View wiersz(Activity a, int nr) {
		// Each question takes two children of the scroll container, so question nr sits at child
		// nr*2; for example, question 3 is child 6, and the odd children are skipped.
		return ((LinearLayout) a.findViewById(R.id.dynamiczna_scroll_tl)).getChildAt(nr * 2);
	}

	static View kontrolka(Activity a, int nr) {
		// Inside a question's row, child 0 is the label (the first test reads the title from it)
		// and child 1 the input control.
		return ((LinearLayout) wiersz(a, nr)).getChildAt(1);
	}

	static HashMap<String, String> odpowiedzi(String guidAkcji) {
		HashMap<String, String> m = new HashMap<String, String>();
		// Each step carries the question's label in Etykieta and the answer text in Dane; if two
		// steps share a label, the map keeps only the later answer.
		for (PHKrokAkcji k : DataBase.Instance().getKrokAkcji(guidAkcji))
			m.put(k.Etykieta, k.Dane);
		return m;
	}

	static void zaznaczWDialogu(AAnkieta a, DialogMessage m, int... pozycje) {
		// Ekrany.dialog idles the main looper first, so the dialog opened by the preceding click
		// is attached by the time it is looked up by tag.
		DialogFragment d = Ekrany.dialog(a, m);
		ListView lv = (ListView) Ekrany.szukaj(d.getView(), ListView.class);
		for (int p : pozycje)
			lv.performItemClick(null, p, p);
		// Pressing Yes carries the picked entries back into the form's row.
		Ekrany.tak(d);
	}

	@Test
	public void kazdyRodzajKontrolkiIZapis() throws Exception {
		Dane.zsynchronizuj();
		AAnkieta a = otworz(AKCJA, 0);
		assertEquals("Ekspozycja towaru w sklepie", ((TextView) ((LinearLayout) wiersz(a, 0)).getChildAt(0)).getText().toString());

		CheckBoxTriStates cb = (CheckBoxTriStates) kontrolka(a, 1);
		// Two clicks from the initial state lead to the state stored as "true", which preview
		// later shows as state 1.
		cb.performClick();
		cb.performClick();
		((Spinner) kontrolka(a, 2)).setSelection(2);
		((EditText) kontrolka(a, 3)).setText("Półka przy wejściu");
		((EditText) kontrolka(a, 4)).setText("4");

		// date: the picker returns the day as hours from now
		kontrolka(a, 5).performClick();
		// The date row starts AWyborDaty for a result rather than showing a dialog; the shadow
		// activity records that start.
		IntentForResult data = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AWyborDaty.class.getName(), data.intent.getComponent().getClassName());
		// Returning 48 makes the row show now plus 48 × 3,600,000 ms, the day after tomorrow in
		// FORMAT_DATY; the test computes the same string to compare.
		shadowOf(a).receiveResult(data.intent, Activity.RESULT_OK, new Intent().putExtra("lastUsedDatyDzienModifier", 48));
		String pojutrze = Wlasciwosci.FORMAT_DATY.format(new Date(System.currentTimeMillis() + 48 * 3600000L));
		assertEquals(pojutrze, ((TextView) kontrolka(a, 5)).getText().toString());

		// photo: the camera writes the file it was given
		kontrolka(a, 6).performClick();
		// No camera runs here, so the test writes a 64×48 JPEG at the EXTRA_OUTPUT path itself
		// before reporting RESULT_OK.
		IntentForResult aparat = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, aparat.intent.getAction());
		File zdjecie = new File(((Uri) aparat.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", zdjecie);
		// A null result Intent is enough because the screen knows the file from the path it handed
		// out, and the file's name is what gets saved.
		shadowOf(a).receiveResult(aparat.intent, Activity.RESULT_OK, null);

		// The checklist questions open on a click of the whole row, not of the input control.
		wiersz(a, 7).performClick();
		zaznaczWDialogu(a, DialogMessage.ANKIETA_CHECKLISTTOWARY, 0, 2);
		// The row shows the codes of the picked goods, while the stored answer holds their ids
		// ("1,4"), as checked after saving.
		assertEquals("T001,T004", ((TextView) kontrolka(a, 7)).getText().toString());
		wiersz(a, 8).performClick();
		zaznaczWDialogu(a, DialogMessage.ANKIETA_CHECKLIST, 0, 2);

		// Saving finishes the screen and returns returnKey "wybrano save" to the caller.
		shadowOf(a).clickMenuItem(R.id.ankieta_miOKZapisz);
		assertTrue(a.isFinishing());
		assertEquals("wybrano save", shadowOf(a).getResultIntent().getStringExtra("returnKey"));

		HashMap<String, String> o = odpowiedzi(AKCJA);
		// Nine answers, one stored step for each of rows 0 to 8.
		assertEquals(9, o.size());
		assertEquals("true", o.get("Towar wyeksponowany"));
		assertEquals("Kasa", o.get("Miejsce ekspozycji"));
		assertEquals("Półka przy wejściu", o.get("Uwagi"));
		assertEquals("4", o.get("Liczba facingów"));
		assertEquals(pojutrze, o.get("Data następnej dostawy"));
		assertEquals(zdjecie.getName(), o.get("Zdjęcie półki"));
		assertEquals("1,4", o.get("Towary na półce"));
		assertEquals("Plakat,Stojak", o.get("Materiały reklamowe"));

		// the saved form opened for preview shows the answers and offers no saving
		AAnkieta podglad = otworz(AKCJA, 1);
		// Preview restores the spinner choice, the checklist text and tri-state state 1 from the
		// stored answers.
		assertEquals("Kasa", ((Spinner) kontrolka(podglad, 2)).getSelectedItem());
		assertEquals("T001,T004", ((TextView) kontrolka(podglad, 7)).getText().toString());
		assertEquals(1, ((CheckBoxTriStates) kontrolka(podglad, 1)).getState());
		// Ekrany.menu builds the options menu afresh, so the visibility shown is what the screen
		// decides in preview mode.
		assertFalse(Ekrany.menu(podglad).findItem(R.id.ankieta_miOKZapisz).isVisible());
	}

	@Test
	public void zatwierdzenieWymagaOdpowiedziKoniecznych() throws Exception {
		Dane.zsynchronizuj();
		// the survey "Badanie zadowolenia klienta" added to the visit as FSzczegolyZadaniaAkcja adds it
		DataBase db = DataBase.Instance();
		// The survey is created first, then an action referring to it, and the survey is linked
		// back to the action's GUID with edytujAnkiete; the form reads its questions through that
		// action.
		int idAnkiety = db.dodajAnkiete(1, 1);
		String guidAkcji = db.dodajAkcje(ZADANIE, idAnkiety, RodzajAkcji.ANKIETA.getCode(), 0, 0, false);
		db.edytujAnkiete(idAnkiety, guidAkcji);

		AAnkieta a = otworz(guidAkcji, 0);
		((EditText) kontrolka(a, 1)).setText("Dostawy na czas");
		// Confirming is a separate item from saving: it checks the required answers and queues the
		// survey for sending.
		shadowOf(a).clickMenuItem(R.id.ankieta_miOKZatwiedz);
		// the required question is unanswered: a warning, the form stays open, nothing confirmed
		assertNotNull(Ekrany.dialog(a, DialogMessage.ANKIETA_KONIECZNE));
		assertFalse(a.isFinishing());
		// getAnkietyDoWyslania lists surveys queued for sending, which stays empty here.
		assertEquals(0, db.getAnkietyDoWyslania().size());
		// The typed answer is stored even though confirmation was refused.
		assertEquals("Dostawy na czas", odpowiedzi(guidAkcji).get("Uwagi klienta"));

		((CheckBoxTriStates) kontrolka(a, 0)).performClick();
		((CheckBoxTriStates) kontrolka(a, 0)).performClick();
		// With the required box ticked, the same item now finishes the screen.
		shadowOf(a).clickMenuItem(R.id.ankieta_miOKZatwiedz);
		assertTrue(a.isFinishing());
		// The caller receives the action's GUID under guidAkcji.
		assertEquals(guidAkcji, shadowOf(a).getResultIntent().getStringExtra("guidAkcji"));
		Ankieta wyslac = db.getAnkietyDoWyslania().get(0);
		assertEquals(guidAkcji, wyslac.guidAkcji);
		// Queued positions are keyed by template position id; 1 holds the required tick box and 2
		// the remarks, matching rows 0 and 1 of the form.
		HashMap<Integer, String> pozycje = new HashMap<Integer, String>();
		for (els.android.asent.Helper.PozycjaAnkiety p : wyslac.pozycje)
			pozycje.put(p.idPozSzablonu, p.wartosc);
		assertEquals("true", pozycje.get(1));
		assertEquals("Dostawy na czas", pozycje.get(2));
	}
}
