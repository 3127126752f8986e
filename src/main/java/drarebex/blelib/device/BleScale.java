/*
 * Turns decoded frames from three scale protocol helpers into DrarebexBleData and QiHooBleData
 * objects for the app's callbacks. BleCloudProtocolUtils and BroadCastCloudProtocolUtils deliver
 * JSONObject frames, which are scaled by division, converted between pounds and kilograms, passed
 * through BodyDataCalc and sent to the Drarebex callback. QiHooProtocolUtils delivers a code plus
 * a hex string, which is sliced two characters per byte, run through the CouStru formulas and sent
 * to the QiHoo callback. All three paths share one UserInfo, and several flag fields are set by
 * one frame type and read by a later one. init must run before any frame arrives, and a setOnGet…
 * call must supply userInfo before results can be computed.
 */
package drarebex.blelib.device;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.xshq.spring.utils.CouStru;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;

import org.joda.time.DateTime;

import drarebex.blelib.device.scale.cloudblelib.BleCloudProtocolUtils;
import drarebex.blelib.device.scale.cloudbroadcastlib.BroadCastCloudProtocolUtils;
import drarebex.blelib.device.scale.qihoo.QiHooProtocolUtils;
import drarebex.blelib.model.QiHooBleData;
import drarebex.blelib.model.DrarebexBleData;
import drarebex.blelib.model.UserInfo;
import drarebex.blelib.utils.BodyDataCalc;
import drarebex.blelib.utils.HexCodec;
import drarebex.blelib.utils.LbConverter;
import drarebex.blelib.utils.ToastHelper;
import drarebex.blelib.utils.WeightConverter;

public class BleScale {
    private static final String TAG = BleScale.class.getSimpleName();
    private static BleScale instance = null;
    // 发送指令状态
    private int sendState = 0;

    /**
     * Seconds left on the pending-pin countdown; timeoutTask lowers it and each accepted result
     * resets it to 8.
     */
    int timeoutCountdown = 8;
    /**
     * Bound to the main looper, so timeoutTask always runs on the UI thread, whatever thread
     * delivered the frame that posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public Timer scanTimer;
    public Timer retryTimer;

    /**
     * Receives every cloud-protocol and broadcast-protocol frame; set together with userInfo by
     * setOnGetDrarebexBleData, and each emit is skipped while it is null.
     */
    private GetDrarebexBleData drarebexDataCallback;
    /**
     * Receives every QiHoo frame; set together with userInfo by setOnGetQihooBleData.
     */
    private GetQihooBleData qihooDataCallback;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private boolean needReconnect = true;
    private Context context;
    /**
     * Shared by both protocols: whichever setOnGet… method ran last decides the user used for sync
     * commands and body calculations.
     */
    private UserInfo userInfo;
    private RefreshListener refreshListener;
    private String lastDivision = "-1";
    boolean pendingFlag;
    private int unitValue;
    private int stableWeight;
    private int stableLbWeight;
    private boolean waitingStable = false;
    private boolean stable = false;
    /**
     * Set when a Sys "00" result is accepted and cleared by every live-weight frame, so a repeated
     * result with the same weight is dropped until the scale sends live weight again.
     */
    private boolean weightLocked = false;
    /**
     * True after the first FC result since the last FD live frame; it keeps later FC frames from
     * emitting a second finalWeight, and on the next FD frame it triggers a user re-sync.
     */
    private boolean weightReceived;
    private boolean historyPending;
    private boolean qihooConnected;

    /**
     * Static and public, so callers can start a user walk; within this class it is only ever
     * cleared, when an F6 frame has FF in its second byte.
     */
    public static boolean historySyncing = false;

    /**
     * Read by the live-weight branch to decide whether to start the countdown; an accepted cloud
     * result clears it.
     */
    private String pendingPin;
    private String pendingData;
    /**
     * Cleared by every FE frame, so the first FC result after a user sync pushes the phone's clock
     * and user again.
     */
    private boolean timeSynced;

    private final int timeoutMillis = 4000;
    private boolean dataReady;
    /**
     * Run of consecutive equal live weights counted by countStableWeight; lastWeight holds the
     * value being compared.
     */
    int sameWeightCount;
    int lastWeight;
    /**
     * Unit code from the most recent live-weight frame; the result branch reads it to decide
     * whether to take kilograms from the stored pound weight.
     */
    private Integer unit;
    /**
     * Registered in registerListeners with the filter from createStateFilter, and unregistered by
     * a repeated init so the same receiver is not left registered twice.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {@Override public void onReceive(Context context, Intent intent) {String action = intent.getAction();switch (action) {
        case BluetoothAdapter.ACTION_STATE_CHANGED:break;}}};

    public interface GetDrarebexBleData {
        void onReciveBleData(DrarebexBleData drarebexBleData);
    }

    public interface GetQihooBleData {
        void onReciveBleData(QiHooBleData qiHooBleData);
    }

    public interface RefreshListener {
        void onRefresh(String pin, String pinState, int type);
        void onFailed();
        void connectState(boolean isConnect);
    }

    /**
     * Lazily creates one shared instance under the class lock. The constructor is public too, so
     * an object built with new keeps its own fields, but the protocol helpers are singletons and
     * hold only the listeners installed by the latest init.
     */
    public static synchronized BleScale getInstance() {
        if (instance == null) {
            instance = new BleScale();
        }
        return instance;
    }
    /**
     * Reposts itself every 1000 ms on the main handler until the countdown reaches 0. Started at 8
     * it runs nine times (8 down to 0) and then stops by itself; removeCallbacks ends it early.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (timeoutCountdown > 0) {
                timeoutCountdown--;
                Log.e("outTimer", timeoutCountdown + "");
                handler.postDelayed(timeoutTask, 1000);
            }
        }
    };
    public BleScale() {
    }

    /**
     * Must be called before any data arrives, because it binds every protocol listener. The
     * application context is kept for the receiver and for the QiHooProtocolUtils instances, and a
     * repeated call unregisters the receiver before registering it again.
     */
    public void init(Context context) {
        if (this.context != null) {
            this.context.unregisterReceiver(this.stateReceiver);
        }
        // The application context is stored before registerListeners because
        // BleCloudProtocolUtils.init, registerReceiver and every QiHooProtocolUtils.getInstance
        // call read this field.
        this.context = context.getApplicationContext();
        registerListeners();
    }

