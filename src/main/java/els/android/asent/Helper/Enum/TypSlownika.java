/*
 * Dictionary kinds with integer codes. The codes are unique but unordered and have gaps (WYDATEK
 * is 5, RODZAJE_DOKUMENTOW is 100), so getCode gives the stored value, not ordinal().
 */
package els.android.asent.Helper.Enum;

public enum TypSlownika {
    RODZAJE_ZADAN(1),
    RODZAJE_AKCJI(2),
    SZABLON_WIZYTY(3),
    RODZAJE_DOKUMENTOW(100),
    RODZAJE_UPUSTOW(9),
    DYSTRYBUTORZY(10),
    POWOD_ZAMKNIECIA(11),
    ODDZIAL_VANA(12),
    WYDATEK(5),
    DRUKARKA(13);

    private int code;

    TypSlownika(int c) {
        code = c;
    }
    public int getCode() { return  code; }
}
