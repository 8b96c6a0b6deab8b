/*
 * Resolves which phterminplatnosci row applies to a contractor and product, and derives discounts
 * and price groups from it. The private getPHTerminPlatnosci picks how the payer ID is passed,
 * then Get_By_IDKontrahenta_IDTowaru_New queries matching rows, scores them and keeps the best.
 * poprawRabat caps or fills in a discount from that row's ProcUpust, and
 * getCennikZPHTerminPlatnosci uses its IDCennika. The public getPHTerminPlatnosci(Kontrahent) runs
 * poprawRabat over all of a contractor's products and bulk-inserts the computed prices. Lookups
 * are cached per contractor and product in one shared table until clearCache empties it.
 */
package els.android.asent.DB;

import android.content.Context;
import android.database.Cursor;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Helper.Cena;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajProcUpust;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.PHLas;
import els.android.asent.Helper.PHTerminPlatnosci;
import els.android.asent.Helper.PHTerminPlatnosciWyliczenie;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Towar;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DL_PHTerminPlatnosci
{
	private static DL_PHTerminPlatnosci instance = null;
	protected DL_PHTerminPlatnosci ()
	{
	}
	
	/**
	 * Lazily creates the single shared instance on first call; every caller then shares the same
	 * lookup cache.
	 */
	public static DL_PHTerminPlatnosci Instance()
	{
		if (instance == null)
		{
			instance = new DL_PHTerminPlatnosci();
		}
		
		return instance;
	}

	/**
	 * Returns the matched row's IDCennika only when it is positive and the contractor selected in
	 * Wlasciwosci (not k) still has its original price group. Otherwise it returns that
	 * contractor's current GrupaCenowa. Example: IDCennika 5 and groups 3 and 3 gives 5. If
	 * GrupaCenowa was switched to 4, or no row matched, the result is 4 or the current group.
	 */
	public int getCennikZPHTerminPlatnosci(Kontrahent k, int idTowaru){
        int cennik = 0;
		PHTerminPlatnosci t = getPHTerminPlatnosci(k.ID, idTowaru, k.IDPlatnika);
		if(t != null)
			cennik = t.IDCennika;
		if(cennik > 0 && Wlasciwosci.Instance().getWybranyKontrahent().GrupaCenowa == Wlasciwosci.Instance().getWybranyKontrahent().GrupaCenowaOryginalna){
			return cennik;
		}
		else{
			return Wlasciwosci.Instance().getWybranyKontrahent().GrupaCenowa;
		}
	}
	
	/**
	 * Keyed by "idKontrahent|idTowaru" only, so a later call for the same pair gets the first
	 * result whatever payer or platform it passes. An entry with ID -1 records that nothing
	 * matched.
	 */
	private Hashtable<String, PHTerminPlatnosci> _kontrahentTowarTerminPaltnosci = new Hashtable<String, PHTerminPlatnosci>();
	
	/**
	 * Returns a list: index 0 is a message (empty string when no cap was hit), index 1 the
	 * discount, index 2 the DW discount. Double.MAX_VALUE for either input means "take the value
	 * from the matched row".
	 */
	public ArrayList  poprawRabat(Kontrahent K, int IDTowaru, double poprawRabat, double poprawRabatDw, Context ctx){
		ArrayList retList = new ArrayList();
		int uslugaFlaga = 0;
		// A product counts as a service when bit 0 of its flags is set or it is in the
		// transport-service list; services get no discount from a row.
		int flags = DataBase.Instance().getTowarFlagi(IDTowaru).Flagi;
		if((flags & 1) == 1){
			uslugaFlaga = 1;
		}
		if(DataBase.Instance().uslugiTransportowe().contains(IDTowaru))
			uslugaFlaga = 1;
		// A setting value of exactly 1 turns on the discount cap.
		int maxRabat = (int) DL_PHKU.Get_By_Numer(PHKU.BLOKADA_PRZEKRACZANIA_UPUSTU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		double maxRabatDB = 0.00;
		boolean blokadaUpustWlaczona = maxRabat == 1;
		// The cap is the row's ProcUpust, or 0 for services or when no row matched (the null
		// dereference throws and is caught). Example: cap 10, requested 15 gives a message and 10.
		// A MAX_VALUE request is also above the cap, so it becomes the row's value. Requests of 0
		// or less pass unchanged.
		if(blokadaUpustWlaczona){
			if(uslugaFlaga == 0) {
				try {
					maxRabatDB = getPHTerminPlatnosci(K.ID, IDTowaru, K.IDPlatnika).ProcUpust;
				} catch (Exception ex) {
					maxRabatDB = 0.0;
				}
			}

			if(poprawRabat > 0){
				if(poprawRabat > maxRabatDB){
					// A null ctx suppresses the message, and the size check keeps only the first
					// message when both discounts exceed the cap.
					if(ctx != null && retList.size() == 0 ) retList.add(String.format("Maks. upust to %.2f \nwybrano upust: %.2f", maxRabatDB, poprawRabat));
					poprawRabat = maxRabatDB;
				}
			}

			if(poprawRabatDw > 0){
				if(poprawRabatDw > maxRabatDB){
					if(ctx != null && retList.size() == 0 ) retList.add(String.format("Maks. upust DW to %.2f\nwybrano upust: %.2f", maxRabatDB, poprawRabatDw));
					poprawRabatDw = maxRabatDB;
				}
			}
		}else{
			// Without the cap, only MAX_VALUE inputs are replaced by the row's ProcUpust (0 when
			// no row matched), explicit values stay, and services are forced to 0.
			if( uslugaFlaga == 0 ) {
				if(poprawRabat == Double.MAX_VALUE){
					try {
						poprawRabat = getPHTerminPlatnosci(K.ID, IDTowaru, K.IDPlatnika).ProcUpust;
					} catch (Exception ex) {
						poprawRabat = 0.0;
					}
				}
				try {
					if (poprawRabatDw == Double.MAX_VALUE) {
						poprawRabatDw = getPHTerminPlatnosci(K.ID, IDTowaru, K.IDPlatnika).ProcUpust;
					}
				} catch (Exception ex) {
					poprawRabatDw = 0.0;
				}
			}
			else{
				poprawRabat = 0.0;
				poprawRabatDw = 0.0;
			}
		}

		// Guarantees index 0 exists, so the discounts always land at indices 1 and 2.
		if(retList.size() == 0 ) retList.add("");

		// recalculate the discount against the currently selected price group
		try {
			// Example: original-group price 100 with discount 10 gives 90; a current-group price
			// of 120 makes the discount (1 - 90/120) * 100 = 25. Only the first discount is
			// converted. It stays unchanged when the current price is 0 or a lookup throws.
			if(K.GrupaCenowa != K.GrupaCenowaOryginalna) {
				Cena c1 = DataBase.Instance().getCenaZCennika(IDTowaru, K.GrupaCenowa);
				Cena c2 = DataBase.Instance().getCenaZCennika(IDTowaru, K.GrupaCenowaOryginalna);
				double cenaBezRabatu = c2.cenaNetto * (100.0 - poprawRabat) / 100.0;
				if (c1.cenaNetto > 0.0)
					poprawRabat = Tools.round((1.0 - (cenaBezRabatu / c1.cenaNetto)) * 100.0);
			}
		}catch (Exception ex) {
		}

		retList.add(poprawRabat);
		retList.add(poprawRabatDw);
		
		return retList;
	}
	
	
	public void clearCache(){
		_kontrahentTowarTerminPaltnosci.clear();
	}
	
	/**
	 * For each product of k, takes the discount at index 1 with both inputs as MAX_VALUE, then
	 * builds a row with fixed RodzajOperacji 40 and term 0. Example: net 200 and discount 10 give
	 * a net price of 180. A markup of 1 percent or more (rb of -1 or below) falls to the else
	 * branch and keeps list prices.
	 */
	public void getPHTerminPlatnosci(Kontrahent k)
	{
		ArrayList termnoy = new ArrayList();
		Debug.Debug(Debug.DEBUG_TAG_TERMIN_PLATNOSCI, "towary start");
		ArrayList<Towar> towary = DataBase.Instance().getTowarPlatforma(k);
		Debug.Debug(Debug.DEBUG_TAG_TERMIN_PLATNOSCI, "towary stop: "+towary.size());
		for(Towar towar : towary){
			double rb = Double.parseDouble( poprawRabat(k, towar.ID, Double.MAX_VALUE, Double.MAX_VALUE, null).get(1).toString() );

			if( rb > -1 ){
				double cenaNettoTmp = towar.CenaNetto;
				double cenaBruttoTmp = towar.CenaBrutto;

				double towarNettoBezRabatu = cenaNettoTmp * (100 - rb) / 100;
				double towarBruttoBezRabatu = cenaBruttoTmp * (100 - rb) / 100;

				PHTerminPlatnosciWyliczenie t = new PHTerminPlatnosciWyliczenie();
				t.IDKontrahenta = k.ID;
				t.IDTowaru = towar.ID;
				t.ProcUpust = rb;
				t.RodzajOperacji = 40;
				t.TerminPlatnosci = 0;
				t.CenaNetto = towarNettoBezRabatu;
				t.CenaNettoBezUpustu = towar.CenaNetto;
				t.CenaBrutto = towarBruttoBezRabatu;
				t.CenaBruttoBezUpustu = towar.CenaBrutto;
				termnoy.add(t);
			}
			else{
				PHTerminPlatnosciWyliczenie t = new PHTerminPlatnosciWyliczenie();
				t.IDKontrahenta = k.ID;
				t.IDTowaru = towar.ID;
				t.ProcUpust = 0.0;
				t.RodzajOperacji = 40;
				t.TerminPlatnosci = 0;
				t.CenaNetto = towar.CenaNetto;
				t.CenaNettoBezUpustu = towar.CenaNetto;
				t.CenaBrutto = towar.CenaBrutto;
				t.CenaBruttoBezUpustu = towar.CenaBrutto;
				termnoy.add(t);
			}

			// Logs progress once every 100 products.
			if(termnoy.size() % 100 == 0)
				Debug.Debug(Debug.DEBUG_TAG_TERMIN_PLATNOSCI, "termin: "+termnoy.size());
		}

		if(termnoy.size()>0) {
			DataBase.Instance().insertArrayDataTerminPlatnosci(termnoy);
		}
		Debug.Debug(Debug.DEBUG_TAG_TERMIN_PLATNOSCI, "DB stop");

	}
	
	/**
	 * A positive setting passes the payer ID as given; otherwise it is negated, so only rows with
	 * that negative idkontrahenta can match it and earn the payer bonus. The platform comes from
	 * the product.
	 */
	private PHTerminPlatnosci getPHTerminPlatnosci(Integer idKontrahent, Integer idTowaru, Integer idPlatnika)
	{
		int sprawdzajID = (int) DL_PHKU.Get_By_Numer(PHKU.SPRAWDZANIE_PLATNIKA_UPUST.getCode(),
		Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		boolean sprawdzajPlatnika = sprawdzajID > 0;
		return Get_By_IDKontrahenta_IDTowaru_New(idKontrahent, idTowaru, sprawdzajPlatnika ? idPlatnika : -idPlatnika, DataBase.Instance().getTowarPlatforma(idTowaru).IDPlatformy);
	}
	private PHTerminPlatnosci Get_By_IDKontrahenta_IDTowaru_New(Integer idKontrahent, Integer idTowaru, Integer idPlatnika, Integer IDPlatformy)
	{
		// results are cached per contractor and product; an entry with ID -1 marks "nothing found"
		PHTerminPlatnosci result = null;
		if(_kontrahentTowarTerminPaltnosci.containsKey(idKontrahent.toString()+"|"+idTowaru.toString()) == false)
		{
			// The boolean selects the contractor leaf group (true) or the product leaf group
			// (false).
			int idGroupKontrahentLeaf = DataBase.Instance().getTerminPlatnosciLisc(idKontrahent, true);
			int idGroupTowarLeaf = DataBase.Instance().getTerminPlatnosciLisc(idTowaru, false);
			
			String grGroups = "";
			PHLas l = DL_PHLas.Instance().Get_By_ID(idGroupTowarLeaf);
			if(l != null)
			{
				Vector<PHLas> groups = new Vector<PHLas>();
				groups.add(l);
				
				// walk up the product group tree collecting all ancestor group IDs
				while(true)
				{
					// Climbs parent by parent until a lookup returns null, so the list runs leaf
					// first. Example: leaf 7 with parent 3 and no grandparent gives "7,3".
					PHLas newPhLas = DL_PHLas.Instance().GetParent_By_ID(idGroupTowarLeaf);
					if(newPhLas == null)
					{
						for(PHLas las : groups)
						{
							grGroups += las.ID+",";
						}
						
						if(grGroups.endsWith(","))
							grGroups = grGroups.substring(0, grGroups.length()-1);
						
						break;
					}
					
					groups.add(newPhLas);
					idGroupTowarLeaf = newPhLas.ID;
				}
			}

			// A row qualifies when it names the contractor, the payer or the contractor leaf
			// group, and it names the product or any collected product group. Its platform must
			// also be 0 or the product's platform.
			String groupKontSql = "idkontrahenta in ("+idKontrahent+", "+idPlatnika+") or idgrupykontrahenta = "+idGroupKontrahentLeaf;
			String groupTowarSql = "idtowaru = "+idTowaru +" or idgrupytowaru in ("+grGroups+")";
			String platPlat = "idplatformy in (0, "+IDPlatformy+")";
			String wtt = " select * from phterminplatnosci  where ("+ groupKontSql +")  and ("+ groupTowarSql  +")  and "+ platPlat +" ";
			// The inner rows are ordered by offset, highest first, and offset is exposed as waga,
			// the base score.
			String tt = " select wew.offset as waga, wew.id as id, wew.idkontrahenta as idkontrahenta, "+
					"        wew.idgrupykontrahenta as idgrupykontrahenta, "+
					"        wew.idtowaru as idtowaru, wew.idgrupytowaru as idgrupytowaru, "+
					"        wew.terminplatnosci as terminplatnosci, wew.rodzajoperacji as rodzajoperacji, "+
					"        wew.procupust as procupust, wew.rodzaj as rodzajprocupust, "+
					"        wew.idcennika as idcennika, wew.idplatformy as idplatformy "+
					" from  ( " + wtt +" ) wew" +
					" order by wew.offset desc ";

			Debug.Debug(Debug.DEBUG_TAG_INFO,"PHTerminPlatnosci -> SQL: " + tt);
			
			
			Cursor c = DataBase.Instance().getTerminPlatnosci(tt);
			for(boolean someExists = c.moveToFirst(); someExists; someExists = c.moveToNext())
			{
				PHTerminPlatnosci searchResult = new PHTerminPlatnosci();

				searchResult.ID = c.getInt(c.getColumnIndex("id"));
				searchResult.IDKontrahenta = c.getInt(c.getColumnIndex("idkontrahenta"));
				searchResult.IDGrupyKontrahenta = c.getInt(c.getColumnIndex("idgrupykontrahenta"));
				searchResult.IDTowaru = c.getInt(c.getColumnIndex("idtowaru"));
				searchResult.IDGrupyTowaru = c.getInt(c.getColumnIndex("idgrupytowaru"));
				searchResult.TerminPlatnosci = c.getInt(c.getColumnIndex("terminplatnosci"));
				searchResult.RodzajOperacji = c.getInt(c.getColumnIndex("rodzajoperacji"));
				searchResult.ProcUpust = c.getDouble(c.getColumnIndex("procupust"));
				searchResult.RodzajProcUpust = RodzajProcUpust.setRodzajProcUpust(c.getInt(c.getColumnIndex("rodzajprocupust")));
				// A NARZUT row is stored as a negative discount, so a 5 markup becomes -5 and
				// raises prices in the formulas that subtract it.
				if (searchResult.RodzajProcUpust.getCode() == RodzajProcUpust.NARZUT.getCode())
					searchResult.ProcUpust *= -1;
				searchResult.IDCennika = c.getInt(c.getColumnIndex("idcennika"));
				searchResult.IDPlatformy = c.getInt(c.getColumnIndex("idplatformy"));
				searchResult.Waga = c.getInt(c.getColumnIndex("waga"));

				Debug.Debug(Debug.DEBUG_TAG_INFO,"PHTerminPlatnosci -> IDPlatnika: " + idPlatnika);
				Debug.Debug(Debug.DEBUG_TAG_INFO,"PHTerminPlatnosci -> IDKontrahenta: " + idKontrahent);
				Debug.Debug(Debug.DEBUG_TAG_INFO,"PHTerminPlatnosci -> result.IDKontrahenta: " + searchResult.IDKontrahenta);

				// Scores add 200000 for the exact contractor, 100000 for the payer, 10000 for the
				// exact product and 1 for the platform, and the highest wins. Ties keep the
				// earlier, higher-offset row. Example: contractor match with offset 5 scores
				// 200005 and beats an exact product with offset 9 at 10009.
				if(idKontrahent.intValue() == searchResult.IDKontrahenta) {
					searchResult.Waga += 200000;
					Debug.Debug(Debug.DEBUG_TAG_INFO,"PHTerminPlatnosci -> IDKontrahenta == result.IDKontrahenta");
				}
				if(idPlatnika.intValue() == searchResult.IDKontrahenta) {
					searchResult.Waga += 100000;
					Debug.Debug(Debug.DEBUG_TAG_INFO,"PHTerminPlatnosci -> IDPlatnika == result.IDKontrahenta");
				}
				if(idTowaru.intValue() == searchResult.IDTowaru) searchResult.Waga += 10000;
				if(IDPlatformy.intValue() == searchResult.IDPlatformy) searchResult.Waga += 1;

				if(result == null)
					result = searchResult;
				
				if(result.Waga < searchResult.Waga)
					result = searchResult;
			}
			// The cursor is released only after all rows are scored.
			DataBase.Instance().cursorRelease(c);
			// A miss is cached too, as an ID -1 entry, so repeated misses skip the query.
			if (result != null){
				Debug.Debug(Debug.DEBUG_TAG_INFO,"PHTerminPlatnosci -> gr tow: SQL -> found");
				_kontrahentTowarTerminPaltnosci.put(idKontrahent.toString()+"|"+idTowaru.toString(), result);
			}
			else {
				PHTerminPlatnosci noResult = new PHTerminPlatnosci();
				noResult.ID = -1;
				_kontrahentTowarTerminPaltnosci.put(idKontrahent.toString() + "|" + idTowaru.toString(), noResult);
			}
		}
		else
		{
			PHTerminPlatnosci ret = _kontrahentTowarTerminPaltnosci.get(idKontrahent.toString()+"|"+idTowaru.toString());
			// A cached miss comes back as null, the same as a fresh miss.
			if(ret.ID != -1)
			{
				result = ret;
			}
			
			Debug.Debug(Debug.DEBUG_TAG_INFO,String.format("PHTerminPlatnosci -> found in cache for %d and %d equals %s ",idKontrahent, idTowaru, result != null ? String.valueOf(result.ProcUpust) : "NULL"  ));
		}
		
		return result;
	}

	/**
	 * Reads only the first row and leaves Waga and IDPlatformy unset. Like the scoring loop, it
	 * negates a NARZUT value. It releases the cursor and returns null when there are no rows.
	 */
	private PHTerminPlatnosci cursorToPHTerminPlatnosci(Cursor c) {
		PHTerminPlatnosci phtp = null;
		if(c.moveToFirst()){
			phtp = new PHTerminPlatnosci();	
			phtp.ID = c.getInt(c.getColumnIndex("id"));
			phtp.IDKontrahenta = c.getInt(c.getColumnIndex("idkontrahenta"));
			phtp.IDGrupyKontrahenta = c.getInt(c.getColumnIndex("idgrupykontrahenta"));
			phtp.IDTowaru = c.getInt(c.getColumnIndex("idtowaru"));
			phtp.IDGrupyTowaru = c.getInt(c.getColumnIndex("idgrupytowaru"));
			phtp.TerminPlatnosci = c.getInt(c.getColumnIndex("terminplatnosci"));
			phtp.RodzajOperacji = c.getInt(c.getColumnIndex("rodzajoperacji"));
			phtp.ProcUpust = c.getDouble(c.getColumnIndex("procupust"));
			phtp.RodzajProcUpust = RodzajProcUpust.setRodzajProcUpust(c.getInt(c.getColumnIndex("rodzajprocupust")));
			if (phtp.RodzajProcUpust.getCode() == RodzajProcUpust.NARZUT.getCode())
				phtp.ProcUpust *= -1;
			phtp.IDCennika = c.getInt(c.getColumnIndex("idcennika"));
		}
		DataBase.Instance().cursorRelease(c);
		return phtp;
	}
		
	private PHTerminPlatnosci Get_By_ID(Integer IDTerminPlatnosci){
		return cursorToPHTerminPlatnosci(DataBase.Instance().getTerminPlatnosci_ID(IDTerminPlatnosci));
	}

	private PHTerminPlatnosci Get_By_IDTowaru_IDKontrahenta(Integer IDTowaru, Integer IDKontrahenta){
		return cursorToPHTerminPlatnosci(DataBase.Instance().getTerminPlatnosci_IDTowaru_IDKontrahenta(IDTowaru, IDKontrahenta));
	}
	
	/**
	 * Returns the SQL text built by DataBase, not a loaded row.
	 */
	private String Get_By_IDTowaru_IDKontrahenta_GetSQL(Integer IDTowaru, Integer IDKontrahenta, int averageRow, Integer IDPlatnika){		
		return DataBase.Instance().getTerminPlatnosci_IDTowaru_IDKontrahenta_GetSQL(IDTowaru, IDKontrahenta, averageRow, IDPlatnika);
	}

	private PHTerminPlatnosci Get_By_IDGrupyTowaru_IDKontrahenta(Integer IDGrupyTowaru, Integer IDKontrahenta){
		return cursorToPHTerminPlatnosci(DataBase.Instance().getTerminPlatnosci_IDGrupyTowaru_IDKontrahenta(IDGrupyTowaru, IDKontrahenta));
	}

	private String Get_By_IDGrupyTowaru_IDKontrahenta_GetSQL(Integer IDGrupyTowaru, Integer IDKontrahenta, int averageRow, Integer IDPlatnika){		
		return DataBase.Instance().getTerminPlatnosci_IDGrupyTowaru_IDKontrahenta_GetSQL(IDGrupyTowaru, IDKontrahenta, averageRow, IDPlatnika);
	}

	private PHTerminPlatnosci GetTerminPlatnosci(String sql)
	{
		return cursorToPHTerminPlatnosci(DataBase.Instance().getTerminPlatnosci(sql));
	}

	private PHTerminPlatnosci Get_By_IDGrupyTowaru_IDGrupyKontrahenta(Integer IDGrupyTowaru, Integer IDGrupyKontrahenta){
		return cursorToPHTerminPlatnosci(DataBase.Instance().getTerminPlatnosci_IDGrupyTowaru_IDGrupyKontrahenta(IDGrupyTowaru, IDGrupyKontrahenta));
	}

	private PHTerminPlatnosci Get_By_IDTowaru_IDGrupyKontrahenta(Integer IDTowaru, Integer IDGrupyKontrahenta){
		return cursorToPHTerminPlatnosci(DataBase.Instance().getTerminPlatnosci_IDTowaru_IDGrupyKontrahenta(IDTowaru, IDGrupyKontrahenta));
	}
}
