/*
 * Document record with Simple XML annotations, a list of PozKP entries and contractor fields.
 * ToString builds a sync XML string by hand from a chosen subset of fields, plus an optional
 * separate email element. toPrint first fills wartoscSlownie from wartoscKP and wystawil from the
 * selected Van, then serialises the whole annotated object with Persister. Unannotated fields such
 * as guid, idVana and silaSygnalu appear only in the hand-built string, not in the Persister
 * output.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root
public class DokKP extends Slownik {

	@Element
	public Date data;

	@Element
	public int idKontrahenta;

	@Attribute
	public int id;

	@Element
	public String numer;

	@ElementList
	public ArrayList<PozKP> pozycje;

	@Element
	public String wystawil;

	@Element
	public String wartoscSlownie;

	@Element
	public double wartoscKP;

	@Element(required = false)
	public String nazwaKontrahenta;

	@Element(required = false)
	public String kodKontrahenta;

	@Element(required = false)
	public String nipKontrahenta;

	@Element(required = false)
	public String miastoKontrahenta;

	@Element(required = false)
	public String ulicaKontrahenta;

	@ElementList(required = false)
	public ArrayList<String> AdresOddzialu;

	@Element
	public String odbierajacyKP;

	public String dataString;
	public String dataYString;
	public String dataMString;
	public String dataDString;
	public String opisPlatnosci;
	public int idVana;

	@Element
	public String SymbolUrzPlatniczego;

	public String guid;
	
	@Element
	public String symbolKontrahenta;

	public int zamkniety;
	
	public String silaSygnalu;
	
	/**
	 * Returns a list of exactly two strings. Index 0 is the document element; index 1 is the email
	 * element, or an empty string when the address is blank. emailDoWysylkiWiadomosci must be
	 * non-null because trim is called on it.
	 */
	public ArrayList<String> ToString(String emailDoWysylkiWiadomosci,
			boolean czyStorno) {
		ArrayList<String> stringWynikowy = new ArrayList<>();

		String nazwaTypuObiektu = "";

		DecimalFormat df = new DecimalFormat("#0.00");

		nazwaTypuObiektu = "<Element " + String.format("%s=\"%s\" ", "IdObiektu", guid);
		// czyStorno selects the TypObiektu value PHDokKPStorno instead of PHDokKP_SYNC; the rest
		// of the markup is identical.
		if (czyStorno) {
			nazwaTypuObiektu += String.format("%s=\"%s\" ", "TypObiektu", "PHDokKPStorno");
        } else {
            nazwaTypuObiektu += String.format("%s=\"%s\" ", "TypObiektu", "PHDokKP_SYNC");
        }


		String nazwaTypuObiektuEmail = "";
		if (!emailDoWysylkiWiadomosci.trim().equals("")) {
			nazwaTypuObiektuEmail = "<Element " + String.format("%s=\"%s\" ", "IdObiektu", guid)
					+ String.format("%s=\"%s\" ", "TypObiektu", "EMAIL_SYNC") + "> <Email>"
					+ "<Adres>" + emailDoWysylkiWiadomosci + "</Adres>" + "<NazwaAdresata>"
					+ emailDoWysylkiWiadomosci + "</NazwaAdresata></Email></Element>";
		}

		nazwaTypuObiektu += "><Dok ";
		nazwaTypuObiektu += "idkontraneta=\"";
		nazwaTypuObiektu += this.idKontrahenta;
		nazwaTypuObiektu += "\" idvana=\"";
		nazwaTypuObiektu += this.idVana;
		nazwaTypuObiektu += "\" data=\"";
		nazwaTypuObiektu += Wlasciwosci.FORMAT_DATY.format(this.data);
		nazwaTypuObiektu += "\" guid=\"";
		nazwaTypuObiektu += this.guid;
		nazwaTypuObiektu += "\" numer=\"";
		nazwaTypuObiektu += this.numer;
		nazwaTypuObiektu += "\" silasygnalu=\"";
		nazwaTypuObiektu += silaSygnalu;
        nazwaTypuObiektu += "\" >";
		// pozycje must be non-null. Each entry yields one self-closed Poz element, and an empty
		// list leaves Dok with no children.
		for (PozKP poz : pozycje) {
			nazwaTypuObiektu += "<Poz ";
			nazwaTypuObiektu += "idplatnosci=\"";
			nazwaTypuObiektu += poz.idPlatnosci;
			nazwaTypuObiektu += "\" wartosc=\"";
			// Amounts get two decimals and any comma is turned into a dot, so 12.5 becomes 12.50
			// even in a locale with a decimal comma. Only opisPlatnosci passes through
			// Tools.encodeXML; the other attribute values are inserted as they are.
			nazwaTypuObiektu += df.format(poz.wartosc).replace(",", ".");
			nazwaTypuObiektu += "\" opisPlatnosci=\"";
			nazwaTypuObiektu += Tools.encodeXML("" + poz.opisPlatnosci);
			nazwaTypuObiektu += "\" />";
		}
		nazwaTypuObiektu += "</Dok>";

		nazwaTypuObiektu += "</Element>";

		stringWynikowy.add(nazwaTypuObiektu);
		stringWynikowy.add(nazwaTypuObiektuEmail);

		return stringWynikowy;
	}

	private String getwartoscSlownie() {
		return Slownie.kwotaSlownie(wartoscKP);
	}

	private String getwystawil() {
		Van van = Wlasciwosci.Instance().getWybranyHandlowiec(null);
		return van.Imie + " " + van.Nazwisko;
	}

	public String toPrint() {
		DokKP dok = this;
		// dok is this, so toPrint overwrites wartoscSlownie and wystawil on the instance itself
		// before serialising.
		dok.wartoscSlownie = dok.getwartoscSlownie();
		dok.wystawil = dok.getwystawil();
		String ret = "";

		Persister serializer = new Persister();

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try {

			// A serialisation failure is printed and swallowed, and the method then returns the
			// empty string. On success a platform line separator is appended.
			serializer.write(this, outputStream);

			ret = outputStream.toString("UTF-8");

            ret += System.getProperty("line.separator");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

}
