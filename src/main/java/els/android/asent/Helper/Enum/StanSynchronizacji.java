/*
 * Four states with the codes 0, 1, 100 and 200, read through getCode.
 */
package els.android.asent.Helper.Enum;

public enum StanSynchronizacji {
	UTWORZONE_W_OT(0),
	WYSLANE_Z_OT(1),
	ZMODYFIKOWANE(100),
	ZSYNCHRONIZOWANE(200);
	private int code;
	private StanSynchronizacji(int c){
		code=c;
	}
	
	public int getCode(){
		return code;
	}
	
}
