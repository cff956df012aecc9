/*
 * Keeps decoded asset bitmaps in an LRU memory cache sized to an eighth of the heap, with a single
 * instance per application context. A lookup checks the cache on the caller's thread. A miss
 * queues a decode on one background thread, stores the result and posts it to the main thread.
 * There a ThumbnailLoadCallback decides whether the view still wants it.
 */
package com.fentanex.black.wallpapers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's memory cache of decoded asset thumbnails.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final Context appContext;
    private final LruCache<String, BitmapDrawable> memoryCache;
    /**
     * A single thread, so decodes run one at a time in the order they were queued.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCache(Context appContext) {
        this.appContext = appContext;
        // An eighth of the heap, counted in kilobytes.
        memoryCache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Sizes are counted in kilobytes to match the limit; a 100x100 ARGB_8888 bitmap is
                // 40000 bytes, counted as 39.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * One cache for the application that the context belongs to.
     */
    public static synchronized ImageCache getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the cache and drops everything held for the old
        // one.
        if (instance == null || instance.appContext != appContext) {
            instance = new ImageCache(appContext);
        }
        return instance;
    }

    /**
     * Returns the cached thumbnail at once. On a miss it returns null, decodes the asset off the
     * main thread, caches it and hands it to the callback on the main thread.
     */
    public BitmapDrawable loadThumbnail(final String assetName, final ThumbnailLoadCallback callback) {
        BitmapDrawable cached = memoryCache.get(assetName);
        if (cached != null) {
            return cached;
        }
        // Two misses for the same asset before its decode finishes queue two decodes and deliver
        // twice.
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable drawable;
                try (InputStream in = appContext.getAssets().open(assetName)) {
                    drawable = new BitmapDrawable(appContext.getResources(), BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    // When the asset cannot be opened, nothing is cached and the callback is not
                    // called.
                    return;
                }
                memoryCache.put(assetName, drawable);
                // The callback touches views, so it is posted to the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onThumbnailLoaded(drawable);
                    }
                });
            }
        });
        return null;
    }
}
