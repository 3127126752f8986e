/*
 * Lets the user pick a Bluetooth LE device or skip that step, then routes onward: back to the
 * caller when opened with the "fromMain" extra, otherwise to login or first-user creation. A
 * DeviceFinder is created with this activity as its callback; once a REQUEST_LOCATION permission
 * result is granted, scanning starts. Each onFoundDevice call relabels the button as a confirm
 * action that saves the device address into Settings. Skip, back and confirm all read Settings
 * through a one-shot LiveData observer and choose the next screen from its current user.
 */
package com.melrobex.sencorhealth;

import android.arch.lifecycle.LiveData;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.melrobex.sencorhealth.ble.DeviceFinder;
import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.UserRepository;

public class FindingBtActivity extends AppCompatActivity implements DeviceFinder.BleInterface {

    /**
     * Request code matched in onRequestPermissionsResult; only this code can start scanning.
     */
    private static final int REQUEST_LOCATION = 1;

    private DeviceFinder mBleDeviceFinder;

    /**
     * True only when the launching intent carried "fromMain" true; then every exit just finishes
     * back to the caller instead of opening login or user creation.
     */
    private boolean mFromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finding_bt);

        mFromMain = false;
        if (getIntent().getExtras() != null) {
            mFromMain = getIntent().getExtras().getBoolean("fromMain");
        }

        Button btButton = findViewById(R.id.bt_btn);
        btButton.setOnClickListener(view -> skip());

        mBleDeviceFinder = new DeviceFinder(this);

    }


    /**
     * Follows the same routing as confirm but stores no device: a current user other than -1 opens
     * login for that user, and -1 opens first-user creation.
     */
    public void skip() {
        if (mFromMain) {
            finish();
        } else {
            LiveData<Settings> settings = UserRepository.getInstance(this).getSettings();
            settings.observe(this, settings1 -> {
                if (settings1 == null) {
                    return;
                }
                if (settings1.getCurrentUser() != -1) {
                    startLogin(settings1.getCurrentUser());
                } else {
                    createNewUser();
                }
                // Removed only after a non-null emission, so a null first value keeps waiting for
                // real settings, and a later settings update cannot route a second time.
                settings.removeObservers(this);
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION:
                // An empty result array, as when the request is interrupted, counts as denied and
                // scanning does not start.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mBleDeviceFinder.startScanning();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFoundDevice(ScanResult device) {
        // The finder may report from a non-UI thread, so view changes are posted to the main
        // thread.
        runOnUiThread(() -> {
            TextView btDeviceName = findViewById(R.id.bt_title);
            btDeviceName.setText(device.getDevice().getName());
            Button btButton = findViewById(R.id.bt_btn);
            btButton.setText(R.string.confirm);
            // Replaces the skip listener set in onCreate; each later device report replaces it
            // again, so confirm saves whichever device was reported last.
            btButton.setOnClickListener(view -> {
                LiveData<Settings> settings = UserRepository.getInstance(this).getSettings();
                settings.observe(this, settings1 -> {
                    if (settings1 == null) {
                        return;
                    }
                    // The device's hardware address is what gets stored as the device id.
                    settings1.setDeviceUuid(device.getDevice().getAddress());
                    UserRepository.getInstance(this).updateSettings(settings1);
                    settings.removeObservers(this);

                    if (mFromMain) {
                        finish();
                    } else if (settings1.getCurrentUser() != -1) {
                        startLogin(settings1.getCurrentUser());
                    } else {
                        createNewUser();
                    }
                });
            });
        });
    }

    private void createNewUser() {
        Intent intent = new Intent(getApplicationContext(), CreateFirstUserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromMain", false);
        intent.putExtras(bundle);
        // Finishing before starting the next screen takes this activity off the back stack, so
        // back from there does not return to device search.
        finish();
        startActivity(intent);
    }


    private void startLogin(int userId) {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        intent.putExtras(bundle);
        finish();
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like skip, so it still leads on to login or user creation rather than
        // leaving the app flow.
        skip();
    }
}
