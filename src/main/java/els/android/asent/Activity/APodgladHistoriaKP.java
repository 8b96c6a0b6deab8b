/*
 * Shows the line items of one KP document. The document id, number and contractor id come from the
 * launching Intent, and the number also goes into the title. The positions are read from the
 * database, limited by a per-salesperson "days back" setting, and bound to a ListView through
 * PozKPAdapter. The value column is formatted with two decimals and sized to fit the largest
 * amount in the result.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import els.android.asent.Adapter.PozKPAdapter;
import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Hashtable;

public class APodgladHistoriaKP extends AppCompatActivity
{
	private int _idDokKP;
	private String _numerDokKP;

	private int _idKontrahenta;

	private Cursor _cursorKP = null;
	private SelectedAdapter _selectedAdapterKPPoz;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.szczegoly_zadania_historia_kp_poz);

		Intent _intent = getIntent();
		// Missing extras default to 0, and that 0 is passed to the database query as is.
		_idDokKP = _intent.getIntExtra("idDokKP", 0);
		_numerDokKP = _intent.getStringExtra("numerDokKP");
		_idKontrahenta = _intent.getIntExtra("idKontrahenta", 0);

		// A missing number becomes an empty string, so the title then reads just "Pozycje KP ".
		_numerDokKP = (_numerDokKP == null) ? "" : _numerDokKP;
		setTitle("Pozycje KP " + _numerDokKP);

		historiaKPPozLoadData(_idDokKP);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
			finish();
		return false;
	}

	private void historiaKPPozLoadData(int idDokumentuKredytowego)
	{
		int idHandlowca = 0;
		try
		{
			// If reading the selected salesperson throws, the id falls back to 0 and the settings
			// lookup below still runs with it.
			idHandlowca = Wlasciwosci.Instance().getWybranyHandlowiecID();
		} catch (Exception e1)
		{
			idHandlowca = 0;
		}
		// Number of days back that the history query covers; it is stored per salesperson under
		// the PHKU code.
		int historiaIloscDniWstecz = DL_PHKU.Get_By_Numer(PHKU.HISTORIA_ILOSC_DNI_WSTECZ.getCode(),idHandlowca, Integer.class);
		_cursorKP = DataBase.Instance().getHistoriaKPPozycje(_idKontrahenta, historiaIloscDniWstecz, idDokumentuKredytowego);

		String[] from = new String[] { "datarok", "datamiesiac", "datadzien", "numerkp", "numerdok", "wartosc", "symbol" };
		int[] to = new int[] { R.id.szczegZadHistoriaKPList_data_rok, R.id.szczegZadHistoriaKPList_data_miesiac, R.id.szczegZadHistoriaKPList_data_dzien, R.id.szczegZadHistoriaKPList_numer, R.id.szczegZadHistoriaKPList_doPlatnosci, R.id.szczegZadHistoriaKPList_wartosc, R.id.szczegZadHistoriaKPList_kontrahent };
		int[] viewBinders = new int[] {};

		Hashtable<String, Format> formaty = new Hashtable<String, Format>()
		{
			{
				put("wartosc", new DecimalFormat("###,###,##0.00"));
			}
		};


		Paint paint = new Paint();
		paint.setTextSize(15f);
		double maxWartosc = 0.0;

		// Scans every row once to find the largest "wartosc"; on an empty cursor moveToFirst
		// returns false, so the maximum stays 0.0.
		for ( boolean hasItem = _cursorKP.moveToFirst(); hasItem; hasItem = _cursorKP.moveToNext())
		{
			maxWartosc = Math.max(maxWartosc, _cursorKP.getDouble(_cursorKP.getColumnIndex("wartosc")));
		}
		// szerokosc kolumny wartosci dopasowana do najwiekszej kwoty
		final int szerWartosc = (int) ((int) paint.measureText(Tools.formatDecimal2((maxWartosc)))* getApplicationContext().getResources().getDisplayMetrics().density + 0.5f) + 10;

		final Hashtable<Integer,Integer> colWidths = new Hashtable<Integer,Integer>()
		{
			{
				put(R.id.szczegZadHistoriaKPList_wartosc, szerWartosc);
			}
		};

		// The activity now manages the cursor's lifecycle, so it is not closed by hand here.
		startManagingCursor(_cursorKP);

		_selectedAdapterKPPoz = new PozKPAdapter(getApplicationContext(), _cursorKP, from, to, R.layout.szczegoly_zadania_historia_kp_poz_list, viewBinders, formaty, null, colWidths);

		ListView lvKP = (ListView) findViewById(R.id.szczegoly_zadania_historia_kp_list_pozKP);
		lvKP.setAdapter(_selectedAdapterKPPoz);
	}

}
