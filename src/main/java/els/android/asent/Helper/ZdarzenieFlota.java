/*
 * Represents one fleet event and serialises it as an XML Element for export. The enum
 * RodzajEksportu drives the output: it names the object type and the inner tag, and it picks which
 * optional tags are written. getFile loads the image named by Plik from external storage and
 * re-encodes it as PNG. ToString then embeds that image as a hex string, so the output can be
 * large.
 */
package els.android.asent.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Helper.Enum.RodzajEksportuDanych;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

public class ZdarzenieFlota {
	public int IDUzytkownika;
	public int IDKierowcy;
	public int IDPojazdu;
	public int ID;
	public RodzajEksportuDanych RodzajEksportu;
	public int RodzajPaliwa;
	public double Objetosc;
	public Date Utworzono;
	public double Przebieg;
	public String Uwagi;
	public Date DataWymiany;
	public String Plik;
	
	public String ToString() {
		String resultXML =
		  "<Element "
			+ String.format("%s=\"%s\" ", "IdObiektu", this.ID)
			+ String.format("%s=\"%s\" ", "TypObiektu", this.RodzajEksportu);
				     
		// The inner tag name is the string form of RodzajEksportu. Without a kind set, the tag
		// would read null.
		resultXML += "><" + this.RodzajEksportu + ">";
		resultXML += "<id>" + this.ID + "</id>";
		resultXML += "<iduzytkownika>" + this.IDUzytkownika + "</iduzytkownika>";
		resultXML += "<idpojazdu>" + this.IDPojazdu + "</idpojazdu>";
		resultXML += "<idkierowcy>" + this.IDKierowcy + "</idkierowcy>";
		resultXML += "<rodzajpaliwa>" + this.RodzajPaliwa + "</rodzajpaliwa>";
		// Volume is written only for TANKOWANIE and DOSTAWA, and the change date only for the two
		// WYMIANA kinds. Any other kind gets neither tag.
		if (this.RodzajEksportu == RodzajEksportuDanych.TANKOWANIE || this.RodzajEksportu == RodzajEksportuDanych.DOSTAWA) {
			resultXML += "<objetosc>" + this.Objetosc + "</objetosc>";
		} else if(this.RodzajEksportu == RodzajEksportuDanych.WYMIANA_OLEJU ||
				this.RodzajEksportu == RodzajEksportuDanych.WYMIANA_ROZRZADU) {
			resultXML += "<datawymiany>" + Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(this.DataWymiany) + "</datawymiany>";
		}
		
		// przebieg goes with TANKOWANIE and both WYMIANA kinds. DOSTAWA gets uwagi instead,
		// with markup characters escaped.
		if (this.RodzajEksportu == RodzajEksportuDanych.TANKOWANIE ||
				this.RodzajEksportu == RodzajEksportuDanych.WYMIANA_OLEJU ||
				this.RodzajEksportu == RodzajEksportuDanych.WYMIANA_ROZRZADU)
			resultXML += "<przebieg>" + Tools.formatDecimal0WithoutSep(this.Przebieg) + "</przebieg>";
		else if (this.RodzajEksportu == RodzajEksportuDanych.DOSTAWA)
			resultXML += "<uwagi>" + Tools.encodeXML("" + this.Uwagi) + "</uwagi>"; 
		// The creation time is always written, and this happens after the kind-specific tags, so
		// the child order differs by kind only in the middle section.
		resultXML += "<utworzono>" + Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(this.Utworzono) + "</utworzono>";
		// Embeds the image bytes as hex, which takes two characters per byte. If loading fails,
		// the result is an empty plik tag.
		resultXML += "<plik>" + getFile() + "</plik>";
		resultXML += "</" + this.RodzajEksportu + ">";
		  
		resultXML += "</Element>";
		return resultXML;
	}
	
	/**
	 * Decodes the file at full resolution (inSampleSize 1) and re-compresses it to PNG, where the
	 * quality argument has no effect. It then hex-encodes the bytes. decodeFile returns null for a
	 * missing or unreadable file, so compress then throws, and the catch returns the empty string.
	 */
	private String getFile() {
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
