/*
 * Calls a server's JSON endpoints over HTTP and flattens their answers into string vectors for the
 * caller, with two side jobs: saving downloaded files and geocoding addresses. connect drives the
 * main path. It loops over result parts and, depending on the URL, sends either a POST with a
 * gzipped, hex-encoded XML body or a retried GET. Each response text goes to deserialize and
 * deserializeFromObj, which turn the JSON envelope (Error, ResultType, PartCount, PartIndex,
 * Result) into a ResultHelper. Progress for some calls goes to an optional Handler through
 * wyslijKomunikat, and failures are saved through RawFile. getLocationInfo and getGeoPoint are a
 * separate static pair: the first fetches a geocoding JSON object and the second turns it into
 * Address objects.
 */
package els.android.asent.WCF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.ByteArrayTransform;
import els.android.asent.Helper.Enum.MessageParam;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient
{ 
	/**
	 * Reads the whole stream line by line and adds "\n" after every line, so any line ending
	 * becomes "\n" and non-empty text always ends with one. An IOException during the read is only
	 * printed, and the text read so far is returned. The passed stream is closed here in every
	 * case.
	 */
	private String convertStreamToString(InputStream is) 
	{ 
		// No charset is given to InputStreamReader, so bytes are decoded with the platform default
		// charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192); 
		StringBuilder sb = new StringBuilder();  
		String line = null; 
		try 
		{ 
			while ((line = reader.readLine()) != null)
			{ 
				sb.append(line + "\n"); 
			} 
		} catch (IOException e)
		{ 
			e.printStackTrace(); 
		} finally 
		{ 
			try 
			{ 
				is.close(); 
			} catch (IOException e) 
			{ 
				e.printStackTrace(); 
			} 
		} 
		try 
		{ 
			reader.close(); 
		} catch (Exception e) 
		{ 
		} 
		return sb.toString();
	}

	/**
	 * Parses the text as one JSON object and delegates the conversion. On any failure the failing
	 * text is saved with RawFile under the WCF tag, and then the same exception is rethrown, so
	 * connect still sees its original type.
	 */
	public  ResultHelper deserialize(Context ctx,String result) throws JSONException, UnsupportedEncodingException, Exception
	{
		try 
		{
			return deserializeFromObj(new JSONObject(result));
		}
		catch (JSONException e1) 
		{ 
	    	String tresc[] = new String[2];
	    	tresc[0] = "SmartB2BRestClient.deserialize-jsone";
	    	tresc[1] = result;
	    	new RawFile().zapamietajBlad(ctx, Debug.DEBUG_TAG_WCF, tresc);
	    	
			throw e1;
		} 
		catch (Exception e1) 
		{ 
	    	String tresc[] = new String[2];
	    	tresc[0] = "SmartB2BRestClient.deserialize-e";
	    	tresc[1] = result;
	    	new RawFile().zapamietajBlad(ctx, Debug.DEBUG_TAG_WCF, tresc);
	    	
			throw e1;
		}
	}  

	/**
	 * ResultType is lowercased, so type matching ignores case. A missing or non-integer PartCount
	 * or PartIndex falls back to 1 or 0, so a single-part answer needs neither key. Result is
	 * converted only for byte[][], byte[], datetime, bool and string; for any other type it is not
	 * assigned here.
	 */
	public  ResultHelper deserializeFromObj(JSONObject o) throws JSONException, UnsupportedEncodingException 
	{ 
		ResultHelper result = new ResultHelper(); 

		// Error must be present, because get throws JSONException for a missing key. connect
		// treats an empty Error string as success.
		result.error = o.get("Error").toString(); 

		String resultType = o.getString("ResultType").toLowerCase();
		result.resultType = resultType;

		int partCount = 1;
		try 
		{
			partCount = o.getInt("PartCount");
		}
		catch (Exception e)
		{
		}
		result.partCount = partCount;
		
		int partIndex = 0;
		try 
		{
			partIndex = o.getInt("PartIndex");
		}
		catch (Exception e)
		{
		}
		result.partIndex = partIndex;

		Object object = o.get("Result");
		// Both byte array types are parsed the same way: Result is a ';'-separated list of hex
		// strings, each becoming one byte[] in the Vector. For example, "0a0b;ff" gives arrays of
		// 2 and 1 bytes. The raw text is also kept in resultString, because connect passes that
		// text on rather than the bytes.
		if (resultType.equals("byte[][]")) 
		{
			Vector<byte[]> vResult = new Vector<byte[]>();
			   String sResult = (String)object;  
			   String[]  sVR = sResult.split(";");  

			for (String s : sVR) 
			{
				vResult.add(ByteArrayTransform.hexToBytes(s));
			}
			result.result = vResult;
			result.resultString = sResult;
		}

		if (resultType.equals("byte[]")) 
		{
			Vector<byte[]> vResult = new Vector<byte[]>();
			   String sResult = (String)object;  
			   String[]  sVR = sResult.split(";");  

			for (String s : sVR) 
			{
				vResult.add(ByteArrayTransform.hexToBytes(s));
			}
			result.result = vResult;
			result.resultString = sResult;
		}

		// Skipped when Error starts with AUTHException, so such answers reach connect with their
		// error and no date.
		if (resultType.equals("datetime")
			&& (result.error.startsWith("AUTHException") == false)) 
		{
		   String sResult = (String)object;  
		   // Expects the "/Date(millis±offset)/" form. For "/Date(1234567890000+0100)/" the cut
		   // gives "1234567890000+0100"; no '-' is found, '+' is found at index 13, and the text
		   // is cut to "1234567890000". The '-' search starts at index 1, so the leading minus of
		   // a negative value is kept. The offset is dropped, not applied.
		   String s = sResult.substring(sResult.indexOf("Date(") + 5, sResult.lastIndexOf(")"));
		   if (s.contains("+") | s.contains("-"))
		   {
				   int ind = s.indexOf("-", 1);
		           if (ind ==-1) ind = s.indexOf("+");
		           if (ind > 0) {
		               s = s.substring(0, ind);
		           }
		   }
		   
		   long time = Long.parseLong(s);
		   result.result = new Date(time);
		}
		
		// The JSON value must already be a boolean here, or a string below; otherwise
		// ClassCastException reaches connect's generic handler.
		if (resultType.equals("bool")) 
		{
   			result.result = (Boolean)object;
		}
		
		if (resultType.equals("string")) 
		{
   			result.result = (String)object;
		}
		
		return result; 
	}
	
	/**
	 * Does nothing without a handler. Otherwise it sends one message whose arg1 carries the code;
	 * only when text is given does it add a Bundle holding that text under "komunikat".
	 */
	private void wyslijKomunikat(
		String komunikat,
		int kod,
		Handler mHandler)
	{
		if (mHandler != null)
		{
			Message message = mHandler.obtainMessage();
			if (komunikat != null)
			{
				Bundle bundle = new Bundle();
				bundle.putString("komunikat", komunikat);
				message.setData(bundle);
			}
			message.arg1 = kod;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Returns a vector made of a type tag followed by the values from all parts. The tag is
	 * "java.util.Vector", "java.util.Date", "java.lang.Boolean", "java.lang.String",
	 * "FileDownloadByName" or "error". Request failures are not thrown: each one becomes an
	 * "error" entry and stops the part loop. The call blocks during network I/O and retry pauses.
	 */
	public Vector<String> connect(Context ctx, String url, String methodBody, Handler mHandler)
	{ 
		Vector<String> wynik = new Vector<String>();
		Vector<Vector<String>> vsum = new Vector<Vector<String>>();
		String methodUrl = url;
		int i = 0;
		// Starts at 1 so the first request always runs; it is replaced by the server's PartCount
		// after each deserialized part.
		int aktualnyNumerPartii = 1;
		// parts are requested one by one until the count reported by the server (PartCount) is reached
		while (i < aktualnyNumerPartii)
		{
			Vector<String> vstr = new Vector<String>(); 
			
			String result = ""; 
			
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Connect, socket and connection-manager timeouts are all 150000 ms, that is 150
			// seconds. A new client is built for every part and shut down in the finally block.
			int timeoutSocket = 150000;
			int timeoutConnection = 150000; 
			HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);

			HttpClient client = new DefaultHttpClient(httpParameters); 

			client.getParams().setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, 150000);
			
			HttpGet httpget = null;
			
			try 
			{ 
				String baseUrl = methodUrl;
				// The text before '?' is used only to choose the route by name. With no '?', or
				// with '?' at index 0, the whole URL is used.
				int qm = methodUrl.indexOf("?");
				if (qm > 0)
				{
					baseUrl = methodUrl.substring(0, methodUrl.indexOf("?"));
				}
				
				boolean doRead = false;
				// Binary export calls go by POST; doRead records that the POST produced the
				// response, so the GET block is skipped. The URL must contain '?' and Token=,
				// &idPH= and &bin= in that order, because the substrings below cut between them.
				// For example, ".../eksportDanychBin?Token=abc&idPH=7&bin=ff" with a blank
				// methodBody posts
				// "<Invoke><Token>abc</Token><idPH>7</idPH><bin>ff</bin></Invoke>" to
				// ".../postEksportDanychBin".
				if (baseUrl.toLowerCase().contains("eksportdanychbin")) 
				{
					doRead = true;
					
					String postUrl = methodUrl.substring(0, methodUrl.indexOf("?")).replace(
							"eksportDanychBin",
							"postEksportDanychBin");
					
					Debug.Debug(Debug.DEBUG_TAG_INFO, "Żądanie POST: " + postUrl);
					
					URL u = new URL(postUrl);
					
					if (methodBody.trim().equals("") == false)
					{
						// the body is sent gzipped and hex encoded
						String bin = "";
						try
						{
							// If compression or hex encoding fails, bin stays empty and an empty
							// bin element is still sent.
							ByteArrayOutputStream bos = new ByteArrayOutputStream(methodBody.length());
							GZIPOutputStream gzip = new GZIPOutputStream(bos);
							gzip.write(methodBody.getBytes());
							gzip.close();
							System.gc();
							bin = new String(ByteArrayTransform.bytesToHex(bos.toByteArray()));
							bos.close();
						}
						catch (Exception e)
						{
						}
						
			            StringBuffer sbXML = new StringBuffer().
			            append("<Invoke>").
			              append("<Token>").append(methodUrl.substring(methodUrl.indexOf("Token=") + 6, methodUrl.indexOf("&idPH="))).append("</Token>").
			              append("<idPH>").append(methodUrl.substring(methodUrl.indexOf("idPH=") + 5, methodUrl.indexOf("&bin="))).append("</idPH>").
			              append("<bin>").append(bin).append("</bin>").
			            append("</Invoke>");
			            methodBody = sbXML.toString();
					}
					else
					{
			            methodBody =
			            "<Invoke>" +
			              "<Token>" + methodUrl.substring(methodUrl.indexOf("Token=") + 6, methodUrl.indexOf("&idPH=")) + "</Token>" +
			              "<idPH>" + methodUrl.substring(methodUrl.indexOf("idPH=") + 5, methodUrl.indexOf("&bin=")) + "</idPH>" +
			              "<bin>" + methodUrl.substring(methodUrl.indexOf("&bin=") + 5) + "</bin>" +
			            "</Invoke>";
					}
					
					HttpURLConnection urlConnection = null;
					try
					{
						try
						{
				            urlConnection = (HttpURLConnection)u.openConnection();
				            try
				            {
				            	urlConnection.setRequestMethod("POST");
				            }
				            catch (ProtocolException pe)
				            {
				            	String tresc[] = new String[1];
				            	tresc[0] = "RC.connect: HttpURLConnection.setRequestMethod(POST)" ;
				            	new RawFile().zapamietajBlad(ctx, Debug.DEBUG_TAG_WCF, tresc);
				    	    	throw pe;
				            }
				            
				            urlConnection.setDoOutput(true);
				            urlConnection.setDoInput(true);
				            urlConnection.setUseCaches(false);
				            urlConnection.setAllowUserInteraction(false);
				            // The XML body is written through a UTF-8 writer to match this
				            // declared content type.
				            urlConnection.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
				            
				            // query across http
				            OutputStream out = urlConnection.getOutputStream();
				            try
				            {
				            	Writer writer = new OutputStreamWriter(out, "UTF-8");
					            
					            BufferedReader br = new BufferedReader(new StringReader(methodBody));
					            
					            char buffer[] = new char[1024];
					            int c = 0;
					            // Copies the body in chunks of up to 1024 chars until the reader
					            // reports end of text.
					            while ( (c = br.read(buffer)) >= 0)
					            {
					                writer.write(buffer, 0, c);
					            }
					            writer.flush();
					            writer.close();
					            br.close();
				            }
				            catch (IOException e)
				            {
				            	String tresc[] = new String[1];
				            	tresc[0] = "RC.connect.IOException.POST: wysyłanie danych";
				            	new RawFile().zapamietajBlad(ctx, Debug.DEBUG_TAG_WCF, tresc);
				            	throw e;
				            }
				            finally
				            {
					            // The output stream is closed even when writing fails, and before
					            // the response is requested.
					            if (out != null)
					            {
					            	out.close();
					            }
				            }
				            
				            Debug.Debug(Debug.DEBUG_TAG_INFO, "RC.connect.przed.InputStream: " + methodUrl);
				            // getInputStream completes the exchange. An error status surfaces here
				            // as an IOException, which is logged with the POST URL and rethrown to
				            // connect's IOException handler.
				            InputStream in = urlConnection.getInputStream();
				            Debug.Debug(Debug.DEBUG_TAG_INFO, "RC.connect.po.InputStream: " + methodUrl);
							result = convertStreamToString(in);
				            if (in != null)
				            {
				            	in.close();
				            }
						}
						catch (IOException e)
						{
							String tresc[] = new String[2];
							tresc[0] = "RC.connect.IOException.POST";
							tresc[1] = postUrl;
							new RawFile().zapamietajBlad(ctx, Debug.DEBUG_TAG_WCF, tresc);
							Debug.Debug(Debug.DEBUG_TAG_INFO, "RC.connect.IOException.POST: " + e.getMessage());
							throw e;
						}
					}
					finally
					{
						// The connection is disconnected on both success and failure.
						if (urlConnection != null)
						{
							urlConnection.disconnect();
						}
					}
				}


				if (doRead == false)
				{
					httpget = new HttpGet(methodUrl); 
					Debug.Debug(Debug.DEBUG_TAG_INFO, "Żądanie GET: " + methodUrl);

					HttpResponse response = null;
					
					// retries the request, giving up after the fourth failure
					boolean doExecute = true;
					// ket counts attempts. Failures at counts 0, 1 and 2 are logged and retried,
					// and the failure at count 3 is rethrown, so there are at most four attempts.
					// The one-second pause also runs after the successful pass.
					int ket = 0;
					while (doExecute)
					{
						try
						{
							response = client.execute(httpget);
							doExecute = false;
						}
						catch (Exception e)
						{
							String tresc[] = new String[1];
					    	tresc[0] = "Żądanie GET licznik " + ket + " : " + methodUrl + e.getLocalizedMessage() ;
					    	new RawFile().zapamietajBlad(ctx, Debug.DEBUG_TAG_WCF, tresc);
							if (ket >= 3)
							{
								throw e;
							}
						}
						ket ++;
						try {
							Thread.sleep(1000);
						} catch (Exception elapsedTimeException) {
						}
					}
					
					// A status other than 200 OK is only logged; the body is still read and
					// deserialized as usual.
					String statusCode = response.getStatusLine().toString();
					Debug.Debug(Debug.DEBUG_TAG_INFO, response.getStatusLine().toString());

					if (statusCode.contains("200 OK") == false) 
					{
						String tresc[] = new String[2];
				    	tresc[0] = "RC.connect: Żądanie GET: " + methodUrl;
				    	tresc[1] = statusCode;
				    	new RawFile().zapamietajBlad(ctx, Debug.DEBUG_TAG_WCF, tresc);
					}
					
					HttpEntity entity = response.getEntity();
					// A missing entity leaves the result empty, which ends the part loop below.
					if (entity == null) 
					{
						result = "";
					}
					else
					{ 
			            InputStream in = entity.getContent();

			            // File downloads are recognised by a case-sensitive match on the path;
			            // every other answer is read as text for deserialize.
			            if (baseUrl.contains("FileDownloadByName") == false)
			            {
			            	Debug.Debug(Debug.DEBUG_TAG_INFO, "convertStreamToString(instream)");
							result = convertStreamToString(in);
			            }
			            else
			            {
			            	Debug.Debug(Debug.DEBUG_TAG_INFO, "FileDownloadByName(instream)");
			            	
				    	    // file name follows the &Name= parameter
				    	    String fileName = methodUrl.substring(methodUrl.indexOf("&Name=") + "&Name=".length());
				    	    // extension is everything after the first dot of the file name
				    	    String fileExtension = fileName.substring(fileName.indexOf(".") + 1).toLowerCase();

				    	    String mimeType = "*/*";
				    	    MimeTypeMap mime = MimeTypeMap.getSingleton();
				    	    if (mime.hasExtension(fileExtension))
				    	    {
				    	      mimeType = mime.getMimeTypeFromExtension(fileExtension);
				    	    }

				    	    Bitmap bitmap = null;
				    	    // Images are decoded at full size (inSampleSize 1) and re-encoded
				    	    // below. If decoding returns null, the raw bytes are copied instead.
				    	    if (mimeType.toLowerCase().contains("image"))
				    	    {
					    	    BitmapFactory.Options options = new BitmapFactory.Options();
					    	    
					    	    options.inSampleSize = 1;
					    	    bitmap = BitmapFactory.decodeStream(in, null, options);
				    	    }
				            
					    	File dir = new File(Environment.getExternalStorageDirectory() + "/AsentPREZENTER");
					    	boolean isCreated = true;
					    	// The condition reduces to the path not existing. mkdirs then creates
					    	// it with any parents; if that fails, nothing is written, but the name
					    	// is still reported below.
					    	if ((!dir.exists() || !dir.isDirectory()) && !dir.exists())
					    	{
					    		isCreated = dir.mkdirs();
					    	}
					    	if (isCreated) 
					    	{
					    		//zapisz plik a jego nazwę podstaw do listy dla wątku wywołującego 
					    		String filename = methodUrl.substring(methodUrl.indexOf("&Name=") + "&Name=".length());
					    		
						    	File newFile = new File(dir, filename);
						    	// Rejects a Name whose canonical path does not lie inside the
						    	// directory, such as "../x.txt". The IOException becomes an error
						    	// entry in the IOException handler.
						    	if (!newFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
						    	{
						    		throw new IOException("nieprawidłowa nazwa pliku: " + filename);
						    	}
						    	OutputStream dataStream = new FileOutputStream(newFile);
						    	try
						    	{
					    	    if (bitmap == null)
					    	    {
							    	byte data[] = new byte[1024];
							    	int count = 0;
							    	
							    	while ((count = in.read(data)) > 0) 
							    	{
							    		dataStream.write(data, 0, count);
							    	}
					    	    }
					    	    else
					    	    {
					    	    	// JPEG at quality 100 is used when the name contains ".jpg" in
					    	    	// any case; PNG is used for every other image.
					    	    	String name = methodUrl.substring(methodUrl.indexOf("&Name=") + "&Name=".length()).toLowerCase();
					    	    	if (name.contains(".jpg"))
					    	    	{
						    	    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, dataStream);
					    	    	}
					    	    	else
					    	    	{
						    	    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, dataStream);
					    	    	}
					    	    }

						    	dataStream.flush();
						    	}
						    	finally
						    	{
						    		dataStream.close();
						    	}

					    	}
					    	
					    	// Emptying the result sends control to the branch below that ends the
					    	// loop, so a download is always a single part. The caller receives
					    	// "FileDownloadByName" followed by the file name.
					    	result = "";
					    	i++;

						    vstr.add("FileDownloadByName");
						    vstr.add(methodUrl.substring(methodUrl.indexOf("&Name=") + "&Name=".length()));
			            }
			            in.close();
					}
				}
				
				// PartCount updates the loop bound, and the IndexRequest value in the URL is
				// advanced before i grows. With i = 0, "IndexRequest=0" becomes "IndexRequest=1"
				// for the next request. String.replace changes every occurrence of that text.
				if (result.length() > 0)
				{
					Debug.Debug(Debug.DEBUG_TAG_INFO, "deserialize(result) start");
					ResultHelper resultHelper = null;
					resultHelper = deserialize(ctx, result);

		    		aktualnyNumerPartii = resultHelper.partCount;
					methodUrl = methodUrl.replace("IndexRequest=" + i, "IndexRequest=" + (i + 1));
					// For asyncdataget calls the handler receives the part count once, on the
					// first part, and then one message per part with its number counted from 1.
					if (baseUrl.toLowerCase().contains("asyncdataget"))
					{
						if (i == 0)
						{
							wyslijKomunikat("<< liczba paczek: " + aktualnyNumerPartii, MessageParam.ARG1_SYNC_EMPTY.getCode(), mHandler);
						}
						wyslijKomunikat("<< odebrano paczkę: " + (i + 1), MessageParam.ARG1_SYNC_EMPTY.getCode(), mHandler);
					}
					i++;
					
					// For asyncdatastate calls a non-empty Error is thrown with the "Błąd: "
					// prefix, and the generic handler below passes that text on unchanged.
					if (baseUrl.toLowerCase().contains("asyncdatastate"))
					{
						if (resultHelper.error.equals("") == false) {
							Exception e = new Exception("Błąd: " + resultHelper.error);
							throw e;
						}
					}
					
					Debug.Debug(Debug.DEBUG_TAG_INFO, "deserialize(result) stop");
					try
					{
						// Maps the result by its exact class to a tag plus one string: a Vector
						// gives the raw hex text and a Date gives its milliseconds. A class not
						// listed adds nothing. A null result (unhandled ResultType) throws
						// NullPointerException and becomes the fixed unknown-type error. A
						// non-empty Error gives "error" plus the message.
						if (resultHelper.error.equals("")) 
						{	
						    Class j = Class.forName("java.util.Vector");
							if (resultHelper.result.getClass() == j)
							{
								vstr.add("java.util.Vector");
								vstr.add(resultHelper.resultString);
							}
							else
							{
							    j = Class.forName("java.util.Date");
								if (resultHelper.result.getClass() == j)
								{
									vstr.add("java.util.Date");
									vstr.add(((Date)resultHelper.result).getTime()+"");
									
									// getdbtime answers also store the server time in the shared
									// Wlasciwosci instance.
									if (baseUrl.toLowerCase().contains("getdbtime"))
									{
										long czas = ((Date)resultHelper.result).getTime();
										Wlasciwosci.Instance().setDBTime(czas);
									}
								}
								else
								{
								    j = Class.forName("java.lang.Boolean");
									if (resultHelper.result.getClass() == j)
									{
										vstr.add("java.lang.Boolean");
										vstr.add(((Boolean)resultHelper.result).toString());
									}
									else
									{
									    j = Class.forName("java.lang.String");
										if (resultHelper.result.getClass() == j)
										{
											vstr.add("java.lang.String");
											vstr.add((String)resultHelper.result);
										}
									}
								}
							}
						}
						else
						{
							vstr.add("error");
							vstr.add(resultHelper.error);
						}
					}
					catch (Exception e)
					{
						vstr.add("error");
						vstr.add("nieznany typ wyniku");
					}
				
					Debug.Debug(Debug.DEBUG_TAG_INFO,vstr.size() + "");
					Debug.Debug(Debug.DEBUG_TAG_INFO,result);
				}
				else
				{
					// nothing to deserialize, stop requesting further parts
					i = aktualnyNumerPartii;
				}
				
			} catch (ClientProtocolException e) {
				// Every handler adds an "error" pair and sets i to the part count so the loop
				// stops; parts already collected in vsum are kept.
				Debug.Debug(Debug.DEBUG_TAG_INFO,"Żądanie ClientProtocolException: " +  methodUrl + " " + e.getLocalizedMessage());
				vstr.add("error"); 
				vstr.add("ClientProtocolException");
		    	new RawFile().zapamietajBlad(ctx, Debug.DEBUG_TAG_WCF, "SmartB2BRestClient.connect.ClientProtocolException" + methodUrl, e);
		    	i = aktualnyNumerPartii;
			} catch (IOException e) {  
				Debug.Debug(Debug.DEBUG_TAG_INFO, "Żądanie IOException: " +  methodUrl + " " + e.getLocalizedMessage());
				vstr.add("error"); 
				vstr.add("IOException " + e.getLocalizedMessage());
				String tresc[] = new String[1];
		    	// Only the first 110 characters of the URL go into the saved error text.
		    	int subength = methodUrl.length();
		    	if (subength > 110)
		    	{
		    		subength = 110;
		    	}
		    	else
		    	{
		    		subength = methodUrl.length();
		    	}
		    	tresc[0] = "SmartB2BRestClient.connect.IOException: " + methodUrl.substring(0, subength) + e.getLocalizedMessage();
		    	new RawFile().zapamietajBlad(ctx, Debug.DEBUG_TAG_WCF, tresc);
		    	i = aktualnyNumerPartii;
			}
			catch(JSONException e1) 
			{
				Debug.Debug(Debug.DEBUG_TAG_INFO,"Żądanie JSONException: " +  methodUrl + " " + e1.getLocalizedMessage());
				vstr.add("error"); 
				vstr.add("JSONException");
		    	new RawFile().zapamietajBlad(ctx, Debug.DEBUG_TAG_WCF, "SmartB2BRestClient.connect.JSONException" + methodUrl, e1);
		    	i = aktualnyNumerPartii;
			}
			catch(Exception e2) 
			{
				Debug.Debug(Debug.DEBUG_TAG_INFO,"Żądanie Exception: " +  methodUrl + " " + e2.getLocalizedMessage());
				// Messages from the asyncdatastate check start with "Błąd: " and are passed on as
				// they are. Other messages get an "Exception " prefix, and a null message gives
				// just "Exception".
				if (e2.getMessage() != null)
				{
					if (e2.getMessage().startsWith("Błąd: "))
					{
						vstr.add("error"); 
						vstr.add(e2.getMessage());
					}
					else
					{
						vstr.add("error"); 
						vstr.add("Exception " + e2.getLocalizedMessage());
					}
				}
				else
				{
					vstr.add("error"); 
					vstr.add("Exception");
				}
				
				new RawFile().zapamietajBlad(ctx, Debug.DEBUG_TAG_WCF, "SmartB2BRestClient.connect.Exception" + methodUrl, e2);
				i = aktualnyNumerPartii;
			} 
			finally
			{
				// Releases this part's client after success or failure.
				client.getConnectionManager().shutdown();
			}
			
			vsum.add(vstr); 
		}

		// result type comes from the first part, values from all parts
		for (Vector<String> vstr : vsum)
		{
			// A part that produced nothing gets a fixed error pair, so element 0 always exists.
			// Only the first part's tag is kept and later tags, including "error", are dropped.
			// For example, ["java.util.Vector","a"] and ["error","JSONException"] merge into
			// ["java.util.Vector","a","JSONException"].
			if (vstr.size() == 0) 
			{
				vstr.add("error"); 
				vstr.add("nieznany błąd");
			}
			String typWyniku = vstr.elementAt(0); 
			if (wynik.size() == 0)
			{
				wynik.add(typWyniku);
			}
			vstr.remove(0);
			wynik.addAll(vstr);
		}

      return wynik;
	}
	  
  /**
   * Sends the URI-encoded address to a public geocoding JSON endpoint with Polish-language results
   * and returns the parsed answer. Network errors are swallowed. If the collected text does not
   * parse, the empty JSONObject created beforehand is returned, so the result is never null.
   */
  public static JSONObject getLocationInfo(String address) 
  {

      String adrString = "";
      try
      {
      	adrString = Uri.encode(address);
      }
      catch (Exception e)
      {
      	
      }
      HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address="+adrString+"&language=pl&ka&sensor=false");
      HttpClient client = new DefaultHttpClient();
      HttpResponse response;
      StringBuilder stringBuilder = new StringBuilder();

      try {
          response = client.execute(httpGet);
          HttpEntity entity = response.getEntity();
          InputStream stream = entity.getContent();
          int b;
          while ((b = stream.read()) != -1) {
              stringBuilder.append((char) b);
          }
      } catch (ClientProtocolException e) {
      } catch (IOException e) {
      }

      JSONObject jsonObject = new JSONObject();
      try {
          jsonObject = new JSONObject(stringBuilder.toString());
      } catch (JSONException e) {

          e.printStackTrace();
      }

      return jsonObject;
  }  

  public static List<Address> getGeoPoint(JSONObject jsonObject) 
  {

      Double lon = new Double(0);
      Double lat = new Double(0);
      List<Address> list = new ArrayList<Address>();

      try {

          lon =  ((JSONArray)jsonObject.get("results")).getJSONObject(0)
              .getJSONObject("geometry").getJSONObject("location")
              .getDouble("lng");

          lat =  ((JSONArray)jsonObject.get("results")).getJSONObject(0)
              .getJSONObject("geometry").getJSONObject("location")
              .getDouble("lat");

          if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
              JSONArray results = jsonObject.getJSONArray("results");
              for (int i = 0; i < results.length(); i++) {
                  JSONObject result = results.getJSONObject(i);
                  String address = result.getString("formatted_address");
                  
                  Address addr = new Address(Locale.getDefault());
                  addr.setAddressLine(0, address);
                  addr.setLatitude(lat);
                  addr.setLongitude(lon);
                  list.add(addr);
              }
          }

      } catch (JSONException e) {
          e.printStackTrace();
      }


      return list;
  }  

}
