/*
 * Receives the reply to an activation request and applies it to a BodyCompositionCalculator and
 * the stored activation flag. A result string "0" stores true, sets the owner's authState to
 * ACTIVATED and calls onActivateSuccess. "1" stores false, sets EXCEEDED and calls
 * onActivateFailed. A null result or any other value changes nothing and notifies no one.
 */
package com.solbevio.algorithm;

import android.util.Log;

import com.solbevio.net.SdkResponseListener;
import com.solbevio.storage.UsageStore;

final class ActivationCallback implements SdkResponseListener {
    private BodyCompositionCalculator owner;
    private ActivationListener listener;

    ActivationCallback(BodyCompositionCalculator algo, ActivationListener listener) {
        this.owner = algo;
        this.listener = listener;
    }

    @Override
    public final void onFailure(String info, int code) {
        // Only logs the failure and forwards code and info to the listener. authState and the
        // stored flag stay as they were.
        Log.i("CsAlgoBuilderEx", "activateSdk error:" + code);

        if (listener != null) {
            listener.onHttpError(code, info);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        if (result != null) {
            if (result.toString().equals("0")) {
                UsageStore.putBoolean("IsActivate", true);
                owner.authState = AuthState.ACTIVATED;

                Log.i("CsAlgoBuilderEx", "Activate Success!");

                if (listener != null) {
                    listener.onActivateSuccess();
                }
            } else if (result.toString().equals("1")) {
                UsageStore.putBoolean("IsActivate", false);
                owner.authState = AuthState.EXCEEDED;

                Log.i("CsAlgoBuilderEx", "Activate Failed!");

                if (listener != null) {
                    listener.onActivateFailed();
                }
            }
        }
    }
}
