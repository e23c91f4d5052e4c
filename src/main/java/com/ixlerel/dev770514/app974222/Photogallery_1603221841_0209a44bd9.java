/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment per page, and lets the
 * user toggle captions, share the current photo or set it as wallpaper. The photo list comes from
 * a string array resource, and getPhotoPath and the pager adapter both prefix each entry with the
 * same asset folder. Wallpaper requests pass the storage-permission check, then setWallpaper
 * either exports the photo and offers a "set as" chooser or writes it straight through
 * WallpaperManager. The wallpaperPending flag links those writes to the wallpaper-changed receiver
 * registered in onCreate and unregistered in onDestroy. Caption visibility lives in
 * captionsVisible, survives recreation under "CaptionState" and is pushed into fragments as pages
 * scroll.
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
 * Acts as its own page-change listener so that scrolling and selection can keep caption visibility
 * in step on every page that is on screen.
 */
public class Photogallery_1603221841_0209a44bd9 extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * One checker is shared by all instances; isParentReachable asks it whether the parent screen
     * can be navigated to.
     */
    private static AndromoActivity.ParentReachabilityChecker navHelper = new AndromoActivity.ParentReachabilityChecker();

    // members
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 by requestWallpaperPermission, which is the value onRequestPermissionsResult
     * matches to resume the wallpaper action.
     */
    private int storagePermissionRequestCode;
    int selectedIndex = -1;

    // options
    private boolean restoreIndexEnabled = false;
    /**
     * Wallpaper actions are turned off on devices that DeviceCapabilities reports as having
     * wallpaper disabled.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    /**
     * Controls both the share menu entries and whether createShareIntent builds anything at all.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    // shows a confirmation once a pending wallpaper change is broadcast
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperReceiver();
    /**
     * True only while a wallpaper write started here is in flight; cleared on failure or when
     * WallpaperReceiver shows its toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled and is overwritten in onCreate and onRestoreInstanceState from
     * saved state.
     */
    private boolean captionsVisible = captionsEnabled;
    private ViewerSettings captionHelper = null;

    /**
     * Extracts a photo from assets and copies it to a file in external/public directory to make
     * it visible in photo apps.
     * @param index index of photo in the photo collection
     * @param wallpaper indicates whether the photo should be copied as wallpaper
     * @return Uri of the file the photo was copied into
     */
    private Uri exportPhoto(int index, boolean wallpaper) {
        // Stays null when the photo has no asset path, so callers get null for an empty or
        // out-of-range index.
        Uri uri = null;
        String path = getPhotoPath(index);
        if (path != "") {
            uri = Uri.parse(path);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper exports drop the original base name but keep its extension, so an
                // asset "cat.png" is saved as wallpaper.png, or wallpaper1.png if that already
                // exists.
                if (wallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                File dir;
                // FROYO and later ask the platform for the public Pictures folder; older builds
                // compose the same location by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Characters Ansatsu Kyoushitsu");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Characters Ansatsu Kyoushitsu");
                }
                // Creates the folder tree on the first export so the unique-name check and the
                // copy have a place to write.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String dirPath = dir.getAbsolutePath();
                String fileUrl = null;
                if (dirPath != null) {
                    fileUrl = uniqueFileUri(dirPath, fileName, extension);
                }
                File destFile = null;
                if (fileUrl != null) {
                    // From here uri refers to the destination file rather than the asset path, and
                    // this is what the method returns.
                    uri = Uri.parse(fileUrl);
                    if (uri != null) {
                        destFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (destFile != null) {
                    try {
                        // The asset is opened as a file descriptor and streamed into the new file;
                        // a failed copy skips the media scan.
                        copyAssetToFile(getResources().getAssets().openFd(path), destFile);
                        // Asks the media scanner to index the new file so gallery apps and
                        // MediaStore queries can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written file; uri still holds the destination URI and
                        // is returned as it stands.
                        destFile.delete();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
     * its content URI; with no row but an existing file it inserts one with that path and returns
     * the insert result, and otherwise returns null.
     */
    private static Uri findMediaUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        Uri uri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                uri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                uri = null;
            }
        }
        // The cursor is closed after both branches, whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * Appends a counter before the extension until no file has the name: with wallpaper.jpg and
     * wallpaper1.jpg present, "wallpaper" and ".jpg" give wallpaper2.jpg.
     */
    private static String uniqueFileUri(String directory, String fileName, String extension) {
        int cnt = 0;
        String uniqueName = fileName + extension;
        File file = new File(directory, uniqueName);
        while (file.exists()) {
            cnt++;
            uniqueName = fileName + cnt + extension;
            file = new File(directory, uniqueName);
        }
        return "file://" + directory + File.separator + uniqueName;
    }

    /**
     * With the permission already granted the current page's photo goes straight to setWallpaper;
     * otherwise the request is made and onRequestPermissionsResult continues on grant.
     */
    private void requestWallpaperPermission() {
        storagePermissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when the system says one is due; only its positive
            // button goes on to request the permission, and cancel just closes it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String reason = getString(R.string.file_save_permission_request);
                showPermissionRationale(reason, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1603221841_0209a44bd9.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Forces a fragment to refresh its caption.
     *
     * @param index fragment index
     * @param captionVisible indicates if a caption should be visible
     * @param transition use transitions
     */
    private void refreshFragment(int index, boolean captionVisible, boolean transition) {
        // The bounds check lets callers pass position + 1 on the last page without effect.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // instantiateItem hands back the existing fragment for this index or creates one, and
            // in both cases records it in fragmentRefs.
            PhotoViewerFragment viewer = (PhotoViewerFragment) pagerAdapter.
                    instantiateItem(pager, index);
            if (viewer != null) {
                viewer.setCaptionsVisible(captionVisible, transition);
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1; an IOException is logged and rethrown to the
     * caller, and the finally block closes whichever streams were opened.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException exc) {
            exc.printStackTrace();
            throw exc;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException exc2) {
                exc2.printStackTrace();
                throw exc2;
            }
        }
    }

    /**
     * One listener serves both buttons, so it must check which button was pressed.
     */
    private void showPermissionRationale(String reason, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.
                setMessage(reason).
                setPositiveButton(android.R.string.ok, listener).
                setNegativeButton(android.R.string.cancel, listener).
                create().show();
    }

    /**
     * Copies the asset into the app's private files folder under a timestamp name that keeps the
     * extension, exposes it through FileProviderWrapper with authority package name plus
     * ".provider", and grants read access; any exception yields null.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");

            String path = getPhotoPath(index);
            if (path != "") {
                // Holds only the extension including its dot, so with a timestamp of 12345 an
                // asset "a.jpg" becomes 12345.jpg.
                String fileName = path.substring(path.lastIndexOf("."));
                fileName = System.currentTimeMillis() + fileName;

                File file = new File(getFilesDir(), fileName);
                try {
                    InputStream stream = getAssets().open(path);

                    final int BUFFER_SIZE = 1024;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    FileOutputStream out = new FileOutputStream(file);

                    while (true) {
                        int count = stream.read(buffer, 0, BUFFER_SIZE);
                        // A read returning zero or -1 ends the copy.
                        if (count > 0) {
                            out.write(buffer, 0, count);
                        } else {
                            break;
                        }
                    }
                    out.close();

                    stream.close();

                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", file);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.putExtra(Intent.EXTRA_STREAM, contentUri);

                    return i;
                } catch (Exception exception) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when sharing is off or the share intent could not be built, so callers must
     * check before starting it.
     */
    private Intent createShareChooser(int index) {
        Intent intent = null;
        if (shareEnabled) {
            intent = createShareIntent(index);
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return intent;
    }

    /**
     * Returns "" for an index outside the array or an empty entry; callers compare against "" to
     * skip work.
     */
    private String getPhotoPath(int index) {
        String path = "";
        String[] files =
                getResources().
                        getStringArray(R.array.Photogallery_1603221841_0209a44bd9_photo_files);
        if (index >= 0 && index < files.length) {
            if (!"".equals(files[index])) {
                path = "Photogallery_1603221841_0209a44bd9/gallery_19/" + files[index];
            }
        }
        return path;
    }

    /**
     * GINGERBREAD and later, or a helper that prefers a chooser, route through setAsImage; the
     * remaining case writes the asset directly as wallpaper.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperHelper.prefersChooser()) {
                setAsImage(index);
            } else {
                String path = getPhotoPath(index);
                if (path != "") {
                    InputStream ims;
                    try {
                        // Raised before the write so the wallpaper-changed broadcast it causes
                        // makes WallpaperReceiver show the success toast.
                        wallpaperPending = true;
                        ims = getResources().getAssets().open(path);
                        WallpaperManager.getInstance(this).setStream(ims);
                        ims.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Reset so a later wallpaper change from elsewhere does not show a success
                        // toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo as a wallpaper-named file, resolves its MediaStore content URI, and offers
     * apps that accept ACTION_ATTACH_DATA; nothing is launched when no content URI is found.
     */
    private void setAsImage(int index) {
        if (wallpaperEnabled) {
            String path = getPhotoPath(index);
            if (path != "") {
                // wallpaperEnabled is already true in this branch, so the export is always made
                // under the wallpaper name.
                Uri uri = exportPhoto(index, wallpaperEnabled);
                Uri contentUri = findMediaUri(this, new File(uri.getPath()));
                if (contentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException exc) {
                        // Runs when no app accepts ACTION_ATTACH_DATA. The helper's fallback is
                        // preferred, and a direct WallpaperManager write is the last resort.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            try {
                                if (path != "") {
                                    InputStream ims;
                                    try {
                                        wallpaperPending = true;
                                        ims = getResources().getAssets().open(path);
                                        WallpaperManager.getInstance(this).setStream(ims);
                                        ims.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException exc2) {
                                // ignore
                            }
                        }
                    }
                }
            }
        }
    }

    //region Lifecycle and callbacks

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 comes from requestWallpaperPermission; a denial or empty result does nothing, and
        // other codes go to the superclass.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Dispatches by the group ids used in onCreateContextMenu: 1 for wallpaper and 3 for share,
     * while group 2 is consumed with no action.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = pager.getCurrentItem();
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    return true;
                }
                case 2: {
                    return true;
                }
                case 3: {
                    if (shareEnabled) {
                        Intent intent = createShareChooser(currentItem);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1603221841_0209a44bd9_activity_title);

        // Saved state wins over the default; a saved bundle lacking the key gives true.
        captionsVisible = savedInstanceState != null ?
                savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        captionHelper = ViewerSettings.getInstance(this);

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // 16 dp between pages converted to pixels, e.g. 32 px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // When enabled, opens at the "index_position" extra without animation; -1 or no extras
        // leave the first page.
        if (restoreIndexEnabled) {
            Bundle bundle = getIntent().getExtras();
            int index = -1;
            if (bundle != null) {
                index = bundle.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }
        // Banner ad in the content layout
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids here must match the cases in onContextItemSelected.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Menu items whose feature is turned off are removed from the inflated menu.
        if (menu != null) {
            if (!captionsEnabled) menu.removeItem(R.id.captions);
            if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            // The share item is added in code with id R.id.share, which onOptionsItemSelected
            // handles.
            MenuItem share_item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (share_item != null) {
                share_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                share_item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Banner ad in the content layout
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share: {
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            }
            case R.id.captions: {
                // The current page switches with a transition; other live pages switch instantly.
                captionsVisible = !captionsVisible;

                int currentItem = pager.getCurrentItem();
                refreshFragment(currentItem, captionsVisible, true);

                // Only fragments still reachable through weak references are updated; pages
                // created later get captionsVisible from getItem.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment v = (PhotoViewerFragment) pagerAdapter.
                            getRegisteredFragment(i);
                    if (i != currentItem) {
                        if (v != null) {
                            v.setCaptionsVisible(captionsVisible, false);
                        }
                    }
                }
                return true;
            }
            case R.id.set_as_wallpaper: {
                requestWallpaperPermission();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // page scroll state changed
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // page scrolled
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe the page at position and the one after it are both visible, so both are
        // refreshed.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    // page selected
    @Override
    public void onPageSelected(int position) {
        // Clears the pager's active photo view reference before refreshing the newly selected
        // page.
        pager.activePhotoView = null;
        refreshFragment(position, captionsVisible, false);
    }

    public void onPause() {
        super.onPause();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Missing key defaults to visible, matching onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) return;
        // Stored under the same key onCreate and onRestoreInstanceState read.
        outState.putBoolean("CaptionState", captionsVisible);
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    //endregion

    final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only changes started here show the toast; clearing the flag keeps later changes from
            // other sources silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Keeps weak references to created fragments by position so the activity can reach live pages
     * without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference makes getRegisteredFragment return null for a destroyed page.
            WeakReference<Fragment> f = fragmentRefs.get(position);
            if (f != null) {
                f.clear();
            }
        }

        /**
         * The page count is re-read from the resource array on every call.
         */
        public int getCount() {
            return getResources().
                    getStringArray(R.array.Photogallery_1603221841_0209a44bd9_photo_files).length;
        }

        /**
         * Builds the page from three parallel arrays at the same position, so titles and captions
         * need at least as many entries as files.
         */
        public Fragment getItem(int position) {
            PhotoViewerFragment v = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Photogallery_1603221841_0209a44bd9_photo_files);
                String[] titles = resources.getStringArray(R.array.Photogallery_1603221841_0209a44bd9_photo_titles);
                String[] captions = resources.getStringArray(R.array.Photogallery_1603221841_0209a44bd9_photo_captions);

                if (files != null && titles != null && captions != null) {
                    v = PhotoViewerFragment.newInstance("Photogallery_1603221841_0209a44bd9/gallery_19/" + files[position],
                            titles[position], captions[position], captionsVisible, captionHelper);
                }
            }
            return v;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) object;
                WeakReference<Fragment> wf = fragmentRefs.get(position);
                if (wf != null) {
                    wf.clear();
                }
                // Replaces any earlier reference for this position with the fragment now in use.
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
            return object;
        }

        public Fragment getRegisteredFragment(int index) {
            Fragment result = null;
            WeakReference<Fragment> wf = fragmentRefs.get(index);
            if (wf != null) {
                result = wf.get();
            }
            return result;
        }
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1603221841_0209a44bd9_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        // Checks reachability for the "material" key through the shared checker.
        return navHelper.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned counterparts; any other style id is
        // returned unchanged.
        int id = super.getDetailOverridesResId();

        if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            id = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
            id = R.style.DetailOverrides_PinnedNoImage;
        }

        return id;
    }
}
