package els.android.asent.ekrany;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.R;

/** What the tests of these screens share: the app's dialogs (DialogLayout*) found and answered as a user does. */
class Ekrany {

	static void czekaj() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds or the time is up (background threads of the screens). */
	static void czekaj(java.util.concurrent.Callable<Boolean> warunek, long ms) throws Exception {
		long koniec = System.currentTimeMillis() + ms;
		while (!warunek.call() && System.currentTimeMillis() < koniec) {
			czekaj();
			Thread.sleep(20);
		}
		czekaj();
	}

	/** The options menu the screen builds. */
	static android.view.Menu menu(android.app.Activity a) {
		android.view.Menu m = new android.support.v7.view.menu.MenuBuilder(a);
		a.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, m);
		return m;
	}

	/**
	 * Lets the print that the screen handed on run out on this host (no printer: each attempt ends in the problem
	 * dialog), so that none of its threads outlives the test: waits until no new problem dialog came for a second.
	 */
	static void czekajNaKoniecWydruku(FragmentActivity a) throws Exception {
		long koniec = System.currentTimeMillis() + 15000, zmiana = System.currentTimeMillis();
		int ile = -1;
		while (System.currentTimeMillis() < koniec && (ile <= 0 || System.currentTimeMillis() - zmiana < 1000)) {
			czekaj();
			int teraz = 0;
			for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments())
				if (DialogMessage.PRINT_OSTRZEZENIE_PROBLEM.toString().equals(f.getTag()))
					teraz++;
			if (teraz != ile) {
				ile = teraz;
				zmiana = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
	}

	/** The dialog the screen shows under the tag of its DialogMessage, null when it is not shown. */
	static DialogFragment dialog(FragmentActivity a, DialogMessage m) {
		czekaj();
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(m.toString());
	}

	/** Types the text into the dialog's input and presses Yes. */
	static void wpiszITak(DialogFragment d, String tekst) {
		((EditText) szukaj(d.getView(), EditText.class)).setText(tekst);
		tak(d);
	}

	static void tak(DialogFragment d) {
		d.getView().findViewById(R.id.buttonYes).performClick();
		czekaj();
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
