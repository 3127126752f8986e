// Stand-in for GoogleSignIn of Google Play services, which no registry serves: nobody is signed in
// until a test calls setSignedInAccount.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;

public final class GoogleSignIn {
    private static GoogleSignInAccount signedIn;

    /** Test hook: signs email in with the permissions of granted (none when null); a null email signs out. */
    public static void setSignedInAccount(String email, GoogleSignInOptionsExtension granted) {
        signedIn = email == null ? null : new GoogleSignInAccount(email,
                granted == null ? new HashSet<>() : new HashSet<>(granted.getImpliedScopes()));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, GoogleSignInOptionsExtension extension) {
        return account != null && account.grantedScopes.containsAll(extension.getImpliedScopes());
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          GoogleSignInOptionsExtension extension) {
        // The account and extension are ignored, so the intent asks for no scopes, whereas the
        // library builds one requesting them for that account.
        activity.startActivityForResult(new GoogleSignInClient().getSignInIntent(), requestCode);
    }
}
