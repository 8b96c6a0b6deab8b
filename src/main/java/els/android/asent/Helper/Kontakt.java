/*
 * Holds one contact person of a contractor and serializes it as a KONTAKT XML element, with each
 * string passed through encodeXML. prezentujKontakt gives a plain multi-line text version for
 * display.
 */
package els.android.asent.Helper;

/**
 * klasa przechowująca podstawowe informacje o kontakcie do wysłanai
 */
public class Kontakt {
	public int ID;
	public int IDkontrahenta;
	public String Telefon;
	public String Fax;
	public String Email;
	public String Osoba;
	public String Stanowisko;
	public String Uwagi;
		
	public Kontakt()
	{
	}
	
	/**
	 * The flag is not read. This constructor sets the ids to -1 and every string to "", whereas
	 * the no-argument constructor leaves the strings null.
	 */
	public Kontakt(boolean ini)
	{
		ID = -1;
		IDkontrahenta = -1;
		Telefon = "";
		Fax = "";
		Email = "";
		Osoba = "";
		Stanowisko = "";
		Uwagi = "";		
	}
	
    public String ToString() {

        String xml = "<Element ";
        xml += String.format("%s=\"%s\" ", "IdObiektu", this.ID);
        xml += String.format("%s=\"%s\" ", "TypObiektu", "KONTAKT");
        xml += ">";
        xml += "<Kontakt>";

        xml += "<id>" + this.ID + "</id>";
        xml += "<idkontrahenta>" + this.IDkontrahenta + "</idkontrahenta>";
        xml += "<telefon>" + Tools.encodeXML(this.Telefon) + "</telefon>";
        xml += "<fax>" + Tools.encodeXML(this.Fax) + "</fax>";
        xml += "<email>" + Tools.encodeXML(this.Email) + "</email>";
        xml += "<osoba>" + Tools.encodeXML(this.Osoba) + "</osoba>";
        xml += "<stanowisko>" + Tools.encodeXML(this.Stanowisko) + "</stanowisko>";
        xml += "<uwagi>" + Tools.encodeXML(this.Uwagi) + "</uwagi>";


        xml += "</Kontakt>";
        xml += "</Element>";
        return xml;

    }
    
    /**
     * Osoba and the ids are left out. A null field is printed as the text "null" by string
     * concatenation.
     */
    public String prezentujKontakt()
    {
    	String res = "";
    	res += "Stanowisko: "+ Stanowisko +"\n";
    	res += "Telefon: "+ Telefon +"\n";
    	res += "Email: "+ Email +"\n";
    	res += "Fax: "+ Fax +"\n";
    	res += "Uwagi: "+ Uwagi;
    	return(res);
    }
}
