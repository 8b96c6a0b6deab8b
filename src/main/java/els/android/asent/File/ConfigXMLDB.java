package els.android.asent.File;

import android.database.Cursor;

import els.android.asent.Activity.Debug;
import els.android.asent.DB.DataBase;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Konfiguracja terminala: odczyt z tabeli PHKonfiguracja (serwis, serwis alternatywny, ID
 * przedstawiciela, drukarka) oraz odczyt i zapis starszych plików konfiguracyjnych (online.txt,
 * service.txt, servicealt.txt, printer.txt, alt.txt, smartb2b_ln*.txt).
 */
public class ConfigXMLDB {

	/**
	 * Adres serwisu w postaci http://host:port/
	 */
	public String konfiguracjaGetEndpoint() {
		return poleKonfiguracji("SERVICE_EndpointAddress");
	}

	/**
	 * Adres serwisu alternatywnego w postaci http://host:port/
	 */
	public String konfiguracjaGetAltEndpoint() {
		return poleKonfiguracji("SERVICEALT_EndpointAddress");
	}

	/**
	 * ID przedstawiciela (PHVan.ID), 0 gdy nieustawione.
	 */
	public int konfiguracjaGetID() {
		String id = poleKonfiguracji("PH_ID");
		return id.equals("") ? 0 : Integer.parseInt(id);
	}

	/**
	 * Drukarka: [0] nazwa, [1] adres Bluetooth.
	 */
	public String[] konfiguracjaGetPrinter() {
		return new String[] { poleKonfiguracji("PRINTER_Nazwa"), poleKonfiguracji("PRINTER_Adres") };
	}

	/**
	 * Wartość kolumny jedynego wiersza PHKonfiguracja, "" gdy wiersza brak.
	 */
	private String poleKonfiguracji(String kolumna) {
		String wynik = "";
		Cursor c = DataBase.Instance().getReadableDatabase().rawQuery("select " + kolumna + " from PHKonfiguracja", null);
		if (c.moveToFirst() && !c.isNull(0))
			wynik = c.getString(0);
		c.close();
		return wynik;
	}

	/**
	 * online.txt: wartości elementów o nazwach z klucze (np. "ph.id").
	 */
	public String[] readOnlineXML(String[] klucze, FileInputStream fis) {
		return czytajXML(klucze, fis);
	}

	/**
	 * service.txt / servicealt.txt: wartości elementów o nazwach z klucze (np. "EndpointAddress").
	 */
	public String[] readServiceXML(String[] klucze, FileInputStream fis) {
		return czytajXML(klucze, fis);
	}

	/**
	 * printer.txt: wartości elementów o nazwach z klucze ("name", "address").
	 */
	public String[] readPrinterXML(String[] klucze, FileInputStream fis) {
		return czytajXML(klucze, fis);
	}

	/**
	 * alt.txt: flaga serwisu alternatywnego ("1" włączony).
	 */
	public String readUpdaterFlag(FileInputStream fis) {
		return czytajTekst(fis);
	}

	/**
	 * smartb2b_ln.txt ("login:nip") i smartb2b_ln_flag.txt ("1"/"0").
	 */
	public String readSmartB2BUpdaterFlag(FileInputStream fis) {
		return czytajTekst(fis);
	}

	/**
	 * Zapisuje tekst do pliku (UTF-8) i zamyka go.
	 */
	public void zapiszPlik(FileOutputStream fos, String tekst) {
		try {
			fos.write(tekst.getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, "ConfigXMLDB zapiszPlik " + e.getMessage());
		}
	}

	/**
	 * Dokument DOM z tekstu XML, null gdy tekst nie jest poprawnym XML.
	 */
	public Document XMLfromString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, "ConfigXMLDB XMLfromString " + e.getMessage());
			return null;
		}
	}

	/**
	 * Dla każdego klucza tekst pierwszego elementu o tej nazwie, "" gdy go nie ma.
	 */
	private String[] czytajXML(String[] klucze, FileInputStream fis) {
		String[] wynik = new String[klucze.length];
		Document doc = XMLfromString(czytajTekst(fis));
		for (int i = 0; i < klucze.length; i++) {
			wynik[i] = "";
			if (doc != null) {
				NodeList nl = doc.getElementsByTagName(klucze[i]);
				if (nl.getLength() > 0)
					wynik[i] = nl.item(0).getTextContent().trim();
			}
		}
		return wynik;
	}

	/**
	 * Cała treść pliku (UTF-8) bez białych znaków na końcach; "" gdy odczyt się nie uda.
	 */
	private String czytajTekst(FileInputStream fis) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
			String linia;
			while ((linia = br.readLine()) != null) {
				if (sb.length() > 0)
					sb.append("\n");
				sb.append(linia);
			}
			br.close();
		} catch (IOException e) {
			Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, "ConfigXMLDB czytajTekst " + e.getMessage());
		}
		return sb.toString().trim();
	}
}
