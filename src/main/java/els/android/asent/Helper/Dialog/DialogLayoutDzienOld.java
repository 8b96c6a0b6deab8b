/*
 * Older day picker that uses the platform DatePicker from the wybor_dnia layout and keeps no state
 * in fields. When Yes is pressed, onClick copies the picker's year, month and day into a Calendar.
 * It passes that Calendar's milliseconds to setResult under DZIEN_DPDATAOD before the base class
 * handles the click.
 */
package els.android.asent.Helper.Dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import els.android.asent.R;

import java.util.Calendar;
import java.util.Date;

public class DialogLayoutDzienOld extends DialogLayout {

	/**
	 * Stworzenie instancji modalnego okna dialogowego.
	 * 
	 * @param title
	 *            tytuł dialogu
	 * @param _msgHandler
	 *            instancja handlera do którego wysłać callback z przyciskiem
	 */
	public static DialogLayoutDzienOld newInstance(String title,
			final Handler _msgHandler, DialogMessage msgDialog) {
		DialogLayoutDzienOld dialogSimple = new DialogLayoutDzienOld();

        DialogLayoutDzienOld._msgHandler = _msgHandler;
        DialogLayoutDzienOld._array = null;

        Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("dialogMessage", msgDialog.getCode());
		args.putBoolean("customLayout", true);
		dialogSimple.setArguments(args);

		return dialogSimple;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container,
				savedInstanceState);

		FrameLayout flLayout = (FrameLayout) rootView
				.findViewById(R.id.customPanel);
		flLayout.setVisibility(View.VISIBLE);

		// Zbudowanie własnego layout'u dla alertu
		View customLayout = inflater.inflate(R.layout.wybor_dnia, null);
        flLayout.addView(customLayout);

		return rootView;
	}

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.buttonYes)
        {
            // The picker is looked up in the dialog's window at click time rather than being kept
            // from onCreateView.
            DatePicker datePickerDialog = (DatePicker)getDialog().findViewById(R.id.wyborDaty_dataOd);

            // The Calendar starts at the current moment, so only the date fields are replaced and
            // the current time of day is kept in the result. DatePicker months are zero-based like
            // Calendar.MONTH, so no shift is needed.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, datePickerDialog.getYear());
            calendar.set(Calendar.MONTH, datePickerDialog.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDayOfMonth());

            Date chosenDate = calendar.getTime();

            Bundle bundle = new Bundle();

            bundle.putLong(DialogResult.DZIEN_DPDATAOD.toString(), chosenDate.getTime());

            setResult(bundle);

        }
        // The base click handling runs after the result is set, for every button.
        super.onClick(v);
    }

}
