/*
 * Builds a driver payment from one pipe-delimited row. Ids, amount and state come from columns 2
 * to 5, and the notes and the required flag from columns 7 and 8.
 */
package els.android.asent.Helper.Import;

import els.android.asent.Helper.PHPlatnoscKierowcy;

public class PlatnoscKierowcyImport extends PHPlatnoscKierowcy {
    public int stan;

    public PlatnoscKierowcyImport(String wiersz){
        try {
            String[] poleTxt = wiersz.split("\\|", -1);

            if (poleTxt.length > 5) {
                idPlatnosci = Integer.parseInt(poleTxt[2]);
                idKontrahenta = Integer.parseInt(poleTxt[3]);
                wartosc = Double.parseDouble(poleTxt[4]);
                stan = Integer.parseInt(poleTxt[5]);
                // Column 6 is not read. A failure from here on is swallowed and leaves uwagi and
                // wymagany unset.
                uwagi = poleTxt[7];
                wymagany = Integer.parseInt(poleTxt[8]);
            }
        }catch (Exception ignored){}
    }
}
