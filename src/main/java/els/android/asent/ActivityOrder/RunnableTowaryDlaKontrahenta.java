/*
 * Runs off the UI thread to fit the shared product list to the selected customer and to the
 * document's warehouse, then sends message code 100 to the handler. It first reads the customer's
 * discount, the document's warehouse ID and the sort setting. It then makes several passes over
 * the list, each keyed by product ID: stock reductions, a reset of per-customer fields,
 * promotions, bonuses, favourites and payment-term prices. Products are edited in place, so each
 * pass builds on the one before it. A non-empty result is saved back as a new TowarList along with
 * the settings it read.
 */
package els.android.asent.ActivityOrder;

import android.os.Handler;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.KontrahentPromocjaTemp;
import els.android.asent.Helper.PHTerminPlatnosciWyliczenie;
import els.android.asent.Helper.Towar;
import els.android.asent.Helper.TowarList;
import els.android.asent.Helper.TowarRV;

import java.util.ArrayList;
import java.util.HashMap;

public class RunnableTowaryDlaKontrahenta implements Runnable {

	/**
	 * Receives the completion message once run finishes.
	 */
	Handler _hndlr;
	/**
	 * Document whose warehouse decides which stock reductions are applied.
	 */
	int _idDokumentu;

	public RunnableTowaryDlaKontrahenta(Handler hndlr, int idDokumentu) {
		_hndlr = hndlr;
		_idDokumentu = idDokumentu;
	}

