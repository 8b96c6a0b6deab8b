/*
 * Plain data holder of five public fields with no behaviour.
 */
package els.android.asent.Helper;

public class KontrahentInfo {
	public int ID;
	public String Pole;
	public int Wymagane;
	public int Kolejnosc;
	public int Edycja;
}
