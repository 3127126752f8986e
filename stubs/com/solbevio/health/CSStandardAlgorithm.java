// Stand-in for com.solbevio.health.CSStandardAlgorithm, which no registry serves: body composition for weight (kg), gender
// (1 male), height (cm), age and impedance (ohm) through CouStru's formulas. The segmental getters take the impedances of
// the paths through the right arm, left arm, right leg, left leg and trunk (a-e) and the waist (cm); whole-body impedance
// is the mean of the leg paths. baseYear is not used.
package com.solbevio.health;

import com.xshq.spring.utils.CouStru;

public class CSStandardAlgorithm {
    /** Shares of soft lean mass in the five segments. */
    private static final float[] SEGMENT_SHARES = {0.055f, 0.055f, 0.185f, 0.185f, 0.52f};
    /** Extracellular share of body water. */
    private static final float ECW_SHARE = 0.38f;

    public float getBFR(float w, byte g, float h, int age, float z, int baseYear) {
        return CouStru.CountGetFat(z, w, h, age, g);
    }

    public float getBMR(float w, byte g, float h, int age, float z, int baseYear) {
        return CouStru.CountGetBMR(z, w, h, age, g);
    }

    public float getBodyAge(float w, byte g, float h, int age, float z, int baseYear) {
        return CouStru.CountGetBodyAge(z, w, h, age, g);
    }

    /** Daily energy expenditure at the sedentary level. */
    public float getEE(float w, byte g, float h, int age, float z, int baseYear) {
        return CouStru.CountGetAMR(z, w, h, age, g, 1);
    }

    public float getTF(float w, byte g, float h, int age, float z, int baseYear) {
        return w * getTFR(w, g, h, age, z, baseYear) / 100f;
    }

    public float getTFR(float w, byte g, float h, int age, float z, int baseYear) {
        return CouStru.CountGetMoisture(z, w, h, age, g);
    }

    public float getEXF(float w, byte g, float h, int age, float z, int baseYear) {
        return ECW_SHARE * getTF(w, g, h, age, z, baseYear);
    }

    public float getInF(float w, byte g, float h, int age, float z, int baseYear) {
        return getTF(w, g, h, age, z, baseYear) - getEXF(w, g, h, age, z, baseYear);
    }

    public float getFM(float w, byte g, float h, int age, float z, int baseYear) {
        return w * getBFR(w, g, h, age, z, baseYear) / 100f;
    }

    /** Fat to gain (positive) or lose to reach the ideal body fat. */
    public float getFC(float w, byte g, float h, int age, float z, int baseYear) {
        return w * (CouStru.idealFat(g) - getBFR(w, g, h, age, z, baseYear)) / 100f;
    }

    public float getLBM(float w, byte g, float h, int age, float z, int baseYear) {
        return w - getFM(w, g, h, age, z, baseYear);
    }

    public float getMSW(float w, byte g, float h, int age, float z, int baseYear) {
        return w * CouStru.CountGetBoneMass(z, w, h, age, g) / 100f;
    }

    public float getSLM(float w, byte g, float h, int age, float z, int baseYear) {
        return getLBM(w, g, h, age, z, baseYear) - getMSW(w, g, h, age, z, baseYear);
    }

    public float getSMM(float w, byte g, float h, int age, float z, int baseYear) {
        return w * CouStru.CountGetSkeletalMuscle(z, w, h, age, g) / 100f;
    }

    public float getPM(float w, byte g, float h, int age, float z, int baseYear) {
        return w * CouStru.CountGetProtein(z, w, h, age, g) / 100f;
    }

    /** Lean mass to gain (positive) or lose to match the standard weight at the ideal body fat. */
    public float getMC(float w, byte g, float h, int age, float z, int baseYear) {
        return standardWeight(h) * (1f - CouStru.idealFat(g) / 100f) - getLBM(w, g, h, age, z, baseYear);
    }

    /** Weight to gain (positive) or lose to reach the standard weight. */
    public float getWC(float w, byte g, float h, int age, float z, int baseYear) {
        return standardWeight(h) - w;
    }

