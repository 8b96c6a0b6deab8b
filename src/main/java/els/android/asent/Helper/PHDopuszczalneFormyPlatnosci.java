/*
 * Holds a payment form. It is built from a RodzajTerminPlatnosci (given directly or made from a
 * boolean), from an explicit term, operation kind and discount, or left empty. Every non-empty
 * constructor sets ID to -1.
 */
package els.android.asent.Helper;

public class PHDopuszczalneFormyPlatnosci {
	
	public PHDopuszczalneFormyPlatnosci(boolean pobranie) {
		RodzajTerminPlatnosci rodzaj = new RodzajTerminPlatnosci(pobranie);
		this.ID = -1;
		this.Nazwa = rodzaj.nazwa;
		// Symbol takes the same nazwa value as Nazwa, not a separate symbol.
		this.Symbol = rodzaj.nazwa;
		this.RodzajOperacji = rodzaj.rodzaj;
		this.TerminPlatnosci = rodzaj.termin;
		this.Upust = 0;
	}
	
	public PHDopuszczalneFormyPlatnosci(RodzajTerminPlatnosci rodzaj) {
		this.ID = -1;
		this.Nazwa = rodzaj.nazwa;
		this.Symbol = rodzaj.nazwa;
		this.RodzajOperacji = rodzaj.rodzaj;
		this.TerminPlatnosci = rodzaj.termin;
		this.Upust = 0;
	}
	
	public PHDopuszczalneFormyPlatnosci(int termin, int rodzajOperacji, double upust) {
		this.ID = -1;
		this.Nazwa = "";
		this.Symbol = "";
		this.RodzajOperacji = rodzajOperacji;
		this.TerminPlatnosci = termin;
		this.Upust = upust;
	}
	
	public PHDopuszczalneFormyPlatnosci() {;}
	
	public int ID;
	public int RodzajOperacji;
	public int TerminPlatnosci;
	public String Symbol;
	public String Nazwa;
	public double Upust;

	@Override
	public String toString()
	{
		// For example, Symbol "G", term 7 and Upust 2.5 give "G, 7 dni, 2.50%". A term of 1 uses
		// "dzień", a null Symbol prints as empty, and the decimal separator follows the default
		// locale.
		String result = String.format("%s, %d %s", Symbol == null ? "" : Symbol, TerminPlatnosci, (TerminPlatnosci == 1 ? "dzień" : "dni"));
		if (Upust > 0)
		{
			result += String.format(", %.2f%%", Upust);
		}
		return result;
	}
}
