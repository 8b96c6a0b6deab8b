/*
 * One stock line for XML: name, symbol, net price and stock are required elements, the issued,
 * received and formatted fields are optional, and id is never written.
 */
package els.android.asent.Helper;

import org.simpleframework.xml.Element;

public class StanMagazynowy {

	@Element
	public String nazwa;
	@Element
	public String symbol;
	@Element
	public double cenaNetto;
	@Element
	public double stan;	
	@Element(required=false)
	public double wydano;
	@Element(required=false)
	public double przyjeto;
	
	@Element(required=false)
	public String wydanoFormated;	
	@Element(required=false)
	public String przyjetoFormated;
	
	public long id;
	
}
