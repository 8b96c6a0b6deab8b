/*
 * Holds one document's header, party data, totals and item lists, and turns them into two XML
 * forms. ToString builds the service payload by hand: an Element wrapper whose IdObiektu and
 * TypObiektu depend on rodzajAkcji and pochodzenieDok, a VPHDok header, then the pozycje, bonus,
 * correction and KP lists. It returns that payload together with an optional separate email
 * element. toPrint first fills the print-only fields (dates, amounts in words, issuer, document
 * type symbol, correction total) and then serializes the annotated fields with Simple XML's
 * Persister. The two party names are flattened only for that call, while the other derived fields
 * keep their new values.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.PochodzenieDok;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.TypDokumentu;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

@Root
public class Dokument {

	/**
	 * Persister writes this as an attribute of the root element, while ToString sends it as the id
	 * element.
	 */
	@Attribute
	public long id;

	/**
	 * ToString calls typDokumentu.getCode(), so a null value here throws NullPointerException
	 * there.
	 */
	@Element
	public TypDokumentu typDokumentu;

	/**
	 * In ToString this picks the IdObiektu source, and it picks the TypObiektu for actions outside
	 * the five explicit codes. A null value compares unequal to every constant, so it yields
	 * guidAkcji and ZamowienieDoSprawdzenia.
	 */
	@Element(required = false)
	public PochodzenieDok pochodzenieDok;

	@Element(required = false)
	public int zatwierdzony;

	@Element(required = false)
	public int zamkniety;

	// *** Guidy

	@Element(required = false)
	public String guid;

	/**
	 * This field is not annotated, so toPrint leaves it out, but ToString still writes it as
	 * guidglownego. Because of the "" + concatenation, a null value is sent as the text null.
	 */
	public String guidGlownego;

	/**
	 * ToString sends this value under guidOstateczny, guidakcji and zrodlocel, as the email
	 * element's IdObiektu, and as the main IdObiektu unless the origin is
	 * ZAMOWIENIE_DO_SPRAWDZENIA.
	 */
	@Element(required = false)
	public String guidAkcji;

	@Element
	public double bruttoOpak;

	@Element
	public double doZaplatyTowary;

	@Element
	public String doZaplatyTowarySlownie;

	@Element
	public double doZaplatyOpakowania;

	@Element
	public String doZaplatyOpakowaniaSlownie;

	@Element(required = false)
	public Date dataZdarzenia; // na podstawie daty

	@Element(name = "dataPlatnosci", required = false)
	public Date dataPlatnosci; // na podstawie daty i terminu płatności

	@Element(name = "dataWystawienia", required = false)
	public Date dataWystawienia; // na podstawie daty

	@Element(name = "dataPlatnosciOpakowania", required = false)
	public Date dataPlatnosciOpakowania; // na podstawie daty i terminu opakowań

	@Element(name = "biezacaData", required = false)
	public Date biezacaData; // bieżąca data

	/**
	 * toPrint overwrites this with the rounded sum of new minus old gross values over
	 * pozycjeKorekta, just before serializing.
	 */
	@Element
	public double bruttoKorekta;

	@Element
	public String bruttoKorektaSlownie;

	@Element
	public double saldoPlatnosci;

	@Element(required = false)
	public String towarPaletaChep;

	@Element
	public int koncesja;

	@Element(required = false)
	public int uslugaSortowaniaButelek;

	@Element
	public String bank;

	@Element
	public String rachunek;

	@Element(required = false)
	public double dlugoscGoe;

	@Element(required = false)
	public double szerokoscGoe;

	@Element(required = false)
	public String duplikat;

	/**
	 * This field is not annotated, so only ToString sends it, as idWaluty.
	 */
	public int idWaluty;

	/**
	 * The value starts at 0 and ToString writes it unchanged as Kanal.
	 */
	@Element
	public int kanal = 0;

	/**
	 * This field is unannotated and sent by ToString in Double.toString form. For example, 4.25
	 * goes out as 4.25 without the two-decimal padding that df gives brutto.
	 */
	public double kursWaluty;

	public int OdwroconeOpakowania;

	/**
	 * This field is not annotated, so only ToString sends it, as idVana.
	 */
	public int idVana;

	public int ilePozycji;

	public double bruttoBezRabatu;

	public double nettoBezRabatu;

	// *** Listy

	@Element
	public String bruttoSlownie;

	@ElementList(required = false)
	public ArrayList<Pozycja> pozycjeOpakowanie;

	/**
	 * ToString and toPrint both loop over this list without a null check, so it must be at least
	 * an empty list before either runs, even though Simple XML treats it as optional.
	 */
	@ElementList(required = false)
	public ArrayList<PozKorekta> pozycjeKorekta;

	/**
	 * ToString loops over this list unguarded, so it must be non-null before that call despite
	 * required = false.
	 */
	@ElementList(required = false)
	public ArrayList<PozKP> pozycjeKP; // List <VPozKP>

	/**
	 * ToString iterates this list without a null check, so a null list throws NullPointerException
	 * before any position is written.
	 */
	@ElementList
	public ArrayList<Pozycja> pozycje;

	/**
	 * This list is optional for Simple XML, yet ToString loops over it unguarded and emits each
	 * entry as a zero-priced VPHPoz with Stan 4.
	 */
	@ElementList(name = "bonusOgraniczenia", required = false)
	public ArrayList<Pozycja> bonusOgraniczenia;

	/**
	 * ToString loops over this list unguarded and emits each entry as a VPHPoz with Stan 5,
	 * keeping only its net price.
	 */
	@ElementList(name = "bonusZReki", required = false)
	public ArrayList<Pozycja> bonusZReki;

	@ElementList(required = false)
	public ArrayList<StawkaVat> podsumowanieVatOpakowanie;

	@ElementList
	public ArrayList<StawkaVat> podsumowanieVat;

	@ElementList(required = false)
	public ArrayList<StawkaVat> podsumowanieVatKorekta;

	@Element
	public double nettoRentownosc;

	@Element
	public double wartoscNettoRentownosc;

	@Element
	public double rentownoscDokProc;

	@Element
	public double rentownoscDokKwota;

	@Element
	public double nettoBezRentownosci;

	/**
	 * toPrint derives all four print dates from this value, so a null here makes Calendar.setTime
	 * throw before any XML is built.
	 */
	@Element(required = false)
	public Date data;

	@Element(required = false)
	public Date czasZamkniecia;

	@Element
	public Date dataRealizacji;

	@Element
	public long idMagazynu;

	@Element
	public int idDystrybutora;

	/**
	 * toPrint calls replace on this name, so it must be non-null when printing.
	 */
	@Element(required = false)
	public String nazwaOdbiorcy;

	@Element
	public int idOdbiorcy;

	@Element(required = false)
	public String symbolOdbiorcy;

	@Element(required = false)
	public String kodOdbiorcy;

	@Element(required = false)
	public String miastoOdbiorcy;

	@Element(required = false)
	public String ulicaOdbiorcy;

	@Element(required = false)
	public String nipOdbiorcy;

	@Element
	public int idPlatnika;

	/**
	 * toPrint calls replace on this name, so it must be non-null when printing.
	 */
	@Element(required = false)
	public String nazwaPlatnika;

	/**
	 * toPrint adds this number of days to data to get dataPlatnosciOpakowania.
	 */
	@Element
	public int terminPlatnosciOpakowania;

	/**
	 * toPrint adds this number of days to data to get dataPlatnosci, and ToString also sends it as
	 * terminPlatnosci.
	 */
	@Element
	public int terminPlatnosci;

	@Element(required = false)
	public String symbolPlatnika;

	@Element(required = false)
	public String kodPlatnika;

	@Element(required = false)
	public String miastoPlatnika;

	@Element(required = false)
	public String ulicaPlatnika;

	@Element(required = false)
	public String nipPlatnika;

	@Element
	public String uwagi;

	@Element
	public String nettoSlownie;

	@Element
	public int opakowania;

	@Element
	public double rabatProc;

	/**
	 * ToString sends this as the Rodzaj element, and toPrint uses it to look up the document type
	 * Symbol stored in rodzajDokNazwa.
	 */
	@Element
	public int rodzajDok;

	@Element(required = false)
	public String rodzajDokNazwa;

	@Element
	public int rodzajOperacji;

	@Element(required = false)
	public String rodzajOperacjiNazwa;

	@Element
	public int rodzajOperacjiOpakowania;

	@Element(required = false)
	public String rodzajOperacjiOpakowaniaNazwa;

	/**
	 * ToString compares this against RodzajAkcji codes to choose TypObiektu, and OFERTA also adds
	 * a Komentarz element.
	 */
	@Element
	public int rodzajAkcji;

	@Element
	public double netto;

	@Element
	public String notatki;

	@Element
	public double brutto;

	/**
	 * ToString reuses this one timestamp as UtworzonoPH on the header and on every position it
	 * sends, bonus positions included.
	 */
	@Element(required = false)
	public Date utworzono;

	@Element(required = false)
	public String punktGeo;

	@Element(required = false)
	public String numer;

	@Element(required = false)
	public String numerKorekty;

	@Element(required = false)
	public String numerFakturyOpakowania;

	@Element(required = false)
	public String numerDodatkowy1;

	@Element
	public int czyDrukowacKP;

	@Element(required = false)
	public String numerKP;

	@Element
	public int dokDlaGratisow;

	@Element
	public int osobnaFaktura;

	@Element(name = "wystawil", required = false)
	public String wystawil;

	@ElementList(required = false)
	public ArrayList<String> AdresOddzialu;

	@Element(required = false)
	public String IDObce;

	/**
	 * This field is not annotated, so only ToString sends it, as EmailDystrybutor.
	 */
	public String emailDystrybutor;

	@Element(required = false)
	public String odbierajacyOpakowania;

	/**
	 * Returns exactly two strings: first the document Element, then either the email Element or an
	 * empty string when EMailUstawienia is null or blank. The append sequence fixes the child
	 * order inside VPHDok and VPHPoz.
	 */
	public ArrayList<String> ToString(String EMailUstawienia) {
		ArrayList<String> result = new ArrayList<String>();
		// Uses two fixed decimals, e.g. 12.5 becomes "12.50" and 0.004 becomes "0.00". The decimal
		// separator is always a dot, like the "" + double values below.
		DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));

		// Counts the regular positions only so the debug log line can number them.
		int p_ilosc = 0;

		// When set to 1, each regular position sends its cenaPromocja as CenaPromocja, overriding
		// the per-position flag branch below.
		int promocjaNajnizszaCena;
		try {
			// Reads the PHKU setting for the selected salesperson, and any value above 0 switches
			// the promotion price on.
			if (DL_PHKU.Get_By_Numer(PHKU.PROMOCJA_NAJNIZSZA_CENA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class).intValue() > 0) {
				promocjaNajnizszaCena = 1;
			} else {
				promocjaNajnizszaCena = 0;
			}
		} catch (Exception e) {
			// Any exception from the lookup or from unboxing its result leaves the promotion price
			// off instead of aborting the export.
			promocjaNajnizszaCena = 0;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("<Element ");

		// Orders still to be checked are identified by IDObce, and every other origin by
		// guidAkcji.
		if (pochodzenieDok == PochodzenieDok.ZAMOWIENIE_DO_SPRAWDZENIA) {
			builder.append(String.format("%s=\"%s\" ", "IdObiektu", Tools.encodeXML("" + IDObce)));
		} else {
			builder.append(String.format("%s=\"%s\" ", "IdObiektu", Tools.encodeXML("" + guidAkcji)));
		}

		// SPRZEDAZ, SPRZEDAZVAN, ODBIOROPAKOWAN and DOSTAWA all map to the same SPRZEDAZVAN object
		// type, and only OFERTA gets its own type here.
		if (rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode()) {
			builder.append(String.format("%s=\"%s\" ", "TypObiektu", "SPRZEDAZVAN"));
		} else if (rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode()) {
			builder.append(String.format("%s=\"%s\" ", "TypObiektu", "SPRZEDAZVAN"));
		} else if (rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode()) {
			builder.append(String.format("%s=\"%s\" ", "TypObiektu", "SPRZEDAZVAN"));
		} else if (rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) {
			builder.append(String.format("%s=\"%s\" ", "TypObiektu", "SPRZEDAZVAN"));
		} else if (rodzajAkcji == RodzajAkcji.OFERTA.getCode()) {
			builder.append(String.format("%s=\"%s\" ", "TypObiektu", "OFERTA"));
		} else {
			// This is reached only when rodzajAkcji matches none of the five codes above; the
			// origin then picks between order, container document and order-to-check.
			if (pochodzenieDok == PochodzenieDok.DOKUMENT_DO_ZADANIA) {
				builder.append(String.format("%s=\"%s\" ", "TypObiektu", "Zamowienie"));
			} else if (pochodzenieDok == PochodzenieDok.DOKUMENT_OPAKOWANIA) {
				builder.append(String.format("%s=\"%s\" ", "TypObiektu", "DokumentOpakowania"));
			} else {
				builder.append(String.format("%s=\"%s\" ", "TypObiektu", "ZamowienieDoSprawdzenia"));
			}
		}

		String mailXML = "";
		// Builds a standalone EMAIL_SYNC element keyed by the same guidAkcji, using the address
		// both as Adres and as NazwaAdresata. A whitespace-only value counts as blank, so no
		// element is built.
		if (EMailUstawienia != null && !EMailUstawienia.trim().equals("")) {
			mailXML = "<Element " + String.format("%s=\"%s\" ", "IdObiektu", Tools.encodeXML("" + guidAkcji)) + String.format("%s=\"%s\" ", "TypObiektu", "EMAIL_SYNC") + "> <Email><Adres>" + Tools.encodeXML(EMailUstawienia) + "</Adres><NazwaAdresata>" + Tools.encodeXML(EMailUstawienia) + "</NazwaAdresata></Email></Element>";
		}

		// Closes the opening Element tag whose attributes were appended above, and the VPHDok
		// header starts right after it.
		builder.append("><VPHDok>");
		builder.append("<guidOstateczny>" + Tools.encodeXML("" + guidAkcji) + "</guidOstateczny>");
		builder.append("<brutto>" + df.format(brutto) + "</brutto>");
		// A null czasZamkniecia becomes an empty element. data, dataRealizacji and utworzono go to
		// formatWithCheck without such a guard.
		builder.append("<czasZamkniecia>" + (czasZamkniecia == null ? "" : Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(czasZamkniecia)) + "</czasZamkniecia>");
		builder.append("<data>" + Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(data) + "</data>");
		builder.append("<dataRealizacji>" + Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(dataRealizacji) + "</dataRealizacji>");
		builder.append("<guid>" + Tools.encodeXML("" + guid) + "</guid>");
		builder.append("<guidglownego>" + Tools.encodeXML("" + guidGlownego) + "</guidglownego>");
		builder.append("<guidakcji>" + Tools.encodeXML("" + guidAkcji) + "</guidakcji>");
		builder.append("<id>" + id + "</id>");
		builder.append("<idMagazynu>" + idMagazynu + "</idMagazynu>");
		builder.append("<IDObce>" + Tools.encodeXML("" + IDObce) + "</IDObce>");
		builder.append("<idOdbiorcy>" + idOdbiorcy + "</idOdbiorcy>");
		builder.append("<idPlatnika>" + idPlatnika + "</idPlatnika>");
		builder.append("<netto>" + df.format(netto) + "</netto>");
		builder.append("<notatki>" + Tools.encodeXML(notatki) + "</notatki>");
		builder.append("<opakowania>" + opakowania + "</opakowania>");
		builder.append("<rabatproc>" + df.format(rabatProc) + "</rabatproc>");
		builder.append("<Rodzaj>" + rodzajDok + "</Rodzaj>");
		builder.append("<rodzajOperacji>" + rodzajOperacji + "</rodzajOperacji>");
		builder.append("<terminPlatnosci>" + terminPlatnosci + "</terminPlatnosci>");
		builder.append("<TypDokumentu>" + typDokumentu.getCode() + "</TypDokumentu>");
		builder.append("<uwagi>" + Tools.encodeXML(uwagi) + "</uwagi>");
		builder.append("<zamkniety>" + zamkniety + "</zamkniety>");
		builder.append("<Zatwierdzony>" + zatwierdzony + "</Zatwierdzony>");
		builder.append("<IDDystrybutora>" + idDystrybutora + "</IDDystrybutora>");
		builder.append("<EmailDystrybutor>" + Tools.encodeXML("" + emailDystrybutor) + "</EmailDystrybutor>");
		builder.append("<DokDlaGratisow>" + dokDlaGratisow + "</DokDlaGratisow>");
		builder.append("<OsobnaFaktura>" + osobnaFaktura + "</OsobnaFaktura>");
		builder.append("<numer>" + Tools.encodeXML("" + numer) + "</numer>");
		builder.append("<numerKorekty>" + Tools.encodeXML("" + numerKorekty) + "</numerKorekty>");
		builder.append("<punktgeo>" + Tools.encodeXML("" + punktGeo) + "</punktgeo>");
		builder.append("<UtworzonoPH>" + Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(utworzono) + "</UtworzonoPH>");
		builder.append("<zrodlocel>" + Tools.encodeXML("" + guidAkcji) + "</zrodlocel>");
		builder.append("<numerKP>" + Tools.encodeXML("" + numerKP) + "</numerKP>");
		builder.append("<numerFakturyOpakowania>" + Tools.encodeXML("" + numerFakturyOpakowania) + "</numerFakturyOpakowania>");
		builder.append("<rodzajOperacjiOpakowania>" + rodzajOperacjiOpakowania + "</rodzajOperacjiOpakowania>");
		builder.append("<terminPlatnosciOpakowania>" + terminPlatnosciOpakowania + "</terminPlatnosciOpakowania>");
		builder.append("<idVana>" + idVana + "</idVana>");
		builder.append("<Kanal>" + kanal + "</Kanal>");
		builder.append("<numerDodatkowyJeden>" + Tools.encodeXML("" + numerDodatkowy1) + "</numerDodatkowyJeden>");
		builder.append("<idWaluty>" + idWaluty + "</idWaluty>");
		builder.append("<kursWaluty>" + ("" + kursWaluty).replace(",", ".") + "</kursWaluty>");
		// Offers reuse the email argument as the comment text; through the "" + concatenation a
		// null argument is sent as null.
		if (rodzajAkcji == RodzajAkcji.OFERTA.getCode()) {
			builder.append("<Komentarz>" + Tools.encodeXML("" + EMailUstawienia) + "</Komentarz>");
		}

		builder.append("<pozycje>");
		// Each regular position becomes one VPHPoz with Stan 0. Its doubles go out in
		// Double.toString form, so 12.5 gives 12.5, and very small or large values use exponent
		// form, e.g. 0.0001 gives 1.0E-4.
		for (Pozycja entry : pozycje) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, "Dokumnet Pozycja - do serwisu: " + p_ilosc);
			p_ilosc++;
			builder.append("<VPHPoz>");
			builder.append("<CenaBrutto>");
			builder.append(("" + entry.cenaBrutto).replace(",", "."));
			builder.append("</CenaBrutto>");
			builder.append("<CenaBruttoBezRabatu>");
			builder.append(("" + entry.cenaBruttoBezRabatu).replace(",", "."));
			builder.append("</CenaBruttoBezRabatu>");
			builder.append("<CenaDetalicznaBrutto>");
			builder.append(("" + entry.cenaDetalicznaBrutto).replace(",", "."));
			builder.append("</CenaDetalicznaBrutto>");
			builder.append("<CenaDetalicznaNetto>");
			builder.append(("" + entry.cenaDetalicznaNetto).replace(",", "."));
			builder.append("</CenaDetalicznaNetto>");
			builder.append("<CenaMinimalna>");
			builder.append(("" + entry.cenaMinimalna).replace(",", "."));
			builder.append("</CenaMinimalna>");
			builder.append("<CenaNetto>");
			builder.append(("" + entry.cenaNetto).replace(",", "."));
			builder.append("</CenaNetto>");
			builder.append("<CenaNettoBezRabatu>");
			builder.append(("" + entry.cenaNettoBezRabatu).replace(",", "."));
			builder.append("</CenaNettoBezRabatu>");
			builder.append("<GUID>");
			builder.append(Tools.encodeXML("" + entry.GUID));
			builder.append("</GUID>");
			builder.append("<GUIDDokumentu>");
			builder.append(Tools.encodeXML("" + entry.GUIDDokumentu));
			builder.append("</GUIDDokumentu>");
			builder.append("<ID>");
			builder.append("" + entry.id);
			builder.append("</ID>");
			builder.append("<IDMagazynu>");
			builder.append("" + entry.idMagazynu);

			builder.append("</IDMagazynu>");
			builder.append("<IDDokumentu>");
			builder.append("" + entry.idDokumentu);

			builder.append("</IDDokumentu>");
			builder.append("<IDTowaru>");
			builder.append("" + entry.idTowaru);
			builder.append("</IDTowaru>");
			builder.append("<Ilosc>");
			builder.append(("" + entry.ilosc).replace(",", "."));

			builder.append("</Ilosc>");
			builder.append("<IloscDetaliczna>");
			builder.append(("" + entry.iloscDetaliczna).replace(",", "."));
			builder.append("</IloscDetaliczna>");
			builder.append("<JM>");
			builder.append(Tools.encodeXML("" + entry.jm));
			builder.append("</JM>");
			builder.append("<Przelicznik>");
			builder.append(("" + entry.przelicznik).replace(",", "."));
			builder.append("</Przelicznik>");
			builder.append("<RabatProc>");
			builder.append(("" + entry.rabatProc).replace(",", "."));
			builder.append("</RabatProc>");
			builder.append("<RabatProcDW>");
			builder.append(("" + entry.rabatProcDW).replace(",", "."));
			builder.append("</RabatProcDW>");
			builder.append("<Stan>0</Stan>");
			// With the setting on, the position's promotion price is sent. Otherwise, when
			// cenaMinimalnaPromocjaFlaga is 1, that same price goes out as CenaKatalogowa with
			// CenaPromocja 0; in every other case only CenaPromocja 0 is sent.
			if (promocjaNajnizszaCena != 0) {
				builder.append("<CenaPromocja>");
				builder.append(("" + entry.cenaPromocja).replace(",", "."));
				builder.append("</CenaPromocja>");
			} else if (entry.cenaMinimalnaPromocjaFlaga == 1) {
				builder.append("<CenaKatalogowa>");
				builder.append(("" + entry.cenaPromocja).replace(",", "."));
				builder.append("</CenaKatalogowa>");
				builder.append("<CenaPromocja>0</CenaPromocja>");
			} else {
				builder.append("<CenaPromocja>0</CenaPromocja>");
			}
			builder.append("<CenaMinimalnaPromocjaFlaga>");
			builder.append("" + entry.cenaMinimalnaPromocjaFlaga);
			builder.append("</CenaMinimalnaPromocjaFlaga>");
			builder.append("<CenaUrzedowa>0</CenaUrzedowa>");
			// The Oryginalna prices repeat the current cenaBruttoBezRabatu and cenaNettoBezRabatu
			// values of the position.
			builder.append("<CenaBruttoBezRabatuOryginalna>");
			builder.append(("" + entry.cenaBruttoBezRabatu).replace(",", "."));
			builder.append("</CenaBruttoBezRabatuOryginalna>");
			builder.append("<CenaNettoBezRabatuOryginalna>");
			builder.append(("" + entry.cenaNettoBezRabatu).replace(",", "."));
			builder.append("</CenaNettoBezRabatuOryginalna>");
			builder.append("<UtworzonoPH>");
			// Uses the document's utworzono rather than any per-position time.
			builder.append(Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(utworzono));
			builder.append("</UtworzonoPH>");
			builder.append("<WartoscBrutto>");
			builder.append(("" + entry.wartoscBrutto).replace(",", "."));
			builder.append("</WartoscBrutto>");
			builder.append("<WartoscBruttoBezRabatu>");
			builder.append(("" + entry.wartoscBruttoBezRabatu).replace(",", "."));
			builder.append("</WartoscBruttoBezRabatu>");
			builder.append("<WartoscNetto>");
			builder.append(("" + entry.wartoscNetto).replace(",", "."));
			builder.append("</WartoscNetto>");
			builder.append("<WartoscNettoBezRabatu>");
			builder.append(("" + entry.wartoscNettoBezRabatu).replace(",", "."));
			builder.append("</WartoscNettoBezRabatu>");
			builder.append("<WartoscRabatu>");
			builder.append(("" + entry.wartoscRabatu).replace(",", "."));
			builder.append("</WartoscRabatu>");
			builder.append("<WartoscStawkiVat>");
			builder.append(("" + entry.wartoscStawkiVat).replace(",", "."));
			builder.append("</WartoscStawkiVat>");
			builder.append("<WartoscVAT>");
			builder.append(("" + entry.wartoscVAT).replace(",", "."));
			builder.append("</WartoscVAT>");
			builder.append("<WartoscVATBezRabatu>");
			builder.append(("" + entry.wartoscVATBezRabatu).replace(",", "."));
			builder.append("</WartoscVATBezRabatu>");
			builder.append("<UpustPromocja>");
			// UpustPromocja carries the entry's upustOpZbiorczeDodatkowy value.
			builder.append(("" + entry.upustOpZbiorczeDodatkowy).replace(",", "."));
			builder.append("</UpustPromocja>");
			builder.append("<IDPromocji>");
			builder.append("" + entry.idPromocji);
			builder.append("</IDPromocji>");
			builder.append("<UpustDodatkowy>");
			builder.append("" + entry.upustDodatkowy);
			builder.append("</UpustDodatkowy>");
			builder.append("<RodzajUpustDodatkowy>");
			builder.append("" + entry.rodzajUpustDodatkowy);
			builder.append("</RodzajUpustDodatkowy>");
			builder.append("<IloscWydana>");
			builder.append("" + entry.iloscWydana);
			builder.append("</IloscWydana>");
			builder.append("<IloscPrzyjeta>");
			builder.append("" + entry.iloscPrzyjeta);
			builder.append("</IloscPrzyjeta>");
			builder.append("<Uwagi>");
			builder.append(Tools.encodeXML("" + entry.uwagi));
			builder.append("</Uwagi>");
			builder.append("<IloscSztuka>");
			builder.append("" + entry.iloscSztuka);
			builder.append("</IloscSztuka>");
			builder.append("<CenaOstateczna>");
			builder.append("" + entry.cenaNettoOstateczna);
			builder.append("</CenaOstateczna>");
			builder.append("<CenaBruttoUsluga1>");
			builder.append("" + entry.cenaBruttoUsluga1);
			builder.append("</CenaBruttoUsluga1>");
			builder.append("</VPHPoz>");
		}
		// Entries in this list keep only their id, warehouse, document id, product, quantity and
		// promotion id; every price and value is sent as 0 with Stan 4.
		for (Pozycja entry : bonusOgraniczenia) {

			builder.append("<VPHPoz>");
			builder.append("<CenaBrutto>0</CenaBrutto>");
			builder.append("<CenaBruttoBezRabatu>0</CenaBruttoBezRabatu>");
			builder.append("<CenaDetalicznaBrutto>0</CenaDetalicznaBrutto>");
			builder.append("<CenaDetalicznaNetto>0</CenaDetalicznaNetto>");
			builder.append("<CenaMinimalna>0</CenaMinimalna>");
			builder.append("<CenaNetto>0</CenaNetto>");
			builder.append("<CenaNettoBezRabatu>0</CenaNettoBezRabatu>");
			builder.append("<GUID></GUID>");
			// The document guid is inserted here without encodeXML, unlike the guid fields
			// elsewhere in the payload.
			builder.append("<GUIDDokumentu>" + guid + "</GUIDDokumentu>");
			builder.append("<ID>" + entry.id + "</ID>");
			builder.append("<IDMagazynu>");
			builder.append("" + entry.idMagazynu);
			builder.append("</IDMagazynu>");
			builder.append("<IDDokumentu>" + entry.idDokumentu + "</IDDokumentu>");
			builder.append("<IDTowaru>" + entry.idTowaru + "</IDTowaru>");
			builder.append("<Ilosc>" + ("" + entry.ilosc).replace(",", ".") + "</Ilosc>");
			builder.append("<IloscDetaliczna>0</IloscDetaliczna>");
			builder.append("<JM></JM>");
			builder.append("<Przelicznik>0</Przelicznik>");
			builder.append("<RabatProc>0</RabatProc>");
			builder.append("<Stan>4</Stan>");
			builder.append("<CenaPromocja>0</CenaPromocja>");
			builder.append("<CenaUrzedowa>0</CenaUrzedowa>");
			builder.append("<CenaBruttoBezRabatuOryginalna>0</CenaBruttoBezRabatuOryginalna>");
			builder.append("<CenaNettoBezRabatuOryginalna>0</CenaNettoBezRabatuOryginalna>");
			builder.append("<UtworzonoPH>" + Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(utworzono) + "</UtworzonoPH>");
			builder.append("<WartoscBrutto>0</WartoscBrutto>");
			builder.append("<WartoscBruttoBezRabatu>0</WartoscBruttoBezRabatu>");
			builder.append("<WartoscNetto>0</WartoscNetto>");
			builder.append("<WartoscNettoBezRabatu>0</WartoscNettoBezRabatu>");
			builder.append("<WartoscRabatu>0</WartoscRabatu>");
			builder.append("<WartoscStawkiVat>0</WartoscStawkiVat>");
			builder.append("<WartoscVAT>0</WartoscVAT>");
			builder.append("<WartoscVATBezRabatu>0</WartoscVATBezRabatu>");
			builder.append("<UpustPromocja>0</UpustPromocja>");
			builder.append("<IDPromocji>" + entry.idPromocji + "</IDPromocji>");
			builder.append("<UpustDodatkowy>0</UpustDodatkowy>");
			builder.append("<RodzajUpustDodatkowy>0</RodzajUpustDodatkowy>");

			builder.append("</VPHPoz>");
		}
		// These entries are sent like the ones above but with Stan 5, and their cenaNetto fills
		// both CenaNetto and CenaNettoBezRabatu.
		for (Pozycja entry : bonusZReki) {

			builder.append("<VPHPoz>");
			builder.append("<CenaBrutto>0</CenaBrutto>");
			builder.append("<CenaBruttoBezRabatu>0</CenaBruttoBezRabatu>");
			builder.append("<CenaDetalicznaBrutto>0</CenaDetalicznaBrutto>");
			builder.append("<CenaDetalicznaNetto>0</CenaDetalicznaNetto>");
			builder.append("<CenaMinimalna>0</CenaMinimalna>");
			builder.append("<CenaNetto>");
			builder.append(("" + entry.cenaNetto).replace(",", "."));
			builder.append("</CenaNetto>");
			builder.append("<CenaNettoBezRabatu>");
			builder.append(("" + entry.cenaNetto).replace(",", "."));
			builder.append("</CenaNettoBezRabatu>");
			builder.append("<GUID></GUID>");
			builder.append("<GUIDDokumentu>" + guid + "</GUIDDokumentu>");
			builder.append("<ID>" + entry.id + "</ID>");
			builder.append("<IDMagazynu>");
			builder.append("" + entry.idMagazynu);
			builder.append("</IDMagazynu>");
			builder.append("<IDDokumentu>" + entry.idDokumentu + "</IDDokumentu>");
			builder.append("<IDTowaru>" + entry.idTowaru + "</IDTowaru>");
			builder.append("<Ilosc>" + ("" + entry.ilosc).replace(",", ".") + "</Ilosc>");
			builder.append("<IloscDetaliczna>0</IloscDetaliczna>");
			builder.append("<JM></JM>");
			builder.append("<Przelicznik>0</Przelicznik>");
			builder.append("<RabatProc>0</RabatProc>");
			builder.append("<Stan>5</Stan>");
			builder.append("<CenaPromocja>0</CenaPromocja>");
			builder.append("<CenaUrzedowa>0</CenaUrzedowa>");
			builder.append("<CenaBruttoBezRabatuOryginalna>0</CenaBruttoBezRabatuOryginalna>");
			builder.append("<CenaNettoBezRabatuOryginalna>0</CenaNettoBezRabatuOryginalna>");
			builder.append("<UtworzonoPH>" + Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(utworzono) + "</UtworzonoPH>");
			builder.append("<WartoscBrutto>0</WartoscBrutto>");
			builder.append("<WartoscBruttoBezRabatu>0</WartoscBruttoBezRabatu>");
			builder.append("<WartoscNetto>0</WartoscNetto>");
			builder.append("<WartoscNettoBezRabatu>0</WartoscNettoBezRabatu>");
			builder.append("<WartoscRabatu>0</WartoscRabatu>");
			builder.append("<WartoscStawkiVat>0</WartoscStawkiVat>");
			builder.append("<WartoscVAT>0</WartoscVAT>");
			builder.append("<WartoscVATBezRabatu>0</WartoscVATBezRabatu>");
			builder.append("<UpustPromocja>0</UpustPromocja>");
			builder.append("<IDPromocji>" + entry.idPromocji + "</IDPromocji>");
			builder.append("<UpustDodatkowy>0</UpustDodatkowy>");
			builder.append("<RodzajUpustDodatkowy>0</RodzajUpustDodatkowy>");

			builder.append("</VPHPoz>");
		}
		builder.append("</pozycje>");

		builder.append("<pozycjekorekta>");
		// Each correction entry is written with its old and new quantity, net value and VAT, plus
		// the id of its source position.
		for (PozKorekta entry : pozycjeKorekta) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, "Dokument Pozycja korekta - do serwisu");
			builder.append("<VPozKorekta>");
			builder.append("<Cena>");
			builder.append(("" + entry.cena).replace(",", "."));
			builder.append("</Cena>");
			builder.append("<DataSprzedazyStr>");
			builder.append(Tools.encodeXML("" + entry.DataSprzedazyStr));
			builder.append("</DataSprzedazyStr>");
			builder.append("<DataStr>");
			builder.append(Tools.encodeXML("" + entry.DataStr));
			builder.append("</DataStr>");
			builder.append("<ID>");
			builder.append("" + entry.id);
			builder.append("</ID>");
			builder.append("<IDDokumentu>");
			builder.append("" + entry.idDokumentu);
			builder.append("</IDDokumentu>");
			builder.append("<IDTowaru>");
			builder.append("" + entry.idTowaru);
			builder.append("</IDTowaru>");
			builder.append("<StaraIlosc>");
			builder.append(("" + entry.staraIlosc).replace(",", "."));
			builder.append("</StaraIlosc>");
			builder.append("<NowaIlosc>");
			builder.append(("" + entry.nowaIlosc).replace(",", "."));
			builder.append("</NowaIlosc>");
			builder.append("<StaraWartoscNetto>");
			builder.append(("" + entry.staraWartoscNetto).replace(",", "."));
			builder.append("</StaraWartoscNetto>");
			builder.append("<NowaWartoscNetto>");
			builder.append(("" + entry.nowaWartoscNetto).replace(",", "."));
			builder.append("</NowaWartoscNetto>");
			builder.append("<StaraWartoscVAT>");
			builder.append(("" + entry.staraWartoscVAT).replace(",", "."));
			builder.append("</StaraWartoscVAT>");
			builder.append("<NowaWartoscVAT>");
			builder.append(("" + entry.nowaWartoscVAT).replace(",", "."));
			builder.append("</NowaWartoscVAT>");

			builder.append("<IDZrodlowej>");
			builder.append("" + entry.idZrodlowej);
			builder.append("</IDZrodlowej>");

			builder.append("</VPozKorekta>");
			Debug.Debug(Debug.DEBUG_TAG_INFO, "Dokument Pozycja korekta - do serwisu - koniec");
		}
		builder.append("</pozycjekorekta>");

		builder.append("<pozycjekkp>");
		// Each KP entry sends its value, payment description and number.
		for (PozKP entry : pozycjeKP) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, "Dokument Pozycja kp - do serwisu");
			builder.append("<VPozKP>");
			builder.append("<Wartosc>");
			builder.append(("" + entry.wartosc).replace(",", "."));
			builder.append("</Wartosc>");
			builder.append("<OpisPlatnosc>");
			// The comma-to-dot replace also hits this text field, so a description like "A, B" is
			// sent as "A. B".
			builder.append(Tools.encodeXML(("" + entry.opisPlatnosci).replace(",", ".")));
			builder.append("</OpisPlatnosc>");

			builder.append("<NumerKP>");
			builder.append(Tools.encodeXML(("" + entry.numer).replace(",", ".")));

			builder.append("</NumerKP>");

			builder.append("</VPozKP>");
			Debug.Debug(Debug.DEBUG_TAG_INFO, "Dokument Pozycja kp - do serwisu - koniec");
		}
		builder.append("</pozycjekkp>");

		builder.append("</VPHDok>");
		builder.append("</Element>");

		// The mail element is appended even when empty, so callers can always read index 1.
		result.add(builder.toString());
		result.add(mailXML);
		return result;
	}

	/**
	 * Drops the time of data, leaving local midnight of that day.
	 */
	private Date getdataZdarzenia() {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		// Date takes years offset from 1900, so 100 + year % 100 maps any year into 2000 to 2099;
		// for example, 2024 gives 124, which is year 2024.
		return new Date(100 + c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Gives the same result as getdataZdarzenia: the date of data at local midnight.
	 */
	private Date getdataWystawienia() {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		return new Date(100 + c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	private Date getdataPlatnosci() {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		// Calendar.add carries over into the month and year; for example, 25 January plus 14 days
		// gives 8 February.
		c.add(Calendar.DAY_OF_MONTH, this.terminPlatnosci);
		return new Date(100 + c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	private Date getdataPlatnosciOpakowania() {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		// Same calculation as getdataPlatnosci, but using the container payment term.
		c.add(Calendar.DAY_OF_MONTH, this.terminPlatnosciOpakowania);
		return new Date(100 + c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	private Date getbiezacaData() {
		// Takes the current time of the call, so every toPrint run stamps a new value.
		return new Date();
	}

	private String getbruttoSlownie() {
		// Slownie.kwotaSlownie turns the amount into its text form for the print.
		return Slownie.kwotaSlownie(this.brutto);
	}

	private String getnettoSlownie() {
		return Slownie.kwotaSlownie(this.netto);
	}

	private String getwystawil() {
		// Builds the issuer as first name, space, last name of the selected salesperson returned
		// by getWybranyHandlowiec(null).
		Van v = Wlasciwosci.Instance().getWybranyHandlowiec(null);
		return v.Imie + " " + v.Nazwisko;
	}

	private String getRodzajDokNazwa() {
		String nazwa = "";
		try {
			// Takes the Symbol of the first type returned for rodzajDok. An empty result or any
			// other exception leaves the name empty.
			nazwa = ((PHTypyDokumentowKontrahenta) DataBase.Instance().getTypyDokumentowKontrahenta(this.rodzajDok).get(0)).Symbol;
		} catch (Exception e) {
			// brak typu dokumentu - pusta nazwa
		}
		return nazwa;
	}

	private String getbruttoKorektaSlownie() {
		return Slownie.kwotaSlownie(this.bruttoKorekta);
	}

	/**
	 * Returns the Persister XML of this object, or an empty string if serialization throws. The
	 * call changes the derived fields permanently, so later ToString calls see the recomputed
	 * bruttoKorekta.
	 */
	public String toPrint() {

		String xml = "";
		// These fields must be set before persister.write, because Persister serializes whatever
		// values the fields hold at that moment.
		dataZdarzenia = getdataZdarzenia();
		dataWystawienia = getdataWystawienia();
		dataPlatnosci = getdataPlatnosci();
		dataPlatnosciOpakowania = getdataPlatnosciOpakowania();
		biezacaData = getbiezacaData();
		bruttoSlownie = getbruttoSlownie();
		nettoSlownie = getnettoSlownie();
		wystawil = getwystawil();
		rodzajDokNazwa = getRodzajDokNazwa();
		doZaplatyTowarySlownie = Slownie.kwotaSlownie(this.doZaplatyTowary);
		doZaplatyOpakowaniaSlownie = Slownie.kwotaSlownie(this.doZaplatyOpakowania);
		// Keeps the original names so they can be put back after serialization; the print copy has
		// line breaks flattened.
		String f1 = this.nazwaOdbiorcy;
		String f2 = this.nazwaPlatnika;
		// Removes carriage returns and turns line feeds into spaces, so "ABC\r\nSp" becomes "ABC
		// Sp".
		this.nazwaOdbiorcy = this.nazwaOdbiorcy.replace("\r", "");
		this.nazwaOdbiorcy = this.nazwaOdbiorcy.replace("\n", " ");
		this.nazwaPlatnika = this.nazwaPlatnika.replace("\r", "");
		this.nazwaPlatnika = this.nazwaPlatnika.replace("\n", " ");

		double stara = 0;
		double nowa = 0;
		// Sums old and new gross values over all correction entries; an empty list gives a
		// correction of 0.
		for (PozKorekta pk : this.pozycjeKorekta) {
			stara += pk.staraWartoscBrutto;
			nowa += pk.nowaWartoscBrutto;
		}
		// For example, old values 100 and 50 with new values 80 and 50 give 130 - 150 = -20, which
		// Tools.round then rounds.
		this.bruttoKorekta = Tools.round(nowa - stara);
		bruttoKorektaSlownie = getbruttoKorektaSlownie();

		Persister persister = new Persister();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Writes the annotated fields into a memory buffer, which is decoded as UTF-8 below.
			persister.write(this, bos);
			xml = bos.toString("UTF-8");
			// Ends the XML with the platform line separator.
			xml = xml + System.getProperty("line.separator");

			String s = "";
		} catch (Exception e) {
			// On failure the trace is printed and xml stays empty, but the names are still
			// restored below.
			e.printStackTrace();
		}

		// przywrócenie oryginalnych nazw po wydruku
		this.nazwaOdbiorcy = f1;
		this.nazwaPlatnika = f2;
		return xml;
	}

}
