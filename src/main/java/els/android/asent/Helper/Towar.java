package els.android.asent.Helper;

import java.util.ArrayList;

/**
 * klasa przechowująca szczegóły towaru (wiersz PHTowar z ceną, stanem i promocją wyliczonymi dla
 * cennika i magazynu, o które pytano)
 */
public class Towar {
	public int ID;
	public String Symbol;
	public String Nazwa;
	public String JM;
	public String KodKreskowy;
	public String Producent;
	public int ProducentLisc;
	public String Asortyment;
	public String OpZbiorcze;
	public String OpZbiorczeDomyslny;
	public String Uwagi;
	public String Specyfikacja;
	public String Targety;
	public String PromocjaOpis;
	public String PromocjaOpisDodatkowy;

	public int IloscCalkowita;
	public int ZbiorczaIloscCalkowita;
	public int Bonus;
	public int Promocja;
	public int Nowosc;
	public int Wyprzedaz;
	public int CenaUrzedowa;
	public int UpustDW;
	public int Flagi;
	public int IDPlatformy;

	public double CenaNetto;
	public double CenaBrutto;
	public double CenaDetalicznaNetto;
	public double CenaDetalicznaBrutto;
	public double CenaMinimalna;
	public double CenaMaksymalna;
	public double CenaRentownosc;
	public double CenaSprzedazy;
	public double SredniaCena;
	public double UpustPromocjaDodatkowy;
	public double WartoscStawkiVat;
	public double Przelicznik;
	public double PrzelicznikWaga;
	public double JednostkaSprzedazy;
	public double WagaBrutto;

	public double IloscDostepna;
	public double IloscDostepnaMinusRezeracje;
	public double Stan;
	public double StanMinusRez;
	public String Stanstanminusrez;

	/**
	 * Składniki zestawu (PHZestaw): ID, Symbol i Nazwa składnika, Wartosc = ilość w zestawie.
	 * null, gdy towar nie jest zestawem.
	 */
	public ArrayList<Slownik> Skladniki;

	public int getID() {
		return ID;
	}

	public String getSymbol() {
		return Symbol;
	}

	public String getNazwa() {
		return Nazwa;
	}

	/**
	 * Składniki jako wiersze listy, np. "ABC123 Woda 0,5l x 6,00".
	 */
	public String[] skladnikiToString() {
		String[] wynik = new String[Skladniki.size()];
		for (int i = 0; i < Skladniki.size(); i++) {
			Slownik s = Skladniki.get(i);
			wynik[i] = s.Symbol + " " + s.Nazwa + " x " + Tools.formatDecimal3(s.Wartosc);
		}
		return wynik;
	}
}
