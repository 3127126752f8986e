// Stand-in for ResultCallback of Google Play services, which no registry serves.
package com.google.android.gms.common.api;

import android.support.annotation.NonNull;

public interface ResultCallback<R> {
    void onResult(@NonNull R result);
}