	@Override
	public void run() {
		Debug.Debug("AZamowienie LadujTowaryTask doInBackground start", new String[] { Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME });

        // The list read from the shared properties singleton; the passes below change its elements
        // directly.
        ArrayList<TowarRV> towaryWszystkie = Wlasciwosci.Instance().getWszystkieTowary().towaryWszystkie;
        final double upustDoCeny = DataBase.Instance().getUpustKontrahenta(Wlasciwosci.Instance().getWybranyKontrahent().ID);
        // The warehouse ID is read as a wider number and narrowed to int here.
        final int idMagazynu = (int) DataBase.Instance().szczegolyDokumentu(_idDokumentu, true).idMagazynu;
        // Product sort setting, passed on unchanged to the rebuilt TowarList.
        final String sortowanie = DataBase.Instance().getPHKU(PHKU.SORTOWANIE_TOWAROW.getCode(), 0);

        Debug.Debug("AZamowienie getTowaryAkcja zmniejszenie", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        // Reductions for the selected sales rep and this warehouse, keyed by product ID.
        HashMap<Integer, Towar> zmniejszenia = DataBase.Instance().getZmniejszenieStanow(
                Wlasciwosci.Instance().getWybranyHandlowiecID(),
                idMagazynu,
                0);


        for(int i = 0; i < towaryWszystkie.size(); i++) {
            TowarRV temp = towaryWszystkie.get(i);
            // Only the three stock fields are copied; a product with no entry keeps the stock
            // values it already had.
            if(zmniejszenia.containsKey(temp.ID)) {
                try {
                    Towar zmniejszenie = zmniejszenia.get(temp.ID);
                    temp.Stanstanminusrez = zmniejszenie.Stanstanminusrez;
                    temp.Stan = zmniejszenie.Stan;
                    temp.StanMinusRez = zmniejszenie.StanMinusRez;
                    towaryWszystkie.set(i, temp);
                } catch(Exception wyjatek) {
                }
            }
        }

        Debug.Debug("AZamowienie getTowaryAkcja czyszczenie", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        // Must run before the promotion, bonus, favourite and price passes, which set fields only
        // for matching IDs. Without it, values from a previously selected customer would remain.
        for(int i = 0; i < towaryWszystkie.size(); i++) {
            TowarRV temp = towaryWszystkie.get(i);
            // By default the field shows the product's symbol; the promotion pass replaces it only
            // when the sales-rep setting below is enabled.
            temp.Wykorzystano = temp.getSymbol();
            temp.Promocja = 0;
            temp.PromocjaWartosc = "";
            temp.Bonus = 0;
            temp.HistoriaWskaznik = 0;
            // Prices fall back to the price-list values, which the payment-term pass may override
            // later.
            temp.CenaNetto = temp.CenaNettoCennika;
            temp.CenaBrutto = temp.CenaBruttoCennika;
            towaryWszystkie.set(i, temp);
        }

        Debug.Debug("AZamowienie getTowaryAkcja promocja wykorzystano", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        boolean isWykorzystano;
        try {
            // Any failure, such as a missing setting, a null value or a value of the wrong type,
            // ends in the catch and turns the option off; only a stored value of exactly 1 turns
            // it on.
            int wykorzystano = (int) DL_PHKU.Get_By_Numer(
                    PHKU.POKAZYWANIE_TOWARU_SYMBOL_WYKORZYSTANO.getCode(),
                    Wlasciwosci.Instance().getWybranyHandlowiecID(),
                    Integer.class);
            isWykorzystano = wykorzystano == 1;
        }
        catch(Exception wyjatek) {
            isWykorzystano = false;
        }

        HashMap<Integer, KontrahentPromocjaTemp> promocje = DataBase.Instance().getKontrahentPromocjaTemp(Wlasciwosci.Instance().getWybranyKontrahent().Promocje);
        Debug.Debug("AZamowienie getTowaryAkcja promocja wykorzystano pobrano dane: " + promocje.keySet().size(), new String[]{Debug.DEBUG_TAG_JAREKS_TIME});

        for(int i = 0; i < towaryWszystkie.size(); i++) {
            TowarRV temp = towaryWszystkie.get(i);
            try {
                // A product with an entry in the promotion map is flagged with Promocja = 1 and
                // given the promotion value; products with no entry keep the cleared values.
                if (promocje.containsKey(temp.ID)) {
                    KontrahentPromocjaTemp promocja = promocje.get(temp.ID);
                    if (isWykorzystano) {
                        temp.Wykorzystano = promocja.Wykorzystano;
                    }

                    temp.Promocja = 1;
                    temp.PromocjaWartosc = promocja.PromocjaWartosc;
                    towaryWszystkie.set(i, temp);
                }
            }
            catch (Exception e) { }

            // Progress log for long lists: it fires at i = 0, 3000, 6000 and so on.
            if (i % 3000 == 0) Debug.Debug("AZamowienie getTowaryAkcja promocja wykorzystano i=" + i, new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        }

        Debug.Debug("AZamowienie getTowaryAkcja bonus", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        // Read from the same promotion field as the map above, but only which product IDs are
        // present matters here.
        HashMap bonusy = DataBase.Instance().getKontrahentBonusTemp(Wlasciwosci.Instance().getWybranyKontrahent().Promocje);
        Debug.Debug("AZamowienie getTowaryAkcja bonus pobrano dane: "+bonusy.keySet().size(), new String[] {Debug.DEBUG_TAG_JAREKS_TIME});

        for(int i = 0; i < towaryWszystkie.size(); i++) {
            TowarRV temp = towaryWszystkie.get(i);
            try {
                if (bonusy.containsKey(temp.ID)) {
                    temp.Bonus = 1;
                    towaryWszystkie.set(i, temp);
                }
            }
            catch(Exception e) {
            }

            if (i % 3000 == 0) Debug.Debug("AZamowienie getTowaryAkcja bonus i=" + i, new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        }

        Debug.Debug("AZamowienie getTowaryAkcja ulubione", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        HashMap<Integer, Integer> ulubione = DataBase.Instance().getTowaryUlubione(Wlasciwosci.Instance().getWybranyKontrahent().ID);
        for(int i = 0; i < towaryWszystkie.size(); i++) {
            TowarRV temp = towaryWszystkie.get(i);
            if(ulubione.containsKey(temp.ID)) {
                try {
                    // Stores the favourites value as the history indicator; if the map holds a
                    // null value, unboxing it throws and the catch leaves the product with 0.
                    temp.HistoriaWskaznik = ulubione.get(temp.ID);
                    towaryWszystkie.set(i, temp);
                }
                catch(Exception e) { }
            }
        }

        Debug.Debug("AZamowienie getTowaryAkcja cena wyliczenie", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        HashMap<Integer, PHTerminPlatnosciWyliczenie> ceny = DataBase.Instance().getTowaryTerminPlatnosciWyliczenie(Wlasciwosci.Instance().getWybranyKontrahent().ID);
        // Prices are overwritten only for products found here; the rest keep the prices they were
        // loaded with.
        for(int i = 0; i < towaryWszystkie.size(); i++) {
            TowarRV temp = towaryWszystkie.get(i);
            try {
                if (ceny.containsKey(temp.ID)) {
                    PHTerminPlatnosciWyliczenie cena = ceny.get(temp.ID);
                    temp.CenaNetto = cena.CenaNetto;
                    temp.CenaBrutto = cena.CenaBrutto;
                    towaryWszystkie.set(i, temp);
                }
            }
            catch(Exception e) { }
        }

        Debug.Debug("AZamowienie getTowaryAkcja zmniejszenie ustalono", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});
        // An empty list leaves the stored list unchanged, but the handler still gets the
        // completion message below.
        if(towaryWszystkie.size() > 0) {
        	TowarList towarList = new TowarList();
        	towarList.towaryWszystkie = towaryWszystkie;
        	towarList.sortowanie = sortowanie;
        	towarList.upustDoCeny = upustDoCeny;
        	towarList.idMagazynu = idMagazynu;
        	// Marks the stored list as already holding the stock reductions.
        	towarList.zmniejszenia = true;
        	// The old list is reset before the new one is stored.
        	Wlasciwosci.Instance().resetWszystkieTowary();
            Wlasciwosci.Instance().setWszystkieTowary(towarList);
        }

        Debug.Debug("AZamowienie LadujTowaryTask doInBackground stop", new String[] { Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME });

		Debug.Debug("AZamowienie LadujTowaryTask onPostExecute", new String[] { Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME });

		try {
			// What = 100 is the code the receiving handler checks; any failure to send is ignored.
			_hndlr.sendMessage(_hndlr.obtainMessage(100));
		} catch (Exception wyjatek) {
		}
	}
}
