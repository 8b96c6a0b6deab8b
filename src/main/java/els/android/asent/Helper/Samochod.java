/*
 * Public-field vehicle record: registration ID and text, guid, mileage, and oil and timing-belt
 * change values.
 */
package els.android.asent.Helper;

public class Samochod {
	
	public int rejestracjaID;
	public String rejestracjaOpis;
	public String guid;
	public double przebieg;
	public int wymianaOleju;
	public int wymianaRozrzadu;
}
