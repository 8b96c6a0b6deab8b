package els.android.asent.Helper;

import java.util.HashSet;

public class WyznaczBonus {
	//info czy ograniczono przyznany Bonus
	public boolean ograniczono = false;
	//czy cos jest do przyznania
	public boolean przyznano = false;
    /**
     * Starts empty and the constructor never fills it, so callers add positions afterwards.
     */
    public HashSet<Integer> pozycjeDoPrzeliczenia = new HashSet<Integer>();

    public WyznaczBonus(boolean ograniczono, boolean przyznano) {
        this.ograniczono = ograniczono;
        this.przyznano = przyznano;
    }
}
