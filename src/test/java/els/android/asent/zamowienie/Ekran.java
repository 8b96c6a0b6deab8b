package els.android.asent.zamowienie;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.ActivityOrder.AZamowienie;
import els.android.asent.ActivityOrder.FTowar;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.ActivityTask.FSzczegolyZadaniaAkcja;
import els.android.asent.Dane;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps shared by the tests of this area: the way a user reaches the screens, and waiting for them. */
class Ekran {

	static final String WIZYTA_K001 = "a1b2c3d4-0000-4000-8000-000000000001";
	static final String WIZYTA_K002 = "a1b2c3d4-0000-4000-8000-000000000002";

	static void dane() throws Exception {
		Dane.zsynchronizuj();
	}

	/** Runs the main looper, its delayed posts and the background work, for about ms milliseconds. */
	static void czekaj(long ms) throws InterruptedException {
		long koniec = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < koniec);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the looper until the activity starts another screen; that screen's intent. */
	static Intent nastepny(Activity a) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			Intent n = shadowOf(a).getNextStartedActivity();
			if (n != null)
				return n;
			czekaj(20);
		}
		return null;
	}

	/** A setting of the van (PHKU) as the server sends it. */
	static void ustawienie(PHKU phku, String wartosc) {
		ContentValues cv = new ContentValues();
		cv.put("ID", 90000 + phku.getCode());
		cv.put("IDVana", 1);
		cv.put("Numer", phku.getCode());
		cv.put("Wartosc", wartosc);
		DataBase.Instance().getWritableDatabase().insertWithOnConflict("PHKu", null, cv, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The visit's details on its actions page, as AZadania opens them for a task row. */
	static ASzczegolyZadania wizyta(String guidZadania) throws InterruptedException {
		Intent i = new Intent();
		i.putExtra("guidZadania", guidZadania);
		i.putExtra("idKontrahenta", "");
		ASzczegolyZadania sz = Robolectric.buildActivity(ASzczegolyZadania.class, i).setup().get();
		czekaj(50);
		while (shadowOf(sz).getNextStartedActivity() != null)
			;
		((ViewPager) sz.findViewById(R.id.szczegoly_zadania_viewpager)).setCurrentItem(2);
		czekaj(50);
		return sz;
	}

	/** Taps the visit's action row of the given kind; the screen that the action opens. */
	static Intent wejdzDoAkcji(ASzczegolyZadania sz, int rodzajAkcji) throws InterruptedException {
		ListView lv = (ListView) fragment(sz, FSzczegolyZadaniaAkcja.class).getView().findViewById(R.id.kontrahent_dane_zadania_do_realizacji_lista);
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			Cursor c = (Cursor) lv.getAdapter().getItem(p);
			if (c.getInt(c.getColumnIndex("rodzaj")) == rodzajAkcji) {
				lv.performItemClick(null, p, 0);
				return nastepny(sz);
			}
		}
		throw new AssertionError("no action " + rodzajAkcji);
	}

	/** The document of the visit's action of that kind, opened as a tap on the action row opens it. */
	static AZamowienie dokument(String guidZadania, int rodzajAkcji) throws InterruptedException {
		Intent i = wejdzDoAkcji(wizyta(guidZadania), rodzajAkcji);
		assertNotNull(i);
		AZamowienie z = uruchom(AZamowienie.class, i).get();
		czekaj(1000);
		return z;
	}

	static <T extends Activity> ActivityController<T> uruchom(Class<T> klasa, Intent i) throws InterruptedException {
		ActivityController<T> c = Robolectric.buildActivity(klasa, i).setup();
		czekaj(50);
		return c;
	}

	/** Runs the screen the caller started for a result and hands its result back to the caller. */
	static Activity wynik(Activity wolajacy, Class<? extends Activity> klasa) throws InterruptedException {
		Intent i = nastepny(wolajacy);
		assertNotNull(klasa.getSimpleName() + " not started", i);
		Activity a = uruchom(klasa, i).get();
		return a;
	}

	/** Hands the finished screen's result to the screen that started it. */
	static void oddaj(Activity wolajacy, Activity a) throws InterruptedException {
		Intent start = a.getIntent();
		shadowOf(wolajacy).receiveResult(start, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		czekaj(300);
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentActivity a, Class<T> klasa) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (klasa.isInstance(f))
				return (T) f;
		return null;
	}

	/** The dialog the screen (or one of its pages) shows under that message, or null. */
	static DialogFragment dialog(FragmentActivity a, DialogMessage m) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(m.toString());
		if (f == null)
			for (Fragment s : a.getSupportFragmentManager().getFragments())
				if (s.isAdded() && s.getChildFragmentManager() != null && (f = s.getFragmentManager().findFragmentByTag(m.toString())) != null)
					break;
		return f instanceof DialogFragment && f.isAdded() ? (DialogFragment) f : null;
	}

	/** Presses a button (R.id.buttonYes / buttonNo / buttonCancel) of that dialog. */
	static void przycisk(FragmentActivity a, DialogMessage m, int przycisk) throws InterruptedException {
		DialogFragment d = dialog(a, m);
		assertNotNull(m + " not shown", d);
		d.getView().findViewById(przycisk).performClick();
		czekaj(300);
	}

	/** Back on that dialog. */
	static void wstecz(FragmentActivity a, DialogMessage m) throws InterruptedException {
		DialogFragment d = dialog(a, m);
		assertNotNull(m + " not shown", d);
		d.getDialog().cancel();
		czekaj(300);
	}

	/** Picks the row of that list dialog whose text is the given one. */
	static void wybierz(FragmentActivity a, DialogMessage m, String tekst) throws InterruptedException {
		DialogFragment d = dialog(a, m);
		assertNotNull(m + " not shown", d);
		ListView lv = lista(d.getView());
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
			if (String.valueOf(lv.getAdapter().getItem(p)).trim().equals(tekst)) {
				lv.performItemClick(null, p, p);
				czekaj(300);
				return;
			}
		throw new AssertionError(tekst + " not in " + m);
	}

	/** Types the text into the (first) text field of that dialog. */
	static void wpisz(FragmentActivity a, DialogMessage m, String tekst) {
		DialogFragment d = dialog(a, m);
		assertNotNull(m + " not shown", d);
		pierwszyEdit(d.getView()).setText(tekst);
	}

	private static EditText pierwszyEdit(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = pierwszyEdit(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	/** Taps the tile with that text in a tile dialog. */
	static void kafelek(FragmentActivity a, DialogMessage m, String tekst) throws InterruptedException {
		DialogFragment d = dialog(a, m);
		assertNotNull(m + " not shown", d);
		klikTekst(d.getView(), tekst);
		czekaj(300);
	}

	private static boolean klikTekst(View v, String tekst) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(tekst))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (klikTekst(((ViewGroup) v).getChildAt(i), tekst))
					return true;
		return false;
	}

	static ListView lista(View v) {
		if (v instanceof ListView && v.getVisibility() == View.VISIBLE)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = lista(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** A menu item of the screen's current page (FDokument acts only 333 ms after its menu was prepared). */
	static void menu(Activity a, int id) throws InterruptedException {
		czekaj(100);
		Thread.sleep(400);
		shadowOf(a).clickMenuItem(id);
		czekaj(300);
	}

	static void strona(AZamowienie z, int nr) throws InterruptedException {
		((android.support.design.widget.TabLayout) z.findViewById(R.id.zamowienie_tabs)).getTabAt(nr).select();
		czekaj(300);
	}

	/** Every visible text under the view, joined with "|". */
	static String teksty(View v) {
		StringBuilder sb = new StringBuilder();
		teksty(v, sb);
		return sb.toString();
	}

	private static void teksty(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append("|");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				teksty(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The row of the list (or recycler) whose texts contain the given one. */
	static View wiersz(ViewGroup lista, String tekst) {
		for (int i = 0; i < lista.getChildCount(); i++)
			if (teksty(lista.getChildAt(i)).contains(tekst + "|"))
				return lista.getChildAt(i);
		throw new AssertionError(tekst + " not in " + teksty(lista));
	}

	/** In the goods page: taps the group leaf and then the product (by its name); the editor opens. */
	static void wybierzTowar(AZamowienie z, String lisc, String nazwa) throws InterruptedException {
		View ft = fragment(z, FTowar.class).getView();
		ListView liscie = (ListView) ft.findViewById(R.id.zamTow_LV);
		RecyclerView rv = (RecyclerView) ft.findViewById(R.id.zamTow_RV);
		if (!(rv.getVisibility() == View.VISIBLE && teksty(rv).contains(nazwa + "|"))) {
			if (!teksty(liscie).contains(lisc + "|")) {
				// Back on the goods page returns to the group's leaves
				z.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
				czekaj(300);
			}
			liscie.performItemClick(null, liscie.indexOfChild(wiersz(liscie, lisc)), 0);
			czekaj(500);
		}
		wiersz(rv, nazwa).performClick();
		czekaj(500);
	}

	/** The editor's field in the row / column slot given by the editor's field definitions (PHPozycjaDynamiczna). */
	static TextView pole(AZamowienie z, int wierszKolumna) {
		int[] id = { R.id.zamowienie_calosc_szczegoly_row_0_0, R.id.zamowienie_calosc_szczegoly_row_0_1, R.id.zamowienie_calosc_szczegoly_row_0_2,
				R.id.zamowienie_calosc_szczegoly_row_1_0, R.id.zamowienie_calosc_szczegoly_row_1_1, R.id.zamowienie_calosc_szczegoly_row_1_2,
				R.id.zamowienie_calosc_szczegoly_row_2_0, R.id.zamowienie_calosc_szczegoly_row_2_1, R.id.zamowienie_calosc_szczegoly_row_2_2,
				R.id.zamowienie_calosc_szczegoly_row_3_0, R.id.zamowienie_calosc_szczegoly_row_3_1, R.id.zamowienie_calosc_szczegoly_row_3_2,
				R.id.zamowienie_calosc_szczegoly_row_4_0, R.id.zamowienie_calosc_szczegoly_row_4_1, R.id.zamowienie_calosc_szczegoly_row_4_2,
				R.id.zamowienie_calosc_szczegoly_row_5_0, R.id.zamowienie_calosc_szczegoly_row_5_1, R.id.zamowienie_calosc_szczegoly_row_5_2,
				R.id.zamowienie_calosc_szczegoly_row_6_0, R.id.zamowienie_calosc_szczegoly_row_6_1, R.id.zamowienie_calosc_szczegoly_row_6_2,
				R.id.zamowienie_calosc_szczegoly_row_7_0, R.id.zamowienie_calosc_szczegoly_row_7_1, R.id.zamowienie_calosc_szczegoly_row_7_2 };
		return (TextView) z.findViewById(id[wierszKolumna / 10 * 3 + wierszKolumna % 10]).findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0);
	}

	static final int ILOSC = 0, RABAT = 11, CENA_Z_RABATEM = 12, CENA_BRUTTO = 21, CENA_PROMOCJA = 22, WARTOSC_NETTO = 32, WARTOSC_BRUTTO = 40;

	/** Picks the product, types the quantity into the editor and confirms with OK. */
	static void dodajPozycje(AZamowienie z, String lisc, String nazwa, String ilosc) throws InterruptedException {
		wybierzTowar(z, lisc, nazwa);
		((EditText) pole(z, ILOSC)).setText(ilosc);
		czekaj(100);
		shadowOf(z).clickMenuItem(R.id.apozycja_miOK);
		czekaj(500);
	}

	/** What the screen handed to its print thread: the print's xml, or "" while nothing was printed. */
	static String wydruk(Object ekran, int transformata) throws Exception {
		java.lang.reflect.Field xml = els.android.asent.ABase.FPrint.class.getDeclaredField("m_xml");
		java.lang.reflect.Field t = els.android.asent.ABase.FPrint.class.getDeclaredField("m_transfomata");
		xml.setAccessible(true);
		t.setAccessible(true);
		for (int i = 0; i < 50 && t.getInt(ekran) != transformata; i++)
			czekaj(100);
		return t.getInt(ekran) == transformata ? (String) xml.get(ekran) : "";
	}

	static Cursor sql(String sql, Object... wartosci) {
		String[] args = new String[wartosci.length];
		for (int i = 0; i < args.length; i++)
			args[i] = String.valueOf(wartosci[i]);
		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery(sql, args);
		c.moveToFirst();
		return c;
	}
}
