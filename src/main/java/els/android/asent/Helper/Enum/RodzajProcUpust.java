package els.android.asent.Helper.Enum;

public enum RodzajProcUpust {
	UPUST(0),
	NARZUT(4);

	private int code;

	RodzajProcUpust(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
	/**
	 * @param i - wartosci
	 * @return UPUST dla 0, w przeciwnym razie NARZUT
	 */
	public static RodzajProcUpust setRodzajProcUpust(int i){
		RodzajProcUpust rpu = RodzajProcUpust.UPUST;
		// Any non-zero input, including negatives or 4, becomes NARZUT; only 0 gives UPUST.
		if(!(i == 0))
			rpu = RodzajProcUpust.NARZUT;
		return rpu;
	}

}
