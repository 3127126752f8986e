// Stand-in for OnCompleteListener of Google Play services' Tasks API, which no registry serves.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
