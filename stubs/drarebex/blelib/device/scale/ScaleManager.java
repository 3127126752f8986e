// Stand-in for drarebex.blelib.device.scale.ScaleManager, which no registry serves: talks to a scale through Android's BLE
// classes (GATT service 0000fff0, notifications on 0000fff1, commands written to 0000fff2). Its frame layout, big-endian:
//   CA 01 SS WW WW ZZ ZZ 00        weight: SS 01 stable / 00 live, WWWW tenths of a kg, ZZZZ impedance in ohm (0: none)
//   CA 02 CC RR 00 00 00 00        reply to command CC, RR the result (00 done)
//   CA 11 PP PP SX HH AG AC UN WW WW  command add user: pin "0001" as 00 01, sex, height, age, activity, unit, weight
//   CA 12 PP PP                    command delete user
// Listeners hear, on the main thread, onScaleState 1 while connecting, 2 when connected (commands given before the
// service is found wait for it), 0 when the link drops.
package drarebex.blelib.device.scale;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import drarebex.blelib.model.BleDevice;
import drarebex.blelib.model.WeightBean;
import drarebex.blelib.scan.BleScan;
import drarebex.blelib.scan.SSBleScanCallback;

public class ScaleManager {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int HEADER = 0xCA;

    private static ScaleManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnScaleListener> listeners = new ArrayList<>();
    private final Queue<byte[]> commands = new ArrayDeque<>();
    private BleScan bleScan;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private boolean writing;
    private int scaleType;

    public interface OnScaleListener {
        void onScaleState(int state);

        void onWeighting(WeightBean weight, Object type);

        void onCommandReply(CommandType commandType, String reply);
    }

    public enum CommandType {
        ADD_USER(0x11), DELETE_USER(0x12);

        final int code;

        CommandType(int code) {
            this.code = code;
        }
    }

    private ScaleManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ScaleManager(context.getApplicationContext());
        }
    }

    public static ScaleManager getInstance() {
        return instance;
    }

    public void addOnScaleListener(OnScaleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** A new scan, replacing (and stopping) the previous one. */
    public BleScan getBleScan(SSBleScanCallback callback) {
        if (bleScan != null) {
            bleScan.stopScan();
        }
        bleScan = new BleScan(callback);
        return bleScan;
    }

    /** Stops the scan and connects, unless a link to the device already exists. */
    public void connect(BleDevice dev) {
        if (gatt != null && gatt.getDevice().getAddress().equals(dev.getBluetoothDevice().getAddress())) {
            return;
        }
        if (bleScan != null) {
            bleScan.stopScan();
        }
        if (gatt != null) {
            gatt.close();
        }
        setState(1);
        gatt = dev.getBluetoothDevice().connectGatt(context, false, gattCallback);
    }

    /** The scale's type, handed to onWeighting. */
    public void setBroadcast(int type) {
        scaleType = type;
    }

    public void addUser(String pin, int sex, int height, int age, int activity, int unit, int weight) {
        int p = Integer.parseInt(pin, 16);
        send(new byte[]{(byte) HEADER, (byte) CommandType.ADD_USER.code, (byte) (p >> 8), (byte) p, (byte) sex, (byte) height,
                (byte) age, (byte) activity, (byte) unit, (byte) (weight >> 8), (byte) weight});
    }

    public void deleteUser(String pin) {
        int p = Integer.parseInt(pin, 16);
        send(new byte[]{(byte) HEADER, (byte) CommandType.DELETE_USER.code, (byte) (p >> 8), (byte) p});
    }

    private void send(byte[] command) {
        commands.add(command);
        sendNext();
    }

    /** One write at a time: the next waits for the last write's callback. */
    private void sendNext() {
        if (writing || gatt == null || writeCharacteristic == null || commands.isEmpty()) {
            return;
        }
        writing = true;
        writeCharacteristic.setValue(commands.poll());
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            writing = false;
        }
    }

    private void setState(int state) {
        for (OnScaleListener l : listeners) {
            l.onScaleState(state);
        }
    }

    private void onLink(BluetoothGatt g, int newState) {
        if (g != gatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            g.discoverServices();
            setState(2);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            g.close();
            gatt = null;
            writeCharacteristic = null;
            writing = false;
            commands.clear();
            setState(0);
        }
    }

    private void onServices(BluetoothGatt g) {
        BluetoothGattService service = g.getService(SERVICE);
        if (g != gatt || service == null) {
            return;
        }
        writeCharacteristic = service.getCharacteristic(WRITE);
        BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
        if (notify != null) {
            g.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor ccc = notify.getDescriptor(CCC);
            if (ccc != null) {
                ccc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                writing = g.writeDescriptor(ccc);
            }
        }
        sendNext();
    }

    private void onFrame(byte[] f) {
        if (f == null || f.length < 8 || (f[0] & 0xFF) != HEADER) {
            return;
        }
        if (f[1] == 0x01) {
            WeightBean bean = new WeightBean(((f[3] & 0xFF) << 8) | (f[4] & 0xFF), ((f[5] & 0xFF) << 8) | (f[6] & 0xFF), f[2] == 1);
            for (OnScaleListener l : listeners) {
                l.onWeighting(bean, scaleType);
            }
        } else if (f[1] == 0x02) {
            CommandType command = (f[2] & 0xFF) == CommandType.ADD_USER.code ? CommandType.ADD_USER : CommandType.DELETE_USER;
            for (OnScaleListener l : listeners) {
                l.onCommandReply(command, String.format("%02X", f[3]));
            }
        }
    }

    /** Every event is handled on the main thread. */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> onLink(g, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> onServices(g));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(ScaleManager.this::writeDone);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler.post(ScaleManager.this::writeDone);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            handler.post(() -> onFrame(value));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            handler.post(() -> onFrame(value));
        }
    };

    private void writeDone() {
        writing = false;
        sendNext();
    }
}
