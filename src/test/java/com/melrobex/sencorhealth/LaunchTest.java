/*
 * Runs the app's launcher activity under Robolectric and checks which screen the launcher opens
 * based on the stored settings. Each test starts a fresh process, may seed one settings row,
 * launches, and then reads the intent of the activity the launch ended on.
 */
package com.melrobex.sencorhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.UserRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher activity and prints what the screens show. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startProcess();
    }

    /** Launches the app, prints the screen it reaches and returns the intent that opened it. */
    static Intent launch() throws Exception {
        // The returned intent belongs to the screen the launch ended on, so tests assert on that
        // screen's class and its extras.
        Activity screen = AppRunner.launch();
        System.out.println(screen.getClass().getSimpleName() + ": " + AppRunner.screenText(screen));
        return screen.getIntent();
    }

    private void storeSettings(int currentUser, String device) throws Exception {
        UserRepository.getInstance(RuntimeEnvironment.getApplication())
                .insertSettings(new Settings(0, currentUser, device, true));
        // Settings are written through the repository, so the test waits until the DAO can read
        // the row back before launching.
        AppRunner.waitFor(() -> AppRunner.value(AppRunner.dao().loadSettings()) != null);
    }

    @Test
    public void firstLaunchStoresDefaultsAndSearchesForTheScale() throws Exception {
        Intent next = launch();
        assertEquals(FindingBtActivity.class.getName(), next.getComponent().getClassName());
        // The default passed here is true, so the assertion only holds if the launcher explicitly
        // puts fromMain as false.
        assertFalse(next.getBooleanExtra("fromMain", true));
        Settings settings = AppRunner.value(AppRunner.dao().loadSettings());
        // With no stored settings, the first launch writes defaults: -1 as the current user, an
        // empty device id and metric units.
        assertEquals(-1, settings.getCurrentUser());
        assertEquals("", settings.getDeviceUuid());
        assertTrue(settings.isMetric());
    }

    @Test
    public void storedDeviceWithoutUserCreatesTheFirstProfile() throws Exception {
        // A current user of -1 with a device already stored sends the launch to first-profile
        // creation instead of the device search.
        storeSettings(-1, "00:11:22:33:44:55");
        assertEquals(CreateFirstUserActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void storedDeviceAndUserLogsIn() throws Exception {
        storeSettings(3, "00:11:22:33:44:55");
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The stored current user id, 3 here, travels to the login screen as the userId extra.
        assertEquals(3, next.getIntExtra("userId", 0));
    }
}
