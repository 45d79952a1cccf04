/*
 * Checks the three simpler screens under Robolectric: the disclosure's privacy link and Accept
 * button; the main screen's permission request and the scans and settings it opens; and the
 * settings screen writing its two static fields. Views are driven with performClick, and started
 * intents are read from the activity shadow's queue, each returned once and in order.
 */
package com.lannevo.duplicatecontacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.lannevo.duplicatecontacts.Activity.ContactActivity;
import com.lannevo.duplicatecontacts.Activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void disclosureOpensThePrivacyLinkAndAcceptOpensTheMainScreen() {
        DisclosurActivity activity = Robolectric.setupActivity(DisclosurActivity.class);
        activity.findViewById(R.id.txtprivacy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy text opens a VIEW intent whose data is the parsed policy URI.
        assertEquals(Uri.parse(DisclosurActivity.strPrivacyUri), privacy.getData());

        activity.findViewById(R.id.btnAccept).performClick();
        assertTrue(AppPref.IsTermsAccept(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Accept stores the terms, starts MainActivity and finishes the disclosure.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainAsksThePermissionsThenOpensTheScanAndTheSettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btnByNumber).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // All three permissions are requested even though only the number scan was pressed.
        assertArrayEquals(MainActivity.PERMISSIONS, request.requestedPermissions);
        // Only the system's permission screen opens, no scan yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        // The grant comes before the callback because openScan checks the real permission state;
        // the zeros are PERMISSION_GRANTED.
        shadow.grantPermissions(MainActivity.PERMISSIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0});
        Intent scan = shadow.getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), scan.getComponent().getClassName());
        // Request code 0 from the number button maps back to the "contact" extra.
        assertTrue(scan.getBooleanExtra("contact", false));

        activity.findViewById(R.id.btnByName).performClick();
        // With the permissions now granted, the name button starts its scan directly.
        assertTrue(shadow.getNextStartedActivity().getBooleanExtra("name", false));

        activity.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSetTheNormalizingAndTheAccountFilter() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.example"));
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        ((CheckBox) activity.findViewById(R.id.chkNormalize)).performClick();
        assertTrue(SettingsActivity.normalizeNumbers);

        Spinner spinner = activity.findViewById(R.id.spinnerAccount);
        // Three entries: the "all accounts" label, PHONE and the registered account's name.
        assertEquals(3, spinner.getCount());
        spinner.setSelection(2);
        // The selection callback is posted rather than called inside setSelection, so the looper
        // must run before the filter is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ann@example.com", SettingsActivity.accountFilter);
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SettingsActivity.accountFilter);
        // normalizeNumbers is static, so it is set back for the other tests.
        SettingsActivity.normalizeNumbers = false;
    }
}
