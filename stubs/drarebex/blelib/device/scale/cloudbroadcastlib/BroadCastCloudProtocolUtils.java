// Stand-in for drarebex.blelib.device.scale.cloudbroadcastlib.BroadCastCloudProtocolUtils, which no registry serves: the
// receiver of a broadcasting scale, a device, so here it only keeps the listeners it is given; the scale's decoded
// frames and link changes reach them through the getters.
package drarebex.blelib.device.scale.cloudbroadcastlib;

import com.alibaba.fastjson.JSONObject;

public class BroadCastCloudProtocolUtils {
    private static BroadCastCloudProtocolUtils instance;
    private OnDisplayDATA onDisplayDATA;
    private OnConnectState onConnectState;

    public interface OnDisplayDATA {
        void OnDATA(JSONObject obj);
    }

    public interface OnConnectState {
        void OnState(boolean isConnect);
    }

    public static synchronized BroadCastCloudProtocolUtils getInstance() {
        if (instance == null) {
            instance = new BroadCastCloudProtocolUtils();
        }
        return instance;
    }

    public void setOnDisplayDATA(OnDisplayDATA listener) {
        onDisplayDATA = listener;
    }

    public OnDisplayDATA getOnDisplayDATA() {
        return onDisplayDATA;
    }

    public void setOnConnectState(OnConnectState listener) {
        onConnectState = listener;
    }

    public OnConnectState getOnConnectState() {
        return onConnectState;
    }
}
