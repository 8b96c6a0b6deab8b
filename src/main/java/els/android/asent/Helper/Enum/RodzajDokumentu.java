/*
 * Maps each document kind constant to a fixed int code through getCode.
 */
package els.android.asent.Helper.Enum;

public enum RodzajDokumentu {
	SFV(101),
	PAR(103),
	DW(404),	
	DWD(429),
	KP(305),
	KOREKTAOPAKOWAN(151);

	private int code;

	RodzajDokumentu(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
