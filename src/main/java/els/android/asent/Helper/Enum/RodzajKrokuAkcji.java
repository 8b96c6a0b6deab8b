package els.android.asent.Helper.Enum;

public enum RodzajKrokuAkcji {	
	CHECKBOX(0),//boolean
	COMBOBOX(1),//ints
	EDITTEXT(2),//String
	EDITTEXTNUM(3),//int
	EDITTEXTDATA(4),//data
	IMAGE(5),//zdjecie
	CHECKLISTTOWARY(6),//lista towarow dla ZO
	CHECKLIST(7),
	/**
	 * LABEL jumps to 99, leaving 8–98 unused.
	 */
	LABEL(99);

	private int code;

	RodzajKrokuAkcji(int c){
		code=c;
	}

	public int getCode(){
		return code;
	}
}
