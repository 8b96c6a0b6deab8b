package els.android.asent.zadanie;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.R;

import org.robolectric.Robolectric;

/** What the task-details tests share: the visit screen opened as the main screen opens it, its dialogs, its settings. */
class Wizyta {

	/** Today's visits of the stand-in's data (PHZadanie.txt): K001, K002, K003. */
	static final String WIZYTA_K001 = "a1b2c3d4-0000-4000-8000-000000000001";
	static final String WIZYTA_K002 = "a1b2c3d4-0000-4000-8000-000000000002";

	/** The intent of AZadania's task row for a visit (AZadania listItemClick). */
	static Intent intencja(String guid) {
		Intent i = new Intent();
		i.setClassName("els.android.asent.app", ASzczegolyZadania.class.getName());
		i.putExtra("guidZadania", guid);
		i.putExtra("idKontrahenta", "");
		return i;
	}

	static ASzczegolyZadania otworz(String guid) {
		return otworz(intencja(guid));
	}

	static ASzczegolyZadania otworz(Intent i) {
		ASzczegolyZadania a = Robolectric.buildActivity(ASzczegolyZadania.class, i).setup().get();
		// the screen posts its notes and targets checks 50 and 100 ms after it starts
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the pager to the page with the fragment of the class given, and gives that fragment. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T strona(ASzczegolyZadania a, Class<T> klasa) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.szczegoly_zadania_viewpager);
		for (int i = 0; i < vp.getAdapter().getCount(); i++) {
			Fragment f = ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(i);
			if (klasa.isInstance(f)) {
				vp.setCurrentItem(i);
				idle();
				return (T) f;
			}
		}
		return null;
	}

	static DialogFragment dialog(FragmentActivity a, DialogMessage m) {
		idle();
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(m.toString());
	}

	/** Presses a button (R.id.buttonYes / buttonNo) of the dialog shown under that message. */
	static void przycisk(FragmentActivity a, DialogMessage m, int id) {
		dialog(a, m).getView().findViewById(id).performClick();
		idle();
	}

	/** Types into the text dialog shown under that message and presses its Yes. */
	static void wpisz(FragmentActivity a, DialogMessage m, String tekst) {
		pierwszyEdit(dialog(a, m).getView()).setText(tekst);
		przycisk(a, m, R.id.buttonYes);
	}

	private static android.widget.EditText pierwszyEdit(View v) {
		if (v instanceof android.widget.EditText)
			return (android.widget.EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.widget.EditText e = pierwszyEdit(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	/** Picks a row of the list dialog shown under that message. */
	static void wybierz(FragmentActivity a, DialogMessage m, int pozycja) {
		ListView lv = (ListView) dialog(a, m).getView().findViewById(R.id.raportdynamiczny_lv);
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(pozycja), pozycja, lv.getAdapter().getItemId(pozycja));
		idle();
	}

	/** Picks the left (0) or right (1) tile of the first row of a tile dialog. */
	static void kafelek(FragmentActivity a, DialogMessage m, int strona) {
		ListView lv = (ListView) dialog(a, m).getView().findViewById(R.id.raportdynamiczny_lv);
		shadowOf(lv).populateItems();
		lv.getChildAt(0).findViewById(strona == 0 ? R.id.listKafelki_ll_left : R.id.listKafelki_ll_right).performClick();
		idle();
	}

	/** The texts of the list dialog's rows. */
	static String wiersze(FragmentActivity a, DialogMessage m) {
		ListView lv = (ListView) dialog(a, m).getView().findViewById(R.id.raportdynamiczny_lv);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(lv.getAdapter().getItem(i)).append('|');
		return sb.toString();
	}

	/** A setting of the representative, as the server's PHKu rows give it. */
	static void ustaw(PHKU kod, String wartosc) {
		ContentValues cv = new ContentValues();
		cv.put("ID", 9000 + kod.getCode());
		cv.put("IDVana", 1);
		cv.put("Numer", kod.getCode());
		cv.put("Wartosc", wartosc);
		DataBase.Instance().getWritableDatabase().insertWithOnConflict("PHKu", null, cv, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** A column of the representative's PHVan row, as the server's PHVan.txt gives it. */
	static void van(String kolumna, Object wartosc) {
		DataBase.Instance().getWritableDatabase().execSQL("update PHVan set " + kolumna + " = ? where ID = 1", new Object[] { wartosc });
	}

	/** The visible texts of a view tree. */
	static String teksty(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof ListView)
			shadowOf((ListView) v).populateItems();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(teksty(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
