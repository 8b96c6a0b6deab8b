/*
 * Plain holder of a term, operation kind and discount with its RodzajProcUpust, plus several
 * scoping IDs and a weight. Only IDKontrahenta is primitive and so cannot be null.
 */
package els.android.asent.Helper;

import els.android.asent.Helper.Enum.RodzajProcUpust;

public class PHTerminPlatnosci {
	public Integer ID;
	public RodzajProcUpust RodzajProcUpust;
	public Integer RodzajOperacji;
	public Integer TerminPlatnosci;
	public Double ProcUpust;
	public Integer IDCennika;
	public Integer IDPlatformy;
	public Integer IDGrupyKontrahenta;
	public int IDKontrahenta;
	public Integer IDGrupyTowaru;
	public Integer IDTowaru;
	public Integer Waga;
}
