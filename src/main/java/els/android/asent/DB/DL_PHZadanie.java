/*
 * Turns task rows read through the shared DataBase singleton into ZadanieLayout rows for display,
 * and decides when a task counts as finished. poprawStanZadania_GuidAkcji finds the task that owns
 * an action. If czyZadanieZakonczone then sees matching non-zero action counts, it asks DataBase
 * to update that task's state. getZadania walks a task cursor, formats value and description by
 * task kind, and swaps two fields for fuel, oil and timing-belt kinds. It keeps only rows matching
 * the text filter. getAnkietaSzybka builds task-like rows from quick surveys so they can be shown
 * in the same list.
 */
package els.android.asent.DB;

import android.database.Cursor;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.ZadanieLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DL_PHZadanie
{

	public static void poprawStanZadania_GuidAkcji(String guidAkcji)
	{	
		// Any exception from the lookup is turned into an empty id, so a failed lookup behaves
		// like an action with no task.
		String gidZadania = "";
		try { gidZadania = DataBase.Instance().getGuidZadania_GuidAkcji(guidAkcji); } 
		catch (Exception e) { gidZadania = ""; }
		
		// A null or empty task id skips the completion check entirely, so nothing is updated.
		boolean id_ok = gidZadania != null;		
		if (id_ok == true && gidZadania.equals("") == false)
		{ if (czyZadanieZakonczone(gidZadania)) DataBase.Instance().poprawStanZadania_IDZadania(gidZadania); }
	}
	
	
	public static boolean czyZadanieZakonczone(String guidZadania)
	{
		int ak = DataBase.Instance().getAkcjeZadaniaCount(guidZadania, false);
		int dk = DataBase.Instance().getAkcjeZadaniaCount(guidZadania, true);		
		// The task is finished only when the count with flag false equals the count with flag true
		// and is non-zero. For example, 3 and 3 gives true, 3 and 2 gives false, and 0 and 0 gives
		// false, so a task with no actions is never marked finished.
		return (ak > 0 && ak == dk ) ? true : false;
	}
	
	
	public static ArrayList<ZadanieLayout> getZadania(Integer dzien, String statusZadaniaWspolny, String statusAutomatycznejKontroliTankowan, String filtr)
	{
		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "DL_PHZadnie getZadania(4) start");
		ArrayList<ZadanieLayout> zadania = new ArrayList<ZadanieLayout>();
		Cursor c = DataBase.Instance().getZadania(null, dzien, statusZadaniaWspolny, statusAutomatycznejKontroliTankowan);
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "DL_PHZadnie getZadania(4) po DB");
		// An empty cursor makes moveToFirst return false, so the loop never runs and an empty list
		// is returned.
		boolean pierwszy = c.moveToFirst();
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "DL_PHZadnie getZadania(4) po moveToFirst");
		while (pierwszy)
		{
			ZadanieLayout z = new ZadanieLayout();
			z.guidzadania = c.getString(c.getColumnIndex("id"));
			z.opisprefzadania = c.getString(c.getColumnIndex("opisprefzadania"));
			z.rodzajzadania = c.getInt(c.getColumnIndex("rodzajzadania"));
			// A blank value gives empty text whatever the kind, so the numeric branches below only
			// parse non-blank text.
			if (c.getString(c.getColumnIndex("opiswartosczadania")).trim().equals(""))
				z.opiswartosczadania = "";
			else if (z.rodzajzadania == RodzajZadania.POCZATEK_PRACY.getCode() || z.rodzajzadania == RodzajZadania.KONIEC_PRACY.getCode())
			{
				// Start and end of work are shown as whole numbers with grouping and padded with
				// five spaces. For example, 12345.6 becomes "12,346" in an English locale, because
				// the separators follow the default locale.
				z.opiswartosczadania = new DecimalFormat("#,##0").format(c.getDouble(c.getColumnIndex("opiswartosczadania")));
				z.opiswartosczadania += "     ";
			}
			else if (z.rodzajzadania == RodzajZadania.TANKOWANIE.getCode() || z.rodzajzadania == RodzajZadania.WYMIANA_OLEJU.getCode() || z.rodzajzadania == RodzajZadania.WYMIANA_ROZRZADU.getCode())
				z.opiswartosczadania = c.getString(c.getColumnIndex("opiswartosczadania"));
			else
				z.opiswartosczadania = new DecimalFormat("#,##0.00").format(c.getDouble(c.getColumnIndex("opiswartosczadania")));
			// For cash reports the description column holds an amount, so it is formatted like the
			// value and prefixed with the handed-over label.
			if (z.rodzajzadania == RodzajZadania.RAPORT_KASOWY.getCode())
				z.opiszadania = " Przekazano: " + new DecimalFormat("#,##0.00").format(c.getDouble(c.getColumnIndex("opiszadania")));
			else
				z.opiszadania = c.getString(c.getColumnIndex("opiszadania"));
			z.rodzajsymbol = c.getString(c.getColumnIndex("rodzajsymbol"));
			z.data = c.getString(c.getColumnIndex("data"));
			z.stanzadania = c.getInt(c.getColumnIndex("stanzadania"));
			z.lp = c.getInt(c.getColumnIndex("lp"));
			// This reuses the already formatted value, so it must stay after the value is set
			// above.
			if (z.rodzajzadania == RodzajZadania.RAPORT_KASOWY.getCode())
				z.kontrahentMiastoUlica = " Saldo: " + z.opiswartosczadania;
			else if (z.rodzajzadania == RodzajZadania.WYDATEK.getCode())
				z.kontrahentMiastoUlica = " Wartość: " + z.opiswartosczadania;
			else 
				z.kontrahentMiastoUlica = c.getString(c.getColumnIndex("kontrahent"));
			z.kontrahentSymbol = c.getString(c.getColumnIndex("kontrahentsymbol"));
			z.kontrahentNazwa = c.getString(c.getColumnIndex("kontrahentnazwa"));
			z.kontrahentNRKlienta = c.getString(c.getColumnIndex("kontrahentnrklienta"));	
			z.powodZamkniecia = c.getInt(c.getColumnIndex("powodzamkniecia"));
			// A task counts as started when its start time is non-blank.
			z.rozpoczete = !c.getString(c.getColumnIndex("czasrozpoczecia")).trim().equals("") ? true : false;
			z.siec = c.getString(c.getColumnIndex("siec"));
			z.kontrahentZlyPlatnik = c.getInt(c.getColumnIndex("zlyplatnik")) > 0 ? true : false;
			z.kolor = c.getString(c.getColumnIndex("kolor"));
			z.notatka = c.getInt(c.getColumnIndex("notatka"));
			z.idKontrahenta = c.getInt(c.getColumnIndex("idkontrahenta"));
			// For these kinds the raw value and the description change places. The filter below
			// therefore searches the swapped description.
			if (z.rodzajzadania == RodzajZadania.TANKOWANIE.getCode() || z.rodzajzadania == RodzajZadania.WYMIANA_OLEJU.getCode() || z.rodzajzadania == RodzajZadania.WYMIANA_ROZRZADU.getCode())
			{
				String temp = z.opiszadania;
				z.opiszadania = z.opiswartosczadania;
				z.opiswartosczadania = temp;
			}
			// An empty filter keeps every row. Otherwise a row is kept if any of five fields, with
			// Polish letters replaced and lowercased, contains the lowercased filter.
			if (filtr.length() > 0)
			{
				if (Tools.usunPolskieZnaki(z.opiszadania).toLowerCase().contains(filtr.toLowerCase()) || 
					Tools.usunPolskieZnaki(z.kontrahentMiastoUlica).toLowerCase().contains(filtr.toLowerCase()) ||
					Tools.usunPolskieZnaki(z.kontrahentSymbol).toLowerCase().contains(filtr.toLowerCase()) ||
					Tools.usunPolskieZnaki(z.kontrahentNazwa).toLowerCase().contains(filtr.toLowerCase()) ||
					Tools.usunPolskieZnaki(z.kontrahentNRKlienta).toLowerCase().contains(filtr.toLowerCase()))
				{
					zadania.add(z);	
				}
			}
			else
				zadania.add(z);	

			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "DL_PHZadnie getZadania(4) przed moveToNext");
			pierwszy = c.moveToNext();
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "DL_PHZadnie getZadania(4) po moveToNext");
		}
		
		// The cursor is released only after the last row has been read.
		DataBase.Instance().cursorRelease(c);
		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "DL_PHZadnie getZadania(4) stop");
		return zadania;
	}
    
	
	public static ArrayList<ZadanieLayout> getAnkietaSzybka()
	{
		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "DL_PHZadnie getAnkietaSzybka() start");
		ArrayList<ZadanieLayout> zadania = new ArrayList<ZadanieLayout>();
		
		ArrayList<Slownik> ankieta = DataBase.Instance().szybkieAnkiety();
		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "DL_PHZadnie getAnkietaSzybka() po DB");
		
		// Each survey becomes one row: its ID is used as the task id, its symbol as the
		// description and today's date as the date. The row is marked started, and all contractor
		// fields are empty or zero.
		for (Slownik s : ankieta)
		{
			ZadanieLayout z = new ZadanieLayout();
			z.guidzadania = "" + s.getID();
			z.opisprefzadania = "Szybka ankieta";
			z.rodzajzadania = RodzajZadania.ANKIETA_SZYBKA.getCode();
			z.opiswartosczadania = "";
			z.opiszadania = s.getSymbol();
			z.rodzajsymbol = "";
			z.data = Wlasciwosci.FORMAT_DATY.format(Calendar.getInstance().getTime());
			z.stanzadania = 0;
			z.lp = 0;
			z.kontrahentMiastoUlica = "";
			z.kontrahentSymbol = "";
			z.kontrahentNazwa = "";
			z.kontrahentNRKlienta = "";
			z.powodZamkniecia = 0;
			z.rozpoczete = true;
			z.siec = "";
			z.kontrahentZlyPlatnik = false;
			z.kolor = "";
			z.notatka = 0;
			z.idKontrahenta = 0;

			zadania.add(z);	
		}
		
		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "DL_PHZadnie getAnkietaSzybka() stop");
		return zadania;
	}
	

}
