package els.android.asent.Helper.Enum;

/**
 * Enum zawierajacy stany wykonywania wątka synchronizacji
 *
 */
public enum StanWatkaSynchronizacji {
	UTWORZONY(0),
	/**
	 * ROZPOCZĘTY contains a non-ASCII letter; valueOf() needs it spelled exactly.
	 */
	ROZPOCZĘTY(1),
	ZAKONCZONY(2);

	private int code;

	StanWatkaSynchronizacji(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
