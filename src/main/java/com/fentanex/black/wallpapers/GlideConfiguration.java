package com.fentanex.black.wallpapers;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
    @Override public final void a(f_2 builder) {
        // ARGB_8888 uses four bytes per pixel, giving full color over smaller formats.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
