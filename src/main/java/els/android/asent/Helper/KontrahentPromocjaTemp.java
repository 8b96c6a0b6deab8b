package els.android.asent.Helper;

/**
 * klasa przechowująca podstawowe informacje o kontrahenta promocji
 */
public class KontrahentPromocjaTemp {
    public int IDTowaru;
    public int IDKontrahenta;
    public int IDPromocji;
    public String PromocjaWartosc;
    public String Wykorzystano;


}
