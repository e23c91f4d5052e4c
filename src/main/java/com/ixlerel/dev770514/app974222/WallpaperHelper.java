package com.ixlerel.dev770514.app974222;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * What the device offers for setting a wallpaper: an app that takes a photo through the "set as"
 * chooser, and the system wallpaper picker as the fallback when the chooser finds no app.
 */
public final class WallpaperHelper {

    private static Context appContext;

    private WallpaperHelper() {
    }

    static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** True when an installed app takes an image through ACTION_ATTACH_DATA. */
    public static boolean prefersChooser() {
        return resolves(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** True when the system wallpaper picker is installed. */
    public static boolean hasFallback() {
        return resolves(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean resolves(Intent intent) {
        return appContext != null && intent.resolveActivity(appContext.getPackageManager()) != null;
    }
}