    /** Obesity degree: percent above the standard weight. */
    public float getOD(float w, byte g, float h, int age, float z, int baseYear) {
        return (w - standardWeight(h)) / standardWeight(h) * 100f;
    }

    public float getScore(float w, byte g, float h, int age, float z, int baseYear) {
        return CouStru.CountGetBodyScore(z, w, h, age, g);
    }

    public float getVFR(float w, byte g, float h, int age, float z, int baseYear) {
        return CouStru.CountGetVisceralFat(z, w, h, age, g);
    }

    public float getRASLM(float w, byte g, float h, int age, float a, float b, float c, float d, float e, float waist, int baseYear) {
        return segmentLean(0, w, g, h, age, new float[]{a, b, c, d, e});
    }

    public float getLASLM(float w, byte g, float h, int age, float a, float b, float c, float d, float e, float waist, int baseYear) {
        return segmentLean(1, w, g, h, age, new float[]{a, b, c, d, e});
    }

    public float getRLSLM(float w, byte g, float h, int age, float a, float b, float c, float d, float e, float waist, int baseYear) {
        return segmentLean(2, w, g, h, age, new float[]{a, b, c, d, e});
    }

    public float getLLSLM(float w, byte g, float h, int age, float a, float b, float c, float d, float e, float waist, int baseYear) {
        return segmentLean(3, w, g, h, age, new float[]{a, b, c, d, e});
    }

    public float getTRSLM(float w, byte g, float h, int age, float a, float b, float c, float d, float e, float waist, int baseYear) {
        return segmentLean(4, w, g, h, age, new float[]{a, b, c, d, e});
    }

    public float getRABFR(float w, byte g, float h, int age, float a, float b, float c, float d, float e, float waist, int baseYear) {
        return segmentFat(a, w, g, h, age, c, d);
    }

    public float getLABFR(float w, byte g, float h, int age, float a, float b, float c, float d, float e, float waist, int baseYear) {
        return segmentFat(b, w, g, h, age, c, d);
    }

    public float getRLBFR(float w, byte g, float h, int age, float a, float b, float c, float d, float e, float waist, int baseYear) {
        return segmentFat(c, w, g, h, age, c, d);
    }

    public float getLLBFR(float w, byte g, float h, int age, float a, float b, float c, float d, float e, float waist, int baseYear) {
        return segmentFat(d, w, g, h, age, c, d);
    }

    public float getTRBFR(float w, byte g, float h, int age, float a, float b, float c, float d, float e, float waist, int baseYear) {
        return segmentFat(e, w, g, h, age, c, d);
    }

    /** Hip line in cm, from the body adiposity index of Bergman et al. (2011) taken as the body fat. */
    public float getHL(float w, byte g, float h, int age, float a, float b, float c, float d, float e, float waist, int baseYear) {
        return (getBFR(w, g, h, age, (c + d) / 2f, baseYear) + 18f) * (float) Math.pow(h / 100f, 1.5);
    }

    /** Waist-to-hip ratio. */
    public float getWL(float w, byte g, float h, int age, float a, float b, float c, float d, float e, float waist, int baseYear) {
        return waist / getHL(w, g, h, age, a, b, c, d, e, waist, baseYear);
    }

    private static float standardWeight(float h) {
        return 22f * h * h / 10000f;
    }

    /** Soft lean mass shared out by segment share over segment impedance. */
    private float segmentLean(int i, float w, byte g, float h, int age, float[] z) {
        float sum = 0;
        for (int j = 0; j < z.length; j++) {
            sum += SEGMENT_SHARES[j] / z[j];
        }
        return getSLM(w, g, h, age, (z[2] + z[3]) / 2f, 0) * SEGMENT_SHARES[i] / z[i] / sum;
    }

    /** Body fat scaled by the segment's impedance against the whole body's. */
    private float segmentFat(float segment, float w, byte g, float h, int age, float c, float d) {
        float z = (c + d) / 2f;
        return getBFR(w, g, h, age, z, 0) * segment / z;
    }
}
