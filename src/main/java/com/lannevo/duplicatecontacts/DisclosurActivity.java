/*
 * Shows the terms screen. Its privacy text opens the policy address through Ad_Global as a VIEW
 * intent. Accept records acceptance in AppPref and moves on to the main screen.
 */
package com.lannevo.duplicatecontacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the terms and the privacy link; Accept stores the terms as accepted and opens the main
 * screen.
 */
public class DisclosurActivity extends Activity {
    /**
     * The app's privacy policy. Its real address is not in the project's files: a placeholder.
     */
    public static String strPrivacyUri = "https://example.com/privacy-policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclosur);

        findViewById(R.id.txtprivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ad_Global.privacyuriparse(strPrivacyUri, DisclosurActivity.this);
            }
        });
        findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance is stored before the main screen starts; the launch test shows that a
                // stored acceptance sends the splash straight to MainActivity.
                AppPref.setIsTermsAccept(DisclosurActivity.this, true);
                startActivity(new Intent(DisclosurActivity.this, MainActivity.class));
                // finish removes the terms from the back stack, so Back from the main screen does
                // not show them again.
                finish();
            }
        });
    }
}
