/*
 * Describes a form field. validate checks BiezacaDana against CzyMozeBycPuste and TypPola and
 * returns the collected error text, or an empty string when the value passes.
 */
package els.android.asent.Helper;

public class PoleModyfikacji {
	public int ID;
	public int CzyWymagane;
	public int CzyMozeBycPuste;
	public int CzyUnikalne;
	public String TypPola;
	public String Etykieta;
	public String BiezacaDana;
	public String DaneDostepneNum;
	public String DaneDostepneString;
	public int Kolejnosc;
	public int CzyWybrane;
	
	public PoleModyfikacji()
	{
		
	}
	
	public String validate()
	{
		String blad = "";
		// A blank value with CzyMozeBycPuste 0 yields only the not-empty message. Type checks run
		// only for a non-empty value. BiezacaDana and TypPola must be non-null, since both are
		// dereferenced.
		if (((this.CzyMozeBycPuste==0)) & (this.BiezacaDana.trim().equals("")))
			blad = "Pole " + this.Etykieta + " nie może być puste! ";
		else
		{
			if ((this.TypPola.equals("LABEL")) | (this.TypPola.equals("CHECKBOX"))|this.TypPola.equals("COM")|this.TypPola.equals("TEXT"))
			{
			}
			else
			{
				blad = blad;
			}
			if (this.BiezacaDana.length()>0)
			{
				if (this.TypPola.equals("MAIL"))
				{
					if (this.BiezacaDana.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z.]+"))
					{
						blad = blad + "";
					}
					else
					{
						blad = blad + "Popraw adres email. ";
					}
				}
				if (this.TypPola.equals("NIP"))
				{
					// The value must match ten digits, or groups of 3-3-2-2 or 3-2-2-3 separated
					// by dashes or spaces, and must also pass NIPValidator.
					if ((this.BiezacaDana.matches("^(([0-9]{3}[- ][0-9]{3}[- ][0-9]{2}[- ][0-9]{2})|([0-9]{3}[- ][0-9]{2}[- ][0-9]{2}[- ][0-9]{3})|([0-9]{10}))$")) && new NIPValidator(this.BiezacaDana).isValid())
					{
						blad = blad + "";
					}
					else
					{
						blad = blad + "Popraw NIP. ";
					}
				}
				if (this.TypPola.equals("NUM"))
				{
					try
					{
						// For example, "1.5" parses and passes, while "1,5" throws and adds the
						// message.
						Double ic = Double.parseDouble(this.BiezacaDana);
					}
					catch(Exception ex)
					{
						blad = blad + "Popraw wartość numeryczną. ";
					}
				}
				if (this.TypPola.equals("INT"))
				{
					try
					{
						// Values outside the int range, such as "2147483648", also fail parsing
						// and add the message.
						Integer ic = Integer.parseInt(this.BiezacaDana);
					}
					catch(Exception ex)
					{
						blad = blad + "Popraw wartość całkowitą. ";
					}
				}
			}
		}
		return blad;
	}
}
