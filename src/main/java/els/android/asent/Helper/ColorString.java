/*
 * Pairs an int kolor value with a text string, both public mutable fields filled by the
 * constructor.
 */
package els.android.asent.Helper;

public class ColorString {

    public int kolor;

    public String text;

    public ColorString(int kolor, String text)
    {
        this.kolor = kolor;
        this.text = text;
    }
}
