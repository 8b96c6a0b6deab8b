/*
 * A Slownik subtype whose string form is just its inherited Symbol field.
 */
package els.android.asent.Helper;

public class DefinicjaMagazynu extends Slownik{
	
@Override
public String toString() {
	return Symbol;
}
}
