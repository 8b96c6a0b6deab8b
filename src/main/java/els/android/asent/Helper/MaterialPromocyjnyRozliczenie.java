/*
 * Holds one settlement record for promotional material and serialises it for export. ToString
 * writes the record fields. getFileSP, getFile and getFileSS together produce a file element: the
 * opening from getFileSP ends inside the quoted Plik attribute, getFileSS begins by closing that
 * quote, and getFile supplies the image content that goes between them. All three use
 * RodzajEksportu to build the element names.
 */
package els.android.asent.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Helper.Enum.RodzajEksportuDanych;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Date;

public class MaterialPromocyjnyRozliczenie {
	public int ID;
	public int IDTowaru;
	public int IDKontrahenta;
	public double Ilosc;
	public Date Data;
	public String Plik;
	public Date Utworzono;
	public String GUID;
	
	public RodzajEksportuDanych RodzajEksportu;
	
	
	/**
	 * The string form of RodzajEksportu is used both as TypObiektu and as the inner element name.
	 * Ilosc is written with three decimals and a dot, so 2.5 gives "2.500".
	 */
	public String ToString()
	{
		DecimalFormat iloscFormat = new DecimalFormat("#0.000", new DecimalFormatSymbols(Locale.US));
		String xmlElement = "";
		xmlElement = "<Element ";
		xmlElement += String.format("%s=\"%s\" ", "IdObiektu", this.ID);
		xmlElement += String.format("%s=\"%s\" ", "TypObiektu", this.RodzajEksportu);
		xmlElement += ">";
		xmlElement += "<" + this.RodzajEksportu + ">";
		xmlElement += "<id>" + this.ID + "</id>";
		xmlElement += "<idtowaru>" + this.IDTowaru + "</idtowaru>";
		xmlElement += "<idkontrahenta>" + this.IDKontrahenta + "</idkontrahenta>";
		xmlElement += "<ilosc>" + iloscFormat.format(this.Ilosc) + "</ilosc>";
		xmlElement += "<data>" + Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(this.Data) + "</data>";
		xmlElement += "<utworzono>" + Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(this.Utworzono) + "</utworzono>";
		xmlElement += "<plik>" + Plik + "</plik>";
		xmlElement += "<guid>" + GUID + "</guid>";
		xmlElement += "</" + this.RodzajEksportu + ">";
		xmlElement += "</Element>";
		return xmlElement;
	}
	
	/**
	 * Uses the GUID, not ID, as IdObiektu, and appends "PLIK" to the export kind for TypObiektu.
	 * The returned text is deliberately left open after Plik=", so getFileSS must be appended
	 * afterwards.
	 */
	public String getFileSP()
	{
		String xmlElement = "";
		xmlElement = "<Elements>";
		xmlElement += "<Element ";
		xmlElement += String.format("%s=\"%s\" ", "IdObiektu", this.GUID);
		xmlElement += String.format("%s=\"%s\" ", "TypObiektu", this.RodzajEksportu + "PLIK");
		xmlElement += "><" + this.RodzajEksportu + "Plik ID=\"";
		xmlElement += this.ID + "\" GUID=\"" + this.GUID + "\" Nazwa=\"" + this.Plik + "\" Plik=\"";
		
		return xmlElement;
	}
	
	/**
	 * Closes the Plik attribute and the elements opened by getFileSP, in reverse order.
	 */
	public String getFileSS()
	{
		String xmlElement = "";
		xmlElement = "\" >";
		xmlElement += "</" + this.RodzajEksportu + "Plik>";
		xmlElement += "</Element>";
		xmlElement += "</Elements>";
		return xmlElement;
	}
	
	/**
	 * Plik is resolved relative to the external storage directory. The image is decoded at full
	 * size (inSampleSize 1), re-encoded as PNG at quality 100 and passed to
	 * ByteArrayTransform.bytesToHex. Any exception gives "", including a missing file, where
	 * decodeFile yields null and compress then throws.
	 */
	public String getFile() {
		String istr = "";
		try {
			File yourFile = new File(Environment.getExternalStorageDirectory(), this.Plik);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			Bitmap bmp = BitmapFactory.decodeFile(yourFile.getAbsolutePath(), options);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress( Bitmap.CompressFormat.PNG, 100, baos ); // bmp is bitmap from user image file
			byte[] byteArray = baos.toByteArray();
			char[] encode = ByteArrayTransform.bytesToHex(byteArray);
			
			istr = new String(encode);
		}
		catch(Exception ex) {
			istr = "";
		}
		
		return istr;
	}
}
