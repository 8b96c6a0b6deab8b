/*
 * Lists history rows from pobierzMatPromoHistoria for the idTowaru passed in the intent and the ID
 * of Wlasciwosci's getWybranyKontrahent, with opisTowaru as the title; each row shows day, month,
 * year, ilosc and rodzaj.
 */
package els.android.asent.ActivityTask;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.SelectedColorAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.R;

public class AHistroiaMatPromo extends AppCompatActivity
{
	/**
	 * The initial -1 is always replaced in onCreate, where a missing extra gives 0.
	 */
	private int idTowaru = -1;

	public void onCreate( Bundle icicle)
	{
		super.onCreate(icicle);

		setContentView(R.layout.rmatpromo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent actIntent = getIntent();
		idTowaru = actIntent.getIntExtra("idTowaru", 0);

		String opisTowaru = actIntent.getStringExtra("opisTowaru");
		// A missing description leaves an empty title.
		if( opisTowaru==null )
			opisTowaru = "";
		setTitle(opisTowaru);

		ListView lv = (ListView) findViewById(R.id.rmatpromo_lv);
		// wczytuje historie
		historiaMatPromoLoadData();
	}
	
	public boolean onOptionsItemSelected( MenuItem item)
	{
		if (item.getItemId() == android.R.id.home ) {
			zakoncz();
		}

		return false;
	}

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

	private void historiaMatPromoLoadData()
	{
		try {
			// pobieram liste na liste
			Cursor c = DataBase.Instance().pobierzMatPromoHistoria(idTowaru, Wlasciwosci.Instance().getWybranyKontrahent().ID);

			// kontrolki na nie wkleic dane
			String[] from = new String[] {"dzien", "miesiac", "rok", "ilosc", "rodzaj"};

			int[] to = new int[] {
									R.id.rmatpromo_list_data_dzien
									, R.id.rmatpromo_list_data_miesiac
									, R.id.rmatpromo_list_data_rok
									, R.id.rmatpromo_list_ilosc
									, R.id.rmatpromo_list_rodzaj
									 };

			// Adaptuj wyszukiwane pozycje
			startManagingCursor(c);
			// If the adapter constructor throws, it stays null and the list is shown empty.
			SelectedColorAdapter selectedAdapterAnkieta = null;
			try {
				selectedAdapterAnkieta = new SelectedColorAdapter(this, c, from, to, R.layout.rmatpromo_list, R.id.rmatpromo_list_kolor, null, null);
			}
			catch (Exception el) {
			}

			ListView lv = (ListView) findViewById(R.id.rmatpromo_lv);
			// The cursor is managed by the activity through startManagingCursor above.
			lv.setAdapter(selectedAdapterAnkieta);
		}
		catch (SQLException ex) {
			throw ex;
		}
	}

}
