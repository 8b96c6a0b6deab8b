package els.android.asent.ActivityReport;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.util.ArrayList;

/**
 * Details of one customer of the customers report (extra idKontrahenta, int): its data as label and value
 * rows, read only.
 */
public class AKontrahentSzczegoly extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kontrahent_szczegoly);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Kontrahent k = DataBase.Instance().getKontrahent(getIntent().getIntExtra("idKontrahenta", 0));
		if (k == null) {
			finish();
			return;
		}
		setTitle(k.Symbol);

		ArrayList<Slownik> wiersze = new ArrayList<Slownik>();
		wiersz(wiersze, "Symbol", k.Symbol);
		wiersz(wiersze, "Nazwa", k.Nazwa);
		wiersz(wiersze, "NIP", k.NIP);
		wiersz(wiersze, "Kod", k.Kod);
		wiersz(wiersze, "Miasto", k.Miasto);
		wiersz(wiersze, "Ulica", k.Ulica);
		wiersz(wiersze, "Telefon", k.Telefon);
		wiersz(wiersze, "E-mail", k.Mail);
		wiersz(wiersze, "WWW", k.WWW);
		wiersz(wiersze, "Nr klienta", k.NrKlienta);
		wiersz(wiersze, "Kredyt", Tools.formatDecimal2(k.DopuszczalnyKredyt));
		wiersz(wiersze, "Termin płatności", "" + k.TerminPlatnosci);
		wiersz(wiersze, "Przedstawiciel", k.Przedstawiciel);
		wiersz(wiersze, "Uwagi", k.Uwagi);

		((ListView) findViewById(R.id.kontrahentSzczegoly_lv)).setAdapter(new SelectedBaseAdapter<Slownik>(this, wiersze, null,
				new int[] { R.id.etykietaWartoscList_etykieta, R.id.etykietaWartoscList_wartosc }, R.layout.etykieta_wartosc_list));
	}

	private void wiersz(ArrayList<Slownik> wiersze, String etykieta, String wartosc) {
		Slownik s = new Slownik();
		s.ID = wiersze.size();
		s.Symbol = etykieta;
		s.Nazwa = wartosc != null ? wartosc : "";
		wiersze.add(s);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
