/*
 * Builds photo-list rows grouped by contractor, from a single instance created on first use.
 * pobierzZdjecia fetches the photos, groups them by contractor id and looks up all contractor
 * names in one query. It keys each group by a Slownik that holds the name and the photo count.
 * pobierzZdjeciaLayout flattens that map. It emits a total-count row, then for each contractor a
 * header row with ID 0 and rows of two photos with ID 1. Contractors come in the HashMap's
 * iteration order, which does not follow the query's ordering.
 */
package els.android.asent.DB;

import android.database.Cursor;
import android.text.TextUtils;

import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Zdjecie;
import els.android.asent.Helper.ZdjecieLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class DL_PHZdjecie 
{
	private static DL_PHZdjecie instance = null;

	protected DL_PHZdjecie() 
	{
	}

	public static DL_PHZdjecie Instance() 
	{
		// Created on the first call and the same object is returned afterwards.
		if (instance == null)
			instance = new DL_PHZdjecie();
		return instance;
	}
	
	public ArrayList<ZdjecieLayout> pobierzZdjeciaLayout(String pojedynczyGUID)
	{		
		ArrayList<ZdjecieLayout> z = new ArrayList<ZdjecieLayout>();
		
		HashMap<Slownik, ArrayList<Zdjecie>> zdjecia = pobierzZdjecia(pojedynczyGUID);
		
		int licznik = 0;
		// ten foreach to do liczenia zdjec (jako pierwszy rekord)
		for (Slownik ks : zdjecia.keySet()) 
			licznik += zdjecia.get(ks).size(); 
		// The first row carries only the total photo count across all contractors, for example 3
		// plus 2 gives 5.
		ZdjecieLayout zdjecieLayout = new ZdjecieLayout(); 
		zdjecieLayout.Wartosc = licznik; 
		z.add(zdjecieLayout);
				
		for (Slownik nazwaKontrahenta : zdjecia.keySet())
		{
			zdjecieLayout = new ZdjecieLayout();
			zdjecieLayout.ID = 0;
			zdjecieLayout.Wartosc = (int)nazwaKontrahenta.getWartosc();
			zdjecieLayout.Symbol = nazwaKontrahenta.getSymbol();
			z.add(zdjecieLayout); 

			// The placeholder, with ID Integer.MIN_VALUE and empty strings, fills the second slot
			// when a contractor has an odd number of photos.
			Zdjecie doZamiennikaGdyBedzieNull = new Zdjecie();
			doZamiennikaGdyBedzieNull.ID = Integer.MIN_VALUE;
			doZamiennikaGdyBedzieNull.Plik = "";
			doZamiennikaGdyBedzieNull.Nazwa = "";
			
			ArrayList<Zdjecie> OldZdjecieTemp = zdjecia.get(nazwaKontrahenta);
			// kazdy wiersz (layout) ma po dwa zdjecia, a przekazana liczba nie musi byc parzysta
			for (int i = 0; i < OldZdjecieTemp.size(); i += 2)
			{
				zdjecieLayout = new ZdjecieLayout(); 
				zdjecieLayout.ID = 1; 
				Zdjecie zdjecieTemp = OldZdjecieTemp.get(i);
				zdjecieLayout.Zdjecie1 = zdjecieTemp;
				zdjecieLayout.ID1 = zdjecieTemp.ID; 
				zdjecieLayout.Ikona1 = zdjecieTemp.Plik;
				zdjecieLayout.Opis1_1 = zdjecieTemp.Nazwa;
				zdjecieLayout.Opis1_2 = zdjecieTemp.Plik;
				
				try
				{
					zdjecieTemp = OldZdjecieTemp.get(i + 1);					
					zdjecieLayout.Zdjecie2 = zdjecieTemp;
					zdjecieLayout.ID2 = zdjecieTemp.ID;  
					zdjecieLayout.Ikona2 = zdjecieTemp.Plik;
					zdjecieLayout.Opis2_1 = zdjecieTemp.Nazwa;
					zdjecieLayout.Opis2_2 = zdjecieTemp.Plik;
				}
				catch (Exception ex)
				{
					zdjecieLayout.Zdjecie2 = doZamiennikaGdyBedzieNull;
					zdjecieLayout.ID2 = doZamiennikaGdyBedzieNull.ID;  
					zdjecieLayout.Ikona2 = doZamiennikaGdyBedzieNull.Plik;
					zdjecieLayout.Opis2_1 = doZamiennikaGdyBedzieNull.Nazwa;
					zdjecieLayout.Opis2_2 = doZamiennikaGdyBedzieNull.Plik;					
				}
				z.add(zdjecieLayout);
			}
		}
		
		return z;
	}
	
	
	private HashMap<Slownik, ArrayList<Zdjecie>> pobierzZdjecia(String pojedynczyGUID)
	{
		ArrayList<Zdjecie> zdjecia = DataBase.Instance().raportZdjec(pojedynczyGUID,  " order by z.idkontrahenta ");

		ArrayList<Integer> listaIDKontrahentowDoZnalezienia = new ArrayList<Integer>();
		// tworzymy listę zdjęć w zależności od kontrahenta
		HashMap<Integer, ArrayList<Zdjecie>> poKontrahentachIZdjeciach = new HashMap<Integer, ArrayList<Zdjecie>>();
		for (Zdjecie z : zdjecia)
		{			
			try
			{
	            ArrayList<Zdjecie> poProporcji = new ArrayList<Zdjecie>();
	            // A new list is used only for a contractor's first photo; later photos are added
	            // to the stored list.
	            if (poKontrahentachIZdjeciach.keySet().contains(z.IDKontrahenta))
	                poProporcji = poKontrahentachIZdjeciach.get(z.IDKontrahenta);

	            poProporcji.add(z);
                poKontrahentachIZdjeciach.put(z.IDKontrahenta, poProporcji);				
			}
			catch (Exception ex)
			{ }
			// Distinct contractor ids feed the IN clause, for example ids 4, 4 and 7 give " and
			// k.id in (4,7)".
			if (!listaIDKontrahentowDoZnalezienia.contains(z.IDKontrahenta))
				listaIDKontrahentowDoZnalezienia.add(z.IDKontrahenta);
		}
		
		// pobieramy nazwy kontrahentow
		HashMap<Integer, String> pojedynczyGUIDKontrahenci = new HashMap<Integer, String>();
		String warunek = " and k.id in (" + TextUtils.join(",", listaIDKontrahentowDoZnalezienia) + ")";
		Cursor c = DataBase.Instance().getKontrahenci(warunek, 1); 
		boolean pierwszy = c.moveToFirst();
		while (pierwszy)
		{
			Integer s = c.getInt(c.getColumnIndex("id"));
			// Only the first name seen for each id is kept.
			if (!pojedynczyGUIDKontrahenci.keySet().contains(s))
				pojedynczyGUIDKontrahenci.put(s, c.getString(c.getColumnIndex("prezentacja")));
			pierwszy = c.moveToNext();
		}
		DataBase.Instance().cursorRelease(c);

		// nazwa kontrahenta i liczba zdjec jako klucz, zdjecia kontrahenta jako wartosc
		HashMap<Slownik, ArrayList<Zdjecie>> slownikZdjecia = new HashMap<Slownik, ArrayList<Zdjecie>>();
		for (Integer id : poKontrahentachIZdjeciach.keySet())
		{
			// A contractor whose name was not returned gets a null symbol, but its photos are
			// still grouped and counted.
			String w = pojedynczyGUIDKontrahenci.get(id);			
			int wartosc = poKontrahentachIZdjeciach.get(id).size();
			Slownik s = new Slownik();
			s.Symbol = w;
			s.Wartosc = wartosc;
			slownikZdjecia.put(s, poKontrahentachIZdjeciach.get(id));
		}

		return slownikZdjecia;
	}
}
