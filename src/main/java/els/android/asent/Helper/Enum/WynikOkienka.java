/*
 * Result constants with fixed int codes; the codes skip 1 and 6 to 9, so ordinal() does not match
 * getCode().
 */
package els.android.asent.Helper.Enum;

public enum WynikOkienka {
    OK(0),
    BLAD(2),
    BLAD_KOMUNIKAT(3),
    BLAD_ROZLICZENIEOPAKOWAN(4),
    BLAD_USLUGATRANSPORTOWA(5),
    POMIN(10);

    private int code;

    WynikOkienka(int c) {
        code = c;
    }
    public int getCode() { return  code; }
}
