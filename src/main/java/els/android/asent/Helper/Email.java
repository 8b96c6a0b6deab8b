/*
 * Serializes one outgoing email as an XML Element whose IdObiektu is always "GPS" and TypObiektu
 * "EMAIL". Its Adres, Tresc and UtworzonoPH go into a nested Email block.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;

import java.util.Date;

/**
 * klasa przechowująca podstawowe informacje o emailu do wysłanai
 */
public class Email {	
	public Date UtworzonoPH;
	public int ID;
	public String Tresc;
	public String Adres;
	
	public String ToString()
	{
		String xml = "<Element ";
		xml += String.format("%s=\"%s\" ", "IdObiektu", "GPS");
		xml += String.format("%s=\"%s\" ", "TypObiektu", "EMAIL");
		xml += "> ";
		xml += "<Email>";
		
		xml += "<Adres>"+ Tools.encodeXML(this.Adres) +"</Adres>";
		// NazwaAdresata is filled from Adres, so both elements carry the same encoded text.
		xml += "<NazwaAdresata>"+ Tools.encodeXML(this.Adres) +"</NazwaAdresata>";		
		xml += "<Tresc>"+ Tools.encodeXML(this.Tresc) +"</Tresc>";			
		xml += "<UtworzonoPH>"+  Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(this.UtworzonoPH) +"</UtworzonoPH>";
	
		xml += "</Email>";
		xml += "</Element>";
		return(xml);		
	}
}
