/*
 * Takes the portrait width as the shorter display side and flags landscape by comparing the
 * current width with it. Both read the live display metrics.
 */
package com.fentanex.black.wallpapers;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen sizes that the grid's span count is fitted to.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** The screen's width in portrait, its shorter side in px: the width a span count is meant for. */
    public static int getReferenceWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /** True when the screen is wider than in portrait, where the span count is fitted again. */
    public static boolean shouldAdjustColumns(Context context) {
        // On a 640x360 px landscape screen the reference width is 360, and 640 > 360 gives true; a
        // square screen gives false.
        return context.getResources().getDisplayMetrics().widthPixels > getReferenceWidth(context);
    }
}
