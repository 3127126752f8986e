// Stand-in for GoogleSignInOptionsExtension of Google Play services, which no registry serves.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public interface GoogleSignInOptionsExtension {
    Set<String> getImpliedScopes();
}
