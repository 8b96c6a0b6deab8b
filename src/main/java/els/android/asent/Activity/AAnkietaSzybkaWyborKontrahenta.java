/*
 * Lists contractors from the local database so the user can pick one for a quick survey, and
 * returns the chosen id through the activity result. onCreate loads the full list. Typing in the
 * filter box, which the search menu item shows and hides, restarts a delay timer; when it fires,
 * the text becomes an extra SQL condition and the list is reloaded. Each reload replaces
 * _currentCursor, which the row-click listener and the preview handler both read by position. A
 * preview opened from a row comes back through onActivityResult, which reloads the list and
 * restores the scroll position.
 */
package els.android.asent.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Adapter.MultiselectWyborKontrahentaAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AAnkietaSzybkaWyborKontrahenta extends AppCompatActivity {
	ArrayList<String> _idKontrahenta = new ArrayList<>();
	private ArrayList<CharSequence> sortowanieItems;
	/**
	 * _kontrahentFiltr holds the filter text and _kontrahentFiltrWhere holds the SQL fragment
	 * built from it. The fragment is empty when there is no filter, and it is what each reload
	 * passes to the query.
	 */
	private String _kontrahentFiltr = "";
	private String _kontrahentFiltrWhere = "";
	private final int _keyBack = -100;
	private Menu _menu;
	MenuItem _miSzukaj;
	private final int WYBOR_KONTRAHENTA_ACTIVITY_CODE = 0;
	/**
	 * Request code for the read-only preview; onActivityResult handles it in case 1 by reloading
	 * the list.
	 */
	private final int WYBOR_KONTRAHENTA_PODGLAD_ACTIVITY_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ankieta_szybka_wybor_kontrahenta);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getIntent();

		// ukryj filtr
		((LinearLayout)findViewById(R.id.ankietaSzybkaWyborKontrahenta_LL_filtr)).setVisibility(View.GONE);
		((EditText)findViewById(R.id.ankietaSzybkaWyborKontrahenta_filtr)).addTextChangedListener(filtrHandler);

		// filtr i where
		_kontrahentFiltr = "";
		_kontrahentFiltrWhere = "";

		// jak szukac kontrahentow
		jakSzukac = (int) DL_PHKU.Get_By_Numer(PHKU.WYSZUKIWANIE_KONTRAHENTOW.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);

		// pokaz kontrahentow
		try {
			// The condition is still empty, so the first load shows every contractor; jakSzukac,
			// read above, only matters once the filter text changes.
			pokazKontrahentow(_kontrahentFiltrWhere);
		} catch (SQLException e) {
			throw e;
		}

		((ListView) findViewById(R.id.ankietaSzybkaWyborKontrahenta_list)).setOnItemClickListener(onListItemClick);
	}

	/**
	 * The search item is kept in _miSzukaj so the filter watcher can swap its icon; the field
	 * stays null until this runs.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.aankietaszybkawyborkontrahenta_menu, menu);

		_menu = menu;
		_miSzukaj = _menu.findItem(R.id.ankietaSzybkaWyborKontrahenta_miSzukaj);

		// pokaz ikony w menu
		if (menu.getClass().getSimpleName().equals("MenuBuilder")){
			try{
				// setOptionalIconsVisible is not public, so it is found and called by reflection.
				// A menu class without it is left as it is, and any other failure is rethrown as a
				// RuntimeException.
				Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
				m.setAccessible(true);
				m.invoke(menu, true);
			}
			catch(NoSuchMethodException e){}
			catch(Exception e){
				throw new RuntimeException(e);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			try {
				// Up clears the filter and finishes with RESULT_CANCELED, so the caller gets no
				// contractor.
				_kontrahentFiltr = "";
				_kontrahentFiltrWhere = "";

				try {
					this.setResult(RESULT_CANCELED);
				} catch (Exception ex) {
					String msg = "";
					msg = ex.getMessage();
					msg = ex.getStackTrace().toString();
					msg = ex.getCause().toString();
				}
				finish();
			} catch (Exception e) {
				String msg = "";
				msg = e.getMessage();
				msg = e.getStackTrace().toString();
				msg = e.getCause().toString();
			}
		} else if (item.getItemId() == R.id.ankietaSzybkaWyborKontrahenta_miSzukaj) {
			// Showing the filter panel focuses the text box and forces the keyboard open; hiding
			// it closes the keyboard but keeps the text, so the current filter stays applied.
			if (findViewById(R.id.ankietaSzybkaWyborKontrahenta_LL_filtr).getVisibility() == View.GONE) {
				findViewById(R.id.ankietaSzybkaWyborKontrahenta_LL_filtr).setVisibility(View.VISIBLE);
				((EditText)findViewById(R.id.ankietaSzybkaWyborKontrahenta_filtr)).requestFocus();
				((InputMethodManager) AAnkietaSzybkaWyborKontrahenta.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			} else {
				findViewById(R.id.ankietaSzybkaWyborKontrahenta_LL_filtr).setVisibility(View.GONE);
				((InputMethodManager) AAnkietaSzybkaWyborKontrahenta.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
		}
		else if(item.getItemId() == R.id.ankietaSzybkaWyborKontrahenta_miHelp){
			try {
				Intent intent = new Intent(getApplicationContext(), APomoc.class);
				intent.putExtra("link", Pomoc.WyborKontrahenta.getA());
				startActivity(intent);
			} catch (Exception ex) {
				String msg = "";
				msg = ex.getMessage();
				msg = ex.getStackTrace().toString();
				msg = ex.getCause().toString();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Search-mode setting read in onCreate; setKontrahentFiltrWhere reads its decimal digits as
	 * flags, e.g. 110 gives units 0, tens 1, hundreds 1, thousands 0.
	 */
	private int jakSzukac;

	/**
	 * Rebuilds _kontrahentFiltrWhere from _kontrahentFiltr as an " and (...)" clause that the
	 * contractor query receives. Each token becomes a like test on k.szukajposymbolnazwa ending in
	 * '%', and the tests are joined with and, so a row must match every token.
	 */
	private void setKontrahentFiltrWhere() {
		// Units digit sets end, tens sets middle, hundreds sets begin and thousands sets
		// wholeword; any nonzero digit sets its flag.
		boolean end = ((jakSzukac % 10) == 0) ? false : true;
		boolean middle = ((jakSzukac / 10 % 10) == 0) ? false : true;
		boolean begin = ((jakSzukac / 100 % 10) == 0) ? false : true;
		boolean wholeword = ((jakSzukac / 1000 % 10) == 0) ? false : true;

		int l = 0;

		// Cleared first, so a blank or whitespace-only filter gives an empty condition and the
		// full list.
		_kontrahentFiltrWhere = "";

		if (_kontrahentFiltr.trim().length() > 0) {
			// The stored filter is replaced by the Tools.usunPolskieZnaki result, and that result
			// is what goes into the query.
			_kontrahentFiltr = Tools.usunPolskieZnaki(_kontrahentFiltr);

			// jest ktorakolwiek flaga
			if ((end | middle | wholeword) != false) {
				// Reached only when end, middle or wholeword is set; begin alone (setting 100)
				// builds no condition and leaves the list unfiltered.
				_kontrahentFiltrWhere += " ( ";
				// With begin set, the text is split on whitespace into several tokens; otherwise
				// the empty delimiter set keeps the whole text as one token.
				StringTokenizer st = begin ? new StringTokenizer(_kontrahentFiltr) : new StringTokenizer(_kontrahentFiltr, "");
				while (st.hasMoreTokens()) {
					if (l > 0) _kontrahentFiltrWhere += " and ";

					_kontrahentFiltrWhere += "(k.szukajposymbolnazwa like '";
					// begin adds a leading '%', so a token may match anywhere; without it, the
					// searched text must start with the token.
					_kontrahentFiltrWhere = _kontrahentFiltrWhere + ((begin) ? "%" : "");

					// apostrofy podwojone, aby nie zamykaly literalu SQL
					_kontrahentFiltrWhere += st.nextToken().replace("'", "''") + "%')";

					l++;
				}
				_kontrahentFiltrWhere += " ) ";

				// Example with setting 110 and filter "ab cd": " and ( ( (k.szukajposymbolnazwa
				// like '%ab%') and (k.szukajposymbolnazwa like '%cd%') ) )".
				_kontrahentFiltrWhere = " and (" + _kontrahentFiltrWhere + ")";
			}
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event  )  {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode,event);
	}

	/**
	 * The row position indexes _currentCursor, so this relies on the cursor from the latest
	 * loadKontrahenci call backing the list. The idDefAnkiety from the starting intent (-1 if
	 * absent) goes back with the contractor id.
	 */
	public AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			_currentCursor.moveToPosition(position);
			String _idKontrahent = _currentCursor.getString(_currentCursor.getColumnIndex("id"));

			Intent returnmIntent = new Intent();
			returnmIntent.putExtra("idKontrahenta", _idKontrahent);
			returnmIntent.putExtra("idDefAnkiety", getIntent().getIntExtra("idDefAnkiety", -1));
			setResult(RESULT_OK, returnmIntent);
			// wyjdz
			finish();
		}
	};

	/**
	 * Debounces filtering: onTextChanged cancels the pending run and afterTextChanged schedules it
	 * again, so the query runs only after typing pauses for czasZwloki milliseconds.
	 */
	TextWatcher filtrHandler = new TextWatcher() {
		// The delay setting is read once, when the activity object is constructed, before
		// onCreate.
		int czasZwloki = (int)DL_PHKU.Get_By_Numer(PHKU.CZAS_ZWLOKI_PRZY_WYSZUKIWANIU.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);

		public void afterTextChanged(Editable s) {
			try {
				// Failures here, such as _miSzukaj still being null before the menu exists, are
				// swallowed so the timer is still scheduled.
				if (s.toString().length() > 0) {
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
				} else {
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj);
				}
			} catch (Exception e) {
			}

			handlerTimer.postDelayed(filtrRunnable, czasZwloki);
		}

		Handler handlerTimer = new Handler();
		Runnable filtrRunnable = new Runnable() {
			@Override
			public void run() {
				// Reads the box's text at run time, so the latest input is used rather than the
				// text the watcher last saw.
				_kontrahentFiltr = ((EditText) findViewById(R.id.ankietaSzybkaWyborKontrahenta_filtr)).getText().toString();

				setKontrahentFiltrWhere();
				pokazKontrahentow(_kontrahentFiltrWhere);
			}
		};

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			handlerTimer.removeCallbacks(filtrRunnable);
		}
	};

	/**
	 * Cursor behind the shown list; each reload replaces it, and both the click listener and
	 * tylkoPodgladSzczegolow read it by position.
	 */
	private Cursor _currentCursor = null;
	/**
	 * Registered with the adapter under the row icon view id in loadKontrahenci; arg1 carries a
	 * row position, and negative values are ignored.
	 */
	Handler ivHandler = new Handler() {
		public void handleMessage(Message msg) {
			int pos = msg.arg1;
			if (pos >= 0) {
				tylkoPodgladSzczegolow(pos);
			}
		}
	};

	/**
	 * Opens ASzczegolyZadania for the contractor in row pos, with an empty task guid, on the
	 * ZAKLADKA_DANE_NOTATKI tab. It is started with code 1, so returning reloads the list. A
	 * non-numeric id fails in parseInt and is swallowed, so nothing opens.
	 */
	private void tylkoPodgladSzczegolow(int pos) {
		_currentCursor.moveToPosition(pos);
		String id = _currentCursor.getString(_currentCursor.getColumnIndex("id"));

		try {
			// otworz activity kontrahenta - wizyty i dokumenty - tylko historia
			int idKontrahenta = Integer.parseInt(id);

			Intent intent = new Intent(getApplicationContext(), ASzczegolyZadania.class);

			intent.putExtra("guidZadania", "");
			intent.putExtra("idKontrahenta", idKontrahenta + "");
			intent.putExtra("zakladka", ASzczegolyZadania.ZAKLADKA_DANE_NOTATKI);
			startActivityForResult(intent, WYBOR_KONTRAHENTA_PODGLAD_ACTIVITY_CODE);
		} catch (Exception ex) {
			String msg = "";
			msg = ex.getMessage();
			msg = ex.getStackTrace().toString();
			msg = ex.getCause().toString();
		}
	}

	private MultiselectWyborKontrahentaAdapter loadKontrahenci(String _kontrahentFiltrWhere, int sortowanie) {
		Cursor kontrahenci = DataBase.Instance().getKontrahenci(_kontrahentFiltrWhere, sortowanie);
		// Set here because row clicks and previews resolve positions against this field.
		_currentCursor = kontrahenci;
		String[] from = { "symbol", "prezentacja", "adres", "siec" };

		boolean pokazUlice = false;
		try {
			// When ULICA_ZAMIAST_NAZWY_KONTRAHENT is above 0, "prezentacja" goes to
			// wybKontList_lblMiastoUlica and "adres" to wybKontList_lblNazwa. A setting that
			// cannot be read keeps the default order.
			pokazUlice = (int) DL_PHKU.Get_By_Numer(PHKU.ULICA_ZAMIAST_NAZWY_KONTRAHENT.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) > 0;
		} catch (Exception ex) {
		}
		int[] to = new int[4];

		to[0] = R.id.wybKontList_lblSymbol;
		if (pokazUlice) {
			to[1] = R.id.wybKontList_lblMiastoUlica;
			to[2] = R.id.wybKontList_lblNazwa;
		} else {
			to[1] = R.id.wybKontList_lblNazwa;
			to[2] = R.id.wybKontList_lblMiastoUlica;
		}
		to[3] = R.id.wybKontList_elem_nazwa_krotka;

		// The activity manages this cursor's lifecycle, so it is not closed here.
		startManagingCursor(kontrahenci);

		// tu mozna sparsowac zeby wyswietlic np grafike
		Hashtable<Integer, Handler> handlers = new Hashtable<Integer, Handler>();
		handlers.put(new Integer(R.id.wybKontList_elem_typ_zdarzenia_icon), ivHandler);

		// Column index for the adapter: "nazwa" by default, "symbol" for sort value 1 or the
		// symbol sort string id, and "miasto" or "ulica" for the matching sort string ids.
		int sortowanieIndexKolumny = kontrahenci.getColumnIndex("nazwa");
		if (sortowanie == 1 | sortowanie == R.string.zadanieWyborKontrahenta_sortowanieSymbol) sortowanieIndexKolumny = kontrahenci.getColumnIndex("symbol");
		else if (sortowanie == R.string.zadanieWyborKontrahenta_sortowanieMiasto) sortowanieIndexKolumny = kontrahenci.getColumnIndex("miasto");
		else if (sortowanie == R.string.zadanieWyborKontrahenta_sortowanieUlica) sortowanieIndexKolumny = kontrahenci.getColumnIndex("ulica");

		ArrayList<String> idUlubionychKont = new ArrayList<String>();

		MultiselectWyborKontrahentaAdapter MA = new MultiselectWyborKontrahentaAdapter(this, kontrahenci, from, to, R.layout.zadanie_wybor_kontrahenta_list,
				new int[] {}, sortowanieIndexKolumny, null, handlers, null, idUlubionychKont);

		return MA;
	}

	@Override
	public void onResume() {
		// Refreshes the title on every resume, so a change in DataBase.getUrlopFlag() shows when
		// the user returns to this screen.
		abTytul();

		super.onResume();
	}

	/**
	 * A blank title falls back to the default text. When the urlop flag is above 0, the title gets
	 * the "URLOP " prefix and the action bar the urlop colour.
	 */
	private void abTytul(CharSequence wybranaPozycja) {
		if (wybranaPozycja.toString().trim().equals("")) {
			wybranaPozycja = "Szybka ankieta - wybierz kontrahenta";
		}
		ActionBar ab = getSupportActionBar();

		if(DataBase.Instance().getUrlopFlag() > 0) {
			wybranaPozycja = "URLOP " + wybranaPozycja;
			ab.setBackgroundDrawable(AAnkietaSzybkaWyborKontrahenta.this.getResources().getDrawable(R.color.action_bar_background_urlop));
		} else {
			ab.setBackgroundDrawable(AAnkietaSzybkaWyborKontrahenta.this.getResources().getDrawable(R.color.action_bar_background));
		}

		setTitle(wybranaPozycja);
	}

	private void abTytul() {
		abTytul("");
	}


	@Override
	public void onPause() {
		super.onPause();

		// Closes the keyboard the filter box may have forced open, so it does not stay up after
		// this screen pauses.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

	}

	/**
	 * Reloads with the given condition and the sort stored in Wlasciwosci. Fast scroll is off
	 * while the adapter is built; then the old adapter is detached, fast scroll is turned back on
	 * and the width is nudged before the new adapter is attached.
	 */
	private void pokazKontrahentow(String _kontrahentFiltrWhere) {
		int sortowanie = Wlasciwosci.Instance().getSortowanieKontrahentow();

		final ListView listview = (ListView) findViewById(R.id.ankietaSzybkaWyborKontrahenta_list);
		listview.setFastScrollEnabled(false);
		MultiselectWyborKontrahentaAdapter adapter = loadKontrahenci(_kontrahentFiltrWhere, sortowanie);
		listview.setAdapter(null);
		listview.setFastScrollEnabled(true);

		jiggleWidth();
		listview.setAdapter(adapter);
	}

	/**
	 * Direction of the next jiggleWidth step: false widens by 1 pixel, true narrows by 1.
	 */
	private boolean FLAG_THUMB_PLUS = false;

	// naprzemiennie zmienia szerokosc listy o 1 piksel, wymuszajac ponowny uklad
	private void jiggleWidth() {
		ListView listview = (ListView) findViewById(R.id.ankietaSzybkaWyborKontrahenta_list);
		// Before the first layout, as in the load from onCreate, the width is 0 and nothing
		// changes.
		if (listview.getWidth() <= 0) {
			return;
		}
		// Example: a 480 px list becomes 481 on one call and 480 on the next, so the width never
		// drifts by more than 1 px.
		int newWidth = (FLAG_THUMB_PLUS)? listview.getWidth() - 1 : listview.getWidth() + 1;
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.width=newWidth;
		listview.setLayoutParams(params);
		FLAG_THUMB_PLUS ^= true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent _intent) {
		super.onActivityResult(requestCode, resultCode, _intent);

		Bundle bundle = null;
		try {
			// A null result intent leaves bundle null; the exception is swallowed.
			bundle = _intent.getExtras();
		} catch (Exception ex) {
		}

		int firstVisiblePosition = 0;

		switch (requestCode) {
			// On OK, the date, template id and flags from the bundle are copied into this
			// activity's result with cmd "noweZadanie" and wejdzDoAkcji false, and the activity
			// finishes; on cancel only RESULT_CANCELED is set.
			case 0: // WYBOR_DATY
				Intent intent = null;
				if (resultCode == RESULT_CANCELED) {
					Debug.Toast(this, "WYBOR_DATY: CANCELED");
					setResult(RESULT_CANCELED);
				} else if (resultCode == RESULT_OK) {
					Debug.Toast(this, "WYBOR_DATY: OK");

					String guidDebug = bundle.getString("guidDebug");

					int rrrr = bundle.getInt("rrrr");
					int mm = bundle.getInt("mm");
					int dd = bundle.getInt("dd");
					int idSzablonuWizyty = bundle.getInt("idSzablonuWizyty");
					boolean przejdzDoRealizacji = bundle.getBoolean("przejdzDoRealizacji");

					// tworz nowe zadanie
					intent = new Intent();
					intent.putExtra("guidDebug", guidDebug);
					intent.putExtra("rrrr", rrrr);
					intent.putExtra("mm", mm);
					intent.putExtra("dd", dd);
					intent.putExtra("idSzablonuWizyty", idSzablonuWizyty);
					intent.putExtra("przejdzDoRealizacji", przejdzDoRealizacji);
					intent.putExtra("wejdzDoAkcji", false);
					intent.putExtra("idKontrahenta", _idKontrahenta.toString());
					intent.putExtra("cmd", "noweZadanie");
					setResult(RESULT_OK, intent);

					finish();
				}
				break;
			case 1: // GOTO KONTRAHENT PODGLAD
				// Back from the preview: the list is reloaded with the current filter and scrolled
				// back to the row that was first visible.
				final ListView listview = (ListView) findViewById(R.id.ankietaSzybkaWyborKontrahenta_list);
				firstVisiblePosition = listview.getFirstVisiblePosition();

				pokazKontrahentow(_kontrahentFiltrWhere);
				listview.setSelection(firstVisiblePosition);
				break;
		}
	}
}
