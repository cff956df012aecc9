/*
 * Stand-in for the ad network's banner helper. The ad service is not rebuilt here: this puts a
 * plain placeholder banner, a view with the word "Ad", into the banner slot of a screen.
 */
package com.fentanex.black.wallpapers;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentanex.black.wallpapers.ads.AdPlacement;

public final class AdBannerHelper {

    private AdBannerHelper() {
    }

    /** Puts one placeholder banner into the layout, in place of an earlier one. */
    public static void loadBanner(Activity activity, LinearLayout layout, AdPlacement placement) {
        if (layout == null) {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        layout.removeAllViews();
        layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
