/*
 * Counter types with integer codes 0, 1 and 12; the codes are not contiguous, so use getCode
 * rather than ordinal().
 */
package els.android.asent.Helper.Enum;

public enum TypLicznika {
    DZIENNY(0),
    MIEIECZNY(1),
    ROCZNY(12);

    private int code;

    TypLicznika(int c) { code = c; }
    public int getCode() { return code; }
}
