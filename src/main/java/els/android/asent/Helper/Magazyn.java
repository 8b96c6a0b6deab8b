/*
 * Holds a warehouse's numeric ID and its symbol.
 */
package els.android.asent.Helper;

public class Magazyn {
	public int ID;
	public String Symbol;
}
