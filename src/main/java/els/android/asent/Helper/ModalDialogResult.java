package els.android.asent.Helper;

import els.android.asent.Helper.Enum.WynikOkienka;

/**
 * Opakowanie wyniku dla okienka modalnego.
 *
 */
public class ModalDialogResult {
	/**
	 * Wynik okienka.
	 */
	public WynikOkienka	wynik 								= WynikOkienka.OK;
	/**
	 * Komunikat.
	 */
	public String		komunikat	      					= "";
	/**
	 * Adres e-mail.
	 */
	public String		emailAdres 							= "";
	/**
	 * Wynik wysylki maila.
	 */
	public WynikOkienka emailOkno		 					= WynikOkienka.OK;
	/**
	 * Wydruk KP.
	 */
	public WynikOkienka drukKP								= WynikOkienka.BLAD;
	/**
	 * Wydruk opakowania osobno.
	 */
	public WynikOkienka drukOpakowaniaOsobno					= WynikOkienka.BLAD;
	/**
	 * Ilosc przyjetych nieposortowanych butelek.
	 */
	public int przyjetoNieposortowaneButelki					= 0;
	/**
	 * Wynik uslugi transportowej.
	 */
	public WynikOkienka uslugaTransportowa = WynikOkienka.POMIN;
	/**
	 * Wynik rozliczenia palet.
	 */
	public WynikOkienka rozliczonoPalety	= WynikOkienka.OK;
}
