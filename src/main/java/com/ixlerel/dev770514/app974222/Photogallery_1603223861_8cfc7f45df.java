/*
 * Shows the gallery's photos one per page, building each page from three parallel string arrays of
 * file names, titles and captions. A single captionsVisible flag is saved under "CaptionState" and
 * pushed into the page fragments when pages are built, scrolled through or toggled from the
 * options menu. Share copies the current asset into the app's files directory and sends it as a
 * provider URI. Set-as-wallpaper first checks write-storage permission, then copies the asset into
 * a Pictures subfolder, registers it with the media store and offers an attach chooser, with
 * WallpaperManager as the last fallback. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast only for wallpaper changes this activity started.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Swipeable viewer for the photos bundled in the assets, with optional
 * captions, wallpaper and share actions.
 */
public class Photogallery_1603223861_8cfc7f45df extends AndromoActivity implements ViewPager.OnPageChangeListener {

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported to the analytics layer of the base activity.
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() { setContentView(com.ixlerel.dev770514.app974222.R.layout.photo_main); }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.ixlerel.dev770514.app974222.R.string.Photogallery_1603223861_8cfc7f45df_activity_title);
    }

    // Globals
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references to the fragments most recently returned by instantiateItem, keyed by
         * page position. The captions toggle reads them to reach live pages other than the current
         * one, so an entry may hold a reference whose get() is already null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);

            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {

            // The base class removes the page first; afterwards only the stored reference is
            // cleared and the map entry stays, so later lookups see a cleared reference rather
            // than a missing key.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if(ref != null) {
            	ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // The count is re-read from resources on every call. getItem indexes the title and
            // caption arrays with the same positions, so those arrays must be at least as long as
            // this one.
            final Resources res = getResources();
            final String[] photoFiles = res.getStringArray(com.ixlerel.dev770514.app974222.R.array.Photogallery_1603223861_8cfc7f45df_photo_files);
            return photoFiles.length;
        }

        @Override
        public final Fragment getItem(int position) {
            
            // Returns null when resources or any of the three arrays are unavailable; otherwise
            // builds the page for this position.
            final Resources res = getResources();
            if (res != null) {
                final String[] photoFiles = res.getStringArray(com.ixlerel.dev770514.app974222.R.array.Photogallery_1603223861_8cfc7f45df_photo_files);
                final String[] photoTitles = res.getStringArray(com.ixlerel.dev770514.app974222.R.array.Photogallery_1603223861_8cfc7f45df_photo_titles);
                final String[] photoCaptions = res.getStringArray(com.ixlerel.dev770514.app974222.R.array.Photogallery_1603223861_8cfc7f45df_photo_captions);

                if((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {

                    // The asset path is the gallery folder plus the file name, e.g. "a.jpg" at
                    // position 0 gives "Photogallery_1603223861_8cfc7f45df/gallery_23/a.jpg".
                    // Passing the current captionsVisible means a page built after a toggle
                    // already starts in the new state.
                    return PhotoViewerFragment.newInstance(
                            "Photogallery_1603223861_8cfc7f45df/gallery_23/" + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionsVisible,
                            viewerSettings);

                }
            }
            
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {        
            // Called by the pager and also by updateFragmentCaptions for pages that may already
            // exist. Each call clears the old reference for this position and stores a fresh one
            // to the returned fragment. The cast relies on getItem building only
            // PhotoViewerFragment pages.
            Object obj = super.instantiateItem(container, position);
            
            if(obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                
                if(ref != null) {
                	ref.clear();
                }
                
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }           
            
            return obj;
        }
    }

    final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent i) {
            // Every wallpaper-changed broadcast reaches this receiver, but the toast appears only
            // while wallpaperSetPending is true. Resetting the flag keeps changes made elsewhere,
            // and repeated broadcasts, silent.
            if (Photogallery_1603223861_8cfc7f45df.this.wallpaperSetPending) {
                Toast.makeText(context, com.ixlerel.dev770514.app974222.R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                Photogallery_1603223861_8cfc7f45df.this.wallpaperSetPending = false;
            }
        }
    }
    
    int selectedIndex = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    
    private boolean jumpToIntentIndex = false;
    /**
     * Fixed when the activity is constructed; it gates the context menu item, the options menu
     * item and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    private boolean wallpaperSetPending = false;
    /**
     * Field initializers run in order, so captionsEnabled is already set here; onCreate then
     * overwrites this value.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Assigned in onCreate before the adapter is created, so every fragment built by getItem
     * receives the loaded settings.
     */
    private ViewerSettings viewerSettings = null;
    /**
     * Set to 2 in setWallpaperWithPermission and used by the rationale dialog;
     * onRequestPermissionsResult matches the literal 2, so the two values must stay equal.
     */
    private int permissionRequestCode;        

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    // Detail screens always use the pinned variant of the detail style
    @Override
    protected int getDetailOverridesResId() {
        // Only the two unpinned variants are swapped, e.g. UnpinnedNoImage becomes PinnedNoImage;
        // any other style id from the base class is returned unchanged.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == com.ixlerel.dev770514.app974222.R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = com.ixlerel.dev770514.app974222.R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == com.ixlerel.dev770514.app974222.R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = com.ixlerel.dev770514.app974222.R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setToolbarTitle(com.ixlerel.dev770514.app974222.R.string.Photogallery_1603223861_8cfc7f45df_activity_title);

        // This must run before the adapter is attached, because getItem reads captionsVisible when
        // the first pages are built. A restored bundle without the key falls back to true, and a
        // fresh start uses captionsEnabled.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }
        
        this.viewerSettings = ViewerSettings.getInstance(this);

        // Register wallpaper-changed notification
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The registration lasts for the whole life of the activity and is matched by
        // unregisterReceiver in onDestroy.
        this.registerReceiver(this.wallpaperReceiver, filter);

        // Set up the pager
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager) findViewById(com.ixlerel.dev770514.app974222.R.id.pager);
        // 16 dp is converted to pixels with the display density and truncated by the cast, e.g. 32
        // px at a density of 2.0.
        final int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        viewPager.setAdapter(pagerAdapter);
        // With the activity as listener, the a and b callbacks below keep page captions in line
        // with captionsVisible.
        viewPager.setOnPageChangeListener(this);

        if (jumpToIntentIndex) {

            // -1 is the sentinel for "no index given": missing extras or a missing
            // "index_position" key both leave position at -1, and no jump is made.
            int position = -1;
            Bundle b = this.getIntent().getExtras();
            if (b != null) {
                position = b.getInt("index_position", -1);
            }

            if (position != -1) {
                viewPager.setCurrentItem(position, false);
            }
        }

        // Same banner call as onDelayedAdLoad; both target the contentAdLayout container with the
        // CONTENT placement.
        AdBannerLoader.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(com.ixlerel.dev770514.app974222.R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // The group id carries the action (1 for wallpaper, 3 for share) and every item id is
            // 0, so onContextItemSelected switches on the group rather than the item.
            menu.add(1, 0, 0, com.ixlerel.dev770514.app974222.R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, com.ixlerel.dev770514.app974222.R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // The wallpaper branch reads the current item again itself; only the share branch uses
        // pos. Groups 1 to 3 always report the selection as handled, even when the matching
        // feature is off.
        final int pos = viewPager.getCurrentItem();
        if (pos != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        setWallpaperWithPermission();
                    }
                        return true;
                case 2:
                    return true;
                case 3: {
                    if (shareEnabled) {
                        final Intent shareChooser = createShareChooser(pos);
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                        }
                    }
                    return true;
                }
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(com.ixlerel.dev770514.app974222.R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Captions and wallpaper come from the inflated menu and are removed when disabled,
            // while share is added in code, so it exists only when shareEnabled is true.
            if (!captionsEnabled) {
                menu.removeItem(com.ixlerel.dev770514.app974222.R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(com.ixlerel.dev770514.app974222.R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Added in group 0 with id R.id.share, the id that onOptionsItemSelected matches.
            MenuItem enabledShareMenuItem = menu.add(0, com.ixlerel.dev770514.app974222.R.id.share, 0,
                    com.ixlerel.dev770514.app974222.R.string.options_menu_share);

            if (enabledShareMenuItem != null) {
                enabledShareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (enabledShareMenuItem != null) {
                enabledShareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                enabledShareMenuItem.setIcon(com.ixlerel.dev770514.app974222.R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate; a receiver still registered when an
        // activity is destroyed is reported as leaked by the platform.
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case com.ixlerel.dev770514.app974222.R.id.share:
                // createShareChooser returns null when sharing is off, the asset path is empty or
                // the copy fails; then nothing starts, but the item still counts as handled.
                Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;

            case com.ixlerel.dev770514.app974222.R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;

            case com.ixlerel.dev770514.app974222.R.id.captions: {

                // The shared flag is flipped first so that pages built later by getItem pick up
                // the new state. The current page then changes with animation.
                captionsVisible = !captionsVisible;

                final int origPos = viewPager.getCurrentItem();
                updateFragmentCaptions(origPos, captionsVisible, true);

                // This loop goes through the weak references instead of updateFragmentCaptions, so
                // it never creates fragments; positions with no entry or a cleared reference are
                // skipped, and the current page is skipped because it was already animated.
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {

                    PhotoViewerFragment frag = null;
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);

                    if (ref != null) {
                        frag = (PhotoViewerFragment) ref.get();
                    }

                    if ((i != origPos) && (frag != null)) {
                        frag.setCaptionsVisible(captionsVisible, false);
                    }

                }

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so both restore paths agree.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // 2 is the code used in setWallpaperWithPermission. A denied or empty result does nothing
        // and shows no message.
        if (requestCode == 2) {
            // Received permission result for writing permission
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Write permission has been granted, the wallpaper can be set
                setWallpaper(viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Updates both pages that can be on screen during a scroll, position and position + 1, without
     * animation. On the last page position + 1 is out of range and is ignored by the bounds check
     * in updateFragmentCaptions.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    /**
     * After clearing the pager's active photo view, brings the page at position in line with
     * captionsVisible without animation.
     */
    @Override
    public final void onPageSelected(int position) {

        viewPager.activePhotoView = null;

        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

	/**
	 * Out-of-range indexes such as -1 or getCount() return early. Otherwise the adapter's
	 * instantiateItem returns the existing fragment or builds a new one, so this call can create a
	 * page and also refreshes that position's weak reference.
	 */
	private void updateFragmentCaptions(int index, boolean showCaptions, boolean animate) {

        if ((index < 0) || (index >= pagerAdapter.getCount())) {
        	return;
        }
        
        // Get the corresponding fragment to update
        final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);

        if (fragment != null) {
    		fragment.setCaptionsVisible(showCaptions, animate);
        }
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Written under the key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    private Uri copyAssetToPictures(int currentItem, boolean isWallpaper) {

        String imageFileUri = null;
        Uri localMediaUri = null;
        File file = null;

        final String assetPath = getPhotoAssetPath(currentItem);

        if ("" != assetPath) {

            final Uri assetUri = Uri.parse(assetPath);

            if (assetUri != null) {

                // The extension is taken from the last dot. For a wallpaper copy of "beach.png"
                // the base becomes "wallpaper" and the extension ".png", so the first candidate
                // name is "wallpaper.png".
                String lastSegment = assetUri.getLastPathSegment();                    // myImage.jpg
                String fileName = lastSegment;
                String fileExtension = lastSegment.substring(lastSegment.lastIndexOf(".")); // .jpg

                if (isWallpaper) {
                    if ((lastSegment != null) && !"".equals(lastSegment)) {
                        fileName = "wallpaper";
                        fileExtension = lastSegment.substring(lastSegment.lastIndexOf(".")); // .jpg
                    } else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    if ((lastSegment != null) && !"".equals(lastSegment)) {
                        fileExtension = lastSegment.substring(lastSegment.lastIndexOf(".")); // .jpg
                    } else {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                // Get the file path to store the image in the Pictures folder
                File storageDirectory;
                // From API 8 the platform's public Pictures directory is used; older builds put
                // together the same path by hand. Both add a fixed app subfolder, and the result
                // of mkdirs is not checked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    final File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    storageDirectory = new File(directory, File.separator + "Characters Ansatsu Kyoushitsu");
                } else {
                    final File pictures = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures");
                    storageDirectory = new File(pictures, File.separator + "Characters Ansatsu Kyoushitsu");
                }

                if (storageDirectory != null) {
                    // Create the future file location
                    if (!storageDirectory.exists()) {
                        storageDirectory.mkdirs();
                    }
                }

                if ((storageDirectory != null) && (storageDirectory.getAbsolutePath() != null)) {
                    String filePathString = storageDirectory.getAbsolutePath();
                    if (filePathString != null) {
                        // Make sure the file doesn't already exist; start by checking for "myImage.jpg"
                        imageFileUri = buildUniqueFileUri(filePathString, fileName, fileExtension);

                        if (imageFileUri != null) {
                            localMediaUri = Uri.parse(imageFileUri);
                            if (localMediaUri != null) {
                                file = new File(localMediaUri.getPath());   // remove file:// prefix for copy routine
                            }
                        }
                    }
                }

                if (file != null) {

                    try {

                        // The scanner broadcast below is sent only after copyAssetToFile returns
                        // without an exception.
                        final AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(fd, file);

                        // Broadcast the Media Scanner Intent so the image file appears in the Gallery app
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localMediaUri));

                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        file.delete();
                    }
                }
            }
        }

        return localMediaUri;
    }

    @Override protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private static ParentReachabilityChecker parentHelper = new ParentReachabilityChecker();

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Looks for a MediaStore image row whose DATA column equals the file's absolute path and
     * builds a content URI from its _ID, e.g. id 42 gives EXTERNAL_CONTENT_URI followed by "/42".
     * sendBroadcast returns at once, so the scan started by copyAssetToPictures may not have run
     * yet; the insert branch covers that case. It returns null when there is neither a row nor a
     * file.
     */
    @SuppressWarnings("deprecation")
    private static Uri getMediaUriForFile(Context context, File file) {

        final String filePath = file.getAbsolutePath();
        String[] projection = {MediaStore.Images.Media._ID};

        // Match on the file path
        final String selection = MediaStore.Images.Media.DATA + "=? ";
        final String[] selectionArgs = new String[]{filePath};
        final Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
            // We found the ID; turn it into an Uri
            final int idCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int id = cursor.getInt(idCol);
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            // We have a file, but no media scanner entry. Add one now.
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            // Insert takes care of adding the media scanner entry
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    private static String buildUniqueFileUri(String filePath, String fileName, String fileExtension) {

        String uniqueFileName = fileName + fileExtension;    // "myImage.jpg"
        File file = new File(filePath, uniqueFileName);

        // Make sure the file doesn't already exist; start by checking for "myImage.jpg"
        int fileVersion = 0;
        while (file.exists()) {
            fileVersion++;
            uniqueFileName = fileName + fileVersion + fileExtension;            // "myImage1.jpg"
            file = new File(filePath, uniqueFileName);
        }

        return "file://" + filePath + File.separator + uniqueFileName;   // "file://" + "/my/file/path" + "/" + "myImage.jpg"
    }

    private static void copyAssetToFile(AssetFileDescriptor fd, File destination) throws IOException {

        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            // Copies in 8 KB chunks until read returns -1. An IOException is printed and rethrown,
            // so the caller skips the scanner broadcast, and both streams are closed in finally.
            final byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(fd.createInputStream());
            int n = 0;
            outputStream = new BufferedOutputStream(new FileOutputStream(destination));
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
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

    /**
     * Three outcomes: with permission granted the wallpaper is set at once; otherwise a rationale
     * dialog is shown when the platform says one is needed, and the permission is requested
     * directly when it is not. In both request paths the result arrives in
     * onRequestPermissionsResult with code 2.
     */
    private void setWallpaperWithPermission() {

        permissionRequestCode = 2;

        // If permission to write external storage has been granted, set the wallpaper, otherwise request permission
        final int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Provide additional rationale to the user if the permission was not granted and
                // the user would benefit from additional context for the use of the permission
                showPermissionRationale(getString(com.ixlerel.dev770514.app974222.R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The permission is requested only for BUTTON_POSITIVE; BUTTON_NEGATIVE
                        // and any other value leave the permission ungranted and do nothing.
                        switch (i) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Photogallery_1603223861_8cfc7f45df.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                });
            } else {
                // Write permission has not been granted yet. Request it directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // Permission is already available, set the wallpaper immediately.
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    private void showPermissionRationale(final String message, final DialogInterface.OnClickListener onPositiveClick) {

        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onPositiveClick)
                .setNegativeButton(android.R.string.cancel, onPositiveClick)
                .create()
                .show();
    }

    /**
     * Copies the asset into the app's files directory under a time-based name, e.g. "12345.jpg",
     * and exposes it through FileProviderWrapper with the authority packageName + ".provider". A
     * read grant lets the receiving app open it. Any exception during the copy or URI lookup is
     * swallowed and gives null.
     */
    private Intent createShareIntent(int currentItem) {

        if (shareEnabled) {

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            final String assetPath = getPhotoAssetPath(currentItem);

            if ("" != assetPath) {
                // The extension comes from the last dot of the asset path, e.g. ".jpg", so the
                // temporary copy keeps the original type.
                final String fileExtension = assetPath.substring(assetPath.lastIndexOf("."));
                final String fileName = System.currentTimeMillis() + fileExtension;             // Temporary/unique file name
                final File file = new File(getFilesDir(), fileName);

                try {
                    InputStream inp = getAssets().open(assetPath);
                    byte[] data = new byte[1024];
                    FileOutputStream fout = new FileOutputStream(file);

                    int count = 0;
                    while ((count = inp.read(data, 0, 1024)) > 0) {
                        fout.write(data, 0, count);
                    }

                    fout.close();
                    inp.close();

                    final Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);

                    // Enable temporary access for URI recipient
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    return shareIntent;
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    private Intent createShareChooser(int currentItem) {

        if (shareEnabled) {

            // A null share intent passes straight through as null; otherwise it is wrapped in a
            // chooser titled with share_using.
            Intent shareIntent = createShareIntent(currentItem);
            if (shareIntent != null) {
                Intent chooser = Intent.createChooser(shareIntent, getString(com.ixlerel.dev770514.app974222.R.string.share_using));
                return chooser;
            }
        }

        return null;
    }

    private String getPhotoAssetPath(int currentItem) {

        // The empty string stands for "no photo". Indexes below 0 or at least the array length,
        // such as -1 from an empty pager, return it, and callers check for it before doing any
        // work.
        String assetPath = "";
        final String[] photoFiles = getResources().getStringArray(com.ixlerel.dev770514.app974222.R.array.Photogallery_1603223861_8cfc7f45df_photo_files);
        if ((currentItem >= 0) && (currentItem < photoFiles.length)) {
            final String currentPhotoFile = photoFiles[currentItem];
            if (!"".equals(currentPhotoFile)) {
                assetPath = "Photogallery_1603223861_8cfc7f45df/gallery_23/" + currentPhotoFile;
            }
        }

        return assetPath;
    }

    private void setWallpaper(int currentItem) {

        if (wallpaperEnabled) {

            // From API 9, or when WallpaperHelper reports chooser support, the wallpaper goes
            // through the attach chooser in setAsWallpaper; otherwise the asset stream is applied
            // directly through WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                setAsWallpaper(currentItem);
            } else {
                final String assetPath = getPhotoAssetPath(currentItem);

                if ("" != assetPath) {

                    try {
                        // Set before the stream is applied, so a resulting wallpaper-changed
                        // broadcast finds it true and shows the success toast. On failure it is
                        // cleared and the failure toast is shown instead.
                        this.wallpaperSetPending = true;
                        final InputStream inputStream = getResources().getAssets().open(assetPath);
                        final WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(inputStream);
                        inputStream.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, com.ixlerel.dev770514.app974222.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void setAsWallpaper(int currentItem) {

        if (wallpaperEnabled) {

            final String assetPath = getPhotoAssetPath(currentItem);

            if ("" != assetPath) {

                // Copy showing image from assets to pictures
                Uri localMediaUri = copyAssetToPictures(currentItem, wallpaperEnabled);

                // Make sure the Pictures file gets registered
                localMediaUri = getMediaUriForFile(this, new File(localMediaUri.getPath()));

                if (localMediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(localMediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(intent,
                            getString(com.ixlerel.dev770514.app974222.R.string.set_as_chooser_title));

                    // NEW_TASK is set on the chooser so the chosen handler starts in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                        // A started chooser ends the method. If no app handles ACTION_ATTACH_DATA,
                        // WallpaperHelper's fallback picker is tried first, then the direct
                        // WallpaperManager path from setWallpaper, with the same pending-flag
                        // handling.
                        return;
                    } catch (ActivityNotFoundException anfe) {
                        // No "set as" handler available: use the fallback picker or set the wallpaper directly
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                            return;
                        }
                        try {
                            if ("" != assetPath) {
                                try {
                                    this.wallpaperSetPending = true;
                                    final InputStream inputStream = getResources().getAssets().open(assetPath);
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                    inputStream.close();
                                    getActivityTitleForAnalytics();
                                    return;
                                } catch (IOException ioe) {
                                    this.wallpaperSetPending = false;
                                    Toast.makeText(this, com.ixlerel.dev770514.app974222.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            return;
                        } catch (NullPointerException npe) {
                            return;
                        }
                    }
                }
            }
        }
    }

}
