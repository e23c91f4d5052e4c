/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page,
 * with a caption toggle, sharing and a "set as wallpaper" action. PhotoPagerAdapter builds pages
 * from three parallel string-array resources (files, titles, captions) and keeps weak references
 * to the fragments it hands out, so the activity can push caption visibility into pages that
 * already exist. Sharing copies the asset into app-private files and exposes it through a file
 * provider. Setting a wallpaper first secures storage write permission, then exports the asset to
 * the public Pictures folder, registers it with MediaStore and offers it to other apps, with
 * WallpaperManager used directly when no app takes it. The wallpaperPending flag links that direct
 * path to a receiver that confirms the change.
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Registered as its own pager listener in onCreate; the overrides below reapply the shared caption
 * state to the page positions they are given.
 */
public class Photogallery_1603222600_55aea6eeab extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Built in onCreate from the support fragment manager; it also supplies the page count and the
     * cached fragments used for caption updates.
     */
    PhotoPagerAdapter pagerAdapter;


    PhotoViewPager viewPager;
    int lastPosition = -1;
    /**
     * When true, onCreate reads the starting page from the launching intent's "index_position"
     * extra.
     */
    private boolean useIntentIndex = false;
    /**
     * Computed once when the activity is constructed; when false the wallpaper entries are
     * stripped from the options menu, left out of the context menu, and applyWallpaper does
     * nothing.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();
    private boolean canShare = true;
    private boolean captionsAvailable = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Raised just before a wallpaper is written through WallpaperManager and cleared on failure or
     * when the receiver reports the change, so the success toast appears only for wallpapers this
     * activity set directly.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption visibility shared by every page; saved under "CaptionState" and handed to each new
     * fragment in getItem.
     */
    private boolean captionsVisible = captionsAvailable;
    private ViewerSettings captionSettings = null;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentReachabilityChecker navigationHelper = new AndromoActivity.ParentReachabilityChecker();
    /**
     * Set to 2 before each permission request; onRequestPermissionsResult matches on that same
     * literal, so the two must change together.
     */
    private int permissionRequestCode;


    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public final void onPageScrollStateChanged(int i) {
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public final void onPageScrolled(int i, float f, int positionOffsetPixels) {
        // Refreshes the page at i and the one after it so both carry the current caption state;
        // updateFragmentCaption ignores i + 1 when i is the last page.
        updateFragmentCaption(i, captionsVisible, false);
        updateFragmentCaption(i + 1, captionsVisible, false);
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public final void onPageSelected(int i) {
        viewPager.activePhotoView = null;
        // Reapplies the shared caption state to page i without marking it as user-initiated.
        updateFragmentCaption(i, captionsVisible, false);
    }

    @Override // android.app.Activity
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setToolbarTitle(R.string.Photogallery_1603222600_55aea6eeab_activity_title);

        // After recreation the saved "CaptionState" wins, defaulting to visible if the key is
        // missing; on a fresh start it follows captionsAvailable.
        captionsVisible = state != null ? state.getBoolean("CaptionState", true) : captionsAvailable;
        captionSettings = ViewerSettings.getInstance(this);

        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for the system wallpaper-changed broadcast so WallpaperChangeReceiver can
        // confirm a pending wallpaper.
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // 16 dp converted to pixels for the current screen density; for example at density 2.0 the
        // margin is 32 px.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMarginPx);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Bundle bundle = getIntent().getExtras();
            // -1 marks a missing extra or a missing bundle, and in that case the pager keeps its
            // default page.
            int index = bundle != null ? bundle.getInt("index_position", -1) : -1;
            if (index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        // Loads a banner into the contentAdLayout container; onDelayedAdLoad repeats the same
        // call.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before super restores the views; defaults to visible when the key is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);

        // Save the caption visibility
        if (outState != null) {
            // Same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1603222600_55aea6eeab_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        // Maps each unpinned detail style to its pinned counterpart: a base result of
        // DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage, and any other
        // style is returned unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Updates state of {@link PhotoViewerFragment}.
     *
     * @param position position in the {@link PhotoViewPager}.
     * @param visible  flag indicating whether the caption should be visible or hidden.
     * @param userInteracted flag indicating whether user explicitly initialized the update.
     */
    private void updateFragmentCaption(int position, boolean visible, boolean userInteracted) {
        // Change caption state only if requested item is in the valid range
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment the adapter already holds for this position or
            // creates one, and also refreshes the adapter's weak-reference cache for it.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                // userInteracted is true only for the options-menu toggle; the pager callbacks
                // pass false.
                fragment.setCaptionsVisible(visible, userInteracted);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsAvailable) {
                // Items for disabled features are stripped from the inflated menu so they never
                // appear.
                menu.removeItem(R.id.captions);
            }

            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
            // The share item is added in code rather than inflated, pinned to the action bar with
            // a share icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The shared flag flips first so getItem also hands the new state to pages created
                // afterwards.
                captionsVisible = !captionsVisible;

                int currentFragmentPosition = viewPager.getCurrentItem();
                // The visible page gets userInteracted true; the other pages are updated without
                // it below.
                updateFragmentCaption(currentFragmentPosition, captionsVisible, true);

                // Make content visibility the same in all cached fragments
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    // Pages whose fragment was destroyed have a cleared or missing reference and
                    // are skipped; they pick up captionsVisible from getItem when rebuilt.
                    WeakReference<Fragment> weakReference = pagerAdapter.fragmentCache.get(i);
                    if (weakReference != null) {
                        cachedFragment = weakReference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (i != currentFragmentPosition && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                // Wallpaper needs storage write access first; ensureStoragePermission either asks
                // for it or goes straight to applyWallpaper.
                ensureStoragePermission();
                return true;
            case R.id.share:
                int position = viewPager.getCurrentItem();
                Intent shareChooser = createShareChooser(position);
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper) {
            // Context items are told apart by group id, not item id: group 1 is wallpaper and
            // group 3 is share, both with item id 0.
            menu.add(1, 0, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }

        if (canShare) {
            menu.add(3, 0, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = viewPager.getCurrentItem();
        if (position != -1) {
            // Dispatches on the group ids assigned in onCreateContextMenu; group 2 is consumed
            // without any action.
            switch (item.getGroupId()) {
                case 3: {
                    if (canShare) {
                        Intent shareIntent = createShareChooser(position);
                        // createShareChooser returns null when sharing is off or the asset could
                        // not be copied, so null is checked before starting.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                }
                case 1: {
                    if (canSetWallpaper) {
                        ensureStoragePermission();
                    }
                    return true;
                }
                case 2:
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Creates a chooser for the share intent of a content item.
     *
     * @param position index of the content item.
     * @return {@link Intent}
     */
    private Intent createShareChooser(int position) {
        if (canShare) {
            final Intent intent = createShareIntent(position);
            if (intent != null) {
                // Wraps the send intent in a system chooser titled with the share_using string.
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Copies the asset file to the app files directory and creates a new share intent for it.
     *
     * @param position index of the content item.
     * @return {@link Intent}
     */
    private Intent createShareIntent(int position) {
        if (canShare) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String imagePath = getPhotoAssetPath(position);
            if (imagePath != "") {
                // The suffix keeps the asset's extension including the dot, so "photo.png" gives
                // ".png"; the copy is named with the current time in milliseconds followed by that
                // suffix, so repeated shares write separate files.
                String suffix = imagePath.substring(imagePath.lastIndexOf("."));
                String filename = System.currentTimeMillis() + suffix;
                File file = new File(getFilesDir(), filename);

                try {
                    InputStream inputStream = getAssets().open(imagePath);
                    // Copies in 1 KB chunks until read returns 0 or -1.
                    byte[] buffer = new byte[1024];
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    while (true) {
                        // write contents of the input stream until there is no characters left
                        int len = inputStream.read(buffer, 0, 1024);
                        if (len > 0) {
                            fileOutputStream.write(buffer, 0, len);
                        } else {
                            break;
                        }
                    }

                    // close streams
                    fileOutputStream.close();
                    inputStream.close();

                    // The copy lives in the app's private files directory, so it is exposed as a
                    // content URI from the "<package>.provider" authority and the receiving app is
                    // granted temporary read access.
                    Uri imageUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                } catch (Exception e) {
                    // Any failure while copying or building the URI yields null, which callers
                    // treat as nothing to share.
                    return null;
                }

                return intent;
            }
        }

        return null;
    }

    /**
     * Returns asset file path created from a base path and a designated assets directory.
     *
     * @param position position of asset file in the assets directory.
     * @return asset file path string if there is a asset file by the specified <code>position</code>,
     * or <code>""</code> string otherwise.
     */
    private String getPhotoAssetPath(int position) {
        // The empty string is the "no asset" result that every caller checks for.
        String assetPath = "";

        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1603222600_55aea6eeab_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            // Prefixes the gallery asset folder, so an entry "photo.jpg" becomes
            // "Photogallery_1603222600_55aea6eeab/gallery_21/photo.jpg"; an out-of-range position
            // keeps the empty result. getItem builds the same prefix, so the two must stay in
            // step.
            assetPath = "Photogallery_1603222600_55aea6eeab/gallery_21/" + photoFiles[position];
        }

        return assetPath;
    }

    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        // Without the permission, a rationale dialog is shown first when the system says one is
        // due, otherwise the request is made at once; either way the wallpaper is applied later
        // from onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // explain why the permission is needed before requesting it
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1603222600_55aea6eeab.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                };


                // The listener requests the permission only for the positive button, so dismissing
                // the dialog leaves the wallpaper unset.
                showPermissionRationale(getString(R.string.file_save_permission_request), dialogClickListener);
            } else {

                // direct request for permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {

            // permission already granted. free to go
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create()
                .show();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array or a denial ends the flow silently; the page current when
                // the result arrives is the one used, not the page current at request time.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted
                    applyWallpaper(viewPager.getCurrentItem());
                }
                return;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets created asset file as wallpaper.
     *
     * @param position index of the asset path.
     */
    private void applyWallpaper(int position) {
        if (canSetWallpaper) {
            // Takes the chooser path when the SDK is 9 or newer or WallpaperHelper requires it;
            // otherwise the asset is streamed straight into WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                setAsWallpaperViaChooser(position);
            } else { // Set the wallpaper directly through WallpaperManager below API 9
                String assetPath = getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Raised before writing so the wallpaper-changed broadcast, which can
                        // follow setStream right away, finds it set.
                        wallpaperPending = true;

                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(inputStream);
                        inputStream.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared on failure so a later, unrelated wallpaper change does not show
                        // the success toast.
                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void setAsWallpaperViaChooser(int position) {
        if (canSetWallpaper) {
            String assetPath = getPhotoAssetPath(position);
            if (assetPath != "") {
                Uri fileUri = exportPhotoToPictures(position, canSetWallpaper);
                Uri uri = getMediaStoreUri(this, new File(fileUri.getPath()));
                // A null URI means the exported file neither exists nor is in MediaStore, so
                // nothing is offered.
                if (uri != null) {
                    // ACTION_ATTACH_DATA with an image type lets other apps, such as wallpaper
                    // pickers, receive the photo, with read and write access granted on the
                    // content URI.
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK makes the chooser start in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException notFound) {
                        // When no app can handle the chooser, WallpaperHelper gets the first
                        // chance; otherwise the asset is written directly through
                        // WallpaperManager, as in applyWallpaper.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    wallpaperPending = true;

                                    InputStream inputStream = getResources().getAssets().open(assetPath);
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                    inputStream.close();

                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException ignored) {
                            }
                        }
                    }
                }
            }
        }
    }


    private static Uri getMediaStoreUri(Context context, File path) {
        String absolutePath = path.getAbsolutePath();
        String[] projection = {BaseColumns._ID};
        // Looks up an existing image row whose DATA column equals the file's absolute path.
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ",
                new String[]{absolutePath}, null);
        if (c != null && c.moveToFirst()) {
            // A row id of 42, for example, gives EXTERNAL_CONTENT_URI with "/42" appended.
            int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
            c.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else {
            if (c != null) {
                c.close();
            }
            // A file unknown to MediaStore is inserted with its path so that it gets a content
            // URI; a missing file gives null.
            if (path.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String buildUniqueFileUri(String filePath, String baseName, String extension) {
        // Tries baseName + extension first, then numbers from 1 upward: with "wallpaper" and
        // ".jpg", if wallpaper.jpg and wallpaper1.jpg exist, the result ends in wallpaper2.jpg.
        String fullName = baseName + extension;
        File file = new File(filePath, fullName);

        int increment = 0;
        while (file.exists()) {
            increment++;
            fullName = baseName + increment + extension;
            file = new File(filePath, fullName);
        }

        return "file://" + filePath + File.separator + fullName;
    }

    private Uri exportPhotoToPictures(int position, boolean isWallpaper) {
        Uri fileUri = null;
        String assetPath = getPhotoAssetPath(position);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                // The last path segment is the file name, so ".../gallery_21/beach.png" gives
                // "beach.png" and the extension ".png".
                String suffix = assetUri.getLastPathSegment();
                String name = suffix;
                String extension = suffix.substring(suffix.lastIndexOf("."));
                if (isWallpaper) {
                    if (suffix != null && !"".equals(suffix)) {
                        extension = suffix.substring(suffix.lastIndexOf("."));
                        // For wallpapers the name becomes "wallpaper" but the original extension
                        // is kept, so "beach.png" is exported as wallpaper.png, or wallpaper1.png
                        // if that name is taken.
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (suffix == null || "".equals(suffix)) {
                        name = "image";
                        extension = ".jpg";
                    }
                }
                File file;
                // The destination is a fixed subfolder of the public Pictures directory; API 8 and
                // later ask Environment for that directory, while older releases build the path
                // from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Characters Ansatsu Kyoushitsu");
                } else {
                    file = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Characters Ansatsu Kyoushitsu");
                }

                if (!file.exists()) {
                    // Creates missing folders; the result is not checked, so a failure surfaces
                    // later as an IOException from the copy.
                    file.mkdirs();
                }

                String filePath = file.getAbsolutePath();
                // Generate unique file URI
                if (filePath != null) {
                    filePath = buildUniqueFileUri(filePath, name, extension);
                }

                file = null;
                if (filePath != null) {
                    fileUri = Uri.parse(filePath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
                        // The media-scanner broadcast makes the new file known to gallery apps; a
                        // copy failure is printed, the partial copy removed, and the URI is still
                        // returned.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                    }
                }
            }
        }

        return fileUri;
    }

    private static void copyAssetToFile(AssetFileDescriptor input, File destination) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // 8 KB buffer; the loop ends only at end of stream, when read returns -1.
            byte[] buffer = new byte[8 * 1024];
            inputStream = new BufferedInputStream(input.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destination));

            int len;
            while (true) {
                len = inputStream.read(buffer);
                if (len == -1)
                    break;
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Errors are printed and rethrown so that exportPhotoToPictures skips the scanner
            // broadcast.
            throw e;
        } finally {
            // Both streams are closed here whether the copy succeeded or not, and a close failure
            // is printed and rethrown.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must contain R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a
        // LinearLayout, since onCreate casts both.
        setContentView(R.layout.photo_main);
    }

    /**
     * The <code>FragmentStatePagerAdapter</code> serves as a fragment-based source of views for an <code>PhotoViewPager</code>.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        // Weak references to the instantiated fragments, so that cached fragments can be updated later.
        Map<Integer, WeakReference<Fragment>> fragmentCache;

        /**
         * Constructs PhotoPagerAdapter object.
         *
         * @param fm A FragmentManager for interacting with fragments associated with this ViewPager.
         */
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            // Keyed by page position; entries are cleared but never removed, so the map holds at
            // most one entry per position.
            fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public int getCount() {
            // The page count is the length of the photo-files array, re-read from resources on
            // each call; titles and captions are indexed by the same position, so the three arrays
            // must be the same length.
            return getResources().getStringArray(R.array.Photogallery_1603222600_55aea6eeab_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Resources resources = getResources();
            if (resources == null) {
                return null;
            }

            String[] photoAssetPaths = resources.getStringArray(R.array.Photogallery_1603222600_55aea6eeab_photo_files);
            String[] photoTitles = resources.getStringArray(R.array.Photogallery_1603222600_55aea6eeab_photo_titles);
            String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1603222600_55aea6eeab_photo_captions);

            if (photoAssetPaths != null && photoTitles != null && photoCaptions != null) {
                // Each fragment gets the current captionsVisible, so pages built after a toggle
                // already match the others.
                return PhotoViewerFragment.newInstance("Photogallery_1603222600_55aea6eeab/gallery_21/" + photoAssetPaths[position],
                        photoTitles[position], photoCaptions[position], captionsVisible, captionSettings);
            } else {
                return null;
            }
        }

        /**
         * Called to inform the adapter that it is totally safe to destroy items now.
         *
         * @param container The containing View from which the page will be removed.
         * @param position  The page position to be removed.
         * @param object    The same object that was returned by instantiateItem(View, int).
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the reference but keeps the key, so the caption loop sees a null fragment for
            // this position and skips it.
            WeakReference<Fragment> weakReference = fragmentCache.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        /**
         * Create the page for the given position. The adapter is responsible for adding the view to the container given here.
         * This method is only called when the adapter needs a new page to display.
         *
         * @param container The containing View in which the page will be shown.
         * @param position  The page position to be instantiated.
         * @return Returns an Object representing the new page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment already held for the position if there is one, otherwise
            // it creates one through getItem.
            Object object = super.instantiateItem(container, position);

            if (object != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) object;

                // Remove the old reference and cache the current Fragment instead
                WeakReference<Fragment> weakReference = fragmentCache.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }

                // Replaces any older reference so the cache always points at the fragment now in
                // use.
                fragmentCache.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }

            return object;
        }
    }

    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a wallpaper set directly by this activity produces the toast; changes made by
            // other apps, or through the chooser path, are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Reset so that one direct set produces exactly one toast.
                wallpaperPending = false;
            }
        }
    }

}
