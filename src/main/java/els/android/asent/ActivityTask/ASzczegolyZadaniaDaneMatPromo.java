/*
 * Screen that records a handover or a return of promotional goods for the selected contractor,
 * with the mode taken from the "cmd" extra and compared with MaterialyPromocyjne codes. onCreate
 * loads a goods cursor into the spinner, and its selection listener stores the row's id in
 * _towarId. Confirm requires a drawn signature, saves it as an image and parses the quantity. It
 * then rejects a missing item, a non-positive quantity or a return larger than the stock before
 * zapiszWBazieIZakoncz writes the settlement. Back, up and a successful save all leave through
 * zakonczMatPromo.
 */
package els.android.asent.ActivityTask;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.kyanogen.signatureview.SignatureView;

import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.Adapter.SelectedAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Enum.MaterialyPromocyjne;
import els.android.asent.Helper.Enum.PHKU;
import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.util.UUID;

public class ASzczegolyZadaniaDaneMatPromo extends AppCompatActivity
{
	private Spinner _cmbTowar;
	private EditText _tvIlosc;
	private SignatureView _signatureView;
	private Button _btnWyczyscPodpis;
	private String _podpisPath;
	private double _ilosc;
	/** -1 until a goods row is selected. */
	private int _towarId = -1;
	private int _cmd;
	private Cursor _towarCursor;
	
	public ASzczegolyZadaniaDaneMatPromo()
	{
		// -1 is also the value kept when the intent carries no "cmd" extra.
		_cmd = -1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.szczegoly_zadania_dane_matpromo);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Must be read before loadTowar, because the goods query is built from _cmd.
		_cmd = getIntent().getIntExtra("cmd", -1);
		
		setTitle(R.string.szczegolyZadaniaDaneMatPromo_tytul);
		
		_cmbTowar = (Spinner) findViewById(R.id.matPromo_towarCMB);
		
		SelectedAdapter towar = loadTowar();
		_cmbTowar.setAdapter(towar);
		_cmbTowar.setOnItemSelectedListener(towarClick);
		
