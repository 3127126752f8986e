/*
 * Plays a Bluetooth scale through Robolectric's LE scanner and GATT shadows while a logged-in user
 * weighs, checking the live screen, the stored weighing and the toasts. Each test resets the scale
 * library's singleton, advertises one scale and stores a user with one earlier weighing, then
 * waits until MainActivity opens a GATT link to that scale. connect answers one link with a
 * service and a notifying characteristic and reports it connected, then send pushes hex frames
 * through the notification callback. Results are checked on the weight page's labels and cards and
 * in the database, where weighings are read back sorted by date.
 */
package com.melrobex.sencorhealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrobex.sencorhealth.model.ActivityLevel;
import com.melrobex.sencorhealth.model.Sex;
import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.User;
import com.melrobex.sencorhealth.model.persistance.UserRepository;
import com.melrobex.sencorhealth.model.persistance.Weighing;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import drarebex.blelib.device.scale.ScaleManager;
import solbevio.bias.v331.CSBiasAPI;

/** Weighs as a logged-in user while Robolectric's BLE shadows play the scale. */
@RunWith(RobolectricTestRunner.class)
public class WeighingTest {
    /**
     * The scale's address; it is stored in the settings so the app links to this device.
     */
    private static final String SCALE = "AA:BB:CC:DD:EE:01";
    private Application app;
    private BluetoothDevice device;
    private MainActivity main;
    private BluetoothGatt gatt;
    /**
     * The characteristic the scale notifies on; send sets each frame on it before calling the
     * callback.
     */
    private BluetoothGattCharacteristic notify;

    @Before
    public void setUp() throws Exception {
        AppRunner.startProcess();
        // Clears the static instance of ScaleManager so a manager made by an earlier test does not
        // carry into this one; one test checks that it stays null.
        Field scaleManager = ScaleManager.class.getDeclaredField("instance");
        scaleManager.setAccessible(true);
        scaleManager.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Location permission is granted so the app can scan for the scale.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        device = advertise(SCALE, "Scale");
    }

    private static UUID uuid(String id) {
        // Expands a 16-bit id onto the Bluetooth base UUID, so "2902" becomes
        // 00002902-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    private static byte[] hex(String bytes) {
        // Expects single spaces between hex bytes; "FF" casts to the byte -1, and an empty string
        // fails in parseInt.
        String[] parts = bytes.split(" ");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }

    private BluetoothDevice advertise(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice scale = adapter.getRemoteDevice(address);
        shadowOf(scale).setName(name);
        // A scan result with signal -50 and no scan record, so the scanner reports this device by
        // name and address only.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(scale, null, -50, 0));
        return scale;
    }

    /** Stores the user (170 cm, male, 30) with yesterday's 74 kg weighing, logs in and opens main. */
    private void logIn(boolean metric) throws Exception {
        UserRepository repo = UserRepository.getInstance(app);
        repo.insertSettings(new Settings(0, 1, SCALE, metric));
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        // Going back 30 years and then 10 days more makes the user 30 with the birthday already
        // past.
        born.add(Calendar.DATE, -10);
        repo.insertUser(new User(0, 1, "Adam", born.getTime(), 170, 70, Sex.MALE, ActivityLevel.MEDIUM_ACTIVITY, false));
        AppRunner.waitFor(() -> AppRunner.value(AppRunner.dao().getUser(1)) != null);
        // The earlier weighing, dated 24 hours back, gives later results something to compare
        // with: 74 kg and 1800 kcal AMR.
        repo.insertWeighing(new Weighing(1, 74, 4, 20, 55, 40, 3, 1600, 1800, 25.6, new Date(System.currentTimeMillis() - 86400000L)));
        AppRunner.waitFor(() -> weighings().size() == 1);
        main = AppRunner.openMain(1);
        // Logging in starts the scan, and the app has begun to link once a GATT exists for the
        // scale.
        AppRunner.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
    }

