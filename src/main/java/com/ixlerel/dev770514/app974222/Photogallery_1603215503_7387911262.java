/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment per page, with actions
 * to toggle captions, share the current photo and set it as wallpaper. File names, titles and
 * captions come from three parallel string arrays read by pager position, and getPhotoAssetPath
 * and the adapter both build the asset path as the gallery folder plus the file name. Caption
 * visibility lives in captionsVisible, survives recreation under "CaptionState", and is pushed
 * into live page fragments through the adapter's weak-reference map. The wallpaper flow runs from
 * the menu through requestStoragePermission (request code 2) to setWallpaper and openSetAsChooser,
 * which exports the asset to public storage, resolves a MediaStore Uri and launches an attach-data
 * chooser. The receiver registered in onCreate and unregistered in onDestroy toasts only when
 * wallpaperPending was set here.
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

import com.ixlerel.dev770514.app974222.AdConfig.AdPlacement;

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

public class Photogallery_1603215503_7387911262 extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * queries it with the "material" key.
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int pendingIndex = -1;
    private boolean hasStartIndex = false;

    /**
     * Read once per instance; when false the wallpaper options item is removed, the wallpaper
     * context entry is not added and openSetAsChooser returns at once.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsAllowed = true;

    /**
     * Final, so the same receiver object is passed to both registerReceiver in onCreate and
     * unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true just before a wallpaper stream is applied and cleared by the receiver after its
     * toast, so only wallpaper changes started here show the success message.
     */
    private boolean wallpaperPending = false;
    private boolean captionsVisible = this.captionsAllowed;
    /**
     * Handed to every PhotoViewerFragment the adapter creates, so it must be assigned in onCreate
     * before the adapter is attached to the pager.
     */
    private ViewerSettings pageHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1603215503_7387911262_activity_title);

        if (savedInstanceState != null) {
            // A missing key falls back to true, not to captionsAllowed.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsAllowed;
        }

        pageHelper = ViewerSettings.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16dp to pixels for the current display, e.g. a density of 2.0 gives a 32 pixel
        // gap between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // The pager is moved only when hasStartIndex is true and the launching intent carries an
        // "index_position" extra other than -1.
        if (hasStartIndex) {
            Bundle b = getIntent().getExtras();
            int showPosition = b != null ? b.getInt("index_position", -1) : -1;

            if (showPosition != -1) {
                pager.setCurrentItem(showPosition, false);
            }
        }

        // The same banner call is repeated in onDelayedAdLoad, both targeting the contentAdLayout
        // container.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart; any other style is returned
        // unchanged.
        int defaultStyle = super.getDetailOverridesResId();

        if (defaultStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            defaultStyle = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (defaultStyle == R.style.DetailOverrides_UnpinnedNoImage) {
            defaultStyle = R.style.DetailOverrides_PinnedNoImage;
        }

        return defaultStyle;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1603215503_7387911262_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Uses the same "CaptionState" key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before calling super so the value is in place before the base class
            // restores the rest of the state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the receiver stays active for the
        // whole lifetime of the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Items are pruned from the inflated menu according to the instance flags, so the XML
            // menu must declare every item these lines may remove.
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Added in code with the R.id.share id so that onOptionsItemSelected routes it to
            // createShareChooser.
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
            case R.id.captions: {
                // The current page is updated with animation, other live pages without; pages
                // whose fragment was collected or not yet created pick up the new value from
                // captionsVisible when getItem builds them.
                captionsVisible = !captionsVisible;

                int pagerPosition = pager.getCurrentItem();
                refreshFragment(pagerPosition, captionsVisible, true);

                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    WeakReference<Fragment> reference = pagerAdapter.pageFragments.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (reference != null ? reference.get() : null);

                    if (i != pagerPosition && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;
            }

            case R.id.share: {
                // Builds the share chooser for whichever page is showing at the moment of the tap.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            }

            case R.id.set_as_wallpaper: {
                // Wallpaper setting always goes through the storage permission check first,
                // because the photo is exported to public storage.
                requestStoragePermission();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Set to 2 before each request so that the dialog's request and the direct request both arrive
     * at case 2 in onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page that is current when the result arrives.
                    setWallpaper(pager.getCurrentItem());
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Three outcomes: permission already held calls setWallpaper immediately; if a rationale
     * should be shown a dialog is displayed and only its positive button issues the request;
     * otherwise the request is made directly.
     */
    private void requestStoragePermission() {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Photogallery_1603215503_7387911262.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);

                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Dismissing with the negative button issues no request,
                                        // so no permission result callback follows and nothing
                                        // happens.
                                        break;
                                }
                            }
                        });

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Positions outside 0..count-1 are ignored; instantiateItem returns the adapter's existing
     * fragment for the position or creates one, and also refreshes the weak reference kept in
     * pageFragments.
     */
    private void refreshFragment(int position, boolean captionsVisible, boolean animate) {
        if (position < 0 || position >= pagerAdapter.getCount()) {
            return;
        }

        Object f = this.pagerAdapter.instantiateItem(pager, position);
        if (f != null) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) f;
            fragment.setCaptionsVisible(captionsVisible, animate);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updates the page at position and the next one without animation; for the last page,
        // position + 1 equals getCount() and is dropped by the bounds check in refreshFragment.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's active photo view before refreshing captions on the given page.
        pager.activePhotoView = null;
        refreshFragment(position, captionsVisible, false);
    }

    /**
     * Page count is the length of the photo files array; the titles and captions arrays are
     * indexed with the same position, so each must be at least as long.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to a weak reference on its fragment; destroyItem clears the reference
         * but keeps the key, so lookups can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> pageFragments;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            pageFragments = new HashMap<>();
        }

        @Override
        public int getCount() {
            // Re-reads the resource array on every call rather than caching its length.
            return getResources().getStringArray(R.array.Photogallery_1603215503_7387911262_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();

            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Photogallery_1603215503_7387911262_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Photogallery_1603215503_7387911262_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Photogallery_1603215503_7387911262_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The asset path has the same form as the one built by getPhotoAssetPath, and
                    // the fragment takes the caption state current at the moment it is created.
                    return PhotoViewerFragment.newInstance("Photogallery_1603215503_7387911262" + "/" + "gallery_15" + "/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], captionsVisible, pageHelper);
                } else {
                    return null;
                }
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any previous weak reference for this position is cleared before being replaced, so
            // the map holds at most one live reference per position.
            Object fragment = super.instantiateItem(container, position);

            if (fragment != null) {
                PhotoViewerFragment ivFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> refId = pageFragments.get(position);

                if (refId != null) {
                    refId.clear();
                }

                pageFragments.put(position, new WeakReference<Fragment>(ivFragment));
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the reference is cleared; the map entry remains until instantiateItem replaces
            // it.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> refId = pageFragments.get(position);

            if (refId != null) {
                refId.clear();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Context entries are told apart by group id (1 for wallpaper, 3 for share) because
            // every item uses id 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pagerPosition = pager.getCurrentItem();

        // A -1 position is passed to the base class without acting on the selected item.
        if (pagerPosition == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    requestStoragePermission();
                }

                return true;

            case 2:
                // Group 2 is consumed without any action; no entry in that group is added by
                // onCreateContextMenu.
                return true;

            case 3:
                if (shareEnabled) {
                    Intent shareIntent = createShareChooser(pagerPosition);

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    private Uri exportPhotoToStorage(int itemIndex, boolean asWallpaper) {
        String assetPath = getPhotoAssetPath(itemIndex);

        if (assetPath != "") {
            Uri assetPathUri = Uri.parse(assetPath);

            if (assetPathUri != null) {
                File targetPath = null;
                Uri targetPathUri = null;
                String filename = assetPathUri.getLastPathSegment();

                // The extension keeps its leading dot, e.g. "sunset.png" gives ".png".
                String extension = filename.substring(filename.lastIndexOf("."));
                String basename;

                if (asWallpaper) {
                    // For wallpaper the saved name becomes "wallpaper" plus the original
                    // extension, e.g. "sunset.png" gives "wallpaper.png", or "wallpaper1.png" if
                    // that file already exists.
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        basename = "wallpaper";
                    } else {
                        basename = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (filename != null && !"".equals(filename)) {
                        basename = filename;
                    } else {
                        basename = "image";
                        extension = ".jpg";
                    }
                }

                File dir;

                // On FROYO and later the public Pictures directory from the platform is used;
                // older releases build the same location by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Characters Ansatsu Kyoushitsu");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Characters Ansatsu Kyoushitsu");
                }

                if (!dir.exists()) {
                    // The folder is created on demand, including any missing parents.
                    dir.mkdirs();
                }

                String uniqueSaveUrl = dir.getAbsolutePath();

                if (uniqueSaveUrl != null) {
                    uniqueSaveUrl = uniqueFileUrl(uniqueSaveUrl, basename, extension);
                }

                if (uniqueSaveUrl != null) {
                    targetPathUri = Uri.parse(uniqueSaveUrl);
                    if (targetPathUri != null) {
                        targetPath = new File(targetPathUri.getPath());
                    }
                }

                if (targetPath != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), targetPath);
                        // The scan broadcast lets the media store index the new file so that
                        // gallery apps and findOrInsertMediaUri can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetPathUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        targetPath.delete();
                    }
                }

                return targetPathUri;
            }
        }

        return null;
    }

    /**
     * Looks up an image row whose DATA column equals the file's absolute path and returns a
     * content Uri built from its _ID; if there is no match and the file exists, it inserts a new
     * row with just that path; otherwise the result is null.
     */
    private static Uri findOrInsertMediaUri(Context context, File targetPath) {
        String filePath = targetPath.getAbsolutePath();

        Uri media_uri = null;
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            media_uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (targetPath.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                media_uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return media_uri;
    }

    /**
     * Tries base + extension first, then appends 1, 2, … until no file of that name exists, e.g.
     * with "wallpaper.jpg" and "wallpaper1.jpg" present it returns the URL for "wallpaper2.jpg".
     */
    private static String uniqueFileUrl(String folder, String base, String extension) {
        String fileName = base + extension;
        File target = new File(folder, fileName);

        int fileCounter = 0;
        while (target.exists()) {
            ++fileCounter;
            fileName = base + fileCounter + extension;
            target = new File(folder, fileName);
        }

        return "file://" + folder + File.separator + fileName;
    }

    /**
     * Streams the asset into the target file in 8 KB chunks; both streams are closed in the
     * finally block, and any IOException is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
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

    private void showPermissionRationale(String text, DialogInterface.OnClickListener listener) {
        // The same listener object is attached to the builder twice; its onClick distinguishes the
        // buttons by the which value.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(text)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending flag directly.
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

    private void setWallpaper(int itemIndex) {
        // If any of these conditions holds, the work goes to openSetAsChooser; only otherwise is
        // the asset streamed straight into WallpaperManager here.
        if (!wallpaperEnabled || Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
            openSetAsChooser(itemIndex);
            return;
        }

        String assetPath;
        assetPath = getPhotoAssetPath(itemIndex);

        if (assetPath != "") {
            try {
                // Set before setStream so that the change broadcast arriving afterwards finds the
                // flag and shows the success toast; reset on failure so no toast follows.
                wallpaperPending = true;
                InputStream inputStream = getResources().getAssets().open(assetPath);
                WallpaperManager.getInstance(this).setStream(inputStream);
                inputStream.close();
                getActivityTitleForAnalytics();
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies the asset into the app's private files directory under a millisecond-timestamp name
     * with the original extension, e.g. "<millis>.jpg", then shares it through a provider Uri with
     * the "<package>.provider" authority; the read-permission flag gives the receiving app access
     * to it.
     */
    private Intent createShareIntent(int itemIndex) {
        if (!shareEnabled) {
            return null;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        String assetPath = getPhotoAssetPath(itemIndex);

        if (assetPath != "") {
            String extension = assetPath.substring(assetPath.lastIndexOf("."));
            String newFilename = System.currentTimeMillis() + extension;
            File exportPath = new File(getFilesDir(), newFilename);

            try {
                InputStream assetInputStream = getAssets().open(assetPath);
                byte[] buffer = new byte[1024];
                int len;
                FileOutputStream fos = new FileOutputStream(exportPath);
                while ((len = assetInputStream.read(buffer, 0, buffer.length)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                assetInputStream.close();

                Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                        getPackageName() + ".provider", exportPath);

                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                share.putExtra(Intent.EXTRA_STREAM, contentUri);
            } catch (Exception e) {
                // Any failure during the copy or Uri lookup yields null, which createShareChooser
                // passes through as null.
                return null;
            }
        } else {
            return null;
        }

        return share;
    }

    /**
     * Returns null when sharing is disabled or the share intent could not be built; otherwise the
     * intent is wrapped in a chooser titled with share_using.
     */
    private Intent createShareChooser(int itemIndex) {
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = createShareIntent(itemIndex);
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return shareIntent;
    }

    /**
     * Returns "" for an index outside the array or an empty entry; index 0 with entry "a.jpg"
     * yields "Photogallery_1603215503_7387911262/gallery_15/a.jpg".
     */
    private String getPhotoAssetPath(int itemIndex) {
        String[] photoFiles = getResources().getStringArray(
                R.array.Photogallery_1603215503_7387911262_photo_files);

        String assetPath = "";

        if (itemIndex >= 0 && itemIndex < photoFiles.length && !"".equals(photoFiles[itemIndex])) {
            assetPath = "Photogallery_1603215503_7387911262" + "/"
                    + "gallery_15" + "/" + photoFiles[itemIndex];
        }

        return assetPath;
    }

    /**
     * Exports the photo to public storage, resolves a MediaStore content Uri for it and offers an
     * ACTION_ATTACH_DATA chooser; asWallpaper is true here because the method returns early when
     * wallpaperEnabled is false.
     */
    private void openSetAsChooser(int itemIndex) {
        if (!wallpaperEnabled) {
            return;
        }

        String assetPath;
        assetPath = getPhotoAssetPath(itemIndex);

        if (assetPath != "") {
            Uri targetUri = exportPhotoToStorage(itemIndex, wallpaperEnabled);

            File targetFile = new File(targetUri.getPath());
            Uri targetContentUri = findOrInsertMediaUri(this, targetFile);

            if (targetContentUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(targetContentUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Read and write grants let the chosen app open the MediaStore entry; NEW_TASK is
                // added to the chooser intent itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    // no chooser target; fall back below
                }

                // Reached only when no activity accepted the chooser: WallpaperHelper handles it
                // if it can, otherwise the asset is streamed directly into WallpaperManager with
                // the same pending-flag and failure-toast handling as setWallpaper.
                if (WallpaperHelper.hasFallback()) {
                    WallpaperHelper.openFallback(this);
                } else {
                    try {
                        if (assetPath != "") {
                            try {
                                wallpaperPending = true;
                                InputStream inputStream = getResources().getAssets().open(assetPath);
                                WallpaperManager.getInstance(this).setStream(inputStream);
                                inputStream.close();
                                getActivityTitleForAnalytics();
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException e) {
                        // ignored
                    }
                }
            }
        }
    }
}
