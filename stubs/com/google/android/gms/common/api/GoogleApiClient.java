// Stand-in for GoogleApiClient of Google Play services, which no registry serves: connect()
// connects at once.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private boolean connected;

    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            // The api is ignored, so the client reports connected whatever was added.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
