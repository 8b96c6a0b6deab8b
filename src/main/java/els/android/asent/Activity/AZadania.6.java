package els.android.asent.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;
import els.android.asent.ActivityPayment.AFRaportKasowy;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHZadanie;
import els.android.asent.DB.DL_PHZadaniePlan;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.Czas;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.ZadanieLayout;
import els.android.asent.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class AZadania extends AppCompatActivity {

	private ArrayList<ZadanieLayout> _daneZadan;
	
	private SelectedBaseAdapter selectedBaseAdapter;
	
    private int _firstVisibleItemZadanie;
	
	private boolean _okres;
	private boolean _dzien;
	private Date _okresOd;
	private Date _okresDo;
	private Date _dzienOd;
	private Date _dzienDo;
	
	private boolean sprawdzOstatniaSynchronizacje;
	
	private int wymaganaSynchronizacjaKolejneDzialanie;
	
	MenuItem _miFiltrDat;
	
	private Handler dialogMsgHandler;
	Handler ivHandler;
	
	private TouchListView.DropListener onDrop;
	
	private TouchListView.RemoveListener onRemove;

	private int _lastUsedDatyDzienModifier;
	private int _datyDzienModifier;

	private void refreshTitleDaty()	{
		refreshTitleDaty("dzisiaj");
	}
	private void refreshTitleDaty(String napisOkres) {
		final TextView txt = (TextView)AZadania.this.findViewById(R.id.zadania_txtData);
		// Any text containing "dzisiaj" hides the date label and clears the bold mark on the date
		// filter item. Any other text shows both.
		if(napisOkres.contains("dzisiaj")) {
			txt.setVisibility(View.GONE);
			Tools.Instance().menuBOLDClear(_miFiltrDat);
		}	else {
			txt.setText(napisOkres);
			txt.setVisibility(View.VISIBLE);
			Tools.Instance().menuBOLDSet(_miFiltrDat);
		}
	}

	private void insertZadanieLayout(int to) {
		int oldPosition;
		int kierunek = 1;
		String order="";
		
		oldPosition = selectedBaseAdapter.getSelectedPosition();
		ZadanieLayout from = (ZadanieLayout) selectedBaseAdapter.getItem(oldPosition);

		// Clamps a drop past the end to the last row, so getItem gets a valid index.
		if(to > selectedBaseAdapter.getCount()-1) to = selectedBaseAdapter.getCount()-1;
		ZadanieLayout zadanieLayoutTarget = (ZadanieLayout) selectedBaseAdapter.getItem(to);
		
		// The lp range between the dragged row and the target is handed to sortZadania with a
		// direction. Example: from.lp 5, target lp 2 gives " lp >= 2 and lp < 5 " with kierunek 1.
		// The other way, from.lp 2, target lp 5 gives " lp > 2 and lp <= 5 " with kierunek -1.
		if(to < from.lp) {
			order = " lp >= " + zadanieLayoutTarget.lp + " and lp < " + from.lp + " ";
		}	else {
			order = " lp > " + from.lp + " and lp <= " + zadanieLayoutTarget.lp + " ";
			kierunek = -1;
		}
		
		DataBase.Instance().sortZadania(from, zadanieLayoutTarget, kierunek, order);
	}
	
	private void pokazKlawiature() {
        final EditText focusView = (EditText)findViewById(R.id.zadania_filtr);
        focusView.selectAll();
        focusView.requestFocus();
        // The keyboard is requested 200 ms later, after the field has taken focus.
        focusView.postDelayed(new Runnable() {
        	public void run() {
        		InputMethodManager imm = (InputMethodManager)AZadania.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.showSoftInput(focusView, 0);
        	}
        },200);
	}
	
	private void ibHandlerOnClick(int id) {
		// Defaults to blocked. If the selected salesman cannot be read, every action is refused
		// with the toast.
		boolean zablokowanaPraca = true;
		try {
			zablokowanaPraca = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).zablokowanaPraca();
	    } catch (Exception e) {		
	    }
		if(zablokowanaPraca) Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.zadania_alert_zablokowana_praca), Toast.LENGTH_LONG).show();
		else {
			if(id == R.id.zadania_miSzukaj) {
				if(findViewById(R.id.zadania_LL_filtr).getVisibility() == View.GONE) {
					findViewById(R.id.zadania_LL_filtr).setVisibility(View.VISIBLE);
					pokazKlawiature();
				}	else {
					findViewById(R.id.zadania_LL_filtr).setVisibility(View.GONE);
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
			}
			else if(id == R.id.zadania_miFiltrDat) {
				Intent ai = new Intent(getApplicationContext(), AWyborDaty.class);
				ai.putExtra("datyDzienModifier", _datyDzienModifier);
				// All four dates must be non-null here, or getTime throws before the picker opens.
				ai.putExtra("okresOd", _okresOd.getTime());
				ai.putExtra("okresDo", _okresDo.getTime());
				ai.putExtra("dzienOd", _dzienOd.getTime());
				ai.putExtra("dzienDo", _dzienDo.getTime());
	            // The request codes (17, 15, 1, 6, 5, 10, 18) tell the results apart. Codes are
	            // shared by screens of the same kind, for example 5 for all car and expense
	            // entries.
	            startActivityForResult(ai, 17);				
			}

			//do modulu Plan Trasy
			Boolean bezUstalaniaTrasowki = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).bezUstalaniaTrasowki();
			Boolean PLANTRASY = false;
			if(bezUstalaniaTrasowki == false) {
				try {
					PLANTRASY = DL_PHKU.Get_By_Numer(PHKU.DOSTEPNOSC_PLANU_TRASY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1;
			    } catch (Exception e) {
			    	
			    }
			}
			// from here on PLANTRASY tells whether the action may go on
			if(PLANTRASY) {
				Date now = new Date();
				// Because & binds tighter than |, automatycznaRealizacjaSzablonu gates only the
				// fab button. The report ids always go through the route plan check when PLANTRASY
				// is true.
				if(Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).automatycznaRealizacjaSzablonu() & id == R.id.fab | id == R.id.zadania_miNowyRaportKP | id == R.id.zadania_miNowyRaportPP | id == R.id.zadania_miNowyRaportRK | id == R.id.zadania_miNowyRaportT | id == R.id.zadania_miNowyRaportW) {
					GregorianCalendar cal = new GregorianCalendar();
					Date dzienTeraz = new Date(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
					// Only today's plan counts. Any state other than PLANZAAKCEPTOWANY shows the
					// dialog and stops the action.
					if(DL_PHZadaniePlan.stanZadaniaPlan(" and strftime('%Y-%m-%d', z.data) = '" + Wlasciwosci.FORMAT_DATY.format(dzienTeraz)+"'") != StanZadania.PLANZAAKCEPTOWANY.getCode())
					{
						FragmentManager fm = getSupportFragmentManager();
						DialogLayoutSimple alertDialog = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler, getResources().getString(R.string.zadania_alert_brak_planu_trasy), true, false, false, DialogMessage.ZADANIA_BRAK_PLANU_TRASY);
						alertDialog.show(fm,DialogMessage.ZADANIA_BRAK_PLANU_TRASY.toString());
						PLANTRASY = false;
					}
				}
			} else PLANTRASY = true;
			
			if(PLANTRASY) {
				if(DataBase.Instance().getBezSynchronizacji()) sprawdzOstatniaSynchronizacje = false;
				
				// While a sync is required within one day, the listed ids store themselves in
				// wymaganaSynchronizacjaKolejneDzialanie and open the dialog. The flag stays true,
				// so the dispatch below is not reached for any id in that case.
				if(sprawdzOstatniaSynchronizacje) {
					if(DataBase.Instance().wymaganaSynchronizacja(Czas.DOBA.getMillis())) {
						//************************* Synchronizacja *****************************
						if(		id == R.id.fab |
								id == R.id.zadania_miNowyRaportRK |
								id == R.id.zadania_miNowyRaportW |
								id == R.id.zadania_miNowyRaportT |
								id == R.id.zadania_miNowyRaportPP |
								id == R.id.zadania_miNowyRaportKP |
								id == R.id.zadania_miSprawdzZamowienie) {
							this.wymaganaSynchronizacjaKolejneDzialanie = id;
							dialogWymaganaSynchronizacja();
						}
						//************************* Koniec Synchronizacja **********************
					} else sprawdzOstatniaSynchronizacje = false;
				}
				// Skipping the sync check lasts for one action only. The flag is set back to true
				// before dispatching, so the next click checks again.
				if(!sprawdzOstatniaSynchronizacje) {
					sprawdzOstatniaSynchronizacje = true;

					if(id == R.id.zadania_miSprawdzZamowienie) {
						startActivityForResult(new Intent(getApplicationContext(), AWyborDokDoSprawdzenia.class), 15);
					} else if(id == R.id.fab) {
						startActivityForResult(new Intent(getApplicationContext(), AZadanieWyborKontrahenta.class), 1);
					} else if(id == R.id.zadania_miNowyRaportRK) {
						final Intent ai = new Intent(getApplicationContext(), AFRaportKasowy.class);
						ai.putExtra("propozycja", true);
						startActivityForResult(ai, 6);
						
						// --> aktualizacja listy zadań
						listZadaniaLoadData(_lastUsedDatyDzienModifier);
						
					} else if(id == R.id.zadania_miNowyRaportW) {
	                    try {
	                        final Intent ai = new Intent(getApplicationContext(), AWydatek.class);
							ai.putExtra("guidZadania", "");
	                        startActivityForResult(ai, 5);
	                    }	catch(Exception ex) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), ex);
	                    }
					} else if(id == R.id.zadania_miNowyRaportT) {
	                    try {
	                        final Intent ai = new Intent(getApplicationContext(), ATankowanie.class);
							ai.putExtra("guidZadania", "");
	                        startActivityForResult(ai, 5);
	                    }	catch(Exception ex) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), ex);
	                    }
					} else if(id == R.id.zadania_miWymianaOleju) {
						// Value 3 blocks car service entries. The oil change and timing belt
						// screens are not opened.
						if(wyznaczBlokadeObslugaSamochodu() == 3) Toast.makeText(this, this.getResources().getString(R.string.zadania_alert_flota_obsluga_samochodu), Toast.LENGTH_LONG).show();
						else {
		                    try {
		                        final Intent ai = new Intent(getApplicationContext(), AWymianaOleju.class);
								ai.putExtra("guidZadania", "");
		                        startActivityForResult(ai, 5);
		                    }	catch(Exception ex) {
								new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), ex);
		                    }
						}
					} else if(id == R.id.zadania_miWymianaRozrzadu) {
						if(wyznaczBlokadeObslugaSamochodu() == 3) Toast.makeText(this, this.getResources().getString(R.string.zadania_alert_flota_obsluga_samochodu), Toast.LENGTH_LONG).show();
						else {
		                    try {
		                        final Intent ai = new Intent(getApplicationContext(), AWymianaRozrzadu.class);
								ai.putExtra("guidZadania", "");
		                        startActivityForResult(ai, 5);
		                    }	catch(Exception ex) {
								new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), ex);
		                    }
						}
					} else if(id == R.id.zadania_miNowyRaportPP) {
		                try {
		                    final Intent ai = new Intent(getApplicationContext(), ASamochod.class);
		                    ai.putExtra("rodzaj", RodzajZadania.POCZATEK_PRACY.getCode());
		                    startActivityForResult(ai, 5);
	    			    } catch (Exception ex ) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), ex);
		    			}
					} else if(id == R.id.zadania_miNowyRaportKP) {
				    	try {
		                    final Intent ai = new Intent(getApplicationContext(), ASamochod.class);
		                    ai.putExtra("rodzaj", RodzajZadania.KONIEC_PRACY.getCode());
		                    startActivityForResult(ai, 5);
	    			    } catch (Exception ex ) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), ex);
		    			}
					} else if(id == R.id.zadania_miHelp) {
			        final Intent ai = new Intent(getApplicationContext(), APomoc.class);
			        ai.putExtra("link", Pomoc.PlanPracy.getA());
			        startActivityForResult(ai, 10);
					}
				}
			}
		}	
	}
	
    private void tylkoPodgladSzczegolow(int position) {
		TouchListView tlv = (TouchListView) findViewById(R.id.zadania_tlv);
    	// Remembered here so ustawPodglad can scroll back to it after the details screen returns.
    	_firstVisibleItemZadanie = tlv.getFirstVisiblePosition();
    	
    	int kontrahentId = _daneZadan.get(position).idKontrahenta;
	    Intent ai;
	    ai = new Intent(getApplicationContext(), ASzczegolyZadania.class);
	    ai.putExtra("guidZadania", "");
	    // The contractor id is passed as a String extra, not an int.
	    ai.putExtra("idKontrahenta", "" + kontrahentId);
	    ai.putExtra("zakladka", ASzczegolyZadania.ZAKLADKA_DANE_NOTATKI);
	    startActivityForResult(ai, 18);
    }
	
	private void mapaWizyty(int position) {
		int kontrahentId = _daneZadan.get(position).idKontrahenta;
		Kontrahent kontrahent = DataBase.Instance().getKontrahent(kontrahentId);
	    
		// The map is searched by city and street, with the symbol as the label.
		Tools.Instance().mapa(this, kontrahent.Miasto + " " + kontrahent.Ulica, kontrahent.Symbol);
	}
	
	private void listZadaniaLoadData(int datyDzienModifier) {
		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData start");
		try {	
			String where = "";
			Date okresOd = new Date();
			Date okresDo = new Date();
			
			if(_dzien) {
				GregorianCalendar cal = new GregorianCalendar();
				// The modifier is in hours and is counted from now. Example: 24 selects tomorrow,
				// -24 yesterday, 0 today.
				cal.add(Calendar.HOUR, datyDzienModifier);
				
				_dzienOd = new Date(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
				_dzienDo = new Date(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
	
				usunCzasOdDo();
				
				okresOd = _dzienOd;
				okresDo = _dzienDo;
			}
			
			// A set period overrides the single day, since it is applied after it.
			if(_okres) {
				okresOd = _okresOd;
				okresDo = _okresDo; 
			}
			
			// Without both bounds the query gets no date condition at all.
			if((okresOd != null) & (okresDo != null)) {
				where = " and datetime(z.data) >= datetime('" + Wlasciwosci.FORMAT_DATY_CZASU.format(okresOd) + "') and datetime(z.data) <= datetime('" + Wlasciwosci.FORMAT_DATY_CZASU.format(okresDo) + "') ";
			}
			
			final EditText etFiltrZadania = (EditText)findViewById(R.id.zadania_filtr);
			String filtr = etFiltrZadania.getText().toString();
			String orderBy;
			
			// Rows with lp 0 or below sort after every numbered row, because they are ranked as
			// Integer.MAX_VALUE. In period mode the creation time sorts first and lp only breaks
			// ties.
			if(_okres) orderBy = " z.utworzono, case when z.lp > 0 then z.lp else " + Integer.MAX_VALUE + " end ";
				else orderBy = " case when z.lp > 0 then z.lp else " + Integer.MAX_VALUE + " end, z.utworzono ";
			
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData getZadania start");
			_daneZadan = DL_PHZadanie.getZadania(null, where + "", orderBy, filtr);
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData getZadania stop");

			int[] to = new int[] { R.id.zadania_list_opis_dodatkowy, R.id.zadania_list_typ, R.id.zadania_list_adres, R.id.zadania_list_nazwa, R.id.zadania_list_data_rok, R.id.zadania_list_data_miesiac, R.id.zadania_list_data_dzien, R.id.zadania_list_typ_zdarzenia_icon, R.id.zadania_list_icon2, R.id.zadania_list_nazwa_krotka };

			Hashtable<Integer, Handler> handlers = new Hashtable<Integer, Handler>();
			handlers.put(new Integer(R.id.zadania_list_typ_zdarzenia_icon), ivHandler);
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData 1");
			// If the adapter cannot be built, the error is logged. The field then keeps the
			// previous adapter, and that one is set on the list.
			try {
				selectedBaseAdapter = new SelectedBaseAdapter(this, _daneZadan, null, to, R.layout.zadania_list, handlers);
	        } catch (Exception e) {
				new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, this.toString(), e);
	        }
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData 2");
			TouchListView tlv = (TouchListView) findViewById(R.id.zadania_tlv);
			tlv.setAdapter(selectedBaseAdapter);
			Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData 3");
			ustawPodglad();
			
			// Drag and remove work only in single-day mode, where lp order is meaningful. In
			// period mode the listeners are cleared.
			if(_dzien) {
				tlv.setDropListener(onDrop);
				tlv.setRemoveListener(onRemove);
			}	else {
				tlv.setDropListener(null);
				tlv.setRemoveListener(null);
			}
		}
		catch(SQLException e) {throw e;}
		
		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData ankieta_szybka");
		listAnkietaSzybkaLoadData();
		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData stop");
	}

	private void ustawPodglad() {
		boolean przewijanieKontrahentow = false;
		try {
			przewijanieKontrahentow = (DL_PHKU.Get_By_Numer(PHKU.PRZEWIJANIE_PLANU_PRACY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) != 0);
		}	catch(Exception e) {
			
		}
		
		// Without the scroll setting the list jumps to the last row. Otherwise it goes back to the
		// position saved in tylkoPodgladSzczegolow.
		if(!przewijanieKontrahentow)
			_firstVisibleItemZadanie = ((TouchListView)findViewById(R.id.zadania_tlv)).getCount() - 1;

		Debug.Debug(Debug.DEBUG_TAG_AZADANIA, "AZadania listZadaniaLoadData 4");		
		
		((TouchListView)findViewById(R.id.zadania_tlv)).post(new Runnable() {
        	public void run() {
        		((TouchListView)findViewById(R.id.zadania_tlv)).setSelection(_firstVisibleItemZadanie);    		
        	}
        });	
	}

}
