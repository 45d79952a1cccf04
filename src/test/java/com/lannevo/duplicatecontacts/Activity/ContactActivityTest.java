/*
 * Drives ContactActivity under Robolectric against a test contacts provider. It checks what each
 * scan lists and checks, the result dialog, search and row clicks, delete with its confirmation,
 * ad requests, and backup file names. setUp runs background tasks inline and resets
 * SettingsActivity's two statics, which otherwise outlive a test and leak into the next. Helpers
 * render shown rows as "name", or "name+id" for checked ones, so most asserts compare one list of
 * strings.
 */
package com.lannevo.duplicatecontacts.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.lannevo.duplicatecontacts.Ad_Global;
import com.lannevo.duplicatecontacts.AppPref;
import com.lannevo.duplicatecontacts.Model.ContactItem;
import com.lannevo.duplicatecontacts.R;
import com.lannevo.duplicatecontacts.TestContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    private TestContactsProvider contacts;

    @Before
    public void setUp() {
        // The scans and the delete run their background work at once; results come on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each later add gives an id, a name, a number, then an account name and type; a null name
        // gives a row with no account.
        contacts = TestContactsProvider.install();
        SettingsActivity.normalizeNumbers = false;
        // Statics from SettingsActivity are shared across tests and need resetting before each
        // one.
        SettingsActivity.accountFilter = null;
    }

    /** Starts the scan as MainActivity does, with extra "contact" (by number) or "name". */
    private ContactActivity scan(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra(extra, true);
        // setup takes the activity through create, start and resume, so the menu and the scan are
        // in place.
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The count text sits in the dialog's own layout, under alert_msg.
        return ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString();
    }

    /** Shown rows' names, and each checked contact's id after a '+'. */
    private static List<String> rows(ContactActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.getAdapter().getCount(); i++) {
            ContactItem item = activity.getAdapter().getItem(i);
            // Example: a checked contact 2 named Annie gives "Annie+2".
            rows.add(item.getName() + (item.isDuplicate() ? "+" + item.getC_id() : ""));
        }
        return rows;
    }

    private static View rowView(ContactActivity activity, int position) {
        // A null convertView always inflates a fresh row, bound to the item at that position.
        return activity.getAdapter().getView(position, null, activity.findViewById(R.id.myListView));
    }

    private static Menu menu(ContactActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static List<Uri> deleted(ContactActivity activity) {
        // The shadow resolver records deleted URIs in call order.
        return shadowOf(activity.getContentResolver()).getDeletedUris();
    }

    private static Uri contactUri(long id) {
        // Builds the same string as ContentUris.withAppendedId, so it equals the URIs the delete
        // task uses.
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + id);
    }

    @Test
    public void scanByNumberListsTheContactsThatShareAllTheirNumbersAndChecksOne() {
        // Annie's only number is one of Ann's, written with other punctuation, so they group even
        // with normalizing off. Ann is kept for having more numbers.
        contacts.add(1, "Ann", "(650) 253-0000", null, null).add(1, "Ann", "555-0101", null, null)
                .add(2, "Annie", "650-253-0000", null, null).add(3, "Bob", "555-0199", null, null);

        ContactActivity activity = scan("contact");

        // Only matched rows show, so Bob is absent. The dialog counts one checked contact.
        assertEquals(List.of("Ann", "Annie+2"), rows(activity));
        assertEquals("Total 1 duplicate contacts found.", dialogMessage());
    }

    @Test
    public void scanByNameGroupsEqualNames() {
        // Numbers play no part here. Bob shares 111 with the first Ann but is not listed, and of
        // the two Anns with one number each, the first is kept.
        contacts.add(1, "Ann", "111", null, null).add(2, "Ann", "222", null, null).add(3, "Bob", "111", null, null);

        assertEquals(List.of("Ann", "Ann+2"), rows(scan("name")));
    }

    @Test
    public void theContactWithMostNumbersIsKeptElseTheFirst() {
        // 1's numbers are all 2's, not the other way round: one group, 2 kept as it has more.
        contacts.add(1, "A", "111", null, null).add(2, "B", "111", null, null).add(2, "B", "222", null, null)
                .add(3, "C", "333", null, null).add(4, "D", "333", null, null);

        // A's number is all within B's, so A is checked and B, with two numbers, is kept. C and D
        // tie at one number, so C, the first, is kept and D is checked.
        assertEquals(List.of("A+1", "B", "C", "D+4"), rows(scan("contact")));
    }

    @Test
    public void withNoDuplicatesOkLeavesTheScreen() {
        contacts.add(1, "Ann", "111", null, null).add(2, "Bob", "222", null, null);
        ContactActivity activity = scan("contact");

        // A zero count still shows the dialog, and its OK finishes the activity.
        assertEquals("Total 0 duplicate contacts found.", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowsFindTheirAccountAndTheFilterKeepsOneAccount() {
        // The account is registered so the scan can map the row's account to a NameKeys entry;
        // otherwise that row would show an empty account.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.example"));
        contacts.add(1, "Ann", "111", "ann@example.com", "com.example").add(2, "Ann", "111", null, null)
                .add(3, "Ann", "111", "Phone", "com.android.localphone");

        ContactActivity activity = scan("contact");
        assertEquals("ann@example.com", ((TextView) rowView(activity, 0).findViewById(R.id.txtAccount)).getText().toString());
        // Contact 2 has no account and contact 3 is of the local phone type, so both read PHONE.
        assertEquals("PHONE", ((TextView) rowView(activity, 1).findViewById(R.id.txtAccount)).getText().toString());
        assertEquals("PHONE", ((TextView) rowView(activity, 2).findViewById(R.id.txtAccount)).getText().toString());

        SettingsActivity.accountFilter = "PHONE";
        // With the filter on PHONE, contact 1 is skipped. Of 2 and 3 the first is kept, so 3 is
        // checked.
        assertEquals(List.of("Ann", "Ann+3"), rows(scan("contact")));
    }

    @Test
    public void normalizedNumbersMatchOnlyWhenTheSettingIsOn() {
        // The US locale gives the region for E.164, under which both of the numbers below format
        // to the same form.
        Locale.setDefault(Locale.US);
        contacts.add(1, "Ann", "6502530000", null, null).add(2, "Annie", "+1 650 253 0000", null, null);
        // Off, "6502530000" and "+1 650 253 0000" differ by the leading country digit, so nothing
        // matches and no row shows.
        assertEquals(List.of(), rows(scan("contact")));

        SettingsActivity.normalizeNumbers = true;
        assertEquals(List.of("Ann", "Annie+2"), rows(scan("contact")));
    }

    @Test
    public void searchShowsTheMatchingNamesAndARowOpensItsContact() {
        contacts.add(1, "Ann", "111", null, null).add(2, "Bob", "111", null, null).add(3, "bobby", "111", null, null);
        ContactActivity activity = scan("contact");
        SearchView searchView = (SearchView) menu(activity).findItem(R.id.search).getActionView();

        // The query is not submitted, yet the list narrows. Case is ignored, so both Bob rows stay
        // and Ann goes.
        searchView.setQuery("BOB", false);
        assertEquals(List.of("Bob+2", "bobby+3"), rows(activity));

        ListView listView = activity.findViewById(R.id.myListView);
        // Position 1 is bobby in the filtered list. The started intent names contact 3, so clicks
        // reach the real item through the filtered position.
        listView.performItemClick(null, 1, 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(contactUri(3), view.getData());
    }

    @Test
    public void yesDeletesTheCheckedContactsAndScansAgain() {
        // Three equal contacts: 1 is kept, and 2 and 3 are checked.
        contacts.add(1, "Ann", "111", null, null).add(2, "Ann", "111", null, null).add(3, "Ann", "111", null, null);
        ContactActivity activity = scan("contact");
        // The delete menu item only opens the confirmation.
        menu(activity).performIdentifierAction(R.id.delete, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Delete", ((TextView) confirm.findViewById(R.id.alert_title)).getText().toString());

        confirm.findViewById(R.id.yes).performClick();
        // Idling delivers the task's progress and onPostExecute, which starts the rescan.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(contactUri(2), contactUri(3)), deleted(activity));
        // After the rescan the only remaining contact matches nothing, so the collapsed list is
        // empty.
        assertEquals(List.of(), rows(activity));
        assertEquals("Total 0 duplicate contacts found.", dialogMessage());
    }

    @Test
    public void noDeletesNothingAndAnUncheckedRowIsKept() {
        contacts.add(1, "Ann", "111", null, null).add(2, "Ann", "111", null, null).add(3, "Ann", "111", null, null);
        ContactActivity activity = scan("contact");
        menu(activity).performIdentifierAction(R.id.delete, 0);
        // No closes the dialog without starting a delete.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), deleted(activity));

        // The user unchecks contact 2's row, then deletes.
        ((CheckBox) rowView(activity, 1).findViewById(R.id.chkDuplicate)).performClick();
        menu(activity).performIdentifierAction(R.id.delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(contactUri(3)), deleted(activity));
    }

    @Test
    public void adRequestsCarryTheConsentAndStopAboveTheDailyCount() {
        // npaflag is static, so the test sets it first and clears it at the end.
        Ad_Global.npaflag = true;
        ContactActivity activity = scan("contact");
        // An "npa" extra of "1" in the interstitial request carries the non-personalized choice.
        assertEquals("1", ContactActivity.interstial_adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // Below the daily count, a banner view is added into the adView container.
        assertEquals(1, ((RelativeLayout) activity.findViewById(R.id.adView)).getChildCount());

        // Above showcount, no interstitial is made and no banner is added. Clearing the static
        // first shows that the second scan left it null.
        AppPref.setCount(activity, Ad_Global.showcount + 1);
        ContactActivity.admob_interstitial = null;
        activity = scan("contact");
        assertNull(ContactActivity.admob_interstitial);
        assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.adView)).getChildCount());
        Ad_Global.npaflag = false;
    }

    @Test
    public void publicCallsSwitchTheViewAndNameTheNextBackup() throws Exception {
        contacts.add(1, "Ann", "111", null, null).add(2, "Ann", "111", null, null).add(3, "Bob", "222", null, null);
        ContactActivity activity = scan("contact");
        // resetList shows every contact, and collapseList then hides the unmatched Bob.
        activity.resetList();
        assertEquals(List.of("Ann", "Ann+2", "Bob"), rows(activity));
        activity.collapseList();
        assertEquals(List.of("Ann", "Ann+2"), rows(activity));
        // getContact indexes the full list, so Bob is still at 2 while hidden.
        assertEquals("Bob", activity.getContact(2).getName());
        assertTrue(activity.showProgressDialog("t", "m").isShowing());

        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        // An existing 0000 backup moves the next backup to 0001, while the deleted-contacts file
        // counts on its own and starts at 0000.
        new File(dir, "0000_backup.vcf").createNewFile();
        assertEquals(dir.getPath() + "/0001_backup.vcf", ContactActivity.nextBackupPath(false));
        assertEquals(dir.getPath() + "/0000_deleted.vcf", ContactActivity.nextBackupPath(true));
    }
}
