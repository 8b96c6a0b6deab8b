/*
 * Plain field holder: three Date fields, symbol, stanAkcji and guidAkcji, with no methods.
 */
package els.android.asent.Helper;

import java.util.Date;

public class AnkietaHistoriaLayout {    
    public Date utworzono;
    public Date zapisano;
    public Date zatwierdzono;
    public String symbol;
    public int stanAkcji;
    public String guidAkcji;
}
