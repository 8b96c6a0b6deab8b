/*
 * Loads tree nodes by id from DataBase and keeps each node it finds in a Hashtable. That cache
 * lives in the lazily created shared instance until clearCache empties it.
 */
package els.android.asent.DB;

import els.android.asent.Helper.PHLas;

import java.util.Hashtable;

public class DL_PHLas {
	// Variables
	private Hashtable<Integer, PHLas> _lasCache;

	// Constructors
	protected DL_PHLas() {
		_lasCache = new Hashtable<Integer, PHLas>();
	}

	// Private Instance
	private static DL_PHLas instance = null;

	// Public Instance
	public static DL_PHLas Instance() {
		if (instance == null) {
			instance = new DL_PHLas();
		}
		return instance;
	}

	// Methods
	public void clearCache() {
		_lasCache.clear();
	}

	public PHLas GetParent_By_ID(Integer idLasu) {
		PHLas las = Get_By_ID(idLasu);
		// A node whose parent id or tree id equals its own id has no parent here, so the walk up
		// stops there with null.
		if (las != null && idLasu != las.IDRodzica
				&& idLasu != las.IDDrzewa) {
			return Get_By_ID(las.IDRodzica);
		} else {
			return null;
		}
	}

	public PHLas Get_By_ID(Integer idLasu) {
		PHLas result;
		if (!_lasCache.containsKey(idLasu)) {
			result = DataBase.Instance().getLas_ID(idLasu);
			// A null result is not cached, so an id that is not found is queried again on every
			// call.
			if (result != null) {
				_lasCache.put(idLasu, result);
			}
		} else {
			result = _lasCache.get(idLasu);
		}
		return result;
	}
}
