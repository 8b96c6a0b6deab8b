/*
 * Flat display row for a task, built on Slownik. The three getters cut the data string by fixed
 * positions, so they expect a YYYY-MM-DD prefix.
 */
package els.android.asent.Helper;

public class ZadanieLayout extends Slownik {
	
	public String data;
	public String opisprefzadania;
	public String opiswartosczadania;
	public int rodzajzadania;
	public String kontrahentSymbol;
	public String kontrahentNazwa;
	public String kontrahentMiastoUlica;
	public String kontrahentNRKlienta;
	public boolean kontrahentZlyPlatnik;
	public int idKontrahenta;
	public int stanzadania;
	public String guidnadrzednego;
	public boolean rozpoczete;
	public String rodzajsymbol;
	public int notatka;
	public int powodZamkniecia;
	public int lp;
	public String siec;
	public String kolor;
	public String guidzadania;
	public String opiszadania;

	public String getDzien() {
		// substring(8) takes everything from index 8 to the end. For a plain YYYY-MM-DD string
		// that is the two day digits, and anything appended after the date would be included too.
		return data.substring(8);
	}
	
	public String getMiesiac() {
		return data.substring(5, 7);
	}
	
	public String getRok() {
		return data.substring(0, 4);
	}
}
