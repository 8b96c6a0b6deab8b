/*
 * One expense row: kwota and opis are written to XML, id is not.
 */
package els.android.asent.Helper;

import org.simpleframework.xml.Element;

public class RKWydatek {
		
	@Element
	public double kwota;
	@Element
	public String opis;
	public long id;

}
