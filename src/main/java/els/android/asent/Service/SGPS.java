package els.android.asent.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.PHLokalizacja;

import java.util.Date;

/**
 * Records the device's locations from GPS for the salesman in extra PHID: every reading (at most every
 * PHKU OKRES_ODCZYTU_LOKALIZACJI seconds and LOKALIZACJA_ODLEGLOSC metres, none less accurate than
 * LOKALIZACJA_DOKLADNOSC metres when that is set) becomes the best location in SharedPreferences
 * "AsentSharedPreferences" (read by Wlasciwosci.getBestLocation) and a PHLokalizacja row, which SGPSSync
 * sends.
 */
public class SGPS extends Service implements LocationListener {

	private int _idPH = 0;
	/** Readings less accurate than this many metres are skipped; 0 takes all. */
	private float _dokladnosc = 0;
	private LocationManager _locationManager = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)
			_idPH = intent.getIntExtra("PHID", 0);

		int okres = phku(PHKU.OKRES_ODCZYTU_LOKALIZACJI, 60);
		int odleglosc = phku(PHKU.LOKALIZACJA_ODLEGLOSC, 0);
		_dokladnosc = phku(PHKU.LOKALIZACJA_DOKLADNOSC, 0);

		_locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// started again by every start of AZadania: one listener only
			_locationManager.removeUpdates(this);
			_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, okres * 1000L, odleglosc, this);
			Debug.Debug(Debug.DEBUG_TAG_LOCATION, String.format("SGPS PHID: %d okres: %d s odleglosc: %d m", _idPH, okres, odleglosc));
		} catch (SecurityException e) {
			Debug.Debug(Debug.DEBUG_TAG_LOCATION, "SGPS brak uprawnienia: " + e.getMessage());
		}
		return START_REDELIVER_INTENT;
	}

	/** Setting of the salesman; the default when it is missing, not a number or not above 0. */
	private int phku(PHKU phku, int domyslna) {
		try {
			int wartosc = DL_PHKU.Get_By_Numer(phku.getCode(), _idPH, Integer.class, domyslna);
			return wartosc > 0 ? wartosc : domyslna;
		} catch (Exception e) {
			return domyslna;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (_dokladnosc > 0 && location.getAccuracy() > _dokladnosc)
			return;

		// types as Wlasciwosci.getBestLocation reads them
		SharedPreferences.Editor sp = getSharedPreferences(Wlasciwosci.SHAREDPREFERENCES, Context.MODE_PRIVATE).edit();
		sp.putFloat(Wlasciwosci.SHAREDPREFERENCES_BESTLOCATIONLatitude, (float) location.getLatitude());
		sp.putFloat(Wlasciwosci.SHAREDPREFERENCES_BESTLOCATIONLongitude, (float) location.getLongitude());
		sp.putFloat(Wlasciwosci.SHAREDPREFERENCES_BESTLOCATIONAccuracy, location.getAccuracy());
		sp.putLong(Wlasciwosci.SHAREDPREFERENCES_BESTLOCATIONTime, location.getTime());
		sp.putLong(Wlasciwosci.SHAREDPREFERENCES_BESTLOCATIONSpeed, (long) location.getSpeed());
		sp.putString(Wlasciwosci.SHAREDPREFERENCES_BESTLOCATIONProvider, location.getProvider());
		sp.commit();

		PHLokalizacja l = new PHLokalizacja();
		l.Szerokosc = location.getLatitude();
		l.Dlugosc = location.getLongitude();
		l.Dokladnosc = location.getAccuracy();
		l.Predkosc = location.getSpeed();
		l.ZrodloOdczytu = location.getProvider();
		l.CzasOdczytu = location.getTime();
		l.Utworzono = new Date();
		DataBase.Instance().dodajLokalizacje(l);
		Debug.Debug(Debug.DEBUG_TAG_LOCATION, String.format("SGPS %s;%s dokladnosc: %s", l.Dlugosc, l.Szerokosc, l.Dokladnosc));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_locationManager != null)
			_locationManager.removeUpdates(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
