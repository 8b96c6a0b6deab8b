/*
 * Finds the logistic minimum for a contractor, reading it from the contractor's payer when one is
 * set.
 */
package els.android.asent.DB;

import els.android.asent.Helper.Kontrahent;

public class DL_PHKontrahent {
	// Constructors
	protected DL_PHKontrahent() {
	}

	// Private Instance
	private static DL_PHKontrahent instance = null;

	// Public Instance
	public static DL_PHKontrahent Instance() {
		if (instance == null) {
			instance = new DL_PHKontrahent();
		}
		return instance;
	}

	// Methods
	public static double minimumLogistyczne(long idKontrahenta) {
		Kontrahent buyer = DataBase.Instance().getKontrahent(idKontrahenta);
		// A positive IDPlatnika makes the payer's minimum count instead of the buyer's own; a
		// buyer with IDPlatnika 17 reads contractor 17.
		Kontrahent payer = buyer.IDPlatnika > 0 ? DataBase.Instance()
				.getKontrahent(buyer.IDPlatnika) : buyer;

		return payer.MinimumLogistyczne;
	}
}
