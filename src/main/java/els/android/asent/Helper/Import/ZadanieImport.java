/*
 * Builds a task from one pipe-delimited row of at least 25 columns, reading columns 2 to 24 in
 * order. These are the identity and state fields, times as raw strings, four numeric, four int and
 * two text value slots, and last guidZadania.
 */
package els.android.asent.Helper.Import;

import els.android.asent.Helper.Zadanie;

public class ZadanieImport extends Zadanie {
    public String sutworzono;
    public String sczasRozpoczecia;
    public String sczasZakonczenia;
    public String sdata;

    public ZadanieImport(String wiersz){
        String[] poleTxt = wiersz.split("\\|",-1);

        // Rows of five or fewer columns leave every field at its default. Nothing catches here, so
        // a row of 6 to 24 columns or a bad number throws to the caller.
        if(poleTxt.length > 5) {
            guid = poleTxt[2];
            lp = Integer.parseInt(poleTxt[3]);
            idKontrahenta = Integer.parseInt(poleTxt[4]);
            rodzaj = Integer.parseInt(poleTxt[5]);
            sdata = poleTxt[6];
            stanSynchronizacji = Integer.parseInt(poleTxt[7]);
            sutworzono = poleTxt[8];
            stan = Integer.parseInt(poleTxt[9]);
            sczasRozpoczecia = poleTxt[10];
            sczasZakonczenia = poleTxt[11];
            wymagana = Integer.parseInt(poleTxt[12]);
            powodZamkniecia = Integer.parseInt(poleTxt[13]);
            // The four wartoscNum columns are parsed as doubles and the four wartoscInt columns as
            // ints, so an int slot holding "1.5" throws NumberFormatException.
            wartoscNum0 = Double.parseDouble(poleTxt[14]);
            wartoscNum1 = Double.parseDouble(poleTxt[15]);
            wartoscNum2 = Double.parseDouble(poleTxt[16]);
            wartoscNum3 = Double.parseDouble(poleTxt[17]);
            wartoscInt0 = Integer.parseInt(poleTxt[18]);
            wartoscInt1 = Integer.parseInt(poleTxt[19]);
            wartoscInt2 = Integer.parseInt(poleTxt[20]);
            wartoscInt3 = Integer.parseInt(poleTxt[21]);
            wartoscTxt0 = poleTxt[22];
            wartoscTxt1 = poleTxt[23];
            guidZadania = poleTxt[24];
        }
    }
}
