/*
 * Wraps a list of PHLokalizacja records and writes them out as one XML export element.
 */
package els.android.asent.Helper;

import els.android.asent.Activity.Wlasciwosci;

import java.util.ArrayList;

public class Lokalizacja {


	public Lokalizacja(ArrayList<PHLokalizacja> p_lokalizacje)
	{
		this.lokalizacje = p_lokalizacje;
	}

	public ArrayList<PHLokalizacja> lokalizacje;
	/**
	 * Writes a single Element with IdObiektu "0" and TypObiektu "PHLokalizacja", and one
	 * PHLokalizacja block per list entry in list order. Values are appended unescaped, and
	 * Utworzono is formatted with the shared XML date format. An empty list gives an empty Lista
	 * element, and the list must not be null.
	 */
	public String ToString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("<Element ");
		sb.append(String.format("%s=\"%s\" ", "IdObiektu", "0"));
		sb.append(String.format("%s=\"%s\" ", "TypObiektu", "PHLokalizacja"));
		sb.append("><Lokalizacje>");
		sb.append("<Lista>");
		for(PHLokalizacja pLokalizacja : this.lokalizacje)
		{
			sb.append("<PHLokalizacja>");

			sb.append("<id>" + pLokalizacja.ID + "</id>");
			sb.append("<dlugosc>" + pLokalizacja.Dlugosc + "</dlugosc>");
			sb.append("<szerokosc>" + pLokalizacja.Szerokosc + "</szerokosc>");
			sb.append("<czasodczytu>" + pLokalizacja.CzasOdczytu + "</czasodczytu>");
			sb.append("<utworzono>" + Wlasciwosci.FORMAT_DATY_CZASU_XML.formatWithCheck(pLokalizacja.Utworzono) + "</utworzono>");
			sb.append("<dokladnosc>" + pLokalizacja.Dokladnosc + "</dokladnosc>");
			sb.append("<zrodloodczytu>" + pLokalizacja.ZrodloOdczytu + "</zrodloodczytu>");
			sb.append("<predkosc>" + pLokalizacja.Predkosc + "</predkosc>");

			sb.append("</PHLokalizacja>");
		}
		sb.append("</Lista>");
		sb.append("</Lokalizacje>");
		sb.append("</Element>");

		return sb.toString();
	}
}