    private void registerListeners() {
        // The broadcast protocol needs no connection handshake, so only a display listener and a
        // disconnect hook are installed for it.
        BroadCastCloudProtocolUtils.getInstance().setOnDisplayDATA(
                createBroadcastDisplayListener()
        );
        BroadCastCloudProtocolUtils.getInstance().setOnConnectState(
                new BroadCastCloudProtocolUtils.OnConnectState() {
                    @Override
                    public void OnState(boolean isConnect) {
                        if (!isConnect) {
                            needReconnect = true;
                        }
                    }
                }
        );
        // On connect the user is sent at once and again three seconds later. new Handler() uses
        // the looper of the thread that calls OnState, and on Android it throws if that thread has
        // none.
        BleCloudProtocolUtils.getInstance().init(context).setOnConnectState(new BleCloudProtocolUtils.OnConnectState() {
            @Override
            public void OnState(boolean isConnect) {
                Log.e("info", isConnect + "");
                if (isConnect) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SendUserInfo();
                        }
                    }, 3000);
                    SendUserInfo();
                } else {
                    // Resetting sendState to 0 makes the next live-weight frame call SendUserInfo
                    // again after a reconnect.
                    sendState = 0;
                    needReconnect = true;
                }
            }
        });
        this.context.registerReceiver(this.stateReceiver, createStateFilter());
        needReconnect = true;
        // These three calls go through QiHooProtocolUtils.getInstance(context), so they depend on
        // the context set in init.
        bindCloudDisplayListener();
        getQihooConnectState();
        bindQihooDisplayListener();
    }

    /**
     * Counts consecutive identical nonzero weights and reports stable after the sixth one in a
     * row: the first frame stores lastWeight with count 0, and frames two to six raise it to 5,
     * which passes the greater-than-4 test. A weight of 0 always resets the run. If the count is
     * not reached, the scale's own IfStable flag is returned unchanged, so a scale-flagged stable
     * frame still counts as stable.
     */
    private boolean countStableWeight(boolean isStable, Integer weight) {
        if (lastWeight == weight && lastWeight != 0) {
            sameWeightCount++;
        } else {
            sameWeightCount = 0;
            lastWeight = weight;
        }
        if (sameWeightCount > 4) {
            stable = true;
            isStable = stable;
        }
        return isStable;
    }

    /**
     * Type "80" is a live weight, "82" is a result, and "88" is a heart-rate result. Any other
     * type leaves typeIndex at -1 and is ignored.
     */
    BleCloudProtocolUtils.OnDisplayDATA cloudDisplayListener = new BleCloudProtocolUtils.OnDisplayDATA() {
        public void OnDATA(final JSONObject obj) {
            int typeIndex = -1;
            switch (obj.getString("Type")) {
                case "80":
                    typeIndex = 0;
                    break;
                case "82":
                    typeIndex = 1;
                    break;
                case "88":
                    typeIndex = 2;
                    break;
            }
            switch (typeIndex) {
                case 0: {
                    // Any live frame reopens the lock set by the last accepted result, so the next
                    // result is handled even if its weight is the same.
                    weightLocked = false;
                    boolean isStable = (Boolean) obj.get("IfStable");
                    Integer weight = (Integer) obj.get("Weight");
                    Integer lbWeight = (Integer) obj.get("lbWeight");
                    unit = Integer.valueOf((String) obj.get("Unit"));
                    String division = (String) obj.get("division");
                    // A stable reading keeps its kilogram and pound values for the result branch.
                    // An unstable one clears them to -1, drops waitingStable and cancels the
                    // countdown, so a pin wait never outlives the user stepping off.
                    stable = isStable;
                    if (isStable) {
                        stableWeight = weight;
                        stableLbWeight = lbWeight;
                    } else {
                        stableWeight = -1;
                        stableLbWeight = -1;
                        waitingStable = false;
                        stable = false;
                        handler.removeCallbacks(timeoutTask);
                    }
                    if (drarebexDataCallback != null) {
                        // Both weights are scaled by the frame's division value before sending.
                        // BMI is formatted with Locale.ENGLISH so the decimal mark is a dot on any
                        // device locale.
                        DrarebexBleData tempBleData = new DrarebexBleData();
                        tempBleData.msg = "tempWeight";
                        tempBleData.tempWeight.tempStatus = isStable;
                        tempBleData.tempWeight.tempUnit = "" + unit;
                        tempBleData.tempWeight.tempLbWeight = "" + WeightConverter.getWeightByDivisionLB(Integer.valueOf(division), lbWeight);
                        tempBleData.tempWeight.tempKgWeight = "" + WeightConverter.getWeightByDivision(Integer.valueOf(division), weight);
                        tempBleData.tempWeight.tempDivision = "" + division;
                        String BMI = String.format(Locale.ENGLISH, "%.1f", BodyDataCalc.CountBmi(String.valueOf(WeightConverter.getWeightByDivision(Integer.valueOf(division), weight)), userInfo));
                        tempBleData.tempWeight.tempBMI = BMI;
                        drarebexDataCallback.onReciveBleData(tempBleData);
                    }
                    boolean isSame = countStableWeight(isStable, weight);
                    // sendState stays 0 from start-up or a disconnect until this branch sets it to
                    // 5, so user info is pushed on the first live frame only; the early return
                    // while waitingStable leaves it unchanged.
                    if (sendState == 0) {
                        SendUserInfo();
                    }
                    // With a stable run and a pin pending, an awaited result (waitingStable) only
                    // cancels the countdown. Otherwise the countdown restarts from 8, and
                    // removeCallbacks before post keeps two copies of timeoutTask from running at
                    // once.
                    if (isSame && !TextUtils.isEmpty(pendingPin)) {
                        if (waitingStable) {
                            handler.removeCallbacks(timeoutTask);
                            return;
                        } else {
                            sendState = 5;
                            stableWeight = -1;
                            timeoutCountdown = 8;
                            handler.removeCallbacks(timeoutTask);
                            handler.post(timeoutTask);
                            return;
                        }
                    }
                    // stableWeight leaves this branch as -1 on every path except the waitingStable
                    // return, so the result branch's duplicate test compares against the weight an
                    // earlier result stored.
                    sendState = 5;
                    stableWeight = -1;
                    break;
                }
                // Result frame: Sys picks failure versus measurement, and the measurement path
                // validates, de-duplicates, converts and sends one finalWeight.
                case 1:
                    String row = obj.getString("Sys");
                    obj.getString("Pin");
                    int sysIndex = -1;
                    // The switch on hashCode is confirmed by equals, so sysIndex becomes 0 only when
                    // Sys is exactly "FF". Every other Sys value, including null-safe mismatches,
                    // takes the measurement branch.
                    switch (row.hashCode()) {
                        case 2240:
                            if (row.equals("FF")) {
                                sysIndex = 0;
                                break;
                            }
                            break;
                    }
                    // "FF" in Sys reports a failed measurement
                    if (sysIndex != 0) {
                        // Weight, fat, moisture, muscle and bone come as integers in tenths, as
                        // the later divisions by 10 show; division and heartRate use -1 for
                        // absent.
                        Integer numWeight = (Integer) obj.get("Weight");
                        Integer Fat = (Integer) obj.get("Fat");
                        Integer impedance = (Integer) obj.get("ZuKang");
                        Integer Moisture = (Integer) obj.get("Moisture");
                        Integer Muscle = (Integer) obj.get("Muscles");
                        Integer Bone = (Integer) obj.get("Bone");
                        Integer BMR = (Integer) obj.get("BMR");
                        Long dataTime = (Long) obj.get("DateTime");
                        Integer heartRate = (Integer) obj.get("heartRate");
                        Integer division = (Integer) obj.get("division");
                        // 时间校正
                        String stringDate = "2010-01-01";
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            // A result whose DateTime is larger than the bound computed here is
                            // dropped without any callback; if the fixed date fails to parse, the
                            // check is skipped and the result goes on.
                            long correctTime = format.parse(stringDate).getTime();
                            long nowTime = System.currentTimeMillis();
                            if (nowTime * 1000L - correctTime < dataTime) {
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // From here the result is accepted: the countdown is stopped and reset to
                        // 8, and the pending pin and data are cleared.
                        timeoutCountdown = 8;
                        pendingPin = null;
                        pendingData = null;
                        handler.removeCallbacks(timeoutTask);
                        // For Sys "00" the first result, or one with a new weight, is stored and
                        // locked, and waitingStable is set so the next stable live frame only
                        // cancels the countdown. A repeat of the locked weight returns with no
                        // callback, and any other Sys value skips this duplicate check.
                        if (row.equals("00")) {
                            if (stableWeight != numWeight || !weightLocked) {
                                stableWeight = numWeight;
                                weightLocked = true;
                                waitingStable = true;
                                stable = false;
                            } else {
                                return;
                            }
                        }

                        Log.e("GetWeight======", String.valueOf(numWeight));
                        String WeightKG;
                        // With no division, tenths are rounded half-up to one decimal, so a raw
                        // 655 gives "65.5"; otherwise WeightConverter applies the division.
                        if (!division.equals(-1)) {
                            WeightKG = String.valueOf(WeightConverter.getWeightByDivision(division, numWeight));
                        } else {
                            WeightKG = new BigDecimal((float) numWeight / 10).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        }
                        Log.e("WeightKG======", String.valueOf(WeightKG));

                        // In unit 2 or 3, when a stable pound weight was stored, kilograms come
                        // from it instead: 1440 tenths of a pound times 0.4535924 over 10 gives
                        // about 65.317.
                        if (!division.equals(-1)) {
                            if (unit == 2 || unit == 3) {
                                if (stableLbWeight != -1) {
                                    WeightKG = String.valueOf((0.4535924f) * stableLbWeight / 10);
                                }
                            }
                        } else {
                            if (unit == 2 || unit == 3) {
                                if (stableLbWeight != -1)
                                    WeightKG = String.valueOf((0.4535924f) * stableLbWeight / 10);
                            }
                        }
                        String bodyFat = null;
                        String sImpedance = null;
                        String sMoisture = null;
                        String sMuscle = null;
                        String sBone = null;
                        String sBMR = null;
                        String WeightEC = null;
                        // Fat outside 40 to 600 tenths (4.0 % to 60.0 %) ends the frame with no
                        // callback, so a raw 35 is dropped silently.
                        if ((Fat < 40) || (Fat > 600)) {
                            return;
                        }
                        // Each tenths value becomes a one-decimal string rounded half-up, so
                        // Muscle 412 gives "41.2"; impedance and BMR stay whole numbers.
                        bodyFat = new BigDecimal((float) Fat / 10).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        sImpedance = new BigDecimal(impedance).toString();
                        sMoisture = new BigDecimal((float) Moisture / 10).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        sMuscle = new BigDecimal((float) Muscle / 10).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        sBone = new BigDecimal((float) Bone / 10).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        sBMR = String.valueOf(BMR);
                        if ((sBone == null) && (Bone > 0)) {
                            sBone = new BigDecimal((float) Bone / 10).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        }
                        if ((sMuscle == null) && (Muscle > 0)) {
                            sMuscle = new BigDecimal((float) Muscle / 10).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        }
                        if ((sMoisture == null) && (Moisture > 0)) {
                            sMoisture = new BigDecimal((float) Moisture / 10).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        }
                        if ((sBMR == null) && (BMR > 0)) {
                            sBMR = new BigDecimal(BMR).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                        }
                        if ((bodyFat == null) && (Fat > 0)) {
                            bodyFat = new BigDecimal((float) Fat / 10).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        }
                        long now = Calendar.getInstance().getTimeInMillis() / 1000;
                        if (row.equals("00")) {
                            now = Calendar.getInstance().getTimeInMillis() / 1000;
                        } else {
                            now = Calendar.getInstance().getTimeInMillis() / 1000;
                            now = dataTime;
                        }
                        // Division and heart rate are passed as null when the scale sent -1, so
                        // BodyDataCalc sees them as absent.
                        BodyDataCalc drarebexBody = new BodyDataCalc(userInfo, "", sImpedance, WeightKG, null, bodyFat, sMoisture, sMuscle, sBone, sBMR, WeightEC, null, !division.equals(-1) ? String.valueOf(division) : null, !heartRate.equals(-1) ? String.valueOf(heartRate) : null);
                        // finalUnit is always "00" here, finalDataTime is the raw DateTime value
                        // from the frame, and any computed fat below 5.0 is reported as "5".
                        if (drarebexDataCallback != null) {
                            final DrarebexBleData drarebexBleData = new DrarebexBleData();
                            drarebexBleData.msg = "finalWeight";
                            drarebexBleData.finalWeight.finalUnit = "00";
                            drarebexBleData.finalWeight.finalStatus = true;
                            drarebexBleData.finalWeight.finalKgWeight = drarebexBody.getWeightKG() + "";
                            drarebexBleData.finalWeight.finalBMI = drarebexBody.getBmi() + "";
                            drarebexBleData.finalWeight.finalFat = Float.valueOf(drarebexBody.getFat()) < 5.0f ? "5" : drarebexBody.getFat() + "";
                            drarebexBleData.finalWeight.finalSubFat = drarebexBody.getSubfat() + "";
                            drarebexBleData.finalWeight.finalImpedance = drarebexBody.getZuKang() + "";
                            drarebexBleData.finalWeight.finalMoisture = drarebexBody.getMoisture() + "";
                            drarebexBleData.finalWeight.finalMuscles = drarebexBody.getMuscles() + "";
                            drarebexBleData.finalWeight.finalMusclesWeight = drarebexBody.getMuscleWeight() + "";
                            drarebexBleData.finalWeight.finalBone = drarebexBody.getBone() + "";
                            drarebexBleData.finalWeight.finalBMR = drarebexBody.getBMR() + "";
                            drarebexBleData.finalWeight.finalDataTime = dataTime + "";
                            drarebexBleData.finalWeight.finalHearRate = drarebexBody.getHeartRate() + "";
                            drarebexBleData.finalWeight.finalDivision = division + "";
                            drarebexBleData.finalWeight.finalRow = row;
                            drarebexBleData.finalWeight.finalVisceralFat = drarebexBody.getVisceralFat();
                            drarebexBleData.finalWeight.finalPhysicalAge = drarebexBody.getBodyAge();
                            drarebexBleData.finalWeight.finalBoneWeight = drarebexBody.getBoneWeight();
                            drarebexBleData.finalWeight.finalProtein = drarebexBody.getProtein();
                            drarebexBleData.finalWeight.finalAMR = drarebexBody.getAMR();
                            drarebexBleData.finalWeight.finalBodyScore = drarebexBody.getBodyScore();
                            drarebexBleData.finalWeight.finalBodyType = drarebexBody.getBodyType();
                            drarebexDataCallback.onReciveBleData(drarebexBleData);
                        }
                    } else {
                        // A Sys "FF" result sends a finalWeight with finalStatus false and no
                        // values, so the app can tell a failed measurement from a missing one.
                        if (drarebexDataCallback != null) {
                            DrarebexBleData drarebexBleData = new DrarebexBleData();
                            drarebexBleData.msg = "finalWeight";
                            drarebexBleData.finalWeight.finalStatus = false;
                            drarebexDataCallback.onReciveBleData(drarebexBleData);
                        }
                    }
                    break;
                case 2:
                    if (drarebexDataCallback != null) {
                        DrarebexBleData drarebexBleData = new DrarebexBleData();
                        drarebexBleData.msg = "finalWeight";
                        drarebexBleData.finalWeight.finalStatus = true;
                        // Heart rate arrives as hex text, so "48" becomes "72".
                        drarebexBleData.finalWeight.finalHearRate = Integer.valueOf(obj.getString("heartRate"), 16) + "";
                        drarebexDataCallback.onReciveBleData(drarebexBleData);
                    }
                    break;
            }
        }
    };

    /**
     * Does nothing without a user or unless BleCloudProtocolUtils reports connection state 2. Sex
     * 2 is sent as 0 and any other as 1, and the weight string is sent in truncated tenths, so
     * "65.37" becomes 653.
     */
    public void SendUserInfo() {
        if (userInfo == null)
            return;
        if (BleCloudProtocolUtils.getInstance().isConnect() == 2) {
            if (userInfo.getPin() != null) {
                Log.i("SendUserInfo", "同步指令已发送");
                BleCloudProtocolUtils.getInstance().AddUserInfo(
                        userInfo.pin,
                        userInfo.getSex() == 2 ? 0 : 1,
                        (new BigDecimal(userInfo.getHeight())).setScale(0, BigDecimal.ROUND_HALF_UP).intValue(),
                        userInfo.getAge(),
                        userInfo.getActivity(),
                        userInfo.getUnit(),
                        (int) (Float.valueOf(userInfo.getWeightNoNull()) * 10)
                );
            }
        }
    }

    /**
     * Listens for the adapter state broadcast and for a custom action string; both reach
     * stateReceiver.
     */
    private IntentFilter createStateFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.drarebex.ble.sdk.ACTION_DATA");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }
    /**
     * Moves the instant by the difference of the two raw offsets, which leave out daylight saving.
     * From UTC+8 to UTC the offset is 28800000 ms, so the result is eight hours earlier; a null
     * date gives null.
     */
    public java.util.Date changeTimeZone(java.util.Date date, java.util.TimeZone dateTimeZone, java.util.TimeZone toTimeZone) {
        java.util.Date conversionDate = null;
        if (date != null) {
            int timeOffset = dateTimeZone.getRawOffset() - toTimeZone.getRawOffset();
            conversionDate = new java.util.Date(date.getTime() - timeOffset);
        }
        return conversionDate;
    }
    private void bindCloudDisplayListener() {
        BleCloudProtocolUtils.getInstance().setOnDisplayDATA(cloudDisplayListener);
    }

    /**
     * On connect the QiHoo scale gets the key first and then user slot 0 with the pin; a
     * disconnect clears qihooConnected and asks for a reconnect.
     */
    QiHooProtocolUtils.OnConnectState qihooStateListener = new QiHooProtocolUtils.OnConnectState() {
        @Override
        public void OnState(boolean isConnect) {
            if (isConnect) {
                QiHooProtocolUtils.getInstance(context).sendKey(QiHooProtocolUtils.KEY);
                if (userInfo != null)
                    QiHooProtocolUtils.getInstance(context).syncUserInfo(0, userInfo.pin);
            } else {
                qihooConnected = false;
                needReconnect = true;
            }
        }
    };

    /**
     * Installs qihooStateListener on the QiHooProtocolUtils instance for the stored context; it
     * returns nothing.
     */
    public void getQihooConnectState() {
        QiHooProtocolUtils.getInstance(context).setOnConnectState(qihooStateListener);
    }

    private void bindQihooDisplayListener() {
        // code is the frame type; data is a hex string read two characters per byte, so every
        // substring offset below counts nibbles.
        QiHooProtocolUtils.getInstance(context).setOnDisplayDATA(new QiHooProtocolUtils.OnDisplayDATA() {

            @Override
            public void OnDATA(String code, String data) {
                Log.e("info===bledata", data);
                switch (code) {
                    case "FE": {
                        // FE answers a user sync: both flags are cleared so the next FC result
                        // syncs the clock again. Status "04" in the first byte resends the user,
                        // and the status byte and the four-character pin from characters 2 to 6
                        // are passed on.
                        qihooConnected = false;
                        timeSynced = false;
                        if (data.substring(0, 2).equals("00")) {
                        } else if (data.substring(0, 2).equals("01")) {
                        } else if (data.substring(0, 2).equals("02")) {
                        } else if (data.substring(0, 2).equals("03")) {
                        } else if (data.substring(0, 2).equals("04")) {
                            QiHooProtocolUtils.getInstance(context).syncUserInfo(0, userInfo.pin);
                        }
                        QiHooBleData qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "sysUserInfo";
                        qiHooBleData.sysUserInfo.sysUser = data.substring(0, 2);
                        qiHooBleData.sysUserInfo.pin = data.substring(2, 6);
                        if (qihooDataCallback != null)
                            qihooDataCallback.onReciveBleData(qiHooBleData);
                        break;
                    }
                    case "FD": {
                        // A live frame after a result or history record re-syncs the user once and
                        // then clears both flags, so the next FC result is emitted again.
                        if (weightReceived || historyPending) {
                            QiHooProtocolUtils.getInstance(context).syncUserInfo(0, userInfo.pin);
                        }
                        weightReceived = false;
                        historyPending = false;
                        QiHooBleData qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "tempWeight";
                        qiHooBleData.tempWeight.tempUnit = data.substring(0, 2);
                        // Weight is the hex word at characters 4 to 8, times 10 over 100, so
                        // "0299" (665) gives 66.5; a second byte of "01" marks it stable.
                        qiHooBleData.tempWeight.tempKgWeight = Integer.parseInt(data.substring(4, 8), 16) * 10f / 100 + "";
                        if (data.substring(2, 4).equals("01")) {
                            qiHooBleData.tempWeight.tempStatus = true;
                        } else {
                            qiHooBleData.tempWeight.tempStatus = false;
                        }
                        if (qihooDataCallback != null)
                            qihooDataCallback.onReciveBleData(qiHooBleData);
                        break;
                    }
                    case "FC": {
                        Log.e("info====本次测量结果:", code + "data:" + data);

                        // On the first result after an FE frame the phone clock is sent as a
                        // two-digit year (year minus 2000), a 1-based month (Calendar.MONTH starts
                        // at 0) and the time, followed by the user sync.
                        if (!timeSynced) {
                            timeSynced = true;
                            Calendar calendar = Calendar.getInstance();
                            int year = (calendar.get(Calendar.YEAR) - 2000);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int date = calendar.get(Calendar.DATE);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minute = calendar.get(Calendar.MINUTE);
                            int second = calendar.get(Calendar.SECOND);
                            QiHooProtocolUtils.getInstance(context).syncTime(year,month,date,hour,minute,second);
                            QiHooProtocolUtils.getInstance(context).syncUserInfo(0,userInfo.pin);
                        }
                        // The hex weight is kept in hundredths here and divided by 100 later, so
                        // "0299" becomes 6650 and then 66.5 kg; a zero weight skips the frame.
                        float kg = Integer.parseInt(data.substring(4, 8), 16) * 10;

                        if (kg > 0) {
                            // An impedance of "FFFF", or "FF" in either leading byte, ends the
                            // frame with a failed finalWeight result.
                            if (data.substring(8, 12).equals("FFFF") || data.substring(0, 2).equals("FF")
                                    || data.substring(2, 4).equals("FF")) {
                                QiHooBleData qiHooBleData = new QiHooBleData();
                                qiHooBleData.msg = "finalWeight";
                                qiHooBleData.finalWeight.finalStatus = false;
                                if (qihooDataCallback != null)
                                    qihooDataCallback.onReciveBleData(qiHooBleData);
                                return;
                            }
                            // Only the first valid FC frame after an FD frame is emitted; later
                            // copies fall into the empty branch until the next live frame clears
                            // weightReceived.
                            if (weightReceived) {

                            } else {
                                weightReceived = true;

                                String dateString = new DateTime().toString("yyyy/MM/dd HH:mm:ss");
                                float imp = Integer.parseInt(data.substring(8, 12), 16);
                                sendQihooFinalWeight(imp, kg / 100, dateString, false, data.substring(0, 2));
                            }
                        }
                        break;
                    }
                    case "FB": {
                        // "FF" in the first byte ends the history transfer with a bare
                        // sysHistoryData message whose haveHisData flag is left unset.
                        if (data.substring(0, 2).equals("FF")) {
                            QiHooBleData qiHooBleData = new QiHooBleData();
                            qiHooBleData.msg = "sysHistoryData";
                            if (qihooDataCallback != null)
                                qihooDataCallback.onReciveBleData(qiHooBleData);
                            return;
                        }

                        // Only 24-character records (12 bytes) are read. The next record is
                        // requested before this one is parsed, so the scale keeps sending until it
                        // answers "FF".
                        if (data.length() == 24) {
                            // 加载新历史记录
                            QiHooProtocolUtils.getInstance(context).syncHistoryData(1, userInfo.pin);
                            float kg = Integer.parseInt(data.substring(6, 10), 16) * 10;
                            if (kg > 0) {
                                float imp = Integer.parseInt(data.substring(10, 14), 16);
                                // The record carries month, day, hour, minute and second as BCD
                                // bytes at characters 14 to 24; the year is taken from the phone's
                                // current date.
                                String dateString = new DateTime().toString("yyyy") + "/" + bcdSubstring(data, 14, 16) + "/" + bcdSubstring(data, 16, 18) + " " + bcdSubstring(data, 18, 20) + ":" + bcdSubstring(data, 20, 22) + ":" + bcdSubstring(data, 22, 24);
                                sendQihooFinalWeight(imp, kg / 100, dateString, true, "0");
                            }
                        }
                        break;
                    }
                    case "FA": {
                        // 同步时间返回
                        QiHooBleData qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "sysTime";
                        // Only a success byte of "01" is forwarded; any other time-sync reply is
                        // dropped with no callback.
                        if (data.substring(0, 2).equals("01")) {
                            qiHooBleData.sysTime.sysTimeSuccess = true;
                            if (qihooDataCallback != null)
                                qihooDataCallback.onReciveBleData(qiHooBleData);
                        }
                        break;
                    }
                    case "F6": {
                        QiHooBleData qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "queryUser";
                        // Passes on the user count byte. While historySyncing is set, the pin at
                        // characters 4 to 8 is synced into slot 2 and the next user is requested,
                        // so users are walked one by one until a reply has FF in its second byte.
                        qiHooBleData.queryUser.userCount = data.substring(0, 2);

                        if (qihooDataCallback != null)
                            qihooDataCallback.onReciveBleData(qiHooBleData);
                        if (data.substring(2, 4).equals("FF")) {
                            historySyncing = false;
                        }
                        if (historySyncing) {
                            QiHooProtocolUtils.getInstance(context).syncUserInfo(2, data.substring(4, 8));
                            QiHooProtocolUtils.getInstance(context).getUserInfo(1);
                        }
                        break;
                    }
                    case "FF": {
                        // Shows a toast with the raw data and then reports otherData with
                        // secretData "success".
                        ToastHelper.showToast(context, "终于收到03FF" + data.toString());
                        QiHooBleData qiHooBleData = new QiHooBleData();
                        qiHooBleData.msg = "otherData";
                        qiHooBleData.otherData.secretData = "success";
                        if (qihooDataCallback != null)
                            qihooDataCallback.onReciveBleData(qiHooBleData);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Turns one hex byte into its BCD digits and pads a one-character result with a leading zero,
     * so a result of 9 becomes "09" and date fields keep two digits.
     */
    private String bcdSubstring(String data, int start, int end) {
        String bcd = null;
        if (HexCodec.bcd2Str(HexCodec.hexStringToBytes(data.substring(start, end))).length() < 2) {
            bcd = "0" + HexCodec.bcd2Str(HexCodec.hexStringToBytes(data.substring(start, end)));
        } else {
            bcd = HexCodec.bcd2Str(HexCodec.hexStringToBytes(data.substring(start, end)));
        }
        return bcd;
    }

    /**
     * Builds a QiHoo result from impedance and kilograms. History records get msg "sysHistoryData"
     * with haveHisData set, live results get "finalWeight", and the values are filled into
     * finalWeight in both cases. userInfo must be set, because age, height and sex are read from
     * it.
     */
    private void sendQihooFinalWeight(float impedance, float kgWeight, String dateString, boolean haveHisData, String unit) {
        QiHooBleData qiHooBleData = new QiHooBleData();
        if (haveHisData) {
            qiHooBleData.msg = "sysHistoryData";
            qiHooBleData.sysHistoryData.haveHisData = true;
        } else {
            qiHooBleData.msg = "finalWeight";
        }
        qiHooBleData.finalWeight.finalStatus = true;
        qiHooBleData.finalWeight.finalDataTime = dateString;
        qiHooBleData.finalWeight.finalUnit = unit;
        qiHooBleData.finalWeight.finalKgWeight = "" + kgWeight;
        qiHooBleData.finalWeight.finalImpedance = impedance + "";
        int age = userInfo.getAge();
        int height = userInfo.getHeight();
        int sex = userInfo.sex;
        // Values are rounded to one decimal with Math.round(x*10)/10, so 23.46 becomes 23.5; body
        // fat below 5 is raised to 5.
        float bodyFat = ((float) Math.round(CouStru.CountGetFat(impedance, kgWeight, height, age, sex) * 10) / 10);
        bodyFat = bodyFat < 5 ? 5 : bodyFat;
        qiHooBleData.finalWeight.finalFatRate = bodyFat + "";
        // BMI is kilograms over height in metres squared: 66.5 kg at 170 cm gives 66.5 / 2.89,
        // about 23.01, so 23.0.
        float bmi = ((float) Math.round((kgWeight / ((height / 100f) * (height / 100f))) * 10) / 10);
        qiHooBleData.finalWeight.finalBMI = bmi + "";
        float moisture = ((float) Math.round(CouStru.CountGetMoisture(impedance, kgWeight, height, age, sex) * 10) / 10);
        qiHooBleData.finalWeight.finalMoisture = moisture + "";
        float muscles = ((float) Math.round(CouStru.CountGetMuscle(impedance, kgWeight, height, age, sex) * 10) / 10);
        qiHooBleData.finalWeight.finalMuscles = muscles + "";
        // Muscle and bone weights are their percentages applied to body weight: 41.2 % of 66.5 kg
        // gives about 27.4 kg.
        qiHooBleData.finalWeight.finalMusclesWeight = muscles * kgWeight / 100 + "";
        float bone = ((float) Math.round(CouStru.CountGetBoneMass(impedance, kgWeight, height, age, sex) * 10) / 10);
        qiHooBleData.finalWeight.finalBone = bone + "";
        qiHooBleData.finalWeight.finalBoneWeight = bone * kgWeight / 100 + "";
        // BMR, AMR, protein, body score and body type are rounded to whole numbers but kept as
        // floats, so the strings end in ".0".
        float BMR = Math.round(CouStru.CountGetBMR(impedance, kgWeight, height, age, sex));
        qiHooBleData.finalWeight.finalBMR = BMR + "";
        float SubFat = ((float) Math.round(CouStru.CountGetSubFat(impedance, kgWeight, height, age, sex) * 10) / 10);
        qiHooBleData.finalWeight.finalSubFat = SubFat + "";
        float SkeletalMuscle = ((float) Math.round(CouStru.CountGetSkeletalMuscle(impedance, kgWeight, height, age, sex) * 10) / 10);
        qiHooBleData.finalWeight.finalSkeletalMuscle = SkeletalMuscle + "";
        float VisceralFat = ((float) Math.round(CouStru.CountGetVisceralFat(impedance, kgWeight, height, age, sex) * 10) / 10);
        qiHooBleData.finalWeight.finalVisceralFat = VisceralFat + "";
        float sPhysicalAge = ((float) Math.round(CouStru.CountGetBodyAge(impedance, kgWeight, height, age, sex) * 10) / 10);
        qiHooBleData.finalWeight.finalPhysicalAge = sPhysicalAge + "";
        float sAMR = Math.round(CouStru.CountGetAMR(impedance, kgWeight, height, age, sex, 2));
        qiHooBleData.finalWeight.finalAMR = sAMR + "";
        float sProtein = Math.round(CouStru.CountGetProtein(impedance, kgWeight, height, age, sex));
        qiHooBleData.finalWeight.finalProtein = sProtein + "";
        float sBodyScore = Math.round(CouStru.CountGetBodyScore(impedance, kgWeight, height, age, sex));
        qiHooBleData.finalWeight.finalBodyScore = sBodyScore + "";
        float sBodyType = Math.round(CouStru.CountGetBodyType(impedance, kgWeight, height, age, sex));
        qiHooBleData.finalWeight.finalBodyType = sBodyType + "";
        if (qihooDataCallback != null)
            qihooDataCallback.onReciveBleData(qiHooBleData);
    }

    private BroadCastCloudProtocolUtils.OnDisplayDATA createBroadcastDisplayListener() {
        return new BroadCastCloudProtocolUtils.OnDisplayDATA() {
            @Override
            public void OnDATA(JSONObject obj) {
                Log.e("BCinfo===", obj.toString());
                boolean isStable = (Boolean) obj.get("IfStable");
                Integer impedance = (Integer) obj.get("ZuKang");

                // The broadcast Division is one higher than the division the converters expect, so
                // "3" becomes "2".
                String division = "" + (Integer.valueOf((String) obj.get("Division")) - 1);
                Float kg = (Float) obj.get("Weight") / 10;
                float lb = WeightConverter.getWeightByDivision(Integer.valueOf(division), kg) * 22.046227f;
                Integer unit = (Integer) obj.get("unit");
                String BMI = String.format(Locale.ENGLISH, "%.1f", BodyDataCalc.CountBmi(String.valueOf(WeightConverter.getWeightByDivision(Integer.valueOf(division), kg)), userInfo));
                if (drarebexDataCallback != null) {
                    DrarebexBleData tempBleData = new DrarebexBleData();
                    tempBleData.msg = "tempWeight";
                    tempBleData.tempWeight.tempStatus = isStable;
                    tempBleData.tempWeight.tempUnit = "" + unit;
                    // With division 2 the pound value comes from the scaled kilograms through
                    // getWeightByDivisionLB; otherwise LbConverter works from the raw weight
                    // divided by 10.
                    if (division.equals("2")) {
                        tempBleData.tempWeight.tempLbWeight = "" + WeightConverter.getWeightByDivisionLB(Integer.valueOf(division), lb);
                    } else {
                        tempBleData.tempWeight.tempLbWeight = "" + LbConverter.getLbWeight("%.1f", kg / 10);
                    }
                    tempBleData.tempWeight.tempKgWeight = "" + WeightConverter.getWeightByDivision(Integer.valueOf(division), kg);
                    tempBleData.tempWeight.tempDivision = "" + division;
                    tempBleData.tempWeight.tempBMI = BMI;
                    drarebexDataCallback.onReciveBleData(tempBleData);
                }
                // A final result is built only when the frame is stable and impedance is above
                // zero; otherwise only the tempWeight above is sent.
                if (!(!isStable || impedance <= 0)) {
                    String bodyFat = null;
                    String sImpedance = null;
                    String sMoisture = null;
                    String sMuscle = null;
                    String sBone = null;
                    String sBMR = null;
                    String WeightKG;
                    float rawWeight = (Float) obj.get("Weight") / 10;
                    Integer _unit = (Integer) obj.get("unit");
                    String _division = "" + (Integer.valueOf((String) obj.get("Division")) - 1);
                    WeightKG = new BigDecimal(rawWeight / 100).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    WeightKG = String.valueOf(WeightConverter.getWeightByDivision(Integer.valueOf(_division), rawWeight));
                    String WeightEC = null;
                    // In unit 2 with a division other than 2, kilograms are rebuilt from
                    // LbConverter's one-decimal pound string times 0.4535924, so "144.0" gives
                    // about 65.317.
                    if (_unit.equals(2) && !_division.equals("2")) {
                        WeightKG = "" + Float.valueOf(LbConverter.getLbWeight("%.1f", rawWeight / 10)) * 0.4535924f;
                    }
                    String impedanceStr = new BigDecimal(impedance).toString();
                    // Heart rate and division go in as null, so BodyDataCalc uses only weight,
                    // impedance and the user; finalDivision still reports the shifted _division.
                    BodyDataCalc body = new BodyDataCalc(userInfo, "", impedanceStr, WeightKG, null, bodyFat, sMoisture, sMuscle, sBone, sBMR, WeightEC, null, null, null);
                    long now = Calendar.getInstance().getTimeInMillis() / 1000;
                    if (drarebexDataCallback != null) {
                        DrarebexBleData drarebexBleData = new DrarebexBleData();
                        drarebexBleData.msg = "finalWeight";
                        drarebexBleData.finalWeight.finalStatus = true;
                        drarebexBleData.finalWeight.finalKgWeight = body.getWeightKG() + "";
                        drarebexBleData.finalWeight.finalFat = body.getFat() + "";
                        drarebexBleData.finalWeight.finalSubFat = body.getSubfat() + "";
                        drarebexBleData.finalWeight.finalImpedance = body.getZuKang() + "";
                        drarebexBleData.finalWeight.finalMoisture = body.getMoisture() + "";
                        drarebexBleData.finalWeight.finalMuscles = body.getMuscles() + "";
                        drarebexBleData.finalWeight.finalMusclesWeight = body.getMuscleWeight() + "";
                        drarebexBleData.finalWeight.finalBone = body.getBone() + "";
                        drarebexBleData.finalWeight.finalBMR = body.getBMR() + "";
                        drarebexBleData.finalWeight.finalHearRate = body.getHeartRate() + "";
                        drarebexBleData.finalWeight.finalDivision = _division + "";
                        drarebexBleData.finalWeight.finalVisceralFat = body.getVisceralFat();
                        drarebexBleData.finalWeight.finalPhysicalAge = body.getBodyAge();
                        drarebexBleData.finalWeight.finalBoneWeight = body.getBoneWeight();
                        drarebexBleData.finalWeight.finalProtein = body.getProtein();
                        drarebexBleData.finalWeight.finalAMR = body.getAMR();
                        drarebexBleData.finalWeight.finalBodyScore = body.getBodyScore();
                        drarebexBleData.finalWeight.finalBodyType = body.getBodyType();
                        drarebexDataCallback.onReciveBleData(drarebexBleData);
                    }
                }
            }
        };
    }


    public void setOnRefreshData(RefreshListener callback) {
        this.refreshListener = callback;
    }

    /**
     * Also replaces the shared userInfo that QiHoo results use, so the two setters must be given
     * the same user or the later call wins.
     */
    public void setOnGetDrarebexBleData(GetDrarebexBleData callback, UserInfo user) {
        this.userInfo = user;
        this.drarebexDataCallback = callback;
    }

    /**
     * Also replaces the shared userInfo that the cloud and broadcast paths use for BMI and body
     * calculations.
     */
    public void setOnGetQihooBleData(GetQihooBleData callback, UserInfo user) {
        this.qihooDataCallback = callback;
        this.userInfo = user;
    }
}
