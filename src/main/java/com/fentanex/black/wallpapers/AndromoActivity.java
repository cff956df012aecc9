/*
 * Sets up every screen that extends it in a fixed order: the detail theme overrides, the
 * subclass's layout, the toolbar with an Up arrow when a parent is reachable, and then a posted
 * banner load. Subclasses answer the abstract questions that steer this. The Up arrow returns to
 * the first entry of getParentClassNamesArray and clears the screens above it. ParentChecker reads
 * the same array to decide whether an Up arrow makes sense at all.
 */
package com.fentanex.black.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: theme overrides, layout, toolbar with its Up arrow, and the delayed
 * banner load.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Detail overrides go onto the theme before any view is inflated.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // Subclasses inflate their layout here. When isToolbarEnabled is true, the layout must
        // contain R.id.toolbar; otherwise the action bar set next is null and the call after it
        // throws.
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar(findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }

        // Posted, so that it runs once the subclass has finished its own onCreate.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Only the first parent name is used, so the array must not be empty or this line
            // throws.
            Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
            // CLEAR_TOP brings an existing parent to the front and drops the screens above it, and
            // finish removes this one, so Up never stacks a second parent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setToolbarTitle(int resId) {
        // The action bar is null when the toolbar is disabled, so the title is then silently
        // skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    /**
     * Called once after the activity is created; subclasses load their banner again here.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    /**
     * Tells whether an activity has a parent to go Up to: its parent array names an activity of
     * this app other than itself.
     */
    public static class ParentChecker {

        public boolean isReachable(Activity activity, String style) {
            // The activity must be an AndromoActivity, or this cast throws.
            for (String className : ((AndromoActivity) activity).getParentClassNamesArray()) {
                Intent parent = new Intent().setClassName(activity, className);
                // An activity that lists itself is skipped, and a name with no declared activity
                // resolves to null, so only a real other screen counts.
                if (!className.equals(activity.getClass().getName())
                        && activity.getPackageManager().resolveActivity(parent, 0) != null) {
                    return true;
                }
            }
            return false;
        }
    }
}
