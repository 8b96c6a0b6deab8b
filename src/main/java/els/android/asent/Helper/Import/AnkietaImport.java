/*
 * Builds a survey record from one pipe-delimited row, reading columns 2 to 8 and keeping the two
 * timestamps as raw strings.
 */
package els.android.asent.Helper.Import;

import els.android.asent.Helper.Ankieta;

public class AnkietaImport extends Ankieta {
    public  String sutworzono;
    public String szatwierdzono;
    public int stanSynchronizacji;

    public AnkietaImport(String wiersz){
        try {
            String[] poleTxt = wiersz.split("\\|", -1);

            // Any exception, from a short row or a bad number, is swallowed. Fields read before
            // the failure keep their values and the rest stay at defaults.
            if (poleTxt.length > 5) {
                guid = poleTxt[2];
                idDefAnkiety = Integer.parseInt(poleTxt[3]);
                guidAkcji = poleTxt[4];
                idKontrahenta = Integer.parseInt(poleTxt[5]);
                sutworzono = poleTxt[6];
                szatwierdzono = poleTxt[7];
                stanSynchronizacji = Integer.parseInt(poleTxt[8]);

            }
        }catch (Exception ignored){}
    }
}
