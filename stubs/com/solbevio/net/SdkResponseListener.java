// Stand-in for com.solbevio.net.SdkResponseListener, which no registry serves: the licence server's answer.
package com.solbevio.net;

public interface SdkResponseListener {
    void onFailure(String info, int code);

    void onSuccess(Object result);
}
