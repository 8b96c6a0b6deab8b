/*
 * Shows a dialog where the user picks days of the week as a seven-bit mask and, when the dialog is
 * tied to a positive idKontrahenta, enters a weight of 1–999 for each day. The arguments Bundle
 * holds the dialog's live state: newInstance seeds it, the tile click handler rewrites "dni",
 * onItemClick rewrites "szablon", and setTV, the text watcher and onClick read it back.
 * onCreateView adds a row of day tiles and a row of weight fields to the base dialog's custom
 * panel, loads saved weights from DataBase, and then wires the listeners. On the Yes button,
 * onClick returns the mask and template through setResult and, for a positive id, saves the mask
 * and the weights map through DataBase before the base class handles the click.
 */
package els.android.asent.Helper.Dialog;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import els.android.asent.Adapter.RadioTextAdapter;
import els.android.asent.DB.DataBase;
import els.android.asent.Helper.InputFilterMinMax;
import els.android.asent.Helper.Kontrahent;
import els.android.asent.R;

import java.util.HashMap;

public class DialogLayoutDniZadan extends DialogLayout {

	// Bit flags of the days of the week
	int poniedzialek = (int) Math.pow(2, 0);
	/**
	 * Each flag is one bit (poniedzialek 1, wtorek 2 … niedziela 64), so the seven together make
	 * 127; the click handler clears a day by ANDing with 127 minus its flag.
	 */
	int wtorek = (int) Math.pow(2, 1);
	int sroda = (int) Math.pow(2, 2);
	int czwartek = (int) Math.pow(2, 3);
	int piatek = (int) Math.pow(2, 4);
	int sobota = (int) Math.pow(2, 5);
	int niedziela = (int) Math.pow(2, 6);
	
	// Kontrolki
	private LinearLayout llPoniedzialek = null;
	/**
	 * Tappable day tiles found in the dni_tygodnia layout; their background shows whether the
	 * day's bit is set.
	 */
	private LinearLayout llWtorek = null;
	private LinearLayout llSroda = null;
	private LinearLayout llCzwartek = null;
	private LinearLayout llPiatek = null;
	private LinearLayout llSobota = null;
	private LinearLayout llNiedziela = null;
	/**
	 * Weight fields from the dni_tygodnia_waga layout, one per day, in the same order as the
	 * tiles.
	 */
	private EditText etPoniedzialek = null;
	private EditText etWtorek = null;
	private EditText etSroda = null;
	private EditText etCzwartek = null;
	private EditText etPiatek = null;
	private EditText etSobota = null;
	private EditText etNiedziela = null;
	
	/**
	 * Maps a day flag to its weight. It starts from DataBase or as an empty map in onCreateView,
	 * is kept up to date by etTextWatcher and llHandlerOnClick, and is written back only on Yes
	 * with a positive idKontrahenta.
	 */
	private HashMap<Integer, Integer> dniZadan = null;
	
	
	/**
	 * Variant without a contractor: it stores idKontrahenta 0, so the weight row stays hidden and
	 * onClick writes nothing to DataBase.
	 */
	public static DialogLayoutDniZadan newInstance(String title, Handler msgHandler, ListAdapter array, int dni, int szablon, boolean buttonYes, boolean buttonNo, boolean buttonCancel, DialogMessage dMessage){	    	    
	       
		DialogLayoutDniZadan f = new DialogLayoutDniZadan();
		
		// The handler and adapter go into static fields, not into the arguments, so every call to
		// newInstance replaces them for all instances.
		_msgHandler = msgHandler;
		_array = array;
		
	    // Supply num input as an argument.
	    Bundle args = new Bundle();
	    args.putString("title", title);
	    args.putInt("dialogMessage", dMessage.getCode());
	    args.putInt("dni", dni);
	    args.putInt("szablon", szablon);
		args.putInt("idKontrahenta", 0);
	    args.putBoolean("customLayout", false);
	    args.putBoolean("buttonYes", buttonYes);
	    args.putBoolean("buttonNo", buttonNo);
	    args.putBoolean("buttonCancel", buttonCancel);
	    args.putBoolean("clickable", true);
	 
	    f.setArguments(args);
	    
	    return f;
		
	}
	
