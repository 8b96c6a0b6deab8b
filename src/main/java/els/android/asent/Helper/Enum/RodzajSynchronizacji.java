package els.android.asent.Helper.Enum;

/**
 * Rodzaj Synchronizacji wywolanej przez Watek.
 *
 */
public enum RodzajSynchronizacji {
	/**
	 * RESET is the only negative code.
	 */
	RESET(-1),                      //SYNCHRONIZACJA RESETUJACA
	ZWYKLA(1),                      //SYNCHRONIZACJA ZWYKLA
	ZAMOWIENIE(1001),               //SYNCHRONIZACJA ZAMOWIENIA
	ZAMOWIENIA(1002),               //SYNCHRONIZACJA ZAMOWIEN
	KP(1003),                       //SYNCHRONIZACJA KP
	ZAMOWIENIA_KP_ANKIETY(1005),    //SYNCHRONIZACJA ZAMOWIEN,KP i ANKIET
	/**
	 * Several codes equal 1000 plus the matching RodzajEksportuDanych code, e.g. KP 1003 and 3,
	 * STORNO_KP 1017 and 17.
	 */
	LOKALIZACJA(1011),
	STORNO_KP(1017),
	POBRANIERAPORTU(1100),
	CENY(1200),                     //SYNCHRONIZACJA CEN
	STANY(1201),                     //SYNCHRONIZACJA STANÓW
	TOWARY(1202);                    //SYNCHRONIZACJA TOWARÓW

	private int code;

	RodzajSynchronizacji(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
