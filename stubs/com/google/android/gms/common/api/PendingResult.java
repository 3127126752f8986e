// Stand-in for PendingResult of Google Play services, which no registry serves: the result is
// there when made and goes to the callback at once.
package com.google.android.gms.common.api;

/**
 * The class is concrete here and R is unbounded, whereas the library's PendingResult is abstract
 * and bounds R by Result.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