	/**
	 * Same as the other factory, but a positive idKontrahenta turns on the weight row and saving
	 * to DataBase.
	 */
	public static DialogLayoutDniZadan newInstance(String title, Handler msgHandler, ListAdapter array, int dni, int szablon, int idKontrahenta, boolean buttonYes, boolean buttonNo, boolean buttonCancel, DialogMessage dMessage){	    	    
	       
		DialogLayoutDniZadan f = new DialogLayoutDniZadan();
		
		_msgHandler = msgHandler;
		_array = array;
		
	    // Supply num input as an argument.
	    Bundle args = new Bundle();
	    args.putString("title", title);
	    args.putInt("dialogMessage", dMessage.getCode());
	    args.putInt("dni", dni);
	    args.putInt("szablon", szablon);
	    args.putInt("idKontrahenta", idKontrahenta);
	    args.putBoolean("customLayout", false);
	    args.putBoolean("buttonYes", buttonYes);
	    args.putBoolean("buttonNo", buttonNo);
	    args.putBoolean("buttonCancel", buttonCancel);
	    args.putBoolean("clickable", true);
	 
	    f.setArguments(args);
	    
	    return f;
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The base class builds the dialog frame; this method only fills its customPanel.
		View v = super.onCreateView(inflater, container, savedInstanceState);

		
		FrameLayout customPanel = (FrameLayout) v.findViewById(R.id.customPanel);
		customPanel.setVisibility(View.VISIBLE);

		LinearLayout llParent = new LinearLayout(_aParent.getApplicationContext());
		llParent.setOrientation(LinearLayout.VERTICAL);
		
		LayoutInflater layoutInflater = (LayoutInflater)_aParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View vLayoutDniZadan = layoutInflater.inflate(R.layout.dni_tygodnia, null);
		Display display = _aParent.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Both rows are screen width minus 33 px wide and one seventh of that high, so each of the
		// seven tiles is roughly square. For example, a 1080 px wide screen gives 1047 × 149.
		int width = size.x - (11 * 3);
		int height = (int) ((size.x - (11 * 3)) / 7);
		vLayoutDniZadan.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		llParent.addView(vLayoutDniZadan);

		View vLayoutDniZadanWaga = layoutInflater.inflate(R.layout.dni_tygodnia_waga, null);
		vLayoutDniZadanWaga.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		llParent.addView(vLayoutDniZadanWaga);
		
		// A positive id shows the weight row and loads the saved weights. Otherwise the row is
		// hidden and the map starts empty, and nothing put into it is ever saved.
		int idKontrahenta = getArguments().getInt("idKontrahenta");
		if (idKontrahenta > 0) {
			vLayoutDniZadanWaga.setVisibility(View.VISIBLE);
			
			dniZadan = DataBase.Instance().getKontrahentDniZadanArrayList(idKontrahenta);
		}
		else {
			vLayoutDniZadanWaga.setVisibility(View.GONE);
			
			dniZadan = new HashMap<Integer, Integer>();
		}
		
		
		// The description label is added only when there is a non-empty adapter to choose from; it
		// sits 50 px below the rows.
		if (_array != null && _array.getCount() > 0) {
		
			TextView tvOpis = new TextView(_aParent.getApplicationContext());
			tvOpis.setText(R.string.zadanieWyborDaty_domyslnaAkcjaOpis);
			tvOpis.setTextAppearance(_aParent.getApplicationContext(), R.style.TextView20);
			
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.setMargins(0, 50, 0, 0);
			
			tvOpis.setLayoutParams(lParams);
			
			llParent.addView(tvOpis);
			
		}
		
		customPanel.addView(llParent);
		
		View viewPoniedzialek = vLayoutDniZadan;
		llPoniedzialek = (LinearLayout) viewPoniedzialek.findViewById(R.id.dniTygodniaPoniedzialek);
		llWtorek = (LinearLayout) viewPoniedzialek.findViewById(R.id.dniTygodniaWtorek);
		llSroda = (LinearLayout) viewPoniedzialek.findViewById(R.id.dniTygodniaSroda);
		llCzwartek = (LinearLayout) viewPoniedzialek.findViewById(R.id.dniTygodniaCzwartek);
		llPiatek = (LinearLayout) viewPoniedzialek.findViewById(R.id.dniTygodniaPiatek);
		llSobota = (LinearLayout) viewPoniedzialek.findViewById(R.id.dniTygodniaSobota);
		llNiedziela = (LinearLayout) viewPoniedzialek.findViewById(R.id.dniTygodniaNiedziela);
		
		llPoniedzialek.setOnClickListener(llHandlerOnClick);
		llWtorek.setOnClickListener(llHandlerOnClick);
		llSroda.setOnClickListener(llHandlerOnClick);
		llCzwartek.setOnClickListener(llHandlerOnClick);
		llPiatek.setOnClickListener(llHandlerOnClick);
		llSobota.setOnClickListener(llHandlerOnClick);
		llNiedziela.setOnClickListener(llHandlerOnClick);
		
		View viewPoniedzialekWaga = vLayoutDniZadanWaga;
		etPoniedzialek = (EditText) viewPoniedzialekWaga.findViewById(R.id.dniTygodniaWagaPoniedzialek);
		etWtorek = (EditText) viewPoniedzialekWaga.findViewById(R.id.dniTygodniaWagaWtorek);
		etSroda = (EditText) viewPoniedzialekWaga.findViewById(R.id.dniTygodniaWagaSroda);
		etCzwartek = (EditText) viewPoniedzialekWaga.findViewById(R.id.dniTygodniaWagaCzwartek);
		etPiatek = (EditText) viewPoniedzialekWaga.findViewById(R.id.dniTygodniaWagaPiatek);
		etSobota = (EditText) viewPoniedzialekWaga.findViewById(R.id.dniTygodniaWagaSobota);
		etNiedziela = (EditText) viewPoniedzialekWaga.findViewById(R.id.dniTygodniaWagaNiedziela);
		// Each field gets an InputFilterMinMax built with the bounds "1" and "999".
		etPoniedzialek.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999")});
		etWtorek.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999")});
		etSroda.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999")});
		etCzwartek.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999")});
		etPiatek.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999")});
		etSobota.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999")});
		etNiedziela.setFilters(new InputFilter[]{new InputFilterMinMax("1", "999")});
		
		// Paints the tiles from the initial mask before any listener can change it.
		setTV();

		// Fills each field from the map in its own try, so a failure on one day does not skip the
		// rest. A missing map or a null weight throws during lookup or unboxing, and that field is
		// left blank.
		try {
			if(dniZadan.keySet().contains(poniedzialek)) 
			{
				int waga = dniZadan.get(poniedzialek);
			    etPoniedzialek.setText(""+waga);
			}
		} catch (Exception e) {
		}
		try {
			if(dniZadan.keySet().contains(wtorek)) 
			{
				int waga = dniZadan.get(wtorek);
			    etWtorek.setText(""+waga);
			}
		} catch (Exception e) {
		}
		try {
			if(dniZadan.keySet().contains(sroda)) 
			{
				int waga = dniZadan.get(sroda);
			    etSroda.setText(""+waga);
			}
		} catch (Exception e) {
		}
		try {
			if(dniZadan.keySet().contains(czwartek)) 
			{
				int waga = dniZadan.get(czwartek);
			    etCzwartek.setText(""+waga);
			}
		} catch (Exception e) {
		}
		try {
			if(dniZadan.keySet().contains(piatek)) 
			{
				int waga = dniZadan.get(piatek);
			    etPiatek.setText(""+waga);
			}
		} catch (Exception e) {
		}
		try {
			if(dniZadan.keySet().contains(sobota)) 
			{
				int waga = dniZadan.get(sobota);
			    etSobota.setText(""+waga);
			}
		} catch (Exception e) {
		}
		try {
			if(dniZadan.keySet().contains(niedziela)) 
			{
				int waga = dniZadan.get(niedziela);
			    etNiedziela.setText(""+waga);
			}
		} catch (Exception e) {
		}
		// The watchers are attached only after the fields are filled, so the setText calls above
		// do not trigger afterTextChanged and rewrite the map.
		etPoniedzialek.addTextChangedListener(etTextWatcher);
		etWtorek.addTextChangedListener(etTextWatcher);
		etSroda.addTextChangedListener(etTextWatcher);
		etCzwartek.addTextChangedListener(etTextWatcher);
		etPiatek.addTextChangedListener(etTextWatcher);
		etSobota.addTextChangedListener(etTextWatcher);
		etNiedziela.addTextChangedListener(etTextWatcher);
		
		return v;
		
	}
	
