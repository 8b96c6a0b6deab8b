/*
 * Single-day picker dialog built on a Caldroid calendar that occupies the first half of a
 * two-calendar layout; the second calendar and its radio button are hidden. setupViewPager picks
 * the starting day from saved state first, then from the "dzienSelected" argument, and otherwise
 * uses today. It either reuses a calendar fragment restored by the child fragment manager or adds
 * a new one. The listener keeps dataOd and the radio label in step with each tap. On Yes, onClick
 * returns dataOd's milliseconds, and onSaveInstanceState stores both the calendar state and dataOd
 * so that recreation keeps the chosen day.
 */
package els.android.asent.Helper.Dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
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

public class DialogLayoutDzien extends DialogLayout {

    /**
     * The calendar child fragment, found again by its container id after recreation.
     */
    private CaldroidFragment caldroidFragmentOd;
    /**
     * The currently chosen day; it is read when Yes is pressed and written to the saved state.
     */
    private Date dataOd;
    /**
     * Shows the chosen day as text; it is disabled, so it only displays the value and cannot be
     * toggled.
     */
    private RadioButton rbOd;

    private FrameLayout flOd;
    private FrameLayout flDo;


    /**
     * Stworzenie instancji modalnego okna dialogowego.
     *
     * @param title   tytuł dialogu
     * @param _msgHandler  instancja handlera do którego wysłać callback z przyciskiem
     */
    public static DialogLayoutDzien newInstance(String title,
                                                final Handler _msgHandler,
                                                boolean buttonYes,
                                                boolean buttonNo,
                                                boolean buttonCancel,
                                                DialogMessage msgDialog) {
        // This overload puts no "dzienSelected" key, so getLong returns 0 in setupViewPager and
        // the calendar opens on today. The "hourDiff" value it stores is not read in this class.
        DialogLayoutDzien dialogSimple = new DialogLayoutDzien();

        DialogLayoutDzien._msgHandler = _msgHandler;
        DialogLayoutDzien._array = null;

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("dialogMessage", msgDialog.getCode());
        args.putBoolean("customLayout", true);
        args.putBoolean("buttonYes", buttonYes);
        args.putBoolean("buttonNo", buttonNo);
        args.putBoolean("buttonCancel", buttonCancel);
        args.putInt("hourDiff", 0 );

        dialogSimple.setArguments(args);

        return dialogSimple;
    }

