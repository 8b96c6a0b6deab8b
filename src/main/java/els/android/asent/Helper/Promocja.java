/*
 * Public-field holder for one promotion: ID, price, discount, flags, two int flag fields, and the
 * overall and per-customer limits with the amounts already used against each.
 */
package els.android.asent.Helper;

public class Promocja {
   public double idPromocji;
   public double cenaPromocja;
   public double upustPromocja;
   public double flagi;
   public int cenaMinimalnaFlaga;
   public int bezUstalaniaCenyRozliczeniowej;
   public double limit;
   public double wykorzystano;
   public double limitKlienta;
   public double wykorzystanoKlient;
}
