/*
 * Test helpers that start activities through real intents rather than bare classes, so screens see
 * the extras and flags they get in the app. Further helpers reset Glide and wait for work posted
 * to the main looper.
 */
package com.fentanex.black.wallpapers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/** Starts screens as the launcher or the app itself does, and waits for background loads. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Builds the activity from its MAIN/LAUNCHER entry of the manifest. */
    static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Queried from the manifest rather than assumed, so a screen without a launcher entry
        // fails here instead of starting anyway.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(activityClass.getName())) {
                return Robolectric.buildActivity(activityClass,
                        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup();
            }
        }
        throw new AssertionError("no launcher entry for " + activityClass.getName());
    }

    /** Builds the activity that an earlier screen started, from the intent it started it with. */
    static <T extends Activity> ActivityController<T> follow(Class<T> activityClass, Intent started) {
        // Fails when the earlier screen started a different activity from the one asked for.
        assertTrue(started.getComponent().getClassName().equals(activityClass.getName()));
        return Robolectric.buildActivity(activityClass, started).setup();
    }

    /**
     * Drops Glide's singleton. Robolectric clears the main looper between tests, so a load still in
     * flight at a test's end never completes and would hold later loads of the same photo.
     */
    static void tearDownGlide() throws Exception {
        // Looked up by name and made accessible, so the call works whatever the method's access.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** Runs the main looper until the condition holds, for at most about five seconds. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of idle plus a 50 ms sleep; the sleep gives the decoder thread and
        // Glide's threads time to post their results.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so that a timeout fails with this message.
        assertTrue("condition not met in time", condition.call());
    }
}
