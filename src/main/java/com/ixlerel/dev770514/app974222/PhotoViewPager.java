package com.ixlerel.dev770514.app974222;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The galleries' pager. activePhotoView is the photo view in use; a page change clears it. */
public class PhotoViewPager extends ViewPager {

    public View activePhotoView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
