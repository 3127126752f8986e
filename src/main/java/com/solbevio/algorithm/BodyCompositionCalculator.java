/*
 * Holds one person's weight, gender, age, height and either impedance or segment values, and turns
 * them into body composition figures. Each getter passes these values, with base year 2017, to a
 * fresh CSStandardAlgorithm. Every setUserInfo overload first runs checkActivation, which reads
 * the activation flag and use count kept through UsageStore, counts a trial use and sets
 * authState. Most getters return 0 once authState is EXCEEDED, while getBW, getUsedCount and
 * getAuthStatus skip that check. Authorize sends a code through SdkClient, and ActivationCallback
 * later writes the result into authState and the stored flag.
 */
package com.solbevio.algorithm;

import android.content.Context;
import android.util.Log;

import com.solbevio.health.CSStandardAlgorithm;
import com.solbevio.net.SdkClient;
import com.solbevio.storage.UsageStore;

import java.util.Date;

/**
 * 注意公开方法必须在 配置数据成功后，即在调用setUserInfo方法后调用
 */

public class BodyCompositionCalculator {
	// 导轨间门限值
    // <= 24
    // (24 , 32]
    // (32 , 64]
    // (64 , 89]

    static final int INSIDE1 = 24;
    static final int INSIDE2 = 32;
    static final int INSIDE3 = 64;
    static final int INSIDE4 = 89;

    /**
     * Readings more than this many minutes apart are not smoothed, so smoothImpedance returns the
     * new impedance unchanged.
     */
    static final long TEST_DELTA = 30L;

    /**
     * Person values are copied in by every setUserInfo overload, so the getters always use the
     * most recent call.
     */
    private float weight;
    private byte gender;
    private int age;
    private float height;

    /**
     * Only the segment overload of setUserInfo sets waist and the five segment values. After the
     * other overloads they keep earlier values, or the float default 0, and only the segment-based
     * getters read them.
     */
    private float waist;
    private float segmentA;
    private float segmentB;
    private float segmentC;
    private float segmentD;
    private float segmentE;

    /**
     * Read by the whole-body getters. Depending on which overload ran last it is a smoothed
     * reading, a value passed in directly, or the mean of segments c and d.
     */
    private float impedance;

    /**
     * Passed as the last argument to every CSStandardAlgorithm call.
     */
    private int baseYear = 2017;
    private Context context=null;


    /**
     * Package-private so ActivationCallback can write it. It starts as TRIAL, so getters compute
     * values before any check runs, and each checkActivation overwrites it.
     */
    int authState = AuthState.TRIAL;

    /**
     * Returns without calling the listener when the stored flag already says activated. Otherwise
     * the code is upper-cased, so a null code throws NullPointerException, and sent through a new
     * SdkClient built from the stored context. The answer arrives later in ActivationCallback.
     */
    public void Authorize(String authCode, final ActivationListener listener) {
        if (UsageStore.getBoolean("IsActivate")) {
            return;
        }

        SdkClient client = new SdkClient(context);
        client.activateSdk(
                authCode.toUpperCase(),
                new ActivationCallback(this, listener)
        );
    }

    /*
    *   取得授权状态 true:获取了授权 false:未获取授权
        */
    public boolean getAuthStatus() {
      // Reads the stored flag rather than authState, so it reports false both during the trial and
      // once the trial is used up.
      return  UsageStore.getBoolean("IsActivate");
    }

