/*
 * Shows a swipeable gallery of photos bundled as app assets, built from three parallel string
 * arrays of file names, titles and captions. A FragmentStatePagerAdapter creates one viewer
 * fragment per page and keeps weak references to them, so the captions toggle can reach pages that
 * are already cached; the page-change callbacks keep caption visibility in step while swiping. The
 * menus offer sharing, which copies the asset into private storage and exposes it through a file
 * provider. They also offer setting the photo as wallpaper: this first asks for write-storage
 * permission under request code 2, then either streams the asset straight to WallpaperManager or
 * copies it into the public Pictures folder, registers it with MediaStore and opens an "attach
 * data" chooser. A receiver registered in onCreate and removed in onDestroy shows a success toast
 * when a wallpaper change arrives while wallpaperPending is set, and caption visibility survives
 * recreation under the "CaptionState" key.
 */
package com.ixlerel.dev770514.app974222;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own ViewPager.OnPageChangeListener; onCreate attaches it to the pager, so
 * the three page callbacks below run on every swipe.
 */
public class Photogallery_1603133126_7ec3556cc7 extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * A single checker is shared by every instance through this static field; isParentReachable
     * queries it with the key "material".
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker =
        new AndromoActivity.ParentReachabilityChecker();
    
    /**
     * Both pagerAdapter and pager are assigned in onCreate, and the menu, permission and caption
     * handlers dereference them, so none of those may run before onCreate.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    int selectedIndex = -1;
    /**
     * Decides whether onCreate reads the "index_position" extra to open on a given page; it starts
     * false.
     */
    private boolean hasIndexExtra = false;
    /**
     * Computed once when the activity is constructed; it gates the wallpaper menu entries and both
     * wallpaper methods.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled =
        true;
    private boolean captionsEnabled =
        true;

    /**
     * Must stay paired: it is registered in onCreate and unregistered in onDestroy, and
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a wallpaper stream is handed over so that the following
     * ACTION_WALLPAPER_CHANGED broadcast shows a toast; it is cleared on failure or once the toast
     * has been shown.
     */
    private boolean wallpaperPending = false;
    /**
     * This starting value only lasts until onCreate replaces it with the saved "CaptionState" or
     * with captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Assigned in onCreate before the adapter exists, so every fragment built by getItem receives
     * the loaded settings.
     */
    private ViewerSettings viewerSettings = null;

    private Uri copyImageToPictures(int index, boolean isWallpaper) {
        Uri uniqueUri = null;
        String assetImageFile = getPhotoAssetPath(index);
        if (assetImageFile != "") {
            Uri srcImageUri = Uri.parse(assetImageFile);
            if (srcImageUri != null) {
                String imageTitle;
                String imageExt;
                String srcImageLastFile = srcImageUri.getLastPathSegment();
                imageTitle = srcImageLastFile;
                // Asset names need a dot: without one, lastIndexOf returns -1 and substring(-1)
                // throws StringIndexOutOfBoundsException.
                imageExt = srcImageLastFile.substring(srcImageLastFile.lastIndexOf("."));
                // When isWallpaper is true the file is always named "wallpaper" and keeps the
                // source extension, so repeated copies become wallpaper.jpg, wallpaper1.jpg and so
                // on.
                if (isWallpaper) {
                    if (imageTitle != null && !"".equals(imageTitle)) {
                        imageExt = srcImageLastFile.substring(srcImageLastFile.lastIndexOf("."));
                        imageTitle = "wallpaper";
                    } else {
                        imageExt = ".jpg";
                        imageTitle = "wallpaper";
                    }
                } else if (imageTitle == null || "".equals(imageTitle)) {
                    imageExt = ".jpg";
                    imageTitle = "image";
                }
                File imagePath;
                // getExternalStoragePublicDirectory exists only from API 8, so older builds
                // assemble the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imagePath = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Characters Ansatsu Kyoushitsu");
                } else {
                    imagePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Characters Ansatsu Kyoushitsu");
                }
                // Creates the folder and any missing parents the first time a copy is made.
                if (!imagePath.exists()) {
                    imagePath.mkdirs();
                }
                String uniqueFileUrl = imagePath.getAbsolutePath();
                if (uniqueFileUrl != null) {
                    uniqueFileUrl = uniqueFileUrl(uniqueFileUrl, imageTitle, imageExt);
                }
                File uniqueFile = null;
                if (uniqueFileUrl != null) {
                    uniqueUri = Uri.parse(uniqueFileUrl);
                    if (uniqueUri != null) {
                        uniqueFile = new File(uniqueUri.getPath());
                    }
                }
                // On IOException the trace is printed, a partial copy is removed and the Uri is
                // still returned, even though the file is missing.
                if (uniqueFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package; a compressed asset raises FileNotFoundException, which lands in
                        // the IOException handler below.
                        AssetFileDescriptor fd = getResources().getAssets().
                            openFd(assetImageFile);
                        copyAssetToFile(fd, uniqueFile);
                        //publish broadcast intent to force files app to refresh
                        sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uniqueUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        uniqueFile.delete();
                    }
                }
            }
        }
        return uniqueUri;
    }

    /**
     * Turns a file path into a MediaStore content Uri. If an image row already has this path in
     * its DATA column, the Uri is built from that row's _ID; for example, id 42 gives
     * EXTERNAL_CONTENT_URI/42. Otherwise, if the file exists, a new row holding only DATA is
     * inserted and the inserted Uri is returned. If neither applies, the result is null.
     */
    private static Uri getMediaStoreUri(Context context, File file)
    {
        Uri uri = null;
        String where = MediaStore.Images.Media.DATA + "=? ";
        String path = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();

        // The path is bound to the "?" placeholder rather than concatenated, so characters such as
        // quotes in it cannot break the selection.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] {MediaStore.Images.Media._ID}, where,
            new String[] {path}, null);

        // Only the first matching row is used.
        if (cursor != null && cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(idx);

            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else if (file.exists()) {
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.Images.Media.DATA, path);
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        }

        // The cursor is closed on both the lookup and the insert path before returning.
        if (cursor != null) {
            cursor.close();
        }
        return (uri);
    }

    /**
     * Set to 2 by setAsWallpaper and read by the rationale dialog's listener;
     * onRequestPermissionsResult matches the same literal 2.
     */
    private int permissionRequestCode;

    private static String uniqueFileUrl(String imgPath, String baseFile, String ext) {
        String pth = baseFile + ext;
        File file = new File(imgPath, pth);
        int count = 0;

        while (file.exists()) {
            count++;
            pth = baseFile + count + ext;
            file = new File(imgPath, pth);
        }
        return "file://" + imgPath + File.separator + pth;
    }

    /**
     * Makes sure write-storage permission is granted before setting the wallpaper. If it is
     * already granted, the current page goes straight to setWallpaper. Otherwise the system prompt
     * is shown, preceded by an explanatory dialog when the platform asks for a rationale. Either
     * way the answer arrives in onRequestPermissionsResult, which retries setWallpaper.
     */
    private void setAsWallpaper() {
        permissionRequestCode = 2;
        int hasWriteExternalStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is false both on the very first request and
            // after the user chose not to be asked again, so both cases go straight to the system
            // prompt.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return;
            }
            showPermissionRationale(getString(R.string.file_save_permission_request),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same listener serves both dialog buttons, so only BUTTON_POSITIVE
                        // (OK) continues to the permission request; Cancel just closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1603133126_7ec3556cc7.this,
                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                        }
                    }
                });
            return;
        }
        setWallpaper(pager.getCurrentItem());
    }

    // Caption methods

    private void updateFragmentCaptions(int fragmentIndex, boolean makeVisible, boolean forceUpdate)
    {
        // Guards the index because onPageScrolled passes position + 1, which equals getCount()
        // while on the last page.
        if (fragmentIndex < 0 || fragmentIndex >= pagerAdapter.getCount()) {
            return;
        }

        // Returns the fragment the adapter already holds for this position, or builds one through
        // getItem; the cast assumes every page is a PhotoViewerFragment.
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, fragmentIndex);
        if (fragment != null) {
            fragment.setCaptionsVisible(makeVisible, forceUpdate);
        }
    }

    // Photo methods

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Maps each position to a weak reference to the fragment most recently instantiated there,
         * so the captions toggle can reach cached pages without keeping destroyed fragments alive.
         * Entries remain after destroyItem, with the reference cleared.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is the length of the file-name array; getItem indexes the title and
            // caption arrays by the same position, so those arrays must be at least this long.
            int size = getResources().getStringArray(R.array.Photogallery_1603133126_7ec3556cc7_photo_files).length;

            return size;
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.
                    getStringArray(R.array.Photogallery_1603133126_7ec3556cc7_photo_files);
                String[] photoTitles = res.
                    getStringArray(R.array.Photogallery_1603133126_7ec3556cc7_photo_titles);
                String[] photoCaptions = res.
                    getStringArray(R.array.Photogallery_1603133126_7ec3556cc7_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // Each fragment receives the caption visibility current at the moment it is
                    // created; later toggles reach it only through setCaptionsVisible.
                    return PhotoViewerFragment.
                        newInstance("Photogallery_1603133126_7ec3556cc7/gallery_2/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, viewerSettings);
                }
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the referent but keeps the key, so lookups for this position yield a
            // reference whose get() returns null.
            WeakReference<Fragment> wr = fragmentRefs.get(position);
            if (wr != null) {
                wr.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the existing fragment for the position or creates a new one; any
            // earlier reference is cleared and replaced, so the map points at the current
            // instance.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment fgm = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> w = fragmentRefs.get(position);
                if (w != null) {
                    w.clear();
                }
                fragmentRefs.put(position, new WeakReference<>(fgm));
            }
            return fragment;
        }
    }

    /**
     * Returns the asset path under the gallery folder for a valid index with a non-empty name, and
     * "" otherwise. For example, index 3 in a three-entry array gives "".
     */
    private String getPhotoAssetPath(int index) {
        String[] photoFiles = getResources().
            getStringArray(R.array.Photogallery_1603133126_7ec3556cc7_photo_files);
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            return "Photogallery_1603133126_7ec3556cc7/gallery_2/" + photoFiles[index];
        }
        return "";
    }

    /**
     * Streams the asset into destFile in chunks of 8192 bytes until read returns -1. Errors are
     * printed and rethrown so that the caller can delete a partial file; the finally block closes
     * the input stream first and then the output stream.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            byte[] buff = new byte[8192];

            bis = new BufferedInputStream(assetFd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(destFile));

            int i;
            while ((i = bis.read(buff)) != -1) {
                bos.write(buff, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The one listener is attached to both OK and Cancel, so the callback has to check which
     * button was pressed.
     */
    private void showPermissionRationale(String message, final android.content.DialogInterface.OnClickListener onYesClick){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, onYesClick);
        builder.setNegativeButton(android.R.string.cancel, onYesClick);
        builder.create().show();
    }

    /**
     * Before Gingerbread, unless WallpaperHelper prefers a chooser, the asset is streamed directly
     * to WallpaperManager; every other case goes through setWallpaperFromChooser. wallpaperPending
     * is raised before setStream so that the resulting broadcast produces the success toast.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled == true) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperHelper.prefersChooser()) {
                String filePath = getPhotoAssetPath(position);
                if (filePath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(filePath);
                        WallpaperManager mgr = WallpaperManager.getInstance(this);
                        mgr.setStream(is);
                        is.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setWallpaperFromChooser(position);
            }
        }
    }

    /**
     * Copies the photo into public Pictures, resolves its MediaStore content Uri and offers
     * ACTION_ATTACH_DATA through a chooser so the user can pick an app to apply it. When no app
     * answers, WallpaperHelper's fallback is opened if one exists; otherwise the asset is streamed
     * to WallpaperManager directly.
     */
    private void setWallpaperFromChooser(int position) {
        if (wallpaperEnabled == true) {
            String assetImageFile = getPhotoAssetPath(position);
            if (assetImageFile != "") {
                Uri imageUri = copyImageToPictures(position, wallpaperEnabled);
                // getMediaStoreUri may insert a new MediaStore row for the copied file if the
                // scanner has not indexed it yet.
                Uri contentUri = getMediaStoreUri(this, new File(imageUri.getPath()));
                if (contentUri != null) {
                    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAs.setDataAndType(contentUri, "image/*");
                    setAs.putExtra("mimeType", "image/*");
                    // The grant flags let the chosen app open the content Uri even though it
                    // belongs to this app's MediaStore entry.
                    setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try{
                        startActivity(chooserIntent);
                    } catch(ActivityNotFoundException e){
                        if(WallpaperHelper.hasFallback()){
                            WallpaperHelper.openFallback(this);
                        } else{
                        // no app can handle the chooser, so set the wallpaper directly
                        try {
                            String filePath = assetImageFile;
                            if (filePath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream is = getResources().getAssets().open(filePath);
                                    WallpaperManager mgr = WallpaperManager.getInstance(this);
                                    mgr.setStream(is);
                                    is.close();
                                    getActivityTitleForAnalytics();
                                } catch (IOException err) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException err) {
                            // ignored
                        }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Reports the localized activity title string.
        return getString(R.string.Photogallery_1603133126_7ec3556cc7_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    // ViewPager page change listener methods
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a swipe is in progress, the page at position and the one to its right can both be
        // on screen, so both get the current caption state; the bounds check handles the last
        // page.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.activePhotoView = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group 2
     * is consumed without doing anything.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled == true) {
                        setAsWallpaper();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled == true) {
                        Intent intent = createShareChooser(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1603133126_7ec3556cc7_activity_title);

        // A saved state without the key falls back to visible captions.
        captionsVisible = (savedInstanceState != null) ?
                savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

        // Loaded before the adapter is built, because getItem passes it to each fragment.
        viewerSettings = ViewerSettings.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16 dp gap between pages is converted to pixels; for example, density 2.0 gives 32
        // px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
            getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (hasIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                // false jumps to the page without the slide animation.
                pager.setCurrentItem(index, false);
            }
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled == true) {
            // Group ids 1 and 3 are what onContextItemSelected switches on.
            menu.add(1, Menu.NONE, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled == true) {
            menu.add(3, Menu.NONE, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The menu is inflated in full, and disabled entries are then removed. Share is added in
        // code under R.id.share, which onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (captionsEnabled == false) {
                menu.removeItem(R.id.captions);
            }
            if (wallpaperEnabled == false) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled == true) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Reloads the content banner into the same layout that onCreate filled.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId) {
        case R.id.share:
            // createShareChooser returns null when sharing is off or the copy fails; then nothing
            // starts, as in the context menu path.
            Intent shareChooser = createShareChooser(pager.getCurrentItem());
            if (shareChooser != null) {
                startActivity(shareChooser);
            }
            return true;
        case R.id.set_as_wallpaper:
            setAsWallpaper();
            return true;
        case R.id.captions:
            // Flips the shared flag, forces the current page to redraw its captions, then walks
            // the weak-reference map for other cached pages. Positions never instantiated give
            // null and are skipped.
            captionsVisible = !captionsVisible;
            int currItem = pager.getCurrentItem();
            updateFragmentCaptions(currItem, captionsVisible, true);
            // Update the captions of the other cached pages as well
            for (int i=0; i<pagerAdapter.getCount(); i++) {
                Fragment cached = null;
                WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                if (ref != null) {
                    cached = ref.get();
                }
                PhotoViewerFragment fgm = (PhotoViewerFragment) cached;
                // The current page was already updated with forceUpdate true, so it is excluded
                // here.
                if (i != currItem && fgm != null) {
                    fgm.setCaptionsVisible(captionsVisible, false);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 2:
            // A denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the page shown when the answer arrives, which can differ from the page
                // shown when the request was made.
                setWallpaper(pager.getCurrentItem());
            }
            return;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Re-applies the same "CaptionState" value that onCreate already read from this
            // bundle.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // This key is read back in onCreate and in onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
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
    protected void setContentView() {
        // onCreate looks up R.id.pager and R.id.contentAdLayout in this layout, so both must exist
        // in photo_main.
        setContentView(R.layout.photo_main);
    }

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * milliseconds plus the original extension, for example 12345.jpg. It then gets a content Uri
     * from FileProviderWrapper with authority packageName + ".provider" and attaches that Uri as
     * EXTRA_STREAM with read permission. The result is null when sharing is off, the index has no
     * asset, or any step throws.
     */
    private Intent createShareIntent(int position) {
        if (shareEnabled == true) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String filePath = getPhotoAssetPath(position);
            if (filePath != "") {
                String ext = filePath.substring(filePath.lastIndexOf("."));
                String imgFile = System.currentTimeMillis() + ext;
                File imgFilePath = new File(getFilesDir(), imgFile);
                try {
                    InputStream is = getAssets().open(filePath);
                    int size = 1024;
                    byte[] buffer = new byte[size];
                    FileOutputStream fos = new FileOutputStream(imgFilePath);
                    while (true) {
                        int count = is.read(buffer, 0, size);
                        // read returns -1 at the end of the stream; treating zero the same way
                        // also ends the loop.
                        if (count <= 0) {
                            break;
                        }
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                    is.close();
                    Uri imageUri = FileProviderWrapper.getUriForFile(
                            getApplicationContext(),
                            getPackageName() + ".provider", imgFilePath);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    return intent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    private Intent createShareChooser(int position) {
        // Wraps the share intent in a chooser titled share_using, so the user picks the target app
        // each time.
        if (shareEnabled == true) {
            Intent intent = createShareIntent(position);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * An inner class, so onReceive reads and clears the activity's wallpaperPending; a wallpaper
     * change made outside this activity finds the flag false and shows no toast.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
