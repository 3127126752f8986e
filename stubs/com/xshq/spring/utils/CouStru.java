// Stand-in for com.xshq.spring.utils.CouStru, which no registry serves: body composition from impedance (ohm), weight (kg),
// height (cm), age and sex (1 male, any other value female). These are the one set of impedance formulas that every
// calculator stand-in (CSStandardAlgorithm, BodyDataCalc, CSBiasAPI) calls. Percentages are of body weight.
package com.xshq.spring.utils;

public class CouStru {
    private static final float[] ACTIVITY_FACTORS = {1.2f, 1.375f, 1.55f, 1.725f, 1.9f};

    /** Fat-free mass in kg, BIA equations of Sun et al. (2003). */
    public static float fatFreeMass(float imp, float kg, float height, int sex) {
        float index = height * height / imp;
        return sex == 1 ? -10.68f + 0.65f * index + 0.26f * kg + 0.02f * imp
                : -9.53f + 0.69f * index + 0.17f * kg + 0.02f * imp;
    }

    /** Mid-range healthy body fat percentage. */
    public static float idealFat(int sex) {
        return sex == 1 ? 15f : 23f;
    }

    public static float CountGetFat(float imp, float kg, float height, int age, int sex) {
        return (kg - fatFreeMass(imp, kg, height, sex)) / kg * 100f;
    }

    /** Total body water taken as 73.2 % of fat-free mass. */
    public static float CountGetMoisture(float imp, float kg, float height, int age, int sex) {
        return 73.2f * fatFreeMass(imp, kg, height, sex) / kg;
    }

    /** Bone mineral taken as 5.6 % of fat-free mass. */
    public static float CountGetBoneMass(float imp, float kg, float height, int age, int sex) {
        return 5.6f * fatFreeMass(imp, kg, height, sex) / kg;
    }

    /** Soft lean mass: fat-free mass less bone. */
    public static float CountGetMuscle(float imp, float kg, float height, int age, int sex) {
        return 94.4f * fatFreeMass(imp, kg, height, sex) / kg;
    }

    /** Skeletal muscle, BIA equation of Janssen et al. (2000). */
    public static float CountGetSkeletalMuscle(float imp, float kg, float height, int age, int sex) {
        float smm = 0.401f * height * height / imp + (sex == 1 ? 3.825f : 0f) - 0.071f * age + 5.102f;
        return smm / kg * 100f;
    }

    /** What remains of fat-free mass after water and bone. */
    public static float CountGetProtein(float imp, float kg, float height, int age, int sex) {
        return 21.2f * fatFreeMass(imp, kg, height, sex) / kg;
    }

    /** Katch-McArdle, kcal a day. */
    public static float CountGetBMR(float imp, float kg, float height, int age, int sex) {
        return 370f + 21.6f * fatFreeMass(imp, kg, height, sex);
    }

    /** BMR times the Harris-Benedict activity factor of level 1 (sedentary) to 5. */
    public static float CountGetAMR(float imp, float kg, float height, int age, int sex, int activity) {
        int level = Math.max(1, Math.min(5, activity));
        return CountGetBMR(imp, kg, height, age, sex) * ACTIVITY_FACTORS[level - 1];
    }

    /** Subcutaneous fat taken as 90 % of body fat. */
    public static float CountGetSubFat(float imp, float kg, float height, int age, int sex) {
        return 0.9f * CountGetFat(imp, kg, height, age, sex);
    }

    /** Rating 1-59 (above 9 is high), rising with body fat and age. */
    public static float CountGetVisceralFat(float imp, float kg, float height, int age, int sex) {
        float fat = CountGetFat(imp, kg, height, age, sex);
        return Math.max(1f, sex == 1 ? 0.45f * fat + 0.08f * age - 3f : 0.3f * fat + 0.08f * age - 5f);
    }

    /** Age plus half the points of body fat above the ideal. */
    public static float CountGetBodyAge(float imp, float kg, float height, int age, int sex) {
        return Math.max(18f, age + (CountGetFat(imp, kg, height, age, sex) - idealFat(sex)) / 2f);
    }

    /** 100 less the distances of body fat from the ideal and of BMI from 22. */
    public static float CountGetBodyScore(float imp, float kg, float height, int age, int sex) {
        float bmi = kg / (height * height / 10000f);
        float off = 1.5f * Math.abs(CountGetFat(imp, kg, height, age, sex) - idealFat(sex)) + 2f * Math.abs(bmi - 22f);
        return Math.max(0f, 100f - off);
    }

    /** 1-9: fat class (low, normal, high) times 3 plus muscle class (low, normal, high) plus 1. */
    public static float CountGetBodyType(float imp, float kg, float height, int age, int sex) {
        float fat = CountGetFat(imp, kg, height, age, sex) - idealFat(sex);
        float muscle = CountGetSkeletalMuscle(imp, kg, height, age, sex) - (sex == 1 ? 44f : 34f);
        int fatClass = fat < -5 ? 0 : fat <= 5 ? 1 : 2;
        int muscleClass = muscle < -4 ? 0 : muscle <= 4 ? 1 : 2;
        return fatClass * 3 + muscleClass + 1;
    }
}
