/*
 * Asks the package manager, through the context stored by AndromoApplication, whether some
 * activity takes each wallpaper intent. A null from resolveActivity means none does, and the
 * application must be created before any of these run.
 */
package com.fentanex.black.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Which ways of setting a wallpaper this device offers.
 */
public final class WallpaperSetterHelper {

    private WallpaperSetterHelper() {
    }

    /** True when an app takes ACTION_ATTACH_DATA for an image. */
    public static boolean prefersChooser() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return AndromoApplication.getAppContext().getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** True when the system wallpaper picker resolves. */
    public static boolean hasCustomHandler() {
        return AndromoApplication.getAppContext().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
    }

    /** Starts the system wallpaper picker. */
    public static void openCustomHandler(Activity activity) {
        // Unchecked here: with no picker installed, startActivity throws
        // ActivityNotFoundException, which hasCustomHandler rules out beforehand.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
