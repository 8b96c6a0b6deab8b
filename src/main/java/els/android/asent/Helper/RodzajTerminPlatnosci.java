/*
 * Pairs a payment kind code and term with a display name.
 */
package els.android.asent.Helper;

public class RodzajTerminPlatnosci {
	public String nazwa;
	public Integer rodzaj;
	public Integer termin;

	/**
	 * With domyslna true the fields become kind 40, term 0 and the name gotówka; with false all
	 * three stay null.
	 */
	public RodzajTerminPlatnosci(boolean domyslna){
		if(domyslna){
			rodzaj = new Integer(40);
			termin = new Integer(0);
			nazwa = "got\u00f3wka";
		}
	}
	
	/**
	 * nazwa is left null by this constructor.
	 */
	public RodzajTerminPlatnosci(int r, int t){
		rodzaj = new Integer(r);
		termin = new Integer(t);
	}
}
