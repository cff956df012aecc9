/*
 * Tests the photo grid screen started from its launcher entry: its title, the missing Up arrow,
 * the banner, item and column counts, thumbnails, and the intent a tap sends. A second test drives
 * the grid's adapter directly. It checks that a cache hit is shown at once and that a thumbnail
 * arriving late for a recycled view is not shown.
 */
package com.fentanex.black.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * 360x640 dp at mdpi is 360x640 px, the size the column count below is checked against.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void gridShowsEveryThumbnailAndATapOpensThatPhoto() throws Exception {
        Gallery52503 grid = AppTestSupport.launch(Gallery52503.class).get();
        assertEquals("Black Wallpapers", grid.getSupportActionBar().getTitle());
        // The grid is the top screen: no Up arrow.
        assertEquals(0, grid.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        LinearLayout banner = grid.findViewById(R.id.contentAdLayout);
        assertEquals(1, banner.getChildCount());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());

        final RecyclerView recycler = grid.findViewById(R.id.recycler);
        assertEquals(3, recycler.getAdapter().getItemCount());
        // A third of the shorter side per thumbnail: three columns across 360 px.
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Thumbnails load off the main thread, so the looper is run until all three cells have a
        // drawable.
        AppTestSupport.idleUntil(() -> {
            for (int i = 0; i < 3; i++) {
                if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });

        // The third cell is position 2, which the detail intent carries as index_position.
        recycler.getChildAt(2).performClick();
        Intent detail = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery52503_Content.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("index_position", -1));
    }

    @Test
    public void cacheHitIsSetAtOnceAndARecycledViewTakesNoStaleThumbnail() throws Exception {
        Gallery52503.PhotoGridAdapter adapter = new Gallery52503.PhotoGridAdapter(RuntimeEnvironment.getApplication(), 100, null);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        final ImageView thumbnail = holder.itemView.findViewById(R.id.thumbnail);
        adapter.onBindViewHolder(holder, 0);
        // The first bind misses the cache, so the view stays empty until the decode is delivered.
        assertNull(thumbnail.getDrawable());
        AppTestSupport.idleUntil(() -> thumbnail.getDrawable() != null);
        // The callback clears the tag once it has set the drawable.
        assertNull(thumbnail.getTag());
        Drawable first = thumbnail.getDrawable();

        // Recycled for the second photo, then bound to the first again before the second arrives.
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 0);
        // The rebind hits the cache and sets the drawable before returning, so the very same
        // object is shown.
        assertSame(first, thumbnail.getDrawable());

        // The third photo is decoded after the second, so once it is shown the second has arrived.
        RecyclerView.ViewHolder probe = adapter.onCreateViewHolder(parent, 0);
        final ImageView probeThumbnail = probe.itemView.findViewById(R.id.thumbnail);
        // ImageCache decodes on a single thread and delivers through the main looper in order,
        // which makes the probe a reliable wait.
        adapter.onBindViewHolder(probe, 2);
        AppTestSupport.idleUntil(() -> probeThumbnail.getDrawable() != null);
        // The second photo's delivery found the view no longer tagged with its asset and left the
        // first drawable in place.
        assertSame(first, thumbnail.getDrawable());
    }
}
