// Stand-in for the ad SDK's interstitial: there is no ad network here, so every load fails with no
// fill, posted to the main looper as the SDK answers, and no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener = new AdListener() {
    };

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failToLoad(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
