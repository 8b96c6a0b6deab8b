/*
 * Lets the user pick one day on a Caldroid calendar and, depending on the "cmd" intent extra, also
 * a visit template, a yes/no "go to realization" flag and the customer's task days, then returns
 * them to the caller through setResult. onCreate reads the intent, builds the calendar, shows or
 * hides rows per mode and fills the template and realization lists. Row click listeners open
 * dialogs that are given dialogMsgHandler, which applies the confirmed choice by message code. The
 * OK menu item may first require an accepted route plan for the chosen day before it finishes with
 * the date extras.
 */
package els.android.asent.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import els.android.asent.Adapter.RadioTextAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DL_PHSlownik;
import els.android.asent.DB.DL_PHZadaniePlan;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutDniZadan;
import els.android.asent.Helper.Dialog.DialogLayoutList;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.Enum.TypSlownika;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.Slownik;
import els.android.asent.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AZadanieWyborDaty extends AppCompatActivity {

	/**
	 * Returned unchanged as the "guidDebug" result extra.
	 */
	private String _guidDebug= "";
	/**
	 * Mode from the "cmd" extra; onCreate and the OK handler compare it against four fixed values.
	 */
	private String _cmd;
	/**
	 * Customer id from the intent, -1 when absent; values <= 0 hide the task-days row and skip
	 * customer lookups in onCreate.
	 */
	private int _idKontrahenta;
	/**
	 * Day chosen on the calendar; starts as the current moment, so pressing OK without tapping a
	 * day returns today.
	 */
	private Date dataOd = new Date();

	private TextView _tvSzablon;
	private TextView _tvRealizacja;
	private TextView _tvDniZadan;

	/**
	 * Template entries with the "BEZ AKCJI" pseudo-entry (ID -1) always at index 0;
	 * _dialogSzablonItems holds their symbols in the same order and _selectedSzablonLayout indexes
	 * both.
	 */
	private ArrayList<Slownik> _listSzablon;
	private String[] _dialogSzablonItems;
	private int _selectedSzablonLayout = 0;

	/**
	 * Fixed two-entry list, "NIE" at index 0 and "TAK" at index 1; the selected index is stored in
	 * _selectedRealizacjaLayout.
	 */
	private ArrayList<Slownik> _listRealizacja;
	private String[] _dialogRealizacjaItems;
	private int _selectedRealizacjaLayout = 0;

	/**
	 * Shown only in kopiaRoutePlan mode; its state is returned as the text "true" or "false" in
	 * the "cmd" extra.
	 */
	private CheckBox chckBoxZadanieCzyPlan;

	//Calendar
	private CaldroidFragment caldroidFragmentOd;

	private FrameLayout flOd;
	/**
	 * Disabled radio button used as a label for the chosen day.
	 */
	private RadioButton rbOd;

	private FrameLayout flDo;

	/**
	 * Backing value for the date picker dialog with id 10; it is separate from dataOd.
	 */
	private Calendar day;

	/**
	 * Opens a single-choice dialog with the current template preselected; the confirmed index
	 * comes back to dialogMsgHandler as arg2 under WYBOR_DATY_SZABLON.
	 */
	View.OnClickListener llszablonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RadioTextAdapter adapter = new RadioTextAdapter(
					getApplicationContext(),
					_dialogSzablonItems,
					_selectedSzablonLayout);
			FragmentManager fm = getSupportFragmentManager();
			DialogLayoutList dialog = DialogLayoutList.newInstance(
					getString(R.string.zadanieWyborDaty_szablonOpis),
                    dialogMsgHandler,
					"" ,
					adapter,
					DialogMessage.WYBOR_DATY_SZABLON);
			dialog.show(fm, DialogMessage.WYBOR_DATY_SZABLON.toString());
		}
	};

	/**
	 * Same pattern as the template row, reporting under WYBOR_DATY_REALIZACJA.
	 */
	View.OnClickListener llrealizacjaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RadioTextAdapter adapter = new RadioTextAdapter(
					getApplicationContext(),
					_dialogRealizacjaItems,
					_selectedRealizacjaLayout);
			FragmentManager fm = getSupportFragmentManager();
			DialogLayoutList dialog = DialogLayoutList.newInstance(
					getString(R.string.zadanieWyborDaty_realizacjaOpis),
                    dialogMsgHandler,
					"" ,
					adapter,
					DialogMessage.WYBOR_DATY_REALIZACJA);
			dialog.show(fm, DialogMessage.WYBOR_DATY_REALIZACJA.toString());
		}
	};

	/**
	 * Attached only when a customer id was given. Re-reads the customer on each click and
	 * preselects the customer's stored default template, not the one currently shown on screen.
	 */
	View.OnClickListener lldniZadanClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Kontrahent k = DataBase.Instance().getKontrahent(_idKontrahenta);
			//"Pon Wt Śr Czw Pią Sob Nie"
			int dniZadan  = k.DniZadan;
			int szablonKontrahentID = k.DomyslnySzablonZadania;

			// The last matching index wins; with no match the dialog opens on index 0, "BEZ
			// AKCJI". Example: if the customer's default template ID sits at list position 3, the
			// dialog opens with 3 selected.
			int szablonLayout = 0;
			for (int i=0;i<_listSzablon.size();i++) {
				if (szablonKontrahentID == _listSzablon.get(i).getID()) {
					szablonLayout = i;
				}
			}
			RadioTextAdapter adapterSzablon = new RadioTextAdapter(
					getApplicationContext(),
					_dialogSzablonItems,
					szablonLayout);
			FragmentManager fm = getSupportFragmentManager();
			DialogLayoutDniZadan dialogDniZadan = DialogLayoutDniZadan.newInstance(
					getString(R.string.zadanieWyborDaty_dniZadanOpis),
					dialogMsgHandler,
					adapterSzablon,
					dniZadan,
					szablonLayout,
					_idKontrahenta,
					true,
					true,
					false,
					DialogMessage.WYBOR_DATY_DNI_ZADAN);
			dialogDniZadan.show(fm, DialogMessage.WYBOR_DATY_DNI_ZADAN.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		day = Calendar.getInstance();

		setContentView(R.layout.zadanie_wybor_daty);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		LayoutInflater mInflater = ((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// This inflated view holds the day label and the two frame containers; it is added to
		// llData below.
		View vRadio = mInflater.inflate(R.layout.caldroid_double,null);
		// The calendar is set up before the intent is read, so it is built the same way in every
		// mode.
		setupViewPager(savedInstanceState, vRadio);

		LinearLayout llData = (LinearLayout) findViewById(R.id.wybDaty_ll_data);
		llData.setVisibility(View.VISIBLE);
		llData.addView(vRadio);

		Intent intent = getIntent();
		// The caller must pass "cmd": equals is called on it directly below.
		_cmd = intent.getStringExtra("cmd");
		_idKontrahenta = intent.getIntExtra("idKontrahenta", -1);

		LinearLayout llSzablon		= (LinearLayout) findViewById(R.id.wybDaty_ll_szablon);
		LinearLayout llRealizacja	= (LinearLayout) findViewById(R.id.wybDaty_ll_realizacja);
		TableRow trZadanieCzyPlan	= (TableRow) findViewById(R.id.wybDaty_tr_zadanieczyplan);
		TextView opis= (TextView) findViewById(R.id.wybDaty_opis);
		LinearLayout llDniZadan		= (LinearLayout) findViewById(R.id.wybDaty_ll_dnizadan);
		// Sets which rows are visible for each mode; an unrecognised cmd leaves the layout's
		// defaults.
		if (_cmd.equals("noweZadanie")) {
			llSzablon.setVisibility(View.VISIBLE);
			llRealizacja.setVisibility(View.VISIBLE);
			llDniZadan.setVisibility(View.VISIBLE);
			trZadanieCzyPlan.setVisibility(View.GONE);
			opis.setVisibility(View.GONE);
		} else if (_cmd.equals("noweZadanieMultiKontrahent")) {
			llSzablon.setVisibility(View.GONE);
			llRealizacja.setVisibility(View.GONE);
			llDniZadan.setVisibility(View.GONE);
			trZadanieCzyPlan.setVisibility(View.GONE);
			opis.setVisibility(View.GONE);
		} else if (_cmd.equals("nowyRoutePlan")) {
			llSzablon.setVisibility(View.GONE);
			llRealizacja.setVisibility(View.GONE);
			llDniZadan.setVisibility(View.GONE);
			trZadanieCzyPlan.setVisibility(View.GONE);
			opis.setText(getString(R.string.zadanieWyborDaty_dzienDlaTrasy));
			opis.setVisibility(View.VISIBLE);
		} else if (_cmd.equals("kopiaRoutePlan")) {
			llSzablon.setVisibility(View.GONE);
			llRealizacja.setVisibility(View.GONE);
			llDniZadan.setVisibility(View.GONE);
			trZadanieCzyPlan.setVisibility(View.VISIBLE);
			opis.setText(getString(R.string.zadanieWyborDaty_dzienKopiaRP));
			opis.setVisibility(View.VISIBLE);
		}
		// Without a customer the task-days row is hidden even in noweZadanie mode.
		if (_idKontrahenta <= 0) {
			llDniZadan.setVisibility(View.GONE);
		}
		// Both text views must be looked up before wyznaczDozwoloneSzablony and setDniZadan, which
		// write into them; _tvRealizacja is likewise found before wyznaczDozwoloneRealizacje.
		_tvSzablon   = (TextView) findViewById(R.id.wybDaty_txt_szablon);
		_tvDniZadan  = (TextView) findViewById(R.id.wybDaty_txt_dnizadan);

		wyznaczDozwoloneSzablony();
		if (_idKontrahenta > 0) {
			setDniZadan();
			llDniZadan.setOnClickListener(lldniZadanClickListener);
		}

		LinearLayout llSzablonWyckoType = (LinearLayout) findViewById(R.id.wybDaty_ll_szablon);
		llSzablonWyckoType.setOnClickListener(llszablonClickListener);

		_tvRealizacja= (TextView) findViewById(R.id.wybDaty_txt_realizacja);
		wyznaczDozwoloneRealizacje();

		LinearLayout llRealizacjaWyckoType = (LinearLayout) findViewById(R.id.wybDaty_ll_realizacja);
		llRealizacjaWyckoType.setOnClickListener(llrealizacjaClickListener);

		// The copy-plan checkbox always starts unchecked, also after a rotation-driven recreation.
		chckBoxZadanieCzyPlan = (CheckBox) findViewById(R.id.wybDaty_chckBox_zadanieczyplan);
		chckBoxZadanieCzyPlan.setChecked(false);
	}
	
	@Override
	public void onResume()
	{
		// The title is rebuilt on every resume so a change in the holiday flag shows on return.
		abTytul();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that setupViewPager restores from.
		caldroidFragmentOd.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
	}

	private void abTytul()
	{
		abTytul("");
	}
	/**
	 * A blank title falls back to the default string; when the holiday flag is above zero the
	 * title gets a "URLOP " prefix and the action bar a different background.
	 */
	private void abTytul(CharSequence tytul)
	{
		if (tytul.toString().trim().equals(""))
			tytul = getText(R.string.zadanieWyborDaty_tytul);
		ActionBar actionBar = getSupportActionBar();
		if (DataBase.Instance().getUrlopFlag() > 0) {
			tytul = "URLOP " + tytul;
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_urlop));
		} else {
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background));
		}
		setTitle(tytul);
	}

	/**
	 * The template dictionary is loaded only when the customer exists; otherwise the list holds
	 * just "BEZ AKCJI". The preselected default is the customer's own template when positive, else
	 * the per-salesperson PHKU setting. If no ID matches, the selection keeps its previous value,
	 * 0 at start.
	 */
	private void wyznaczDozwoloneSzablony() {
		ArrayList<Slownik> list = new ArrayList<Slownik>();
		Kontrahent kontrahent	= DataBase.Instance().getKontrahent(_idKontrahenta);
		if (kontrahent != null)
			list = DL_PHSlownik.getByTyp(TypSlownika.SZABLON_WIZYTY);

		Slownik s 	= new Slownik();
		s.ID 		= -1;
		s.Symbol 	= "BEZ AKCJI";
		s.Wartosc 	= -1;
		list.add(0, s);

		//wybierz jako pierwszy defaultowy
		int domyslnySzablon = -1;
		if (kontrahent != null)
			domyslnySzablon	= kontrahent.DomyslnySzablonZadania;
		if (domyslnySzablon <= 0)
			domyslnySzablon = DL_PHKU.Get_By_Numer(PHKU.DOMYSLNY_SZABLON.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		_dialogSzablonItems	= new String[list.size()];
		for (int i=0;i<list.size();i++)	{
			_dialogSzablonItems[i] = list.get(i).Symbol;
			if (domyslnySzablon == list.get(i).ID)
				_selectedSzablonLayout = i;
		}
		_listSzablon = list;
		setSzablon();
	}

	/**
	 * The list always has at least the "BEZ AKCJI" entry, so the text is set whenever the index is
	 * non-negative.
	 */
	private void setSzablon() {
		if ((_listSzablon.size() > 0) && (_selectedSzablonLayout >= 0)) {
			String szablon	= _listSzablon.get(_selectedSzablonLayout).Symbol;
			_tvSzablon.setText(szablon); 
		}
	}

	private void wyznaczDozwoloneRealizacje() {
		ArrayList<Slownik> list = new ArrayList<Slownik>();

		Slownik s 	= new Slownik();
		s.ID 		= 0;
		s.Symbol 	= "NIE";
		s.Wartosc 	= 0;
		list.add(s);
		s = new Slownik();
		s.ID 		= 1;
		s.Symbol 	= "TAK";
		s.Wartosc 	= 1;
		list.add(s);
		_dialogRealizacjaItems= new String[list.size()];
		for (int i=0;i<list.size();i++)						
			_dialogRealizacjaItems[i] = list.get(i).Symbol;
		// Reopens with the last confirmed answer: index 1 ("TAK") when it was remembered as true.
		_selectedRealizacjaLayout = (Wlasciwosci.Instance().getLastPrzejdzDoRealizacji() ? 1 : 0);
		_listRealizacja = list;
		setRealizacja();
	}

	private void setRealizacja() {
		if ((_listRealizacja.size() > 0) && (_selectedRealizacjaLayout >= 0)) {
			String realizacja	= _listRealizacja.get(_selectedRealizacjaLayout).Symbol;
			_tvRealizacja.setText(realizacja); 
		}
	}
	
	/**
	 * Builds the day abbreviations from the mask, each followed by a space except Sunday. Example:
	 * 5 is binary 101, so bits 0 and 2 give "Pon Śr "; 0 shows "BRAK".
	 */
	private void setDniZadan() {
		Kontrahent k = DataBase.Instance().getKontrahent(_idKontrahenta);
		int dniZadan  =k.DniZadan;
		
		if (dniZadan == 0) {
			_tvDniZadan.setText("BRAK");
		}
		else {																	//"Pon Wt Śr Czw Pią Sob Nie"
			String text = "";
			text = text + (((dniZadan & (int) Math.pow(2, 0)) > 0) ? "Pon " : "");
			text = text + (((dniZadan & (int) Math.pow(2, 1)) > 0) ? "Wt " : "");
			text = text + (((dniZadan & (int) Math.pow(2, 2)) > 0) ? "Śr " : "");
			text = text + (((dniZadan & (int) Math.pow(2, 3)) > 0) ? "Czw " : "");
			text = text + (((dniZadan & (int) Math.pow(2, 4)) > 0) ? "Pią " : "");
			text = text + (((dniZadan & (int) Math.pow(2, 5)) > 0) ? "Sob " : "");
			text = text + (((dniZadan & (int) Math.pow(2, 6)) > 0) ? "Nie" : "");
			_tvDniZadan.setText(text); 
		}
	}

	/**
	 * Loads the editable customer, changes only its default template and saves it back; the new
	 * Kontrahent() is replaced at once by the loaded copy.
	 */
	private void edytujKontrahentaSzablon(int kontrahent_id, int szablon_id) {
		Kontrahent editKontrahent = new Kontrahent();
		editKontrahent = DataBase.Instance().getKontrahentDoEdycji(kontrahent_id);
		editKontrahent.DomyslnySzablonZadania = szablon_id;
		DataBase.Instance().edytujKontrahenta(editKontrahent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.azadaniewybordaty_menu, menu);
		return true;
	}

	/**
	 * The back key cancels without returning any extras.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}    
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home cancels but does not return here; control still reaches the later checks and super.
		if (item.getItemId()==android.R.id.home)
		{
			setResult(RESULT_CANCELED);
			finish();
		}

		if (item.getItemId()==R.id.zadanieWyborDaty_miOK)
		{
			// Route-plan checking is on only when the PHKU setting equals 1; any failure reading
			// it counts as off.
			boolean dp;
			try {
				dp 	= DL_PHKU.Get_By_Numer(PHKU.DOSTEPNOSC_PLANU_TRASY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class) == 1;
			} catch ( Exception e) {
				dp = false;
			}
			boolean dozwolonewyznaczeniedni = false;
			try {
				if (dp) {
					Date dataWybranegoDniaZadan = dataOd;
					String warunki = " and strftime('%Y-%m-%d', z.data) = '" + Wlasciwosci.FORMAT_DATY.format(dataWybranegoDniaZadan) + "'";
					// The condition limits the plan-state query to the chosen day.
					int stanPlanu = DL_PHZadaniePlan.stanZadaniaPlan(warunki);

					// Any state other than accepted shows a non-cancelable alert and keeps the
					// activity open so another day can be picked.
					if (stanPlanu != StanZadania.PLANZAAKCEPTOWANY.getCode()) {
						//komunikat gdy brak planu
						AlertDialog.Builder builder = new AlertDialog.Builder(AZadanieWyborDaty.this);
						builder.setMessage(getResources().getString(R.string.zadania_alert_brak_planu_trasy))
								.setCancelable(false)
								.setNegativeButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();

						dozwolonewyznaczeniedni = false;
					}
					else {
						dozwolonewyznaczeniedni = true;
					}
				}
				else {
					dozwolonewyznaczeniedni = true;
				}

				//ok
				if (dozwolonewyznaczeniedni) {
					Intent data = new Intent();

					data.putExtra("guidDebug", _guidDebug);
					// Date.getYear counts from 1900, hence the addition; "mm" stays zero-based, so
					// March is sent as 2, and "dd" is the day of the month.
					data.putExtra("rrrr", dataOd.getYear() + 1900);
					data.putExtra("mm", dataOd.getMonth());
					data.putExtra("dd", dataOd.getDate());
					// noweZadanie adds the template ID (-1 for "BEZ AKCJI") and the realization
					// flag, remembered as the next default; noweZadanieMultiKontrahent returns the
					// date only.
					if (_cmd.equals("noweZadanie")) {
						data.putExtra("idSzablonuWizyty", _listSzablon.get(_selectedSzablonLayout).getID());
						boolean pf = (_listRealizacja.get(_selectedRealizacjaLayout).getID() > 0);
						data.putExtra("przejdzDoRealizacji", pf);
						Wlasciwosci.Instance().setLastPrzejdzDoRealizacji(pf);
					} else if (_cmd.equals("nowyRoutePlan")) {
						data.putExtra("cmd", _cmd);
					} else if (_cmd.equals("kopiaRoutePlan")) {
						data.putExtra("cmd", "" + chckBoxZadanieCzyPlan.isChecked());
					}
					setResult(RESULT_OK, data);
					finish();
				}
			} catch (Exception e) {
				String s = e.getMessage();
				s = e.getStackTrace().toString();
				s = s + e.getCause();
				Debug.Debug(Debug.DEBUG_TAG_INFO, s);
			}
		}

		if (item.getItemId()==R.id.zadanieWyborDaty_miHelp) {
			try {
				// Opens the help screen at the Pomoc.WyborKontrahenta link.
				Intent it = new Intent(this.getApplicationContext(), APomoc.class);
				it.putExtra("link", Pomoc.WyborKontrahenta.getA());
				startActivity(it);
			} catch (Exception e) {
				String s = e.getMessage();
				s = e.getStackTrace().toString();
				s = s + e.getCause().toString();
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dispatches on msg.what to the dialog that replied; arg1 carries the pressed button and only
	 * BTN_YES changes anything.
	 */
	protected Handler dialogMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));

			if (msg.what == DialogMessage.WYBOR_DATY_DNI_ZADAN.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					// The days dialog returns the template index in its Bundle rather than in
					// arg2.
					Integer szablonLayout = msg.getData().getInt(DialogResult.DNI_ZADAN_SZABLON.toString());
					int szablon_id = _listSzablon.get(szablonLayout).getID();
					edytujKontrahentaSzablon(_idKontrahenta, szablon_id);
					// The selection is re-found by ID, falling back to index 0, then both texts
					// are refreshed from the stored customer data.
					_selectedSzablonLayout = 0;
					for (int i=0;i<_listSzablon.size();i++)
						if (szablon_id==_listSzablon.get(i).ID)
							_selectedSzablonLayout = i;
					setSzablon();
					setDniZadan();
				}
				int b1 = msg.arg1;
				int b0 = DialogResult.BTN_NO.getCode();
				if ((b1==b0)) {

				}
			}
			else
			if (msg.what == DialogMessage.WYBOR_DATY_SZABLON.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					// arg2 is the confirmed index into _listSzablon.
					_selectedSzablonLayout = msg.arg2;
					setSzablon();
				}
				int b1 = msg.arg1;
				int b0 = DialogResult.BTN_NO.getCode();
				if ((b1==b0)) {

				}
			}
			else
			if (msg.what == DialogMessage.WYBOR_DATY_REALIZACJA.getCode()) {
				if (msg.arg1 == DialogResult.BTN_YES.getCode()) {
					// arg2 is the confirmed index: 0 for "NIE", 1 for "TAK".
					_selectedRealizacjaLayout = msg.arg2;
					setRealizacja();
				}
				int b1 = msg.arg1;
				int b0 = DialogResult.BTN_NO.getCode();
				if ((b1==b0)) {

				}
			}

		}
	};

	// the callback received when the user "sets" the date in the dialog
	private final DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				// Updates only the backing Calendar, so a later dialog with id 10 opens on the
				// chosen day.
				public void onDateSet(DatePicker view, int year,
									  int monthOfYear, int dayOfMonth) {
					day.set(Calendar.MONTH, monthOfYear);
					day.set(Calendar.YEAR, year);
					day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				}
			};

	/**
	 * Only id 10 yields a dialog, seeded from day; other ids get null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 10:
				return new DatePickerDialog(this,
						mDateSetListener,
						day.get(Calendar.YEAR), day.get(Calendar.MONTH),
						day.get(Calendar.DAY_OF_MONTH));
		}
		return null;
	}

    // calendar
    final CaldroidListener listener = new CaldroidListener() {
		// Uses the default locale, so month abbreviations follow the device language.
		private final SimpleDateFormat formatter =  new SimpleDateFormat("dd MMM yyyy");

		// Clearing before setting keeps one highlighted day; the label and dataOd then follow the
		// tap.
		@Override
		public void onSelectDate(Date date, View view) {
			if (caldroidFragmentOd != null) {

				caldroidFragmentOd.clearSelectedDates();
				caldroidFragmentOd.setSelectedDate(date);
				caldroidFragmentOd.refreshView();

				rbOd.setText("DZIEŃ " + formatter.format(date));
				dataOd = date;
			}
		}

		@Override
		public void onChangeMonth(int month, int year) {
			caldroidFragmentOd.refreshView();
		}

		@Override
		public void onLongClickDate(Date date, View view) {
		}

		@Override
		public void onCaldroidViewCreated() {
		}

	};

	/**
	 * A fresh calendar opens on the current month with swipe, six-week rows and Monday first;
	 * Calendar.MONTH is zero-based, hence the +1. After a recreation the saved state is restored
	 * instead.
	 */
	private void setupViewPager(Bundle savedInstanceState, View v) {
		caldroidFragmentOd = new CaldroidFragment();
		if (savedInstanceState != null) {
			caldroidFragmentOd.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
			args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
			args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
			args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
			args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
			args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
			caldroidFragmentOd.setArguments(args);
		}

		// Today is selected again even after a restore, though dataOd is reset to the current
		// moment at recreation as well.
		caldroidFragmentOd.clearSelectedDates();
		Calendar cal_c = Calendar.getInstance();
		Date currentDate = cal_c.getTime();
		caldroidFragmentOd.setSelectedDate(currentDate);
		caldroidFragmentOd.refreshView();

		caldroidFragmentOd.setCaldroidListener(listener);

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		// The fragment goes into the same wybDaty_ll_data container that onCreate later adds the
		// label view to.
		t.replace(R.id.wybDaty_ll_data, caldroidFragmentOd);
		t.commit();

		flOd = (FrameLayout) v.findViewById(R.id.fragment_containerOd);
		flOd.setVisibility(View.VISIBLE);
		SimpleDateFormat formatter =  new SimpleDateFormat("dd MMM yyyy");
		rbOd = (RadioButton)v.findViewById(R.id.radio_od);
		rbOd.setText("DZIEŃ " + formatter.format(currentDate));
		rbOd.setEnabled(false);
		// The second date frame and its radio button are hidden because only one day is chosen
		// here.
		flDo = (FrameLayout) v.findViewById(R.id.fragment_containerDo);
		flDo.setVisibility(View.GONE);
		RadioButton rbDo = (RadioButton)v.findViewById(R.id.radio_do);
		rbDo.setVisibility(View.GONE);
	}

}
