package els.android.asent.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import els.android.asent.ActivityConfig.AKonfiguracja;
import els.android.asent.ActivityConfig.ASerwisPrzedstawicielBox;
import els.android.asent.ActivityReport.AWyborRaportu;
import els.android.asent.ActivityReport.AWynikiDnia;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.IconTextDialog;
import els.android.asent.Helper.Konfiguracja;
import els.android.asent.R;
import java.lang.reflect.Method;

public class AZadania extends AppCompatActivity{

	private Menu _menu;

	MenuItem _miSzukaj;
	MenuItem _miFiltrDat;
	MenuItem _miWymianaOleju;
	MenuItem _miWymianaRozrzadu;

	private ActionBarDrawerToggle actionBarDrawerToggle;
	private Handler dialogMsgHandler;
	IconTextDialog[] ibExitItems;
	private boolean _reset;
	private boolean _checkVersion;

	/**
	 * 	TWORZENIE MENU OPCJI
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.azadania_menu, menu);
		_menu = menu;

		//WYMUSZENIE WYSWIETLANIA IKON W MENU
		if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
			try {
				Method m = menu.getClass().getDeclaredMethod(
						"setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(menu, true);
			} catch (NoSuchMethodException e) {
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} 
		
		

		// The search icon changes to the active version whenever the filter field holds at least
		// one character, so the user can see that a filter is applied.
		_miSzukaj = ((MenuItem) _menu.findItem(R.id.zadania_miSzukaj));
		
		//WIDOCZNOSC
		if (((EditText) findViewById(R.id.zadania_filtr)).getText().toString().length() > 0) {
			_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
		} else {
			_miSzukaj.setIcon(R.drawable.ic_action_szukaj);		
		}
		
		_miFiltrDat = ((MenuItem) _menu.findItem(R.id.zadania_miFiltrDat));

		_miWymianaOleju = ((MenuItem) _menu.findItem(R.id.zadania_miWymianaOleju));
		_miWymianaRozrzadu = ((MenuItem) _menu.findItem(R.id.zadania_miWymianaRozrzadu));

		// ---Kontroluj kiedy, co jest widoczne

		boolean pokaz;
		int id;
		MenuItem mi2;

		id = R.id.zadania_miNowyRaportRK;
		// An item is shown only when its PHKU value for the selected salesperson is exactly "1".
		// Any other value hides it. The menu resource id doubles as the lookup key, so changing an
		// id in the menu changes which setting applies.
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miNowyRaportW;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miNowyRaportT;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miWymianaOleju;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miWymianaRozrzadu;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miNowyRaportPP;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miNowyRaportKP;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miSprawdzZamowienie;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);

		id = R.id.zadania_miFiltrDat;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);
		
		id = R.id.zadania_miHelp;
		pokaz = (DL_PHKU.getPHKU_287(Wlasciwosci.Instance().getWybranyHandlowiecID(), id).equals("1"));
		mi2 = (MenuItem) _menu.findItem(id);
		mi2.setVisible(pokaz);
		
		//gdy handlowiec ma okreslonego kierowce to nie obsluguje zamowien
		ustalWidocznoscDlaKierowcy();

		return true;
	    
	}

	/**
	 * Metoda do ukrywania dzialan przy kierowcach
	 */
	private void ustalWidocznoscDlaKierowcy() {
		// Any failure here is swallowed, and the menu keeps the visibility set from PHKU.
		try {
			czyObsluga();
			
			// A salesperson with an assigned driver (IDKierowcy above 0) never sees the order
			// check item.
			if (Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).IDKierowcy > 0) {
				_menu.findItem(R.id.zadania_miSprawdzZamowienie).setVisible(false);
			} else {
				sprawdzCzySaZamDoPotwierdzenia();
			}	
		} catch (Exception e) {}
		
		
	}

	/**
	 * Ustawia widocznosc przycisku obslugi wymian
	 */
	private void czyObsluga() {
		
		// This defaults to false, so a failed lookup leaves the oil and timing items exactly as
		// the PHKU loop set them.
		boolean wymianaolejuIwymianarozrzaduAktywne = false;
		try {
			int iloscHandlowcowZFunkcjonalnoscia = DL_PHKU.Get_By_Numer(PHKU.FUNKCJONALNOSC_WYMIANA_OLEJU.getCode(),
							Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			if (iloscHandlowcowZFunkcjonalnoscia>0) { //TYLKO DLA TYCH KTORZY MAJA ODPOWIENIE UPRAWNIENIE
				wymianaolejuIwymianarozrzaduAktywne = true;
			}
		} catch (Exception ex) {}

		//MA FUNKCJONALNOSC AKTYWNA
		if (wymianaolejuIwymianarozrzaduAktywne) {
			// This only ever makes the items visible. It never hides them.
			_miWymianaOleju.setVisible(wymianaolejuIwymianarozrzaduAktywne);
			_miWymianaRozrzadu.setVisible(wymianaolejuIwymianarozrzaduAktywne);

			Cursor samochodCursor = DataBase.Instance().getSamochodCursor();

			boolean pochozynaemuTak = false;
			boolean poszedlTak = false;

			// Both flags are sticky: one car row with a value above 0 turns its flag on for good.
			// An empty cursor leaves both flags false.
			if (samochodCursor.moveToFirst()) {
				do {
					int iWymianaOleju = samochodCursor.getInt(samochodCursor.getColumnIndex("wymianaoleju"));
					if (pochozynaemuTak || iWymianaOleju > 0) {
						pochozynaemuTak = true;
					}
					int iWymianaRozrzadu = samochodCursor.getInt(samochodCursor.getColumnIndex("wymianarozrzadu"));
					if (poszedlTak || iWymianaRozrzadu > 0) {
						poszedlTak = true;
					}
					
				} while (samochodCursor.moveToNext());
			}
			// Released only after the whole cursor has been read.
			DataBase.Instance().cursorRelease(samochodCursor);

			if (pochozynaemuTak) {
				//USTAWIAMY TYTUL NA CZERWONO
				SpannableString spannableString = new SpannableString(_miWymianaOleju.getTitle());
				// The red span covers the whole title, from 0 to its length.
				spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
				_miWymianaOleju.setTitle(spannableString);
			}
			
			if (poszedlTak) {
				//USTAWIAMY TYTUL NA CZERWONO
				SpannableString spannableString = new SpannableString(_miWymianaRozrzadu.getTitle());
				spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
				_miWymianaRozrzadu.setTitle(spannableString);
			}
		
		}
	}


	// ---RESPONSE ACTION MENU ZADAN
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ibHandlerOnClick runs for every item before the drawer toggle is checked. Returning
		// false for anything the toggle does not handle lets normal menu processing continue.
		ibHandlerOnClick(item.getItemId());
		if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	@Override
    public void onResume() {
		// The title and FAB are refreshed on every resume, so a holiday flag change shows up when
		// the user returns to this screen.
		abTytul();
		setupFab();
        super.onResume();

    }
	
	private void abTytul(){
		abTytul("");
	}
	
	private void abTytul(CharSequence tytul) {
		
		// A blank or whitespace-only title falls back to the work plan string.
		if(tytul.toString().trim().equals("")){
			tytul = getText(R.string.zadania_planPracy);	
		}
		
		//setup actionbar
    	ActionBar ab = getSupportActionBar();
    	// While the holiday flag is above 0, the title gets the "URLOP " prefix and the holiday
    	// bar colour.
    	if(DataBase.Instance().getUrlopFlag()>0){
    		tytul = "URLOP "+tytul;
    		ab.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_urlop));
    	}
    	else{
    		ab.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background));
    	}
  		
		setTitle(tytul);

	}

	@Override
	public void onPause() {

		// Hides the soft keyboard so it does not stay open over the next screen.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
		
	    super.onPause();
	}
	
	
	//------------------------------DIALOGS ITEMS MENU------------------------------
	//WYWOLANIE AKCJI NA PODSTAWIE POZYCJI
	private void menuClick(int position){

			//LACZENIE
			if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diLaczenie))) {

				
				// Box mode synchronises without a version check. Both paths clear _reset before
				// synchronizacja reads the flags.
				if(Wlasciwosci.Instance().czyBox()){

					_reset = false;
					_checkVersion = false;
					
					synchronizacja();
				}
				else{
					_reset = false;
					_checkVersion = true;
					
					synchronizacja();
				}

			}//KONIEC PRACY
			else if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diKoniecPracy))) {

				finishApp();

			} 
			else {

				// This starts as true, so if the salesperson cannot be read, every option below is
				// refused. Connecting and ending work stay available even when work is blocked.
				boolean zablokowanaPraca = true;
				
				try{
					zablokowanaPraca = Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).zablokowanaPraca();
				}
				catch(Exception ignore){
				}

				if(zablokowanaPraca){

					Toast.makeText(getApplicationContext(),
							getResources().getString(
									R.string.zadania_alert_zablokowana_praca),
							Toast.LENGTH_LONG).show();


				}
				else{

					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diWynikiDnia))) {

						try {
							Intent intent = new Intent(getApplicationContext(), AWynikiDnia.class);
							startActivity(intent);
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(),	Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diRaporty))) {

						try {

							Intent intent = new Intent(getApplicationContext(), AWyborRaportu.class);
	
							// Each screen uses its own request code (5, 3, 4, 21, 14, 11, 10) so
							// its result can be told apart when it returns.
							startActivityForResult(intent, 5); // req 5
	
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
	
					}
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diKonfiguracja))) {
	
						try {
	
							Intent intent;
	
							if (Wlasciwosci.Instance().czyBox()) {
								intent = new Intent(getApplicationContext(),
										ASerwisPrzedstawicielBox.class);
							} else {
								intent = new Intent(getApplicationContext(),
										AKonfiguracja.class);
							}
	
							// kfg must hold at least five entries, in the order ip, port, id,
							// alternate ip, alternate port.
							String[] kfg = Konfiguracja.Instance().aktualnaKonfiguracja(
									getApplicationContext());
							intent.putExtra("ip", kfg[0]);
							intent.putExtra("port", kfg[1]);
							intent.putExtra("id", kfg[2]);
							intent.putExtra("ipalt", kfg[3]);
							intent.putExtra("portalt", kfg[4]);
	
							// Without synchronisation, the configuration screen is not opened and
							// the user gets no message.
							if (!DataBase.Instance().getBezSynchronizacji()){
								startActivityForResult(intent, 3);
							}
	
	
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(),
									Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diWiadomosci))) {
	
						try {
	
							Intent intent = new Intent(getApplicationContext(), AWiadomosc.class);
							intent.putExtra("historia", true);
							// The salesperson ID is negated to ask for the salesperson's own
							// messages, e.g. ID 12 is sent as -12.
							intent.putExtra("idkontrahenta", -1* Wlasciwosci.Instance().getWybranyHandlowiec(getApplicationContext()).ID); //WYCIAGAMY WIADOMOSCI DLA HANDLOWCA
	
							startActivityForResult(intent, 4);
	
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(),
									Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diPrzyjeteOpakowania))) {
						
						try {
	
							Intent intent = new Intent(getApplicationContext(),	APrzyjeteOpakowania.class);
	
							startActivityForResult(intent, 21);
	
						} catch (Exception e) {
							new RawFile().zapamietajBlad(	getApplicationContext(), Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
					//PLAN TRASY
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diRoutePlan))) {
	
						int iloscHandlowcowZPlanemTrasy = 0;
						try {
							iloscHandlowcowZPlanemTrasy = DL_PHKU.Get_By_Numer(PHKU.DOSTEPNOSC_PLANU_TRASY.getCode(),
									Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
						} catch (Exception ex) {}
						// Despite its name, this flag holds route plan availability. It is true
						// only when the DOSTEPNOSC_PLANU_TRASY count is above 0, and a failed
						// lookup leaves the count at 0 and blocks the option.
						boolean wymianaolejuIwymianarozrzaduAktywne = (iloscHandlowcowZPlanemTrasy>0);
						
		
						if (wymianaolejuIwymianarozrzaduAktywne){
							try {
								Intent intent = new Intent(getApplicationContext(),
										AZadaniaPlan.class);
								startActivityForResult(intent, 14);
							} catch (Exception e) {
								new RawFile().zapamietajBlad(getApplicationContext(),
										Debug.DEBUG_TAG_AZADANIA, toString(), e);
							}
						}else{
							Toast.makeText(getApplicationContext(), "opcja zablokowana", Toast.LENGTH_LONG).show();
						}
	
					}
					//POKAZ TRASE
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diPokazTrase))) {
						
						try {
							Toast.makeText(getApplicationContext(), "w przygotowaniu", Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(),
									Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
					// IMPORT ZDJEC
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diImportZdjec))) {
						FragmentManager manager = getSupportFragmentManager();
						// The dialog reports the user's answer through dialogMsgHandler, tagged
						// with ZADANIA_IMPORT_ZDJEC.
						DialogLayoutSimple dialogLayoutSimple = DialogLayoutSimple.newInstance(
								getResources().getString(R.string.dialogLayoutUwaga),
								dialogMsgHandler,
								getResources().getString(R.string.zadania_alert_import_zdjec),
								true,
								true,
								false,
								DialogMessage.ZADANIA_IMPORT_ZDJEC
								);
						dialogLayoutSimple.show(manager, DialogMessage.ZADANIA_IMPORT_ZDJEC.toString());
					}
	
					//KOPIOWANIE WIZYT
					if (ibExitItems[position].getVal().equals(getResources().getString(R.string.zadania_diKopiowanieWizyt))) {
	
						try {
							Intent intent = new Intent(getApplicationContext(), AWyborDaty.class);
							intent.putExtra("zakresWyboru",	2);
							startActivityForResult(intent, 11); /* req11 */
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(),
									Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
	
					// POMOC
					if (ibExitItems[position].getVal().equals(
							getResources().getString(R.string.zadania_diPomoc))) {
						try {
							Intent intent = new Intent(getApplicationContext(),
									APomoc.class);
							startActivityForResult(intent, 10);
						} catch (Exception e) {
							new RawFile().zapamietajBlad(getApplicationContext(),
									Debug.DEBUG_TAG_AZADANIA, toString(), e);
						}
					}
	
				}
			}
 	}

	


}
