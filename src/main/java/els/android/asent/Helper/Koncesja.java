/*
 * Holds one licence record for a contractor and writes it as KONCESJA_SYNC XML. An attached file
 * is sent as three joined pieces. getFileSP opens the KoncesjaPlik element up to an open Plik
 * attribute quote. getFile supplies the file content as hex. getFileSS closes that quote and the
 * enclosing elements, so the three must be concatenated in that order.
 */
package els.android.asent.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import els.android.asent.Activity.Wlasciwosci;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;

/**
 * klasa przechowująca podstawowe informacje 
 */
public class Koncesja {	
	public int ID;
	public int IDKontrahenta;
	public int Rodzaj;
	public Date DataOd;
	public Date DataDo;
	public Date DataZezwolenia;
	public String Zdjecie;
	public String GUID;
	public Hashtable<String, String> Pliki;
	public String RodzajOpis;
		
    public String ToString()
    {
        String xml = "<Element ";
        // Here IdObiektu is the numeric ID, while the file message in getFileSP uses GUID.
        xml += String.format("%s=\"%s\" ", "IdObiektu", ID);
        xml += String.format("%s=\"%s\" ", "TypObiektu", "KONCESJA_SYNC");
        xml += ">";
        xml += "<Koncesja>";

        xml += "<id>" + ID + "</id>";
        xml += "<idkontrahenta>" + IDKontrahenta + "</idkontrahenta>";
        xml += "<rodzaj>" + Rodzaj + "</rodzaj>";
        xml += "<dataod>" + Wlasciwosci.FORMAT_DATY.format(DataOd) + "</dataod>";
        xml += "<datado>" + Wlasciwosci.FORMAT_DATY.format(DataDo) + "</datado>";
        xml += "<datazezwolenia>" + Wlasciwosci.FORMAT_DATY.format(DataZezwolenia) + "</datazezwolenia>";
        xml += "<zdjecie>" + Tools.encodeXML(Zdjecie) + "</zdjecie>";
        // GUID is written without encodeXML, unlike Zdjecie.
        xml += "<guid>" + GUID + "</guid>";

        xml += "</Koncesja>";
        xml += "</Element>";
        return xml;

    }
    
    public String getFileSP(String filename)
    {
    	String xml = "<Elements>"; 
    	xml += "<Element ";
        xml += String.format("%s=\"%s\" ", "IdObiektu", GUID);
        xml += String.format("%s=\"%s\" ", "TypObiektu", "KONCESJAPLIK_SYNC");
        xml += ">";
        xml += "<KoncesjaPlik ID=\"" + ID + "\" ";
        xml += "GUID=\"" + GUID + "\" ";
		// Slashes become underscores so a path is sent as one name, e.g. "dir/a.jpg" becomes
		// "dir_a.jpg".
		xml += "Nazwa=\""+ filename.replace("/", "_") +"\" ";
        xml += "Plik=\"";
        return xml;
    }
    
    public String getFileSS()
    {
    	String xml = "\" >";
    	xml += "</KoncesjaPlik>";
    	xml += "</Element></Elements>";
        return xml;        
    }    
    
    public String getFile(String filename)
    {
		// The extension keeps its dot and is taken from the last dot of the trimmed name, e.g.
		// "scan.JPG" gives ".JPG". The lowercase check below then matches it.
		int dot = filename.trim().lastIndexOf(".");
		String extension = dot >= 0 ? filename.trim().substring(dot) : "";
		File file = null;
		
		// A name containing "/" is used as a path as given. Otherwise it is resolved under
		// external storage, and filename is replaced with the absolute path so decodeFile below
		// gets the full location.
		if (filename.trim().contains("/"))
			file = new File(filename);
		else
		{
			File sdCard = Environment.getExternalStorageDirectory();
			file = new File(sdCard, filename);
			filename = file.getAbsolutePath();
		}
		
		try {
			if (extension.toLowerCase().equals(".jpg"))
			{
			    BitmapFactory.Options options = new BitmapFactory.Options();
			    // A sample size of 1 decodes the image at full size. The JPEG is then re-encoded
			    // as PNG, so the hex holds PNG bytes and not the original file.
			    options.inSampleSize = 1;
			    
			    Bitmap bitmap = BitmapFactory.decodeFile(filename, options);				
			    ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);						
				byte[] byteArray = stream.toByteArray();
				    
			    return new String(ByteArrayTransform.bytesToHex(byteArray));				
			}
			else
			{
			    // The buffer is sized from file.length(), and readFully fills it completely or
			    // throws.
			    byte[] b = new byte[(int) file.length()];
			    InputStream fis = new BufferedInputStream(new FileInputStream(file));
			    try {
			        DataInputStream dis =  new DataInputStream(fis);
			        dis.readFully(b);
			        return new String(ByteArrayTransform.bytesToHex(b));
			    } finally {
			        try { fis.close(); } catch (Exception e) { }
			    }
			}
		} catch (Exception ex) {
			// Any failure gives an empty string, including a missing file or an image that
			// BitmapFactory cannot decode, since compress is then called on null.
			return "";
		}
    }    
}
