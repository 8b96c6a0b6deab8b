/*
 * Runs a date-filter picker: the caller's intent sets a mode and the previous filter values, and
 * onCreate opens the first dialog for that mode. Every dialog reports to dialogMsgHandler as a
 * Message whose what is compared with a DialogMessage code, whose arg1 is compared with a
 * DialogResult button and whose arg2 is compared with a list index. The handler either opens a
 * follow-up dialog or ends the activity through zatwierdz, zatwierdzSzablon or anuluj, and each of
 * these sets a result and finishes. The labels in cmbDatyItems also serve as lookup keys, since
 * branches compare arg2 with indexOf of a label, and cmbDatyDane builds the displayed labels from
 * the same list and the stored dates.
 */
package els.android.asent.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;

import els.android.asent.Helper.Dialog.DialogLayoutDniZadan;
import els.android.asent.Helper.Dialog.DialogLayoutDzien;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutOkres;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogLayoutTydzien;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AWyborDaty extends AppCompatActivity {

	/**
	 * Values of the "zakresWyboru" intent extra; any other value, including the default 0, selects
	 * the five-entry day/period list.
	 */
	public  final static int AWYBORDATY_ZAKRES_TYLKO_DZIEN  		= 1;
	public  final static int AWYBORDATY_ZAKRES_SZABLONY 	 		= 2;
	public  final static int AWYBORDATY_ZAKRES_TYLKO_SZABLON_DNIA 	= 3;
	
	/**
	 * Mark which kind of filter the result carries; each confirming date branch sets exactly one
	 * of them true before calling zatwierdz.
	 */
	private boolean _dzien = false, _okres = false;
	private Date _okresOd, _okresDo, _dzienOd, _dzienDo;
	private ArrayList<CharSequence> cmbDatyItems;
	/**
	 * Offset of the chosen day from today's midnight in hours, e.g. 24 for tomorrow; read from the
	 * intent and returned as lastUsedDatyDzienModifier.
	 */
	private int _datyDzienModifier = 0;
	/**
	 * Milliseconds handed to the day dialog as its preselected day in the day-only mode.
	 */
	private long _datyDzienSelected = 0; 
	private int _zakresWyboru = 0;
	/**
	 * Weekday bitmask from the day-template dialog, held here between that dialog and its
	 * confirmation dialog.
	 */
	private int _dni_MaskaBitowa = 0;
	
	/**
	 * These labels are shown in the lists and also found again by indexOf, so list text and lookup
	 * text must stay identical.
	 */
	public static String AWYBORDATY_SZABLON_DNIA = "szablon dnia";
	public static String AWYBORDATY_SZABLON_TYGODNIA = "szablon tygodnia";
	
	/**
	 * Every dialog opened here reports to this handler, so all navigation runs through
	 * handleMessage; inside it, this is the handler itself, which is why nested dialogs receive
	 * this as their target.
	 */
	private Handler dialogMsgHandler = new Handler () {  
		@Override  
		public void handleMessage(Message msg){
    		Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d " 
    														, msg.what
    														, msg.arg1
    														, msg.arg2));

    		// Week-template confirmation: yes returns -1 as the weekday value, no cancels, and any
    		// other result leaves the activity open.
    		if ( msg.what == DialogMessage.WYBOR_DATY_DNI_ZADAN_POTWIERDZ_TYDZIEN.getCode() ) { 
    			if ( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
    				zatwierdzSzablon(cmbDatyItems.indexOf(AWYBORDATY_SZABLON_TYGODNIA), -1);
    			}
    			else
    				if ( msg.arg1 == DialogResult.BTN_NO.getCode() ) {
        				anuluj();
    				}
    		}
    		else
    		if ( msg.what == DialogMessage.WYBOR_DATY_DNI_ZADAN_POTWIERDZ_DZIEN.getCode() ) { 
    			if ( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
    				// Confirmed day template returns the mask stored when the weekday dialog was
    				// accepted.
    				zatwierdzSzablon(cmbDatyItems.indexOf(AWYBORDATY_SZABLON_DNIA), _dni_MaskaBitowa);
    			}
    			else
    				if ( msg.arg1 == DialogResult.BTN_NO.getCode() ) {
        				anuluj();
    				}
    		}
    		else
    		if ( msg.what == DialogMessage.WYBOR_DATY_DNI_ZADAN.getCode() ) { 
    			if ( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
    				// Builds readable weekday names for the confirmation text, e.g. mask 5 (1|4)
    				// gives "Pon Śr " and trim drops the trailing space; 0 gives "BRAK".
    				Integer fDni_MaskaBitowa = msg.getData().getInt(DialogResult.DNI_ZADAN_DNI.toString());
					String dni_Txt = "";
					if ( fDni_MaskaBitowa == 0 ) {
						dni_Txt = "BRAK";
					}
					else {
						// bity maski: poniedziałek = 1 ... niedziela = 0x40
						dni_Txt += ((fDni_MaskaBitowa & 1)    > 0 ? "Pon "  : "");
						dni_Txt += ((fDni_MaskaBitowa & 2)    > 0 ? "Wt "  : "");
						dni_Txt += ((fDni_MaskaBitowa & 4)    > 0 ? "Śr "  : "");
						dni_Txt += ((fDni_MaskaBitowa & 8)    > 0 ? "Czw " : "");
						dni_Txt += ((fDni_MaskaBitowa & 0x10) > 0 ? "Pią " : "");
						dni_Txt += ((fDni_MaskaBitowa & 0x20) > 0 ? "Sob " : "");
						dni_Txt += ((fDni_MaskaBitowa & 0x40) > 0 ? "Nie"  : "");
					}
					// Stored now because the confirmation message that follows carries only the
					// button result.
					_dni_MaskaBitowa = fDni_MaskaBitowa;	
					
    				FragmentManager fragmentManager = getSupportFragmentManager();
    				DialogLayoutSimple mdDialog = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutWybierz), dialogMsgHandler, "Wybrałeś " + dni_Txt.trim() + ". Czy jesteś pewien?", true, true, false, DialogMessage.WYBOR_DATY_DNI_ZADAN_POTWIERDZ_DZIEN);  
    				mdDialog.show(fragmentManager, DialogMessage.WYBOR_DATY_DNI_ZADAN_POTWIERDZ_DZIEN.toString());    				
    			}
    			else
    				if ( msg.arg1 == DialogResult.BTN_NO.getCode() ) {
        				anuluj();
    				}
    				else {
        				// Any result other than yes cancels here, unlike the confirmation
        				// branches, which ignore results other than yes and no.
        				anuluj();
    				}
    		}
    		else
    		if ( msg.what == DialogMessage.WYBOR_DATY_FILTR_DAT.getCode() ) { 
    			if ( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
    				
    				// Labels missing from the current mode's list give indexOf -1, so each branch
    				// only matches an entry that the list actually holds.
    				if ( msg.arg2 == cmbDatyItems.indexOf("dzień") ) {
    					FragmentManager fMgr = getSupportFragmentManager();  
    			  		DialogLayoutDzien dgLayoutDzien  = DialogLayoutDzien.newInstance(getResources().getString(R.string.dialogLayoutWybierz), this, true, true, false, DialogMessage.WYBOR_DATY_DZIEN);
    			  		dgLayoutDzien.show(fMgr, DialogMessage.WYBOR_DATY_DZIEN.toString() );	
    				}
    				else 
    					if ( msg.arg2 == cmbDatyItems.indexOf("okres") ) {
    						FragmentManager fMgr = getSupportFragmentManager();  
    				  		DialogLayoutOkres dgLayoutOkres  = DialogLayoutOkres.newInstance(getResources().getString(R.string.dialogLayoutWybierz), this, true, true, false, DialogMessage.WYBOR_DATY_OKRES);
    				  		dgLayoutOkres.show(fMgr, DialogMessage.WYBOR_DATY_OKRES.toString() );	
    					}
    					else
    						if ( msg.arg2 == cmbDatyItems.indexOf("dzisiaj") ) {
    							// Today, tomorrow and yesterday finish at once with fixed hour
    							// offsets 0, 24 and -24, the same scale the picked-day branch
    							// derives.
    							_okres 	= false;
    							_dzien 	= true;
        						zatwierdz(cmbDatyItems.indexOf("dzisiaj"), 0);    							
    						}
    						else
    							if ( msg.arg2 == cmbDatyItems.indexOf("jutro") ) {
	    							_okres 	= false;
	    							_dzien 	= true;
	        						zatwierdz(cmbDatyItems.indexOf("jutro"), 24);    							
    							}
    							else
        							if ( msg.arg2 == cmbDatyItems.indexOf("wczoraj") ) {
    	    							_okres 	= false;
    	    							_dzien 	= true;
    	        						zatwierdz(cmbDatyItems.indexOf("wczoraj"), -24);    							
        							}
    							else
    							    if ( msg.arg2 == cmbDatyItems.indexOf("tydzień") ) {	
	    								FragmentManager fMgr = getSupportFragmentManager();  
	    				  				DialogLayoutTydzien dgLayoutTydzien  = DialogLayoutTydzien.newInstance(getResources().getString(R.string.dialogLayoutWybierz), this, true, true, false, DialogMessage.WYBOR_DATY_TYDZIEN);
	    				  				dgLayoutTydzien.show(fMgr, DialogMessage.WYBOR_DATY_TYDZIEN.toString() );	 								    	 
	    							} 
    							    else 
    							    	if ( msg.arg2 == cmbDatyItems.indexOf(AWYBORDATY_SZABLON_DNIA) ) {
    							    		// The day template goes straight to the weekday
    							    		// dialog, whose answer arrives as
    							    		// WYBOR_DATY_DNI_ZADAN.
    							    		wybierzSzablonDnia();
    							    	}
    							    	else
    							    		if ( msg.arg2 == cmbDatyItems.indexOf(AWYBORDATY_SZABLON_TYGODNIA) ) {
    							    			// The week template needs only a yes/no confirmation
    							    			// before zatwierdzSzablon.
    							    			FragmentManager fragmentManager = getSupportFragmentManager();  
        				  						DialogLayoutSimple mdDialog  = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutWybierz), dialogMsgHandler, "Wybrano wypełnienie tygodnia pracy zadaniami z szablonu kontrahentów! Czy jesteś pewien?", true, true, false, DialogMessage.WYBOR_DATY_DNI_ZADAN_POTWIERDZ_TYDZIEN);  
        				  						mdDialog.show(fragmentManager, DialogMessage.WYBOR_DATY_DNI_ZADAN_POTWIERDZ_TYDZIEN.toString());
    							    		}    							
    			    else {
    					// An index matching none of the labels only shows a debug toast and leaves
    					// the activity open.
    					Debug.Toast(getApplicationContext(), cmbDatyItems.get(msg.arg1).toString());
    				}
    			}
    			else {
        			anuluj();
    			}
    		}
    		// Single-day pick: the chosen millis are widened to that day's bounds and the offset
    		// from today is recomputed.
    		if ( msg.what == DialogMessage.WYBOR_DATY_DZIEN.getCode() ) { 
    			if ( msg.arg1 == DialogResult.BTN_YES.getCode() ) {

    				Bundle data = msg.getData();
    				long fDzienOd; 
    				fDzienOd = data.getLong(DialogResult.DZIEN_DPDATAOD.toString());

    				Calendar calDOd = Calendar.getInstance();
    				Calendar calDDo = Calendar.getInstance();
    				Calendar calZwroc = Calendar.getInstance();
    				
    				// calDOd gets its time fields cleared and calDDo gets 23:59:59. calZwroc is the
    				// start of the picked day, which is used for the hour difference.
    				calDOd.setTimeInMillis(fDzienOd);
        			calDOd.set(Calendar.HOUR_OF_DAY,0);
        			calDOd.set(Calendar.MINUTE,0);
        			calDOd.set(Calendar.SECOND,0);
        			calDOd.set(Calendar.MILLISECOND,0);
        			
    				calDDo.setTimeInMillis(fDzienOd);
    				calDDo.set(Calendar.HOUR_OF_DAY,23);
    				calDDo.set(Calendar.MINUTE,59);
    				calDDo.set(Calendar.SECOND,59);
    				calDDo.set(Calendar.MILLISECOND,0);
    				
    				calZwroc.setTimeInMillis(calDOd.getTimeInMillis());
    				    				
    				_okres = false;
    				_dzien = true;
        							
					_datyDzienModifier = 0;								
					_dzienOd = calDOd.getTime();
					_dzienDo = calDDo.getTime();
										
					Date _dataZwroc = calZwroc.getTime();
					    				
					Calendar calDzis = Calendar.getInstance();
					calDzis.set(Calendar.HOUR_OF_DAY,0);
					calDzis.set(Calendar.MINUTE,0);
					calDzis.set(Calendar.SECOND,0);
					calDzis.set(Calendar.MILLISECOND,0);
    				
					Date _dataDzis = calDzis.getTime();
					// różnica względem dzisiaj w godzinach
					long diff = ((_dataZwroc.getTime() - _dataDzis.getTime()) / 1000)/3600;
					_datyDzienModifier = (int)diff;
					
					// Day-only mode builds no list, so index 0 is passed and the guarded title
					// lookup in zatwierdz falls back to an empty title.
					if ( _zakresWyboru == AWYBORDATY_ZAKRES_TYLKO_DZIEN) {
						zatwierdz(0, _datyDzienModifier);
					} 
					else {    					
						zatwierdz(cmbDatyItems.indexOf("dzień"), _datyDzienModifier);
					}
    			}
    			else {
        			anuluj();
    			}
    		}
    		// Period and week picks share this path: start and end are widened to 00:00:00.000 and
    		// 23:59:59.000 and returned as a period.
    		if (msg.what == DialogMessage.WYBOR_DATY_OKRES.getCode() || msg.what == DialogMessage.WYBOR_DATY_TYDZIEN.getCode() ) {
    			if ( msg.arg1 == DialogResult.BTN_YES.getCode() ) {
    				
    				Bundle data = msg.getData();
    				long fOkresOd, fOkresDo; 
    				fOkresOd = data.getLong(DialogResult.DZIEN_DPDATAOD.toString());
    				fOkresDo = data.getLong(DialogResult.DZIEN_DPDATADO.toString());   				
    				    				
    				Calendar calDOd = Calendar.getInstance();
    				Calendar calDDo = Calendar.getInstance();
    				
    				calDOd.setTimeInMillis(fOkresOd);
        			calDOd.set(Calendar.HOUR_OF_DAY,0);
        			calDOd.set(Calendar.MINUTE,0);
        			calDOd.set(Calendar.SECOND,0);
        			calDOd.set(Calendar.MILLISECOND,0);
        			    				
    				calDDo.setTimeInMillis(fOkresDo);  
    				calDDo.set(Calendar.HOUR_OF_DAY,23);
    				calDDo.set(Calendar.MINUTE,59);
    				calDDo.set(Calendar.SECOND,59);
    				calDDo.set(Calendar.MILLISECOND,0);
    				
	    			_dzien = false;
	    			_okres = true;
					_okresOd = calDOd.getTime();
					_okresDo = calDDo.getTime();					
							    				    				
					// The day offset passes through unchanged, so the caller gets back the value
					// it sent.
					zatwierdz(cmbDatyItems.indexOf("okres"), _datyDzienModifier);    				
    			}
    			else {
        			anuluj();
    			}
    		}
		}  
	};
	
  	@Override  
  	protected void onCreate(Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);  
    	
		// Locks to the sensor variant of the orientation the activity starts in, so the screen can
		// flip 180 degrees but cannot switch between portrait and landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 		
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 		
		else 			
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
    	
    	setTitle(getResources().getString(R.string.wyborDaty_tytul));
    	
    	final Intent szczegolyIntent = getIntent();
    	// Missing extras default to 0, so the four dates become the epoch rather than null, and
    	// zatwierdz can always read the period dates.
    	_datyDzienModifier  =  szczegolyIntent.getIntExtra ("datyDzienModifier", 0);	    	
    	long _okresOd1 		=  szczegolyIntent.getLongExtra("okresOd", 0);
    	long _okresDo1 		=  szczegolyIntent.getLongExtra("okresDo", 0);
    	long _dzienOd1 		=  szczegolyIntent.getLongExtra("dzienOd", 0);
    	long _dzienDo1 		=  szczegolyIntent.getLongExtra("dzienDo", 0);
    	_datyDzienSelected 	=  szczegolyIntent.getLongExtra("datyDzienSelected", 0);
    	_zakresWyboru 		=  szczegolyIntent.getIntExtra("zakresWyboru", 0);
    	
    	_okresOd 	= new Date(_okresOd1);
    	_okresDo 	= new Date(_okresDo1);
    	_dzienOd 	= new Date(_dzienOd1);
    	_dzienDo 	= new Date(_dzienDo1);

    	// Mode 1 skips the list and opens the day dialog preselected with datyDzienSelected.
    	if (_zakresWyboru == AWYBORDATY_ZAKRES_TYLKO_DZIEN) {    	
    		FragmentManager fMgr = getSupportFragmentManager();  
	  		DialogLayoutDzien dgLayoutDzien  = DialogLayoutDzien.newInstance(getResources().getString(R.string.dialogLayoutWybierz), _datyDzienSelected, dialogMsgHandler, true, true, false, DialogMessage.WYBOR_DATY_DZIEN);
	  		dgLayoutDzien.show(fMgr, DialogMessage.WYBOR_DATY_DZIEN.toString() );
    	}
    	else 
	    	if (_zakresWyboru == AWYBORDATY_ZAKRES_SZABLONY) {
	    		
	    		// Template list labels are shown as plain text, without the date suffixes that
	    		// cmbDatyDane adds.
	    		cmbDatyItems = new ArrayList<>(Arrays.asList("dzień", "tydzień", AWYBORDATY_SZABLON_DNIA, AWYBORDATY_SZABLON_TYGODNIA));
	    		CharSequence[] interesItemsStr = cmbDatyItems.toArray(new CharSequence[cmbDatyItems.size()]);
				ArrayAdapter<CharSequence> alrtAdapter = new ArrayAdapter<> (this, R.layout.alert_list_item, android.R.id.text1, interesItemsStr);   		
				FragmentManager fMgr = getSupportFragmentManager();  
		  		DialogLayoutList dgLayoutList  = DialogLayoutList.newInstance(getResources().getString(R.string.zadania_alert_wybierz), dialogMsgHandler, "", alrtAdapter, DialogMessage.WYBOR_DATY_FILTR_DAT);
		  		dgLayoutList.show(fMgr, DialogMessage.WYBOR_DATY_FILTR_DAT.toString() );
	    	} 
	    	else 
	    		if (_zakresWyboru == AWYBORDATY_ZAKRES_TYLKO_SZABLON_DNIA) {	    	
    	    		// A one-entry list keeps indexOf(AWYBORDATY_SZABLON_DNIA) at 0 for the later
    	    		// zatwierdzSzablon call.
    	    		cmbDatyItems = new ArrayList<>(Arrays.asList(AWYBORDATY_SZABLON_DNIA));
    	    			    	    		
    	    		wybierzSzablonDnia();
    	    	} 
	    	else 
	    		{
					
					// The order here sets the indexes that arg2 refers to; every branch finds them
					// by label, so the order may change as long as the labels still match.
					cmbDatyItems = new ArrayList<>(Arrays.asList("dzisiaj", "dzień", "okres", "jutro", "wczoraj"));
					
					CharSequence[] interesItemsStr = cmbDatyDane();					
					
					ArrayAdapter<CharSequence> alrtAdapter = new ArrayAdapter<>(this, R.layout.alert_list_item, android.R.id.text1, interesItemsStr);   		
					FragmentManager fMgr = getSupportFragmentManager();  				
					DialogLayoutList dgLayoutList  = DialogLayoutList.newInstance(getResources().getString(R.string.zadania_alert_wybierz), dialogMsgHandler, "", alrtAdapter, DialogMessage.WYBOR_DATY_FILTR_DAT);
					dgLayoutList.show(fMgr, DialogMessage.WYBOR_DATY_FILTR_DAT.toString() );					
					    	
	    		}    	
  	} 
  	
  	/**
  	 * Builds labels parallel to cmbDatyItems: "dzień" gets today shifted by _datyDzienModifier
  	 * hours, "okres" gets its from and to dates, and the others stay plain. It also overwrites
  	 * _dzienOd with that day's midnight, and zatwierdz calls it again to build the returned title.
  	 */
  	private CharSequence[] cmbDatyDane() {
  		
		CharSequence[] cmbDaty = new CharSequence[cmbDatyItems.size()];
		
		for (int i = 0; i < cmbDatyItems.size(); i++ ) {			
			// The single & evaluates every operand; the null checks pass whenever onCreate has
			// run, since it creates all four dates.
			if (cmbDatyItems.get(i).equals("dzień") & (_dzienOd != null & _dzienDo != null)) {
				GregorianCalendar currentDate = new GregorianCalendar();
				// E.g. a modifier of -24 moves now back one day, so the label shows yesterday's
				// date.
				currentDate.add(Calendar.HOUR, _datyDzienModifier);				
				// The deprecated Date(year, month, day) constructor takes the year minus 1900 and
				// yields local midnight.
				_dzienOd = new Date(currentDate.get(Calendar.YEAR) - 1900, currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));									
				cmbDaty[i] = cmbDatyItems.get(i) + ": " +  Wlasciwosci.FORMAT_DATY_BEZ_LAT_MIESIAC_SLOWNIE.format(_dzienOd);
			}	
			else
				if (cmbDatyItems.get(i).equals("okres") & (_okresOd != null & _okresDo != null)) {
					cmbDaty[i] = cmbDatyItems.get(i) + " od: " +  Wlasciwosci.FORMAT_DATY_BEZ_LAT_MIESIAC_SLOWNIE.format(_okresOd) + " do: " +  Wlasciwosci.FORMAT_DATY_BEZ_LAT_MIESIAC_SLOWNIE.format(_okresDo);
				}
				else {
					cmbDaty[i] = cmbDatyItems.get(i);
				}			
		}
		
		return cmbDaty;
  	}
  	
  	/**
  	 * Returns a date filter: the label at nrFiltra rebuilt by cmbDatyDane as the title, plus the
  	 * day offset, the kind flags and the period bounds in millis.
  	 */
  	private void zatwierdz(int nrFiltra,int modifierDzien) {			
			Intent wynik = new Intent();
			String filtrTytul = "";    				
			// An index outside the array (indexOf gives -1 for a missing label) or a null list
			// throws here; the exception is swallowed and the title stays empty.
			try {
				filtrTytul = cmbDatyDane()[nrFiltra].toString();
			} catch (Exception e1) { }

			wynik.putExtra("filtrDatTytul",  filtrTytul);
			wynik.putExtra("lastUsedDatyDzienModifier",  modifierDzien);
			wynik.putExtra("dzien", _dzien);
			wynik.putExtra("okres", _okres);
			// Period bounds are sent for day picks too; they then hold whatever the intent or an
			// earlier pick set.
			wynik.putExtra("okresOd", _okresOd.getTime());
			wynik.putExtra("okresDo", _okresDo.getTime());
			
			setResult(Activity.RESULT_OK, wynik);
			finish();
  	}	  	
  
  	/**
  	 * Returns a template choice: dzienTygodnia is -1 for the week template or the weekday bitmask
  	 * for the day template, with the same guarded title lookup as zatwierdz.
  	 */
  	private void zatwierdzSzablon(int nrFiltra, int dzienTygodnia) {			
		Intent wynik = new Intent();
		String szablonTytul = "";    				
		try {
			szablonTytul = cmbDatyDane()[nrFiltra].toString();
		} catch (Exception e1) { }

		wynik.putExtra("filtrDatTytul",  szablonTytul);
		wynik.putExtra("dzienTygodnia", dzienTygodnia);
		
		setResult(Activity.RESULT_OK, wynik);
		finish();
	}	  	

  	/**
  	 * Cancels with an empty intent; used for no answers and for the weekday, list and date dialogs
  	 * closed without yes.
  	 */
  	private void anuluj() {
  		final Intent wynik = new Intent();
  		
  		setResult(Activity.RESULT_CANCELED, wynik);
		finish();	
  	}	
  	
  	/**
  	 * Clears the stored mask before asking, so a mask left from an earlier pass cannot be
  	 * confirmed.
  	 */
  	private void wybierzSzablonDnia() {
		_dni_MaskaBitowa = 0;
		FragmentManager fragmentManager = getSupportFragmentManager();  
		DialogLayoutDniZadan mdDialog  = DialogLayoutDniZadan.newInstance(getString(R.string.wyborDaty_szablonDzienTytul), dialogMsgHandler, null, 0, 0, true, true, false, DialogMessage.WYBOR_DATY_DNI_ZADAN);  
		mdDialog.show(fragmentManager, DialogMessage.WYBOR_DATY_DNI_ZADAN.toString());
	}	  	
  	
}
