/*
 * Stock list serialized to XML as a root element by Simple's Persister. toPrint sets wystawil from
 * the selected salesperson in Wlasciwosci and then writes the date, the optional samochod and
 * odbierajacy, each StanMagazynowy in stan, and wystawil as UTF-8 text ending in a line separator.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root
public class StanMagazynowyLista {
	
	public StanMagazynowyLista(){
		
	}
	
	@Element
	public Date data;
	@Element(required=false)
	public String samochod;
	@Element(required=false)
	public String odbierajacy;		
	@ElementList	
	public ArrayList<StanMagazynowy> stan;
	@Element
	public String wystawil;

	/**
	 * Joins the first name and surname of the Van returned for the selected salesperson with one
	 * space.
	 */
	private String getwystawil(){
		Van van = Wlasciwosci.Instance().getWybranyHandlowiec(null);
		return van.Imie + " " + van.Nazwisko;
	}

	/**
	 * Replaces wystawil on every call; if serialization throws, the stack trace is printed and an
	 * empty string is returned.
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
			e.printStackTrace();
		}
		return result;	
	}	
}
