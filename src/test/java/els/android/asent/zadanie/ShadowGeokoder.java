package els.android.asent.zadanie;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's geocoder for the tests: answers a name lookup at once with the addresses set here (none: not found). */
@Implements(Geocoder.class)
public class ShadowGeokoder {

	static List<Address> adresy = new ArrayList<Address>();

	@Implementation
	protected List<Address> getFromLocationName(String nazwa, int ile) {
		return adresy;
	}
}
