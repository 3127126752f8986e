/*
 * Integer constants 0 to 2 for three states; the private constructor prevents instances.
 */
package com.solbevio.algorithm;

/**
 * Licence states of BodyCompositionCalculator.authState.
 */
public final class AuthState {
    public static final int TRIAL = 0;
    public static final int ACTIVATED = 1;
    public static final int EXCEEDED = 2;

    private AuthState() {
    }
}
