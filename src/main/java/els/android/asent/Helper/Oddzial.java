/*
 * Stores branch data as a list of strings, copied from an array in its original order.
 */
package els.android.asent.Helper;

import java.util.ArrayList;

public class Oddzial {
	public Oddzial(String[] _oddzialDane) {
		arrayToProp(_oddzialDane);
	}

	public Oddzial() {
	}

	public ArrayList<String> oddzialDane = new ArrayList<String>();

	private void arrayToProp(String[] _oddzialDane) {
		for (String dane : _oddzialDane) {
			this.oddzialDane.add(dane);
		}
	}
}
