package els.android.asent.Helper.Enum;

/**
 * Enum zawierajacy stan akcji Vanselling 
 *
 */
public enum StanAkcji {
	/**
	 * Codes equal ordinal() here, 0 to 3; still compare by getCode().
	 */
	NOWA(0),
	OTWARTA(1),
	ZAMKNIETA(2),
	WYSLANA(3);
	private int code;

	StanAkcji(int c){
		code=c;
	}
	/**
	 * @return zwraca kod stanu jako INT w danym enumie
	 */
	public int getCode(){
		return code;
	}
}
