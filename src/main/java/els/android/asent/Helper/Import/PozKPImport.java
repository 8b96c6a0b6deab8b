/*
 * Builds a KP document item from one pipe-delimited row, reading columns 2 to 8. These hold its
 * own id and guid, the parent document's guid and id, the payment id, the amount and the
 * description.
 */
package els.android.asent.Helper.Import;

import els.android.asent.Helper.PozKP;

public class PozKPImport  extends PozKP {
    public String guid;
    public String guidDokumentu;

    public PozKPImport(String wiersz){
        try {
            String[] poleTxt = wiersz.split("\\|", -1);

            if (poleTxt.length > 5) {
                id = Integer.parseInt(poleTxt[2]);
                guid = poleTxt[3];
                guidDokumentu = poleTxt[4];
                idDokumentu = Integer.parseInt(poleTxt[5]);
                idPlatnosci = Integer.parseInt(poleTxt[6]);
                wartosc = Double.parseDouble(poleTxt[7]);
                opisPlatnosci = poleTxt[8];

            }
        }catch (Exception ignored){

        }
    }
}
