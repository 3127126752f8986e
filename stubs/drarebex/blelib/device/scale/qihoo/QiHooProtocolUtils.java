// Stand-in for drarebex.blelib.device.scale.qihoo.QiHooProtocolUtils, which no registry serves: the link to a QiHoo scale,
// a device, so here it only keeps the listeners and commands it is given. The scale's frames (code and hex data) and link
// changes reach the kept listeners through the getters.
package drarebex.blelib.device.scale.qihoo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class QiHooProtocolUtils {
    public static final String KEY = "5148";
    private static QiHooProtocolUtils instance;
    private final List<String> commands = new ArrayList<>();
    private OnConnectState onConnectState;
    private OnDisplayDATA onDisplayDATA;

    public interface OnConnectState {
        void OnState(boolean isConnect);
    }

    public interface OnDisplayDATA {
        void OnDATA(String code, String data);
    }

    public static synchronized QiHooProtocolUtils getInstance(Context context) {
        if (instance == null) {
            instance = new QiHooProtocolUtils();
        }
        return instance;
    }

    public void setOnConnectState(OnConnectState listener) {
        onConnectState = listener;
    }

    public OnConnectState getOnConnectState() {
        return onConnectState;
    }

    public void setOnDisplayDATA(OnDisplayDATA listener) {
        onDisplayDATA = listener;
    }

    public OnDisplayDATA getOnDisplayDATA() {
        return onDisplayDATA;
    }

    /** Commands are kept as "name:arguments", e.g. "syncUserInfo:0,0001". */
    public List<String> getCommands() {
        return commands;
    }

    public void sendKey(String key) {
        commands.add("sendKey:" + key);
    }

    public void syncUserInfo(int mode, String pin) {
        commands.add("syncUserInfo:" + mode + "," + pin);
    }

    public void getUserInfo(int index) {
        commands.add("getUserInfo:" + index);
    }

    public void syncHistoryData(int mode, String pin) {
        commands.add("syncHistoryData:" + mode + "," + pin);
    }

    public void syncTime(int year, int month, int date, int hour, int minute, int second) {
        commands.add("syncTime:" + year + "," + month + "," + date + "," + hour + "," + minute + "," + second);
    }
}
