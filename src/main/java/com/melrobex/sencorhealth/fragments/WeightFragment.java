/*
 * Renders the weighing dashboard: the current weight and its change since the last weighing, a BMI
 * label and rotating gauge, a Bluetooth indicator, and seven expandable cards for body-composition
 * values. onCreateView reads the unit and user id from the arguments, and loadUser then reads the
 * user once to give each card its label, icon, hint and age- and sex-dependent breakpoints. The
 * host pushes data in afterwards: deviceChangeState on connection changes, updateWeight on a
 * weight reading, and updateResult, which fills each card through drawItem. The update methods
 * return early once there is no context, and all of them rely on mRootView, so they must run after
 * onCreateView.
 */
package com.melrobex.sencorhealth.fragments;

import android.arch.lifecycle.LiveData;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.model.Sex;
import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.User;
import com.melrobex.sencorhealth.model.persistance.UserRepository;
import com.melrobex.sencorhealth.model.persistance.Weighing;
import com.melrobex.sencorhealth.utils.ConstantValues;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class WeightFragment extends Fragment {

    /**
     * Root of the inflated layout; every method looks up its widgets through it.
     */
    private View mRootView;

    /**
     * Callback to the host activity when a hint is clicked
     */
    public interface OnWeightFragmentInteraction {
        public void hintClicked(String title, String description);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_weight, container, false);

        //Get arguments
        int userId = 1;
        boolean isMetric = true;

        // The defaults of user 1 and metric apply only when there are no arguments at all. A
        // bundle that lacks these keys yields false from getBoolean and 0 from getInt.
        Bundle arguments = getArguments();
        if (arguments != null) {
            isMetric = arguments.getBoolean("isMetric");
            userId = arguments.getInt("userId");
        }

        loadUser(userId);
        setUnits(isMetric);
        return mRootView;
    }

    /**
     * Reads the user a single time, because the observer removes itself on its first callback, so
     * later edits to the user do not reconfigure the cards. Age comes from
     * ConstantValues.getDiffYears between the date of birth and now. Bones, BMR and AMR get empty
     * breakpoint arrays, so their cards show no gradient labels.
     */
    public void loadUser(int userId) {
        final LiveData<User> userLiveData = UserRepository
                .getInstance(getActivity())
                .getUser(userId);
        // Without an activity no observer is registered, and the cards keep their inflated state.
        if(getActivity() == null) {
            return;
        }
        // Observes user and handles updating age dependent variables
        userLiveData.observe(this, (User user) -> {
            userLiveData.removeObservers(this);
            // this is not ideal. observer is only called to get data out of livedata, not to observe it as intended
            if (user == null) {
                return;
            }
            // This should be done by passing user object
            setUpLayout(mRootView.findViewById(R.id.body_fat_item),
                    R.drawable.ic_fat,
                    getString(R.string.body_fat),
                    "0 %",
                    ConstantValues.getBodyFatBreakPoints(
                            ConstantValues.getDiffYears(user.getDateOfBirth(), new Date()),
                            user.getSex()),
                    getString(R.string.body_fat),
                    getString(R.string.body_fat_description));
            setUpLayout(mRootView.findViewById(R.id.body_visceral_fat_item),
                    R.drawable.ic_fat,
                    getString(R.string.body_visceral_fat),
                    "0 %",
                    ConstantValues.getBodyVisceralFatBreakpoints(user.getSex()),
                    getString(R.string.body_visceral_fat),
                    getString(R.string.body_visceral_fat_description));
            setUpLayout(mRootView.findViewById(R.id.body_water_item),
                    R.drawable.ic_water,
                    getString(R.string.body_water),
                    "0 %",
                    ConstantValues.getBodyWaterBreakPoints(
                            ConstantValues.getDiffYears(user.getDateOfBirth(), new Date()),
                            user.getSex()),
                    getResources().getString(R.string.body_water),
                    getString(R.string.body_water_description));
            setUpLayout(mRootView.findViewById(R.id.muscle_mass_item),
                    R.drawable.ic_muscle,
                    getString(R.string.muscle_mass),
                    "0 %",
                    ConstantValues.getMuscleMassBreakPoints(
                            ConstantValues.getDiffYears(user.getDateOfBirth(), new Date()),
                            user.getSex()),
                    getResources().getString(R.string.muscle_mass),
                    getString(R.string.muscle_mass_description));
            setUpLayout(mRootView.findViewById(R.id.bones_item),
                    R.drawable.ic_bones,
                    getString(R.string.bones),
                    "0%",
                    new int[0],
                    getResources().getString(R.string.bones),
                    getString(R.string.bones_description));
            setUpLayout(mRootView.findViewById(R.id.bmr_item),
                    R.drawable.ic_bmr,
                    getString(R.string.bmr),
                    "0 kcal",
                    new int[0],
                    getResources().getString(R.string.bmr),
                    getString(R.string.bmr_description));
            setUpLayout(mRootView.findViewById(R.id.amr_item),
                    R.drawable.ic_fat,
                    getString(R.string.amr),
                    "0 kcal",
                    new int[0],
                    getResources().getString(R.string.amr),
                    getString(R.string.amr_description));
        });
    }

    /**
     * Writes kg or lbs into the three unit labels. It changes only the labels and does not convert
     * any number shown.
     */
    public void setUnits(boolean isMetric){
        TextView[] unitTextViews = new TextView[] {
                (TextView) mRootView.findViewById(R.id.unit_label_big),
                (TextView) mRootView.findViewById(R.id.change_unit),
                (TextView) mRootView.findViewById(R.id.last_weighing_unit)
        };

        for (TextView tv :
                unitTextViews) {
            tv.setText(isMetric ? "kg" : "lbs");
        }
    }

    /**
     * Only the connected and disconnected states change the icon; intermediate states such as
     * connecting leave the previous icon in place.
     */
    public void deviceChangeState(int state) {
        if(getContext() == null) {
            return;
        }
        ImageView indicator = mRootView.findViewById(R.id.bt_connection_indicator);
        if(state == BluetoothProfile.STATE_CONNECTED) {
            indicator.setImageDrawable(getResources().getDrawable(R.drawable.bt_active));
        }
        else if(state == BluetoothProfile.STATE_DISCONNECTED) {
            indicator.setImageDrawable(getResources().getDrawable(R.drawable.bt_gray));
        }
    }


    /**
     * Maps BMI linearly at 7.2 degrees per unit and then clamps. For example, BMI 25 gives
     * 25/100*720 = 180 degrees, BMI 3 gives 21.6 and is raised to 30, and BMI 50 gives 360 and is
     * capped at 330.
     */
    private void rotateGauge(double bmi) {
        if(getContext() == null) {
            return;
        }
        ImageView circularThumb = (ImageView) mRootView.findViewById(R.id.circular_thumb);

        // Rotation of the gauge thumb is kept between 30 and 330 degrees
        double rotateDegree = bmi/100 * 720;

        rotateDegree = rotateDegree > 330 ? 330 : rotateDegree;
        rotateDegree = rotateDegree < 30 ? 30 : rotateDegree;

        circularThumb.setRotation((float) rotateDegree);
    }


    /**
     * Runs for each weight reading. Because a reading implies a connection, the indicator is set
     * to active, and the pre-weighing layout is replaced by the result layout. BMI is computed
     * from the weight, the height and the unit flag.
     */
    public void updateWeight(double actual, int height, double last, boolean isMetric) {
        if(getContext() == null) {
            return;
        }
        // if received data, that means connected, no need to check
        ImageView btConnectionIndicator = (ImageView) mRootView.findViewById(R.id.bt_connection_indicator);
        btConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.bt_active));

        View preWeight = mRootView.findViewById(R.id.layout_preweight);
        View postWeight = mRootView.findViewById(R.id.layout_postweight);
        postWeight.setVisibility(View.VISIBLE);
        preWeight.setVisibility(View.GONE);

        double bmi = ConstantValues.calculateBMI(actual, height, isMetric);

        TextView bmiLabel = mRootView.findViewById(R.id.bmi_label);
        // The number format follows the configured locale, so some locales print a comma as the
        // decimal separator. The pattern #0.# keeps at least one integer digit and at most one
        // decimal: 72.46 becomes 72.5 and 0.04 becomes 0.
        DecimalFormat dc = (DecimalFormat) NumberFormat.getNumberInstance(getResources().getConfiguration().locale);
        dc.applyPattern("#0.#");

        String bmiLabelValue = "BMI " + dc.format(bmi);

        rotateGauge(bmi);

        TextView currentValue = (TextView) mRootView.findViewById(R.id.current_weighing_label);
        currentValue.setText(dc.format(actual));

        TextView lastSetValue = (TextView) mRootView.findViewById(R.id.last_weighing_value);
        TextView changeValue = (TextView) mRootView.findViewById(R.id.change_value);

        // Change is current value minus last value. String value rounds the double
        lastSetValue.setText(dc.format(last));
        // For example, actual 72.46 and last 73.0 give -0.54, shown as -0.5. A positive change
        // such as 0.5 gets an explicit plus, while a change of zero shows as 0 with no sign.
        double change = actual - last;
        String sChange = dc.format(change);
        changeValue.setText(change > 0 ? "+" + sChange : sChange);

        bmiLabel.setText(bmiLabelValue);
        bmiLabel.setTextColor(getResources().getColor(ConstantValues.getColorOfBMI(bmi)));

        // Grabs current unit and sets it according to Settings so if user changed settings it also updates labels of units
        LiveData<Settings> settingsLiveData = UserRepository
                .getInstance(getActivity())
                .getSettings();
        // The observer is tied to the fragment's lifecycle, so the unit labels follow later
        // settings changes for as long as the fragment lives.
        settingsLiveData.observe(this, (settings -> {
            if(settings != null) {
                setUnits(settings.isMetric());
            }
        }));
    }

    /**
     * Both weighings must be non-null. The four body-composition cards get a seek bar position and
     * a colour computed from the present value, age and sex. Bones, BMR and AMR have no reference
     * ranges here, so their bar sits at 50 and they use the inactive colour.
     */
    public void updateResult(Weighing present, Weighing last, int age, Sex sex) {
        if(getContext() == null) {
            return;
        }
        // Getting all items and update them
        drawItem((CardView) mRootView.findViewById(R.id.body_fat_item), present.getBodyFat(), last.getBodyFat(), ConstantValues.getBodyFatPosition(present.getBodyFat(), age, sex), "%", ConstantValues.getColorOfBodyFat(present.getBodyFat(), age, sex));
        drawItem((CardView) mRootView.findViewById(R.id.body_visceral_fat_item), present.getVisceralFat(), last.getVisceralFat(), ConstantValues.getVisceralFatPosition(present.getVisceralFat(), age, sex), "%", ConstantValues.getColorOfVisceralFat(present.getVisceralFat(), age, sex));
        drawItem((CardView) mRootView.findViewById(R.id.body_water_item), present.getBodyWater(), last.getBodyWater(), ConstantValues.getBodyWaterPosition(present.getBodyWater(), age, sex), "%", ConstantValues.getColorOfBodyWater(present.getBodyWater(), age, sex));
        drawItem((CardView) mRootView.findViewById(R.id.muscle_mass_item), present.getMuscleMass(), last.getMuscleMass(), ConstantValues.getBodyMuscleMassPosition(present.getMuscleMass(), age, sex), "%", ConstantValues.getColorOfMuscleMass(present.getMuscleMass(), age, sex));

        drawItem((CardView) mRootView.findViewById(R.id.bones_item), present.getBones(), last.getBones(),50, "%", R.color.inactive_color);
        drawItem((CardView) mRootView.findViewById(R.id.bmr_item), present.getBmr(), last.getBmr(), 50, "kcal", R.color.inactive_color);
        drawItem((CardView) mRootView.findViewById(R.id.amr_item), present.getAmr(), last.getAmr(), 50, "kcal", R.color.inactive_color);
    }

    /**
     * A value of -1 marks a missing measurement. The main label then shows a dash, and the
     * difference label also shows a dash if either value is -1. Otherwise a zero difference leaves
     * the difference label empty and a positive one gets a plus.
     */
    public void drawItem(CardView item, double actual, double last, int position, final String unit, int color) {
        DecimalFormat dc = (DecimalFormat) NumberFormat.getNumberInstance(getResources().getConfiguration().locale);
        dc.applyPattern("#0.#");
        // Sets main label estate (value)
        TextView currentValue = item.findViewById(R.id.current_value);
        String currentValueString = dc.format(actual) + " " + unit;
        currentValue.setText(actual == -1 ? "-" : currentValueString);
        currentValue.setTextColor(getResources().getColor(color));

        // Sets difference label
        // Calculates difference, if difference is positive return as +value. Formats double to string
        double difference = actual - last;
        String differenceString = dc.format(difference);
        // For example, actual 20.3 and last 19.8 with unit % show +0.5 %, and the reverse shows
        // -0.5 %.
        differenceString = difference == 0 ? "" : difference > 0 ? "+" + differenceString + " " + unit : differenceString + " " + unit;
        differenceString = actual == -1 || last == -1 ? "-" : differenceString;

        TextView previousDifference = item.findViewById(R.id.previous_difference);
        previousDifference.setText(differenceString);

        // Gets seekbar progress bar, sets indicator and paddings to 0
        SeekBar seekbar = item.findViewById(R.id.value_seekbar);
        // The bar's padding is cleared before the progress is set. The position is used directly
        // as the progress value, so it is shown as a point within the bar's range.
        seekbar.setPadding(0, 0, 0, 0);
        seekbar.setProgress(position);
    }

    /**
     * This is setting up whole logic of display on item click ( Title, value and hint OnClick listeners)
     * @param item Item
     * @param drawable Icon drawable resource
     * @param itemLabel Item label (title)
     * @param itemMainValue Current value of item
     * @param itemGradientPercentageValue Percentage breakpoints of the gradient. Depend on age and sex
     * @param itemHintTitle Hint title for label
     * @param itemHint Hint description
     */
    private void setUpLayout(View item, @DrawableRes int drawable, String itemLabel, String itemMainValue, int[] itemGradientPercentageValue, final String itemHintTitle, final String itemHint) {
        // Cards start collapsed, with both the value panel and the gradient wrapper hidden. The
        // seek bar is disabled, so it only displays a position and ignores touch.
        final ConstraintLayout progressLayout = (ConstraintLayout) item.findViewById(R.id.progressbar_layout);
        final ConstraintLayout progressbarHolder = (ConstraintLayout) item.findViewById(R.id.seekbar_wrapper);
        SeekBar sb = (SeekBar) item.findViewById(R.id.value_seekbar);
        sb.setEnabled(false);
        progressLayout.setVisibility(View.GONE);
        progressbarHolder.setVisibility(View.GONE);

        TextView label = item.findViewById(R.id.label);
        label.setText(itemLabel);

        TextView currentValue = item.findViewById(R.id.current_value);
        currentValue.setText(itemMainValue);

        ImageView icon = item.findViewById(R.id.item_icon);
        icon.setImageResource(drawable);

        final ImageView expandIcon = item.findViewById(R.id.expand_button);

        // Bones use a plural question form, other items a singular one
        final TextView hint = item.findViewById(R.id.hint);
        hint.setText(getString(itemLabel.equals(getString(R.string.bones)) ? R.string.what_are : R.string.what_is) + " " + itemLabel + "?");
        // The host activity must implement OnWeightFragmentInteraction. The hint title and
        // description are captured once, when the card is set up.
        hint.setOnClickListener(view -> {
            if(getActivity() == null) {
                return;
            }
            ((OnWeightFragmentInteraction) getActivity())
                    .hintClicked(itemHintTitle, itemHint);
        });

        TextView[] gradientTextViews = new TextView[] {
                item.findViewById(R.id.percentage_value0),
                item.findViewById(R.id.percentage_value1),
                item.findViewById(R.id.percentage_value2),
                item.findViewById(R.id.percentage_value3),
                item.findViewById(R.id.percentage_value4),
        };

        // Set percentage values for progressbar
        if(itemGradientPercentageValue.length != 0) {
            // A non-empty breakpoint array must hold at least five values, one for each label, or
            // this loop throws. Each label shows its value with a percent sign, so 12 becomes 12%.
            for (int i = 0; i < 5; i ++) {
                gradientTextViews[i].setText(itemGradientPercentageValue[i] + "%");
            }
        }

        // A tap toggles the card according to the value panel's visibility. Expanding turns the
        // arrow to 270 degrees and shows the gradient wrapper only for cards that have
        // breakpoints. Collapsing turns the arrow back to 90 degrees and hides the value panel.
        item.setOnClickListener((View view) -> {
            if(progressLayout.getVisibility() == View.GONE) {
                expandIcon.setRotation(270);
                if(itemGradientPercentageValue.length != 0) {
                    progressbarHolder.setVisibility(View.VISIBLE);
                }
                progressLayout.setVisibility(View.VISIBLE);
            }
            else {
                expandIcon.setRotation(90);
                progressLayout.setVisibility(View.GONE);
            }
        });
    }
}
