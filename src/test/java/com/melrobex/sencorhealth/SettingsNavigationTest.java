/*
 * Drives MainActivity under Robolectric for one stored user and checks the settings rows, the unit
 * switch, the explanation pages and how tabs, top-bar links and back move between pages. Each test
 * first stores the settings and user through UserRepository, then logs in through LoginActivity
 * and usually waits until the pager holds all nine pages. Helpers find views by searching the live
 * fragments for a page class, and every click or back idles the main looper so posted fragment
 * work is finished before the asserts run. The pager's current fragment serves as the shown page,
 * and the top bar's size tells whether the profile detail page is open.
 */
package com.melrobex.sencorhealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.melrobex.sencorhealth.fragments.HistoryFragment;
import com.melrobex.sencorhealth.fragments.ProfileDetailFragment;
import com.melrobex.sencorhealth.fragments.ProfileManagementFragment;
import com.melrobex.sencorhealth.fragments.ProgressFragment;
import com.melrobex.sencorhealth.fragments.SettingsFragment;
import com.melrobex.sencorhealth.fragments.UnitFragment;
import com.melrobex.sencorhealth.fragments.VocabularyFragment;
import com.melrobex.sencorhealth.fragments.VocabularyItemFragment;
import com.melrobex.sencorhealth.fragments.WeightFragment;
import com.melrobex.sencorhealth.listComponents.ViewPagerAdapter;
import com.melrobex.sencorhealth.model.ActivityLevel;
import com.melrobex.sencorhealth.model.Sex;
import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.User;
import com.melrobex.sencorhealth.model.persistance.UserRepository;
import com.melrobex.sencorhealth.model.persistance.Weighing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

