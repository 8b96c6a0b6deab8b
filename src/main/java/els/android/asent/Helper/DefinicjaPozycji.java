/*
 * Plain holder of public fields: a field name, label, data string, order number and TypPola kind.
 */
package els.android.asent.Helper;

import els.android.asent.Helper.Enum.TypPola;

public class DefinicjaPozycji {

	public String NazwaPola;
	public String Etykieta;
	public String Dane;
	public int Kolejnosc;
	public TypPola Rodzaj;
}
