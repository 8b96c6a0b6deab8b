/*
 * Loads a document's line items from the database into one shared object, formats their numeric
 * columns as display strings, totals their values and quantities, and works out pixel widths and
 * header labels for a list view. Instance() creates the object on first use, and the constructor
 * reads display settings through DL_PHKU and the transport-service product ids once. Each
 * loadPozycje call then refreshes _pozycje and _pozycjeID, the totals, the stored column widths
 * and _headerFields, which the getters expose. getHeaderFields returns null until loadPozycje has
 * completed once. The stored widths never shrink between calls, except column 6, which is zeroed
 * whenever its setting is 0.
 */
package els.android.asent.ActivityOrder;

import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Paint;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Hashtable;

public class PozycjaPrezentacja
{
	/**
	 * Created on the first Instance() call; every later call returns this same object, so its
	 * lists, totals and widths persist across loads.
	 */
	private static PozycjaPrezentacja instance = null;

	/**
	 * Maps view resource ids to header label text; rebuilt at the end of each successful
	 * loadPozycje.
	 */
	private Hashtable<Integer, String> _headerFields;
	/**
	 * Text size given to Paint when measuring column text; 10 is kept when the setting read fails
	 * or is not positive.
	 */
	private int _rozmiarTekstuCenaIlosc = 10;
	/**
	 * When true, the first column holds the "kolumna3" query value under the header "Il" instead
	 * of the symbol, and it takes the width of column 3.
	 */
	private boolean _iloscZamiastSymbolu = false;

	/**
	 * Pixel widths for the symbol column and columns 1 to 6, in the index order used by
	 * getWidthField; each is raised with Math.max on every load.
	 */
	private int _kolumnaSymbolLengthF = 0;
	private int _kolumna1LengthF = 0;
	private int _kolumna2LengthF = 0;
	private int _kolumna3LengthF = 0;
	private int _kolumna4LengthF = 0;
	private int _kolumna5LengthF = 0;
	private int _kolumna6LengthF = 0;

	/**
	 * Parallel lists: _pozycjeID.get(i) is the ID of _pozycje.get(i), which lets a single-item
	 * reload replace its entry in place.
	 */
	public ArrayList<Integer> _pozycjeID = new ArrayList<Integer>();
	public ArrayList<Pozycja> _pozycje = new ArrayList<Pozycja>();
	/**
	 * Totals recomputed over the whole of _pozycje at the end of each loadPozycje, including items
	 * that call did not reload.
	 */
	public double _wartoscPozycjiNetto = 0.0;
	public double _wartoscPozycjiBrutto = 0.0;
	public double _liczbaTowarowSztuka = 0.0;
	public double _liczbaTowarowPrzelicznik = 0.0;
	/**
	 * Set back to true at the start of every loadPozycje; nothing in this class sets it false.
	 */
	public boolean _wymaganaPrezentacjaPozycji = true;
	/**
	 * Product ids whose items still count towards the value totals but are left out of both
	 * quantity totals.
	 */
	private ArrayList<Integer> _uslugiTransportowe = new ArrayList<Integer>();

	public static PozycjaPrezentacja Instance()
	{
		if (instance == null)
		{
			instance = new PozycjaPrezentacja();
		}

		return instance;
	}

