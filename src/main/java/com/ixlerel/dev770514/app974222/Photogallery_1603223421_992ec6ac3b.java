/*
 * Shows a swipeable pager of photos bundled as app assets, taking file names, titles and captions
 * from three parallel string arrays, and lets the user toggle captions, share the current photo or
 * set it as wallpaper. PhotoPagerAdapter builds a PhotoViewerFragment for each page and keeps weak
 * references by position, so the activity can push caption visibility to live pages; the
 * page-change callbacks apply captionState to pages as they come into view. Sharing copies the
 * asset into internal storage and passes a content Uri from FileProviderWrapper to a chooser.
 * Setting a wallpaper first checks storage permission, then either streams the asset to
 * WallpaperManager or exports it to a public Pictures folder, registers it with MediaStore and
 * opens an "attach data" chooser. A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast only while wallpaperPending is set, and caption state survives recreation
 * under the "CaptionState" bundle key.
 */
package com.ixlerel.dev770514.app974222;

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
import android.support.v4.content.ContextCompat;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1603223421_992ec6ac3b extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable queries it
     * with the key "material".
     */
    private static AndromoActivity.ParentReachabilityChecker reachabilityChecker = new AndromoActivity.ParentReachabilityChecker();
    /**
     * Both are created in onCreate and stay null before it; the menu, permission and page
     * callbacks all assume they are set.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int initialIndex = -1;
    /**
     * While false, onCreate ignores the "index_position" intent extra and the pager opens at its
     * first page.
     */
    private boolean useIndexPosition = false;
    /**
     * Read once when the activity is constructed; when false, the wallpaper menu and context items
     * are not offered and setAsImage returns at once.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Starting caption visibility for a fresh launch; when false, onCreateOptionsMenu also removes
     * the captions toggle.
     */
    private boolean captionsDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set true just before a direct WallpaperManager.setStream call and cleared by the receiver or
     * on IOException, so the toast is shown only for a wallpaper this activity set.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption visibility shared by all pages: getItem hands it to each new fragment, the captions
     * menu item flips it, and it is saved under "CaptionState".
     */
    private boolean captionState = this.captionsDefault;
    /**
     * Loaded in onCreate before the adapter exists, so every fragment built by getItem receives
     * the settings rather than null.
     */
    private ViewerSettings viewerSettings = null;
    /**
     * Holds the request code the rationale dialog passes to requestPermissions;
     * setWallpaperWithPermission sets it to 2, the code onRequestPermissionsResult checks.
     */
    private int permissionRequestCode = 0;

    /**
     * A FragmentStatePagerAdapter may destroy and recreate fragments as pages move out of range,
     * so positions are mapped to weak references that let the activity reach live fragments
     * without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; entries are cleared but never removed, so a stale entry yields
         * null from get().
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentRefs = new HashMap<>();
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            super.destroyItem(viewGroup, i, obj);
            // After the superclass has dropped the fragment, clearing the reference makes the
            // captions loop skip this position.
            WeakReference<Fragment> weakReference = this.fragmentRefs.get(i);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The file-name array sets the page count; getItem indexes the title and caption
            // arrays with the same position, so they must be at least as long.
            return Photogallery_1603223421_992ec6ac3b.this.getResources().getStringArray(R.array.Photogallery_1603223421_992ec6ac3b_photo_files).length;
        }

        @Override
        public final Fragment getItem(int i) {
            Resources resources = Photogallery_1603223421_992ec6ac3b.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Photogallery_1603223421_992ec6ac3b_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Photogallery_1603223421_992ec6ac3b_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1603223421_992ec6ac3b_photo_captions);
                if (!(photoFiles == null || photoTitles == null || photoCaptions == null)) {
                    // Asset path is the gallery folder plus the file name, e.g. "a.jpg" becomes
                    // "Photogallery_1603223421_992ec6ac3b/gallery_22/a.jpg".
                    String photoPath = "Photogallery_1603223421_992ec6ac3b/gallery_22/" + photoFiles[i];
                    String title = photoTitles[i];
                    String caption = photoCaptions[i];
                    // Pages created after a caption toggle pick up the current state rather than
                    // the launch default.
                    boolean showCaption = captionState;
                    return PhotoViewerFragment.newInstance(photoPath, title, caption, showCaption, viewerSettings);
                }
            }
            // Reached when the resources or any of the three arrays are null.
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            // The superclass returns the fragment already attached for this position, or calls
            // getItem to build one; in both cases the weak reference below is refreshed, which
            // updateFragmentState relies on.
            Object item = super.instantiateItem(viewGroup, i);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = this.fragmentRefs.get(i);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragmentRefs.put(i, new WeakReference<>(photoViewerFragment));
            }
            return item;
        }
    }

    /**
     * WALLPAPER_CHANGED arrives for any wallpaper change on the device, so the pending flag
     * decides whether this activity caused it.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Photogallery_1603223421_992ec6ac3b.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Resetting the flag stops later wallpaper changes made elsewhere from showing the
                // toast.
                Photogallery_1603223421_992ec6ac3b.this.wallpaperPending = false;
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        // Only the two unpinned detail styles are replaced by their pinned counterparts, e.g.
        // DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any other style
        // passes through unchanged.
        return detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage ? R.style.DetailOverrides_PinnedWithBackgroundImage : detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : detailOverridesResId;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1603223421_992ec6ac3b_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
        // Code 2 is the request code that setWallpaperWithPermission uses for the storage
        // permission; on a denial nothing happens.
        if (i == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the page shown when the result arrives, which may differ from the page
                // shown when permission was requested.
                setWallpaper(this.viewPager.getCurrentItem());
                return;
            }
            return;
        }
        // Any other request code is left to the superclass.
        super.onRequestPermissionsResult(i, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Missing key defaults to captions shown; onCreate has already read the same key, so
            // this only repeats the value.
            this.captionState = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The caption flag is written after the superclass has saved its own state into the
        // bundle.
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean("CaptionState", this.captionState);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Photogallery_1603223421_992ec6ac3b_activity_title);
        // Caption state must be settled before the adapter is set below, because getItem reads
        // captionState as each fragment is built.
        if (bundle != null) {
            this.captionState = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionState = this.captionsDefault;
        }
        this.viewerSettings = ViewerSettings.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Must stay paired with unregisterReceiver in onDestroy.
        registerReceiver(this.wallpaperReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Applies a 16 dp gap between pages, converted to pixels for this display.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        // Routes onPageScrolled and onPageSelected to this activity, which re-applies caption
        // state as pages appear.
        this.viewPager.setOnPageChangeListener(this);
        if (this.useIndexPosition) {
            Bundle extras = getIntent().getExtras();
            int i = -1;
            if (extras != null) {
                i = extras.getInt("index_position", -1);
            }
            if (i != -1) {
                // Jumps straight to the requested page without a scroll animation.
                this.viewPager.setCurrentItem(i, false);
            }
        }
        // The same banner load runs again in onDelayedAdLoad.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    private void setWallpaperWithPermission() {
        // Stored so the rationale dialog requests with the same code 2 that
        // onRequestPermissionsResult handles.
        this.permissionRequestCode = 2;
        // Writing the exported image to the public Pictures directory needs
        // WRITE_EXTERNAL_STORAGE.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // When the system reports the user denied before, a dialog explains the need first
            // instead of asking again straight away.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    // Both dialog buttons reach this listener with their own button constant.
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // The same listener is set on both buttons, so only the positive one asks
                        // for the permission.
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1603223421_992ec6ac3b.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Photogallery_1603223421_992ec6ac3b.this.permissionRequestCode);
                        }
                    }
                });
                return;
            } else {
                // Asks directly with code 2; the outcome comes back through
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                return;
            }
        }
        // Permission already held: the current page's photo is used right away.
        setWallpaper(this.viewPager.getCurrentItem());
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        // Passing one listener to both buttons means the listener itself must tell OK from Cancel
        // by the button id.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        // The inflated menu is trimmed to match the activity flags before the share item is added.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // Share is added in code rather than from the inflated menu, always shown in the toolbar.
        if (this.shareEnabled && (shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share)) != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        // The superclass decides the final return value after the items are set up.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The flip happens before any page is updated, so both the current page and the
                // off-screen pages receive the new value.
                this.captionState = !this.captionState;
                int currentItem = this.viewPager.getCurrentItem();
                // The visible page is updated through instantiateItem with userInitiated true,
                // which creates its fragment if it has none.
                updateFragmentState(currentItem, this.captionState, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> weakReference = this.pagerAdapter.fragmentRefs.get(i);
                    if (weakReference != null) {
                        fragment = weakReference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    // Other pages are reached only through live weak references with userInitiated
                    // false; cleared or missing references are skipped.
                    if (!(i == currentItem || photoViewerFragment == null)) {
                        photoViewerFragment.setCaptionsVisible(this.captionState, false);
                    }
                }
                return true;
            case R.id.share:
                // The chooser is null when sharing is off or copying the asset failed, and then
                // nothing starts.
                Intent shareChooser = createShareChooser(this.viewPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void updateFragmentState(int i, boolean showCaption, boolean userInitiated) {
        PhotoViewerFragment photoViewerFragment;
        // The bounds check rejects positions outside the gallery, e.g. i + 1 equal to the page
        // count when onPageScrolled reports the last page.
        if (i >= 0 && i < this.pagerAdapter.getCount() && (photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, i)) != null) {
            photoViewerFragment.setCaptionsVisible(showCaption, userInitiated);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Every item uses id 0, so onContextItemSelected tells them apart by group: 1 for
            // wallpaper, 3 for share.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent createShareChooser;
        int currentItem = this.viewPager.getCurrentItem();
        // Without a valid page the selection is left to the superclass.
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    setWallpaperWithPermission();
                    break;
                }
                break;
            // Group 2 is never added here, but a selection from it is still reported as handled.
            case 2:
                break;
            case 3:
                // The share flag is checked again in case the menu was built with a different
                // setting.
                if (this.shareEnabled && (createShareChooser = createShareChooser(currentItem)) != null) {
                    startActivity(createShareChooser);
                    break;
                }
                break;
            // Groups not created by this activity go to the superclass.
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageSelected(int i) {
        // The pager's active photo view is cleared before the selected page's caption state is
        // refreshed.
        this.viewPager.activePhotoView = null;
        updateFragmentState(i, this.captionState, false);
    }

    @Override
    public final void onPageScrolled(int i, float f, int positionOffsetPixels) {
        // During a swipe, position i and the page to its right are both partially visible, so both
        // get the current caption state.
        updateFragmentState(i, this.captionState, false);
        updateFragmentState(i + 1, this.captionState, false);
    }

    /**
     * Returns the asset path for a valid index with a non-empty file name and "" otherwise;
     * callers compare the result with "" to detect a missing photo.
     */
    private String getPhotoAssetPath(int i) {
        String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1603223421_992ec6ac3b_photo_files);
        if (i >= 0 && i < photoFiles.length && !"".equals(photoFiles[i])) {
            return "Photogallery_1603223421_992ec6ac3b/gallery_22/" + photoFiles[i];
        }
        return "";
    }

    private Uri exportPhotoToPictures(int i, boolean asWallpaper) {
        File file;
        String photoAssetPath = getPhotoAssetPath(i);
        File destFile = null;
        // The empty path from getPhotoAssetPath is mapped to null so a single check can stop the
        // export.
        if (photoAssetPath == "") {
            photoAssetPath = null;
        }
        if (photoAssetPath == null) {
            return null;
        }
        Uri assetUri = Uri.parse(photoAssetPath);
        if (assetUri == null) {
            return null;
        }
        // The file name and its dotted extension come from the asset path, e.g.
        // "gallery_22/cat.png" gives "cat.png" and ".png".
        String lastPathSegment = assetUri.getLastPathSegment();
        String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        // For a wallpaper the base name becomes "wallpaper" while the extension is kept, so
        // "cat.png" is exported as "wallpaper.png", or with a counter if that name is taken.
        if (asWallpaper) {
            if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                lastPathSegment = "wallpaper";
            } else {
                extension = ".jpg";
                lastPathSegment = "wallpaper";
            }
        } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
            extension = ".jpg";
            lastPathSegment = "image";
        }
        // Newer API levels supply the public Pictures directory; older ones build the same path
        // under external storage by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Characters Ansatsu Kyoushitsu");
        } else {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Characters Ansatsu Kyoushitsu");
        }
        // The target folder is created on first use, together with any missing parents.
        if (!file.exists()) {
            file.mkdirs();
        }
        String filePath = file.getAbsolutePath();
        if (filePath != null) {
            filePath = buildUniqueFileUri(filePath, lastPathSegment, extension);
        }
        Uri fileUri = filePath != null ? Uri.parse(filePath) : null;
        if (fileUri != null) {
            destFile = new File(fileUri.getPath());
        }
        if (destFile != null) {
            try {
                // After the copy, the media scanner broadcast asks the system to index the new
                // image.
                AssetFileDescriptor assetFd = getResources().getAssets().openFd(photoAssetPath);
                copyAssetToFile(assetFd, destFile);
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
            } catch (IOException e) {
                e.printStackTrace();
                // On a copy failure the partly written file is deleted, but the method still
                // returns fileUri below.
                destFile.delete();
            }
        }
        return fileUri;
    }

    /**
     * Copies through an 8 KB buffer until read returns -1; both streams are closed in finally, and
     * copy or close failures are logged and rethrown.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            byte[] buffer = new byte[8192];
            bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                bufferedOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the banner load made in onCreate once the delayed ad load fires.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Copies the page's asset into app-private storage and builds a SEND intent that streams it to
     * the chosen app; any failure yields null.
     */
    private Intent createShareIntent(int i) {
        if (!this.shareEnabled) {
            return null;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/*");
        String photoAssetPath = getPhotoAssetPath(i);
        if (photoAssetPath == "") {
            return null;
        }
        // The copy is named with the current time in milliseconds plus the asset's extension, e.g.
        // "<millis>.png", so each share writes a new file.
        String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
        String fileName = System.currentTimeMillis() + extension;
        File file = new File(getFilesDir(), fileName);
        try {
            InputStream inputStream = getAssets().open(photoAssetPath);
            byte[] buffer = new byte[1024];
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            while (true) {
                int read = inputStream.read(buffer, 0, 1024);
                // Stops when read returns 0 or -1.
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.close();
            inputStream.close();
            // The file is private to the app, so it is shared through the "<package>.provider"
            // content Uri, with read permission granted to the receiving app.
            Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("android.intent.extra.STREAM", uri);
            return intent;
        } catch (Exception ignored) {
            return null;
        }
    }

    private Intent createShareChooser(int i) {
        if (!this.shareEnabled) {
            return null;
        }
        Intent shareIntent = createShareIntent(i);
        if (shareIntent != null) {
            // Wraps the SEND intent in a system chooser titled with the share_using string.
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Sets the wallpaper directly only below GINGERBREAD when WallpaperHelper.prefersChooser is
     * false; every other case goes through setAsImage.
     */
    private void setWallpaper(int i) {
        if (!this.wallpaperEnabled) {
            setAsImage(i);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
            String photoAssetPath = getPhotoAssetPath(i);
            if (photoAssetPath != "") {
                try {
                    // The flag is raised before setStream so the resulting WALLPAPER_CHANGED
                    // broadcast finds it set.
                    this.wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(photoAssetPath);
                    WallpaperManager.getInstance(this).setStream(inputStream);
                    inputStream.close();
                    getActivityTitleForAnalytics();
                } catch (IOException ignored) {
                    // On failure the flag is dropped so no success toast follows, and an error
                    // toast is shown instead.
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            setAsImage(i);
        }
    }

    /**
     * Exports the photo to Pictures, finds or creates its MediaStore entry and offers it to apps
     * that accept an image through ATTACH_DATA.
     */
    private void setAsImage(int i) {
        String photoAssetPath;
        if (!this.wallpaperEnabled || (photoAssetPath = getPhotoAssetPath(i)) == "") {
            return;
        }
        // Passing wallpaperEnabled, which is true here, names the export "wallpaper" plus the
        // original extension.
        Uri exportedUri = exportPhotoToPictures(i, this.wallpaperEnabled);
        Uri mediaUri = findMediaStoreUri(this, new File(exportedUri.getPath()));
        // Without a MediaStore Uri nothing is shown to the user.
        if (mediaUri != null) {
            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
            intent.setDataAndType(mediaUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Read and write URI permission grants let the chosen app open the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // The chooser is launched in its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
                startActivity(chooser);
            } catch (ActivityNotFoundException ignored) {
                // When no app handles the intent, WallpaperHelper's fallback is preferred over
                // setting the stream directly.
                if (WallpaperHelper.hasFallback()) {
                    WallpaperHelper.openFallback(this);
                    return;
                }
                // No app handles "set as": apply the asset directly as wallpaper
                try {
                    if (photoAssetPath != "") {
                        // Raised before setStream, as in setWallpaper, so the receiver can show
                        // the success toast.
                        this.wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(photoAssetPath);
                        WallpaperManager.getInstance(this).setStream(inputStream);
                        inputStream.close();
                        getActivityTitleForAnalytics();
                    }
                } catch (IOException ignoredIo) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                } catch (NullPointerException ignoredNull) {
                }
            }
        }
    }

    /**
     * Looks up the image row whose "_data" column equals the file's absolute path and returns its
     * content Uri, e.g. id 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
     */
    private static Uri findMediaStoreUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        // The cursor is closed on both paths, once after reading the id and here when no row
        // matched.
        if (cursor != null) {
            cursor.close();
        }
        // Without a matching row, an existing file is inserted as a new image row and its new Uri
        // is returned; otherwise the result is null.
        if (file.exists()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        return null;
    }

    // Appends a counter to the base name until no file with that name exists in the directory.
    private static String buildUniqueFileUri(String directory, String baseName, String extension) {
        // Example: base "wallpaper" and ".jpg" try wallpaper.jpg, then wallpaper1.jpg,
        // wallpaper2.jpg and so on; the counter starts from 0 on every call.
        String fileName = baseName + extension;
        int counter = 0;
        File file = new File(directory, fileName);
        while (file.exists()) {
            counter++;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }
}
