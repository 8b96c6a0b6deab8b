/*
 * Passes bonus calculation for a document and document kind straight to DataBase.wyznaczBonusy,
 * through a lazily created shared instance.
 */
package els.android.asent.DB;

import els.android.asent.Helper.WyznaczBonus;

public class DL_PHPozBonus {
	// Constructors
	protected DL_PHPozBonus() {
	}

	// Private Instance
	private static DL_PHPozBonus instance = null;

	// Public Instance
	public static DL_PHPozBonus Instance() {
		if (instance == null) {
			instance = new DL_PHPozBonus();
		}
		return instance;
	}

	// Methods
	public WyznaczBonus wyliczBonus(long idDokumentu, int rodzajDok) {
		return DataBase.Instance().wyznaczBonusy(idDokumentu, rodzajDok);
	}
}
