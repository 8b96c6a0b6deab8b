/*
 * Holds one RPDzien entry parsed from a pipe-delimited row of at least 11 columns. The parent day
 * is linked through GUIDPHRPDzien from column 5, and the ids, kind, order and required flag are
 * parsed as ints.
 */
package els.android.asent.Helper.Import;

public class RPDzienKontrahentImport {
    public   int ID;
    public   int IDPHRPDzien;
    public   String guid;
    public   String sdata;
    public   String GUIDPHRPDzien;
    public   int IDKOntrahenta;
    public   int Rodzaj;
    public   int Kolejnosc;
    public   int Konieczny;
    public   String sutworzono;

    public RPDzienKontrahentImport(String wiersz){
        String[] poleTxt = wiersz.split("\\|", -1);
        // No catch here: a row of six to ten columns throws ArrayIndexOutOfBoundsException, and a
        // bad number throws NumberFormatException, both to the caller.
        if (poleTxt.length > 5) {
            ID=  Integer.parseInt(poleTxt[2]);
            // Index 3 holds the guid; the day id is not carried as its own field in the row.
            IDPHRPDzien = 0;
            guid = poleTxt[3];
            sdata = poleTxt[4];
            GUIDPHRPDzien = poleTxt[5];
            IDKOntrahenta =   Integer.parseInt(poleTxt[6]);
            Rodzaj =  Integer.parseInt(poleTxt[7]);
            Kolejnosc =   Integer.parseInt(poleTxt[8]);
            Konieczny =   Integer.parseInt(poleTxt[9]);
            sutworzono = poleTxt[10];

        }

    }
}
