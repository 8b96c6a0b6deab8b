/*
 * Holds a field name with a payment amount and number; only the name is set on construction.
 */
package els.android.asent.Adapter;

public class PlatnoscSplataDaneAdapter {
    public String nazwaPola;
    public double splata;
    public String numer;

    public PlatnoscSplataDaneAdapter(String nazwaPola) {
        this.nazwaPola = nazwaPola;
    }
}
