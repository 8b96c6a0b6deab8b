package els.android.asent.glowny;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoder for the tests (a phone asks a map service): Robolectric's own shadow answers only the
 * listener form of getFromLocationName; this one answers the blocking form the app calls, from the places a
 * test names.
 */
@Implements(Geocoder.class)
public class ShadowGeokoder {

	/** Address text → latitude, longitude. */
	static final HashMap<String, double[]> miejsca = new HashMap<String, double[]>();

	@Implementation
	protected List<Address> getFromLocationName(String nazwa, int ile) {
		List<Address> wynik = new ArrayList<Address>();
		double[] punkt = miejsca.get(nazwa);
		if (punkt != null) {
			Address a = new Address(Locale.getDefault());
			a.setLatitude(punkt[0]);
			a.setLongitude(punkt[1]);
			wynik.add(a);
		}
		return wynik;
	}
}
