/*
 * Screen that lists the duplicate contacts found by a background scan and lets the user open,
 * filter or delete them. onResume wires the list view and the account map once, then starts a
 * fresh DuplicateContactAsync on every resume, handing it this activity. setListMain,
 * DuplicatFoundDialog, showProgressDialog and getContact are the public entry points through which
 * results reach the screen. Scan results sit in the static listMain and accountsByKey, so the
 * tasks, the adapter and this screen all share them. The menu feeds search text into the adapter's
 * filter, and its delete item opens a confirmation that runs DeleteContactTask. Banner and
 * interstitial ads load only while AppPref's count is at most Ad_Global.showcount, and each
 * interstitial shown raises that count.
 */
package com.lannevo.duplicatecontacts.Activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lannevo.duplicatecontacts.Ad_Global;
import com.lannevo.duplicatecontacts.Adapter.DuplicatContactAdapter;
import com.lannevo.duplicatecontacts.AppPref;
import com.lannevo.duplicatecontacts.DeleteContact.DeleteContactTask;
import com.lannevo.duplicatecontacts.DuplicateContactAsync;
import com.lannevo.duplicatecontacts.MainActivity;
import com.lannevo.duplicatecontacts.Model.NameKeys;
import com.lannevo.duplicatecontacts.Model.ContactItem;
import com.lannevo.duplicatecontacts.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactActivity extends AppCompatActivity {
    /**
     * Set in onCreate from the launching intent's boolean extras "contact" and "name". onCreate
     * and onPause read them to pick the toolbar label.
     */
    public static boolean intent_from_contact;
    public static boolean intent_from_name;
    public static final String[] dataColumns = new String[]{"data2", "data3", "data1"};
    public static final String[] backupDataColumns = new String[]{"data2", "data3", "data1"};
    public static String currentQuery = "";
    /**
     * The last failure of a scan, shown in the warning dialog; DuplicateContactAsync clears it.
     */
    public static String errorMessage = "";

    /**
     * Static, so the interstitial and its request outlive this instance. LoadAd replaces both, and
     * BackPressedAd shows the ad.
     */
    static AdRequest interstial_adRequest;
    static InterstitialAd admob_interstitial;

    /**
     * Projection for a contact data query: the contact id and display name, the phone type, label
     * and number, the lookup key, and the raw contact's account name and type.
     */
    public static final String[] contactProjection = new String[]{
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.RawContacts.ACCOUNT_NAME,
            ContactsContract.RawContacts.ACCOUNT_TYPE
    };

    /**
     * Rebuilt by loadAccountMap and keyed by NameKeys.getKey, so two accounts that give the same
     * key keep only the later entry.
     */
    public static HashMap<String, NameKeys> accountsByKey = new HashMap<>();
    /**
     * Replaced wholesale by setListMain. Click handling maps a list position to an index in this
     * list through the adapter.
     */
    public static ArrayList<ContactItem> listMain = new ArrayList<>();
    Toolbar toolbar;
    TextView toolbarTxt;
    private DuplicatContactAdapter adapter = null;
    private ListView listView = null;
    AlertDialog.Builder alert_delete;
    AlertDialog alertDialog;
    AlertDialog.Builder alert;
    public static boolean isActive = true;
    MenuItem searchMenuItem;
    /**
     * Pads backup file numbers to four digits, for example 7 becomes "0007".
     */
    public static DecimalFormat idFormat = new DecimalFormat("0000");
    /**
     * Reset to false on every onCreate. onBackPressed tries the interstitial only while this is
     * true.
     */
    public static boolean ischeck = false;
    /**
     * Set when the user confirms deletion.
     */
    boolean isDeleteCalled = false;

    /**
     * Swaps in the new list and binds a fresh adapter to it. listView must already be set, which
     * happens in the first onResume.
     */
    public void setListMain(ArrayList<ContactItem> arr) {
        listMain = arr;
        adapter = new DuplicatContactAdapter(this, ContactActivity.listMain);
        listView.setAdapter(adapter);
    }

    /**
     * Needs an adapter from setListMain first. Marks the list as not full and lets the adapter
     * narrow what it shows.
     */
    public void collapseList() {
        isFullList = false;
        adapter.collapse();
    }


    /**
     * Picks the first numbered .vcf name in external storage root that does not exist yet. The
     * suffix is "_deleted" or "_backup". With 0000_backup.vcf and 0001_backup.vcf present, it
     * returns ".../0002_backup.vcf". If all 1000 names from 0000 to 0999 exist, the loop ends and
     * the 0999 name is returned.
     */
    public static String nextBackupPath(boolean deleted) {
        String path = null;
        String dir = Environment.getExternalStorageDirectory().getPath() + "/";
        File file = null;
        for (int i = 0; i < 1000; i++) {
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(dir);
            nameBuilder.append(idFormat.format(i));
            if (deleted) {
                nameBuilder.append("_deleted");
            } else {
                nameBuilder.append("_backup");
            }
            nameBuilder.append(".vcf");
            path = nameBuilder.toString();
            file = new File(path);
            if (!file.exists()) {
                break;
            }
        }
        return path;
    }

    /**
     * Shows a scan result message in a custom dialog that can't be cancelled by back or an outside
     * touch, so OK is the only way out. Any exception while building it is printed and no dialog
     * appears.
     */
    public void DuplicatFoundDialog(String title, String msg) {
        try {
            alert = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            final View v1 = inflater.inflate(R.layout.duplicate_dialog_layout, null);
            alert.setView(v1);
            alertDialog = alert.show();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView alert_title = v1.findViewById(R.id.alert_title);
            TextView alert_msg = v1.findViewById(R.id.alert_msg);
            TextView ok_btn = v1.findViewById(R.id.ok);

            alert_title.setText(title);
            alert_msg.setText(msg);

            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // No duplicates means there is nothing to show, so OK also leaves the screen.
                    // Otherwise only the dialog closes and the list stays.
                    if ((DuplicateContactAsync.duplicateCount == 0)) {
                        alertDialog.dismiss();
                        onBackPressed();

                    } else {
                        alertDialog.dismiss();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    AlertDialog alertDialog_delete;

    /**
     * Confirmation before deletion. The dialog is kept in alertDialog_delete so onPause can
     * dismiss it.
     */
    public void DeleteDialog() {

        alert_delete = new AlertDialog.Builder(ContactActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        final View v1 = inflater.inflate(R.layout.delete_dialog_layout, null);
        alert_delete.setView(v1);
        alertDialog_delete = alert_delete.show();
        alertDialog_delete.setCancelable(false);
        alertDialog_delete.setCanceledOnTouchOutside(false);
        alertDialog_delete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView alert_title = v1.findViewById(R.id.alert_title);
        TextView alert_msg = v1.findViewById(R.id.alert_msg);
        TextView yes = v1.findViewById(R.id.yes);
        TextView no = v1.findViewById(R.id.no);

        alert_title.setText(getString(R.string.confirm_delete));
        alert_msg.setText(getString(R.string.are_you_sure_to_proceed));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog_delete.dismiss();
                isDeleteCalled = true;

                try {
                    // onPause hides the search item. Confirming brings it back before the delete
                    // task starts.
                    if (searchMenuItem != null)
                        searchMenuItem.setVisible(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                deleteContacts();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog_delete.dismiss();
            }
        });
    }

    /**
     * Horizontal, non-indeterminate progress dialog that the user can't cancel. The caller
     * receives it and must update and dismiss it.
     */
    public ProgressDialog showProgressDialog(String title, String message) {
        ProgressDialog dialog = new ProgressDialog(ContactActivity.this);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /**
     * Index into listMain directly, so it must be a main-list index, not a filtered position.
     */
    public ContactItem getContact(int pos) {
        return listMain.get(pos);
    }

    public DuplicatContactAdapter getAdapter() {
        return this.adapter;
    }

    public void deleteContacts() {
        try {
            DeleteContactTask asyncTask = new DeleteContactTask(ContactActivity.this);
            asyncTask.execute();
        } catch (Exception e) {
        }

    }

    //Reset List
    public void resetList() {
        // Undoes collapseList: the adapter shows the whole list again and the toolbar goes back to
        // the plain "Contact List" label.
        isFullList = true;
        adapter.reset();
        toolbar.setTitle("");
        toolbarTxt.setText("Contact List");
    }


    /**
     * Inflates the delete menu and binds the search view to this activity's searchable config.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.delete_menu, menu);

        SearchManager mSearchManager = (SearchManager) this
                .getSystemService(Context.SEARCH_SERVICE);

        searchMenuItem = menu.findItem(R.id.search);

        SearchView mSearchView = (SearchView) searchMenuItem.getActionView();

        mSearchView.setSearchableInfo(mSearchManager
                .getSearchableInfo(getComponentName()));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every keystroke refilters through the adapter. Returning false leaves default
                // handling in place, and submit does nothing extra.
                if (newText != null) {
                    if (adapter != null) {
                        adapter.getFilter(newText);
                    }
                }
                return false;
            }
        });

        // Finds the platform search plate and text field by resource name to make the typed text
        // white. If either id isn't found, the lookup gives null and the color is left as is.
        View searchplate = mSearchView.findViewById(mSearchView
                .getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null));

        if (searchplate != null) {
            TextView searchText = searchplate.findViewById(searchplate
                    .getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null));
            if (searchText != null) {
                searchText.setTextColor(Color.WHITE);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the delete item is handled here. Every item, the delete item included, still goes to
     * the default handler.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.delete) {
            DeleteDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True while the adapter shows the whole list. collapseList sets it false and resetList sets
     * it true.
     */
    private boolean isFullList = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_layout);

        toolbar = findViewById(R.id.toolbar);
        toolbarTxt = findViewById(R.id.toolbarTxt);
        // LoadAd runs before the toolbar is set up, so the interstitial starts loading as early as
        // possible in creation.
        ischeck = false;
        LoadAd();
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        try {

            Intent contact = getIntent();
            intent_from_contact = contact.getBooleanExtra("contact", false);
            intent_from_name = contact.getBooleanExtra("name", false);

        } catch (Exception e) {
            e.printStackTrace();
        }


        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (intent_from_contact) {
            toolbarTxt.setText("Duplicate Contact");
        }
        // Checked after the contact flag, so if both extras are true the label ends as "Duplicate
        // Name".
        if (intent_from_name) {
            toolbarTxt.setText("Duplicate Name");
        }

        try {
            loadBannerAd();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a smart banner to the adView container. The container stays hidden until an ad loads or
     * opens, and is hidden again on a load failure.
     */
    private void loadBannerAd() {
        // Once the shown-ads count passes showcount, no banner is requested at all.
        if (AppPref.getCount(this) > Ad_Global.showcount) {
            return;
        }

        RelativeLayout AdBanner = findViewById(R.id.adView);
        AdBanner.setVisibility(View.GONE);
        final AdView Ad = new AdView(this);
        AdSize adSize = AdSize.SMART_BANNER;


        Ad.setAdUnitId(Ad_Global.AD_Banner);
        AdRequest adRequest;
        // With npaflag set, the request carries the AdMob extra "npa"="1" to ask for
        // non-personalized ads.
        if (Ad_Global.npaflag) {

            Log.d("NPA", "" + Ad_Global.npaflag);
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            adRequest = new AdRequest.Builder().
                    addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();

        } else {

            Log.d("NPA", "" + Ad_Global.npaflag);
            adRequest = new AdRequest.Builder().build();

        }
        AdBanner.addView(Ad);
        Ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                AdBanner.setVisibility(View.GONE);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

            }

            @Override
            public void onAdOpened() {
                AdBanner.setVisibility(View.VISIBLE);
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdBanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
        Ad.setAdSize(adSize);
        Ad.loadAd(adRequest);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The default back handling runs first. The interstitial is attempted only when ischeck is
        // set, and finish() then closes this screen.
        if (ischeck) {
            BackPressedAd();
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
    }

    /**
     * Dismisses both dialogs so none stays attached to a paused window, hides the search item, and
     * restores the mode label in the toolbar.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }

            if (alertDialog_delete != null) {
                if (alertDialog_delete.isShowing()) {
                    alertDialog_delete.dismiss();
                }
            }

            if (searchMenuItem.isVisible()) {
                searchMenuItem.setVisible(false);
            }

            if (intent_from_contact) {
                toolbarTxt.setText("Duplicate Contact");
            }
            if (intent_from_name) {
                toolbarTxt.setText("Duplicate Name");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system contact viewer for this contact id. The extra asks the contacts app to come
     * back after an edit is saved.
     */
    private void ViewContact(long C_id) {
        Intent i = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, C_id));
        i.putExtra("finishActivityOnSaveCompleted", true);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        // The listView null check keeps the click listener and account map from being set up again
        // on later resumes. findDuplicates runs on every resume, so returning from the contact
        // viewer rescans.
        super.onResume();
        // The list view
        if (listView == null) {
            listView = findViewById(R.id.myListView);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                final ContactActivity contactActivity = ContactActivity.this;

                public void onItemClick(AdapterView<?> adapter, View v,
                                        int position, long id) {
                    try {
                        // The clicked position is mapped to a listMain index through the adapter,
                        // so clicks work while the list is filtered. Failures are printed and
                        // ignored.
                        ViewContact(contactActivity.listMain.get(contactActivity.adapter.getItemIndex(position)).getC_id());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            loadAccountMap();
        }
        findDuplicates();
    }

    /**
     * Always starts with a "PHONE" entry that has no account type, then adds one entry per device
     * account. Accounts of type "com.android.localphone" are skipped, and each account type is
     * described using the authenticator list.
     */
    private void loadAccountMap() {
        accountsByKey.clear();
        NameKeys phoneNameKey = new NameKeys(this, "PHONE", null);
        accountsByKey.put(NameKeys.getKey(phoneNameKey), phoneNameKey);
        Account[] accounts = AccountManager.get(this).getAccounts();
        AuthenticatorDescription[] types = AccountManager.get(this).getAuthenticatorTypes();
        for (int i = 0; i < accounts.length; i++) {
            if (!"com.android.localphone".equals(accounts[i].type)) {
                NameKeys accountNameKey = new NameKeys(this, accounts[i].name, NameKeys.describeAccountType(accounts[i].type, types));
                accountsByKey.put(NameKeys.getKey(accountNameKey), accountNameKey);
            }
        }
    }

    /**
     * Only null is replaced: defaultIfNull(null, "x") gives "x", but defaultIfNull("", "x") gives
     * "".
     */
    public static String defaultIfNull(String value, String defaultValue) {
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    //Show duplicate Data
    public void findDuplicates() {
        // A new task is created on each call because an AsyncTask instance can run only once.
        DuplicateContactAsync duplicateTask = new DuplicateContactAsync(this);
        duplicateTask.execute();
    }


    /**
     * Loads a new interstitial into the static fields. It is skipped once the count passes
     * showcount, and the same npa rule as the banner applies. Exceptions are printed.
     */
    public void LoadAd() {

        try {

            if (AppPref.getCount(this) > Ad_Global.showcount) {
                return;
            }

            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(Ad_Global.AD_Full);

            if (Ad_Global.npaflag) {
                Log.d("NPA", "" + Ad_Global.npaflag);
                Bundle bundle = new Bundle();
                bundle.putString("npa", "1");

                interstial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();

            } else {
                Log.d("NPA", "" + Ad_Global.npaflag);
                interstial_adRequest = new AdRequest.Builder().build();

            }


            admob_interstitial.setAdListener(new InterstitialCloseListener());
            admob_interstitial.loadAd(interstial_adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only closing matters here: after an interstitial is dismissed, BackScreen loads a new one,
     * since a shown interstitial can't be shown again.
     */
    class InterstitialCloseListener extends AdListener {
        public InterstitialCloseListener() {
        }

        @Override
        public void onAdFailedToLoad(int i) {
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            BackScreen();

        }

        @Override
        public void onAdLoaded() {
        }
    }

    /**
     * Just starts loading the next interstitial.
     */
    public void BackScreen() {
        LoadAd();
    }

    /**
     * Shows the interstitial only if one has loaded. Otherwise it starts a fresh load for a later
     * back press.
     */
    public void BackPressedAd() {
        if (admob_interstitial == null) {
            BackScreen();
        } else if (admob_interstitial.isLoaded()) {
            // The count goes up before show, and this is what eventually stops ads in LoadAd and
            // loadBannerAd.
            AppPref.setCount(this, AppPref.getCount(this) + 1);
            admob_interstitial.show();
        } else {
            BackScreen();
        }
    }

}
