/*
 * Shows one target row broken down by customer for a chosen month. onCreate reads the row's id,
 * payer flag, group, totals and month from the launching intent, builds a summary header and does
 * the first load through pokazTargety. The query inputs (filter fragment, filter text, sort order)
 * live in fields, so the sort dialog handler and the delayed search runnable can each re-run
 * pokazTargety with the same state. Typing in the filter box restarts a timer; when it fires,
 * setKontrahentFiltrWhere rebuilds the LIKE clause before the list reloads.
 */
package els.android.asent.ActivityReport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.TargetAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Format.DecimalFormatExtender;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Target;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class ATargetOdbiorca extends AppCompatActivity {

	/**
	 * Copied from the intent in onCreate; every reload passes _idPozycji and _poPlatniku unchanged
	 * to the database query.
	 */
	private int _idPozycji = 0;
	private int _poPlatniku = 0;
	private String _grupa = "";
	private double _wartoscwykonana = 0;
	private double _wartoscwykonanaprocent = 0;
	/**
	 * pokazTargety parses characters 0–4 as the year and 5–7 as the month, so this string needs at
	 * least seven characters in that shape or Integer.parseInt/substring throws.
	 */
	private String _wybranyMiesiac = "";

	private Menu _menu;
	MenuItem _miSzukaj;
	MenuItem _miSortowanie;

	/**
	 * Read once in onCreate; setKontrahentFiltrWhere tests its units, tens, hundreds and thousands
	 * decimal digits separately, each as a zero/non-zero switch.
	 */
	private int jakSzukac;
	/**
	 * Raw filter text plus the SQL fragment built from it; when both are empty the query gets no
	 * customer filter.
	 */
	private String _kontrahentFiltr = "";
	private String _kontrahentFiltrWhere = "";

	/**
	 * One of 0–3, chosen in the sort dialog; 0 is the value used for the first load.
	 */
	private int _sortowanie = 0;
	/**
	 * Rebuilt on each tap of the sort menu item; the handler looks chosen labels up in it, so it
	 * exists by the time a sort result arrives.
	 */
	private ArrayList<CharSequence> _sortowanieItems;

	/**
	 * Receives results posted by DialogLayoutList; only a YES for FTOWAR_SORTOWANIE acts, with
	 * arg2 holding the picked row index.
	 */
	private Handler dialogMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Debug.Debug(
					Debug.DEBUG_TAG_INFO,
					String.format(
							"dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ",
							msg.what, msg.arg1, msg.arg2));

			if (msg.what == DialogMessage.FTOWAR_SORTOWANIE.getCode())
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					// arg2 is compared with each label's index rather than used directly, e.g.
					// arg2 == 2 matches the Symbol label and sets 2. An arg2 matching no label
					// leaves _sortowanie as it was but the list still reloads.
					if (msg.arg2 == _sortowanieItems.indexOf(getString(R.string.targetOdbiorca_sortowanieDomyslne)))
						_sortowanie = 0;
					if (msg.arg2 == _sortowanieItems.indexOf(getString(R.string.targetOdbiorca_sortowanieNazwa)))
						_sortowanie = 1;
					if (msg.arg2 == _sortowanieItems.indexOf(getString(R.string.targetOdbiorca_sortowanieSymbol)))
						_sortowanie = 2;
					if (msg.arg2 == _sortowanieItems.indexOf(getString(R.string.targetOdbiorca_sortowanieWartosc)))
						_sortowanie = 3;

					pokazTargety(_idPozycji, _poPlatniku,
							_kontrahentFiltrWhere, _kontrahentFiltr,
							_sortowanie);

				}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.target_odbiorca);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		_idPozycji = intent.getIntExtra("idpozycji", 0);
		_poPlatniku = intent.getIntExtra("poplatniku", 0);
		_grupa = intent.getStringExtra("grupa");
		_wartoscwykonana = intent.getDoubleExtra("wartoscwykonana", 0);
		_wartoscwykonanaprocent = intent.getDoubleExtra(
				"wartoscwykonanaprocent", 0);
		_wybranyMiesiac = intent.getStringExtra("wybranyMiesiac");
		// With no month extra it falls back to today's date formatted by FORMAT_DATY, keeping its
		// first seven characters.
		if (_wybranyMiesiac == null)
			_wybranyMiesiac = Wlasciwosci.FORMAT_DATY.format(new Date())
					.substring(0, 7);
		setTitle("Target " + _grupa);

		TextView txt = (TextView) findViewById(R.id.targetodbiorca_txtOpis);
		txt.setText(_wybranyMiesiac);

		_kontrahentFiltr = "";
		_kontrahentFiltrWhere = "";

		// Cast from Get_By_Numer's result with Integer.class; later filter builds all use this one
		// value.
		jakSzukac = (int) DL_PHKU
				.Get_By_Numer(
						PHKU.WYSZUKIWANIE_KONTRAHENTOW.getCode(),
						Wlasciwosci.Instance().getWybranyHandlowiecID(),
						Integer.class);

		// The filter row stays hidden until the search menu item toggles it.
		LinearLayout lFiltr = (LinearLayout) findViewById(R.id.targetodbiorca_LL_filtr);
		lFiltr.setVisibility(View.GONE);
		EditText et = (EditText) findViewById(R.id.targetodbiorca_etFiltr);
		et.addTextChangedListener(filtrHandler);

		ListView lv = (ListView) findViewById(R.id.targetodbiorca_lv);

		LayoutInflater inflater = getLayoutInflater();
		// The header reuses the list row layout: plan hidden, label fixed, value and percent taken
		// from the intent. It is added before pokazTargety sets any adapter.
		View rootHeader = inflater.inflate(R.layout.targeting_list, null);

		TextView target_list_plan = (TextView) rootHeader
				.findViewById(R.id.targeting_list_plan);
		target_list_plan.setVisibility(View.INVISIBLE);

		TextView target_list_grupa = (TextView) rootHeader
				.findViewById(R.id.targeting_list_grupa);
		target_list_grupa.setText("Łącznie");

		TextView target_list_wykonanie = (TextView) rootHeader
				.findViewById(R.id.targeting_list_wykonanie);
		// "#,##0.00" groups thousands and keeps two decimals, e.g. 12345.6 becomes 12,345.60, with
		// separators from the default locale.
		target_list_wykonanie
				.setText(new DecimalFormat("#,##0.00")
						.format(_wartoscwykonana));

		TextView target_list_wykonanieproc = (TextView) rootHeader
				.findViewById(R.id.targeting_list_wykonanieproc);
		target_list_wykonanieproc.setText(new DecimalFormatExtender("#0%")
				.format(_wartoscwykonanaprocent));

		lv.addHeaderView(rootHeader);

		// First load: empty filter and default sort.
		pokazTargety(_idPozycji, _poPlatniku, _kontrahentFiltrWhere,
				_kontrahentFiltr, _sortowanie);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.atargetodbiorca_menu, menu);

		// _miSzukaj is kept so the filter watcher can swap its icon once the menu exists.
		_menu = menu;
		_miSzukaj = _menu.findItem(R.id.targetOdbiorca_miSzukaj);
		_miSortowanie = _menu.findItem(R.id.targetOdbiorca_miSortowanie);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation closes the screen with RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED);
			finish();

		} else if (item.getItemId() == R.id.targetOdbiorca_miSzukaj) {
			// Showing the row focuses the field and forces the keyboard open; hiding it only hides
			// the keyboard, so any typed filter stays applied.
			if (findViewById(R.id.targetodbiorca_LL_filtr).getVisibility() == View.GONE) {
				findViewById(R.id.targetodbiorca_LL_filtr).setVisibility(
						View.VISIBLE);
				((EditText) findViewById(R.id.targetodbiorca_etFiltr))
						.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInputFromWindow(getWindow().getDecorView()
								.getWindowToken(), InputMethodManager.SHOW_FORCED,
								0);
			} else {
				findViewById(R.id.targetodbiorca_LL_filtr).setVisibility(
						View.GONE);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getWindow().getDecorView()
								.getWindowToken(), 0);
			}
		} else if (item.getItemId() == R.id.targetOdbiorca_miSortowanie) {
			// Insertion order defines the indices the dialog reports; the handler maps them back
			// by label.
			_sortowanieItems = new ArrayList<CharSequence>();
			_sortowanieItems.add(0,
					getString(R.string.targetOdbiorca_sortowanieDomyslne));
			_sortowanieItems.add(1,
					getString(R.string.targetOdbiorca_sortowanieNazwa));
			_sortowanieItems.add(2,
					getString(R.string.targetOdbiorca_sortowanieSymbol));
			_sortowanieItems.add(3,
					getString(R.string.targetOdbiorca_sortowanieWartosc));

			ArrayAdapter<CharSequence> _sortowanieItemsAdapter = new ArrayAdapter<CharSequence>(
					this, R.layout.alert_list_item, android.R.id.text1,
					_sortowanieItems);

			FragmentManager fm = getSupportFragmentManager();
			// The dialog posts its result to dialogMsgHandler tagged FTOWAR_SORTOWANIE, which is
			// what the handler checks.
			DialogFragment editNameDialog = DialogLayoutList.newInstance(
					getResources().getString(R.string.dialogLayoutWybierz),
					dialogMsgHandler, "", _sortowanieItemsAdapter,
					DialogMessage.FTOWAR_SORTOWANIE);
			editNameDialog.show(fm, DialogMessage.FTOWAR_SORTOWANIE.toString());

		} else if (item.getItemId() == R.id.targetOdbiorca_miHelp) {
			Intent intent = new Intent(getApplicationContext(), APomoc.class);
			intent.putExtra("link", Pomoc.Raporty.getA());
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Debounces typing: onTextChanged cancels any pending search and afterTextChanged re-posts it
	 * after czasZwloki ms, so only the last edit within that window reloads the list.
	 */
	TextWatcher filtrHandler = new TextWatcher() {

		// Both fields initialise when the activity object is constructed, before onCreate, and the
		// Handler binds to the constructing thread.
		int czasZwloki = (int) DL_PHKU.Get_By_Numer(
				PHKU.CZAS_ZWLOKI_PRZY_WYSZUKIWANIU.getCode(),
				Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		Handler handlerTimer = new Handler();
		Runnable szukajRunnable = new Runnable() {
			public void run() {
				// Reads the field's current text at run time, not the text from the edit event
				// that scheduled it.
				_kontrahentFiltr = ((EditText) findViewById(R.id.targetodbiorca_etFiltr))
						.getText().toString();

				setKontrahentFiltrWhere();
				pokazTargety(_idPozycji, _poPlatniku, _kontrahentFiltrWhere,
						_kontrahentFiltr, _sortowanie);
			}
		};

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// The icon marks whether a filter is active; the catch covers _miSzukaj still
				// being null before onCreateOptionsMenu has run.
				if (s.toString().length() > 0)
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj_dzialajacy);
				else
					_miSzukaj.setIcon(R.drawable.ic_action_szukaj);
			} catch (Exception ex) {
			}

			handlerTimer.postDelayed(szukajRunnable, czasZwloki);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs before afterTextChanged in each edit, so at most one search is ever pending.
			handlerTimer.removeCallbacks(szukajRunnable);
		}
	};

	/**
	 * Rebuilds _kontrahentFiltrWhere from _kontrahentFiltr. Blank text yields an empty fragment,
	 * and the text is stored back after Tools.usunPolskieZnaki, which pokazTargety also passes to
	 * the query. Example: jakSzukac 101 and text "ab cd" gives two ANDed conditions, like '%ab%'
	 * and like '%cd%', wrapped in two pairs of parentheses; jakSzukac 1 with the same text gives
	 * one condition, like 'ab cd%'.
	 */
	private void setKontrahentFiltrWhere() {
		boolean szukajGdziekolwiekNazwyLubSymbolu = (jakSzukac % 10) != 0;
		boolean szukajGdziekolwiekWaduNazwyLubSymbolu = ((jakSzukac / 10) % 10) != 0;
		boolean szukajRownoCzesci = ((jakSzukac / 100) % 10) != 0;
		boolean szukajWgCzwartejCyfry = ((jakSzukac / 1000) % 10) != 0;

		boolean isFirst = true;

		_kontrahentFiltrWhere = "";

		if (_kontrahentFiltr.trim().length() > 0) {
			_kontrahentFiltr = Tools.usunPolskieZnaki(_kontrahentFiltr);

			// If the units, tens and thousands digits are all zero, the fragment stays empty even
			// when text was typed.
			if (szukajGdziekolwiekNazwyLubSymbolu
					| szukajGdziekolwiekWaduNazwyLubSymbolu
					| szukajWgCzwartejCyfry) {
				_kontrahentFiltrWhere = _kontrahentFiltrWhere + " ( ";

				StringTokenizer st2;
				// An empty delimiter set returns the whole text as one token, so that branch makes
				// a single prefix match without a leading wildcard.
				if (szukajRownoCzesci)
					st2 = new StringTokenizer(_kontrahentFiltr); // spacja
				else
					st2 = new StringTokenizer(_kontrahentFiltr, ""); // bez
																		// rozdzielacza

				while (st2.hasMoreTokens()) {
					if (!isFirst)
						_kontrahentFiltrWhere = _kontrahentFiltrWhere
								+ " and ";
					else
						isFirst = false;

					_kontrahentFiltrWhere = _kontrahentFiltrWhere
							+ "(wew.szukajposymbolnazwa like '";
					_kontrahentFiltrWhere = _kontrahentFiltrWhere
							+ (szukajRownoCzesci ? "%" : "");
					// apostrofy podwojone, aby tekst filtra nie zamknal literalu SQL
					_kontrahentFiltrWhere = _kontrahentFiltrWhere
							+ st2.nextToken().replace("'", "''") + "%')";
				}

				_kontrahentFiltrWhere = _kontrahentFiltrWhere + " ) ";

				_kontrahentFiltrWhere = " (" + _kontrahentFiltrWhere + ")";

			}
		}
	}

	/**
	 * Detaches the old adapter, re-enables fast scroll and nudges the list width before attaching
	 * the new adapter; setLayoutParams in jiggleWidth requests a fresh layout pass.
	 */
	private void pokazTargety(int idPozycji, int poPlatniku,
			String kontrahentFiltrWhere, String kontrahentFiltr, int sortowanie) {
		ListView listView = (ListView) findViewById(R.id.targetodbiorca_lv);
		listView.setFastScrollEnabled(false);

		TargetAdapter ta = loadTargetOdbiorca(idPozycji, poPlatniku,
				kontrahentFiltrWhere,
				Integer.parseInt(_wybranyMiesiac.substring(0, 4)),
				Integer.parseInt(_wybranyMiesiac.substring(5, 7)),
				kontrahentFiltr, sortowanie);

		listView.setAdapter(null);
		listView.setFastScrollEnabled(true);

		jiggleWidth();
		listView.setAdapter(ta);
	}

	/**
	 * Queries rows for the current getWybranyHandlowiecID and wraps them in a TargetAdapter using
	 * the same row layout as the header, with its five view ids.
	 */
	private TargetAdapter loadTargetOdbiorca(int idPozycji, int poPlatniku,
			String kontrahentFiltrWhere, int rok, int miesiac,
			String kontrahentFiltr, int sortowanie) {
		ArrayList<Target> odbiorcy = DataBase.Instance().getTargetOdbiorca(
				Wlasciwosci.Instance().getWybranyHandlowiecID(), idPozycji,
				poPlatniku, kontrahentFiltrWhere, rok, miesiac, kontrahentFiltr,
				sortowanie);

		int[] adapterRowViewsId = new int[] { R.id.targeting_list_grupa,
				R.id.targeting_list_plan, R.id.targeting_list_wykonanie,
				R.id.targeting_list_wykonanieproc, R.id.targeting_list_kolor };

		return new TargetAdapter(getApplicationContext(), odbiorcy, null,
				adapterRowViewsId, R.layout.targeting_list);
	}

	/**
	 * Flips on each jiggleWidth call, so widths go +1, −1, +1 and stay within one pixel of the
	 * measured width.
	 */
	private boolean FLAG_THUMB_PLUS = false;

	private void jiggleWidth() {
		// Grab the widget of interest.
		ListView l = (ListView) findViewById(R.id.targetodbiorca_lv);

		// Extract the width and increase/decrease it by 1 pixel.
		int width = l.getWidth();

		// Before the first layout the width is 0, so the load made from onCreate leaves the width
		// alone.
		if (width <= 0)
			return;

		if (FLAG_THUMB_PLUS) {
			width -= 1;
		} else {
			width += 1;
		}
		FLAG_THUMB_PLUS = !FLAG_THUMB_PLUS;

		ViewGroup.LayoutParams lp = l.getLayoutParams();
		lp.width = width;
		l.setLayoutParams(lp);
	}

}
