package els.android.asent.Helper.Enum;

/**
 * Strony aplikacji ze ktorych zostalo wywolane okno notatki
 */
public enum RodzajNotatka {
	KONTRAHENT(0),
	TOWAR(1);

	private int code;

	RodzajNotatka(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
	/**
	 * Returns null for any code other than 0 or 1; callers must check.
	 */
	public static RodzajNotatka fromInt(int i){
		for (RodzajNotatka n : RodzajNotatka.values()){
			if(n.getCode()==i)
				return n;
		}
		return null;
	}
}
