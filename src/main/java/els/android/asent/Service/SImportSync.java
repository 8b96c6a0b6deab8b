/*
 * Runs a polling timer that starts background synchronizations on a schedule. The schedule arrives
 * as an Intent extra or a broadcast, as a map from a period in seconds to a synchronization kind
 * plus a PH id. onStartRestart loads the map and arms timerRunnable, which checks every 6 s
 * whether any period, or the fixed 30 s export slot, has elapsed. When one has, it starts a
 * SynchronizacjaProgressThread and stops polling. Polling resumes only after an ARG1_SYNC_END
 * message reaches _progressHandler, which broadcasts the wake-up action back to this service's own
 * BroadcastListener.
 */
package els.android.asent.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.SynchronizacjaProgressThread;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SImportSync extends Service {

    /**
     * PH id passed to every SynchronizacjaProgressThread; the timer is armed only while it is
     * above zero.
     */
    private int _idPH = 0;
    /**
     * Maps a period in seconds (Integer key) to the synchronization kind code started when that
     * period elapses.
     */
    private HashMap _phku = new HashMap();
    /**
     * Keys of _phku in ascending order, so the timer can walk them from the longest period down.
     */
    private ArrayList<Integer> _phkuKeys = new ArrayList<Integer>();
    /**
     * Key under which the export slot's last start time is kept in _rodzajSyncCzas. The timer only
     * runs when every phku key is positive, so it cannot clash with a period key.
     */
    private Integer _eksport = Integer.MIN_VALUE;
    /**
     * Last start time in epoch milliseconds for each period key and for _eksport; elapsed seconds
     * are measured against these values.
     */
    private HashMap<Integer, Long> _rodzajSyncCzas = new HashMap<Integer, Long>();

    /**
     * Turns sync start and end messages into sleep and wake-up broadcasts, which BroadcastListener
     * uses to pause and resume the timer.
     */
    private Handler _progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.arg1 == MessageParam.ARG1_SYNC_START.getCode()) {
                Intent intent = new Intent(getString(R.string.ssyncActionSleep));
                SImportSync.this.sendBroadcast(intent);
            }
            else if(msg.arg1 == MessageParam.ARG1_SYNC_END.getCode()) {
                Intent intent = new Intent(getString(R.string.ssyncActionWakeUp));
                SImportSync.this.sendBroadcast(intent);
            }
        }
    };

    /**
     * Posts a message to _progressHandler with arg1 set to p, and with a "komunikat" string in its
     * data only when komunikat is non-null.
     */
    private void wyslijKomunikat(String komunikat, int p) {
        Message msg = _progressHandler.obtainMessage();
        if (komunikat != null) {
            Bundle bundle = new Bundle();
            bundle.putString("komunikat", komunikat);
            msg.setData(bundle);
        }
        msg.arg1 = p;
        _progressHandler.sendMessage(msg);
    }

    /**
     * Copies the collection into a new list and sorts it by natural order, leaving the input
     * untouched; for example {300, 60, 3600} gives [60, 300, 3600].
     */
    public static<T extends Comparable<? super T>> List<T> asSortedList(Collection<T> c) {
        List<T> list = new ArrayList<T>(c);
        java.util.Collections.sort(list);
        return list;
    }

    /**
     * START_REDELIVER_INTENT makes the system hand the last Intent back if the process is killed,
     * so the schedule is rebuilt from the same extras.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getBundleExtra("PHKU");
        int idPH = intent.getIntExtra("PHID", 0);
        onStartRestart(bundle, idPH);
        return START_REDELIVER_INTENT;
    }

    /**
     * Reloads the schedule and re-arms the timer. When bundle is null, minPhkuKey stays 0: the
     * previous map is kept, but the timer is only cancelled, not restarted.
     */
    private void onStartRestart(Bundle bundle, int idPH) {
        int minPhkuKey = 0;
        if (bundle != null) {
            HashMap phku = (HashMap) bundle.getSerializable("phku");
            ArrayList<Integer> phkuKeys = (ArrayList<Integer>)asSortedList(phku.keySet());
            minPhkuKey = (Integer) Collections.min(phku.keySet());
            _phku = phku;
            _phkuKeys = phkuKeys;
        }
        _idPH = idPH;

        // Cancels any pending tick before rearming, so a restart never leaves two ticks queued.
        if (timerHandler != null) timerHandler.removeCallbacks(timerRunnable);

        // With keys {60, 300} and idPH 5, minPhkuKey is 60, so the timer is armed; a zero or
        // negative key or id leaves it stopped.
        if (_idPH > 0 && minPhkuKey > 0) {
            if (timerHandler == null) timerHandler = new Handler();

            // Every period and the export slot start counting from the same moment, so nothing
            // fires until its full period has passed.
            long czas = System.currentTimeMillis();
            if (_phkuKeys.size() > 0) {
                _rodzajSyncCzas.clear();
            }
            for (Integer phkuKey : _phkuKeys) {
                _rodzajSyncCzas.put(phkuKey, czas);
            }
            _rodzajSyncCzas.put(_eksport, czas);
            debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, "_idPH: " + _idPH);
            debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, "minPhkuKey: " + minPhkuKey);
            // The first check runs 1 s after arming.
            timerHandler.postDelayed(timerRunnable, 1000);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean broadcastListenerIsRegistered = false;

    /**
     * Registers the receiver once per service instance; the flag keeps onDestroy from
     * unregistering a receiver that was never registered.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!broadcastListenerIsRegistered) {
            Debug.Debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, "registerReceiver start");
            broadcastListener = new BroadcastListener();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getString(R.string.ssyncActionPHKUChanged));
            filter.addAction(getString(R.string.ssyncActionSleep));
            filter.addAction(getString(R.string.ssyncActionWakeUp));
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps are not delivered to it.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(broadcastListener, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                registerReceiver(broadcastListener, filter);
            }
            broadcastListenerIsRegistered = true;
            Debug.Debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, "registerReceiver success");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastListenerIsRegistered) {
            unregisterReceiver(broadcastListener);
            broadcastListenerIsRegistered = false;
        }
    }

    protected class BroadcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            Debug.Debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, "onReceive intent.getAction(): " + intent.getAction());
            if(intent.getAction().equals(getString(R.string.ssyncActionSleep))) {
                if (timerHandler != null) {
                    timerHandler.removeCallbacks(timerRunnable);
                }
            }
            else if(intent.getAction().equals(getString(R.string.ssyncActionPHKUChanged))) {
                try {
                    Bundle bundle = intent.getBundleExtra("PHKU");
                    int idPH = intent.getIntExtra("PHID", 0);
                    // Errors from a malformed broadcast, such as a bundle without "phku", are
                    // logged here instead of propagating out of the receiver.
                    onStartRestart(bundle, idPH);
                } catch (Exception e) {
                    debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, String.format("%s", e.getMessage()));
                }
            }
            else if(intent.getAction().equals(getString(R.string.ssyncActionWakeUp))) {
                if (timerHandler != null) {
                    timerHandler.removeCallbacks(timerRunnable);
                    timerHandler.postDelayed(timerRunnable, 1000);
                }
            }
        }
    }

    private BroadcastListener broadcastListener = null;

    Handler timerHandler = null;
    /**
     * One polling tick. It starts at most one synchronization, and after starting one it does not
     * repost itself, waiting for the wake-up broadcast instead.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            boolean restart = false;
            try {
                // longest periods first; at most one synchronization is started per tick
                for(int key = _phkuKeys.size() - 1; key >= 0; key--) {
                    // Whole seconds since this period's last start; with key 300, a sync fires
                    // once more than 300 s have passed, so at 301 s.
                    int czas = (int)((System.currentTimeMillis() - _rodzajSyncCzas.get((Integer) _phkuKeys.get(key))) / 1000);
                    debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, String.format("%d wymagany okres: %d upłynęło: %d", _idPH, _phkuKeys.get(key), czas));
                    if (czas > ((Integer) _phkuKeys.get(key))) {
                        wyslijKomunikat(null, MessageParam.ARG1_SYNC_START.getCode());
                        // The start time is reset before the thread is launched, so the period is
                        // measured from the start of the synchronization, not from its end.
                        _rodzajSyncCzas.remove(_phkuKeys.get(key));
                        _rodzajSyncCzas.put(_phkuKeys.get(key), System.currentTimeMillis());
                        debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, "progressThread key: " + _phkuKeys.get(key));
                        int rodzajSynchronizacji = (int)(_phku.get((Integer) _phkuKeys.get(key)));
                        SynchronizacjaProgressThread progressThread = new SynchronizacjaProgressThread(getApplicationContext(), _progressHandler, DataBase.Instance(), _idPH, rodzajSynchronizacji, "", "", 0);
                        progressThread.start();
                        debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, "progressThread key: "+_phkuKeys.get(key)+" started!");
                        restart = true;
                        break;
                    }
                }
                // The export slot is checked only when no period fired on this tick.
                if (!restart) {
                    int czas = (int)((System.currentTimeMillis() - _rodzajSyncCzas.get(_eksport)) / 1000);
                    debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, String.format("%d wymagany okres EKSPORT: %d upłynęło: %d", _idPH, 30, czas));
                    // Export uses a fixed 30 s period and always starts the ZAMOWIENIA_KP_ANKIETY
                    // kind.
                    if (czas > 30) {
                        wyslijKomunikat(null, MessageParam.ARG1_SYNC_START.getCode());
                        _rodzajSyncCzas.remove(_eksport);
                        _rodzajSyncCzas.put(_eksport, System.currentTimeMillis());
                        debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, "progressThread key: " + _eksport);
                        int rodzajSynchronizacji = RodzajSynchronizacji.ZAMOWIENIA_KP_ANKIETY.getCode();
                        SynchronizacjaProgressThread progressThread = new SynchronizacjaProgressThread(getApplicationContext(), _progressHandler, DataBase.Instance(), _idPH, rodzajSynchronizacji, "", "", 0);
                        progressThread.start();
                        debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, "progressThread key: " + _eksport + " started!");
                        restart = true;
                    }
                    if (!restart) timerHandler.postDelayed(this, 6000);
                }
            }
            catch(Exception e) {
                debug(Debug.DEBUG_TAG_SERVICE_IMPORT_SYNC, String.format("%s", e.getMessage()));
                if (!restart) timerHandler.postDelayed(this, 6000);
            }
        }
    };

    /**
     * Logs at info level, prefixing msg with the current time to the millisecond.
     */
    private void debug(String debugNazwa, String msg) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        String createdLog = sdf.format(new Date());
        Log.i(debugNazwa, createdLog + " " + msg);
    }

}
