/*
 * Fetches a URL with an HTTP GET and turns the reply into a list of strings. connect builds a
 * client with long timeouts, retries the request, checks the status line, reads the body through
 * convertStreamToString and passes it to deserialize, which parses JSON and pulls out the
 * JSONDataResult text via deserializeFromObj. Failures inside the request are caught and reported
 * in the returned Vector rather than thrown. wyslijKomunikat posts a text and a status code to an
 * Android Handler.
 */
package els.android.asent.SmartB2B;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartB2BRestClient {

	/**
	 * The result has three shapes: empty when the body is empty, one element holding the extracted
	 * text on success, or two elements, "error" then a reason, on a caught failure.
	 */
	public Vector<String> connect(Context context, String value, Handler handler) 
    {
    	Vector<String> info=new Vector<String>();
		HttpParams httpParameters = new BasicHttpParams();
		// Both values are milliseconds, so 150000 allows 150 seconds to connect and 150 seconds of
		// socket silence; the same value also caps the wait for a pooled connection.
		int connectionTimeout = 150000;
        int socketTimeout = 150000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        httpclient.getParams().setLongParameter( "http.conn-manager.timeout", connectionTimeout);
        httpclient.getParams();
        HttpGet grequest = new HttpGet(value);
    	String result="";
        try {
        	if (value.indexOf("?")>0)
        	{
        		value.substring(0,value.indexOf("?"));
        	}
        	HttpResponse response = null;
        	boolean pon=true;
        	// proba counts failures: the first three failures each sleep and increment it, and a
        	// fourth finds proba at 3 and rethrows, so at most four attempts are made.
        	int proba=0;
        	// retry the request, one second apart, until it succeeds or the retries run out
        	while (pon) {
            	try {
            		response =httpclient.execute(grequest);
            		pon=false;
            	} catch(Exception e) {
            		if (proba>=3)
            			throw e;
            		proba++;
            		try { Thread.sleep(1000); } catch(Exception e2) {}
            	}
        	}
        	StatusLine statusLine = response.getStatusLine();
        	String status=statusLine.toString();
    		// The check is on the status line's text, e.g. "HTTP/1.1 200 OK"; any other code, even
    		// another 2xx, is returned as the error reason.
    		if(!status.contains("200 OK"))
    		{ 
    			String[] str2={"RC.connect: Żądanie GET: "+value, status};
    			info.add("error"); info.add(status);
    			return info;
    		}
            
            HttpEntity resEntityGet = response.getEntity();
            if (resEntityGet != null) {  
	            	InputStream is=null;
	                is=resEntityGet.getContent();
	                result=convertStreamToString(is);
	                is.close();
            }
        	// Any body with at least one line ends in "\n" here, so only a missing entity or an
        	// empty body leaves the Vector empty.
        	if (result.length()>0)
        		info.add(deserialize(context, result));
        } 
        catch (ClientProtocolException e) { 
        	info.add("error");  info.add("ClientProtocolException");
            return info; 
        } catch (IOException e) {
        	try {
	        	info.add("error");  info.add("IOException "+e.getLocalizedMessage());
    		} catch(Exception ee) {}
            return info;
        } catch (JSONException e) {
        	info.add("error"); info.add("JSONException");
            return info;
        }
        catch (Exception e) { 
        	// Messages starting with "Błąd: " pass through unchanged; others, such as a
        	// ClassCastException from deserializeFromObj, get an "Exception " prefix.
        	if( e.getMessage() != null ) {
	        	if (e.getMessage().startsWith("Błąd: "))
	        	{
	                info.add("error");
	                info.add(e.getMessage());
	                return info;
	        	}
	        	else
	        	{
		        	info.add("error");
		            info.add("Exception "+e.getLocalizedMessage());
		            return info;
	        	}
        	}
        	else
        	{
        		info.add("error");
                info.add("Exception");
                return info;
        	}
        }
        finally {
        	// Runs on every path, including the early returns, releasing the connections of the
        	// client built for this call.
        	httpclient.getConnectionManager().shutdown();
        }

        return info;
    }

	/**
	 * Decodes with the platform default charset and rejoins lines with "\n", so "a\r\nb" becomes
	 * "a\nb\n"; on a read error it returns what was read so far.
	 */
	private String convertStreamToString(InputStream is) 
	{ 
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192); 
		StringBuilder sb = new StringBuilder(); 
		String line = null; 
		try { 
			while ((line = reader.readLine()) != null) { 
				sb.append(line + "\n"); 
			} 
		} catch (IOException e) { 
			e.printStackTrace(); 
		} finally { 
			try { 
				is.close(); 
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 
		}
		try{ reader.close(); } catch(Exception e){}
		return sb.toString(); 
	}
    
    /**
     * Parse failures are rethrown unchanged so connect can map them to its error entries.
     */
    public String deserialize(Context c, String value) throws JSONException, UnsupportedEncodingException, Exception
    {
    	JSONObject result;
    	try {
			result = new JSONObject(value);
		} catch (JSONException e) {
			String[] str2={"SmartB2BRestClient.deserialize-jsone",value};
			throw e; 
		} catch(Exception e1){
			String[] str2={"SmartB2BRestClient.deserialize-e",value};
			throw e1;
		}
    	String obj=deserializeFromObj(result);
    	return obj;
    }
    
	/**
	 * Throws JSONException when JSONDataResult is missing and ClassCastException when its value is
	 * not a string.
	 */
	public String deserializeFromObj(JSONObject o) throws JSONException, UnsupportedEncodingException
	{
		Object result = o.get("JSONDataResult");
		return (String) result;
	}
	
	/**
	 * Does nothing without a handler; otherwise sends sukces in arg1 and, when komunikat is not
	 * null, the text under the Bundle key "komunikat".
	 */
	private void wyslijKomunikat(String komunikat, int sukces, Handler komunikaty)
	{
		if (komunikaty != null) 
        {
            Message msg = komunikaty.obtainMessage();
            if(komunikat != null)
            {
	            Bundle komunikatBundle = new Bundle();
	            komunikatBundle.putString("komunikat", komunikat);
	            msg.setData(komunikatBundle);
            }
            msg.arg1 = sukces;
            komunikaty.sendMessage(msg);
        }
	}
}
