package els.android.asent.Helper.Enum;

import els.android.asent.R;

/**
 * Rodzaj zadania w planie pracy
 */
public enum RodzajZadania {
	WIZYTA(1000),
	RAPORT_KASOWY(1001),
	POCZATEK_PRACY(1002),
	KONIEC_PRACY(1003),
	WYDATEK(1004),
	POCZATEK_KONIEC_PRACY_EDYCJA(1005),
	TANKOWANIE(1007),
	WYMIANA_OLEJU(1008),
	WYMIANA_ROZRZADU(1009),
	ANKIETA_SZYBKA(1010);

	private int code;

	RodzajZadania(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
/**
 * Metoda zwracajaca id ikony do widoku kafelka zadan
 * @param 	i
 * @return 	int ktory jest id ikony
 */
public static int getIcon(int i){
	// Any unlisted code, including 1000 and 1005, keeps this WIZYTA icon.
	int ikona=R.drawable.ic_action_wizyta;
	// Compares raw ints rather than constants, so a code changed above must be changed here too.
	if (i==1001)
		ikona=R.drawable.ic_action_raport_kasowy;
	else if (i==1002)
		ikona=R.drawable.ic_action_poczatek_pracy; 
	else if (i==1003)
		ikona=R.drawable.ic_action_koniec_pracy;
	else if (i==1004)
		ikona=R.drawable.ic_action_wydatek;
	else if (i==1007)
		ikona=R.drawable.ic_action_tankowanie;
	else if (i==1008)
		ikona=R.drawable.ic_action_wymiana_oleju;
	else if (i==1009)
		ikona=R.drawable.ic_action_konfiguracja_ustawien_aktywny;
	else if (i==1010)
		ikona=R.drawable.ic_action_wiadomosc;
	return ikona;
}
/**
 * Metoda zwracajaca id ikony do widoku kafelka zadan
 * @param 	i
 * @return 	int ktory jest id ikony lub -1 gdy brak ikony
 */
public static int getIcon2(int i){
	// Gives -1 for 1001–1004 and 1007; every other code, unknown ones included, gets
	// uklad_folderow.
	int vanSelling=R.drawable.uklad_folderow;
	if(i==1001||i==1002||i==1003||i==1004||i==1007)
		vanSelling=-1;
	return vanSelling;
}

}
