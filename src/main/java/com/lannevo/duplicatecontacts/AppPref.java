/*
 * Reads and writes a few app-wide values in the private SharedPreferences file "userPref": whether
 * the terms were accepted, a stored date string and an integer count.
 */
package com.lannevo.duplicatecontacts;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPref {
    static final String MyPref = "userPref";
    static final String storeDate = "Store_Date";
    static final String Count = "Count";
    static final String IS_TERMS_ACCEPT = "IS_TERMS_ACCEPT";

    public static boolean IsTermsAccept(Context context) {
        // Each accessor reopens the file through the application context, so callers may pass any
        // Context without it being retained.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        // False until setIsTermsAccept has stored a value.
        return sharedPreferences.getBoolean(IS_TERMS_ACCEPT, false);
    }

    public static void setIsTermsAccept(Context context, boolean isAccept) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_TERMS_ACCEPT, isAccept);
        // commit writes synchronously and blocks the calling thread until the value is on disk.
        editor.commit();
    }

    public static String getdate(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        return sharedPreferences.getString(storeDate, "");
    }

    public static void setStoreDate(Context context, String date) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(storeDate, date);
        editor.commit();
    }

    public static int getCount(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        // Returns 0 when no count has ever been stored.
        return sharedPreferences.getInt(Count, 0);
    }

    public static void setCount(Context context, int count) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(MyPref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Count, count);
        editor.commit();
    }

}
