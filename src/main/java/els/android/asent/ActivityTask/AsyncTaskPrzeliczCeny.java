/*
 * Runs the payment-terms lookup for the selected contractor on a background thread, then sends a
 * PRZELICZONO message to the Handler passed as the first execute argument. Any exception from the
 * lookup is swallowed, so the message is sent whether or not the lookup succeeded.
 */
package els.android.asent.ActivityTask;

import android.os.AsyncTask;
import android.os.Handler;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHTerminPlatnosci;
import els.android.asent.Helper.Kontrahent;

public class AsyncTaskPrzeliczCeny extends AsyncTask<Handler, Integer, Handler>
{
  /**
   * The message "what" code sent on completion, which receivers compare against.
   */
  public static int PRZELICZONO = 100;

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();

    Debug.Debug("AsyncTaskPrzeliczCeny onPreExecute", Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME);
  }

  @Override
  protected Handler doInBackground(Handler... params)
  {
    Debug.Debug("AsyncTaskPrzeliczCeny doInBackground start", Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME);
    try
    {
      Kontrahent kontrahent = Wlasciwosci.Instance().getWybranyKontrahent();

      DL_PHTerminPlatnosci.Instance().getPHTerminPlatnosci(kontrahent);
    }
    catch (Exception ignored)
    {
    }

    Debug.Debug("AsyncTaskPrzeliczCeny doInBackground stop", Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME);
    // Hands the first handler through to onPostExecute, so execute needs at least one Handler
    // argument.
    return params[0];
  }

  @Override
  protected void onProgressUpdate(Integer... progress)
  {
  }

  @Override
  protected void onPostExecute(Handler Zaladowano)
  {
    super.onPostExecute(Zaladowano);
    Debug.Debug("AsyncTaskPrzeliczCeny onPostExecute", Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME);
    try
    {
      // Runs on the calling thread's looper side; a failure while sending is ignored.
      Zaladowano.sendMessage(Zaladowano.obtainMessage(PRZELICZONO));
    }
    catch (Exception ignored)
    {
    }
  }
}
