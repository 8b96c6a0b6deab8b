/*
 * Exercises the concessions of customer K001: the list on the visit's data page and the add/edit
 * activity started from it. Setup switches concession handling and editing on. zEdycjiKoncesji
 * puts the page into concession editing and returns the intent that a FAB press or row tap starts,
 * and edytor builds the editor from that intent. The editor is then driven as a user would: date
 * fields get replies like the date screen's, and the camera step is answered by writing a JPEG to
 * the file it was handed. Results are checked in PHKoncesja through raw queries or
 * pobierzKoncesje.
 */
package els.android.asent.zadanie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.AWyborDaty;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.ActivityTask.ASzczegolyZadaniaDaneKoncesjaDodaj;
import els.android.asent.ActivityTask.FSzczegolyZadaniaDane;
import els.android.asent.DB.DataBase;
import els.android.asent.Dane;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Koncesja;
import els.android.asent.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The customer's concessions: the list of the data page, adding and editing them (ASzczegolyZadaniaDaneKoncesjaDodaj). */
@RunWith(RobolectricTestRunner.class)
public class KoncesjeTest {

	private ASzczegolyZadania a;
	private FSzczegolyZadaniaDane dane;

	@Before
	public void dane() throws Exception {
		Dane.zsynchronizuj();
		Wizyta.ustaw(PHKU.OBSLUGA_KONCESJI, "1");
		// "1" gives single-concession editing; listaKoncesji switches to "3" for multi-choice.
		Wizyta.ustaw(PHKU.EDYCJA_KONCESJI, "1");
	}

	private void otworz() {
		a = Wizyta.otworz(Wizyta.WIZYTA_K001);
		dane = Wizyta.strona(a, FSzczegolyZadaniaDane.class);
	}

	private ListView lista() {
		ListView lv = (ListView) dane.getView().findViewById(R.id.szczegoly_zadania_dane_lvkoncesje);
		// Creates the row views so texts can be read and rows clicked; fetched anew each time
		// because otworz replaces the fragment.
		shadowOf(lv).populateItems();
		return lv;
	}

	private ASzczegolyZadaniaDaneKoncesjaDodaj edytor(Intent i) {
		ASzczegolyZadaniaDaneKoncesjaDodaj k = Robolectric.buildActivity(ASzczegolyZadaniaDaneKoncesjaDodaj.class, i).setup().get();
		// Idles after setup so the editor's posted work is done before its views are read.
		Wizyta.idle();
		return k;
	}

	/** The intent the concessions list in editing starts: the FAB (-1) or a tap on a row. */
	private Intent zEdycjiKoncesji(int wiersz) {
		otworz();
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miEdytujKoncesje);
		// wiersz -1 presses the FAB instead of a row; the result is null if nothing was started.
		if (wiersz < 0)
			dane.getView().findViewById(R.id.fab).performClick();
		else
			shadowOf(lista()).performItemClick(wiersz);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String tekst(Activity k, int id) {
		return ((TextView) k.findViewById(id)).getText().toString();
	}

