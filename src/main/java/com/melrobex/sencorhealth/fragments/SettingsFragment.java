/*
 * Builds a settings screen of six rows that each report their fixed index to the host activity,
 * plus a Google Fit switch. The host activity must implement OnSettingsChangeListener, since row
 * taps and switch taps are sent to it through a cast. The switch starts from the fragment
 * arguments; loadUser later reads the user once through LiveData to sync it, and
 * setGoogleFitValueDb reads the user once and writes the new flag back through UserRepository.
 * Both rely on mCurrentId, taken from the arguments or from loadUser.
 */
package com.melrobex.sencorhealth.fragments;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.model.persistance.User;
import com.melrobex.sencorhealth.model.persistance.UserRepository;

public class SettingsFragment extends Fragment {
    /**
     * User id read and written by loadUser and setGoogleFitValueDb; 0 when no arguments were
     * given.
     */
    private int mCurrentId;
    private View mRootView;

    public interface OnSettingsChangeListener {
        void onVocabularyFragmentClicked(int position);

        void setOnGoogleFit(boolean isActive);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps this fragment instance across configuration changes of its activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_settings, container, false);

        ConstraintLayout row = mRootView.findViewById(R.id.settingsProfileManagement);
        // The last argument is the index sent to the activity on tap: 0 for profile management up
        // to 5 for explanation.
        setSettingItem(row, R.drawable.ic_profile_management, R.string.profile_management, 0);

        row = mRootView.findViewById(R.id.settingsMyDevice);
        setSettingItem(row, R.drawable.ic_device, R.string.my_device, 1);

        row = mRootView.findViewById(R.id.settingsSwitchMeasurement);
        setSettingItem(row, R.drawable.ic_unit, R.string.unit_switch, 2);

        row = mRootView.findViewById(R.id.settingsVersion);
        setSettingItem(row, R.drawable.ic_version, R.string.version, 3);

        row = mRootView.findViewById(R.id.settingsFeedback);
        setSettingItem(row, R.drawable.ic_feedback, R.string.feedback, 4);

        row = mRootView.findViewById(R.id.settingsVocabulary);
        setSettingItem(row, R.drawable.ic_vocabulary, R.string.explanation, 5);

        // get user
        Bundle args = getArguments();
        boolean isActive = false;
        mCurrentId = 0;
        if (args != null) {
            // The initial switch state comes from the arguments, not the database; loadUser may
            // change it later.
            isActive = args.getBoolean("isGoogleFitActive");
            mCurrentId = args.getInt("userId");
        }

        SwitchCompat switcher = mRootView.findViewById(R.id.google_fit_switcher);
        switcher.setChecked(isActive);
        // A click listener fires only on user taps, so setChecked from setGoogleFitValue does not
        // call back into the activity; isChecked already holds the toggled state here.
        switcher.setOnClickListener(v -> {
            OnSettingsChangeListener listener = (OnSettingsChangeListener) getActivity();
            listener.setOnGoogleFit(switcher.isChecked());
        });

        return mRootView;
    }

    public void setSettingItem(ConstraintLayout row, int id, int string, int position) {
        TextView tv = row.findViewById(R.id.basicItemValue);
        // string is a resource id, so the text is looked up from resources.
        tv.setText(string);
        ImageView iv = row.findViewById(R.id.basicItemIcon);
        iv.setImageDrawable(getResources().getDrawable(id));
        row.setOnClickListener(v -> {
            if (getActivity() != null) {
                OnSettingsChangeListener listener = (OnSettingsChangeListener) getActivity();
                listener.onVocabularyFragmentClicked(position);
            }
        });
    }

    public void setGoogleFitValue(boolean isActive) {
        // Uses mRootView, so it works only after onCreateView has run.
        SwitchCompat switcher = mRootView.findViewById(R.id.google_fit_switcher);
        switcher.setChecked(isActive);
    }

    /**
     * Re-assigning current user ID
     *
     * @param currentId
     */
    public void loadUser(int currentId) {
        mCurrentId = currentId;
        // get user
        final LiveData<User> userLiveData =
                UserRepository.getInstance(getActivity()).getUser(mCurrentId);

        if (getActivity() == null) {
            return;
        }

        // Bound to the activity's lifecycle; the first delivery removes every observer the
        // activity holds on this LiveData, so this runs once even when the user is null.
        userLiveData.observe(getActivity(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                userLiveData.removeObservers(getActivity());

                if (user == null) {
                    return;
                }
                setGoogleFitValue(user.isGoogleFitActive());
            }
        });
    }

    /**
     * Stores the Google Fit state of the current user in the database
     */
    public void setGoogleFitValueDb(boolean value) {
        // get user
        final LiveData<User> userLiveData =
                UserRepository.getInstance(getActivity()).getUser(mCurrentId);

        if (getActivity() == null) {
            return;
        }

        userLiveData.observe(getActivity(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                userLiveData.removeObservers(getActivity());

                if (user == null) {
                    return;
                }
                // The flag is set on the loaded user object and the whole user is written back, so
                // its other fields keep their loaded values.
                user.setGoogleFitActive(value);

                UserRepository.getInstance(getActivity()).updateUser(user);
            }
        });
    }
}
