package els.android.asent.Helper.Enum;

/**
 * Rodzaj paliwa w wymianie rozrzadu lub oleju.
 *
 */
public enum RodzajPaliwa {
    DIESEL(1200),
    BENZYNA(1201),
    GAZ(1202);
    
    private int code;
    
    RodzajPaliwa(int c){
	code=c;
    }
    
    public int getCode(){
	return code;
    }
    /**
     * @param i - wartosci
     * @return Enum z danym kodem
     */
    public static RodzajPaliwa fromInt(int i){
	for(RodzajPaliwa r : RodzajPaliwa.values()){
	    if(r.getCode() == i)
		return r;
	}
	// Unknown codes yield null, e.g. fromInt(0).
	return null;
    } 
    
    /**
     * Names come in declaration order, so s[i] matches values()[i].
     */
    public static String[] names(){
	RodzajPaliwa[] e = RodzajPaliwa.values();
	String[] s = new String[e.length];
	
	for(int i = 0 ; i < e.length ; i++){
	    s[i] = e[i].name();
	}
	
	return s;
    }
}
