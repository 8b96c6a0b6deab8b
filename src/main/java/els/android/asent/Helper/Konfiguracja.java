/*
 * Lazily created singleton that reads connection settings through ConfigXMLDB.
 * aktualnaKonfiguracja splits the primary and alternative endpoint URLs into host and port and
 * adds the van id. It marks that id with a leading "-" when no matching van exists in DataBase.
 * getKonfiguracjaUsluga picks the primary or alternative URL and swaps a host name for its
 * resolved IP. A failure in any step is logged or swallowed, and that step's value is left empty
 * or zero.
 */
package els.android.asent.Helper;

import android.content.Context;

import els.android.asent.Activity.Debug;
import els.android.asent.DB.DataBase;
import els.android.asent.File.ConfigXMLDB;
import els.android.asent.File.RawFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class Konfiguracja {
	protected Konfiguracja(){};
	private static Konfiguracja instance = null;

	/**
	 * zwraca instancję konfiguracji
	 * 
	 * @return instancja konfiguracji
	 */
	public static Konfiguracja Instance() {
		// The first call creates the instance, and later calls return that same object.
		if (instance == null)
			instance = new Konfiguracja();
		return instance;
	}
	
	public String[] aktualnaKonfiguracja(Context context)
	{
		//0-ip endpointu
		//1-port endpointu
		//2-id
		//3-ip alt endpointu
		//4-port alt endpointu
		String res[] = {"", "", "", "", ""};
	    
	    try
	    {	    	
	    	String endpoint = new ConfigXMLDB().konfiguracjaGetEndpoint();
	    	if (!endpoint.equals(""))
	    	{
	    		String ip = endpoint.substring(endpoint.indexOf("//")+2, endpoint.lastIndexOf(":"));
	    		String port = endpoint.substring(endpoint.lastIndexOf(":")+1, endpoint.lastIndexOf("/"));
	    		res[0] = ip;
	    		res[1] = port;	    		
	    		Debug.Debug(Debug.DEBUG_TAG_INFO, "AZadania odczytano serwis ip "+ ip +" port "+ port);
	    	}
	    } 
	    catch (Exception e)
	    {
	    	Debug.Debug(Debug.DEBUG_TAG_INFO, "AZadania blad odczytu serwis");
	    	new RawFile().zapamietajBlad(context, Debug.DEBUG_TAG_AZADANIA, this.toString(), e);
	    }
	    
	    try
	    {
	    	int id = new ConfigXMLDB().konfiguracjaGetID();
	    	// Only a positive id is stored, otherwise slot 2 stays "".
	    	if (id > 0)
	    	{
	    		res[2] = "" + id;
	    		Debug.Debug(Debug.DEBUG_TAG_INFO, "AZadania odczytano ph id: "+ id);
	    	}	    	
	    } 
	    catch (Exception e)
	    {
	    	Debug.Debug(Debug.DEBUG_TAG_INFO, "AZadania blad odczytu ph id");
	    	new RawFile().zapamietajBlad(context, Debug.DEBUG_TAG_AZADANIA, this.toString(), e);
	    }	    
	    
	    try
	    {	    	
            // This DataBase call runs before the alternative endpoint is read; its result is not
            // used here.
            DataBase.Instance().setKonfiguracjaAltEndpoint();
        	String endpoint = new ConfigXMLDB().konfiguracjaGetAltEndpoint();
	    	if (!endpoint.equals(""))
	    	{
	    		String ip = endpoint.substring(endpoint.indexOf("//")+2, endpoint.lastIndexOf(":"));
	    		String port = endpoint.substring(endpoint.lastIndexOf(":")+1, endpoint.lastIndexOf("/"));
	    		res[3] = ip;
	    		res[4] = port;
	    		Debug.Debug(Debug.DEBUG_TAG_INFO, "AZadania odczytano serwis alt ip "+ ip +" port "+ port);
	    	}
	    } 
	    catch (Exception e)
	    {
	    	Debug.Debug(Debug.DEBUG_TAG_INFO, "AZadania blad odczytu serwis");
	    	new RawFile().zapamietajBlad(context, Debug.DEBUG_TAG_AZADANIA, this.toString(), e);
	    }	    	    
	    
	    //sprawdz czy istnieje VAN o odczytanym id
	    try
	    {
	    	// An empty slot 2 fails parseInt and a missing van throws, and both are caught below.
	    	// The id then gets a "-" prefix, e.g. "7" becomes "-7" and "" becomes "-".
	    	int id = Integer.parseInt(res[2]);
	    	if (DataBase.Instance().getVan(id)==null)
	    	{
	    		throw new Exception("Konfiguracja aktualnaKonfiguracja id: "+ id +" Brak VANa!!!");
	    	}
	    }
	    catch (Exception ex)
	    {
	    	res[2] = "-"+res[2];
			new RawFile().zapamietajBlad(context, Debug.DEBUG_TAG_INFO, this.toString(), ex);
	    }	    
	    return(res);
	}
			
	public String getKonfiguracjaUsluga() {
		
		ConfigXMLDB cnf = new ConfigXMLDB();
	    try {
	    	String uslugaWeb = cnf.konfiguracjaGetEndpoint();
	    	try
	    	{
	    		// Flag value 1 switches to the alternative URL. If reading the flag fails, the
	    		// primary URL is kept.
	    		if (DataBase.Instance().getAlternatywnySerwisFlag() == 1)
	    			uslugaWeb = cnf.konfiguracjaGetAltEndpoint();
	    	}
	    	catch (Exception er)
	    	{}
	    	
	    	String server = uslugaWeb.substring(uslugaWeb.indexOf("//")+2, uslugaWeb.lastIndexOf(":"));
	    	
	    	if (!Tools.validIP(server))
	    	{
	    		InetAddress address = InetAddress.getByName(server);
	    		String ip = address.getHostAddress();
	    		if (Tools.validIP(ip))
	    			uslugaWeb = uslugaWeb.replace(server, ip);
	    		else
	    			uslugaWeb = "";
	    	}
	    	
			return uslugaWeb;
		} catch (Exception ex) {
			return "";
		}		
	}
		
	public int getKonfiguracjaIDVan() {
		
		ConfigXMLDB cnf = new ConfigXMLDB();
		// Returns 0 when the id cannot be read.
		int idVan = 0;
		try {
			idVan = cnf.konfiguracjaGetID();
		} catch (Exception ex) {
			idVan = 0;
		}		
		return idVan;
	}	
	
	/**
     * kopiuje plik do nowego miejsca
     * @throws IOException 
     */     
    public void copy(Context context, String pasz, String dasz) throws IOException 
    {     	
    	// Copies between two files in the app's private storage. MODE_PRIVATE replaces any
    	// existing target, and the loop stops when read returns -1 at end of stream.
    	InputStream in;
		
		in = context.openFileInput(pasz);
		
		OutputStream out = context.openFileOutput(dasz, Context.MODE_PRIVATE);

        // Transfer bytes from in to out    	
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0)
        {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }		
}
