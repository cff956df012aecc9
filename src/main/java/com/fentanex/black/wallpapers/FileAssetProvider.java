/*
 * A read-only content provider that serves files from the app's asset folder, using the URI path
 * without its leading slash as the asset name. openAssetFile and openTypedAssetFile return an
 * asset file descriptor, query reports name, optional size, type and data columns, and insert,
 * update and delete change nothing. onCreate must run before the other methods, since it sets the
 * assetManager they read. Every asset is reported as image/jpeg whatever its name.
 */
package com.fentanex.black.wallpapers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Formats the string resource with the failing URI, for the message of each
     * FileNotFoundException thrown here.
     */
    private static String buildErrorMessage(Uri uri) {
        return AndromoApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    private AssetManager assetManager;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The same type for every URI, whatever the asset's extension.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Example: path /images/a.jpg opens asset images/a.jpg; if openFd fails, for instance on a
        // missing asset, the IOException becomes a FileNotFoundException.
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assetManager.openFd(fileName);
        } catch (IOException ioException) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Content is served through the asset-descriptor methods instead.
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mode, Bundle opts) throws FileNotFoundException {
        // Same lookup as openAssetFile; mode and opts are ignored, so any requested type gets the
        // raw asset.
        String fileName = uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assetManager.openFd(fileName);
        } catch (IOException ioException) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String fileName = uri.getPath().substring(1);
        long length = 0;
        if (fileName != null) {
            try {
                // Opens the descriptor only to read its length, then closes it.
                AssetFileDescriptor descriptor = assetManager.openFd(fileName);
                if (descriptor != null) {
                    length = descriptor.getLength();
                    descriptor.close();
                }
            } catch (IOException ioException) {
                // no need to treat this as an actual error, it just means the query can't return size information
            }
        }

        // A length of 0, whether from a failed open or an empty asset, leaves the SIZE column out.
        String[] cols = (length == 0) ? new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}
                : new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};

        final MatrixCursor cursor = new MatrixCursor(cols);
        // Display name and DATA both hold the last path segment; for example /images/a.jpg with
        // length 5000 gives the row a.jpg, 5000, image/jpeg, a.jpg.
        cursor.addRow((length == 0) ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
                : new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
