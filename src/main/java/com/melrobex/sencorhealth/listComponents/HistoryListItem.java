/*
 * Holds one weighing and the owner's sex, and turns them into the strings and colour resources
 * that the data-bound history row reads. Numbers go through one formatter, which shows at most one
 * decimal, appends a unit and renders -1 as a dash.
 */
package com.melrobex.sencorhealth.listComponents;

import com.melrobex.sencorhealth.model.Sex;
import com.melrobex.sencorhealth.utils.ConstantValues;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row of the history list: the texts of a weighing and the colour bands of its values, which
 * depend on sex and on the age at the weighing. The weight is shown in the units it is given in.
 */
public class HistoryListItem {
    private final Date mDate;
    private final double mWeight;
    private final double mBmi;
    private final double mBodyFat;
    private final double mVisceralFat;
    private final double mBodyWater;
    private final double mMuscleMass;
    private final double mBones;
    private final int mBmr;
    private final int mAmr;
    private final Sex mSex;
    private final int mAge;

    public HistoryListItem(Date date, double weight, double bmi, double bodyFat, double visceralFat,
                           double bodyWater, double muscleMass, double bones, int bmr, int amr,
                           Sex sex, Date dateOfBirth) {
        mDate = date;
        mWeight = weight;
        mBmi = bmi;
        mBodyFat = bodyFat;
        mVisceralFat = visceralFat;
        mBodyWater = bodyWater;
        mMuscleMass = muscleMass;
        mBones = bones;
        mBmr = bmr;
        mAmr = amr;
        mSex = sex;
        // Computed once from the birth date to the weighing date, so the colour bands always use
        // the age at that weighing.
        mAge = ConstantValues.getDiffYears(dateOfBirth, date);
    }

    // -1 marks a missing measurement, shown as "-"
    private static String format(double value, String unit) {
        // The number instance follows the default locale, so the decimal separator can be a comma;
        // the pattern has no grouping, so 1650 stays 1650.
        DecimalFormat dc = (DecimalFormat) NumberFormat.getNumberInstance();
        dc.applyPattern("#0.#");
        // 72.46 with " %" gives "72.5 %" and 70.0 with "" gives "70", while an exact -1 gives "-"
        // with no unit.
        return value == -1 ? "-" : dc.format(value) + unit;
    }

    public String getDate() {
        // Creates a new formatter on every call, using the default locale and time zone, with day,
        // month, year and a 24-hour clock.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(mDate);
    }

    public String getWeight() {
        return format(mWeight, "");
    }

    public String getBmi() {
        return format(mBmi, "");
    }

    public String getBodyFat() {
        return format(mBodyFat, " %");
    }

    public String getVisceralFat() {
        return format(mVisceralFat, " %");
    }

    public String getBodyWater() {
        return format(mBodyWater, " %");
    }

    public String getMuscleMass() {
        return format(mMuscleMass, " %");
    }

    public String getBones() {
        return format(mBones, " %");
    }

    public String getBmr() {
        // The int widens to double, so 1650 gives "1650 kcal" and -1 still gives "-".
        return format(mBmr, " kcal");
    }

    public String getAmr() {
        return format(mAmr, " kcal");
    }

    public int getBmiColor() {
        // Returns a colour resource id, which the binding resolves to the displayed colour.
        return ConstantValues.getColorOfBMI(mBmi);
    }

    public int getBodyFatColor() {
        return ConstantValues.getColorOfBodyFat(mBodyFat, mAge, mSex);
    }

    public int getVisceralFatColor() {
        return ConstantValues.getColorOfVisceralFat(mVisceralFat, mAge, mSex);
    }

    public int getBodyWaterColor() {
        return ConstantValues.getColorOfBodyWater(mBodyWater, mAge, mSex);
    }

    public int getMuscleMassColor() {
        return ConstantValues.getColorOfMuscleMass(mMuscleMass, mAge, mSex);
    }
}
