/*
 * Shows the app's help by loading a bundled HTML page at an anchor taken from the launching
 * intent, then checks an FTP server in the background for a newer PDF manual. PomocPlikThread
 * picks the highest-numbered file in the flavour's directory and posts its name to pomocHandler.
 * That handler opens a local IA_ copy if one exists, or else asks the user through a dialog whose
 * answer arrives on dialogMsgHandler. A yes starts DownloadTask, which saves the file as IA_ plus
 * its name and reports back to pomocHandler with FILE_OTWORZ. Any PDF opens in an external viewer,
 * and this activity finishes when the viewer returns.
 */
package els.android.asent.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.webkit.WebView;

import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class APomoc extends AppCompatActivity 
{
	/**
	 * Anchor suffix read from the intent extra "link". The help URL ends in #_ followed by it, so
	 * a value faktury targets #_faktury. If the extra is absent, the value is null and the
	 * fragment reads #_null.
	 */
	private String _link = ""; 
	/**
	 * Both handlers are created in onCreate on the main thread, so their messages run on the UI
	 * thread. pomocHandler receives file-list and download results, and dialogMsgHandler receives
	 * the answer to the download prompt.
	 */
	private Handler pomocHandler, dialogMsgHandler;
	/**
	 * Values carried in msg.arg1 that tell pomocHandler whether a message holds the newest server
	 * file name or the outcome of a download.
	 */
	public static int FILE_LIST_ZALADOWANO = 100, FILE_OTWORZ = 200;
	/**
	 * Request code passed to the PDF viewer; onActivityResult closes this activity when it comes
	 * back.
	 */
	public static final int PDF_POKAZANY = 1000;
	/**
	 * Built only when the user accepts the download, and stays null before that. DownloadTask
	 * shows, updates and dismisses it.
	 */
	ProgressDialog mProgressDialog;
	
	/**
	 * Name of the internal file that constructNewFileFromAssets writes the joined help pages into;
	 * it also appears in the asset URL loaded by the WebView.
	 */
	String HELP_NAME = "ASENT_help.html";
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	
   @Override
    protected void onCreate(Bundle savedInstanceState) 
   {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.pomoc);

        _link  = this.getIntent().getStringExtra("link");
        
        this.getHTML();
        // A failure here is only printed, and the WebView below still loads the page from the
        // assets folder.
        try 
        {
			constructNewFileFromAssets(); 
		} 
        catch (Exception e) 
        {
			System.out.println("constructNewFileFromAssets()"  + e.getMessage());
		}
        
        final WebView webView = (WebView)findViewById(R.id.pomoc_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        
        webView.loadUrl("file:///android_asset/" + HELP_NAME + "#_" + _link);
        
        // Receives messages from PomocPlikThread and DownloadTask, both of which run off the UI
        // thread.
        pomocHandler = new Handler()
        {
			
			@Override
			public void handleMessage(Message msg)
			{
				
				if(msg.arg1 == FILE_LIST_ZALADOWANO)
				{
					Bundle bundle = msg.getData();
					int wersja = bundle.getInt("wersja", 0);
					String plik = bundle.getString("plik", "");
					Debug.Debug(Debug.DEBUG_TAG_FTPPOMOC, "Files HNDLR->: " + wersja + " " + plik);
					
					// An empty name means there is nothing to offer, so the bundled page stays
					// shown. getString returns this empty default when the thread stored null.
					if(!plik.trim().equals(""))
					{
						// Downloaded manuals are stored in internal storage under an IA_ prefix.
						// An existing file therefore means this version was already fetched, and
						// it is opened without asking.
						File file = getFileStreamPath("IA_" + plik);
						if(file != null && file.exists())
						{
							 Debug.Debug(Debug.DEBUG_TAG_FTPPOMOC, "Files : " + plik + " juz jest pobrany!");
							 otworzPDF(file);
						}
						else
						{
							// Kept in the field because the download starts later from
							// dialogMsgHandler, which receives only the dialog result.
							_plik = plik;
							
							FragmentManager fragManager = getSupportFragmentManager();
							// The dialog reports the user's choice to dialogMsgHandler, tagged
							// with POMOC_PLIK so that handler can recognise it.
							DialogLayoutSimple dialog = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), 
									dialogMsgHandler, 
									getResources().getString(R.string.msg_nowyHelp), 
									true,
									true,
									false,
									DialogMessage.POMOC_PLIK);
							dialog.show(fragManager, DialogMessage.POMOC_PLIK.toString());
						}
					}
					
				}
				else if(msg.arg1 == FILE_OTWORZ)
				{
					// The progress dialog was created before the download started, so it is set
					// whenever this message arrives. It was also dismissed already in
					// onPostExecute.
					mProgressDialog.dismiss();
					Bundle bundle = msg.getData();
					int zaladowany = bundle.getInt("zaladowano",0);
					// A zero means the download failed: fall back to an earlier IA_ manual, or
					// else reload the bundled HTML page.
					if(zaladowany == 0)
					{
						// zle zaladowoanie
						// otworzyc stary
						File file = null;
						
						FilenameFilter filter = new FilenameFilter() {
						    public boolean accept(File dir, String name) {
						    	if(name.startsWith("IA_"))
						    		return true;
						    	else
						    		return false;
						    }
						};
						
						File files = getFilesDir();
						boolean isDir = files.isDirectory();
						if(isDir)
						{
							// File.listFiles gives no fixed order, so the loop keeps whichever IA_
							// file comes last, not necessarily the newest.
							File[] allFiles = files.listFiles(filter);
							for (File f : allFiles) 
							{
								file = f;
							}
						}
						
						if(file != null)
						{
							otworzPDF(file);
						}
						else
						{
							final WebView webView = (WebView)findViewById(R.id.pomoc_webView);
					        webView.getSettings().setJavaScriptEnabled(true);
					        webView.getSettings().setDomStorageEnabled(true);
					        webView.loadUrl("file:///android_asset/" + HELP_NAME + "#_" + _link);
						}
					}
					else
					 {
						// On success, the bundle holds the name that DownloadTask saved under the
						// IA_ prefix.
						String plik = bundle.getString("plik");
						File file = getFileStreamPath("IA_" + plik);
						otworzPDF(file);
					 }
				}
			}
		};
		
		// Receives the user's answer to the download prompt shown from pomocHandler.
		dialogMsgHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg) 
			{
				 Debug.Debug(Debug.DEBUG_TAG_INFO,String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
				
				if(msg.what == DialogMessage.POMOC_PLIK.getCode())
				{
					if(msg.arg1 == DialogResult.BTN_YES.getCode())
					{
						  // The dialog must exist before execute is called, because execute runs
						  // onPreExecute at once on this thread, and onPreExecute shows the
						  // dialog.
						  mProgressDialog = new ProgressDialog(APomoc.this);
						  mProgressDialog.setTitle("Ładowanie instrukcji");
					      mProgressDialog.setMessage("Trwa wczytywanie...");
					      mProgressDialog.setIndeterminate(true);
					      mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					      mProgressDialog.setCancelable(true);
						 
					      final DownloadTask downloadTask = new DownloadTask(APomoc.this, _plik);
					      downloadTask.execute("");
						 
					      // Cancelling the dialog, for example with the back button, cancels the
					      // task with interruption. doInBackground checks isCancelled between
					      // reads and stops.
					      mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) 
							{
								 downloadTask.cancel(true);
							}
						});
					}
					
					if(msg.arg1 == DialogResult.BTN_NO.getCode())
					{
						// Declining clears the pending name and then behaves like a failed
						// download: it opens an earlier IA_ file if one exists, or else the
						// bundled page.
						_plik = "";
						File file = null;
						
						FilenameFilter filter = new FilenameFilter() {
						    public boolean accept(File dir, String name) {
						    	if(name.startsWith("IA_"))
						    		return true;
						    	else
						    		return false;
						    }
						};
						
						File files = getFilesDir();
						boolean isDir = files.isDirectory();
						if(isDir)
						{
							File[] allFiles = files.listFiles(filter);
							for (File f : allFiles) 
							{
								file = f;
							}
						}
						
						if(file != null)
						{
							otworzPDF(file);
						}
						else
						{
							final WebView webView = (WebView)findViewById(R.id.pomoc_webView);
					        webView.getSettings().setJavaScriptEnabled(true);
					        webView.getSettings().setDomStorageEnabled(true);
					        webView.loadUrl("file:///android_asset/" + HELP_NAME + "#_" + _link);
						}
					}
				}
			}
		};
		
		// Started last, after both handlers are assigned, because the thread posts to
		// pomocHandler, and that handler may show the dialog wired to dialogMsgHandler.
		new PomocPlikThread().start();
    }   
    
    private void otworzPDF(File file)
    {
		// Hands the file to an external viewer through a FileProvider content URI with read and
		// write grants. The authority switches between two provider names according to
		// czySmartB2B, and getUriForFile requires a provider registered under that name.
		Intent target = new Intent(Intent.ACTION_VIEW);

  		Uri fileUri = FileProvider.getUriForFile(getApplicationContext(),
  		   "els.android.asent.app.provider", file);
        Uri contentUri=fileUri;
        if(Wlasciwosci.Instance().czySmartB2B())
         contentUri = FileProvider.getUriForFile(getApplicationContext(),
  		   "els.android.asent.smartb2b.provider", file);
  		
  		target.setDataAndType(contentUri,"application/pdf");
  		target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		// Waiting for a result lets onActivityResult close the help screen once the viewer
		// returns.
		startActivityForResult(target, PDF_POKAZANY);
    }
    
    @Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
   	{
   		super.onActivityResult(requestCode, resultCode, data);
   		
   		try
           {
           	data.getExtras();
           }
           catch (Exception e)
           {
           	//obsluga zamkniecia okienka PDF
           }
           
   		// Any result code from the viewer, including cancellation, ends the activity.
   		if ( requestCode == PDF_POKAZANY ) 
   		{
   			finish();
   		}	
   	}

    
    /**
     * Joins every asset under help into one internal file named HELP_NAME, in sorted name order.
     * For example, 01.html and 02.html are written back to back, but 10.html sorts before 2.html
     * because the sort compares strings. Returns true once something was written and false when
     * the folder is empty; I/O errors propagate to the caller.
     */
    private boolean constructNewFileFromAssets() throws IOException 
    {
        boolean result = false;
        
        Vector<InputStream> inputs = new Vector<InputStream>();
        InputStream input = null;
        
        String[] files = this.getAssets().list("help");
        Arrays.sort(files);
        try
        {
        
        for (String string : files) 
        {
        	input = getAssets().open("help/"+string);
        	inputs.add(input);
		}
        
        if(inputs.size() > 0)
        {
        	FileOutputStream fileOutput = null;
        	byte [] buffer = null;
            try
	        {
	        	fileOutput = this.openFileOutput(HELP_NAME, Context.MODE_WORLD_WRITEABLE);
	        	
	        	for (InputStream inputStream : inputs) 
		        {
	        		int size = 0;
	        		
	            	try
	            	{
	            		size = inputStream.available();
	            	}
	            	catch(IOException ex)
	            	{
	            		ex.getMessage();
	            	}

		            // available() only sizes the buffer, and 4096 bytes are used when it reports
		            // zero. The loop still reads until the end of the stream.
		            buffer = new byte[size > 0 ? size : 4096];
		            try
		            {
		            	int count;
		            	while ((count = inputStream.read(buffer)) != -1)
		            		fileOutput.write(buffer, 0, count);
		            }
	            	catch(IOException ex)
	            	{
	            		throw ex;
	            	}
		            
		            inputStream.close();
				}
	        	
	        	fileOutput.close();
	        	result = true;
	         }
	         catch(IOException ex)
	         { 
	        	 throw ex;
	         }
	         finally
	         {
	        	 if(fileOutput != null)
	        		 fileOutput.close();
	         }
        }
        }
        finally
        {
        	// Closes every opened asset, including any left open when an exception stopped the
        	// copy.
        	for (InputStream inputStream : inputs)
        	{
        		try
        		{
        			inputStream.close();
        		}
        		catch(IOException ignored)
        		{
        		}
        	}
        }
        
        return result;
    }
    
    /**
     * Builds a fixed HTML fragment by string concatenation; nothing in it depends on state or
     * input.
     */
    private String getHTML()
    {
      String result = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"; 
            
              result+="<a href=\"http://www.company.example/\">Strona główna</a>";
              result+="  <a href=\"http://www.company.example/oferta/\"> Oferta</a>";
              result+="  <a href=\"http://www.company.example/oferta/produkty/\">Produkty</a>";
            
             result+=" ASENT</div> <a href=\"#wiecej\">WIĘCEJ</a>";
          
            result+="<div id=\"main\"><h2>ASENT</h2>"; 
            result+="<p>System Sprzedaży Mobilnej ASENT zbiór funkcjonalności z zakresu sprzedaży mobilnej, dedykowany dla urządzeń przenośnych (telefony, tablety, palmtopy), wspierający pracę PrzedstawicieliHandlowych w terenie.</p>";
            
            result+="<img src=\"http://www.company.example/images/graf_puzel.png\" alt=\"Wiele elementów, jedna całość\">";
           
            result+="<h1>Header</h1>";
            result+="<p>Custom HTML</p>";
            result+="<p><img src=\"file:///android_asset/ss-720-1-3.jpeg\" /></p>";
            
        return result;
    }
    
   
    /**
     * Server file name offered in the prompt, held between pomocHandler and dialogMsgHandler.
     * DownloadTask keeps its own copy in a field of the same name.
     */
    private String _plik="";
    /**
     * Downloads the named manual over FTP into internal storage, reporting percent progress to
     * mProgressDialog and the outcome to pomocHandler. doInBackground returns null on success or
     * cancellation and the exception message on failure. A cancelled task does not reach
     * onPostExecute.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String>
    { 
    	private Context context;
    	private String _plik;
    	/**
    	 * Size taken from the server's SIZE reply. It stays 0 if that lookup fails, which leaves
    	 * the progress bar indeterminate.
    	 */
    	private int _ftpFileLength;
    	private FTPClient _ftpClient;
       
        public DownloadTask(Context context, String plik)
        {
        	this.context = context;
        	_plik = plik;
        }

        @Override
        protected String doInBackground(String... sUrl) 
        {
        	
        	String plikNazwa = "";
        	OutputStream output = null;
        	InputStream input = null;
        	boolean pobrano = false;
            try 
            {
            	_ftpClient = new FTPClient();
           
            	// Errors in connecting or sizing are only logged, and the transfer below is still
            	// attempted on the same client.
            	try
            	{
            		InetAddress ia = InetAddress.getByName("ftp.company.example");
            		
               		 _ftpClient.connect(ia);
               		 
               		 _ftpClient.login("<FTP_USER>", "<FTP_PASSWORD>");
               	   	 Debug.Debug(Debug.DEBUG_TAG_FTPPOMOC,"status : " + _ftpClient.getStatus());
               	   	
               	   	 _ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
               		 
               		_ftpClient.enterLocalPassiveMode();
               		
               		String plik = "";
               		// The remote directory follows the flavour flag: smartb2b_mobile or
               		// asent_mobile.
               		if(Wlasciwosci.Instance().czySmartB2B())
               			plik = "/smartb2b_mobile/"+_plik;
               		else
               			plik = "/asent_mobile/"+_plik;
               		
               		_ftpClient.sendCommand("SIZE", plik);
               		
               		String str  = _ftpClient.getReplyString() ;
               		// The size is the last whitespace-separated token of the reply, so a reply of
               		// 213 52480 gives 52480.
               		String[] parts = str.split("\\s+");
               		Debug.Debug(Debug.DEBUG_TAG_FTPPOMOC, "Reply for SIZE command: " + parts[parts.length-1]);
               		
               	    String fileLength = parts[parts.length-1];  
               		_ftpFileLength = Integer.parseInt(fileLength);
            	}
               	catch (Exception e)
               	{
               		Debug.Debug(Debug.DEBUG_TAG_FTPPOMOC, "onPreExecute problem e: " + e.getMessage());
               	}     
               	
            	 // download the file
            	 plikNazwa = "/asent_mobile/"+_plik;
            	 if(Wlasciwosci.Instance().czySmartB2B())
            		 plikNazwa = "/smartb2b_mobile/"+_plik;
            	 
            	 // The local name carries the IA_ prefix that pomocHandler and both fallback
            	 // searches look for.
            	 output = context.openFileOutput("IA_"+_plik, MODE_PRIVATE);
            	 
            	 input = _ftpClient.retrieveFileStream(plikNazwa);
            	   
                 int filesize = _ftpFileLength;
                 
                 byte[] data = new byte[4096];
                 long total = 0;
                 int count;
                 while ((count = input.read(data)) != -1) 
                 {
                     // allow canceling with back button
                     if (isCancelled()) 
                     {
                         input.close();
                         return null;
                     }
                     total += count;
                     
                          if (filesize > 0) 
                          {
                              // Percent done from bytes read so far. For example, 13107 of 52480
                              // bytes gives 24, because integer division truncates 24.97.
                              publishProgress((int) (total * 100 / filesize));
                          }
                          output.write(data, 0, count);
                 }
                 
                 // completePendingCommand reads the server's end-of-transfer reply, which
                 // retrieveFileStream leaves pending. Only after that does the file count as
                 // downloaded.
                 _ftpClient.completePendingCommand();
                 pobrano = true;
            }
            catch (Exception e) 
            {
                return e.getMessage();
            } 
            finally 
            {
                try 
                {
                     // A transfer that did not finish, through an error or a cancellation, removes
                     // the partial IA_ file so it is not later opened as a complete manual.
                     if (!pobrano)
                          context.deleteFile("IA_"+_plik);
                     if (output != null)
                          output.close();
                     
                      if (input != null)
                          input.close();
                      
                      if (_ftpClient != null && _ftpClient.isConnected())
                          _ftpClient.disconnect();
                 } 
                 catch (IOException ignored) 
                 {
                 }
            }
            
        	
            return null;
        }
   
       
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) 
        {
            super.onProgressUpdate(progress);
            
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }
   
       
        @Override
        protected void onPostExecute(String result) 
        {
        	mProgressDialog.dismiss();
        	
        	// Failure and success both go to pomocHandler as FILE_OTWORZ. There, zaladowano 0
        	// triggers the fallback and 1 opens the named file.
        	Message msg = pomocHandler.obtainMessage();
        	Bundle data = new Bundle();
        	msg.setData(data);
        	
        	if (result != null)
        	{
        		Debug.Debug(Debug.DEBUG_TAG_FTPPOMOC, "File "+ _plik +" failed.");
        		data.putInt("zaladowano", 0);
        	}
            else
            {
             Debug.Debug(Debug.DEBUG_TAG_FTPPOMOC,"File "+ _plik +" has been downloaded successfully.");
      	   
             data.putInt("zaladowano", 1);
             data.putString("plik", _plik);
             _plik = "";
            }
        	
        	msg.arg1 = FILE_OTWORZ;
            pomocHandler.sendMessage(msg);
        }                   
    }
    
    /**
     * Finds the newest manual on the server without downloading it and posts its name to
     * pomocHandler. Any error is only printed and nothing is posted, so the bundled page stays
     * shown.
     */
    class PomocPlikThread extends Thread
    {

		public PomocPlikThread()
		{
			
		}
		
		@Override
		public void run() 
		{
			 FTPClient ftpClient = new FTPClient();
			 try 
			 {
					
				InetAddress ia = InetAddress.getByName("ftp.company.example");
				
				ftpClient.connect(ia);
    		 
				ftpClient.login("<FTP_USER>", "<FTP_PASSWORD>");
				Debug.Debug(Debug.DEBUG_TAG_FTPPOMOC,"status :: " + ftpClient.getStatus());
    		 
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
    		 
				ftpClient.enterLocalPassiveMode();
	        	
				try 
				{
					
					String dir = new String(); 
	        		FTPFile[] files = ftpClient.listDirectories();
	        		for (int i = 0; i < files.length; i++ ) 
	        		{
	        			Debug.Debug(Debug.DEBUG_TAG_FTPPOMOC, "Directory->: " + files[i].getName());
	           		
	        			// Picks the flavour's directory by a trimmed, case-insensitive name match.
	        			// If none matches, dir stays empty and no message is sent.
	        			if(Wlasciwosci.Instance().czySmartB2B())
	        				{ if(files[i].getName().trim().toLowerCase().equals("smartb2b_mobile"))
	        					dir = files[i].getName(); 
	        				}
	        			else 
	           				{ if(files[i].getName().trim().toLowerCase().equals("asent_mobile"))
	           					 dir = files[i].getName(); 
	           				}
	        		}
	        		
	        		if(!dir.trim().equals(""))
	        		{
	        				FTPFile[] ff = ftpClient.listFiles(dir);
	        				int[] wersjeInt = new int[ff.length];
	        				Hashtable<Integer, String> files_nazwa = new Hashtable<Integer, String>();
	        				
	        				for (int i = 0; i < ff.length; i++) 
			        		{
	        					String nazwa = ff[i].getName();
	        					
	        					Debug.Debug(Debug.DEBUG_TAG_FTPPOMOC, "Files->: " + nazwa);
	        					
	        					// The version is the text from index 2 up to the next underscore
	        					// at or after index 2, so AB12_help.pdf yields 12. A name whose
	        					// third character is an underscore yields an empty string and is
	        					// skipped.
	        					if(nazwa.indexOf("_") > 0 && nazwa.indexOf("_", 2) > 0)
	        					{
	        						String nazwaCyfry = nazwa.replaceAll("[^\\d.]", "_")+"_";
	        						String wersja = nazwa.substring(2, nazwa.indexOf("_", 2));
	        						
	        						if(!wersja.trim().equals(""))
	        						{
	      								int wers = 0;
	      								try
	      								{
	      									wers = Integer.parseInt(wersja.trim());
	      									try 
	      									{
												// A repeated version number keeps the last file
												// listed with it.
												files_nazwa.put(wers, nazwa);
	      									}
	      									catch (Exception e) {}
	      								}
	      								catch (Exception e) {}
	      								
	      							
	      								// Entries that did not parse stay 0 in the array.
	      								wersjeInt[i] = wers;
	        						}
	        					}
			        		}
	        				
	        				// After sorting, the last element is the highest version, and its name
	        				// is looked up in the table. If no name was stored for that value, the
	        				// bundle holds null, which pomocHandler reads as an empty name.
	        				Arrays.sort(wersjeInt);
	        				int wersja = wersjeInt[wersjeInt.length -1];
	        				
	        				
		        			Message msg = pomocHandler.obtainMessage();
		        			Bundle data = new Bundle();
		        			data.putInt("wersja", wersja);
		        			data.putString("plik", files_nazwa.get(wersja));
		        			msg.setData(data);
		        			msg.arg1 = FILE_LIST_ZALADOWANO;
		        		
		        			pomocHandler.sendMessage(msg);
	        		}
	               	
				}
				catch (Exception e)
				{
	        			e.printStackTrace();
	        	} 
			 } 
			 catch (Exception e)
			 {
				 e.printStackTrace();
			 }
			 finally
			 {
				 try
				 {
					 if (ftpClient.isConnected())
						 ftpClient.disconnect();
				 }
				 catch (IOException ignored)
				 {
				 }
			 }
			
		}
    	
    }

}