		_tvIlosc = (EditText) findViewById(R.id.matPromo_ilosc);
		// The cursor shows only after the user touches the field; returning false lets the normal
		// touch handling (focus, keyboard) continue.
		_tvIlosc.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent arg1)
			{
				_tvIlosc.setCursorVisible(true);
				return false;
			}
		});
		_tvIlosc.setCursorVisible(false);
		// Selecting all on focus lets typed input replace the existing quantity instead of
		// appending to it.
		_tvIlosc.setSelectAllOnFocus(true);
		
		_btnWyczyscPodpis = (Button) findViewById(R.id.matpromo_podpisBTN);
		_signatureView = (SignatureView) findViewById(R.id.matpromo_podpis);
		_btnWyczyscPodpis.setOnClickListener(onClickWyczyscPodpis);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.aszczegolyzadaniadanematpromo_menu, menu);
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// Back behaves like the up button: it finishes with RESULT_OK without saving anything.
		zakonczMatPromo();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		//Handle item selection
		if (item.getItemId() == android.R.id.home)
		{
			zakonczMatPromo();
		}
		else if (item.getItemId() == R.id.aszczegolyzadaniadanematpromo_miZatwierdz)
		{
			// The signature is checked first, and its image is saved before the goods and quantity
			// checks run.
			if (!_signatureView.isBitmapEmpty())
			{
				_podpisPath = Tools.saveImage(_signatureView.getSignatureBitmap());
				_ilosc = 0.00;
				
				try
				{
					// Unparseable input such as "" or "1,5" (comma) leaves 0.00, which the _ilosc
					// <= 0 check then rejects.
					_ilosc = Double.parseDouble(_tvIlosc.getText().toString());
				}
				catch (Exception ex)
				{
				}
				
				if (_towarId == -1)
				{
					Toast.makeText(this, getString(R.string.szczegolyZadaniaDaneMatPromo_brakTowaru), Toast.LENGTH_SHORT).show();
				}
				else if (_ilosc <= 0)
				{
					Toast.makeText(this, getString(R.string.szczegolyZadaniaDaneMatPromo_iloscTowaru), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Stock is only compared in return mode: with stock 5, returning 7 shows a
					// toast naming 5 and nothing is saved.
					double stan = DataBase.Instance().pobierzMatPromoStan(Wlasciwosci.Instance().getWybranyKontrahent().ID, _towarId);
					
					if (_cmd == MaterialyPromocyjne.ZWROT.getCode() && _ilosc > stan)
					{
						Toast.makeText(this, String.format(getString(R.string.szczegolyZadaniaDaneMatPromo_zwrotTowaru), stan + ""), Toast.LENGTH_SHORT).show();
					}
					else
					{
						zapiszWBazieIZakoncz();
					}
				}
			}
			else
			{
				Toast.makeText(this, getString(R.string.szczegolyZadaniaDaneMatPromo_brakPodpisu), Toast.LENGTH_SHORT).show();
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void zapiszWBazieIZakoncz()
	{
		// Removing the dashes leaves a 32-character hex identifier for the settlement row.
		String guid = UUID.randomUUID().toString();
		guid = guid.replace("-", "");
		
		// A handover is stored as a positive quantity and a return as a negative one (returning 3
		// stores -3.0). If _cmd matches neither code, nothing is stored but the screen still
		// finishes.
		if (_cmd == MaterialyPromocyjne.PRZEKAZANIE.getCode())
		{
			DataBase.Instance().dodajRozliczenieMatPromo(_towarId,
					Wlasciwosci.Instance().getWybranyKontrahent().ID,
					_ilosc, _podpisPath, guid);
		}
		else if (_cmd == MaterialyPromocyjne.ZWROT.getCode())
		{
			DataBase.Instance().dodajRozliczenieMatPromo(_towarId,
					Wlasciwosci.Instance().getWybranyKontrahent().ID,
					_ilosc * -1.0, _podpisPath, guid);
		}
		
		zakonczMatPromo();
	}
	
	private SelectedAdapter loadTowar()
	{
		String sortowanie = DataBase.Instance().getPHKU(PHKU.SORTOWANIE_TOWAROW.getCode(), 0);
		// A setting value that is empty or "0" sorts goods by nazwa; any other value sorts them by
		// symbol.
		String _sortowanieTowarow = !sortowanie.equals("") && !sortowanie.equals("0") ? "symbol" : "nazwa";

		_towarCursor = DataBase.Instance().getMatPromoCursor(_cmd, Wlasciwosci.Instance().getWybranyKontrahent().ID, _sortowanieTowarow);
		String[] colNazwa = new String[1];
		// The spinner shows only the symbol column, bound to text1.
		colNazwa[0] = "symbol";

		int[] colIds = { android.R.id.text1  };

		// Ties the cursor's lifecycle to this activity, so it is managed along with the screen.
		startManagingCursor(_towarCursor);

		SelectedAdapter adapter = new SelectedAdapter(
				this,
				_towarCursor,
				colNazwa,
				colIds,
				android.R.layout.simple_spinner_item,
				android.R.layout.simple_spinner_item,
				new int[] {  },
				null
			);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private void zakonczMatPromo()
	{
		Intent returnedInt = new Intent();
		returnedInt.putExtra("returnKey", "wybrano back");
		// The result is RESULT_OK whether or not anything was saved, so the caller cannot tell the
		// two apart from the result code.
		setResult(Activity.RESULT_OK, returnedInt);

		finish();
	}
	
	View.OnClickListener onClickWyczyscPodpis = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			_signatureView.clearCanvas();
		}
	};
	
	AdapterView.OnItemSelectedListener towarClick = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// The item at the position is the cursor moved to that row. The query therefore must
			// return an "id" column, and its text is parsed as an int.
			Cursor listItemCursor = (Cursor) parent.getItemAtPosition(position);

			String stringVar = listItemCursor.getString(listItemCursor.getColumnIndex("id"));

			_towarId = Integer.parseInt(stringVar);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	};
}
