package els.android.asent.ekrany;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import els.android.asent.Activity.AZadania;
import els.android.asent.Helper.IconTextDialog;
import els.android.asent.R;

/** The main screen's drawer, as a user opens a job from it. */
class ZMenu {

	/** Taps the drawer item with the given text; gives the screen it starts. */
	static Intent pozycjaSzuflady(AZadania zadania, int tekst) {
		Ekrany.czekaj();
		while (shadowOf(zadania).getNextStartedActivity() != null)
			;
		ListView szuflada = (ListView) zadania.findViewById(R.id.left_drawer);
		String szukany = zadania.getString(tekst);
		for (int p = 0; p < szuflada.getAdapter().getCount(); p++) {
			Object o = szuflada.getAdapter().getItem(p);
			if (o instanceof IconTextDialog && szukany.equals(((IconTextDialog) o).getVal())) {
				szuflada.performItemClick(null, p, p);
				Ekrany.czekaj();
				return shadowOf(zadania).getNextStartedActivity();
			}
		}
		throw new AssertionError("no drawer item " + szukany);
	}
}
