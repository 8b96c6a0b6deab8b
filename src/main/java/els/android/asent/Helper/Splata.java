/*
 * Public-field record of one payment amount with its description and id.
 */
package els.android.asent.Helper;

public class Splata {

	public double splata;
    public String opis;
    public long id;
}
