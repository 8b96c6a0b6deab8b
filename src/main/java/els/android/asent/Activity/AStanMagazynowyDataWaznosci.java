/*
 * Lists stock with expiry dates for one product, in one warehouse or across all of them, from the
 * idTowaru and idMagazynu intent extras. onCreate sets the title and calls listStanyLoadData,
 * which binds the database cursor to a SelectedColorAdapter. It also builds a header row from the
 * same row layout and fills it with the first record's product symbol and name. The home button
 * returns RESULT_OK to the caller through zakoncz, and the help item opens APomoc.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Adapter.SelectedColorAdapter;
import els.android.asent.DB.DL_PHKU;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.R;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Hashtable;

public class AStanMagazynowyDataWaznosci extends AppCompatActivity {

	/**
	 * Both ids default to 0 when the extra is missing; an idMagazynu of 0 or less means no single
	 * warehouse, so the list gets a warehouse column and the title no warehouse name.
	 */
	private int _idTowaru;
	private int _idMagazynu;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stanmagazynowydatawaznosci);
		ActionBar ab = getSupportActionBar();

		ab.setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		_idTowaru = intent.getIntExtra("idTowaru", 0);
		_idMagazynu = intent.getIntExtra("idMagazynu", 0);

		String napis = "";
		if (_idMagazynu > 0) {
			napis = DataBase.Instance().getDefinicjaMagazynu(_idMagazynu);
			setTitle(getString(R.string.stanMagDW_tytul) + " " + napis);
		} else
			setTitle(getString(R.string.stanMagDW_tytul));

		listStanyLoadData();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.astanmagazynowydatawaznosci_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Home returns a RESULT_OK intent carrying returnKey; the method returns false for every
		// item, handled or not.
		if (item.getItemId() == android.R.id.home) {
			this.zakoncz();
		}
		if (item.getItemId() == R.id.stanmagdw_miHelp) {
			try {
				Intent in = new Intent(getApplicationContext(), APomoc.class);
				in.putExtra("link", Pomoc.HistoriaDokumentow.getA());
				startActivity(in);
			} catch (Exception e) {
			}
		}
		return false;
	}

	private void zakoncz() {
		// send any parameter back to the activity
		final String returnstring = "wybrano back";
		Intent returnIntent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("returnKey", returnstring);
		returnIntent.putExtras(extras);
		setResult(RESULT_OK, returnIntent);
		this.finish();
	}

	private void listStanyLoadData() {
		try {
			Cursor sCursor = DataBase.Instance().getStanMagazynowyDataWaznosci(
					_idTowaru, _idMagazynu);

			String[] from = null;
			int[] to = null;
			// from and to pair by position, e.g. datawaznosci fills stanMagDW_list_data. With a
			// warehouse chosen, the symbol column shown in stanMagDW_list_magazyn is left out, and
			// the header hides that view too.
			if (_idMagazynu > 0) {
				from = new String[] { "datawaznosci", "ilosc", "opzb",
						"tsymbol", "tnazwa" };
				to = new int[] { R.id.stanMagDW_list_data,
						R.id.stanMagDW_list_ilosc,
						R.id.stanMagDW_list_opzbiorcze,
						R.id.stanMagDW_list_symbol, R.id.stanMagDW_list_nazwa };
			} else {
				from = new String[] { "datawaznosci", "ilosc", "opzb",
						"symbol", "tsymbol", "tnazwa" };
				to = new int[] { R.id.stanMagDW_list_data,
						R.id.stanMagDW_list_ilosc,
						R.id.stanMagDW_list_opzbiorcze,
						R.id.stanMagDW_list_magazyn,
						R.id.stanMagDW_list_symbol, R.id.stanMagDW_list_nazwa };
			}

			// The activity deactivates, requeries and closes the cursor along with its own
			// lifecycle.
			startManagingCursor(sCursor);

			SelectedColorAdapter notes = null;

			Hashtable<String, Format> formelki = new Hashtable<String, Format>() {
				{
					put("opzb", new DecimalFormat("###,##0.00"));
				}
			};
			try {
				notes = new SelectedColorAdapter(this, sCursor, from, to,
						R.layout.stanmagazynowydatawaznosci_list, 0,
						new int[] {}, formelki);
			} catch (Exception e) {
				String e1 = e.getMessage();
				String e2 = e.getStackTrace().toString();
				String e3 = e.getCause().toString();
			}
			ListView listaStanow = (ListView) this
					.findViewById(R.id.stanMagDW_lista);
			listaStanow.setAdapter(notes);

			// wyciągnij nazwę z pierwszego rekordu listy
			String np = "";
			String ns = "";
			// With an empty cursor, moveToFirst fails and getString throws; the catch leaves
			// symbol and name empty.
			try {
				sCursor.moveToFirst();
				ns = sCursor.getString(sCursor.getColumnIndex("tsymbol"));
				np = sCursor.getString(sCursor.getColumnIndex("tnazwa"));
			} catch (Exception e) {
			}

			LinearLayout naglowek = (LinearLayout) findViewById(R.id.stanMagDW_listHeader);
			LayoutInflater mInflater = LayoutInflater.from(this);
			// The header reuses the row layout so its columns line up with the rows; its
			// background is replaced by the action bar colour.
			LinearLayout nagl = (LinearLayout) mInflater.inflate(
					R.layout.stanmagazynowydatawaznosci_list, naglowek, false);
			nagl.setBackgroundDrawable(null);
			/**
			 * Kolor nagłówka
			 */
			nagl.setBackgroundColor(getResources().getColor(
					R.color.action_bar_background));
			if (_idMagazynu > 0) {
				nagl.findViewById(R.id.stanMagDW_list_magazyn).setVisibility(
						View.GONE);
			}

			// Name text size in dip and its line limit come from the PHKU settings of the selected
			// salesperson; a missing or unreadable value keeps the defaults 20 and 1.
			int _szerokosc_nazwy = 20;
			int _interlinia = 1;
			try {
				_szerokosc_nazwy = DL_PHKU
						.Get_By_Numer(
								PHKU.ROZMIAR_TEKSTU_NAZWA_TOWARU.getCode(),
								Wlasciwosci.Instance()
										.getWybranyHandlowiecID(),
								Integer.class).intValue();
			} catch (Exception e) {
			}
			try {
				_interlinia = DL_PHKU.Get_By_Numer(
						PHKU.MAX_LINES_NAZWA_TOWARU.getCode(),
						Wlasciwosci.Instance().getWybranyHandlowiecID(),
						Integer.class).intValue();
			} catch (Exception e) {
			}

			// ustaw symbol i nazwę
			((TextView) nagl.findViewById(R.id.stanMagDW_list_symbol))
					.setText(ns);
			TextView nazwa = (TextView) nagl
					.findViewById(R.id.stanMagDW_list_nazwa);

			nazwa.setText(np);
			nazwa.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _szerokosc_nazwy);
			nazwa.setMaxLines(_interlinia);

			// Inserted at index 0 so the header comes before anything already in
			// stanMagDW_listHeader.
			naglowek.addView(nagl, 0, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

		} catch (SQLException sqle) {
			throw sqle;
		}
	}
}
