// Stand-in for Fitness of Google Fit, which no registry serves.
package com.google.android.gms.fitness;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;

public final class Fitness {
    public static final Api CONFIG_API = new Api();
    public static final ConfigApi ConfigApi = new ConfigApi();

    public static HistoryClient getHistoryClient(Activity activity, GoogleSignInAccount account) {
        // The activity is ignored here, unlike in Google Fit.
        return new HistoryClient(account);
    }
}
