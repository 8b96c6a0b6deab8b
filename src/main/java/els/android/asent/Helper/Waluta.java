package els.android.asent.Helper;

/**
 * klasa przechowująca walutę (PHWaluta) z jej kursem (PHPozTabeliKursowej)
 */
public class Waluta {
	public int ID;
	public String Skrot;
	public double Kurs;
}
