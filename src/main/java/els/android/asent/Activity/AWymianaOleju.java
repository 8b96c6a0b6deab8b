package els.android.asent.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import els.android.asent.Adapter.SamochodAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.RodzajZadania;
import els.android.asent.Helper.SamochodZdarzenie;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

/**
 * Records an oil change of a car: vehicle and odometer reading, checked against the last reading as
 * refuelling does (ATankowanie). The caller gets RESULT_OK with guidZadania, the guid of the new task, or
 * "" when nothing was saved. AWymianaRozrzadu records the timing-belt change the same way.
 */
public class AWymianaOleju extends AppCompatActivity {

	private Spinner _cmbPojazdRejestracja;
	private EditText _tvPojazdPrzebieg;
	private String _guidZadania;
	private int _rejestracjaId = -1;

	/** Kind of change recorded here. */
	protected RodzajZadania rodzajWymiany() {
		return RodzajZadania.WYMIANA_OLEJU;
	}

	protected DialogMessage dialogPrzebieg() {
		return DialogMessage.WYMIANA_OLEJU_PRZEBIEG;
	}

	protected int tytul() {
		return R.string.wymianaOleju_tytul;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.wymiana);
		setTitle(tytul());

		_guidZadania = getIntent().getStringExtra("guidZadania");
		if (_guidZadania == null)
			_guidZadania = "";

		_cmbPojazdRejestracja = (Spinner) findViewById(R.id.wymiana_rejestracja);
		_tvPojazdPrzebieg = (EditText) findViewById(R.id.wymiana_przebieg);

		Cursor rejestracjaCursor = DataBase.Instance().getSamochodCursor();
		startManagingCursor(rejestracjaCursor);
		// red for the salesman's car whose oil change is due (the adapter reads wymianaoleju)
		SamochodAdapter adapterRejestracja = new SamochodAdapter(this, rejestracjaCursor, new String[] { "symbol" },
				new int[] { android.R.id.text1 }, android.R.layout.simple_spinner_dropdown_item,
				rodzajWymiany() == RodzajZadania.WYMIANA_OLEJU);
		adapterRejestracja.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_cmbPojazdRejestracja.setAdapter(adapterRejestracja);
		_cmbPojazdRejestracja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				Cursor cursor = (Cursor) parent.getItemAtPosition(position);
				_rejestracjaId = cursor.getInt(cursor.getColumnIndex("id"));
				_tvPojazdPrzebieg.selectAll();
				_tvPojazdPrzebieg.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		int domyslnyId = DataBase.Instance().getSamochodDomyslny().rejestracjaID;
		int pozycja = 0;
		for (boolean isWiersz = rejestracjaCursor.moveToFirst(); isWiersz; isWiersz = rejestracjaCursor.moveToNext(), pozycja++) {
			if (rejestracjaCursor.getInt(rejestracjaCursor.getColumnIndex("id")) == domyslnyId)
				_cmbPojazdRejestracja.setSelection(pozycja);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.awymiana_menu, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		zakonczWymiane();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			zakonczWymiane();
		} else if (item.getItemId() == R.id.wymiana_miOK) {
			FragmentManager fm = getSupportFragmentManager();
			double przebieg = przebieg();
			if (_rejestracjaId == -1) {
				DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
						getResources().getString(R.string.msg_brakSamochodu), true, false, false, DialogMessage.NONE)
						.show(fm, DialogMessage.NONE.toString());
			} else if (przebieg == 0) {
				Toast.makeText(this, "PRZEBIEG !!!", Toast.LENGTH_SHORT).show();
			} else {
				_tvPojazdPrzebieg.setText(Tools.formatDecimal0WithoutSep(przebieg));
				double przebiegPoprzedni = DataBase.Instance().getOstatniPrzebieg(_rejestracjaId).przebieg;
				if (przebiegPoprzedni == 0)
					przebiegPoprzedni = przebieg;
				double dystans = przebieg - przebiegPoprzedni;
				// a jump over 500 km or a lower reading is saved only after a Yes
				if (dystans > 500 || dystans < 0) {
					String komunikat = getResources().getString(dystans > 500 ? R.string.msg_duzyPrzebieg : R.string.msg_ujemnyPrzebieg);
					DialogLayoutSimple.newInstance(getResources().getString(R.string.dialogLayoutUwaga), dialogMsgHandler,
							komunikat, true, true, false, dialogPrzebieg()).show(fm, dialogPrzebieg().toString());
				} else {
					zapamietajWymiane();
				}
			}
		}
		return false;
	}

	/** Odometer reading as typed (a decimal comma accepted), 0 when empty or not a number. */
	private double przebieg() {
		try {
			return Double.parseDouble(_tvPojazdPrzebieg.getText().toString().replace(",", "."));
		} catch (Exception ex) {
			return 0;
		}
	}

	private Handler dialogMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Debug.Debug(Debug.DEBUG_TAG_INFO, String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
			if (msg.what == dialogPrzebieg().getCode() && msg.arg1 == DialogResult.BTN_YES.getCode())
				zapamietajWymiane();
		}
	};

	private void zapamietajWymiane() {
		SamochodZdarzenie samochodZdarzenie = new SamochodZdarzenie();
		samochodZdarzenie.rejestracjaID = _rejestracjaId;
		samochodZdarzenie.przebieg = przebieg();
		_guidZadania = DataBase.Instance().dodajWymiane(samochodZdarzenie, rodzajWymiany()).pkGuid;
		zakonczWymiane();
	}

	private void zakonczWymiane() {
		Intent intent = new Intent();
		intent.putExtra("guidZadania", _guidZadania);
		setResult(RESULT_OK, intent);
		finish();
	}
}
