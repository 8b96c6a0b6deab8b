package els.android.asent.Helper;

import android.database.Cursor;

public class AkcjeZadania {

 	// jedna akcja ze wszystkich zadañ
	public String symbolZadania;
	public String dataZadania;    	    	
	public Cursor akcjeZadania;


}
