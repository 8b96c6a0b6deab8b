/*
 * Holds contractor data loaded from the main system. ToString writes a subset of the fields as a
 * KONTRAHENT_SYNC XML element. Before writing, it replaces the numeric FormaPlatnosci with its
 * symbol from a DataBase lookup. Text fields go through encodeXML, and numbers are appended as
 * Java prints them.
 */
package els.android.asent.Helper;

import els.android.asent.DB.DataBase;

/**
 * klasa przechowująca podstawowe informacje o kontrahencie pobrane z Asenta
 */
public class Kontrahent {
	public int ID;
    public String Symbol;
    public String Nazwa;
    public int FormaPlatnosci;
    public double Upust;
    public double DopuszczalnyKredyt;
    public String Przedstawiciel;
    public int TerminPlatnosci;
    public String Mail;
    public String WWW;
    public int Pokazywany;
	public String NIP;
	public String Telefon;
	public String Kod;
	public String Miasto;
	public String Ulica;
	public int IDPlatnika;
	public int GrupaCenowa;
	
	/**
	 * Apart from Uwagi, DniZadan, DomyslnySzablonZadania and the two coordinates, the fields from
	 * here on are not written by ToString. The same holds for Pokazywany, IDPlatnika and
	 * GrupaCenowa above.
	 */
	public String Promocje;
	public String Uwagi;
	public int IDMagazynu; 
	public int IDWaluty; 
	public String MailOferta;
	public int Modyfikacja;
	
    public double SredniaIloscDniSpoznienia;
    public double SredniaWartoscZalegania;
	
	public int DniZadan;
	public int DomyslnySzablonZadania;
	public int StanWspolpracy;	
	public int Grupa1;
	public int Grupa2;
	public int BezRentownosci;
	public int ROpakOdNetto;
	public int BezOplatyTransportowej;	
	public int DomyslnyRodzajDokumentu;
	public int EdycjaMagazynu;
	public double MinimumLogistyczne;
	public double SzerokoscGeo;
	public double DlugoscGeo;
	public int GrupaCenowaOryginalna;
	public String NrKlienta;
	
    public String ToString() {

        String platnosc = "";
        try {
            // If the lookup fails, including a null result, platnosc stays "" and an empty
            // formaplatnosci element is written.
            platnosc = DataBase.Instance().getPHLista(FormaPlatnosci).Symbol;
        } catch (Exception er) {
        }

        String xml = "<Element ";
        xml += String.format("%s=\"%s\" ", "IdObiektu", this.ID);
        xml += String.format("%s=\"%s\" ", "TypObiektu", "KONTRAHENT_SYNC");
        xml += ">";
        xml += "<Kontrahent>";

        xml += "<id>" + this.ID + "</id>";
		xml += "<symbol>"+ Tools.encodeXML(this.Symbol) +"</symbol>";
        xml += "<nazwa>" + Tools.encodeXML(this.Nazwa) + "</nazwa>";
        xml += "<formaplatnosci>" + Tools.encodeXML(platnosc) + "</formaplatnosci>";
        // Doubles use Java's default text form, e.g. 5 becomes "5.0", independent of locale.
        xml += "<upust>" + this.Upust + "</upust>";
        xml += "<kredytkupiecki>" + this.DopuszczalnyKredyt + "</kredytkupiecki>";
        // The przedstawiciel element is omitted entirely when null. The other strings are passed
        // to encodeXML without a null check.
        if (Przedstawiciel != null)
            xml += "<przedstawiciel>" + Tools.encodeXML(Przedstawiciel) + "</przedstawiciel>";
        xml += "<terminplatnosci>" + this.TerminPlatnosci + "</terminplatnosci>";
        xml += "<email>" + Tools.encodeXML(this.Mail) + "</email>";
        xml += "<www>" + Tools.encodeXML(this.WWW) + "</www>";
        xml += "<nip>" + Tools.encodeXML(this.NIP) + "</nip>";
        xml += "<telefon>" + Tools.encodeXML(this.Telefon) + "</telefon>";
        xml += "<kod>" + Tools.encodeXML(this.Kod) + "</kod>";
        xml += "<miasto>" + Tools.encodeXML(this.Miasto) + "</miasto>";
        xml += "<ulica>" + Tools.encodeXML(this.Ulica) + "</ulica>";
        xml += "<dnizadan>" + this.DniZadan + "</dnizadan>";
        xml += "<domyslnyszablonzadania>" + this.DomyslnySzablonZadania + "</domyslnyszablonzadania>";
        xml += "<uwagi>" + Tools.encodeXML(this.Uwagi) + "</uwagi>";

        // Coordinates default to 0.0 when never set and are written as such.
        xml += "<szerokoscgeo>" + this.SzerokoscGeo + "</szerokoscgeo>";
        xml += "<dlugoscgeo>" + this.DlugoscGeo + "</dlugoscgeo>";

        xml += "</Kontrahent>";
        xml += "</Element>";
        return xml;

    }
}
