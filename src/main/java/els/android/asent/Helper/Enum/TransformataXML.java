/*
 * Lists XML transform kinds, each with a fixed integer code. The codes are neither contiguous nor
 * in declaration order, so getCode gives the value, not ordinal().
 */
package els.android.asent.Helper.Enum;

public enum TransformataXML {
    STAN_MAGAZYNOWY(1),
    ZAMOWIONE_TOWARY(2),
    WYSTAWIONY_DOKUMENT(3),
    NIEZAPLACONE_DOKUMENTY(5),
    SPRZEDAZ(2020),
    SPLATA(4),
    SPRZEDAZVANSFV(2030),
    SPRZEDAZVANPAR(2031),
    ODBIOROPAKOWAN(2131),
    DOSTAWA(2132),
    RAPORT_KASOWY(6),
    PRZYJETE_OPAKOWANIA(7);


    private int code;

    TransformataXML(int c) {
        code = c;
    }
    public int getCode() { return  code; }
}
