/*
 * Builds by hand one XML Element of type RAPORTSTANOW holding an email, a creation time and one
 * Poz entry for each string in towary.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;

import java.util.ArrayList;
import java.util.Date;

public class RaportStanow {
	public int ID;
	public Date Utworzono;
	public String Email;
	public ArrayList<String> towary;

	
    /**
     * For example, towary "12" and "7" give
     * <Pozycje><Poz><idt>12</idt></Poz><Poz><idt>7</idt></Poz></Pozycje>; towary must not be null
     * or the loop throws, and a null Email is appended as the text "null".
     */
    public String ToString(){
    	
    	StringBuilder sb = new StringBuilder();
		sb.append("<Element ");
		sb.append(String.format("%s=\"%s\" ", "IdObiektu", ID));
		sb.append(String.format("%s=\"%s\" ", "TypObiektu", "RAPORTSTANOW"));
		sb.append("><Dok> ");
		sb.append("<email>");
		sb.append(Email);

		sb.append("</email>");
		sb.append("<utworzonoPH>");
		// Uses the shared XML date format's checked formatting, so a short result is retried
		// before it is written.
		sb.append(Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(Utworzono));
		sb.append("</utworzonoPH>");
		sb.append("<Pozycje>");

		for (String id: towary) {
			sb.append("<Poz><idt>");
			sb.append(id);
			sb.append("</idt></Poz>");
		}
		sb.append("</Pozycje>");
		sb.append("</Dok>");
		sb.append("</Element>");
    	
    	return sb.toString();
    }
}
