/*
 * Item-range constants without codes; only ordinal() gives a number, and it shifts if constants
 * are inserted or reordered.
 */
package els.android.asent.Helper.Enum;

public enum ZakresPozycji {
    WSZYSTKIE,
    TOWARY,
    OPAKOWANIA,
    OPAKOWANIA_PRZYJETE,
    OPAKOWANIA_PRZYJETE_WYDANE,
    BUTELKI_PRZYJETE,
    BONUSY,
    OPAKOWANIA_PALETA_CHEP
}
