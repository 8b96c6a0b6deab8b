package els.android.asent.Helper.Enum;

/**
 * Codes run 0–4 in declaration order, yet compare getCode(), since inserting a constant shifts
 * ordinal() but not codes.
 */
public enum PochodzenieDok {
	DOKUMENT_DO_ZADANIA(0),			//Kontrahent wystawia dokument MM, RW, WZ, z polecenia Przełożonego.
	ZAMOWIENIE_DO_SPRAWDZENIA(1),	//Kontrahent wystawia dokument zamówienia, którego podstawą jest dokument ZP wystawiony przez Przełożonego - do sprawdzenia.
	DOKUMENT_WCHODZACY(2),			//Kontrahent wystawia dok. WZ sprzedaż towaru w sklepie Kontrahenta
	DOKUMENT_WCHODZACY_DO_SPRAWDZENIA(3),//Kontrahent sprawdza dokument wystawiony przez Dystrybutora
	DOKUMENT_OPAKOWANIA(4);//Dokument opakowań RW/PW
	private int code;

	PochodzenieDok(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
