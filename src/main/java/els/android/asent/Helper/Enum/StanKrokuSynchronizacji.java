package els.android.asent.Helper.Enum;

import els.android.asent.R;

/**
 * Enum zawierajacy stany wykonywania kazdego kroku w procesie
 * synchronizacji
 *
 */
public enum StanKrokuSynchronizacji {
	ROZPOCZETE(0),
	ZAKONCZONE_BLAD(1),
	ZAKONCZONE_OK(2);
	private int code;

	StanKrokuSynchronizacji(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}

	/**
	 * @param i kod stanu kroku
	 * @return id koloru tla dla danego stanu
	 */
	public static int getBkg(int i){
		// ROZPOCZETE and any unknown code keep the jasnozolty default; only the two finished
		// states change it.
		int color=R.color.jasnozolty;
		if(i==ZAKONCZONE_OK.getCode())
			color=R.color.pastelowyZielony;
		else if(i==ZAKONCZONE_BLAD.getCode())
			color=R.color.pastelowyCzerwony;
		return color;
	}
	
}
