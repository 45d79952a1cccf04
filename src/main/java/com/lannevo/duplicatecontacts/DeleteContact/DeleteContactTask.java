/*
 * Deletes the checked contacts off the main thread. onPreExecute opens a progress dialog sized to
 * the whole list. doInBackground walks every index of ContactActivity.listMain, deletes each
 * checked contact through the content resolver by its id, and reports one step per index.
 * onPostExecute closes the dialog and starts a new scan, so the list shows only what remains.
 */
package com.lannevo.duplicatecontacts.DeleteContact;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.lannevo.duplicatecontacts.Activity.ContactActivity;
import com.lannevo.duplicatecontacts.Model.ContactItem;
import com.lannevo.duplicatecontacts.R;

/**
 * Deletes every checked contact of ContactActivity.listMain behind a progress bar, then has the
 * activity scan again.
 */
public class DeleteContactTask extends AsyncTask<Void, Integer, Void> {
    private final ContactActivity activity;
    private ProgressDialog progressDialog;

    public DeleteContactTask(ContactActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = activity.showProgressDialog(activity.getString(R.string.delete), activity.getString(R.string.deleting));
        // The maximum is the full length, not the number of checked rows, because progress moves
        // once for every index.
        progressDialog.setMax(ContactActivity.listMain.size());
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (int i = 0; i < ContactActivity.listMain.size(); i++) {
            // Indexes go through the activity's full list, not the adapter. A checked row that is
            // hidden by search or by the collapsed view is still deleted.
            ContactItem item = activity.getContact(i);
            if (item.isDuplicate()) {
                // Deleting through the Contacts URI removes the whole aggregate contact, with all
                // its raw contacts.
                activity.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, item.getC_id()), null, null);
            }
            // i + 1 makes the bar reach the maximum after the last index, for example 3 of 3.
            publishProgress(i + 1);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        progressDialog.dismiss();
        // The rescan rebuilds the list from the provider, so deleted contacts drop out and the
        // counts are recomputed.
        activity.findDuplicates();
    }
}
