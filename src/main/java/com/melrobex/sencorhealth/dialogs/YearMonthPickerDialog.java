/*
 * Shows a dialog with a month picker and a year picker, only one of them visible at a time. The
 * constructor starts both at today's month and year and builds the dialog once. Each show call
 * toggles visibility and reuses that dialog, and the confirm button reads both pickers at the
 * moment it is pressed. setTypeFace stores a typeface and applies it to the pickers' text fields
 * at once, and show applies it to the buttons.
 */
package com.melrobex.sencorhealth.dialogs;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.melrobex.sencorhealth.R;

import java.util.Calendar;

/**
 * Picks a month or a year (see show). Confirm hands the year and the zero-based month to the
 * listener; the pickers keep the choice for the next opening.
 */
public class YearMonthPickerDialog {
    private static final int MIN_YEAR = 2000;

    public interface OnYearMonthSetListener {
        void onYearMonthSet(int year, int month);
    }

    private final AlertDialog mDialog;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mYearPicker;
    private Typeface mTypeface;

    public YearMonthPickerDialog(Activity activity, OnYearMonthSetListener listener, String[] months,
                                 String confirm, String cancel) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_year_month_picker, null);
        Calendar now = Calendar.getInstance();
        mMonthPicker = view.findViewById(R.id.year_month_picker_month);
        mMonthPicker.setMinValue(0);
        // The picker's values are indices into months, so months[0] must name the first month.
        mMonthPicker.setMaxValue(months.length - 1);
        mMonthPicker.setDisplayedValues(months);
        // Calendar.MONTH is zero-based, which matches the indices: March is 2 and shows months[2].
        mMonthPicker.setValue(now.get(Calendar.MONTH));
        mYearPicker = view.findViewById(R.id.year_month_picker_year);
        mYearPicker.setMinValue(MIN_YEAR);
        // Years run from 2000 to the current year, so no future year can be picked.
        mYearPicker.setMaxValue(now.get(Calendar.YEAR));
        mYearPicker.setValue(now.get(Calendar.YEAR));
        mDialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(confirm, (d, w) -> listener.onYearMonthSet(mYearPicker.getValue(), mMonthPicker.getValue()))
                .setNegativeButton(cancel, null)
                .create();
    }

    public void setTypeFace(Typeface typeface) {
        mTypeface = typeface;
        setTypeFace(mMonthPicker);
        setTypeFace(mYearPicker);
    }

    /**
     * Only direct EditText children get the typeface, and NumberPicker shows its value in such a
     * child.
     */
    private void setTypeFace(ViewGroup picker) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) {
                ((EditText) picker.getChildAt(i)).setTypeface(mTypeface);
            }
        }
    }

    // true shows the month picker, false the year picker
    public void show(boolean month) {
        mMonthPicker.setVisibility(month ? View.VISIBLE : View.GONE);
        mYearPicker.setVisibility(month ? View.GONE : View.VISIBLE);
        mDialog.show();
        // The buttons exist only after show, so their typeface is set here and not in setTypeFace.
        if (mTypeface != null) {
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(mTypeface);
            mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(mTypeface);
        }
    }
}
