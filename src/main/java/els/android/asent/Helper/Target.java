/*
 * Public-field data holder extending Slownik: group, percentage, planned and achieved values, date
 * range and colour text.
 */
package els.android.asent.Helper;

import java.util.Date;

public class Target extends Slownik {

	public int IDPozycji;
	public String Grupa;
	public double Procent, WartoscPlanowana, WartoscWykonana;
	public int PoPlatniku;
	public Date DataOd;
	public Date DataDo;
	public String Kolor;
	
}
