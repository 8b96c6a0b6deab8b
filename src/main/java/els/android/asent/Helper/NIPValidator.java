package els.android.asent.Helper;

/**
 * Sprawdzenie cyfry kontrolnej NIP (10 cyfr, wagi 6 5 7 2 3 4 5 6 7, suma modulo 11 równa
 * ostatniej cyfrze). Kreski i spacje w numerze są pomijane.
 */
public class NIPValidator {
	private static final int[] WAGI = { 6, 5, 7, 2, 3, 4, 5, 6, 7 };

	private String nip;

	public NIPValidator(String nip) {
		this.nip = nip.replaceAll("[- ]", "");
	}

	public boolean isValid() {
		if (!nip.matches("[0-9]{10}"))
			return false;
		int suma = 0;
		for (int i = 0; i < WAGI.length; i++)
			suma += WAGI[i] * (nip.charAt(i) - '0');
		int kontrolna = suma % 11;
		return kontrolna != 10 && kontrolna == nip.charAt(9) - '0';
	}
}
