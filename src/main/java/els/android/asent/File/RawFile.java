/*
 * Appends error records to the app-private files error.txt and unhandlederror.txt and keeps them
 * bounded in size. The public save methods all pass through zapiszPlik. It writes only when pin is
 * empty or DataBase reports the error flag for that pin, joins the given lines into one record
 * ending in the &nbsp; marker, and then trims the file. odczytajPlik reads a file back from a
 * character offset, and the trimming step uses it too. The wyczysc methods delete a whole file.
 */
package els.android.asent.File;

import android.content.Context;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

public class RawFile 
{    
	/**
	 * ex must not be null, because its message is read before the try. The record holds text, the
	 * message, the raw stack-trace array text and, after a cst marker, the expanded trace. If
	 * building the trace throws, a ste line with that error is added in place of whatever was not
	 * yet added.
	 */
	public void zapamietajBlad(Context context, String pin, String text, Exception ex)
	{
    	// b³êdy
       	ArrayList<String> lblad = new ArrayList<String>();
       	lblad.add(text);   
       	lblad.add(ex.getMessage());        
       	try
       	{
       		lblad.add(" st " + ex.getStackTrace().toString());  
       		
       		ArrayList<String> cst = this.getCustomStackTrace(ex);
		 	
		 	lblad.add(" cst ");  
		 	lblad.addAll(cst);
		 	                
       	}
       	catch(Exception stex)
       	{
       		lblad.add(" ste " + stex.getMessage());     
       	}
       	                                           
       	// zapamiêtaj b³¹d                          	
        this.zapiszPlik(context, pin, "error.txt", lblad.toArray(new String[lblad.size()]));          
	}

	// plik ze standardowymi b³êdami 
	public void zapamietajBlad(Context context, String pin, String[] text)
	{                                 	                                           
       	// zapamiêtaj b³¹d                          	
        this.zapiszPlik(context, pin, "error.txt", text);          
	}
	
	// plik z nieprzechwyconymi b³êdami - unhandled  UnhandledException
	public void zapamietajUnhandledBlad(Context context, String pin, String[] text)
	{                                 	                                           
       	// zapamiêtaj b³¹d                          	
        this.zapiszPlik(context, pin, "unhandlederror.txt", text);          
	}
	
	/**
	 * Deletes only error.txt; unhandlederror.txt is kept.
	 */
	public void wyczyscBledy(Context context)
	{
		context.deleteFile("error.txt");
	}
	
	public void wyczyscUnhandledBledy(Context context)
	{
		context.deleteFile("unhandlederror.txt");
	}
	