	/** A date picked in the date screen: the screen answers with its offset in hours from now. */
	private static void data(ASzczegolyZadaniaDaneKoncesjaDodaj k, int pole, int dni) {
		k.findViewById(pole).performClick();
		Intent i = shadowOf(k).getNextStartedActivity();
		assertEquals(AWyborDaty.class.getName(), i.getComponent().getClassName());
		// The offset is in hours, so 365 days is sent as 8760; only this extra is given, and the
		// editor must derive the date from it.
		shadowOf(k).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("lastUsedDatyDzienModifier", dni * 24));
	}

	private static String dzien(int dni) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, dni);
		// Formats as yyyy-MM-dd, the form the editor's fields and the queries show.
		return String.format("%tF", c);
	}

	/**
	 * The concessions list; in editing the FAB adds and a tap on any row (the first too) edits that concession;
	 * with multi-choice editing, concessions ending on different days are not edited together.
	 */
	@Test
	public void listaKoncesji() throws Exception {
		otworz();
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miKoncesja);
		assertEquals(View.VISIBLE, dane.getView().findViewById(R.id.szczegoly_zadania_dane_koncesje).getVisibility());
		String teksty = Wizyta.teksty(lista());
		// Wizyta.teksty ends each text with "|"; one concession ends 20 days from today.
		assertTrue(teksty, teksty.contains("Alkohol do 18%|") && teksty.contains("Piwo|") && teksty.contains(dzien(20)));

		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miEdytujKoncesje);
		dane.getView().findViewById(R.id.fab).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ASzczegolyZadaniaDaneKoncesjaDodaj.class.getName(), i.getComponent().getClassName());
		// Adding starts the editor with no idKoncesji extra at all.
		assertNull(i.getIntegerArrayListExtra("idKoncesji"));
		shadowOf(lista()).performItemClick(0);
		i = shadowOf(a).getNextStartedActivity();
		// The first row carries concession 2, so the list is not in ID order; the tap passes a
		// one-element list.
		assertEquals(2, (int) i.getIntegerArrayListExtra("idKoncesji").get(0));

		Wizyta.ustaw(PHKU.EDYCJA_KONCESJI, "3");
		otworz();
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miEdytujKoncesje);
		assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.aszczegolyzadaniadane_miWyborKoncesjiZatwierdz).isVisible());
		ListView lv = lista();
		// getChildCount covers only rows that have a view after populateItems, so those are the
		// ones checked.
		for (int n = 0; n < lv.getChildCount(); n++)
			lv.getChildAt(n).findViewById(R.id.szczegZadDaneKoncesjaList_check).performClick();
		shadowOf(a).clickMenuItem(R.id.aszczegolyzadaniadane_miWyborKoncesjiZatwierdz);
		// Concessions ending on different days produce a message dialog and start no editor.
		assertTrue(Wizyta.dialog(a, DialogMessage.NONE) != null);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Adding: nothing is saved without dates, nor without a photo or a file; with the chosen kinds, dates and a photo
	 * from the camera one concession per kind is saved.
	 */
	@Test
	public void dodanieKoncesji() throws Exception {
		ASzczegolyZadaniaDaneKoncesjaDodaj k = edytor(zEdycjiKoncesji(-1));
		assertEquals("Dodaj koncesję", k.getTitle().toString());
		// With nothing filled in, confirming stops at the dates check first.
		shadowOf(k).clickMenuItem(R.id.aszczegolyzadaniadanekoncesja_miZatwierdz);
		assertTrue(Wizyta.teksty(Wizyta.dialog(k, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_DODAJ).getView()).contains("Wskaż daty obowiązywania!"));
		Wizyta.przycisk(k, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_DODAJ, R.id.buttonYes);

		k.findViewById(R.id.koncesja_dodaj_rodzaj).performClick();
		// Kind choices toggle in a multi-choice dialog; rows 0 and 2 give two kinds, shown
		// comma-joined.
		Wizyta.wybierz(k, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_RODZAJ, 0);
		Wizyta.wybierz(k, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_RODZAJ, 2);
		Wizyta.przycisk(k, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_RODZAJ, R.id.buttonYes);
		assertEquals("Alkohol do 18%,Wyroby tytoniowe", tekst(k, R.id.koncesja_dodaj_rodzaj));
		data(k, R.id.koncesja_dodaj_dataOd, 0);
		data(k, R.id.koncesja_dodaj_dataDo, 365);
		data(k, R.id.koncesja_dodaj_dataZezwolenia, -30);
		assertEquals(dzien(365), tekst(k, R.id.koncesja_dodaj_dataDo));
		shadowOf(k).clickMenuItem(R.id.aszczegolyzadaniadanekoncesja_miZatwierdz);
		// Dates alone are not enough: without a photo or file the editor refuses again.
		assertTrue(Wizyta.teksty(Wizyta.dialog(k, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_DODAJ).getView()).contains("Wczytaj obraz koncesji!"));
		Wizyta.przycisk(k, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_DODAJ, R.id.buttonYes);

		k.findViewById(R.id.koncesja_dodaj_zdjecie).performClick();
		Intent aparat = shadowOf(k).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, aparat.getAction());
		// The camera intent names its output file through EXTRA_OUTPUT; the test writes the JPEG
		// there itself, and the result carries no data intent.
		Uri plik = aparat.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		zrobZdjecie(new File(plik.getPath()));
		shadowOf(k).receiveResult(aparat, Activity.RESULT_OK, null);
		shadowOf(k).clickMenuItem(R.id.aszczegolyzadaniadanekoncesja_miZatwierdz);
		assertTrue(k.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(k).getResultCode());

		// ID > 3 is taken to select only the rows this test added; ordering by Rodzaj fixes the
		// order group_concat joins them in.
		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery(
				"select group_concat(Rodzaj || ' ' || date(DataOd) || ' ' || date(DataDo) || ' ' || date(DataZezwolenia) || ' ' || Zdjecie, '|') from "
						+ "(select * from PHKoncesja where IDKontrahenta = 1 and ID > 3 order by Rodzaj)", null);
		c.moveToFirst();
		String nazwa = new File(plik.getPath()).getName();
		// One row per chosen kind, codes 2 and 3, each with the same three dates and only the
		// photo's file name, not its path.
		assertEquals("2 " + dzien(0) + " " + dzien(365) + " " + dzien(-30) + " " + nazwa + "|3 " + dzien(0) + " " + dzien(365) + " " + dzien(-30) + " " + nazwa,
				c.getString(0));
		c.close();
	}

	/**
	 * Editing: the concession's data are shown; a new end date and an attached file are saved, its photo is kept;
	 * the attachment can be removed again.
	 */
	@Test
	public void edycjaKoncesji() throws Exception {
		Intent intent = zEdycjiKoncesji(1);
		assertEquals(1, (int) intent.getIntegerArrayListExtra("idKoncesji").get(0));
		ASzczegolyZadaniaDaneKoncesjaDodaj k = edytor(intent);
		assertEquals("Edycja koncesji", k.getTitle().toString());
		assertEquals("Piwo", tekst(k, R.id.koncesja_dodaj_rodzaj));
		assertEquals(dzien(60), tekst(k, R.id.koncesja_dodaj_dataDo));

		// A 2048-byte file of zeros in the temp directory is written as the attachment.
		File zalacznik = File.createTempFile("zezwolenie", ".pdf");
		try (FileOutputStream o = new FileOutputStream(zalacznik)) {
			o.write(new byte[2048]);
		}
		k.findViewById(R.id.koncesja_dodaj_z_pliku).performClick();
		Intent wybor = shadowOf(k).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, wybor.getAction());
		// The picker's reply is a plain file URI; the list must then show the file's name.
		shadowOf(k).receiveResult(wybor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zalacznik)));
		assertTrue(Wizyta.teksty(k.findViewById(R.id.koncesja_dodaj_lv)).contains(zalacznik.getName()));
		data(k, R.id.koncesja_dodaj_dataDo, 400);
		shadowOf(k).clickMenuItem(R.id.aszczegolyzadaniadanekoncesja_miZatwierdz);
		assertTrue(k.isFinishing());

		Koncesja kon = DataBase.Instance().pobierzKoncesje(1, 1);
		assertEquals(dzien(400), String.format("%tF", kon.DataDo));
		// The existing photo name survives the edit, and the attachment is stored in Pliki keyed
		// by its full path.
		assertEquals("koncesja1.jpg", kon.Zdjecie);
		assertTrue(kon.Pliki.containsKey(zalacznik.getPath()));

		// Reopening with the same intent loads the saved attachment into the list; deleting its
		// first row needs a confirmation.
		k = edytor(intent);
		ListView pliki = (ListView) k.findViewById(R.id.koncesja_dodaj_lv);
		shadowOf(pliki).populateItems();
		pliki.getChildAt(0).findViewById(R.id.koncesja_dodaj_list_ivdelete).performClick();
		Wizyta.przycisk(k, DialogMessage.SZCZEGOLY_ZADANIA_DANE_KONCESJA_USUN_PLIK, R.id.buttonYes);
		// Removal reaches the database at once, without confirming the editor.
		assertEquals(0, DataBase.Instance().pobierzKoncesje(1, 1).Pliki.size());
	}

	/** What the camera app leaves in the file it was given. */
	static void zrobZdjecie(File f) throws Exception {
		// Creates the parent directory first, since the output path may point into one that does
		// not exist yet.
		f.getParentFile().mkdirs();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		try (FileOutputStream o = new FileOutputStream(f)) {
			// A blank 64×48 bitmap compressed at JPEG quality 90 gives a small image file that can
			// be decoded.
			b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
	}
}
