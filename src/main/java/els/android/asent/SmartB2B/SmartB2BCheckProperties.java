/*
 * Runs one network task in the background and reports each step to the given Handler through arg1.
 * Code 100 is posted first. With login and NIP, it queries the service and posts the response text
 * with code 200. With a logo key, it downloads the logo into the app's files and posts code 300.
 * The constructor used decides which fields are non-null and so which task runs.
 */
package els.android.asent.SmartB2B;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import els.android.asent.Web.Download;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public class SmartB2BCheckProperties extends Thread {
	
	Handler _handler;
	
	Context _context;
	
	String _login, _nip;
	
	String _logo;
	
	/**
	 * Keeps the result of the last login check. It stays "" when the logo task runs.
	 */
	String _loginCheck = "";
	
	public SmartB2BCheckProperties(Context context, Handler handler, String logo) {
		_context = context;
		_handler = handler;
		_login = null;
		_nip = null;
		_logo = logo;
	}
	
	public SmartB2BCheckProperties(Context context, Handler handler, String login, String nip) {
		_context = context;
		_handler = handler;
		_login = login;
		_nip = nip;
		_logo = null;
	}
		
	@Override
	public void run() {
		
		wyslijKomunikat(null,100);
		
		// The login task takes precedence. With neither set, only code 100 is posted.
		if(_login != null && _nip != null) {
			_loginCheck = checkLogin();		
			wyslijKomunikat(_loginCheck,200);
		}
		else if(_logo != null) {
			checkLogo();
			wyslijKomunikat(null,300);
		}
		
		this.interrupt();
	}
	
	private String checkLogin() {
		String URL = "http://b2b-service.example:10002/SmartB2B/FilterItem?L="+ zakoduj(_login) + "&N=" + zakoduj(_nip);
		String output = "";
		
		SmartB2BRestClient sbrc = new SmartB2BRestClient();
		
		Vector<String> results = sbrc.connect(_context, URL, _handler);
		
		// Element 0 holds the response or "error". In the error case, element 1 is appended, so a
		// failure arrives as text starting with "error".
		output = results.elementAt(0);
		
		if(output.equals("error")) {
			output = "error" + results.elementAt(1);
		}
		
		return output;
	}
	
	// Encodes a value for use as a URL query parameter
	private String zakoduj(String wartosc) {
		try {
			return URLEncoder.encode(wartosc, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this fallback returns the raw value only in
			// theory.
			return wartosc;
		}
	}
	
	private void checkLogo() {
		String URL = "http://update-files.example/Update/PH_ANDROID_2/SMARTB2BLOGO/" + _logo + ".png";
		
		Download download = new Download();
		
		// Saves under the same file name that the activity decodes from its files directory on
		// code 300.
		download.downloadFile(_context, URL, "smartb2b_logo.png");
	}
	
	/**
	 * The code goes in arg1. Text is attached under "komunikat" only when it is non-null, so
	 * messages 100 and 300 carry no data bundle.
	 */
	private void wyslijKomunikat(String komu, int code) {
		Message msg = _handler.obtainMessage();
		if(komu != null) {
			Bundle data = new Bundle();
			data.putString("komunikat", komu);
			msg.setData(data);
		}
		
		msg.arg1 = code;
			
		_handler.sendMessage(msg);
		
	}
}
