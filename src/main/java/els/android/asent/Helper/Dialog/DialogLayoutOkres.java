/*
 * A dialog for picking a date range, with two calendar fragments in the same spot and two radio
 * buttons that switch between them. setupViewPager builds both calendars, either restoring them
 * from saved state or starting them on the current month. It sets both dates to today or to saved
 * values and attaches one shared listener. That listener writes a tapped date into whichever
 * calendar and radio are current, and into dataOd or dataDo. On Yes, onClick returns both dates as
 * epoch milliseconds. onSaveInstanceState writes the calendar states and dates under the keys that
 * setupViewPager reads back.
 */
package els.android.asent.Helper.Dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import els.android.asent.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogLayoutOkres extends DialogLayout {

	private FrameLayout flOd;
	private FrameLayout flDo;
	
	private CaldroidFragment caldroidFragmentOd;
	private CaldroidFragment caldroidFragmentDo;
	/**
	 * _currentRadio and _currentCaldroid mark the active start or end pair. The shared listener
	 * and onRadioButtonClicked both read and change them.
	 */
	private RadioButton _currentRadio;
	private CaldroidFragment _currentCaldroid;

	/**
	 * Both dates start as today in setupViewPager. The listener then updates them one at a time.
	 */
	private Date dataOd;
	private Date dataDo;

	public static DialogLayoutOkres newInstance(String title, Handler msgHandler,
			boolean positiveButton, boolean negativeButton,
			boolean neutralButton, DialogMessage dm) {
		DialogLayoutOkres frag = new DialogLayoutOkres();
		_msgHandler = msgHandler;
		_array = null;
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putInt("dialogMessage", dm.getCode());
		b.putBoolean("customLayout", true);
		b.putBoolean("buttonYes", positiveButton);
		b.putBoolean("buttonNo", negativeButton);
		b.putBoolean("buttonCancel", neutralButton);
		frag.setArguments(b);

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// create base layout
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// get the custom layout container
		FrameLayout fl = (FrameLayout) v.findViewById(R.id.customPanel);
		fl.setVisibility(View.VISIBLE);

		// inflate the layout
		View dp = inflater.inflate(R.layout.caldroid_double, null);
		setupViewPager(savedInstanceState, dp);

		// add the inflated layout to the dialog
		fl.addView(dp);

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonYes) {

			// wybrana data
			Bundle result = new Bundle();
			// Both dates are set in setupViewPager, so this needs onCreateView to have run. They
			// are sent as milliseconds since the epoch.
			result.putLong(DialogResult.DZIEN_DPDATAOD.toString(), dataOd.getTime());
			result.putLong(DialogResult.DZIEN_DPDATADO.toString(), dataDo.getTime());

			setResult(result);

		}

		// Unlike the other dialogs here, every button id reaches the base handler. Only Yes adds a
		// result first.
		super.onClick(v);
	}

	private void setupViewPager(Bundle savedInstanceState, View v1) {

		// Setup caldroid OD
		caldroidFragmentOd = new CaldroidFragment();
		// With saved state each calendar restores from its own key; otherwise they start on the
		// current month with Monday first.
		if (savedInstanceState != null) {
			caldroidFragmentOd.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from 0 and is shifted by one for the calendar's argument.
			// March, which is 2, goes in as 3.
			args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
			args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
			args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
			args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
			args.putInt(CaldroidFragment.START_DAY_OF_WEEK,
					CaldroidFragment.MONDAY);
			args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);

			caldroidFragmentOd.setArguments(args);
		}

		//resetowanie
		caldroidFragmentOd.clearSelectedDates();
		
		// zaznaczenie dzisiejszej daty
		Date dzis = Calendar.getInstance().getTime();
		dataOd = dzis;
		dataDo = dzis;
		// Saved dates replace today only when the key exists. onSaveInstanceState writes it only
		// when dataOd is non-null.
		if (savedInstanceState != null && savedInstanceState.containsKey("OKRES_OD_SAVED")) {
			dataOd = new Date(savedInstanceState.getLong("OKRES_OD_SAVED"));
			dataDo = new Date(savedInstanceState.getLong("OKRES_DO_SAVED"));
		}
		caldroidFragmentOd.setSelectedDate(dataOd);
		caldroidFragmentOd.refreshView();
		
		

		// wspolny listener dla obu kalendarzy
		final CaldroidListener listener = new CaldroidListener() {

			// The pattern gives a two-digit day, a short month name and a four-digit year. The
			// setup code uses the same pattern for the first labels.
			final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

			@Override
			public void onSelectDate(Date date, View view) {
				
				// _currentCaldroid is assigned only after both listeners are attached. A selection
				// before that point changes nothing.
				if (_currentCaldroid!=null){

					_currentCaldroid.clearSelectedDates();
					_currentCaldroid.setSelectedDate(date); 
					_currentCaldroid.refreshView();
					// Keeps the label's first two characters, the OD or DO prefix, and appends two
					// spaces and the new date. A label starting "OD " becomes "OD" plus two spaces
					// plus the date.
					_currentRadio.setText(_currentRadio.getText().subSequence(0, 2)+"  "+formatter.format(date));
					
					// The radio id, not the calendar, decides which date field gets the value.
					if (_currentRadio.getId()==R.id.radio_od)
						dataOd = date;
					else
						dataDo = date;
					
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				_currentCaldroid.refreshView();
			}

			@Override
			public void onLongClickDate(Date date, View view) {
			}

			@Override
			public void onCaldroidViewCreated() {
			}

		};

		caldroidFragmentOd.setCaldroidListener(listener);

		
		// Setup caldroid DO
		caldroidFragmentDo = new CaldroidFragment();
		if (savedInstanceState != null) {
			caldroidFragmentDo.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE_DO");
		} else {
			Bundle args = new Bundle();
			Calendar cal = Calendar.getInstance();
			args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
			args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
			args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
			args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
			args.putInt(CaldroidFragment.START_DAY_OF_WEEK,
					CaldroidFragment.MONDAY);
			args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);

			caldroidFragmentDo.setArguments(args);
		}
		
		//resetowanie
		caldroidFragmentDo.clearSelectedDates();
		
		// zaznaczenie dzisiejszej daty
		caldroidFragmentDo.setSelectedDate(dataDo);
		caldroidFragmentDo.refreshView();
		

		// Both calendars share the same listener instance, so one handler serves start and end
		// picks through the current-pair fields.
		caldroidFragmentDo.setCaldroidListener(listener);

		/////////////////////////////////////////////////

        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_containerOd , caldroidFragmentOd).commit();
        flOd = (FrameLayout)v1.findViewById(R.id.fragment_containerOd);
        // The start calendar is shown at first and the end one is hidden further down. This
        // matches _currentCaldroid and _currentRadio starting on the start pair.
        flOd.setVisibility(View.VISIBLE);
        
        _currentCaldroid = caldroidFragmentOd;

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

		//Radio wyboru cyklu pokazywania
		RadioButton rbButtonOD = (RadioButton)v1.findViewById(R.id.radio_od);
		// The first label uses one space after the prefix. The listener's later updates use two.
		rbButtonOD.setText("OD "+formatter.format(dataOd));

		rbButtonOD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRadioButtonClicked(v);
			}
		});
		
		_currentRadio = rbButtonOD;

		
		/////////////////////////////////////////////////
		
        getChildFragmentManager().beginTransaction()
        .replace(R.id.fragment_containerDo , caldroidFragmentDo).commit();
        flDo = (FrameLayout)v1.findViewById(R.id.fragment_containerDo);
        flDo.setVisibility(View.GONE);
		
		RadioButton rbButtonDO = (RadioButton)v1.findViewById(R.id.radio_do);

		rbButtonDO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRadioButtonClicked(v);
			}
		});
		
		rbButtonDO.setText("DO "+formatter.format(dataDo));


	}
	
	/**
	 * The clicked radio always becomes _currentRadio. Visibility and the current calendar switch
	 * only when the button is checked.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
		_currentRadio = (RadioButton)view;
		
		// Check which radio button was clicked
		switch(view.getId()) {
		case R.id.radio_od:
			if (checked){
				flOd.setVisibility(View.VISIBLE);
				flDo.setVisibility(View.GONE);
				_currentCaldroid = caldroidFragmentOd;
			}
			break;
		case R.id.radio_do:
			if (checked){
				flOd.setVisibility(View.GONE);
				flDo.setVisibility(View.VISIBLE);
				_currentCaldroid = caldroidFragmentDo;
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match the ones setupViewPager restores from, so each calendar gets its own
		// state back.
		if (caldroidFragmentOd != null) {
			caldroidFragmentOd.saveStatesToKey(outState,
					"CALDROID_SAVED_STATE");
		}
		
		if (caldroidFragmentDo != null) {
			caldroidFragmentDo.saveStatesToKey(outState,
					"CALDROID_SAVED_STATE_DO");
		}
		// dataDo is written together with dataOd because setupViewPager sets both together. It
		// reads "OKRES_DO_SAVED" whenever "OKRES_OD_SAVED" exists.
		if (dataOd != null) {
			outState.putLong("OKRES_OD_SAVED", dataOd.getTime());
			outState.putLong("OKRES_DO_SAVED", dataDo.getTime());
		}
	}

}
