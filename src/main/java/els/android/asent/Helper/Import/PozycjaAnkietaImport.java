/*
 * Builds one survey answer from a pipe-delimited row, reading columns 2 to 7. The answer value and
 * creation time stay strings, while the template item id and survey id are parsed as ints.
 */
package els.android.asent.Helper.Import;

import els.android.asent.Helper.PozycjaAnkiety;

public class PozycjaAnkietaImport extends PozycjaAnkiety {
    public String sutworzono;

    public PozycjaAnkietaImport(String wiersz){
        try {
            String[] poleTxt = wiersz.split("\\|", -1);

            // A full read needs eight columns; any failure is swallowed without notice.
            if (poleTxt.length > 5) {
                guid = poleTxt[2];
                guidAnkiety = poleTxt[3];
                idPozSzablonu = Integer.parseInt(poleTxt[4]);
                sutworzono = poleTxt[5];
                wartosc = poleTxt[6];
                idAnkiety = Integer.parseInt(poleTxt[7]);

            }
        } catch (Exception ignored){}
    }
}
