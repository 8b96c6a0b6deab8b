/*
 * Plain holder of two doubles, cenaBrutto and cenaNetto, with no methods.
 */
package els.android.asent.Helper;

public class Cena
{
    public double cenaBrutto;    
    public double cenaNetto;

}
