package com.melrobex.sencorhealth.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.model.persistance.UserRepository;

/**
 * Lets the user pick metric or imperial units with two opposing switches, and reports the choice
 * only when the confirm button is pressed.
 */
public class UnitFragment extends Fragment {

    public interface OnUnitSwitch {
        public void switchedToMetric(boolean isMetric);
    }

    public UnitFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unit, container, false);

        final SwitchCompat metricSwitcher = (SwitchCompat) view.findViewById(R.id.metric_switcher);
        final SwitchCompat imperialSwitcher = (SwitchCompat) view.findViewById(R.id.imperial_switcher);

        // Setups unit according to settings
        UserRepository
                .getInstance(getActivity())
                .getSettings()
                .observe(getViewLifecycleOwner(), settings -> {
            // The observer uses this view's lifecycle owner, so it is removed with the view.
            // Programmatic setChecked does not fire the click listeners
            // below, so the two switches do not toggle each other here.
            if(settings != null) {
                metricSwitcher.setChecked(settings.isMetric());
                imperialSwitcher.setChecked(!settings.isMetric());
            }
        });

        // Confirm button
        Button confirmButton = (Button) view.findViewById(R.id.unit_confirm_btn);
        // The host activity must implement OnUnitSwitch, or this cast throws. Imperial is implied
        // by metric being unchecked.
        confirmButton.setOnClickListener((View v) ->
            ((OnUnitSwitch)getActivity()).switchedToMetric(metricSwitcher.isChecked()));

        // Actual switching
        metricSwitcher.setOnClickListener((View v) -> imperialSwitcher.toggle());
        // A click has already flipped the clicked switch, so toggling the other one keeps exactly
        // one of the two checked.
        imperialSwitcher.setOnClickListener((View v) -> metricSwitcher.toggle());

        return view;
    }
}
