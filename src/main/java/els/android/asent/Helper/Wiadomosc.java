/*
 * Holds a numeric id and an int read flag, which Simple XML maps from an attribute and a child
 * element, and ToString writes both back out as a sync XML fragment.
 */
package els.android.asent.Helper;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Wiadomosc {
	
	@Attribute
	public long id;
	@Element
	public int przeczytana;

	public String ToString() {
		String resultXML =
		  "<Element "
		+ String.format("%s=\"%s\" ", "IdObiektu", id)
		+ String.format("%s=\"%s\" ", "TypObiektu", "PHWiadomosc_SYNC")
		+ ">";
		resultXML += "<VPHWiadomosc>"
		    + "<id>"
		    +   this.id
		    + "</id>"
		    + "<przeczytana>" 
		    +   this.przeczytana
		    + "</przeczytana>";
		resultXML += "</VPHWiadomosc>";
		resultXML += "</Element>";
		return resultXML;
	}
}
