/*
 * Record that ToString wraps in an Element with TypObiektu PHKONTRAHENTDNIZADAN_SYNC and IdObiektu
 * equal to IDKontrahenta, writing each field as a lowercase child tag.
 */
package els.android.asent.Helper;

public class PHKontrahentDniZadan {
	public int IDVana;
	public int IDKontrahenta;
	public int DniZadan;
	public int Waga;
	public String GUID;

	public String ToString()
	{
		StringBuffer sb = new StringBuffer();
		// Values are inserted without XML escaping, and a null GUID is written as the text null.
		sb.append("<Element " + String.format("%s=\"%s\" ", "IdObiektu", (this.IDKontrahenta + ""))
							+ String.format("%s=\"%s\" ", "TypObiektu", "PHKONTRAHENTDNIZADAN_SYNC") 
							+ ">");
		sb.append("<PHKontrahentDniZadan>");
			sb.append("<idkontrahenta>").append(this.IDKontrahenta).append("</idkontrahenta>");
			sb.append("<dnizadan>").append(this.DniZadan).append("</dnizadan>");
			sb.append("<waga>").append(this.Waga).append("</waga>");
			sb.append("<guid>").append(this.GUID).append("</guid>");
			sb.append("<idvana>").append(this.IDVana).append("</idvana>");
		sb.append("</PHKontrahentDniZadan>");
		sb.append("</Element>");
		return sb.toString();
	}
}