/** Settings rows, units, explanations and navigation in MainActivity for a stored user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNavigationTest {

    /**
     * Set by logIn; every helper below reads views and fragments from this activity, so it must be
     * called before them.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of any repository or activity use.
        AppRunner.startProcess();
    }

    /** Stores user 1 and the settings. */
    private void storeUser(boolean metric) throws Exception {
        UserRepository repository = UserRepository.getInstance(RuntimeEnvironment.getApplication());
        repository.insertSettings(new Settings(0, 1, "00:11:22:33:44:55", metric));
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        repository.insertUser(new User(0, 1, "Anna", born.getTime(), 170, 60, Sex.FEMALE,
                ActivityLevel.MEDIUM_ACTIVITY, false));
        // The inserts are not known to be done when they return, so this polls until user 1 can be
        // read back before any screen is opened.
        AppRunner.waitFor(() -> AppRunner.value(repository.getUser(1)) != null);
    }

    /** Logs user 1 in as LoginActivity does. */
    private void logIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // Id 1 matches the user stored by storeUser, so login finds that record.
        intent.putExtra("userId", 1);
        LoginActivity login = AppRunner.open(intent);
        main = AppRunner.logIn(login);
    }

    private void openMain() throws Exception {
        // Most tests need every page, so this logs in and then waits for the delayed pages; tests
        // that check the time before those pages are added call logIn alone.
        logIn();
        load();
    }

    /** Waits out the delay after which MainActivity adds the other pages. */
    private void load() throws Exception {
        // Moves the main looper clock forward a full second so the delayed page adding runs, then
        // polls until the adapter reports all nine pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AppRunner.waitFor(() -> pager().getAdapter().getCount() == 9);
    }

    private ViewPager pager() {
        return main.findViewById(R.id.viewPager);
    }

    /** The fragment of the shown page. */
    private Fragment shown() {
        // Uses the adapter's item at the pager's current index, so it reflects whatever page
        // navigation last selected.
        return ((ViewPagerAdapter) pager().getAdapter()).getItem(pager().getCurrentItem());
    }

    private View view(Class<? extends Fragment> page, int id) {
        // Returns the view of the first live fragment of the given class, so with two fragments of
        // one class the earlier one wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        // Failing with the class name shows which page was expected but not attached.
        throw new AssertionError(page.getSimpleName());
    }

    private String text(Class<? extends Fragment> page, int id) {
        return ((TextView) view(page, id)).getText().toString();
    }

    private void click(View view) {
        // Idling afterwards lets fragment transactions and other posted work finish, so the next
        // assert sees the new page.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        click(main.findViewById(id));
    }

    private void back() {
        // Goes through the activity's own back handling, then idles so the popped page is shown.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean grown() {
        // The profile detail page grows the app bar: the management link and username are hidden
        // and the detail link takes the expanded height from the dimension resource.
        return main.findViewById(R.id.topNavbarProfileManagementLink).getVisibility() == View.GONE
                && main.findViewById(R.id.appbarUsername).getVisibility() == View.GONE
                && main.findViewById(R.id.topNavbarProfileDetailLink).getLayoutParams().height
                == (int) main.getResources().getDimension(R.dimen.expanded_appbar_height);
    }

    private boolean shrunk() {
        // The opposite of grown: both links visible again and the detail link back to wrap-content
        // height.
        return main.findViewById(R.id.topNavbarProfileManagementLink).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.appbarUsername).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.topNavbarProfileDetailLink).getLayoutParams().height
                == ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Test
    public void settingsRowsOpenTheirPages() throws Exception {
        storeUser(true);
        openMain();
        click(R.id.navigation_settings);
        // The settings tab shows the settings page once all pages are loaded.
        assertTrue(shown() instanceof SettingsFragment);

        // Each row pushes its page, and back returns to settings before the next row is tried.
        click(R.id.settingsProfileManagement);
        assertTrue(shown() instanceof ProfileManagementFragment);
        back();
        click(R.id.settingsSwitchMeasurement);
        assertTrue(shown() instanceof UnitFragment);
        back();
        click(R.id.settingsVocabulary);
        assertTrue(shown() instanceof VocabularyFragment);
        back();

        click(R.id.settingsFeedback);
        // Feedback opens the explanation page in its email layout: the email block is visible and
        // the regular text block is gone.
        assertEquals("Feedback", text(VocabularyItemFragment.class, R.id.headerBackText));
        assertEquals(View.VISIBLE, view(VocabularyItemFragment.class, R.id.vocab_item_email).getVisibility());
        assertEquals(View.GONE, view(VocabularyItemFragment.class, R.id.vocab_item_regular).getVisibility());
        click(view(VocabularyItemFragment.class, R.id.email_link));
        // The email link must start a SENDTO intent with a mailto URI.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        back();
        click(R.id.settingsVersion);
        // The version row uses the same explanation page but in the regular layout, so the email
        // block is hidden here.
        assertEquals("Version: Version 1.2.1", explained());
        assertEquals(View.GONE, view(VocabularyItemFragment.class, R.id.vocab_item_email).getVisibility());
        assertEquals(View.VISIBLE, view(VocabularyItemFragment.class, R.id.vocab_item_regular).getVisibility());
        back();
        assertTrue(shown() instanceof SettingsFragment);

        click(R.id.settingsMyDevice);
        // My device starts FindingBtActivity flagged as coming from main rather than swapping a
        // page.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(FindingBtActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("fromMain", false));
        FindingBtActivity finding = AppRunner.open(search);
        // Its button finishes that activity, and main is still on the settings page behind it.
        click(finding.findViewById(R.id.bt_btn));
        assertTrue(finding.isFinishing());
        assertTrue(shown() instanceof SettingsFragment);
    }

    @Test
    public void mailLinkWithoutAMailAppDoesNotCrash() throws Exception {
        storeUser(true);
        openMain();
        // With activity checking on, starting an intent that no app can resolve throws instead of
        // being recorded, as on a device without a mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.navigation_settings);
        click(R.id.settingsFeedback);
        // Clears intents started so far, so the null below can only mean the mail link started
        // nothing.
        shadowOf(main).clearNextStartedActivities();
        click(view(VocabularyItemFragment.class, R.id.email_link));
        assertNull(shadowOf(main).getNextStartedActivity());
        // The app must catch the failure and stay on the feedback page.
        assertTrue(shown() instanceof VocabularyItemFragment);
    }

    private String[] unitLabels() {
        // The three unit labels on the weight page, in the order big label, change and last
        // weighing, compared as one array.
        return new String[] {text(WeightFragment.class, R.id.unit_label_big),
                text(WeightFragment.class, R.id.change_unit), text(WeightFragment.class, R.id.last_weighing_unit)};
    }

    @Test
    public void confirmingImperialStoresItAndShowsPounds() throws Exception {
        storeUser(true);
        // Day 15 at noon keeps the stored weighing inside the current month and away from day
        // boundaries.
        Calendar mid = Calendar.getInstance();
        mid.set(Calendar.DAY_OF_MONTH, 15);
        mid.set(Calendar.HOUR_OF_DAY, 12);
        UserRepository.getInstance(RuntimeEnvironment.getApplication()).insertWeighing(
                new Weighing(1, 70, 8, 25, 55, 40, 3, 1500, 1800, 24.2, mid.getTime()));
        openMain();
        click(R.id.navigation_settings);
        click(R.id.settingsSwitchMeasurement);
        SwitchCompat metric = (SwitchCompat) view(UnitFragment.class, R.id.metric_switcher);
        SwitchCompat imperial = (SwitchCompat) view(UnitFragment.class, R.id.imperial_switcher);
        // A metric setting was stored, so the metric switch starts checked.
        assertTrue(metric.isChecked());
        assertFalse(imperial.isChecked());
        // Clicking imperial hands the choice over: imperial becomes checked and metric unchecked.
        click(imperial);
        assertTrue(imperial.isChecked());
        assertFalse(metric.isChecked());

        // Holds the app's background writes back, as a slow disk would: the pages must not reload
        // before the new unit is stored.
        CountDownLatch slowDisk = new CountDownLatch(1);
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time, so this blocking task holds every
        // background task queued after it until the latch is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slowDisk.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        click(view(UnitFragment.class, R.id.unit_confirm_btn));
        assertTrue(shown() instanceof SettingsFragment);
        // The labels already read lbs while the write is still held, so the pages take the unit
        // from memory rather than from storage.
        assertArrayEquals(new String[] {"lbs", "lbs", "lbs"}, unitLabels());
        // Keeps the disk held for 300 ms of wall time, so a reload that waited on the stored
        // setting would show up as kg here.
        long held = System.currentTimeMillis() + 300;
        AppRunner.waitFor(() -> System.currentTimeMillis() > held);
        slowDisk.countDown();
        // After release the setting must reach storage as non-metric.
        AppRunner.waitFor(() -> !AppRunner.value(AppRunner.dao().loadSettings()).isMetric());
        View weightCard = view(ProgressFragment.class, R.id.weightChart);
        LineChart weightChart = weightCard.findViewById(R.id.progress_line_chart);
        // The 70 kg weighing must come out as exactly 154 on the imperial chart; polling covers
        // the chart reloading in the background.
        AppRunner.waitFor(() -> weightChart.getData() != null
                && weightChart.getData().getDataSets().get(0).getValues().get(0).getY() == 154);
        // With a single weighing the change in the chart header is zero, shown as +0lbs.
        assertEquals("+0lbs", ((TextView) weightCard.findViewById(R.id.chartHeaderValue)).getText().toString());
        // The 154 must also appear as a cell in the screen's text.
        AppRunner.waitFor(() -> AppRunner.screenText(main).contains("| 154 |"));
    }

    private String explained() {
        // Combines header and description as "title: description" so one comparison checks both.
        assertTrue(shown() instanceof VocabularyItemFragment);
        return text(VocabularyItemFragment.class, R.id.headerBackText) + ": "
                + text(VocabularyItemFragment.class, R.id.vocabularyItemDescriptionText);
    }

    @Test
    public void explanationsListTheTermsAndTheHintsOpenThem() throws Exception {
        storeUser(true);
        openMain();
        click(R.id.navigation_settings);
        click(R.id.settingsVocabulary);
        ListView list = (ListView) view(VocabularyFragment.class, R.id.vocabularyList);
        String[] titles = {"Body fat", "Body water", "Muscle mass", "Bones", "BMR", "AMR"};
        int[] icons = {R.drawable.ic_fat, R.drawable.ic_water, R.drawable.ic_muscle, R.drawable.ic_bones,
                R.drawable.ic_bmr, R.drawable.ic_amr};
        // The explanations list holds six terms, checked in order against these titles and icon
        // resources.
        assertEquals(6, list.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.basic_list_item_title)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.basic_list_item_icon))
                    .getDrawable()).getCreatedFromResId());
        }
        // Position 2 is the third row, Muscle mass, so its explanation page must open.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        String muscle = "Muscle mass: " + main.getString(R.string.muscle_mass_description);
        assertEquals(muscle, explained());

        String fat = "Body fat: " + main.getString(R.string.body_fat_description);
        click(R.id.navigation_weighing);
        // Clicking the body fat card reveals its hint, whose text asks what body fat is; clicking
        // the hint opens the same explanation as the list would.
        click(view(WeightFragment.class, R.id.body_fat_item));
        TextView hint = (TextView) view(WeightFragment.class, R.id.body_fat_item).findViewById(R.id.hint);
        assertTrue(hint.isShown());
        assertEquals("What is Body fat?", hint.getText().toString());
        click(hint);
        assertEquals(fat, explained());

        click(R.id.navigation_progress);
        // The question mark on the progress page's body fat chart leads to that same explanation.
        click(view(ProgressFragment.class, R.id.bodyFatChart).findViewById(R.id.question_mark));
        assertEquals(fat, explained());
    }

    @Test
    public void tabsSwitchPagesAndBackWalksTheStack() throws Exception {
        storeUser(true);
        // Logs in without waiting for the delayed pages, to test tabs before they exist.
        logIn();
        BottomNavigationView navbar = main.findViewById(R.id.navbar);
        // Before the pages are added the progress tab is ignored: the weight page stays and the
        // weighing tab stays selected.
        click(R.id.navigation_progress);
        assertTrue(shown() instanceof WeightFragment);
        assertEquals(R.id.navigation_weighing, navbar.getSelectedItemId());
        // After loading, the same tab switches the page and the selected tab.
        load();
        click(R.id.navigation_progress);
        assertTrue(shown() instanceof ProgressFragment);
        assertEquals(R.id.navigation_progress, navbar.getSelectedItemId());
        click(R.id.navigation_history);
        assertTrue(shown() instanceof HistoryFragment);
        click(R.id.navigation_settings);
        assertTrue(shown() instanceof SettingsFragment);

        click(R.id.settingsVocabulary);
        ((ListView) view(VocabularyFragment.class, R.id.vocabularyList)).performItemClick(null, 0, 0);
        assertTrue(shown() instanceof VocabularyItemFragment);
        // Back first pops the explanation, then the explanations list, returning to settings.
        back();
        assertTrue(shown() instanceof VocabularyFragment);
        back();
        assertTrue(shown() instanceof SettingsFragment);

        click(R.id.navigation_weighing);
        assertTrue(shown() instanceof WeightFragment);
        click(R.id.topNavbarProfileDetailLink);
        assertTrue(shown() instanceof ProfileDetailFragment);
        // Opening profile detail grows the app bar, and going back shrinks it again.
        assertTrue(grown());
        back();
        assertTrue(shown() instanceof WeightFragment);
        assertTrue(shrunk());
        assertFalse(main.isFinishing());
        // With only the main page left, back finishes the activity.
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTabFromADetailPageLeavesOnlyTheNewMainPage() throws Exception {
        storeUser(true);
        openMain();
        click(R.id.topNavbarProfileDetailLink);
        // Picking a tab from the detail page shows the tab's page and shrinks the app bar.
        click(R.id.navigation_history);
        assertTrue(shown() instanceof HistoryFragment);
        assertTrue(shrunk());
        click(R.id.navigation_settings);
        click(R.id.settingsVocabulary);
        ((ListView) view(VocabularyFragment.class, R.id.vocabularyList)).performItemClick(null, 0, 0);
        // After detail pages were pushed from settings, another tab leaves only its own page, so
        // one back finishes the activity.
        click(R.id.navigation_progress);
        assertTrue(shown() instanceof ProgressFragment);
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void topBarLinksPushTheirPageOnce() throws Exception {
        storeUser(true);
        openMain();
        click(R.id.topNavbarProfileManagementLink);
        // A second click on a link whose page is already shown must not push it again, so one back
        // returns to the weight page.
        click(R.id.topNavbarProfileManagementLink);
        assertTrue(shown() instanceof ProfileManagementFragment);
        back();
        assertTrue(shown() instanceof WeightFragment);

        click(R.id.topNavbarProfileDetailLink);
        click(R.id.topNavbarProfileDetailLink);
        // The same for profile detail: two clicks, one back, and the bar is shrunk; a later click
        // still opens the page and grows the bar.
        back();
        assertTrue(shown() instanceof WeightFragment);
        assertTrue(shrunk());
        click(R.id.topNavbarProfileDetailLink);
        assertTrue(shown() instanceof ProfileDetailFragment);
        assertTrue(grown());
    }

    @Test
    public void linksAndHintsAreIgnoredUntilAllPagesAreAdded() throws Exception {
        storeUser(true);
        logIn();
        TextView hint = (TextView) view(WeightFragment.class, R.id.body_fat_item).findViewById(R.id.hint);
        // Waits until the hint has text, so the ignored taps below are not just taps on an empty
        // hint.
        AppRunner.waitFor(() -> hint.getText().length() > 0);
        click(R.id.topNavbarProfileManagementLink);
        click(R.id.topNavbarProfileDetailLink);
        click(hint);
        // Before all pages are added the links and the hint do nothing: the weight page stays and
        // the bar stays shrunk.
        assertTrue(shown() instanceof WeightFragment);
        assertTrue(shrunk());
        load();
        click(hint);
        // After loading, the same hint opens its explanation.
        assertTrue(shown() instanceof VocabularyItemFragment);
    }

    @Test
    public void unitsStartFromTheStoredSettingAndConfirmMetric() throws Exception {
        storeUser(false);
        openMain();
        // An imperial setting was stored, so the labels start in lbs.
        assertArrayEquals(new String[] {"lbs", "lbs", "lbs"}, unitLabels());
        click(R.id.navigation_settings);
        click(R.id.settingsSwitchMeasurement);
        SwitchCompat metric = (SwitchCompat) view(UnitFragment.class, R.id.metric_switcher);
        SwitchCompat imperial = (SwitchCompat) view(UnitFragment.class, R.id.imperial_switcher);
        assertFalse(metric.isChecked());
        assertTrue(imperial.isChecked());
        // Clicking either switch flips both, so one is always checked: metric clears imperial,
        // metric again brings imperial back, and imperial again picks metric.
        click(metric);
        assertFalse(imperial.isChecked());
        click(metric);
        assertTrue(imperial.isChecked());
        click(imperial);
        assertTrue(metric.isChecked());

        // Confirming returns to settings with kg labels, and the setting is then stored as metric.
        click(view(UnitFragment.class, R.id.unit_confirm_btn));
        assertTrue(shown() instanceof SettingsFragment);
        assertArrayEquals(new String[] {"kg", "kg", "kg"}, unitLabels());
        AppRunner.waitFor(() -> AppRunner.value(AppRunner.dao().loadSettings()).isMetric());
    }
}
