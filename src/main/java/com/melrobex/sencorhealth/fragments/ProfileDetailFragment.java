/*
 * Shows one form for a user profile (name, sex, height, target weight, birth date, user number
 * and, optionally, units) and turns it into create, update, login or delete actions through
 * UserRepository. Each field is a layout whose value TextView is filled either by a picker dialog
 * or from a stored User. userFromInputFields reads those texts back, strips the unit suffixes and
 * converts imperial values, so stored values are metric. Settings, user lists and single users are
 * read as one-shot LiveData: each observer removes itself once it has used a value. Results go to
 * the host activity, which is cast to OnUserSubmittedChanges.
 */
package com.melrobex.sencorhealth.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.dialogs.NumberPickerWithColor;
import com.melrobex.sencorhealth.model.ActivityLevel;
import com.melrobex.sencorhealth.model.Sex;
import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.User;
import com.melrobex.sencorhealth.model.persistance.UserRepository;
import com.melrobex.sencorhealth.utils.ConstantValues;
import com.melrobex.sencorhealth.utils.VibratingToast;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * onCreateView always ends in create mode; updateUserMode and loginUserMode refill and relabel the
 * same form for an existing user. The picker index fields below hold where each picker opens, and
 * they are refreshed from the field text whenever that field's input is set up.
 */
public class ProfileDetailFragment extends Fragment {

    /**
     * Dialog wrapping a themed NumberPicker over a list of display strings. It needs the arguments
     * values, currentValue and title, and a listener set before the user confirms. values must be
     * non-empty, since its length minus one becomes the maximum.
     */
    public static class NumberPickerDialog extends DialogFragment {

        private NumberPicker.OnValueChangeListener valueChangeListener;

        public NumberPickerDialog() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Recreated with the activity, the dialog has no listener, so it closes.
            if (savedInstanceState != null) dismiss();
            final NumberPickerWithColor numberPicker = new NumberPickerWithColor(getActivity(), null);
            //get args
            Bundle args = getArguments();
            String[] values = args.getStringArray("values");
            numberPicker.setMinValue(0);
            // Picker positions are indices 0 to length minus 1 into values, so a list of 210
            // heights gives 0 to 209; the displayed strings then replace the bare numbers.
            numberPicker.setMaxValue(values.length - 1);
            numberPicker.setValue(args.getInt("currentValue"));
            numberPicker.setDisplayedValues(values);
            numberPicker.setMinimumWidth(0);
            numberPicker.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
            // The picker's first child is taken as its text editor; TYPE_NULL stops typing into
            // it, so values change only by scrolling.
            final EditText numberPickerChild = (EditText) numberPicker.getChildAt(0);
            numberPickerChild.setInputType(InputType.TYPE_NULL);
            numberPicker.setFocusable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

            TextView dialogTitle = new TextView(getContext());
            dialogTitle.setTextSize(20);
            dialogTitle.setPadding(40, 30, 20, 30);
            dialogTitle.setText(args.getString("title"));

