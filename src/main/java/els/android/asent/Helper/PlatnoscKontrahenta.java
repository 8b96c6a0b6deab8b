/*
 * Payment entry mapped by Simple XML; only the four annotated fields are read and written, and id
 * is not.
 */
package els.android.asent.Helper;

import org.simpleframework.xml.Element;

public class PlatnoscKontrahenta {
	@Element
	public String dataPlatnosci;
	@Element
	public double wartosc;
	@Element
	public String numer;
	@Element
	public int spoznienie;
	public long id;

}
