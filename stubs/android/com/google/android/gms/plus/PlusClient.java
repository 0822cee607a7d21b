// Stand-in for the old Google+ sign-in client (com.google.android.gms.plus.PlusClient, not served):
// a sign-in service that is not rebuilt. Connecting always answers "not signed in".
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {
    private final OnConnectionFailedListener failedListener;

    private PlusClient(OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    @Override
    public void connect() {
        if (failedListener != null) {
            failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        }
    }

    @Override
    public void disconnect() {
    }

    public static class Builder {
        private final OnConnectionFailedListener failedListener;

        /**
         * The context and connection callbacks are dropped, so onConnected and onDisconnected are
         * never called; the real builder keeps both.
         */
        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.failedListener = failedListener;
        }

        public Builder clearScopes() {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(failedListener);
        }
    }
}
