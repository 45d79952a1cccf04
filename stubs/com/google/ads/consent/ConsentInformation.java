// Stand-in for the ad-consent SDK's ConsentInformation: no consent server answers here. The status
// is kept in SharedPreferences on the device (UNKNOWN until set), the location counts as unknown,
// and an update answers with the stored status, posted to the main looper as the SDK answers.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String PREFS = "consent_stand_in";
    private static final String STATUS = "status";
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * The publisher ids are ignored and the failure callback is never called, while the SDK sends
     * the ids to its consent server and can report a failure.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString(STATUS, status.name()).commit();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
