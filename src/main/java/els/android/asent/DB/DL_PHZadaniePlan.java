/*
 * Reads and edits planned route tasks through the DataBase singleton. getZadaniaPlan maps each
 * cursor row to a ZadanieLayout. dodajZadaniePlan gets a day key from dodajRoutePlanDzien and
 * passes it, with the contractor and position, to dodajRoutePlanDzienKontrahent. stanZadaniaPlan
 * reads the state column from the first row of the same plan query.
 */
package els.android.asent.DB;

import android.database.Cursor;

import els.android.asent.Helper.PrimaryKey;
import els.android.asent.Helper.ZadanieLayout;

import java.util.ArrayList;
import java.util.Date;

public class DL_PHZadaniePlan 
{

	public static ArrayList<ZadanieLayout> getZadaniaPlan(String idTrasyDnia)
	{
		ArrayList<ZadanieLayout> zadania = new ArrayList<ZadanieLayout>();
		Cursor c = DataBase.Instance().getZadaniaPlan(idTrasyDnia);
		boolean pierwszy = c.moveToFirst();
		while (pierwszy)
		{
			ZadanieLayout z = new ZadanieLayout();
			// Network and colour are not read from this cursor, so they are set to empty text
			// rather than left null.
			z.siec = "";
			z.kolor = "";
			z.guidzadania = c.getString(c.getColumnIndex("id"));
			z.guidnadrzednego = c.getString(c.getColumnIndex("guidnadrzednego"));
			z.opisprefzadania = c.getString(c.getColumnIndex("opisprefzadania"));
			z.rodzajzadania = c.getInt(c.getColumnIndex("rodzajzadania"));
			z.opiswartosczadania = c.getString(c.getColumnIndex("opiswartosczadania"));
			z.opiszadania = c.getString(c.getColumnIndex("opiszadania"));
			z.rodzajsymbol = c.getString(c.getColumnIndex("rodzajsymbol"));
			z.data = c.getString(c.getColumnIndex("data"));
			z.stanzadania = c.getInt(c.getColumnIndex("stanzadania"));
			z.lp = c.getInt(c.getColumnIndex("lp"));
			z.kontrahentMiastoUlica = c.getString(c.getColumnIndex("kontrahent"));
			z.kontrahentSymbol = c.getString(c.getColumnIndex("kontrahentsymbol"));
			z.kontrahentNazwa = c.getString(c.getColumnIndex("kontrahentnazwa"));
			z.kontrahentNRKlienta = c.getString(c.getColumnIndex("kontrahentnrklienta"));	
			z.idKontrahenta = c.getInt(c.getColumnIndex("idkontrahenta"));
			
			zadania.add(z);	
			pierwszy = c.moveToNext();
		}
		
		// The cursor is deactivated and closed here directly, not through cursorRelease.
		c.deactivate();
		c.close();
		
		return zadania;
	}
    
	
	public static String dodajZadaniePlan(String idKontrahenta, int lp, Date data)
	{
		PrimaryKey nadrzednyIdDzien = DataBase.Instance().dodajRoutePlanDzien(data);
		DataBase.Instance().dodajRoutePlanDzienKontrahent(nadrzednyIdDzien, idKontrahenta, lp);
		
		// Always returns an empty string; the day key is not passed back to the caller.
		return "";
	}
	
	public static void usunZadaniePlan(String idZadania)
	{
		DataBase.Instance().usunRoutePlanZadanie(idZadania);
	}
	
	
	public static int stanZadaniaPlan(String idZadania)
	{
		int stan = -1;
		// The task id goes into the same query that getZadaniaPlan feeds with a day-route id. Only
		// the first row is read, and -1 is returned when there are no rows.
		Cursor c = DataBase.Instance().getZadaniaPlan(idZadania);
		if (c.moveToFirst()) stan = c.getInt(c.getColumnIndex("stanzadania"));
		
		c.deactivate();
		c.close();

		return stan;
	}
	
	
}
