package els.android.asent.Helper;

/**
 * Oplata transportowa, nalicza sie od progu do progu.
 */
public class OplataTransportowa {
	/**
	 * Nothing here enforces that ProgOd does not exceed ProgDo.
	 */
	public int ID;
	/**
	 * Cena.
	 * */
	public double Cena;
	/**
	 * Ilosc od.
	 * */
	public double ProgOd;
	/**
	 * Ilosc do.
	 * */
	public double ProgDo;
	/**
	 * ID uslugi transportowej.
	 */
	public int IDUslugi;
}
