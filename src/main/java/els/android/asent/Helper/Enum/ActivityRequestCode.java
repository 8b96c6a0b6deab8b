/*
 * Pairs each activity request name with a fixed int, read back through getCode.
 */
package els.android.asent.Helper.Enum;

public enum ActivityRequestCode {	
	FILTRDAT_ACTIVITY_CODE(17),
	EDYCJA_ZAM_DO_SPR(100);

	private int code;

	ActivityRequestCode(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
