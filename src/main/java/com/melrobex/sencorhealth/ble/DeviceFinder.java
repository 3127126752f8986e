/*
 * Finds nearby BLE devices for an activity. The constructor checks the fine location permission
 * and either requests it or starts scanning. startScanning resolves the adapter, asks the user to
 * switch Bluetooth on when it is off, and registers mScanCallback with the LE scanner. Each result
 * whose device has a name goes to the host through BleInterface, so the context must be an
 * Activity implementing it.
 */
package com.melrobex.sencorhealth.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.melrobex.sencorhealth.R;

/**
 * Scans for BLE devices and reports every one that has a name to the hosting activity, which
 * must implement {@link BleInterface}.
 */
public class DeviceFinder {

    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_ENABLE_BT = 1;
    private Context mContext;

    /**
     * Results go to mContext cast to BleInterface, so a host that does not implement it throws
     * ClassCastException on the first named device.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result.getDevice() != null && result.getDevice().getName() != null) {
                ((BleInterface) mContext).onFoundDevice(result);
            }
        }
    };

    /**
     * Asks for the location permission (request code 1) when it is missing; the host calls
     * {@link #startScanning()} once it is granted. With the permission, scanning starts at once.
     */
    public DeviceFinder(Context ctx) {
        mContext = ctx;
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) ctx,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            startScanning();
        }
    }

    public void startScanning() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // A device without the Bluetooth service gives a null manager, which is handled like a
        // null adapter: a toast and no scan.
        BluetoothAdapter adapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        if (adapter == null) {
            Toast.makeText(mContext, mContext.getString(R.string.bluetooth_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        // This only opens the system prompt and does not wait for the answer before fetching the
        // scanner.
        if (!adapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            ((Activity) mContext).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // The LE scanner is null while Bluetooth is off, so after an enable request no scan
        // starts, and startScanning must run again once the adapter is on.
        if (scanner != null) {
            scanner.startScan(mScanCallback);
        }
    }

    public interface BleInterface {
        void onFoundDevice(ScanResult device);
    }
}
