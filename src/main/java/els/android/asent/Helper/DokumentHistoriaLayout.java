/*
 * Plain public fields with no behaviour: a document number, the date split into year, month and
 * day strings, net and gross doubles, and icon and colour ints.
 */
package els.android.asent.Helper;

public class DokumentHistoriaLayout {

    public int id;
    public String dystrybutor;
    public String numerDokumentu;
    public String datarok;
    public String datamiesiac;
    public String datadzien;
    public String rentownosc;
    public int ikona;
    public int kolor;
    public double netto;
    public double brutto;
    public String email;
    public String typdok;
    public String typdokumentustr;
    public int idOdbiorcy;
}
