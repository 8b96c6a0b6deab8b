/*
 * Simple XML root holding a symbol, a name, the sum of overdue amounts and a list of
 * PlatnoscKontrahenta entries, all required elements.
 */
package els.android.asent.Helper;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class PlatnoscKontrahentaLista {
	@ElementList
	public ArrayList<PlatnoscKontrahenta> platnosc;
	@Element
	public String symbolKontrahenta;
	@Element
	public String nazwaKontrahenta;
	@Element
	public double sumaPrzeterminowanych;
}
