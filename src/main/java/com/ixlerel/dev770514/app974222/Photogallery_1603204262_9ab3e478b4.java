/*
 * Shows a swipeable gallery of photos bundled as assets, with one fragment per page, and offers
 * options to toggle captions, share the current photo and set it as wallpaper. The pager adapter
 * builds each page from three parallel string-array resources. It keeps weak references to live
 * pages so that a caption toggle can reach them, and pager callbacks to this activity keep the
 * caption state in step as pages move. Sharing copies the asset into internal storage and sends it
 * through a file provider. Setting a wallpaper first asks for storage write permission, then
 * copies the asset to public pictures storage and offers a chooser, falling back to
 * WallpaperManager directly. The caption state survives recreation through the saved instance
 * state under one key.
 */
package com.ixlerel.dev770514.app974222;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the pager listener interface through onPageScrollStateChanged, onPageScrolled and
 * onPageSelected; onCreate gives this activity to the pager as its listener.
 */
public class Photogallery_1603204262_9ab3e478b4 extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * passes it this activity and a fixed key.
     */
    private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();

    private boolean extrasEnabled = false;
    /**
     * Evaluated once per instance at construction; when false, both menus omit the wallpaper
     * entries and both wallpaper methods return early.
     */
    private boolean wallpaperEnabled = !(DeviceCapabilities.isWallpaperDisabled());
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true just before a wallpaper stream is handed to WallpaperManager and cleared on
     * failure or when the change broadcast arrives, so the success toast appears only for
     * wallpaper changes this activity started.
     */
    private boolean wallpaperPending = false;

    /**
     * Set to 2, the same value onRequestPermissionsResult matches and the direct request uses, so
     * these must change together.
     */
    private int permissionRequestCode;

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    /**
     * Relies on captionsEnabled being declared above, since field initializers run in source
     * order; if the two were swapped this would read the default false.
     */
    private boolean captionsShown = captionsEnabled; // Initially set to captionsEnabled; later restored from the saved instance state.
    private ViewerSettings helper = null;

    /**
     * Registered in onCreate for the wallpaper-changed broadcast and unregistered in onDestroy; it
     * reports success only when wallpaperPending shows the change came from here, then clears the
     * flag so one change gives one toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per photo from parallel resource arrays and records the
     * fragment placed at each position, which onOptionsItemSelected walks to push caption changes
     * to pages still alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; weak references let a page fragment be collected once the
         * fragment manager drops it, so a lookup may give a reference whose get() returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public final int getCount() {
            // The photo file array alone sets the page count, so the title and caption arrays need
            // at least as many entries for getItem to index them.
            return getResources().getStringArray(R.array.Photogallery_1603204262_9ab3e478b4_photo_files).length;
        }

        @Override public final Fragment getItem(int position) {
            Fragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Photogallery_1603204262_9ab3e478b4_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Photogallery_1603204262_9ab3e478b4_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1603204262_9ab3e478b4_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Prefixes the gallery asset folder, e.g. an entry p1.jpg becomes the folder
                    // path followed by p1.jpg, the same path getPhotoAssetPath builds.
                    String file = "Photogallery_1603204262_9ab3e478b4/gallery_3/" + photoFiles[position];
                    // The current captionsShown value is passed into each newly built page, so
                    // pages created after a toggle start in the toggled state.
                    fragment = PhotoViewerFragment.newInstance(file, photoTitles[position], photoCaptions[position], captionsShown, helper);
                }
            }

            return fragment;
        }

        @Override public final Object instantiateItem(ViewGroup container, int position) {
            // The base class may return an already existing fragment for this position, so the
            // stored reference is replaced rather than assumed new.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;

                // store fragment reference
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    // The old reference is cleared before the new one is stored, so a stale
                    // fragment at this position is no longer reachable through the map.
                    weakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }

        @Override public final void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry is cleared but kept, so later lookups at this position find a
            // reference whose get() returns null.
            super.destroyItem(container, position, object);

            // clear fragment reference
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

    }

    /**
     * Maps the two unpinned detail styles chosen by the base activity to their pinned counterparts
     * and leaves any other style unchanged.
     */
    @Override protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();

        // Override the base value
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override protected boolean isDetailActivity() {
        return true;
    }

    @Override protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1603204262_9ab3e478b4_activity_title);
    }

    @Override public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Delegates to the shared static checker with the fixed key material.
     */
    @Override protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override protected boolean isToolbarEnabled() {
        return true;
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // --> Set Activity's default Toolbar's title, which might be displayed in shared view animations.
        setToolbarTitle(R.string.Photogallery_1603204262_9ab3e478b4_activity_title);
        // <-- Set Activity's default Toolbar's title

        if (savedInstanceState != null) {
            // Defaults to true when the key is absent; the key must match the one written in
            // onSaveInstanceState and read in onRestoreInstanceState.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsShown = captionsEnabled;
        }

        // Assigned before the adapter is created, so every page fragment built by getItem receives
        // it.
        this.helper = ViewerSettings.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy, so the receiver stays registered for the
        // whole activity lifetime.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen, e.g. 32 pixels at a density of 2.0; the
        // cast drops any fraction.
        final int pageMarginInPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginInPixels);
        pager.setAdapter(pagerAdapter);
        // Page events now reach this activity's onPageScrolled and onPageSelected, which apply the
        // caption state to pages.
        pager.setOnPageChangeListener(this);

        // The index_position extra is honored only when extrasEnabled is true; -1, the default
        // when the extra is absent, leaves the pager on page 0.
        if (extrasEnabled) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int requestedIndex = extras.getInt("index_position", -1);
                if (requestedIndex != -1) {
                    // Passing false jumps straight to the page without a scroll animation.
                    pager.setCurrentItem(requestedIndex, false);
                }
            }
        }

        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        int currentIndex = pager.getCurrentItem();

        if (currentIndex != -1) {
            // Group ids here must match those used in onCreateContextMenu: 1 sets the wallpaper, 3
            // shares, and 2 is consumed without any action.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkPermissionAndSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareChooser = createShareChooser(currentIndex);
                        // A null chooser means sharing is off or the asset could not be copied, so
                        // nothing is launched.
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // The group id, not the item id, selects the action in onContextItemSelected, so both
            // entries use item id 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Items from the inflated menu resource are removed when their feature is off, while
            // the share item is added in code only when sharing is on.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // R.id.share is used as the item id so that onOptionsItemSelected can match it.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int menuItemId = item.getItemId();
        if (menuItemId == R.id.captions) {
            // The flag is flipped first so the current page and the loop below apply the same new
            // value.
            captionsShown = !captionsShown;
            int currentIndex = pager.getCurrentItem();
            // Only the current page animates; the other live pages are updated without animation
            // in the loop.
            updatePageCaptions(currentIndex, captionsShown, true);

            // Also update captions for all fragments for which the adapter still holds weak references.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment existing = null;
                WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                if (weakRef != null) {
                    existing = weakRef.get();
                }
                // An entry may be missing or cleared, giving null, and the current page is skipped
                // because it was updated above.
                PhotoViewerFragment fragment = (PhotoViewerFragment) existing;
                if (i != currentIndex && fragment != null) {
                    fragment.setCaptionsVisible(captionsShown, false);
                }
            }

            result = true;
        }
        else {
            switch (menuItemId)
            {
                case R.id.share:
                    // Builds the chooser from a fresh copy of the photo on the page current at the
                    // time of the tap.
                    Intent shareChooser = createShareChooser(pager.getCurrentItem());
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                    result = true;
                    break;

                case R.id.set_as_wallpaper:
                    checkPermissionAndSetWallpaper();
                    result = true;
                    break;

                default:
                    break;
            }
        }

        // Anything not handled here falls through to the base activity.
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // A cancelled request yields an empty array, so the length check keeps
                // grantResults[0] from throwing; only a grant sets the wallpaper, using the page
                // current when the result arrives.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Written after super so the flag sits in the bundle the framework returns on
            // recreation.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }


    /**
     * Does nothing for this callback.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Applies the caption state to the page at position and the next one; on the last page,
        // position + 1 fails the bounds check in updatePageCaptions and is ignored.
        updatePageCaptions(position, captionsShown, false);
        updatePageCaptions(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's activePhotoView, then applies captions without animation to the
        // given page.
        pager.activePhotoView = null;
        updatePageCaptions(position, captionsShown, false);
    }


    /**
     * Returns the asset path of the photo at index, or an empty string when index is outside the
     * photo array, e.g. -1 or the array length.
     */
    private String getPhotoAssetPath(int index) {
        String photoFiles[] = getResources().getStringArray(R.array.Photogallery_1603204262_9ab3e478b4_photo_files);
        if (index >= 0 && index < photoFiles.length) {
            String basePath = "Photogallery_1603204262_9ab3e478b4/gallery_3/";

            if (!"".equals(photoFiles[index])) {
                return basePath + photoFiles[index];
            }
        }

        return "";
    }

    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");

            String filePath = getPhotoAssetPath(index);

            if (filePath != "") {
                // Takes the extension from the last dot, e.g. .png for p1.png, and appends it to
                // the current time in milliseconds, so repeated shares write separate files in the
                // internal files directory.
                String extension = filePath.substring(filePath.lastIndexOf("."));
                String filename = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), filename);
                try {
                    InputStream in1 = getAssets().open(filePath);

                    byte[] buffer = new byte[1024];
                    int length = 0;
                    FileOutputStream out = new FileOutputStream(file);
                    // Copies in 1024-byte chunks until read returns 0 or less.
                    while ((length = in1.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, length);
                    }
                    out.close();
                    in1.close();

                    // The authority is the package name plus .provider, which the receiving app
                    // needs in order to resolve the URI, and the read grant flag lets it open the
                    // file.
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    return sendIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using, returning null when
     * sharing is off or the intent could not be built.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent sendIntent = createShareIntent(index);
            if (sendIntent != null) {
                return Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Sets the wallpaper at once when the storage write permission is held; otherwise requests it,
     * first showing a rationale dialog when the system asks for one, and the outcome arrives in
     * onRequestPermissionsResult under request code 2.
     */
    private void checkPermissionAndSetWallpaper() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button triggers the request; any other button closes
                        // the dialog without asking.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1603204262_9ab3e478b4.this
                                    , new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                    , permissionRequestCode);
                        }
                    }
                });
            }
            else {
                // Storage permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }
                        , 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Returns at once when wallpapers are disabled. At or above the Gingerbread SDK level, or when
     * the chooser is preferred, the chooser path is used; otherwise the asset is streamed straight
     * into WallpaperManager and the receiver reports success once the change broadcast arrives.
     */
    @SuppressWarnings("deprecation")
    private void setAsWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
            setAsWallpaperViaChooser(index);
            return;
        }

        String wallpaperPath = getPhotoAssetPath(index);

        if (wallpaperPath != "") {
            try {
                // Set before setStream so the broadcast that follows is recognised as this
                // activity's change; the catch block clears it if opening or setting fails.
                wallpaperPending = true;

                InputStream in1 = getResources().getAssets().open(wallpaperPath);

                WallpaperManager wpm = WallpaperManager.getInstance(this);
                wpm.setStream(in1);
                in1.close();

                getActivityTitleForAnalytics();
            } catch (IOException e) {
                wallpaperPending = false;
                Toast t = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                t.show();
            }
        }
    }

    /**
     * Copies the photo to public storage, resolves a MediaStore content URI for the copy and
     * offers an ACTION_ATTACH_DATA chooser with it.
     */
    private void setAsWallpaperViaChooser(int index) {
        if (!wallpaperEnabled) {
            return;
        }

        String wallpaperPath = getPhotoAssetPath(index);

        if (wallpaperPath != "") {
            Uri photoUri = saveImageToStorage(index, wallpaperEnabled);

            // --> Trigger the set wallpaper chooser
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            // The file URI from saveImageToStorage is turned into a MediaStore content URI, which
            // the chooser receives with read and write grants; a null result skips the chooser
            // entirely.
            Uri newUri = getMediaStoreUri(this, new File(photoUri.getPath()));
            if (newUri != null) {
                intent.setDataAndType(newUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    // When no activity can handle the chooser, the helper's fallback is used
                    // if one exists; otherwise the asset is streamed to WallpaperManager as in
                    // setAsWallpaper.
                    if (WallpaperHelper.hasFallback()) {
                        WallpaperHelper.openFallback(this);
                    }
                    else {
                        try {
                            if (wallpaperPath != "") {
                                try {
                                    wallpaperPending = true;

                                    InputStream in1 = getResources().getAssets().open(wallpaperPath);

                                    WallpaperManager wpm = WallpaperManager.getInstance(this);
                                    wpm.setStream(in1);
                                    in1.close();

                                    getActivityTitleForAnalytics();
                                } catch (IOException ioEx) {
                                    wallpaperPending = false;
                                    Toast t = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                    t.show();
                                }
                            }
                        }
                        catch (NullPointerException npeEx) { }
                    }
                }
            }
            // <-- Trigger the set wallpaper chooser
        }
    }

    /**
     * Copies the photo asset into a folder under the public pictures directory and returns its
     * file URI, or null when index has no asset path. For wallpapers the base name is wallpaper
     * plus the photo's extension, e.g. p1.png becomes wallpaper.png, or wallpaper1.png if that
     * exists. A copy failure is printed, the partial copy removed, and the URI is still returned.
     */
    private Uri saveImageToStorage(int index, boolean forWallpaper) {
        String photoAssetPath = getPhotoAssetPath(index);

        if (photoAssetPath != "") {
            Uri imageUri = Uri.parse(photoAssetPath);

            if (imageUri != null) {
                String rawFileName = imageUri.getLastPathSegment();
                String extension = rawFileName.substring(rawFileName.lastIndexOf("."));
                String filename;
                if (forWallpaper) {
                    if (rawFileName == null || "".equals(rawFileName)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        filename = "wallpaper";
                        extension = rawFileName.substring(rawFileName.lastIndexOf("."));
                    }
                } else {
                    if (rawFileName == null || "".equals(rawFileName)) {
                        filename = "image";
                        extension = ".jpg";
                    } else {
                        filename = rawFileName;
                    }
                }

                File path = null;

                // Below Froyo the pictures folder is built by hand under the external storage
                // root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            , File.separator + "Characters Ansatsu Kyoushitsu");
                } else {
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Characters Ansatsu Kyoushitsu");
                }

                if (!path.exists()) {
                    // Creates the folder and any missing parents; the boolean result is not
                    // checked.
                    path.mkdirs();
                }

                String externalFilePath = path.getAbsolutePath();
                if (externalFilePath != null) {
                    externalFilePath = buildUniqueFileUri(externalFilePath, filename, extension);
                }

                File externalFile = null;
                if (externalFilePath != null) {
                    imageUri = Uri.parse(externalFilePath);
                    if (imageUri != null) {
                        externalFile = new File(imageUri.getPath());
                    }
                }
                else {
                    imageUri = null;
                }

                if (externalFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), externalFile);
                        // The media scanner broadcast lets the copy be indexed, so that
                        // getMediaStoreUri can find it by path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        externalFile.delete();
                    }
                }

                return imageUri;
            }
        }

        return null;
    }

    private static String buildUniqueFileUri(String path, String filename, String extension) {
        String destFileName = filename + extension;
        File checkFile = new File(path, destFileName);
        int counter = 0;
        while (checkFile.exists()) {
            counter++;
            destFileName = filename + counter + extension;
            checkFile = new File(path, destFileName);
        }

        return "file://" + path + File.separator + destFileName;
    }

    /**
     * Looks up the image row whose data column equals the file's absolute path and returns a
     * content URI built from its id; when no row exists but the file does, it inserts a row with
     * that path and returns the new URI; otherwise it returns null.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String fileName = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }
                , MediaStore.Images.Media.DATA + "=? "
                , new String[] { fileName }
                , null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, fileName);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return null;
    }

    /**
     * Copies the asset through 8 KB buffered streams until read returns -1; both streams are
     * closed in finally, and any IOException is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File toPath) throws IOException {
        InputStream in1 = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in1 = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(toPath));
            int read;
            while ((read = in1.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in1 != null) {
                    in1.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Does nothing for an index outside 0 to count minus one. The page fragment comes from the
     * adapter's instantiateItem, which also refreshes that position's weak reference in
     * fragmentRefs.
     */
    private void updatePageCaptions(int pageIndex, boolean captionsShown, boolean smooth) {
        // --> Check if pageIndex is invalid
        if (pageIndex < 0 || pageIndex >= pagerAdapter.getCount()) {
            return;
        }
        // <-- Check if pageIndex is invalid

        PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, pageIndex);

        if (fragment != null) {
            fragment.setCaptionsVisible(captionsShown, smooth);
        }
    }

    /**
     * Shows a dialog with the given message and passes the same listener to two builder calls; the
     * caller's listener acts only on the positive button.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener positiveButtonAction) {
        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveButtonAction)
                .setNegativeButton(android.R.string.cancel, positiveButtonAction)
                .create();
        dialog.show();
    }
}
