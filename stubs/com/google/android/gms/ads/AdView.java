// Stand-in for the ad SDK's banner view: there is no ad network here, so every load fails with no
// fill, posted to the main looper as the SDK answers.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener adListener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored in this stub, while the SDK uses the unit id to fetch ads.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failToLoad(adListener);
    }
}
