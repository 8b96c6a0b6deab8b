/*
 * Simple XML mapping of a correction line carrying product details, source and document
 * references, and paired old and new quantity, net value, VAT rate, VAT, gross value and net
 * price. GUID, GUIDDokumentu, stan and przelicznik are optional; every other mapped member is
 * required.
 */
package els.android.asent.Helper;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Sluzy do opisu pozycji dokumentu Korekta
 *
 */
public class PozKorekta {
	@Element
	public String DataStr;
	@Element
	public String DataSprzedazyStr;
	@Element
	public String NumerDokumentu;
	@Element
	public String nazwa;
	@Element
	public String symbol;
	@Element
	public String pkwiu;
	@Element
	public String jm;
	@Element
	public int idDokumentu;

	/**
	 * Mapped as an attribute of the enclosing element rather than a child element.
	 */
	@Attribute
	public int id;
	@Element
	public int idTowaru;
	@Element
	public int idZrodlowej;
	@Element(required = false)
	public String GUID;
	@Element(required = false)
	public String GUIDDokumentu;
	
	/**
	 * Optional primitives keep 0 when their element is missing.
	 */
	@Element(required = false)
	public double stan;
	@Element(required = false)
	public double przelicznik;
	@Element
	public double cena;

	@Element
	public double staraIlosc;
	@Element
	public double staraWartoscNetto;
	@Element
	public double staraWartoscStawkiVat;
	@Element
	public double staraWartoscVAT;
	@Element
	public double staraWartoscBrutto;
	@Element
	public double staraCenaNetto;
	
	@Element
	public double nowaIlosc;
	@Element
	public double nowaWartoscNetto;
	@Element
	public double nowaWartoscStawkiVat;
	@Element
	public double nowaWartoscVAT;
	@Element
	public double nowaWartoscBrutto;
	@Element
	public double nowaCenaNetto;	
}
