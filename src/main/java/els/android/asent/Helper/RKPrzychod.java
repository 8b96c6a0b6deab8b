/*
 * One income row of the report: four fields become XML elements, while id carries no annotation
 * and is not written.
 */
package els.android.asent.Helper;

import org.simpleframework.xml.Element;

public class RKPrzychod {

	@Element
	public String numerklienta;
	@Element
	public String symbolkontrahenta;
	@Element
	public String numerkp;
	@Element
	public double kwota;
	
	public long id;
}
