/*
 * Shows the rows DataBase.getListPrzewozowyDokumentu returns for one document, whose id comes from
 * the "iddokumentu" extra (0 when absent). Each row's "opis" column is bound through a
 * SelectedColorAdapter. Up navigation returns RESULT_OK with returnKey "wybrano back", and the
 * help item opens APomoc.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import els.android.asent.Adapter.SelectedColorAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.R;

public class AListPrzewozowyDokumentu extends AppCompatActivity {
	private int idDok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_przewozowy_dokumentu);
		setTitle(R.string.listPrzewozowyDokumentu_tytul);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		idDok = intent.getIntExtra("iddokumentu", 0);
		listListPrzewozowyLoadData(idDok);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.alistprzewozowydokumentu_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The two checks are separate ifs, so after up navigation the help check still runs and
		// simply does not match.
		if (item.getItemId() == android.R.id.home) {
			zakoncz();
		}
		if(item.getItemId() == R.id.listprzewozowydokumentu_miHelp)
		{
			try {
				Intent intent = new Intent(getApplicationContext(), APomoc.class);
				intent.putExtra("link", Pomoc.HistoriaDokumentow.getA());
				startActivity(intent);
			} catch (Exception ex) {
				String msg = "";
				msg = ex.getMessage();
				msg = ex.getStackTrace().toString();
				msg = String.valueOf(ex.getCause());
				Log.e("AListPrzewozowyDokumentu", "Cannot open help", ex);
			}
		}
		// Returns false for every item, including the ones handled above; the superclass method is
		// not called.
		return false;
	}

	/**
	 * Up counts as a normal return: the caller gets RESULT_OK with returnKey "wybrano back" rather
	 * than RESULT_CANCELED.
	 */
	private void zakoncz() {
		Intent intent = new Intent();
		intent.putExtra("returnKey", "wybrano back");
		setResult(RESULT_OK, intent);
		finish();
	}

	private void listListPrzewozowyLoadData(int iddokumentu) {
		try {
			Cursor mCursor = DataBase.Instance().getListPrzewozowyDokumentu(iddokumentu);
			String[] ACTIVITY_COLUMNS = { "opis"};
			int[] to = { R.id.listPrzewozowyDokList_tresc};

			// The activity manages the cursor's lifecycle, so it is not closed here.
			this.startManagingCursor(mCursor);

			SelectedColorAdapter MA = null;

			try {
				// If the adapter cannot be built, the error is logged and MA stays null, so the
				// list gets no adapter and shows nothing.
				MA = new SelectedColorAdapter(this,mCursor,  ACTIVITY_COLUMNS, to, R.layout.list_przewozowy_dokumentu_list, R.id.listPrzewozowyDokList_kolor, new int[] {}, null);
			} catch (Exception ex) {
				String msg = "";
				msg = ex.getMessage();
				msg = ex.getStackTrace().toString();
				msg = String.valueOf(ex.getCause());
				Log.e("AListPrzewozowyDokumentu", "Cannot create list adapter", ex);
			}

			ListView zadMultiSelect = (ListView) findViewById(R.id.listPrzewozowyDok_lista);
			zadMultiSelect.setAdapter(MA);
		} catch (SQLException e) {
			// Database errors from the query are rethrown unchanged.
			throw e;
		}
	}
}
