/*
 * Fetches content from a URL: one method reads the whole response body into a String, the other
 * copies the URL's bytes into an app-private file. Both catch every exception, log it through
 * Debug and return normally instead of throwing.
 */
package els.android.asent.Web;

import android.content.Context;

import els.android.asent.Activity.Debug;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class Download {
	public Download() {
		
	}
	
	public String downloadStringFromFile(String fullURL) {
		String sData = "";
		
		try {
			// Starts with room for 4000 bytes and grows as bytes are appended, so larger bodies
			// still fit.
			ByteArrayBuffer baf = new ByteArrayBuffer(4000);
			
			URL url = new URL(fullURL);
			URLConnection ucon = url.openConnection();
			
			// Both timeouts are ten seconds; a stall past either throws, is caught below, and the
			// method returns an empty string.
			ucon.setConnectTimeout(10000); 
			ucon.setReadTimeout(10000);
			
			InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            /*
             * Read bytes to the Buffer until there is nothing more to read(-1).
             */
            int current = 0;
			
            try {
				while ((current = bis.read()) != -1) {
				    baf.append((byte) current);
				}
				// Decodes with the platform default charset; it runs only after the whole body has
				// been read, so a failed read leaves the result empty.
				sData = new String(baf.toByteArray());
			} catch (IOException e) {
				Debug.Debug(Debug.DEBUG_TAG_INFO, "Download downloadStringFromFile " + fullURL + " exc msg: " + e.getMessage());
			} finally {
				bis.close();
			}           
		} 
		catch(Exception ex) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, "Download downloadStringFromFile " + fullURL + " exc msg: " + ex.getMessage());
		}
		return sData;
	}
	
	public String downloadFile(Context context,
			                   String sURL, 
			                   String sFile) {
		
		try {
	        URL u = new URL(sURL);
			
			InputStream is = u.openStream();
			
			// Both streams are closed whatever happens while copying
			try {
				// MODE_PRIVATE replaces any existing file with this name rather than appending to
				// it.
				OutputStream fos = context.openFileOutput(sFile, Context.MODE_PRIVATE);
				
				try {
					byte[] buffer = new byte[4096];
					int length = 0;
		
				    // read returns -1 at end of stream; a zero-length read writes nothing and the
				    // loop continues.
				    while ((length = is.read(buffer, 0, buffer.length)) >= 0) {
				        fos.write(buffer, 0, length);
				    }
				} finally {
					fos.close();
				}
			} finally {
				is.close();
			}
		}		
		catch (Exception ex) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, "Download downloadFile " + sURL + " exc msg: " + ex.getMessage());
		} 
		// The result is empty whether or not the copy succeeded, so a caller cannot detect failure
		// from it.
		return "";
	}

}
