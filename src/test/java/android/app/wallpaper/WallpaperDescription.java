/*
 * Stand-in for an Android 16 class that Robolectric 4.18.1's WallpaperManager shadow names in a
 * signature: SDK 35's classes lack it, so without it WallpaperManager can't load under Robolectric.
 */
package android.app.wallpaper;

/**
 * Has no fields or methods; resolving the class by its name is all it provides.
 */
public final class WallpaperDescription {
}
