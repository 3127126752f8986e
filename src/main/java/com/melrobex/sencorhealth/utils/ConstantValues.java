/*
 * Health-metric helpers built on five-entry breakpoint tables, chosen by sex and, except for BMI
 * and visceral fat, by age. The four ranges in each table drive both a colour band and a 0–100
 * scale position. The class also converts between metric and imperial units, computes BMI and an
 * ideal weight from height, and counts whole years between two dates. The table getters return the
 * shared static arrays themselves, so writing into a returned array changes it for every later
 * caller.
 */
package com.melrobex.sencorhealth.utils;

import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.model.Sex;

import java.util.Calendar;
import java.util.Date;

public class ConstantValues {
    private static final double KG_TO_LBS = 2.20462262;
    private static final double CM_TO_INCH = 0.393700787;

    /**
     * Each table lists five ascending bounds: index 0 starts the first range and index 4 ends the
     * last, which splits the scale into four ranges.
     */
    public static final int[] BMI_BREAKPOINTS = new int[]{0, 10, 25, 60, 80};
    public static final int[] MALE_BODY_VISCERAL_FAT_BREAKPOINTS = new int[]{0, 5, 25, 50, 100};
    public static final int[] FEMALE_BODY_VISCERAL_FAT_BREAKPOINTS = new int[]{0, 5, 35, 50, 100};

    public static final int[] MALE_BODY_FAT_BREAKPOINTS_OVER_THIRTY = new int[]{0, 15, 24, 29, 100};
    public static final int[] FEMALE_BODY_FAT_BREAKPOINTS_OVER_THIRTY = new int[]{0, 16, 30, 35, 100};

    public static final int[] MALE_BODY_FAT_BREAKPOINTS_UNDER_THIRTY = new int[]{0, 11, 20, 25, 100};
    public static final int[] FEMALE_BODY_FAT_BREAKPOINTS_UNDER_THIRTY = new int[]{0, 20, 25, 30, 100};

    public static final int[] MALE_BODY_WATER_BREAKPOINTS_OVER_THIRTY = new int[]{0, 49, 55, 58, 100};
    public static final int[] FEMALE_BODY_WATER_BREAKPOINTS_OVER_THIRTY = new int[]{0, 45, 52, 55, 100};

    public static final int[] MALE_BODY_WATER_BREAKPOINTS_UNDER_THIRTY = new int[]{0, 52, 58, 61, 100};
    public static final int[] FEMALE_BODY_WATER_BREAKPOINTS_UNDER_THIRTY = new int[]{0, 47, 55, 58, 100};

    public static final int[] MALE_MUSCLE_MASS_BREAKPOINTS_OVER_THIRTY = new int[]{0, 25, 50, 57, 100};
    public static final int[] FEMALE_MUSCLE_MASS_BREAKPOINTS_OVER_THIRTY = new int[]{0, 25, 50, 57, 100};

    public static final int[] MALE_MUSCLE_MASS_BREAKPOINTS_UNDER_THIRTY = new int[]{0, 25, 50, 57, 100};
    public static final int[] FEMALE_MUSCLE_MASS_BREAKPOINTS_UNDER_THIRTY = new int[]{0, 25, 50, 57, 100};


    /**
     * (height - 150) / 3 is integer division, so the result changes only every 3 cm. Example: 180
     * gives 30/3=10, 10*1.9=19, 52+19=71, and 181 also gives 71. Below 150 the division truncates
     * toward zero, so 140 gives -3, 52-5.7=46.3, returned as 46.
     */
    public static int calculateIdealWeight(int height) {
        return (int) (52 + ((height - 150) / 3) * 1.9);
    }

    /**
     * Only indexes 1 to 3 are compared, so the outer bounds never affect the colour. Example with
     * BMI_BREAKPOINTS: 22 is above 10 and at most 25, giving green, while anything above 60 is
     * red.
     */
    private static int getColorOfValue(double value, int[] breakpoints) {
        if (value <= breakpoints[1]) {
            return R.color.weight_blue;
        } else if (value <= breakpoints[2]) {
            return R.color.weight_green;
        } else if (value <= breakpoints[3]) {
            return R.color.weight_orange;
        } else {
            return R.color.weight_red;
        }
    }

    public static int getBodyFatPosition(double value, int age, Sex sex) {
        return getPosition(value, getBodyFatBreakPoints(age, sex));
    }

    public static int getVisceralFatPosition(double value, int age, Sex sex) {
        return getPosition(value, getBodyVisceralFatBreakpoints(sex));
    }

    public static int getBodyWaterPosition(double value, int age, Sex sex) {
        return getPosition(value, getBodyWaterBreakPoints(age, sex));
    }

    public static int getBodyMuscleMassPosition(double value, int age, Sex sex) {
        return getPosition(value, getMuscleMassBreakPoints(age, sex));
    }

