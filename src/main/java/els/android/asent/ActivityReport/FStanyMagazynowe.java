/*
 * Shows a searchable list of goods and their stock levels for one warehouse, filtered by producer,
 * assortment, promotion and free text, and lets the user print the list or queue selected rows for
 * an email report. Menu callbacks and dialog results set filter fields plus a "changed" flag for
 * each filter, then call pokazStany, which rebuilds the list only if some flag is set and clears
 * all flags afterwards. loadTowary builds the cursor-backed adapter and fills the summary tiles.
 * The text filter is debounced through handlerTimer before it reaches pokazStany. Printing hands a
 * string to FPrint.PrintThread, whose progress codes come back through threadHandler.
 */
package els.android.asent.ActivityReport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.ABase.FPrint;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.ASzczegolyTowaruNWPB;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.MultiselectStanMagazynowyAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutEmailOferta;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.TransformataXML;
import els.android.asent.Helper.PHTransformata;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.StanMagazynowy;
import els.android.asent.Helper.StanMagazynowyLista;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Built with newInstance(). onCreateOptionsMenu must run before any menu or dialog path, because
 * it assigns the menu item fields and the dictionary lists that the handlers dereference.
 */
public class FStanyMagazynowe extends FPrint
{
	// Aktywność, która wywołała Activity
	private Activity _aParent = null;

	// filtr
	private String _towarFiltr = "";
	/**
	 * SQL fragment for the free-text filter, either "" or one " and (...) " clause built in
	 * odswiez; it is appended to the other fragments in pokazStany.
	 */
	private String _towarFiltrWhere = "";
	/**
	 * Each *Zmieniono flag marks a filter whose value changed since the last reload. pokazStany
	 * clears them all after rebuilding the list and skips the reload when all of them are false.
	 */
	private boolean _towarFiltrZmieniono = false;

	// magazyn
	private int _idWybranegoMagazynu;
	/**
	 * Starts true so the first pokazStany call from onCreateOptionsMenu builds the list even when
	 * no other filter has changed.
	 */
	private boolean _idWybranegoMagazynuZmieniono = true;

	// producent
	private int _idWybranegoProducenta;
	private boolean _idWybranegoProducentaZmieniono = false;
	/**
	 * A single space means no producer filter; checks compare trimmed values, so " " counts as
	 * empty.
	 */
	private String _towarProducentFiltrWhere = " ";

	// asortyment
	private int _idWybranegoAsortymentu;
	/**
	 * Same scheme as the producer filter: the id arrives from the selection dialog and -1 clears
	 * the fragment.
	 */
	private boolean _idWybranegoAsortymentuZmieniono = false;
	private String _towarAsortymentFiltrWhere = " ";

	// promocja
	private int _idWybranejPromocji;
	/**
	 * Promotion ids above -1 select from PHPromocjaTowar, ids below -1 select from phpbkryterium
	 * by their negated value, and -1 clears the filter.
	 */
	private boolean _idWybranejPromocjiZmieniono = false;
	private String _towarPromocjaFiltrWhere = " ";

	// filtr - wszystkie/stan
	private boolean _towaryWszystkie = true;

	/**
	 * Menu item fields are only assigned in onCreateOptionsMenu. The dialog handler and
	 * ustawIkonyAktywnaPasywna use them without null checks.
	 */
	private MenuItem _miTowaryWszystkie;
	private MenuItem _miTowaryNaStanie;
	private MenuItem _miTowaryMagazyn;
	private MenuItem _miTowaryProducent;
	private MenuItem _miTowaryAsortyment;
    private MenuItem _miTowaryPromocja;

    /**
     * _miMultiselect serves as both the entry into selection mode and, once in it, the send
     * action. _miMultiselectSelected enters selection mode with the marker list described at
     * loadTowary.
     */
    private MenuItem _miMultiselect;
    private MenuItem _miMultiselectSelected;

    /**
     * Used by filtrHandler to switch the search icon; it stays null until the menu is built, so
     * that handler wraps its use in try.
     */
    MenuItem _miSzukaj;

	private Menu _menu;

	/**
	 * Dictionary lists loaded once per menu build. The selection dialogs show them, and the
	 * handler matches a chosen id against them to retitle the menu item.
	 */
	private ArrayList<Slownik> _magazynItems = new ArrayList<Slownik>();
    private ArrayList<Slownik> _producentItems = new ArrayList<Slownik>();
	private ArrayList<Slownik> _asortymentItems = new ArrayList<Slownik>();
    private ArrayList<Slownik> _promocjaItems = new ArrayList<Slownik>();

	/**
	 * Root of the inflated layout, set in onCreateView. All findViewById calls in this class go
	 * through it.
	 */
	private View _view;

	// kursor listy towarów podpięty do bieżącego adaptera
	private Cursor _curTowary = null;

	// lista sztuk/przeliczników
	boolean _towarySztuka = true;	// liczba_towarow_szt = true/liczba_towarow_przelicznik = false
	/**
	 * Totals from the last summed load, kept so llliczbaTowarowListener can switch units without
	 * querying again.
	 */
	private double _liczbaSztuki = 0D;
	private double _liczbaPrzelicznik = 0D;

	/**
	 * Once above 0 it never returns to 0 here, because the send path finishes the activity
	 * instead. Value 2 lasts for one loadTowary call, which turns it into 1.
	 */
	private int _multiselect = 0;	// 0 - nie widzimy, 1 - odczekujemy, 2 - odczekujemy, lista wybranych startuje od markera
	/**
	 * Forces a reload when selection mode is switched on, so the adapter is rebuilt with check
	 * handlers.
	 */
	private boolean _multiselectZmieniono = false;

	/**
	 * Receives results from the selection and email dialogs. msg.what names the dialog, arg1 the
	 * button pressed, and arg2 the chosen dictionary id. Results other than BTN_YES are ignored.
	 */
	private Handler dialogMsgHandler2 = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d " , msg.what, msg.arg1, msg.arg2));

