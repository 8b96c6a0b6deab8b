/*
 * Runs as a Thread that uploads one file from the app's external files directory to an FTP server
 * with Apache Commons Net, and reports progress to a Handler. Callers can build it with explicit
 * server settings. They can also use the short constructor, which builds the remote path from the
 * configured service address, idPH, the current time and the source name. run() posts
 * ARG1_SYNC_START, then upload() posts either ARG1_SYNC_END or ARG1_SYNC_ERROR. Every message
 * carries the source name in its Bundle and, for errors, the exception text.
 */
package els.android.asent.File;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Helper.Enum.MessageParam;
import els.android.asent.Helper.Konfiguracja;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Date;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPFile extends Thread{

	private Context _context;
	private Handler _handler;
	
	/**
	 * Only the short constructor reads this, as the first part of the remote file name.
	 */
	private int _idPH;
	
	private String _asentHouse = "";  // ftp server
	private String _user = ""; // user name and password defined on the FTP server
	private String _pwd = "";
	
	private String _file = ""; // target file name on the server
	
	/**
	 * Resolved against getExternalFilesDir(null) in upload() and also sent back in every handler
	 * message.
	 */
	private String _source = ""; // file to ftp path+name 

	public FTPFile(Context _context, Handler _handler, int idPH, 
			String asentHouse, String user,  String pwd,  String file,  String source) {
		super();
		this._context = _context;
		this._handler = _handler;
		
		this._idPH = idPH;
		
		this._asentHouse = asentHouse;
		this._user = user;
		this._pwd = pwd;
		
		this._file = file;
		
		this._source = source;
	}	
	
	public FTPFile(Context _context, Handler _handler, int idPH,
			String source) {
		// All fields start empty here; the lines below then overwrite the host, credentials,
		// remote name and source.
		this(_context, _handler, idPH, "", "", "", "", "");

		String adresPh = Konfiguracja.Instance().getKonfiguracjaUsluga();
		String ftpFile = "";
		try {
			// host part of the service address, with '.' and ':' replaced by '_'
			ftpFile = adresPh.substring(adresPh.indexOf("//") + 2,
					adresPh.lastIndexOf("/"))
					.replace(".", "_").replace(":", "_"); 
			
		} catch (Exception e) {					
		}
		
		
		// The short constructor always uses these fixed server settings.
		this._asentHouse = "ftp.example";

		this._user = "FTP_USER";
		this._pwd = "FTP_PASSWORD";		
		

		// No separator goes between the timestamp and the source. For example, idPH 7, host part
		// 10_0_0_5_8080 and source data.zip give /ASENT_baza_klienta/7_10_0_0_5_8080_ followed by
		// the formatted time and then data.zip.
		this._file = "/ASENT_baza_klienta/" + _idPH + "_" + ftpFile + "_" + Wlasciwosci.Instance().FORMAT_DATY_CZASU_FILE.format(new Date()) + source;
		
		this._source = source;
	}		
	
	@Override
	public void run() {
		Debug.Debug(Debug.DEBUG_TAG_INFO,"FTPFile run");
		
		// Start is reported before any network work, so the handler sees it even when the upload
		// fails.
		wyslijKomunikat(null, MessageParam.ARG1_SYNC_START.getCode());
		
		try {
			this.upload();
		} catch (MalformedURLException e) {
			wyslijKomunikat(e.getMessage(), MessageParam.ARG1_SYNC_ERROR.getCode());
		} catch (IOException e) {
			wyslijKomunikat(e.getMessage(), MessageParam.ARG1_SYNC_ERROR.getCode());
		}   
		this.interrupt();
	}
	
    public void upload() throws MalformedURLException, IOException {    
    	
    	 // _source is a path relative to the app-specific external storage directory.
    	 File upLoadFilePath = new File(_context.getExternalFilesDir(null), _source);
 
        FTPClient f = new FTPClient();
        InputStream input = null;
        try {        	
 
        	// log protocol commands without the login credentials
        	f.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
        	
            // Connect
            f.connect(this._asentHouse);
 
    		int reply;
    		reply = f.getReplyCode();
    		// Any reply after connect that is not a positive completion closes the socket before
    		// throwing, so the finally block finds it already disconnected.
    		if (!FTPReply.isPositiveCompletion(reply))
    		{
    			f.disconnect();
    			throw new IOException("FTP server refused connection: " + reply);
    		}            
         
            // User & Password
            if (!f.login(this._user, this._pwd)) {
            	throw new IOException("FTP login failed: " + f.getReplyString());
            }
            // Binary type keeps the server from rewriting line endings in the uploaded bytes.
            f.setFileType(FTP.BINARY_FILE_TYPE);
 
            // Enter local passive mode
            f.enterLocalPassiveMode();
             
            // Create new file at server
            input = new FileInputStream(upLoadFilePath);
            // storeFile reports failure by returning false rather than throwing, so the reply text
            // is turned into an exception here.
            if (!f.storeFile(this._file, input)) {
            	throw new IOException("FTP transfer failed: " + f.getReplyString());
            }
         
            wyslijKomunikat(null, MessageParam.ARG1_SYNC_END.getCode());
            
        } catch (Exception e) {	
        	
        	// Exceptions thrown inside the try, including the ones built above, end here and reach
        	// the handler as ARG1_SYNC_ERROR with their message.
        	wyslijKomunikat(e.getMessage(), MessageParam.ARG1_SYNC_ERROR.getCode());
        	
        } finally {
            if (input != null) {
                try { input.close(); } catch (IOException e) { }
            }
            // Cleanup errors are ignored so they cannot add to the message already sent.
            if (f.isConnected()) {
                try { f.logout(); } catch (IOException e) { }
                try { f.disconnect(); } catch (IOException e) { }
            }
        }
    }
 
    

	@Override
	public void interrupt() {
		super.interrupt();
	}
	
	private void wyslijKomunikat(String komunikat,int rodzaj)
	{
    	// obtainMessage takes a pooled Message already targeted at this handler; it is processed
    	// on the handler's thread, not on this one.
    	Message msg = _handler.obtainMessage(); 
 
    	Bundle bundle = new Bundle();
    	if(komunikat!=null)
    	{
    		bundle.putString("komunikat", komunikat);
    	}
    	bundle.putString("source", this._source);  // przekazywana jest nazwa pliku
		msg.setData(bundle);	
		
		// arg1 holds the MessageParam code that tells start, end and error apart.
		msg.arg1 = rodzaj;
		
		_handler.sendMessage(msg); 
		
	}
	
}
