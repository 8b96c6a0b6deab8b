/*
 * Carries an order header as public boxed fields and renders them as JSON text. toJSONString reads
 * the class's own declared fields by reflection, branches on each field's type and writes every
 * value as a JSON string; dates use Wlasciwosci.FORMAT_DATY_CZASU and are left out when unset.
 */
package els.android.asent.WCF;

import els.android.asent.Activity.Wlasciwosci;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONObject;

public class DCZamowienie {

	public Integer ID;

	public Integer Status;

	public String Uwaga;

	public Double Brutto;

	public Date Data;

	public Date DataRealizacji;

	public Integer TypBledu;

	public Integer RodzajOperacji;
	
	public Integer FakturaObca;
	
	public String UwagiBOK;
	
	public Double Netto;
	
	public Integer TerminPlatnosci;
	
	public Integer RodzajTowaru;
	
	public Integer Specjalne;
	
	public Integer IDKontrahenta;
	
	public Date DataDostawy;

	public String GUID;

	/**
	 * With this default the output always has "Bledy":"false" unless the field is set to null,
	 * which drops the key.
	 */
	public Boolean Bledy = false;

	/**
	 * These empty defaults are sent as "" rather than omitted, like any null String.
	 */
	public String Numer = "";

	public Integer IDPlatnika;

	public Integer IDOdbiorcy;

	public String NumerObcy = "";

	public Date CzasDostawy;

	public String ZrodloCel;

	public Integer PominPromocje;

	public Integer IDWyroznika;
	
	public Boolean UwagaObca;
	
	public Double ProcUpust;
	
	public Double ProcUpust1;
	
	public Double ProcUpust2;
	
	public Integer PromocjaSpecjalna;
	
	public String PoleDodatkowe;
	
	public Integer ObcyPH;
	
	public Integer NaParagon;
	
	public Integer OdbiorcaNieznany;
	
	public Integer IDUzytkownika;

	public Integer IDZamowienia;

	public Integer IDMagazynu;

	public Integer GrKsiegowa;

	public String NazwaPliku;

	public String GUIDAkcji;

	public String OpisBledu;

	// serializes the declared fields into a JSON string via reflection
	public String toJSONString()
	{		
		JSONObject obj=new JSONObject();
		try {
			// Only this class's fields are read, in no guaranteed order; every field here is
			// Integer, Double, Date, Boolean or String, so none is skipped.
			Field[] field=getClass().getDeclaredFields();
			for(int i=0;i<field.length;i++){
				Class ty=field[i].getType();
                Object value = field[i].get(this);
                {
	                if (ty==Integer.class)
	                {
	                	String v;
	                	v="0";
	                	try
	                	{
	                		Integer vi;
	                		vi=(Integer) value;
	                		// ""+null gives "null", so an unset ID is sent as "null" rather than
	                		// the "0" default; ID 42 becomes "42".
	                		v=""+vi;
	                	}
	                	catch(Exception e){}
	                	obj.put(field[i].getName(), v);
	                }
	                if (ty==Date.class)
	                {
	                	String v;
	                	v="";
	                	try
	                	{
	                		Date vi=(Date) value;
	                		v=Wlasciwosci.FORMAT_DATY_CZASU.format(vi);
	                	}
	                	catch(Exception e){}
	                	// A null Date or a formatting failure leaves v empty, so keys such as
	                	// DataDostawy or CzasDostawy are omitted when unset.
	                	if (!v.equals("")) obj.put(field[i].getName(), v);
	                }
	                if (ty==String.class)
	                {
	                	String v;
	                	v="";
	                	try
	                	{
	                		// toString on a null field throws, so an unset UwagiBOK is sent as "".
	                		v=field[i].get(this).toString();
	                	}
	                	catch(Exception e){}
	                	obj.put(field[i].getName(), v);
	                }
	                if (ty==Double.class)
	                {
	                	String v;
	                	v="0";
	                	try
	                	{
	                		Double vi=(Double) value;
	                		// Brutto 10 becomes "10.0"; an unset Brutto becomes "null".
	                		v=""+vi;
	                	}
	                	catch(Exception e){}
	                	obj.put(field[i].getName(), v);
	                }
	                if (ty==Boolean.class)
	                {
	                	String v;
	                	v="";
	                	try
	                	{
	                		boolean vi=(Boolean) value;
	                		// An unset UwagaObca makes unboxing throw, so its key is left out.
	                		if (vi) v="true"; else v="false";
	                	}
	                	catch(Exception e){}
	                	if (!v.equals("")) obj.put(field[i].getName(), v);
	                }
                }
            }
		} catch (Exception e) {
			// A failure here stops the loop; keys put before it are kept.
			String error=e.getMessage();
		}
		return obj.toString();
	}
}
