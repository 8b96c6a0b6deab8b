/*
 * A fragment that lists history entries for the counterparty returned by
 * Wlasciwosci.getWybranyKontrahent(), in one of two modes. Document mode shows a filterable list
 * of DokKP objects from getHistoriaKP. Position mode shows rows from a cursor returned by
 * getHistoriaKPPozycje. A menu item switches between the modes through _pozycjeKP, and the search
 * item shows or hides the filter panel and the keyboard. Text typed into the filter reloads the
 * document list 500 ms after the last keystroke, and tapping a document opens APodgladHistoriaKP.
 */
package els.android.asent.ActivityTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import els.android.asent.Activity.APodgladHistoriaKP;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.DokKPAdapter;
import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.DokKP;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Hashtable;

public class FSzczegolyZadaniaHistoriaKP extends Fragment 
{
	/**
	 * Request code used when a document tap starts APodgladHistoriaKP for a result.
	 */
	private final int SECONDARY_ACTIVITY_REQUEST_CODE = 0;
	/**
	 * Host activity, set in onAttach. It is the context for adapters and system services, and it
	 * manages the position cursor.
	 */
	private Activity _aParent = null;
	private Menu _menu;
	MenuItem _miPozycjeKP;
	MenuItem _miSzukaj;
	private Cursor _cursorKP = null;
	private SelectedBaseAdapter _selectedAdapterKPDok;
	private SelectedAdapter _selectedAdapterKPPoz;
	private View _view;
	/**
	 * Chooses the list mode: false shows documents and honours the filter, true shows positions.
	 * The options menu toggles it, and odswiezKP, the icon setup and the text watcher all read it.
	 */
	boolean _pozycjeKP = false;

	public FSzczegolyZadaniaHistoriaKP() 
	{
	}
	
	/**
	 * Stores the task guid in the argument bundle under the key "guidZadania".
	 */
	public static FSzczegolyZadaniaHistoriaKP newInstance(String guidZadania) 
	{
		FSzczegolyZadaniaHistoriaKP fragment = new FSzczegolyZadaniaHistoriaKP();
		Bundle args = new Bundle();
		args.putString("guidZadania", guidZadania);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if(context instanceof Activity){
			this._aParent =(Activity) context;}
			else
		{
			// Fallback host lookup when the given context is not an Activity.
			this._aParent = this.getActivity();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// _view must be assigned here, because onCreateOptionsMenu later looks up the filter field
    	// through it.
    	_view = inflater.inflate(R.layout.szczegoly_zadania_historia_kp_dok, container, false);
		EditText etFiltr = (EditText) _view.findViewById(R.id.szczegoly_zadania_historia_kp_filtr);
		etFiltr.addTextChangedListener(filtrHandler);	
		
		// Loads the list for the current mode, which is documents on first creation since
		// _pozycjeKP starts false.
		odswiezKP();
		
		return _view;
	}	

	@Override
	public void onCreateOptionsMenu(Menu menu, android.view.MenuInflater inflater)
	{
		inflater.inflate(R.menu.aszczegolyzadaniahistoriakp_menu, menu);
		_menu = menu;

		// Force icons to be shown in the overflow menu
	    if(menu.getClass().getSimpleName().equals("MenuBuilder")) 
	    {
	        try 
	        {
	            Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
	            m.setAccessible(true);
	            m.invoke(menu, true);
	        } 
	        catch(NoSuchMethodException e) { }
	        catch(Exception e) 
	        {
	            throw new RuntimeException(e);
	        }
	    }
	    
		_miPozycjeKP = _menu.findItem(R.id.aszczegolyzadaniahistoriakp_miPoFakturach);
		_miSzukaj = _menu.findItem(R.id.aszczegolyzadaniahistoriakp_miSzukaj);

		// Rebuilding the menu restores the active search icon when the filter field still holds
		// text.
		EditText etFiltr = (EditText) _view.findViewById(R.id.szczegoly_zadania_historia_kp_filtr);		
		if (etFiltr.getText().toString().length() > 0)
			_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
		else	
			_miSzukaj.setIcon(R.drawable.ic_action_szukaj);

		ustawIkonyAktywnaPasywna();
	}

	/**
	 * Shows the toggle's state: the active icon and bold title in position mode, the passive icon
	 * with bold cleared in document mode.
	 */
	private void ustawIkonyAktywnaPasywna()
	{
		if (_pozycjeKP == false)
		{
			_miPozycjeKP.setIcon(R.drawable.ic_action_towary_na_stanie_pasywny);
			Tools.Instance().menuBOLDClear(_miPozycjeKP);
		}
		else 
		{
			_miPozycjeKP.setIcon(R.drawable.ic_action_towary_na_stanie_aktywny);
			Tools.Instance().menuBOLDSet(_miPozycjeKP);
		}	
	}
	
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) 	
	{
		
		if (item.getItemId() == R.id.aszczegolyzadaniahistoriakp_miHelp)
		{
			
		}
		else if (item.getItemId() == R.id.aszczegolyzadaniahistoriakp_miPoFakturach)
		{
			// The mode flips first, so the reload and the icon update both see the new value.
			_pozycjeKP = !_pozycjeKP;
			odswiezKP();
			ustawIkonyAktywnaPasywna();
		}
		else if (item.getItemId() == R.id.aszczegolyzadaniahistoriakp_miSzukaj)
		{
			// The filter panel toggles: showing it focuses the field and opens the keyboard, and
			// hiding it closes the keyboard using the decor view's window token.
			if (_view.findViewById(R.id.szczegoly_zadania_historia_kp_LL_filtr).getVisibility() == View.GONE)
			{
				_view.findViewById(R.id.szczegoly_zadania_historia_kp_LL_filtr).setVisibility(View.VISIBLE);
				pokazKlawiature();
			}
			else
			{
				_view.findViewById(R.id.szczegoly_zadania_historia_kp_LL_filtr).setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);		
				imm.hideSoftInputFromWindow(_aParent.getWindow().getDecorView().getWindowToken(), 0);				
			}
		}

