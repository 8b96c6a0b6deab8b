package els.android.asent.raporty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import els.android.asent.Activity.AZadania;
import els.android.asent.Helper.IconTextDialog;
import els.android.asent.Helper.RaportLayout;
import els.android.asent.R;

import java.time.Duration;

import org.robolectric.Robolectric;

/** What the tests of the reports and configuration do on the screens: taps, list rows, dialogs. */
public class Ekran {

	/** Runs the main looper (and its clock, for the debounced filters) for ms. */
	public static void czekaj(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (work of the app's own threads), at most 20 s. */
	public static boolean czekajNa(java.util.function.BooleanSupplier warunek) throws InterruptedException {
		long koniec = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < koniec) {
			shadowOf(Looper.getMainLooper()).idle();
			if (warunek.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** The main screen, and the screen that its drawer item with that text starts. */
	public static Intent zSzuflady(String pozycja) {
		return zSzuflady(Robolectric.buildActivity(AZadania.class).setup().get(), pozycja);
	}

	public static Intent zSzuflady(AZadania z, String pozycja) {
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(z).getNextStartedActivity() != null)
			;
		ListView lv = (ListView) z.findViewById(R.id.left_drawer);
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
			if (((IconTextDialog) lv.getAdapter().getItem(p)).getVal().equals(pozycja))
				lv.performItemClick(null, p, p);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(z).getNextStartedActivity();
	}

	/** Taps the tile of the report chooser with that report ID; gives the screen it starts. */
	public static Intent kafel(Activity wybor, int id) {
		ListView lv = (ListView) wybor.findViewById(R.id.wyborRaportu_lv);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			RaportLayout r = (RaportLayout) lv.getAdapter().getItem(i);
			if (r.ID1 == id || r.ID2 == id)
				lv.getAdapter().getView(i, null, lv).findViewWithTag("" + id).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(wybor).getNextStartedActivity();
	}

	/** Taps a row of the list (its header rows count). */
	public static void wiersz(ListView lv, int pozycja) {
		lv.performItemClick(lv.getAdapter().getView(pozycja, null, lv), pozycja, lv.getAdapter().getItemId(pozycja));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog fragment shown under that tag, or null. */
	public static DialogFragment dialog(FragmentActivity a, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Picks the row of a list dialog. */
	public static void wybierz(FragmentActivity a, String tag, int pozycja) {
		ListView lv = (ListView) dialog(a, tag).getView().findViewById(R.id.raportdynamiczny_lv);
		lv.performItemClick(null, pozycja, pozycja);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the dialog's field (when given) and presses its button. */
	public static void przycisk(FragmentActivity a, String tag, String tekst, int przycisk) {
		View v = dialog(a, tag).getView();
		if (tekst != null)
			pierwszeEdit(v).setText(tekst);
		v.findViewById(przycisk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static EditText pierwszeEdit(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = pierwszeEdit(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	/** Number of rows of the list's adapter without its header rows. */
	public static int wierszy(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}
}
