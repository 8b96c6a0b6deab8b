package els.android.asent.Helper;

/**
 * klasa przechowująca wiersz listy towarów (pamięć podręczna TowarList i listy zamawiania).
 * Obiekty są zmieniane w miejscu przy dopasowaniu listy do kontrahenta.
 */
public class TowarRV {
	public int ID;
	public String Symbol;
	public String Nazwa;
	/** Tekst kolumny symbolu: symbol towaru albo wykorzystanie promocji. */
	public String Wykorzystano;

	public double Stan;
	public double StanMinusRez;
	/** Stan do pokazania na liście (tekst). */
	public String Stanstanminusrez;
	public double WDrodze;

	public double CenaNetto;
	public double CenaBrutto;
	/** Ceny z wczytania listy, zanim je zastąpią ceny kontrahenta. */
	public double CenaNettoCennika;
	public double CenaBruttoCennika;
	public double CenaMinimalna;
	public int CenaMinZamiastCenaPromo;
	public double WartoscStawkiVat;

	public int Bonus;
	public int Promocja;
	public String PromocjaWartosc;
	public int HistoriaWskaznik;
	public int Nowosc;
	public int Wyprzedaz;
	public int Wyroznienie;
	public int Flagi;
	public String Targety;

	/** Liście drzew grup towarowych (PHLas.ID), do których należy towar. */
	public int ProducentLisc;
	public int AsortymentLisc;
	public int TerminPlatnosciLisc;
	public int UpustLisc;

	/** Kolumny wyszukiwania z PHTowar (bez polskich znaków). */
	public String SzukajPoSymbol;
	public String SzukajPoNazwa;
	public String SzukajPoSymbolNazwa;

	public int getID() {
		return ID;
	}

	public String getSymbol() {
		return Symbol;
	}
}
