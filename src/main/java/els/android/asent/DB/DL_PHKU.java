/*
 * Reads configuration values by number and subnumber from DataBase and either converts them to a
 * requested type or cuts one flag character out of them for a screen element. The two numbered
 * getPHKU_ methods read their stored value as a string of one-character flags, with a fixed
 * position for each view id.
 */
package els.android.asent.DB;

import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.ObjectConverter;
import els.android.asent.R;

public class DL_PHKU {
	// Methods
	public static <T> T Get_By_Numer(int numer, int subnumer, Class<T> type) {
		String wartosc = DL_PHKU.getPHKU(numer, subnumer);
		return ObjectConverter.convert(wartosc, type);
	}

	/**
	 * Replaces a null conversion result with defaultValue, so an unconvertible setting falls back
	 * to the caller's choice.
	 */
	public static <T> T Get_By_Numer(int numer, int subnumer, Class<T> type,
			T defaultValue) {
		String wartosc = DL_PHKU.getPHKU(numer, subnumer);
		T result = ObjectConverter.convert(wartosc, type);
		if (result == null)
			return defaultValue;
		return result;
	}

	public static String getPHKU(int numer) {
		return DL_PHKU.getPHKU(numer, 0);
	}

	public static String getPHKU(int numer, int subNumer) {
		return DataBase.Instance().getPHKU(numer, subNumer);
	}

	public static String getPHKU_232(int subNumer, int idPola) {
		// Each listed view id reads one character, in order; the rentownosc row reads index 3, so
		// a value "1101" gives "1". A view id not listed gets the whole stored value back
		// unchanged.
		String wartosc = DataBase.Instance().getPHKU(
				PHKU.POLA_W_PODSUMOWANIU_ZAMOWIENIA.getCode(), subNumer);

		// A value too short for the requested position falls into the catch and gives "", so each
		// caller keeps its own default (rows hidden only by an explicit "0" stay visible).
		try {
		if (idPola == R.id.zamowienie_podsumowanie_lista_wartosci_netto_brutto) {
			wartosc = wartosc.substring(0, 1);
		} else if (idPola == R.id.zamowienie_podsumowanie_lista_wartosci_netto_brutto_bez_rabatu) {
			wartosc = wartosc.substring(1, 2);
		} else if (idPola == R.id.zamowienie_podsumowanie_lista_wartosci_opak_brutto) {
			wartosc = wartosc.substring(2, 3);
		} else if (idPola == R.id.zamDok_RL_rentownosc) {
			wartosc = wartosc.substring(3, 4);
		} else if (idPola == R.id.zamDok_RL_rabat) {
			wartosc = wartosc.substring(4, 5);
		} else if (idPola == R.id.zamDok_RL_platnosc) {
			wartosc = wartosc.substring(5, 6);
		} else if (idPola == R.id.zamDok_RL_dystrybutor) {
			wartosc = wartosc.substring(6, 7);
		} else if (idPola == R.id.zamDok_RL_rodzajDokumentu) {
			wartosc = wartosc.substring(7, 8);
		} else if (idPola == R.id.zamDok_RL_dataDost) {
			wartosc = wartosc.substring(8, 9);
		} else if (idPola == R.id.zamDok_RL_magazyn) {
			wartosc = wartosc.substring(9, 10);
		} else if (idPola == R.id.zamDok_RL_opakowania) {
			wartosc = wartosc.substring(10, 11);
		} else if (idPola == R.id.zamDok_LL_uwagi) {
			wartosc = wartosc.substring(11, 12);
		} else if (idPola == R.id.zamDok_LL_notatki) {
			wartosc = wartosc.substring(12, 13);
		}
		} catch (StringIndexOutOfBoundsException e) {
			wartosc = "";
		}

		return wartosc;
	}

	public static String getPHKU_287(int subNumer, int idPola) {
		String wartosc = DataBase.Instance().getPHKU(
				PHKU.POLA_W_MENU_PLAN_PRACY.getCode(), subNumer);

		// An empty value becomes all ones, so every listed id gets "1" when nothing is stored.
		if (wartosc.equals("")) {
			wartosc = "111111111111111111111111";
		}
		String ret = "0";
		try {
			if (idPola == R.id.zadania_miNowyRaportRK) {
				ret = wartosc.substring(0, 1);
			} else if (idPola == R.id.zadania_miNowyRaportW) {
				ret = wartosc.substring(1, 2);
			} else if (idPola == R.id.zadania_miNowyRaportT) {
				ret = wartosc.substring(2, 3);
			} else if (idPola == R.id.zadania_miWymianaOleju) {
				ret = wartosc.substring(3, 4);
			} else if (idPola == R.id.zadania_miWymianaRozrzadu) {
				ret = wartosc.substring(4, 5);
			} else if (idPola == R.id.zadania_miNowyRaportPP) {
				ret = wartosc.substring(5, 6);
			} else if (idPola == R.id.zadania_miNowyRaportKP) {
				ret = wartosc.substring(6, 7);
			} else if (idPola == R.id.zadania_miSprawdzZamowienie) {
				ret = wartosc.substring(7, 8);
			} else if (idPola == R.id.zadania_miFiltrDat) {
				ret = wartosc.substring(8, 9);
			} else if (idPola == R.id.zadania_miHelp) {
				ret = wartosc.substring(9, 10);
			} else {
				ret = "1";
			}
		} catch (Exception e) {
			ret = "0";
		}

		return ret;
	}
}
