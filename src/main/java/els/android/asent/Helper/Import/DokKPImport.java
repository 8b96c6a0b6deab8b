/*
 * Builds a KP document from one pipe-delimited row, reading columns 2 to 11 into inherited and
 * local fields. The date and the closing time are kept as raw strings.
 */
package els.android.asent.Helper.Import;

import android.util.Log;

import els.android.asent.Helper.DokKP;

public class DokKPImport extends DokKP {
    public String sdata;
    public int rodzaj;
    public int zatwierdzony;
    public String sczasZamkniecia;

    public DokKPImport(String wiersz){
        // A failed parse is logged, and the object may end up only partly filled.
        try {
            String[] poleTxt = wiersz.split("\\|", -1);

            // A full read needs 12 columns. The id is parsed first, so a bad id leaves every field
            // at its default.
            if (poleTxt.length > 5) {

                id = Integer.parseInt(poleTxt[2]);
                guid = poleTxt[3];
                idKontrahenta = Integer.parseInt(poleTxt[4]);
                sdata = poleTxt[5];
                idVana = Integer.parseInt(poleTxt[6]);
                zatwierdzony = Integer.parseInt(poleTxt[7]);
                numer = poleTxt[8];
                rodzaj = Integer.parseInt(poleTxt[9]);
                zamkniety = Integer.parseInt(poleTxt[10]);
                sczasZamkniecia=poleTxt[11];


            }
        }catch (Exception e){
            // The warning is logged with the exception and the constructor then returns normally,
            // so the caller gets an object either way.
            Log.w("DokKPImport", "Niepoprawny wiersz dokumentu KP", e);
        }
    }
}
