/*
 * Stand-in for the host, on the test class path only: Robolectric 4.18.1's wallpaper shadow
 * names this class, which Android SDK 35 lacks, so WallpaperManager cannot start without it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
