package els.android.asent.Helper;

/**
 * klasa przechowująca dane wybranego handlowca / vana (wiersz PHVan)
 */
public class Van {
	public int ID;
	public String Symbol;
	public String Imie;
	public String Nazwisko;
	public String Email;
	public int IDMagazynu;
	public int IDMagazynuBonusow;
	public int IDMagazynuVanSellera;
	public int IDCennikaCenaSrednia;
	public int IDKierowcy;
	/** Godzina przypomnienia, -1 wyłącza przypomnienia. */
	public int GodzinaPrzypominania;
	public String SymbolUrzPlatniczego;
	/** Rodzaj drukarki, kod z RodzajDrukarki. */
	public int Drukarka;
	/** Ciąg znaków '0'/'1', jeden znak na opcję (pozycje FLAGA_*). */
	public String Flagi;

	public static final int FLAGA_LOGOWANIE_POLOZENIA = 0;
	public static final int FLAGA_OBSLUGA_DRUKAREK = 1;
	public static final int FLAGA_BEZ_USTALANIA_TRASOWKI = 2;
	public static final int FLAGA_ZABLOKOWANA_PRACA = 3;
	public static final int FLAGA_AUTOMATYCZNA_REALIZACJA_SZABLONU = 4;
	public static final int FLAGA_OBSLUGA_WINDYKACJI = 5;
	public static final int FLAGA_LICZNIK_KP_Z_OT = 6;

	/**
	 * Czy na pozycji poz ciągu Flagi jest '1'. Znak spoza ciągu oznacza wyłączoną opcję.
	 */
	private boolean flaga(int poz) {
		return Flagi != null && Flagi.length() > poz && Flagi.charAt(poz) == '1';
	}

	public boolean logowaniePolozenia() {
		return flaga(FLAGA_LOGOWANIE_POLOZENIA);
	}

	public boolean obslugaDrukarek() {
		return flaga(FLAGA_OBSLUGA_DRUKAREK);
	}

	public boolean bezUstalaniaTrasowki() {
		return flaga(FLAGA_BEZ_USTALANIA_TRASOWKI);
	}

	public boolean zablokowanaPraca() {
		return flaga(FLAGA_ZABLOKOWANA_PRACA);
	}

	public boolean automatycznaRealizacjaSzablonu() {
		return flaga(FLAGA_AUTOMATYCZNA_REALIZACJA_SZABLONU);
	}

	public boolean obslugaWindykacji() {
		return flaga(FLAGA_OBSLUGA_WINDYKACJI);
	}

	/**
	 * Numer KP z licznika bez pytania użytkownika.
	 */
	public boolean licznikKPZOT() {
		return flaga(FLAGA_LICZNIK_KP_Z_OT);
	}

	/**
	 * Van seller to handlowiec z własnym magazynem sprzedaży z samochodu.
	 */
	public boolean vanSeller() {
		return IDMagazynuVanSellera > 0;
	}

	public int rodzajDrukarki() {
		return Drukarka;
	}

	/**
	 * Dane oddziału do nagłówka wydruków. PHVan ani inna tabela bazy nie przechowuje adresu
	 * oddziału, więc lista jest pusta.
	 */
	public Oddzial getOddzialDane() {
		return new Oddzial();
	}
}
