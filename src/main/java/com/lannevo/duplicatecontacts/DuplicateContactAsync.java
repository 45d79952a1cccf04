/*
 * Scans every phone row in the contacts provider on a background thread and flags duplicate
 * contacts, by shared numbers, by identical display names, or both, as selected by
 * ContactActivity's static flags. onPreExecute resets the shared state and doInBackground runs
 * getDuplicate. onPostExecute passes the resulting list back to ContactActivity and shows either a
 * summary or the collected error text. duplicateCount and ContactActivity.errorMessage are static
 * and are written here and read by getResult.
 */
package com.lannevo.duplicatecontacts;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.lannevo.duplicatecontacts.Activity.ContactActivity;
import com.lannevo.duplicatecontacts.Activity.SettingsActivity;
import com.lannevo.duplicatecontacts.Model.NameKeys;
import com.lannevo.duplicatecontacts.Model.ContactItem;
import com.lannevo.duplicatecontacts.Model.PhoneNormalizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class DuplicateContactAsync extends AsyncTask< Object, Object, Object > {


    /**
     * Sum of contacts flagged across both modes in the last run; a contact flagged by both the
     * phone and the name pass adds 2.
     */
    public static int duplicateCount = 0;
    /**
     * Null until onPreExecute; getDuplicate appends to it, so the task must go through execute and
     * not call doInBackground directly.
     */
    private ArrayList< ContactItem > list_main = null;
    private ContactActivity contactActivity = null;
    private boolean hasError = false;
    /**
     * Checked only to decide whether the result dialog may still be shown.
     */
    private final WeakReference< ContactActivity > contactActivityWeakReference;

    public DuplicateContactAsync(ContactActivity activity) {
        this.contactActivity = activity;
        contactActivityWeakReference = new WeakReference<>(contactActivity);
    }

    /**
     * Picks only phone-kind rows, sorted by projection[2]. Returns null if the query throws, and
     * the scan then ends with an empty list and the warning.
     */
    private static Cursor queryPhones(Context context) {
        try {
            return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, ContactActivity.contactProjection, "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'", null, ContactActivity.contactProjection[2]);
        } catch (Exception e1) {
            e1.printStackTrace();
            ContactActivity.errorMessage = context.getResources().getString(R.string.error) + " " + e1 + " " + Arrays.toString(e1.getStackTrace());
            return null;
        }
    }

    /**
     * First pass builds per-contact items and reverse indexes from each number and each name to
     * contact ids. Second pass groups matching ids, keeps one contact per group and flags the rest
     * in list_main.
     */
    protected Void getDuplicate(Void... unused) {
        HashMap< Long, ContactItem > contacts_by_id = new HashMap<>();
        HashMap< Long, ContactItem > contacts_by_name = new HashMap<>();
        HashMap< String, ArrayList< Long > > c_id_by_phone = new HashMap<>();
        HashMap< String, ArrayList< Long > > c_id_by_name = new HashMap<>();
        HashSet< ArrayList< Long > > matched_ids_phone = new HashSet<>();
        HashSet< ArrayList< Long > > matched_ids_name = new HashSet<>();
        HashSet< Long > duplicate_ids_phone = new HashSet<>();
        HashSet< Long > grouped_ids_phone = new HashSet<>();
        HashSet< Long > duplicate_ids_name = new HashSet<>();
        HashSet< Long > grouped_ids_name = new HashSet<>();

        // A failed query ends the scan early with hasError set, so getResult shows the warning and
        // errorMessage over an empty list.
        Cursor phones = queryPhones(contactActivity);
        if (phones == null) {
            hasError = true;
            return null;
        }
        // An empty cursor skips the row loop, leaving every map empty and reporting 0 duplicates.
        if (phones.moveToFirst()) {
            final int contactIdIndex = phones.getColumnIndexOrThrow(ContactActivity.contactProjection[0]);
            final int displayNameIndex = phones.getColumnIndexOrThrow(ContactActivity.contactProjection[1]);
            final int typeIndex = phones.getColumnIndexOrThrow(ContactActivity.contactProjection[2]);
            final int labelIndex = phones.getColumnIndexOrThrow(ContactActivity.contactProjection[3]);
            int phoneIndex = phones.getColumnIndexOrThrow(ContactActivity.contactProjection[4]);
            int lookupKeyIndex = phones.getColumnIndexOrThrow(ContactActivity.contactProjection[5]);
            final int accountNameIndex = phones.getColumnIndexOrThrow(ContactActivity.contactProjection[6]);
            final int accountTypeIndex = phones.getColumnIndexOrThrow(ContactActivity.contactProjection[7]);

            do {
                long contactId = phones.getLong(contactIdIndex);
                String name = ContactActivity.defaultIfNull(phones.getString(displayNameIndex), "");
                int type = phones.getInt(typeIndex);
                String label = ContactActivity.defaultIfNull(phones.getString(labelIndex), "");
                String number = ContactActivity.defaultIfNull(phones.getString(phoneIndex), "");
                String lookupKey = ContactActivity.defaultIfNull(phones.getString(lookupKeyIndex), "");
                String account_name = ContactActivity.defaultIfNull(phones.getString(accountNameIndex), "");
                String account_type = ContactActivity.defaultIfNull(phones.getString(accountTypeIndex), "");

                // Strips dashes, spaces and parentheses so "(555) 12-34" and "555 1234" index
                // under the same key "5551234".
                number = number.replaceAll("-", "").replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "");
                if (SettingsActivity.normalizeNumbers) {
                    number = PhoneNormalizer.normalize(number);
                }
                // A null accountFilter accepts every account; otherwise only rows whose account
                // key equals it are indexed, though every row still advances the progress count.
                boolean no_filter = (SettingsActivity.accountFilter == null);
                boolean filter_check = (SettingsActivity.accountFilter != null) && (SettingsActivity.accountFilter.equals(NameKeys.accountKey(account_name, account_type)));
                if (no_filter || filter_check) {
                    ContactItem value = null;
                    ArrayList< Long > list = null;
                    // Phone mode: one ContactItem per contact id collects all that contact's
                    // numbers, and c_id_by_phone maps each number to the distinct ids that carry
                    // it.
                    if (ContactActivity.intent_from_contact) {
                        if (contacts_by_id.containsKey(contactId)) {
                            try {
                                value = contacts_by_id.get(contactId);
                                value.addNumber(type, label, number);
                            } catch (Exception e) {
                                // A failure on one row marks the run as failed but the scan goes
                                // on with the remaining rows.
                                hasError = true;
                                ContactActivity.errorMessage = contactActivity.getResources().getString(R.string.error) + " " + e + " " + Arrays.toString(e.getStackTrace());
                            }
                        } else {
                            // First row for this contact id creates the item and adds it to
                            // list_main, so every contact appears there once per enabled mode.
                            value = new ContactItem(contactId, name, type, label, number, lookupKey, ContactActivity.accountsByKey.get(NameKeys.accountKey(account_name, account_type)));
                            contacts_by_id.put(contactId, value);
                            list_main.add(value);
                        }
                        // The contains check keeps each id once per number, even if one contact
                        // stores the same number twice.
                        if (c_id_by_phone.containsKey(number)) {
                            list = c_id_by_phone.get(number);
                            if (!list.contains(contactId)) {
                                list.add(contactId);
                            }
                        } else {
                            list = new ArrayList<Long>();
                            list.add(contactId);
                            c_id_by_phone.put(number, list);
                        }
                    }
                    // Name mode keeps its own ContactItem instances in contacts_by_name, separate
                    // from the phone-mode items, and maps each exact display name to the ids that
                    // use it.
                    if (ContactActivity.intent_from_name) {
                        if (contacts_by_name.containsKey(contactId)) {
                            try {
                                value = contacts_by_name.get(contactId);
                                value.addNumber(type, label, ContactActivity.defaultIfNull(phones.getString(phoneIndex), ""));
                            } catch (Exception e) {
                                hasError = true;
                                ContactActivity.errorMessage = contactActivity.getResources().getString(R.string.error) + " " + e + " " + Arrays.toString(e.getStackTrace());
                            }
                        } else {
                            value = new ContactItem(contactId, name, type, label, number, lookupKey, ContactActivity.accountsByKey.get(NameKeys.accountKey(account_name, account_type)));
                            contacts_by_name.put(contactId, value);
                            list_main.add(value);
                        }
                        // Names are compared exactly, so differing case or spacing keeps contacts
                        // apart.
                        if (c_id_by_name.containsKey(name)) {
                            list = c_id_by_name.get(name);
                            if (!list.contains(contactId)) {
                                list.add(contactId);
                            }
                        } else {
                            list = new ArrayList<Long>();
                            list.add(contactId);
                            c_id_by_name.put(name, list);
                        }
                    }
                }
                // The array's runtime type is Integer[], which the cast in onProgressUpdate
                // depends on: entries built so far, then total phone rows.
                publishProgress(new Integer[]{list_main.size(), phones.getCount()});
            } while (phones.moveToNext());
        }
        phones.close();
        {
            if (ContactActivity.intent_from_contact) {
                for (Map.Entry< Long, ContactItem > entry : contacts_by_id.entrySet()) {
                    ContactItem value = entry.getValue();
                    ArrayList< Long > matched_con_ids = null;
                    // Intersects the id lists of all this contact's numbers, giving the contacts
                    // that share every one of its numbers, including itself.
                    for (String key : value.getNumbers()) {
                        if (matched_con_ids == null) {
                            matched_con_ids = new ArrayList<>(c_id_by_phone.get(key));
                        } else {
                            matched_con_ids.retainAll(c_id_by_phone.get(key));
                        }
                    }

                    // Example: A has n1, B has n1 and n2. A's set is ids(n1) = [A, B] and is kept;
                    // B's set is [A, B] ∩ ids(n2) = [B], size 1, and is dropped.
                    if (matched_con_ids.size() > 1) {
                        // The HashSet drops equal lists, so two contacts with identical numbers
                        // add their common group once.
                        matched_ids_phone.add(matched_con_ids);
                    }
                }

                // In each group the first contact with the most numbers is kept, the others are marked as duplicates
                for (ArrayList< Long > matchedConIds : matched_ids_phone) {
                    // Sorting by id makes the kept contact the lowest id among those with the most
                    // numbers.
                    Collections.sort(matchedConIds);
                    int largest_size = 0;
                    for (int i = 0; i < matchedConIds.size(); i++) {
                        ContactItem item = contacts_by_id.get(matchedConIds.get(i));
                        if (item.getNumbers().size() > largest_size) {
                            largest_size = item.getNumbers().size();
                        }
                    }
                    // Continuing the example, largest_size is 2: A has 1 number and is flagged
                    // duplicate, B has 2 and is kept. Setting largest_size to MAX_VALUE ensures a
                    // later contact with the same count is flagged.
                    for (int i = 0; i < matchedConIds.size(); i++) {
                        // Every group member, kept or not, counts as matched.
                        grouped_ids_phone.add(matchedConIds.get(i));
                        if (contacts_by_id.get(matchedConIds.get(i)).getNumbers().size() == largest_size) {
                            largest_size = Integer.MAX_VALUE;
                        } else {
                            duplicate_ids_phone.add(matchedConIds.get(i));
                        }
                    }
                }

                // Marks items by id; with both modes on, both items sharing a duplicate's id get
                // flagged.
                for (int i = 0; i < list_main.size(); i++) {
                    ContactItem item = list_main.get(i);

                    if (duplicate_ids_phone.contains(item.getC_id())) {
                        item.setDuplicate(true);
                    }
                    if (grouped_ids_phone.contains(item.getC_id())) {
                        item.setMatched(true);
                    }
                }
                // Each flagged contact once, though list_main holds it twice with both modes on.
                DuplicateContactAsync.duplicateCount += duplicate_ids_phone.size();
            }
            if (ContactActivity.intent_from_name) {
                for (Map.Entry< Long, ContactItem > entry : contacts_by_name.entrySet()) {
                    ContactItem value = entry.getValue();
                    // Here a group is every contact with the same display name, so two contacts
                    // named "Ann" form one group whatever their numbers.
                    ArrayList< Long > matched_con_ids = new ArrayList<>(c_id_by_name.get(value.getName()));
                    if (matched_con_ids.size() > 1) {
                        matched_ids_name.add(matched_con_ids);
                    }
                }

                // In each group the first contact with the most numbers is kept, the others are marked as duplicates
                for (ArrayList< Long > matchedConIds : matched_ids_name) {
                    // Same keep rule as the phone groups: the lowest id among those with the most
                    // numbers is kept, every other member becomes a duplicate.
                    Collections.sort(matchedConIds);
                    int largest_size = 0;
                    for (int i = 0; i < matchedConIds.size(); i++) {
                        ContactItem item = contacts_by_name.get(matchedConIds.get(i));
                        if (item.getNumbers().size() > largest_size) {
                            largest_size = item.getNumbers().size();
                        }
                    }
                    for (int i = 0; i < matchedConIds.size(); i++) {
                        grouped_ids_name.add(matchedConIds.get(i));
                        if (contacts_by_name.get(matchedConIds.get(i)).getNumbers().size() == largest_size) {
                            largest_size = Integer.MAX_VALUE;
                        } else {
                            duplicate_ids_name.add(matchedConIds.get(i));
                        }
                    }
                }

                // Runs after the phone marking and only adds flags, so a contact flagged by either
                // mode stays flagged.
                for (int i = 0; i < list_main.size(); i++) {
                    ContactItem item = list_main.get(i);

                    if (duplicate_ids_name.contains(item.getC_id())) {
                        item.setDuplicate(true);
                    }
                    if (grouped_ids_name.contains(item.getC_id())) {
                        item.setMatched(true);
                    }
                }
                DuplicateContactAsync.duplicateCount += duplicate_ids_name.size();
            }
        }

        return null;
    }

    /**
     * Runs on the UI thread: the list is always handed to the activity and collapsed, and a dialog
     * appears only if the activity is still live. Any exception here is dropped.
     */
    protected void getResult(Void result) {
        try {
            contactActivity.setListMain(list_main);
            contactActivity.collapseList();
            if (contactActivityWeakReference.get() != null && !contactActivityWeakReference.get().isFinishing()) {
                // An error from any row or the query replaces the count summary with the warning
                // and errorMessage.
                if (hasError) {
                    String strerrormsg = contactActivity.getResources().getString(R.string.warning);
                    contactActivity.DuplicatFoundDialog(strerrormsg, ContactActivity.errorMessage);
                } else {
                    String strshowmsg = contactActivity.getResources().getString(R.string.notice);
                    String strshowmsg1 = contactActivity.getResources().getString(R.string.total) + " " + duplicateCount + " " + contactActivity.getResources().getString(R.string.deleteMsg);
                    contactActivity.DuplicatFoundDialog(strshowmsg, strshowmsg1);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives {items built, total rows} per row and currently does nothing with them.
     */
    protected void updateProgress(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Object object) {
        getResult((Void) object);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Calls getDuplicate with an empty varargs array; its null result becomes the Object
        // passed to onPostExecute.
        return getDuplicate();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so a reused or repeated run starts without
        // the previous errors, count or list.
        hasError = false;
        ContactActivity.errorMessage = "";
        duplicateCount = 0;
        list_main = new ArrayList<ContactItem>();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        updateProgress((Integer[]) values);
    }
}