		return(super.onOptionsItemSelected(item));
	}	
	
	private void odswiezKP()
	{
		if (_pozycjeKP == true)
			historiaKPPozLoadData();
		else 
			historiaKPDokLoadData();		
	}
	
	private void historiaKPDokLoadData()
	{
		// Day range for the history, read through DL_PHKU by the PHKU code and the selected
		// getWybranyHandlowiecID().
		int ileDniWstecz = DL_PHKU.Get_By_Numer(PHKU.HISTORIA_ILOSC_DNI_WSTECZ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		EditText etFiltr = (EditText) _view.findViewById(R.id.szczegoly_zadania_historia_kp_filtr);
	
		// Escape quotes, the filter text is embedded in an SQL literal
		String filtrStr = etFiltr.getText().toString().replace("'", "''");
		// Matches the text anywhere in the document number, payment description or value. For
		// example, "12" keeps any document whose number, description or value contains "12", and
		// an empty filter yields '%%', which keeps every row.
		String where = " and (dok.numer like '%" + filtrStr + "%' or poz.OpisPlatnosci like '%" + filtrStr + "%' or poz.Wartosc like '%" + filtrStr + "%') ";
		ArrayList<DokKP> historiaKP = DataBase.Instance().getHistoriaKP(Wlasciwosci.Instance().getWybranyKontrahent().ID, ileDniWstecz, where);	
		
		int[] to = {R.id.szczegZadHistoriaKPDokList_data_rok, R.id.szczegZadHistoriaKPDokList_data_miesiac, R.id.szczegZadHistoriaKPDokList_data_dzien,
				R.id.szczegZadHistoriaKPDokList_wartosc, R.id.szczegZadHistoriaKPDokList_numer, R.id.szczegZadHistoriaKPDokList_doPlatnosci,
				R.id.szczegZadHistoriaKPDokList_kontrahent};		
		
		// A fresh adapter is built on each reload and replaces the previous one. The filtering
		// happens in the query, not in the adapter.
		_selectedAdapterKPDok = new DokKPAdapter<DokKP>(_aParent, historiaKP, null, to, R.layout.szczegoly_zadania_historia_kp_dok_list, false);
		
		ListView lv = (ListView) _view.findViewById(R.id.szczegoly_zadania_historia_kp_list_dokKP);
		ListView lv2 = (ListView) _view.findViewById(R.id.szczegoly_zadania_historia_kp_list_poz);
		
		lv.setAdapter(_selectedAdapterKPDok);
		lv.setOnItemClickListener(onListItemClick);	
		lv.setVisibility(View.VISIBLE);
		// Only one of the two lists is visible at a time; the position loader does the reverse.
		lv2.setVisibility(View.GONE);
	}	

	private void historiaKPPozLoadData()
	{
		int ileDniWstecz = DL_PHKU.Get_By_Numer(PHKU.HISTORIA_ILOSC_DNI_WSTECZ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		
		// The old cursor is released from activity management before it is closed, so the activity
		// no longer handles a cursor that is already closed.
		if (_cursorKP != null)
		{
			_aParent.stopManagingCursor(_cursorKP);
			_cursorKP.close();
		}
		// No filter text is passed here, so position mode always shows the unfiltered rows for the
		// day range.
		_cursorKP = DataBase.Instance().getHistoriaKPPozycje(Wlasciwosci.Instance().getWybranyKontrahent().ID, ileDniWstecz, 0);
		
		// Column names pair with the view ids by index, so "numerkp" fills the _numer view and
		// "numerdok" fills _doPlatnosci.
		String[] from = { "datarok", "datamiesiac", "datadzien", "numerkp", "numerdok", "wartosc", "symbol" };
		int[] to = {R.id.szczegZadHistoriaKPList_data_rok, R.id.szczegZadHistoriaKPList_data_miesiac, R.id.szczegZadHistoriaKPList_data_dzien,
				R.id.szczegZadHistoriaKPList_numer, R.id.szczegZadHistoriaKPList_doPlatnosci, R.id.szczegZadHistoriaKPList_wartosc,
				R.id.szczegZadHistoriaKPList_kontrahent};
		
		
		int[] ukryjLPCell = {};

		// Formats the "wartosc" column with two decimals, so 12.5 is shown as 12.50 with the
		// default locale's separator.
		Hashtable<String, Format> mapConv0 = new Hashtable<String, Format>()
			{{put("wartosc", new DecimalFormat("#0.00"));}};
		
		// Hands the cursor's lifecycle to the activity. Each toggle into position mode closes
		// the previous cursor and opens another.
		_aParent.startManagingCursor(_cursorKP);
		_selectedAdapterKPPoz = new SelectedAdapter(_aParent.getApplicationContext(), _cursorKP, from, to, R.layout.szczegoly_zadania_historia_kp_poz_list, R.layout.szczegoly_zadania_historia_kp_poz_list, ukryjLPCell, mapConv0);
		
		ListView listDokKP = (ListView) _view.findViewById(R.id.szczegoly_zadania_historia_kp_list_dokKP);	
		ListView listPoz = (ListView) _view.findViewById(R.id.szczegoly_zadania_historia_kp_list_poz);	
		listPoz.setAdapter(_selectedAdapterKPPoz);	
		listDokKP.setVisibility(View.GONE);
		listPoz.setVisibility(View.VISIBLE);
	}		
	
	private AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener()	
	{
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> id, View v, int position, long idl)		
		{
			// Only the document list gets this listener, so each item is a DokKP from
			// DokKPAdapter.
			DokKP item = (DokKP) id.getItemAtPosition(position);	
			// Marks the tapped row as selected in the adapter before the preview opens.
			if (_selectedAdapterKPDok != null) _selectedAdapterKPDok.setSelectedPosition(position);
			

			Intent aPodgladHistoriaKP = new Intent(_aParent.getApplicationContext(), APodgladHistoriaKP.class);
			aPodgladHistoriaKP.putExtra("idDokKP", item.id);
			aPodgladHistoriaKP.putExtra("numerDokKP", item.numer);
			// The preview receives the document id and number plus the current counterparty id.
			aPodgladHistoriaKP.putExtra("idKontrahenta", Wlasciwosci.Instance().getWybranyKontrahent().ID);
			startActivityForResult(aPodgladHistoriaKP, SECONDARY_ACTIVITY_REQUEST_CODE);
			
		}
	};	

	// Reloads the document list after a short pause in typing
	TextWatcher filtrHandler = new TextWatcher() 
	{
		int czasZwloki = 500;
		Handler handlerTimer = new Handler();
		
		public void afterTextChanged(Editable s) 
		{
			// _miSzukaj stays null until onCreateOptionsMenu runs, so a text change before the
			// menu exists would fail here; the catch ignores that.
			try
			{
				if (s.toString().length() > 0)
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
				else	
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj);
			} catch (Exception e){}
	
			// Only document mode reloads, because the position list does not use the filter.
			if (_pozycjeKP == false)
				handlerTimer.postDelayed(refreshTask, czasZwloki);	
	     }
		Runnable refreshTask = new Runnable() 
		{
			public void run() 
			{
				 historiaKPDokLoadData();
			}
		};
	   public void  beforeTextChanged(CharSequence s, int start, int count, int after) 
	   {
	   }
	
	   public void  onTextChanged(CharSequence s, int start, int before, int count) 
	   {	
		   // Cancels the pending reload on each change, and afterTextChanged posts a new one.
		   // Typing "a", "b" and "c" 100 ms apart therefore runs a single reload about 500 ms
		   // after the "c".
		   handlerTimer.removeCallbacks(refreshTask);
	   }
	};	
		

	private void pokazKlawiature()
	{
		final EditText etFiltr = (EditText) _view.findViewById(R.id.szczegoly_zadania_historia_kp_filtr);		
		etFiltr.selectAll();
		etFiltr.requestFocus();

		// The keyboard request is posted 200 ms after the field asks for focus, rather than made
		// immediately.
		etFiltr.postDelayed(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		        InputMethodManager imm = (InputMethodManager)_aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(etFiltr, 0);
		    }
		}, 200);
	}	
	
}
