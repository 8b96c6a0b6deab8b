/*
 * Builds a note from one pipe-delimited row, reading columns 2 to 9 into inherited and local
 * fields; the search text and the creation time stay raw strings.
 */
package els.android.asent.Helper.Import;

import els.android.asent.Helper.Notatka;

public class NotatkaImport extends Notatka {
    public String sutworzono;
    public String szukajPoTresc;
    public int stanSynchronizacji;
    public int irodzaj;

    public NotatkaImport(String wiersz){
        try {
            String[] poleTxt = wiersz.split("\\|", -1);

            // A full read needs ten columns. Any exception is swallowed, so a short or malformed
            // row yields a note filled only up to the failing column, with no sign of this to the
            // caller.
            if (poleTxt.length > 5) {
                IDObiektu = Integer.parseInt(poleTxt[2]);
                irodzaj = Integer.parseInt(poleTxt[3]);
                Aktywna = Integer.parseInt(poleTxt[4]);
                Wartosc = poleTxt[5];
                stanSynchronizacji = Integer.parseInt(poleTxt[6]);
                szukajPoTresc = poleTxt[7];
                IDKontrahenta = Integer.parseInt(poleTxt[8]);
                sutworzono = poleTxt[9];
            }
        }catch (Exception ignored){}
    }
}
