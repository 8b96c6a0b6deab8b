/*
 * Holds one RPDzien record parsed from a pipe-delimited row. The ids and state are ints, and the
 * date, approval time and creation time are raw strings.
 */
package els.android.asent.Helper.Import;

public class RPDzienImport {
    public int ID;
    public String guid;
    public String sdata;
    public int IDPH;
    public int IDZatwierdzajacego;
    public String szatwierdzono;
    public String sutworzono;
    public int stan;

    public RPDzienImport(String wiersz){
        String[] poleTxt = wiersz.split("\\|", -1);
        // A full read needs ten columns. A shorter row or a non-numeric int column throws to the
        // caller, since nothing here catches.
        if (poleTxt.length > 5)
        {
            ID=  Integer.parseInt(poleTxt[2]);
            guid = poleTxt[3];
            sdata = poleTxt[4];
            IDPH =   Integer.parseInt(poleTxt[5]);
            IDZatwierdzajacego = Integer.parseInt(poleTxt[6]);
            szatwierdzono = poleTxt[7];
            sutworzono = poleTxt[8];
            stan =   Integer.parseInt(poleTxt[9]);

        }
    }
}
