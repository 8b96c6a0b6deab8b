package els.android.asent.Helper;

/**
 * klasa przechowująca upoważnienie do spłaty należności kontrahenta
 */
public class UpowaznienieDoNaleznosci {
	public int IDKontrahenta;
	public int IDPlatnosci;
	/** Kwota pozostała do zapłaty należności. */
	public double Wartosc;
	/** Kwota objęta upoważnieniem. */
	public double WartoscUpowaznienia;
	public String Uwagi;
	public int Wymagany;
}