    /**
     * Whole-body getters like this one return 0 in the EXCEEDED state. Otherwise they pass weight,
     * gender, height, age, impedance and base year to a new CSStandardAlgorithm, and TRIAL and
     * ACTIVATED give the same results.
     */
    public float getBFR() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }
        return new CSStandardAlgorithm()
                .getBFR(this.weight, this.gender, this.height, this.age, this.impedance, this.baseYear);
    }

    public float getBMR() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getBMR(this.weight, this.gender, this.height, this.age, this.impedance, this.baseYear);
    }

    /**
     * Computed locally, with no authState check. Gender 1 uses 0.7 × (weight − 80) and any other
     * gender uses 0.6 × (weight − 70). So weight 90 with gender 1 gives 7, and weight 60 with
     * gender 0 gives −6.
     */
    public float getBW() {
        float f;
        if (gender == 1) {
            f = 0.7F * (weight - 80.0F);
        } else {
            f = 0.6F * (weight - 70.0F);
        }
        return f;
    }

    public float getBodyAge() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getBodyAge(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getEE() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getEE(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getEXF() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getEXF(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getFC() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getFC(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getFM() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getFM(weight, gender, height, age, impedance, this.baseYear);
    }

    /**
     * Segment-based getters such as this one pass the five segment values and waist instead of
     * impedance. They therefore need the segment overload of setUserInfo to have run.
     */
    public float getHL() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getHL(weight, gender, height, age
                        , segmentA, segmentB, segmentC, segmentD, segmentE, this.waist, this.baseYear);
    }

    public float getInF() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }
        return new CSStandardAlgorithm()
                .getInF(this.weight, this.gender, this.height, this.age, this.impedance, this.baseYear);
    }

    public float getLABFR() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getLABFR(weight, gender, height, age
                        , segmentA, segmentB, segmentC, segmentD, segmentE, this.waist, this.baseYear);
    }

    public float getLASLM() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getLASLM(weight, gender, height, age
                        , segmentA, segmentB, segmentC, segmentD, segmentE, this.waist, this.baseYear);
    }

    public float getLBM() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getLBM(this.weight, this.gender, this.height, this.age, this.impedance, this.baseYear);
    }

    public float getLLBFR() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getLLBFR(weight, gender, height, age
                        , segmentA, segmentB, segmentC, segmentD, segmentE, this.waist, this.baseYear);
    }

    public float getLLSLM() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getLLSLM(weight, gender, height, age
                        , segmentA, segmentB, segmentC, segmentD, segmentE, this.waist, this.baseYear);
    }

    public float getMC() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getMC(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getMSW() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getMSW(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getOD() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getOD(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getPM() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getPM(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getRABFR() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getRABFR(weight, gender, height, age,
                        segmentA, segmentB, segmentC, segmentD, segmentE, this.waist, this.baseYear);
    }

    public float getRASLM() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getRASLM(weight, gender, height, age,
                        segmentA, segmentB, segmentC, segmentD, segmentE, this.waist, this.baseYear);
    }

    public float getRLBFR() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getRLBFR(weight, gender, height, age,
                        segmentA, segmentB, segmentC, segmentD, segmentE, this.waist, this.baseYear);
    }

    public float getRLSLM() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getRLSLM(weight, gender, height, age,
                        segmentA, segmentB, segmentC, segmentD, segmentE, this.waist, this.baseYear);
    }

    public float getSLM() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getSLM(this.weight, this.gender, this.height, this.age, this.impedance, this.baseYear);
    }

    /**
     * Returns 0 after the trial only because getSLM does. SLM 50 and weight 70 give about 71.4.
     * Weight 0 gives NaN or infinity.
     */
    public float getSLMPercent() {

        return getSLM() /weight *100f ;
    }

    public float getSMM() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getSMM(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getScore() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getScore(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getTF() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getTF(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getTFR() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getTFR(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getTRBFR() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getTRBFR(weight, gender, height, age
                        , segmentA, segmentB, segmentC, segmentD, segmentE, this.waist, this.baseYear);
    }

    public float getTRSLM() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getTRSLM(weight, gender, height, age
                        , segmentA, segmentB, segmentC, segmentD, segmentE, this.waist, this.baseYear);
    }

    /**
     * Reports the stored trial count. It stops growing once activation is stored or once the count
     * passes 5000.
     */
    public int getUsedCount() {
        return UsageStore.getInt("UseCount");
    }

    public float getVFR() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getVFR(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getWC() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getWC(weight, gender, height, age, impedance, this.baseYear);
    }

    public float getWL() {
        if (authState == AuthState.EXCEEDED) {
            return 0;
        }

        return new CSStandardAlgorithm()
                .getWL(weight, gender, height, age
                        , segmentA, segmentB, segmentC, segmentD, segmentE, this.waist, this.baseYear);
    }

    /**
     * Moves a new impedance toward the previous one by a share that depends on the size of the
     * jump. A zero on either side, an equal pair, or readings over TEST_DELTA minutes apart return
     * currentZ as it is.
     */
    private float smoothImpedance(long durationMinutes, float currentZ, float lastZ) {
        float z;
        if ((currentZ != 0) && (lastZ != 0)) {
            z = currentZ;
            if (currentZ == lastZ) {
                return currentZ;
            }

            // A negative duration (currentTime before lastTime) is not above the limit, so it is still smoothed.
            if (durationMinutes > TEST_DELTA) {
                return z;
            }

            // A jump of up to 24 moves a sixteenth of the way, so lastZ 500 with currentZ 510
            // gives 500.625.
            if (((currentZ - lastZ > 0) && (currentZ - lastZ <= INSIDE1))
                    || ((currentZ - lastZ < 0) && (currentZ - lastZ >= -INSIDE1))) {
                z = lastZ + (currentZ - lastZ) / 16;
            } else if ((((currentZ - lastZ) > INSIDE1) && ((currentZ - lastZ) <= INSIDE2))
                    || (((currentZ - lastZ) < -INSIDE1) && ((currentZ - lastZ) >= -INSIDE2))) {
                // A jump in (24, 32] moves a quarter of the way, so 500 to 530 gives 507.5.
                z = lastZ + (currentZ - lastZ) / 4;
            } else if ((((currentZ - lastZ) > INSIDE2) && (((currentZ - lastZ) <= INSIDE3)))
                    || (((currentZ - lastZ) < -INSIDE2) && (((currentZ - lastZ) >= -INSIDE3)))) {
                // A jump in (32, 64] moves half the way, so 500 to 550 gives 525.
                z = lastZ + (currentZ - lastZ) / 2;
            } else if ((((currentZ - lastZ) > INSIDE3) && (((currentZ - lastZ) <= INSIDE4)))
                    || (((currentZ - lastZ) < -INSIDE3) && (((currentZ - lastZ) >= -INSIDE4)))) {
                // A jump in (64, 89] moves three quarters of the way, so 500 to 580 gives 560. A
                // jump over 89 matches no band, and z keeps currentZ.
                z = (lastZ + currentZ * 3) / 4;
            }
            return z;
        }
        return currentZ;
    }

    /**
     * Reads '|'-separated entries of the form key:values and keeps only key "1" with exactly five
     * comma-separated floats. For example, "1:500,510,520,530,540" gives a=500 through e=540. If
     * several qualifying key "1" entries appear, the last one wins. Null, blank input or no
     * qualifying entry returns null, and a non-numeric value throws NumberFormatException.
     */
    private SegmentCoefficients parseSegmentCoefficients(String source) {
        if (source == null) {
            return null;
        }

        if (source.trim().length() == 0) {
            return null;
        }

        SegmentCoefficients result = null;
        String[] segmentInfos = source.trim().split("\\|");
        if (segmentInfos.length > 0) {
            for (int i = 0; i < segmentInfos.length; i++) {
                String segmentInfo = segmentInfos[i].trim();
                // Each entry is trimmed before splitting, so spaces around the entry are ignored.
                // The key before the colon must still be exactly "1", so "1 :" does not match.
                String[] values = segmentInfo.split("\\:");
                if (values.length > 1) {
                    String segKey = values[0];
                    if (segKey.equals("1")) { // segment
                        String valueInfo = values[1];
                        String[] coffValues = valueInfo.trim().split("\\,");
                        if (coffValues.length == 5) {
                            result = new SegmentCoefficients();
                            result.a = Float.parseFloat(coffValues[0]);
                            result.b = Float.parseFloat(coffValues[1]);
                            result.c = Float.parseFloat(coffValues[2]);
                            result.d = Float.parseFloat(coffValues[3]);
                            result.e = Float.parseFloat(coffValues[4]);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * currentTime is the current reading time and lastTime the last one. Each call uses one trial count. Returns
     * the smoothed impedance that the getters then use.
     */
    public float setUserInfo(float weight, byte gender, int age, float height, float currentZ, Date currentTime, float lastZ, Date lastTime) {
        this.weight = weight;
        this.height = height;
        this.gender = gender;
        this.age = age;

        // Runs after the person values are stored and before the impedance is set. It fixes the
        // authState that the getters check.
        checkActivation();

        // The millisecond difference is cut down to whole minutes, so 90 seconds counts as 1. A
        // null date throws NullPointerException.
        long dur = currentTime.getTime() - lastTime.getTime();
        dur = dur / 1000 / 60;
        this.impedance = this.smoothImpedance(dur, currentZ, lastZ);

        return this.impedance;
    }

    public void setUserInfo(float weight, byte gender, int age, float height, float impedance) {
        this.weight = weight;
        this.gender = gender;
        this.age = age;
        this.height = height;

        checkActivation();

        // Stored as given, with no smoothing.
        this.impedance = impedance;
    }

    public void setUserInfo(float weight, byte gender, int age, float height, float waist, String segmInfo) {
        this.weight = weight;
        this.gender = gender;
        this.age = age;
        this.height = height;

        // The trial use is counted before parsing. If parseSegmentCoefficients returns null for a
        // null, blank or unmatched string, the field reads below then throw NullPointerException.
        checkActivation();

        SegmentCoefficients sc = parseSegmentCoefficients(segmInfo);
        this.segmentA = sc.a;
        this.segmentB = sc.b;
        this.segmentC = sc.c;
        this.segmentD = sc.d;
        this.segmentE = sc.e;

        this.waist = waist;

        // Whole-body impedance is the mean of segments c and d, so 500 and 520 give 510.
        this.impedance = (sc.c + sc.d) / 2F;
    }


    public BodyCompositionCalculator(Context context) {
        // UsageStore is constructed from the application context and the instance is not kept. The
        // static UsageStore reads and writes in the other methods all run after this point.
        this.context = context;
        new UsageStore(context.getApplicationContext());
    }




    /**
     * A stored activation flag wins and leaves the count untouched. Otherwise a count above 5000
     * gives EXCEEDED without incrementing, and any lower count is incremented, stored, and gives
     * TRIAL. Starting from a stored 0 this allows 5001 trial calls: at 5000 the count becomes
     * 5001, and the next call is EXCEEDED.
     */
    private void checkActivation() {
        int count = UsageStore.getInt("UseCount");
        boolean active = UsageStore.getBoolean("IsActivate");

        Log.i("CsAlgoBuilderEx", "Count:" + count + " Activate:" + active);

        if (active) {
            Log.i("CsAlgoBuilderEx", "Activated!");
            authState = AuthState.ACTIVATED;
            return;
        }

        if (count > 5000) {
            authState = AuthState.EXCEEDED;
            Log.i("CsAlgoBuilderEx", "Exceed max limit!");
            return;
        }

        count += 1;
        UsageStore.putInt("UseCount", count);

        authState = AuthState.TRIAL;
        Log.i("CsAlgoBuilderEx", "Trial version!");
    }
}
