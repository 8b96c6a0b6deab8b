/*
 * Screen for picking an OD date and a DO date with two Caldroid calendars. setupViewPager builds
 * both calendars, selects today in each and labels the two radio buttons with that date. It shows
 * the OD calendar and hides the DO one. Clicking a radio button swaps which container is visible
 * and which calendar _currentCaldroid points to. The shared listener then applies a picked date to
 * that calendar and to the label of _currentRadio. onSaveInstanceState writes the calendar state
 * that setupViewPager restores when the screen is recreated.
 */
package els.android.asent.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import els.android.asent.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Umożliwia wybór dat z dwóch list widoków.
 */
public class CaldroidDoubleView extends AppCompatActivity {
    private static final int NUM_PAGES = 2;

    /**
     * Calendar for the OD date, shown in fragment_containerOd.
     */
    private CaldroidFragment caldroidFragmentOd;
    private CaldroidFragment caldroidFragmentDo;
    private CaldroidFragment dialogCaldroidFragment;

    /**
     * Calendar visible now. The shared listener acts only on this one, so it has to match the
     * visible container.
     */
    private CaldroidFragment _currentCaldroid;

    /**
     * Button whose label shows the date picked in _currentCaldroid; it is set to whichever button
     * was clicked last.
     */
    private RadioButton _currentRadio;

    private ViewPager viewPager;

    private boolean undo = false;

    /**
     * One listener serves both calendars. It never checks which calendar fired and works on
     * _currentCaldroid and _currentRadio instead.
     */
    final CaldroidListener listener = new CaldroidListener() {

        // Same pattern as the button labels in setupViewPager, so both label texts look alike.
        final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

        @Override
        public void onSelectDate(Date date, View view) {
            // Usunięcie poprzedniego zaznaczenia.
            if (_currentCaldroid != null) {
                // Clearing first keeps exactly one selected date per calendar.
                _currentCaldroid.clearSelectedDates();
                _currentCaldroid.setSelectedDate(date);
                _currentCaldroid.refreshView();

                // Keeps the first two characters, "OD" or "DO", and replaces the rest: a label "OD
                // <old date>" becomes "OD", two spaces, then the new date.
                _currentRadio.setText(_currentRadio.getText().subSequence(0,2) + "  " + formatter.format(date));
            }
        }

        @Override
        public void onCaldroidViewCreated() {
        }

        @Override
        public void onLongClickDate(Date date, View view) {
        }

        @Override
        public void onChangeMonth(int month, int year) {
            // Odświeża widok po zmianie miesiąca.
            _currentCaldroid.refreshView();
        }
    };

    /**
     * Utworzenie aktywności.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caldroid_double);

        setupViewPager(savedInstanceState);
    }

    /**
     * Inicjalizuje strony wyboru OD i DO.
     * @param savedInstanceState
     */
    private void setupViewPager(Bundle savedInstanceState) {

        // Setup caldroid fragment
        caldroidFragmentOd = new CaldroidFragment();

        // With a saved state the arguments come from the bundle; otherwise they are built by hand
        // below.
        if (savedInstanceState != null) {
            caldroidFragmentOd.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }
        // Nie ma, trzeba wpisywać parametry ręcznie.
        else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar counts months from 0 while Caldroid takes 1 to 12, so January gives 0 and
            // is passed as 1.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
            caldroidFragmentOd.setArguments(args);
        }

        // Both calendars start with only today selected, matching the first button labels.
        caldroidFragmentOd.clearSelectedDates();
        final Date currentDate = Calendar.getInstance().getTime();
        caldroidFragmentOd.setSelectedDate(currentDate);

        caldroidFragmentOd.refreshView();

        caldroidFragmentOd.setCaldroidListener(listener);

        caldroidFragmentDo = new CaldroidFragment();

        if (savedInstanceState != null) {
            caldroidFragmentDo.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultDark);
            caldroidFragmentDo.setArguments(args);
        }

        caldroidFragmentDo.clearSelectedDates();
        caldroidFragmentDo.setSelectedDate(currentDate);

        caldroidFragmentDo.refreshView();

        caldroidFragmentDo.setCaldroidListener(listener);

        // Both fragments stay added. Switching only toggles container visibility, so each calendar
        // keeps its own selection and month. Replacing drops the calendars restored with a recreated screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_containerOd, caldroidFragmentOd).commit();
        // The OD calendar is shown first, so _currentCaldroid and _currentRadio start on it and on
        // the OD button.
        FrameLayout container = (FrameLayout) findViewById(R.id.fragment_containerOd);
        container.setVisibility(View.VISIBLE);

        _currentCaldroid = caldroidFragmentOd;

        final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");

        RadioButton btn = (RadioButton) findViewById(R.id.radio_od);
        btn.setText("OD " + formatter.format(currentDate));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked(v);
            }
        });

        _currentRadio = btn;

        getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_containerDo, caldroidFragmentDo).commit();
        container = (FrameLayout) findViewById(R.id.fragment_containerDo);
        // The DO calendar stays hidden until its radio button is checked.
        container.setVisibility(View.GONE);

        btn = (RadioButton) findViewById(R.id.radio_do);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view);
            }
        });

        btn.setText("DO " + formatter.format(currentDate));
    }

    /**
     * Obsługuje zmianę ustawień RadioButtons.
     * @param view
     */
    public void onRadioButtonClicked(View view) {
        RadioButton rButton = (RadioButton) view;
        boolean checked = rButton.isChecked();

        // _currentRadio follows every click, but the visible calendar changes only when the
        // clicked button is checked.
        _currentRadio = rButton;

        switch (view.getId()) {
            case R.id.radio_od:
                if (checked) {
                    FrameLayout containerOd = (FrameLayout) findViewById(R.id.fragment_containerOd);
                    FrameLayout containerDo = (FrameLayout) findViewById(R.id.fragment_containerDo);

                    containerOd.setVisibility(View.VISIBLE);
                    containerDo.setVisibility(View.GONE);

                    _currentCaldroid = caldroidFragmentOd;
                }
                break;
            case R.id.radio_do:
                if (checked) {
                    FrameLayout containerOd = (FrameLayout) findViewById(R.id.fragment_containerOd);
                    FrameLayout containerDo = (FrameLayout) findViewById(R.id.fragment_containerDo);

                    containerOd.setVisibility(View.GONE);
                    containerDo.setVisibility(View.VISIBLE);

                    _currentCaldroid = caldroidFragmentDo;
                }
                break;
        }
    }

    /**
     * Zapisuje stan wybranych dat.
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the state under the key setupViewPager reads back; dialogCaldroidFragment uses its
        // own key when it is set.
        super.onSaveInstanceState(outState);
        if (caldroidFragmentOd != null) {
            caldroidFragmentOd.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
        if (caldroidFragmentDo != null) {
            caldroidFragmentDo.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    /**
     * Strony z listami wyboru dat.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists: addFragment appends to both, so a page's fragment and its title share
         * one index.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // A position at or beyond getCount throws IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
