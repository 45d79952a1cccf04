/*
 * Checks the launch flow from the manifest's launcher activity. It covers the first-start consent
 * dialog, how its answer is stored in the consent library and in Ad_Global's flag, which screen
 * follows depending on accepted terms, Cancel, and the daily ad count kept by Ad_Global.storetime.
 * The launcher is found through the package manager rather than named, and the splash's delayed
 * move is awaited on the main looper's clock.
 */
package com.lannevo.duplicatecontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the manifest's launcher activity and answers the consent update. */
    private Activity start() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The component from the launch intent is loaded as an Activity class, so the test follows
        // whatever the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs the posted callbacks, so the consent dialog is up before the test looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** The splash's next screen, once the interstitial has failed and the wait is over. */
    private static String nextScreen(Activity splash) {
        // Three seconds of looper time covers the splash's wait. After it the splash must be
        // finishing and must have started the screen returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartAsksConsentThenOpensTheDisclosure() throws Exception {
        Activity splash = start();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertEquals("Duplicate Contacts", ((TextView) consent.findViewById(R.id.txtTitle)).getText().toString());
        // The dialog shows the app name and its description string.
        assertEquals(context.getString(R.string.app_description1), ((TextView) consent.findViewById(R.id.txtDesc1)).getText().toString());

        consent.findViewById(R.id.radioPersonalized).performClick();
        // Choosing personalized before OK stores PERSONALIZED and leaves npaflag false. With no
        // accepted terms, the disclosure follows.
        consent.findViewById(R.id.btnOk).performClick();

        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
        assertFalse(Ad_Global.npaflag);
        assertEquals(DisclosurActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void okWithNoChoiceIsNonPersonalizedAndAStoredChoiceAsksNoMore() throws Exception {
        start();
        // OK with no choice stores NON_PERSONALIZED and sets npaflag.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
        assertTrue(Ad_Global.npaflag);

        // Clearing the recorded dialogs lets the null check cover only the second start. Stored
        // consent asks no more, and accepted terms go straight to the main screen.
        ShadowDialog.reset();
        AppPref.setIsTermsAccept(context, true);
        Activity splash = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void aboveTheDailyCountTheAnsweredSplashLeavesWithNoAd() throws Exception {
        // storetime stamps today first, so the count set next is not reset by the launch. Above
        // showcount no ad is loaded, yet the splash still moves on to the disclosure.
        Ad_Global.storetime(context);
        AppPref.setCount(context, Ad_Global.showcount + 1);
        Activity splash = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();

        assertEquals(DisclosurActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void cancelClosesTheSplashAndOpensNothing() throws Exception {
        Activity splash = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        // Twenty seconds outlast any wait, so a missing intent means Cancel truly started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theShownAdCountIsKeptOnTheSameDayAndResetOnAnother() {
        AppPref.setStoreDate(context, "2000-01-01");
        AppPref.setCount(context, 5);
        // A stored day other than today resets the count to 0.
        Ad_Global.storetime(context);
        assertEquals(0, AppPref.getCount(context));

        AppPref.setCount(context, 5);
        Ad_Global.storetime(context);
        // The second call runs on the day just stored, so the count of 5 is kept.
        assertEquals(5, AppPref.getCount(context));
    }
}
