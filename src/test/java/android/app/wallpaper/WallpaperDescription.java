/*
 * Test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * method signatures, and SDK 35's android-all lacks it, so WallpaperManager fails to load without
 * it. Nothing creates or calls it.
 */
package android.app.wallpaper;

/**
 * Has no members; only its name needs to resolve when the shadow's methods are loaded.
 */
public final class WallpaperDescription {
}
