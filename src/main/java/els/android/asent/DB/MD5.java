/*
 * Computes MD5 digests of strings, taken as bytes in the platform default charset, and returns
 * them as lowercase hexadecimal.
 */
package els.android.asent.DB;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {	
	
	/**
	 * Always writes two hex digits per byte, 32 characters in all, keeping leading zeros, so byte
	 * 0x05 becomes "05". Returns null if MD5 is unavailable.
	 */
	public String md5_old(String source) {
		
		try {			
			MessageDigest instance = MessageDigest.getInstance("MD5");
	        instance.reset();
	        instance.update(source.getBytes());
	        byte[] digest = instance.digest();		
			
	        char[] hexDigits = new char[digest.length << 1];
	        for (int i = 0; i < digest.length; i++) {
	            hexDigits[i << 1] = Character.forDigit((digest[i] & 0xF0) >> 4, 16);
	            hexDigits[(i << 1) + 1] = Character.forDigit(digest[i] & 0xF, 16);
	        }
	        		        		       
	        return new String(hexDigits);
		} 
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}		
		
		return null;		
	}
	
	public String md5(String source) {
		
		String result = "";
		
		try {
		    MessageDigest md = MessageDigest.getInstance("MD5");
		    byte[] resultByte = md.digest(source.getBytes());		    
		    // BigInteger drops leading zeros, so a digest whose first byte is below 0x10 gives
		    // fewer than 32 characters and differs from md5_old; an unavailable algorithm leaves
		    // the empty result.
		    result = new BigInteger(1, resultByte).toString(16);
		    		    
		} catch (NoSuchAlgorithmException e) {
		    e.printStackTrace();
		}
		
		return result;
	}
	
}
