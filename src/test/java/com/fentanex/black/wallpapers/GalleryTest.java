package com.fentanex.black.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

    private static final String THUMBNAIL = "Gallery52503/gallery_426115_279075_52503/thumb_dark01.jpg";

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
        AppTestSupport.idleUntil(() -> {
            for (int i = 0; i < 3; i++) {
                if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });

        recycler.getChildAt(2).performClick();
        Intent detail = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery52503_Content.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("index_position", -1));
    }

    @Test
    public void cacheHitIsReturnedAtOnceAndARecycledViewTakesNoStaleThumbnail() throws Exception {
        ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());
        final ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
        recycled.setTag(THUMBNAIL);
        assertNull(cache.loadThumbnail(THUMBNAIL, new ThumbnailLoadCallback(recycled, THUMBNAIL)));
        // Bound to another photo before the load finished.
        recycled.setTag("Gallery52503/gallery_426115_279075_52503/thumb_dark02.jpg");

        final ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
        waiting.setTag(THUMBNAIL);
        cache.loadThumbnail(THUMBNAIL, new ThumbnailLoadCallback(waiting, THUMBNAIL));
        AppTestSupport.idleUntil(() -> waiting.getDrawable() != null);
        assertNull(waiting.getTag());
        assertNull(recycled.getDrawable());

        BitmapDrawable hit = cache.loadThumbnail(THUMBNAIL, new ThumbnailLoadCallback(recycled, THUMBNAIL));
        assertSame(waiting.getDrawable(), hit);
        assertSame(cache, ImageCache.getInstance(RuntimeEnvironment.getApplication()));
    }
}
