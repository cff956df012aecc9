/*
 * Stand-in for the system media store (MediaStore.AUTHORITY) under Robolectric, the Android host here. It takes
 * an app's insert as API 30 and later take it: a row for a file path. Robolectric's own fake refuses any _data
 * value ("Mutation of _data is not allowed"), so both wallpaper flows need this one registered in its place:
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY)
 */
package com.fentanex.black.wallpapers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {
    final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Selection and projection are ignored here, and args[0] is matched against each stored
        // _data path, unlike the real media store, which evaluates the selection.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getAsString(MediaStore.MediaColumns.DATA).equals(args[0])) {
                cursor.addRow(new Object[]{i + 1});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
