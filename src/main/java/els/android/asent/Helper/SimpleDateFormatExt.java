/*
 * SimpleDateFormat that keeps its own pattern, so that formatWithCheck can compare the output
 * length with the length the pattern implies.
 */
package els.android.asent.Helper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SimpleDateFormatExt extends SimpleDateFormat {

	private String pattern="";
	
	public SimpleDateFormatExt(String pattern) {
		super(pattern);
		
		this.pattern = pattern;
	}
	
	/**
	 * Only for patterns containing 'T': that quoted T counts as one character, so
	 * yyyy-MM-dd'T'HH:mm:ss expects 19 characters; a shorter result is formatted again up to three
	 * more times, and the last result is returned either way.
	 */
	public String formatWithCheck(Date date) {
		String dts = format(date);
		if (pattern.contains("'T'")) {
			int retry = 3;
			int patternLen = pattern.replace("'T'", " ").length();
			int dtsLen = dts.length();
			while (dtsLen < patternLen && retry>0) {
				retry--;
				dts = format(date);
				dtsLen = dts.length();
			}
		}
		return dts;
	}
}
