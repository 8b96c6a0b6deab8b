/*
 * Assigns each export kind an int code read through getCode; NULL is -1 and the others run from 0
 * to 28.
 */
package els.android.asent.Helper.Enum;

/**
 * Wysylane zdarzenia w Vanselling
 *
 */
public enum RodzajEksportuDanych {
	NULL(-1),
	ZADANIA(0),
	AKCJE(1),
	ZAMOWIENIA(2),
	KP(3),
	KONTRAHENT(4),
	PODLICZNIK(5),
	ANKIETA(6),
	KONTAKT(7),
	DZIENPLAN(8),
	WIADOMOSC(9),
	/**
	 * Code 10 is skipped: LOKALIZACJA is 11, right after WIADOMOSC at 9.
	 */
	LOKALIZACJA(11),
	PLATNOSCKIEROWCY(12),
	NOTATKI(13),
	WIZYTARAPORT(14),
	USTAWIENIA(15),
	POWIADOMIENIE(16),
	STORNO_KP(17),
	DOKOPAKOWANIA(18),
	KONTRAHENTDNIZADAN(19),
	KONCESJA(20),
	ZDJECIE(21),
	TANKOWANIE(22),
	DOSTAWA(23),
	WYMIANA_OLEJU(24),
	MATPROMOROZLICZENIE(25),
	WYMIANA_ROZRZADU(26),
	STAN_TERMINALA(27),
	RAPORTSTANOW(28);

	private int code;
	RodzajEksportuDanych(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
