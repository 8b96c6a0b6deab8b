/*
 * Holds durations in milliseconds as int values, which getMillis returns.
 */
package els.android.asent.Helper.Enum;

public enum Czas {
	DOBA(24 * 60 * 60 *1000),
	DWIE_GODZ(2 * 60 * 60 *1000),
	/**
	 * Two hours plus ten minutes: 7,200,000 + 600,000 = 7,800,000 ms.
	 */
	SYNCHRONIZACJA_CZASU(2 * 60 * 60 * 1000 + 10 * 60 * 1000);

	private int code;
	Czas(int code) { this.code=code;}
	public int getMillis(){
		return code;
	}
}
