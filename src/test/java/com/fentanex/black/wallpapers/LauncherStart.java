/*
 * Walks the launcher entries one after another. It builds each activity with an intent copied from
 * the launcher query and pointed at that entry, then reads its views only after the main looper
 * has run for a while. Grid and web view lines are printed only for screens that have those views,
 * while the banner line is printed for every screen.
 */
package com.fentanex.black.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher would, with Robolectric as its host: each MAIN/LAUNCHER activity of
 * the manifest is created, started and resumed, and what its screen shows is printed. Not a test:
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            // Copied from the query intent so that each activity gets MAIN and LAUNCHER along with
            // its own component.
            Intent intent = new Intent(launcher).setClassName(pkg, info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            // Lets the thumbnail loads and the delayed banner load finish.
            for (int i = 0; i < 20; i++) {
                // 20 rounds of 50 ms, about one second in total.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("== " + info.activityInfo.name);
            System.out.println("title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
            RecyclerView grid = activity.findViewById(R.id.recycler);
            if (grid != null) {
                int shown = 0;
                // Counts only the cells the RecyclerView has laid out, which can be fewer than the
                // adapter's item count.
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (((android.widget.ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
                        shown++;
                    }
                }
                System.out.println("grid items: " + grid.getAdapter().getItemCount() + ", thumbnails shown: " + shown);
            }
            WebView webView = activity.findViewById(R.id.webView1);
            if (webView != null) {
                // The shadow records the last URL passed to loadUrl, and gives null when nothing
                // was loaded.
                System.out.println("web view loaded: " + shadowOf(webView).getLastLoadedUrl());
            }
            // Every launcher screen must have contentAdLayout, or this line throws a
            // NullPointerException.
            ViewGroup banner = activity.findViewById(R.id.contentAdLayout);
            System.out.println("banner slot holds a banner: " + (banner.getChildCount() > 0));
        }
    }
}
