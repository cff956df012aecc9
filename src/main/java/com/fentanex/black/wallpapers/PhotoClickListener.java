/*
 * A single callback, openPhotoDetail, taking the position of the tapped photo.
 */
package com.fentanex.black.wallpapers;

public interface PhotoClickListener {
    void openPhotoDetail(int position);
}
