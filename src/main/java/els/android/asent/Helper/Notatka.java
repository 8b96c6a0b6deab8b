/*
 * Holds a note tied to a customer and an object, and serialises it to a PHNotatka export element.
 */
package els.android.asent.Helper;

import els.android.asent.Helper.Enum.RodzajNotatka;

public class Notatka {
	public int ID;
	public int IDKontrahenta;
	public int IDObiektu;
	public RodzajNotatka Rodzaj;
	public int Aktywna;
	public String Wartosc;
	
	/**
	 * Only the note text is escaped, through Tools.encodeXML. A null Wartosc becomes the text
	 * "null" because of the "" + concatenation, and Rodzaj must be non-null for getCode.
	 */
	public String ToString() {
		String xmlElement = "<Element ";
		xmlElement += String.format("%s=\"%s\" ", "IdObiektu", "0");
		xmlElement += String.format("%s=\"%s\" ", "TypObiektu", "PHNotatka");
		xmlElement += ">";
		xmlElement += "<PHNotatka>";
		xmlElement += "<id>" + this.ID + "</id>";
		xmlElement += "<idobiektu>" + this.IDObiektu + "</idobiektu>";
		xmlElement += "<rodzaj>" + this.Rodzaj.getCode() + "</rodzaj>";
		xmlElement += "<aktywna>" + this.Aktywna + "</aktywna>";
		xmlElement += "<tresc>" + Tools.encodeXML("" + this.Wartosc) + "</tresc>";
		xmlElement += "<idkontrahenta>" + this.IDKontrahenta + "</idkontrahenta>";
		xmlElement += "</PHNotatka>";
		xmlElement += "</Element>";
		
		return xmlElement;
	}
}