            if (getActivity() != null) {
                dialogTitle.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.unisansbook));
            }

            dialogTitle.setTextColor(getResources().getColor(R.color.colorWhite));
            dialogTitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            builder.setCustomTitle(dialogTitle);

            // On confirm the chosen index is passed as both the old and the new value; every
            // listener in this fragment reads the first of them.
            builder.setPositiveButton(getString(R.string.dialog_confirm), (dialogInterface, i) -> {
                valueChangeListener.onValueChange(numberPicker, numberPicker.getValue(),
                        numberPicker.getValue());
                numberPicker.setValue(i);
            });
            // Cancel closes the dialog and leaves both the field and the stored picker index
            // unchanged.
            builder.setNegativeButton(getString(R.string.dialog_cancel).toUpperCase(), (dialogInterface, i) -> {

            });

            builder.setView(numberPicker);
            return builder.create();
        }

        public NumberPicker.OnValueChangeListener getValueChangeListener() {
            return valueChangeListener;
        }

        public void setValueChangeListener(NumberPicker.OnValueChangeListener valueChangeListener) {
            this.valueChangeListener = valueChangeListener;
        }
    }

    /**
     * Callbacks the host activity gets after each action. The activity is cast to this type, so a
     * host that does not implement it fails with ClassCastException. Each callback gets a user
     * number: the one logged in, updated or created, or after a delete, the one made current.
     */
    public interface OnUserSubmittedChanges {
        void onUserChangeSubmitted(int userID);

        void onUpdateUser(int userID);

        void onUserCreated(int userID);

        void onUserDelete(int userID);
    }

    /**
     * Date dialog that opens on today and forwards the chosen date to the listener set by
     * setBirthDateInput.
     */
    public static class UserDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        private DatePickerDialog.OnDateSetListener valueChangeListener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Recreated with the activity, the dialog has no listener, so it closes.
            if (savedInstanceState != null) dismiss();
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), 0, this, year, month, day);
            // Caps the choice at the current moment, so a birth date cannot be in the future.
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());

            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Month is zero-based as in Calendar, so January arrives as 0. The listener is only
            // read here, after the user confirms, which is why it may be set after show().
            valueChangeListener.onDateSet(view, year, month, day);
        }

        public void setValueChangeListener(DatePickerDialog.OnDateSetListener valueChangeListener) {
            this.valueChangeListener = valueChangeListener;
        }
    }

    /**
     * Layout inflated in onCreateView. Every method that looks up a field goes through it, so none
     * of them may run before the view exists.
     */
    protected View mRootView;
    /**
     * Start index of the target weight picker. That list starts at 0, so the index equals the
     * number: 80 opens on 80kg or 80lbs.
     */
    private int mTargetWeightIdx = 80;
    /**
     * Start index of the height picker. Values are offset by 40, so 90 opens on 130cm or 130inch.
     */
    private int mCurrentHeightIdx = 90;
    /**
     * Start index of the units picker: 0 is metric, 1 is imperial.
     */
    private int mCurrentUnitsIdx;
    /**
     * Start index of the sex picker: 0 is male, 1 is female.
     */
    private int mCurrentSexIdx = 0;
    /**
     * False only when the fragment gets a fromMain argument that is false, and only then is the
     * units field shown.
     */
    private boolean mFromMain;

    public ProfileDetailFragment() {
    }

    /**
     * Writes a picked or stored value into a field and switches it to the normal text colour,
     * which sets it apart from the placeholder colour.
     */
    public void fillValue(ConstraintLayout field, String value, int icon) {
        TextView fieldValue = field.findViewById(R.id.user_profile_value);
        fieldValue.setText(value);
        fieldValue.setTextColor(getResources().getColor(R.color.colorText));

        ImageView imageView = field.findViewById(R.id.user_profile_icon);
        imageView.setImageResource(icon);
    }

    /**
     * Dropping the click listener is enough to lock a picker field, because the pickers open only
     * from that listener.
     */
    public void disableInputs(ConstraintLayout input) {
        input.setOnClickListener(null);
    }

    /**
     * The name is a real EditText and is simply enabled or disabled. The picker fields are locked
     * by dropping their listeners, or armed by rebuilding them. Arming reads the current field
     * texts for the start indices, so it should run after the fields are filled, as drawUser does.
     * The units field is not touched here.
     */
    public void setInputsEnabled(boolean enable, boolean currentMetricUnit) {
        ConstraintLayout nameInput = mRootView.findViewById(R.id.user_profile_detail_name_item);
        ((EditText) nameInput.findViewById(R.id.user_profile_value)).setEnabled(enable);

        if (enable == false) {
            disableInputs((ConstraintLayout)
                    mRootView.findViewById(R.id.user_profile_detail_sex_item));
            disableInputs((ConstraintLayout)
                    mRootView.findViewById(R.id.user_profile_detail_height_item));
            disableInputs((ConstraintLayout)
                    mRootView.findViewById(R.id.user_profile_detail_target_weight_item));
            disableInputs((ConstraintLayout)
                    mRootView.findViewById(R.id.user_profile_detail_birth_date_item));
        } else {
            setSexInput();
            setHeightInput(currentMetricUnit);
            setBirthDateInput();
            setTargetWeightInput(currentMetricUnit);
        }
    }

    /**
     * Puts the form into edit mode for user userId. The delete button is shown behind a
     * confirmation, the fields are filled with editable values and the action button is relabelled
     * as update. The unit system comes from the first non-null Settings, which the button handler
     * also keeps using.
     */
    public void updateUserMode(int userId) {
        LiveData<Settings> liveDataSettings = UserRepository.getInstance(getActivity()).getSettings();

        Button deleteButton = mRootView.findViewById(R.id.profile_detail_delete);
        deleteButton.setVisibility(View.VISIBLE);

        deleteButton.setOnClickListener((view) ->
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.delete_user))
                        .setMessage(getString(R.string.delete_user_question))
                        .setPositiveButton(android.R.string.yes,
                                (dialog, which) -> handleDeleteClick(userId))
                        .setNegativeButton(android.R.string.no, null)
                        .show()
        );

        // Setting up SettingView with Settings
        if (getActivity() == null) {
            return;
        }

        // One-shot read: the observer removes itself at the end of its first non-null call, so
        // later settings changes do not redraw the form or replace the handler.
        liveDataSettings.observe(getActivity(), settings -> {
            if (settings == null) {
                return;
            }

            //Auto-fill inputs with current user information.
            drawUser(userId, settings.isMetric(), true);

            Button actionButton = mRootView.findViewById(R.id.profile_detail_confirm);
            actionButton.setText(getResources().getString(R.string.update_user));
            actionButton.setEnabled(true);
            // Each tap reads the stored user once, builds a new User from the fields and writes it
            // as an update. The fields are read when the user arrives, so their state at that
            // moment is what gets saved.
            actionButton.setOnClickListener((v) -> {
                LiveData<User> liveDataUser = UserRepository.getInstance(getContext()).getUser(userId);
                liveDataUser.observe(getActivity(),
                        (user) -> {
                            if (user == null) {
                                return;
                            }
                            User newUser = userFromInputFields(settings.isMetric());
                            // Incomplete form: the observer is dropped and the button re-enabled,
                            // so the user can complete the fields and tap again.
                            if (newUser == null) {
                                Toast.makeText(getContext(), getResources().getString(R.string.fill_all_values), Toast.LENGTH_SHORT).show();
                                liveDataUser.removeObservers(getActivity());
                                actionButton.setEnabled(true);
                                return;
                            }
                            // Keeps the stored id so the update refers to the existing record,
                            // and the Google Fit choice, which the form does not show. Whole
                            // inches cannot show every centimetre, so an imperial height left as
                            // shown keeps the stored one.
                            newUser.setId(user.getId());
                            newUser.setGoogleFitActive(user.isGoogleFitActive());
                            if (!settings.isMetric() && ConstantValues.convertCmToInch(user.getHeight())
                                    == ConstantValues.convertCmToInch(newUser.getHeight())) {
                                newUser.setHeight(user.getHeight());
                            }

                            UserRepository.getInstance(getContext()).updateUser(newUser);


                            liveDataUser.removeObservers(getActivity());

                            if (getActivity() == null) {
                                return;
                            }

                            OnUserSubmittedChanges callBack = (OnUserSubmittedChanges) getActivity();
                            callBack.onUpdateUser(userId);
                        });
                // Disabled once the read is registered, so repeated taps do not register more
                // update observers.
                actionButton.setEnabled(false);
            });

            if (getActivity() == null) {
                return;
            }
            liveDataSettings.removeObservers(getActivity());
        });
    }

    /**
     * Puts the form into read-only login mode. The fields show the stored user, the pickers are
     * locked, and the action button makes this user current in Settings. Here delete asks for no
     * confirmation and goes straight to handleDeleteClick.
     */
    public void loginUserMode(int userId) {
        Button deleteButton = mRootView.findViewById(R.id.profile_detail_delete);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener((view) ->
                handleDeleteClick(userId));

        LiveData<Settings> liveDataSettings = UserRepository.getInstance(getActivity()).getSettings();
        if (getActivity() == null) {
            return;
        }

        // Setting up View with Settings
        liveDataSettings.observe(getActivity(), settings -> {
            // Removed before the null check, so even a null first value ends this read, and the
            // form then keeps its earlier state.
            liveDataSettings.removeObservers(getActivity());

            if (settings == null) {
                return;
            }

            boolean currentUnitMetric = settings.isMetric();
            // Disable editing.
            drawUser(userId, currentUnitMetric, false);
            setInputsEnabled(false, currentUnitMetric);

            Button actionButton = mRootView.findViewById(R.id.profile_detail_confirm);
            actionButton.setText(getResources().getString(R.string.log_in));
            actionButton.setEnabled(true);
            // Disabled first so a second tap cannot write the settings twice. The Settings object
            // captured by the first read is changed and saved with its other values intact.
            actionButton.setOnClickListener((view) -> {
                actionButton.setEnabled(false);

                if (getActivity() == null) {
                    return;
                }
                settings.setCurrentUser(userId);

                UserRepository.getInstance(getActivity()).updateSettings(settings);


                OnUserSubmittedChanges callBack = (OnUserSubmittedChanges) getActivity();
                callBack.onUserChangeSubmitted(userId);
            });
        });
    }

    /**
     * Empties the form for a new user: placeholders, armed pickers, a create label and a proposed
     * user number. onCreateView runs this for every new view.
     */
    public void createUserMode() {
        if (getActivity() == null) {
            return;
        }
        LiveData<Settings> liveDataSettings = UserRepository.getInstance(getActivity()).getSettings();

        Button actionButton = mRootView.findViewById(R.id.profile_detail_confirm);
        Button deleteButton = mRootView.findViewById(R.id.profile_detail_delete);
        deleteButton.setVisibility(View.GONE);


        // Setup waits for settings because the picker lists and unit suffixes depend on metric or
        // imperial.
        liveDataSettings.observe(getActivity(), settings -> {
            if (settings == null) {
                return;
            }

            boolean currentUnitMetric = settings.isMetric();

            setPlaceholders();
            setInputsEnabled(true, currentUnitMetric);
            actionButton.setText(getResources().getString(R.string.create_user));
            actionButton.setEnabled(true);

            if (getActivity() == null) {
                return;
            }
            LiveData<List<User>> liveDataUsers = UserRepository.getInstance(getActivity()).getUsers();
            liveDataUsers.observe(getActivity(), users -> {
                if (users == null) {
                    return;
                }
                // The new user gets the lowest number that no stored user has.
                List<Integer> userNumbers = new ArrayList<>();
                for (User user : users) {
                    userNumbers.add(user.getUserId());
                }
                int userNumber = 1;
                // Stored numbers 1, 2 and 4 give 3, and an empty list gives 1. This loop sets no
                // upper bound.
                while (userNumbers.contains(userNumber)) {
                    userNumber++;
                }
                fillValue((ConstraintLayout)
                                mRootView.findViewById(R.id.user_profile_detail_user_number_item),
                        String.valueOf(userNumber), R.drawable.ic_add);

                liveDataUsers.removeObservers(getActivity());
            });


            liveDataSettings.removeObservers(getActivity());
        });
        // Reads settings afresh at each tap rather than reusing the value from setup, and parses
        // the fields in that unit system.
        actionButton.setOnClickListener((view) -> {
            LiveData<Settings> liveDataSettings1 = UserRepository.getInstance(getActivity()).getSettings();

            liveDataSettings1.observe(getActivity(), settings -> {
                if (settings == null) {
                    return;
                }


                liveDataSettings1.removeObservers(getActivity());

                User user = userFromInputFields(settings.isMetric());

                if (user == null) {
                    Toast.makeText(getContext(), getResources().getString(R.string.fill_all_values), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The new user becomes current in the same step. The host gets its user number,
                // which userFromInputFields also uses as its id.
                UserRepository.getInstance(getContext()).insertUser(user);

                actionButton.setEnabled(false);

                settings.setCurrentUser(user.getUserId());

                UserRepository.getInstance(getActivity()).updateSettings(settings);

                OnUserSubmittedChanges callBack = (OnUserSubmittedChanges) getActivity();
                callBack.onUserCreated(user.getUserId());
            });
        });
    }

    /**
     * Builds a User from the field texts. It returns null when a field is empty after stripping,
     * or when sex or birth date still show their placeholders.
     */
    public User userFromInputFields(boolean currentMetricUnit) {
        // User must name his profile.
        String userName = getValueFromItem((ConstraintLayout)
                mRootView.findViewById(R.id.user_profile_detail_name_item), true);
        if (userName.equals("")) {
            return null;
        }

        String userNumberText = getValueFromItem((ConstraintLayout)
                mRootView.findViewById(R.id.user_profile_detail_user_number_item), false);
        if (userNumberText.equals("")) {
            return null;
        }
        // Integer.valueOf throws NumberFormatException if this text holds anything but digits;
        // createUserMode and drawUserInfo only write numbers here.
        int uId = Integer.valueOf(userNumberText);

        String userHeightText = getValueFromItem((ConstraintLayout)
                mRootView.findViewById(R.id.user_profile_detail_height_item), false);
        // Every non-digit is removed, so "170cm" and "170inch" both give 170. The unit comes from
        // the flag, not from the suffix, and the int cast drops any fraction left by an imperial
        // conversion.
        userHeightText = userHeightText.replaceAll("\\D+", "");
        if (userHeightText.equals("")) {
            return null;
        }
        int userHeight;
        // Every value is converted to metric.
        if (currentMetricUnit) {
            userHeight = Integer.valueOf(userHeightText);
        } else {
            userHeight = (int) ConstantValues.convertInchToCm(Double.valueOf(userHeightText));
        }

        String userTargetWeightText = getValueFromItem((ConstraintLayout)
                mRootView.findViewById(R.id.user_profile_detail_target_weight_item), false);
        userTargetWeightText = userTargetWeightText.replaceAll("\\D+", "");
        if (userTargetWeightText.equals("")) {
            return null;
        }
        int userTargetWeight;
        if (currentMetricUnit) {
            userTargetWeight = Integer.valueOf(userTargetWeightText);
        } else {
            userTargetWeight = (int) ConstantValues.convertLbsToKg(Double.valueOf(userTargetWeightText));
        }


        String userSex = getValueFromItem((ConstraintLayout)
                mRootView.findViewById(R.id.user_profile_detail_sex_item), false);
        if (userSex.equals("") || userSex.equals(getString(R.string.sex_placeholder))) {
            return null;
        }
        // Only the exact male string maps to MALE; any other non-placeholder text, including the
        // female string, gives FEMALE.
        Sex sex;
        if (userSex.equals(getResources().getString(R.string.male))) {
            sex = Sex.MALE;
        } else {
            sex = Sex.FEMALE;
        }

        String userDateOfBirthText = getValueFromItem((ConstraintLayout)
                mRootView.findViewById(R.id.user_profile_detail_birth_date_item), false);

        if (userDateOfBirthText.equals("")
                || userDateOfBirthText.equals(getString(R.string.date_of_birth_placeholder))) {
            return null;
        }

        Date date;
        // Parsed with the same default-locale date format that setBirthDateInput and drawUserInfo
        // write, so those texts round-trip. Text that cannot be parsed falls back to the current
        // date instead of failing.
        try {
            date = DateFormat.getDateInstance().parse(userDateOfBirthText);
        } catch (ParseException error) {
            date = new Date();
        }

        // The id is the user number, which weighings refer to, with a fixed activity level.
        // updateUserMode copies the stored id over before updating.
        return new User(uId, uId, userName, date, userHeight, userTargetWeight,
                sex, ActivityLevel.MEDIUM_ACTIVITY, false);
    }

    /**
     * Loads the user once, draws it and then sets the inputs. The order matters because the picker
     * setup reads its start indices from the drawn texts. The observer removes itself after its
     * first call.
     */
    public void drawUser(int userId, boolean currentUnitMetric, boolean enableInputs) {
        LiveData<User> liveDataUser = UserRepository.getInstance(getContext()).getUser(userId);

        if (getActivity() == null) {
            return;
        }
        liveDataUser.observe(getActivity(), (user) -> {
            drawUserInfo(user, currentUnitMetric);
            setInputsEnabled(enableInputs, currentUnitMetric);


            liveDataUser.removeObservers(getActivity());
        });
    }

    /**
     * Fills every field from a stored User, whose values are metric. In imperial mode height goes
     * to inches and target weight to pounds. Both are cut to whole numbers by the int cast, so
     * 70.9 shows as 70.
     */
    public void drawUserInfo(User user, boolean currentUnitMetric) {
        ConstraintLayout userNameItem = mRootView.findViewById(R.id.user_profile_detail_name_item);
        ((EditText) userNameItem.findViewById(R.id.user_profile_value)).setText(user.getName());
        ((ImageView) userNameItem.findViewById(R.id.user_profile_icon)).
                setImageResource(R.drawable.ic_person);

        fillValue((ConstraintLayout)
                        mRootView.findViewById(R.id.user_profile_detail_sex_item),
                getResources().getString(user.getSex().getNameId()), R.drawable.ic_gender);

        fillValue((ConstraintLayout)
                        mRootView.findViewById(R.id.user_profile_detail_user_number_item),
                String.valueOf(user.getUserId()), R.drawable.ic_add);

        // These suffixes must match the ones the pickers and convertUnits write, because
        // convertUnits uses endsWith to decide whether a value needs converting.
        String units = currentUnitMetric ? "cm" : "inch";
        String weightUnit = currentUnitMetric ? "kg" : "lbs";

        // All values are in database set as metric.
        double userHeight = user.getHeight();
        if (!currentUnitMetric) {
            userHeight = ConstantValues.convertCmToInch(userHeight);
        }
        double targetWeight = user.getTargetWeight();
        if (currentUnitMetric) {
            targetWeight = user.getTargetWeight();
        } else {
            targetWeight = ConstantValues.convertKgToLbs(user.getTargetWeight());
        }
        fillValue((ConstraintLayout)
                        mRootView.findViewById(R.id.user_profile_detail_height_item),
                String.valueOf((int) userHeight) + units, R.drawable.ic_height);

        fillValue((ConstraintLayout)
                        mRootView.findViewById(R.id.user_profile_detail_target_weight_item),
                String.valueOf((int) targetWeight) + weightUnit,
                R.drawable.ic_target);
        fillValue((ConstraintLayout)
                        mRootView.findViewById(R.id.user_profile_detail_birth_date_item),
                DateFormat.getDateInstance().format(user.getDateOfBirth()),
                R.drawable.ic_birth);
    }

    /**
     * Arms a field to open a NumberPickerDialog over values. idx chooses the stored start index: 0
     * height, 1 target weight, 2 sex, 3 units. Any other idx leaves currentValue out, and
     * Bundle.getInt then returns 0. The index is read at tap time, so it reflects the last pick.
     */
    public void setValuePicker(ConstraintLayout field, NumberPicker.OnValueChangeListener listener, final String[] values, final String title, final int idx) {
        field.setOnClickListener(view -> {
            // Keep the soft keyboard hidden while the number picker is open.
            hideSoftKeyboard();

            NumberPickerDialog newFragment = new NumberPickerDialog();
            Bundle args = new Bundle();
            args.putStringArray("values", values);
            args.putString("title", title);
            if (idx == 0) {
                args.putInt("currentValue", mCurrentHeightIdx);
            } else if (idx == 1) {
                args.putInt("currentValue", mTargetWeightIdx);
            } else if (idx == 2) {
                args.putInt("currentValue", mCurrentSexIdx);
            } else if (idx == 3) {
                args.putInt("currentValue", mCurrentUnitsIdx);
            }

            newFragment.setArguments(args);
            newFragment.setValueChangeListener(listener);
            newFragment.show(getFragmentManager(), "time picker");
        });
    }

    /**
     * Sex picker: index 0 is male, 1 is female. The start index comes from the field text, so
     * anything but the female string, including the placeholder, opens on male.
     */
    public void setSexInput() {
        ConstraintLayout sexField = mRootView.findViewById(R.id.user_profile_detail_sex_item);
        final String[] values = {getResources().getString(R.string.male),
                getResources().getString(R.string.female)};
        final String title = getResources().getString(R.string.pick_gender);
        final int index = 2;
        final TextView valueField = sexField.findViewById(R.id.user_profile_value);

        if (valueField.getText().toString().equals(getResources().getString(Sex.FEMALE.getNameId()))) {
            mCurrentSexIdx = 1;
        } else{
            mCurrentSexIdx = 0;
        }

        // The picked index arrives as oldVal: 0 writes the male string and any other value writes
        // the female string.
        setValuePicker(sexField, (picker, oldVal, newVal) -> {
            if (oldVal == 0) {
                valueField.setText(getResources().getString(R.string.male));
            } else {
                valueField.setText(getResources().getString(R.string.female));
            }
            mCurrentSexIdx = oldVal;
            valueField.setTextColor(getResources().getColor(R.color.colorText));
        }, values, title, index);
    }

    /**
     * Both unit systems get 210 entries starting at 40, so indices 0 to 209 stand for 40 to 249 cm
     * or inches, and each index is the value minus 40.
     */
    public void setHeightInput(boolean currentMetricUnit) {
        // Set the array for height.
        String[] strValues = new String[210];
        String units = currentMetricUnit ? "cm" : "inch";

        // Fill the array.
        if (currentMetricUnit) {
            for (int i = 0; i < 210; i++) {
                // Starting from 40
                strValues[i] = String.valueOf(i + 40) + units;
            }
        } else {
            // Starting from 40
            for (int i = 0; i < 210; i++) {
                strValues[i] = String.valueOf(i + 40) + units;
            }
        }

        ConstraintLayout heightField = mRootView.findViewById(R.id.user_profile_detail_height_item);

        final String title = getResources().getString(R.string.pick_height);
        final int index = 0;
        final TextView valueField = heightField.findViewById(R.id.user_profile_value);
        // Shows the index plus 40 with the unit, so index 130 gives "170cm", and keeps that index
        // for the next time the picker opens.
        final NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) -> {
            mCurrentHeightIdx = oldVal;
            picker.setValue(oldVal);
            valueField.setText(String.valueOf(oldVal + 40) + units);
            valueField.setTextColor(getResources().getColor(R.color.colorText));
        };

        // The start index comes from the current text, so a drawn "170cm" gives 130. Text with no
        // digits keeps the previous index.
        String value = getValueFromItem(heightField, false);
        value = value.replaceAll("\\D+", "");
        if (!value.equals("")) {
            mCurrentHeightIdx = Integer.valueOf(value) - 40;
        }
        setValuePicker(heightField, listener, strValues, title,
                index);
    }

    /**
     * Arms the birth date field to open a date dialog. The chosen day replaces the field text in
     * the default-locale date format, which userFromInputFields parses back.
     */
    public void setBirthDateInput() {
        final ConstraintLayout birthDateItem = mRootView.findViewById(
                R.id.user_profile_detail_birth_date_item);

        birthDateItem.setOnClickListener(view -> {
            hideSoftKeyboard();

            UserDatePickerFragment picker = new UserDatePickerFragment();
            if (getFragmentManager() == null) {
                return;
            }

            picker.show(getFragmentManager(), "datePicker");
            picker.setValueChangeListener((pickerView, year, month, day) -> {
                // The calendar keeps today's time of day; only year, month and day are replaced,
                // and the format shows the date alone.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);

                TextView valueField = birthDateItem.findViewById(R.id.user_profile_value);
                valueField.setText(DateFormat.getDateInstance().format(cal.getTime()));
                valueField.setTextColor(
                        getResources().getColor(R.color.colorText));
            });
        });
    }

    /**
     * Target weight list: 200 metric entries (0 to 199kg) or 400 imperial ones (0 to 399lbs). The
     * list starts at 0, so each index equals its value.
     */
    public void setTargetWeightInput(boolean currentMetricUnit) {
        String strValues[];
        String units = currentMetricUnit ? "kg" : "lbs";
        if (currentMetricUnit) {
            strValues = new String[200];
            for (int i = 0; i < 200; i++) {
                // Values starting from 0.
                strValues[i] = String.valueOf(i + 0) + units;
            }
        } else {
            strValues = new String[400];
            for (int i = 0; i < 400; i++) {
                // Values starting from 0.
                strValues[i] = String.valueOf(i + 0) + units;
            }
        }

        ConstraintLayout targetWeightItem = mRootView.findViewById(
                R.id.user_profile_detail_target_weight_item);

        final String title = getResources().getString(R.string.pick_target_weight);
        final int index = 1;
        final NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) -> {
            TextView valueField = targetWeightItem.findViewById(R.id.user_profile_value);
            valueField.setText(String.valueOf(oldVal + 0) + units);
            mTargetWeightIdx = oldVal;
            valueField.setTextColor(getResources().getColor(R.color.colorText));
        };

        // A drawn "80kg" opens the picker on index 80; with no digits the previous index stays.
        String value = getValueFromItem(targetWeightItem, false);
        value = value.replaceAll("\\D+", "");
        if (!value.equals("")) {
            mTargetWeightIdx = Integer.valueOf(value) - 0;
        }
        setValuePicker(targetWeightItem, listener, strValues, title,
                index);
    }

    /**
     * Switches the height and target weight texts to the chosen unit system, rebuilds both pickers
     * and saves the choice in Settings. A converted number is rounded up by Math.ceil, so 67.2
     * becomes 68. Text with no digits is left as it is.
     */
    public void convertUnits(boolean currentMetricUnit) {
        String metricUnit = currentMetricUnit ? "cm" : "inch";
        String weightUnit = currentMetricUnit ? "kg" : "lbs";
        // A value shown in the other unit is converted; picking the same unit again leaves it.
        String value = getValueFromItem((ConstraintLayout)
                mRootView.findViewById(R.id.user_profile_detail_height_item), false);
        boolean otherUnit = !value.endsWith(metricUnit);
        value = value.replaceAll("\\D+", "");
        if (!value.equals("")) {
            double userHeight;
            userHeight = Double.valueOf(value);
            if (otherUnit) {
                userHeight = currentMetricUnit ? ConstantValues.convertInchToCm(userHeight)
                        : ConstantValues.convertCmToInch(userHeight);
            }
            fillValue((ConstraintLayout)
                            mRootView.findViewById(R.id.user_profile_detail_height_item),
                    String.valueOf((int) Math.ceil(userHeight)) + metricUnit, R.drawable.ic_height);
        }

        value = getValueFromItem((ConstraintLayout)
                mRootView.findViewById(R.id.user_profile_detail_target_weight_item), false);
        otherUnit = !value.endsWith(weightUnit);
        value = value.replaceAll("\\D+", "");
        if (!value.equals("")) {
            double targetWeight;
            targetWeight = Double.valueOf(value);
            if (otherUnit) {
                targetWeight = currentMetricUnit ? ConstantValues.convertLbsToKg(targetWeight)
                        : ConstantValues.convertKgToLbs(targetWeight);
            }
            fillValue((ConstraintLayout)
                            mRootView.findViewById(R.id.user_profile_detail_target_weight_item),
                    String.valueOf((int) Math.ceil(targetWeight)) + weightUnit, R.drawable.ic_target);
        }
        // The pickers are rebuilt after so their lists and suffixes match the new unit. Each takes
        // its start index from the converted text.
        setTargetWeightInput(currentMetricUnit);
        setHeightInput(currentMetricUnit);

        // Saved through a one-shot read, so the whole Settings object is written back with only
        // the metric flag changed.
        LiveData<Settings> liveDataSettings = UserRepository.getInstance(getActivity()).getSettings();
        liveDataSettings.observe(getActivity(), settings -> {
            liveDataSettings.removeObservers(getActivity());

            if (settings == null) {
                return;
            }

            settings.setMetric(currentMetricUnit);
            UserRepository.getInstance(getActivity()).updateSettings(settings);
        });
    }

    /**
     * Units picker, set up only when the units field is shown. 0 is metric and 1 imperial. A pick
     * rewrites the field and calls convertUnits, so the height and weight texts change at once.
     */
    public void setUnitItem() {
        ConstraintLayout unitItem = mRootView.findViewById(
                R.id.user_profile_detail_unit_item);
        final String[] values = {getResources().getString(R.string.metric_units),
                getResources().getString(R.string.imperial_units)};
        final String title = getResources().getString(R.string.pick_unit);
        final int index = 3;
        final TextView valueField = unitItem.findViewById(R.id.user_profile_value);

        if (valueField.getText().toString().equals(getResources().getString(R.string.imperial_units))) {
            mCurrentUnitsIdx = 1;
        } else{
            mCurrentUnitsIdx = 0;
        }

        setValuePicker(unitItem, (picker, oldVal, newVal) -> {
            String text;
            if (oldVal == 0) {
                text = getResources().getString(R.string.metric_units);
                valueField.setText(text);
                convertUnits(true);
            } else {
                text = getResources().getString(R.string.imperial_units);
                valueField.setText(text);
                convertUnits(false);
            }
            valueField.setTextColor(getResources().getColor(R.color.colorText));

            mCurrentUnitsIdx = oldVal;
        }, values, title, index);
    }

    public void setUserNumberItem() {
        final String[] idArr = new String[12];
        for (int i = 0; i < idArr.length; ++i) {
            idArr[i] = String.valueOf(i + 1);
        }
        final ConstraintLayout userNumberItem = mRootView.findViewById(
                R.id.user_profile_detail_user_number_item);
        final String title = getResources().getString(R.string.pick_user_id);
        final NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                ((TextView) userNumberItem.findViewById(R.id.user_profile_value)).
                        setText(idArr[oldVal - 1]);
            }
        };
    }

    /**
     * Inflates the form, sets the icons, hides the user number field and decides whether to show
     * the units field. The hidden user number text is still filled and read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile_detail,
                container, false);

        setIcon(mRootView.findViewById(R.id.user_profile_detail_name_item),
                R.drawable.ic_person);
        setIcon(mRootView.findViewById(R.id.user_profile_detail_sex_item),
                R.drawable.ic_gender);
        setIcon(mRootView.findViewById(R.id.user_profile_detail_height_item),
                R.drawable.ic_height);
        setIcon(mRootView.findViewById(R.id.user_profile_detail_target_weight_item),
                R.drawable.ic_target);
        setIcon(mRootView.findViewById(R.id.user_profile_detail_birth_date_item),
                R.drawable.ic_birth);
        mRootView.findViewById(R.id.user_profile_detail_user_number_item).setVisibility(View.GONE);


        Bundle arguments = getArguments();

        // With no arguments the fragment behaves as if opened from main and hides the units field;
        // with arguments but no fromMain key, getBoolean returns false and the field is shown.
        mFromMain = true;
        if (arguments != null) {
            mFromMain = arguments.getBoolean("fromMain");
        }
        if (!mFromMain) {
            setPlaceholder(mRootView.findViewById(R.id.user_profile_detail_unit_item),
                    getString(R.string.unit_switch));
            setIcon(mRootView.findViewById(R.id.user_profile_detail_unit_item),
                    R.drawable.ic_unit);
            setUnitItem();
        } else {
            mRootView.findViewById(R.id.user_profile_detail_unit_item).setVisibility(View.GONE);
        }
        createUserMode();


        return mRootView;
    }

    public void setIcon(ConstraintLayout convLayout, int imgId) {
        ImageView iconImg = convLayout.findViewById(R.id.user_profile_icon);
        iconImg.setImageResource(imgId);
    }

    /**
     * Both branches read the same view's text, since an EditText is a TextView; the flag only
     * changes the declared type.
     */
    public String getValueFromItem(ConstraintLayout item, boolean getFromEditText) {
        //use this function for editText.
        if (getFromEditText) {
            EditText editText = item.findViewById(R.id.user_profile_value);
            return editText.getText().toString();
        } else {
            TextView textView = item.findViewById(R.id.user_profile_value);
            return textView.getText().toString();
        }
    }

    /**
     * Placeholders are marked by colour only. Code that checks for a placeholder compares the text
     * itself.
     */
    private void setPlaceholder(ConstraintLayout item, String placeholder) {
        TextView tv = item.findViewById(R.id.user_profile_value);
        tv.setText(placeholder);
        tv.setTextColor(getResources().getColor(R.color.colorPlaceholder));
    }

    /**
     * Resets the name and the picker start indices to their defaults (130 for height, 80 for
     * target weight, male). It puts placeholder texts in sex, birth date, height and target
     * weight, and leaves the user number and units texts alone.
     */
    public void setPlaceholders() {
        // For cases when the view behind it holds some values.
        ConstraintLayout viewItem = mRootView.findViewById(R.id.user_profile_detail_name_item);
        EditText editText = viewItem.findViewById(R.id.user_profile_value);
        editText.setText("");
        mTargetWeightIdx = 80;
        mCurrentHeightIdx = 90;
        mCurrentSexIdx = 0;

        setPlaceholder((ConstraintLayout)
                        mRootView.findViewById(R.id.user_profile_detail_sex_item),
                getString(R.string.sex_placeholder));


        setPlaceholder((ConstraintLayout)
                        mRootView.findViewById(R.id.user_profile_detail_birth_date_item),
                getString(R.string.date_of_birth_placeholder));
        setPlaceholder((ConstraintLayout)
                        mRootView.findViewById(R.id.user_profile_detail_height_item),
                getString(R.string.height_placeholder));
        setPlaceholder((ConstraintLayout)
                        mRootView.findViewById(R.id.user_profile_detail_target_weight_item),
                getString(R.string.target_weight_placeholder));
    }

    /**
     * Deletes user userId after one-shot reads of the settings and the user list. User numbers of
     * 1 and below take the else branch, which builds a VibratingToast with the cannot-delete
     * message instead.
     */
    private void handleDeleteClick(int userId) {
        LiveData<Settings> liveDataSettings = UserRepository.getInstance(getActivity()).getSettings();

        // Setting up View with Settings
        if (getActivity() == null) {
            return;
        }
        liveDataSettings.observe(getActivity(), (settings) -> {
            liveDataSettings.removeObservers(getActivity());

            if (userId > 1) {
                LiveData<List<User>> liveDataUsers = UserRepository.getInstance(getActivity()).getUsers();
                liveDataUsers.observe(getActivity(), (users) -> {
                    liveDataUsers.removeObservers(getActivity());

                    // Deleting another user keeps the current one. Deleting the current user makes
                    // the nearest lower stored number current, so deleting user 3 selects user 2,
                    // or user 1 when 2 is gone. Settings are written before the delete is issued,
                    // and the host is handed the new current number.
                    User user = null;
                    int previousUserId = 1;
                    for (User stored : users) {
                        if (stored.getUserId() == userId) {
                            user = stored;
                        } else if (stored.getUserId() < userId && stored.getUserId() > previousUserId) {
                            previousUserId = stored.getUserId();
                        }
                    }
                    if (settings.getCurrentUser() != userId) previousUserId = settings.getCurrentUser();
                    settings.setCurrentUser(previousUserId);
                    UserRepository.getInstance(getActivity()).updateSettings(settings);

                    UserRepository.getInstance(getActivity()).deleteUser(user);

                    OnUserSubmittedChanges callBack = (OnUserSubmittedChanges) getActivity();
                    callBack.onUserDelete(previousUserId);
                });
            } else {
                VibratingToast toast = new VibratingToast(getActivity(),
                        getString(R.string.cannot_delete_user), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Hides the keyboard for the view that has focus before a dialog opens; with nothing focused
     * it does nothing.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }


}
