/*
 * Plain holder of a term and discount for one product, with net and gross prices both with and
 * without the discount.
 */
package els.android.asent.Helper;

public class PHTerminPlatnosciWyliczenie {
	public int IDKontrahenta;
	public Integer RodzajOperacji;
	public Integer TerminPlatnosci;
	public Double ProcUpust;
	public Integer IDTowaru;
	public Double CenaNetto;
	public Double CenaBrutto;
	public Double CenaNettoBezUpustu;
	public Double CenaBruttoBezUpustu;
}
