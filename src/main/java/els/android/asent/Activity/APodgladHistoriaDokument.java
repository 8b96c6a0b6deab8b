/*
 * Hosts FPodgladHistoriaDokument in R.id.fragment_container, built from the starting intent's
 * idDokumentu (default -1), guidZadania and uwagi (default false) extras. Up navigation ends with
 * RESULT_OK and returnKey "wybrano back".
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import els.android.asent.R;

public class APodgladHistoriaDokument extends AppCompatActivity {
	private int _idDokumentu;
	private String _guidZadania;
	private boolean _uwagi = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentactivity);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent = getIntent();
		_idDokumentu = intent.getIntExtra("idDokumentu", -1);
		_guidZadania = intent.getStringExtra("guidZadania");
		_uwagi = intent.getBooleanExtra("uwagi", false);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		FPodgladHistoriaDokument fragStart = FPodgladHistoriaDokument.newInstance(_idDokumentu, _guidZadania, _uwagi);
		// replacing drops the preview restored with a recreated screen
		ft.replace(R.id.fragment_container, fragStart);
		ft.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			zakoncz();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The result is set before finish so the caller receives it; any exception is swallowed and
	 * the screen stays open.
	 */
	private void zakoncz() {
		try {
			Intent intent = new Intent();
			intent.putExtra("returnKey", "wybrano back");
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception ex) {
			String msg = "";
			msg = ex.getMessage();
			msg = ex.getStackTrace().toString();
			msg = ex.getCause().toString();
		}
	}
}
