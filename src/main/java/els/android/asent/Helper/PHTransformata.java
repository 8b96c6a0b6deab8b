package els.android.asent.Helper;

/**
 * Zawiera informacje na temat transformacji
 *
 */
public class PHTransformata {
	/**
	 * Przedstawia XML wykorzystany do transformacji w formie napisu
	 */
	public String XML;
	/**
	 * Przedstawia opis transformacji stworzony w XSL
	 */
	public String Transform;
	/**
	 * Przedstawia styl CSS jaki zostanie wykorzystany w transformacji
	 */
	public String CSS;
	/**
	 * Przedstawia wygenerowaną transformację
	 */
	public String Output;

	/**
	 * Holds a GUID string with the transformation; nothing in this class reads it.
	 */
	public String TransformGUID;
}
