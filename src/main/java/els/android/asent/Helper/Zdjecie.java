/*
 * Describes one photo tied to a contractor and produces two kinds of XML. ToString gives the
 * metadata fragment, which holds only the file name. getFileSP, getFile and getFileSS, joined in
 * that order, give a separate Elements document that carries the image as hex.
 */
package els.android.asent.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Zdjecie {
	public int ID;
	public int IDKontrahenta;
	public String Nazwa;
	public String Dane;
	public String Plik;
	public String GUID;
	
	public String ToString() {
		String resultXML =
		  "<Element "
		+ String.format("%s=\"%s\" ", "IdObiektu", this.ID) 
		+ String.format("%s=\"%s\" ", "TypObiektu", "ZDJECIE")
		+ "><Zdjecie>";
		resultXML += "<id>" + this.ID + "</id>";
		resultXML += "<idkontrahenta>" + this.IDKontrahenta + "</idkontrahenta>";
		// Name and data are escaped, and the "" prefix makes a null field print as the text null.
		// Plik and GUID are written unescaped.
		resultXML += "<nazwa>" + Tools.encodeXML("" + this.Nazwa) + "</nazwa>";
		resultXML += "<dane>" + Tools.encodeXML("" + this.Dane) + "</dane>";
		resultXML += "<plik>" + this.Plik + "</plik>";
		resultXML += "<guid>" + this.GUID + "</guid>";
		resultXML += "</Zdjecie>";
		resultXML += "</Element>";
		return resultXML;
	}
	
	/**
	 * The returned text ends inside an open Plik attribute quote. It only becomes well-formed once
	 * the hex from getFile and then getFileSS are appended.
	 */
	public String getFileSP()
	{
		return "<Elements><Element "
		+ String.format("%s=\"%s\" ", "IdObiektu", this.GUID) 
		+ String.format("%s=\"%s\" ", "TypObiektu", "ZDJECIEPLIK")
		+ "><ZdjeciePlik ID=\""
		+ this.ID
		+ "\" GUID=\""
		+ this.GUID
		+ "\" Nazwa=\""
		+ this.Plik
		+ "\" Plik=\""; 
	}
	
	public String getFileSS()
	{
		// Closes the Plik attribute quote and the ZdjeciePlik, Element and Elements tags opened by
		// getFileSP.
		return "\" >"
		+ "</ZdjeciePlik></Element></Elements>" ;
	}
	
	/**
	 * Reads the image relative to external storage, re-encodes it as PNG and returns it as hex.
	 * Any failure, including a file that will not decode, yields an empty string.
	 */
	public String getFile() {
		String result = "";
		try {
		File plik = new File(Environment.getExternalStorageDirectory(), this.Plik);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Decode bitmap with inSampleSize set
        Bitmap bitmap = BitmapFactory.decodeFile(plik.getAbsolutePath(), options);
         
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] toTransformArray = baos.toByteArray();
		result += new String(ByteArrayTransform.bytesToHex(toTransformArray));
		}
		catch (Exception e) {
			
		}
		return result;
	}
}
