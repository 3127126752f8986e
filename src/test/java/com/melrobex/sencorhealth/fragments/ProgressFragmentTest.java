/*
 * Checks the progress page's line-chart cards under Robolectric. Each test seeds user 1 with
 * store, opens the page through the bottom navigation and waits until the weight chart holds data.
 * chart, header and points then read a card's chart, its header text and the y values of its first
 * data set. selectRange moves the date header's pager to choose the range, and the last test
 * removes pages while their loads are still pending. store and daysAgo also serve
 * HistoryFragmentTest.
 */
package com.melrobex.sencorhealth.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.melrobex.sencorhealth.AppRunner;
import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.graphics.PagerContainer;
import com.melrobex.sencorhealth.model.ActivityLevel;
import com.melrobex.sencorhealth.model.Sex;
import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.User;
import com.melrobex.sencorhealth.model.persistance.Weighing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ProgressFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startProcess();
    }

    /** Stores user 1, the settings and weighings of these kilograms and dates, off the main thread as Room asks. */
    static void store(boolean metric, double[] kilos, Date... dates) throws Exception {
        // The FutureTask runs the inserts on a new thread, and get() waits for it and rethrows any
        // insert failure in the test thread.
        FutureTask<Void> task = new FutureTask<>(() -> {
            AppRunner.dao().insertSettings(new Settings(0, 1, "00:11:22:33:44:55", metric));
            AppRunner.dao().insertUser(new User(0, 1, "Anna", new GregorianCalendar(1990, 4, 2).getTime(),
                    170, 60, Sex.FEMALE, ActivityLevel.MEDIUM_ACTIVITY, false));
            // kilos must hold at least as many values as there are dates, or the loop throws. The
            // i-dependent fat, BMR, AMR and BMI let each row be told apart.
            for (int i = 0; i < dates.length; i++) {
                AppRunner.dao().insertWeighing(new Weighing(1, kilos[i], 5, 25 + i, 55, 40, 3, 1500 + i, 2100 + i,
                        27.8 - i, dates[i]));
            }
            return null;
        });
        new Thread(task).start();
        task.get();
    }

    static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so daysAgo(40) is always a valid
        // earlier date.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }

    private static Activity openProgress() throws Exception {
        Activity main = AppRunner.openMain(1);
        main.findViewById(R.id.navigation_progress).performClick();
        // Waiting for data in the weight chart marks the first load as finished.
        AppRunner.waitFor(() -> chart(main, R.id.weightChart).getData() != null);
        return main;
    }

    private static LineChart chart(Activity main, int card) {
        return main.findViewById(card).findViewById(R.id.progress_line_chart);
    }

    private static String header(Activity main, int card) {
        return ((TextView) main.findViewById(card).findViewById(R.id.chartHeaderValue)).getText().toString();
    }

    private static List<Float> points(Activity main, int card) {
        List<Float> points = new ArrayList<>();
        // Only the first data set is read, in the chart's own entry order.
        for (Entry entry : chart(main, card).getData().getDataSets().get(0).getValues()) {
            points.add(entry.getY());
        }
        return points;
    }

    private static void selectRange(Activity main, int page) {
        // PagerContainer wraps the date header's ViewPager; in the tests below, page 0 is the
        // last-week range.
        ViewPager pager = ((PagerContainer) main.findViewById(R.id.date_header_progress)).getViewPager();
        pager.setCurrentItem(page);
    }

    @Test
    public void weightCardShowsTheMonthsChangeAndPoints() throws Exception {
        store(true, new double[]{79.6, 80.4, 78.9}, daysAgo(10), daysAgo(20), daysAgo(2));
        Activity main = openProgress();
        // Points run oldest first: 80.4 at 20 days, 79.6 at 10 and 78.9 at 2. The header is last
        // minus first, 78.9 - 80.4 = -1.5 kg.
        assertEquals("-1.5kg", header(main, R.id.weightChart));
        assertEquals(List.of(80.4f, 79.6f, 78.9f), points(main, R.id.weightChart));
    }

    @Test
    public void pointColoursUseTheAgeAtTheWeighing() throws Exception {
        store(true, new double[]{80.4}, daysAgo(2));
        Activity main = openProgress();
        // Body water is stored as 55 for every weighing. The single value's text colour must be
        // weight_orange for the user's age at the weighing date.
        assertEquals(List.of(main.getColor(R.color.weight_orange)),
                chart(main, R.id.bodyWaterChart).getData().getDataSets().get(0).getValueTextColors());
    }

    @Test
    public void weekPageShowsOnlyTheLastWeek() throws Exception {
        store(true, new double[]{80.4, 79.6, 78.9}, daysAgo(20), daysAgo(10), daysAgo(2));
        Activity main = openProgress();
        selectRange(main, 0);
        AppRunner.waitFor(() -> points(main, R.id.weightChart).size() == 1);
        assertEquals(List.of(78.9f), points(main, R.id.weightChart));
        // With a single point in range, the change is 78.9 - 78.9, shown as "+0kg".
        assertEquals("+0kg", header(main, R.id.weightChart));
    }

    @Test
    public void emptyRangeShowsNoData() throws Exception {
        store(true, new double[]{80.4, 79.6}, daysAgo(20), daysAgo(10));
        Activity main = openProgress();
        selectRange(main, 0);
        // With no weighing in the last week, the chart's data becomes null and its no-data text is
        // used.
        AppRunner.waitFor(() -> chart(main, R.id.weightChart).getData() == null);
        assertEquals(main.getString(R.string.progress_no_data), chart(main, R.id.weightChart).getNoDataText());
        assertEquals("", header(main, R.id.weightChart));
        // The empty range clears the other cards too, as the body fat chart shows.
        assertNull(chart(main, R.id.bodyFatChart).getData());
    }

    @Test
    public void questionMarkOpensTheTermsExplanation() throws Exception {
        store(true, new double[]{80.4}, daysAgo(2));
        Activity main = openProgress();
        main.findViewById(R.id.bodyFatChart).findViewById(R.id.question_mark).performClick();
        // Idling lets the page switch run before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FragmentState.VOCABULARY_ITEM.getPageNumber(),
                ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(main.getString(R.string.body_fat_description),
                ((TextView) main.findViewById(R.id.vocabularyItemDescriptionText)).getText().toString());
    }

    @Test
    public void pagesRemovedBeforeTheirDataArrivesDrawNothing() throws Exception {
        store(true, new double[]{80.4}, daysAgo(2));
        FragmentManager fragments = ((FragmentActivity) openProgress()).getSupportFragmentManager();
        for (Fragment page : fragments.getFragments()) {
            // Only ProgressFragment and HistoryFragment pages start a load. Each is told to load
            // user 1 and is removed at once, before its result can arrive.
            if (page instanceof ProgressFragment) {
                ((ProgressFragment) page).loadUser(1);
            } else if (page instanceof HistoryFragment) {
                ((HistoryFragment) page).loadUser(1);
            } else {
                continue;
            }
            fragments.beginTransaction().remove(page).commitNow();
        }
        // There is no assertion: the test passes unless handling the late results fails during
        // this half-second wall-clock wait.
        long settled = System.currentTimeMillis() + 500;
        AppRunner.waitFor(() -> System.currentTimeMillis() > settled);
    }
}
