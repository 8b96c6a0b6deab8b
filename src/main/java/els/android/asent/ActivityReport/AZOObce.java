/*
 * Shows the incoming documents awaiting checking as a list, filtered by a closure state picked
 * from the action bar and by a date range. onCreate sets the range to today and loads the list.
 * Each menu tap stores the chosen state in stan, redraws the icons and reloads. The date filter
 * item opens AWyborDaty, and its result comes back through onActivityResult, which stores the
 * day/period flags and dates and then reloads. Tapping a row opens the document preview, while
 * tapping a row icon reaches ivHandler, which opens the counterparty details.
 */
package els.android.asent.ActivityReport;

import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.APodgladHistoriaDokument;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.AWyborDaty;
import els.android.asent.ActivityTask.ASzczegolyZadania;
import els.android.asent.Adapter.ZadanieHistoriaDokAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.DokumentHistoriaLayout;
import els.android.asent.Helper.Enum.PochodzenieDok;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.ZamkniecieDok;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class AZOObce extends AppCompatActivity
{
	/**
	 * Holds a ZamkniecieDok code. DOWOLNY adds no closure-state condition to the SQL filter.
	 */
	private int stan = ZamkniecieDok.DOWOLNY.getCode();
	private Date _dzienOd;
	private Date _dzienDo;
	private Date _okresOd;
	private Date _okresDo;
	/**
	 * When _dzien is set, each load rebuilds the range from the current time shifted by
	 * _lastUsedDatyDzienModifier. When _okres is set, the stored period is used instead, and it
	 * wins if both are true because its block runs second.
	 */
	private boolean _dzien = false;
	private boolean _okres = false;
	private final int FILTRDAT_ACTIVITY_CODE = 17;
	/**
	 * _datyDzienModifier is sent to the date picker, and _lastUsedDatyDzienModifier is the hour
	 * offset applied when loading. Both are overwritten from the picker's result.
	 */
	private int _datyDzienModifier = 0;
	private int _lastUsedDatyDzienModifier = 0;

	private Menu _menu;
	private MenuItem _miWszystkie;
	private MenuItem _miNowe;
	private MenuItem _miOdrzucone;
	private MenuItem _miZatwierdzone;
	private MenuItem _miFiltrDat;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.raport_zo_obce);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getIntent();

		setTitle(R.string.zoObce_tytul);

		_dzienOd = new Date();
		_dzienDo = new Date();
		// Stretches today to run from 00:00:00 to 23:59:59, before the period fields are copied
		// from it.
		usunCzasOdDo();
		_okresOd = _dzienOd;
		_okresDo = _dzienDo;
		_okres = false;
		_dzien = true;

		refreshTitleDaty();
		zoObceLoadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu)
	{
		getMenuInflater().inflate(R.menu.azoobce_menu, pMenu);

		_menu = pMenu;
		_miWszystkie = _menu.findItem(R.id.zoObce_miWszystkie);
		_miNowe = _menu.findItem(R.id.zoObce_miNowe);
		_miOdrzucone = _menu.findItem(R.id.zoObce_miOdrzucone);
		_miZatwierdzone = _menu.findItem(R.id.zoObce_miZatwierdzone);
		_miFiltrDat = _menu.findItem(R.id.zoObce_miFiltrDat);

		ustawIkonyAktywnaPasywna();

		return true;
	}

	private void ustawIkonyAktywnaPasywna()
	{
		// Bold is cleared on all four state items first, so only the branch below leaves one bold.
		Tools.Instance().menuBOLDClear(new MenuItem[] { _miWszystkie, _miNowe, _miOdrzucone, _miZatwierdzone });

		// A stan code matching none of these four branches leaves every item unbold with its icon
		// unchanged.
		if (stan == ZamkniecieDok.DOWOLNY.getCode())
		{
			_miWszystkie.setIcon(R.drawable.ic_action_dokumenty_wszystkie_aktywny);
			Tools.Instance().menuBOLDSet(_miWszystkie);
			_miNowe.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
			_miOdrzucone.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
			_miZatwierdzone.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
		}
		else if (stan == ZamkniecieDok.NIEMODYFIKOWANY.getCode())
		{
			_miWszystkie.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
			_miNowe.setIcon(R.drawable.ic_action_dokumenty_wszystkie_aktywny);
			Tools.Instance().menuBOLDSet(_miNowe);
			_miOdrzucone.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
			_miZatwierdzone.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);

		}
		else if (stan == ZamkniecieDok.ODRZUCONY.getCode())
		{
			_miWszystkie.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
			_miNowe.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
			_miOdrzucone.setIcon(R.drawable.ic_action_dokumenty_wszystkie_aktywny);
			Tools.Instance().menuBOLDSet(_miOdrzucone);
			_miZatwierdzone.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);

		}
		else if (stan == ZamkniecieDok.OTWARTY.getCode())
		{
			_miWszystkie.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
			_miNowe.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
			_miOdrzucone.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
			_miZatwierdzone.setIcon(R.drawable.ic_action_dokumenty_wszystkie_aktywny);
			Tools.Instance().menuBOLDSet(_miZatwierdzone);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		//Check if it was event back on Action Bar
		if (item.getItemId() == android.R.id.home)
		{
			zakoncz();
		}
		else if (item.getItemId() == R.id.zoObce_miWszystkie)
		{
			stan = ZamkniecieDok.DOWOLNY.getCode();
		}
		else if (item.getItemId() == R.id.zoObce_miNowe)
		{
			stan = ZamkniecieDok.NIEMODYFIKOWANY.getCode();
		}
		else if (item.getItemId() == R.id.zoObce_miOdrzucone)
		{
			stan = ZamkniecieDok.ODRZUCONY.getCode();
		}
		else if (item.getItemId() == R.id.zoObce_miZatwierdzone)
		{
			stan = ZamkniecieDok.OTWARTY.getCode();
		}

		// Runs for every item, including home, help and the date filter, so the list is rebuilt
		// with the current filters even when the state did not change.
		ustawIkonyAktywnaPasywna();
		zoObceLoadData();

		if (item.getItemId() == R.id.zoObce_miFiltrDat)
		{
			Intent intent = new Intent(getApplicationContext(), AWyborDaty.class);

			intent.putExtra("datyDzienModifier", _datyDzienModifier);

			// Dates travel as epoch milliseconds, the same form in which onActivityResult reads
			// the period back.
			intent.putExtra("okresOd", (_okresOd).getTime());
			intent.putExtra("okresDo", (_okresDo).getTime());
			intent.putExtra("dzienOd", (_dzienOd).getTime());
			intent.putExtra("dzienDo", (_dzienDo).getTime());

			startActivityForResult(intent, FILTRDAT_ACTIVITY_CODE);
		}
		else if (item.getItemId() == R.id.zoObce_miHelp)
		{
			try
			{
				Intent intent = new Intent(getApplicationContext(), APomoc.class);
				intent.putExtra("link", Pomoc.HistoriaDokumentow.getA());
				startActivity(intent);
			}
			catch (Exception e)
			{
				String kom = e.getMessage();
				kom = e.getStackTrace().toString();
				kom = "" + e.getCause().toString();
			}
		}

		return false;
	}

	/**
	 * Returns RESULT_OK with a returnKey extra to the calling activity and closes this one.
	 */
	private void zakoncz()
	{
		try
		{
			Intent i = new Intent();
			i.putExtra("returnKey", "wybrano back");
			setResult(RESULT_OK, i);
			finish();
		}
		catch (Exception e)
		{
			String kom = e.getMessage();
			kom = e.getStackTrace().toString();
			kom = e.getCause().toString();
		}
	}

	private void refreshTitleDaty()
	{
		refreshTitleDaty("dzisiaj");
	}

	private void refreshTitleDaty(String pTytul)
	{
		TextView _txtData = (TextView) findViewById(R.id.historiaZOObce_txtData);
		// Any title containing "dzisiaj" hides the date label and unbolds the filter item. Any
		// other title is shown and makes the filter item bold.
		if (pTytul.contains("dzisiaj"))
		{
			_txtData.setVisibility(android.view.View.GONE);
			Tools.Instance().menuBOLDClear(_miFiltrDat);
		}
		else
		{
			_txtData.setText(pTytul);
			_txtData.setVisibility(android.view.View.VISIBLE);
			Tools.Instance().menuBOLDSet(_miFiltrDat);
		}
	}

	private void zoObceLoadData()
	{
		try
		{
			Date _dzienOdFiltr = new Date();
			Date _dzienDoFiltr = new Date();

			if (_dzien)
			{
				GregorianCalendar cal = new GregorianCalendar();
				// The modifier is in hours, so -24 applied at 10:00 selects yesterday and 24
				// selects tomorrow, and the range then covers that whole calendar day.
				cal.add(Calendar.HOUR, _lastUsedDatyDzienModifier);

				// java.util.Date counts years from 1900
				_dzienOd = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				_dzienDo = new Date(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				// The Date constructor already gives midnight, so this call mainly moves _dzienDo
				// to 23:59:59 of the same day.
				usunCzasOdDo();
				_dzienOdFiltr = _dzienOd;
				_dzienDoFiltr = _dzienDo;
			}

			// Checked after the day block, so a period returned by the picker replaces the day
			// range when both flags are set.
			if (_okres)
			{
				_dzienOdFiltr = _okresOd;
				_dzienDoFiltr = _okresDo;
			}

			// Every query keeps only documents whose pochodzeniedok equals
			// DOKUMENT_WCHODZACY_DO_SPRAWDZENIA. Each clause starts with " and " and is passed as
			// is to getHistoriaZamowien.
			String sqlWhere = " and dok.pochodzeniedok = " + PochodzenieDok.DOKUMENT_WCHODZACY_DO_SPRAWDZENIA.getCode();

			if (stan != ZamkniecieDok.DOWOLNY.getCode())
			{
				if (stan == ZamkniecieDok.NIEMODYFIKOWANY.getCode())
				{
					sqlWhere = sqlWhere + " and dok.zamkniety = " + ZamkniecieDok.NIEMODYFIKOWANY.getCode() + " ";
				}
				else if (stan == ZamkniecieDok.ODRZUCONY.getCode())
				{
					sqlWhere = sqlWhere + " and dok.zamkniety = " + ZamkniecieDok.ODRZUCONY.getCode() + " ";
				}
				else if (stan == ZamkniecieDok.OTWARTY.getCode())
				{
					// The approved menu item matches two codes, OTWARTY and ZAMKNIETY.
					sqlWhere = sqlWhere + " and dok.zamkniety in (" + ZamkniecieDok.OTWARTY.getCode() + ","
							+ ZamkniecieDok.ZAMKNIETY.getCode() + ") ";
				}
			}

			// Maps the row icon view id to ivHandler for the adapter. ivHandler reads msg.arg1 as
			// the row position.
			Hashtable<Integer, Handler> htHandlers = new Hashtable<Integer, Handler>();
			htHandlers.put(new Integer(R.id.szczegZadHistoriaZamList_icon), ivHandler);

			// Each load replaces the list with a fresh query for the chosen range and filter.
			ArrayList<DokumentHistoriaLayout> list = DataBase.Instance().getHistoriaZamowien(0, _dzienOdFiltr,
					_dzienDoFiltr, getPackageName(), sqlWhere, true);

			ZadanieHistoriaDokAdapter adapter = new ZadanieHistoriaDokAdapter(this, list,
					R.layout.szczegoly_zadania_historia_dokument_list, htHandlers);

			ListView lv = (ListView) findViewById(R.id.historiaZOObce_list);

			lv.setAdapter(adapter);

			// Set again on every load together with the new adapter.
			lv.setOnItemClickListener(listItemClick);

		}
		catch (SQLException e)
		{
			throw e;
		}
	}

	/**
	 * Opens the preview of the tapped row's document with uwagi set to true. Request code 0 falls
	 * through onActivityResult without any action.
	 */
	AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			@SuppressWarnings("unused")
			String s = "";
			DokumentHistoriaLayout selected = (DokumentHistoriaLayout) parent.getItemAtPosition(position);
			int idDokMagazynowego = selected.id;

			try
			{

				Intent intent = new Intent(getApplicationContext(), APodgladHistoriaDokument.class);

				intent.putExtra("idDokumentu", idDokMagazynowego);
				intent.putExtra("uwagi", true);

				startActivityForResult(intent, SECONDARY_ACTIVITY_REQUEST_CODE);
			}
			catch (Exception e)
			{
				s = e.getMessage();

				s = e.getStackTrace().toString();

				s = "" + e.getCause().toString();
			}
		}
	};

	/**
	 * Read only when a row is clicked, so declaring it below the listener does not matter.
	 */
	private final int SECONDARY_ACTIVITY_REQUEST_CODE = 0;

	Handler ivHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{

			int idKontrahTmp = msg.arg1;

			// Negative positions are ignored.
			if (idKontrahTmp >= 0)
			{
				tylkoPodgladSzczegolow(idKontrahTmp);
			}
		}
	};

	/**
	 * pos indexes the adapter currently on the list. The row's idOdbiorcy is passed as a string
	 * with an empty guidZadania, and request code 1000 is not handled in onActivityResult.
	 */
	private void tylkoPodgladSzczegolow(int pos)
	{
		try
		{
			ZadanieHistoriaDokAdapter adapter = (ZadanieHistoriaDokAdapter) ((ListView) findViewById(R.id.historiaZOObce_list))
					.getAdapter();
			DokumentHistoriaLayout o = (DokumentHistoriaLayout) adapter.getItem(pos);
			int idKontrah = o.idOdbiorcy;

			Intent intent = new Intent(getApplicationContext(), ASzczegolyZadania.class);
			intent.putExtra("guidZadania", "");
			intent.putExtra("idKontrahenta", "" + idKontrah);
			intent.putExtra("zakladka", ASzczegolyZadania.ZAKLADKA_DANE_DANE);

			startActivityForResult(intent, 1000);
		}
		// errors while opening the details are ignored
		catch (Exception e)
		{

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent pData)
	{
		// If pData is null, getExtras throws, the catch swallows it and extras stays null. Only
		// the FILTRDAT branch with RESULT_OK reads extras.
		super.onActivityResult(requestCode, resultCode, pData);
		Bundle extras = null;

		try
		{
			extras = pData.getExtras();
		}
		catch (Exception ex)
		{
			String err = ex.getMessage();
		}

		if (requestCode == FILTRDAT_ACTIVITY_CODE)
		{
			if (resultCode == RESULT_OK)
			{
				String filtrDatTytul = extras.getString("filtrDatTytul");
				_lastUsedDatyDzienModifier = extras.getInt("lastUsedDatyDzienModifier");
				// The picker's returned modifier is used both for the next load and for the next
				// picker launch.
				_datyDzienModifier = _lastUsedDatyDzienModifier;
				_dzien = extras.getBoolean("dzien");
				_okres = extras.getBoolean("okres");

				long okresOdTick, okresDoTick;

				// A missing period extra becomes 0, which is the epoch start.
				okresOdTick = extras.getLong("okresOd", 0);
				okresDoTick = extras.getLong("okresDo", 0);

				_okresOd = new Date(okresOdTick);
				_okresDo = new Date(okresDoTick);

				// The picker's title decides whether the date label is shown before the reload.
				refreshTitleDaty(filtrDatTytul);
				zoObceLoadData();
			}
		}

	}

	/**
	 * Uses the default calendar, so with 14:35 today _dzienOd becomes today 00:00:00 and _dzienDo
	 * becomes today 23:59:59.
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

}
