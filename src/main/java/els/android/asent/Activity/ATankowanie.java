/*
 * A fuel-fill screen where the user records or views a refuelling for a vehicle: odometer reading,
 * receipt amount, receipt number, litres and fuel type. onCreate binds the vehicle spinner to a
 * database cursor and the fuel spinner to the RodzajPaliwa values, then preselects the default
 * vehicle. onCreateOptionsMenu then calls loadTankowanie, which locks the form and fills it when
 * an existing task guid was passed in. The OK item checks the distance since the previous reading
 * and saves through zapamietajTankowanie, either directly or after a confirmation dialog. Dialog
 * answers come back through dialogMsgHandler, and every exit goes through zakonczTankowanie, which
 * returns the task guid to the caller.
 */
package els.android.asent.Activity;

import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import els.android.asent.Adapter.SamochodAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.Dialog.DialogLayoutSimple;
import els.android.asent.Helper.Dialog.DialogMessage;
import els.android.asent.Helper.Dialog.DialogResult;
import els.android.asent.Helper.Enum.RodzajPaliwa;
import els.android.asent.Helper.Enum.StanSynchronizacji;
import els.android.asent.Helper.SamochodZdarzenie;
import els.android.asent.Helper.Tools;
import els.android.asent.Helper.Zadanie;
import els.android.asent.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ATankowanie extends AppCompatActivity {
	
    private Spinner _cmbPojazdRejestracja;
	private EditText _tvPojazdPrzebieg;
	private EditText _tvDokumentKwota;
	private EditText _tvDokumentNumer;
	private EditText _tvPaliwoObjetosc;
	private Spinner _cmbPaliwoRodzaj;
	
	/**
	 * Cursor over the vehicles, opened in loadRejestracja; loadTankowanie reuses it to find the
	 * spinner position of a stored vehicle id.
	 */
	private Cursor _rejestracjaCursor;
	private String _guidZadania;
	/**
	 * Filled from the "id" column whenever the vehicle spinner selection changes; the OK handler
	 * and zapamietajTankowanie treat -1 as no vehicle chosen.
	 */
	private int _rejestracjaId;
	/**
	 * Code of the chosen RodzajPaliwa (getCode), not its spinner position; this is the value
	 * stored with the record.
	 */
	private int _paliwoRodzajId;
	/**
	 * Set from the "podglad" intent extra; when true, onCreateOptionsMenu hides the OK and delete
	 * items, so the screen is read-only.
	 */
	private boolean _podglad = false;
	
	/**
	 * Spinner positions match the indexes of this list, so the fuel listener and loadTankowanie
	 * can map between position and code with a plain index.
	 */
	private final ArrayList<RodzajPaliwa> _paliwoRodzajItems = new ArrayList<>(Arrays.asList(RodzajPaliwa.values()));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.tankowanie);
		SimpleCursorAdapter adapterRejestracja;
		ArrayAdapter<RodzajPaliwa> adapterPaliwoRodzaj;
	    
	    // An empty guid means a new refuelling; a non-empty one names an existing task that
	    // loadTankowanie loads and locks.
	    _guidZadania = getIntent().getStringExtra("guidZadania");
		_podglad = getIntent().getBooleanExtra("podglad", false);
		
		_cmbPojazdRejestracja = (Spinner) findViewById(R.id.tankowanie_rejestracja);
		_tvPojazdPrzebieg = (EditText) findViewById(R.id.tankowanie_przebieg);
		_tvDokumentKwota = (EditText) findViewById(R.id.tankowanie_kwota);
		_tvDokumentNumer = (EditText) findViewById(R.id.tankowanie_dokument);
		_tvPaliwoObjetosc = (EditText) findViewById(R.id.tankowanie_objetosc);
		_cmbPaliwoRodzaj = (Spinner)findViewById(R.id.tankowanie_rodzaj);
		
		adapterRejestracja = loadRejestracja();
		adapterRejestracja.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_cmbPojazdRejestracja.setAdapter(adapterRejestracja);
		
		_cmbPojazdRejestracja.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) 
			{
				// A cursor-backed spinner returns its cursor, already moved to the selected row,
				// so the id is read from the current row.
				Cursor cursor = (Cursor)parent.getItemAtPosition(position);
		        String sID = cursor.getString(cursor.getColumnIndex("id"));
		        _rejestracjaId = Integer.parseInt(sID);
		        // After any spinner choice, focus goes to the amount field with its text selected,
		        // so typing replaces it at once.
		        _tvDokumentKwota.selectAll();
				_tvDokumentKwota.requestFocus();		        
			}

			@Override public void onNothingSelected(AdapterView<?> parent) { }
		});

	    adapterPaliwoRodzaj = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, 
	    		android.R.id.text1, _paliwoRodzajItems);
		adapterPaliwoRodzaj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_cmbPaliwoRodzaj.setAdapter(adapterPaliwoRodzaj);

		_cmbPaliwoRodzaj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id){
				RodzajPaliwa item = _paliwoRodzajItems.get(position);
				_paliwoRodzajId = item.getCode();
		        _tvDokumentKwota.selectAll();
				_tvDokumentKwota.requestFocus();		        
			}

			@Override public void onNothingSelected(AdapterView<?> parent) { }
		});

		// Preselects the vehicle whose id matches the default car's rejestracjaID.
		int domyslnyId = DataBase.Instance().getSamochodDomyslny().rejestracjaID;
		Cursor mCursor = adapterRejestracja.getCursor();
	    int pozycja = 0;
	    boolean znalezionoDomyslny = false;

	    // pozycja advances with every row, so after the loop it equals the number of rows.
	    for (boolean isWiersz = mCursor.moveToFirst(); isWiersz;
	    		isWiersz = mCursor.moveToNext(), pozycja++)
	    {
	    	if (mCursor.getInt(mCursor.getColumnIndexOrThrow("id")) == domyslnyId)
	    	{
	    		_cmbPojazdRejestracja.setSelection(pozycja);
	    		znalezionoDomyslny = true;
	    	}
	    }
	    
	    // If no row matched the default and there are at least two rows, the second row is
	    // selected: with 3 rows, pozycja is 3, so position 1 is chosen.
	    if (pozycja > 1 && !znalezionoDomyslny) _cmbPojazdRejestracja.setSelection(1);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.atankowanie_menu, menu);
        
        // Runs here rather than in onCreate because it needs the OK menu item to show or hide it;
        // all views are already bound by then.
        loadTankowanie(_guidZadania, menu.findItem(R.id.tankowanie_miOK));

        // The delete item is hidden in every case, so the delete branch of onOptionsItemSelected
        // cannot be reached from this menu.
        menu.findItem(R.id.tankowanie_miDel).setVisible(false);
		
		if (_podglad)
		{
			menu.findItem(R.id.tankowanie_miDel).setVisible(false);
			menu.findItem(R.id.tankowanie_miOK).setVisible(false);
		}
		
		return true;
		
	}
	@Override
	public void onBackPressed() {
      // Back goes through zakonczTankowanie like the Up button, so the caller always gets
      // RESULT_OK with the current guid.
      zakonczTankowanie();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case android.R.id.home:
			{
				zakonczTankowanie();
				break;
			}
			case R.id.tankowanie_miOK:
			{
				if (_rejestracjaId == -1)
				{
					FragmentManager fm = getSupportFragmentManager();
					DialogLayoutSimple dialog;
					
					dialog = DialogLayoutSimple.newInstance(
							this.getResources().getString(R.string.dialogLayoutUwaga),
							this.dialogMsgHandler,
							this.getResources().getString(R.string.msg_brakSamochodu),
							true, false,false, DialogMessage.TANKOWANIE_UWAGA); 
						dialog.show(fm, DialogMessage.TANKOWANIE_UWAGA.toString());
					break;
				}
				String komunikat = "";
				double przebieg = 0;
				try
				{
					// A comma is changed to a dot so that input such as "12345,5" parses; any
					// parse failure leaves 0, which counts as a missing reading.
					przebieg = Double.parseDouble(_tvPojazdPrzebieg.getText().toString().replace(",", "."));
				}
				catch (Exception ex) { }
				if (przebieg == 0)
					Toast.makeText(this, "PRZEBIEG !!!", Toast.LENGTH_SHORT).show();
				else
				{
					// Rewrites the field through Tools.formatDecimal0WithoutSep before the
					// distance is checked.
					_tvPojazdPrzebieg.setText(Tools.formatDecimal0WithoutSep(przebieg));
					double przebiegPoprzedni = DataBase.Instance().getOstatniPrzebieg(_rejestracjaId).przebieg;
					// With no earlier reading (0), the new reading is used as the previous one, so
					// the distance is 0 and the record is saved without a dialog.
					if (przebiegPoprzedni == 0) przebiegPoprzedni = przebieg;
					double dystans = przebieg - przebiegPoprzedni;
					// Example: previous 12000 and new 12600 give 600, which is over 500, so a
					// yes/no dialog appears; yes reaches zapamietajTankowanie through
					// dialogMsgHandler. A new reading of 11900 gives -100 and the negative-mileage
					// message.
					if ((dystans > 500) || (dystans < 0))
					{
						if (dystans > 500)
							komunikat = getResources().getString(R.string.msg_duzyPrzebieg);
						else
							komunikat = getResources().getString(R.string.msg_ujemnyPrzebieg);
						
						FragmentManager fm = getSupportFragmentManager();
						DialogLayoutSimple dialog;
						
						dialog = DialogLayoutSimple.newInstance(
								this.getResources().getString(R.string.dialogLayoutUwaga),
								this.dialogMsgHandler,
								komunikat,
								true, true,false, DialogMessage.TANKOWANIE_PRZEBIEG); 
							dialog.show(fm, DialogMessage.TANKOWANIE_PRZEBIEG.toString());
						komunikat = "";
						break;
					}
					// A distance from 0 to 500 inclusive saves at once.
					zapamietajTankowanie();
				}
				break;
			}
			case R.id.tankowanie_miDel:
			{
				// An empty string means the task may be deleted; any other text is the reason it
				// may not, shown in a warning.
				String komunikat = czyMoznaUsunac(_guidZadania);
				
				if (!komunikat.trim().equals("")){
					FragmentManager fm = getSupportFragmentManager();
					DialogLayoutSimple dialog;
					
					dialog = DialogLayoutSimple.newInstance(
							this.getResources().getString(R.string.dialogLayoutUwaga),	
							this.dialogMsgHandler,
							komunikat,
							true, false,false, DialogMessage.TANKOWANIE_UWAGA); 
					dialog.show(fm, DialogMessage.TANKOWANIE_UWAGA.toString());
					komunikat = "";
				}
				else
				{
					FragmentManager fm = getSupportFragmentManager();
					DialogLayoutSimple dialog;
					
					dialog = DialogLayoutSimple.newInstance(
							this.getResources().getString(R.string.dialogLayoutWybierz),
							this.dialogMsgHandler,
							this.getResources().getString(R.string.tankowanie_potwierdzUsuniecie),
							true, true,false, DialogMessage.TANKOWANIE_USUŃ); 
						dialog.show(fm, DialogMessage.TANKOWANIE_USUŃ.toString());
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Reads and parses all numeric fields again, so it gives the same result whether called from
	 * the OK item or from the mileage dialog.
	 */
	private void zapamietajTankowanie()
	{
		double przebieg = 0;
		try
		{ 
			przebieg = Double.parseDouble(_tvPojazdPrzebieg.getText().toString().replace(",", "."));
		}
		catch (Exception ex) { }
		double dokKwota = 0;
		try
		{ 
			dokKwota = Double.parseDouble(_tvDokumentKwota.getText().toString().replace(",", "."));
		}
		catch (Exception ex) { }
		double paliwoObjetosc = 0;
		try
		{ 
			paliwoObjetosc = Double.parseDouble(_tvPaliwoObjetosc.getText().toString().replace(",", "."));
		}
		catch (Exception ex) { }
		
		// Checks run in this order, and only the first failing one shows its toast; nothing is
		// saved or closed until all four values are non-zero.
		if (_rejestracjaId == -1)
			Toast.makeText(this, "REJESTRACJA !!!", Toast.LENGTH_SHORT).show();
		else if (przebieg == 0)
			Toast.makeText(this, "PRZEBIEG !!!", Toast.LENGTH_SHORT).show();
		else if (dokKwota == 0)
			Toast.makeText(this, "KWOTA !!!", Toast.LENGTH_SHORT).show();
		else if (paliwoObjetosc == 0)
			Toast.makeText(this, "OBJĘTOŚĆ !!!", Toast.LENGTH_SHORT).show();
		else
		{
			_tvDokumentKwota.setText(Tools.formatDecimal2(dokKwota));
			_tvPaliwoObjetosc.setText(Tools.formatDecimal2(paliwoObjetosc));
			 
			String dokNumer = _tvDokumentNumer.getText().toString();
			int paliwoRodzaj = _paliwoRodzajId; 
			SamochodZdarzenie samochodZdarzenie = new SamochodZdarzenie();
			samochodZdarzenie.rejestracjaID = _rejestracjaId;
			samochodZdarzenie.przebieg = przebieg;
			samochodZdarzenie.dokumentKwota = dokKwota;
			samochodZdarzenie.dokumentNumer = dokNumer;
			samochodZdarzenie.paliwoObjetosc = paliwoObjetosc;
			samochodZdarzenie.paliwoRodzaj = paliwoRodzaj;
			
			// A new record gets the guid returned by dodajTankowanie, so zakonczTankowanie can
			// hand it back; an existing guid is edited in place.
			if (_guidZadania.trim().equals(""))
				_guidZadania = DataBase.Instance().dodajTankowanie(samochodZdarzenie).pkGuid; 
			else
				DataBase.Instance().edytujTankowanie(samochodZdarzenie, _guidZadania);
			
			zakonczTankowanie();
		}
	}
	
	/**
	 * Builds the vehicle spinner adapter, showing the "symbol" column of each row in text1.
	 */
	private SamochodAdapter loadRejestracja()
	{
		_rejestracjaCursor = DataBase.Instance().getSamochodCursor();
		String[] from = { "symbol" };
		int[] to = new int[] { android.R.id.text1 };

		// The activity manages this cursor's lifecycle, so it is not closed here by hand.
		startManagingCursor(_rejestracjaCursor);

		return new SamochodAdapter(ATankowanie.this,
				_rejestracjaCursor, 
				from,
				to,
				android.R.layout.simple_spinner_dropdown_item, false);
	}

	//DIALOGS BEGIN
	private Handler dialogMsgHandler = new Handler() {
        
		// Receives dialog results: msg.what holds the DialogMessage code that identifies the
		// dialog, and msg.arg1 holds the DialogResult code of the button pressed.
		@Override
        public void handleMessage (Message msg) {
        	Debug.Debug(Debug.DEBUG_TAG_INFO, 
        		    String.format("dialogMsgHandler msg.what: %d , msg.arg1: %d , msg.arg2: %d ", msg.what, msg.arg1, msg.arg2));
                
                if (msg.what == DialogMessage.TANKOWANIE_UWAGA.getCode()){
                	if (msg.arg1 == DialogResult.BTN_YES.getCode()){
                		
                	}
                }
                else if (msg.what == DialogMessage.TANKOWANIE_PRZEBIEG.getCode())
                {
                	if (msg.arg1 == DialogResult.BTN_YES.getCode())
                	{
						zapamietajTankowanie();
                	}
                }
                else if (msg.what == DialogMessage.TANKOWANIE_USUŃ.getCode())
                {
                	if (msg.arg1 == DialogResult.BTN_YES.getCode())
                	{
                		// Deletes the task and closes the screen; the guid still held is returned
                		// to the caller.
                		DataBase.Instance().usunZadanie(_guidZadania);
                		zakonczTankowanie();
                	}
                	if (msg.arg1 == DialogResult.BTN_NO.getCode())
                	{
                	}
                }
        }
	};
	//DIALOGS END

	public void loadTankowanie(String guidZadania, MenuItem item)
	{  
	    // An empty guid means a new entry, so everything stays editable; otherwise every input and
	    // the OK item are disabled.
	    boolean moznaEdytowac = guidZadania.trim().equals("");
		_tvDokumentKwota.setFocusable(moznaEdytowac);
		_tvDokumentNumer.setFocusable(moznaEdytowac);
		_tvPaliwoObjetosc.setFocusable(moznaEdytowac);
		_tvPojazdPrzebieg.setFocusable(moznaEdytowac);
		_cmbPojazdRejestracja.setClickable(moznaEdytowac);
		_cmbPojazdRejestracja.setFocusable(moznaEdytowac);
		_cmbPojazdRejestracja.setEnabled(moznaEdytowac);
		_cmbPaliwoRodzaj.setClickable(moznaEdytowac);
		_cmbPaliwoRodzaj.setFocusable(moznaEdytowac);
		_cmbPaliwoRodzaj.setEnabled(moznaEdytowac);
		item.setVisible(moznaEdytowac);
		
		// Copies the stored task fields into the form: wartoscInt0 is the vehicle, wartoscNum0 to
		// Num2 are mileage, amount and litres, wartoscTxt1 is the receipt number, and wartoscInt1
		// is the fuel code.
		if(!moznaEdytowac){
			Zadanie zadanie = DataBase.Instance().getZadanie(guidZadania);
			
			if (zadanie != null) {
				int rejestracjaID = zadanie.wartoscInt0;
				double przebieg = zadanie.wartoscNum0;
				double dokumentKwota = zadanie.wartoscNum1;
				double paliwoObjetosc = zadanie.wartoscNum2;
				String dokumentNumer = zadanie.wartoscTxt1;
				int paliwoRodzaj = zadanie.wartoscInt1;
				
				_tvPojazdPrzebieg.setText(Tools.formatDecimal2(przebieg));
				_tvDokumentKwota.setText(Tools.formatDecimal2(dokumentKwota));
				_tvPaliwoObjetosc.setText(Tools.formatDecimal2(paliwoObjetosc));
				_tvDokumentNumer.setText(dokumentNumer);
			
				// Scans the vehicle cursor for the stored id and stops at the first match; if
				// nothing matches, the selection from onCreate stays.
				for(int i = 0; i < _rejestracjaCursor.getCount(); i++){
					_rejestracjaCursor.moveToPosition(i);
					if(_rejestracjaCursor.getInt(_rejestracjaCursor.getColumnIndex("id")) == rejestracjaID){
						_cmbPojazdRejestracja.setSelection(i);
						break;
					}
				}

				for(int i = 0; i < _paliwoRodzajItems.size(); i++){
					if(_paliwoRodzajItems.get(i).getCode()== paliwoRodzaj){
						_cmbPaliwoRodzaj.setSelection(i);
						break;
					}
				}
			}
		}
	}
	
/**
 * Returns an empty string when deletion is allowed, which requires the task to exist, not be
 * synchronised and have an empty guidZadania field; otherwise it returns the matching message.
 */
public String czyMoznaUsunac(String guidZadania){
		
		String nieMoznaUsunac = "";
		Zadanie zadanie = DataBase.Instance().getZadanie(guidZadania); // pobierz zadanie po guid
		
		if (zadanie != null){
			int stanSynchronizacji = zadanie.stanSynchronizacji;
			String guidZad = zadanie.guidZadania;

			if (stanSynchronizacji == StanSynchronizacji.ZSYNCHRONIZOWANE.getCode())
				nieMoznaUsunac = getResources().getString(R.string.msg_zadaniaZsynchronizowane);
			else if (guidZad == null || guidZad.trim().equals("")){
				
			}
			else { // zadanie id ma powiązania
				nieMoznaUsunac = getResources().getString(R.string.msg_zadaniaPowiazane);
			}
		}
		else {
			nieMoznaUsunac = getResources().getString(R.string.wydatek_brakZadania);
		}
		return nieMoznaUsunac;
		
	}

	/**
	 * Every exit returns RESULT_OK with "guidZadania", which is empty or the original value unless
	 * zapamietajTankowanie added a new record.
	 */
	private void zakonczTankowanie()
	{
		Intent intent = new Intent();
		intent.putExtra("guidZadania", _guidZadania);
		setResult(RESULT_OK, intent);
		finish();
	}
}
