// Stand-in for ApiException of Google Play services, which no registry serves: the failure of a call.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public static final int SIGN_IN_REQUIRED = 4;
    private final int statusCode;

    /**
     * This takes a bare code, whereas the library's constructor takes a Status.
     */
    public ApiException(int statusCode) {
        super("Status code " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
