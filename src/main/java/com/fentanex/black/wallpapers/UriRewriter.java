/*
 * Static link conversion; toExternalUri maps bundled asset links onto the FileAssetProvider
 * content authority.
 */
package com.fentanex.black.wallpapers;

import android.net.Uri;

/**
 * Puts links into the form that the app receiving them takes.
 */
public final class UriRewriter {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private UriRewriter() {
    }

    /**
     * The receiving apps take these links as they are. The code that each call site passes is not
     * needed for that and is left unread.
     */
    public static Uri rewrite(Uri uri, int code) {
        return uri;
    }

    /**
     * A link that another app can open: an asset link becomes the asset provider's content URI;
     * any other link stays as it is.
     */
    public static Uri toExternalUri(Uri uri) {
        String url = uri.toString();
        // The prefix match is case-sensitive, and a file link outside the assets folder is
        // returned unchanged.
        if (url.startsWith(ASSET_PREFIX)) {
            // The path after the prefix is kept, so an asset link ending in photos/a.jpg ends in
            // photos/a.jpg under the provider's authority.
            return Uri.parse("content://com.fentanex.black.wallpapers.provider.FileAssetProvider/"
                    + url.substring(ASSET_PREFIX.length()));
        }
        return uri;
    }
}