	/**
	 * One watcher is shared by all seven fields. On any edit it re-reads the field of every
	 * selected day, not just the field that changed.
	 */
	TextWatcher etTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// Only days whose bit is set in the current mask are written. The old entry is removed
			// before parsing, so clearing a selected day's field leaves that day with no entry:
			// parseInt("") throws before put.
			Integer dni = getArguments().getInt("dni");
			if ((dni & poniedzialek) > 0) {
				try {
					if(dniZadan.keySet().contains(poniedzialek)) dniZadan.remove(poniedzialek);
					dniZadan.put(poniedzialek, Integer.parseInt(etPoniedzialek.getText().toString()));
				} catch (Exception e) {
				}
			}
			if ((dni & wtorek) > 0) {
				try {
					if(dniZadan.keySet().contains(wtorek)) dniZadan.remove(wtorek);
					dniZadan.put(wtorek, Integer.parseInt(etWtorek.getText().toString()));
				} catch (Exception e) {
				}
			}
			if ((dni & sroda) > 0) {
				try {
					if(dniZadan.keySet().contains(sroda)) dniZadan.remove(sroda);
					dniZadan.put(sroda, Integer.parseInt(etSroda.getText().toString()));
				} catch (Exception e) {
				}
			}
			if ((dni & czwartek) > 0) {
				try {
					if(dniZadan.keySet().contains(czwartek)) dniZadan.remove(czwartek);
					dniZadan.put(czwartek, Integer.parseInt(etCzwartek.getText().toString()));
				} catch (Exception e) {
				}
			}
			if ((dni & piatek) > 0) {
				try {
					if(dniZadan.keySet().contains(piatek)) dniZadan.remove(piatek);
					dniZadan.put(piatek, Integer.parseInt(etPiatek.getText().toString()));
				} catch (Exception e) {
				}
			}
			if ((dni & sobota) > 0) {
				try {
					if(dniZadan.keySet().contains(sobota)) dniZadan.remove(sobota);
					dniZadan.put(sobota, Integer.parseInt(etSobota.getText().toString()));
				} catch (Exception e) {
				}
			}
			if ((dni & niedziela) > 0) {
				try {
					if(dniZadan.keySet().contains(niedziela)) dniZadan.remove(niedziela);
					dniZadan.put(niedziela, Integer.parseInt(etNiedziela.getText().toString()));
				} catch (Exception e) {
				}
			}
			
		}
	};
	
	/**
	 * Handles a tap on a day tile: it flips the day's bit, updates that day's weight entry, and
	 * stores the new mask.
	 */
	View.OnClickListener llHandlerOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {		
			
			// Toggle the clicked day's bit and keep its weight in sync
			Integer dni = getArguments().getInt("dni");
			// A set bit is cleared and a clear bit is set. For example, with dni 5 (poniedzialek
			// and sroda), tapping sroda gives 5 & 123 = 1, and tapping wtorek gives 5 | 2 = 7.
			if (v.getId() == R.id.dniTygodniaPoniedzialek) {
				if ((dni & poniedzialek) > 0) dni = dni & (127 - poniedzialek);
				else dni = dni | poniedzialek;
				try {
					// The entry is always dropped first and put back only if the day is now
					// selected, taking the field's current value. An empty field makes parseInt
					// throw, and the selected day is left without a weight.
					if(dniZadan.keySet().contains(poniedzialek)) dniZadan.remove(poniedzialek);
					if ((dni & poniedzialek) > 0) dniZadan.put(poniedzialek, Integer.parseInt(etPoniedzialek.getText().toString()));
				} catch (Exception e) {
				}
			}			
			if (v.getId() == R.id.dniTygodniaWtorek) {
				if ((dni & wtorek) > 0) dni = dni & (127 - wtorek);
				else dni = dni | wtorek;
				try {
					if(dniZadan.keySet().contains(wtorek)) dniZadan.remove(wtorek);
					if ((dni & wtorek) > 0) dniZadan.put(wtorek, Integer.parseInt(etWtorek.getText().toString()));
				} catch (Exception e) {
				}
			}
			if (v.getId() == R.id.dniTygodniaSroda) {
				if ((dni & sroda) > 0) dni = dni & (127 - sroda);
				else dni = dni | sroda;
				try {
					if(dniZadan.keySet().contains(sroda)) dniZadan.remove(sroda);
					if ((dni & sroda) > 0) dniZadan.put(sroda, Integer.parseInt(etSroda.getText().toString()));
				} catch (Exception e) {
				}
			}
			if (v.getId() == R.id.dniTygodniaCzwartek) {
				if ((dni & czwartek) > 0) dni = dni & (127 - czwartek);
				else dni = dni | czwartek;
				try {
					if(dniZadan.keySet().contains(czwartek)) dniZadan.remove(czwartek);
					if ((dni & czwartek) > 0) dniZadan.put(czwartek, Integer.parseInt(etCzwartek.getText().toString()));
				} catch (Exception e) {
				}
			}
			if (v.getId() == R.id.dniTygodniaPiatek) {
				if ((dni & piatek) > 0) dni = dni & (127 - piatek);
				else dni = dni | piatek;
				try {
					if(dniZadan.keySet().contains(piatek)) dniZadan.remove(piatek);
					if ((dni & piatek) > 0) dniZadan.put(piatek, Integer.parseInt(etPiatek.getText().toString()));
				} catch (Exception e) {
				}
			}
			if (v.getId() == R.id.dniTygodniaSobota) {
				if ((dni & sobota) > 0) dni = dni & (127 - sobota);
				else dni = dni | sobota;
				try {
					if(dniZadan.keySet().contains(sobota)) dniZadan.remove(sobota);
					if ((dni & sobota) > 0) dniZadan.put(sobota, Integer.parseInt(etSobota.getText().toString()));
				} catch (Exception e) {
				}
			}
			if (v.getId() == R.id.dniTygodniaNiedziela) {
				if ((dni & niedziela) > 0) dni = dni & (127 - niedziela);
				else dni = dni | niedziela;
				try {
					if(dniZadan.keySet().contains(niedziela)) dniZadan.remove(niedziela);
					if ((dni & niedziela) > 0) dniZadan.put(niedziela, Integer.parseInt(etNiedziela.getText().toString()));
				} catch (Exception e) {
				}
			}
			
			// Writing the mask back into the arguments is what makes the change visible to setTV,
			// the watcher and onClick; the local dni alone would be lost.
			getArguments().remove("dni");
			getArguments().putInt("dni", dni);
									
			setTV();
			
		}

	};
	
	/**
	 * Selected days get the theme colour as their background and unselected days get the border
	 * drawable, read from the "dni" bit of each tile.
	 */
	private void setTV() {

		Integer dni = getArguments().getInt("dni");
		
		int resId = R.color.apptheme_color;
		int bgId = ((dni & poniedzialek) > 0) ? resId : R.drawable.border_actionbar;
		llPoniedzialek.setBackgroundResource(bgId);
		resId = R.color.apptheme_color;
		bgId = ((dni & wtorek) > 0) ? resId : R.drawable.border_actionbar;
		llWtorek.setBackgroundResource(bgId);
		resId = R.color.apptheme_color;
		bgId = ((dni & sroda) > 0) ? resId : R.drawable.border_actionbar;
		llSroda.setBackgroundResource(bgId);
		resId = R.color.apptheme_color;
		bgId = ((dni & czwartek) > 0) ? resId : R.drawable.border_actionbar;
		llCzwartek.setBackgroundResource(bgId);
		resId = R.color.apptheme_color;
		bgId = ((dni & piatek) > 0) ? resId : R.drawable.border_actionbar;
		llPiatek.setBackgroundResource(bgId);
		resId = R.color.apptheme_color;
		bgId = ((dni & sobota) > 0) ? resId : R.drawable.border_actionbar;
		llSobota.setBackgroundResource(bgId);
		resId = R.color.apptheme_color;
		bgId = ((dni & niedziela) > 0) ? resId : R.drawable.border_actionbar;
		llNiedziela.setBackgroundResource(bgId);
		
	}

	@Override
	public void onClick(View v) {
		// Yes returns the current mask and template under DialogResult keys; other buttons skip
		// straight to the base handling.
		if (v.getId() == R.id.buttonYes) {
			
			int dni = getArguments().getInt("dni");
			int szablon = getArguments().getInt("szablon");
			
			Bundle bData = new Bundle();
			
			bData.putInt(DialogResult.DNI_ZADAN_DNI.toString(), dni);
			bData.putInt(DialogResult.DNI_ZADAN_SZABLON.toString(), szablon);
			
			int idKontrahenta = getArguments().getInt("idKontrahenta");
			
			// With a contractor, the stored record is loaded, its DniZadan is set to the new mask
			// and it is saved, and then the weights map is saved separately under the same id.
			if (idKontrahenta > 0) {
				Kontrahent kontrahent = new Kontrahent();
				kontrahent = DataBase.Instance().getKontrahentDoEdycji(idKontrahenta);
				kontrahent.DniZadan = dni;
				DataBase.Instance().edytujKontrahenta(kontrahent);
				
				DataBase.Instance().setKontrahentDniZadanArrayList(idKontrahenta, dniZadan);
			}
			
			// The result is set before super.onClick, so it is already in place when the base
			// class acts on the button.
			setResult(bData);
						
		}
		
		// Runs for every button, Yes included.
		super.onClick(v);
	}

	/**
	 * A tapped list row's position becomes the new "szablon" and the adapter marks that row
	 * selected. The cast requires the adapter passed to newInstance to be a RadioTextAdapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		getArguments().remove("szablon");
		getArguments().putInt("szablon", position);
		
		((RadioTextAdapter)_array).setSelected(position);

	}
	
}