    private List<Weighing> weighings() throws Exception {
        List<Weighing> list = AppRunner.value(AppRunner.dao().loadUserAndWeighings(1)).weighings;
        // Sorting by date puts yesterday's weighing first, so index 1 is always the new one.
        Collections.sort(list, (l, r) -> l.getDate().compareTo(r.getDate()));
        return list;
    }

    /** The scale answers the link given to connectGatt: connected, then its service, notifying on read. */
    private BluetoothGattCallback connect(int link, String service, String read, String write) {
        // Link is the index of the GATT in the order the app opened them; a second link to the
        // same scale is index 1.
        gatt = shadowOf(device).getBluetoothGatts().get(link);
        BluetoothGattService gattService = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(uuid(read), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The 2902 descriptor is the standard client configuration descriptor, through which
        // notifications are turned on.
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(notify);
        // A separate write characteristic is added only when its id differs from the read id.
        if (!read.equals(write)) {
            gattService.addCharacteristic(new BluetoothGattCharacteristic(uuid(write),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadowOf(gatt).addDiscoverableService(gattService);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // Status 0 is GATT success; idling a second lets the app discover the service, turn on
        // notifications and write its first command, which tests read with getLatestWrittenBytes.
        callback.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return callback;
    }

    private void send(BluetoothGattCallback scale, String... frames) {
        for (String frame : frames) {
            byte[] value = hex(frame);
            // The value is set on the characteristic and also passed to the callback, so the app
            // can read it either way.
            notify.setValue(value);
            scale.onCharacteristicChanged(gatt, notify, value);
        }
        // One idle after all frames lets the screen and saving catch up before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String card(int id, int field) {
        return ((TextView) main.findViewById(id).findViewById(field)).getText().toString();
    }

    private int cardColour(int id) {
        return ((TextView) main.findViewById(id).findViewById(R.id.current_value)).getCurrentTextColor();
    }

    private void waitForLive(String weight) throws Exception {
        AppRunner.waitFor(() -> text(R.id.current_weighing_label).equals(weight));
    }

    private int indicator() {
        return shadowOf(((ImageView) main.findViewById(R.id.bt_connection_indicator)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void weighingOnTheScaleIsShownAndStored() throws Exception {
        logIn(true);
        BluetoothGattCallback scale = connect(0, "fff0", "fff1", "fff2");
        // The bytes the app writes first on this service.
        assertArrayEquals(hex("A5 10 81 1E AA"), shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(R.drawable.bt_active, indicator());

        send(scale, "FF A5 02 D5 06 3E A0 00");
        waitForLive("72.5");
        // Against yesterday's 74, the live 72.5 gives -1.5, and 72.5 / 1.7² ≈ 25.09 shows as BMI
        // 25.1.
        assertEquals("74", text(R.id.last_weighing_value));
        assertEquals("-1.5", text(R.id.change_value));
        assertEquals("BMI 25.1", text(R.id.bmi_label));
        assertEquals(180.6, main.findViewById(R.id.circular_thumb).getRotation(), 0.1);

        send(scale, "FF A5 02 D5 00 00 AA 00", "FF A5 00 DC 02 2B B0 00", "FF A5 01 A4 1E 00 C0 00", "FF A5 06 40 00 00 D0 00");
        // The later frames complete the result and a second weighing is stored.
        AppRunner.waitFor(() -> weighings().size() == 2);
        Weighing stored = weighings().get(1);
        assertArrayEquals(new double[]{72.5, -1, 22, 55.5, 42, 3, 1600, 1920, 25.09},
                new double[]{stored.getWeight(), stored.getVisceralFat(), stored.getBodyFat(), stored.getBodyWater(),
                        stored.getMuscleMass(), stored.getBones(), stored.getBmr(), stored.getAmr(), stored.getBmi()}, 0.01);
        assertEquals("22 %", card(R.id.body_fat_item, R.id.current_value));
        // Against the earlier weighing, body fat 20 to 22 gives +2 %, and AMR 1800 to 1920 gives
        // +120 kcal.
        assertEquals("+2 %", card(R.id.body_fat_item, R.id.previous_difference));
        assertEquals(60, ((SeekBar) main.findViewById(R.id.body_fat_item).findViewById(R.id.value_seekbar)).getProgress());
        assertEquals(app.getColor(R.color.weight_orange), cardColour(R.id.body_fat_item));
        assertEquals(app.getColor(R.color.weight_green), cardColour(R.id.body_water_item));
        // A visceral fat of -1 is stored as is and shown as a dash.
        assertEquals("-", card(R.id.body_visceral_fat_item, R.id.current_value));
        assertEquals("1920 kcal", card(R.id.amr_item, R.id.current_value));
        assertEquals("+120 kcal", card(R.id.amr_item, R.id.previous_difference));
        assertEquals(app.getString(R.string.weighing_saved), ShadowToast.getTextOfLatestToast());
        View weightChart = main.findViewById(R.id.weightChart);
        AppRunner.waitFor(() -> ((TextView) weightChart.findViewById(R.id.chartHeaderValue)).getText().toString().equals("-1.5kg"));

        // A disconnect after a saved weighing turns the indicator gray and raises no failure
        // toast; the latest toast is still the saved one.
        scale.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(R.drawable.bt_gray, indicator());
        assertEquals(app.getString(R.string.weighing_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSavedUserLeavesTheOpenedCardAsItIs() throws Exception {
        logIn(true);
        AppRunner.waitFor(() -> card(R.id.body_fat_item, R.id.label).equals(app.getString(R.string.body_fat)));
        View fat = main.findViewById(R.id.body_fat_item);
        // Opens the body fat card, which shows its progress bar layout.
        fat.performClick();
        // Saving the user again must not rebuild the card; half a second of wall time lets
        // background work finish before checking it is still open.
        UserRepository.getInstance(app).updateUser(AppRunner.value(AppRunner.dao().getUser(1)));
        long settled = System.currentTimeMillis() + 500;
        AppRunner.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(View.VISIBLE, fat.findViewById(R.id.progressbar_layout).getVisibility());
    }

    @Test
    public void historyWeighButtonShowsTheNextWeighingLive() throws Exception {
        logIn(true);
        main.findViewById(R.id.navigation_history).performClick();
        main.findViewById(R.id.weigh_btn).performClick();
        // The history page's weigh button leads to a live weighing shown from the next frame.
        send(connect(0, "fff0", "fff1", "fff2"), "FF A5 02 96 05 B3 A0 00");
        waitForLive("66.2");
    }

    @Test
    public void otherScaleTypeWeighsThroughScaleManager() throws Exception {
        BluetoothDevice other = advertise("AA:BB:CC:DD:EE:02", "Other");
        logIn(true);
        send(connect(0, "fff0", "fff1", "fff2"), "CA 01 00 02 D5 00 00 00");
        // This frame makes the app open a second link to the same scale, index 1 below.
        AppRunner.waitFor(() -> shadowOf(device).getBluetoothGatts().size() == 2);

        BluetoothGattCallback scale = connect(1, "fff0", "fff1", "fff2");
        // On the second link the app writes this command through ScaleManager.
        AppRunner.waitFor(() -> Arrays.equals(hex("CA 11 00 01 01 AA 1E 02 00 00 46"), shadowOf(gatt).getLatestWrittenBytes()));

        send(scale, "CA 01 00 02 D5 00 00 00");
        waitForLive("72.5");
        assertEquals("-1.5", text(R.id.change_value));

        send(scale, "CA 01 01 02 D5 01 F4 00");
        AppRunner.waitFor(() -> weighings().size() == 2);
        // The expected body values come from the same library with age 30, height 170 and the
        // weight in tenths; muscle mass is stored as a share of 72.5 kg and AMR as BMR times 1.2
        // cut to an int.
        CSBiasAPI.CSBiasV331Resp.Data bias = new CSBiasAPI(500).getcSBiasResp(1, 30, 170, 725).data;
        Weighing stored = weighings().get(1);
        assertArrayEquals(new double[]{72.5, bias.vfr, bias.bfp, bias.bwp, bias.smm / 72.5 * 100, bias.bmc, bias.bmr, (int) (bias.bmr * 1.2)},
                new double[]{stored.getWeight(), stored.getVisceralFat(), stored.getBodyFat(), stored.getBodyWater(),
                        stored.getMuscleMass(), stored.getBones(), stored.getBmr(), stored.getAmr()}, 0.01);
        assertEquals(app.getString(R.string.weighing_saved), ShadowToast.getTextOfLatestToast());
        // The other advertised device is never linked.
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
    }

    @Test
    public void disconnectBeforeTheResultFailsAndShortFramesAreIgnored() throws Exception {
        logIn(true);
        BluetoothGattCallback scale = connect(0, "fff0", "fff1", "fff2");
        // The last frame is one byte short and must be ignored, so ScaleManager is never created.
        send(scale, "FF A5 02 D5 06 3E A0 00", "FF A5 00 DC 02 2B B0 00", "CA 01 00 02 D5 00 00");
        waitForLive("72.5");
        assertNull(ScaleManager.getInstance());

        // Losing the link before a result shows the failure toast, turns the indicator gray and
        // stores nothing new.
        scale.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(app.getString(R.string.weighing_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bt_gray, indicator());
        assertEquals(1, weighings().size());
    }

    @Test
    public void pauseBeforeTheLinkStopsTheScanAndAnUnknownServiceIsIgnored() throws Exception {
        logIn(true);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertEquals(1, scanner.getScanCallbacks().size());
        // Pausing before any link removes the scan callback.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertTrue(scanner.getScanCallbacks().isEmpty());

        // A service id the app does not know gets nothing written, yet the link still lights the
        // indicator.
        connect(0, "ffe0", "ffe1", "ffe2");
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(R.drawable.bt_active, indicator());
    }

    @Test
    public void proScaleFramesAreReadAsDecimalDigits() throws Exception {
        logIn(true);
        // Read and write share ffb2 here, so the service holds one characteristic.
        BluetoothGattCallback scale = connect(0, "ffb0", "ffb2", "ffb2");
        assertArrayEquals(hex("BC 10 03 1E AA 00 00 DB D4 C6 C8 D4"), shadowOf(gatt).getLatestWrittenBytes());

        send(scale, "FF A5 02 D5 06 3E 1A 00");
        waitForLive("72.5");
        send(scale, "FF A5 00 40 04 37 B1 00", "FF A5 02 20 00 00 B0 00", "FF A5 16 00 00 00 D0 00", "FF A5 05 63 28 50 C0 00");
        AppRunner.waitFor(() -> weighings().size() == 2);
        Weighing stored = weighings().get(1);
        // These expectations are the values the app must store for the frames sent above.
        assertArrayEquals(new double[]{72.5, 4, 22, 43.7 / 72.5 * 100, 56.3 / 72.5 * 57, 2.85 / 72.5 * 100, 1600, 1920},
                new double[]{stored.getWeight(), stored.getVisceralFat(), stored.getBodyFat(), stored.getBodyWater(),
                        stored.getMuscleMass(), stored.getBones(), stored.getBmr(), stored.getAmr()}, 0.01);
    }

    @Test
    public void imperialUserWeighsInPoundsWithBodyCompositionForTheHeightInCm() throws Exception {
        logIn(false);
        // Same two-link path as the other scale type, for a user who stored imperial units.
        send(connect(0, "fff0", "fff1", "fff2"), "CA 01 00 02 D5 00 00 00");
        AppRunner.waitFor(() -> shadowOf(device).getBluetoothGatts().size() == 2);
        send(connect(1, "fff0", "fff1", "fff2"), "CA 01 01 02 D5 01 F4 00");
        waitForLive("159.8");
        // The live weight and change are shown in pounds, while body fat is still worked out from
        // 170 cm and the weight in tenths of a kilogram.
        assertEquals("-3.2", text(R.id.change_value));
        assertEquals("BMI 25", text(R.id.bmi_label));
        AppRunner.waitFor(() -> weighings().size() == 2);
        assertEquals(new CSBiasAPI(500).getcSBiasResp(1, 30, 170, 725).data.bfp, weighings().get(1).getBodyFat(), 0.01);
    }
}
