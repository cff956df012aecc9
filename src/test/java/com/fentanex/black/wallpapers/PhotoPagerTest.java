/*
 * Tests the photo pager reached from the grid: the page it opens at, the texts and photo on each
 * page, the caption toggle across pages and across a recreate, and the Up arrow back to the grid.
 * Each test starts at the grid's launcher entry and follows the intent the grid fires. Glide is
 * torn down after each test so that a load left unfinished cannot block the next.
 */
package com.fentanex.black.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.tearDownGlide();
    }

    /** Opens the pager as a tap on the grid's thumbnail at the position does. */
    static ActivityController<Gallery52503_Content> openFromGrid(int position) {
        Gallery52503 grid = AppTestSupport.launch(Gallery52503.class).get();
        // Calls openPhotoDetail directly instead of clicking a cell, then builds the pager from
        // the intent the grid fired.
        grid.openPhotoDetail(position);
        return AppTestSupport.follow(Gallery52503_Content.class, shadowOf(grid).getNextStartedActivity());
    }

    private static View page(Gallery52503_Content pager, int position) {
        // Asks the pager's adapter for the fragment at the position and returns its view, which
        // exists only for pages the ViewPager has built.
        return ((PhotoViewerFragment) pager.pagerAdapter.instantiateItem(pager.pager, position)).getView();
    }

    @Test
    public void opensAtTheTappedPhotoWithItsTitleCaptionAndPhoto() throws Exception {
        final Gallery52503_Content pager = openFromGrid(1).get();
        // The pager opens at the index the grid put into the intent.
        assertEquals(1, pager.pager.getCurrentItem());
        View page = page(pager, 1);
        assertEquals("Green Square", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A green square on black.", ((TextView) page.findViewById(R.id.caption)).getText().toString());

        final ImageView photo = page.findViewById(R.id.photo);
        // Glide loads off the main thread, so the looper is run until the photo is set.
        AppTestSupport.idleUntil(() -> photo.getDrawable() != null);
        // GlideConfiguration asks for ARGB_8888; Glide 3 would decode a JPEG as RGB_565 otherwise.
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());

        // false switches pages without the scroll animation.
        pager.pager.setCurrentItem(2, false);
        assertEquals("Blue Triangle", ((TextView) page(pager, 2).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void captionsFollowCaptionsVisibleOnEveryPageAndSurviveARestart() {
        ActivityController<Gallery52503_Content> controller = openFromGrid(1);
        Gallery52503_Content pager = controller.get();
        // Hidden by default, and the toggle is not offered while captionsDefault is false.
        assertEquals(View.GONE, page(pager, 1).findViewById(R.id.captionPanel).getVisibility());
        assertNull(shadowOf(pager).getOptionsMenu().findItem(R.id.captions));

        // The item is sent directly because the menu does not contain it; the handler acts on the
        // id alone.
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, page(pager, 1).findViewById(R.id.captionPanel).getVisibility());
        // Opening at position 1 builds pages 0, 1 and 2, since ViewPager keeps one page on each
        // side by default, so the toggle reaches a neighbouring page too.
        assertEquals(View.VISIBLE, page(pager, 0).findViewById(R.id.captionPanel).getVisibility());

        // recreate destroys and rebuilds the activity, so the pages after it show whether the
        // caption flag outlives the old instance.
        controller.recreate();
        pager = controller.get();
        assertEquals(View.VISIBLE, page(pager, 1).findViewById(R.id.captionPanel).getVisibility());
        assertEquals(View.VISIBLE, page(pager, 2).findViewById(R.id.captionPanel).getVisibility());
    }

    @Test
    public void upArrowGoesBackToTheGrid() {
        Gallery52503_Content pager = openFromGrid(0).get();
        assertTrue((pager.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Clicks the home item, which AndromoActivity handles by starting the first parent with
        // CLEAR_TOP and then finishing.
        shadowOf(pager).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(pager).getNextStartedActivity();
        assertEquals(Gallery52503.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(pager.isFinishing());
    }
}
