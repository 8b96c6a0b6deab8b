/*
 * Assigns int codes to action kinds; most lie between 2000 and 2100, while NIEISTOTNY is -1 and
 * ANKIETA is 4.
 */
package els.android.asent.Helper.Enum;

/**
 * Rodzaj akcji planowanej w Vanselling
 */
public enum RodzajAkcji {	
	NIEISTOTNY(-1),
	ZAMOWIENIE(2000),
	WINDYKACJA(2001),
	SPRZEDAZ(2020),
	STANLICZNIKA(2100),
	ANKIETA(4),
	SPRZEDAZVAN(2030),
	ODBIOROPAKOWAN(2031),
	DOSTAWA(2032),
	ZLECENIEDOODBIORUOPAKOWAN(2040),
	OFERTA(2050);

	private int code;

	RodzajAkcji(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
