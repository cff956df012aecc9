/*
 * Stateless checks and string helpers over android.net.Uri, used when handling links.
 */
package com.fentanex.black.wallpapers;

import android.net.Uri;

/**
 * Tells what kind of link a URI is, and gives its readable forms.
 */
public final class UriInspector {

    private static final int MAX_TOAST_LENGTH = 60;

    private UriInspector() {
    }

    /** A link to a screen of this app: andromo://Name. */
    public static boolean isAppUri(Uri uri) {
        // Scheme checks here are exact and case-sensitive, and a URI with no scheme matches none
        // of them.
        return "andromo".equals(uri.getScheme());
    }

    public static boolean isWebUri(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /** The link as a person reads it, with its escapes decoded. */
    public static String describe(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** Cuts a long text to fit a toast. */
    public static String shorten(String text) {
        if (text.length() <= MAX_TOAST_LENGTH) {
            return text;
        }
        // Keeps the total at 60: a 61-character text becomes its first 57 characters plus "...".
        return text.substring(0, MAX_TOAST_LENGTH - 3) + "...";
    }

    /** "tel:" and the number, from tel: and tel:// links. */
    public static Uri toDialUri(Uri uri) {
        String number = uri.getSchemeSpecificPart();
        if (number.startsWith("//")) {
            number = number.substring(2);
        }
        return Uri.parse("tel:" + number);
    }
}
