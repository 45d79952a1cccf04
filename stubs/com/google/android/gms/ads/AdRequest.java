// Stand-in for the ad SDK's AdRequest: it keeps the extras it was built with; no ad network answers.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    /** No fill: the code a load fails with, since no ad network answers here. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle networkExtras;

    AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    /**
     * The adapter class is ignored: this stub keeps one bundle, the last one added, while the SDK
     * keeps extras per adapter class.
     */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras;
    }

    /**
     * There is no ad network here: a load fails with no fill, posted to the main looper as the SDK
     * answers.
     */
    static void failToLoad(final AdListener adListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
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
