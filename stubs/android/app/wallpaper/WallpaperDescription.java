/*
 * Stand-in for an Android 16 class that SDK 35 lacks: Robolectric 4.18.1's WallpaperManager shadow
 * names it in its fields and methods, so without it WallpaperManager fails to load on SDK 35.
 * Nothing here calls it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
