package els.android.asent.ActivityReport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import els.android.asent.Activity.AWyborDaty;
import els.android.asent.Activity.Debug;
import els.android.asent.Adapter.RaportAdapter;
import els.android.asent.DB.DL_PHRaport;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Raport;
import els.android.asent.Helper.RaportLayout;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Report chooser of the drawer's "Raporty": the tiles of DL_PHRaport.pobierzRaportyLayout, two in a row.
 * Negative IDs are the built-in report screens, positive ones the report definitions of PHRaport, shown
 * by ADynamiczny (after a date choice when the report asks for one). The caller always gets an intent
 * back (it reads guidZadania from it).
 */
public class AWyborRaportu extends AppCompatActivity {

	private final int FILTRDAT_ACTIVITY_CODE = 17;
	/** Report whose dates are being chosen in AWyborDaty. */
	private int _idRaportuDaty = Integer.MIN_VALUE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wybor_raportu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.zadania_diRaporty));
		setResult(RESULT_CANCELED, new Intent());

		ArrayList<RaportLayout> raporty = DL_PHRaport.Instance().pobierzRaportyLayout();
		int[] to = new int[] { R.id.wyborRaportuList_ll1, R.id.wyborRaportuList_ib1, R.id.wyborRaportuList_tv1,
				R.id.wyborRaportuList_ll2, R.id.wyborRaportuList_ib2, R.id.wyborRaportuList_tv2 };
		((ListView) findViewById(R.id.wyborRaportu_lv)).setAdapter(
				new RaportAdapter<RaportLayout>(this, raporty, null, to, R.layout.wybor_raportu_list, raportClick));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	/** arg1 is the ID of the tapped report. */
	private Handler raportClick = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int id = msg.arg1;
			Debug.Debug(Debug.DEBUG_TAG_INFO, "AWyborRaportu raport: " + id);
			Intent intent = null;
			switch (id) {
				case -1:
					intent = new Intent(getApplicationContext(), AFStanyMagazynowe.class);
					break;
				case -2:
					intent = new Intent(getApplicationContext(), AWynikiDnia.class);
					break;
				case -3:
					intent = new Intent(getApplicationContext(), ATargeting.class);
					break;
				case -4:
					intent = new Intent(getApplicationContext(), AFNaleznosci.class);
					break;
				case -5:
					intent = new Intent(getApplicationContext(), AHistoriaRodzaj.class);
					intent.putExtra("historiaRodzaj", AHistoriaRodzaj.HISTORIA_DOK);
					break;
				case -6:
					intent = new Intent(getApplicationContext(), AHistoriaRodzaj.class);
					intent.putExtra("historiaRodzaj", AHistoriaRodzaj.HISTORIA_KP);
					break;
				case -7:
					intent = new Intent(getApplicationContext(), ANotatki.class);
					break;
				case -8:
					intent = new Intent(getApplicationContext(), AKontrahenci.class);
					break;
				case -9:
					intent = new Intent(getApplicationContext(), AZOObce.class);
					break;
				case -13:
					intent = new Intent(getApplicationContext(), AZdjecia.class);
					break;
				case Integer.MIN_VALUE:
					// empty second tile of the last row
					return;
				default:
					if (id < 0) {
						Toast.makeText(getApplicationContext(), "w przygotowaniu", Toast.LENGTH_LONG).show();
						return;
					}
					Raport raport = DataBase.Instance().pobierzRaport(id);
					if (raport.wyborDaty()) {
						_idRaportuDaty = id;
						startActivityForResult(new Intent(getApplicationContext(), AWyborDaty.class), FILTRDAT_ACTIVITY_CODE);
						return;
					}
					long teraz = System.currentTimeMillis();
					intent = raportDynamiczny(id, "", teraz, teraz);
			}
			startActivity(intent);
		}
	};

	private Intent raportDynamiczny(int idRaportu, String datyNapis, long dataOd, long dataDo) {
		Intent intent = new Intent(getApplicationContext(), ADynamiczny.class);
		intent.putExtra("idRaportu", idRaportu);
		intent.putExtra("datyNapis", datyNapis);
		intent.putExtra("dataOd", dataOd);
		intent.putExtra("dataDo", dataDo);
		intent.putExtra("idDanychNadrzednego", "");
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILTRDAT_ACTIVITY_CODE && resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			long dataOd, dataDo;
			if (bundle.getBoolean("okres")) {
				dataOd = bundle.getLong("okresOd", 0);
				dataDo = bundle.getLong("okresDo", 0);
			} else {
				// a single day comes back as hours from now
				GregorianCalendar dzien = new GregorianCalendar();
				dzien.add(GregorianCalendar.HOUR_OF_DAY, bundle.getInt("lastUsedDatyDzienModifier"));
				dataOd = dzien.getTimeInMillis();
				dataDo = dataOd;
			}
			startActivity(raportDynamiczny(_idRaportuDaty, bundle.getString("filtrDatTytul"), dataOd, dataDo));
		}
	}
}
