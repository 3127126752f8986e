// Stand-in for FitnessOptions of Google Fit, which no registry serves: each permission is a data
// type name and an access.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.fitness.data.DataType;

import java.util.HashSet;
import java.util.Set;

public final class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Set<String> scopes;

    private FitnessOptions(Set<String> scopes) {
        this.scopes = scopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Set<String> getImpliedScopes() {
        return scopes;
    }

    public static final class Builder {
        private final Set<String> scopes = new HashSet<>();

        public Builder addDataType(DataType dataType, int access) {
            // Google Fit maps the type to an OAuth scope; here the scope is just its name plus
            // .read or .write.
            scopes.add(dataType.getName() + (access == ACCESS_WRITE ? ".write" : ".read"));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(scopes);
        }
    }
}
