/*
 * Drives the history page of the main activity under Robolectric against a real Room store. Each
 * test seeds user 1 and its weighings through ProgressFragmentTest.store, opens the page through
 * the bottom navigation, and reads the rendered rows back as text. The helpers form a pipeline:
 * store writes the data, openHistory waits for the first load to settle, and list and rows read
 * the RecyclerView. pick and swipeLeft drive the month dialogs and the swipe-to-delete gesture.
 * stored() reads the database directly, so deletion and undo are checked both on screen and in
 * storage.
 */
package com.melrobex.sencorhealth.fragments;

import static com.melrobex.sencorhealth.fragments.ProgressFragmentTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melrobex.sencorhealth.AppRunner;
import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.listComponents.HistoryListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The h2000dp qualifier gives a screen tall enough for every seeded row to be laid out, which
 * matters because rows() only reads children the RecyclerView has actually attached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HistoryFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startProcess();
    }

    /** A date in this month's history range: the 1st, some hours after the current time of day. */
    private static Date thisMonth(int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Adding up to three hours to the current time of day on the 1st can cross into the 2nd
        // but never leaves the month, so these dates stay inside the default current-month range.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    private static Activity openHistory() throws Exception {
        Activity main = AppRunner.openMain(1);
        main.findViewById(R.id.navigation_history).performClick();
        // The wait ends once the placeholder leaves INVISIBLE, which happens for both outcomes the
        // tests expect: VISIBLE for an empty month and GONE once rows exist.
        AppRunner.waitFor(() -> main.findViewById(R.id.placeholder_wrapper).getVisibility() != View.INVISIBLE);
        return main;
    }

    private static RecyclerView list(Activity main) {
        // historyList is a wrapper whose first child is the RecyclerView, and the cast relies on
        // that layout.
        return (RecyclerView) ((ViewGroup) main.findViewById(R.id.historyList)).getChildAt(0);
    }

    /** Each shown row's date, weight, BMI and body values. */
    private static List<String> rows(Activity main) {
        RecyclerView list = list(main);
        // Idling the main looper first lets pending adapter updates bind before the children are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            HistoryListAdapter.ViewHolder row = (HistoryListAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            // Fields are joined with single spaces, so a row reads as date, weight, BMI, fat %,
            // visceral %, water %, muscle %, bones %, BMR kcal and AMR kcal, the form the expected
            // strings spell out.
            rows.add(String.join(" ", row.binding.historyDate.getText(), row.binding.historyWeight.getText(),
                    row.binding.historyBmi.getText(), row.binding.historyBodyFat.getText(),
                    row.binding.historyVisceralFat.getText(), row.binding.historyBodyWater.getText(),
                    row.binding.historyMuscleMass.getText(), row.binding.historyBones.getText(),
                    row.binding.historyBmr.getText(), row.binding.historyAmr.getText()));
        }
        return rows;
    }

    private static String date(Date date) {
        // Minute precision gives the 16 characters that substring(0, 16) compares in the swipe
        // tests.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date);
    }

    @Test
    public void listsThisMonthsWeighingsNewestFirst() throws Exception {
        Date first = thisMonth(1), second = thisMonth(2), third = thisMonth(3);
        // store gives the i-th date fat 25+i, BMR 1500+i, AMR 2100+i and BMI 27.8-i. The unordered
        // dates first, third and second therefore produce the three rows below once sorted newest
        // first. The 90 kg weighing from 40 days back always falls in an earlier month and is left
        // out.
        store(true, new double[]{80.4, 79.6, 78.9, 90}, first, third, second, ProgressFragmentTest.daysAgo(40));
        Activity main = openHistory();
        assertEquals(List.of(
                date(third) + " 79.6 26.8 26 % 5 % 55 % 40 % 3 % 1501 kcal 2101 kcal",
                date(second) + " 78.9 25.8 27 % 5 % 55 % 40 % 3 % 1502 kcal 2102 kcal",
                date(first) + " 80.4 27.8 25 % 5 % 55 % 40 % 3 % 1500 kcal 2100 kcal"), rows(main));
        // GONE rather than INVISIBLE shows that the placeholder was hidden after data arrived.
        assertEquals(View.GONE, main.findViewById(R.id.placeholder_wrapper).getVisibility());
    }

    @Test
    public void imperialUnitsListPounds() throws Exception {
        Date date = thisMonth(1);
        // With imperial settings, 80.4 kg shows as 177, whole pounds, while BMI and body values
        // are unchanged.
        store(false, new double[]{80.4}, date);
        assertEquals(List.of(date(date) + " 177 27.8 25 % 5 % 55 % 40 % 3 % 1500 kcal 2100 kcal"),
                rows(openHistory()));
    }

    private static void pick(Activity main, int wrapper, int picker, int value) {
        main.findViewById(wrapper).performClick();
        // The dialog is the latest one Robolectric recorded, so pick assumes the wrapper click
        // opens exactly one dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(picker)).setValue(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the fragment's month change run before the caller
        // checks views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickerSwitchesTheMonthAndEmptyMonthShowsThePlaceholder() throws Exception {
        Calendar last = Calendar.getInstance();
        // Going back one month and then setting the 15th keeps the date valid whatever today is.
        // The year also changes when the current month is January, which is why both pickers are
        // set.
        last.add(Calendar.MONTH, -1);
        last.set(Calendar.DAY_OF_MONTH, 15);
        store(true, new double[]{80.4}, last.getTime());
        Activity main = openHistory();
        View placeholder = main.findViewById(R.id.placeholder_wrapper);
        // With only a last-month weighing, the default current-month view is empty and shows the
        // placeholder.
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        pick(main, R.id.year_label_wrapper, R.id.year_month_picker_year, last.get(Calendar.YEAR));
        // The month picker takes Calendar's zero-based month, and the same index selects the label
        // from R.array.months checked below.
        pick(main, R.id.month_label_wrapper, R.id.year_month_picker_month, last.get(Calendar.MONTH));
        AppRunner.waitFor(() -> placeholder.getVisibility() == View.GONE);
        assertEquals(List.of(date(last.getTime()) + " 80.4 27.8 25 % 5 % 55 % 40 % 3 % 1500 kcal 2100 kcal"), rows(main));
        assertEquals(main.getResources().getStringArray(R.array.months)[last.get(Calendar.MONTH)],
                ((TextView) main.findViewById(R.id.month_label)).getText().toString());
        assertEquals(String.valueOf(last.get(Calendar.YEAR)), ((TextView) main.findViewById(R.id.year_label)).getText().toString());
    }

    @Test
    public void monthRunsFromItsFirstAtMidnightToTheNextFirst() throws Exception {
        Calendar first = Calendar.getInstance();
        // Day 1 at 0:00:00 with milliseconds cleared is the exact start of the current month. last
        // is one millisecond earlier, so it belongs to the previous month.
        first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
        first.set(Calendar.MILLISECOND, 0);
        Date last = new Date(first.getTimeInMillis() - 1);
        store(true, new double[]{80.4, 79.6}, first.getTime(), last);
        Activity main = openHistory();
        // Only the midnight weighing shows for the current month, so the lower bound is inclusive.
        assertEquals(List.of(date(first.getTime()) + " 80.4 27.8 25 % 5 % 55 % 40 % 3 % 1500 kcal 2100 kcal"), rows(main));
        first.add(Calendar.MONTH, -1);
        pick(main, R.id.year_label_wrapper, R.id.year_month_picker_year, first.get(Calendar.YEAR));
        pick(main, R.id.month_label_wrapper, R.id.year_month_picker_month, first.get(Calendar.MONTH));
        // After switching back one month, the single row must be the weighing a millisecond before
        // midnight, so the previous month stops short of the next month's first instant.
        AppRunner.waitFor(() -> rows(main).size() == 1 && rows(main).get(0).startsWith(date(last)));
    }

    @Test
    public void weighButtonGoesToTheWeightPage() throws Exception {
        // An empty kilos array with no dates stores only the settings and the user.
        store(true, new double[0]);
        Activity main = openHistory();
        main.findViewById(R.id.weigh_btn).performClick();
        // The button must both move the pager to the weight page and check the matching navigation
        // item.
        assertEquals(FragmentState.WEIGHT.getPageNumber(), ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(((BottomNavigationView) main.findViewById(R.id.navbar)).getMenu()
                .findItem(R.id.navigation_weighing).isChecked());
    }

    private static int stored() throws Exception {
        // Counts the rows for user 1 straight from the DAO, independent of what the list shows.
        return AppRunner.value(AppRunner.dao().loadUserAndWeighings(1)).weighings.size();
    }

    private static void swipeLeft(RecyclerView list) {
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The gesture starts 5 px inside the right edge, at the vertical middle of the first row.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, list.getWidth() - 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, each travel a tenth of the list width. On a 1000 px list the
            // finger goes 895, 795 and so on down to -5.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                    list.getWidth() - 5 - i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, 0, y, 0));
        // Idling one simulated second lets the swipe and removal work finish before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipeLeftDeletesAndUndoStoresAgain() throws Exception {
        Date older = thisMonth(1), newer = thisMonth(2);
        store(true, new double[]{80.4, 79.6}, older, newer);
        Activity main = openHistory();
        // The top row is the newer weighing, so the swipe deletes that one.
        swipeLeft(list(main));
        // Waiting on the database count first keeps the row checks from racing the asynchronous
        // delete.
        AppRunner.waitFor(() -> stored() == 1);
        assertEquals(date(older), rows(main).get(0).substring(0, 16));
        assertEquals(1, rows(main).size());
        assertEquals(main.getString(R.string.weighing_deleted),
                ((TextView) main.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // The snackbar's action is the undo, which stores the deleted weighing again.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        AppRunner.waitFor(() -> stored() == 2);
        assertEquals(2, rows(main).size());
        // The restored weighing keeps its date, so it returns to the top of the list.
        assertEquals(date(newer), rows(main).get(0).substring(0, 16));
    }

    @Test
    public void undoInImperialUnitsStoresKilograms() throws Exception {
        Date date = thisMonth(1);
        store(false, new double[]{80.4}, date);
        Activity main = openHistory();
        swipeLeft(list(main));
        AppRunner.waitFor(() -> stored() == 0);
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        AppRunner.waitFor(() -> stored() == 1);
        // The restored row holds 80.4, so undo stores kilograms and not the 177 shown on screen.
        assertEquals(80.4, AppRunner.value(AppRunner.dao().loadUserAndWeighings(1)).weighings.get(0).getWeight(), 0);
        assertEquals(List.of(date(date) + " 177 27.8 25 % 5 % 55 % 40 % 3 % 1500 kcal 2100 kcal"), rows(main));
    }
}
