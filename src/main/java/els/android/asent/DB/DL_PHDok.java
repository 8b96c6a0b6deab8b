/*
 * Checks an order against its buyer's logistic minimum and builds an MD5 hash of a document's
 * positions. Both methods read through the shared DataBase instance, and the class itself is
 * reached through a lazily created shared instance.
 */
package els.android.asent.DB;

import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Pozycja;

public class DL_PHDok {
	// Constructors
	protected DL_PHDok() {
	}

	// Private Instance
	private static DL_PHDok instance = null;

	// Public Instance
	public static DL_PHDok Instance() {
		if (instance == null) {
			instance = new DL_PHDok();
		}
		return instance;
	}

	// Methods
	public String czySpelnioneMinimumLogistyczne(long idDokumentu) {
		String result = "true";

		// The setting at subnumber 0 picks the mode. A value of 0 or less skips the check, 2
		// returns a question for the user, and any other positive value returns "false". Callers
		// must compare the returned strings.
		int typKontroli = DL_PHKU
				.Get_By_Numer(
						PHKU.SPRAWDZANIE_MINIMUM_LOGISTYCZNEGO.getCode(), 0,
						Integer.class).intValue();
		if (typKontroli > 0) {
			Dokument doc = DataBase.Instance()
					.szczegolyDokumentu(idDokumentu, false);
			// Only order documents are checked; every other kind gives "true".
			if (doc.rodzajAkcji == RodzajAkcji.ZAMOWIENIE.getCode()) {
				double minimumLogistyczne = DL_PHKontrahent
						.minimumLogistyczne(doc.idOdbiorcy);
				// With mode 1, a gross total of 450 against a minimum of 500 gives "false". A
				// total of exactly 500 passes, because the comparison is strict.
				if (doc.brutto < minimumLogistyczne) {
					if (typKontroli == 2) {
						result = "Zamówienie nie spełnia minimum i może nie zostać zrealizowane. Czy kontynuować?";
					} else {
						result = "false";
					}
				} else {
					result = "true";
				}
			} else {
				result = "true";
			}
		}
		return result;
	}

	public String md5Dok(long idDokumentu) {
        String wynik = "";

        StringBuffer buffer = new StringBuffer();

        // Each position adds its idTowaru and its ilosc, each followed by a separator, so product 12 with
        // quantity 3 adds "12;3|". The hash therefore follows the order in which the positions are
        // returned.
        for (Pozycja poz : DataBase.Instance().szczegolyPozycji_IDDokumentu(idDokumentu, 0, true, ZakresPozycji.WSZYSTKIE))
            buffer.append("" + poz.idTowaru + ";" + poz.ilosc + "|");

        MD5 md5 = new MD5();
        wynik = md5.md5(buffer.toString());

        return wynik;
    }
}
