/*
 * VAT-rate summary row serialized by Simple: a rate name and value with net, VAT and gross
 * amounts, the same five for the old rate, and new net, VAT and gross; all thirteen elements are
 * required.
 */
package els.android.asent.Helper;

import org.simpleframework.xml.Element;

public class StawkaVat {
	
	@Element
	public String nazwaStawki;
	@Element
	public double wartoscStawki;
	@Element
	public double netto;
	@Element
	public double vat;
	@Element
	public double brutto;
	@Element
	public String staraNazwaStawki;
	@Element
	public double staraWartoscStawki;
	@Element
	public double stareNetto;
	@Element
	public double staryVat;
	@Element
	public double stareBrutto;
	@Element
	public double noweNetto;
	@Element
	public double nowyVat;
	@Element
	public double noweBrutto;
	
}
