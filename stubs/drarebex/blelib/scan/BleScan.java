// Stand-in for drarebex.blelib.scan.BleScan, which no registry serves: a BLE scan through Android's BluetoothLeScanner
// that reports each device seen, as a broadcast-type BleDevice when its advertisement takes no connection.
package drarebex.blelib.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import drarebex.blelib.model.BleDevice;

public class BleScan {
    private final SSBleScanCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            callback.onScanResult(new BleDevice(result.getDevice(),
                    result.isConnectable() ? BleDevice.TYPE_CONNECTABLE : BleDevice.TYPE_BROADCAST));
        }
    };

    public BleScan(SSBleScanCallback callback) {
        this.callback = callback;
    }

    /** Scans for the given seconds, or until stopScan when 0. Without a BLE scanner it stops at once. */
    public void scanStartDevice(int seconds) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanStop();
            return;
        }
        scanner.startScan(scanCallback);
        if (seconds > 0) {
            handler.postDelayed(this::stopScan, seconds * 1000L);
        }
    }

    public void stopScan() {
        handler.removeCallbacksAndMessages(null);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
            callback.onScanStop();
        }
    }
}
