/*
 * Callback pair for a dialog: onOk receives a boolean choice; onCancel handles cancellation.
 */
package com.lannevo.duplicatecontacts;

public interface TwoButtonDialogListener {

    void onOk(boolean status);

    void onCancel();
}
