/*
 * Loads every towar for the selected handlowiec in the background and stores them in Wlasciwosci
 * as a TowarList. doInBackground reads the sorting setting with getPHKU and passes it to
 * getTowaryAkcja. It wraps a non-empty result together with the settings used and calls
 * setWszystkieTowary. onPostExecute then sends what ZALADOWANO to the Handler given to execute.
 */
package els.android.asent.Activity;

import android.os.AsyncTask;
import android.os.Handler;

import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.TowarList;
import els.android.asent.Helper.TowarRV;

import java.util.ArrayList;

/**
 * Asynchroniczne ładowanie wszystkich towarów do listy dostępnej w Wlasciwosci.
 */
public class AsyncTaskLadujTowary extends AsyncTask<Handler, Integer, Handler> {

    /**
     * The what value of the completion message.
     */
    public static int ZALADOWANO = 100;

    /**
     * Kod przed wykonaniem.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Debug.Debug("AsyncTaskLadujTowary onPreExecute", new String[]{ Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME });
    }

    @Override
    protected Handler doInBackground(Handler... values) {
        Debug.Debug("AsyncTaskLadujTowary doInBackground start", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME});

        String phku = DataBase.Instance().getPHKU(PHKU.SORTOWANIE_TOWAROW.getCode(), 0);
        Debug.Debug("AsyncTaskLadujTowary getTowaryAkcja start", new String[] { Debug.DEBUG_TAG_JAREKS_TIME });
        ArrayList<TowarRV> towaryWszystkie = DataBase.Instance().getTowaryAkcja(Wlasciwosci.Instance().getWybranyHandlowiecID(), -2, 0, false, 0.0, 0, phku);
        Debug.Debug("AsyncTaskLadujTowary getTowaryAkcja stop", new String[]{Debug.DEBUG_TAG_JAREKS_TIME});

        // Stays null when the query returns no rows, so Wlasciwosci then holds null rather than an
        // empty list.
        TowarList out = null;
        if (towaryWszystkie.size() > 0) {
            out = new TowarList();
            out.towaryWszystkie = towaryWszystkie;

            out.sortowanie = phku;
            out.upustDoCeny = 0.0;
            out.idMagazynu = 0;
            out.zmniejszenia = false;
        }

        Wlasciwosci.Instance().setWszystkieTowary(out);

        Debug.Debug("AsyncTaskLadujTowary doInBackground stop", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME});

        // Only the first Handler passed to execute is used; it is handed on to onPostExecute.
        return values[0];
    }

    /** Nic nie robi. */
    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    /**
     * Informuje o zakończeniu czytania z bazy towarów.
     * @param h
     */
    @Override
    protected void onPostExecute(Handler h) {
        super.onPostExecute(h);

        Debug.Debug("AsyncTaskLadujTowary onPostExecute", new String[]{ Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME });

        try {
            // Exceptions from sending, such as a null handler, are ignored.
            h.sendMessage(h.obtainMessage(ZALADOWANO));
        } catch (Exception e) {
        }
    }
}
