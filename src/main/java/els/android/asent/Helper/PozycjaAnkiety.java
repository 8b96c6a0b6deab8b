/*
 * Holds one survey answer; for a file answer, wartosc is a path under external storage. An upload
 * fragment is built by joining getFileSP, getFile and getFileSS in that order: the opening XML
 * ends inside the Plik attribute, the middle is the image as hex text, and the closing part shuts
 * the attribute and elements.
 */
package els.android.asent.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public class PozycjaAnkiety
{
	public int idAnkiety;
    public int id;
    public int idPozSzablonu;
    public int rodzajDanych;
    public String wartosc;
    public String guid;
    public String guidAnkiety;
    public Date utworzono;

	public String getFileSP()
	{
		String sp = "";
		
		// The string ends with an open Plik=" attribute, so the hex content must follow directly.
		sp = "<Elements>" + 
				"<Element " +
					String.format("%s=\"%s\" ", "IdObiektu", this.guid) +
					String.format("%s=\"%s\" ", "TypObiektu", "AnkietaPlik") +
				">" +
				"<AnkietaPlik " +
					"GUID=\"" + this.guid + "\" " +
					"Nazwa=\"" + this.wartosc + "\" " +
					"Plik=\"" ;	
		
		return sp;
	}
	
	public String getFileSS()
	{
		String sp = "";
		sp = "\" >" +
					"</AnkietaPlik>" +	
				"</Element>" +	
		"</Elements>";
	
		return sp;
	}
		
	//********** Funckja zwraca plik jako tekst szesnastkowy ***********
	public String getFile()
	{
		String plik = "";
		
		try
		{
			// The image is decoded at full size and re-encoded as PNG; any failure, including a
			// decode that yields no bitmap, returns an empty string.
			File file = new File(Environment.getExternalStorageDirectory(), this.wartosc);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		bmp.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, bos);
    		byte[] bitmapdata = bos.toByteArray();
    		return new String(ByteArrayTransform.bytesToHex(bitmapdata));
		}
		catch (Exception e)
		{
			plik = "";
		}
		
		return plik;
	}

	//********** Funckja odczytuje plik ***********
	private byte[] readFile(File file) throws IOException 
	{
		byte[] buffer = new byte[0];
		
			// A failure to open the file propagates; an IOException while reading, including the 2
			// GB check, is only printed and leaves an empty array.
			RandomAccessFile f = new RandomAccessFile(file, "r");
			try 
			{
			    // Get and check length
			    long longlength = f.length();
			    int length = (int) longlength;
			    if (length != longlength)
			    	throw new IOException("File size >= 2 GB");
			    // Read file and return data
			    buffer = new byte[length];
			    f.readFully(buffer);
			} 
			catch (IOException e)
			{
				e.getMessage();
				e.printStackTrace();
			}
			finally 
			{
				f.close();
			}
		
		return buffer;
	}

}
