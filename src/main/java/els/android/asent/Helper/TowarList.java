package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

/**
 * Pamięć podręczna wszystkich towarów (wiersze TowarRV) trzymana w Wlasciwosci, z której lista
 * zamawiania jest filtrowana w pamięci, bez zapytań o same towary.
 */
public class TowarList {
	public ArrayList<TowarRV> towaryWszystkie;
	/** true, gdy lista jest już dopasowana do kontrahenta (stany, promocje, bonusy, ceny). */
	public boolean zmniejszenia;
	/** "0" po nazwie, "1" po symbolu (jak PHKU SORTOWANIE_TOWAROW). */
	public String sortowanie;
	/** Ustawiane przy zmianie sortowania: ograniczFraza sortuje wtedy listę od nowa. */
	public boolean sortowanieZmieniono;
	public int idMagazynu;
	public double upustDoCeny;

	/**
	 * Zwraca towary spełniające filtr, w kolejności listy.
	 * @param filtr tekst szukania; fraza: każde słowo w dowolnym miejscu symbolu lub nazwy, inaczej
	 *              nazwa lub symbol zaczyna się od całego tekstu
	 * @param grupaFiltr R.string.zamowienieTowar_filtr* (wszystko, promocja, bonus, target)
	 * @param idDrzewa -2 wszystko, -3 promocja (idLiscia = promocja), -4 ulubione (idLiscia = dokument),
	 *                 -44 ulubione bez zamówionych na dokumencie idLiscia, -5 nowość, -6 wyprzedaż,
	 *                 -7 target (idLiscia = pozycja targetu), inne: drzewo grup (idLiscia = liść PHLas)
	 * @param promocje promocje kontrahenta (Kontrahent.Promocje)
	 * @param tylkoNaStanie tylko towary ze stanem większym od zera
	 */
	public ArrayList<TowarRV> ograniczFraza(String filtr, int grupaFiltr, int idDrzewa, int idLiscia, String promocje, boolean fraza, boolean tylkoNaStanie) {
		if (sortowanieZmieniono) {
			final boolean poSymbolu = "1".equals(sortowanie);
			final Collator collator = Collator.getInstance(new Locale("pl", "PL"));
			Collections.sort(towaryWszystkie, new Comparator<TowarRV>() {
				@Override
				public int compare(TowarRV t1, TowarRV t2) {
					return poSymbolu ? collator.compare(t1.Symbol, t2.Symbol) : collator.compare(t1.Nazwa, t2.Nazwa);
				}
			});
			sortowanieZmieniono = false;
		}

		String szukaj = "";
		String[] slowa = new String[0];
		if (filtr.trim().length() > 0) {
			szukaj = Tools.usunPolskieZnaki(filtr).toLowerCase();
			slowa = szukaj.trim().split("\\s+");
		}

		HashMap<Integer, KontrahentPromocjaTemp> promocjeTowarow = null;
		HashMap<Integer, Integer> ulubione = null;
		HashMap<Integer, Double> naDokumencie = null;
		if (idDrzewa == -3)
			promocjeTowarow = DataBase.Instance().getKontrahentPromocjaTemp(promocje);
		if (idDrzewa == -4 || idDrzewa == -44)
			ulubione = DataBase.Instance().getTowaryUlubione(Wlasciwosci.Instance().getWybranyKontrahent().ID);
		if (idDrzewa == -44)
			naDokumencie = DataBase.Instance().getTowaryNaDok(idLiscia);

		ArrayList<TowarRV> wynik = new ArrayList<TowarRV>();
		for (TowarRV t : towaryWszystkie) {
			if (tylkoNaStanie && t.Stan <= 0)
				continue;

			if (szukaj.length() > 0) {
				boolean pasuje = true;
				if (fraza) {
					String symbolNazwa = t.SzukajPoSymbolNazwa.toLowerCase();
					for (String slowo : slowa)
						pasuje &= symbolNazwa.contains(slowo);
				} else {
					pasuje = t.SzukajPoNazwa.toLowerCase().startsWith(szukaj) || t.SzukajPoSymbol.toLowerCase().startsWith(szukaj);
				}
				if (!pasuje)
					continue;
			}

			if (grupaFiltr == R.string.zamowienieTowar_filtrPromocjaPromocja && t.Promocja != 1)
				continue;
			if (grupaFiltr == R.string.zamowienieTowar_filtrPromocjaBonus && t.Bonus != 1)
				continue;
			if (grupaFiltr == R.string.zamowienieTowar_filtrTarget && t.Targety.trim().length() == 0)
				continue;

			boolean wDrzewie;
			switch (idDrzewa) {
				case -2:
					wDrzewie = true;
					break;
				case -3:
					wDrzewie = promocjeTowarow.containsKey(t.ID) && promocjeTowarow.get(t.ID).IDPromocji == idLiscia;
					break;
				case -4:
					wDrzewie = ulubione.containsKey(t.ID);
					break;
				case -44:
					wDrzewie = ulubione.containsKey(t.ID) && !naDokumencie.containsKey(t.ID);
					break;
				case -5:
					wDrzewie = t.Nowosc > 0;
					break;
				case -6:
					wDrzewie = t.Wyprzedaz > 0;
					break;
				case -7:
					wDrzewie = Arrays.asList(t.Targety.split("\\D+")).contains("" + idLiscia);
					break;
				default:
					wDrzewie = t.ProducentLisc == idLiscia || t.AsortymentLisc == idLiscia
							|| t.TerminPlatnosciLisc == idLiscia || t.UpustLisc == idLiscia;
					break;
			}
			if (wDrzewie)
				wynik.add(t);
		}
		return wynik;
	}
}
