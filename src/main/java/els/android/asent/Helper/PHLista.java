/*
 * Plain holder of ID, symbol, name, kind, integer and double values, default flag and type, all
 * nullable.
 */
package els.android.asent.Helper;

public class PHLista {
	public Integer ID;
	public String Symbol;
	public String Nazwa;
	public Integer Rodzaj;
	public Integer WartoscInt;
	public Double WartoscNum;
	public Integer Domyslny;
	public Integer Typ;
}
