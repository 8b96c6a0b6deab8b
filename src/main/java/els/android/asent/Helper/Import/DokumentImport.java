/*
 * Builds a trade document from one pipe-delimited row of at least 27 columns, reading columns 2 to
 * 26 in order into inherited and local fields, with the dates and closing time kept as raw
 * strings. The foreign id and the exchange rate are each parsed under their own catch, so a blank
 * value in those columns does not end the read.
 */
package els.android.asent.Helper.Import;

import els.android.asent.Helper.Dokument;

public class DokumentImport extends Dokument {
    public String sdata;
    public String sdataRealizacji;
    public String sczasZamkniecia;
    public int ipochodzenieDok;
    public int itypDokumentu;
    public int idObce;

    public DokumentImport(String wiersz){
        // The outer catch stops assignment at any failure, including a missing column, and sets id
        // to 0, so the caller drops the partly filled row.
        try{
            String[] poleTxt = wiersz.split("\\|",-1);

            if(poleTxt.length > 5){
                id = Integer.parseInt(poleTxt[2]);
                guid = poleTxt[3];
                numer = poleTxt[4];
                idOdbiorcy = Integer.parseInt(poleTxt[5]);
                idPlatnika = Integer.parseInt(poleTxt[6]);
                zamkniety = Integer.parseInt(poleTxt[7]);
                sczasZamkniecia = poleTxt[8];
                sdata = poleTxt[9];
                sdataRealizacji = poleTxt[10];
                terminPlatnosci = Integer.parseInt(poleTxt[11]);
                rodzajAkcji = Integer.parseInt(poleTxt[12]);
                zatwierdzony = Integer.parseInt(poleTxt[13]);
                uwagi = poleTxt[14];
                notatki = poleTxt[15];
                idMagazynu = Integer.parseInt(poleTxt[16]);
                opakowania = Integer.parseInt(poleTxt[17]);
                rodzajDok = Integer.parseInt(poleTxt[18]);
                rabatProc = Double.parseDouble(poleTxt[19]);
                // A blank or non-numeric column 20 leaves idObce at 0, and the read goes on to
                // column 21.
                try{
                    idObce = Integer.parseInt(poleTxt[20]);}
                catch(Exception e2){

                }
                itypDokumentu = Integer.parseInt(poleTxt[21]);
                ipochodzenieDok = Integer.parseInt(poleTxt[22]);
                // Column 23 replaces the rodzajAkcji value taken from column 12.
                rodzajAkcji = Integer.parseInt(poleTxt[23]);
                idWaluty = Integer.parseInt(poleTxt[24]);
                // If the rate is bad, kursWaluty keeps whatever value it held before, and
                // numerDodatkowy1 is still read.
                try{
                    kursWaluty = Double.parseDouble(poleTxt[25]);}
                catch (Exception ex){}

                numerDodatkowy1 = poleTxt[26];

            }
        } catch (Exception e) {
            id = 0;
        }




    }
}