	/**
	 * Writes one record per call, then applies the size limit. IOExceptions are printed and
	 * dropped, so callers never learn of a failed write.
	 */
	private void zapiszPlik(Context context, String pin, String nazwaPliku, String[] text)
	{       	
        try { 

           boolean dane = false;                   
            
        	// A null pin throws NullPointerException here, which the IOException catch does not
        	// handle.
        	if(!pin.equals(""))
        	{
        		dane = DataBase.Instance().sprawdzZnacznikError(pin);   // tylko wybrane handlowce
        	}
        	else
        	{      
       			dane = true;   // wszyscy
        	}
        	
           if (dane) 
           {        	    
               FileOutputStream fOut = context.openFileOutput(nazwaPliku, context.MODE_APPEND);  // tworzy plik je¿eli nie istnieje

               OutputStreamWriter osw = new OutputStreamWriter(fOut);
               
               BufferedWriter bw = new BufferedWriter(osw);
               
               StringBuilder sb = new StringBuilder();
               
       			boolean dodano = false;
        			   			
        		// Each line is followed by a space. For example, text a and b with pin 12 gives a
        		// b &time; then the timestamp, then &znacznik;12&nbsp;.
        		for (String line: text)
        		{	
    				sb.append(line);
    				sb.append(" ");
    				dodano = true;
        		}
        		
        		// With an empty array nothing is written, but the size check below still runs.
        		if (dodano)
        		{
        			sb.append("&time;");    // data dodania dziennika
        			sb.append(Wlasciwosci.Instance().FORMAT_DATY_CZASU_XML.formatWithCheck(new Date()));
        			sb.append("&znacznik;");	
        			sb.append(pin);
    				sb.append("&nbsp;");  // sygna³ koñca linii   	
        		}
    			
               bw.write(sb.toString());
               
               bw.flush();
               bw.close();  
               
               // warunek ucinania wielkoœci pliku
               File file = new File(context.getFilesDir() + "/" +  nazwaPliku);
               // openFileOutput writes into getFilesDir(), so this is the same file, and closing
               // the writer above makes the length include the new record.
               long length = file.length();
               
               // Past the upper limit the whole log is dropped rather than trimmed.
               if(length > 10*1024*1024*16)  // 167 772 160 bytes - skasuj plik
               {
            	   context.deleteFile(nazwaPliku);
            	   
               }
               else if(length > 5*1024*1024*16)  // 83 886 080 zapisz końcową wersję pliku
               {
            	   // Keeps the part after the first 41,943,040 characters. skip counts chars, not
            	   // bytes, and readLine rejoins the lines with a newline.
            	   String zawartosc = this.odczytajPlik(context, nazwaPliku, 10*1024*1024*4); //41 943 040
            	   // Cuts after the last complete record, which drops the trailing newline added
            	   // by odczytajPlik and any partial text.
            	   zawartosc = zawartosc.substring(0, zawartosc.lastIndexOf("&nbsp;") + "&nbsp;".length());  // ucinaj do spacji

            	   // The trimmed text goes to a temporary name with MODE_PRIVATE, which overwrites
            	   // any file left there before, then replaces the original through delete and
            	   // rename.
            	   FileOutputStream fOut1 = context.openFileOutput(nazwaPliku + "0", context.MODE_PRIVATE);
            	   
                   OutputStreamWriter osw1 = new OutputStreamWriter(fOut1);
                   
                   BufferedWriter bw1 = new BufferedWriter(osw1);
                   
                   // This fixed prefix starts every trimmed file, ahead of the kept records.
                   bw1.write("skracany plik;");
           			              
                   bw1.write(zawartosc);   
                   
                   bw1.flush();
                   bw1.close();
                   
                   // po przepisaniu usu plik
                   context.deleteFile(nazwaPliku);

                   // usu¿ i zmieñ nazwê
            	   (new File(context.getFilesDir() + "/" + nazwaPliku + "0"))
            			   .renameTo((new File(context.getFilesDir() + "/" +  nazwaPliku)));
               }               
           }
       } 
       catch (IOException e) 
       {
               e.printStackTrace();
       }	
	}	
	
	
	/**
	 * Reads a file under getFilesDir() whose name comes in the pin argument, skipping start
	 * characters first. It returns the text with each line ending in a newline. It returns an
	 * empty string if the file is missing or any read fails, because buf is set only after the
	 * whole loop.
	 */
	public String odczytajPlik(Context context, String pin, long start)
	{      
	    String buf = "";           
	    
		try 
		{
	       	// plan b³ad do pliku...
	    	File fl = new File(context.getFilesDir() + "/" + pin);
	
	    	BufferedReader br;

	    	br = new BufferedReader(new FileReader(fl));
           			   		
			if(start>0)
			{
				br.skip(start);
			}
			
			
		    StringBuilder sb = new StringBuilder();
		    String line = br.readLine();
		
		    while (line != null) 
		    {
		        sb.append(line);
		        sb.append('\n');
		        line = br.readLine();
		    }
		    buf = sb.toString();
		    br.close();
	
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 			
		
		return buf;
	}

	/**
	 * The first entry is the array's own toString, the second is ex.toString() with class and
	 * message. Only ex's own frames follow, not those of its causes.
	 */
	private ArrayList<String> getCustomStackTrace(Throwable ex)
	{
		ArrayList<String> asteList = new ArrayList<String>();
		asteList.add(ex.getStackTrace().toString());
		asteList.add(ex.toString());
        StackTraceElement[] es = ex.getStackTrace();
        for (StackTraceElement el : es)
        {
        	asteList.add(el.toString());
        }

		return asteList;
	}

}
