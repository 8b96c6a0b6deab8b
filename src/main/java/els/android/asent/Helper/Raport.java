package els.android.asent.Helper;

/**
 * Report definition; display flags are read from single characters of _opcje.
 */
public class Raport {
	public int ID;
	public String Nazwa;
	public String ProceduraSQL;
	public String Opis;
	public String Layout;
	public String Ikona;
	public int IDNadrzednego;
	public int liczbaPodrzednych;
	private String _opcje;
	
	
	/**
	 * @param _opcje the _opcje to set
	 */
	public void setOpcje(String _opcje) {
		this._opcje = _opcje;
	}
	
	/** zwraca true jesli raport wymaga wyboru daty a false, jesli nie */
	public boolean wyborDaty(){

		if(_opcje == null || _opcje.length()<1)
			return true;
		
		return !_opcje.substring(0, 1).equals("1");
	}
	
	/** zwraca true jesli raport ma byc ukryty */
	public boolean ukryj(){

		if(_opcje == null || _opcje.length()<3)
			return false;
		
		return _opcje.substring(2, 3).equals("1");
	}
	
	/** zwraca true jesli dla raportu ma byc uzywany dynamiczny naglowek a false, jesli nie */
	public boolean dynamicznyNaglowek(){

		if(_opcje == null || _opcje.length()<5)
			return false;	
		
		return _opcje.substring(4, 5).equals("1");
	}	
	
}
