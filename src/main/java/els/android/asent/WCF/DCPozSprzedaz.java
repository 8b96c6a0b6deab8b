/*
 * Carries one sale line as public boxed fields and turns them into JSON text. toJSONString walks
 * the class's own declared fields, picks a branch by each field's type and stores every value as a
 * JSON string, so numbers arrive as text such as "2.5".
 */
package els.android.asent.WCF;

import els.android.asent.Activity.Wlasciwosci;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONObject;

public class DCPozSprzedaz	{

	public String GUID;
	public String GUIDDokumentu;
	public Integer IDTowaru;
	public Date Utworzono;
	public Date UtworzonoPH;
	public Double Ilosc;
	public Integer Stan;
	public Double Rabat;
	public Double CenaNetto;
	public Double CenaBrutto;
	public Integer TerminPlatnosci;
	public Integer RodzajOperacji;
	public Double IloscDetaliczna;
	public Double CenaDetalicznaNetto;
	public Double CenaDetalicznaBrutto;
	public Double CenaNettoBezUpustu;
	public Double CenaBruttoBezUpustu;

	// serializes the declared fields into a JSON string via reflection
	public String toJSONString()
	{		
		JSONObject obj=new JSONObject();
		try {
			// getDeclaredFields returns only this class's fields, in no guaranteed order, so key
			// order may vary; fields of any other type than the five below are skipped.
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
	                		// A null Integer does not throw here: concatenation yields "null", so
	                		// an unset IDTowaru is sent as "null", not "0".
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
	                	// A null Date or a formatting failure leaves v empty, so the key is
	                	// omitted rather than sent blank.
	                	if (!v.equals("")) obj.put(field[i].getName(), v);
	                }
	                if (ty==String.class)
	                {
	                	String v;
	                	v="";
	                	try
	                	{
	                		// toString on a null field throws, leaving v empty, so an unset GUID
	                		// is sent as "".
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
	                		if (vi) v="true"; else v="false";
	                	}
	                	catch(Exception e){}
	                	// Unboxing a null Boolean throws, so an unset flag is left out entirely.
	                	if (!v.equals("")) obj.put(field[i].getName(), v);
	                }
                }
            }
		} catch (Exception e) {
			// A failure here stops the loop; keys already put are still returned.
			String error=e.getMessage();
		}
		return obj.toString();
	}
}
