/*
 * Lets the user choose, before a scan, whether numbers are compared after normalizing and which
 * single account's contacts are scanned. The choices go straight into two static fields that the
 * next scan reads, so there is no save step, and the values last only as long as the process.
 * onCreate shows the current values first and then wires listeners, so each change takes effect at
 * once. The account list holds the "all accounts" label, the phone's key, and the key of every
 * account that the account manager reports.
 */
package com.lannevo.duplicatecontacts.Activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.lannevo.duplicatecontacts.Model.NameKeys;
import com.lannevo.duplicatecontacts.R;

import java.util.ArrayList;

/**
 * The scan's settings, read by the next scan.
 */
public class SettingsActivity extends Activity {
    /**
     * Compares numbers in E.164 form (PhoneNormalizer).
     */
    public static boolean normalizeNumbers = false;
    /**
     * The account key whose rows are scanned; null scans every account.
     */
    public static String accountFilter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        CheckBox chkNormalize = findViewById(R.id.chkNormalize);
        // The stored value is set before the listener is attached, so restoring it cannot write
        // back through the listener.
        chkNormalize.setChecked(normalizeNumbers);
        chkNormalize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                normalizeNumbers = isChecked;
            }
        });

        // "All accounts", then the key of the phone and of each account.
        final ArrayList<String> keys = new ArrayList<>();
        // Position 0 is a label, not a key. The selection listener maps it back to null, which
        // means every account.
        keys.add(getString(R.string.all_accounts));
        keys.add(NameKeys.PHONE);
        for (Account account : AccountManager.get(this).getAccounts()) {
            String key = NameKeys.accountKey(account.name, account.type);
            // Different accounts can give one key: two accounts with the same name, or a local
            // phone account, which gives PHONE again. contains keeps each key once in the spinner.
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        Spinner spinnerAccount = findViewById(R.id.spinnerAccount);
        spinnerAccount.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, keys));
        // indexOf returns -1 when the filter is null or names an account that is no longer listed,
        // and max turns that into 0, "all accounts". Example: a filter for a removed account gives
        // -1, then 0.
        spinnerAccount.setSelection(Math.max(keys.indexOf(accountFilter), 0));
        spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The filter is written at once. Picking position 0 clears it, so the next scan
                // takes rows of every account.
                accountFilter = (position == 0) ? null : keys.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
