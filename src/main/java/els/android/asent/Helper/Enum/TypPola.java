/*
 * Field types with codes 0 to 7 that match their declaration order, plus setCode, which turns a
 * stored code back into a constant.
 */
package els.android.asent.Helper.Enum;

public enum TypPola {
    LABEL(0),
    CHECKBOX(1),
    COMBO(2),
    TEXT(3),
    MAIL(4),
    NIP(5),
    NUMBER(6),
    INT(7);

    private int code;

    TypPola(int c) {
        code = c;
    }
    public int getCode() { return  code; }

    /**
     * Scans every constant and returns the one whose code matches, falling back to LABEL:
     * setCode(6) gives NUMBER, setCode(42) gives LABEL.
     */
    public static TypPola setCode(final  int code) {
        TypPola typPola = LABEL;
        TypPola[] typyPol = TypPola.values();

        for (TypPola poleElement: typyPol) {
            if(poleElement.getCode() == code) typPola = poleElement;
        }

        return typPola;
    }
}
