/*
 * Serves contact queries in Robolectric tests from an in-memory list of phone rows: install
 * registers it under the contacts authority, add appends rows, query returns all of them whatever
 * the selection or sort, and delete drops the rows whose id ends the URI.
 */
package com.lannevo.duplicatecontacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * The host's contacts provider for the tests: it answers a query with the phone rows that a test
 * adds, in the asked projection's order, and deleting a contact drops its rows.
 */
public class TestContactsProvider extends ContentProvider {
    /**
     * Each row is an eight-value array whose index 0 is the boxed Long id that delete compares.
     */
    private final ArrayList<Object[]> rows = new ArrayList<>();

    public static TestContactsProvider install() {
        return Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * A phone row in ContactActivity.contactProjection's order; null account: the phone's.
     */
    public TestContactsProvider add(long id, String name, String number, String accountName, String accountType) {
        // The id autoboxes to Long, which the (long) cast in delete relies on, and the lookup key
        // is built from the id, so id 7 gets "lookup7".
        rows.add(new Object[]{id, name, 2, null, number, "lookup" + id, accountName, accountType});
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The projection only names the columns and rows go in as stored, so it must list eight
        // columns in the add order, or addRow throws on the length mismatch.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final long id = ContentUris.parseId(uri);
        int before = rows.size();
        // Every row with the id goes, so the count can exceed one, and an unknown id returns 0.
        rows.removeIf(row -> (long) row[0] == id);
        return before - rows.size();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
