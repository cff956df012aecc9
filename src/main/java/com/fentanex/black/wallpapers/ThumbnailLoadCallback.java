/*
 * Pairs a view with the asset name it was loaded for, and compares that name with the view's tag
 * when the thumbnail arrives.
 */
package com.fentanex.black.wallpapers;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Hands a loaded thumbnail to its view, unless the view has been bound to another asset since.
 */
public final class ThumbnailLoadCallback {

    private final ImageView imageView;
    private final String assetName;

    public ThumbnailLoadCallback(ImageView imageView, String assetName) {
        this.imageView = imageView;
        this.assetName = assetName;
    }

    public void onThumbnailLoaded(Drawable thumbnail) {
        if (assetName.equals(imageView.getTag())) {
            imageView.setImageDrawable(thumbnail);
            // Clearing the tag makes any later delivery to this view be ignored until the view is
            // tagged again.
            imageView.setTag(null);
        }
    }
}
