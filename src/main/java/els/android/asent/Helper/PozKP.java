/*
 * Simple XML mapping where opisPlatnosci and numer may be absent and id is not mapped at all.
 */
package els.android.asent.Helper;

import org.simpleframework.xml.Element;

/**
 * Sluzy do opisu pozycji dokumentu KP
 *
 */

public class PozKP {
	@Element(required = false)
	public String opisPlatnosci;
	@Element
	public int idPlatnosci;
	@Element
	public int idDokumentu;
	public int id;
	@Element
	public double wartosc;
	@Element(required = false)
	public String numer;
}
