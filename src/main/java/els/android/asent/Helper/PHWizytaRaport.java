/*
 * Record of entry and exit times for a task GUID, which ToString wraps in an Element of TypObiektu
 * PHWizytaRaport with IdObiektu "0". Both dates are formatted with Wlasciwosci.FORMAT_DATY_CZASU.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;

import java.util.Date;

public class PHWizytaRaport {
	public Date czasWejscia;
	public Date czasWyjscia;
	public String guidZadania;
	/**
	 * Not included in the ToString output.
	 */
	public int id;

	public String ToString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<Element " + String.format("%s=\"%s\" ", "IdObiektu", "0") 
							+ String.format("%s=\"%s\" ", "TypObiektu", "PHWizytaRaport") 
							+ ">");
		sb.append("<PHWizytaRaport>");
			sb.append("<guidZadania>").append(this.guidZadania).append("</guidZadania>");
			sb.append("<czasWejscia>").append(Wlasciwosci.FORMAT_DATY_CZASU.format(this.czasWejscia)).append("</czasWejscia>");
			sb.append("<czasWyjscia>").append(Wlasciwosci.FORMAT_DATY_CZASU.format(this.czasWyjscia)).append("</czasWyjscia>");
		sb.append("</PHWizytaRaport>");
		sb.append("</Element>");
		return sb.toString();
	}

}
