package els.android.asent.ActivityReport;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import els.android.asent.Activity.APomoc;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.SelectedBaseAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.Pomoc;
import els.android.asent.Helper.Slownik;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.WynikiDnia;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Results of today (Helper.WynikiDnia from DataBase.getWynikiDnia): visits, orders, sales, KP, shown as
 * label and value rows.
 */
public class AWynikiDnia extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wyniki_dnia);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WynikiDnia w = DataBase.Instance().getWynikiDnia(new Date());
		setTitle(getString(R.string.zadania_diWynikiDnia) + " " + Wlasciwosci.FORMAT_DATY.format(w.dzien));

		ArrayList<Slownik> wiersze = new ArrayList<Slownik>();
		wiersz(wiersze, "Wizyty", "" + w.liczbaWizyt);
		wiersz(wiersze, "Zamówienia", "" + w.liczbaZamowien);
		wiersz(wiersze, "Zamówienia netto", Tools.formatDecimal2(w.wartoscZamowienNetto));
		wiersz(wiersze, "Zamówienia brutto", Tools.formatDecimal2(w.wartoscZamowienBrutto));
		wiersz(wiersze, "Rentowność zamówień netto", Tools.formatDecimal2(w.rentownoscNettoZamowien));
		wiersz(wiersze, "Waga zamówień", Tools.formatDecimal2(w.wagaZamowienVan));
		wiersz(wiersze, "Waga oddziału", Tools.formatDecimal2(w.wagaZamowienOddzial));
		wiersz(wiersze, "Sprzedaże", "" + w.liczbaSprzedazy);
		wiersz(wiersze, "Sprzedaż netto", Tools.formatDecimal2(w.wartoscSprzedazyNetto));
		wiersz(wiersze, "Sprzedaż brutto", Tools.formatDecimal2(w.wartoscSprzedazyBrutto));
		wiersz(wiersze, "KP", Tools.formatDecimal2(w.wartoscKP));

		((ListView) findViewById(R.id.wynikiDnia_lv)).setAdapter(new SelectedBaseAdapter<Slownik>(this, wiersze, null,
				new int[] { R.id.etykietaWartoscList_etykieta, R.id.etykietaWartoscList_wartosc }, R.layout.etykieta_wartosc_list));
	}

	private void wiersz(ArrayList<Slownik> wiersze, String etykieta, String wartosc) {
		Slownik s = new Slownik();
		s.ID = wiersze.size();
		s.Symbol = etykieta;
		s.Nazwa = wartosc;
		wiersze.add(s);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.awynikidnia_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.wynikiDnia_miHelp) {
			Intent intent = new Intent(getApplicationContext(), APomoc.class);
			intent.putExtra("link", Pomoc.WynikiDnia.getA());
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}
}
