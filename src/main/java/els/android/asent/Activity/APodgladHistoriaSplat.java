/*
 * Shows the repayment history of one document for a contractor. The header holds the contractor
 * name in the configured presentation, the address, the document number, the payment form and
 * term, and an optional cooperation state, and below it the list of repayments. The "plan visit"
 * menu item opens the date picker for a result only when the contractor is shown (Pokazywany ==
 * 1); otherwise it raises a warning dialog. When a date comes back, the screen either warns about
 * an existing visit task for that day or adds a new visit task carrying the chosen template's
 * actions. Dialog button results come back through dialogMsgHandler.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Akcja;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.Enum.StanWspolpracy;
import els.android.asent.Helper.Enum.StanZadania;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class APodgladHistoriaSplat extends AppCompatActivity
{
	/**
	 * Request code for the date picker, matched in onActivityResult.
	 */
	private final int WYBOR_DATY_ACTIVITY_CODE = 100;

	private SelectedAdapter _selectedAdapter;
	private ListView _lvZam;
	private Menu _menu;
	MenuItem _miOverflow;
	MenuItem _miZaplanujWizyte;


	private int _idDokumentu;

	private int _idKontrahenta;

	private int _stanWspolpracy;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.historia_splat);

		Kontrahent kontrahent = null;
		Intent intent = getIntent();
		_idKontrahenta = intent.getIntExtra("idKontrahenta", 0);
		// Only positive ids are looked up; otherwise kontrahent stays null, the title is plain
		// "HISTORIA" and the address view keeps its layout text.
		if(_idKontrahenta > 0)
			kontrahent = DataBase.Instance().getKontrahent(_idKontrahenta);

		String tmpTytul = "";

		if(kontrahent != null)
		{
			int prezentacja = DL_PHKU.Get_By_Numer(PHKU.KONTRAHENT_PREZENTACJA.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
			// Presentation 1 gives the name, 2 gives "[symbol] name", and any other value gives
			// the symbol; for example, symbol K01 and name Firma with 2 give "[K01] Firma:
			// HISTORIA".
			tmpTytul += (prezentacja == 1 ? kontrahent.Nazwa : prezentacja == 2 ? "[" + kontrahent.Symbol + "] " + kontrahent.Nazwa : kontrahent.Symbol);
			tmpTytul += ": HISTORIA";
			setTitle(tmpTytul);

			String adres = kontrahent.Ulica + ", " + kontrahent.Kod + " " + kontrahent.Miasto;

			TextView adres_tv = (TextView) findViewById(R.id.historiaSplat_adres);
			adres_tv.setText(adres);
		}
		else
		{
			setTitle("HISTORIA");
		}

		_lvZam = (ListView) findViewById(R.id.historiaSplat_lv);

		_idDokumentu = intent.getIntExtra("idDokumentu", -1);
		// The fallback argument is evaluated even when the extra exists, so a selected contractor
		// must be available from Wlasciwosci at this point.
		_stanWspolpracy = intent.getIntExtra("stanWspolpracy", Wlasciwosci.Instance().getWybranyKontrahent().StanWspolpracy);
		// NUMER DOKUMENTU
		String numerDokumentu = intent.getStringExtra("numerDokumentu");
		TextView tv_numerDokumentu = (TextView) findViewById(R.id.historiaSplat_numerdok);
		tv_numerDokumentu.setText(numerDokumentu);

		// RODZAJ OPERACJI OPIS
		String formaPlatnosci = intent.getStringExtra("rodzajOperacjiOpis") + " / " + intent.getIntExtra("terminPlatnosci", 0);
		TextView tv_formaplat = (TextView) findViewById(R.id.historiaSplat_formaplat);
		tv_formaplat.setText(formaPlatnosci);

		int stanWspolpracyParam = 0;
		try
		{
			// A failed settings lookup counts as 0, which hides the cooperation row.
			stanWspolpracyParam = DL_PHKU.Get_By_Numer(PHKU.OBSLUGA_STAN_WSPOLPRACY.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		} catch (Exception e1)
		{
			stanWspolpracyParam = 0;
		}
		LinearLayout ll_stanWspolpracy = (LinearLayout) findViewById(R.id.historiaSplat_stanwspolpracy_ll);
		if (stanWspolpracyParam > 0)
		{
			ll_stanWspolpracy.setVisibility(View.VISIBLE);
			TextView tv_stanwspolpracy = (TextView) findViewById(R.id.historiaSplat_stanwspolpracy);
			tv_stanwspolpracy.setText("");
			// Every enum value is checked against the stored code; with no match the text stays
			// empty, and only ZABLOKOWANA turns it red.
			for (StanWspolpracy e : StanWspolpracy.values())
			{
				if (_stanWspolpracy == e.getCode())
				{
					if (e == StanWspolpracy.ZABLOKOWANA)
						tv_stanwspolpracy.setTextColor(Color.RED);
					tv_stanwspolpracy.setText(e.toString());
				}
			}
		}
		else
		{
			ll_stanWspolpracy.setVisibility(View.GONE);
		}

		historiaSplatLoadData(_idDokumentu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu
		getMenuInflater().inflate(R.menu.apodgladhistoriasplat_menu, menu);

		_menu = menu;
		_miOverflow = _menu.findItem(R.id.podgladHistoriaSplat_miOverflow);
		_miZaplanujWizyte = _menu.findItem(R.id.podgladHistoriaSplat_miZaplanuj);

		// In SmartB2B mode the overflow and plan-visit items are hidden, so planning cannot be
		// started from this screen.
		if (Wlasciwosci.Instance().czySmartB2B())
		{
			_miOverflow.setVisible(false);
			_miZaplanujWizyte.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
			finish();
		else if (item.getItemId() == R.id.podgladHistoriaSplat_miZaplanuj)
		{
			// Starts true so that every case except a shown contractor falls through to the
			// warning dialog: no id, contractor not found, or Pokazywany other than 1.
			boolean czyZaplanowacWizyte = true;

			Kontrahent kontrahent = null;
			if(_idKontrahenta > 0)
				kontrahent = DataBase.Instance().getKontrahent(_idKontrahenta);

			if(kontrahent != null)
			{
				if(kontrahent.Pokazywany == 1)
				{
					czyZaplanowacWizyte = false;

					Intent intent = new Intent(getApplicationContext(), AZadanieWyborDaty.class);
					intent.putExtra("cmd", "noweZadanie");
					intent.putExtra("idKontrahenta", _idKontrahenta);
					startActivityForResult(intent, WYBOR_DATY_ACTIVITY_CODE);
				}
			}

			if(czyZaplanowacWizyte)
			{
				FragmentManager fm = getSupportFragmentManager();
				DialogLayoutSimple dialogLayoutSimple = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
						getResources().getString(R.string.podgladHistoriaSplat_platnikNiepokazywany), true, false, false,
						DialogMessage.ZADANIA_PLATNIK_BEZ_POKAZYWANIA);
				dialogLayoutSimple.show(fm, DialogMessage.ZADANIA_PLATNIK_BEZ_POKAZYWANIA.toString());
			}

		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// If data is null, getExtras throws, the exception is caught here, and extras stays null.
		Bundle extras = null;
		try
		{
			extras = data.getExtras();
		} catch (Exception e)
		{
			String msg = e.getMessage();
		}

		switch (requestCode)
		{
			case WYBOR_DATY_ACTIVITY_CODE:
			{
				// Cancelling the date choice also cancels and closes this history screen for its
				// own caller.
				if (resultCode == RESULT_CANCELED)
				{
					Debug.Toast(this, "WYBOR_DATY: CANCELED");
					this.setResult(RESULT_CANCELED);
					finish();
				}
				else if (resultCode == RESULT_OK)
				{
					Debug.Toast(this, "WYBOR_DATY: OK");
					String guidDebug = extras.getString("guidDebug");
					// Date parts of the chosen day, passed unchanged to the task lookup and to
					// dodajZadanie.
					int rrrr = extras.getInt("rrrr");
					int mm = extras.getInt("mm");
					int dd = extras.getInt("dd");

					int idSzablonuWizyty = extras.getInt("idSzablonuWizyty");
					boolean przejdzDoRealizacji = extras.getBoolean("przejdzDoRealizacji");

					boolean czyZaplanowacWizyte = true;

					// The template actions are loaded before the duplicate check and are used only
					// if a new task is added.
					ArrayList<Akcja> akcje = DataBase.Instance().getAkcjeSzablonu(idSzablonuWizyty);

					// zaplanowanie wizyty zadania
					Object istniejaceZadanie = DataBase.Instance().getZadanie(rrrr, mm, dd, _idKontrahenta, RodzajZadania.WIZYTA, StanZadania.ZAMKNIETE.getCode());

					// When one exists, the warning shows the contractor symbol and the formatted
					// date, and no task is added.
					if (istniejaceZadanie != null)
					{
						Kontrahent kontrahent = DataBase.Instance().getKontrahent(_idKontrahenta);
						czyZaplanowacWizyte = false;
						FragmentManager fm = getSupportFragmentManager();
						DialogLayoutSimple dialogLayoutSimple = DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga),
								dialogMsgHandler, String.format(getResources().getString(R.string.zadania_alert_istnieje_zadanie), kontrahent.Symbol,
								Wlasciwosci.FORMAT_DATY.format(new Date(rrrr - 1900, mm, dd))), true, false, false,
								DialogMessage.ZADANIA_OTWARTE_ZADANIE);
						dialogLayoutSimple.show(fm, DialogMessage.ZADANIA_OTWARTE_ZADANIE.toString());
					}

					if (czyZaplanowacWizyte)
					{
						DataBase.Instance().dodajZadanie(_idKontrahenta, RodzajZadania.WIZYTA.getCode(), rrrr, mm, dd, akcje);

					}
				}
			}
			break;
		}
	}

	/**
	 * Receives dialog outcomes, with the DialogMessage code in what and the DialogResult code in
	 * arg1; every message is logged first.
	 */
	private Handler dialogMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));

			if (msg.what == DialogMessage.ZADANIA_OTWARTE_ZADANIE.getCode())
			{
				if (msg.arg1 == DialogResult.BTN_YES.getCode())
				{
				}
			}
			else if (msg.what == DialogMessage.ZADANIA_PLATNIK_BEZ_POKAZYWANIA.getCode())
			{
				if (msg.arg1 == DialogResult.BTN_YES.getCode())
				{
				}
			}
		};
	};

	private void historiaSplatLoadData(int idDokumentu)
	{
		try
		{
			// Cursor over the repayments of the given document; its "wartosc", "data" and "numer"
			// columns feed the list rows.
			Cursor c = DataBase.Instance().getSplatyDokumentu(idDokumentu);

			String[] fromColumns = new String[] { "wartosc", "data", "numer" };
			int[] toViews = new int[] { R.id.szczegSplatList_wartosc, R.id.szczegSplatList_data, R.id.szczegSplatList_numer };
			int[] viewBinders = new int[] {};

			Hashtable<String, Format> formaty = new Hashtable<String, Format>()
			{
				{
					put("wartosc", new DecimalFormat("###,###,##0.00"));
				}
			};

			startManagingCursor(c);

			try
			{
				// If construction throws, the error is only logged and _selectedAdapter keeps its
				// previous value, null on first load, which is still set on the list.
				_selectedAdapter = new SelectedAdapter(this, c, fromColumns, toViews, R.layout.historia_splat_list,R.layout.historia_splat_list,viewBinders, formaty, null, null);
			}
			catch(Exception e)
			{
				String message =  e.getMessage();
				String localizedMessage = e.getStackTrace().toString();
				String cause = String.valueOf(e.getCause());
				Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("historiaSplatLoadData: %s, cause: %s", message, cause));
			}

			_lvZam.setAdapter(_selectedAdapter);
		}
		catch (SQLException e)
		{
			throw e;
		}
	}
}
