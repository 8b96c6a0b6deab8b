/*
 * Payment record that ToString wraps in an Element of TypObiektu PHPlatnoscKierowcy, with
 * IdObiektu always "0".
 */
package els.android.asent.Helper;

public class PHPlatnoscKierowcy {
	public int idPlatnosci;
	
	public int idKontrahenta;
	
	public double wartosc;
	
	public String uwagi;
	
	public int wymagany;
	
	/**
	 * Neither id nor any other field besides the five tagged ones is written by ToString.
	 */
	public long id;

	public String ToString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<Element " + String.format("%s=\"%s\" ", "IdObiektu", "0")
							+ String.format("%s=\"%s\" ", "TypObiektu", "PHPlatnoscKierowcy") 
							+ ">");
		sb.append("<PHPlatnoscKierowcy>");
			sb.append("<idplatnosci>").append(this.idPlatnosci).append("</idplatnosci>");
			sb.append("<idkontrahenta>").append(this.idKontrahenta).append("</idkontrahenta>");
			// The double is written with Java's default conversion, for example 12.5 or 1.0E7.
			sb.append("<wartosc>").append(this.wartosc).append("</wartosc>");
			// Only uwagi goes through Tools.encodeXML. The empty-string prefix turns a null value
			// into the text null before encoding.
			sb.append("<uwagi>").append(Tools.encodeXML("" + this.uwagi)).append("</uwagi>");
			sb.append("<wymagany>").append(this.wymagany).append("</wymagany>");
		sb.append("</PHPlatnoscKierowcy>");
		sb.append("</Element>");
		return sb.toString();
	}
}
