/*
 * Carries the location mode and the position-logging and SmartB2B flags, and writes them as a
 * hand-built XML Element of type STANTERMINALA. The constructor stores the three ints and derives
 * a text label from lokalizacjaMode; ToString then emits all four values together with the current
 * time.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;

import java.util.Date;

public class StanTerminalaDoOT {
	
	public int logowaniePolozenia;
	public int czySmartB2B;
	public int lokalizacjaMode;
	public String lokalizacjaModeOpis=""; 
	
	public StanTerminalaDoOT(int lokalizacjaMode, int logowaniePolozenia, int czySmartB2B){
		
		this.logowaniePolozenia = logowaniePolozenia;
		this.czySmartB2B = czySmartB2B;
		this.lokalizacjaMode = lokalizacjaMode;
		
		// Maps 0 to OFF, 1 to GPS, 2 to NETWORK and 3 to GPS NETWORK; any other value leaves the
		// label as the empty string it was initialised to.
		if(lokalizacjaMode==0)
			lokalizacjaModeOpis = "OFF";
		else if(lokalizacjaMode==3)
			lokalizacjaModeOpis = "GPS NETWORK";	
		else if(lokalizacjaMode==1)
			lokalizacjaModeOpis = "GPS";
		else if(lokalizacjaMode==2)
			lokalizacjaModeOpis = "NETWORK";		
	}
	
	/**
	 * IdObiektu is always "0"; for example mode 1, logging 1 and SmartB2B 0 give
	 * <logowaniepolozenia>1</logowaniepolozenia><czysmartb2b>0</czysmartb2b><lokalizacjamodel>1</lokalizacjamodel><lokalizacjamodelopis>GPS</lokalizacjamodelopis>
	 * inside the StanTerminala element.
	 */
	public String ToString(){
		
		String xmlIdObiektu = String.format("%s=\"%s\" ", "IdObiektu", "0");
		String xmlTypObiektu = String.format("%s=\"%s\" ", "TypObiektu", "STANTERMINALA");
		String xmlStartTagXML = "<Element " + xmlIdObiektu + xmlTypObiektu + "><StanTerminala>";
		String xmlLogowaniePolozenia = "<logowaniepolozenia>" + this.logowaniePolozenia + "</logowaniepolozenia>";
		String xmlSmartB2B = "<czysmartb2b>" + this.czySmartB2B + "</czysmartb2b>";
		String xmlLokMode = "<lokalizacjamodel>" + this.lokalizacjaMode + "</lokalizacjamodel>";
		String xmlLokModeOpis = "<lokalizacjamodelopis>" + this.lokalizacjaModeOpis + "</lokalizacjamodelopis>";		
		
		// The time is taken when ToString runs, not when the object is built, so two calls can
		// stamp different moments.
		String xmlUtworzono = "<utworzono>" + Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()) + "</utworzono>";
		String xmlEndTagXML = "</StanTerminala></Element>";
				
		String xmlRet =xmlStartTagXML + xmlLogowaniePolozenia + xmlSmartB2B + xmlLokMode + xmlLokModeOpis + xmlUtworzono + xmlEndTagXML;
				
		return xmlRet;
	}
}
