/*
 * A ViewPager whose only addition is the package-visible activeTarget field. Both constructors
 * pass straight to ViewPager, and the attribute one is the one layout inflation calls.
 */
package com.fentanex.black.wallpapers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo pager. The activity clears activeTarget whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {

    View activeTarget;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
