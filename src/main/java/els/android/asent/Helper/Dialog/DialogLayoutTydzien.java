/*
 * Lets the user pick a whole week on one Caldroid calendar and returns its first and last dates.
 * setupViewPager builds the calendar, restoring it from saved state or starting it on the current
 * month with Monday first, and preselects the week of an anchor date: seven days ago, or the saved
 * week start. Tapping a date makes the listener reselect that date's week and update dataOd,
 * dataDo and the two radio-button labels. onSaveInstanceState stores the calendar state and the
 * week start so a recreated dialog shows the same week; Yes returns both dates as epoch
 * milliseconds.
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

import els.android.asent.Helper.Tools;
import els.android.asent.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DialogLayoutTydzien extends DialogLayout {

    /**
     * Only the first calendar is created; the second container in the layout is hidden in
     * setupViewPager.
     */
    private CaldroidFragment caldroidFragmentOd ;
    private RadioButton rbOd ;
    private RadioButton rbDo ;
    private FrameLayout flOd ;
    private FrameLayout flDo ;

    private Date dataOd ;
    private Date dataDo ;

    // ==============================================================================
    // =================================================================== newInstance
    // ==============================================================================

    public static DialogLayoutTydzien newInstance(String title, Handler handler,
                                                  boolean yes, boolean no, boolean cancel, DialogMessage dialogMessage) {

        DialogLayoutTydzien cd = new DialogLayoutTydzien() ;

        // region setup
        _msgHandler = handler ;
        _array = null ;
        // endregion

        Bundle args = new Bundle();
        args.putString("title", title) ;
        args.putInt("dialogMessage", dialogMessage.getCode()) ;
        args.putBoolean("customLayout",true) ;
        args.putBoolean("buttonYes", yes) ;
        args.putBoolean("buttonNo", no) ;
        args.putBoolean("buttonCancel", cancel) ;

        cd.setArguments(args);

        return cd ;
    }

    // ==============================================================================
    // ===================================================================== onCreateView
    // ==============================================================================


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState) ;
        FrameLayout cp = (FrameLayout)view.findViewById(R.id.customPanel) ;
        cp.setVisibility(View.VISIBLE) ;
        View customView = inflater.inflate(R.layout.caldroid_double, null);

        setupViewPager(savedInstanceState, customView) ;

        cp.addView(customView);
        return view ;
    }

    // ==============================================================================
    // =================================================================== setupViewPager
    // ==============================================================================

    final CaldroidListener listener = new CaldroidListener() {
        // The month name in the labels follows the device's default locale.
        final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

        @Override
        public void onSelectDate(Date date, View view) {
            // Guards taps that might arrive before setupViewPager has created the calendar.
            if (caldroidFragmentOd != null) {
                caldroidFragmentOd.clearSelectedDates();

                Tools t = new Tools() ;
                // The first and seventh entries of the returned list are used as the week's
                // bounds, so the list must hold at least seven dates.
                ArrayList<Date> l = t.week(date) ;
                // Pobieranie tygodnia
                for (Date d : l) {
                    caldroidFragmentOd.setSelectedDate(d);
                }
                caldroidFragmentOd.refreshView();

                dataOd = l.get(0) ;
                dataDo = l.get(6) ;
                rbOd.setText("OD" + " " + formatter.format(dataOd));
                rbDo.setText("DO" + " " + formatter.format(dataDo));
            }
        }

        @Override
        public void onChangeMonth(int month, int year) {
            caldroidFragmentOd.refreshView();
        }

        @Override
        public void onLongClickDate(Date date, View view) {
        }

        @Override
        public void onCaldroidViewCreated() {
        }
    };

    private void setupViewPager(Bundle savedInstanceState, View view) {
        caldroidFragmentOd = new CaldroidFragment();

        if (savedInstanceState != null) {
            caldroidFragmentOd.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }
        else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0 (January is 0) while this argument is given counting
            // from 1, hence the +1.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);
            args.putInt("startDayOfWeek", CaldroidFragment.MONDAY);
            args.putInt("themeResource", R.style.CaldroidDefaultDark);
            caldroidFragmentOd.setArguments(args);
        }

        // This also clears any selection restored from saved state. After recreation, the week
        // picked before is selected again.
        caldroidFragmentOd.clearSelectedDates();

        Calendar c = Calendar.getInstance();
        // 168 hours is seven days, so without saved state the preselected week is the one
        // containing the same moment a week ago.
        c.add(Calendar.HOUR, -168);
        Date dpdataod = c.getTime() ;
        if (savedInstanceState != null && savedInstanceState.containsKey("TYDZIEN_OD_SAVED")) {
            // The anchor becomes the saved start of the week chosen before recreation instead of a
            // week ago.
            dpdataod = new Date(savedInstanceState.getLong("TYDZIEN_OD_SAVED"));
        }
        ArrayList<Date> l = new Tools().week(dpdataod) ;
        for (Date d : l) {
            caldroidFragmentOd.setSelectedDate(d);
        }

        caldroidFragmentOd.setSelectedDate(dpdataod);

        caldroidFragmentOd.refreshView();

        dataOd = l.get(0) ;
        dataDo = l.get(6) ;

        caldroidFragmentOd.setCaldroidListener(listener);

        // The calendar is nested inside this dialog fragment, so it goes through the child
        // fragment manager; replace leaves only one calendar in the container after recreation.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_containerOd, caldroidFragmentOd).commit();

        flOd = (FrameLayout)view.findViewById(R.id.fragment_containerOd) ;
        flOd.setVisibility(View.VISIBLE);

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

        rbOd = (RadioButton)view.findViewById(R.id.radio_od) ;
        rbOd.setText("OD" + " " + formatter.format(dataOd));
        // Both radio buttons are disabled and only display the chosen range.
        rbOd.setEnabled(false);

        flDo = (FrameLayout)view.findViewById(R.id.fragment_containerDo) ;
        flDo.setVisibility(View.GONE) ;

        rbDo = (RadioButton)view.findViewById(R.id.radio_do) ;
        rbDo.setText("DO" + " " + formatter.format(dataDo));
        rbDo.setEnabled(false);

    }

    // ==============================================================================
    // =================================================================== onSaveInstanceState
    // ==============================================================================

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (caldroidFragmentOd != null) {
            caldroidFragmentOd.saveStatesToKey(outState,
                    "CALDROID_SAVED_STATE");
        }
        if (dataOd != null) {
            // Saved as epoch milliseconds and read back in setupViewPager as the anchor date.
            outState.putLong("TYDZIEN_OD_SAVED", dataOd.getTime());
        }

    }

    // ==============================================================================
    // =========================================================================== onClick
    // ==============================================================================

    @Override
    public void onClick(View v){

        if (v.getId() == R.id.buttonYes) {

            Bundle pb = new Bundle() ;

            pb.putLong(DialogResult.DZIEN_DPDATAOD.toString(), dataOd.getTime());
            pb.putLong(DialogResult.DZIEN_DPDATADO.toString(), dataDo.getTime());

            setResult(pb);
        }

        // Unlike the other dialogs here, every click is passed to the base handler, not just Yes
        // and No.
        super.onClick(v) ;

    }

}
