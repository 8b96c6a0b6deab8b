/*
 * Holds the fields of one Akcja record and turns some of them into an XML fragment with ToString.
 * ToString writes guid, guidZadania, rodzaj, stanAkcji, zamknieta, wyslana, utworzono, punktGeo
 * and the three optional dates. rodzajSymbol, opis, wymagana, stanSynchronizacji, idObiektu,
 * wartosc, lp and dataZadania are not written.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;

import java.util.Date;

public class Akcja 
{	
	public String guid;
	public String guidZadania;
	
	public int rodzaj;
	public String rodzajSymbol;
	public int stanAkcji;
	public int zamknieta;
	
	public Date czasRozpoczecia;
	public Date czasZakonczenia;
	public int wyslana;
	
	public String opis;
	
	public Date utworzono;
	public Date czasZatwierdzenia;
	public String punktGeo;
	
	public int wymagana;
	
	public int stanSynchronizacji;	
	
	public long idObiektu;
	
	public double wartosc;
	
	public int lp;
	public Date dataZadania;



	public String ToString()
	{
		String akcja = "";
		
		akcja += "<Element ";
		// guid serves both as the element's IdObiektu and as the guid attribute below.
		akcja += String.format("%s=\"%s\" ", "IdObiektu", this.guid);
		akcja += String.format("%s=\"%s\" ", "TypObiektu", "PHAkcja");		
		akcja += "><Akc ";
		akcja += String.format("%s=\"%s\" ", "guid", this.guid);
		akcja += String.format("%s=\"%s\" ", "guidzadania", this.guidZadania);
		akcja += String.format("%s=\"%s\" ", "rodzaj", this.rodzaj);
		akcja += String.format("%s=\"%s\" ", "stan", this.stanAkcji);
		akcja += String.format("%s=\"%s\" ", "zamknieta", this.zamknieta);
		// Null dates are left out as attributes, while a null String field prints as the text
		// null, as in punktgeo="null".
		if(this.czasRozpoczecia!=null)
		{
			akcja += String.format("%s=\"%s\" ", "czasrozpoczecia", Wlasciwosci.FORMAT_DATY_CZASU.format(this.czasRozpoczecia));
		}
		if(this.czasZakonczenia!=null)
		{
			akcja += String.format("%s=\"%s\" ", "czaszakonczenia", Wlasciwosci.FORMAT_DATY_CZASU.format(this.czasZakonczenia));
		}
		akcja += String.format("%s=\"%s\" ", "wyslana", this.wyslana);
		// Unlike the three dates around it, utworzono has no null guard.
		akcja += String.format("%s=\"%s\" ", "utworzono", Wlasciwosci.FORMAT_DATY_CZASU.format(this.utworzono));
		if(this.czasZatwierdzenia!=null)
		{
			akcja += String.format("%s=\"%s\" ", "zatwierdzona", Wlasciwosci.FORMAT_DATY_CZASU.format(this.czasZatwierdzenia));
		}
		akcja += String.format("%s=\"%s\" ", "punktgeo", this.punktGeo);
		
		// The output ends like punktgeo="x"  ></Akc></Element>, with no child content.
		akcja += " >";
		akcja += "</Akc>";
		
		akcja += "</Element>";
		
		return akcja;
	}




}
