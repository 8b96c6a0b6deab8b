/*
 * Carries one order line as public boxed fields and converts them into a JSONObject. toJSONObject
 * reads the class's own declared fields by reflection, chooses a branch by field type and stores
 * each value as a JSON string, returning the object itself rather than its text.
 */
package els.android.asent.WCF;

import els.android.asent.Activity.Wlasciwosci;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONObject;

public class DCPozZamowienia {

    public Integer RodzajUpustu;

    public Integer IDTowaru;

    public Double Ilosc;
    
    public Double CenaNettoBezUpustu;
    
    public Double CenaNetto;
    
    public Double CenaOstateczna;
    
    public Double CenaSugerowana;
    
    public Double ProcUpust;
    
    public Integer Lp;
    
    public Integer TerminPlatnosci;

	public Double ProcUpust1Pozycja;

	public Boolean ProcUpust1PozycjaSpecified;

	public Double ProcUpust2Pozycja;

	public Boolean ProcUpust2PozycjaSpecified;

	public Double ProcUpustDodatkowy;
	
	public Integer Gratis;

	public Integer IDPozUmowy;

	public Boolean IDPozUmowySpecified;

	public Integer SposobLiczenia;

	public Boolean SposobLiczeniaSpecified;

	public Integer RodzajOperacji;

	public Integer Strategia;

	public Double IloscRealizowana;

	public Integer IdMagazynu;

	public String Uwaga;

	public Boolean NieImportowana;
	
	// serializes the declared fields into a JSON object via reflection
	public JSONObject toJSONObject()
	{		
		JSONObject obj=new JSONObject();
		try {
			// Only fields declared in this class are read, in no guaranteed order; every field
			// here is Integer, Double, Boolean or String, so each one reaches a branch.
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
	                		// The "0" default is never used for null: ""+null gives "null", so Lp
	                		// set to 3 becomes "3" but an unset Lp becomes "null".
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
	                	if (!v.equals("")) obj.put(field[i].getName(), v);
	                }
	                if (ty==String.class)
	                {
	                	String v;
	                	v="";
	                	try
	                	{
	                		// A null String makes toString throw, so an unset Uwaga is sent as "".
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
	                		// Concatenation keeps the decimal form: Ilosc 2 becomes "2.0", an
	                		// unset Ilosc "null".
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
	                	// Unboxing null throws and leaves v empty, so an unset flag such as
	                	// NieImportowana is omitted, while set flags become "true" or "false".
	                	if (!v.equals("")) obj.put(field[i].getName(), v);
	                }
                }
            }
		} catch (Exception e) {
			// Any failure ends the loop; the object is returned with the keys put so far.
			e.getMessage();
		}
		return obj;
	}
}
