/*
 * Shows one user's weighings for one calendar month and lets the user pick another month.
 * onCreateView sets the year and month labels, loads the current month through getData, and gives
 * the picker dialog a callback that relabels and loads the picked month; loadUser switches user
 * but keeps the shown month. Every load goes through getDataFromDb, which reads the user's
 * weighings and then the settings, keeps those inside the month's half-open range, and passes them
 * to setWeighings, which toggles the empty-state placeholder and forwards them to the child list
 * fragment.
 */
package com.melrobex.sencorhealth.fragments;

import android.arch.lifecycle.LiveData;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.dialogs.YearMonthPickerDialog;
import com.melrobex.sencorhealth.model.Sex;
import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.UserAndWeighings;
import com.melrobex.sencorhealth.model.persistance.UserRepository;
import com.melrobex.sencorhealth.model.persistance.Weighing;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryFragment extends Fragment {

    /**
     * Child list, created anew in each onCreateView and put into the historyList container;
     * setWeighings forwards to it, so loads need a built view.
     */
    private HistoryListFragment mHistoryListFragment;
    private YearMonthPickerDialog mYearMonthPickerDialog;
    private ConstraintLayout mPlaceholder;
    /**
     * Set to 1 in onCreateView unless the arguments hold userId; loadUser replaces it.
     */
    private int mUserId;
    // The picked month's bounds, null until the picker is confirmed in the current view.
    private Date mPickedBegin;
    private Date mPickedEnd;

    /**
     * The host activity must implement this, since the weigh button casts getActivity() to it on
     * every click.
     */
    public interface OnClickWeightListener {
        void onWeightBtnClick();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Keeps this instance across activity re-creation, yet onCreateView still runs again and
        // resets the view to the current month.
        this.setRetainInstance(true);
    }

    public void loadUser(int userId) {
        mUserId = userId;
        // A picked month stays shown, so the list keeps matching the year and month labels.
        if (mPickedBegin == null) {
            getData();
        } else {
            getDataFromDb(mUserId, mPickedBegin, mPickedEnd);
        }
    }

    /**
     * Loads the current calendar month for mUserId: called mid-March, it queries from 1 March
     * 00:00 up to, but not including, 1 April 00:00.
     */
    public void getData() {
        Calendar calendar = Calendar.getInstance();

        // The current month runs from day 1 at 00:00 to the next month's day 1 at 00:00.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        // Calendar.set leaves the current time's milliseconds in place; without zeroing them, a
        // weighing at exactly 00:00:00.000 on day 1 would fall before begin.
        calendar.set(Calendar.MILLISECOND, 0);
        Date begin = calendar.getTime();

        // Calendar.add rolls the year over, so a December range ends at 1 January of the next
        // year.
        calendar.add(Calendar.MONTH, 1);
        Date end = calendar.getTime();

        getDataFromDb(mUserId, begin, end);
    }

    /**
     * weighings must not be null; an empty list shows the placeholder and is still passed on,
     * which clears the child list.
     */
    public void setWeighings(List<Weighing> weighings, Sex sex, Date dateOfBirth, boolean isMetric) {
        if (weighings.size() == 0) {
            mPlaceholder.setVisibility(View.VISIBLE);
        } else {
            mPlaceholder.setVisibility(View.GONE);
        }
        mHistoryListFragment.setWeighings(weighings, sex, dateOfBirth, isMetric);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history, container, false);

        mHistoryListFragment = new HistoryListFragment();
        mUserId = 1;
        ((Button) root.findViewById(R.id.weigh_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnClickWeightListener) getActivity()).onWeightBtnClick();
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            mUserId = args.getInt("userId");
        }

        TextView year = root.findViewById(R.id.year_label);
        TextView month = root.findViewById(R.id.month_label);
        mPlaceholder = root.findViewById(R.id.placeholder_wrapper);
        mPlaceholder.setVisibility(View.INVISIBLE);

        year.setText(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        // Calendar.MONTH counts from 0, so the months array must list twelve names starting with
        // January.
        month.setText(getResources().getStringArray(R.array.months)[Calendar.getInstance().get(Calendar.MONTH)]);

        year.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_font_size));
        month.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_font_size));

        ConstraintLayout yearWrapper = root.findViewById(R.id.year_label_wrapper);
        ConstraintLayout monthWrapper = root.findViewById(R.id.month_label_wrapper);

        // The labels show the current month again, and so does the list.
        mPickedBegin = null;
        getData();

        // month1 both indexes the months array and goes into Calendar.set as the 0-based month, so
        // the dialog must report January as 0.
        mYearMonthPickerDialog = new YearMonthPickerDialog(getActivity(), (year1, month1) -> {
            Calendar cal = Calendar.getInstance();
            // clear() zeroes the seconds and milliseconds, which the five-argument set would
            // otherwise keep from the current time.
            cal.clear();
            cal.set(year1, month1, 1, 0, 0);
            month.setText(getResources().getStringArray(R.array.months)[month1]);
            year.setText(String.valueOf(year1));

            Date begin = cal.getTime();
            // End is the next month's day 1 at 00:00.
            cal.add(Calendar.MONTH, 1);
            Date end = cal.getTime();
            mPickedBegin = begin;
            mPickedEnd = end;

            getDataFromDb(mUserId, begin, end);
        }, getResources().getStringArray(R.array.months), getString(R.string.dialog_confirm), getString(R.string.dialog_cancel));

        if (getActivity() != null) {
            Typeface typeface = ResourcesCompat.getFont(getActivity(), R.font.unisansbook);
            mYearMonthPickerDialog.setTypeFace(typeface);
        }

        monthWrapper.setOnClickListener(v -> mYearMonthPickerDialog.show(true));

        yearWrapper.setOnClickListener(v -> mYearMonthPickerDialog.show(false));


        FragmentManager childFragmentManager = getChildFragmentManager();

        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.historyList, mHistoryListFragment).commit();

        return root;
    }


    /**
     * Looks up the user with weighings, then the settings, each observed only until its first
     * usable value, and filters once both are in.
     */
    public void getDataFromDb(int userId, Date begin, Date end) {
        // A detached fragment queries nothing.
        if (getActivity() == null) return;

        LiveData<UserAndWeighings> userLiveData = UserRepository.getInstance(getContext()).getUserAndWeighings(userId);
        userLiveData.observe(this, userAndWeighings -> {
            // Removed at once, so later database changes don't refresh the list; each reload needs
            // a new call.
            userLiveData.removeObservers(this);
            ArrayList<Weighing> outWeighings = new ArrayList<>();
            // A missing user returns after the observer is already gone, leaving the list as it
            // was.
            if (userAndWeighings == null) return;

            LiveData<Settings> settingsLiveData = UserRepository.getInstance(getActivity()).getSettings();
            settingsLiveData.observe(this, settings -> {
                // A null settings value returns before the observer is removed, so it keeps
                // waiting for a non-null one.
                if (settings == null) return;

                settingsLiveData.removeObservers(this);

                for (Weighing weighing : userAndWeighings.weighings) {
                    // Begin is inclusive and end exclusive, so a weighing at 00:00 on day 1
                    // falls in that month only.
                    if (!weighing.getDate().before(begin) && weighing.getDate().before(end)) {
                        outWeighings.add(weighing);
                    }
                }
                // Sex, birth date and the metric flag travel with the weighings so each list row
                // can be built from them.
                setWeighings(outWeighings, userAndWeighings.user.getSex(), userAndWeighings.user.getDateOfBirth(), settings.isMetric());
            });
        });
    }


}
