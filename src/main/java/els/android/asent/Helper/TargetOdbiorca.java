/*
 * Public-field data holder extending Slownik with a Kontrahent text, a percentage and planned and
 * achieved values.
 */
package els.android.asent.Helper;

public class TargetOdbiorca extends Slownik {

	public String Kontrahent;
	public double Procent, WartoscPlanowana, WartoscWykonana;
	public double Opis;
	
}
