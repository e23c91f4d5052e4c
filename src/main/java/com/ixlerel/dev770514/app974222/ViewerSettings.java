/*
 * Keeps one lazily built, process-wide instance holding the caption background colour; getInstance
 * is synchronized so concurrent first calls build it once.
 */
package com.ixlerel.dev770514.app974222;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/** How the photo pages look, read once from the app's resources. */
public final class ViewerSettings {

    private static ViewerSettings instance;

    final int captionBackgroundColor;

    private ViewerSettings(Context context) {
        captionBackgroundColor = ContextCompat.getColor(context, R.color.caption_background);
    }

    public static synchronized ViewerSettings getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the singleton holds no activity.
            instance = new ViewerSettings(context.getApplicationContext());
        }
        return instance;
    }
}
