/*
 * A DecimalFormat with one extra call that leaves zero values unformatted.
 */
package els.android.asent.Format;

import java.text.DecimalFormat;

public class DecimalFormatExtender extends DecimalFormat {

	public DecimalFormatExtender(String pattern) {
		super(pattern);
	}	
	
	 public String formatWithouZero(double number)
	 {
		 String result = null;
		 
		 // 0 and -0.0 both give null.
		 if(number!=0)
		 {
			 result = this.format(number); 
		 }		 
		 
		 return result;
	 }

}
