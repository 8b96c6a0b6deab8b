/*
 * Shows the positions of one document as a filterable list, and can switch to a packaging summary,
 * open a position for editing, print the document or copy positions from another document. Filter
 * state is held in several SQL where fragments (search phrase, group filter, producer, promotion,
 * target), each either blank or starting with " and ". loadPozycje joins these fragments, asks the
 * database for matching position ids, and keeps only those rows of the shared PozycjaPrezentacja
 * cache, then recomputes the totals shown under the list. Typing and dialog choices schedule the
 * Runnable r after a 750 ms delay, and r rebuilds the search fragment and reloads. Dialog results,
 * row taps and print steps arrive as Handler messages, while refresh and keyboard requests arrive
 * as local broadcasts during the resumed period. onCreateView must run before the menu code and
 * the handlers, because they all reach widgets through _view.
 */
package els.android.asent.ActivityOrder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import els.android.asent.ABase.FPrint;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.ASzczegolyTowaruNWPB;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.PozycjaAdapterRecyclerView;
import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Dokument;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.RodzajAkcji;
import els.android.asent.Helper.Enum.TransformataXML;
import els.android.asent.Helper.Enum.ZakresPozycji;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.Helper.Pozycja;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Target;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Retained across configuration changes (setRetainInstance in onCreate), so filter fragments,
 * totals and toggles below survive activity recreation, while _view and the menu items are rebuilt
 * with each new view and menu.
 */
public class FPozycja extends FPrint {

	/**
	 * Inflated layout root; nearly every method finds its widgets by id through it, so none of
	 * them may run before onCreateView has assigned it.
	 */
	private View _view = null;
	private LinearLayout _headerLayout;
	private SelectedAdapter selectedAdapterOpak;
	/**
	 * Packaging cursor currently shown in the packaging list, kept so
	 * gridPozycjeOpakowaniaLoadData can stop managing and close it when a new one replaces it.
	 */
	private Cursor _cPozycjeOpak = null;
	private Spinner _cmbWybProducenta, _cmbWybPromocji;
	/**
	 * Ids chosen in the producer and promotion spinners; -1 means no filter, and for promotions
	 * any other negative id selects a criterion list instead of a promotion.
	 */
	private int _idWybranegoProducenta, _idWybranejPromocji;
    private Menu _menu;
    MenuItem _miSzukaj, _miFiltr, _miTargety;
    private MenuItem _miTowary, _miOpakowania;
    /**
     * Search mode read from settings in onCreateView, packed as decimal digits that r decodes:
     * ones enable symbol search, tens name search, hundreds per-word splitting, thousands the
     * fourth flag.
     */
    private int jakSzukac;

	/**
	 * Arguments go through the Bundle so they are restored together with the fragment; onCreate
	 * reads them back with 0 as the default for both.
	 */
	public static FPozycja newInstance(int idDokumentu, int rodzajAkcji) {
		FPozycja fZamowienie = new FPozycja();

		Bundle args = new Bundle();
	    args.putInt("idDokumentu", idDokumentu);		
	    args.putInt("rodzajAkcji", rodzajAkcji);		
	    fZamowienie.setArguments(args);

	    return fZamowienie;
	}
	
    private Activity _aParent = null;
    private int _idDokumentu;
    private int _rodzajAkcji;
    /**
     * Raw search text as last applied by r, with Polish characters removed by
     * Tools.usunPolskieZnaki when non-blank; the next field holds the SQL fragment r builds from
     * it, which is empty when there is no phrase.
     */
    private String _pozycjaSzukajFiltr = "";
    private String _pozycjaSzukajGrupaFiltrWhere = "";

