/*
 * Document-closing states with int codes -1 to 2, plus DOWOLNY at Integer.MIN_VALUE, a code that
 * no other constant here shares.
 */
package els.android.asent.Helper.Enum;

public enum ZamkniecieDok {
    DOWOLNY(Integer.MIN_VALUE),
    NIEMODYFIKOWANY(-1),
    OTWARTY(0),
    ZAMKNIETY(1),
    ODRZUCONY(2);



    private int code;

    ZamkniecieDok(int c) { code = c; }
    public int getCode() { return code; }
}
