/*
 * Shows a swipeable gallery of images bundled as assets, listed in string-array resources and read
 * under one fixed asset folder, with per-page captions, sharing and set-as-wallpaper.
 * PhotoPagerAdapter builds a PhotoViewerFragment per index and keeps weak references to them, so
 * the activity can push the shared captionsVisible flag to live pages and save it as
 * "CaptionState". Sharing copies the asset into app storage and exposes it through a content URI.
 * Setting a wallpaper runs a permission check (request code 2), then either streams the asset
 * straight to WallpaperManager or copies it to the public Pictures folder and offers it to a "set
 * as" chooser. A receiver registered in onCreate and unregistered in onDestroy confirms direct
 * wallpaper changes with a toast.
 */
package com.ixlerel.dev770514.app974222;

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
import android.content.res.AssetManager;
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
 * Listens to its own pager's page changes so that pages coming into view always reflect the
 * current caption setting.
 */
public class Photogallery_1603210874_7bb0102453 extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;

    /**
     * onCreate reads the "index_position" extra only when this is true; while it stays false, the
     * pager opens on page 0.
     */
    private boolean useIntentIndex = false;
    /**
     * Computed once, when the activity is constructed. It decides whether the wallpaper items
     * appear in the options and context menus, and both wallpaper methods do nothing when it is
     * false.
     */
    private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareSupported = true;
    private boolean captionsAvailable = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call and reset if that call
     * fails. The receiver consumes it, so only a change started here produces the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsAvailable and is then replaced in onCreate and onRestoreInstanceState by
     * the saved "CaptionState". The captions menu item flips it, and getItem reads it for every
     * new fragment.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Stays null until onCreate fetches it. It is passed unchanged to every fragment the adapter
     * creates.
     */
    private ViewerSettings galleryHelper = null;

    /**
     * Always set to 2 before a permission request. The rationale dialog's callback reads it, and
     * onRequestPermissionsResult handles only case 2.
     */
    private int permissionRequestCode;
    /**
     * Static, so all instances share a single checker; isParentReachable is its only user here.
     */
    private static AndromoActivity.ParentReachabilityChecker reachabilityHelper
            = new AndromoActivity.ParentReachabilityChecker();

    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any ACTION_WALLPAPER_CHANGED broadcast is ignored unless this activity has a direct
            // set in progress. Clearing the flag limits the toast to one per attempt.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /*
     * Loads image from assets and saves it to the Pictures directory.
     */
    private Uri saveImageToPictures(int imgIndex, boolean asWallpaper) {
        File destination = null;
        String filePath = getPhotoPath(imgIndex);
        Uri result = null;

        if (filePath != "") {
            Uri assetUri = Uri.parse(filePath);
            if (assetUri != null) {
                // get the filename without path
                String originalName = assetUri.getLastPathSegment();
                // get the extension
                String extension = originalName.substring(originalName.lastIndexOf("."));
                String imageFileName = originalName;
                // A wallpaper copy keeps the asset's extension but uses the base name "wallpaper",
                // so "cat.png" is saved as "wallpaper.png" and then "wallpaper1.png" and so on as
                // earlier copies accumulate.
                if (asWallpaper) {
                    if (originalName != null && !"".equals(originalName)) {
                        extension = originalName.substring(originalName.lastIndexOf("."));
                        imageFileName = "wallpaper";
                    } else {
                        imageFileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (originalName == null || "".equals(originalName)) {
                    imageFileName = "image";
                    extension = ".jpg";
                }
                File pictures;
                // From FROYO onward the platform's public Pictures directory is used. Older builds
                // join "Pictures" onto the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Characters Ansatsu Kyoushitsu");
                } else {
                    pictures = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + "Characters Ansatsu Kyoushitsu");
                }
                // Creates the whole folder tree on the first save, so the file output stream has a
                // parent directory to write into.
                if (!pictures.exists()) {
                    pictures.mkdirs();
                }

                String pathname = pictures.getAbsolutePath();
                String fileUrl = null;
                if (pathname != null) {
                    // Returns the next unused name in the folder, so an earlier copy is never
                    // overwritten.
                    fileUrl = uniqueFileUrl(pathname, imageFileName, extension);
                }
                if (fileUrl != null) {
                    result = Uri.parse(fileUrl);
                    if (result != null) {
                        destination = new File(result.getPath());
                    }
                }
                if (destination != null) {
                    AssetManager assetManager = getResources().getAssets();
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed; otherwise
                        // it throws IOException, which the catch below handles.
                        AssetFileDescriptor assetFd = assetManager.openFd(filePath);
                        copyAssetToFile(assetFd, destination);
                        // Asks the media scanner to index the new file so that it can later appear
                        // in MediaStore, which findMediaUri queries.
                        Intent intent =
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file when the copy fails.
                        destination.delete();
                    }
                }
            }
        }
        return result;
    }

    /*
     * Method for getting a MediaStore URI from a file system URI.
     * Required for setting the picture as a wallpaper via an intent.
     */
    private static Uri findMediaUri(Context context, File destination) {
        // Looks up the MediaStore row whose DATA column equals the file's absolute path and turns
        // its _ID into a content URI. For example, id 42 becomes EXTERNAL_CONTENT_URI with "/42"
        // appended.
        String filePath = destination.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // The cursor is closed on both the hit path and the miss path before the method continues.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
            return baseUri;
        }
        if (cursor != null) {
            cursor.close();
        }
        // When no row exists yet but the file does (the scan requested earlier runs
        // asynchronously), a row holding only the DATA path is inserted and its new URI returned.
        // Null means neither step produced a URI.
        if (destination.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    /*
     * Creates a filename that does not exist yet in the given directory,
     * appending a counter to the name if needed.
     * Returns a filesystem URI as a string.
     */
    private static String uniqueFileUrl(String dirName, String imageFileName, String extension) {
        File file = new File(dirName, imageFileName + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dirName, imageFileName + i + extension);
        }
        return "file://" + dirName + File.separator + file.getName();
    }

    /**
     * On every path the wallpaper is set only once WRITE_EXTERNAL_STORAGE has been granted. When
     * it is already granted, this acts immediately on the page currently showing.
     */
    private void checkPermissionAndSetWallpaper() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Ask for permission and show an alert if need be
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // provide custom dialog containing necessity for permissions
                // and provide user with option to try again or cancel
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Photogallery_1603210874_7bb0102453.this,
                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                // Uses the literal 2, which matches permissionRequestCode and the case handled in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // permission fits the bill, carry on with set as wallpaper
            setWallpaperFromAsset(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Acts on whichever page is current when the result arrives, which is not necessarily the
        // page shown when the request started. A denial is dropped silently.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, carry on with set as wallpaper
                    setWallpaperFromAsset(viewPager.getCurrentItem());

                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Indices outside 0..getCount()-1 are ignored, which makes it safe for callers to pass page +
     * 1. instantiateItem hands back the adapter's fragment for the index and also refreshes its
     * entry in fragmentRefs.
     */
    private void refreshFragment(int index, boolean captionsVisible, boolean animateChanges) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animateChanges);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group ids match those given in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed without any action.
        int imgIndex = viewPager.getCurrentItem();
        if (imgIndex == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperSupported) {
                    checkPermissionAndSetWallpaper();
                }
                break;
            case 2:
                break;
            case 3:
                if (shareSupported) {
                    Intent shareIntent = createShareChooser(imgIndex);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1603210874_7bb0102453_activity_title);
        // After a recreation the saved flag wins, defaulting to true when the key is missing. On a
        // fresh start captionsAvailable is used.
        captionsVisible = savedInstanceState != null
                ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
        galleryHelper = ViewerSettings.getInstance(this);

        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp into pixels for the gap between pages; at density 2.0 that gives 32px.
        final int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMarginPx);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            int indexPosition = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                indexPosition = extras.getInt("index_position", -1);
            }
            // An explicit page is applied without animation, and only when the extra was present
            // and not -1.
            if (indexPosition != -1) {
                viewPager.setCurrentItem(indexPosition, false);
            }
        }

        // Load the content ad
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The same CONTENT placement banner is loaded again in onDelayedAdLoad.
        AdBannerLoader.loadBanner(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each "Unpinned" detail style for its "Pinned" counterpart. Any other style id is
        // returned unchanged.
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }

        return result;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // context menu title
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // context menu items in order of inclusion
        if (wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareSupported) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Hides the inflated items for features turned off by the flags above.
        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareSupported) {
            // The share item is added in code with id R.id.share, so onOptionsItemSelected handles
            // it just like inflated items. It is always shown in the toolbar.
            MenuItem itemShare = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (itemShare != null) {
                itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (itemShare != null) {
                    itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    itemShare.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load the content ad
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
        int resId = item.getItemId();
        switch (resId) {
            case R.id.share:
                int currentItem = viewPager.getCurrentItem();
                // createShareChooser can return null; then nothing starts, as in the context
                // menu path.
                Intent shareChooser = createShareChooser(currentItem);
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.captions:
                // The visible page animates its change while the other tracked pages switch
                // instantly. Pages whose weak reference is empty are skipped; when getItem
                // recreates them, it reads the new flag.
                captionsVisible = !captionsVisible;
                int selItem = viewPager.getCurrentItem();
                refreshFragment(selItem, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // A missing map entry means that position was never instantiated.
                    PhotoViewerFragment fragment = pagerAdapter.fragmentRefs.get(i) == null ? null
                            : (PhotoViewerFragment) pagerAdapter.fragmentRefs.get(i).get();
                    if (i != selItem && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the flag again here so the value saved in onSaveInstanceState overrides the one
        // set earlier.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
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
        setContentView(R.layout.photo_main);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int page, float offset, int positionOffsetPixels) {
        // During a drag, the current page and the one to its right can both be on screen, so both
        // are updated. On the last page, page + 1 equals getCount and refreshFragment ignores it.
        refreshFragment(page, captionsVisible, false);
        refreshFragment(page + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int page) {
        viewPager.activePhotoView = null;
        // Catches pages selected without any scroll callback, such as setCurrentItem(index, false)
        // in onCreate.
        refreshFragment(page, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1603210874_7bb0102453_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isParentReachable() {
        // Passes the fixed key "material" to the shared checker.
        return reachabilityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * Helper class for managing the ViewPager and PhotoViewer fragments.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to a weak reference, so the map never keeps a fragment alive after
         * the pager releases it. destroyItem clears the reference but leaves the key in place.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int index) {
            PhotoViewerFragment fragment = null;
            Resources appResources = getResources();
            if (appResources != null) {
                String[] friendlyNameArray = appResources.getStringArray(R.array.Photogallery_1603210874_7bb0102453_photo_files);
                String[] titleArray = appResources.getStringArray(R.array.Photogallery_1603210874_7bb0102453_photo_titles);
                String[] captionsArray = appResources.getStringArray(R.array.Photogallery_1603210874_7bb0102453_photo_captions);

                if (friendlyNameArray != null && titleArray != null && captionsArray != null) {
                    fragment = PhotoViewerFragment.newInstance("Photogallery_1603210874_7bb0102453/gallery_8/" + friendlyNameArray[index],
                            titleArray[index], captionsArray[index], captionsVisible, galleryHelper);
                }
            }
            return fragment;
        }

        @Override
        public final int getCount() {
            // The page count comes only from the file array, so the title and caption arrays need
            // at least as many entries for getItem to work.
            String[] friendlyNameArray = getResources().getStringArray(R.array.Photogallery_1603210874_7bb0102453_photo_files);
            return friendlyNameArray.length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment that already exists. The previous weak reference for
            // this position is cleared before it is replaced.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                if (fragmentRefs.get(position) != null) {
                    fragmentRefs.get(position).clear();
                }
                fragmentRefs.put(position, new WeakReference<>(photoViewerFragment));
            }
            return fragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Runs the pager's own cleanup first, then empties the weak reference; the next
            // instantiateItem for this position replaces it.
            super.destroyItem(container, position, object);
            if (fragmentRefs.get(position) != null) {
                fragmentRefs.get(position).clear();
            }
        }
    }

    /**
     * Copies through an 8 KB buffer until read returns -1. An IOException is logged and rethrown
     * so the caller can delete the partial file, and both streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File dst)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8 * 1024];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            int length = -1;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The same listener is attached to both buttons, so the caller tells them apart by the which
     * argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener clickListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .create()
                .show();
    }

    /**
     * Copies the asset into the app's private files directory under a timestamp name that keeps
     * the asset's extension; for example, millis 123456 and a ".png" asset give "123456.png". The
     * file is then exposed through FileProviderWrapper with the authority "<package>.provider" and
     * a read grant. Any exception makes the method return null.
     */
    private Intent buildShareIntent(int imgIndex) {
        if (shareSupported) {
            Intent result = new Intent(Intent.ACTION_SEND);
            result.setType("image/*");
            String filePath = getPhotoPath(imgIndex);
            if (filePath != "") {
                String extension = filePath.substring(filePath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                final File tempFile = new File(getFilesDir(), fileName);
                try {
                    InputStream is = getAssets().open(filePath);
                    byte[] buffer = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    int len;
                    // Stops at the first read returning 0 or -1.
                    while ((len = is.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    is.close();

                    Uri fileUri = FileProviderWrapper.getUriForFile(
                            this.getApplicationContext(),
                            this.getPackageName() + ".provider", tempFile);

                    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    result.putExtra(Intent.EXTRA_STREAM, fileUri);
                    return result;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when sharing is off or the send intent could not be built, so both callers test
     * for null before starting it.
     */
    private Intent createShareChooser(int imgIndex) {
        if (shareSupported) {
            Intent shareIntent = buildShareIntent(imgIndex);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Returns "" when the index is out of range or the array entry is empty, and callers skip
     * their work on that result.
     */
    private String getPhotoPath(int imgIndex) {
        Resources appResources = getResources();
        String[] friendlyNameArray = appResources.getStringArray(R.array.Photogallery_1603210874_7bb0102453_photo_files);
        // An empty array entry counts as no photo.
        if (imgIndex >= 0 && imgIndex < friendlyNameArray.length && !"".equals(friendlyNameArray[imgIndex])) {
            return "Photogallery_1603210874_7bb0102453/gallery_8/" + friendlyNameArray[imgIndex];
        }
        return "";
    }

    private void setWallpaperFromAsset(int imgIndex) {
        if (wallpaperSupported) {
            // Before GINGERBREAD, unless WallpaperHelper prefers a chooser, the asset is streamed
            // straight into WallpaperManager. wallpaperPending is raised first so the receiver can
            // confirm the change. Every other case goes through setAsWallpaper.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
                String filePath = getPhotoPath(imgIndex);
                if (filePath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream ims = getResources().getAssets().open(filePath);
                        WallpaperManager.getInstance(this).setStream(ims);
                        ims.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            setAsWallpaper(imgIndex);
        }
    }

    /*
     * Saves the image to the Pictures directory and offers it to a "set as" chooser,
     * setting it directly as wallpaper if no chooser activity is available.
     */
    private void setAsWallpaper(int imgIndex) {
        // Runs only while wallpaperSupported is true, so saveImageToPictures is always asked for
        // the "wallpaper" file name here. The saved copy is then resolved to a MediaStore URI,
        // because the ACTION_ATTACH_DATA chooser receives that content URI rather than the file
        // path.
        if (wallpaperSupported) {
            String filePath = getPhotoPath(imgIndex);
            if (filePath != "") {
                Uri bmpUri = saveImageToPictures(imgIndex, wallpaperSupported);
                Uri attachUri = findMediaUri(this, new File(bmpUri.getPath()));

                if (attachUri != null) {
                    Intent intent =
                            new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(attachUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // FLAG_ACTIVITY_NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no activity can take the chooser, WallpaperHelper's fallback is
                        // tried first. Otherwise the asset is streamed to WallpaperManager
                        // directly, just like the pre-GINGERBREAD path.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            try {
                                if (filePath != "") {
                                    wallpaperPending = true;
                                    InputStream ims = getResources().getAssets().open(filePath);
                                    WallpaperManager.getInstance(this).setStream(ims);
                                    ims.close();
                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException ex) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException ex) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }
}
