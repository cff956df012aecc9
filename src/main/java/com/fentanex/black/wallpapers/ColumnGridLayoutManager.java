package com.fentanex.black.wallpapers;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
    /**
     * Has no initializer, so a value assigned through setSpanCount while the superclass
     * constructor runs is not reset afterwards.
     */
    protected int currentSpanCount;
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returns spanCount unchanged when no view is attached, it has no width yet, or DeviceInfo
     * declines adjustment. When adjusting, spanCount must be positive, since it divides the
     * reference width.
     */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCount;
        }
        // Not laid out yet: recompute once the view has a width
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
            return spanCount;
        }
        Context context = recyclerView.getContext();

        if (DeviceInfo.shouldAdjustColumns(context)) {
            int width = recyclerView.getWidth();
            int deviceWidth = DeviceInfo.getReferenceWidth(context);

            int bestDifference = Integer.MAX_VALUE;
            int bestSpanCount = spanCount;
            int previousDifference = Integer.MAX_VALUE;

            // Pick the span count whose column width is closest to the reference column width
            for (int columnTest = 0; columnTest < 9; columnTest++) {
                int spanTest = spanCount + columnTest;

                // Integer division. Example: width 1080, reference 720, spanCount 2 gives a target of 360;
                // spans 2, 3, 4 give gaps 180, 0, 90, so the result is 3.
                int diff = Math.abs((width / spanTest) - deviceWidth / spanCount);

                if (diff < bestDifference) {
                    bestDifference = diff;
                    bestSpanCount = spanTest;
                } else if (diff > previousDifference) {
                    return bestSpanCount;
                }
                previousDifference = diff;
            }
            return bestSpanCount;
        }
        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        // Weak, so the manager does not keep the view alive. It is cleared on detach, and
        // computeSpanCount then returns its input.
        recyclerViewRef = new WeakReference<>(recyclerView);

        super.setSpanCount(computeSpanCount(this.currentSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Records the given count. Adjusted counts are applied through super.setSpanCount, so
        // later recomputations start from the given count, not from the last adjusted one.
        currentSpanCount = spanCount;
    }

    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView view) {
            this.recyclerView = view;
        }

        @Override
        public final void onGlobalLayout() {
            // Removes itself first so it runs only once. The pre-JELLY_BEAN path is needed because
            // removeOnGlobalLayoutListener does not exist before API 16.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(currentSpanCount));
        }
    }
}
