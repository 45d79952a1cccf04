// Stand-in for the ad SDK's AdRequest: it only keeps the extras it was built with.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    /** No fill: the code a load fails with, since no ad network answers here. */
    public static final int ERROR_CODE_NO_FILL = 3;

    final Bundle networkExtras;

    AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras;
    }

    public static class Builder {
        private Bundle networkExtras = null;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras = extras;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(networkExtras);
        }
    }
}
