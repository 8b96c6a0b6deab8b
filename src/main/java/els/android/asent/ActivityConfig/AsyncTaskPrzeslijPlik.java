/*
 * Collects the app's database and error-log files named in a per-salesperson setting, copies each
 * into a local folder, and starts one FTPFile for every prepared name. doInBackground stores the
 * caller's handler in hndlr and sends PLIKI_PRZYGOTOWANE. It then runs przygotujPlikiDoPrzeslania
 * and either reports PLIK_BRAK or starts the FTPFile instances. Each FTPFile reports to
 * ftpHandler, which turns its arg1 status codes into PLIK_START or PLIK_STOP messages for hndlr,
 * each with toast, komunikat and adapter texts. hndlr must be assigned before any FTPFile starts,
 * because ftpHandler writes to it.
 */
package els.android.asent.ActivityConfig;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import els.android.asent.Activity.AppControler;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.File.FTPFile;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Enum.PHKU;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AsyncTaskPrzeslijPlik extends AsyncTask<Handler, Integer, Handler>
{

	/**
	 * Caller's handler, assigned at the start of doInBackground. ftpHandler forwards every
	 * translated status to it, so it is null until that point.
	 */
	Handler hndlr = null;
	/**
	 * Holds only the most recently created FTPFile; the loop replaces it on each pass, so earlier
	 * ones are no longer referenced here.
	 */
	private FTPFile ftpThread;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this task. FTPFile's messages are therefore handled on that thread, not
	 * inside doInBackground.
	 */
	private Handler ftpHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The status code comes in arg1 and the file name under source. A code that matches
			// none of the four branches is dropped without any message to hndlr.
			int messageType = msg.arg1;
			if (messageType == MessageParam.ARG1_SYNC_START.getCode())
			{
				// Only the start status maps to PLIK_START. The error, plain-message and end
				// statuses all map to PLIK_STOP and differ only in their bundle texts.
				Message msgSend = hndlr.obtainMessage(AEksportPlikow.PLIK_START);
				Bundle params = msgSend.getData();
				params.putString("komunikat", "");
				params.putString("toast", "Rozpoczęto wysyłanie pliku!");
				String fileName = msg.getData().getString("source");
				params.putString("adapter", Wlasciwosci.FORMAT_DATY_CZASU_FILE.format(new Date()) + " Rozpoczęto wysyłanie pliku: " + fileName);
				hndlr.sendMessage(msgSend);
			}
			else if (messageType == MessageParam.ARG1_SYNC_ERROR.getCode())
			{
				Message msgSend = hndlr.obtainMessage(AEksportPlikow.PLIK_STOP);
				Bundle params = msgSend.getData();
				params.putString("komunikat", "");
				params.putString("toast", "Plik NIE został wysłany!");
				Bundle data = msg.getData();
				String fileName = data.getString("source");
				// The uploader's reason text is added to the adapter line only; the toast text
				// stays fixed.
				String msgTxt = data.getString("komunikat");
				params.putString("adapter", Wlasciwosci.FORMAT_DATY_CZASU_FILE.format(new Date()) + " Plik: " + fileName + " NIE został wysłany! " + msgTxt);
				hndlr.sendMessage(msgSend);
			}
			else if (messageType == MessageParam.ARG1_SYNC_MSG.getCode())
			{
				Message msgSend = hndlr.obtainMessage(AEksportPlikow.PLIK_STOP);
				Bundle params = msgSend.getData();
				params.putString("komunikat", "");
				Bundle data = msg.getData();
				String fileName = data.getString("source");
				String msgTxt = data.getString("komunikat");
				// Here the uploader's own text becomes the toast, and the adapter line puts
				// slashes around the name, e.g. source a.txt and text X give a timestamp followed
				// by /a.txt/ X.
				params.putString("toast", msgTxt);
				params.putString("adapter", Wlasciwosci.FORMAT_DATY_CZASU_FILE.format(new Date()) + " /" + fileName + "/ " + msgTxt);
				hndlr.sendMessage(msgSend);
			}
			else if (messageType == MessageParam.ARG1_SYNC_END.getCode())
			{
				Message msgSend = hndlr.obtainMessage(AEksportPlikow.PLIK_STOP);
				Bundle params = msgSend.getData();
				String fileName = msg.getData().getString("source");
				params.putString("toast", "Plik: " + fileName + " został wysłany!");
				// Only the success branch fills komunikat; the other three branches send it empty.
				params.putString("komunikat", "Plik: " + fileName + " został wysłany!");
				params.putString("adapter", Wlasciwosci.FORMAT_DATY_CZASU_FILE.format(new Date()) + " Plik: " + fileName + " został wysłany!");
				hndlr.sendMessage(msgSend);
			}
		}
	};


	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		Debug.Debug("AsyncTaskPrzeslijPliki onPreExecute", new String[]{Debug.DEBUG_TAG_INFO});
	}

	@Override
	protected Handler doInBackground(Handler... handlers)
	{
		Debug.Debug("AsyncTaskPrzeslijPliki doInBackground start",
				new String[]{Debug.DEBUG_TAG_INFO});
		// Only the first handler passed to execute is used, and the same handler is returned so
		// that onPostExecute receives it.
		hndlr = handlers[0];
		// Sent before any copying, so the caller learns that preparation began even if no file
		// ends up prepared.
		hndlr.sendMessage(hndlr.obtainMessage(AEksportPlikow.PLIKI_PRZYGOTOWANE));
		ArrayList<String> listaPlikow = przygotujPlikiDoPrzeslania();
		// The list is empty when the setting is unset or unreadable, when it names none of the
		// recognised files, or when every named copy failed.
		if (listaPlikow.size() == 0)
			hndlr.sendMessage(hndlr.obtainMessage(AEksportPlikow.PLIK_BRAK));
		else
			for (String file : listaPlikow)
			{
				// Each entry is a bare output name such as phdbbox.db, with no folder. All
				// instances share ftpHandler and the selected salesperson ID.
				ftpThread = new FTPFile(AppControler.get().getApplicationContext(), ftpHandler,
						Wlasciwosci.Instance().getWybranyHandlowiecID(), file);
				// One FTPFile is started per loop pass and this method does not wait on them, so
				// their reports can overlap and arrive in any order.
				ftpThread.start();
			}
		Debug.Debug("AsyncTaskPrzeslijPliki doInBackground stop",
				new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME});
		return handlers[0];
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{

	}

	@Override
	protected void onPostExecute(Handler result)
	{
		// May run while the FTPFile instances started in doInBackground are still reporting
		// through ftpHandler.
		super.onPostExecute(result);
		Debug.Debug("AsyncTaskPrzeslijPliki onPostExecute",
				new String[]{Debug.DEBUG_TAG_INFO, Debug.DEBUG_TAG_JAREKS_TIME});
	}

	/**
	 * Copies the listed files into the app's own folder on the card, where FTPFile takes them from (a second try
	 * goes to the app's internal folder); no other app can read either.
	 */
	private ArrayList<String> przygotujPlikiDoPrzeslania()
	{
		ArrayList<String> retval = new ArrayList<String>();
		// Both folder strings end in a slash, so a bare output name can be appended directly.
		String folderNaKarcie = AppControler.get().getExternalFilesDir(null) + "/";
		String folderWewnetrzny = AppControler.get().getFilesDir() + "/";

		String[] files = {};
		try
		{
			// The setting is a comma-separated list such as phdb.db,error.txt. Parts are not
			// trimmed, so phdb.db, error.txt yields " error.txt", which matches none of the names
			// below. Any exception leaves files empty, and nothing is prepared.
			files = DL_PHKU.Get_By_Numer(PHKU.EKSPORT_PLIKOW.getCode(),
								Wlasciwosci.Instance().getWybranyHandlowiecID(), String.class).split(",");
		}
		catch(Exception e)
		{
		}
		List listPlikow = Arrays.asList(files);

		// Each of the three recognised names goes through the same steps: pick a source and an
		// output name by variant, then copy, falling back to a second folder.
		if (listPlikow.contains("phdb.db"))
		{
		    try
			{
	        	FileInputStream fileIn;
        		// The variant checks run in the order czyBox, czySmartB2B, default. If both flags
        		// are true, the asentbox paths win, and the same order picks the output name
        		// below.
        		if (Wlasciwosci.Instance().czyBox())
            		fileIn = new FileInputStream("/data/data/els.android.asent.asentbox/databases/phdb.db");
        		else if (Wlasciwosci.Instance().czySmartB2B())
            		fileIn = new FileInputStream("/data/data/els.android.asent.sklep/databases/phdb.db");
				else
            		fileIn = new FileInputStream("/data/data/els.android.asent.app/databases/phdb.db");

	        	String outPutFilePath = folderNaKarcie;
				boolean sdretry = true;
				// At most two attempts: first the card folder, then the internal folder after an
				// IOException. sdretry is cleared at the top of the loop once the target is the
				// internal folder, so a failure there ends the loop with nothing added.
				while (sdretry)
				{
    	    		if (outPutFilePath.equals(folderWewnetrzny))
						sdretry = false;
        			try
        			{
    	            	String outZipFile;
    	        		if (Wlasciwosci.Instance().czyBox())
        	        		outZipFile = "phdbbox.db";
    	        		else if (Wlasciwosci.Instance().czySmartB2B())
        	        		outZipFile = "phdbsklep.db";
    	        		else
        	        		outZipFile = "phdb.db";
            	   		// The output name carries a variant suffix, e.g. phdbbox.db, phdbsklep.db
            	   		// or phdb.db, so copies from different variants never share a name.
            	   		FileOutputStream fileOut = new FileOutputStream(outPutFilePath + outZipFile);
            	   		kopiuj(fileIn, fileOut);
    					sdretry = false;
    	            	// Added only after kopiuj returns, so a copy that threw is never listed
    	            	// for upload.
    	            	retval.add(outZipFile);
        			}
        			catch (IOException ex)
        			{
            			System.out.println("Error copying file: phdb"); 
            			outPutFilePath = folderWewnetrzny;
        			}
				}
				// Reached after a successful copy or after both attempts fail. If opening the
				// source throws, control goes straight to the outer catch and this name is not
				// listed.
				fileIn.close();
			}
			catch (IOException ex)
			{
            	System.out.println("Error copying file: phdb"); 
			}
		}

		if (listPlikow.contains("error.txt"))
		{
		    try
			{
	        	FileInputStream fileIn;
        		if (Wlasciwosci.Instance().czyBox())
            		fileIn = new FileInputStream("/data/data/els.android.asent.asentbox/files/error.txt");
        		else if (Wlasciwosci.Instance().czySmartB2B())
            		fileIn = new FileInputStream("/data/data/els.android.asent.sklep/files/error.txt");
				else
            		fileIn = new FileInputStream("/data/data/els.android.asent.app/files/error.txt");

	        	String outPutFilePath = folderNaKarcie;
				boolean sdretry = true;
				while (sdretry)
				{
    	    		if (outPutFilePath.equals(folderWewnetrzny))
						sdretry = false;
        			try
        			{
    	            	String outZipFile;
    	        		if (Wlasciwosci.Instance().czyBox())
        	        		outZipFile = "errorbox.txt";
        	        	else if (Wlasciwosci.Instance().czySmartB2B())
        	        		outZipFile = "errorsklep.txt";
    	        		else
        	        		outZipFile = "error.txt";
            	   		FileOutputStream fileOut = new FileOutputStream(outPutFilePath + outZipFile);
            	   		kopiuj(fileIn, fileOut);
    					sdretry = false;
    	            	retval.add(outZipFile);
        			}
        			catch (IOException ex)
        			{
            			System.out.println("Error copying file: error"); 
            			outPutFilePath = folderWewnetrzny;
        			}
				}
				fileIn.close();
			}
			catch (IOException ex)
			{
            	System.out.println("Error copying file: error"); 
			}
		}

		if (listPlikow.contains("unhandlederror.txt"))
		{
		    try
			{
	        	FileInputStream fileIn;
        		if (Wlasciwosci.Instance().czyBox())
            		fileIn = new FileInputStream("/data/data/els.android.asent.asentbox/files/unhandlederror.txt");
        		else if (Wlasciwosci.Instance().czySmartB2B())
            		fileIn = new FileInputStream("/data/data/els.android.asent.sklep/files/unhandlederror.txt");
				else
            		fileIn = new FileInputStream("/data/data/els.android.asent.app/files/unhandlederror.txt");

	        	String outPutFilePath = folderNaKarcie;
				boolean sdretry = true;
				while (sdretry)
				{
    	    		if (outPutFilePath.equals(folderWewnetrzny))
						sdretry = false;
        			try
        			{
    	            	String outZipFile;
    	        		if (Wlasciwosci.Instance().czyBox())
        	        		outZipFile = "unhandlederrorbox.txt";
        	        	else if (Wlasciwosci.Instance().czySmartB2B())
        	        		outZipFile = "unhandlederrorsklep.txt";
    	        		else
        	        		outZipFile = "unhandlederror.txt";
            	   		FileOutputStream fileOut = new FileOutputStream(outPutFilePath + outZipFile);
            	   		kopiuj(fileIn, fileOut);
    					sdretry = false;
    	            	retval.add(outZipFile);
        			}
        			catch (IOException ex)
        			{
            			System.out.println("Error copying file: unhandlederror"); 
            			outPutFilePath = folderWewnetrzny;
        			}
				}
				fileIn.close();
			}
			catch (IOException ex)
			{
            	System.out.println("Error copying file: unhandlederror"); 
			}
		}

		return retval;
	}

	// Copies the whole file from its start (a retry on the other path copies it again) and closes
	// the copy, also when writing fails.
	private static void kopiuj(FileInputStream fileIn, FileOutputStream fileOut) throws IOException
	{
		try
		{
			fileIn.getChannel().position(0);
			// Copies in 1024-byte chunks. For example, a 2500-byte file is read as 1024, 1024 and
			// 452 bytes, then read returns -1.
			byte buffer[] = new byte[1024];
			int size = 0;
			while ((size = fileIn.read(buffer)) != -1)
				fileOut.write(buffer, 0, size);
		}
		finally
		{
			fileOut.close();
		}
	}

}
