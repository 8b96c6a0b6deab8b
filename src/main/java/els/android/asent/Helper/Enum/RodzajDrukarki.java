/*
 * Maps three constants to the codes 0, 1 and 3; no constant takes 2.
 */
package els.android.asent.Helper.Enum;

public enum RodzajDrukarki {
	MF_8I(0),
	APEX3(1),
	TEXT_80MM(3);

	private int code;

	RodzajDrukarki(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
