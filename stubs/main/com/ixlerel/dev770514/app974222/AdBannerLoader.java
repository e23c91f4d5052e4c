/*
 * Stand-in for the ad service's banner loader: it puts one plain placeholder banner, a solid
 * bar with the word "Ad", into the given layout, replacing any it put there before. No ad is
 * fetched.
 */
package com.ixlerel.dev770514.app974222;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdBannerLoader {

    static final String BANNER_TAG = "ad_placeholder";

    private AdBannerLoader() {
    }

    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.AdPlacement placement) {
        View old = layout.findViewWithTag(BANNER_TAG);
        if (old != null) {
            layout.removeView(old);
        }
        TextView banner = new TextView(activity);
        banner.setTag(BANNER_TAG);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
        banner.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
            activity.getResources().getDisplayMetrics()));
        layout.addView(banner, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
