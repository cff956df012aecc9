/*
 * Starts the given intent from the given activity, with no state and no instances.
 */
package com.fentanex.black.wallpapers;

import android.app.Activity;
import android.content.Intent;

public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void navigate(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
