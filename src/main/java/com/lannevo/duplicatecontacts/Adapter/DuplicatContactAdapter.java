/*
 * Backs a scan's result list with a filtered view over the activity's contact list. It keeps the
 * full list by reference, plus a list of indexes of the rows that pass the current mode and search
 * text. Every mode change or search rebuilds that index list in show and redraws the list view, so
 * every position reaches its item through getItemIndex. A row's box writes straight into its
 * ContactItem, and DeleteContactTask reads that flag later.
 */
package com.lannevo.duplicatecontacts.Adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lannevo.duplicatecontacts.Activity.ContactActivity;
import com.lannevo.duplicatecontacts.Model.ContactItem;
import com.lannevo.duplicatecontacts.Model.NameKeys;
import com.lannevo.duplicatecontacts.R;

import java.util.ArrayList;

/**
 * Rows of the scanned contacts: all of them, or only the matched ones once collapsed, narrowed by
 * the search text. A row's CheckBox marks its contact for deletion.
 */
public class DuplicatContactAdapter extends BaseAdapter {
    private final ContactActivity activity;
    /**
     * Held by reference, so shown stays valid only while this list keeps its size and order; any
     * change to them needs a rebuild through show.
     */
    private final ArrayList<ContactItem> items;
    /**
     * Index in items of each shown row.
     */
    private final ArrayList<Integer> shown = new ArrayList<>();
    /**
     * When true, show keeps only items whose matched flag is set.
     */
    private boolean collapsed = false;

    public DuplicatContactAdapter(ContactActivity activity, ArrayList<ContactItem> items) {
        this.activity = activity;
        this.items = items;
        show("");
    }

    /**
     * Shows only the contacts that matched another.
     */
    public void collapse() {
        collapsed = true;
        // Both mode switches filter with an empty text, so any search narrowing is dropped. Only
        // getFilter writes ContactActivity.currentQuery.
        show("");
    }

    /**
     * Shows every contact.
     */
    public void reset() {
        collapsed = false;
        show("");
    }

    /**
     * Shows the contacts of the current view whose name holds text, ignoring case.
     */
    public void getFilter(String text) {
        ContactActivity.currentQuery = text;
        show(text);
    }

    private void show(String text) {
        // Both sides are lowered with the default locale, so "BOB" finds "Bob" and "bobby". An
        // empty query keeps every name, because contains("") is true.
        String query = text.toLowerCase();
        shown.clear();
        for (int i = 0; i < items.size(); i++) {
            ContactItem item = items.get(i);
            // The mode test comes first. In collapsed mode with query "ann", an unmatched "Ann"
            // stays hidden.
            if ((!collapsed || item.isMatched()) && item.getName().toLowerCase().contains(query)) {
                shown.add(i);
            }
        }
        // Without this the ListView keeps its old count and asks for positions that point at stale
        // indexes.
        notifyDataSetChanged();
    }

    /**
     * The index in ContactActivity.listMain of the row at position.
     */
    public int getItemIndex(int position) {
        return shown.get(position);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public ContactItem getItem(int position) {
        // Example: with shown = [0, 2], position 1 returns items.get(2).
        return items.get(getItemIndex(position));
    }

    @Override
    public long getItemId(int position) {
        // The contact id is the row id, so the ListView passes it as the id of a clicked item.
        return getItem(position).getC_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled. Every field is set again below, so nothing from the view's
            // previous contact stays.
            convertView = LayoutInflater.from(activity).inflate(R.layout.contact_row, parent, false);
        }
        final ContactItem item = getItem(position);
        // A row whose account was not found shows an empty account text.
        NameKeys account = item.getAccount();
        ((TextView) convertView.findViewById(R.id.txtName)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.txtNumbers)).setText(TextUtils.join(", ", item.getNumbers()));
        ((TextView) convertView.findViewById(R.id.txtAccount)).setText(account == null ? "" : NameKeys.getKey(account));
        CheckBox chkDuplicate = convertView.findViewById(R.id.chkDuplicate);
        chkDuplicate.setChecked(item.isDuplicate());
        // A new listener on each bind ties the box to the contact shown now. It is a click
        // listener, so the setChecked just above does not write back into the item.
        chkDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setDuplicate(((CheckBox) v).isChecked());
            }
        });
        return convertView;
    }
}
