/*
 * Public-field record pairing IDPromocji with IDTowaru, with a creation date and net and gross
 * prices.
 */
package els.android.asent.Helper;

import java.util.Date;

public class PromocjaTowar {
   public int ID;
   public int IDPromocji;
   public int IDTowaru;
   public Date Utworzono;
   public double CenaNetto;
   public double CenaBrutto;
}
