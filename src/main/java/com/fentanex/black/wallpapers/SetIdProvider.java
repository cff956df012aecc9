/*
 * Looks up the running activity's class name in a string array resource.
 */
package com.fentanex.black.wallpapers;

import android.app.Activity;

import java.util.Arrays;

/**
 * Finds an activity's place in the app's activity set.
 */
public final class SetIdProvider {

    private SetIdProvider() {
    }

    /**
     * Returns the index of the activity's class in R.array.activity_000_classes, or -1.
     */
    public static int getSetId(Activity activity) {
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        // An exact name match where the first hit wins: with entries [A, B], an activity of class
        // B gives 1 and an unlisted one gives -1.
        return Arrays.asList(classes).indexOf(activity.getClass().getName());
    }
}
