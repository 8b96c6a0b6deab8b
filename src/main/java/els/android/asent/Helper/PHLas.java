/*
 * Plain holder of an ID, symbol, name, parent ID, two further IDs and a level, all nullable.
 */
package els.android.asent.Helper;

public class PHLas {
	public Integer ID;
	public String Symbol;
	public String Nazwa;
	public Integer IDRodzica;
	public Integer IDLasu;
	public Integer IDDrzewa;
	public Integer Poziom;
}
