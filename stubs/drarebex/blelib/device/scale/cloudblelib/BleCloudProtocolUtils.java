// Stand-in for drarebex.blelib.device.scale.cloudblelib.BleCloudProtocolUtils, which no registry serves: the link to a
// cloud-protocol scale, a device, so here it only keeps what it is given. The scale's side reaches the kept listeners:
// its link changes through setConnectState, its decoded frames through getOnDisplayDATA().OnDATA.
package drarebex.blelib.device.scale.cloudblelib;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BleCloudProtocolUtils {
    private static BleCloudProtocolUtils instance;
    private final List<String> commands = new ArrayList<>();
    private OnConnectState onConnectState;
    private OnDisplayDATA onDisplayDATA;
    private int connectState;

    public interface OnConnectState {
        void OnState(boolean isConnect);
    }

    public interface OnDisplayDATA {
        void OnDATA(JSONObject obj);
    }

    public static synchronized BleCloudProtocolUtils getInstance() {
        if (instance == null) {
            instance = new BleCloudProtocolUtils();
        }
        return instance;
    }

    public BleCloudProtocolUtils init(Context context) {
        return this;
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

    /** 2 while the scale is connected, 0 otherwise. */
    public int isConnect() {
        return connectState;
    }

    public void setConnectState(boolean connected) {
        connectState = connected ? 2 : 0;
        if (onConnectState != null) {
            onConnectState.OnState(connected);
        }
    }

    /** Kept as "AddUserInfo:pin,sex,height,age,activity,unit,weight". */
    public void AddUserInfo(String pin, int sex, int height, int age, int activity, int unit, int weight) {
        commands.add("AddUserInfo:" + pin + "," + sex + "," + height + "," + age + "," + activity + "," + unit + "," + weight);
    }

    public List<String> getCommands() {
        return commands;
    }
}
