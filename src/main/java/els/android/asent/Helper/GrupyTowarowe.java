package els.android.asent.Helper;

/**
 * klasa przechowująca podstawowe informacje o grupie
 */
public class GrupyTowarowe {	

	public int IkonaAktywna;
	public int IkonaPasywna;
	public int ID;
	public int LP;
	public String Nazwa;
	public String Symbol;
	public int Rodzaj;
}
