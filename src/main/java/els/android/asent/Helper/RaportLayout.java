/*
 * Extends Slownik with two report slots, each holding an ID, a Raport, a symbol and an icon.
 */
package els.android.asent.Helper;

public class RaportLayout  extends Slownik {
	
	public int ID1;
    public int ID2;
	
	public Raport Raport1;
	public String Symbol1;

	public Raport Raport2;
	public String Symbol2;
	
	public String Ikona1;
	public String Ikona2;
}
