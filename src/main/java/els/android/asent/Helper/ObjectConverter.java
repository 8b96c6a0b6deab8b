package els.android.asent.Helper;

/**
 * Zamiana tekstu ustawienia PHKu na typ, o który pyta DL_PHKU.
 */
public class ObjectConverter {

	/**
	 * Integer: brak wartości lub pusty tekst daje 0 (wołający rozpakowują wynik do int), tekst
	 * niebędący liczbą daje null. String: tekst bez zmian.
	 */
	public static <T> T convert(String wartosc, Class<T> type) {
		if (type == Integer.class) {
			if (wartosc == null || wartosc.trim().length() == 0)
				return type.cast(0);
			try {
				return type.cast(Integer.valueOf(wartosc.trim()));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return type.cast(wartosc);
	}
}
