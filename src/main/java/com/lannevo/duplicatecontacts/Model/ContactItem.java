/*
 * One contact of a scan: its id, display name and account, the distinct numbers gathered from its
 * rows, and two flags that the scan and the list set. matched marks every member of a look-alike
 * group; duplicate marks the members checked for deletion. Id, name and account are fixed after
 * construction, while the numbers and both flags change.
 */
package com.lannevo.duplicatecontacts.Model;

import java.util.ArrayList;

/**
 * One contact of a scan: its id, name, numbers and account, and what the scan found for it.
 */
public class ContactItem {
    private final long c_id;
    private final String name;
    private final NameKeys account;
    /**
     * Kept in insertion order and compared with equals.
     */
    private final ArrayList<String> numbers = new ArrayList<>();
    private boolean duplicate = false;
    private boolean matched = false;

    /**
     * key is the contact's lookup key; type and label describe the number.
     */
    public ContactItem(long c_id, String name, int type, String label, String number, String key, NameKeys account) {
        this.c_id = c_id;
        this.name = name;
        this.account = account;
        // The first number goes through the same duplicate check as later ones, so the list starts
        // with this row's number.
        addNumber(type, label, number);
    }

    /**
     * A number that the contact has already is not added again.
     */
    public void addNumber(int type, String label, String number) {
        // The comparison is exact: "555-0101" added twice is stored once, but the same number
        // written another way is stored again.
        if (!numbers.contains(number)) {
            numbers.add(number);
        }
    }

    public ArrayList<String> getNumbers() {
        // Returns the live list, so a caller that adds or removes changes this contact.
        return numbers;
    }

    public long getC_id() {
        return c_id;
    }

    public String getName() {
        return name;
    }

    /**
     * Null when the row's account is not one that ContactActivity.loadAccountMap found.
     */
    public NameKeys getAccount() {
        return account;
    }

    /**
     * Checked for deletion.
     */
    public boolean isDuplicate() {
        return duplicate;
    }

    /**
     * Set by the row's checkbox in DuplicatContactAdapter and read by DeleteContactTask.
     */
    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    /**
     * In a group of contacts that match each other, the kept one included.
     */
    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }
}
