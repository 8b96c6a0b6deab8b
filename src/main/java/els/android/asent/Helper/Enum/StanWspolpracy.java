/*
 * Gives five constants the consecutive int codes 80 to 84, read through getCode.
 */
package els.android.asent.Helper.Enum;

public enum StanWspolpracy {	
	TYLKO_GOTOWKA(80),
	SPRAWDZANA(81),
	WSTRZYMANA(82),
	ZABLOKOWANA(83),
	DOWOLNA(84);

	private int code;

	StanWspolpracy(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
