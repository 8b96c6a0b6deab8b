/*
 * Builds a promotional material record from one pipe-delimited row of ten columns. The ids,
 * quantity and sync state are read as numbers, and the file, name and GUID as strings.
 */
package els.android.asent.Helper.Import;

public class MaterialPromocyjnyImport {
    public int IDTowaru;
    public int IDKontrahenta;
    public  String nazwa;
    public double Ilosc;
    public int StanSynchronizacji;
    public String plik;
    public String GUID;

    public MaterialPromocyjnyImport(String wiersz){
        try {
            // Any parse failure sets IDTowaru to 0, so the caller drops the partly filled row.
            String[] poleTxt = wiersz.split("\\|", -1);

            if (poleTxt.length > 5) {
                IDTowaru = Integer.parseInt(poleTxt[2]);
                IDKontrahenta =Integer.parseInt( poleTxt[3]);
                Ilosc = Double.parseDouble(poleTxt[4]);
                StanSynchronizacji = Integer.parseInt(poleTxt[5]);
                // Column 6 is not read. Columns 7 to 9 need a row of ten, so a row of six to nine
                // columns fails at this line after the numeric fields are already set.
                plik = poleTxt[7];
                nazwa = poleTxt[8];
                GUID = poleTxt[9];
            }
        }catch (Exception e){
            IDTowaru = 0;
        }
    }
}
