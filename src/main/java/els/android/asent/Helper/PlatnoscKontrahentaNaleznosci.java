/*
 * Simple XML root with a date and a list of PlatnoscKontrahentaLista. toPrint serialises the whole
 * tree with a Persister into a UTF-8 string followed by the platform line separator.
 */
package els.android.asent.Helper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root
public class PlatnoscKontrahentaNaleznosci {
	@Element
	public Date data;
	@ElementList
	public ArrayList<PlatnoscKontrahentaLista> platnoscKontrahentaLista;

	public String toPrint()
	{		
		String result = "";
		Persister persister = new Persister();
		// If writing fails, the stack trace is printed and the empty string is returned, since
		// result is set only after the write completes.
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			persister.write(this, os);
			result = os.toString("UTF-8");
			result += System.getProperty("line.separator");
		}

		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return result;
	}
	
}
