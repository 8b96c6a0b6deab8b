package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.TextView;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHTerminPlatnosci;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Promocja;
import els.android.asent.Helper.Towar;
import els.android.asent.R;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Fragment for adding or editing one document position. It validates quantities, discounts and
 * prices, saves through DataBase, and hands the result back to AZamowienie.
 */
public class FPozycjaDynamiczna extends Fragment{

	private Activity _aParent = null;
	private int _idDokumentu;
	private int _idTowaru;
	private Towar _szczegolyTowaru;
	private int _rodzajAkcji;
	private int _idPozycji;
	private boolean _domyslneWartosci; // false - wartosci zrodlowe, true - wartosci domyslne
	private int _selectedMenu; // = 0 - anulowano, inna wartosc - zatwierdzono
	private double _kursWalutyDokumentu;
	
	public Pozycja _szczegolyPozycji; // !!! tez brana z innej klasy !!!
	
	private String _cmd; // = N - nowa, O - otwarta
	
	private Handler dialogMsgHandler; 
	private Hashtable<String,KontrolkaModyfikacjaPozycja> htKontrolka;
	
	private Handler msgHandler;
	
	private void stanOK(boolean zatwierdzony){
		Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn OK handleMessage: start");
		double c = 0;
		double f = 0;
		try{
			f = Double.parseDouble(((EditText)htKontrolka.get("txtIloscDetal").kontrolka).getText().toString());
			c = Double.parseDouble(((EditText)htKontrolka.get("txtIloscZam").kontrolka).getText().toString());
		}catch(Exception ex){f = 0;}
		
		String comm = "";
		// Saving is skipped only for a new position with both quantities at 0. A failed parse also
		// leaves both at 0, and an empty result falls through to the exit path.
		if(c != 0 || f != 0 || !_cmd.equals("N")) // !!! trzeba uwzglednic "edytuj" (c=0,f=0) i "nowa" (c=0,f=0)
			comm = zapiszPozycje(zatwierdzony);
		if(!comm.equals("")){
			FragmentManager manager = getFragmentManager();
			DialogLayoutSimple dialog = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), 
					dialogMsgHandler, comm, true, false, false, 
					DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT);
			dialog.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT.toString()); 
		}
		else{
			Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn OK idPozycji: " + _idPozycji);
			if(_selectedMenu == R.id.apozycja_miOK)
				_cmd = null;

			// When confirmed, the product ID replaces the menu id and is passed to zakoncz as the
			// return code.
			if(zatwierdzony)
				_selectedMenu = _szczegolyTowaru.ID;
			_domyslneWartosci = zatwierdzony;

			int limitWartoscZamowienia = 0;
			try{limitWartoscZamowienia = DL_PHKU.Get_By_Numer(PHKU.LIMIT_WARTOSCI_SPLACANEGO_DOK.getCode(), 
					Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);}catch(Exception ex){}
			
			// A limit of 0, or a setting that cannot be read, means no limit. The warning appears
			// only when the document's gross total is above it, e.g. limit 5000 and gross 5200. In
			// that case wyjdz is not called here.
			if(limitWartoscZamowienia > 0 && 
			DataBase.Instance().szczegolyDokumentu(_idDokumentu, false).brutto <= limitWartoscZamowienia)
				limitWartoscZamowienia = 0;
			
			if(limitWartoscZamowienia > 0){
				FragmentManager manager = getFragmentManager(); 
				DialogLayoutSimple dialog = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), 
						dialogMsgHandler, "Wartość zamówienia przekroczyła " + String.valueOf(limitWartoscZamowienia) + 
						"zł brutto. Ograniczone formy płatności.", true, false, false, 
						DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT_WYJDZ); 
				dialog.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT_WYJDZ.toString());	
			}
			else{
				wyjdz();
			}
		}		
	}
	
	/**
	 * Finishing happens before the text listeners are removed.
	 */
	private void wyjdz(){
		zakoncz(_selectedMenu, _domyslneWartosci);
		removeTextChangedListenery();
	}
	
	private void editStyle(EditText et, boolean enabled){
		et.setEnabled(enabled);
		if(enabled){ // gdy true
			et.setTextColor(getResources().getColor(R.color.bazowy_szary));
			et.setBackgroundResource(R.drawable.rounded_border_bialy); 
		}else{
			// Red or blue text set elsewhere is kept on disabled fields; only the default colour
			// is dimmed.
			if(et.getCurrentTextColor() != Color.RED && et.getCurrentTextColor() != Color.BLUE)
				et.setTextColor(getResources().getColor(R.color.jasnoszary2));
			et.setBackgroundColor(Color.TRANSPARENT);
		}
			
	}
	
	public void potwierdzono(){
		potwierdzono(false);
	}
	
	public void potwierdzono(boolean czyStan){
		
		Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn potwierdzono start");
		
		double iloscZam = 0;
		try{iloscZam = Double.parseDouble(((EditText) htKontrolka.get("txtIloscZam").kontrolka).getText().toString());}
		catch(Exception ex){}		
		
		// A zero or unparsable quantity asks whether to delete the position instead of saving it.
		if(iloscZam == 0){
			FragmentManager manager = getFragmentManager();
			DialogLayoutSimple alert = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga) + " Ilość = 0",
					dialogMsgHandler, getResources().getString(R.string.zamowieniePozycja_del), true, true, false, 
					DialogMessage.POZYCJA_DYNAMICZNA_DEL);
			alert.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_DEL.toString()); 
		}
		else{
			
			String comm = "";
			try{
				// An integer is required only when IloscCalkowita > 0; "2.5" then fails and sets
				// the message.
				if(_szczegolyTowaru.IloscCalkowita > 0)
					Integer.parseInt(((EditText) htKontrolka.get("txtIloscZam").kontrolka).getText().toString());
			}catch(Exception ex){comm = "Ilość powinna być całkowita!";}
			
			double ilosc = 0;
			// Reaching this point means iloscZam was non-zero, so the same text has already
			// parsed.
			ilosc = Double.parseDouble(((EditText) htKontrolka.get("txtIloscZam").kontrolka).getText().toString());

			// The quantity is snapped to the product's selling unit and written back, with whole
			// values shown without ".0" (12.0 becomes "12").
			double iloscPo = najmniejszaIloscSprzedazyJednostka(ilosc);
			if(iloscPo!=ilosc){
				comm = "Poprawiono ilość ze względu na warunki jednostkowej ilości sprzedaży!";
				((EditText)htKontrolka.get("txtIloscZam").kontrolka).setText(((int)(iloscPo)==iloscPo? Integer.toString((int)iloscPo) : iloscPo + ""));
			}
			
			// Counts the digits before the decimal separator, with a comma treated as a dot.
			// "1234567.5" gives 7, which is over the 6 allowed.
			try{
				String a = ((EditText) htKontrolka.get("txtIloscZam").kontrolka).getText().toString().replace(",", ".");
				int b = a.indexOf(".");
				if(b == -1)
					b = a.length();
				if(b > 6)
					comm = "Wprowadzono zbyt dużą ilość!";
			}catch(Exception ex){comm = "Wprowadzono zbyt dużą ilość!";}
			
			// A discount of 100 or more, or one that cannot be parsed, is rejected. Later checks
			// overwrite comm, so only the last failing message is shown.
			try{
				if(Double.parseDouble(((EditText)htKontrolka.get("txtRabat").kontrolka).getText().toString()) >= 100.0)
					comm = getString(R.string.pozycjaDynamiczna_upust);
			}catch(Exception ex){comm = getString(R.string.pozycjaDynamiczna_upust);}
			
			if(!comm.trim().equals("")){
				FragmentManager manager = getFragmentManager();
				DialogLayoutSimple alert = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), 
						dialogMsgHandler, comm, true, false, false, 
						DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT);
				alert.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT.toString()); 
			}
			else{
				
				// Offers skip the discount and stock checks.
				if(_rodzajAkcji == RodzajAkcji.OFERTA.getCode()){
					msgHandler.sendEmptyMessage(115);
				}
				else {
					// The result holds the error text at index 0 and the corrected discounts at 1
					// and 2, which are unboxed as doubles at 197.
					ArrayList<Object> rabaty = DL_PHTerminPlatnosci.Instance().poprawRabat(
								Wlasciwosci.Instance().getWybranyKontrahent(),
								_idTowaru,
								_szczegolyPozycji.rabatProc,
								_szczegolyPozycji.rabatProcDW,
								_aParent);
				
					String error = (String)rabaty.get(0);
					// Van sales, packaging returns and deliveries are never blocked by discount
					// checks.
					if(!error.trim().equals("") && 
							_rodzajAkcji != RodzajAkcji.SPRZEDAZVAN.getCode() &&
							_rodzajAkcji != RodzajAkcji.ODBIOROPAKOWAN.getCode() &&
							_rodzajAkcji != RodzajAkcji.DOSTAWA.getCode()){
						przekroczonyUpust();
					}
					else{
						
						// A corrected discount blocks the position only while the contractor's
						// price group is still the original one.
						if((_szczegolyPozycji.rabatProc!=(double)rabaty.get(1) || _szczegolyPozycji.rabatProcDW!=(double)rabaty.get(2)) && 
							_rodzajAkcji != RodzajAkcji.SPRZEDAZVAN.getCode() &&
							_rodzajAkcji != RodzajAkcji.ODBIOROPAKOWAN.getCode() &&
							_rodzajAkcji != RodzajAkcji.DOSTAWA.getCode() &&
							Wlasciwosci.Instance().getWybranyKontrahent().GrupaCenowa == Wlasciwosci.Instance().getWybranyKontrahent().GrupaCenowaOryginalna){
							
							przekroczonyUpust();
							
						}
						else{						

							Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn potwierdzini zew start ");
							double iloscDetal = 0;
							try{iloscDetal = Double.parseDouble(((EditText) htKontrolka.get("txtIloscZam").kontrolka).getText().toString());}
							catch(Exception ex){}
							
							// With czyStan set, the stock check is skipped and the position is
							// saved directly.
							if(czyStan){ // zatwierdzamy bez sprawdzenia
								stanOK(czyStan);
							}
							else{
								Dokument dok = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);
								// Stock warnings apply only to SPRZEDAZ documents.
								if(dok.rodzajAkcji == RodzajAkcji.SPRZEDAZ.getCode()){
									String komunikat = DataBase.Instance().ostrzezenieStan(_idTowaru, iloscDetal, _szczegolyPozycji.idMagazynu);
									if(!komunikat.trim().equals("") && _rodzajAkcji != RodzajAkcji.SPRZEDAZVAN.getCode() &&
											_rodzajAkcji != RodzajAkcji.ODBIOROPAKOWAN.getCode() &&
											_rodzajAkcji != RodzajAkcji.DOSTAWA.getCode()){
										// stan dla sprzedazy
										int sprawdzacStany = DL_PHKU.Get_By_Numer(PHKU.SPRAWDZANIE_STANOW_DLA_SPRZEDAZY.getCode(), 
												Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
										// SPRAWDZANIE_STANOW_DLA_SPRZEDAZY: 0 proceeds, 1 and any
										// other value each show their own dialog, and those two
										// dialogs differ in one flag.
										if(sprawdzacStany == 0){
											// zatwierdzamy bez sprawdzenia
											msgHandler.sendEmptyMessage(115);
											
										}
										else if(sprawdzacStany == 1){
											FragmentManager manager = getFragmentManager();
											DialogLayoutSimple alert = DialogLayoutSimple.newInstance(getResources().getString(R.string.pozycjaDynamiczna_stan_tytul), 
												dialogMsgHandler, getString(R.string.pozycjaDynamiczna_stanDlaSprzedazy_1), true, true, false, 
												DialogMessage.POZYCJA_DYNAMICZNA_STAN_DLA_SPRZEDAZY_1);
											alert.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_STAN_DLA_SPRZEDAZY_1.toString());
										}
										else { // == 2
											FragmentManager manager = getFragmentManager();
											DialogLayoutSimple alert = DialogLayoutSimple.newInstance(getResources().getString(R.string.pozycjaDynamiczna_stan_tytul), 
												dialogMsgHandler, getString(R.string.pozycjaDynamiczna_stanDlaSprzedazy_2), true, false, false, 
												DialogMessage.POZYCJA_DYNAMICZNA_STAN_DLA_SPRZEDAZY_2);
											alert.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_STAN_DLA_SPRZEDAZY_2.toString());
										}
									}
									else{
										msgHandler.sendEmptyMessage(115);
									}
								}								
								else{
									msgHandler.sendEmptyMessage(115);
								}							
							}
						}
					}
				}
			}
		}
		
		Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "APozDyn potwierdzono stop");
		
	}
	
	private void przekroczonyUpust(){
		FragmentManager manager = getFragmentManager();
		DialogLayoutSimple alert = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), 
			dialogMsgHandler, getString(R.string.pozycjaDynamiczna_upust), true, false, false, 
			DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT);
		alert.show(manager, DialogMessage.POZYCJA_DYNAMICZNA_KOMUNIKAT.toString());
	}
	
	public void anulowano(){
		
		Debug.Debug(Debug.DEBUG_TAG_INFO, "ibEdytujPozycjeCancel start ");
		
		
		_cmd = null;
		zakoncz(0, false);
		removeTextChangedListenery();

		Debug.Debug(Debug.DEBUG_TAG_INFO, "ibEdytujPozycjeCancel stop ");
	}
	
	public void zakoncz(int ret, boolean defaultData){
		
		// The keyboard stays open when moving on to the next position.
		if(ret != R.id.apozycja_miOKNext)
			hideKeyboard();
		setHasOptionsMenu(false);
		// Any non-zero return code, including a product ID, flags bonus and product-list refresh;
		// cancel passes 0.
		if(ret != 0){
			((AZamowienie)_aParent).setWymaganePrzeliczenieBonusow(true);
			((AZamowienie)_aParent).setWymaganeOdswiezenieTowarow(true);
		}
		
		htKontrolka.get("txtWartoscZRabatem").alt = false;
		
		htKontrolka.get("txtOpakListOpis").alt = false;
		
		((AZamowienie)_aParent).edycjaZakoncz(ret, defaultData, _cmd);
	}	
	
	public String removeThousandSeparator(String val){
		// Code point 160 is the no-break space, so "1 234.50" becomes "1234.50" before parsing.
		return val.replace(new String(Character.toChars(160)), ""); // 160 separator tysieczny
	}
	
	private String zapiszPozycje(boolean zatwierdzony){ 
		
		String comm = "";
		
		double rabat = 0;
		try{
			String rab = removeThousandSeparator(((EditText)htKontrolka.get("txtCenaBrutto").kontrolka).getText().toString());
			// Each field's error text is set just before its parse, so if a parse throws, the
			// catch logs the message naming that field. The text is cleared at 352 only when every
			// field parsed.
			comm = "Popraw cenę brutto z rabatem /" + rab + "/";
			Double.parseDouble(rab);

			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtIloscZam").kontrolka).getText().toString());
			comm = "Popraw ilość /" + rab + "/";
			Double.parseDouble(rab);
			
			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtRabat").kontrolka).getText().toString());
			comm = "Popraw rabat /" + rab + "/";
			Double.parseDouble(rab);
			rabat = Double.parseDouble(rab);
			
			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtCenaBezRabatu").kontrolka).getText().toString());
			comm = "Popraw cenę netto bez rabatu /" + rab + "/";
			Double.parseDouble(rab);
			
			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtCenaZRabatem").kontrolka).getText().toString());
			comm = "Popraw cenę netto z rabatem /" + rab + "/";
			Double.parseDouble(rab);

			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtCenaBruttoBezRabatu").kontrolka).getText().toString());
			comm = "Popraw cenę brutto bez rabatu /" + rab + "/";
			Double.parseDouble(rab);
			
			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtIloscDetal").kontrolka).getText().toString());
			comm = "Popraw ilość detaliczną /" + rab + "/";
			Double.parseDouble(rab);
			
			// With no minimum price on the product, the minimum-price field is not read and "0" is
			// checked instead.
			if( _szczegolyTowaru.CenaMinimalna == 0.0 ) {
				rab = "0";
			} else {
				rab = removeThousandSeparator(((TextView)htKontrolka.get("txtCenaMinimalna").kontrolka).getText().toString());
			}
			comm = "Popraw cenę minimalną /" + rab + "/";
			Double.parseDouble(rab);

			rab = removeThousandSeparator(((EditText)htKontrolka.get("txtCenaBruttoUsluga1").kontrolka).getText().toString());
			comm = "Popraw cenę usługi /" + rab + "/";
			Double.parseDouble(rab);			

			comm = "";
		}catch(Exception ex){
			// The logged entry holds the message, the contractor ID and the product ID, in that
			// order.
			String [] wiadomosc = new String [3];
			wiadomosc[0] = comm;
			wiadomosc[1] = Wlasciwosci.Instance().getWybranyKontrahent().ID + "";
			wiadomosc[2] = _idTowaru + "";
			
			new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, wiadomosc);
		}
		
		// Price limits apply only when there is no final promotional price and no promotion id.
		if(_szczegolyTowaru.CenaMaksymalna > 0 && 
				_szczegolyPozycji.cenaNettoOstateczna == 0 && // gdy nie ma promocji
				_szczegolyPozycji.cenaNetto > _szczegolyTowaru.CenaMaksymalna && // !!!
				_szczegolyPozycji.idPromocji <= 0)
			comm = "Przekroczono cenę maksymalną!";
		else if(_szczegolyPozycji.cenaNettoOstateczna == 0 && // gdy nie ma promocji
				_szczegolyPozycji.cenaNetto < (_szczegolyTowaru.CenaMinimalna / _kursWalutyDokumentu) && // nizszy rabat z wag cen
				_szczegolyPozycji.idPromocji <= 0 && // !!!
				DL_PHKU.Get_By_Numer(PHKU.SPRAWDZANIE_CENY_MINIMALNEJ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1)
			comm = "Przekroczono cenę minimalną!";
		else{
			
			Dokument dok = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);
			// The promotion lookup checks the warehouse only when the position's warehouse differs
			// from the document's.
			boolean czySprawdzacMagazyn = _szczegolyPozycji.idMagazynu != dok.idMagazynu;
			Promocja promocja = DataBase.Instance().getPromocja(_szczegolyPozycji.idPromocji, _szczegolyPozycji.idTowaru, czySprawdzacMagazyn);
			if(_szczegolyPozycji.cenaPromocja >= promocja.cenaPromocja){
				
				DataBase.Instance().dodajWarunkiKontrahenta(
						Wlasciwosci.Instance().getWybranyKontrahent().ID,
						_idTowaru,
						rabat);
				
				// Both ids at 0 means a new position. The returned id is stored back, so a second
				// save edits the row instead of adding it again.
				if(_idPozycji == 0 && _szczegolyPozycji.id == 0){ // dodawanie - nie ma idPozycji
					if(comm.equals("")){
						_idPozycji = DataBase.Instance().dodajPozycje(_szczegolyPozycji); // zwraca id pozycji
						_szczegolyPozycji.id = _idPozycji;
						PozycjaPrezentacja.Instance().loadPozycje(_idDokumentu, 0, 
								getActivity().getApplicationContext().getResources().getDisplayMetrics().density);
					}
				}
				else { // edycja
					if(comm.equals("")){
						DataBase.Instance().edytujPozycje(_szczegolyPozycji);
						PozycjaPrezentacja.Instance().loadPozycje(_idDokumentu, _szczegolyPozycji.id, 
								getActivity().getApplicationContext().getResources().getDisplayMetrics().density);
					}
				}

			}
			else 
				comm = "Przekroczono cenę minimalną promocji!";
		}
		
		return comm;
	}
	
	/**
	 * Only the symbol is initialised; every other field keeps its Pozycja default.
	 */
	private Pozycja domyslneWartosciDlaPozycji(){
		Pozycja p = new Pozycja();
		p.symbol = "";
		return p;
	}
}
