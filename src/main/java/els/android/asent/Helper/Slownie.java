/*
 * Spells an amount in Polish words. The whole złoty are split into three-digit groups, starting
 * from the lowest. Each group is spelled by trojka and followed by its scale noun, in the
 * grammatical form chosen by forma. The grosze are then added as a two-digit fraction over 100.
 */
package els.android.asent.Helper;

/**
 * Kwota słownie do wydruków, np. 1234.56 -> "tysiąc dwieście trzydzieści cztery złote 56/100".
 */
public class Slownie {
	private static final String[] JEDNOSCI = { "", "jeden", "dwa", "trzy", "cztery", "pięć", "sześć", "siedem", "osiem", "dziewięć",
			"dziesięć", "jedenaście", "dwanaście", "trzynaście", "czternaście", "piętnaście", "szesnaście", "siedemnaście", "osiemnaście", "dziewiętnaście" };
	private static final String[] DZIESIATKI = { "", "", "dwadzieścia", "trzydzieści", "czterdzieści", "pięćdziesiąt", "sześćdziesiąt", "siedemdziesiąt", "osiemdziesiąt", "dziewięćdziesiąt" };
	private static final String[] SETKI = { "", "sto", "dwieście", "trzysta", "czterysta", "pięćset", "sześćset", "siedemset", "osiemset", "dziewięćset" };
	// formy: 1, 2-4, 5+ (i 12-14)
	private static final String[][] RZEDY = {
			{ "złoty", "złote", "złotych" },
			{ "tysiąc", "tysiące", "tysięcy" },
			{ "milion", "miliony", "milionów" },
			{ "miliard", "miliardy", "miliardów" } };

	public static String kwotaSlownie(double kwota) {
		// The absolute value is rounded to grosze first, so the sign is handled separately.
		// "minus" is written only when the rounded amount is non-zero, so -0.004 gives "zero
		// złotych 00/100".
		long grosze = Math.round(Math.abs(kwota) * 100);
		long zlote = grosze / 100;
		final long calosc = zlote;
		StringBuilder sb = new StringBuilder();
		if (kwota < 0 && grosze > 0)
			sb.append("minus ");

		if (zlote == 0) {
			sb.append("zero złotych");
		} else {
			StringBuilder slowa = new StringBuilder();
			for (int rzad = 0; zlote > 0 || rzad == 0; rzad++) {
				int trojka = (int) (zlote % 1000);
				zlote /= 1000;
				String tekst = "";
				if (trojka > 0 && rzad > 0) {
					// sam "tysiąc", "milion", bez "jeden"
					tekst = (trojka == 1 ? "" : trojka(trojka) + " ") + RZEDY[rzad][forma(trojka)];
				} else if (rzad > 0) {
					// Zero groups above the units are skipped, so 1000000 becomes "milion złotych"
					// with no empty thousand group.
					continue;
				} else {
					// "złoty" tylko dla kwoty 1, np. 1001 -> "tysiąc jeden złotych"
					tekst = (trojka > 0 ? trojka(trojka) + " " : "") + RZEDY[0][calosc == 1 || trojka != 1 ? forma(trojka) : 2];
				}
				// Groups are produced from lowest to highest, so each new one is prepended to the
				// text built so far.
				slowa.insert(0, slowa.length() > 0 ? tekst + " " : tekst);
			}
			sb.append(slowa.toString().trim());
		}
		sb.append(" ").append(String.format("%02d", grosze % 100)).append("/100");
		return sb.toString();
	}

	/** Liczba 1..999 słownie. */
	private static String trojka(int n) {
		StringBuilder sb = new StringBuilder(SETKI[n / 100]);
		int reszta = n % 100;
		if (reszta >= 20) {
			dopisz(sb, DZIESIATKI[reszta / 10]);
			dopisz(sb, JEDNOSCI[reszta % 10]);
		} else {
			dopisz(sb, JEDNOSCI[reszta]);
		}
		return sb.toString();
	}

	private static void dopisz(StringBuilder sb, String slowo) {
		if (slowo.length() == 0)
			return;
		if (sb.length() > 0)
			sb.append(" ");
		sb.append(slowo);
	}

	/** 0: jeden, 1: 2-4 (poza 12-14), 2: pozostałe. */
	private static int forma(int n) {
		if (n == 1)
			return 0;
		int d = n % 10, s = n % 100;
		// Example: 22 ends in 2 and lies outside 12-14, so it gets form 1 ("dwadzieścia dwa
		// złote"). 12 gets form 2 ("złotych").
		if (d >= 2 && d <= 4 && (s < 12 || s > 14))
			return 1;
		return 2;
	}
}