        	// wybor Magazynu na liscie
           	if (msg.what == DialogMessage.STANMAGAZYNOWY_MAGAZYN.getCode())
           	{
           		// Unlike the other filters, the warehouse id is always stored and the change flag
           		// is set only when the id differs. Picking the same warehouse again therefore
           		// makes pokazStany a no-op.
           		if(msg.arg1 == DialogResult.BTN_YES.getCode())
           		{
           			if (_idWybranegoMagazynu != msg.arg2)
           				_idWybranegoMagazynuZmieniono = true;

           			_idWybranegoMagazynu = msg.arg2;

           			// Every entry whose id matches sets the title, so with duplicate ids the last
           			// match wins. With no match, the previous title stays.
           			for (Slownik sl : _magazynItems)
           			{
           				if (sl.getID() == _idWybranegoMagazynu)
           					_miTowaryMagazyn.setTitle(sl.getSymbol());
           			}

           			ustawIkonyAktywnaPasywna();

           			// The warehouse id goes through its own parameter, not a where fragment.
           			pokazStany(_idWybranegoMagazynu, _towarFiltrWhere, _towarProducentFiltrWhere, _towarAsortymentFiltrWhere, _towarPromocjaFiltrWhere);
            	}
           	}
           	// wybor PRODUCENTA na liscie
           	else if (msg.what == DialogMessage.STANMAGAZYNOWY_PRODUCENT.getCode())
           	{
           		if(msg.arg1 == DialogResult.BTN_YES.getCode())
           		{
           			_idWybranegoProducenta = msg.arg2;

           			// -1 clears the filter. The flag is raised only if a non-blank fragment
           			// existed before, so clearing an already empty filter causes no reload.
           			if (_idWybranegoProducenta == -1)
           			{
           				if (!_towarProducentFiltrWhere.trim().equals(""))
           					_idWybranegoProducentaZmieniono = true;

           				_towarProducentFiltrWhere = " ";
           			}
           			else
           			{
	               		// Example: id 12 gives " and producentlisc = 12 ". Compared trimmed
	               		// against the old fragment, choosing 12 twice raises the flag only the
	               		// first time.
	               		String temp = " and producentlisc = " + _idWybranegoProducenta + " ";

	               		if (!_towarProducentFiltrWhere.trim().equals(temp.trim()))
               				_idWybranegoProducentaZmieniono = true;

	               		_towarProducentFiltrWhere = temp;
           			}
           			for (Slownik sl : _producentItems)
           			{
           				if (sl.getID() == _idWybranegoProducenta)
           					_miTowaryProducent.setTitle(sl.getSymbol());
           			}

           			ustawIkonyAktywnaPasywna();

           			pokazStany(_idWybranegoMagazynu, _towarFiltrWhere, _towarProducentFiltrWhere, _towarAsortymentFiltrWhere, _towarPromocjaFiltrWhere);
           		}
           	}
           	// wybor ASORTYMENTU na liscie
           	else if (msg.what == DialogMessage.STANMAGAZYNOWY_ASORTYMENT.getCode())
           	{
           		if(msg.arg1 == DialogResult.BTN_YES.getCode())
           		{
           			// Same flow as the producer branch, with column asortymentlisc.
           			_idWybranegoAsortymentu = msg.arg2;

           			if (_idWybranegoAsortymentu == -1)
           			{
           				if (!_towarAsortymentFiltrWhere.trim().equals(""))
           					_idWybranegoAsortymentuZmieniono = true;

           				_towarAsortymentFiltrWhere = " ";
           			}
           			else
           			{
	               		String temp = " and asortymentlisc = " + _idWybranegoAsortymentu + " ";

	               		if (!_towarAsortymentFiltrWhere.trim().equals(temp.trim()))
               				_idWybranegoAsortymentuZmieniono = true;

	               		_towarAsortymentFiltrWhere = temp;
           			}

           			for (Slownik sl : _asortymentItems)
           			{
           				if (sl.getID() == _idWybranegoAsortymentu)
           					_miTowaryAsortyment.setTitle(sl.getSymbol());
           			}

           			ustawIkonyAktywnaPasywna();

           			pokazStany(_idWybranegoMagazynu, _towarFiltrWhere, _towarProducentFiltrWhere, _towarAsortymentFiltrWhere, _towarPromocjaFiltrWhere);
           		}
           	}
            // wybor PROMOCJA na liscie
            else if (msg.what == DialogMessage.STANMAGAZYNOWY_PROMOCJA.getCode())
            {
                if(msg.arg1 == DialogResult.BTN_YES.getCode())
                {
                    _idWybranejPromocji = msg.arg2;

                    // A positive or zero id is a promotion; any other id other than -1 is a
                    // criterion id stored negated.
                    if (_idWybranejPromocji == -1)
                    {
                        if (!_towarPromocjaFiltrWhere.trim().equals(""))
                            _idWybranejPromocjiZmieniono = true;

                        _towarPromocjaFiltrWhere = " ";
                    }
                    else
                    {
                        String temp;
                        // Example: id -5 gives "idkol = -1*-5", which SQL evaluates to criterion
                        // 5, while id 7 gives "IDPromocji = 7".
                        if (_idWybranejPromocji > -1)
                            temp = " and t.id in ( select IDTowaru from PHPromocjaTowar where IDPromocji = " + _idWybranejPromocji + " ) ";
                        else
                            temp = " and t.id in ( select idtowaru from phpbkryterium where idkol = -1*" + _idWybranejPromocji + " ) ";
                        if (!_towarPromocjaFiltrWhere.trim().equals(temp.trim()))
                            _idWybranejPromocjiZmieniono = true;

                        _towarPromocjaFiltrWhere = temp;
                    }

                    for (Slownik sl : _promocjaItems)
                    {
                        if (sl.getID() == _idWybranejPromocji)
                            _miTowaryPromocja.setTitle(sl.getSymbol());
                    }

                    ustawIkonyAktywnaPasywna();

                    pokazStany(_idWybranegoMagazynu, _towarFiltrWhere, _towarProducentFiltrWhere, _towarAsortymentFiltrWhere, _towarPromocjaFiltrWhere);
                }
            }
           	// wysylka stanow na EMAIL
           	else if (msg.what == DialogMessage.STANMAGAZYNOWY_EMAIL.getCode())
           	{
           		if(msg.arg1 == DialogResult.BTN_YES.getCode())
				{
					// The email dialog returns its text under the INPUT key and the own-address
					// checkbox under EMAIL_CHECK_WLASNY.
					Bundle b = msg.getData();

					String temp = b.getString(DialogResult.INPUT.toString());

					Boolean check = Boolean.valueOf(b.getBoolean(DialogResult.EMAIL_CHECK_WLASNY.toString()));

					// When checked, the salesperson's address is appended with ";" as the
					// separator, or used alone when the input is empty. Example: "a@x" becomes
					// "a@x;" plus that address. Any exception leaves temp as typed.
					if (check)
					{
						try
						{
							if (temp.length() > 0)
								temp += ";" + Wlasciwosci.Instance().getWybranyHandlowiec(null).Email;
							else
								temp = Wlasciwosci.Instance().getWybranyHandlowiec(null).Email;
						}
						catch (Exception e) { }
					}

					ListView lv = (ListView) _view.findViewById(R.id.stany_magazynowe_list);
					ArrayList<String> ids = null;
					try
					{
						// The cast fails, and the exception is swallowed, when the list has no
						// adapter of this type; ids then stays null and nothing is stored.
						ids = ((MultiselectStanMagazynowyAdapter) lv.getAdapter()).getWybrani();
					}
					catch (Exception e) {}

					// The report is queued through dodajRaportStanow only when at least one row is
					// selected, but the screen closes in either case.
					if (ids != null && ids.size() > 0)
						DataBase.Instance().dodajRaportStanow(ids, temp);

					zakoncz();
				}
           	}
        }
    };

    /**
     * Relays printing codes from FPrint.PrintThread to mLooperThread's handler, forwarding most of
     * them unchanged. 10000 and 10004 get special handling.
     */
    private Handler threadHandler = new Handler()
    {
    	@Override
        public void handleMessage(Message msg)
        {
    		switch (msg.what)
    		{
    			case 10000:
    			{
    		    	// For 10000, the print transformation for _guidWydruku is looked up. With a
    		    	// non-blank CSS, 10000 is passed on at once. Otherwise 10004 is posted back
    		    	// here after the configured delay, and 10004 then forwards 10003.
    		    	PHTransformata t = Wlasciwosci.Instance().getWydrukXSLT(_guidWydruku);

    				if (t != null && t.CSS != null && t.CSS.trim().length() > 0)
    					mLooperThread.threadHandler.sendEmptyMessage(msg.what);
    				else
    					// generuj wydruk po czasie
    					threadHandler.sendEmptyMessageDelayed(10004, Wlasciwosci.Instance().getPotwierdzenieWydrukuOpoznienie());
    				break;
    			}
    			case 10001:
    			{
    				mLooperThread.threadHandler.sendEmptyMessage(msg.what);
    				break;
    			}
    			case 10002:
    			{
		    		mLooperThread.threadHandler.sendEmptyMessage(msg.what);
		    		break;
    			}
    			case 10003:
    			{
    				mLooperThread.threadHandler.sendEmptyMessage(msg.what);
    				break;
    			}
    			case 10004:
    			{
    	    		mLooperThread.threadHandler.sendEmptyMessage(10003);
    				break;
    			}
    			case 10005:
    			{
		    		mLooperThread.threadHandler.sendEmptyMessage(msg.what);
		    		break;
    			}
    		}
        }
    };

 	/**
 	 * Keeps the hosting activity in _aParent. Later code uses it for dialogs, the keyboard, the
 	 * title and finishing, so nothing may run before attach.
 	 */
 	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);

		if (activity instanceof Activity)
			_aParent = (Activity) activity;
		else
			_aParent = getActivity();
	}

	/**
	 * No arguments are stored; all state is built in onCreate and onCreateOptionsMenu.
	 */
	public static FStanyMagazynowe newInstance()
	{
		FStanyMagazynowe f = new FStanyMagazynowe();

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Required so onCreateOptionsMenu is called, and that callback performs the first load of
		// the list.
		setHasOptionsMenu(true);


		// domyslna liczba towarow - sztuki/przelicznik
		try
		{
			// Setting value 0 selects piece totals, any other value selects converted totals. If
			// the lookup throws, the field keeps its default true.
			_towarySztuka = DL_PHKU.Get_By_Numer(PHKU.ILOSC_LISTA_TOWAROW.getCode(),
							Wlasciwosci.Instance().getWybranyHandlowiecID(),
							Integer.class) == 0 ? true : false;
		}
		catch (Exception e) { }
	}

	/**
	 * Inflates the menu, loads all four dictionary lists and runs the first pokazStany. The list
	 * therefore appears only once the menu is created, and the lists are reloaded each time the
	 * menu is rebuilt.
	 */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
		inflater.inflate(R.menu.astanymagazynowe_menu, menu);
		_menu = menu;

		// The print item is visible only when the selected salesperson supports printers.
		_menu.findItem(R.id.astanymagazynowe_miDrukuj).setVisible((Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).obslugaDrukarek()));

		_miSzukaj = _menu.findItem(R.id.astanymagazynowe_miSzukaj);

		_miMultiselect = _menu.findItem(R.id.astanymagazynowe_miMultiselect);
		_miMultiselectSelected = _menu.findItem(R.id.astanymagazynowe_miMultiselectSelected);

		// domysla wartosc dla opcji wysylki raportu stanow
		boolean flag = false;
		try
		{
			// Both multiselect items are shown only when the report-sending setting is above 0. A
			// failed lookup leaves them hidden.
			flag = DL_PHKU.Get_By_Numer(PHKU.WYSYLKA_RAPORTU_STANOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0 ? true : false;
		}
		catch (Exception e)	{ }

		_miMultiselect.setVisible(flag);
		_miMultiselectSelected.setVisible(flag);


		_miTowaryWszystkie = _menu.findItem(R.id.astanymagazynowe_miWszystkie);
		_miTowaryNaStanie = _menu.findItem(R.id.astanymagazynowe_miNaStanie);
		_miTowaryMagazyn = _menu.findItem(R.id.astanymagazynowe_miMagazyn);
		_miTowaryProducent = _menu.findItem(R.id.astanymagazynowe_miProducent);
		_miTowaryAsortyment = _menu.findItem(R.id.astanymagazynowe_miAsortyment);
        _miTowaryPromocja = _menu.findItem(R.id.astanymagazynowe_miPromocja);

        // Each call replaces the previous lists. The selection dialogs and the title lookup in the
        // handler both read these fields.
        _magazynItems = loadMagazyn();
        _producentItems = loadProducent();
		_asortymentItems = loadAsortyment();
        _promocjaItems = loadPromocje();

        // The first warehouse becomes the selected one, and its flag is set so the following
        // pokazStany reloads. With no warehouses the id stays at its previous value, 0 on first
        // creation.
        if (_magazynItems.size() > 0)
		{
			_miTowaryMagazyn.setVisible(true);
			_miTowaryMagazyn.setTitle(_magazynItems.get(0).getSymbol());
			_idWybranegoMagazynu = _magazynItems.get(0).getID();
			_idWybranegoMagazynuZmieniono = true;
		}
		else
			_miTowaryMagazyn.setVisible(false);

        // For producer, assortment and promotion only the title shows the first entry. Their ids
        // and where fragments are left as they are, so no filter applies until the user picks one.
        if (_producentItems.size() > 0)
        {
            _miTowaryProducent.setVisible(true);
            _miTowaryProducent.setTitle(_producentItems.get(0).getSymbol());
        }
        else
            _miTowaryProducent.setVisible(false);

		if (_asortymentItems.size() > 0)
		{
			_miTowaryAsortyment.setVisible(true);
			_miTowaryAsortyment.setTitle(_asortymentItems.get(0).getSymbol());
		}
		else
			_miTowaryAsortyment.setVisible(false);

        if (_promocjaItems.size() > 0)
        {
            _miTowaryPromocja.setVisible(true);
            _miTowaryPromocja.setTitle(_promocjaItems.get(0).getSymbol());
        }
        else
            _miTowaryPromocja.setVisible(false);

		// Must follow the menu item lookups above, since it sets icons on those items.
		ustawIkonyAktywnaPasywna();

		// Warehouse, text and multiselect flags decide here whether this actually reloads.
		pokazStany(_idWybranegoMagazynu, _towarFiltrWhere, _towarProducentFiltrWhere, _towarAsortymentFiltrWhere, _towarPromocjaFiltrWhere);
    }

	/**
	 * Marks exactly one of the two "all goods" / "in stock" items as active, with an active icon
	 * and bold title, based on _towaryWszystkie.
	 */
	private void ustawIkonyAktywnaPasywna()
	{
		if (_towaryWszystkie)
		{
			_miTowaryWszystkie.setIcon(R.drawable.ic_action_towary_wszystkie_aktywny);
			Tools.Instance().menuBOLDSet(_miTowaryWszystkie);

			_miTowaryNaStanie.setIcon(R.drawable.ic_action_towary_na_stanie_pasywny);
			Tools.Instance().menuBOLDClear(_miTowaryNaStanie);
		}
		else
		{
			_miTowaryWszystkie.setIcon(R.drawable.ic_action_towary_wszystkie_pasywny);
			Tools.Instance().menuBOLDClear(_miTowaryWszystkie);

			_miTowaryNaStanie.setIcon(R.drawable.ic_action_towary_na_stanie_aktywny);
			Tools.Instance().menuBOLDSet(_miTowaryNaStanie);
		}
	}

	/**
	 * The home item calls zakoncz but still falls through the chain below and reaches super. Every
	 * branch ends by returning the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
			zakoncz();

		if (item.getItemId() == R.id.astanymagazynowe_miOverflow)
		{
			// menu rozwijane - bez akcji
		}
		else if (item.getItemId() == R.id.astanymagazynowe_miSzukaj)
		{
			// Toggles the filter row. Showing it focuses the text field and forces the soft
			// keyboard open; hiding it also hides the keyboard.
			if (_view.findViewById(R.id.stany_magazynowe_LL_filtr).getVisibility() == View.GONE)
			{
				_view.findViewById(R.id.stany_magazynowe_LL_filtr).setVisibility(View.VISIBLE);
				((EditText) _view.findViewById(R.id.stany_magazynowe_filtr)).requestFocus();

				InputMethodManager imm = (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(_aParent.getWindow().getDecorView().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			}
			else
			{
				_view.findViewById(R.id.stany_magazynowe_LL_filtr).setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_aParent.getWindow().getDecorView().getWindowToken(), 0);
			}
		}
		else if (item.getItemId() == R.id.astanymagazynowe_miMultiselectSelected)
		{
			// pokazanie opcji do selekcji wyslania
			if (_multiselect == 0)
			{
				// Value 2 makes the next loadTowary start the adapter with the marker list, and
				// this item hides itself so it cannot be pressed again.
				_multiselect = 2;	// odczekanie
				_multiselectZmieniono = true;
				_miMultiselect.setTitle(R.string.stanyMagazynowe_miMultiselectWyslijOpis);

				// Only the send item remains; its title now describes sending.
				_miMultiselectSelected.setVisible(false);

				pokazStany(_idWybranegoMagazynu, _towarFiltrWhere, _towarProducentFiltrWhere, _towarAsortymentFiltrWhere, _towarPromocjaFiltrWhere);
			}
		}
		else if (item.getItemId() == R.id.astanymagazynowe_miMultiselect)
		{
			// pokazanie opcji do selekcji wyslania
			if (_multiselect == 0)
			{
				// Value 1 turns on check boxes without the marker, keeping whatever selections the
				// current adapter reports.
				_multiselect = 1;	// odczekanie
				_multiselectZmieniono = true;
				_miMultiselect.setTitle(R.string.stanyMagazynowe_miMultiselectWyslijOpis);

				pokazStany(_idWybranegoMagazynu, _towarFiltrWhere, _towarProducentFiltrWhere, _towarAsortymentFiltrWhere, _towarPromocjaFiltrWhere);
			}
			// wysylka EMAIL
			else
			{
				// Second press of the multiselect item: the selected ids from the adapter decide
				// between the email dialog and a warning.
				ListView lv = (ListView) _view.findViewById(R.id.stany_magazynowe_list);
				ArrayList<String> ids = null;
				try
				{
					ids = ((MultiselectStanMagazynowyAdapter) lv.getAdapter()).getWybrani();
				}
				catch (Exception e) {}

				// Stays true when the adapter cast failed or nothing is selected; in that case
				// only the warning dialog is shown.
				boolean komunikat = true;

				if (ids != null && ids.size() > 0)
				{
					komunikat = false;

					// The dialog reports back to dialogMsgHandler2 with STANMAGAZYNOWY_EMAIL,
					// where the address is completed and the report is stored.
					FragmentManager fm = getFragmentManager();
					DialogLayoutEmailOferta.newInstance(
							getResources().getString(R.string.stanMagazynowy_email),
							dialogMsgHandler2,
							true,
							true,
							false,
							DialogMessage.STANMAGAZYNOWY_EMAIL,
							0,
							"").show(fm, DialogMessage.STANMAGAZYNOWY_EMAIL.toString());
				}

				if (komunikat)
				{
					FragmentManager fm = getFragmentManager();
					DialogLayoutSimple.newInstance(
							getResources().getString(R.string.dialogLayoutUwaga),
							dialogMsgHandler2,
							getResources().getString(R.string.stanMagazynowy_komunikat_email),
							true,
							false,
							false,
							DialogMessage.NONE).show(fm, DialogMessage.NONE.toString());
				}
			}
		}
		else if (item.getItemId() == R.id.astanymagazynowe_miWszystkie)
		{
			// Setting _towarFiltrZmieniono here reuses the text filter flag to force a reload,
			// since "all" versus "in stock" has no flag of its own.
			_towaryWszystkie = true;
			ustawIkonyAktywnaPasywna();
			_towarFiltrZmieniono = true;

			pokazStany(_idWybranegoMagazynu, _towarFiltrWhere, _towarProducentFiltrWhere, _towarAsortymentFiltrWhere, _towarPromocjaFiltrWhere);
		}
		else if (item.getItemId() == R.id.astanymagazynowe_miNaStanie)
		{
			_towaryWszystkie = false;
			ustawIkonyAktywnaPasywna();
			_towarFiltrZmieniono = true;

			pokazStany(_idWybranegoMagazynu, _towarFiltrWhere, _towarProducentFiltrWhere, _towarAsortymentFiltrWhere, _towarPromocjaFiltrWhere);
		}
		else if (item.getItemId() == R.id.astanymagazynowe_miMagazyn)
		{
			// Each selection dialog lists its Slownik items and replies to dialogMsgHandler2 with
			// the matching message code; the chosen id comes back in arg2.
			ArrayAdapter<Slownik> ad = new ArrayAdapter<Slownik>(_aParent, R.layout.alert_list_item, android.R.id.text1, _magazynItems);
			FragmentManager fm = this.getFragmentManager();
			DialogLayoutList.newInstance(
					getResources().getString(R.string.dialogLayoutWybierz),
					dialogMsgHandler2,
					"",
					ad,
					DialogMessage.STANMAGAZYNOWY_MAGAZYN).show(fm, DialogMessage.STANMAGAZYNOWY_MAGAZYN.toString());
		}
		else if (item.getItemId() == R.id.astanymagazynowe_miProducent)
		{
			ArrayAdapter<Slownik> ad = new ArrayAdapter<Slownik>(_aParent, R.layout.alert_list_item, android.R.id.text1, _producentItems);
			FragmentManager fm = this.getFragmentManager();
			DialogLayoutList.newInstance(
					getResources().getString(R.string.dialogLayoutWybierz),
					dialogMsgHandler2,
					"",
					ad,
					DialogMessage.STANMAGAZYNOWY_PRODUCENT).show(fm, DialogMessage.STANMAGAZYNOWY_PRODUCENT.toString());
		}
		else if (item.getItemId() == R.id.astanymagazynowe_miAsortyment)
		{
			ArrayAdapter<Slownik> ad = new ArrayAdapter<Slownik>(_aParent, R.layout.alert_list_item, android.R.id.text1, _asortymentItems);
			FragmentManager fm = this.getFragmentManager();
			DialogLayoutList.newInstance(
					getResources().getString(R.string.dialogLayoutWybierz),
					dialogMsgHandler2,
					"",
					ad,
					DialogMessage.STANMAGAZYNOWY_ASORTYMENT).show(fm, DialogMessage.STANMAGAZYNOWY_ASORTYMENT.toString());
		}
        else if (item.getItemId() == R.id.astanymagazynowe_miPromocja)
        {
            ArrayAdapter<Slownik> ad = new ArrayAdapter<Slownik>(_aParent, R.layout.alert_list_item, android.R.id.text1, _promocjaItems);
            FragmentManager fm = this.getFragmentManager();
            DialogLayoutList.newInstance(
                    getResources().getString(R.string.dialogLayoutWybierz),
                    dialogMsgHandler2,
                    "",
                    ad,
                    DialogMessage.STANMAGAZYNOWY_PROMOCJA).show(fm, DialogMessage.STANMAGAZYNOWY_PROMOCJA.toString());
        }
		else if (item.getItemId() == R.id.astanymagazynowe_miDrukuj)
		{
			// Walks every row currently in the list, so the printout follows all active filters.
			// Rows with stock of 0 or less are left out.
			ArrayList<StanMagazynowy> stanyDrukowane = new ArrayList<StanMagazynowy>();

			// dane przekazywane do wydruku
			for (int i = 0; i < ((ListView) _view.findViewById(R.id.stany_magazynowe_list)).getAdapter().getCount(); i++)
			{
				// Rows are read as cursor positions; the columns must exist in the query behind
				// the adapter.
				Cursor cur = (Cursor) ((ListView) _view.findViewById(R.id.stany_magazynowe_list)).getItemAtPosition(i);

				String symbol = cur.getString(cur.getColumnIndex("symbol"));
				String nazwa = cur.getString(cur.getColumnIndex("nazwa"));
				double cenaNetto = cur.getDouble(cur.getColumnIndex("cenanetto"));
				double stan = cur.getDouble(cur.getColumnIndex("stan"));

				// pokazuj tylko na stanie
				if (stan > 0D)
				{
					// id is fixed to 0 for printed rows; only symbol, name, net price and stock
					// are copied.
					StanMagazynowy sm = new StanMagazynowy();
					sm.id = 0L;
					sm.symbol = symbol;
					sm.nazwa = nazwa;
					sm.cenaNetto = cenaNetto;
					sm.stan = stan;

					stanyDrukowane.add(sm);
				}
			}

			// tworzenie elementu do standaryzacji druku
			StanMagazynowyLista sml = new StanMagazynowyLista();
			// The printout is stamped with the current time and serialized by toPrint before being
			// handed to the print thread.
			sml.data = new Date(System.currentTimeMillis());
			sml.stan = stanyDrukowane;

			// PrintThread reports progress through threadHandler, which relays to mLooperThread.
			String str = sml.toPrint();

			// Drukowanie
			new FPrint.PrintThread(threadHandler, str, TransformataXML.STAN_MAGAZYNOWY.getCode()).Start();
		}
		else if (item.getItemId() == R.id.astanymagazynowe_miHelp)
		{
			// Opens the help screen at the reports entry.
			Intent i = new Intent(_aParent.getApplicationContext(), APomoc.class);
			i.putExtra("link", Pomoc.Raporty.getA());
			startActivity(i);
		}

		return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPause()
	{
		// Hides the keyboard that the search toggle may have forced open, so it does not stay up
		// over other screens.
		InputMethodManager imm = (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_aParent.getWindow().getDecorView().getWindowToken(), 0);

		super.onPause();
	}

	@Override
	public void onResume()
	{
		Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FStanyMagazynowe onResume");
		super.onResume();
	}


	/**
	 * Inflates the layout and wires the filter field, list clicks and the summary tile. It does
	 * not load data; the first load comes from onCreateOptionsMenu.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FStanyMagazynowe onCreateView");

		_view = inflater.inflate(R.layout.stany_magazynowe, container, false);

		super.onCreate(savedInstanceState);

		// Relies on _aParent, which onAttach sets earlier.
		_aParent.setTitle(getString(R.string.stanyMagazynowe_tytul));

		// Clearing both filter strings means a recreated view starts without a text filter, though
		// the other filters keep their values.
		_towarFiltr = "";
		_towarFiltrWhere = "";
		// filtrHandler debounces typing before odswiez rebuilds the where clause.
		EditText tv = (EditText) _view.findViewById(R.id.stany_magazynowe_filtr);
		tv.addTextChangedListener(filtrHandler);

		// Tapping a non-empty visible field reopens the keyboard. Then, 400 ms later, all text is
		// selected so the next keystroke replaces it.
		tv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						final EditText et = (EditText) _view.findViewById(R.id.stany_magazynowe_filtr);

						if (et.getVisibility() == View.VISIBLE && et.getText().toString().trim().length() > 0)
							pokazKlawiature();

						et.postDelayed(new Runnable()
						{
							public void run()
							{
								et.setSelection(0, et.getText().length());
							}
						}, 400L);
					}
				});

		((LinearLayout) _view.findViewById(R.id.stany_magazynowe_LL_filtr)).setVisibility(View.GONE);
		((LinearLayout) _view.findViewById(R.id.stany_magazynowe_LL_filtr_kafle)).setVisibility(View.GONE);

		// Row taps open the goods detail screen through listItemClick.
		ListView lv = ((ListView) _view.findViewById(R.id.stany_magazynowe_list));
		lv.setOnItemClickListener(listItemClick);

		// lista towarów - sztuki/przeliczniki
		((LinearLayout) _view.findViewById(R.id.stany_magazynowe_filtr_stan_ll)).setOnClickListener(llliczbaTowarowListener);

		return _view;
	}
	// ====================================================================================================================================================

	private void zakoncz()
	{
		// Clears the text filter, reports RESULT_CANCELED and finishes the hosting activity, not
		// just this fragment.
		_towarFiltr = "";
		_towarFiltrWhere = "";

		_aParent.setResult(Activity.RESULT_CANCELED);
		_aParent.finish();
	}
	// ====================================================================================================================================================

	private void pokazKlawiature()
	{
		// Selects and focuses the field now, and asks for the soft keyboard 200 ms later from the
		// field's own message queue.
		final EditText et = (EditText) _view.findViewById(R.id.stany_magazynowe_filtr);
		et.selectAll();
		et.requestFocus();
		et.postDelayed(new Runnable()
		{
			public void run()
			{
				InputMethodManager keyboard = (InputMethodManager) _aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(et, 0);
			}
		}, 200L);
	}

	/**
	 * Queries goods for the warehouse and combined where text, optionally fills the summary tiles,
	 * and returns a new adapter over the cursor. It also hands the cursor to the activity's
	 * management and stores it in _curTowary; pokazStany closes the previous one.
	 */
	private MultiselectStanMagazynowyAdapter loadTowary(int idMagazynu, String filtr, Boolean towaryWszystkie, boolean sumuj)
	{
		Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FStanyMagazynowe loadTowary");

		// Sort column: a sorting setting that is neither "" nor "0" gives symbol, otherwise nazwa.
		String nazwaPola = "symbol";
		String sor = DataBase.Instance().getPHKU(PHKU.SORTOWANIE_TOWAROW.getCode(), 0);
		if (!sor.equals("") && !sor.equals("0")) { nazwaPola = "symbol"; }
		else { nazwaPola = "nazwa"; }

		Cursor cur = DataBase.Instance().getTowary(idMagazynu, filtr, nazwaPola, towaryWszystkie);

		// The tiles are hidden first and shown again only when summing finds at least one row.
		LinearLayout llFiltrKafle = (LinearLayout) _view.findViewById(R.id.stany_magazynowe_LL_filtr_kafle);

		llFiltrKafle.setVisibility(View.GONE);

		// Sums over every row. Example: two rows with iloscsztuki 3 and 4.5 give a count of 2 and
		// a piece total of 7.5. The unit shown follows _towarySztuka.
		if (sumuj)
		{
			// Totals are reset only when summing, so without it the tile toggle keeps showing the
			// previous totals.
			_liczbaSztuki = _liczbaPrzelicznik = 0D;

			boolean aktywny = cur.moveToFirst();
			if (aktywny)
				llFiltrKafle.setVisibility(View.VISIBLE);

			int liczbaPozycji = 0;
			while (aktywny)
			{
				liczbaPozycji++;
				_liczbaSztuki += cur.getDouble(cur.getColumnIndex("iloscsztuki"));
				_liczbaPrzelicznik += cur.getDouble(cur.getColumnIndex("iloscopzb"));

				aktywny = cur.moveToNext();
			}

			// liczba pozycji
			((TextView) _view.findViewById(R.id.stany_magazynowe_filtr_liczbaPoz)).setText(liczbaPozycji + "");
			// liczba SZT/Przelicznik
			String temp = Tools.formatDecimal2(_towarySztuka ? _liczbaSztuki : _liczbaPrzelicznik);
			String temp2 = getString(_towarySztuka ? R.string.stanMagazynowy_liczba_towarow_szt : R.string.stanMagazynowy_liczba_towarow_przelicznik);

			((TextView) _view.findViewById(R.id.stany_magazynowe_filtr_stan)).setText(temp);
			((TextView) _view.findViewById(R.id.stany_magazynowe_filtr_stanOpis)).setText(temp2);
		}

		// adapter dla listy towarów.
		String[] uiBindFrom = { "symbol", "nazwa", "cenanetto", "stan", "nowosc", "wyprzedaz" };
		// Binding targets pair by position with uiBindFrom.
		int[] uiBindTo = { R.id.stany_magazynowe_list_lblSymbol, R.id.stany_magazynowe_list_lblNazwa, R.id.stany_magazynowe_list_lblCena, R.id.stany_magazynowe_list_lblStan, R.id.stany_magazynowe_list_opcjaNowosc, R.id.stany_magazynowe_list_opcjaWyprzedaz };
		// Keys are positions in uiBindFrom: 2 is cenanetto, shown with two decimals, and 3 is
		// stan, shown as a whole number. Example: 1234.5 displays as "1,234.50" under a grouping
		// locale.
		Hashtable<Integer, Format> formats = new Hashtable<Integer, Format>()
		{{
			put(2, new DecimalFormat("#,##0.00"));
			put(3, new DecimalFormat("#,##0"));
		}};
		int[] icons = { R.drawable.small_button_order, R.drawable.small_button_order_selected };
		// Key 3 again refers to the stan column, paired with the red color.
		Hashtable<Integer, Integer> statusy = new Hashtable<Integer, Integer>()
		{{
				put(3, ContextCompat.getColor(_aParent, R.color.czerwony));
		}};

		// Check box handlers are passed only in selection mode; with null the adapter receives no
		// check handler.
		Hashtable<Integer, Handler> checkHandlers = null;
		if  (_multiselect > 0)
		{
			checkHandlers = new Hashtable<>();
			checkHandlers.put(new Integer(R.id.stany_magazynowe_list_check), checkHandler);
		}

		ArrayList<String> ids = new ArrayList<>();

		Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FStanyMagazynowe startManagingCursor(cur);");
		_aParent.startManagingCursor(cur);
		_curTowary = cur;

		Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FStanyMagazynowe AdapterStanMagazynowy start");

		// The list still holds the previous adapter here, because pokazStany detaches it only
		// after this call. That is how earlier selections carry over into the new adapter.
		ListView lv = (ListView) _view.findViewById(R.id.stany_magazynowe_list);
		ids = null;
		try
		{
			ids = ((MultiselectStanMagazynowyAdapter) lv.getAdapter()).getWybrani();
		}
		catch (Exception e) {}

		// State 2 replaces any carried selection with a list holding only the MIN_VALUE marker,
		// then drops to 1 so later reloads keep real selections.
		if  (_multiselect == 2)
		{
			ids = new ArrayList<>();
			ids.add("" + Integer.MIN_VALUE);	// marker dla adaptera
			_multiselect = 1;
		}

		MultiselectStanMagazynowyAdapter adapter = new MultiselectStanMagazynowyAdapter(_aParent, cur, uiBindFrom, uiBindTo,
								R.layout.stany_magazynowe_list, icons, formats, checkHandlers, ids, statusy);

		Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FStanyMagazynowe AdapterStanMagazynowy stop");

		return adapter;
	}

	// Pobieranie magazynow
	private ArrayList<Slownik> loadMagazyn()
	{
		// Warehouses come straight from the database for the "MAGAZYN" kind.
		return DataBase.Instance().getDostepneMagazyny("MAGAZYN");
	}

    /**
     * Reads the producer tree number for the selected salesperson, defaulting to 0 when it does
     * not parse, and turns each leaf row's symbol and id into a Slownik.
     */
    private ArrayList<Slownik> loadProducent()
    {
    	ArrayList<Slownik> lista = new ArrayList<Slownik>();

        String temp = DataBase.Instance().getPHKU(PHKU.DRZEWO_PRODUCENTOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).ID);
    	int indeks = 0;
    	try
    	{
    		indeks = Integer.parseInt(temp);
    	}
    	catch(Exception e) { }

    	Cursor curProducenci = DataBase.Instance().getLasLiscie(indeks, "", "PRODUCENT");

        boolean aktywny = curProducenci.moveToFirst();
        while (aktywny)
        {
        	Slownik sl = new Slownik();
        	sl.Symbol = curProducenci.getString(curProducenci.getColumnIndex("symbol"));
        	sl.ID = curProducenci.getInt(curProducenci.getColumnIndex("id"));

        	lista.add(sl);

        	aktywny = curProducenci.moveToNext();
        }

        // The cursor is released here because only the copied Slownik list is kept.
        DataBase.Instance().cursorRelease(curProducenci);

    	return lista;
    }

    /**
     * Same flow as loadProducent, using the assortment tree setting and the "ASORTYMENT" kind.
     */
    private ArrayList<Slownik> loadAsortyment()
    {
    	ArrayList<Slownik> lista = new ArrayList<Slownik>();

        String temp = DataBase.Instance().getPHKU(PHKU.DRZEWO_ASORTYMENTU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiec(getActivity().getApplicationContext()).ID);
    	int indeks = 0;
    	try
    	{
    		indeks = Integer.parseInt(temp);
    	}
    	catch(Exception e) { }

    	Cursor curAsortyment = DataBase.Instance().getLasLiscie(indeks, "", "ASORTYMENT");

        boolean aktywny = curAsortyment.moveToFirst();
        while (aktywny)
        {
        	Slownik sl = new Slownik();
        	sl.Symbol = curAsortyment.getString(curAsortyment.getColumnIndex("symbol"));
        	sl.ID = curAsortyment.getInt(curAsortyment.getColumnIndex("id"));

        	lista.add(sl);

        	aktywny = curAsortyment.moveToNext();
        }

        DataBase.Instance().cursorRelease(curAsortyment);

    	return lista;
    }

    /**
     * Lists the promotions in force. Their ids are what the promotion branch of dialogMsgHandler2
     * receives.
     */
    private ArrayList<Slownik> loadPromocje()
    {
        ArrayList<Slownik> lista = new ArrayList<Slownik>();

        Cursor curPromocje = DataBase.Instance().getObowiazujacePromocje("PROMOCJA");

        boolean aktywny = curPromocje.moveToFirst();
        while (aktywny)
        {
            Slownik sl = new Slownik();
            sl.Symbol = curPromocje.getString(curPromocje.getColumnIndex("symbol"));
            sl.ID = curPromocje.getInt(curPromocje.getColumnIndex("id"));

            lista.add(sl);

            aktywny = curPromocje.moveToNext();
        }

        DataBase.Instance().cursorRelease(curPromocje);

        return lista;
    }

	// Ładowanie listy Stanow z filtrem
	private void pokazStany(int idMagazynu, String where, String wherePL, String whereAL, String wherePR)
	{
		// When no filter flag is set the list is left untouched, which avoids requerying when a
		// dialog confirms the current choice.
		if (!_idWybranegoAsortymentuZmieniono && !_idWybranegoMagazynuZmieniono && !_idWybranegoProducentaZmieniono && !_idWybranejPromocjiZmieniono && !_towarFiltrZmieniono && !_multiselectZmieniono)
		{
			Debug.Debug(Debug.DEBUG_TAG_INFO, "pokazStany bez zmian");
		}
		else
		{
			Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FStanyMagazynowe pokazStany reload");

			Debug.Debug(Debug.DEBUG_TAG_INFO, "pokazStany reload");

			// Fast scroll is turned off while the adapter is swapped and back on once the old
			// cursor is closed.
			ListView lv = (ListView) _view.findViewById(R.id.stany_magazynowe_list);
			lv.setFastScrollEnabled(false);

			// The old cursor is saved before loadTowary overwrites _curTowary, so it can be closed
			// after the list lets go of it.
			Cursor curStary = _curTowary;
			// Fragments are joined with spaces. Summing happens only when the text fragment is
			// non-empty. Example: where "" with wherePL " and producentlisc = 7 " loads without
			// touching the tiles.
			MultiselectStanMagazynowyAdapter adapter = loadTowary(idMagazynu, where + " " + wherePL + " " + whereAL + " " + wherePR,  _towaryWszystkie, where.length() > 0 ? true : false);

			// odnawianie listView
			lv.setAdapter(null);
			// The old cursor is stopped and closed only after the list drops its adapter, and only
			// if it is a different object from the new one.
			if (curStary != null && curStary != _curTowary)
			{
				_aParent.stopManagingCursor(curStary);
				curStary.close();
			}
			lv.setFastScrollEnabled(true);

			Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FStanyMagazynowe pokazStany adapter start");
			lv.setAdapter(adapter);
			Debug.Debug(Debug.DEBUG_TAG_JAREKS_TIME, "FStanyMagazynowe pokazStany adapter stop");

			// All flags are cleared only after a successful rebuild, so a later call with no
			// changes skips the query.
			_idWybranegoAsortymentuZmieniono = false;
			_idWybranegoMagazynuZmieniono = false;
			_idWybranegoProducentaZmieniono = false;
			_idWybranejPromocjiZmieniono = false;
			_towarFiltrZmieniono = false;
			_multiselectZmieniono = false;
		}
	}

	/**
	 * Debounce delay in milliseconds between the last keystroke and rebuilding the text filter.
	 */
	private int _czasZwloki = 750;

	private Handler handlerTimer = new Handler();

	/**
	 * Builds the text filter from the field's current content and reloads. It runs on the main
	 * thread through handlerTimer.
	 */
	private Runnable odswiez = new Runnable()
	{
		public void run()
		{
			_towarFiltr = ((EditText) _view.findViewById(R.id.stany_magazynowe_filtr)).getText().toString();
			// Tools.usunPolskieZnaki is applied before matching against t.szukajposymbolnazwa.
			_towarFiltr = Tools.usunPolskieZnaki(_towarFiltr);

			// Single quotes are doubled and spaces become "%" wildcards. Example: "ab c'd" gives "
			// and (t.szukajposymbolnazwa like '%ab%c''d%') ". Blank text gives "".
			if (_towarFiltr.trim().length() == 0)
				_towarFiltrWhere = "";
			else
                _towarFiltrWhere = " and (t.szukajposymbolnazwa like '%" + _towarFiltr.replace("'", "''").replace(" ", "%") + "%') ";

			// Raised unconditionally, so even unchanged text triggers a reload once the delay
			// expires.
			_towarFiltrZmieniono = true;

			pokazStany(_idWybranegoMagazynu, _towarFiltrWhere, _towarProducentFiltrWhere, _towarAsortymentFiltrWhere, _towarPromocjaFiltrWhere);
		}
	};

	/**
	 * Debounces typing: each change cancels the pending odswiez and afterTextChanged posts it
	 * again. Typing quickly therefore reloads once, 750 ms after the last key.
	 */
	TextWatcher filtrHandler = new TextWatcher()
									{
										@Override
										public void afterTextChanged(Editable editable)
										{
											try
											{
												if (editable.toString().length() > 0)
													_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
												else
													_miSzukaj.setIcon(R.drawable.ic_action_szukaj);
											}
											catch (Exception e) {}
											// Posted after the icon update; the icon shows the
											// active search state while the text is non-empty.
											handlerTimer.postDelayed(odswiez, _czasZwloki);
									    }

										@Override
										public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

										@Override
										public void onTextChanged(CharSequence s, int start, int before, int count) { handlerTimer.removeCallbacks(odswiez); }
									};

	// ================================================================================================

    Handler checkHandler = new Handler()
	{
	     // Given to the adapter under the check box view id when selection mode is on; msg.arg1
	     // carries the row position.
	     public void handleMessage(Message msg)
	     {
	       	int position = msg.arg1;
	     }
	};

	/**
	 * Opens goods details for the tapped row. The row's "id" column is the goods id, and the
	 * detail screen also receives the selected warehouse, all promotions and no contractor (-1).
	 */
	public AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id)
		{
			Debug.Debug(Debug.DEBUG_TAG_INFO, "FStanyMagazynowe onListItemClick()");

			// The item is the adapter's cursor moved to the tapped position.
			Cursor c = (Cursor) ((ListView) l).getItemAtPosition(position);
			int idTowaru = c.getInt(c.getColumnIndex("id"));

			Intent i = new Intent(_aParent.getApplicationContext(), ASzczegolyTowaruNWPB.class);
			// The intent starts from the application context, which is why the new-task flag is
			// set.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("idTowaru", idTowaru);
			i.putExtra("wszystkiePromocje", 1);
			i.putExtra("idKontrahenta", -1);
			i.putExtra("idMagazynu", _idWybranegoMagazynu);

			startActivity(i);
		}
	};

	// liczba towarow - sztuki/przeliczniki
	private View.OnClickListener llliczbaTowarowListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Switches between piece and converted totals using the values stored by the last
			// summed load, without querying again.
			_towarySztuka = !_towarySztuka;

			if (_towarySztuka)
			{
				((TextView) _view.findViewById(R.id.stany_magazynowe_filtr_stan)).setText(Tools.formatDecimal2(_liczbaSztuki));
				((TextView) _view.findViewById(R.id.stany_magazynowe_filtr_stanOpis)).setText(getString(R.string.stanMagazynowy_liczba_towarow_szt));
			}
			else
			{
				((TextView) _view.findViewById(R.id.stany_magazynowe_filtr_stan)).setText(Tools.formatDecimal2(_liczbaPrzelicznik));
				((TextView) _view.findViewById(R.id.stany_magazynowe_filtr_stanOpis)).setText(getString(R.string.stanMagazynowy_liczba_towarow_przelicznik));
			}
		}
	};
}