	private ArrayList<Target> targety;
    /**
     * Holds the resource id of the chosen group filter label, not its text, and is compared
     * against string ids; the 'all' label means no group filter.
     */
    private int _pozycjaGrupaFiltr = R.string.zamowienieTowar_filtrWszystko;
    /**
     * The target, producer and promotion fragments start as one space so joining them into the
     * where clause adds nothing; ustawIkonyAktywna treats a target fragment that trims to empty as
     * no filter.
     */
    private String _pozycjaTargetWhere = " ";
    private String _pozycjaProducentFiltrWhere = " ";
    private String _pozycjaPromocjaFiltrWhere = " ";
    /**
     * Copy sources offered by the copy dialog; the chosen row index in arg2 indexes this list
     * directly, so it must stay unchanged between showing the dialog and handling its result.
     */
    private ArrayList<Slownik> _rodzajeDokDoSkopiowania = new ArrayList<Slownik>();
    /**
     * First visible row saved when a row is opened for editing, and scrolled back to by
     * odswiezPozycje once the list has been rebuilt.
     */
    private int _firstVisibleItemPosition = 0;
    
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// The attached Context is normally the host activity; getActivity is used as the fallback
		// otherwise.
		if (activity instanceof Activity) {
			_aParent = (Activity) activity;
		} else {			
			_aParent = getActivity();
		}

	}

	/**
	 * Read from the POKAZYWANIE_ILOSCI_ZAMOWIONEJ setting in onCreate; true only when the setting
	 * equals exactly 1.
	 */
	private boolean _iloscZamiastSymbolu = false;
	/**
	 * Text size for the price and quantity columns; stays 10 when the setting is missing,
	 * unreadable or not positive.
	 */
	private int _rozmiarTekstuCenaIlosc = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FPozycja onCreate start");
		super.onCreate(savedInstanceState);  
		// The fragment adds its own items to the options menu; listItemClick turns this off while
		// a position is edited and turnOnMenu restores it.
		setHasOptionsMenu(true);
		setRetainInstance(true);
		
		_idDokumentu = this.getArguments().getInt("idDokumentu", 0);
		_rodzajAkcji = this.getArguments().getInt("rodzajAkcji", 0);

		// A failing settings lookup is swallowed here and in the next block, so each field keeps
		// its default value.
		try {
			 _iloscZamiastSymbolu = DL_PHKU.Get_By_Numer(PHKU.POKAZYWANIE_ILOSCI_ZAMOWIONEJ.getCode(), 
						Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1;
		} catch (Exception e) {
			
		}
		try {
			 _rozmiarTekstuCenaIlosc = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), 
						Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		} catch (Exception e) {
			
		}
		// Example: a stored 0 or -3 becomes 10, while a stored 14 stays 14.
		_rozmiarTekstuCenaIlosc = _rozmiarTekstuCenaIlosc <= 0 ? 10 : _rozmiarTekstuCenaIlosc;
		Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FPozycja onCreate stop");
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPozycja onCreateOptionsMenu");
		menuInflater.inflate(R.menu.azamowieniepozycja_menu, menu);

		_menu = menu;

		// The overflow submenu is hidden for offers (RodzajAkcji.OFERTA) and shown for every other
		// document kind.
		_menu.findItem(R.id.azamowieniepozycja_miOverflow).setVisible(!(_rodzajAkcji == RodzajAkcji.OFERTA.getCode())); 		
		_menu.findItem(R.id.azamowieniepozycja_miPrint).setVisible(Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).obslugaDrukarek()); 		
		// Copying is offered only when the KOPIOWANIE_ZAMOWIEN setting is exactly 2; any other
		// value, including 0, hides the copy item.
		int kopiowanie = DL_PHKU.Get_By_Numer(PHKU.KOPIOWANIE_ZAMOWIEN.getCode(), 
				Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		_menu.findItem(R.id.azamowieniepozycja_miKopiuj).setVisible(kopiowanie==2); 
		
        _miSzukaj = _menu.findItem(R.id.azamowieniepozycja_miSzukaj);
        _miFiltr = _menu.findItem(R.id.azamowieniepozycja_miFiltr);
        _miTargety = _menu.findItem(R.id.azamowieniepozycja_miTargety);
        
        // Reads the search field through _view, so the view must already exist; a leftover
        // non-empty phrase gets the active search icon so the user sees the filter is still
        // applied.
        String _filtr = ((EditText)_view.findViewById(R.id.zamowieniePozycja_filtr)).getText().toString();
		if(_filtr.length() > 0) {
			_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
		} else {
			_miSzukaj.setIcon(R.drawable.ic_action_szukaj);
		}

        _miTowary = _menu.findItem(R.id.azamowieniepozycja_miTowary);
        _miOpakowania = _menu.findItem(R.id.azamowieniepozycja_miOpakowania);
        
        // upr hides targets, the favourites check and printing, while SmartB2B mode on its own
        // hides only the targets item.
        boolean upr = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).bezUstalaniaTrasowki(); 
        
        if(Wlasciwosci.Instance().czySmartB2B() || upr) {
        	_miTargety.setVisible(false);
        }
		// Print visibility is set a second time below; that later value decides, so printing shows
		// only with printer support and without bezUstalaniaTrasowki.
		MenuItem mnuPrint = _menu.findItem(R.id.azamowieniepozycja_miPrint);

		_menu.findItem(R.id.azamowieniepozycja_miSprawdzUlubione).setVisible(!upr);
		boolean obslugaDrukarek = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).obslugaDrukarek();
		mnuPrint.setVisible(!upr && obslugaDrukarek);

		
		// Needs _miTowary, _miOpakowania, _miFiltr and _miTargety, all assigned above, so it
		// cannot run before this method.
		ustawIkonyAktywna();
		
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPozycja onOptionsItemSelected");

		// Search toggles the filter panel; hiding it also hides the keyboard, but the typed phrase
		// and its SQL fragment stay applied to the list.
		if(item.getItemId() == R.id.azamowieniepozycja_miSzukaj) {
			if(_view.findViewById(R.id.zamowieniePozycja_LL_filtr).getVisibility()==View.GONE) {
				_view.findViewById(R.id.zamowieniePozycja_LL_filtr).setVisibility(View.VISIBLE);
				pokazKlawiature();
			}else {
				_view.findViewById(R.id.zamowieniePozycja_LL_filtr).setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)_aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_aParent.getWindow().getDecorView().getWindowToken(), 0);
				
			}
	    } else if(item.getItemId() == R.id.azamowieniepozycja_miFiltr) {
			// Kept in a field because dialogMsgHandler2 maps the chosen row back to a filter by
			// looking up each label's index in this same list.
			filtrItems = new ArrayList<CharSequence>();
			filtrItems.add(getString(R.string.zamowienieTowar_filtrWszystko));
			filtrItems.add(getString(R.string.zamowienieTowar_filtrPromocja));
			// In SmartB2B mode the target option is absent, so its indexOf is -1 in the result
			// handler and no dialog row can select it.
			if(!Wlasciwosci.Instance().czySmartB2B()) {
				filtrItems.add(getString(R.string.zamowienieTowar_filtrTarget));
			}
			final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(_aParent, R.layout.alert_list_item, android.R.id.text1, filtrItems);
			
			FragmentManager fm = getFragmentManager();
			DialogLayoutList dialogLayoutList = DialogLayoutList.newInstance(getResources().getString(R.string.dialogLayoutWybierz), dialogMsgHandler2, "", adapter, DialogMessage.FTOWAR_FILTR);
            dialogLayoutList.show(fm, DialogMessage.FTOWAR_FILTR.toString());

	    } else if(item.getItemId() == R.id.azamowieniepozycja_miTargety) {
	    	// Targets are reloaded every time the dialog opens and kept in targety, which the
	    	// result handler indexes with arg2-1 because row 0 is the 'Dowolny' entry.
	    	targety = DataBase.Instance().getTarget(Wlasciwosci.Instance().getWybranyHandlowiecID());
	    	ArrayList<CharSequence> targetyList = new ArrayList<CharSequence>();
	    	targetyList.add("Dowolny");
	    	for(Target t: targety) {
	    		targetyList.add(t.Grupa + "\n");
	    	}
	    	
			final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(_aParent.getApplicationContext(), R.layout.alert_list_item, android.R.id.text1, targetyList);
	    	
			FragmentManager fm = getFragmentManager();
			DialogLayoutList dialogLayoutList = DialogLayoutList.newInstance(getResources().getString(R.string.dialogLayoutWybierz), dialogMsgHandler2, "", adapter, DialogMessage.FTOWAR_TARGET_FILTR);
            dialogLayoutList.show(fm, DialogMessage.FTOWAR_TARGET_FILTR.toString());

	    } else if(item.getItemId() == R.id.azamowieniepozycja_miPrint) {
			// Gathers the document with all its positions, VAT summary and correction data before
			// building the print text.
			Dokument d = DataBase.Instance().szczegolyDokumentu(_idDokumentu, false);
			d.pozycje = DataBase.Instance().szczegolyPozycji_IDDokumentu(_idDokumentu, 0, false, ZakresPozycji.WSZYSTKIE);
			d.podsumowanieVat = DataBase.Instance().szczegolyDokumentuPodsumowanieVat(_idDokumentu, ZakresPozycji.WSZYSTKIE);
	    	
			d.pozycjeKorekta = DataBase.Instance().szczegolyPozKorekta_IDDokumentu(_idDokumentu, false, ZakresPozycji.WSZYSTKIE);
			d.podsumowanieVatKorekta = DataBase.Instance().szczegolyDokumentuPodsumowanieVatKorekta(_idDokumentu);

			String nazwaOdbiorcyC = d.nazwaOdbiorcy;
			String nazwaPlatnikaC = d.nazwaPlatnika;
			// Line breaks in the recipient and payer names are replaced by spaces so each name
			// prints on one line.
			d.nazwaOdbiorcy = d.nazwaOdbiorcy.replace("\r\n", " ");
			d.nazwaPlatnika = d.nazwaPlatnika.replace("\r\n", " ");

			d.AdresOddzialu = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).getOddzialDane().oddzialDane;
			String txt="";
			int idTransfomat = 0;

			// Without printer support the print thread is still started, but with empty text and
			// transformation id 0.
			if(Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).obslugaDrukarek()) {
				idTransfomat = TransformataXML.ZAMOWIONE_TOWARY.getCode();
				txt = d.toPrint();
			}
			(new PrintThread(threadHandler, txt, idTransfomat)).Start();

	    } else if(item.getItemId() == R.id.azamowieniepozycja_miTowary) {
    		// Shows the item list, its header and the top bar, hides the packaging list, then
    		// reloads without re-reading the quantity mode setting.
    		RecyclerView rl_rv = (RecyclerView)_view.findViewById(R.id.zamowieniePozycja_RV);
    		LinearLayout rl_ll = (LinearLayout)_view.findViewById(R.id.zamowieniePozycja_listHeader);
    		ListView rl_Opak = (ListView)_view.findViewById(R.id.zamowieniePozycja_listOpak);
    		RelativeLayout rl_top = (RelativeLayout)_view.findViewById(R.id.zamowieniePozycja_RL_top);

    		rl_rv.setVisibility(View.VISIBLE);
    		rl_ll.setVisibility(View.VISIBLE);
    		rl_Opak.setVisibility(View.GONE);
    		rl_top.setVisibility(View.VISIBLE);
    		ustawIkonyAktywna();
    		loadPozycje(false);

    		((TextView)_view.findViewById(R.id.zamowieniePozycja_liczba)).setText(""+_liczbaPozycji);

			// The value label is forced back to net here, so the flag is reset to match what is
			// shown and the next tap switches to gross.
			_wartoscNetto = true;
    		((TextView)_view.findViewById(R.id.zamowieniePozycja_wartosc)).setText(Tools.formatDecimal2(_wartoscPozycjiNetto));   
    		((TextView)_view.findViewById(R.id.zamowieniePozycja_wartoscOpis)).setText(getString(R.string.zamowieniePozycja_wartosc_netto));   

    		((LinearLayout)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarow_ll)).setVisibility(View.VISIBLE);
    		// The piece count is shown whatever the previous toggle was, so _towarySztuka is reset
    		// to true for the same reason.
    		_towarySztuka = true;
			((TextView)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarow)).setText(Tools.formatDecimal2(_liczbaTowarowSztuka));   
	    } else if(item.getItemId() == R.id.azamowieniepozycja_miOpakowania) {
    		RecyclerView rl_rv = (RecyclerView)_view.findViewById(R.id.zamowieniePozycja_RV);
    		LinearLayout rl_ll = (LinearLayout)_view.findViewById(R.id.zamowieniePozycja_listHeader);
    		ListView rl_Opak = (ListView)_view.findViewById(R.id.zamowieniePozycja_listOpak);
    		RelativeLayout rl_top = (RelativeLayout)_view.findViewById(R.id.zamowieniePozycja_RL_top);

    		// Packaging view: hides the item list, its header and the top bar, then rebuilds the
    		// packaging list under the current filters.
    		rl_rv.setVisibility(View.GONE);
    		rl_ll.setVisibility(View.GONE);
    		rl_Opak.setVisibility(View.VISIBLE);
    		rl_top.setVisibility(View.GONE);
    		ustawIkonyAktywna();

    		gridPozycjeOpakowaniaLoadData("");
	    } else if(item.getItemId() == R.id.azamowieniepozycja_miSprawdzUlubione) {
    		// When czyUlubioneNaDok returns no entries an information dialog is shown; otherwise
    		// the actionPozTowarUlubionePage broadcast is sent to the host activity's local
    		// receivers.
    		if(DataBase.Instance().czyUlubioneNaDok(_idDokumentu).size() == 0) {
    			FragmentManager fm = getFragmentManager();
    			DialogLayoutSimple dialogLayoutSimple = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler2, getResources().getString(R.string.zamowieniePozycja_ulubioneOKOpis), true, false, false, DialogMessage.FTOWAR_ULUBIONE_OK);
                dialogLayoutSimple.show(fm, DialogMessage.FTOWAR_ULUBIONE_OK.toString());
    		}else{
    			Debug.Debug(Debug.DEBUG_TAG_INFO, "AZamowienie FPozycja ulubione brak");
    			LocalBroadcastManager.getInstance((AZamowienie)_aParent).sendBroadcast(new Intent(getString(R.string.actionPozTowarUlubionePage)));
    		}
	    } else if(item.getItemId() == R.id.azamowieniepozycja_miKopiuj) {
		    // The setting is read again at click time; with value 2 getCreateDokDane is asked for
		    // current documents only.
		    int kopiowanie = DL_PHKU.Get_By_Numer(PHKU.KOPIOWANIE_ZAMOWIEN.getCode(), 
				Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		    boolean czyTylkoObecne = (kopiowanie == 2);
			_rodzajeDokDoSkopiowania = ((AZamowienie)_aParent).getCreateDokDane(_idDokumentu, czyTylkoObecne);
			ArrayList<CharSequence> rodzajeDokNazwy = new ArrayList<CharSequence>();
			for(Slownik s: _rodzajeDokDoSkopiowania) {
				rodzajeDokNazwy.add(s.getSymbol());
			}
			// With no copy sources the item does nothing and no dialog is shown.
			if(rodzajeDokNazwy.size() > 0) {
				CharSequence[] rodzajeDokNazwyC = rodzajeDokNazwy.toArray(new CharSequence[0]);
				final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(_aParent.getApplicationContext(), R.layout.alert_list_item, android.R.id.text1, rodzajeDokNazwyC);
	    	
				FragmentManager fm = getFragmentManager();
				DialogLayoutList dialogLayoutList = DialogLayoutList.newInstance("Kopiowanie dokumentu - wybierz źródło", dialogMsgHandler2, "", adapter, DialogMessage.FPOZYCJA_KOPIOWANIE_DOK);
	            dialogLayoutList.show(fm, DialogMessage.FPOZYCJA_KOPIOWANIE_DOK.toString());
			}
	    } else if (item.getItemId() == R.id.azamowieniepozycja_miHelp) {
	        // Any failure to start the help activity is swallowed.
	        try {
	            Intent intent = new Intent(getActivity().getApplicationContext(), APomoc.class);
	            intent.putExtra("link", Pomoc.Zamowienie.getA());
	            startActivity(intent);
	        } catch(Exception e) {
	        }

	    }
	    // Every branch falls through to here, so the superclass result is always what gets
	    // returned.
	    return super.onOptionsItemSelected(item);				
				
	}

    /**
     * Bolds and highlights whichever of the item or packaging views is visible, judged from the
     * RecyclerView visibility, and marks the filter and target icons active when those filters are
     * set.
     */
    private void ustawIkonyAktywna() {
    	if(((RecyclerView)_view.findViewById(R.id.zamowieniePozycja_RV)).getVisibility() == View.VISIBLE) {
			_miTowary.setIcon(R.drawable.ic_action_towary_wszystkie_aktywny);
			Tools.Instance().menuBOLDSet(_miTowary);
    		_miOpakowania.setIcon(R.drawable.ic_action_opakowania_pasywny);
			Tools.Instance().menuBOLDClear(_miOpakowania);
    	}else {
			_miTowary.setIcon(R.drawable.ic_action_towary_wszystkie_pasywny);
			Tools.Instance().menuBOLDClear(_miTowary);
    		_miOpakowania.setIcon(R.drawable.ic_action_opakowania_aktywny);
			Tools.Instance().menuBOLDSet(_miOpakowania);
    	}
    	
    	// Any group filter other than the 'all' label counts as active.
    	if(_pozycjaGrupaFiltr != R.string.zamowienieTowar_filtrWszystko) {
			_miFiltr.setIcon(R.drawable.ic_action_szukanie_fraza_aktywna);
			Tools.Instance().menuBOLDSet(_miFiltr);
    	}else {
			_miFiltr.setIcon(R.drawable.ic_action_szukanie_fraza_pasywna);
			Tools.Instance().menuBOLDClear(_miFiltr);
    	}
    	
    	if(_pozycjaTargetWhere.trim().length() > 0) {
			_miTargety.setIcon(R.drawable.ic_action_towary_na_stanie_aktywny);
			Tools.Instance().menuBOLDSet(_miTargety);
    	}else {
			_miTargety.setIcon(R.drawable.ic_action_towary_na_stanie_pasywny);
			Tools.Instance().menuBOLDClear(_miTargety);
    	}
    	
	}

	private ArrayList<CharSequence> filtrItems;
	private ArrayList<CharSequence> towarItems;
    private CharSequence[] _logikaKopiowania;
    private Slownik _dokDoSkopiowania;
    /**
     * Receives results of every dialog opened here: what carries the dialog code, arg1 the pressed
     * button and arg2 the chosen row index.
     */
    private Handler dialogMsgHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {        	
        	Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
        	if(msg.what == DialogMessage.FTOWAR_FILTR.getCode()) {
            	if(msg.arg1 == DialogResult.BTN_YES.getCode()) {
            		// Example: with items [all, promotion, target], arg2 2 matches the target
            		// label's index and selects the target group; an index matching no label
            		// leaves the filter unchanged.
            		if(msg.arg2 == filtrItems.indexOf(getString(R.string.zamowienieTowar_filtrWszystko))) {
            			_pozycjaGrupaFiltr = R.string.zamowienieTowar_filtrWszystko; 
            		}else if(msg.arg2 == filtrItems.indexOf(getString(R.string.zamowienieTowar_filtrPromocja))) {
            			_pozycjaGrupaFiltr = R.string.zamowienieTowar_filtrPromocja; 
            		}else if(msg.arg2 == filtrItems.indexOf(getString(R.string.zamowienieTowar_filtrTarget))) {
            			_pozycjaGrupaFiltr = R.string.zamowienieTowar_filtrTarget; 
            		}

    				// The reload goes through r after the usual delay, so the search and group
    				// fragments are rebuilt together before loading.
    				handlerTimer.postDelayed(r, czasZwloki);
					ustawIkonyAktywna();
            	}
			
            } else if (msg.what == DialogMessage.FTOWAR_TARGET_FILTR.getCode()) {
            	if(msg.arg1 == DialogResult.BTN_YES.getCode()) {
            		// Row 0 is the 'Dowolny' entry and clears the target filter.
            		if(msg.arg2 == 0) {
	            		_pozycjaTargetWhere = " ";
            		}else if(msg.arg2 > 0) {
            			// Example: choosing the third row (arg2 3) takes targety.get(2), and its
            			// ID is matched with LIKE inside PHTowar.targety.
            			Target t = targety.get(msg.arg2-1);
	            		_pozycjaTargetWhere = " and t.id in ( select id from PHTowar where targety like '%" + t.ID + "%' ) ";
            		}
    				handlerTimer.postDelayed(r, czasZwloki);
					ustawIkonyAktywna();
            	}

			} else if (msg.what == DialogMessage.FTOWAR_ULUBIONE_OK.getCode()) {
            	if(msg.arg1 == DialogResult.BTN_YES.getCode()) {
            		
            	}

			} else if (msg.what == DialogMessage.FPOZYCJA_KOPIOWANIE_DOK.getCode()) {
            	if(msg.arg1 == DialogResult.BTN_YES.getCode()) {
            		// The chosen source supplies the source document id through Wartosc and its
            		// kind through ID; a source whose Wartosc is 0 or less opens no second dialog.
            		_dokDoSkopiowania = _rodzajeDokDoSkopiowania.get(msg.arg2);
            		if(_dokDoSkopiowania.Wartosc > 0) {
            			// Four choices are offered, and the last one, kopiowanie_anuluj, copies
            			// nothing.
            			_logikaKopiowania = new CharSequence[] {
            					getResources().getString(R.string.zamowieniePozycja_kopiowanie_wyczysc)
            					,getResources().getString(R.string.zamowieniePozycja_kopiowanie_nadpisz)
            					,getResources().getString(R.string.zamowieniePozycja_kopiowanie_dopisz)
            					,getResources().getString(R.string.zamowieniePozycja_kopiowanie_anuluj) 
            			};

            			final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(_aParent.getApplicationContext(), R.layout.alert_list_item, android.R.id.text1, _logikaKopiowania);
            	    	
            			FragmentManager fm = getFragmentManager();
            			DialogLayoutList dialogLayoutList = DialogLayoutList.newInstance("Kopiowanie dokumentu - działanie", dialogMsgHandler2, "", adapter, DialogMessage.FPOZYCJA_KOPIOWANIE_DOK_LOGIKA);
            			dialogLayoutList.show(fm, DialogMessage.FPOZYCJA_KOPIOWANIE_DOK_LOGIKA.toString());
            		}
            	}

			} else if (msg.what == DialogMessage.FPOZYCJA_KOPIOWANIE_DOK_LOGIKA.getCode()) {
            	if(msg.arg1 == DialogResult.BTN_YES.getCode()) {

            		int logika = 0;
            		// The choice is mapped back by comparing label text: kopiowanie_wyczysc gives
            		// 1, kopiowanie_nadpisz 2, kopiowanie_dopisz 3, and kopiowanie_anuluj or any
            		// other text leaves 0.
            		if(_logikaKopiowania[msg.arg2].toString().trim().equals(getResources().getString(R.string.zamowieniePozycja_kopiowanie_wyczysc))) logika = 1;
            		else if (_logikaKopiowania[msg.arg2].toString().trim().equals(getResources().getString(R.string.zamowieniePozycja_kopiowanie_nadpisz))) logika = 2;
            		else if (_logikaKopiowania[msg.arg2].toString().trim().equals(getResources().getString(R.string.zamowieniePozycja_kopiowanie_dopisz))) logika = 3;
            		
            		if(logika > 0) {
            			int idZrodla = (int)_dokDoSkopiowania.getWartosc();
            			int idRodzaju = _dokDoSkopiowania.ID;
            			// Only sources of kind ZAMOWIENIE or SPRZEDAZ are copied; for any other
            			// kind the choice is dropped without a message.
            			if((idRodzaju == RodzajAkcji.ZAMOWIENIE.getCode()) || (idRodzaju == RodzajAkcji.SPRZEDAZ.getCode())) {
            				// After copying, the host recalculates the document, the list is
            				// reloaded, and the actionPozBonusPrzyznany broadcast is sent so the
            				// bonus view refreshes.
            				DataBase.Instance().kopiujPozycjeDok(idZrodla, _idDokumentu, logika);

            				((AZamowienie)_aParent).przeliczPozycje(_idDokumentu);
            				odswiezPozycje();
            				
            				Debug.Debug(Debug.DEBUG_TAG_BONUS, "AZamowienie FBonus odświeżenie");
							Intent intent = new Intent();
							intent.setAction(getString(R.string.actionPozBonusPrzyznany));
							LocalBroadcastManager.getInstance((AZamowienie)_aParent).sendBroadcast(intent);

            			}
            		}
            	}

            }
        }
    };

    // Print steps are forwarded to the printing looper thread
    private Handler threadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Relays print-step codes to the looper thread's handler; codes 10001, 10002, 10003
            // and 10005 pass through unchanged.
            switch (msg.what) {
                case 10000: {
                    // For step 10000: when the selected print transformation has non-empty CSS the
                    // step is passed on at once; otherwise 10004 is posted back here after the
                    // configured confirmation delay.
                    PHTransformata wydrukXSLT = Wlasciwosci.Instance().getWydrukXSLT(_guidWydruku);
                    if (wydrukXSLT != null && wydrukXSLT.CSS != null && wydrukXSLT.CSS.trim().length() > 0) {
                        mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                        break;
                    }
                    FPozycja.this.threadHandler.sendEmptyMessageDelayed(10004,
                            Wlasciwosci.Instance().getPotwierdzenieWydrukuOpoznienie());
                    break;
                }
                case 10001:
                case 10002:
                case 10003:
                case 10005:
                    mLooperThread.threadHandler.sendEmptyMessage(msg.what);
                    break;
                // 10004 is used only on this side and reaches the looper thread as 10003.
                case 10004:
                    mLooperThread.threadHandler.sendEmptyMessage(10003);
                    break;
                // Any other code is ignored.
                default:
                    break;
            }
        }
    };
    
    /**
     * Created in onCreateView and registered only between onResume and onPause; the flag stops the
     * same receiver being registered twice.
     */
    private BroadcastListener broadcastListener = null;
    private boolean broadcastListenerIsRegistered = false; 

    /**
     * handlerTimer runs r on the main thread; czasZwloki is the debounce delay in milliseconds
     * used for typing and dialog results.
     */
    Handler handlerTimer = new Handler();
    int czasZwloki = 750;

    
	@Override
	public void onResume() {
		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPozycja onResume()");
		super.onResume();
		// broadcastListener is created in onCreateView, which always precedes onResume, so it is
		// not null here.
		if(!broadcastListenerIsRegistered) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, "FPozycja broadcastListenerIsRegistered registerReceiver");
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(getString(R.string.actionPozKlawiatura));
	        intentFilter.addAction(getString(R.string.actionPozRefresh));
	        // Listens for the keyboard and refresh actions only.
	        LocalBroadcastManager.getInstance(_aParent).registerReceiver(broadcastListener, intentFilter);
			broadcastListenerIsRegistered = true;
		}
	}

	    
	@Override
	public void onPause() {
		super.onPause();
		if(broadcastListenerIsRegistered) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, "FPozycja broadcastListenerIsRegistered unregister");
			LocalBroadcastManager.getInstance(_aParent).unregisterReceiver(broadcastListener);
			broadcastListenerIsRegistered = false;
		}
	}

    

	/**
	 * Rebuilds _pozycjaSzukajGrupaFiltrWhere from the search text and the group filter, then
	 * reloads; the producer, promotion and target fragments keep their values.
	 */
	Runnable r = new Runnable() {
		@Override
		public void run() {

			_pozycjaSzukajFiltr = ((EditText)_view.findViewById(R.id.zamowieniePozycja_filtr)).getText().toString();
			_pozycjaSzukajGrupaFiltrWhere = "";
			
			// A blank or whitespace-only phrase leaves the search part empty.
			if(_pozycjaSzukajFiltr.trim().length() > 0) {
				_pozycjaSzukajFiltr = Tools.usunPolskieZnaki(_pozycjaSzukajFiltr);

				// Example: jakSzukac 1011 gives symbol on, name on, splitting off, and the
				// thousands flag on.
				boolean szukajPoSymbolu = jakSzukac % 10 == 0 ? false : true;
				boolean szukajPoNazwie = (jakSzukac / 10) % 10 == 0 ? false : true;
				boolean szukajPoSpacjachWKazdejFrazie = (jakSzukac / 100) % 10 == 0 ? false : true;
				boolean policzyloSzukajGrupaFiltrWhere = (jakSzukac / 1000) % 10 == 0 ? false : true;
				boolean zuzywtoSymbol = szukajPoSymbolu;				

				// With none of these three flags set, the phrase adds no condition at all.
				if(policzyloSzukajGrupaFiltrWhere || zuzywtoSymbol || szukajPoNazwie) {
					_pozycjaSzukajGrupaFiltrWhere += " ( ";
					StringTokenizer st; 
					// With splitting, tokens are whitespace-separated words; otherwise the empty
					// delimiter set returns the whole phrase as a single token.
					if(szukajPoSpacjachWKazdejFrazie) st = new StringTokenizer(_pozycjaSzukajFiltr);				
					else st = new StringTokenizer(_pozycjaSzukajFiltr, "");				
					for(int i=0;st.hasMoreTokens();i++) {
						String szukanaFraza=st.nextToken();
						// Words are joined with AND, so every word must occur in the product's
						// searchable text.
						if(i>0) _pozycjaSzukajGrupaFiltrWhere += " and ";
						_pozycjaSzukajGrupaFiltrWhere+= "(t.szukajposymbolnazwa like '";
						// Split words match anywhere ('%word%'); the unsplit phrase matches only
						// as a prefix ('phrase%').
						_pozycjaSzukajGrupaFiltrWhere+=(szukajPoSpacjachWKazdejFrazie ? "%" : "");
						// Single quotes are doubled so the phrase stays inside the SQL string
						// literal.
						_pozycjaSzukajGrupaFiltrWhere+=szukanaFraza.replace("'", "''")+"%')";
					}
					_pozycjaSzukajGrupaFiltrWhere += " ) ";
					// Example: with splitting on, 'ab cd' becomes ' and ( ( (t.szukajposymbolnazwa
					// like '%ab%') and (t.szukajposymbolnazwa like '%cd%') ) )'.
					_pozycjaSzukajGrupaFiltrWhere = " and (" + _pozycjaSzukajGrupaFiltrWhere + ")";
				}
				
			}

			// The group condition is appended after the search part, so both apply together.
			if (_pozycjaGrupaFiltr != R.string.zamowienieTowar_filtrWszystko) {
				if (_pozycjaGrupaFiltr == R.string.zamowienieTowar_filtrPromocja) {
					// A position passes this filter if it already has a promotion id, or if its
					// product matches at least one of the current contractor's promotion criteria.
					// Promocje is put into the IN list as-is, so it must be a comma-separated id
					// list; a customer without promotions (also every VAN sale) gives 0.
					String promocje = Wlasciwosci.Instance().getWybranyKontrahent().Promocje;
					_pozycjaSzukajGrupaFiltrWhere += "  and " + "( " + "(poz.idpromocji <> 0) or " + "       ("
							+ " (select count(*) from phpbkryterium pk where t.id = pk.idtowaru and pk.IDKOL in ("
							+ (promocje.trim().length() > 0 ? promocje : "0") + ")) > 0 " + ")" + "      " + ") ";
				} else if (_pozycjaGrupaFiltr == R.string.zamowienieTowar_filtrTarget) {
					// The target group keeps only products whose targety column is not empty.
					_pozycjaSzukajGrupaFiltrWhere += " and (length(t.targety) > 0) ";
				}
			}
			
    		// false keeps the current choice between piece and converted quantities.
    		loadPozycje(false);
		}
	};

	/**
	 * Debounces typing: each change cancels the pending r in onTextChanged, and afterTextChanged
	 * schedules it again, so r runs once, 750 ms after the last change.
	 */
	TextWatcher filtrHandler = new TextWatcher () {
			
		@Override
		public void afterTextChanged(Editable s) {
			// _miSzukaj is assigned only in onCreateOptionsMenu; any failure here is swallowed so
			// the reload below is still scheduled.
			try {
				if(s.toString().length() > 0) {
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
				}else {
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj);
				}
				
			}catch(Exception e){
				
			}
			
            handlerTimer.postDelayed(r, czasZwloki);
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
            handlerTimer.removeCallbacks(r);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			

		}

	};

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FPozycja onCreateView start");
		// The filter panel starts hidden each time the view is built.
		_view = inflater.inflate(els.android.asent.R.layout.zamowienie_pozycja, container, false);			
		_view.findViewById(R.id.zamowieniePozycja_LL_filtr).setVisibility(View.GONE);

		try {
			_cmbWybProducenta = (Spinner)_view.findViewById(R.id.zamowieniePozycja_cmbProducent);				
			_cmbWybPromocji = (Spinner)_view.findViewById(R.id.zamowieniePozycja_cmbPromocja);				
		} catch (Exception e) {
			e.getMessage();
			e.getStackTrace().toString();
			e.getCause().toString();
		}
		// Search state is reset with each new view, while the producer, promotion, target and
		// group filters carry over in the retained fragment.
		_pozycjaSzukajFiltr = "";
		_pozycjaSzukajGrupaFiltrWhere = "";
        // The search mode setting is read once per view, before any typing can trigger r.
        jakSzukac = DL_PHKU.Get_By_Numer(PHKU.WYSZUKIWANIE_TOWAROW.getCode(), 
        									Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		((EditText)_view.findViewById(R.id.zamowieniePozycja_filtr)).addTextChangedListener(filtrHandler);

		// The column header is one row of the list item layout placed in the header container, so
		// header and rows share view ids and formatujNaglowek can size them alike.
		_headerLayout = new LinearLayout(getActivity());
		_headerLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout header = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.zamowienie_pozycja_list, _headerLayout, false);
        header.setBackgroundDrawable(null);
        header.setBackgroundColor(getResources().getColor(R.color.action_bar_background));
        
		_headerLayout.addView(header, 0,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout lvNaglowek = (LinearLayout)_view.findViewById(R.id.zamowieniePozycja_listHeader);
		lvNaglowek.addView(_headerLayout);

		RecyclerView rv = (RecyclerView)_view.findViewById(R.id.zamowieniePozycja_RV);		
        rv.setLayoutManager(new LinearLayoutManager(_aParent.getApplicationContext()));

        rv.setItemAnimator(new DefaultItemAnimator());

		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPozycja onCreateView loadPozycje(true)");
		// true re-reads the piece or converted quantity setting on this first load.
		loadPozycje(true);
		
		// Both spinners start with a single placeholder entry; the real lists load on the first
		// touch.
		String[] pr = new String[] {"PRODUCENT"} ;
		final ArrayAdapter<String> prData =  new ArrayAdapter<String>(_aParent, android.R.layout.simple_spinner_item, pr); 
		prData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_cmbWybProducenta.setAdapter(prData);
		_cmbWybProducenta.setSelection(0);
		_cmbWybProducenta.setOnTouchListener(producentSpinnerOnTouch);
		
		pr = new String[] {"PROMOCJA"} ;
		final ArrayAdapter<String> prPromData =  new ArrayAdapter<String>(_aParent, android.R.layout.simple_spinner_item, pr); 
		prPromData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		_cmbWybPromocji.setAdapter(prPromData);
		_cmbWybPromocji.setSelection(0);
		_cmbWybPromocji.setOnTouchListener(promocjeSpinnerOnTouch);

	    // Created here so onResume has a receiver to register.
	    broadcastListener = new BroadcastListener();
		
		Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FPozycja onCreateView stop");
		return _view;
	}
	
	/**
	 * On the first finger lift, installs the producer cursor adapter and the selection listener,
	 * then removes itself, so the producer list is queried once per view.
	 */
	private View.OnTouchListener producentSpinnerOnTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				SelectedAdapter prData = loadProducent();
				prData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_cmbWybProducenta.setAdapter(prData);
				_cmbWybProducenta.setSelection(0);

				_cmbWybProducenta.setOnItemSelectedListener(
						new AdapterView.OnItemSelectedListener() {
							
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								Debug.Debug(Debug.DEBUG_TAG_INFO, "_cmbWybProducenta onItemSelected");
								try {
									// Each row is a cursor row; its id column is parsed, and -1
									// clears the producer filter.
									Cursor ccr = (Cursor) parent.getItemAtPosition(position);
									String txt = ccr.getString(ccr.getColumnIndex("id"));
									_idWybranegoProducenta = Integer.parseInt(txt) ;

									if(_idWybranegoProducenta==-1) {
										_pozycjaProducentFiltrWhere = " ";
									}else {
										// Example: id 12 gives ' and producentlisc = 12 '.
										_pozycjaProducentFiltrWhere = " and producentlisc = "+ _idWybranegoProducenta + " ";
									}
								}catch (Exception e) {
									e.getMessage();
									e.getStackTrace().toString();
									e.getCause().toString();
								}
					    		// The list is reloaded even when parsing failed, using whatever
					    		// fragment was set before.
					    		loadPozycje(true);
								
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
								
							}
						});
				
				_cmbWybProducenta.setOnTouchListener(null);
				
			}
			// Returning false lets the spinner still handle the touch and open its drop-down.
			return false;
		}
	};

	/**
	 * Same one-time loading as the producer spinner, but for promotions in force.
	 */
	private View.OnTouchListener promocjeSpinnerOnTouch = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP) {
				SelectedAdapter prData = loadPromocje();
				prData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				_cmbWybPromocji.setAdapter(prData);
				_cmbWybPromocji.setSelection(0);
				
				_cmbWybPromocji.setOnItemSelectedListener(
						new AdapterView.OnItemSelectedListener() {
							
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								Debug.Debug(Debug.DEBUG_TAG_INFO, "_cmbWybPromocji onItemSelected");
								try {
									Cursor ccr = (Cursor) parent.getItemAtPosition(position);
									String txt = ccr.getString(ccr.getColumnIndex("id"));
									_idWybranejPromocji = Integer.parseInt(txt) ;

									// -1 clears the filter, zero or positive ids select products
									// of that promotion, and other negative ids select products of
									// the criterion list with the sign removed; for example -7
									// looks up IDkol 7.
									if(_idWybranejPromocji==-1) {
										_pozycjaPromocjaFiltrWhere = " ";
									}else if(_idWybranejPromocji>=0){
										_pozycjaPromocjaFiltrWhere = " and t.id in ( select IDTowaru from PHPromocjaTowar where IDPromocji = "+ _idWybranejPromocji + " ) ";
									}else{
										_pozycjaPromocjaFiltrWhere = " and t.id in ( select IDTowaru from PHpbkryterium where IDkol = "+ (-_idWybranejPromocji) + " ) ";
									}
								}catch (Exception e) {
									e.getMessage();
									e.getStackTrace().toString();
									e.getCause().toString();
								}
					    		loadPozycje(true);

							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
								
							}
						});
				
				_cmbWybPromocji.setOnTouchListener(null);
				
			}
			return false;
		}
	};
	

	/**
	 * Row taps arrive with the adapter position in arg1; negative positions are ignored.
	 */
	Handler itemHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = msg.arg1;
			if (position >= 0) {
				_position = position;
				listItemClick(_position);
			}
		}
	};
	
	/**
	 * Remembers the scroll position for odswiezPozycje, turns off this fragment's menu, and asks
	 * the host to open the position for editing with its position and product ids; turnOnMenu
	 * restores the menu afterwards.
	 */
	public void listItemClick(int position) {
		_firstVisibleItemPosition = ((LinearLayoutManager) ((RecyclerView)_view.findViewById(R.id.zamowieniePozycja_RV)).getLayoutManager()).findFirstVisibleItemPosition();

		Pozycja pozycja = ((PozycjaAdapterRecyclerView)((RecyclerView)_view.findViewById(R.id.zamowieniePozycja_RV)).getAdapter()).getItem(position);
		int pozycjaId = pozycja.getID();
		int towarId = pozycja.idTowaru;

		setHasOptionsMenu(false);
		((AZamowienie)_aParent).edycjaRozpocznij(_idDokumentu, "E", _rodzajAkcji, towarId, 0, pozycjaId, true, false);
	}

	public void turnOnMenu() {
		setHasOptionsMenu(true);
	}
	
	/**
	 * Runs after a copy and on the refresh broadcast: optionally recalculates bonuses, forces the
	 * item view, reloads and restores the saved scroll position.
	 */
	public void odswiezPozycje() {
		Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "FPozycja odswiezPozycje start");
		
		boolean bon = false;
		try {
			bon = DL_PHKU.Get_By_Numer(PHKU.PRZELICZANIE_BONUSA.getCode(), 
					Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
		}catch(Exception e) {
			
		}
		// Bonuses are recalculated only when PRZELICZANIE_BONUSA is positive and the document is
		// not an offer; a failed settings read counts as off.
		if(bon && _rodzajAkcji != RodzajAkcji.OFERTA.getCode()) {
            ((AZamowienie) _aParent).odswiezBonusy(false);
		}

		RelativeLayout rl_top = (RelativeLayout)_view.findViewById(R.id.zamowieniePozycja_RL_top);
		LinearLayout rl_FTop = (LinearLayout)_view.findViewById(R.id.zamowieniePozycja_LL_filtr);
		ListView rl_Opak = (ListView)_view.findViewById(R.id.zamowieniePozycja_listOpak);
		
		RecyclerView rv = (RecyclerView)_view.findViewById(R.id.zamowieniePozycja_RV);		
		LinearLayout lv = (LinearLayout)_view.findViewById(R.id.zamowieniePozycja_listHeader);

		// Forces the item view even if the packaging view was shown before.
		rl_Opak.setVisibility(View.GONE);
		rv.setVisibility(View.VISIBLE);
		lv.setVisibility(View.VISIBLE);
		rl_top.setVisibility(View.VISIBLE);
		// The search panel is hidden, but its phrase and filter remain applied to the list.
		rl_FTop.setVisibility(View.GONE);
		
		Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "FPozycja odswiezPozycje lp");
		loadPozycje(false);
		Debug.Debug(Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI, "FPozycja odswiezPozycje stop");

		// Position 0 is already the top, so no scroll is needed.
		if(_firstVisibleItemPosition > 0) {
			((LinearLayoutManager)((RecyclerView)_view.findViewById(R.id.zamowieniePozycja_RV)).getLayoutManager()).scrollToPosition(_firstVisibleItemPosition);
		}
	}

	/**
	 * Selects the current phrase so typing replaces it, focuses the field, then asks for the
	 * keyboard.
	 */
	private void pokazKlawiature() {
        final EditText etFiltr = ((EditText)_view.findViewById(R.id.zamowieniePozycja_filtr));
    	etFiltr.selectAll();
		etFiltr.requestFocus();
		
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)_aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etFiltr, 0);
			}
		};
		// The keyboard request is posted 200 ms later through the field itself, so it runs after
		// the focus request above.
		etFiltr.postDelayed(runnable, 200);
	}


	/**
	 * Summary values for the visible list, recomputed by loadPozycje and
	 * gridPozycjeOpakowaniaLoadData and shown by the two toggle listeners; _wartoscNetto and
	 * _towarySztuka record which variant is displayed.
	 */
	private int _liczbaPozycji = 0;
	private double _wartoscPozycjiNetto = 0;
	private double _wartoscPozycjiBrutto = 0;
	private boolean _wartoscNetto = true;
	private double _liczbaTowarowSztuka = 0;
	private double _liczbaTowarowPrzelicznik = 0;
	private boolean _towarySztuka = true; 
	
	/**
	 * Keeps only the cached PozycjaPrezentacja rows whose ids the database returns for the joined
	 * where fragments, recomputes totals from that subset, refreshes the summary labels and
	 * header, and rebuilds the adapter; odswiezPozFlag re-reads whether pieces or converted
	 * quantities are shown.
	 */
	private void loadPozycje(boolean odswiezPozFlag) {
		
		try {
    		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPozycja loadPozycje 1");

			RecyclerView rv = (RecyclerView)_view.findViewById(R.id.zamowieniePozycja_RV);		
			
			Cursor cPozycje=null;

			int licz = 0; 
			try {
				licz = rv.getAdapter().getItemCount();
			}catch(Exception e) {
				
			}
          	// Row data always comes from the cache, which is loaded for this document only when
          	// empty; the query below only decides which cached rows appear.
          	ArrayList<Pozycja> pozycjeWhere = new ArrayList<Pozycja>(PozycjaPrezentacja.Instance()._pozycje);
    		if(pozycjeWhere.size() == 0) {
    			PozycjaPrezentacja.Instance().loadPozycje(_idDokumentu, 0, getActivity().getApplicationContext().getResources().getDisplayMetrics().density);
              	pozycjeWhere = new ArrayList<Pozycja>(PozycjaPrezentacja.Instance()._pozycje);
    		}
          	
          	// Each fragment is blank or starts with ' and ', so they chain. Example: producer 12
          	// alone gives blanks around ' and producentlisc = 12 '.
          	String where = " " + _pozycjaSzukajGrupaFiltrWhere +  " " + _pozycjaProducentFiltrWhere +  " " + _pozycjaPromocjaFiltrWhere + " " + _pozycjaTargetWhere;
			
			cPozycje = DataBase.Instance().getPozycje(_idDokumentu, where 
					, Wlasciwosci.Instance().getWybranyKontrahent().Promocje, Wlasciwosci.Instance().getWybranyKontrahent().ID, ZakresPozycji.TOWARY);

			ArrayList<Integer> pozycje = new ArrayList<Integer>();			
			// Only the id column is taken from the query, and the cursor is released right after
			// reading it.
			cPozycje.moveToFirst();
			while (!cPozycje.isAfterLast()) {
				pozycje.add(cPozycje.getInt(cPozycje.getColumnIndex("id")));
				cPozycje.moveToNext();
			}	
			DataBase.Instance().cursorRelease(cPozycje);

		   _liczbaPozycji = PozycjaPrezentacja.Instance()._pozycje.size();			
			_wartoscPozycjiNetto = PozycjaPrezentacja.Instance()._wartoscPozycjiNetto;
			_wartoscPozycjiBrutto = PozycjaPrezentacja.Instance()._wartoscPozycjiBrutto;
			_liczbaTowarowSztuka = PozycjaPrezentacja.Instance()._liczbaTowarowSztuka;
			_liczbaTowarowPrzelicznik = PozycjaPrezentacja.Instance()._liczbaTowarowPrzelicznik;

			Debug.Debug(Debug.DEBUG_TAG_INFO, "FPozycja loadPozycje wyszukiwanie: pozycjeWhere.size() != pozycje.size()"); 
			ArrayList<Pozycja> temp = new ArrayList<Pozycja>();
			// Walks the cache's id list so rows keep the cache order; each match fetches the
			// position at the same index in _pozycje, so _pozycjeID and _pozycje must stay
			// parallel.
			for(Integer id : PozycjaPrezentacja.Instance()._pozycjeID) {
				boolean b = pozycje.contains(id);
				if(b) {
					temp.add(PozycjaPrezentacja.Instance()._pozycje.get(PozycjaPrezentacja.Instance()._pozycjeID.indexOf(id)));
				}
			}

			// Setting the flag here means the adapter below is rebuilt on every call.
			PozycjaPrezentacja.Instance()._wymaganaPrezentacjaPozycji = true;

			_liczbaPozycji = temp.size();			
			_wartoscPozycjiNetto = 0;
		   _wartoscPozycjiBrutto = 0;
			_liczbaTowarowSztuka = 0;
		   _liczbaTowarowPrzelicznik = 0;
		
			// Products listed by uslugiTransportowe count towards the values but not towards
			// either quantity total.
			ArrayList<Integer> uslugi = DataBase.Instance().uslugiTransportowe();

			for(Pozycja pr : temp) {
				// Values include the retail parts. Example: a position with net 100 and retail net
				// 20 adds 120 to the net total.
				_wartoscPozycjiNetto += pr.wartoscNetto + pr.wartoscDetalicznaNetto;
				_wartoscPozycjiBrutto += pr.wartoscBrutto + pr.wartoscDetalicznaBrutto;
				
				if(!uslugi.contains(pr.idTowaru)) {
					try {
						// iloscSztuka is text; an unparsable value adds nothing while its
						// converted quantity still counts.
						_liczbaTowarowSztuka += Double.parseDouble(pr.iloscSztuka);
					}catch(Exception e) {
						
					}
					_liczbaTowarowPrzelicznik += pr.iloscPrzelicznik;
				}
			}
			
			((TextView)_view.findViewById(R.id.zamowieniePozycja_liczba)).setText(""+_liczbaPozycji);
   	
    		((TextView)_view.findViewById(R.id.zamowieniePozycja_wartosc)).setText(Tools.formatDecimal2(_wartoscPozycjiNetto));   
    		((TextView)_view.findViewById(R.id.zamowieniePozycja_wartoscOpis)).setText(getString(R.string.zamowieniePozycja_wartosc_netto));   
			
			((LinearLayout)_view.findViewById(R.id.zamowieniePozycja_wartosc_ll)).setOnClickListener(llwartoscListener);
			
			((LinearLayout)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarow_ll)).setOnClickListener(llliczbaTowarowListener);

			if(odswiezPozFlag) {
				// Pieces are shown when ILOSC_LISTA_TOWAROW is 0; any other value shows converted
				// quantities.
				_towarySztuka = (DL_PHKU.Get_By_Numer(PHKU.ILOSC_LISTA_TOWAROW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 0);
			}
			String l = Tools.formatDecimal2(_towarySztuka ? _liczbaTowarowSztuka: _liczbaTowarowPrzelicznik);   
			String o = getString(_towarySztuka ? R.string.zamowieniePozycja_liczba_towarow_szt : R.string.zamowieniePozycja_liczba_towarow_opzb);
  			((LinearLayout)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarow_ll)).setVisibility(View.VISIBLE);

    		((TextView)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarow)).setText(l);   
    		((TextView)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarowOpis)).setText(o);   
			
			((LinearLayout)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarow_ll)).setOnClickListener(llliczbaTowarowListener);
			
			// Header widths come from PozycjaPrezentacja fields 0 to 6; the same map is handed to
			// the adapter, so header and rows get the same column widths.
			Hashtable<Integer,Integer> widths = new Hashtable<Integer,Integer>(){       
			{   
				put(R.id.zamowieniePozycjaList_lblSymbol , new Integer(PozycjaPrezentacja.Instance().getWidthField(0)));
				put(R.id.zamowieniePozycjaList_lblCena , new Integer(PozycjaPrezentacja.Instance().getWidthField(1)));
				put(R.id.zamowieniePozycjaList_lbl_kol2 , new Integer(PozycjaPrezentacja.Instance().getWidthField(2)));
				put(R.id.zamowieniePozycjaList_lbl_kol3 , new Integer(PozycjaPrezentacja.Instance().getWidthField(3)));
				put(R.id.zamowieniePozycjaList_lbl_kol4 , new Integer(PozycjaPrezentacja.Instance().getWidthField(4)));
				put(R.id.zamowieniePozycjaList_lbl_kol5 , new Integer(PozycjaPrezentacja.Instance().getWidthField(5)));
				put(R.id.zamowieniePozycjaList_lbl_kol6 , new Integer(PozycjaPrezentacja.Instance().getWidthField(6)));
			}};
			formatujNaglowek(PozycjaPrezentacja.Instance().getHeaderFields(), widths);

    		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPozycja loadPozycje 2");

    		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPozycja loadPozycje wymagana prezentacja: " + PozycjaPrezentacja.Instance()._wymaganaPrezentacjaPozycji);
          	
    		if(PozycjaPrezentacja.Instance()._wymaganaPrezentacjaPozycji) {
	  			Dokument d = DataBase.Instance().szczegolyDokumentu(_idDokumentu, true);
    			
	  			boolean bezTrasow = false;
	  			try {
	  				bezTrasow = Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).bezUstalaniaTrasowki(); 
	  			}catch(Exception e) {
					
				}
	  			
	  			ArrayList<Handler> onClickHandlers = new ArrayList<Handler>();
	              // Row taps open editing unless the document is a VAN sale or packaging pickup
	              // with bezUstalaniaTrasowki set, and never for DOSTAWA; a null slot disables row
	              // taps. Example: a VAN sale without that flag stays editable.
	              if (!((d.rodzajAkcji == RodzajAkcji.SPRZEDAZVAN.getCode()) || (d.rodzajAkcji == RodzajAkcji.ODBIOROPAKOWAN.getCode())) || !bezTrasow) {
					  if(!(d.rodzajAkcji == RodzajAkcji.DOSTAWA.getCode())){
						  onClickHandlers.add(itemHandler);
					  }else{
						  onClickHandlers.add(null);
					  }
	              }else{
	            	  onClickHandlers.add(null);
	              }
	              // Slot 1 always holds the icon handler that opens product details.
	              onClickHandlers.add(ivHandler);

	              rv.setAdapter(new PozycjaAdapterRecyclerView(_aParent, temp,	R.layout.zamowienie_pozycja_list, onClickHandlers, widths));

	              PozycjaPrezentacja.Instance()._wymaganaPrezentacjaPozycji = false;
    		}

    		Debug.Debug(Debug.DEBUG_TAG_INFO, "FPozycja loadPozycje 3");
			
			
		} catch (SQLException ioe) {
			// Database errors are rethrown to the caller unchanged.
			throw ioe;
		}
		
	}
	
	private int _position = 0;

	/**
	 * Opens product details for the tapped row, passing that row's product id and warehouse id as
	 * extras.
	 */
	Handler ivHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, "FTowar ivHandler handleMessage");
			int position = msg.arg1;
			if (position >= 0) {
				_position = position;
				Pozycja pozycja = ((PozycjaAdapterRecyclerView)((RecyclerView)_view.findViewById(R.id.zamowieniePozycja_RV)).getAdapter()).getItem(_position);
				int towarId = pozycja.idTowaru;

				Intent intent= new Intent(_aParent.getApplicationContext(), ASzczegolyTowaruNWPB.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				intent.putExtra("idTowaru", towarId);
				intent.putExtra("idMagazynu", pozycja.idMagazynu);
				startActivity(intent);
			}

		}
	};

	
	/**
	 * Switches the product count label between pieces and converted quantities using the totals
	 * already computed, without reloading.
	 */
	private View.OnClickListener llliczbaTowarowListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			_towarySztuka = !_towarySztuka;
			if(_towarySztuka) {
		   		((TextView)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarow)).setText(Tools.formatDecimal2(_liczbaTowarowSztuka));
		   		((TextView)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarowOpis)).setText(getString(R.string.zamowieniePozycja_liczba_towarow_szt));
			}else {
		   		((TextView)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarow)).setText(Tools.formatDecimal2(_liczbaTowarowPrzelicznik));
		   		((TextView)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarowOpis)).setText(getString(R.string.zamowieniePozycja_liczba_towarow_opzb));
			}
		}
	};

	/**
	 * Switches the value label between net and gross totals already computed, without reloading.
	 */
	private View.OnClickListener llwartoscListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			_wartoscNetto = !_wartoscNetto;
			if(_wartoscNetto) {
	    		((TextView)_view.findViewById(R.id.zamowieniePozycja_wartosc)).setText(Tools.formatDecimal2(_wartoscPozycjiNetto));   
	    		((TextView)_view.findViewById(R.id.zamowieniePozycja_wartoscOpis)).setText(getString(R.string.zamowieniePozycja_wartosc_netto));   
			}else {
	    		((TextView)_view.findViewById(R.id.zamowieniePozycja_wartosc)).setText(Tools.formatDecimal2(_wartoscPozycjiBrutto));   
	    		((TextView)_view.findViewById(R.id.zamowieniePozycja_wartoscOpis)).setText(getString(R.string.zamowieniePozycja_wartosc_brutto));   
			}
		}
	};
	
	
	/**
	 * Recalculates packaging for the document under the current filters, then lists all packaging
	 * positions, sizing columns to their widest values and totalling net and gross; the product
	 * count label is hidden in this view.
	 */
	private void gridPozycjeOpakowaniaLoadData (String where) {
		try {
			where = " " + where +  " " + _pozycjaSzukajGrupaFiltrWhere +  " " + _pozycjaProducentFiltrWhere +  " " + _pozycjaPromocjaFiltrWhere + " " + _pozycjaTargetWhere;
			// The filters only affect the packaging recalculation; the read below takes every
			// packaging row with no extra condition.
			DataBase.Instance().przeliczOpakowania(_idDokumentu, 0, where);
			
			Cursor cPozycje = DataBase.Instance().getPozycje(_idDokumentu, "", "", 0, ZakresPozycji.OPAKOWANIA);
			
			int rozmiarTekstuCenaIlosc = 10;
			try {
				rozmiarTekstuCenaIlosc = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			}catch(Exception e) {				
			}
			// Same clamp as in onCreate: values 0 or below fall back to 10.
			rozmiarTekstuCenaIlosc = rozmiarTekstuCenaIlosc <= 0 ? 10 : rozmiarTekstuCenaIlosc;
			
			Paint paint = new Paint();
			paint.setTextSize(rozmiarTekstuCenaIlosc);
			
			int szerokoscPoleSym = (int) paint.measureText("Symbol");
			int szerokoscPoleKol1 = 0;
			int szerokoscPoleKol2 = 0;
			int szerokoscPoleKol3 = 0;
			int szerokoscPoleKol4 = 0;
			int szerokoscPoleKol5 = 0;
			int szerokoscPoleKol6 = 0;

			// largest absolute values per column, used to measure column widths
			double maxKol1 = 0.0;
			double maxKol2 = 0.0;
			double maxKol3 = 0.0;
			double maxKol4 = 0.0;
			double maxKol5 = 0.0;
			double maxKol6 = 0.0;
			
			_liczbaPozycji = 0;
			
			double wartoscBrutto = 0.0;
			double wartoscNetto = 0.0;

			boolean x = cPozycje.moveToFirst();
			while(x) {
				szerokoscPoleSym = Math.max(szerokoscPoleSym, (int) paint.measureText(cPozycje.getString(cPozycje.getColumnIndex("symbol"))));
				
				// Absolute values are kept, so a large negative amount widens its column as much
				// as a positive one.
				maxKol1 = Math.max(maxKol1, Math.abs(cPozycje.getDouble(cPozycje.getColumnIndex("kolumna1"))));
				maxKol2 = Math.max(maxKol2, Math.abs(cPozycje.getDouble(cPozycje.getColumnIndex("kolumna2"))));
				maxKol3 = Math.max(maxKol3, Math.abs(cPozycje.getDouble(cPozycje.getColumnIndex("kolumna3"))));
				maxKol4 = Math.max(maxKol4, Math.abs(cPozycje.getDouble(cPozycje.getColumnIndex("kolumna4"))));
				maxKol5 = Math.max(maxKol5, Math.abs(cPozycje.getDouble(cPozycje.getColumnIndex("kolumna5"))));
				maxKol6 = Math.max(maxKol6, Math.abs(cPozycje.getDouble(cPozycje.getColumnIndex("kolumna6"))));
				
				wartoscNetto += cPozycje.getDouble(cPozycje.getColumnIndex("wartoscnetto"));
				wartoscBrutto += cPozycje.getDouble(cPozycje.getColumnIndex("wartoscbrutto"));

				_liczbaPozycji++;
				x = cPozycje.moveToNext();
			}

			_wartoscPozycjiNetto = wartoscNetto;
			_wartoscPozycjiBrutto = wartoscBrutto;
			
	   		((TextView)_view.findViewById(R.id.zamowieniePozycja_liczba)).setText(""+_liczbaPozycji);   
    		((TextView)_view.findViewById(R.id.zamowieniePozycja_wartosc)).setText(Tools.formatDecimal2(wartoscNetto));   
    		((TextView)_view.findViewById(R.id.zamowieniePozycja_wartoscOpis)).setText(getString(R.string.zamowieniePozycja_wartosc_netto));   

			((LinearLayout)_view.findViewById(R.id.zamowieniePozycja_wartosc_ll)).setOnClickListener(llwartoscListener);
			((LinearLayout)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarow_ll)).setOnClickListener(llliczbaTowarowListener);

			((LinearLayout)_view.findViewById(R.id.zamowieniePozycja_liczbaTowarow_ll)).setVisibility(View.GONE);

			// Measuring the negated maximum includes the minus sign and the three-decimal format,
			// the widest text the column can show.
			szerokoscPoleKol1 = (int) paint.measureText(Tools.formatDecimal3(-maxKol1));
			szerokoscPoleKol2 = (int) paint.measureText(Tools.formatDecimal3(-maxKol2));
			szerokoscPoleKol3 = (int) paint.measureText(Tools.formatDecimal3(-maxKol3));
			szerokoscPoleKol4 = (int) paint.measureText(Tools.formatDecimal3(-maxKol4));
			szerokoscPoleKol5 = (int) paint.measureText(Tools.formatDecimal3(-maxKol5));
			szerokoscPoleKol6 = (int) paint.measureText(Tools.formatDecimal3(-maxKol6));
			
			float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
			
			int pixels = szerokoscPoleKol2;
			// Converts the measured width by screen density with rounding and adds 5 pixels of
			// padding. Example: 40 measured at density 2.0 gives (int)80.5 = 80, then 85.
			int dimenInPixel2 = (int) (pixels * scale + 0.5f);						 
			int dimenInPixels[] = {dimenInPixel2 + 5};

			pixels = szerokoscPoleKol3;
			int dimenInPixel3 = (int) (pixels * scale + 0.5f);						 
			int dimenInPixels3[] = {dimenInPixel3 + 5};

			pixels = szerokoscPoleKol4;
			int dimenInPixel4 = (int) (pixels * scale + 0.5f);						 
			int dimenInPixels4[] = {dimenInPixel4 + 5};

			pixels = szerokoscPoleKol5;
			int dimenInPixel5 = (int) (pixels * scale + 0.5f);						 
			int dimenInPixels5[] = {dimenInPixel5 + 5};

			pixels = szerokoscPoleKol6;
			int dimenInPixel6 = (int) (pixels * scale + 0.5f);						 
			int dimenInPixels6[] = {dimenInPixel6 + 5};

					// from and to are parallel arrays: each cursor column fills the view at the
					// same index.
					String[] from = new String[] {"nazwa_jm","wartoscnetto", "kolumna1",  "kolumna2",  "kolumna3",  "kolumna4",  "kolumna5",  "kolumna6",
												"symbol", "target"};
					int[] to = new int[] { R.id.zamowieniePozycjaList_lblNazwa, R.id.zamowieniePozycjaList_lblWartosc, 
							R.id.zamowieniePozycjaList_lblCena, R.id.zamowieniePozycjaList_lbl_kol2, R.id.zamowieniePozycjaList_lbl_kol3, 
							R.id.zamowieniePozycjaList_lbl_kol4, R.id.zamowieniePozycjaList_lbl_kol5, R.id.zamowieniePozycjaList_lbl_kol6,
							R.id.zamowieniePozycjaList_lblSymbol, R.id.zamowieniePozycjaList_iv_target};

				// No fields are merged in the packaging list.
				int[] laczPola = { };
				
				// inicjalizuje Format
				Hashtable<String,Format> formaty = new Hashtable<String,Format>(){       
				{   
					// Values and the first column show two decimals; columns 2 to 6 allow a third
					// decimal.
					put("wartoscnetto", new DecimalFormat("#,##0.00"));
					put("kolumna1", new DecimalFormat("#,##0.00"));
					put("kolumna2", new DecimalFormatExtender("#,##0.00#"));
					put("kolumna3", new DecimalFormatExtender("#,##0.00#"));
					put("kolumna4", new DecimalFormatExtender("#,##0.00#"));
					put("kolumna5", new DecimalFormatExtender("#,##0.00#"));
					put("kolumna6", new DecimalFormatExtender("#,##0.00#"));
				}};
				
				pixels = szerokoscPoleKol1;
				int dimenInPixel1 = (int) (pixels * scale + 0.5f);						 
				int dimenInPixels1[] = {dimenInPixel1 + 5};
	      
				final int d1 = dimenInPixels1[0]; 
				final int d2 = dimenInPixels[0]; 
				final int d3 = dimenInPixels3[0]; 
				final int d4 = dimenInPixels4[0]; 
				final int d5 = dimenInPixels5[0]; 
				final int d6 = dimenInPixels6[0]; 

				// No width is given for the symbol or name columns, so their layout widths are
				// kept.
				Hashtable<Integer,Integer> widths = new Hashtable<Integer,Integer>(){{   
					put(R.id.zamowieniePozycjaList_lblCena , new Integer(d1));
					put(R.id.zamowieniePozycjaList_lbl_kol2 , new Integer(d2));
					put(R.id.zamowieniePozycjaList_lbl_kol3 , new Integer(d3));
					put(R.id.zamowieniePozycjaList_lbl_kol4 , new Integer(d4));
					put(R.id.zamowieniePozycjaList_lbl_kol5 , new Integer(d5));
					put(R.id.zamowieniePozycjaList_lbl_kol6 , new Integer(d6));
				}};

				// The activity manages this cursor's lifecycle; the previous packaging cursor is
				// released when a new one replaces it.
				if(_cPozycjeOpak != null) {
					getActivity().stopManagingCursor(_cPozycjeOpak);
					_cPozycjeOpak.close();
				}
				_cPozycjeOpak = cPozycje;
				getActivity().startManagingCursor(cPozycje);
				try {
					// If the adapter cannot be built, the exception is swallowed and the previous
					// selectedAdapterOpak is set on the list again.
					selectedAdapterOpak = new SelectedAdapter(getActivity(), cPozycje, from, to, R.layout.zamowienie_pozycja_list, R.layout.zamowienie_pozycja_list, laczPola, formaty, null, widths);
				}catch(Exception e) {
					e.getMessage();
					e.getStackTrace().toString();
					String.valueOf(e.getCause());
				}
	      
				ListView lvOpak = ((ListView)_view.findViewById(R.id.zamowieniePozycja_listOpak));
				
				lvOpak.setAdapter(selectedAdapterOpak);

		} catch (SQLException ioe) {
			throw ioe;
		}
		
	}

	/**
	 * Applies text sizes, column widths and label texts to the header row; status maps view ids to
	 * header texts, widths maps view ids to pixel widths.
	 */
	private void formatujNaglowek(Hashtable<Integer,String> status, Hashtable<Integer,Integer> widths) {

		// Name text size falls back to 20 dip and its line limit to 1 when the settings cannot be
		// read.
		int rozmiarTekstuNazwa = 20;
		try {
			rozmiarTekstuNazwa = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		}catch(Exception e) {
			
		}

		int maxLinie = 1;
		try {
			maxLinie = DL_PHKU.Get_By_Numer(PHKU.MAX_LINES_NAZWA_TOWARU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		}catch(Exception e) {
			
		}

		try {
			TextView statusTW = (TextView)_headerLayout.findViewById(R.id.zamowieniePozycjaList_lblNazwa); 
						
			statusTW.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rozmiarTekstuNazwa);
			int x = maxLinie;
			statusTW.setMaxLines(x);
		}catch(Exception e) {
			
		}
		
		for (Integer id : widths.keySet()) {
	    	Integer w = widths.get(id);

	    	// Width 0 hides a column, a positive width sets it, and a negative width leaves the
	    	// layout width unchanged.
	    	if(w == 0) {
	    		_headerLayout.findViewById(id).setVisibility(View.GONE);
	    	}else if(w > 0) {
	    		ViewGroup.LayoutParams p = _headerLayout.findViewById(id).getLayoutParams();
	    		p.width = w;
	    		_headerLayout.findViewById(id).setLayoutParams(p);        		 
	    	}
			
		}
		
		((LinearLayout) _headerLayout.findViewById(R.id.zamowieniePozycjaList_kolor)).setVisibility(View.GONE);
		
		int rozmiarTekstu = 10;
		try {
			rozmiarTekstu = DL_PHKU.Get_By_Numer(PHKU.ROZMIAR_TEKSTU_CENA_ILOSC.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		}catch(Exception e) {
			
		}
		// Price and quantity labels use the same clamped size as the rows: 10 when the setting is
		// 0 or below.
		rozmiarTekstu = rozmiarTekstu <= 0 ? 10 : rozmiarTekstu;

		for(Integer id : status.keySet()){

        	String text = status.get(id);

    		TextView statusTW = (TextView)_headerLayout.findViewById(id); 
        	statusTW.setText(text);
			
			int rozmiar = rozmiarTekstu;

			// The value and name labels keep their own sizes; every other header label gets the
			// price and quantity size.
			if (!(id == R.id.zamowieniePozycjaList_lblWartosc || id == R.id.zamowieniePozycjaList_lblNazwa))
				statusTW.setTextSize(TypedValue.COMPLEX_UNIT_DIP, rozmiar);

		}

    	// For DOSTAWA documents and SmartB2B mode the target icon and columns 2, 4 and 5 become
    	// INVISIBLE, which keeps their space so the remaining columns do not shift.
    	if((_rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) || Wlasciwosci.Instance().czySmartB2B()) {
    		((ImageView) _headerLayout.findViewById(R.id.zamowieniePozycjaList_iv_target)).setVisibility(View.INVISIBLE);  		 
    	}		
		
    	if((_rodzajAkcji == RodzajAkcji.DOSTAWA.getCode()) || Wlasciwosci.Instance().czySmartB2B()) {
    		((LinearLayout) _headerLayout.findViewById(R.id.zamowieniePozycjaList_ll_kol2)).setVisibility(View.INVISIBLE);  		 
    		((LinearLayout) _headerLayout.findViewById(R.id.zamowieniePozycjaList_ll_kol4)).setVisibility(View.INVISIBLE);  		 
    		((LinearLayout) _headerLayout.findViewById(R.id.zamowieniePozycjaList_ll_kol5)).setVisibility(View.INVISIBLE);  		 
    	}		
	}

	/**
	 * Lists the producer tree under the parent id from the DRZEWO_PRODUCENTOW setting, 0 when
	 * missing or not a number, as a spinner adapter showing the symbol column; the activity
	 * manages the cursor.
	 */
	private SelectedAdapter loadProducent() {
		int parentId = 0;
		String parentStr = DataBase.Instance().getPHKU(PHKU.DRZEWO_PRODUCENTOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).ID);
		try {
			parentId = Integer.parseInt(parentStr);
		}catch(Exception e) {
			
		}
		
		Cursor lasiListy = DataBase.Instance().getLasLiscie(parentId, "", "PRODUCENT");

		String[] insertFieldsArray = { "symbol" };
		int[] idFieldsArray = { android.R.id.text1 };

		getActivity().startManagingCursor(lasiListy);
		SelectedAdapter producentAdapter = new SelectedAdapter(getActivity(), lasiListy, insertFieldsArray,
				idFieldsArray, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_item, new int[] { }, null);
		
		return producentAdapter;
	}

	/**
	 * Lists promotions in force for the current contractor's Promocje value, shown by symbol like
	 * the producer list, with the cursor managed by the activity.
	 */
	private SelectedAdapter loadPromocje() {
		Cursor OKO = DataBase.Instance().getObowiazujacePromocje("PROMOCJA", Wlasciwosci.Instance().getWybranyKontrahent().Promocje, "", false);

		String[] insertFieldsArray = { "symbol" };
		int[] idFieldsArray = { android.R.id.text1 };

		getActivity().startManagingCursor(OKO);
		SelectedAdapter promocjeAdapter =new SelectedAdapter(getActivity(), OKO, insertFieldsArray,
				idFieldsArray, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_item, new int[] { }, null);
		
		return promocjeAdapter;

	}
	
	/**
	 * The keyboard action shows the keyboard only while the filter panel is visible; the refresh
	 * action reloads through odswiezPozycje.
	 */
	protected class BroadcastListener extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
			Debug.Debug("FPozycja onReceive intent.getAction(): " + intent.getAction(), new String[]{ Debug.DEBUG_TAG_BONUS, Debug.DEBUG_TAG_JAREKS_TIME, Debug.DEBUG_TAG_CZAS_DODANIA_POZYCJI});
			if(intent.getAction().equals(getString(R.string.actionPozKlawiatura))) {
				if(((LinearLayout) _view.findViewById(R.id.zamowieniePozycja_LL_filtr)).getVisibility() == View.VISIBLE) {					
					pokazKlawiature();
				}
			} else if(intent.getAction().equals(getString(R.string.actionPozRefresh))) {
				odswiezPozycje();
			}
		}
	}
	
}
