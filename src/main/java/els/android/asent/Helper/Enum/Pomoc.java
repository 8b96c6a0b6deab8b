/*
 * Ties each constant to a text identifier returned by getA, rather than to an int code.
 */
package els.android.asent.Helper.Enum;

/**
 * Identyfikator polaczenia w Pomocy zewnetrznej aplikacji
 */
public enum Pomoc {	
	AplikacjaAsent("TocAplikacjaAsent"),
	Logowanie("TocLogowanie"),
	UruchamianieAplikacji("TocUruchamianieAplikacji"),
	PlanPracy("TocPlanPracy"),
	WyborKontrahenta("TocWyborKontrahenta"),
	/**
	 * The string need not mirror the constant name: this one drops the Wydatek part.
	 */
	RaportKasowyWydatek("TocRaportKasowy"),
	/**
	 * Java allows the Polish letters in the name, while the string keeps to ASCII.
	 */
	ObsługaKontrahenta("TocObslugaKontrahenta"),
	NiezapłaconeDokumenty("TocNiezaplaconedk-b"),
	DaneKontrahenta("TocDaneKontrahenta"),
	Zadania("TocZadania"),
	Zamowienie("TocZamowienia"),
	Windykacja("TocWindykacja"),
	Sprzedaz("TocSprzedaz"),
	HistoriaDokumentow("TocHistoriaDok"),
	PanelWyjsciowy("TocPanelWyjsciowy"),
	Laczenie("TocLaczenie"),
	WynikiDnia("TocWynikiDnia"),
	Raporty("TocRaport"),
	Konfiguracja("TocKonfiguracja"),
	Wiadomosci("TocWiadomosci"),
	KoniecPracy("TocKoniecPracy");

	private String link;
    private Pomoc(String l){
		link=l;
}
    /**
     * Returns the identifier string that the constructor stored.
     */
    public String getA(){
		return link;
	}
}
