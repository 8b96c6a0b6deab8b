package els.android.asent.Helper.Enum;

/**
 * Kanal z ktorego zostal wygrenerowny dokument - argument sterujacy funkcjonalnoscia
 * wizyta lub telefon
 */
public enum KanalDok {
	/**
	 * Codes start at 1, so 0 matches no channel.
	 */
	WIZYTA(1),
	TELEFON(2);

	private int code;

	KanalDok(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
