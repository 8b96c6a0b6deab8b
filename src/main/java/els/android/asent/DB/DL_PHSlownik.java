/*
 * Reads every dictionary entry of one type from a DataBase cursor into Slownik objects, using the
 * columns id, symbol and wartosc.
 */
package els.android.asent.DB;

import android.database.Cursor;

import els.android.asent.Helper.Enum.TypSlownika;
import els.android.asent.Helper.Slownik;

import java.util.ArrayList;

public class DL_PHSlownik {
	// Methods
	public static ArrayList<Slownik> getByTyp(TypSlownika codeTyp) {
		ArrayList<Slownik> lista = new ArrayList<Slownik>();

		Cursor c = DataBase.Instance().getSlownikCursor(codeTyp.getCode());

		// moveToFirst returns false on an empty cursor, so a type with no rows gives an empty
		// list. In both cases the cursor goes back through cursorRelease once reading ends.
		if (c.moveToFirst()) {
			do {
				Slownik slownik = new Slownik();
				slownik.ID = c.getInt(c.getColumnIndex("id"));
				slownik.Symbol = c.getString(c.getColumnIndex("symbol"));
				slownik.Wartosc = c.getInt(c.getColumnIndex("wartosc"));
				lista.add(slownik);
			} while (c.moveToNext());
		}

		DataBase.Instance().cursorRelease(c);

		return lista;
	}
}
