/*
 * Checks small reusable app components under Robolectric, one per test: pool indexing and growth,
 * grid span refitting at given screen qualifiers, panel visibility around its hide animation, tint
 * filters, adapter release on detach and a parcel round trip. View tests attach their view to the
 * one activity made for each test instance, then idle the main looper. That way measure, attach
 * and animation callbacks have run before anything is asserted.
 */
package com.fentanex.black.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReusablePartsTest {

    /**
     * JUnit makes a new test instance per test method, so each test gets its own activity. A
     * setContentView in a test replaces whatever an earlier helper call put there.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /** A pool of StringBuilders that records the arrays it makes and the elements it releases. */
    private static final class BuilderPool extends ObjectPool<StringBuilder> {
        /**
         * One entry per call to newArray, in order, so a test can read the size the pool chose at
         * each growth; index 0 is the first array made.
         */
        final List<Integer> arraySizes = new ArrayList<>();
        /**
         * Elements the pool handed back through release, in order; it stays empty while no slot
         * has been reused.
         */
        final List<StringBuilder> released = new ArrayList<>();

        BuilderPool() {
            // The tests below show that the first array made under these arguments has 8 slots,
            // and that a capacity of 10 later gets 16.
            super(8, 4);
        }

        @Override
        protected StringBuilder[] newArray(int size) {
            arraySizes.add(size);
            return new StringBuilder[size];
        }

        @Override
        protected StringBuilder create() {
            return new StringBuilder();
        }

        @Override
        protected void release(StringBuilder element) {
            released.add(element);
            // Clearing the builder lets the ring test recognise a released occupant by its length
            // dropping to zero.
            element.setLength(0);
        }
    }

    @Test
    public void objectPoolKeepsOneElementPerIndexAndGrowsByChunks() {
        BuilderPool pool = new BuilderPool();
        // The first array is made here; index 1 read below is the array made by the later growth
        // to 10.
        pool.ensureCapacity(4, 4);
        StringBuilder first = pool.get(0);
        assertSame(first, pool.get(0));
        assertNotSame(first, pool.get(1));

        pool.ensureCapacity(10, 10);
        // Capacity 10 exceeds the first 8 slots, and the pool grows to 16, a whole multiple of 8,
        // rather than to exactly 10.
        assertEquals(16, (int) pool.arraySizes.get(1));
        // Growth must carry existing elements across: index 0 still gives the same builder.
        assertSame(first, pool.get(0));

        // get works on a pool that was never given a capacity, even at index 5.
        assertNotNull(new BuilderPool().get(5));
    }

    @Test
    public void objectPoolRingReusesASlotAndReleasesItsOccupant() {
        BuilderPool pool = new BuilderPool();
        // Only the first array size is checked; its 8 slots are what the indices below wrap over.
        pool.ensureCapacity(2, 20);
        assertEquals(8, (int) pool.arraySizes.get(0));
        StringBuilder slot = pool.get(3).append("three");
        assertSame(slot, pool.get(3));
        // Asking again for the same index reuses the occupant without releasing it.
        assertTrue(pool.released.isEmpty());

        // Index 11 wraps to 11 mod 8 = 3, the slot already holding "three"; the same builder comes
        // back after being released, which clears it.
        assertSame(slot, pool.get(11));
        assertEquals(1, pool.released.size());
        assertEquals(0, slot.length());
    }

    /**
     * Makes the recycler the activity's whole content and idles the main looper, so the layout
     * manager is attached and laid out before the caller reads the width or span count.
     */
    private RecyclerView attachedRecycler(ColumnGridLayoutManager layoutManager) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(layoutManager);
        activity.setContentView(recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView;
    }

    @Test
    @Config(qualifiers = "w1080dp-h720dp-land-mdpi")
    public void columnGridRefitsTheSpanCountToAWiderScreen() {
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 2);
        RecyclerView recyclerView = attachedRecycler(layoutManager);
        // At mdpi one dp is one pixel, so the 1080dp width qualifier shows up unchanged.
        assertEquals(1080, recyclerView.getWidth());
        // Reference column 720 / 2 = 360: spans 2, 3, 4 give gaps 180, 0, 90, so it stops at 3.
        assertEquals(3, layoutManager.getSpanCount());

        // Attached again, it refits from the given count, not from the adjusted one.
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        // Removing and re-adding detaches and reattaches the recycler, which runs the layout
        // manager's attach handling a second time.
        parent.removeView(recyclerView);
        parent.addView(recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, layoutManager.getSpanCount());
    }

    @Test
    @Config(qualifiers = "w720dp-h1080dp-port-mdpi")
    public void columnGridKeepsTheSpanCountInPortrait() {
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 2);
        attachedRecycler(layoutManager);
        // In portrait the given count 2 stays, though the same setup widens it in landscape.
        assertEquals(2, layoutManager.getSpanCount());
    }

    @Test
    public void slidingPanelShowsAndGoesGoneWhenItsHideAnimationEnds() {
        RelativeLayout parent = new RelativeLayout(activity);
        // Inflating with attachToRoot true returns the parent, so the panel is looked up by id
        // inside it.
        SlidingPanel panel = (SlidingPanel) LayoutInflater.from(activity).inflate(R.layout.photo_page, parent, true)
                .findViewById(R.id.captionPanel);
        activity.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());

        // With false the change is immediate once queued work runs; with true, below, the hide is
        // animated.
        panel.setPanelShown(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());

        panel.setPanelShown(false, true);
        // During the animated hide the panel stays VISIBLE; only the animation's end sets GONE,
        // which one second of looper time reaches.
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());

        // Shown at once while a hide still slides: the hide's end leaves it shown.
        panel.setPanelShown(true, false);
        panel.setPanelShown(false, true);
        panel.setPanelShown(true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void tintableImageViewAppliesItsAttributeAndSetTint() {
        // The attribute set supplies tintColor directly, so the constructor's attribute handling
        // is tested without a layout file.
        TintableImageView view = new TintableImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.tintColor, "#ff0000").build());
        // An attribute alone gives a SRC_IN filter of that colour.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), view.getColorFilter());

        view.setTint(ColorStateList.valueOf(Color.BLUE), PorterDuff.Mode.MULTIPLY);
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY), view.getColorFilter());
        // A null tint clears the filter rather than keeping the previous one.
        view.setTint(null, PorterDuff.Mode.SRC_IN);
        assertNull(view.getColorFilter());
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapterWhenItLeavesTheWindow() {
        DetachingRecyclerView recyclerView = new DetachingRecyclerView(activity);
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(recyclerView);
        activity.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();

        // removeView detaches from the window at once, so the adapter is already gone on the next
        // line without idling.
        parent.removeView(recyclerView);
        assertNull(recyclerView.getAdapter());
    }

    @Test
    public void audioItemComesBackFromAParcel() {
        Parcel parcel = Parcel.obtain();
        // The item written is built from the parcel while it is still empty; only its type
        // surviving a write and read is checked.
        parcel.writeParcelable(AudioItem.CREATOR.createFromParcel(parcel), 0);
        // Rewinds to where the write began; otherwise the read would start after the written data.
        parcel.setDataPosition(0);
        // The app class loader is passed so the read can find AudioItem's CREATOR.
        assertTrue(parcel.readParcelable(AudioItem.class.getClassLoader()) instanceof AudioItem);
        parcel.recycle();
    }
}
