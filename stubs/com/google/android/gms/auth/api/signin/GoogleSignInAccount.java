// Stand-in for GoogleSignInAccount of Google Play services, which no registry serves.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {
    private final String email;
    /**
     * This is package-private here, whereas the library exposes getGrantedScopes.
     */
    final Set<String> grantedScopes;

    GoogleSignInAccount(String email, Set<String> grantedScopes) {
        this.email = email;
        this.grantedScopes = grantedScopes;
    }

    public String getEmail() {
        return email;
    }
}
