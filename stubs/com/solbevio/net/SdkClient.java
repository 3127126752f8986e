// Stand-in for com.solbevio.net.SdkClient, which no registry serves: the licence server client. This server refuses every code.
package com.solbevio.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SdkClient {
    /** The server's answer for a refused code. */
    private static final String REFUSED = "1";

    public SdkClient(Context context) {
    }

    /** The answer arrives later on the main thread, as a network reply would. */
    public void activateSdk(String authCode, final SdkResponseListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(REFUSED));
    }
}
