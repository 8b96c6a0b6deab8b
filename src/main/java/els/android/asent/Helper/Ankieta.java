/*
 * Holds one Ankieta with its PozycjaAnkiety list and turns it, with ToString, into an Element
 * wrapper keyed by guidAkcji with TypObiektu ANKIETA. Dates go through
 * FORMAT_DATY_CZASU_XML.formatWithCheck. idVana comes from the selected value in Wlasciwosci
 * rather than from a field, so the output depends on global state at call time.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;

import java.util.ArrayList;
import java.util.Date;

public class Ankieta 
{
	public long id;
	public String guid;
	public int idDefAnkiety;
	public String guidAkcji;
	public int idKontrahenta;
	public Date utworzono;
	public Date zatwierdzono;
	public ArrayList<PozycjaAnkiety> pozycje;



	public String ToString()
	{
		String ankiety = new String();
		StringBuilder sb = new StringBuilder();
        
        sb.append("<Element ");
        sb.append(String.format("%s=\"%s\" ", "IdObiektu", this.guidAkcji));
        sb.append(String.format("%s=\"%s\" ", "TypObiektu", "ANKIETA"));
        sb.append("><Ankieta>");
        sb.append("<guid>"+this.guid+"</guid>");
        sb.append("<idDefAnkiety>"+this.idDefAnkiety+"</idDefAnkiety>");
        sb.append("<guidAkcji>"+this.guidAkcji+"</guidAkcji>");
        sb.append("<idKontrahenta>"+this.idKontrahenta+"</idKontrahenta>");
        sb.append("<utworzonoPH>"+Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(this.utworzono)+"</utworzonoPH>");
        sb.append("<zatwierdzonoPH>"+Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(this.zatwierdzono)+"</zatwierdzonoPH>");
        sb.append("<idVana>"+Wlasciwosci.Instance().getWybranyHandlowiecID()+"</idVana>");
        sb.append("<id>"+this.id+"</id>");
        sb.append("<pozycje>");
        // pozycje must be set: a null list throws NullPointerException, and an empty one yields an
        // empty pozycje element.
        for (PozycjaAnkiety pozycjaAnkiety : pozycje) 
        {
            sb.append("<Pozycja>");            
            // Each Pozycja takes UtworzonoPH and id from the parent's utworzono and id, not from
            // the position. Only wartosc passes through Tools.encodeXML; the other values are
            // appended as they are.
            sb.append(""
                    + "<guid>"+
                    pozycjaAnkiety.guid+
                    "</guid>"
                    + "<guidAnkiety>"+
                    pozycjaAnkiety.guidAnkiety+
                    "</guidAnkiety>"
                    + "<idPozSzablonu>"+
                    pozycjaAnkiety.idPozSzablonu+
                    "</idPozSzablonu>"
                    + "<UtworzonoPH>"+
                    Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(this.utworzono)+
                    "</UtworzonoPH>"
                    + "<wartosc>"+
                    Tools.encodeXML(pozycjaAnkiety.wartosc)+
                    "</wartosc>"
                    + "<id>"+this.id+"</id>"
                    + "<idAnkiety>"+
                    pozycjaAnkiety.idAnkiety+
                    "</idAnkiety>");
            sb.append("</Pozycja>");
        }
        sb.append("</pozycje>");
        sb.append("</Ankieta>");
        sb.append("</Element>");
       	ankiety = sb.toString();
		
		return ankiety;
	}

}
