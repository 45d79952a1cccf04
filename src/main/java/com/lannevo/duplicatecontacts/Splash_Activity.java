/*
 * Splash screen that settles ad consent, may show one interstitial, and then moves to either the
 * main screen or the disclosure screen. fornpa asks the consent SDK for status and sets
 * Ad_Global.npaflag; afternpa then either schedules a short exit or loads an interstitial. Several
 * paths can end the screen: a 15 s safety timeout, the short timeout, a load failure, or the ad
 * closing. The shared Ad_Show flag makes sure only the first of these to fire reaches
 * GoToMainScreen. An unknown consent status clears Ad_Show so nothing leaves while the consent
 * dialog is open.
 */
package com.lannevo.duplicatecontacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class Splash_Activity extends Activity {
    private InterstitialAd interstitialAd;
    Context context;
    Boolean full_Ad = false;
    InterstitialAd interstitial;
    /**
     * Delay in ms for the no-ad exit and for the exit after an ad load failure.
     */
    private int TIME_OUT = 3000;
    private Boolean isLoaded = true;
    Splash_Activity splash_activity;
    /**
     * Lets the consent callback check that the activity still exists and isn't finishing before it
     * shows a dialog.
     */
    private WeakReference<Splash_Activity> splash_activityWeakReference;
    /**
     * Gate for every exit path: runnables and ad callbacks act only while it is true, and
     * GoToMainScreen clears it.
     */
    boolean Ad_Show = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Safety exit after 15 s if nothing else has left the screen. It does nothing while
        // Ad_Show is false, for example while the consent dialog is open.
        new Handler().postDelayed(new AdTimeoutRunnable(), 15000);


        Ad_Global.storetime(this);
        context = this;

        splash_activity = this;
        splash_activityWeakReference = new WeakReference<Splash_Activity>(splash_activity);

        fornpa();  //No Npa Function

    }

    /**
     * Chooses personalized or non-personalized ads from consent status, then continues to
     * afternpa. The one exception is an unknown status in the EEA, where the choice is left to the
     * user's dialog.
     */
    public void fornpa() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        consentInformation.requestConsentInfoUpdate(Ad_Global.publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("consentStatus", consentStatus.toString());

                ConsentStatus consentStatus1;
                Log.d("conse", "" + ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown());
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {

                    consentStatus1 = ConsentInformation.getInstance(context).getConsentStatus();
                    if (consentStatus1 == ConsentStatus.PERSONALIZED) {
                        Ad_Global.npaflag = false;

                        afternpa();  //Normal  Ad Request Send

                    }
                    // The status is read again before each check. A status matching neither
                    // earlier branch falls through to the UNKNOWN test.
                    consentStatus1 = ConsentInformation.getInstance(context).getConsentStatus();
                    if (consentStatus1 == ConsentStatus.NON_PERSONALIZED) {
                        Ad_Global.npaflag = true;

                        afternpa();   //Set No Personalize Flag

                    }

                    consentStatus1 = ConsentInformation.getInstance(context).getConsentStatus();
                    // Ad_Show is cleared so the pending 15 s timeout can't leave while the user
                    // decides. afternpa sets it again once a choice is made.
                    if (consentStatus1 == ConsentStatus.UNKNOWN) {
                        Ad_Show = false;
                        try {

                            if ((splash_activityWeakReference.get() != null)
                                    && !splash_activityWeakReference.get().isFinishing()) {
                                showDialog();      //if unknown then show dialog
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    Ad_Global.npaflag = false;      //No dialog show
                    afternpa();

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                // If consent info can't be fetched, the flag comes from Ad_Global.setnpa and
                // loading goes ahead.
                Ad_Global.setnpa(Splash_Activity.this);
                afternpa();  //failed send request Ad
            }
        });

    }

    /**
     * Past the ad limit, it leaves after TIME_OUT. Otherwise it builds a request, with "npa"="1"
     * when npaflag is set, and loads the interstitial; InterstitialListener then decides when to
     * leave.
     */
    public void afternpa() {

        if (AppPref.getCount(this) > Ad_Global.showcount) {
            // Re-enabled as below, so the timeout leaves after the consent dialog too.
            Ad_Show = true;
            new Handler().postDelayed(new AdTimeoutRunnable(), TIME_OUT);

        } else {

            AdRequest request;
            if (Ad_Global.npaflag) {

                Log.d("NPA", "" + Ad_Global.npaflag);

                Bundle bundle = new Bundle();
                bundle.putString("npa", "1");

                request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();

            } else {
                Log.d("NPA", "" + Ad_Global.npaflag);

                request = new AdRequest.Builder().build();
            }

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(Ad_Global.AD_Full);
            // Ad_Show is set again here so that a load after the consent dialog can still be
            // shown.
            Ad_Show = true;
            interstitialAd.setAdListener(new InterstitialListener());
            interstitialAd.loadAd(request);
        }

    }


    /**
     * Positive stores PERSONALIZED and negative stores NON_PERSONALIZED. The stored status then
     * feeds Ad_Global.setnpa before loading continues.
     */
    private void showDialog() {
        Ad_Global.showPersonalizeDialog(true, this, getString(R.string.app_name), getString(R.string.app_description1), getString(R.string.app_description2), getString(R.string.app_description3), new TwoButtonDialogListener() {
            @Override
            public void onOk(boolean isPositive) {
                if (isPositive) {
                    ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
                } else {
                    ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                }
                Ad_Global.setnpa(Splash_Activity.this);   //set NPa flag
                afternpa();
            }

            @Override
            public void onCancel() {       //On Cancel finish activity
                finish();
            }
        });     //Show alert Dialog
    }


    /**
     * Shows the ad only if no exit has happened yet, and leaves the screen when it closes. A
     * failed load waits TIME_OUT and then leaves.
     */
    class InterstitialListener extends AdListener {

        @Override
        public void onAdLoaded() {
            if (interstitialAd.isLoaded()) {
                if (Ad_Show) {
                    // Clearing Ad_Show first stops the pending timeouts from leaving while the ad
                    // is on screen, so onAdClosed becomes the exit. A load that arrives after a
                    // timeout has already left is never shown.
                    Ad_Show = false;
                    AppPref.setCount(Splash_Activity.this, AppPref.getCount(Splash_Activity.this) + 1);
                    interstitialAd.show();
                }
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // The delayed exit is skipped if another path has already cleared Ad_Show.
            new Handler().postDelayed(new AdFailedRunnable(), TIME_OUT);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdClosed() {
           GoToMainScreen();
        }

        class AdFailedRunnable implements Runnable {
            @Override
            public void run() {
                if (Ad_Show) {
                   GoToMainScreen();
                }
            }
        }
    }

    /**
     * Ad_Show is cleared first so any runnable still pending becomes a no-op, and a second screen
     * is not started. The target depends on whether the terms were accepted.
     */
    private void GoToMainScreen() {
        Ad_Show = false;

        if (AppPref.IsTermsAccept(context)) {
            Intent main = new Intent(this, MainActivity.class);
            startActivity(main);

        } else {
            Intent main = new Intent(this, DisclosurActivity.class);
            startActivity(main);
        }
        finish();
    }


    /**
     * Exit path used for both the 15 s and the TIME_OUT delays, guarded by Ad_Show.
     */
    class AdTimeoutRunnable implements Runnable {
        @Override
        public void run() {
            if (Ad_Show) {
                GoToMainScreen();
            }
        }
    }

}
