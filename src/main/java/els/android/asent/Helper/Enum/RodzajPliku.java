/*
 * NIEOKRESLONY maps to 0 and KONCESJA to 10, read through getCode.
 */
package els.android.asent.Helper.Enum;

/**
 * Rodzaj zalacznika
 *
 */
public enum RodzajPliku {
    NIEOKRESLONY(0),
    KONCESJA(10);

    private int code;

    RodzajPliku(int c){
	code=c;
    }

    public int getCode(){
	return code;
    }
}
