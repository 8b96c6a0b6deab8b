package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.DefinicjaPozycji;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.HistoriaRentownosc;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Towar;
import els.android.asent.R;
import java.util.ArrayList;
import java.util.Hashtable;

public class FPozycjaDynamiczna extends Fragment 
{
	private Activity _aParent = null;
	private View _view;
	
	public Pozycja _szczegolyPozycji;
	private Towar _szczegolyTowaru;
	/**
	 * Divisor applied to the minimum price and the rentability price before display. For example,
	 * 40 with a rate of 4 shows as 10. Because it is a double, a zero rate gives infinity or NaN
	 * rather than an exception.
	 */
	private double _kursWalutyDokumentu;
	
	private Hashtable<String, KontrolkaModyfikacjaPozycja> htKontrolka; // Hashtable kontrolek w oknie dla uzytku lokalnego edycji towaru
	private ArrayList<HistoriaRentownosc> _historiaRentownosc; // historia sprzedazy osoby dla aktualnie edytowanego towaru

	/**
	 * Aktualizuje komponenty formularza pozycji towaru niezwiązane z edycją
	 */
	private synchronized boolean odswiezStaleWartosci()
	{
		// Synchronized on the fragment, so two refreshes never interleave their writes to the
		// views or their replacement of kontrolka. An exception outside a field's own try, such as
		// a null _view, _szczegolyTowaru or htKontrolka, is logged with no toast and ends the
		// refresh early.
		try
		{
			TextView tv;
							
			tv = ((TextView) _view.findViewById(R.id.zamowienie_calosc_nazwa));
			tv.setText(_szczegolyTowaru.Nazwa);
			tv = ((TextView) _view.findViewById(R.id.zamowienie_calosc_symbol));
			tv.setText(_szczegolyTowaru.Symbol);
			tv = ((TextView) _view.findViewById(R.id.zamowienie_calosc_grupa));
			tv.setText(_szczegolyTowaru.Producent);
			
			// nowa technika ustalenia czy pokazywac bonus/promocje/wyprzedaz czy nie... po kolei sprawdzamy i szukamy aktywnych
			int iBonus = _szczegolyTowaru.Bonus;
			int iPromocja = _szczegolyTowaru.Promocja;
			TextView txtBonus = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaBonus));
			TextView txtBonusSelected = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaBonusSelected));
			TextView txtPromocja = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaPromocja));
			TextView txtPromocjaSelected = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaPromocjaSelected));
			// Only the exact value 1 shows the selected variant; 0, 2 or a negative value shows
			// the plain label. The bonus check below follows the same rule.
			if (iPromocja == 1) 
			{
				txtPromocja.setVisibility(View.GONE);					
				txtPromocjaSelected.setVisibility(View.VISIBLE);			
			}
			else
			{
				txtPromocja.setVisibility(View.VISIBLE);					
				txtPromocjaSelected.setVisibility(View.GONE);
			}
			if (iBonus == 1) 
			{
				txtBonus.setVisibility(View.GONE);					
				txtBonusSelected.setVisibility(View.VISIBLE);			
			}
			else
			{
				txtBonus.setVisibility(View.VISIBLE);					
				txtBonusSelected.setVisibility(View.GONE);
			}
			
			// etykieta nowosci / wyprzedazy
			int iNowosc = _szczegolyTowaru.Nowosc;
			int iWyprzedaz = _szczegolyTowaru.Wyprzedaz;
			TextView txtNowoscRemove = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaNowoscWyprzedaz));
			TextView txtNowosc = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaNowoscSelected));
			TextView txtWyprzedaz = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaWyprzedazSelected));
			// Novelty wins over sale: when both counters are positive only the novelty label
			// shows. Exactly one of the three views is ever visible.
			if(iNowosc > 0)
			{
				txtNowoscRemove.setVisibility(View.GONE);	
				txtNowosc.setVisibility(View.VISIBLE);
				txtWyprzedaz.setVisibility(View.GONE);
			}
			else
			{
				if(iWyprzedaz > 0)
				{
					txtNowoscRemove.setVisibility(View.GONE);	
					txtNowosc.setVisibility(View.GONE);
					txtWyprzedaz.setVisibility(View.VISIBLE);
				}
				else
				{
					txtNowoscRemove.setVisibility(View.VISIBLE);	
					txtNowosc.setVisibility(View.GONE);
					txtWyprzedaz.setVisibility(View.GONE);
				}
			}
			
			
			// The txtBonus and txtBonusSelected variables are reused here for the photo labels, so
			// from this point on they no longer refer to the bonus views.
			if (DataBase.Instance().getTowarZdjecie(_szczegolyTowaru.ID) == true)
			{
				txtBonus = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaZdjecie));
				txtBonusSelected = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaZdjecieSelected));
				txtBonus.setVisibility(View.GONE);					
				txtBonusSelected.setVisibility(View.VISIBLE);			
			}
			else
			{

				txtBonus = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaZdjecie));
				txtBonusSelected = ((TextView) _view.findViewById(R.id.zamowienie_calosc_towar_opcjaZdjecieSelected));
				txtBonus.setVisibility(View.VISIBLE);					
				txtBonusSelected.setVisibility(View.GONE);
			}
			
			// stawka VAT
			String sWartosc = formatZP1012721akcja100341231(_szczegolyTowaru.WartoscStawkiVat * 100, true, 2);
			// The rate is multiplied by 100 before formatting and "%" is appended, so a stored
			// 0.23 is passed on as 23.
			tv = ((TextView) _view.findViewById(R.id.zamowienie_calosc_vat));
			tv.setText(sWartosc + "%");
			
			// Hashtable gives no iteration order, so fields are filled in no fixed order. Each
			// field has its own try: one failure logs, shows a toast with that field's label, and
			// the remaining fields still fill.
			for (KontrolkaModyfikacjaPozycja tmpKontrolka : htKontrolka.values())
			{
				// Names are matched after trim and case-sensitively. A control whose name matches
				// none of the checks below is left as it is.
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtSymbol"))
				{
					try { ((TextView) tmpKontrolka.kontrolka).setText(_szczegolyTowaru.Symbol); }
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtNazwa"))
				{
					try { ((TextView) tmpKontrolka.kontrolka).setText(_szczegolyTowaru.Nazwa); }
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtProducent"))
				{
					try { ((TextView) tmpKontrolka.kontrolka).setText(_szczegolyTowaru.Producent); }
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtKK"))
				{
					try 
					{ 
						// Text must fit a third of the display width with 18 px to spare. Sizes
						// from 26 down to 1 are tried, and each measured width is scaled by
						// density and rounded by adding 0.5 and truncating. The first size that
						// fits is lowered by one more step. Example: a 1080 px display gives 360;
						// at density 2, if size 22 measures 165, then 330 + 18 = 348 < 360 and the
						// text is set at 21. If no size fits, iRozmiar keeps 26.
						int width = _aParent.getWindowManager().getDefaultDisplay().getWidth()/3;

						float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density; 
						Paint p = new Paint();
						int iFontSize = 26;
						int iRozmiar = 26;
						while (iFontSize > 0)  {
						    p.setTextSize(iFontSize);
						    float textWidth = (int) ( (p.measureText(_szczegolyTowaru.KodKreskowy)) * scale + 0.5f); // convert to pixels for different screen densities
						    if (textWidth + 18 < width)
						    {
						    	iRozmiar = iFontSize - 1;
						    	break;
						    }
						    iFontSize--;
						}
						
						((TextView) tmpKontrolka.kontrolka).setTextSize(iRozmiar);
						((TextView) tmpKontrolka.kontrolka).setText(_szczegolyTowaru.KodKreskowy);
					}
					
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtTrzyCeny"))
				{
					try 
					{ 
						// mamy for (0; (pierwsze 3 pozycje historii (bo juz posortowana));) i update odpowiednich kolumn
						View vLinia = ((LayoutInflater) _aParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.zamowienie_edytuj_pozycje_rentownosc, null);
						// Placeholders only. The switch covers 0 to 2, so every pass replaces both
						// with views from vLinia.
						TextView txtKolumna_0 = new TextView(_aParent);
						TextView txtKolumna_1 = new TextView(_aParent);
						for(int i = 0; i < 3; i++)
						{
							switch (i)
							{
								case 0:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_0_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_0_1));
								break;
								case 1:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_1_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_1_1));
								break;
								case 2:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_2_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_2_1));
								break;
							}
							
							// History is taken as already sorted. With fewer than three entries
							// the missing rows are blanked, so an empty list gives three empty
							// rows.
							if(_historiaRentownosc.size() > i)
							{
								HistoriaRentownosc pozycjaHR = _historiaRentownosc.get(i);
								// Rows with IDPromocji above zero show the price in red, the
								// others in light grey.
								if(pozycjaHR.getIDPromocji() > 0)
								{
									txtKolumna_0.setTextColor(getResources().getColor(R.color.czerwony));
									txtKolumna_0.setText(pozycjaHR.getCena());
								}
								else
								{
									txtKolumna_0.setTextColor(getResources().getColor(R.color.jasnoszary2));
									txtKolumna_0.setText(pozycjaHR.getCena());
								}
								txtKolumna_1.setText(pozycjaHR.getIloscOpZbiorcze());
							}
							else
							{
								txtKolumna_0.setText("");
								txtKolumna_1.setText("");
							}
						}
						
						// The inflated row takes over the label text from etykieta.
						// kontrolkaRodzic must have been set through setCTRLRodzic for this field,
						// or the null parent is caught and reported as a failure of this field.
						// Clearing the parent first keeps repeated refreshes from stacking rows.
						TextView txtKolumna_2 = (TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_1);
						txtKolumna_2.setText(((TextView) tmpKontrolka.etykieta).getText());
						tmpKontrolka.kontrolkaRodzic.removeAllViews();
						// From here on kontrolka is the inflated row, not the original control, so
						// code that reads it for these fields must expect a View holding the three
						// rows.
						tmpKontrolka.kontrolka = vLinia;
						tmpKontrolka.kontrolkaRodzic.addView(vLinia);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtTrzyRentPoz"))
				{
					try 
					{ 
						// mamy for (0; (pierwsze 3 pozycje historii (bo juz posortowana));) i update odpowiednich kolumn
						View vLinia = ((LayoutInflater) _aParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.zamowienie_edytuj_pozycje_rentownosc, null);
						TextView txtKolumna_0 = new TextView(_aParent);
						TextView txtKolumna_1 = new TextView(_aParent);
						for(int i = 0; i < 3; i++)
						{
							switch (i)
							{
								case 0:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_0_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_0_1));
								break;
								case 1:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_1_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_1_1));
								break;
								case 2:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_2_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_2_1));
								break;
							}
							
							// Same three-row layout; the columns hold getIloscOpZbiorcze and
							// getRentownoscPozProc.
							if(_historiaRentownosc.size() > i)
							{
								HistoriaRentownosc pozycjaHR = _historiaRentownosc.get(i);
								txtKolumna_0.setText(pozycjaHR.getIloscOpZbiorcze());
								txtKolumna_1.setText(pozycjaHR.getRentownoscPozProc());
								
							}
							else
							{
								txtKolumna_0.setText("");
								txtKolumna_1.setText("");
							}
						}
					
						TextView txtKolumna_2 = (TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_1);
						txtKolumna_2.setText(((TextView) tmpKontrolka.etykieta).getText());
						tmpKontrolka.kontrolkaRodzic.removeAllViews();
						tmpKontrolka.kontrolka = vLinia;
						tmpKontrolka.kontrolkaRodzic.addView(vLinia);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtTrzyRentDok"))
				{
					try 
					{
						// mamy for (0; (pierwsze 3 pozycje historii (bo juz posortowana));) i update odpowiednich kolumn
						View vLinia = ((LayoutInflater) _aParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.zamowienie_edytuj_pozycje_rentownosc, null);
						TextView txtKolumna_0 = new TextView(_aParent);
						TextView txtKolumna_1 = new TextView(_aParent);
						for(int i = 0; i < 3; i++)
						{
							switch (i)
							{
								case 0:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_0_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_0_1));
								break;
								case 1:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_1_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_1_1));
								break;
								case 2:
									txtKolumna_0 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_2_0));
									txtKolumna_1 = ((TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_0_2_1));
								break;
							}
							
							// Same three-row layout; the columns hold the document rentability
							// amount, then its percent.
							if(_historiaRentownosc.size() > i)
							{
								HistoriaRentownosc pozycjaHR = _historiaRentownosc.get(i);
								txtKolumna_0.setText(pozycjaHR.getRentownoscDokKwota());
								txtKolumna_1.setText(pozycjaHR.getRentownoscDokProc());
								
							}
							else
							{
								txtKolumna_0.setText("");
								txtKolumna_1.setText("");
							}
						}
					
						TextView txtKolumna_2 = (TextView) vLinia.findViewById(R.id.zamowienie_calosc_szczegoly_x_y_1);
						txtKolumna_2.setText(((TextView) tmpKontrolka.etykieta).getText());
						tmpKontrolka.kontrolkaRodzic.removeAllViews();
						tmpKontrolka.kontrolka = vLinia;
						tmpKontrolka.kontrolkaRodzic.addView(vLinia);
					} catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtStawkaVat"))
				{
					try 
					{ 
						double dWartosc = _szczegolyTowaru.WartoscStawkiVat*100;						
						sWartosc = formatZP1012721akcja100341231(dWartosc, true, 2);
						((TextView) tmpKontrolka.kontrolka).setText(sWartosc + "%");
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtIloscDost"))
				{
					try 
					{ 
						// zIlosc and the display mode have no fallback, so if reading either fails
						// the whole field is reported as failed. Only the hide limit has its own
						// guard, and it defaults to 0, which means never hide.
						int zIlosc = DL_PHKU.Get_By_Numer(PHKU.ZAOKRAGLANIE_ILOSCI.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
						int ukrycieStanuLimit = 0;
						try
						{
							ukrycieStanuLimit = DL_PHKU.Get_By_Numer(PHKU.UKRYCIE_STANU_LIMIT.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
						}
						catch (Exception exc){}
						
						int iCzyWartoscNaLisciePZC = DL_PHKU.Get_By_Numer(PHKU.STAN_NA_LISCIE_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
						// Mode 0 shows the available quantity alone. Any other value shows the
						// available quantity and the quantity left after reservations.
						if(iCzyWartoscNaLisciePZC == 0)
						{
							String sIlosc = formatZP1012721akcja100341231(_szczegolyTowaru.IloscDostepna, false, zIlosc);
							if(ukrycieStanuLimit > 0)
							{							
								// Above a positive limit the number is replaced by the fixed text.
								// With limit 50, 120 available shows the text and 30 available
								// shows the number.
								if(_szczegolyTowaru.IloscDostepna > ukrycieStanuLimit)
								{
									((TextView) tmpKontrolka.kontrolka).setText(Wlasciwosci.NAPIS_DLA_AKTYWNEGO_PHKU_UKRYCIE_STANU);
								}
								else
								{
									((TextView) tmpKontrolka.kontrolka).setText(sIlosc);
								}
							}
							else
							{
								((TextView) tmpKontrolka.kontrolka).setText(sIlosc);
							}
						}
						else
						{
							String sIlosc = formatZP1012721akcja100341231(_szczegolyTowaru.IloscDostepna, false, zIlosc);
							String sIloscRezerwacje = formatZP1012721akcja100341231(_szczegolyTowaru.IloscDostepnaMinusRezeracje, false, zIlosc);
							
							// For example, 120 available and 100 after reservations shows
							// "120/100". The pair collapses to the single value only when the two
							// doubles are exactly equal.
							String sTmp = sIlosc + "/" + sIloscRezerwacje;
							if(_szczegolyTowaru.IloscDostepna == _szczegolyTowaru.IloscDostepnaMinusRezeracje)
							{
								sTmp = sIloscRezerwacje;
							}
							if(ukrycieStanuLimit > 0)
							{							
								// In this mode the limit is checked against the amount after
								// reservations, not the total.
								if(_szczegolyTowaru.IloscDostepnaMinusRezeracje > ukrycieStanuLimit)
								{
									((TextView) tmpKontrolka.kontrolka).setText(Wlasciwosci.NAPIS_DLA_AKTYWNEGO_PHKU_UKRYCIE_STANU);
								}
								else
								{
									((TextView) tmpKontrolka.kontrolka).setText(sTmp);
								}
							}
							else
							{
								((TextView) tmpKontrolka.kontrolka).setText(sTmp);
							}
						}
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtOpakOpis"))
				{
					try { sWartosc = formatZP1012721akcja100341231(_szczegolyTowaru.Przelicznik, false, 3); ((TextView) tmpKontrolka.kontrolka).setText("Op. zbiorcze (" + sWartosc + ")"); }
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtOpakListOpis"))
				{
					try 
					{
						// Same fitting rule as the barcode field, applied to OpZbiorcze.
						int width = _aParent.getWindowManager().getDefaultDisplay().getWidth()/3;

						float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density; 
						Paint p = new Paint();
						int iFontSize = 26;
						int iRozmiar = 26;
						while (iFontSize > 0)  {
						    p.setTextSize(iFontSize);
						    float textWidth = (int) ( (p.measureText(_szczegolyTowaru.OpZbiorcze)) * scale + 0.5f); // convert to pixels for different screen densities
						    if (textWidth + 18 < width)
						    {
						    	iRozmiar = iFontSize - 1;
						    	break;
						    }
						    iFontSize--;
						}
						
						((TextView) tmpKontrolka.kontrolka).setTextSize(iRozmiar);
						((TextView) tmpKontrolka.kontrolka).setText(_szczegolyTowaru.OpZbiorcze);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtCenaMinimalna"))
				{
					try
					{
						// A zero minimum price shows "-" instead of a converted 0.
						if (_szczegolyTowaru.CenaMinimalna==0 ) sWartosc = "-";
						else sWartosc = Tools.formatDecimal2(_szczegolyTowaru.CenaMinimalna/_kursWalutyDokumentu);

						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}

				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtCenaMaksymalna"))
				{
					try
					{
						// A zero maximum shows "-". Unlike the minimum, this value is shown
						// without dividing by _kursWalutyDokumentu.
						if (_szczegolyTowaru.CenaMaksymalna==0 ) sWartosc = "-";
						else sWartosc = Tools.formatDecimal2(_szczegolyTowaru.CenaMaksymalna);
					
						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}

				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtCenaRentownosc"))
				{
					try
					{
						// The price is shown only when the selected customer's BezRentownosci is
						// 0; any other value shows "-". A null customer is caught as a failure of
						// this field.
						if (Wlasciwosci.Instance().getWybranyKontrahent().BezRentownosci == 0)
							sWartosc = Tools.formatDecimal2(_szczegolyTowaru.CenaRentownosc/_kursWalutyDokumentu);
						else
							sWartosc = "-";
						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtSredniaCena"))
				{
					try
					{
						sWartosc = Tools.formatDecimal2(_szczegolyTowaru.SredniaCena);
						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}				
				
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtCenaBezRabatu"))
				{
					try
					{
						sWartosc = Tools.formatDecimal2(_szczegolyPozycji.cenaNettoBezRabatuOryginalna);
						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("zam_uwagiEdit"))
				{
					try
					{
						((TextView) tmpKontrolka.kontrolka).setText(_szczegolyPozycji.uwagi);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtCenaOstateczna"))
				{
					try
					{
						// A zero final price shows "-" instead of 0.
						if (_szczegolyPozycji.cenaNettoOstateczna==0 ) sWartosc = "-";
						else sWartosc = Tools.formatDecimal2(_szczegolyPozycji.cenaNettoOstateczna);

						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
				if (tmpKontrolka.dfpoz.NazwaPola.trim().equals("txtCenaDodatkowejUslugi1"))
				{
					try
					{
						sWartosc = Tools.formatDecimal2(_szczegolyPozycji.cenaBruttoUsluga1);
						((TextView) tmpKontrolka.kontrolka).setText(sWartosc);
					}
					catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); Toast.makeText(_aParent.getApplicationContext(), "Pole: " + tmpKontrolka.dfpoz.Etykieta, Toast.LENGTH_SHORT).show(); }
				}
			}
		}
		catch (Exception ex) { ex.getMessage(); new RawFile().zapamietajBlad(_aParent, Debug.DEBUG_TAG_INFO, "odswiezStaleWartosci", ex); }
		
		// Always returns false, whether the refresh succeeded or not, so callers cannot use the
		// result to detect failure.
		return false;	
	}

	
	
	
	
	
	/**
	 * Klasa przeznaczona do obsługi kontrolek (etykieta i komponent edytujący) wierszy pozycji formularza
	 */
	class KontrolkaModyfikacjaPozycja
	{
		/**
		 * NazwaPola selects which value the refresh writes into this control, and Etykieta names
		 * the field in the error toast.
		 */
		private DefinicjaPozycji dfpoz;
		private Object etykieta;
		private Object kontrolka;
		private LinearLayout kontrolkaRodzic; 	// niekoniecznie musi być ustawiony
		private boolean alt = false;
		
		/**
		 * kontrolkaRodzic starts out null. The fields that swap in a history row need
		 * setCTRLRodzic to have been called first.
		 */
		public KontrolkaModyfikacjaPozycja(DefinicjaPozycji df, Object etykieta, Object edit)
		{
			dfpoz = df;
			this.etykieta = etykieta;
			this.kontrolka = edit;
		}
		
		public void setCTRLRodzic(LinearLayout ctrlRodzic)
		{
			kontrolkaRodzic = ctrlRodzic;
		}
	}
}
