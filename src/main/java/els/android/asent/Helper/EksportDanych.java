/*
 * Plain result holder: a RodzajEksportuDanych kind, an error flag and a description string.
 */
package els.android.asent.Helper;

import els.android.asent.Helper.Enum.RodzajEksportuDanych;

public class EksportDanych {
	public RodzajEksportuDanych rodzaj;
	public boolean error;
	public String opis;
}
