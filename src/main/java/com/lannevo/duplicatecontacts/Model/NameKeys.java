/*
 * Turns a contact row's account into the string key that labels rows and filters scans. accountKey
 * folds rows with no account name, or of the local phone type, into the shared PHONE key, and
 * otherwise uses the account name. So two accounts of different types with the same name share a
 * key. An instance keeps such a name, which getKey reads back.
 */
package com.lannevo.duplicatecontacts.Model;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.text.TextUtils;

/**
 * An account that contacts are stored in, keyed by the account's name; contacts that are in no
 * account share the "PHONE" entry.
 */
public class NameKeys {
    public static final String PHONE = "PHONE";
    static final String LOCAL_PHONE_TYPE = "com.android.localphone";

    private final String name;

    /**
     * type describes the account's type (describeAccountType); the key needs only the name.
     */
    public NameKeys(Context context, String name, String type) {
        this.name = name;
    }

    public static String getKey(NameKeys nameKeys) {
        return nameKeys.name;
    }

    /**
     * The key of a data row's account, from its ACCOUNT_NAME and ACCOUNT_TYPE: a row with no
     * account, or of the local phone account, is the phone's.
     */
    public static String accountKey(String accountName, String accountType) {
        // isEmpty covers both null and "". Example: (null, any type) gives PHONE, and ("Phone",
        // local phone type) gives PHONE too.
        if (TextUtils.isEmpty(accountName) || LOCAL_PHONE_TYPE.equals(accountType)) {
            return PHONE;
        }
        return accountName;
    }

    /**
     * The package of the authenticator of this account type, or the type itself if none matches.
     */
    public static String describeAccountType(String type, AuthenticatorDescription[] authenticators) {
        for (AuthenticatorDescription authenticator : authenticators) {
            // Linear search where the first matching type wins. An unknown type falls through and
            // is returned as is.
            if (authenticator.type.equals(type)) {
                return authenticator.packageName;
            }
        }
        return type;
    }
}
