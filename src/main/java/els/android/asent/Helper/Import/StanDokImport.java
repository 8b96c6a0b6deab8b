/*
 * Parses a document state row by its exact column count. Three columns give only guid, with stan
 * left at 0; six give guid, state, creation time and the trade document text; any other count
 * leaves the object empty.
 */
package els.android.asent.Helper.Import;

public class StanDokImport {
    public String guid;
    public int stan;
    public String sutworzono;
    public String sdokHandlowy;

    public StanDokImport(String wiersz){
        String[] poleTxt = wiersz.split("\\|", -1);

        if(poleTxt.length == 3){
            guid = poleTxt[2];
        }else if (poleTxt.length == 6){
            guid = poleTxt[2];
            stan =   Integer.parseInt(poleTxt[3]);
            sutworzono = poleTxt[4];
            sdokHandlowy = poleTxt[5];

        }
    }
}
