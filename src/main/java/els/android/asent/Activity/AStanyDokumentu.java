/*
 * Shows the status history of one document, given by the iddokumentu extra, together with the
 * numbers of its linked documents. listStanyLoadData puts those numbers in a text view, one per
 * line, and binds the status cursor's opis and utworzono columns to a SelectedColorAdapter list.
 * The home button returns RESULT_OK through zakoncz, and the help item opens APomoc.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import els.android.asent.Adapter.SelectedColorAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.R;

import java.util.ArrayList;

public class AStanyDokumentu extends AppCompatActivity {

	private int idDok;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stany_dokumentu);
		setTitle(R.string.stanyDokumentu_tytul);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final Intent in = getIntent();
		// A missing extra gives 0, which is passed to both queries unchanged.
		idDok = in.getIntExtra("iddokumentu", 0);

		listStanyLoadData(idDok);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.astanydokumentu_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.zakoncz();
		}

		if (item.getItemId() == R.id.stanydokumentu_miHelp) {
			try {
				Intent in = new Intent(getApplicationContext(), APomoc.class);
				in.putExtra("link", Pomoc.HistoriaDokumentow.getA());
				startActivity(in);
			} catch (Exception e) {
				String e1 = e.getMessage();
				String e2 = e.getStackTrace().toString();
				String e3 = "" + e.getCause().toString();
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

	private void listStanyLoadData(final int idDokumentu) {
		try {
			// pobierz i wyświetl numery powiązane
			ArrayList<String> numery = DataBase.Instance().numeryDokPowiazanych(
					idDokumentu);
			String num = "";
			// Joins the numbers with commas, drops the trailing one and turns commas into line
			// breaks, e.g. ["A1","B2"] gives "A1,B2,", then "A1,B2", then A1 and B2 on separate
			// lines; with no numbers the view keeps its layout text.
			for (String s : numery) {
				num += s + ",";
			}
			if (num.length() > 0) {
				String x = num.substring(0, num.length() - 1);
				x = x.replace(",", "\n");
				((TextView) this.findViewById(R.id.stanyDok_numeryDok))
						.setText(x);
			}

			// teraz wyświetl stany rozpatrzenia
			Cursor sCursor = DataBase.Instance().getStanyDokumentu(idDokumentu);
			String[] from = new String[] { "opis", "utworzono" };
			int[] to = new int[] { R.id.stanyDokList_tresc,
					R.id.stanyDokList_data };

			// The activity manages the cursor's lifecycle; each row uses stany_dokumentu_list,
			// with opis and utworzono going to the text and date views by position.
			startManagingCursor(sCursor);

			SelectedColorAdapter notes = null;

			try {
				notes = new SelectedColorAdapter(this, sCursor, from, to,
						R.layout.stany_dokumentu_list,
						R.id.stanyDokList_kolor, new int[] {}, null);
			} catch (Exception e) {
				String e1 = e.getMessage();
				String e2 = e.getStackTrace().toString();
				String e3 = e.getCause().toString();
			}
			ListView listaStanow = (ListView) this
					.findViewById(R.id.stanyDok_lista);
			listaStanow.setAdapter(notes);

		} catch (SQLException sqle) {
			// SQL errors reach the caller unchanged.
			throw sqle;
		}
	}
}
