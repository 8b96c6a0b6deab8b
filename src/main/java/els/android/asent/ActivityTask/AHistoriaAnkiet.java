/*
 * Lists records from DataBase.getHistoriaAnkiet for the idKontrahenta passed in the intent and
 * opens a tapped record in AAnkieta. The date range starts as the last N days, where N is the PHKU
 * history setting for the selected handlowiec, and can be changed through AWyborDaty. Two menu
 * items switch between all records and those whose a.zatwierdzonoph is null. Every change goes
 * through historiaAnkietyLoadData, which rebuilds the cursor and the adapter.
 */
package els.android.asent.ActivityTask;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Activity.AAnkieta;
import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.AWyborDaty;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.SelectedColorAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Enum.StanAkcji;
import els.android.asent.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AHistoriaAnkiet extends AppCompatActivity
{
	private Menu menu;
	private MenuItem miWszystkie;
	private MenuItem miNiewyslane;

	private SelectedColorAdapter selectedAdapterAnkieta;
	/**
	 * When true, historiaAnkietyLoadData adds " and a.zatwierdzonoph is null " to the query.
	 */
	private boolean tylkoNiewyslane = false;

	private boolean dzien = false;
	private boolean okres = false;
	
	/**
	 * Stays 0 when the intent has no "idKontrahenta" extra.
	 */
	private int idKontrahenta = 0;
	
	private Date okresOd;
	private Date okresDo;
	private Date dzienOd;
	private Date dzienDo;
	/**
	 * Request code that onActivityResult checks for the AWyborDaty result.
	 */
	private final int FILTRDAT_ACTIVITY_CODE = 100;
	private int datyDzienModifier = 0;
	private int lastUsedDatyDzienModifier = 0;

	public void onCreate( Bundle icicle)
	{
		super.onCreate(icicle);

		setContentView(R.layout.rankieta);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		idKontrahenta = getIntent().getIntExtra( "idKontrahenta", 0);

		setTitle(R.string.rankieta_tytul);

		// minus okres
		int dniWstecz = DL_PHKU.Get_By_Numer(PHKU.HISTORIA_ILOSC_DNI_WSTECZ.getCode(), Wlasciwosci.Instance().getWybranyHandlowiecID(), Integer.class);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1 * dniWstecz);
		// przypisuje date OD -
		dzienOd = cal.getTime();
		
		dzienDo = Calendar.getInstance().getTime();
		usunCzasOdDo(); // usuwam czas i okres - zostawia tylko date
		okresOd = dzienOd;
		okresDo = dzienDo;
		// The initial load uses the period branch, so it covers the whole N-day span.
		okres = true;
		dzien = false;
		// Called with "dzisiaj", so the date label is hidden at start.
		refreshTitleDaty(); // na podstawie dzien/okres

		ListView lv = (ListView) findViewById(R.id.rankieta_lv);
		View lvHeader = getLayoutInflater().inflate(R.layout.rankieta_list, null);
		// koloruje
		lvHeader.setBackgroundColor(getResources().getColor(R.color.action_bar_background));
		// The header row reuses the list row layout in the action bar colour. It is added before
		// setAdapter, which older ListView versions require; it is no survey, so it takes no tap.
		lv.addHeaderView(lvHeader, null, false);
		// wczytuje liste ankiet
		historiaAnkietyLoadData();
	}

	public boolean onCreateOptionsMenu(Menu m)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.arankieta_menu, m);
		menu = m;
		miWszystkie = menu.findItem(R.id.arankieta_miWszystkie);
		miNiewyslane = menu.findItem(R.id.arankieta_miNiezatwierdzone);
		// Must come after both findItem calls, because ustawIkonyAktywnaPasywna uses both items.
		ustawIkonyAktywnaPasywna();
		return true;
	}

	/**
	 * Shows the active icon on whichever of the two list modes is selected and the passive icon on
	 * the other.
	 */
	private void ustawIkonyAktywnaPasywna()
	{
		if (tylkoNiewyslane == true) {
			miNiewyslane.setIcon(R.drawable.ic_action_dokumenty_niewysane_aktywny);
			miWszystkie.setIcon(R.drawable.ic_action_dokumenty_wszystkie_pasywny);
		}
		else {
			miNiewyslane.setIcon(R.drawable.ic_action_dokumenty_niewysane_pasywny);
			miWszystkie.setIcon(R.drawable.ic_action_dokumenty_wszystkie_aktywny);
		}
	}

	/**
	 * Returns false for every item.
	 */
	public boolean onOptionsItemSelected( MenuItem item)
	{
		if (item.getItemId() == android.R.id.home ) {
			zakoncz();
		}
		else if (item.getItemId() == R.id.arankieta_miWszystkie || item.getItemId() == R.id.arankieta_miNiezatwierdzone) {
			if (item.getItemId() == R.id.arankieta_miWszystkie) {
				tylkoNiewyslane = false;
			}
			else if (item.getItemId() == R.id.arankieta_miNiezatwierdzone) {
				tylkoNiewyslane = true;
			}

			// Icons are updated before the reload so they match the new mode.
			ustawIkonyAktywnaPasywna();
			historiaAnkietyLoadData();
		}
		else if (item.getItemId() == R.id.arankieta_miFiltrDat) {
			// The picker gets the last choice and both ranges as epoch milliseconds; its answer
			// arrives in onActivityResult.
			Intent intent = new Intent(getApplicationContext(), AWyborDaty.class);

			// wysylam informacje o ostatnio wybranym okresie
			intent.putExtra("datyDzienModifier", datyDzienModifier);
			// wysylam zakresy dat
			intent.putExtra("okresOd", okresOd.getTime());
			intent.putExtra("okresDo", okresDo.getTime());
			intent.putExtra("dzienOd", dzienOd.getTime());
			intent.putExtra("dzienDo", dzienDo.getTime());

			startActivityForResult(intent, FILTRDAT_ACTIVITY_CODE);
		}
        else if (item.getItemId() == R.id.arankieta_miHelp) {
            Intent intent = new Intent(getApplicationContext(), APomoc.class);
            intent.putExtra("link", Pomoc.HistoriaDokumentow.getA());
            startActivity(intent);
        }
		return false;
	}

	/**
	 * Ends with RESULT_OK and a "returnKey" extra even though only back navigation calls it.
	 */
	private void zakoncz()
	{
		// zwracam wynik i zamykam aktywnosc
		try {
			Intent intent = new Intent();
			intent.putExtra("returnKey", "wybrano back");

			setResult(RESULT_OK, intent);

			finish();
		}
		catch (Exception ex) {
			ex.getMessage();
			ex.getStackTrace().toString();
			ex.getCause().toString();
		}
		;
	}

	private void refreshTitleDaty()
	{
		refreshTitleDaty("dzisiaj");
	}

	private void refreshTitleDaty(String tytul)
	{
		TextView txtData = (TextView) findViewById(R.id.rankieta_txtData);
		if (tytul.contains("dzisiaj")) {
			txtData.setVisibility(View.GONE);
		}
		else {
			txtData.setText(tytul);
			txtData.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Same date selection as the period and day flags describe; the local okresOd and okresDo hide
	 * the fields, so the period branch reads them through this.
	 */
	private void historiaAnkietyLoadData()
	{
		try {
			Date okresOd = new Date();
			Date okresDo = new Date();

			if (dzien) { // wybrano jakis konkretny dzien
				GregorianCalendar gregCal = new GregorianCalendar();

				gregCal.add(Calendar.HOUR, lastUsedDatyDzienModifier);

				dzienOd = new Date(gregCal.get(Calendar.YEAR) - 1900, gregCal.get(Calendar.MONTH), gregCal.get(Calendar.DATE));
				dzienDo = new Date(gregCal.get(Calendar.YEAR) - 1900, gregCal.get(Calendar.MONTH), gregCal.get(Calendar.DATE));

				usunCzasOdDo();
				okresOd = dzienOd;
				okresDo = dzienDo;
			}
			if (okres) { // wybrano dnia z zakresu
				okresOd = this.okresOd;
				okresDo = this.okresDo;
			}

			String where = "";
			if (tylkoNiewyslane) {
				where = " and a.zatwierdzonoph is null ";
			}

			// pobieram liste akcji na liste
			Cursor c = DataBase.Instance().getHistoriaAnkiet(idKontrahenta, okresOd, okresDo, where);

			// kontrolki na nie wkleic dane
			String[] from = new String[] {"symbol", "zatwierdzono", "zapisano"};

			int[] to = new int[] {
									R.id.rankieta_list_kontrahent
									, R.id.rankieta_list_zatwierdzono
									, R.id.rankieta_list_zapisano
									 };

			// Ties the cursor's lifecycle to this activity.
			startManagingCursor(c);
			try {
				selectedAdapterAnkieta = new SelectedColorAdapter(this, c, from, to, R.layout.rankieta_list, R.id.rankieta_list_kolor, null, null);
			}
			catch (Exception el) {
				el.getMessage();
				el.getStackTrace().toString();
				el.getCause().toString();
			}

			ListView lv = (ListView) findViewById(R.id.rankieta_lv);
			lv.setAdapter(selectedAdapterAnkieta);
			// The click listener is set again on every load along with the new adapter.
			lv.setOnItemClickListener(listItemClick);
		}
		catch (SQLException ex) {
			throw ex;
		}
	}

	AdapterView.OnItemClickListener	listItemClick	= new AdapterView.OnItemClickListener()
													{
		// The header was added as non-selectable, so taps reach here only for cursor rows, and
		// getItemAtPosition already accounts for the header offset.
		public void onItemClick( AdapterView<?> parent, View view, int position, long id)
		{
			Cursor c = (Cursor) parent.getItemAtPosition(position);

			String idAnkiety = c.getString(c.getColumnIndex("guidakcji"));
			int stanAkcji = c.getInt(c.getColumnIndex("stanakcji"));
			
			Intent intent = new Intent(AHistoriaAnkiet.this, AAnkieta.class);
			intent.putExtra("guidAkcji", idAnkiety);
			// podglad is 0 for a record whose stanakcji equals StanAkcji.OTWARTA and 1 for any
			// other state.
			intent.putExtra("podglad", stanAkcji==StanAkcji.OTWARTA.getCode() ? 0 : 1);
			startActivity(intent);
		}
													};

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Bundle bundle = null;
		try {
			bundle = data.getExtras();
		}
		catch (Exception ex) {
			ex.getMessage();
		}
		;

		// Unlike a cancel, only RESULT_OK updates the filter and reloads the list.
		if (requestCode == FILTRDAT_ACTIVITY_CODE) {
			if (resultCode == RESULT_OK) {

				String tytulFiltr = bundle.getString("filtrDatTytul");
				lastUsedDatyDzienModifier = bundle.getInt("lastUsedDatyDzienModifier");
				datyDzienModifier = lastUsedDatyDzienModifier;
				dzien = bundle.getBoolean("dzien");
				okres = bundle.getBoolean("okres");
				long longOkresOd = bundle.getLong("okresOd", 0);
				long longOkresDo = bundle.getLong("okresDo", 0);
				okresOd = new Date(longOkresOd);
				okresDo = new Date(longOkresDo);

				refreshTitleDaty(tytulFiltr);
				historiaAnkietyLoadData();
			}
		}
	}
	
	/**
	 * Sets dzienOd to 00:00:00 and dzienDo to 23:59:59 of their own days, giving an inclusive
	 * whole-day range.
	 */
	public void usunCzasOdDo()
	{
		Calendar cal = Calendar.getInstance();
		// przypisuje date OD -
		cal.setTimeInMillis(dzienOd.getTime()); // zakres od
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		dzienOd = cal.getTime();

		// przypisuje date DO -
		cal.setTimeInMillis(dzienDo.getTime()); // zakres do
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		dzienDo = cal.getTime();
	}
}
