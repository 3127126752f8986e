/*
 * Feeds hand-built frames into the scale protocol singletons and checks what BleScale hands its
 * two listeners and which commands it sends back. The cloud, broadcast and qihoo utilities are
 * shared singletons, so setUp resets their connect state, the recorded commands and the static
 * historySyncing flag before every test. A fresh BleScale then registers listeners that append to
 * data and qihoo, using one UserInfo. Frames enter through each utility's OnDisplayDATA or
 * connect-state callback, and the tests read the latest delivered object and the command list.
 */
package drarebex.blelib.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.xshq.spring.utils.CouStru;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import drarebex.blelib.device.scale.cloudblelib.BleCloudProtocolUtils;
import drarebex.blelib.device.scale.cloudbroadcastlib.BroadCastCloudProtocolUtils;
import drarebex.blelib.device.scale.qihoo.QiHooProtocolUtils;
import drarebex.blelib.model.DrarebexBleData;
import drarebex.blelib.model.QiHooBleData;
import drarebex.blelib.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class BleScaleTest {
    /**
     * Every object BleScale delivers, in arrival order; last() reads the newest.
     */
    private final List<DrarebexBleData> data = new ArrayList<>();
    private final List<QiHooBleData> qihoo = new ArrayList<>();
    private BleCloudProtocolUtils cloud;
    private QiHooProtocolUtils qihooLink;
    private BleScale scale;

    @Before
    public void setUp() {
        cloud = BleCloudProtocolUtils.getInstance();
        qihooLink = QiHooProtocolUtils.getInstance(RuntimeEnvironment.getApplication());
        // The connect state is cleared before the new scale registers, and the command lists after
        // it, so each test sees only the commands its own frames cause.
        cloud.setConnectState(false);
        scale = new BleScale();
        scale.init(RuntimeEnvironment.getApplication());
        UserInfo user = new UserInfo("0001", 1, 30, 175, 1, 1, "70");
        scale.setOnGetDrarebexBleData(data::add, user);
        scale.setOnGetQihooBleData(qihoo::add, user);
        cloud.getCommands().clear();
        qihooLink.getCommands().clear();
        // historySyncing is static and survives between tests, so it must be reset here.
        BleScale.historySyncing = false;
    }

    private static JSONObject frame(Object... pairs) {
        JSONObject obj = new JSONObject();
        // Arguments alternate key and value; keys must be Strings, and an odd count throws.
        for (int i = 0; i < pairs.length; i += 2) {
            obj.put((String) pairs[i], pairs[i + 1]);
        }
        return obj;
    }

    private void cloudWeight(int weight, int lbWeight, String unit) {
        // Type "80" is the live-weight frame; with division "1", 725 reads as 72.5 kg and 1598 as
        // 159.8 lb.
        cloud.getOnDisplayDATA().OnDATA(frame("Type", "80", "IfStable", true, "Weight", weight,
                "lbWeight", lbWeight, "Unit", unit, "division", "1"));
    }

    private void cloudResult(String sys, int weight, int fat) {
        // Type "82" carries the analysis result; the assertions below read its weight, fat,
        // moisture, muscle and bone fields in tenths.
        cloud.getOnDisplayDATA().OnDATA(frame("Type", "82", "Sys", sys, "Pin", "0001", "Weight", weight,
                "Fat", fat, "ZuKang", 500, "Moisture", 550, "Muscles", 400, "Bone", 30, "BMR", 1600,
                "DateTime", 1700000000L, "heartRate", -1, "division", 1));
    }

    private void broadcast(boolean stable, float weight, int impedance, int unit, String division) {
        BroadCastCloudProtocolUtils.getInstance().getOnDisplayDATA().OnDATA(frame("IfStable", stable,
                "ZuKang", impedance, "Division", division, "Weight", weight, "unit", unit));
    }

    private void qihooFrame(String code, String hex) {
        qihooLink.getOnDisplayDATA().OnDATA(code, hex);
    }

    private DrarebexBleData last() {
        return data.get(data.size() - 1);
    }

    private QiHooBleData lastQihoo() {
        return qihoo.get(qihoo.size() - 1);
    }

    private static String formula(float value, String format) {
        // Formats with the English locale so the decimal point matches the text the scale code
        // produces.
        return String.format(Locale.ENGLISH, format, value);
    }

    @Test
    public void cloudWeightFrameGivesTempWeight() {
        cloudWeight(725, 1598, "1");
        DrarebexBleData.TempWeight temp = last().tempWeight;
        assertEquals("tempWeight", last().msg);
        assertTrue(temp.tempStatus);
        assertEquals("72.5", temp.tempKgWeight);
        assertEquals("159.8", temp.tempLbWeight);
        // BMI uses the user's 175: 72.5 / 3.0625 ≈ 23.67, shown as 23.7.
        assertEquals("23.7", temp.tempBMI);
        assertEquals("1", temp.tempUnit);
    }

    @Test
    public void cloudResultGivesFinalWeightOrFailure() {
        cloudWeight(725, 1598, "1");
        cloudResult("00", 725, 235);
        DrarebexBleData.FinalWeight fw = last().finalWeight;
        assertEquals("finalWeight", last().msg);
        assertTrue(fw.finalStatus);
        assertEquals("72.5", fw.finalKgWeight);
        assertEquals("23.7", fw.finalBMI);
        assertEquals("23.5", fw.finalFat);
        assertEquals("55.0", fw.finalMoisture);
        assertEquals("40.0", fw.finalMuscles);
        // Muscle weight is the muscle share of the body weight: 40.0 % of 72.5 = 29.0.
        assertEquals("29.0", fw.finalMusclesWeight);
        assertEquals("3.0", fw.finalBone);
        assertEquals("1600", fw.finalBMR);
        assertEquals("500", fw.finalImpedance);
        assertEquals("1700000000", fw.finalDataTime);
        // Visceral fat, protein and AMR come from CouStru, using impedance 500, the 72.5 kg weight
        // and the user's 175, 30 and 1.
        assertEquals(formula(CouStru.CountGetVisceralFat(500, 72.5f, 175, 30, 1), "%.0f"), fw.finalVisceralFat);
        assertEquals(formula(CouStru.CountGetProtein(500, 72.5f, 175, 30, 1), "%.1f"), fw.finalProtein);
        assertEquals(formula(CouStru.CountGetAMR(500, 72.5f, 175, 30, 1, 1), "%.0f"), fw.finalAMR);

        // Sys "FF" marks a failed measurement, which is still delivered as finalWeight but with
        // finalStatus false.
        cloudResult("FF", 725, 235);
        assertEquals("finalWeight", last().msg);
        assertFalse(last().finalWeight.finalStatus);
    }

    @Test
    public void cloudResultIsTakenOncePerWeightAndWithPlausibleFat() {
        cloudWeight(725, 1598, "1");
        cloudResult("00", 725, 235);
        int count = data.size();
        // Repeating the same result adds nothing.
        cloudResult("00", 725, 235);
        assertEquals(count, data.size());
        // Fat values of 3.0 % and 61.0 % are dropped; 24.0 % with a weight of 74.0 is accepted.
        cloudResult("00", 730, 30);
        cloudResult("00", 735, 610);
        assertEquals(count, data.size());
        cloudResult("00", 740, 240);
        assertEquals("74.0", last().finalWeight.finalKgWeight);
        // A new weight frame allows the same 72.5 result again.
        cloudWeight(725, 1598, "1");
        cloudResult("00", 725, 235);
        assertEquals("72.5", last().finalWeight.finalKgWeight);
    }

    @Test
    public void cloudResultInPoundsTakesTheKgOfTheStablePounds() {
        cloudWeight(725, 1600, "2");
        cloudResult("00", 725, 235);
        // In pound mode the kilograms come from the stable 160.0 lb: 160.0 × 0.4535924 ≈ 72.5748,
        // not the 72.5 in the result frame.
        assertEquals(72.574784f, Float.parseFloat(last().finalWeight.finalKgWeight), 0.0001f);
    }

    @Test
    public void heartRateFrameGivesHeartRate() {
        // Type "88" is delivered under the finalWeight message, with the rate in finalHearRate.
        cloud.getOnDisplayDATA().OnDATA(frame("Type", "88", "heartRate", "48"));
        assertEquals("finalWeight", last().msg);
        assertEquals("72", last().finalWeight.finalHearRate);
    }

    @Test
    public void stableBroadcastWithImpedanceGivesFinalWeight() {
        // A stable broadcast with impedance yields two objects, the tempWeight first and then the
        // finalWeight; division "2" makes 7250 read as 72.50 kg.
        broadcast(true, 7250f, 500, 1, "2");
        assertEquals(2, data.size());
        assertEquals("72.5", data.get(0).tempWeight.tempKgWeight);
        assertEquals("159.8", data.get(0).tempWeight.tempLbWeight);
        DrarebexBleData.FinalWeight fw = last().finalWeight;
        assertEquals("finalWeight", last().msg);
        assertEquals("72.5", fw.finalKgWeight);
        assertEquals("500", fw.finalImpedance);
        // Broadcast results are computed locally with CouStru from the user's values.
        assertEquals(formula(CouStru.CountGetFat(500, 72.5f, 175, 30, 1), "%.1f"), fw.finalFat);
        assertEquals(formula(CouStru.CountGetBMR(500, 72.5f, 175, 30, 1), "%.0f"), fw.finalBMR);
    }

    @Test
    public void broadcastGivesFinalWeightOnlyWhenStableWithImpedanceAndInKg() {
        broadcast(false, 7250f, 500, 1, "2");
        // Neither an unstable frame nor a stable one with impedance 0 gives a finalWeight; each
        // still gives a tempWeight.
        broadcast(true, 7250f, 0, 1, "2");
        assertEquals(2, data.size());
        assertEquals("tempWeight", last().msg);

        broadcast(true, 7250f, 500, 2, "2");
        // In pounds with division "2", the expected kilograms are 159.8 lb converted, about 72.48,
        // rather than 72.5.
        assertEquals(0.4535924f * 159.8f, Float.parseFloat(last().finalWeight.finalKgWeight), 0.001f);
        broadcast(true, 72500f, 500, 2, "3");
        // With division "3", the same unit gives exactly 72.5.
        assertEquals("72.5", last().finalWeight.finalKgWeight);
    }

    @Test
    public void qihooFramesGiveWeightsHistoryTimeAndUsers() {
        qihooFrame("FD", "010102D5");
        assertEquals("tempWeight", lastQihoo().msg);
        assertEquals("72.5", lastQihoo().tempWeight.tempKgWeight);
        assertTrue(lastQihoo().tempWeight.tempStatus);

        qihooFrame("FC", "000002BC01F4");
        QiHooBleData.FinalWeight fw = lastQihoo().finalWeight;
        assertEquals("finalWeight", lastQihoo().msg);
        assertEquals("70.0", fw.finalKgWeight);
        assertEquals("500.0", fw.finalImpedance);
        float muscles = Math.round(CouStru.CountGetMuscle(500, 70, 175, 30, 1) * 10) / 10f;
        assertEquals(muscles + "", fw.finalMuscles);
        // Muscle and bone weights are the rounded percentages times 0.7, that is, their share of
        // 70 kg.
        assertEquals(muscles * 0.7f, Float.parseFloat(fw.finalMusclesWeight), 0.01f);
        float bone = Math.round(CouStru.CountGetBoneMass(500, 70, 175, 30, 1) * 10) / 10f;
        assertEquals(bone * 0.7f, Float.parseFloat(fw.finalBoneWeight), 0.01f);
        assertEquals(Math.round(CouStru.CountGetFat(500, 70, 175, 30, 1) * 10) / 10f + "", fw.finalFatRate);
        // 70 / 3.0625 ≈ 22.86, shown as 22.9.
        assertEquals("22.9", fw.finalBMI);
        assertEquals((float) Math.round(CouStru.CountGetBMR(500, 70, 175, 30, 1)) + "", fw.finalBMR);

        qihooFrame("FB", "00000102BC01F40315103045");
        assertEquals("sysHistoryData", lastQihoo().msg);
        assertTrue(lastQihoo().sysHistoryData.haveHisData);
        // The expected history time takes its year from the current clock.
        assertEquals(new DateTime().toString("yyyy") + "/03/15 10:30:45", lastQihoo().finalWeight.finalDataTime);
        qihooFrame("FB", "FF");
        assertFalse(lastQihoo().sysHistoryData.haveHisData);

        qihooFrame("FA", "01");
        assertTrue(lastQihoo().sysTime.sysTimeSuccess);
        qihooFrame("F6", "02FF");
        // The user count is kept as the two-character text "02".
        assertEquals("02", lastQihoo().queryUser.userCount);
    }

    @Test
    public void qihooResultIsDeliveredOnceAfterEachWeightAndEachFailureAsFailed() {
        qihooFrame("FD", "010002BC");
        // The two failed results after one weight each arrive as a failed finalWeight, giving 3
        // objects in all.
        qihooFrame("FC", "000002BCFFFF");
        qihooFrame("FC", "FF0002BC01F4");
        assertEquals(3, qihoo.size());
        assertEquals("finalWeight", lastQihoo().msg);
        assertFalse(lastQihoo().finalWeight.finalStatus);
        qihooFrame("FC", "000002BC01F4");
        // Of the two good results, only the first is delivered; it also sends syncTime and then
        // syncUserInfo for the user.
        qihooFrame("FC", "000002BC01F4");
        assertEquals(4, qihoo.size());
        List<String> commands = qihooLink.getCommands();
        assertTrue(commands.get(0).startsWith("syncTime:"));
        assertEquals("syncUserInfo:0,0001", commands.get(1));
        assertEquals(2, commands.size());
        qihooFrame("FD", "010002BC");
        // After a new weight, the next good result is delivered and syncUserInfo is sent again.
        // commands was fetched earlier, so this relies on getCommands returning the live list.
        qihooFrame("FC", "000002BC01F4");
        assertEquals(6, qihoo.size());
        assertEquals("syncUserInfo:0,0001", commands.get(2));
    }

    @Test
    public void qihooHistoryAndUserQueriesAskForMore() {
        qihooFrame("FB", "00000102BC01F40315103045");
        assertEquals("syncHistoryData:1,0001", qihooLink.getCommands().get(0));
        BleScale.historySyncing = true;
        qihooFrame("F6", "02000002");
        // While historySyncing is true, a user-list frame sends syncUserInfo and getUserInfo after
        // the earlier history request.
        assertEquals(Arrays.asList("syncHistoryData:1,0001", "syncUserInfo:2,0002", "getUserInfo:1"), qihooLink.getCommands());
        qihooFrame("F6", "01FF");
        // This frame ends the syncing and sends nothing more.
        assertFalse(BleScale.historySyncing);
        assertEquals(3, qihooLink.getCommands().size());
    }

    @Test
    public void connectSendsTheUser() {
        cloud.setConnectState(true);
        // On connect, the user goes out at once as AddUserInfo, with the weight "70" sent as 700.
        assertEquals(Arrays.asList("AddUserInfo:0001,1,175,30,1,1,700"), cloud.getCommands());
        // A second command follows within three simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, cloud.getCommands().size());

        qihooLink.getOnConnectState().OnState(true);
        // On qihoo connect, the key is sent first and then the user.
        assertEquals(Arrays.asList("sendKey:" + QiHooProtocolUtils.KEY, "syncUserInfo:0,0001"), qihooLink.getCommands());
    }

    @Test
    public void firstWeightWhileConnectedSendsTheUserOnce() {
        cloudWeight(725, 1598, "1");
        // While disconnected, a weight frame sends no command.
        assertTrue(cloud.getCommands().isEmpty());
        scale = new BleScale();
        scale.init(RuntimeEnvironment.getApplication());
        scale.setOnGetDrarebexBleData(data::add, new UserInfo("0002", 2, 40, 160, 1, 1, null));
        cloud.setConnectState(true);
        // Clearing after connect drops whatever the connect itself sent, so only weight-triggered
        // commands remain.
        cloud.getCommands().clear();
        cloudWeight(725, 1598, "1");
        cloudWeight(725, 1598, "1");
        // Two weight frames send the user only once; the null weight goes out as 0, and the second
        // UserInfo argument, 2, goes out as 0.
        assertEquals(Arrays.asList("AddUserInfo:0002,0,160,40,1,1,0"), cloud.getCommands());
    }

    @Test
    public void changeTimeZoneShiftsByRawOffsets() {
        Date date = new Date(1577865600000L);
        Date shifted = scale.changeTimeZone(date, TimeZone.getTimeZone("GMT+8"), TimeZone.getTimeZone("UTC"));
        // GMT+8 to UTC moves the instant back 8 hours.
        assertEquals(date.getTime() - 8 * 3600000L, shifted.getTime());
        Date summer = new Date(1593561600000L);
        // Berlin's raw offset is one hour, so even for the instant named summer the shift is one
        // hour, not the two that daylight time would give.
        assertEquals(summer.getTime() - 3600000L,
                scale.changeTimeZone(summer, TimeZone.getTimeZone("Europe/Berlin"), TimeZone.getTimeZone("UTC")).getTime());
        // A null date gives null.
        assertNull(scale.changeTimeZone(null, TimeZone.getTimeZone("GMT+8"), TimeZone.getTimeZone("UTC")));
    }
}
