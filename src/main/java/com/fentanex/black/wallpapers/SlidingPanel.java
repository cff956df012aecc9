/*
 * A panel docked to the bottom of its parent that slides up into view and slides and fades out of
 * view. setPanelShown records the target state in panelShown before any animation starts, and
 * hideOnEndListener reads it when the hide animation ends. Because of this, a hide that is
 * overtaken by a new show does not leave the panel GONE. SavedState carries a visibility value
 * through a Parcel.
 */
package com.fentanex.black.wallpapers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Slide-Up Panel layout for Android
 *
 */

public class SlidingPanel extends LinearLayout {
    /**
     * Duration is read from the animationDuration attribute and defaults to 300 ms. The fade is
     * loaded once and reused for every hide.
     */
    private int animationDuration = 300;

    /**
     * Target state, not what is on screen: during a hide animation it is already false while the
     * view is still VISIBLE.
     */
    private boolean panelShown = false;

    private Animation fadeAnimation = null;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
        animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);
        a.recycle();
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    public final void setPanelShown(boolean shown, boolean animate) {
        // A repeated call with the current state does nothing, so no animation restarts.
        if(shown == this.panelShown)
            return;

        // False when no part of the panel is on screen; a hide then skips animating and goes
        // straight to GONE.
        boolean isVisible = getLocalVisibleRect(new Rect());

        Animation slideAnimation = null;
        // The set gives one interpolator and one duration to the slide and, when hiding, to the
        // fade as well.
        AnimationSet animation = new AnimationSet(true);
        this.panelShown = shown;
        if(panelShown) {
            // Prepare view
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            setLayoutParams(params);
            setVisibility(View.VISIBLE);

            if(animate) {
                // Starts one panel height below its resting place and moves up: a 200 px panel
                // travels 200 px. A panel not yet laid out has height 0 and does not move.
                slideAnimation = new TranslateAnimation(0, 0, getHeight(), 0);
            }
        } else {
            if (animate && isVisible) {
                slideAnimation = new TranslateAnimation(0, 0, 0, getHeight());
                // The panel stays visible while it fades and slides down, and becomes GONE only
                // when the animation ends, unless it was shown again meanwhile.
                slideAnimation.setAnimationListener(hideOnEndListener);
                animation.addAnimation(fadeAnimation);
            }
            else
                setVisibility(View.GONE);
        }

        // Shows without animation, and hides that set GONE directly, end here with no animation
        // started.
        if(!animate || slideAnimation == null)
            return;

        animation.addAnimation(slideAnimation);
        animation.setDuration(animationDuration);
        animation.setInterpolator(new AccelerateInterpolator(1.0f));
        startAnimation(animation);
    }

    Animation.AnimationListener hideOnEndListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) { }

        @Override
        public final void onAnimationRepeat(Animation animation) { }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // Skips GONE when setPanelShown(true) ran before the animation ended.
            if (!panelShown)
                setVisibility(View.GONE);
        }
    };

    static class SavedState extends BaseSavedState {
        int visibility;

        /**
         * Reads in the same order writeToParcel writes: superclass state first, then visibility.
         */
        private SavedState(Parcel in) {
            super(in);
            this.visibility = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(visibility);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
