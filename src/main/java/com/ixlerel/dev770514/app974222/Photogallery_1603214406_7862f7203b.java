/*
 * Shows a swipeable gallery of images bundled as app assets, listed by three parallel string-array
 * resources for file names, titles and captions. A ViewPager backed by a FragmentStatePagerAdapter
 * builds one viewer fragment per page, and weak references to those fragments let a caption toggle
 * in the options menu reach every live page; caption visibility survives recreation under the
 * "CaptionState" key. Sharing copies the current asset into internal storage and sends a provider
 * content URI through a chooser. Setting a wallpaper first checks storage permission, then either
 * exports the asset to public Pictures storage and offers an attach-data chooser, or streams it
 * straight into WallpaperManager, with a broadcast receiver confirming a direct set by toast.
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1603214406_7862f7203b extends com.ixlerel.dev770514.app974222.AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared by every instance of this screen; isParentReachable asks it whether the parent screen
     * can be reached.
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();
    int currentPosition = -1;
    /**
     * Only when true does onCreate jump to the page named by the intent's "index_position" extra;
     * while false, the pager opens on its default page.
     */
    private boolean restoreIndex = false;
    /**
     * Fixed when the activity is constructed; it gates the wallpaper menu items, the permission
     * request and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for wallpaper-changed
     * broadcasts only while the activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Raised just before a direct WallpaperManager write and lowered on failure or once the
     * receiver has shown its toast, so wallpaper changes made elsewhere raise no toast here.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled; onCreate then takes it from saved state when there is any, and
     * the captions menu item flips it.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Obtained in onCreate and handed to each fragment that getItem builds.
     */
    private ViewerSettings captionController = null;
    /**
     * Set to 2 by requestWallpaperPermission and used as the request code from the rationale
     * dialog; onRequestPermissionsResult reacts to code 2.
     */
    private int storagePermissionRequestCode;

    private Uri exportPhoto(final int position, boolean isWallpaper) {
        String photofilepath = getPhotoPath(position);
        if (photofilepath != "") {
            Uri uri = Uri.parse(photofilepath);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot and starts at the last one: "cat.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    // Non-wallpaper exports keep the whole last path segment as the base name.
                    if (fileName != null && !"".equals(fileName)) {

                    } else {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                String destination;
                File targetDir;
                // API 8 added getExternalStoragePublicDirectory; older devices get the same
                // Pictures path built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Characters Ansatsu Kyoushitsu");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Characters Ansatsu Kyoushitsu");
                }
                // Creates the folder and any missing parents on the first export.
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                destination = targetDir.getAbsolutePath();
                if (destination != null) {
                    destination = uniqueFileUrl(destination, fileName, extension);
                }

                Uri targetUri = null;
                File targetFile = null;

                if (destination != null) {
                    targetUri = Uri.parse(destination);
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                }
                if (targetFile != null) {
                    try {
                        // The media scan broadcast sent after the copy makes the new file visible
                        // to MediaStore, which getMediaUri then queries by path.
                        copyStream(getResources().getAssets().openFd(photofilepath), targetFile);
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        targetFile.delete();
                    }
                }
                return targetUri;
            }
        }
        return null;
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
     * a content URI made from its id, so id 42 yields the external images URI with "/42" appended.
     * With no row but an existing file, it inserts a row for that path and returns the new URI;
     * otherwise it returns null.
     */
    private static Uri getMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on the found path here and on the not-found path below before
            // anything is returned.
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }

    /**
     * Probes for a free name by putting a rising counter between base name and extension: with
     * wallpaper.jpg and wallpaper1.jpg present, "wallpaper" and ".jpg" give wallpaper2.jpg. It
     * only tests existence; the caller creates the file later.
     */
    private static String uniqueFileUrl(String path, String baseName, String extension) {
        String targetUrl;
        File targetFile;
        /* If file/dir exists and have same name, add version number */
        int version = 0;
        String fileName;
        fileName = baseName + extension;
        targetFile = new File(path, fileName);
        while (targetFile.exists()) {
            version++;
            fileName = baseName + version + extension;
            targetFile = new File(path, fileName);
        }
        targetUrl = "file://" + path + File.separator + fileName;
        return targetUrl;
    }

    /**
     * If write-storage permission is already held, sets the wallpaper for the current page at
     * once; otherwise requests it, first showing a rationale dialog when the platform says one is
     * due. After a grant, onRequestPermissionsResult resumes with setWallpaper for the page
     * current at that time.
     */
    private void requestWallpaperPermission() {
        storagePermissionRequestCode = 2;
        int permissionState = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        int grantPermissionResult = PackageManager.PERMISSION_GRANTED;
        if (permissionState != grantPermissionResult) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK and Cancel share this listener, so only the positive button goes on
                        // to request; Cancel leaves the permission unrequested.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1603214406_7862f7203b.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, storagePermissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Builds a viewer fragment for each page and records the current instance at each position
     * through a weak reference, so the activity can reach live fragments without keeping destroyed
     * ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position; entries are cleared but not removed, so a lookup can return a
         * reference whose get yields null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count is the length of the file array; getItem indexes titles and captions
            // with the same position, so those arrays need at least as many entries.
            return getResources().getStringArray(R.array.Photogallery_1603214406_7862f7203b_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position) {
            Resources r = getResources();
            if (r != null) {
                final String[] files = r.getStringArray(R.array.Photogallery_1603214406_7862f7203b_photo_files);
                final String[] titles = r.getStringArray(R.array.Photogallery_1603214406_7862f7203b_photo_titles);
                final String[] captions = r.getStringArray(R.array.Photogallery_1603214406_7862f7203b_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // The asset path is built the same way as in getPhotoPath. Caption state is
                    // read at creation, so later toggles reach an existing fragment only through
                    // setCaptionsVisible.
                    return PhotoViewerFragment.newInstance("Photogallery_1603214406_7862f7203b" + "/" + "gallery_13" + "/" + files[position], titles[position], captions[position], captionsVisible, captionController);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // The superclass returns the fragment already held for this position or calls getItem
            // to make one; the cast expects every page to be a PhotoViewerFragment.
            Object ret = super.instantiateItem(container, position);
            if (ret != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) ret;
                WeakReference<Fragment> wrf = fragmentRefs.get(position);
                if (wrf != null) {
                    // Any older reference at this position is cleared before being replaced by one
                    // to the fragment just returned.
                    wrf.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
            }
            return ret;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the reference after removal makes the caption loop in onOptionsItemSelected
            // skip this position.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> wrf = fragmentRefs.get(position);
            if (wrf != null) {
                wrf.clear();
            }
        }
    }

    /**
     * Applies caption visibility to the page at index and ignores indices outside the adapter,
     * such as the page after the last one during a swipe. It fetches the fragment through
     * instantiateItem, which returns the held one or creates it and records it in fragmentRefs.
     */
    private void refreshFragment(int index, boolean captionVisibility, boolean force) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (f != null) {
                f.setCaptionsVisible(captionVisibility, force);
            }
        }
    }

    /**
     * Copies the asset descriptor's bytes into the target file in 8 KB chunks, printing and
     * rethrowing any I/O error so exportPhoto can delete the partial file.
     */
    private static void copyStream(AssetFileDescriptor assetsFd, File targetFile) throws IOException {
        InputStream bis = null;
        OutputStream bos = null;
        try {
            byte[] buffer = new byte[8192];
            int read;
            bis = new BufferedInputStream(assetsFd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
            // read returns -1 at the end; only the count actually read is written, since the last
            // chunk is usually shorter than the buffer.
            while ((read = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * One listener serves both buttons; the which argument it receives tells them apart.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClick) {
        android.support.v7.app.AlertDialog.Builder titleBuilder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message);
        titleBuilder.setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick).create().show();
    }

    /**
     * Copies the asset into internal storage under a name made of the current time in milliseconds
     * plus the asset's extension, such as 123456.jpg for a .jpg asset, then attaches a content URI
     * from the provider registered at the package name plus ".provider". Returns null when sharing
     * is off, the position has no asset path, or any step throws.
     */
    private Intent createShareIntent(int position) {
        Intent result = null;
        if (shareEnabled) {
            result = new Intent(Intent.ACTION_SEND);
            result.setType("image/*");
            String photofilepath = getPhotoPath(position);
            if (photofilepath != "") {
                final String fileName = System.currentTimeMillis() + photofilepath.substring(photofilepath.lastIndexOf("."));
                File targetFile = new File(getFilesDir(), fileName);
                try {
                    InputStream is = this.getAssets().open(photofilepath);
                    int size;
                    byte[] buffer = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    // The loop stops when read returns 0 or -1, and each write uses only the bytes
                    // just read.
                    while ((size = is.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, size);
                    }
                    fos.close();
                    is.close();
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", targetFile);
                    // The read grant lets the receiving app open the content URI without holding a
                    // storage permission of its own.
                    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    result.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    result = null;
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; yields null when sharing
     * is off or the share intent could not be built.
     */
    private Intent createShareChooser(int position) {
        Intent result = null;
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(position);
            if (shareIntent != null) {
                result = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return result;
    }

    /**
     * Returns the asset-relative path for a position, or an empty string when the position is out
     * of range or its array entry is empty; callers check for the empty result before opening
     * anything.
     */
    private String getPhotoPath(int position) {
        final String[] files = getResources().getStringArray(R.array.Photogallery_1603214406_7862f7203b_photo_files);
        return position >= 0 && position < files.length && !"".equals(files[position]) ? "Photogallery_1603214406_7862f7203b" + "/" + "gallery_13" + "/" + files[position]: "";
    }

    /**
     * On API 9 and later, or when WallpaperHelper prefers a chooser, hands off to
     * launchSetAsChooser; otherwise it streams the asset straight into WallpaperManager.
     */
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                // use SetAs menu
                launchSetAsChooser(position);
            } else {
                String photofilepath = getPhotoPath(position);
                if (photofilepath != "") {
                    try {
                        // Raised before the write so the wallpaper-changed broadcast that follows
                        // makes WallpaperSetReceiver show its success toast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(photofilepath);
                        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(is);
                        is.close();
                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperPending = false;
                        final String message = getString(R.string.failed_to_set_wallpaper);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exports the photo to public storage, turns it into a MediaStore content URI and offers an
     * ACTION_ATTACH_DATA chooser so another app can apply it. If no activity handles the chooser,
     * it opens WallpaperHelper's fallback when one exists, else writes the wallpaper directly as
     * the older-device branch of setWallpaper does.
     */
    private void launchSetAsChooser(int position) {
        if (wallpaperEnabled) {
            String photofilepath = getPhotoPath(position);
            if (photofilepath != "") {
                Uri photoFileUri = exportPhoto(position, wallpaperEnabled);
                // If the scan has not yet added a row for the exported file, getMediaUri inserts
                // one; with neither row nor file, no chooser is shown.
                Uri mediaUri = getMediaUri(this, new File(photoFileUri.getPath()));
                if (mediaUri != null) {
                    Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setWallpaperIntent.setDataAndType(mediaUri, "image/*");
                    setWallpaperIntent.putExtra("mimeType", "image/*");
                    // These grants let the app picked in the chooser open the content URI.
                    setWallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            try {
                                if (photofilepath != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(photofilepath);
                                        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(is);
                                        is.close();
                                        getActivityTitleForAnalytics();

                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        final String message = getString(R.string.failed_to_set_wallpaper);
                                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e2) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPageScrolled(final int i, final float v, final int positionOffsetPixels) {
        // During a swipe both the outgoing page i and the incoming page i + 1 are on screen, so
        // both get the current caption state; refreshFragment ignores i + 1 past the last page.
        refreshFragment(i, captionsVisible,  false);
        refreshFragment(i + 1, captionsVisible,  false);
    }

    @Override
    public final void onPageSelected(final int i) {
        pager.activePhotoView = null;
        refreshFragment(i, captionsVisible,  false);
    }

    @Override
    public final void onPageScrollStateChanged(int i) {}

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1603214406_7862f7203b_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles to their pinned counterparts and passes any other style
     * through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int styleOverrideId = super.getDetailOverridesResId();
        if (styleOverrideId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            styleOverrideId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (styleOverrideId == R.style.DetailOverrides_UnpinnedNoImage) {
            styleOverrideId = R.style.DetailOverrides_PinnedNoImage;
        }
        return styleOverrideId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
     * Dispatches on the group id set in onCreateContextMenu: group 1 requests the wallpaper, group
     * 3 shares, group 2 is consumed with no action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final int position = pager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // wallpaper
                    if (wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // share
                    if (shareEnabled) {
                        Intent chooser = createShareChooser(position);
                        if (chooser != null) {
                            startActivity(chooser);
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

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1603214406_7862f7203b_activity_title);
        // Saved state takes precedence over captionsEnabled, and a bundle lacking the key defaults
        // to visible captions.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        captionController = ViewerSettings.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregister call in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        // captionsVisible and captionController are set above because setAdapter can start
        // building fragments, which read both.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the display's density, so a density of 2.0 gives a 32 px
        // gap between pages.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restoreIndex) {
            // jump to the position passed in the intent
            Bundle bundle = getIntent().getExtras();
            // -1 stands for no extra and leaves the pager where it is.
            int intentPosition = bundle != null ? bundle.getInt("index_position", -1) : -1;
            if (intentPosition != -1) {
                pager.setCurrentItem(intentPosition, false);
            }
        }

        // banner ad
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Group ids carry the meaning that onContextItemSelected switches on; each item keeps id 0 and
     * order 0.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menu title
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // menu customization
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes inflated items for disabled features, then adds a share action that is always shown
     * in the app bar.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem mi = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (mi != null) {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (mi != null) {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mi.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // banner ad
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                requestWallpaperPermission();
                return true;
            case R.id.captions:
                // toggle captions
                captionsVisible = !captionsVisible;
                int currpos = pager.getCurrentItem();
                refreshFragment(currpos, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> wrf = pagerAdapter.fragmentRefs.get(i);
                    if (wrf != null) {
                        fragment = wrf.get();
                    }
                    PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                    if (i != currpos && f != null) {
                        f.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                int currentPos = pager.getCurrentItem();
                Intent intent = createShareChooser(currentPos);
                // The chooser is null when the share file could not be prepared; then nothing
                // starts.
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Code 2 is the storage request from requestWallpaperPermission; a grant sets the wallpaper
     * for the page current when the result arrives, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores caption visibility under the key that onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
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

    /**
     * Reads caption visibility from the same key onCreate used, before the superclass restores its
     * own state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Reacts to every wallpaper-changed broadcast but toasts only while a direct set from this
     * activity is pending, then clears the flag so each set gets one toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                final String message = getString(R.string.wallpaper_set_successfully);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
