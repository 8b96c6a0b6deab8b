/*
 * Holds a dated report for a VAN symbol, with opening and closing balances and lists of income and
 * expense rows, and turns it into XML text with Simple's Persister. toPrint first sets wystawil
 * from the selected salesperson in Wlasciwosci and then serializes the whole object, so wystawil
 * never needs to be set by the caller.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.core.Persister;

public class RK {
	
	public RK(){
		
	}
	
	@Element
	public Date data;
	@Element
	public String VANSymbol;
	@Element
	public double stanPoczatkowy;
	@Element
	public double stanKoncowy;
	@Element
	public String wystawil;
			
	@ElementList
	public ArrayList<RKPrzychod> przychod;
	@ElementList	
	public ArrayList<RKWydatek> wydatek;

	/**
	 * Builds the issuer as first name, a space and surname of the Van returned by Wlasciwosci for
	 * the selected salesperson.
	 */
	private String getwystawil(){
		Van van = Wlasciwosci.Instance().getWybranyHandlowiec(null);
		return van.Imie + " " + van.Nazwisko;
	}

	/**
	 * Replaces wystawil on every call, so any value set earlier is lost.
	 */
	public String toPrint() {
		wystawil = getwystawil();
		Persister serializer = new Persister();
		String result = "";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			serializer.write(this, out);
			result = out.toString("UTF-8");
			// DOPISYWANIE PUSTEJ LINIJKI NA KONCU
			result += System.getProperty("line.separator");
		} catch (Exception e) {
			// On any serialization error only the stack trace is printed, and result stays the
			// empty string it started as.
			e.printStackTrace();
		}
		return result;	
	}
}
