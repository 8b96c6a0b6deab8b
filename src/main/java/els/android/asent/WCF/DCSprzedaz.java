/*
 * Carries a sale document header as public boxed fields and renders them as JSON text.
 * toJSONString iterates the class's own declared fields by reflection, branches on each field's
 * type and puts every value as a string, formatting dates with Wlasciwosci.FORMAT_DATY_CZASU.
 */
package els.android.asent.WCF;

import els.android.asent.Activity.Wlasciwosci;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONObject;

public class DCSprzedaz
{

	public String GUID;
	public Date Data;
	public Date DataRealizcji;
	public Integer RodzajOperacji;
	public Integer IDPlatnika;
	public Integer IDOdbiorcy;
	public Integer TypDokumentu;
	public Date Utworzono;
	public Integer IDUzytkownika;
	public Integer IDMagazynu;
	public Integer TerminPlatnosci;
	public String Notatki;
	public String Uwagi;
	public Integer IDWyroznika;
	public Double Rabat;

	public Date UtworzonoPH;
	public Integer Stan;
	public Integer IDOpakowan;
	public Integer IDVan;

	// serializes the declared fields into a JSON string via reflection
	public String toJSONString()
	{		
		JSONObject obj=new JSONObject();
		try {
			// getDeclaredFields gives this class's fields only and in no guaranteed order, so
			// output key order is not fixed.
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
	                		// Null is not caught: an unset IDMagazynu becomes the text "null",
	                		// while 7 becomes "7".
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
	                	// When the Date is null or formatting throws, v stays empty and the key is
	                	// dropped, e.g. an unset DataRealizcji.
	                	if (!v.equals("")) obj.put(field[i].getName(), v);
	                }
	                if (ty==String.class)
	                {
	                	String v;
	                	v="";
	                	try
	                	{
	                		// A null String throws on toString, so unset Notatki or Uwagi are sent
	                		// as "".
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
	                		// Rabat 5 becomes "5.0"; an unset Rabat becomes "null".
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
	                	if (!v.equals("")) obj.put(field[i].getName(), v);
	                }
                }
            }
		} catch (Exception e) {
			// A failure ends the loop early; the text returned holds only the keys put before it.
			String error=e.getMessage();
		}
		return obj.toString();
	}
}
