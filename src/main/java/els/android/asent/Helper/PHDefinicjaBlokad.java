/*
 * Plain record of an ID, a label string and an integer kind.
 */
package els.android.asent.Helper;

public class PHDefinicjaBlokad {

	public int ID;
	public String Etykieta;
	public int Rodzaj;

}