    public static DialogLayoutDzien newInstance(String title,
                                                long selecteDate,
                                                final Handler _msgHandler,
                                                boolean buttonYes,
                                                boolean buttonNo,
                                                boolean buttonCancel,
                                                DialogMessage msgDialog) {
        // selecteDate is in epoch milliseconds; passing 0 behaves like the overload without a
        // date.
        DialogLayoutDzien dialogSimple = new DialogLayoutDzien();

        DialogLayoutDzien._msgHandler = _msgHandler;
        DialogLayoutDzien._array = null;

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("dialogMessage", msgDialog.getCode());
        args.putBoolean("customLayout", true);
        args.putBoolean("buttonYes", buttonYes);
        args.putBoolean("buttonNo", buttonNo);
        args.putBoolean("buttonCancel", buttonCancel);
        args.putLong("dzienSelected", selecteDate);

        dialogSimple.setArguments(args);

        return dialogSimple;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout customFrame = (FrameLayout)rootView.findViewById(R.id.customPanel);
        customFrame.setVisibility(View.VISIBLE);


        //Zbudowanie własnego layout'u dla alertu
        View customLayout = inflater.inflate(R.layout.caldroid_double, null);
        // setupViewPager looks up its views inside customLayout itself, so it can run before that
        // layout is attached to the frame.
        setupViewPager(savedInstanceState, customLayout);
        customFrame.addView(customLayout);

        return rootView;
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.buttonYes)
        {
            Bundle bundle = new Bundle();

            // dataOd is assigned in setupViewPager, so it is non-null once the view has been
            // created.
            bundle.putLong(DialogResult.DZIEN_DPDATAOD.toString(), dataOd.getTime());

            setResult(bundle);

        }
        // The base click handling runs for every button, and for Yes only after the result bundle
        // is set.
        super.onClick(v);
    }

    private void setupViewPager(Bundle savedInstanceState, View customLayout) {
        // After recreation, the child fragment manager has already restored the calendar under
        // this container id. Reusing it avoids adding a second calendar on top of it.
        caldroidFragmentOd = (CaldroidFragment) getChildFragmentManager()
                .findFragmentById(R.id.fragment_containerOd);
        boolean restored = caldroidFragmentOd != null;
        if (!restored) {
            caldroidFragmentOd = new CaldroidFragment();
        }

        // getLong returns 0 when the key is missing, and 0 is treated as "no preset day".
        long selectedTime = getArguments().getLong("dzienSelected");

        Date dateNow = Calendar.getInstance().getTime();
        if(selectedTime!=0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(selectedTime);
            dateNow = cal.getTime();
        }
        // A day saved before recreation overrides both the argument and today.
        if (savedInstanceState != null && savedInstanceState.containsKey("DZIEN_OD_SAVED")) {
            dateNow = new Date(savedInstanceState.getLong("DZIEN_OD_SAVED"));
        }

        // Restored state takes priority over the arguments, and a day picked before recreation
        // is selected again below.
        if (savedInstanceState != null) {
            // Only a newly created fragment needs the saved Caldroid state; a restored fragment
            // already carries its own.
            if (!restored) {
                caldroidFragmentOd.restoreStatesFromKey(savedInstanceState,
                        "CALDROID_SAVED_STATE");
            }
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            if(selectedTime!=0) {
                cal.setTimeInMillis(selectedTime);
            }

            // Calendar months are zero-based while Caldroid expects 1 to 12, so March (2) is
            // passed as 3.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);

            caldroidFragmentOd.setArguments(args);
        }
        // The selection is cleared before the new day is set, so only one day stays highlighted.
        caldroidFragmentOd.clearSelectedDates();

        caldroidFragmentOd.setSelectedDate(dateNow);
        caldroidFragmentOd.refreshView();

        dataOd = dateNow;


        // The listener is attached on every path, so a restored fragment reports taps to this
        // dialog instance.
        caldroidFragmentOd.setCaldroidListener(listener);

        // A restored fragment is already attached; adding it again would place a duplicate in the
        // container.
        if (!restored) {
            FragmentTransaction t1 = getChildFragmentManager()
                    .beginTransaction();
            t1.add(R.id.fragment_containerOd, caldroidFragmentOd);
            t1.commit();
        }

        flOd = (FrameLayout)customLayout.findViewById(R.id.fragment_containerOd);
        flOd.setVisibility(View.VISIBLE);

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

        rbOd = (RadioButton)customLayout.findViewById(R.id.radio_od);
        rbOd.setText("DZIEŃ " + formatter.format(dateNow));
        rbOd.setEnabled(false);

        flDo = (FrameLayout)customLayout.findViewById(R.id.fragment_containerDo);
        // The second calendar and its radio button in caldroid_double are hidden, so the shared
        // layout works as a single-date picker.
        flDo.setVisibility(View.GONE);

        RadioButton rbDo = (RadioButton)customLayout.findViewById(R.id.radio_do);
        rbDo.setVisibility(View.GONE);

    }

    /**
     * As a field initializer, the listener exists before onCreateView, so setupViewPager can
     * attach it.
     */
    final CaldroidListener listener = new CaldroidListener() {
        final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

        @Override
        public void onSelectDate(Date date, View view) {
            // A tap updates the highlight, the label and dataOd together, so pressing Yes returns
            // exactly what is shown.
            if(caldroidFragmentOd != null) {
                caldroidFragmentOd.clearSelectedDates();
                caldroidFragmentOd.setSelectedDate(date);
                caldroidFragmentOd.refreshView();
                rbOd.setText("DZIEŃ " + formatter.format(date));

                dataOd = date;
            }
        }

        @Override
        public void onChangeMonth(int month, int year) {
            // The view is redrawn after a month change so the selected day keeps its highlight.
            caldroidFragmentOd.refreshView();
        }

        @Override
        public void onLongClickDate(Date date, View view) {

        }

        @Override
        public void onCaldroidViewCreated() {

        }

    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The base state is saved first, then the calendar's state under the key that
        // setupViewPager restores from.
        super.onSaveInstanceState(outState);
        if (caldroidFragmentOd != null) {
            caldroidFragmentOd.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
        if (dataOd != null) {
            // This is read back as "DZIEN_OD_SAVED" in setupViewPager, where it takes precedence
            // over the "dzienSelected" argument.
            outState.putLong("DZIEN_OD_SAVED", dataOd.getTime());
        }
    }

}
