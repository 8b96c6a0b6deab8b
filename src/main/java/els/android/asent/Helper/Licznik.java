package els.android.asent.Helper;

/**
 * The text form wartosc and the number iwartosc are set separately; nothing here keeps them in
 * step.
 */
public class Licznik {
	
	/**
	 * ID dokumentu
	 */
	public int idDok;
	/**
	 * ID podlicznika 
	 */
	public int idPodlicznika;
	/**
	 * Wartosc 
	 */
	public String wartosc;
	/**
	 * Wartosc liczbowa
	 */
	public int iwartosc;
	/**
	 * JEDN
	 */
	public String postfix;
	
}
