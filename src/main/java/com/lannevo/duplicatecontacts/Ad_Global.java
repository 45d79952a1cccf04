/*
 * Holds app-wide ad settings and consent helpers as static state shared with other screens.
 * storetime keeps AppPref's count tied to the current day. showPersonalizeDialog asks for a
 * personalized or non-personalized choice and hands it to a TwoButtonDialogListener. setnpa copies
 * the consent SDK's stored status into npaflag for other code to read.
 */
package com.lannevo.duplicatecontacts;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Ad_Global {

    static {
        // Must stay above the field declarations: Java runs static initializers in textual order,
        // and the three string fields below call native methods that need this library loaded
        // first.
        System.loadLibrary("native-lib");
    }

    public static String AD_Full = StrADFULL();
    public static String AD_Banner = StrADBANNER();
    public static String[] publisherIds = new String[]{StrPUBLISHERID()};
    public static int adCounter = 1;
    public static int showcount = 6;
    /**
     * True means non-personalized; only setnpa writes it, and a status other than the two it
     * checks leaves the previous value in place.
     */
    public static boolean npaflag = false;

    /**
     * Resets the stored count to 0 when the stored date is missing or differs from today, so the
     * count covers only the current day; repeated calls on the same day change nothing.
     */
    public static void storetime(Context context) {

        Date c = new Date();
        // SimpleDateFormat uses the device's default time zone, so the day boundary is local
        // midnight.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c);

        Log.d("Date", formattedDate);

        if (!AppPref.getdate(context).equalsIgnoreCase(formattedDate)) {
            AppPref.setStoreDate(context, formattedDate);
            AppPref.setCount(context, 0);
        }
    }

    /**
     * Builds a non-cancelable consent dialog from the given texts; Cancel dismisses and calls
     * onCancel, OK reports the radio choice through onOk and dismisses.
     */
    public static void showPersonalizeDialog(final boolean isShowChoice, final Context context, String title, String txt_desc_1, String txt_desc_2, String txt_desc_3, final TwoButtonDialogListener twoButtonDialogListener) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert_dialog_addmob);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        TextView txtDesc1 = dialog.findViewById(R.id.txtDesc1);
        TextView txtDesc2 = dialog.findViewById(R.id.txtDesc2);
        TextView txtDesc3 = dialog.findViewById(R.id.txtDesc3);
        TextView txtprivacy = dialog.findViewById(R.id.txtprivacy);
        // Tapping this line opens DisclosurActivity.strPrivacyUri through privacyuriparse.
        txtprivacy.setText("Learn how " + context.getResources().getString(R.string.app_name) + " and our partners collect and use data.");
        txtprivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyuriparse(DisclosurActivity.strPrivacyUri, context);
            }
        });
        final RadioButton radioPersonalized = dialog.findViewById(R.id.radioPersonalized);
        final RadioButton radioNonPersonalized = dialog.findViewById(R.id.radioNonPersonalized);
        final RadioGroup radioGroup = dialog.findViewById(R.id.radioGroup);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnOk = dialog.findViewById(R.id.btnOk);

        txtTitle.setText(title);
        txtDesc1.setText(txt_desc_1);
        txtDesc2.setText(txt_desc_2);
        txtDesc3.setText(txt_desc_3);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                twoButtonDialogListener.onCancel();
            }
        });
        // With isShowChoice false the radios start on the consent SDK's stored status; for any
        // other status, or with isShowChoice true, neither is pre-checked.
        if (!isShowChoice) {
            Log.d(" consentStatus setti", "" + ConsentInformation.getInstance(context).getConsentStatus());
            radioNonPersonalized.setChecked(ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED);
            radioPersonalized.setChecked(ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.PERSONALIZED);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCheckedRadioButtonId returns -1 when nothing is checked, so both no selection
                // and the non-personalized radio reach onOk(false).
                int selectedId = radioGroup.getCheckedRadioButtonId();
                if (selectedId == R.id.radioPersonalized) {
                    twoButtonDialogListener.onOk(true);
                } else {
                    twoButtonDialogListener.onOk(false);
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        // show can throw, for instance when the context's window is gone; the exception is dropped
        // and no listener method runs.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens strUri in a viewer as its own task without history; if no activity handles it, it
     * retries once with DisclosurActivity.strPrivacyUri and no flags, and a second failure is only
     * printed.
     */
    public static void privacyuriparse(String strUri, Context context) {
        Uri webpage = Uri.parse(strUri);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse(DisclosurActivity.strPrivacyUri)));
            } catch (ActivityNotFoundException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Call after consent has been resolved, before requesting ads that read npaflag.
     */
    public static void setnpa(Context context) {
        if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.PERSONALIZED)
            npaflag = false;
        if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED)
            npaflag = true;
        Log.d("consentStatus setting", "" + ConsentInformation.getInstance(context).getConsentStatus());
    }

    // A native method that is implemented by the 'native-lib' native library,
    // which is packaged with this application.
    public native static String StrADBANNER();

    public native static String StrADFULL();

    public native static String StrPUBLISHERID();
}
