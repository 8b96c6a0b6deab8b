/*
 * Builds an action from one pipe-delimited text row. It fills inherited fields from fixed column
 * positions and keeps the time columns as raw strings in the s-prefixed fields. Columns 0 and 1
 * are not read.
 */
package els.android.asent.Helper.Import;

import els.android.asent.Helper.Akcja;

public class AkcjaImport extends Akcja {
    public String sczasRozpoczecia;
    public String sczasZakonczenia;
    public String sutworzono;
    public int powodZamkniecia;

    public AkcjaImport(String wiersz){
        // The limit -1 keeps trailing empty columns, so "a|b|" splits into three parts, not two,
        // and column positions stay fixed.
        String[] poleTxt = wiersz.split("\\|", -1);

        // Rows of five or fewer columns leave every field at its default. Otherwise indices up to
        // 14 are read, so a shorter row throws ArrayIndexOutOfBoundsException and a non-numeric
        // number column throws NumberFormatException; neither is caught here.
        if(poleTxt.length > 5) {
            guid = poleTxt[2];
            guidZadania = poleTxt[3];
            rodzaj = Integer.parseInt(poleTxt[4]);
            stanAkcji = Integer.parseInt(poleTxt[5]);
            stanSynchronizacji = Integer.parseInt(poleTxt[6]);
            sutworzono = poleTxt[7];
            idObiektu = Integer.parseInt(poleTxt[8]);
            zamknieta = Integer.parseInt(poleTxt[9]);
            wyslana = Integer.parseInt(poleTxt[10]);
            sczasRozpoczecia = poleTxt[11];
            sczasZakonczenia = poleTxt[12];
            wymagana = Integer.parseInt(poleTxt[13]);
            powodZamkniecia = Integer.parseInt(poleTxt[14]);

        }
    }
}
