/*
 * Plain holder of an ID, primary and alternate service endpoint addresses, and a printer name and
 * address.
 */
package els.android.asent.Helper;

public class PHKonfiguracja {

	public Integer PH_ID;
	public String SERVICE_EndpointAddress;
	public String SERVICEALT_EndpointAddress;
	public String PRINTER_Nazwa;
	public String PRINTER_Adres;
}
