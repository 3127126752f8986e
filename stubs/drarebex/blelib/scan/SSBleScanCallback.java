// Stand-in for drarebex.blelib.scan.SSBleScanCallback, which no registry serves: told what a BleScan finds.
package drarebex.blelib.scan;

import drarebex.blelib.model.BleDevice;

public abstract class SSBleScanCallback {
    public abstract void onScanResult(BleDevice dev);

    public void onScanStop() {
    }
}