    /**
     * Maps a value onto a 0–100 scale where each of the four ranges takes 25 points, interpolating
     * linearly inside the range that holds it. The range test uses the value truncated to int, but
     * interpolation uses the full value. Example with {0, 11, 20, 25, 100} and 22: it fails 11 and
     * 20 and fits 25, so width 5, offset 2, 2/5*25=10, result 25*2+10=60. Values past the last
     * bound return 100, and values below the first bound give a negative result, such as -5 for -1
     * against {0, 5, ...}.
     */
    public static int getPosition(double value, int[] breakpoints) {
        int x;
        for (x = 1; x < breakpoints.length; x++) {
            if ((int) value <= breakpoints[x]) {
                // each range between two breakpoints takes a quarter of the scale
                int itemWidthInPercent = 25;
                double realWidth = breakpoints[x] - breakpoints[x - 1];
                double gainedValueBetweenRangeBounds = value - breakpoints[x - 1];
                double valueInPercentage = gainedValueBetweenRangeBounds / realWidth;
                return (int) (itemWidthInPercent * (x - 1) + Math.round(valueInPercentage * itemWidthInPercent));
            }
        }
        return 100;
    }


    /**
     * Results are rounded to whole units but returned as double, so 70 kg becomes 154.32 and is
     * returned as 154.0.
     */
    public static double convertKgToLbs(double kg) {
        return Math.round(kg * KG_TO_LBS);
    }

    public static double convertLbsToKg(double lbs) {
        return Math.round(lbs / KG_TO_LBS);
    }

    public static double convertCmToInch(double cm) {
        return Math.round(cm * CM_TO_INCH);
    }

    public static double convertInchToCm(double inch) {
        return Math.round(inch / CM_TO_INCH);
    }

    public static int getColorOfBMI(double bmi) {
        return getColorOfValue(bmi, BMI_BREAKPOINTS);
    }

    public static int getColorOfBodyFat(double bodyFat, int age, Sex sex) {
        return getColorOfValue(bodyFat, getBodyFatBreakPoints(age, sex));
    }

    public static int getColorOfBodyWater(double bodyWater, int age, Sex sex) {
        return getColorOfValue(bodyWater, getBodyWaterBreakPoints(age, sex));
    }

    public static int getColorOfMuscleMass(double muscleMass, int age, Sex sex) {
        return getColorOfValue(muscleMass, getMuscleMassBreakPoints(age, sex));
    }

    public static int getColorOfVisceralFat(double visceralFat, int age, Sex sex) {
        return getColorOfValue(visceralFat, getBodyVisceralFatBreakpoints(sex));
    }


    /**
     * Depends only on sex, and any value other than MALE selects the female table.
     */
    public static int[] getBodyVisceralFatBreakpoints(Sex sex) {
        return sex.equals(Sex.MALE) ? MALE_BODY_VISCERAL_FAT_BREAKPOINTS : FEMALE_BODY_VISCERAL_FAT_BREAKPOINTS;
    }

    /**
     * An age of exactly 30 picks the UNDER_THIRTY table, and any sex other than MALE picks the
     * female tables.
     */
    public static int[] getMuscleMassBreakPoints(int age, Sex sex) {
        int[] breakpoints;
        if (sex.equals(Sex.MALE)) {
            breakpoints = age <= 30 ? MALE_MUSCLE_MASS_BREAKPOINTS_UNDER_THIRTY : MALE_MUSCLE_MASS_BREAKPOINTS_OVER_THIRTY;
        } else {
            breakpoints = age <= 30 ? FEMALE_MUSCLE_MASS_BREAKPOINTS_UNDER_THIRTY : FEMALE_MUSCLE_MASS_BREAKPOINTS_OVER_THIRTY;
        }
        return breakpoints;
    }

    public static int[] getBodyFatBreakPoints(int age, Sex sex) {
        int[] breakpoints;
        if (sex.equals(Sex.MALE)) {
            breakpoints = age <= 30 ? MALE_BODY_FAT_BREAKPOINTS_UNDER_THIRTY : MALE_BODY_FAT_BREAKPOINTS_OVER_THIRTY;
        } else {
            breakpoints = age <= 30 ? FEMALE_BODY_FAT_BREAKPOINTS_UNDER_THIRTY : FEMALE_BODY_FAT_BREAKPOINTS_OVER_THIRTY;
        }
        return breakpoints;
    }

    public static int[] getBodyWaterBreakPoints(int age, Sex sex) {
        int[] breakpoints;
        if (sex.equals(Sex.MALE)) {
            breakpoints = age <= 30 ? MALE_BODY_WATER_BREAKPOINTS_UNDER_THIRTY : MALE_BODY_WATER_BREAKPOINTS_OVER_THIRTY;
        } else {
            breakpoints = age <= 30 ? FEMALE_BODY_WATER_BREAKPOINTS_UNDER_THIRTY : FEMALE_BODY_WATER_BREAKPOINTS_OVER_THIRTY;
        }
        return breakpoints;
    }

    /**
     * Counts whole years from first to last in the default time zone, subtracting one when last's
     * month and day fall before first's. Example: first on June 15 and last on June 10 thirty
     * years later gives 30, reduced to 29 because day 15 is after day 10 in the same month.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH)
                || (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    /**
     * The metric branch expects kilograms and centimetres; the other expects pounds and inches
     * with the 703 factor. Example: 70 kg at 175 cm gives 70/1.75²=22.86, and 154 lb at 69 in
     * gives 154/4761*703≈22.74.
     */
    public static double calculateBMI(double weight, double height, boolean isMetric) {
        if (isMetric) {
            double meterHeight = height / 100;
            return weight / (meterHeight * meterHeight);
        } else {
            return weight / (height * height) * 703;
        }
    }
}
