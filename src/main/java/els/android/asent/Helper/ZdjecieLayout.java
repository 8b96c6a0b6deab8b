package els.android.asent.Helper;

/**
 * Slownik subtype with paired fields, suffixes 1 and 2, each holding an id, an icon, a Zdjecie and
 * two descriptions.
 */
public class ZdjecieLayout extends Slownik {

    public int ID1;
	public int ID2;
	public String Ikona1;
	public String Ikona2;
	public Zdjecie Zdjecie1;
	public Zdjecie Zdjecie2;
	public String Opis1_1;
	public String Opis1_2;
	public String Opis2_1;
	public String Opis2_2;
	
}
