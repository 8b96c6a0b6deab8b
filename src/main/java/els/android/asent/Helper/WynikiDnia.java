/*
 * Public-field holder for one day's figures: three int counts, a Date and several double totals;
 * it has no methods, so callers fill and read the fields directly.
 */
package els.android.asent.Helper;

import java.util.Date;

public class WynikiDnia {
	public int liczbaWizyt;
	public int liczbaSprzedazy;
	public int liczbaZamowien;
	public double wartoscKP;
	public double wartoscSprzedazyNetto;
	public double wartoscSprzedazyBrutto;
	public double wartoscZamowienNetto;
	public double wartoscZamowienBrutto;
	public Date dzien;
	public double rentownoscNettoZamowien;
	public double wagaZamowienVan;
	public double wagaZamowienOddzial;
	public double zebraneSrodki;
}