	/**
	 * Each setting read is wrapped on its own, so a failure, including unboxing a null result into
	 * int or a comparison, leaves that field at its default. The transport-service list is read
	 * outside any try, so an exception there escapes from Instance().
	 */
	protected PozycjaPrezentacja()
	{
		try
		{
			_rozmiarTekstuCenaIlosc = DL_PHKU.<Integer>Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		}
		catch (Exception ex)
		{
		}
		_rozmiarTekstuCenaIlosc = _rozmiarTekstuCenaIlosc > 0 ? _rozmiarTekstuCenaIlosc : 10;

		try
		{
			_iloscZamiastSymbolu = DL_PHKU.<Integer>Get_By_Numer(PHKU.POKAZYWANIE_ILOSCI_ZAMOWIONEJ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1 ? true : false;
		}
		catch (Exception ex)
		{
		}

		_uslugiTransportowe = DataBase.Instance().uslugiTransportowe();
	}

	public int getRozmiarTekstuCenaIlosc(){
		return _rozmiarTekstuCenaIlosc;
	}

	public boolean getIloscZamiastSymbolu(){
		return _iloscZamiastSymbolu;
	}

	public Hashtable<Integer, String> getHeaderFields(){
		return _headerFields;
	}

	/**
	 * Index 0 is the symbol column and 1 to 6 are columns 1 to 6; any other index gives 0.
	 */
	public Integer getWidthField(int index) {
		switch(index){
			case 0:
				return  _kolumnaSymbolLengthF;
			case 1: return  _kolumna1LengthF;
			case 2: return  _kolumna2LengthF;
			case 3: return  _kolumna3LengthF;
			case 4: return  _kolumna4LengthF;
			case 5: return  _kolumna5LengthF;
			case 6: return  _kolumna6LengthF;
		}

		return 0;
	}

	/**
	 * pozycjaID 0 clears both lists and loads every item. A positive id filters the query to that
	 * one item and replaces or appends it. A negative id neither clears nor filters, so all rows
	 * are upserted into the existing lists. gestureScale multiplies every computed width.
	 */
	public void loadPozycje(int dokumentID, int pozycjaID, float gestureScale) {
		try
		{
			Debug.Debug(Debug.DEBUG_TAG_INFO, "PozycjaPrezentacja loadPozycje 1");

			_wymaganaPrezentacjaPozycji = true;

			if (pozycjaID==0)
			{
				_pozycjeID.clear();
				_pozycje.clear();
			}

			String extendWhere ="";
            if (pozycjaID>0)
                extendWhere += " and poz.id = "+pozycjaID;

			Cursor qry = DataBase.Instance().getPozycje(dokumentID, extendWhere, Wlasciwosci.Instance().getWybranyKontrahent().Promocje, Wlasciwosci.Instance().getWybranyKontrahent().ID, ZakresPozycji.TOWARY);
			Debug.Debug(Debug.DEBUG_TAG_INFO, "PozycjaPrezentacja loadPozycje 2");

			// Stays 0 when the setting cannot be read; 0 hides column 6 by zeroing its width and
			// blanking its "CD" header.
			int widocznoscIlosciDw = 0;

			try
			{
				widocznoscIlosciDw = DL_PHKU.<Integer>Get_By_Numer(PHKU.WIDOCZNOSC_ILOSCI_DW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			}
			catch (Exception ex)
			{
			}

			Paint p = new Paint();
			p.setTextSize(_rozmiarTekstuCenaIlosc);

            // Starts at the header text's width, so the symbol column is never narrower than its
            // label.
            int kolumnaSymbolLength = (int) p.measureText(_iloscZamiastSymbolu ? "Il" : "Symbol");

			String kolumnaSymbol = _iloscZamiastSymbolu ? "kolumna3" : "symbol";

			// false for an empty result, so the loop is skipped, but totals, widths and headers
			// are still rebuilt from the items already held.
			boolean empty = qry.moveToFirst();

			double kolumna1MaxV = 0;
			double kolumna2MaxV = 0;
			double kolumna3MaxV = 0;
			double kolumna4MaxV = 0;
			double kolumna5MaxV = 0;
			double kolumna6MaxV = 0;

			while (empty)
			{                
			    Pozycja p1 = new Pozycja();
			    p1.ID = qry.getInt(qry.getColumnIndex("id"));
                p1.idTowaru = qry.getInt(qry.getColumnIndex("idtowaru"));
			    p1.Symbol = qry.getString(qry.getColumnIndex(kolumnaSymbol));
			    p1.Nazwa = qry.getString(qry.getColumnIndex("nazwa_jm"));

                Format formatter;

                // Every format call below sits in its own try, so a formatting failure leaves an
                // empty string rather than aborting the load.
                formatter = new DecimalFormat("#,##0.00");
                p1.kolumna1 = qry.getDouble(qry.getColumnIndex("kolumna1"));                    
                String tmpKolumna1Formated = null;
                try
                {
                    tmpKolumna1Formated = formatter.format(p1.kolumna1);
                }
                catch (Exception e)
                {}
                p1.kolumna1Formated = tmpKolumna1Formated == null ? "" : tmpKolumna1Formated;

                formatter = new DecimalFormatExtender("#,##0.00");
                p1.kolumna2 = qry.getDouble(qry.getColumnIndex("kolumna2"));
                String tmpKolumna2Formated = null;
                try
                {
                    tmpKolumna2Formated = ((DecimalFormatExtender) formatter).formatWithouZero(p1.kolumna2);
                }
                catch (Exception e)
                {}
                p1.kolumna2Formated = tmpKolumna2Formated == null ? "" : tmpKolumna2Formated;
                // Columns 2, 4 and 5 keep their numeric values but get empty display text when
                // czySmartB2B() is true; their headers are blanked the same way further down.
                if (Wlasciwosci.Instance().czySmartB2B())
				{//w smartb2b upust% nie jest wyswietlany
                    p1.kolumna2Formated = "";
				}

                // The pattern has two required decimal digits and one optional third digit.
                formatter = new DecimalFormatExtender("#,##0.00#");
                p1.kolumna3 = qry.getDouble(qry.getColumnIndex("kolumna3"));
                String tmpKolumna3Formated = null;
                try
                {
                    tmpKolumna3Formated = ((DecimalFormatExtender) formatter).formatWithouZero(p1.kolumna3);
                }
                catch (Exception e)
                {}
                p1.kolumna3Formated = tmpKolumna3Formated == null ? "" : tmpKolumna3Formated;

                formatter = new DecimalFormatExtender("#,##0.00#");
                // Columns 4 to 6 are rounded with Tools.round3 before storage and formatting,
                // whereas the maximums below read the raw cursor values again.
                p1.kolumna4 = Tools.round3(qry.getDouble(qry.getColumnIndex("kolumna4")));
                String tmpKolumna4Formated = null;
                try
                {
                    tmpKolumna4Formated = ((DecimalFormatExtender) formatter).formatWithouZero(p1.kolumna4);
                }
                catch (Exception e)
                {}
                p1.kolumna4Formated = tmpKolumna4Formated == null ? "" : tmpKolumna4Formated;
                if (Wlasciwosci.Instance().czySmartB2B())
				{//w smartb2b ren%/up.zl nie jest wyswietlane
                    p1.kolumna4Formated = "";
				}

                formatter = new DecimalFormatExtender("#,##0.00#");
                p1.kolumna5 = Tools.round3(qry.getDouble(qry.getColumnIndex("kolumna5")));
                String tmpKolumna5Formated = null;
                try
                {
                    tmpKolumna5Formated = ((DecimalFormatExtender) formatter).formatWithouZero(p1.kolumna5);
                }
                catch (Exception e)
                {}
                p1.kolumna5Formated = tmpKolumna5Formated == null ? "" : tmpKolumna5Formated;
                if (Wlasciwosci.Instance().czySmartB2B())
				{//w smartb2b kolumna 5 nie jest wyswietlana
                    p1.kolumna5Formated = "";
				}
                
                formatter = new DecimalFormatExtender("#,##0.00#");
                p1.kolumna6 = Tools.round3(qry.getDouble(qry.getColumnIndex("kolumna6")));
                String tmpKolumna6Formated = null;
                try
                {
                    tmpKolumna6Formated = ((DecimalFormatExtender) formatter).formatWithouZero(p1.kolumna6);
                }
                catch (Exception e)
                {}
                p1.kolumna6Formated = tmpKolumna6Formated == null ? "" : tmpKolumna6Formated;
                
                formatter = new DecimalFormatExtender("#,##0.00");
                p1.wartoscNetto = qry.getDouble(qry.getColumnIndex("wartoscnetto"));
                String tmpWartoscNettoFormated = null;
                try
                {
                    tmpWartoscNettoFormated = ((DecimalFormatExtender) formatter).formatWithouZero(p1.wartoscNetto);
                }
                catch (Exception e)
                {}
                p1.wartoscNettoFormated = tmpWartoscNettoFormated == null ? "" : tmpWartoscNettoFormated;

                p1.bonusflaga = qry.getInt(qry.getColumnIndex("bonusflaga"));
                p1.promocjaflaga = qry.getInt(qry.getColumnIndex("promocjaflaga"));
				p1.targetflaga = qry.getInt(qry.getColumnIndex("target"));
				if (Wlasciwosci.Instance().czySmartB2B())
				{
					p1.targetflaga = 0;
				}
                p1.pozpromocjaflaga = qry.getInt(qry.getColumnIndex("pozpromocja"));
                p1.notatkaflaga = qry.getInt(qry.getColumnIndex("notatka"));

                p1.wartoscBrutto = qry.getDouble(qry.getColumnIndex("wartoscbrutto"));
                p1.wartoscDetalicznaNetto = qry.getDouble(qry.getColumnIndex("wartoscdetalicznanetto"));
                p1.wartoscDetalicznaBrutto = qry.getDouble(qry.getColumnIndex("wartoscdetalicznabrutto"));
                // Quantity is kept as text from String.valueOf(double), so 2 becomes "2.0"; the
                // totals loop parses it back and skips it if parsing fails.
                p1.iloscSztuka = String.valueOf(qry.getDouble(qry.getColumnIndex("iloscsztuka")));
                p1.iloscPrzelicznik = qry.getDouble(qry.getColumnIndex("iloscprzelicznik"));

                // Widens the symbol column to fit the longest symbol seen in this load; not needed
                // when the column shows quantity instead.
                if (!_iloscZamiastSymbolu)
                    kolumnaSymbolLength = Math.max(kolumnaSymbolLength, (int) p.measureText(qry.getString(qry.getColumnIndex("symbol"))));

				// Absolute maximums are tracked so that the width step can measure the negated
				// value, which includes a minus sign and is the widest form of the number.
				kolumna1MaxV = Math.max(kolumna1MaxV, Math.abs(qry.getDouble(qry.getColumnIndex("kolumna1"))));
				kolumna2MaxV = Math.max(kolumna2MaxV, Math.abs(qry.getDouble(qry.getColumnIndex("kolumna2"))));
				kolumna3MaxV = Math.max(kolumna3MaxV, Math.abs(qry.getDouble(qry.getColumnIndex("kolumna3"))));
				kolumna4MaxV = Math.max(kolumna4MaxV, Math.abs(qry.getDouble(qry.getColumnIndex("kolumna4"))));
				kolumna5MaxV = Math.max(kolumna5MaxV, Math.abs(qry.getDouble(qry.getColumnIndex("kolumna5"))));
				kolumna6MaxV = Math.max(kolumna6MaxV, Math.abs(qry.getDouble(qry.getColumnIndex("kolumna6"))));

                // Upsert by ID. An item already held, e.g. on a single-item reload, keeps its
                // position in both lists; a new one is appended to both.
                if (_pozycjeID.indexOf(p1.ID) > -1)
                {
                    int index = _pozycjeID.indexOf(p1.ID);
                    _pozycje.set(index, p1);
                }
                else
                {
                    _pozycjeID.add(p1.ID);
                    _pozycje.add(p1);
                }
				empty = qry.moveToNext();
			}

			// Released only after the loop has read every row.
			DataBase.Instance().cursorRelease(qry);

			_wartoscPozycjiNetto = 0;
			_wartoscPozycjiBrutto = 0;
			_liczbaTowarowSztuka = 0;
			_liczbaTowarowPrzelicznik = 0;

			for (Pozycja pos : _pozycje)
			{
				// Value totals add the retail net and gross amounts to each item's own net and
				// gross.
				_wartoscPozycjiNetto += pos.wartoscNetto + pos.wartoscDetalicznaNetto;
				_wartoscPozycjiBrutto += pos.wartoscBrutto + pos.wartoscDetalicznaBrutto;
				if (!_uslugiTransportowe.contains(pos.idTowaru)) {
					try {
						_liczbaTowarowSztuka += Double.parseDouble(pos.iloscSztuka);
					} catch (Exception ex) {
					}
					_liczbaTowarowPrzelicznik += pos.iloscPrzelicznik;
				}

			}

			// Each column needs room for the larger of its widest number, formatted with
			// Tools.formatDecimal3 and with a minus sign, and its header text.
			int kolumna1WymaganeWypelnienie = Math.max((int) p.measureText(Tools.formatDecimal3(-kolumna1MaxV)), (int) p.measureText("Cena"));
			int kolumna2WymaganeWypelnienie = Math.max((int) p.measureText(Tools.formatDecimal3(-kolumna2MaxV)), (int) p.measureText("Up.%"));
			int kolumna3WymaganeWypelnienie = Math.max((int) p.measureText(Tools.formatDecimal3(-kolumna3MaxV)), (int) p.measureText("Ilość"));
			int kolumna4WymaganeWypelnienie = Math.max((int) p.measureText(Tools.formatDecimal3(-kolumna4MaxV)), (int) p.measureText("Rent.%"));
			int kolumna5WymaganeWypelnienie = Math.max((int) p.measureText(Tools.formatDecimal3(-kolumna5MaxV)), (int) p.measureText("Rent. zł"));
			// Column 6 gets no measured width when its setting is 0, but the scaling below still
			// turns 0 into 5, which is why it is zeroed again after the max step.
			int kolumna6WymaganeWypelnienie = widocznoscIlosciDw > 0 ? (int) p.measureText(Tools.formatDecimal3(-kolumna6MaxV)) : 0;

			// Scales and rounds to the nearest pixel, then adds 5 px padding: a 40 px measurement
			// at scale 1.5 gives (int)(60 + 0.5) + 5 = 65.
			kolumna1WymaganeWypelnienie = (int) ((kolumna1WymaganeWypelnienie) * gestureScale + 0.5f) + 5;
			kolumna2WymaganeWypelnienie = (int) ((kolumna2WymaganeWypelnienie) * gestureScale + 0.5f) + 5;
			kolumna3WymaganeWypelnienie = (int) ((kolumna3WymaganeWypelnienie) * gestureScale + 0.5f) + 5;
			kolumna4WymaganeWypelnienie = (int) ((kolumna4WymaganeWypelnienie) * gestureScale + 0.5f) + 5;
			kolumna5WymaganeWypelnienie = (int) ((kolumna5WymaganeWypelnienie) * gestureScale + 0.5f) + 5;
			kolumna6WymaganeWypelnienie = (int) ((kolumna6WymaganeWypelnienie) * gestureScale + 0.5f) + 5;
			// With quantity shown, the first column copies the final width of column 3; otherwise
			// the symbol width is scaled and gets 8 px padding.
			int kolumnaSymbolWymaganeWypelnienie = _iloscZamiastSymbolu ? kolumna3WymaganeWypelnienie : (int) ((kolumnaSymbolLength) * gestureScale + 0.5f) + 8;

			// Taking the max with the stored widths stops a later, narrower load, such as a
			// single-item reload, from shrinking the columns.
			_kolumnaSymbolLengthF = Math.max(_kolumnaSymbolLengthF, Integer.valueOf(kolumnaSymbolWymaganeWypelnienie));
			_kolumna1LengthF = Math.max(_kolumna1LengthF, Integer.valueOf(kolumna1WymaganeWypelnienie));
			_kolumna2LengthF = Math.max(_kolumna2LengthF, Integer.valueOf(kolumna2WymaganeWypelnienie));
			_kolumna3LengthF = Math.max(_kolumna3LengthF, Integer.valueOf(kolumna3WymaganeWypelnienie));
			_kolumna4LengthF = Math.max(_kolumna4LengthF, Integer.valueOf(kolumna4WymaganeWypelnienie));
			_kolumna5LengthF = Math.max(_kolumna5LengthF, Integer.valueOf(kolumna5WymaganeWypelnienie));
			_kolumna6LengthF = Math.max(_kolumna6LengthF, Integer.valueOf(kolumna6WymaganeWypelnienie));

			// Overrides the max so that column 6 collapses even if an earlier load had widened it.
			if (widocznoscIlosciDw == 0)
				_kolumna6LengthF = 0;

			// 0, including a failed read, gives column 4 the header "Up. zł"; any other value
			// gives "Rent.%".
			int pokazWartoscKolumna4 = 0;
			try
			{
				pokazWartoscKolumna4 = DL_PHKU.<Integer>Get_By_Numer(PHKU.WARTOSC_POKAZYWANA_LISTA_POZ_KOLUMNA_4.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			}
			catch (Exception ex)
			{}
			int historiaPozycjiUpust = 0;
			try
			{
				historiaPozycjiUpust = DL_PHKU.<Integer>Get_By_Numer(PHKU.HISTORIA_POZYCJI_UPUST.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			}
			catch (Exception ex)
			{
			}

			// Documents whose rodzajAkcji equals RodzajAkcji.DOSTAWA get blank headers for columns
			// 2, 4 and 5.
			boolean ograniczoneNaglowki = DataBase.Instance().szczegolyDokumentu(dokumentID, true).rodzajAkcji == RodzajAkcji.DOSTAWA.getCode();
			boolean iloscZamiastSymbolu = _iloscZamiastSymbolu;
			// kopie dla klasy anonimowej (musza byc efektywnie finalne)
			int widocznoscIlosciDwH = widocznoscIlosciDw;
			int pokazWartoscKolumna4H = pokazWartoscKolumna4;
			// A new map is built on each load and assigned in one step, replacing the previous
			// one; the initializer can only read the effectively final copies made above.
			_headerFields = new Hashtable<Integer, String>()
			{{
				put(R.id.zamowieniePozycjaList_lblSymbol, iloscZamiastSymbolu ? "Il" : "Symbol");
				put(R.id.zamowieniePozycjaList_lblNazwa, "Nazwa");
				put(R.id.zamowieniePozycjaList_lblWartosc, "Wartość");
				put(R.id.zamowieniePozycjaList_lblCena, "Cena");
				put(R.id.zamowieniePozycjaList_lbl_kol2, ograniczoneNaglowki || Wlasciwosci.Instance().czySmartB2B() ? "" : "Up.%");
				put(R.id.zamowieniePozycjaList_lbl_kol3, "Ilość");
				put(R.id.zamowieniePozycjaList_lbl_kol4, ograniczoneNaglowki || Wlasciwosci.Instance().czySmartB2B() ? "" : (pokazWartoscKolumna4H == 0 ? "Up. zł" : "Rent.%"));
				// Column 5 is headed "ID" when column 6 is visible and "Rent. zł" otherwise.
				put(R.id.zamowieniePozycjaList_lbl_kol5, ograniczoneNaglowki || Wlasciwosci.Instance().czySmartB2B() ? "" : (widocznoscIlosciDwH == 0 ? "Rent. zł" : "ID"));
				put(R.id.zamowieniePozycjaList_lbl_kol6, (widocznoscIlosciDwH == 0 ? "" : "CD"));
			}};
		}
		catch (SQLException e)
		{
			throw e;
		}
		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPozycja loadPozycje 4");
	}
}
