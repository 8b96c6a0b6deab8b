/*
 * Maps each dialog outcome or result key to a fixed integer code. DialogLayoutUwaga uses
 * INPUT.toString() as the Bundle key for the typed note.
 */
package els.android.asent.Helper.Dialog;

public enum DialogResult {
	NONE(0),

	BTN_YES(1),
	BTN_NO(2),
	BTN_CANCEL(3),
	INPUT(21),
	CHECK(22),
	DELIM(23),

	DZIEN_DPDATAOD(1012),
	DZIEN_DPDATADO(1013),

	DNI_ZADAN_DNI(1023),

	DNI_ZADAN_SZABLON(1024),

	DOK_KOMUNIKAT_OK(1601),
	DOK_KOMUNIKAT_BLAD(1602),
	DOK_KOMUNIKAT_BLAD_KOMUNIKAT(1603),
	DOK_KOMUNIKAT_BLAD_ROZLICZENIEOPAKOWAN(1604),

	OPAKOWANIA_PRZYJETO(1801),
	OPAKOWANIA_WYDANO(1802),

	PLATNOSC_SPLATA(1901), 
	PLATNOSC_NRKP(1902),
	
	NOTATKA_ID(2001),
	
	PLATNOSC_UPOWAZNIENIE_WARTOSC(2101),
	PLATNOSC_UPOWAZNIENIE_UWAGI(2201),
	PLATNOSC_UPOWAZNIENIE_WYMAGANY(2202),
	EDIT_MAX(2301),
	
	RABAT_DODATKOWY_WARTOSC(2401),
	RABAT_DODATKOWY_POWOD(2402),
	
	CENA_OSTATECZNA_WARTOSC(2501),
	
	EMAIL_CHECK_WLASNY(2601),
	EMAIL_CHECK_DODATKOWY(2602);
	
	
	/**
	 * Fixed by the constructor and read only through getCode.
	 */
	private int code;

	private DialogResult(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
