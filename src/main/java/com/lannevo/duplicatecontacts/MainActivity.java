/*
 * Entry screen with buttons for a scan by number, a scan by name, and the settings. Both scan
 * buttons go through openScan. It either requests the contact and account permissions, or, when
 * all are granted, starts ContactActivity with the extra that selects the scan. The scan's index
 * doubles as the request code, so onRequestPermissionsResult can reopen the same scan once
 * everything is granted.
 */
package com.lannevo.duplicatecontacts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lannevo.duplicatecontacts.Activity.ContactActivity;
import com.lannevo.duplicatecontacts.Activity.SettingsActivity;

/**
 * Opens the scan by number or by name, once the contacts permissions are granted, and the
 * settings.
 */
public class MainActivity extends Activity {
    /**
     * Reading and deleting contacts and listing accounts need these three, and they are always
     * requested together.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    };
    /**
     * ContactActivity's extra of each scan; its index is the permission request's code.
     */
    static final String[] SCANS = new String[]{"contact", "name"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setTypeface(MyApp.getInstance(this).getRegularTypeface());

        findViewById(R.id.btnByNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScan(0);
            }
        });
        findViewById(R.id.btnByName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScan(1);
            }
        });
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
    }

    /**
     * Asks for the permissions that are not granted yet; the scan opens once they are.
     */
    private void openScan(int scan) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The whole array is requested, even the permissions already granted. The early
                // return means the scan can then start only from the result callback.
                ActivityCompat.requestPermissions(this, PERMISSIONS, scan);
                return;
            }
        }
        Intent intent = new Intent(this, ContactActivity.class);
        // The extra's name chooses the scan; its value is always true.
        intent.putExtra(SCANS[scan], true);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // One denied permission ends the flow without a scan, and the user must press the
                // button again.
                return;
            }
        }
        // openScan checks the real permission state again, so the scan starts only when all three
        // are granted.
        openScan(requestCode);
    }
}
