/*
 * Holds the price, bulk quantity, promotion id and four profitability values for one item on a
 * document. Values are stored as doubles through the setters. The getters return display strings
 * through the Tools formatters. Each profitability getter shows "-" instead of a number when its
 * value equals the BEZ_RENTOWNOSCI marker.
 */
package els.android.asent.Helper;

public class HistoriaRentownosc {

    /**
     * wartosc brak rentownosci
     */
    public static final int BEZ_RENTOWNOSCI = -999;
    public int IDTowaru;
    public int IDDokumenu;
    /**
     * Defaults to 0 until setIDPromocji is called; the getter returns the raw int without
     * formatting.
     */
    private int _idPromocji;

    public String getCenaPromocja() {
        return Tools.formatDecimal2(_cenaPromocja);
    }

    public void setCenaPromocja(double pCenaPromocja) {
        this._cenaPromocja = pCenaPromocja;
    }

    /**
     * id promocji dla pozycji
     */
    public int getIDPromocji() {
        return _idPromocji;
    }

    public void setIDPromocji(int pIdPromocji) {
        this._idPromocji = pIdPromocji;
    }

    /**
     * ilosc zbiorcza dla pozycji
     */
    public String getIloscOpZbiorcze() {
        // The bulk quantity goes through formatDecimal0, while the prices go through
        // formatDecimal2.
        return Tools.formatDecimal0(_iloscOpZbiorcze);
    }

    public void setIloscOpZbiorcze(double pIloscOpZbiorcze) {
        this._iloscOpZbiorcze = pIloscOpZbiorcze;
    }

    /**
     * cena zakupu dla pozycji
     */
    public String getCena() {
        return Tools.formatDecimal2(_cena);
    }

    public void setCena(double pCena) {
        this._cena = pCena;
    }

    /**
     * rentownosc w ramach pozycji - kwota
     */
    public String getRentownoscPozKwota() {
        // The comparison is exact against -999. A real amount of -999 would also display as "-".
        if (_rentownoscPozKwota == BEZ_RENTOWNOSCI)
            return "-";

        return Tools.formatDecimal2(_rentownoscPozKwota);
    }

    public void setRentownoscPozKwota(double pRentownoscPozKwota) {
        this._rentownoscPozKwota = pRentownoscPozKwota;
    }

    /**
     * rentownosc w ramach pozycji - procent
     */
    public String getRentownoscPozProc() {
        if (_rentownoscPozProc == BEZ_RENTOWNOSCI)
            return "-";

        // The percent getters add a "%" suffix after formatting, but the amount getters do not.
        return Tools.formatDecimal1(_rentownoscPozProc) + "%";
    }

    public void setRentownoscPozProc(double pRentownoscPozProc) {
        this._rentownoscPozProc = pRentownoscPozProc;
    }

    /**
     * rentownosc w ramach dokumentu - kwota
     */
    public String getRentownoscDokKwota() {
        if (_rentownoscDokKwota == BEZ_RENTOWNOSCI)
            return "-";

        return Tools.formatDecimal2(_rentownoscDokKwota);
    }

    public void setRentownoscDokKwota(double pRentownoscDokKwota) {
        this._rentownoscDokKwota = pRentownoscDokKwota;
    }

    /**
     * rentownosc w ramach dokumentu - procent
     */
    public String getRentownoscDokProc() {
        if (_rentownoscDokProc == BEZ_RENTOWNOSCI)
            return "-";

        return Tools.formatDecimal1(_rentownoscDokProc) + "%";
    }

    public void setRentownoscDokProc(double pRentownoscDokProc) {
        this._rentownoscDokProc = pRentownoscDokProc;
    }

    /**
     * Every backing double starts at 0.0, so an unset profitability is shown as a formatted zero,
     * not "-". To get the dash, a caller must pass BEZ_RENTOWNOSCI to the setter.
     */
    private double _iloscOpZbiorcze;
    private double _cena;
    private double _rentownoscPozKwota;
    private double _rentownoscPozProc;
    private double _rentownoscDokKwota;
    private double _rentownoscDokProc;
    private double _cenaPromocja;
}
