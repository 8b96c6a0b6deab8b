/*
 * Plain holder of an ID, symbol, document type, kind and visibility flag, all nullable.
 */
package els.android.asent.Helper;

public class PHTypyDokumentowKontrahenta {
	public Integer ID;
	public String Symbol;
	public Integer TypDokumentu;
	public Integer Rodzaj;
	public Integer WidocznyWAsent;
}
