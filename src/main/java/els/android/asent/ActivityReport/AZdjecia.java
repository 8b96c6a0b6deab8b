/*
 * Shows a list of photos limited to a date range and an optional name search, and opens a tapped
 * photo in an external image viewer. onCreate sets the range to today and loads the list. The date
 * menu item sends the current ranges to AWyborDaty, and onActivityResult stores the range that
 * comes back. Typing in the filter field rebuilds the name condition in _where after a short
 * pause. Every one of these paths ends in listZdjeciaLoadData, which joins _where with the active
 * date range into a SQL fragment, reads rows from DL_PHZdjecie and binds them to the list.
 */
package els.android.asent.ActivityReport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.AWyborDaty;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.ZdjecieAdapter;
import els.android.asent.DB.DL_PHZdjecie;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.ZdjecieLayout;
import els.android.asent.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AZdjecia extends AppCompatActivity
{
	// menu
	private Menu			_menu;
	/**
	 * Set in onCreateOptionsMenu; filtrHandler swaps its icon, and the try/catch there covers text
	 * changes that arrive while this item is still null.
	 */
	MenuItem				_miSzukaj;
	/**
	 * Bolded by refreshTitleDaty when the chosen range is anything other than today.
	 */
	MenuItem				_miFiltrDat;

	// okresOd, okresDo - zakres dat wybrany w Menu "Wybór Daty"
	// dzienOd, dzienDo - zakres dat - ograniczenie to konkretnego dnia dzisiaj, jutro, wczoraj, dow. dnia
	private ArrayList<CharSequence>	_szukajItems;
	private String			_szukajFiltr					= "";
	/**
	 * Name condition built by filtrRunnable; it starts with " and " so it can be appended to a
	 * larger WHERE clause, and empty means no name condition.
	 */
	private String			_where							= "";
	private Date			_okresOd;
	private Date			_okresDo;
	private Date			_dzienOd;
	private Date			_dzienDo;
	/**
	 * Request code that onActivityResult checks to recognise the AWyborDaty result.
	 */
	private final int		FILTRDAT_ACTIVITY_CODE			= 17;
	/**
	 * _dzien and _okres choose which range listZdjeciaLoadData uses; if both are true, _okres wins
	 * because its branch runs second.
	 */
	private boolean			_dzien							= false;
	private boolean			_okres							= false;
	/**
	 * Sent to AWyborDaty as the last choice; _lastUsedDatyDzienModifier is the value used when
	 * loading, and the result sets both to the same number.
	 */
	private int				_datyDzienModifier				= 0;
	private int				_lastUsedDatyDzienModifier		= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// ustawienie aktywnosci
		setTitle(getString(R.string.raportZdjecia_tytul));
		setContentView(R.layout.zdjecia);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// bezposrednio ukrywam panel filtrowania
		findViewById(R.id.zdjecia_LL_filtr).setVisibility(View.GONE);
		EditText etFiltr = (EditText) findViewById(R.id.zdjecia_filtr);
		etFiltr.addTextChangedListener(filtrHandler);

		// wybor daty
		_dzienOd = new Date();
		_dzienDo = new Date();
		// Widens both bounds to the whole current day, e.g. 14:30 becomes 00:00:00 for _dzienOd
		// and 23:59:59 for _dzienDo.
		usunCzasOdDo(); // usuwam czas i okres - zostawia tylko date
		// The period starts equal to today so AWyborDaty receives valid dates before the user has
		// chosen any.
		_okresOd = _dzienOd;
		_okresDo = _dzienDo;
		_okres = false;
		_dzien = true;
		// Called with "dzisiaj", so the date label is hidden at start.
		refreshTitleDaty();
		_lastUsedDatyDzienModifier = 0; // wybieram opcje - dzis
		
		// wczytuje liste zdjec
		listZdjeciaLoadData(_lastUsedDatyDzienModifier);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.azdjecia_menu, menu);
		_menu = menu;
		_miSzukaj = _menu.findItem(R.id.zdjecia_miSzukaj);
		_miFiltrDat = _menu.findItem(R.id.zdjecia_miFiltrDat);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up navigation closes the screen with RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home ) {
			setResult(RESULT_CANCELED);
	        finish();
		}
		else if (item.getItemId() == R.id.zdjecia_miFiltrDat) {
			// The picker gets the last choice and both ranges as epoch milliseconds; its answer
			// arrives in onActivityResult.
			Intent intent = new Intent(getApplicationContext(), AWyborDaty.class);

			// wysylam informacje o ostatnio wybranym okresie
			intent.putExtra("datyDzienModifier", _datyDzienModifier);
			// wysylam zakresy dat
			intent.putExtra("okresOd", _okresOd.getTime());
			intent.putExtra("okresDo", _okresDo.getTime());
			intent.putExtra("dzienOd", _dzienOd.getTime());
			intent.putExtra("dzienDo", _dzienDo.getTime());

			startActivityForResult(intent, FILTRDAT_ACTIVITY_CODE);
		}
		else if (item.getItemId() == R.id.zdjecia_miSzukaj) {
			// wyswietla/ukrywa pole tekstowe szukaj
			if (findViewById(R.id.zdjecia_LL_filtr).getVisibility() == View.GONE)
			{
				findViewById(R.id.zdjecia_LL_filtr).setVisibility(View.VISIBLE);
				pokazKlawiature();
			}
			else
			{
				findViewById(R.id.zdjecia_LL_filtr).setVisibility(View.GONE);
				// Hiding the panel also closes the keyboard, but the typed text and _where stay,
				// so the name condition still applies.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void pokazKlawiature()
	{
		final EditText etFiltr = (EditText) findViewById(R.id.zdjecia_filtr);
		etFiltr.selectAll();
		etFiltr.requestFocus();
		// The 200 ms delay lets the focus request take effect before the soft keyboard is asked
		// for.
		etFiltr.postDelayed(new Runnable()
		{
			public void run()
			{
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(etFiltr, 0);
			}
		}, 200);
	}

	/**
	 * With _dzien, the modifier is added to the current time in hours, the resulting date is taken
	 * and widened to 00:00:00 through 23:59:59; with modifier 0 at 14:30 this gives today's
	 * bounds. With _okres the stored period replaces it. If neither flag is set, both bounds stay
	 * at the current instant.
	 */
	private void listZdjeciaLoadData(int lastUsedDatyDzienModifier)
	{
		Date okresOd = new Date();
		Date okresDo = new Date();

		// filtr dnia
		String where = "";
		where = _where;    // tutaj " and nazwa like '%Filtr%' "
		try {
			okresOd = new Date();
			okresDo = new Date();

			if (_dzien) { // wybrano jakis konkretny dzien
				GregorianCalendar gregCal = new GregorianCalendar();

				gregCal.add(Calendar.HOUR, lastUsedDatyDzienModifier);

				_dzienOd = new Date(gregCal.get(Calendar.YEAR) - 1900, gregCal.get(Calendar.MONTH), gregCal.get(Calendar.DATE));
				_dzienDo = new Date(gregCal.get(Calendar.YEAR) - 1900, gregCal.get(Calendar.MONTH), gregCal.get(Calendar.DATE));

				usunCzasOdDo();
				okresOd = _dzienOd;
				okresDo = _dzienDo;
			}
			if (_okres) { // wybrano dnia z zakresu
				okresOd = _okresOd;
				okresDo = _okresDo;
			}
			// The date is read from the first ten characters of z.plik and compared as a SQLite
			// datetime against both formatted bounds, inclusive.
			if (okresOd != null & okresDo != null) {
				where = where + " and datetime(substr(z.plik,1,10)) >= datetime('" + Wlasciwosci.FORMAT_DATY.format(okresOd) + "') and datetime(substr(z.plik,1,10)) <= datetime('" + Wlasciwosci.FORMAT_DATY.format(okresDo) + "') ";
			}
		}
		catch (Exception e) {
		}

		// The first element is a ZdjecieLayout whose getWartosc holds the count; it is removed so
		// only photo entries reach the adapter, and the code expects it to be present.
		ArrayList lista = DL_PHZdjecie.Instance().pobierzZdjeciaLayout(where);
		ZdjecieLayout layout = (ZdjecieLayout) lista.get(0);
		lista.remove(0);

		int liczbaDokumentow = (int) layout.getWartosc();

		int[] layoutObiekty = new int[] {R.id.zdjeciaList_obiekt};
		// Taps on a row come back through zdjecieClickHandler.
		ZdjecieAdapter adapter = new ZdjecieAdapter(this, lista, null, layoutObiekty, R.layout.zdjecia_list, zdjecieClickHandler);
		ListView lv = (ListView) findViewById(R.id.zdjecia_lv);
		lv.setAdapter(adapter);

		// wklejam liczbe wyswietlanych zdjec
		TextView txtListTotalRows = (TextView) findViewById(R.id.zdjecia_liczba);
		txtListTotalRows.setText("" + liczbaDokumentow);
	}

	/**
	 * msg.obj holds a path relative to external storage; a null or blank value is ignored. The
	 * file is exposed through FileProvider under the authority packageName + ".provider", and the
	 * read grant lets the viewer open it.
	 */
	private Handler			zdjecieClickHandler	= new Handler() {
													public void handleMessage(Message msg) {
														if (msg.obj != null && msg.obj.toString().trim().length() > 0) {
															Intent intent = new Intent();
															intent.setAction(Intent.ACTION_VIEW);
															intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), msg.obj.toString().trim())), "image/*");
															intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
															startActivity(intent);
														}
													}
												};

	// reaguje na zmiane tekstu w polu filtra
	TextWatcher				filtrHandler		= new TextWatcher(){
										// Sets the search icon to show whether any text is typed,
										// then schedules filtrRunnable 100 ms later.
										public void afterTextChanged(Editable s) {
											try {
												if (s.toString().length() > 0)
													_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
												else
													_miSzukaj.setIcon(R.drawable.ic_action_szukaj);
											}
											catch (Exception e) {
											}

											handlerTimer.postDelayed(filtrRunnable, 100);
										}

										public void beforeTextChanged(CharSequence s, int start, int count, int after) {
										}

										public void onTextChanged(CharSequence s, int start, int before, int count) {
											// Drops the pending run on each change, so the list
											// reloads only once typing pauses for 100 ms.
											handlerTimer.removeCallbacks(filtrRunnable);
										}
									};

	// aktualizuje liste zdjec z uwzglednieniem filtra wpisanego w
	// polu filtra
	Handler					handlerTimer		= new Handler();
	/**
	 * Passes the text through Tools.usunPolskieZnaki before building the LIKE condition; empty
	 * text gives like '%%', which matches every non-null name. Reloads with the last used day
	 * choice.
	 */
	Runnable				filtrRunnable		= new Runnable(){

										public void run() {
											EditText etFiltr = (EditText) findViewById(R.id.zdjecia_filtr);
											_szukajFiltr = Tools.usunPolskieZnaki(etFiltr.getText().toString());
											// apostrofy podwojone, aby tekst nie lamal zapytania SQL
											_where = " and z.nazwa like '%" + _szukajFiltr.replace("'", "''") + "%' ";
											listZdjeciaLoadData(_lastUsedDatyDzienModifier);
										}
									};

	/**
	 * Sets _dzienOd to 00:00:00 and _dzienDo to 23:59:59 of their own days; callers rely on this
	 * to get an inclusive whole-day range.
	 */
	public void usunCzasOdDo()
	{
		Calendar cal = Calendar.getInstance();
		// przypisuje date OD -
		cal.setTimeInMillis(_dzienOd.getTime()); // zakres od
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		_dzienOd = cal.getTime();

		// przypisuje date DO -
		cal.setTimeInMillis(_dzienDo.getTime()); // zakres do
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		_dzienDo = cal.getTime();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Bundle bundle = null;
		try {
			// If no data is returned, getExtras throws, the exception is caught and bundle stays
			// null.
			bundle = data.getExtras();
		}
		catch (Exception ex) {
		}
		;

		if (requestCode == FILTRDAT_ACTIVITY_CODE) {
			if (resultCode == RESULT_OK) {

				String tytulFiltr = bundle.getString("filtrDatTytul");
				// Both modifier fields take the returned value, so the next picker call starts
				// from this choice.
				_lastUsedDatyDzienModifier = bundle.getInt("lastUsedDatyDzienModifier");
				_datyDzienModifier = _lastUsedDatyDzienModifier;
				_dzien = bundle.getBoolean("dzien");
				_okres = bundle.getBoolean("okres");
				// A missing key gives 0, which becomes the epoch date.
				long longOkresOd = bundle.getLong("okresOd", 0);
				long longOkresDo = bundle.getLong("okresDo", 0);
				_okresOd = new Date(longOkresOd);
				_okresDo = new Date(longOkresDo);

				refreshTitleDaty(tytulFiltr);
			}
		}
		// The list reloads after any result, including a cancel, using the previous settings in
		// that case.
		listZdjeciaLoadData(_lastUsedDatyDzienModifier);
	}

	private void refreshTitleDaty()
	{
		// Passing "dzisiaj" makes the other overload hide the label.
		refreshTitleDaty("dzisiaj");
	}

	private void refreshTitleDaty(String tytul)
	{
		TextView txtData = (TextView) findViewById(R.id.zdjecia_txtData);
		// Any title containing "dzisiaj" counts as today: the label is hidden and the menu item
		// unbolded; any other title is shown and the item bolded.
		if (tytul.contains("dzisiaj")) {
			txtData.setVisibility(View.GONE);
			Tools.Instance().menuBOLDClear(_miFiltrDat);
		} else {
			txtData.setText(tytul);
			txtData.setVisibility(View.VISIBLE);
			Tools.Instance().menuBOLDSet(_miFiltrDat);
		}
	}

	Handler	dialogMsgHandler	= new Handler(){
		@Override
		public void handleMessage( Message msg)
		{
			// Logs what, arg1 and arg2 of each message through Debug.
			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));

			if(msg.what == DialogMessage.NONE.getCode() && msg.arg1 == DialogResult.BTN_YES.getCode())
			{
			}
			else if(msg.what == DialogMessage.NONE.getCode() && msg.arg1 == DialogResult.BTN_NO.getCode())
			{
			}
		}
	};


}
