/*
 * Static checks and intent helpers with no state of their own. The wallpaper checks go through the
 * context stored by AndromoApplication, so the application must be created first.
 */
package com.fentanex.black.wallpapers;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * What this device can do, and the intents that hand work on to other apps.
 */
public final class DeviceCapabilities {

    private DeviceCapabilities() {
    }

    /** True when this user may not set a wallpaper. */
    public static boolean isWallpaperDisabled() {
        return !WallpaperManager.getInstance(AndromoApplication.getAppContext()).isSetWallpaperAllowed();
    }

    /** True when the device has no wallpaper. */
    public static boolean isWallpaperUnsupported() {
        return !WallpaperManager.getInstance(AndromoApplication.getAppContext()).isWallpaperSupported();
    }

    /** An intent that sends a message for sms and smsto links, and views any other. */
    public static Intent createIntent(Uri uri, String scheme) {
        // The scheme match is exact and case-sensitive: "smsto" gives ACTION_SENDTO, while "SMS"
        // or a null scheme gives ACTION_VIEW.
        boolean message = "sms".equals(scheme) || "smsto".equals(scheme);
        return new Intent(message ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens the screen of this app that andromo://Name names. False when the app has none.
     */
    public static boolean handleAppUri(Activity activity, Uri uri) {
        Intent intent = new Intent().setClassName(activity, activity.getPackageName() + "." + uri.getHost());
        // Checked before starting, so a name with no declared activity returns false instead of
        // throwing.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }

    /** Views the URL in another app; ActivityNotFoundException reaches the caller. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
