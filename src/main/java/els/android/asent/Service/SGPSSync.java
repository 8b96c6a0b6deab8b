package els.android.asent.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.SynchronizacjaProgressThread;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.RodzajSynchronizacji;
import els.android.asent.R;

/**
 * Sends the recorded locations (PHLokalizacja, from SGPS) every extra "okres" minutes for the salesman in
 * extra PHID, by a LOKALIZACJA synchronisation. Like SImportSync it pauses on the sleep broadcast and
 * resumes on the wake-up one, and sends them itself around its own synchronisation, so the two never
 * run at once.
 */
public class SGPSSync extends Service {

	private int _idPH = 0;
	private int _okres = 10;
	private boolean _uspiony = false;
	private Handler _timerHandler = new Handler();

	private Runnable _timerRunnable = new Runnable() {
		@Override
		public void run() {
			if (!_uspiony && _idPH > 0) {
				Debug.Debug(Debug.DEBUG_TAG_LOCATION, "SGPSSync LOKALIZACJA PHID: " + _idPH);
				new SynchronizacjaProgressThread(getApplicationContext(), _progressHandler, DataBase.Instance(), _idPH,
						RodzajSynchronizacji.LOKALIZACJA.getCode(), "", "", 0).start();
			}
			_timerHandler.postDelayed(this, _okres * 60 * 1000L);
		}
	};

	private Handler _progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == MessageParam.ARG1_SYNC_START.getCode())
				sendBroadcast(new Intent(getString(R.string.ssyncActionSleep)));
			else if (msg.arg1 == MessageParam.ARG1_SYNC_END.getCode())
				sendBroadcast(new Intent(getString(R.string.ssyncActionWakeUp)));
		}
	};

	private BroadcastReceiver _broadcastListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(getString(R.string.ssyncActionSleep)))
				_uspiony = true;
			else if (intent.getAction().equals(getString(R.string.ssyncActionWakeUp)))
				_uspiony = false;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(getString(R.string.ssyncActionSleep));
		filter.addAction(getString(R.string.ssyncActionWakeUp));
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(_broadcastListener, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(_broadcastListener, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			_idPH = intent.getIntExtra("PHID", 0);
			_okres = intent.getIntExtra("okres", 10);
		}
		// started again by every start of AZadania: one timer only
		_timerHandler.removeCallbacks(_timerRunnable);
		_timerHandler.postDelayed(_timerRunnable, _okres * 60 * 1000L);
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		_timerHandler.removeCallbacks(_timerRunnable);
		unregisterReceiver(_broadcastListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
