/*
 * Plain data holder: a guid, a double amount, an int kind code and a description.
 */
package els.android.asent.Helper;

public class Wydatek {
	public String guid;
	public double wartosc;
	public int rodzajWydatku;
	public String opis;
}
