/*
 * Parses a pipe-delimited row by its exact column count. Three columns give only guid; five give
 * guid, the creation time and the list text as strings; any other count leaves all three fields
 * null.
 */
package els.android.asent.Helper.Import;

public class ListPrzewozowyImport {
    public String guid;
    public String sutworzono;
    public  String slistPrzewozowy;

    public ListPrzewozowyImport(String wiersz){
        String[] poleTxt = wiersz.split("\\|", -1);

        if (poleTxt.length == 3) {
            guid = poleTxt[2];
        } else if(poleTxt.length == 5){
            guid = poleTxt[2];
            sutworzono = poleTxt[3];
            slistPrzewozowy = poleTxt[4];

        }
    }
}
