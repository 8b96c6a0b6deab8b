/*
 * Holds one bonus item parsed from a pipe-delimited row of at least 14 columns. The ids and guid
 * are read first, then the prices and quantities as doubles.
 */
package els.android.asent.Helper.Import;

public class PozycjaBonusImport {
    public int ID;
    public int IDDokumentu;
    public String GUIDDokumentu;
    public int IDTowaru;
    public double Ilosc;
    public double Cena;
    public int IDPromocji;
    public double IloscNominalna;
    public double IloscOryginalna;
    public double WartoscNetto;
    public double WartoscBrutto;
    public double IloscFaktura;

    public PozycjaBonusImport(String wiersz){
        String[] poleTxt = wiersz.split("\\|", -1);
        // Rows of five or fewer columns leave every field at 0 or null. Nothing here catches
        // errors, so a shorter row or a bad number throws to the caller.
        if (poleTxt.length > 5)
        {
            ID=  Integer.parseInt(poleTxt[2]);
            IDDokumentu = Integer.parseInt(poleTxt[3]);
            GUIDDokumentu = poleTxt[4];
            IDTowaru = Integer.parseInt(poleTxt[5]);
            // Price comes before quantity in the row (column 6, then column 7), the reverse of the
            // field declaration order.
            Cena = Double.parseDouble(poleTxt[6]);
            Ilosc = Double.parseDouble(poleTxt[7]);
            IDPromocji = Integer.parseInt(poleTxt[8]);
            IloscNominalna = Double.parseDouble(poleTxt[9]);
            IloscOryginalna = Double.parseDouble(poleTxt[10]);
            WartoscNetto = Double.parseDouble(poleTxt[11]);
            WartoscBrutto = Double.parseDouble(poleTxt[12]);
            IloscFaktura = Double.parseDouble(poleTxt[13]);

        }
    }
}
