/*
 * Finds a Bluetooth LE body scale by the address stored in the user's settings, connects to it,
 * sends it a user profile packet and turns its notifications into BleResult readings. Control runs
 * from startScanning through the settings observer and scanLeDevice to mLeScanCallback, then to
 * mGattCallback, whose onServicesDiscovered picks one of two service layouts and sets mScaleType.
 * startReading enables notifications and sendData writes the packet built by convertValues. Each
 * notification goes through broadcastUpdate and parsePayload to the parser for that layout. The
 * context must be an Activity, a LifecycleOwner and an OnUpdatedResultListener, since it is cast
 * to each, and setUserValues must run before services are discovered.
 */
package com.melrobex.sencorhealth.ble;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.melrobex.sencorhealth.R;
import com.melrobex.sencorhealth.model.persistance.Settings;
import com.melrobex.sencorhealth.model.persistance.UserRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothHandler {


    /**
     * Request code passed to startActivityForResult when asking the user to turn Bluetooth on; the
     * answer reaches the activity's onActivityResult, not this class.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private Context mContext;
    private BluetoothGatt mGatt;
    private ReentrantLock mLock;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothGattCharacteristic mReadCharacteristic;
    /**
     * Packet written to the scale after notifications are enabled; rebuilt by convertValues on
     * each service discovery, so its layout follows mScaleType.
     */
    private byte[] mWriteValues;
    /**
     * Result being collected for the current connection. Non-null also marks a connection as
     * started, so the scan callback connects only once; it goes back to null when completed or on
     * disconnect.
     */
    private BleResult mBleResult;
    private BluetoothLeScanner mBluetoothLeScanner;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private int mHeight;
    private int mAge;
    private boolean mIsMale;
    /**
     * 0 or 1, chosen in onServicesDiscovered from the service found; decides both the packet
     * format in convertValues and the parser used in parsePayload.
     */
    private int mScaleType;
    private int mUserId;
    private boolean mFatTestStarted;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * this object; the delayed write in sendData runs there.
     */
    private Handler mSendDataHandler;


    /**
     * ctx is cast to Activity here, so any other Context throws ClassCastException. The fine
     * location request uses request code 2 and is not awaited, so scanning may begin before the
     * user answers.
     */
    public BluetoothHandler(Context ctx) {

        mLock = new ReentrantLock();
        mContext = ctx;
        mSendDataHandler = new Handler();
        mBleResult = null;
        mScanning = false;
        mScaleType = 0;
        ActivityCompat.requestPermissions(((Activity) mContext), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        mBluetoothLeScanner = null;


    }

    /**
     * Builds mWriteValues for the current mScaleType from the user fields.
     * Integer.parseInt(Long.toHexString(x), 16) returns a non-negative x unchanged and the byte
     * cast keeps its low 8 bits, so height 175 becomes 0xAF and 300 would become 0x2C; a negative
     * field makes parseInt throw NumberFormatException, because toHexString then yields 16 digits.
     */
    public void convertValues() {

        if (mScaleType == 0) {
            mWriteValues = new byte[5];
            mWriteValues[0] = (byte) Integer.parseInt(Long.toHexString(0xa5), 16);
            mWriteValues[1] = (byte) Integer.parseInt(Long.toHexString(16), 16);
            // Layout 0 puts gender in the high nibble: a male with userId 1 gives 8*16+1 = 129
            // (0x81), a female with userId 1 gives 1, so userId must stay below 16 to keep clear
            // of the gender bit.
            int genderID = (mIsMale ? 8 : 0) * 16 + mUserId;
            mWriteValues[2] = (byte) Integer.parseInt(Long.toHexString(genderID), 16);
            mWriteValues[3] = (byte) Integer.parseInt(Long.toHexString(mAge), 16);
            mWriteValues[4] = (byte) Integer.parseInt(Long.toHexString(mHeight), 16);

        } else {
            mWriteValues = new byte[12];
            mWriteValues[0] = (byte) Integer.parseInt(Long.toHexString(0xbb + 1), 16);
            mWriteValues[1] = (byte) Integer.parseInt(Long.toHexString(16), 16);
            // Layout 1 shifts userId left and puts gender in bit 0: a male with userId 1 gives 3,
            // a female gives 2.
            long genderID = ((long) mUserId << 1) | (mIsMale ? 1 : 0);
            mWriteValues[2] = (byte) Integer.parseInt(Long.toHexString(genderID), 16);
            mWriteValues[3] = (byte) Integer.parseInt(Long.toHexString(mAge), 16);
            mWriteValues[4] = (byte) Integer.parseInt(Long.toHexString(mHeight), 16);
            mWriteValues[5] = (byte) Integer.parseInt(Long.toHexString(0x00), 16);
            mWriteValues[6] = (byte) Integer.parseInt(Long.toHexString(0x00), 16);
            mWriteValues[7] = (byte) Integer.parseInt(Long.toHexString(0x00), 16);
            // Sum of the gender/ID byte, the 16 at index 1, age and height, modulo 255. Example:
            // genderID 3, age 30, height 175 gives 224, which lands in index 7 in place of the
            // zero written just before.
            int chk = (Integer.parseInt(Long.toHexString(genderID), 16) + 16 + Integer.parseInt(Long.toHexString(mAge), 16) + Integer.parseInt(Long.toHexString(mHeight), 16)) % 0xff;
            mWriteValues[7] = (byte) Integer.parseInt(Long.toHexString(chk), 16);
            mWriteValues[8] = (byte) Integer.parseInt(Long.toHexString(0xd4), 16);
            mWriteValues[9] = (byte) Integer.parseInt(Long.toHexString(0xc6), 16);
            mWriteValues[10] = (byte) Integer.parseInt(Long.toHexString(0xc8), 16);
            mWriteValues[11] = (byte) Integer.parseInt(Long.toHexString(0xd4), 16);
        }
    }

    /**
     * Only stores the values; the packet is built later in convertValues at service discovery, so
     * calls made after that do not change what the current connection receives.
     */
    public void setUserValues(int height, int age, boolean isMale, int userId) {
        mHeight = height;
        mAge = age;
        mIsMale = isMale;
        mUserId = userId;
    }

    /**
     * Asynchronous: the device address comes from the settings LiveData, observed with the context
     * as LifecycleOwner and unsubscribed on its first value, so later settings changes do not
     * restart the scan. Null settings or an empty stored address end the attempt silently.
     */
    public void startScanning() {
        if (mScanning) {
            stopScanning();
        }
        LiveData<Settings> settingsLiveData = UserRepository.getInstance(mContext).getSettings();
        settingsLiveData.observe((LifecycleOwner) mContext, (userSettings) -> {
            settingsLiveData.removeObservers(((LifecycleOwner) mContext));
            if (userSettings == null) {
                return;
            }
            if (!userSettings.getDeviceUuid().equals("")) {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null && mBluetoothAdapter == null) {
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                }
                // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
                // fire an intent to display a dialog asking the user to grant permission to enable it.
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    // The flow does not wait for the user's answer to this request; the scan below
                    // is attempted at once.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    ((Activity) mContext).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }

                // Check if Bluetooth is available on the device.
                if (mBluetoothAdapter == null) {
                    Toast.makeText(mContext, mContext.getString(R.string.bluetooth_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The scanner is fetched once and reused; when it already exists, any scan running
                // with mLeScanCallback is stopped first so the same callback is not registered
                // twice.
                if (mBluetoothLeScanner == null) {
                    mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                } else {
                    mBluetoothLeScanner.stopScan(mLeScanCallback);
                }
                scanLeDevice(userSettings.getDeviceUuid());
                mScanning = true;
            }
        });


    }

    public void startScanning(int height, int age, boolean isMale, int userId) {
        setUserValues(height, age, isMale, userId);
        startScanning();
    }

    /**
     * The stored value goes to setDeviceAddress, so it must be a colon-separated upper-case
     * Bluetooth address, or ScanFilter.Builder throws IllegalArgumentException; only that one
     * device is then reported, with default ScanSettings.
     */
    private void scanLeDevice(String uuid) {
        List<ScanFilter> scanFilters = new ArrayList<>();
        scanFilters.add(new ScanFilter.Builder().setDeviceAddress(uuid).build());
        if (mBluetoothLeScanner != null)
            mBluetoothLeScanner.startScan(scanFilters, new ScanSettings.Builder().build(), mLeScanCallback);
    }

    /**
     * Disconnects only when a read characteristic exists, meaning onServicesDiscovered found a
     * known service; otherwise only the scan is stopped. Nulling mGatt and closing it happen in
     * the disconnected branch of mGattCallback.
     */
    public void stopScanning() {
        if (mBluetoothLeScanner != null && mGatt != null && mReadCharacteristic != null) {

            mGatt.setCharacteristicNotification(mReadCharacteristic, false);
            mGatt.disconnect();
            mWriteCharacteristic = null;
            mReadCharacteristic = null;
        }
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.stopScan(mLeScanCallback);
            mScanning = false;
        }
    }

    /**
     * The one-second delay follows the descriptor write queued in startReading, since
     * BluetoothGatt accepts one pending operation at a time. The null checks are inside the task
     * because a disconnect in the meantime clears these fields.
     */
    private void sendData() {
        mSendDataHandler.postDelayed(() -> {
            if (mWriteCharacteristic != null && mGatt != null) {
                mWriteCharacteristic.setValue(mWriteValues);
                mGatt.writeCharacteristic(mWriteCharacteristic);
            }
        }, 1000);

    }

    private ScanCallback mLeScanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice device = result.getDevice();
                    // Creating the BleResult before connecting stops later scan results from
                    // opening more connections. The scan keeps running, so once a disconnect
                    // resets mBleResult the next result reconnects; autoConnect true lets Android
                    // wait for the device.
                    if (mBleResult == null) {
                        mBleResult = new BleResult();
                        device.connectGatt(mContext, true, mGattCallback);
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);

                }
            };


    private BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    // The listener is told first, then discovery starts; the characteristics are
                    // set up in onServicesDiscovered.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        ((OnUpdatedResultListener) mContext).onDeviceStateChange(BluetoothProfile.STATE_CONNECTED);
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A disconnect before the BleResult is ready counts as a failed weighing;
                        // after completion mBleResult is already null, so a normal end reports
                        // nothing.
                        if (mBleResult != null && !mBleResult.isReady()) {
                            ((OnUpdatedResultListener) mContext).onWeighingFailed();

                        }
                        // Clearing mBleResult re-arms the scan callback for the next connection;
                        // mGatt is nulled so sendData and stopScanning skip the closed connection.
                        mBleResult = null;
                        mWriteCharacteristic = null;
                        if (mGatt != null) {
                            if (mReadCharacteristic != null) {
                                mGatt.setCharacteristicNotification(mReadCharacteristic, false);
                            }
                            mGatt.disconnect();
                        }
                        mGatt = null;
                        gatt.close();
                        ((OnUpdatedResultListener) mContext).onDeviceStateChange(BluetoothProfile.STATE_DISCONNECTED);
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    String mainUID = "";
                    String readUID = "";
                    String writeUID = "";
                    // Services are matched by full UUID string; if a device exposed both, the one
                    // later in getServices wins. Layout 1 uses one characteristic for both
                    // notifications and writes.
                    for (BluetoothGattService bluetoothGattService : gatt.getServices()) {
                        if (bluetoothGattService.getUuid().toString().equals("0000fff0-0000-1000-8000-00805f9b34fb")) {
                            mScaleType = 0;
                            mainUID = "0000fff0-0000-1000-8000-00805f9b34fb";
                            writeUID = "0000fff2-0000-1000-8000-00805f9b34fb";
                            readUID = "0000fff1-0000-1000-8000-00805f9b34fb";
                        }
                        if (bluetoothGattService.getUuid().toString().equals("0000ffb0-0000-1000-8000-00805f9b34fb")) {
                            mScaleType = 1;
                            mainUID = "0000ffb0-0000-1000-8000-00805f9b34fb";
                            writeUID = "0000ffb2-0000-1000-8000-00805f9b34fb";
                            readUID = "0000ffb2-0000-1000-8000-00805f9b34fb";
                        }
                    }
                    // convertValues runs after mScaleType is set so the packet matches the layout.
                    // mGatt is stored even when no known service was found, but then nothing else
                    // is set up and no packet is sent.
                    mFatTestStarted = false;
                    convertValues();
                    mGatt = gatt;
                    if (mainUID.equals("")) {
                        return;
                    }
                    // getService cannot be null here because mainUID is set only when that service
                    // was listed above; a missing characteristic leaves a field null, which makes
                    // startReading do nothing.
                    mReadCharacteristic = mGatt.getService(UUID.fromString(mainUID)).getCharacteristic(UUID.fromString(readUID));
                    mWriteCharacteristic = mGatt.getService(UUID.fromString(mainUID)).getCharacteristic(UUID.fromString(writeUID));
                    startReading();

                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);

                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    broadcastUpdate(characteristic);

                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicWrite(gatt, characteristic, status);
                    Log.d("aaaaa", "aaaa");
                }
            };

    /**
     * Turns the bytes into upper-case two-digit hex tokens each followed by "-", so FF A5 02 BC
     * becomes "FF-A5-02-BC-"; %02X prints a negative byte as its unsigned value. Dropping payloads
     * under 8 bytes guarantees the parsers' results array holds the six entries they index.
     */
    private void broadcastUpdate(BluetoothGattCharacteristic characteristic) {

        byte[] data = characteristic.getValue();
        StringBuilder sb = null;

        if (data != null && data.length >= 8) {
            sb = new StringBuilder(data.length);
            for (byte byteChar : data) {
                sb.append(String.format("%02X ", byteChar).trim());
                sb.append("-");
            }
            parsePayload(sb.toString());
        }
    }

    /**
     * Parser for layout 0. split drops the trailing empty token, so its length equals the byte
     * count; results omits the first and last byte, so results[0] is the second byte and
     * results[5], the seventh, selects the frame kind. Values are tenths in hex: "02" and "BC"
     * give 0x02BC = 700, read as 70.0.
     */
    private void parseDrarebexFat(String rawData) {
        String[] split = rawData.split("-");
        String[] results = new String[split.length - 2];
        if (split[0].equals("FF")) {
            System.arraycopy(split, 1, results, 0, results.length);
            if (results[0].equals("A5")  && results[5].equals("A0")) {
                // Weight frames reach the listener even when no BleResult is being collected.
                int weightKg = Integer.valueOf(results[1] + results[2], 16);
                int weightLb = Integer.valueOf(results[3] + results[4], 16);
                ((OnUpdatedResultListener) mContext).onWeightScanned((double) weightKg / 10, (double) weightLb / 10);
                if (mBleResult != null) {
                    mBleResult.setWeight((double) weightKg / 10);
                }
            }
            if (mBleResult == null) {
                return;
            }
            // Bone is read with its two bytes swapped (results[4] before results[3]), unlike the
            // other fields. Visceral fat is set to -1 after every frame, as this parser reads no
            // value for it.
            if (results[0].equals("A5")) {
                switch (results[5]) {
                    case "C0":
                        int muscle = Integer.valueOf(results[1] + results[2], 16);
                        int bone = Integer.valueOf(results[4] + results[3], 16);
                        mBleResult.setMuscle((double) muscle / 10);
                        mBleResult.setBone((double) bone / 10);
                        break;
                    case "B0":
                        int value = Integer.valueOf(results[1] + results[2], 16);
                        int hydration = Integer.valueOf(results[3] + results[4], 16);
                        mBleResult.setFat((double) value / 10);
                        mBleResult.setHydration((double) hydration / 10);
                        break;
                    case "D0":
                        value = Integer.valueOf(results[1] + results[2], 16);
                        mBleResult.setCalories(value);
                        break;
                    case "AA":
                        value = Integer.valueOf(results[1] + results[2], 16);
                        mBleResult.setWeight((double) value / 10);
                        break;
                }
                mBleResult.setVisceralFat(-1);
                // The ready check and the clearing run under mLock so a finished result is
                // reported once; afterwards frames only update the listener's weight and a
                // disconnect reports no failure.
                mLock.lock();
                if (mBleResult != null && mBleResult.isReady()) {
                    ((OnUpdatedResultListener) mContext).onResultCompleted(mBleResult);
                    mBleResult = null;
                }
                mLock.unlock();
            }
        } else {
            ((OnUpdatedResultListener) mContext).onInvalidScaleType();
            // A first byte other than FF is taken as another kind of scale: the listener is told,
            // collection stops and stopScanning ends the scan and any connection.
            mBleResult = null;
            stopScanning();
        }
    }

    /**
     * Parser for layout 1, with the same token positions as parseDrarebexFat, but payloads not
     * starting with FF are ignored without notice. Weight frames carry 1A, 10 or 20 in results[5]
     * and are read big-endian in tenths of kilograms.
     */
    private void parseDrarebexFatPro(String rawData) {
        String[] split = rawData.split("-");
        Log.d("payload", rawData);
        String[] results = new String[split.length - 2];
        if (split[0].equals("FF")) {
            System.arraycopy(split, 1, results, 0, results.length);
            if (results[0].equals("A5") && results[1].equals("10") && results[5].equals("00")) {
                mFatTestStarted = true;
            }
            if (results[0].equals("A5") && (results[5].equals("1A") || results[5].equals("10") || results[5].equals("20"))) {
                int weightKg = (Integer.valueOf(results[1], 16) << 8) | (Integer.valueOf(results[2], 16));
                int weightLb = (Integer.valueOf(results[3], 16) << 8) | (Integer.valueOf(results[4], 16));
                ((OnUpdatedResultListener) mContext).onWeightScanned((double) weightKg / 10, (double) weightLb / 10);
            }
            if (mBleResult == null) {
                return;
            }
            if (results[0].equals("A5")) {
                switch (results[5]) {
                    case "B1":
                        // B1, B0, D0 and C0 read each hex token as decimal digits, two per token:
                        // "12" and "34" give 12*100+34 = 1234, read as 123.4; a token containing A
                        // to F makes Integer.valueOf throw NumberFormatException.
                        int left = ((Integer.valueOf(results[1], 10) * 100) + Integer.valueOf(results[2], 10));
                        int right = ((Integer.valueOf(results[3], 10) * 100) + Integer.valueOf(results[4], 10));
                        // Hydration becomes a percentage of a weight stored earlier: right 350
                        // gives 35.0, and with weight 70.0 that is 50.0. Without a prior weight
                        // frame the raw 35.0 stays.
                        mBleResult.setHydration((double) right / 10);
                        mBleResult.setVisceralFat((double) left / 10);
                        if (mBleResult.getWeight() != 0) {
                            double hydrationRatio = ((double) right / 10 / mBleResult.getWeight());
                            mBleResult.setHydration(hydrationRatio * 100);
                        }
                        break;
                    case "B0":
                        int value = ((Integer.valueOf(results[1], 10) * 100) + Integer.valueOf(results[2], 10));
                        mBleResult.setFat((double) value / 10);
                        break;
                    case "D0":
                        left = ((Integer.valueOf(results[1], 10) * 100) + Integer.valueOf(results[2], 10));
                        mBleResult.setCalories(left);
                        break;
                    case "10":
                        // Only codes 10 and 1A store the weight in the result; a 20 frame only
                        // updates the listener.
                        value = (Integer.valueOf(results[1], 16) << 8) | (Integer.valueOf(results[2], 16));
                        mBleResult.setWeight((double) value / 10);
                        break;
                    case "C0":
                        left = ((Integer.valueOf(results[1], 10) * 100) + Integer.valueOf(results[2], 10));
                        right = ((Integer.valueOf(results[3], 10) * 100) + Integer.valueOf(results[4], 10));
                        // Muscle is scaled by 0.57 and bone read in thousandths; with weight 70.0,
                        // left 500 gives 50.0/70.0*100*0.57 ≈ 40.7 and right 2800 gives
                        // 2.8/70.0*100 = 4.0. The weight frame must precede C0 and B1 for these to
                        // be percentages.
                        mBleResult.setMuscle(((double) left / 10) * 0.57);
                        mBleResult.setBone((double) right / 1000);
                        if (mBleResult.getWeight() != 0) {
                            double muscleRatio = ((double) left / 10 / mBleResult.getWeight());
                            double boneRatio = ((double) right / 1000 / mBleResult.getWeight());
                            mBleResult.setBone(boneRatio * 100);
                            mBleResult.setMuscle(muscleRatio * 100 * 0.57);
                        }
                        break;
                    case "1A":
                        value = (Integer.valueOf(results[1], 16) << 8) | (Integer.valueOf(results[2], 16));
                        mBleResult.setWeight((double) value / 10);
                        break;
                }
                Log.d("aaaaaaa", mBleResult.isReady() + " " + mBleResult.getCounter());
                // Same once-only completion as in parseDrarebexFat, with mLock making the check
                // and the clearing one step.
                mLock.lock();
                if (mBleResult != null && mBleResult.isReady()) {
                    ((OnUpdatedResultListener) mContext).onResultCompleted(mBleResult);
                    mBleResult = null;
                }
                mLock.unlock();
            }
        }
    }

    /**
     * mScaleType comes from the last onServicesDiscovered, so frames are parsed with the connected
     * device's layout.
     */
    private void parsePayload(String data) {
        if (mScaleType == 0) {
            parseDrarebexFat(data);
        } else {
            parseDrarebexFatPro(data);
        }
    }

    /**
     * Notifications are enabled locally with setCharacteristicNotification and on the device by
     * writing ENABLE_NOTIFICATION_VALUE to the standard Client Characteristic Configuration
     * descriptor 0x2902; onCharacteristicChanged fires only with both. The profile packet follows
     * after the delay in sendData.
     */
    private void startReading() {
        if (mGatt != null && mReadCharacteristic != null && mWriteCharacteristic != null) {
            mGatt.setCharacteristicNotification(mReadCharacteristic, true);
            BluetoothGattDescriptor descriptor =
                    mReadCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mGatt.writeDescriptor(descriptor);
            sendData();
        }
    }

    /**
     * Implemented by the constructor's context; its methods are called straight from the scan and
     * GATT callbacks with no hop to the main thread here, so implementations that touch views must
     * post to the UI thread themselves.
     */
    public interface OnUpdatedResultListener {
        void onWeightScanned(double weightKg, double weightLb);

        void onResultCompleted(BleResult res);

        /**
         * Receives BluetoothProfile.STATE_CONNECTED or STATE_DISCONNECTED.
         */
        void onDeviceStateChange(int status);

        void onInvalidScaleType();

        /**
         * Called when the connection drops before the BleResult is ready.
         */
        void onWeighingFailed();
    }


}
