/*
 * Robolectric tests of the Google Fit switch in MainActivity's settings and of syncing weighings
 * with Fit. Each test starts a fresh process, stores Settings and user 1, and logs in through the
 * real login screen. Sign-in state is set directly on GoogleSignIn and cleared after every test.
 * Results are checked on the switch and on the user's stored isGoogleFitActive flag. They are also
 * checked on the import dialog, the stored weighings, or the Fit history read back through the
 * history client.
 */
package com.melrobex.sencorhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.melrobex.sencorhealth.ble.BleResult;
import com.melrobex.sencorhealth.googleFit.GoogleFitHandler;
import com.melrobex.sencorhealth.model.ActivityLevel;
import com.melrobex.sencorhealth.model.Sex;
import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.User;
import com.melrobex.sencorhealth.model.persistance.UserRepository;
import com.melrobex.sencorhealth.model.persistance.Weighing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startProcess();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void signOut() {
        // Clearing the signed-in account keeps a sign-in from carrying into the next test.
        GoogleSignIn.setSignedInAccount(null, null);
    }

    /** Stores user 1 and logs it in as LoginActivity does; waits until every page is there. */
    static MainActivity openMain(boolean fitActive) throws Exception {
        UserRepository repository = UserRepository.getInstance(RuntimeEnvironment.getApplication());
        // The Settings row makes user 1 current and carries a device address.
        repository.insertSettings(new Settings(0, 1, "00:11:22:33:44:55", true));
        // id and userId are both 1, so getUser(1) and loadUserAndWeighings(1) find this row;
        // fitActive sets the flag that the switch starts from.
        repository.insertUser(new User(1, 1, "Ann", new Date(0), 170, 60, Sex.FEMALE,
                ActivityLevel.MEDIUM_ACTIVITY, fitActive));
        // Waits because the insert is asynchronous.
        AppRunner.waitFor(() -> user() != null);
        return AppRunner.openMain(1);
    }

    private static User user() throws Exception {
        return AppRunner.value(AppRunner.dao().getUser(1));
    }

    private static List<Weighing> weighings() throws Exception {
        // Reads the weighings attached to user 1 through the relation query.
        return AppRunner.value(AppRunner.dao().loadUserAndWeighings(1)).weighings;
    }

    /**
     * Signs in with write access to the Fit weight type, which is enough for the switch to turn on
     * without a sign-in screen.
     */
    private static void signIn(String email) {
        GoogleSignIn.setSignedInAccount(email, FitnessOptions.builder()
                .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE).build());
    }

    private static SwitchCompat fitSwitch(MainActivity main) {
        return main.findViewById(R.id.google_fit_switcher);
    }

    private static void toggle(MainActivity main) {
        fitSwitch(main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The request codes of the sign-in screens started. */
    private static List<Integer> signInRequests(MainActivity main) {
        List<Integer> codes = new ArrayList<>();
        // Draining the queue makes each call report only the sign-in screens started since the
        // last call; toggling while signed out yields [2, 2].
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (GoogleSignInClient.ACTION_SIGN_IN.equals(started.intent.getAction())) {
                codes.add(started.requestCode);
            }
        }
        return codes;
    }

    private static AlertDialog importOffer() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Import your weighings from Google Fit?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * Only weight, body fat and date vary, so two calls with equal arguments build equal
     * weighings.
     */
    private static Weighing weighing(double weight, double bodyFat, Date date) {
        return new Weighing(1, weight, 4, bodyFat, 55, 40, 3, 1500, 1800, 22, date);
    }

    private static void weigh(MainActivity main, double weight, double bodyFat) throws Exception {
        // BleResult's no-argument constructor is not accessible, so reflection builds the scale
        // result that MainActivity receives.
        Constructor<BleResult> make = BleResult.class.getDeclaredConstructor();
        make.setAccessible(true);
        BleResult result = make.newInstance();
        result.setWeight(weight);
        result.setFat(bodyFat);
        main.onResultCompleted(result);
        // Waits for exactly one stored weighing, so callers must start with none.
        AppRunner.waitFor(() -> weighings().size() == 1);
    }

    private static List<DataSet> fitHistory(MainActivity main) {
        // Reads the Fit weight type and the app's own weighing type over all time. The data sets
        // come back in that order, weight first.
        return Fitness.getHistoryClient(main, GoogleSignIn.getLastSignedInAccount(main))
                .readData(new DataReadRequest.Builder().read(DataType.TYPE_WEIGHT)
                        .read(new DataType("com.melrobex.sencorhealth.weighing"))
                        .setTimeRange(0, Long.MAX_VALUE, TimeUnit.MILLISECONDS).build())
                .getResult().getDataSets();
    }

    @Test
    public void notSignedInTheSwitchStartsSignInAndStaysOff() throws Exception {
        MainActivity main = openMain(false);
        toggle(main);
        // Toggling while signed out starts two sign-in screens, both with request code 2, and
        // nothing turns on without a result.
        assertEquals(Arrays.asList(2, 2), signInRequests(main));
        assertFalse(fitSwitch(main).isChecked());
        assertFalse(user().isGoogleFitActive());
    }

    @Test
    public void signInTurnsFitOnAndImportsTheFitWeighingsNotStored() throws Exception {
        MainActivity main = openMain(false);
        Date stored = new Date(1600000000000L);
        Date fresh = new Date(1600100000000L);
        UserRepository.getInstance(main).insertWeighing(weighing(70, 20, stored));
        AppRunner.waitFor(() -> weighings().size() == 1);
        toggle(main);

        signIn("ann@example.com");
        // A second handler writes two weighings to Fit: one equal to the weighing the app already
        // stored at the stored date, and a new one at the fresh date.
        GoogleFitHandler elsewhere = new GoogleFitHandler(main, 1);
        elsewhere.insertWeighing(weighing(70, 20, stored));
        elsewhere.insertWeighing(weighing(68.5, 18.5, fresh));
        // A RESULT_OK for the sign-in request is what turns on both the switch and the stored
        // flag.
        shadowOf(main).receiveResult(new Intent(GoogleSignInClient.ACTION_SIGN_IN), Activity.RESULT_OK, null);
        assertTrue(fitSwitch(main).isChecked());
        AppRunner.waitFor(() -> user().isGoogleFitActive());

        importOffer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five seconds of looper time let any delayed Fit read and import run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        AppRunner.waitFor(() -> weighings().size() == 2);
        // Only the fresh weighing is added, after the stored one; the weighing that Fit shares
        // with the app is not imported twice.
        Weighing imported = weighings().get(1);
        assertEquals(fresh, imported.getDate());
        assertEquals(68.5, imported.getWeight(), 0.01);
        assertEquals(18.5, imported.getBodyFat(), 0.01);
    }

    @Test
    public void signInWithTheImportDeclinedStillWritesWeighingsToFit() throws Exception {
        MainActivity main = openMain(false);
        toggle(main);
        signIn("gus@example.com");
        shadowOf(main).receiveResult(new Intent(GoogleSignInClient.ACTION_SIGN_IN), Activity.RESULT_OK, null);
        // Declining the import still leaves Fit on, so the next weighing goes to the weight data
        // set.
        importOffer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.waitFor(() -> user().isGoogleFitActive());
        weigh(main, 64.8, 20);
        assertEquals(64.8f, fitHistory(main).get(0).getDataPoints().get(0).getValue(Field.FIELD_WEIGHT).asFloat(), 0.01f);
    }

    @Test
    public void signedInWithPermissionTheSwitchTurnsOnAtOnce() throws Exception {
        signIn("bob@example.com");
        MainActivity main = openMain(false);
        toggle(main);
        // With the write permission already granted, no sign-in screen starts and the import offer
        // appears straight away.
        assertTrue(signInRequests(main).isEmpty());
        assertTrue(fitSwitch(main).isChecked());
        AppRunner.waitFor(() -> user().isGoogleFitActive());
        importOffer();
    }

    @Test
    public void aNewWeighingOfAFitUserIsWrittenToFit() throws Exception {
        signIn("cy@example.com");
        MainActivity main = openMain(true);
        weigh(main, 72.4, 21.5);
        List<DataSet> fit = fitHistory(main);
        DataPoint weight = fit.get(0).getDataPoints().get(0);
        assertEquals(72.4f, weight.getValue(Field.FIELD_WEIGHT).asFloat(), 0.01f);
        DataPoint weighing = fit.get(1).getDataPoints().get(0);
        assertEquals(72.4f, weighing.getValue(Field.FIELD_WEIGHT).asFloat(), 0.01f);
        // The app's weighing type keeps body fat in its first field, and its timestamp equals the
        // stored weighing's date, so Fit and the app agree on when the weighing was taken.
        assertEquals(21.5f, weighing.getValue(weighing.getDataType().getFields().get(0)).asFloat(), 0.01f);
        assertEquals(weighings().get(0).getDate().getTime(), weighing.getTimestamp(TimeUnit.MILLISECONDS));
    }

    @Test
    public void aHandlerThatAskedForSignInSeesTheSignIn() throws Exception {
        MainActivity main = openMain(false);
        GoogleFitHandler handler = new GoogleFitHandler(main, 1);
        // hasPermissions reads the current sign-in on each call, so it sees a sign-in made after
        // the handler was built.
        assertFalse(handler.hasPermissions());
        signIn("hal@example.com");
        assertTrue(handler.hasPermissions());
    }

    @Test
    public void aFailedFitReadImportsNothing() throws Exception {
        MainActivity main = openMain(false);
        // While signed out the read fails, and even after five seconds of looper time nothing is
        // imported.
        new GoogleFitHandler(main, 1).readValues();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(weighings().isEmpty());
    }

    @Test
    public void switchingOffClearsTheFlag() throws Exception {
        signIn("dee@example.com");
        MainActivity main = openMain(true);
        assertTrue(fitSwitch(main).isChecked());
        // Turning the switch off needs no sign-in and clears the stored flag.
        toggle(main);
        assertFalse(fitSwitch(main).isChecked());
        AppRunner.waitFor(() -> !user().isGoogleFitActive());
    }

    @Test
    public void aCancelledSignInLeavesFitOff() throws Exception {
        MainActivity main = openMain(false);
        toggle(main);
        // A cancelled sign-in leaves the switch off and offers no import.
        shadowOf(main).receiveResult(new Intent(GoogleSignInClient.ACTION_SIGN_IN), Activity.RESULT_CANCELED, null);
        assertFalse(fitSwitch(main).isChecked());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void signedInWithoutTheFitPermissionOnlyThePermissionIsAsked() throws Exception {
        // An account without Fit options starts one sign-in request with code 2, instead of the
        // two seen when signed out.
        GoogleSignIn.setSignedInAccount("eve@example.com", null);
        MainActivity main = openMain(false);
        toggle(main);
        assertEquals(Arrays.asList(2), signInRequests(main));
        assertFalse(fitSwitch(main).isChecked());
    }

    @Test
    public void aWeighingOfAUserWithFitOffStaysOffFit() throws Exception {
        signIn("fay@example.com");
        MainActivity main = openMain(false);
        weigh(main, 72.4, 21.5);
        // Both Fit data sets stay empty although the account could write, because the user's flag
        // is off.
        assertTrue(fitHistory(main).get(0).getDataPoints().isEmpty());
        assertTrue(fitHistory(main).get(1).getDataPoints().isEmpty());
    }
}
