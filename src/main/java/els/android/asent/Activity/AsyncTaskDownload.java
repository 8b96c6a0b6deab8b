/*
 * Downloads a URL into an app-internal file on a background thread and reports the outcome to a
 * Handler. execute takes the Context, the URL string, the target file name and the Handler, in
 * that order. On failure a BLAD message is sent from the background thread. onPostExecute still
 * runs afterwards and sends the ZALADOWANO messages, so receivers tell the outcomes apart by arg1
 * and what.
 */
package els.android.asent.Activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/** Asynchroniczne pobieranie pliku z serwera. */
public class AsyncTaskDownload extends AsyncTask<Object, Void, Handler> {

    /** Przekazywanie komunikatu o zakończeniu zadania. */
    public static final int ZALADOWANO = 300;
    /** Przekazywanie komunikatu o wystąpieniu błędu. */
    public static final int BLAD = -300;

    /**
     * Set in doInBackground and read again in onPostExecute for the completion message.
     */
    private String _fileName = "";

    /** Przygotowanie danych przed rozpoczęciem. */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Pobiera plik z serwera.
     * @param params
     * @return
     */
    @Override
    protected Handler doInBackground(Object... params) {
        Context context = (Context) params[0];
        String url = (String) params[1];
        _fileName = (String) params[2];
        Handler handler = (Handler) params[3];

        // 4000 is only the starting capacity; the buffer grows, and the whole body stays in memory
        // until it is written.
        ByteArrayBuffer baf = new ByteArrayBuffer(4000);
        try {
            URL u = new URL(url);

            InputStream is = u.openConnection().getInputStream();
            try {
                BufferedInputStream bis = new BufferedInputStream(is);

                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                is.close();
            }

            // Below Android N the file is made world readable; from N on, MODE_WORLD_READABLE
            // throws, so MODE_PRIVATE is used.
            FileOutputStream fos = context.openFileOutput(_fileName, android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N ? Context.MODE_WORLD_READABLE : Context.MODE_PRIVATE);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            wyslijKomunikat(handler, _fileName + ": Problem z ładowaniem wersji! " + e.toString(), BLAD);
        }
        return handler;
    }

    /** Nic nie robi. */
    @Override
    protected void onProgressUpdate(Void... values) {}

    /**
     * Informuje o zakończeniu ładowania.
     *
     * @param h handler
     */
    @Override
    protected void onPostExecute(Handler h) {
        super.onPostExecute(h);

        Debug.Debug("AsyncTaskDownload onPostExecute", new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME});

        // Two messages follow. This one has what 0, arg1 ZALADOWANO and the file name under
        // "filename"; the next one has what ZALADOWANO and no data.
        wyslijKomunikat(h, _fileName, ZALADOWANO);

        try {
            h.sendMessage(h.obtainMessage(ZALADOWANO));
        } catch (Exception e) {
        }
    }

    /**
     * Wysyła komunikat o stanie obsługi asynchronicznej.
     *
     * @param handler handler
     * @param fileName nazwa pobieranego pliku
     * @param flaga flaga
     */
    private void wyslijKomunikat(Handler handler, String fileName, int flaga) {
        // obtainMessage leaves what at 0, so the state travels in arg1 and the file name in the
        // data Bundle.
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("filename", fileName);
        msg.setData(b);
        msg.arg1 = flaga;
        handler.sendMessage(msg);
    }
}
