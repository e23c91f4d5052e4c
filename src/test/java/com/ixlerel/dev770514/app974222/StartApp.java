/*
 * A demo run rather than a check: every launcher row is scanned for the gallery property, so when
 * several rows match, the last one wins, and an empty or unmatched property keeps row 0. The
 * Intent the tap records is replayed into a freshly built activity, and the main looper is idled
 * so the pager lays out its pages before they are read. Both screens are drawn from their decor
 * views into PNG files.
 */
package com.ixlerel.dev770514.app974222;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app in its host: opens the launcher, prints its list, taps a gallery (the first, or
 * the one whose title or class the "gallery" system property names), prints that screen's title
 * and page, and writes a screenshot of each screen to target/screens/.
 * Run: mvn -q test -Dtest=StartApp [-Dgallery=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        String wanted = System.getProperty("gallery", "");
        String[] classes = launcher.getResources().getStringArray(R.array.gallery_classes);
        int tapped = 0;
        System.out.println("Launcher: " + launcher.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            String title = list.getItemAtPosition(i).toString();
            System.out.println("  " + (i + 1) + ". " + title);
            // && binds tighter than ||, so the isEmpty guard covers only the class test; without
            // it every class name ends with the empty string and the last row would be tapped.
            if (title.equals(wanted) || classes[i].endsWith(wanted) && !wanted.isEmpty()) {
                tapped = i;
            }
        }
        screenshot(launcher, "launcher");
        // The launcher's listener only starts an Intent, which the shadow records instead of
        // launching.
        list.performItemClick(list.getChildAt(tapped), tapped, tapped);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        System.out.println("Opened: " + gallery.getTitle() + " (" + cls.getSimpleName() + ")");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page on screen is the attached child whose left edge equals the pager's scroll
            // offset, e.g. with scrollX 0 that is the page laid out at left 0.
            if (page.getLeft() == pager.getScrollX()) {
                System.out.println("Page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + ": "
                    + ((TextView) page.findViewById(R.id.photo_title)).getText() + " - "
                    + ((TextView) page.findViewById(R.id.photo_caption)).getText());
            }
        }
        screenshot(gallery, "gallery");
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor view must have been laid out to a non-zero size by setup, or createBitmap
        // throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // mkdirs creates target/screens relative to the working directory, and its result is
        // ignored, so an existing folder is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
