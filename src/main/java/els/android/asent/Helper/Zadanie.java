/*
 * Carries one task record and turns it into an XML Element fragment for synchronisation. Fields
 * are filled either one by one through the empty constructor or all at once through the long
 * constructor. ToString then reads them into the attributes of a single Zad tag and nests the XML
 * of each Akcja from akcje inside it. Attributes backed by Date, Integer, Double or String fields
 * are left out when the field is null. The fields that are always written are the primitives,
 * data, utworzono and punktGeo. Dates are formatted with the shared formats in Wlasciwosci, and
 * text values are escaped with Tools.encodeXML.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

public class Zadanie {
	public String guid;
	public String rodzajSymbol;
	public int idKontrahenta;
	public int wymagana;
	public int powodZamkniecia;
	public Date data;
	public int rodzaj;
	public int idVana;
	public int stan;
	public int stanSynchronizacji;
	public Date utworzono;
	public Date czasRozpoczecia;
	public Date czasZakonczenia;
	public Double wartoscNum0;
	public Double wartoscNum1;
	public Double wartoscNum2;
	public Double wartoscNum3;
	public Integer wartoscInt0;
	public Integer wartoscInt1;
	public Integer wartoscInt2;
	public Integer wartoscInt3;
	public String wartoscTxt0;
	public String wartoscTxt1;
	public String guidZadania;
	public int lp;
	public Double wartoscNum4;
	public ArrayList<Akcja> akcje;
	public String punktGeo;
	
	public Zadanie() {
		
	}
	
	/**
	 * Copies each argument into the field of the same name. rodzajSymbol, wartoscNum4 and akcje
	 * are not parameters, so they stay null until set separately.
	 */
	public Zadanie(String guid,
		    int idKontrahenta,
		    Date data,
		    int rodzaj,
		    int idVana,
		    int stan,
		    int stanSynchronizacji,
		    Date utworzono,
		    Date czasRozpoczecia,
		    Date czasZakonczenia,
		    int wymagana,
		    int powodZamkniecia,
		    Double wartoscNum0,
		    Double wartoscNum1,
		    Double wartoscNum2,
		    Double wartoscNum3,
		    Integer wartoscInt0,
		    Integer wartoscInt1,
		    Integer wartoscInt2,
		    Integer wartoscInt3,
		    String wartoscTxt0,
		    String wartoscTxt1,
		    String guidZadania,
		    int lp,
		    String punktGeo
			) {
		
		this.guid = guid;
		this.idKontrahenta = idKontrahenta;
		this.data = data;
		this.rodzaj = rodzaj;
		this.idVana = idVana;
		this.stan = stan;
		this.stanSynchronizacji = stanSynchronizacji;
		this.utworzono = utworzono;
		this.czasRozpoczecia = czasRozpoczecia;
		this.czasZakonczenia = czasZakonczenia;
		this.wymagana = wymagana;
		this.powodZamkniecia = powodZamkniecia;
		this.wartoscNum0 = wartoscNum0;
		this.wartoscNum1 = wartoscNum1;
		this.wartoscNum2 = wartoscNum2;
		this.wartoscNum3 = wartoscNum3;
		this.wartoscInt0 = wartoscInt0;
	    this.wartoscInt1 = wartoscInt1;
	    this.wartoscInt2 = wartoscInt2;
        this.wartoscInt3 = wartoscInt3;
	    this.wartoscTxt0 = wartoscTxt0;
	    this.wartoscTxt1 = wartoscTxt1;
	    this.guidZadania = guidZadania;
	    this.lp = lp;
	    this.punktGeo = punktGeo;
	}
	
	
	/**
	 * Builds the string by concatenation: the outer Element carries the guid and a fixed object
	 * type, and the Zad tag gets one name="value" attribute per written field.
	 */
	public String ToString() {
		String resultXML =
		  "<Element "
				+ String.format("%s=\"%s\" ", "IdObiektu", this.guid)
				+ String.format("%s=\"%s\" ", "TypObiektu", "PHZadanie");
		resultXML += "><Zad ";
		resultXML += String.format("%s=\"%s\" ", "guid", this.guid);
		resultXML += String.format("%s=\"%s\" ", "idkontrahenta", this.idKontrahenta);
		// Unlike the start and end times below, data and utworzono are formatted without a null
		// check, so both should be set before this is called.
		resultXML += String.format("%s=\"%s\" ", "data", Wlasciwosci.FORMAT_DATY.format(this.data));
		resultXML += String.format("%s=\"%s\" ", "rodzaj", this.rodzaj);
		resultXML += String.format("%s=\"%s\" ", "idvana", this.idVana);
		resultXML += String.format("%s=\"%s\" ", "utworzono", Wlasciwosci.FORMAT_DATY_CZASU.format(this.utworzono));
		resultXML += String.format("%s=\"%s\" ", "stan", this.stan);
		resultXML += String.format("%s=\"%s\" ", "lp", this.lp);
		// Optional values add an attribute only when the field is non-null, so a missing start
		// time produces no czasrozpoczecia attribute at all rather than an empty one.
		if (this.czasRozpoczecia != null)
		  resultXML += String.format("%s=\"%s\" ", "czasrozpoczecia", Wlasciwosci.FORMAT_DATY_CZASU.format(this.czasRozpoczecia));
		if (this.czasZakonczenia != null)
		  resultXML += String.format("%s=\"%s\" ", "czaszakonczenia", Wlasciwosci.FORMAT_DATY_CZASU.format(this.czasZakonczenia));
		resultXML += String.format("%s=\"%s\" ", "wymagana", this.wymagana);
		resultXML += String.format("%s=\"%s\" ", "powodzamkniecia", this.powodZamkniecia);
		if (this.wartoscInt0 != null)
		  resultXML += String.format("%s=\"%s\" ", "wartoscint0", this.wartoscInt0);
		if (this.wartoscInt1 != null)
		  resultXML += String.format("%s=\"%s\" ", "wartoscint1", this.wartoscInt1);
		if (this.wartoscInt2 != null)
		  resultXML += String.format("%s=\"%s\" ", "wartoscint2", this.wartoscInt2);
        if (this.wartoscInt3 != null)
		  resultXML += String.format("%s=\"%s\" ", "wartoscint3", this.wartoscInt3);
		// Each numeric value is rounded by Tools.round and then printed with a default-locale
		// NumberFormat. The decimal separator therefore follows the device locale, and at most
		// three fraction digits are shown. With grouping off, a value of 12345.5 prints as 12345.5
		// or 12345,5 rather than 12,345.5.
		if (this.wartoscNum0 != null) {
			Double d = Tools.round(this.wartoscNum0);
			NumberFormat numberFormat = NumberFormat.getInstance();
			//dzieki temu nie wydziela tysiecy
			numberFormat.setGroupingUsed(false);
			resultXML += String.format("%s=\"%s\" ", "wartoscnum0", numberFormat.format(d));
		} 
			
		if (this.wartoscNum1 != null) {
			Double d = Tools.round(this.wartoscNum1);
			NumberFormat numberFormat = NumberFormat.getInstance();
			//dzieki temu nie wydziela tysiecy
			numberFormat.setGroupingUsed(false);
			resultXML += String.format("%s=\"%s\" ", "wartoscnum1", numberFormat.format(d));
		}
		if (this.wartoscNum2 != null) {
			Double d = Tools.round(this.wartoscNum2);
			NumberFormat numberFormat = NumberFormat.getInstance();
			//dzieki temu nie wydziela tysiecy
			numberFormat.setGroupingUsed(false);
			resultXML += String.format("%s=\"%s\" ", "wartoscnum2", numberFormat.format(d));
		}
			
		if (this.wartoscNum3 != null) {
			Double d = Tools.round(this.wartoscNum3);
			NumberFormat numberFormat = NumberFormat.getInstance();
			//dzieki temu nie wydziela tysiecy
			numberFormat.setGroupingUsed(false);
			resultXML += String.format("%s=\"%s\" ", "wartoscnum3", numberFormat.format(d));
		}
		// Free-text values go through Tools.encodeXML because they sit inside quoted attributes.
		// The guid values below are written as they are.
		if (this.wartoscTxt0 != null)
		  resultXML += String.format("%s=\"%s\" ", "wartosctxt0", Tools.encodeXML(this.wartoscTxt0));
		if (this.wartoscTxt1 != null)
		  resultXML += String.format("%s=\"%s\" ", "wartosctxt1", Tools.encodeXML(this.wartoscTxt1));
		if (this.guidZadania != null)
		  resultXML += String.format("%s=\"%s\" ", "guidzadania", this.guidZadania);
		// punktgeo has no null check, so String.format writes the text null when punktGeo is
		// unset.
		resultXML += String.format("%s=\"%s\" ", "punktgeo", punktGeo);
		// Closes the Zad start tag. Any Akcja fragments follow after the space, and the tag is
		// closed even when akcje is null or empty.
		resultXML += "> ";
				if (this.akcje != null) {
					for (Akcja akcja :akcje) {
				       resultXML += akcja.ToString(); 
					}
			    }
		resultXML += "</Zad>";
		resultXML += "</Element>";
		return resultXML;
	}
}
