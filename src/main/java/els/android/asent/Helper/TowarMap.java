package els.android.asent.Helper;

import java.util.HashMap;

/**
 * klasa przechowująca powiązanie ID towaru z jego symbolem w obie strony
 */
public class TowarMap {
	public HashMap<Integer, String> idToSymbol = new HashMap<Integer, String>();
	public HashMap<String, Integer> symbolToId = new HashMap<String, Integer>();
}
