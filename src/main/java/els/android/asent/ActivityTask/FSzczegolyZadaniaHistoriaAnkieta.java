/*
 * Shows the survey history of the currently selected contractor as a list, filtered by a date
 * window, an optional "only rows with no zatwierdzonoph" flag and a symbol text filter. Every
 * filter change ends in historiaAnkietyLoadData, which builds an SQL condition fragment, queries
 * DataBase and swaps in a new list adapter. Date windows come back from AWyborDaty through
 * onActivityResult. Tapping a row opens AAnkieta, and its result can reopen the same survey with
 * podglad 0. onCreateView must run before the menu and the loader, since both read _view.
 */
package els.android.asent.ActivityTask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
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

import els.android.asent.Activity.AAnkieta;
import els.android.asent.Activity.AWyborDaty;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.ZadanieHistoriaAnkietaAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.AnkietaHistoriaLayout;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public  class FSzczegolyZadaniaHistoriaAnkieta extends Fragment
{
	/**
	 * Host activity, set in onAttach; it is the context for intents, the adapter and the input
	 * method service.
	 */
	private Activity _aParent = null;
	private View _view;
	/**
	 * Which window the loader uses; if both flags are true, _okres wins because it is checked
	 * after _dzien.
	 */
	private boolean _dzien = false;
	private boolean _okres = false;
	/**
	 * The _dzien bounds are rebuilt on every load in day mode, while the _okres bounds come only
	 * from the date picker result.
	 */
	private Date _okresOd, _okresDo, _dzienOd, _dzienDo;
	private MenuItem _miSzukaj, _miWszystkie, _miNiewyslane;
	private Menu _menu;
	/**
	 * Hour offset added to the current time on each day-mode load; for example, -24 selects
	 * yesterday. It is handed to the picker and refreshed from its result.
	 */
	private int _datyDzienModifier = 0, _lastUsedDatyDzienModifier = 0;
	private final int FILTRDAT_ACTIVITY_CODE = 100;
	private final int _ANKIETA_DO_EDYCJI = 200;
	/**
	 * _symbolFiltrWhere is a ready " and ..." SQL fragment, or empty when no symbol filter
	 * applies.
	 */
	private String _symbolFiltr = "", _symbolFiltrWhere = "";
	private boolean _tylkoNiewyslane = false;


	/**
	 * The task GUID is stored in the fragment arguments under "guidZadania".
	 */
	public static FSzczegolyZadaniaHistoriaAnkieta newInstance(String guidZadania)
	{
		FSzczegolyZadaniaHistoriaAnkieta f = new FSzczegolyZadaniaHistoriaAnkieta();
		Bundle args = new Bundle();
		args.putString("guidZadania", guidZadania);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
		// Falls back to getActivity() if the attach context is not an Activity.
		if (context instanceof Activity)
		{
			_aParent = (Activity) context;

		}
		else
			_aParent = getActivity();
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
		_view = inflater.inflate(R.layout.szczegoly_zadania_historia_ankieta, container, false);
		((EditText)_view.findViewById(R.id.szczegoly_zadania_historia_ankieta_filtr)).addTextChangedListener(filtrHandler);
		// Starts in day mode for today, from 00:00:00 to 23:59:59 after usunCzasOdDo.
		_dzienOd = new Date();
		_dzienDo = new Date();
		usunCzasOdDo();
		_okresOd = _dzienOd;
		_okresDo = _dzienDo;
		_okres = false;
		_dzien = true;

		ListView lw = (ListView) _view.findViewById(R.id.szczegoly_zadania_historia_ankieta_list);
		View listHeaderView = getLayoutInflater().inflate(R.layout.szczegoly_zadania_historia_ankieta_list, null);
		listHeaderView.setBackgroundColor(getResources().getColor(R.color.action_bar_background));
		// The header is added before any adapter is set, which older platform versions require; it
		// is no survey, so it takes no tap.
		lw.addHeaderView(listHeaderView, null, false);

		// Loads once here; onResume loads again each time the fragment returns to the foreground.
		historiaAnkietyLoadData();
		return _view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.aszczegolyzadaniahistoriaankieta_menu, menu);
		_menu = menu;

		// Uses reflection to make overflow menu items show their icons; a missing method is
		// ignored, and any other reflection failure is rethrown unchecked.
		if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
			try {
				Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(menu, true);
			} catch (NoSuchMethodException e) {

			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		_miWszystkie = _menu.findItem(R.id.aszczegolyzadaniahistoriaankieta_miWszystkie);
		_miNiewyslane = _menu.findItem(R.id.aszczegolyzadaniahistoriaankieta_miNiezatwierdzone);
		_miSzukaj = _menu.findItem(R.id.aszczegolyzadaniahistoriaankieta_miSzukaj);
		// Restores the "search active" icon when the filter already holds text, for example after
		// the menu is recreated.
		if (((EditText)_view.findViewById(R.id.szczegoly_zadania_historia_ankieta_filtr)).getText().toString().length() > 0)
			_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
		else
			_miSzukaj.setIcon(R.drawable.ic_action_szukaj);

		ustawIkonyAktywnaPasywna();
	}

	/**
	 * Swaps the drawables so the chosen mode (all or only-unsent) shows as active; it needs the
	 * menu items found in onCreateOptionsMenu.
	 */
	private void ustawIkonyAktywnaPasywna()
	{
		if (_tylkoNiewyslane)
		{
			_miNiewyslane.setIcon(R.drawable.ic_action_dokumenty_niewysane_aktywny);
			_miWszystkie.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
		}
		else
		{
			_miNiewyslane.setIcon(R.drawable.ic_action_dokumenty_niewysane_pasywny);
			_miWszystkie.setIcon(R.drawable.ic_action_dokumenty_wszystkie_aktywny);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		if (item.getItemId() == R.id.aszczegolyzadaniahistoriaankieta_miSzukaj) 
		{
			// Toggles the filter bar; hiding it also closes the soft keyboard through the decor
			// view's window token.
			if (_view.findViewById(R.id.szczegoly_zadania_historia_ankieta_LL_filtr).getVisibility() == View.GONE)
			{
				_view.findViewById(R.id.szczegoly_zadania_historia_ankieta_LL_filtr).setVisibility(View.VISIBLE);
				pokazKlawiature();
			}
			else
			{
				_view.findViewById(R.id.szczegoly_zadania_historia_ankieta_LL_filtr).setVisibility(View.GONE);
				InputMethodManager inputMgr = (InputMethodManager) this._aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = _aParent.getWindow().getDecorView();
				inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		else if (item.getItemId() == R.id.aszczegolyzadaniahistoriaankieta_miWszystkie || item.getItemId() == R.id.aszczegolyzadaniahistoriaankieta_miNiezatwierdzone)
		{
			// Both items set the flag, refresh the icons and reload, so choosing the already
			// active mode just reloads.
			if (item.getItemId() == R.id.aszczegolyzadaniahistoriaankieta_miWszystkie)
				_tylkoNiewyslane = false;
			else if (item.getItemId() == R.id.aszczegolyzadaniahistoriaankieta_miNiezatwierdzone)
				_tylkoNiewyslane = true;
			ustawIkonyAktywnaPasywna();
			historiaAnkietyLoadData();
		}
		else if (item.getItemId() == R.id.aszczegolyzadaniahistoriaankieta_miFiltrDat)
		{
			// The picker receives the current hour offset and both windows as epoch milliseconds.
			Intent intent = new Intent(_aParent, AWyborDaty.class);
			intent.putExtra("datyDzienModifier", _datyDzienModifier);
			intent.putExtra("okresOd", _okresOd.getTime());
			intent.putExtra("okresDo", _okresDo.getTime());
			intent.putExtra("dzienOd", _dzienOd.getTime());
			intent.putExtra("dzienDo", _dzienDo.getTime());
			startActivityForResult(intent, FILTRDAT_ACTIVITY_CODE);
		}
		// Returning false lets the selection continue on to other handlers.
		return false;
	}

	/**
	 * Debounces typing: onTextChanged cancels the pending query and afterTextChanged reposts it
	 * 500 ms later. Keys typed 300 ms apart therefore trigger a single query, 500 ms after the
	 * last key.
	 */
	TextWatcher filtrHandler = new TextWatcher()
	{
		int czasZwloki = 500;
		Handler handlerTimer = new Handler();
		Runnable r = new Runnable() 
		{
			public void run() 
			{
				// For example, O'K becomes " and sz.symbol like '%O''K%'".
				_symbolFiltr = ((EditText) _view.findViewById(R.id.szczegoly_zadania_historia_ankieta_filtr)).getText().toString();
				// Cleared first so that blank text drops the condition entirely.
				_symbolFiltrWhere = "";
				// quotes are doubled so the filter text stays inside the SQL literal
				if (_symbolFiltr.trim().length() > 0)
					_symbolFiltrWhere += " and sz.symbol like '%" + _symbolFiltr.trim().replace("'", "''") + "%'  ";
				historiaAnkietyLoadData();
			}
		};

		@Override
		public void afterTextChanged(Editable editable) 
		{
			// The catch covers the case where _miSzukaj has not yet been set by
			// onCreateOptionsMenu.
			try
			{
				if (editable.toString().length() > 0)
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
				else
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj);
			}
			catch(Exception ignored)
			{}

			handlerTimer.postDelayed(r, czasZwloki);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			handlerTimer.removeCallbacks(r);
		}
	};

	@Override
	public void onResume() 
	{
		super.onResume();
		historiaAnkietyLoadData();
	}

	/**
	 * Rebuilds the whole list from the database with the current window, flag and symbol
	 * condition; each condition piece starts with " and " so the pieces can be concatenated.
	 */
	private void historiaAnkietyLoadData()
	{
		try
		{
			Date dataOd = new Date();
			Date dataDo = new Date();

			if (_dzien)
			{
				GregorianCalendar c = new GregorianCalendar();
				c.add(GregorianCalendar.HOUR, _lastUsedDatyDzienModifier);
				// Date(year-1900, month, day) gives local midnight of the shifted day. At 10:00 on
				// day D with offset -24, the window becomes D-1 00:00:00 to D-1 23:59:59 after
				// usunCzasOdDo.
				_dzienOd = new Date (c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				_dzienDo = new Date (c.get(Calendar.YEAR) - 1900, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				usunCzasOdDo();
				dataOd = _dzienOd;
				dataDo = _dzienDo;
			}

			if (_okres)
			{
				dataOd = _okresOd;
				dataDo = _okresDo;
			}

			String warunki = "";

			if (_tylkoNiewyslane)
				warunki += "" + " and a.zatwierdzonoph is null ";

			if (_symbolFiltrWhere.trim().length() > 0)
				warunki += _symbolFiltrWhere;

			// Rows are restricted to the ID of the contractor currently selected in Wlasciwosci.
			ArrayList<AnkietaHistoriaLayout> data = DataBase.Instance().getAnkieta(Wlasciwosci.Instance().getWybranyKontrahent().ID, dataOd, dataDo, warunki);
			ZadanieHistoriaAnkietaAdapter historiaAnkietyAdapter = new ZadanieHistoriaAnkietaAdapter(_aParent, data, R.layout.szczegoly_zadania_historia_ankieta_list, null);
			ListView lw = (ListView) _view.findViewById(R.id.szczegoly_zadania_historia_ankieta_list);
			lw.setAdapter(historiaAnkietyAdapter);
			lw.setOnItemClickListener(onListItemClick);
		}
		catch (SQLException e)
		{
			// SQLException is rethrown unchanged, so database failures still reach the caller.
			throw e;
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		Bundle bundle = null;

		try
		{
			// If data is null, getExtras throws, and the catch leaves bundle as null.
			bundle = data.getExtras();
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}

		switch (requestCode) 
		{
		case FILTRDAT_ACTIVITY_CODE:
			if (resultCode == Activity.RESULT_OK)
			{
				String filtrDatTytul = bundle.getString("filtrDatTytul");
				// The returned offset drives both the next load and the next picker launch.
				_lastUsedDatyDzienModifier = bundle.getInt("lastUsedDatyDzienModifier");
				_datyDzienModifier = _lastUsedDatyDzienModifier;
				_dzien = bundle.getBoolean("dzien");
				_okres = bundle.getBoolean("okres");

				// Missing period extras default to 0, which is the epoch start.
				long okresOdMilis = bundle.getLong("okresOd", 0);
				long okresDoMilis = bundle.getLong("okresDo", 0);
				_okresOd = new Date(okresOdMilis);
				_okresDo = new Date(okresDoMilis);
				historiaAnkietyLoadData();
			}
			break;
		// The try/catch below also absorbs a null bundle or returnKey.
		case _ANKIETA_DO_EDYCJI:
			try
			{
				String returnKey = bundle.getString("returnKey");
				String guidAkcji = bundle.getString("guidAkcji");

				// Only a returnKey containing "edytuj" reopens the survey for editing; any other
				// result is ignored.
				if (returnKey.contains("edytuj"))
				{
					Intent intent = new Intent(_aParent, AAnkieta.class);
					intent.putExtra("guidAkcji", guidAkcji);
					intent.putExtra("podglad", 0);	//0 - edytuj
					startActivity(intent);
				}
			}
			catch (Exception ignored)
			{}
			break;
		}
	}

	AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long row) 
		{
			// getItemAtPosition accounts for the header view, so position 0 is never a survey
			// here, and the header is also not selectable.
			AnkietaHistoriaLayout zhl = (AnkietaHistoriaLayout) parent.getItemAtPosition(position);

			String guidAkcji = zhl.guidAkcji;
			int stanAkcji = zhl.stanAkcji;
			Intent intent2 = new Intent(_aParent, AAnkieta.class);
			intent2.putExtra("guidAkcji", guidAkcji);
			// podglad is 2 when the row's state equals the OTWARTA code, otherwise 1.
			intent2.putExtra("podglad", (stanAkcji == StanAkcji.OTWARTA.getCode()) ? 2 : 1);
			// Started for result so the answer reaches the _ANKIETA_DO_EDYCJI branch of
			// onActivityResult.
			FSzczegolyZadaniaHistoriaAnkieta.this.startActivityForResult(intent2, _ANKIETA_DO_EDYCJI);			
		}
	};

	/**
	 * Stretches _dzienOd to 00:00:00 and _dzienDo to 23:59:59 of their own days; milliseconds are
	 * left as they were.
	 */
	public void usunCzasOdDo()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(_dzienOd.getTime());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		_dzienOd = c.getTime();
		c.setTimeInMillis(_dzienDo.getTime());
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		_dzienDo = c.getTime();
	}

	private void pokazKlawiature() 
	{
		final EditText etFiltr = (EditText) _view.findViewById(R.id.szczegoly_zadania_historia_ankieta_filtr);
		// Selecting all lets new typing replace the previous filter, and the 200 ms delay lets
		// focus settle before the keyboard is requested.
		etFiltr.selectAll();
		etFiltr.requestFocus();
		etFiltr.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputMgr = (InputMethodManager) FSzczegolyZadaniaHistoriaAnkieta.this._aParent.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.showSoftInput( etFiltr, 0);
			}
		}, 200);

	}

}
