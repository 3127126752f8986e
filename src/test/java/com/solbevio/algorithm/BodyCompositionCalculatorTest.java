/*
 * Exercises BodyCompositionCalculator directly. setUserInfo takes weight, sex, two further user
 * values and an impedance, or a segment string, and computes the values the getters then return.
 * The smoothed helper calls the overload that also takes a previous reading and its time, to check
 * when close readings are blended. Other tests cover the use counter kept in UsageStore and the
 * limit after which every result reads zero. The last test covers a refused Authorize call that
 * zeroes results until the next setUserInfo.
 */
package com.solbevio.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solbevio.storage.UsageStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BodyCompositionCalculatorTest {
    private static final byte MALE = 1;
    private BodyCompositionCalculator calc;

    @Before
    public void setUp() {
        calc = new BodyCompositionCalculator(RuntimeEnvironment.getApplication());
    }

    private float smoothed(float current, float last, long minutesBefore) {
        Date now = new Date();
        // The previous reading is stamped minutesBefore earlier; for example, 10 gives a reading
        // 600000 ms older.
        return calc.setUserInfo(70, MALE, 30, 175, current, now, last, new Date(now.getTime() - minutesBefore * 60000));
    }

    @Test
    public void userInfoGivesPlausibleBodyComposition() {
        // Results are checked against plausible ranges rather than exact numbers.
        calc.setUserInfo(70, MALE, 30, 175, 500);
        float fat = calc.getBFR();
        float bmr = calc.getBMR();
        assertTrue("fat " + fat, fat > 10 && fat < 25);
        assertTrue("bmr " + bmr, bmr > 1400 && bmr < 1900);
        assertTrue(calc.getTFR() > 50 && calc.getTFR() < 65);
        assertTrue(calc.getSMM() > 25 && calc.getSMM() < 40);
        // Fat mass and lean body mass split the 70 kg weight, so together they add back to it.
        assertEquals(70, calc.getFM() + calc.getLBM(), 0.01);
        assertTrue(calc.getSLM() < calc.getLBM() && calc.getSLM() > 45);
        // SLMPercent is SLM as a share of the 70 kg weight; for example, an SLM of 52.5 gives 75.
        assertEquals(calc.getSLM() / 70 * 100, calc.getSLMPercent(), 0.01);
        assertTrue(calc.getVFR() >= 1 && calc.getVFR() < 15);
        assertTrue(calc.getScore() > 60 && calc.getScore() <= 100);
        assertTrue(calc.getBodyAge() >= 18 && calc.getEE() > bmr);

        // A higher impedance must raise body fat and lower BMR.
        calc.setUserInfo(70, MALE, 30, 175, 600);
        assertTrue(calc.getBFR() > fat);
        assertTrue(calc.getBMR() < bmr);
    }

    @Test
    public void segmentInfoGivesSegmentValuesAndMeanLegImpedance() {
        calc.setUserInfo(70, MALE, 30, 175, 505);
        float fatAt505 = calc.getBFR();
        float slmAt505 = calc.getSLM();

        // The segment string must give the same BFR as plain impedance 505, which the test name
        // ties to a mean leg impedance. The five segment lean masses must also add up to the SLM
        // at 505.
        calc.setUserInfo(70, MALE, 30, 175, 85, "1:480,520,500,510,490");
        assertEquals(fatAt505, calc.getBFR(), 0.001);
        float sum = calc.getRASLM() + calc.getLASLM() + calc.getRLSLM() + calc.getLLSLM() + calc.getTRSLM();
        assertEquals(slmAt505, sum, 0.01);
        assertTrue(calc.getRASLM() > calc.getLASLM());
        assertTrue(calc.getRABFR() < calc.getLABFR());
        assertTrue(calc.getTRBFR() > 0 && calc.getRLBFR() > 0 && calc.getLLBFR() > 0);
        assertTrue(calc.getHL() > 80 && calc.getHL() < 120);
        // WL is the 85 passed here divided by HL.
        assertEquals(85 / calc.getHL(), calc.getWL(), 0.001);
    }

    @Test
    public void impedanceIsSmoothedOnlyForCloseReadings() {
        // Blending applies only within a time window and below some jump. A 60-minute gap, a rise
        // of 100 or a previous reading of 0 leave the new value unchanged, while a rise of 50
        // lands halfway at 525.
        assertEquals(501, smoothed(516, 500, 10), 0.001);
        assertEquals(516, smoothed(516, 500, 60), 0.001);
        assertEquals(507, smoothed(528, 500, 10), 0.001);
        assertEquals(525, smoothed(550, 500, 10), 0.001);
        assertEquals(560, smoothed(580, 500, 10), 0.001);
        assertEquals(600, smoothed(600, 500, 10), 0.001);
        assertEquals(468, smoothed(436, 500, 10), 0.001);
        assertEquals(516, smoothed(516, 0, 10), 0.001);
        calc.setUserInfo(70, MALE, 30, 175, 501);
        float fat = calc.getBFR();
        smoothed(516, 500, 10);
        // The smoothed 501 drives the body values, so they match a direct call with 501.
        assertEquals(fat, calc.getBFR(), 0.0001);
    }

    @Test
    public void eachUseCountsAndTheTrialEndsAfter5000() {
        int before = calc.getUsedCount();
        calc.setUserInfo(70, MALE, 30, 175, 500);
        smoothed(516, 500, 10);
        calc.setUserInfo(70, MALE, 30, 175, 85, "1:480,520,500,510,490");
        // Each of the three setUserInfo forms adds one use.
        assertEquals(before + 3, calc.getUsedCount());

        // Setting the stored count to 5000 puts the calculator at the limit.
        UsageStore.putInt("UseCount", 5000);
        calc.setUserInfo(70, MALE, 30, 175, 500);
        assertEquals(5001, calc.getUsedCount());
        assertTrue(calc.getBFR() > 0);

        calc.setUserInfo(70, MALE, 30, 175, 500);
        // Past the limit the count stops rising and every result reads 0, with the authorisation
        // status false.
        assertEquals(5001, calc.getUsedCount());
        assertEquals(0, calc.getBFR(), 0);
        assertEquals(0, calc.getBMR(), 0);
        assertEquals(0, calc.getSLMPercent(), 0);
        assertEquals(0, calc.getVFR(), 0);
        assertFalse(calc.getAuthStatus());
    }

    @Test
    public void authorizeIsRefusedAndBlocksUntilNextUserInfo() {
        calc.setUserInfo(70, MALE, 30, 175, 500);
        float fat = calc.getBFR();
        final String[] outcome = new String[1];
        // "abc" is refused, and the listener records which callback ran.
        calc.Authorize("abc", new ActivationListener() {
            public void onActivateSuccess() {
                outcome[0] = "success";
            }

            public void onActivateFailed() {
                outcome[0] = "failed";
            }

            public void onHttpError(int code, String info) {
                outcome[0] = "error";
            }
        });
        // Idling the main looper lets any callback posted there run before the outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed", outcome[0]);
        assertFalse(calc.getAuthStatus());
        assertEquals(0, calc.getBFR(), 0);
        assertEquals(0, calc.getBMR(), 0);

        // The next setUserInfo restores the earlier result, though the status stays false.
        calc.setUserInfo(70, MALE, 30, 175, 500);
        assertEquals(fat, calc.getBFR(), 0);
        assertFalse(calc.getAuthStatus());
    }
}
