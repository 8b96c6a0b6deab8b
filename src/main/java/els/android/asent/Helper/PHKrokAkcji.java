/*
 * Holds one step with optional nested steps and serialises it for sync in two shapes. ToString
 * builds an Element of TypObiektu PHKrokAkcji, with every field as an attribute of a Krok tag.
 * getFileSP, getFile and getFileSS return the opening, hex body and closing of an Element of
 * TypObiektu PHKrokAkcjiPlik, and must be concatenated in that order. getFile reads the file at
 * ZdjeciePath, relative to external storage, through readFile.
 */
package els.android.asent.Helper;

import android.os.Environment;

import els.android.asent.Activity.Wlasciwosci;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

public class PHKrokAkcji extends Object
{
	public int ID;
	public int IDDefinicjiKroku;
	public String GUID;
	public String Etykieta;
	public String Dane;
	public String DaneRodzaju;
	public Date Utworzono;
	public String ZdjeciePath;
	public String GUIDAkcji;
	public int Konieczne;
	public int Rodzaj;
	public int Kolejnosc;
	
	/**
	 * Child steps keyed by string, null until assigned.
	 */
	public HashMap<String, PHKrokAkcji> podrzedne = null;

	public String ToString()
	{
		StringBuffer sb = new StringBuffer();
		
		String daneRodzaju = "";
		// DaneRodzaju is URL-encoded as UTF-8 before going into an attribute. Any failure,
		// including a null value, which makes URLEncoder throw, gives an empty string.
		try
		{
			daneRodzaju = URLEncoder.encode(this.DaneRodzaju, "UTF-8");
		}
		catch(Exception ex)
		{
			daneRodzaju = "";
		}
		
		// Every attribute except DaneRodzaju is inserted as is, with no encoding or escaping.
		sb.append("<Element " + String.format("%s=\"%s\" ", "IdObiektu", this.GUID + "")
				+ String.format("%s=\"%s\" ", "TypObiektu", "PHKrokAkcji") + "><Krok ID=\"" + this.ID + "\" Kolejnosc=\"" + this.Kolejnosc + "\"" 
				+ " Dane=\"" + this.Dane + "\"" 
				+ " IDDefinicjiKroku=\"" + this.IDDefinicjiKroku + "\"" 
				+ " Utworzono=\"" + Wlasciwosci.FORMAT_DATY_CZASU.format(this.Utworzono) 
				+ "\" Zdjecie=\"" + this.ZdjeciePath + "\" GUID=\"" + this.GUID + "\"" 
				+ " GUIDAkcji=\"" + this.GUIDAkcji + "\"" 
				+ " Rodzaj=\"" + this.Rodzaj + "\"" 
				+ " Etykieta=\"" + this.Etykieta + "\"" 
				+ " DaneRodzaju=\"" + daneRodzaju + "\"" 
				+ " >"
				+ "</Krok>"
				+ "</Element>");
		return sb.toString();
	}

	/**
	 * Leaves the Plik attribute's quote open, so getFileSS must follow the file content.
	 */
	public String getFileSP()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<Elements><Element " + String.format("%s=\"%s\" ", "IdObiektu", this.GUID + "") 
				+ String.format("%s=\"%s\" ", "TypObiektu", "PHKrokAkcjiPlik") + "><KrokPlik ID=\"" + this.ID + "\" Plik=\"");
		return sb.toString();
	}
	
	public String getFileSS()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\" >"
				+ "</KrokPlik>"
				+ "</Element></Elements>");
		return sb.toString();
	}
	
	/**
	 * Returns the file bytes as hex. Any error, such as a missing file or one of 2 GB or more,
	 * gives an empty string, so the envelope still closes with an empty Plik.
	 */
	public String getFile()
	{
		try
		{
			File file = new File(Environment.getExternalStorageDirectory(), this.ZdjeciePath);
			byte[] b = readFile(file);
			String plik = new String(ByteArrayTransform.bytesToHex(b));
			return plik;
		}
		catch(Exception ex)
		{
			return "";
		}
	}
	
    /**
     * Reads the whole file into one array in memory.
     */
    private byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            int length = (int) longlength;
            // A length that does not fit in an int changes when cast. For example, 3,000,000,000
            // becomes negative and so is rejected here.
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            // The file is closed even when the read fails.
            f.close();
        }
    }
}
