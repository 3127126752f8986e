/*
 * Robolectric tests of FindingBtActivity, the scale-search screen. Each test starts a fresh
 * process with Bluetooth enabled and reaches the screen through the splash launch or through
 * MainActivity's settings entry. It then feeds scan results through the shadow BLE scanner. Each
 * test checks the shown text, the next screen and its extras, and the device address stored in
 * Settings. The one button, bt_btn, reads Skip before a find and Confirm after one.
 */
package com.melrobex.sencorhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.UserRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class FindingBtActivityTest {
    /**
     * The screen requests this permission with request code 1 when it is not already granted.
     */
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Before
    public void setUp() throws Exception {
        AppRunner.startProcess();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * T is inferred as FindingBtActivity, so if the splash starts another screen the call fails
     * with a ClassCastException.
     */
    private FindingBtActivity firstLaunch() throws Exception {
        return AppRunner.launch();
    }

    private static ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /**
     * Hands a result only to active scans whose filters are empty or match it, as the platform
     * would. Idling then runs the UI updates posted to the main thread.
     */
    private static void find(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        ScanResult result = new ScanResult(device, null, -50, 0);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner().getActiveScans()) {
            if (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result))) {
                scan.scanCallback().onScanResult(1, result);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(Activity activity) {
        activity.findViewById(R.id.bt_btn).performClick();
    }

    private static Settings settings() throws Exception {
        return AppRunner.value(AppRunner.dao().loadSettings());
    }

    /**
     * The screen finishes when it moves on, and the returned intent is null if it started nothing.
     */
    private static Intent waitForNext(Activity activity) throws Exception {
        AppRunner.waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Polls because the Settings write is asynchronous; the address is held in the field that
     * getDeviceUuid reads.
     */
    private static void storedDevice(String address) throws Exception {
        AppRunner.waitFor(() -> settings().getDeviceUuid().equals(address));
    }

    /**
     * Inserts a Settings row with id 0 that names currentUser and has an empty third argument,
     * then waits until the row can be read back.
     */
    private static void storeSettings(int currentUser) throws Exception {
        UserRepository.getInstance(RuntimeEnvironment.getApplication())
                .insertSettings(new Settings(0, currentUser, "", true));
        AppRunner.waitFor(() -> settings() != null);
    }

    /**
     * A Settings row must already exist. Only its current user is rewritten, and the method waits
     * for the update to land.
     */
    private static void storeUserAsCurrent(int user) throws Exception {
        Settings settings = settings();
        settings.setCurrentUser(user);
        UserRepository.getInstance(RuntimeEnvironment.getApplication()).updateSettings(settings);
        AppRunner.waitFor(() -> settings().getCurrentUser() == user);
    }

    @Test
    public void newUserFindsTheScaleAndGoesOnToProfileCreation() throws Exception {
        FindingBtActivity screen = firstLaunch();
        assertEquals("Searching for your scale… | Skip |", AppRunner.screenText(screen));
        // No permission was granted, so the screen requested it on creation.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(LOCATION, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // Robolectric records the request without answering it, so the grant is applied and the
        // result is delivered by hand.
        screen.onRequestPermissionsResult(1, new String[]{LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        find("Scale-1", "00:11:22:33:44:55");
        assertEquals("Scale-1 | Confirm |", AppRunner.screenText(screen));

        press(screen);
        Intent next = waitForNext(screen);
        assertEquals(CreateFirstUserActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes a missing extra fail, so a first-run start must say that
        // fromMain is false.
        assertFalse(next.getBooleanExtra("fromMain", true));
        storedDevice("00:11:22:33:44:55");
    }

    @Test
    public void theLastFindIsConfirmedAndAStoredUserLogsIn() throws Exception {
        storeSettings(3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        FindingBtActivity screen = firstLaunch();
        // The permission was granted beforehand, so no request is made.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        find("Scale-1", "00:11:22:33:44:55");
        find("Scale-2", "66:77:88:99:AA:BB");
        // A device with no name does not replace the shown find, so Scale-2, the last named
        // device, is the one confirmed and stored.
        find(null, "CC:CC:CC:CC:CC:CC");
        assertEquals("Scale-2 | Confirm |", AppRunner.screenText(screen));

        press(screen);
        Intent next = waitForNext(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // storeSettings made user 3 the current user, so confirming leads to that user's login.
        assertEquals(3, next.getIntExtra("userId", 0));
        storedDevice("66:77:88:99:AA:BB");
    }

    @Test
    public void skipAndBackBeforeAFindGoOnWithoutADevice() throws Exception {
        FindingBtActivity screen = firstLaunch();
        press(screen);
        assertEquals(CreateFirstUserActivity.class.getName(),
                waitForNext(screen).getComponent().getClassName());

        // The first skip created the Settings row that this rewrites, so the second launch in the
        // same process sees user 4 as current.
        storeUserAsCurrent(4);
        screen = firstLaunch();
        screen.onBackPressed();
        Intent next = waitForNext(screen);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("userId", 0));
        // Neither skipping nor going back stored an address.
        assertEquals("", settings().getDeviceUuid());
    }

    @Test
    public void openedFromTheSettingsItOnlyStoresAndCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        MainActivity main = GoogleFitTest.openMain(false);
        main.findViewById(R.id.settingsMyDevice).performClick();
        Intent fromMain = shadowOf(main).getNextStartedActivity();
        // Started from the settings, the screen receives fromMain as true, which changes what its
        // button and back do.
        assertTrue(fromMain.getBooleanExtra("fromMain", false));

        FindingBtActivity screen = AppRunner.open(fromMain);
        press(screen);
        // Skipping here closes the screen at once, without starting another screen.
        assertTrue(screen.isFinishing());
        screen = AppRunner.open(fromMain);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        screen = AppRunner.open(fromMain);
        find("Scale-2", "66:77:88:99:AA:BB");
        press(screen);
        AppRunner.waitFor(screen::isFinishing);
        storedDevice("66:77:88:99:AA:BB");
        // Drains every started intent. None of them may name a component, so no app screen follows
        // the confirmation.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void aRefusedPermissionLeavesScanningOff() throws Exception {
        FindingBtActivity screen = firstLaunch();
        screen.onRequestPermissionsResult(1, new String[]{LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Empty arrays are what an interrupted request delivers. Like a denial, this must not
        // start a scan.
        screen.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(scanner().getActiveScans().isEmpty());
    }

    @Test
    public void bluetoothOffIsTurnedOnAndNoAdapterIsReported() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        FindingBtActivity screen = firstLaunch();
        // With the adapter off, the screen starts the enable-Bluetooth request for a result.
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        // With Bluetooth reported as unsupported, a second launch shows a toast instead.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        firstLaunch();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
    }
}
