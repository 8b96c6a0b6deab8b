/*
 * Adds to Samochod one event's date text, fuel kind and volume, and a document number and amount.
 */
package els.android.asent.Helper;

public class SamochodZdarzenie extends Samochod{

	public String sdata;
	public int paliwoRodzaj;
	public double paliwoObjetosc;
	public String dokumentNumer;
	public double dokumentKwota;

}
