/*
 * Counter record that ToString serialises into an Element of TypObiektu PODLICZNIK_SYNC, with
 * IdObiektu taken from IDLicznika and one child tag per field.
 */
package els.android.asent.Helper;

public class PHPodLicznik {
	public Integer ID;
	public Integer IDLicznika;
	public Integer Wartosc;
	public Integer Miesiac;
	public Integer Rok;
	public Integer Dzien;
	public String Prefix;
	public String Postfix;	

	public String ToString()
	{
		StringBuffer sb = new StringBuffer();
		// All fields are Integer or String objects, so any null one, including IDLicznika in
		// IdObiektu, is written as the text null. Prefix and Postfix are inserted without XML
		// escaping.
		sb.append("<Element " + String.format("%s=\"%s\" ", "IdObiektu", (this.IDLicznika + ""))
							+ String.format("%s=\"%s\" ", "TypObiektu", "PODLICZNIK_SYNC") 
							+ ">");
		sb.append("<Podlicznik>");
			sb.append("<id>").append(this.ID).append("</id>");
			sb.append("<idlicznika>").append(this.IDLicznika).append("</idlicznika>");
			sb.append("<wartosc>").append(this.Wartosc).append("</wartosc>");
			sb.append("<miesiac>").append(this.Miesiac).append("</miesiac>");
			sb.append("<rok>").append(this.Rok).append("</rok>");
			sb.append("<dzien>").append(this.Dzien).append("</dzien>");
			sb.append("<prefix>").append(this.Prefix).append("</prefix>");
			sb.append("<postfix>").append(this.Postfix).append("</postfix>");
		sb.append("</Podlicznik>");
		sb.append("</Element>");
		return sb.toString();
	}
}
