/*
 * Generic dictionary entry of ID, symbol, name and value; toString returns Symbol, so string
 * conversion shows the symbol, and a null Symbol makes toString return null.
 */
package els.android.asent.Helper;

public class Slownik {

	public int ID;
	public String Symbol;
	public String Nazwa;
	
	public double Wartosc;

	public int getID() {
		return ID;
	}
	public String getSymbol() {
		return Symbol;
	}
	public String getNazwa(){
		return Nazwa;
	}
	public double getWartosc(){
		return Wartosc;
	}

	@Override
	public String toString() {
		
		return Symbol;
	}
}
