// Stand-in for drarebex.blelib.model.BleDevice, which no registry serves: a scale found by BleScan.
package drarebex.blelib.model;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    /** Takes a GATT connection. */
    public static final int TYPE_CONNECTABLE = 0;
    /** Advertises without taking connections. */
    public static final int TYPE_BROADCAST = 1;

    private final BluetoothDevice bluetoothDevice;
    private final int deviceType;

    public BleDevice(BluetoothDevice bluetoothDevice, int deviceType) {
        this.bluetoothDevice = bluetoothDevice;
        this.deviceType = deviceType;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getDeviceType() {
        return deviceType;
    }
}
