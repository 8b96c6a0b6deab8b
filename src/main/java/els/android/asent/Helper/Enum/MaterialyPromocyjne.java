/*
 * Binds PRZEKAZANIE to 1 and ZWROT to 2, returned by getCode.
 */
package els.android.asent.Helper.Enum;

public enum MaterialyPromocyjne {
	PRZEKAZANIE(1),
	ZWROT(2);

	private int code;

	MaterialyPromocyjne(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
