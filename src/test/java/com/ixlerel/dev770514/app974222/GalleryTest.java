/*
 * Robolectric tests that drive each gallery the way a user would: swiping pages, toggling
 * captions, pressing Up, sharing, and setting a wallpaper with and without storage permission.
 * Every test loops over gallery_classes and opens each gallery through openFromLauncher, which
 * taps the launcher row and builds the activity from the Intent that tap started. Helpers find
 * pages by their title text, fill menus as the framework does, and read the current page's asset
 * so shared and copied files can be compared byte for byte. Some tests change shared state (files
 * under Pictures, checkActivities) and put it back at the end of each gallery.
 */
package com.ixlerel.dev770514.app974222;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/** Runs every job for every gallery that the launcher lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String[] galleries() {
        return app().getResources().getStringArray(R.array.gallery_classes);
    }

    /**
     * One second on the main looper lets posted work finish, such as the delayed ad load that
     * AndromoActivity.onCreate posts and the pager's pending layout.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the gallery's row in the launcher and starts what the tap asked for. */
    @SuppressWarnings("unchecked")
    static ActivityController<AndromoActivity> openFromLauncher(int index) throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity sets the ListView itself as its content, so it is the first child of
        // android.R.id.content.
        ListView list = (ListView) ((android.view.ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        // Each call pops one recorded intent, and the loop ends at the first null, so the next
        // intent read is the one the tap starts.
        while (shadowOf(launcher).getNextStartedActivity() != null) {
            // starts left over from the gallery before
        }
        // performItemClick with a null view still calls the listener, which starts the class at
        // gallery_classes[index].
        list.performItemClick(null, index, index);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // The class comes from the started Intent's component name, and the activity is built with
        // that same Intent.
        Class<AndromoActivity> cls = (Class<AndromoActivity>) Class.forName(started.getComponent().getClassName());
        ActivityController<AndromoActivity> controller = Robolectric.buildActivity(cls, started).setup();
        idle();
        return controller;
    }

    private static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /**
     * The pager holds only some pages as children and in no fixed order, so a page is found by its
     * title text; null means the page at that position is not attached.
     */
    private static View page(Activity activity, int position) {
        ViewPager pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            TextView title = (TextView) child.findViewById(R.id.photo_title);
            // The array name is the activity's simple class name plus the suffix, e.g. a class Foo
            // reads Foo_photo_titles.
            if (title.getText().toString().equals(photoArray(activity, "_photo_titles")[position])) {
                return child;
            }
        }
        return null;
    }

    private static String[] photoArray(Activity activity, String suffix) {
        // When no such array exists, getIdentifier returns 0 and getStringArray throws
        // Resources.NotFoundException.
        int id = activity.getResources().getIdentifier(activity.getClass().getSimpleName() + suffix,
            "array", activity.getPackageName());
        return activity.getResources().getStringArray(id);
    }

    private static boolean captionsShown(View page) {
        return page.findViewById(R.id.caption_panel).getVisibility() == View.VISIBLE;
    }

    /** The item of the activity's options menu, as the menu the activity creates holds it. */
    private static MenuItem optionsItem(Activity activity, int id) {
        // A fresh MenuBuilder stands in for the real options menu, and onCreateOptionsMenu fills
        // it as the framework would.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // The assert names the missing item, so a failure shows that item rather than a null
        // passed on to onOptionsItemSelected.
        assertNotNull("options menu item " + activity.getResources().getResourceEntryName(id), menu.findItem(id));
        return menu.findItem(id);
    }

    /** Builds the photo's context menu as a long press does and picks the item of the group. */
    private static void contextMenu(Activity activity, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // createContextMenu on the photo reaches the activity's onCreateContextMenu because the
        // page registered the photo for a context menu.
        page(activity, pager(activity).getCurrentItem()).findViewById(R.id.photo).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by group id, not item id, and the first item found in that group
            // is the one selected.
            if (menu.getItem(i).getGroupId() == group) {
                activity.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no context menu item in group " + group);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop stops at the first read that returns 0 or -1; the stream is closed here, so
        // callers pass it in and do not close it.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The bytes of the asset that the current page shows, as the gallery handed its path to the page. */
    private static byte[] currentAsset(Activity activity) throws IOException {
        // The current page's view is matched to its fragment by identity, and the path comes from
        // the fragment's assetPath argument, the key PhotoViewerFragment stores it under.
        View current = page(activity, pager(activity).getCurrentItem());
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.getView() == current) {
                return read(activity.getAssets().open(fragment.getArguments().getString("assetPath")));
            }
        }
        throw new AssertionError("no page is current");
    }

    @Test
    public void launcherListsEachGalleryAndTappingItStartsIt() throws Exception {
        String[] galleries = galleries();
        for (int i = 0; i < galleries.length; i++) {
            Activity gallery = openFromLauncher(i).get();
            assertEquals(galleries[i], gallery.getClass().getName());
            assertEquals(app().getResources().getStringArray(R.array.gallery_titles)[i], gallery.getTitle().toString());
        }
    }

    @Test
    public void eachPageShowsItsPhotoAndSwipingShowsTheNext() throws Exception {
        for (int g = 0; g < galleries().length; g++) {
            Activity activity = openFromLauncher(g).get();
            ViewPager pager = pager(activity);
            String[] titles = photoArray(activity, "_photo_titles");
            String[] captions = photoArray(activity, "_photo_captions");
            // The pager must hold one page per entry of the gallery's _photo_files array.
            assertEquals(photoArray(activity, "_photo_files").length, pager.getAdapter().getCount());
            int lastColor = 0;
            for (int p = 0; p < titles.length; p++) {
                View page = page(activity, p);
                assertEquals(captions[p], ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
                Bitmap photo = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable()).getBitmap();
                assertTrue(photo.getWidth() > 0);
                // lastColor starts at 0, so the first photo's top-left pixel must not be fully
                // transparent black, and each later photo must differ from the one before at that
                // pixel.
                assertTrue("each photo differs from the one before", photo.getPixel(0, 0) != lastColor);
                lastColor = photo.getPixel(0, 0);
                if (p + 1 < titles.length) {
                    pager.beginFakeDrag();
                    // A left drag of 80% of the pager's width passes the halfway point, so the
                    // pager settles on the next page.
                    pager.fakeDragBy(-pager.getWidth() * 0.8f);
                    pager.endFakeDrag();
                    idle();
                    assertEquals("a swipe shows the next photo", p + 1, pager.getCurrentItem());
                    // frames let the pager run its settle animation to the end and then fill its pages
                    View decor = activity.getWindow().getDecorView();
                    Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
                    decor.draw(frame);
                    decor.draw(frame);
                    idle();
                }
            }
        }
    }

    @Test
    public void captionsToggleOnAllLivePagesAndSurviveRecreation() throws Exception {
        for (int g = 0; g < galleries().length; g++) {
            ActivityController<AndromoActivity> controller = openFromLauncher(g);
            Activity activity = controller.get();
            // Captions start visible; each press of the captions item flips them on page 0 and on
            // the already created page 1 alike.
            assertTrue(captionsShown(page(activity, 0)));
            activity.onOptionsItemSelected(optionsItem(activity, R.id.captions));
            assertFalse(captionsShown(page(activity, 0)));
            assertFalse(captionsShown(page(activity, 1)));
            activity.onOptionsItemSelected(optionsItem(activity, R.id.captions));
            assertTrue(captionsShown(page(activity, 0)));
            assertTrue(captionsShown(page(activity, 1)));
            // A third toggle leaves captions hidden, and after recreate both rebuilt pages must
            // still hide them.
            activity.onOptionsItemSelected(optionsItem(activity, R.id.captions));
            controller.recreate();
            idle();
            activity = controller.get();
            assertFalse(captionsShown(page(activity, 0)));
            assertFalse(captionsShown(page(activity, 1)));
        }
    }

    @Test
    public void upReturnsToTheLauncher() throws Exception {
        for (int g = 0; g < galleries().length; g++) {
            Activity activity = openFromLauncher(g).get();
            // android.R.id.home hits AndromoActivity's Up branch, which needs isParentReachable to
            // be true and must then start MainActivity and finish the gallery.
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            Intent up = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void adPlaceholderIsInTheContentAdLayout() throws Exception {
        for (int g = 0; g < galleries().length; g++) {
            Activity activity = openFromLauncher(g).get();
            LinearLayout ads = (LinearLayout) activity.findViewById(R.id.contentAdLayout);
            // The ad area must hold exactly one child, a TextView reading Ad.
            assertEquals(1, ads.getChildCount());
            assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
        }
    }

    private static void assertSharesTheCurrentPhoto(Activity activity) throws IOException {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(currentAsset(activity), read(activity.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void shareFromBothMenusHandsOutTheCurrentPhoto() throws Exception {
        for (int g = 0; g < galleries().length; g++) {
            Activity activity = openFromLauncher(g).get();
            MenuItem share = optionsItem(activity, R.id.share);
            assertNotNull(share.getIcon());
            activity.onOptionsItemSelected(share);
            assertSharesTheCurrentPhoto(activity);
            // Page 1 is chosen without animation, so the context menu share is checked on a
            // different photo from the options menu share.
            pager(activity).setCurrentItem(1, false);
            idle();
            contextMenu(activity, 3);
            assertSharesTheCurrentPhoto(activity);
        }
    }

    @Test
    public void shareFromTheOptionsMenuStartsNothingWhenThePhotoCannotBeCopied() throws Exception {
        for (int g = 0; g < galleries().length; g++) {
            Activity activity = openFromLauncher(g).get();
            File files = activity.getFilesDir();
            // The files folder is emptied first because File.delete does not remove a folder that
            // still has entries and only returns false.
            for (File old : files.listFiles()) {
                old.delete();
            }
            // a plain file where the files folder stands: the copy for sharing fails
            assertTrue(files.delete() && files.createNewFile());
            activity.onOptionsItemSelected(optionsItem(activity, R.id.share));
            // Nothing may be started; the gallery's class name is the failure message, so a
            // failure names the gallery.
            assertNull(galleries()[g], shadowOf(activity).getNextStartedActivity());
            // Removes the plain file so it is not left standing where the next gallery's files
            // folder goes.
            files.delete();
        }
    }

    /**
     * The public Pictures folder with a fixed subfolder name, where the wallpaper tests expect the
     * photo copies.
     */
    private static File wallpaperFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "Characters Ansatsu Kyoushitsu");
    }

    /** The chooser for the copy in Pictures that the set-as-wallpaper flow started. */
    private static Intent assertSetAsChooserFor(Activity activity, String copyName) throws IOException {
        // Pops the next started intent and expects a chooser titled set_as_chooser_title around
        // ACTION_ATTACH_DATA with a content Uri; the copy on disk must match the current asset
        // byte for byte.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());
        assertArrayEquals(currentAsset(activity), read(new FileInputStream(new File(wallpaperFolder(), copyName))));
        return setAs;
    }

    @Test
    public void wallpaperWithoutPermissionRequestsItFirst() throws Exception {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (int g = 0; g < galleries().length; g++) {
            // With no rationale due, the set_as_wallpaper item must request the permission at once
            // under request code 2.
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], false);
            Activity activity = openFromLauncher(g).get();
            activity.onOptionsItemSelected(optionsItem(activity, R.id.set_as_wallpaper));
            assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertArrayEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            // Robolectric records the permission request as a started activity, so it is popped
            // before checking that a denial starts nothing.
            shadowOf(activity).getNextStartedActivity(); // the system's permission screen
            activity.onRequestPermissionsResult(2, permission, new int[] {PackageManager.PERMISSION_DENIED});
            assertNull("a denial does nothing", shadowOf(activity).getNextStartedActivity());
            // A grant under the same request code resumes the flow and must produce the copy
            // wallpaper.png.
            activity.onRequestPermissionsResult(2, permission, new int[] {PackageManager.PERMISSION_GRANTED});
            assertSetAsChooserFor(activity, "wallpaper.png");

            // when the system asks for a rationale, the dialog comes first and only its OK requests
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission[0], true);
            activity = openFromLauncher(g).get();
            // Group 1 of the context menu starts the same flow; with a rationale due, no request
            // may be made before the dialog is answered.
            contextMenu(activity, 1);
            assertNull(shadowOf(activity).getLastRequestedPermission());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The negative button must make no request; only the positive button, in the second
            // round, leads to a request under code 2.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertNull(shadowOf(activity).getLastRequestedPermission());
            contextMenu(activity, 1);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
            // Copies are cleared because a second copy in the same folder is expected under a new
            // name, as wallpaper1.png, so leftovers would shift the names the asserts expect.
            for (File old : wallpaperFolder().listFiles()) {
                old.delete();
            }
        }
    }

    @Test
    public void wallpaperWithPermissionCopiesThePhotoAndOffersTheSetAsChooser() throws Exception {
        // The permission is granted to the whole application, so no gallery in this loop goes
        // through a request.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (int g = 0; g < galleries().length; g++) {
            Activity activity = openFromLauncher(g).get();
            activity.onOptionsItemSelected(optionsItem(activity, R.id.set_as_wallpaper));
            Intent setAs = assertSetAsChooserFor(activity, "wallpaper.png");
            // The set-as Intent must grant write access to its Uri as well as carry it.
            assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
            // Page 2 is chosen without animation, so the context menu copies a third photo, and
            // since wallpaper.png already exists its copy must be wallpaper1.png.
            pager(activity).setCurrentItem(2, false);
            idle();
            contextMenu(activity, 1);
            assertSetAsChooserFor(activity, "wallpaper1.png");
            for (File old : wallpaperFolder().listFiles()) {
                old.delete();
            }
        }
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetDirectlyAndToastedOnce() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallpaperManager wallpapers = WallpaperManager.getInstance(app());
        for (int g = 0; g < galleries().length; g++) {
            Activity activity = openFromLauncher(g).get();
            // checkActivities(true) makes startActivity throw for intents no registered activity
            // handles, so the flow cannot end in a chooser and must set the wallpaper itself.
            shadowOf(app()).checkActivities(true);
            ShadowToast.reset();
            wallpapers.clear();
            activity.onOptionsItemSelected(optionsItem(activity, R.id.set_as_wallpaper));
            Bitmap set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
            assertNotNull(set);
            // The system wallpaper's top-left pixel must match that of page 0's photo.
            assertEquals(((BitmapDrawable) ((ImageView) page(activity, 0).findViewById(R.id.photo)).getDrawable())
                .getBitmap().getPixel(0, 0), set.getPixel(0, 0));
            // Two ACTION_WALLPAPER_CHANGED broadcasts must produce exactly one success toast, so
            // the gallery reacts once per set request.
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            idle();
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            idle();
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            // Turned off again so later galleries and tests can start activities freely.
            shadowOf(app()).checkActivities(false);
        }
    }

    @Test
    public void aDestroyedGalleryLeavesNoReceiverRegistered() throws Exception {
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        for (int g = 0; g < galleries().length; g++) {
            // Counts the receivers first; opening the gallery must add exactly one for
            // ACTION_WALLPAPER_CHANGED, and destroying it must bring the count back.
            int before = shadowOf(app()).getReceiversForIntent(changed).size();
            ActivityController<AndromoActivity> controller = openFromLauncher(g);
            assertEquals(before + 1, shadowOf(app()).getReceiversForIntent(changed).size());
            // The full pause, stop, destroy order is driven, as the system would do before the
            // receiver count is checked.
            controller.pause().stop().destroy();
            assertEquals(galleries()[g], before, shadowOf(app()).getReceiversForIntent(changed).size());
        }
    }
}
