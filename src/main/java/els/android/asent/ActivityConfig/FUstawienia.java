/*
 * Binds four settings checkboxes to flags stored through DataBase.Instance(), and lets the options
 * menu open the printer settings screen or hand control back to the hosting AKonfiguracja.
 * onCreateView attaches each listener before setting the box from the database. Any stored value
 * that differs from the layout's initial state therefore fires the listener at load and writes
 * that value straight back. The host activity captured in onAttach serves both the home-button
 * call and the error-log context.
 */
package els.android.asent.ActivityConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import els.android.asent.Activity.Debug;
import els.android.asent.Activity.Wlasciwosci;
import els.android.asent.DB.DataBase;
import els.android.asent.File.RawFile;
import els.android.asent.R;

public class FUstawienia extends Fragment {

	/**
	 * Set in onAttach. The home branch casts it to AKonfiguracja, so the fragment must be hosted
	 * by that activity or the cast throws ClassCastException.
	 */
	private Activity 		_aParent = null;
	private View 			_view;
	private CheckBox		_checkBoxWibracja;
	
	private CheckBox		_checkBoxWejdzDoAkcji;
	private CheckBox		_checkBoxAltService;
	private CheckBox		_checkBoxUrlop;
	private Menu			_menu;

	/**
	 * Request code passed to startActivityForResult when the printer menu item opens ADrukarka.
	 */
	private int				USTAWNIENIA_DRUKARKI		=	100;

	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// The Context overload may receive a non-Activity context, so it falls back to
		// getActivity() in that case.
		if(context instanceof Activity)
			_aParent=(Activity) context;
		else
			_aParent=this.getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

		        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected
		        // are never invoked.
		        setHasOptionsMenu(true);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view=inflater.inflate(R.layout.konfiguracja_ustawienia, container, false);
		
		
		
			_checkBoxWibracja=(CheckBox) _view.findViewById(R.id.konfUstawienia_vibrator);
			// The listener is attached before setChecked, so turning vibration on at load also
			// runs setVibratorAck(150).
			_checkBoxWibracja.setOnCheckedChangeListener(checkWibracja);
			_checkBoxWibracja.setChecked(DataBase.Instance().getWibracja());
		
			_checkBoxWejdzDoAkcji=(CheckBox) _view.findViewById(R.id.konfUstawienia_uruchomAkcje);
			_checkBoxWejdzDoAkcji.setOnCheckedChangeListener(checkUruchomAkcje);
			_checkBoxWejdzDoAkcji.setChecked(DataBase.Instance().getUruchomAkcje());
			
			_checkBoxAltService=(CheckBox) _view.findViewById(R.id.konfUstawienia_altService);
			_checkBoxAltService.setOnCheckedChangeListener(checkAltService);
			// Cleared first so the box stays unchecked if reading the flag throws; that exception
			// is swallowed.
			_checkBoxAltService.setChecked(false);
		try {
			// Only a stored value of exactly 1 checks the box, so 2 would show as unchecked.
			_checkBoxAltService.setChecked(DataBase.Instance().getAlternatywnySerwisFlag()==1);
		} catch (Exception e) {
		}
			
			_checkBoxUrlop=(CheckBox) _view.findViewById(R.id.konfUstawienia_urlop);
			_checkBoxUrlop.setOnCheckedChangeListener(checkUrlop);
			// Unlike the alternative-service flag, any positive value counts as checked; the
			// listener always writes back 1 or 0.
			_checkBoxUrlop.setChecked(DataBase.Instance().getUrlopFlag()>0);

			getBiezacyLicznik();
			


		return _view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		inflater.inflate(R.menu.akonfiguracjaustawienia_menu, menu);
		
		_menu=menu;
		

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Both branches fall through and return the superclass result.
		if(item.getItemId()==R.id.akonfiguracjaustawienia_miPrinter)
			startActivityForResult(new Intent(getActivity(),ADrukarka.class),		 USTAWNIENIA_DRUKARKI);

		else
			if (item.getItemId()==android.R.id.home)
				((AKonfiguracja)_aParent).zakonczKonfiguracje(true);
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the flag and sets the vibration acknowledgement to 150 when on, 0 when off.
	 */
	CheckBox.OnCheckedChangeListener checkWibracja=new CheckBox.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			DataBase.Instance().setWibracja(isChecked);
			
			if (isChecked)
				Wlasciwosci.Instance().setVibratorAck(150);
			else
				Wlasciwosci.Instance().setVibratorAck(0);

		}
	};
	
	CheckBox.OnCheckedChangeListener checkUruchomAkcje=new CheckBox.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			DataBase.Instance().setUruchomAkcje(isChecked);
		}
	};

	CheckBox.OnCheckedChangeListener checkAltService=new CheckBox.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				// A failed write is logged through RawFile rather than rethrown. The toString()
				// used in the log is the anonymous listener's, not the fragment's.
				DataBase.Instance().setAlternatywnySerwisFlag(isChecked==true ? 1 : 0);
			} catch (Exception e) {
				String[] blad = {toString(), e.getMessage()};
				new RawFile().zapamietajBlad(_aParent.getApplicationContext(), Debug.DEBUG_TAG_INFO, blad);
			}
		}
	};

	CheckBox.OnCheckedChangeListener checkUrlop=new CheckBox.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Stores 1 for checked and 0 for unchecked.
			DataBase.Instance().setUrlopFlag(isChecked==true ? 1 : 0);
		}
	};

	// Only looks up the counter controls; they are not filled in here.
	private void getBiezacyLicznik() {

		TextView licznikOpis=(TextView) _view.findViewById(R.id.konfUstawienia_licznikCurrentValOpis);

		EditText licznikVal=(EditText) _view.findViewById(R.id.konfUstawienia_licznikVal);

		EditText licznikPost=(EditText) _view.findViewById(R.id.konfUstawienia_licznikPost);

		EditText licznikGlebokosc=(EditText) _view.findViewById(R.id.konfUstawienia_licznikGlebokosc);

	}




	private void setLicznik(int idGuiKontrolki, String tresc, int idGuiInput) {


	}

}
