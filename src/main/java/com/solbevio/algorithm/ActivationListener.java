/*
 * Activation callbacks: success, failure, or an HTTP error code with its info.
 */
package com.solbevio.algorithm;

/**
 * Told the outcome of BodyCompositionCalculator.Authorize.
 */
public interface ActivationListener {
    void onActivateSuccess();

    void onActivateFailed();

    void onHttpError(int code, String info);
}
