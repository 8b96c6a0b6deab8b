package els.android.asent.glowny;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.ASynchronizacja;
import els.android.asent.Activity.AZadania;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.IconTextDialog;
import els.android.asent.Helper.ZadanieLayout;
import els.android.asent.R;

import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests of the main screen share: the screen as the start leaves it, its list, dialogs and results. */
class Glowny {

	static void czekaj() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper and its clock for ms (the debounced text filter). */
	static void czekaj(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		czekaj();
	}

	/**
	 * The main screen after the start. When it begins with the forced synchronisation (the version check),
	 * the sync screen's answer after a sync without error is handed back, as on a phone.
	 */
	static AZadania start() {
		AZadania z = Robolectric.buildActivity(AZadania.class).setup().get();
		czekaj();
		Intent i = shadowOf(z).peekNextStartedActivity();
		if (i != null && i.getComponent().getClassName().equals(ASynchronizacja.class.getName()))
			wynik(z, shadowOf(z).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("blad", false));
		return z;
	}

	static <T extends Activity> T otworz(Class<T> klasa, Intent intent) {
		T a = Robolectric.buildActivity(klasa, intent).setup().get();
		czekaj();
		return a;
	}

	/** The next screen the activity started, checked to be of that class. */
	static Intent nastepny(Activity a, Class<?> klasa) {
		czekaj();
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null || i.getComponent() == null || !i.getComponent().getClassName().equals(klasa.getName()))
			throw new AssertionError("expected " + klasa.getSimpleName() + ", started: " + i);
		return i;
	}

	/** Hands the started screen's result back to the activity that started it. */
	static void wynik(Activity a, Intent uruchomiony, int kod, Intent dane) {
		shadowOf(a).receiveResult(uruchomiony, kod, dane);
		czekaj();
	}

	static void menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		czekaj();
	}

	static ListView lista(AZadania z) {
		return (ListView) z.findViewById(R.id.zadania_tlv);
	}

	static ArrayList<ZadanieLayout> zadania(AZadania z) {
		ListView lv = lista(z);
		ArrayList<ZadanieLayout> l = new ArrayList<ZadanieLayout>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add((ZadanieLayout) lv.getAdapter().getItem(i));
		return l;
	}

	/** Customer names of the task rows, in list order. */
	static String nazwy(AZadania z) {
		StringBuilder sb = new StringBuilder();
		for (ZadanieLayout zl : zadania(z))
			sb.append(sb.length() > 0 ? ", " : "").append(zl.kontrahentNazwa);
		return sb.toString();
	}

	/** Taps a row of the list. */
	static void wiersz(ListView lv, int pozycja) {
		lv.performItemClick(lv.getAdapter().getView(pozycja, null, lv), pozycja, lv.getAdapter().getItemId(pozycja));
		czekaj();
	}

	/** Taps the drawer item with that text. */
	static void szuflada(AZadania z, String pozycja) {
		ListView lv = (ListView) z.findViewById(R.id.left_drawer);
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
			if (((IconTextDialog) lv.getAdapter().getItem(p)).getVal().equals(pozycja)) {
				lv.performItemClick(null, p, p);
				czekaj();
				return;
			}
		throw new AssertionError("no drawer item " + pozycja);
	}

	/** The dialog shown under the tag of its DialogMessage, null when none is shown. */
	static DialogFragment dialog(FragmentActivity a, DialogMessage m) {
		czekaj();
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(m.toString());
	}

	static void tak(DialogFragment d) {
		d.getView().findViewById(R.id.buttonYes).performClick();
		czekaj();
	}

	static void nie(DialogFragment d) {
		d.getView().findViewById(R.id.buttonNo).performClick();
		czekaj();
	}

	static void wpiszITak(DialogFragment d, String tekst) {
		((EditText) szukaj(d.getView(), EditText.class)).setText(tekst);
		tak(d);
	}

	/** Taps the item at that position of a list dialog. */
	static void wybierz(DialogFragment d, int pozycja) {
		ListView lv = (ListView) d.getView().findViewById(R.id.raportdynamiczny_lv);
		lv.performItemClick(null, pozycja, pozycja);
		czekaj();
	}

	/** All texts of a dialog, one a line. */
	static String tekst(DialogFragment d) {
		StringBuilder sb = new StringBuilder();
		teksty(d.getView(), sb);
		return sb.toString();
	}

	private static void teksty(View v, StringBuilder sb) {
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				teksty(((ViewGroup) v).getChildAt(i), sb);
	}

	/** How many broadcasts of that action the app sent. */
	static int rozgloszenia(String akcja) {
		int n = 0;
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (akcja.equals(b.getAction()))
				n++;
		return n;
	}

	/** Taps the day in the Caldroid calendar under the view, on the page of the current month as it opens. */
	static void kliknijDzien(View v, Calendar dzien) {
		Calendar dzis = new GregorianCalendar();
		ArrayList<View> siatki = new ArrayList<View>();
		wszystkie(v, GridView.class, siatki);
		for (View s : siatki) {
			GridView g = (GridView) s;
			if (!(g.getAdapter() instanceof CaldroidGridAdapter))
				continue;
			ArrayList<DateTime> daty = ((CaldroidGridAdapter) g.getAdapter()).getDatetimeList();
			if (daty.size() < 16 || daty.get(15).getMonth() != dzis.get(Calendar.MONTH) + 1 || daty.get(15).getYear() != dzis.get(Calendar.YEAR))
				continue;
			for (int p = 0; p < daty.size(); p++)
				if (daty.get(p).getYear() == dzien.get(Calendar.YEAR) && daty.get(p).getMonth() == dzien.get(Calendar.MONTH) + 1
						&& daty.get(p).getDay() == dzien.get(Calendar.DAY_OF_MONTH)) {
					g.performItemClick(g.getChildAt(p), p, p);
					czekaj();
					return;
				}
		}
		throw new AssertionError("no day " + dzien.getTime() + " in the calendar");
	}

	static void wszystkie(View v, Class<?> klasa, ArrayList<View> wynik) {
		if (klasa.isInstance(v))
			wynik.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				wszystkie(((ViewGroup) v).getChildAt(i), klasa, wynik);
	}

	/** Today moved by that many days. */
	static Calendar dzien(int przesuniecie) {
		Calendar c = new GregorianCalendar();
		c.add(Calendar.DAY_OF_MONTH, przesuniecie);
		return c;
	}

	static View szukaj(View v, Class<?> klasa) {
		if (klasa.isInstance(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View w = szukaj(((ViewGroup) v).getChildAt(i), klasa);
				if (w != null)
					return w;
			}
		return null;
	}
}
