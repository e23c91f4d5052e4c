/*
 * Shows a swipeable gallery of photos that are bundled as assets and listed in a string-array
 * resource, with one PhotoViewerFragment per page built by the inner PhotoPagerAdapter. The
 * options and context menus let the user toggle captions, share the current photo, or set it as
 * the wallpaper. Sharing copies the asset into internal storage and exposes it through a provider
 * URI. Setting the wallpaper first passes a storage-permission check, then either copies the asset
 * into a public Pictures subfolder and offers an attach-data chooser, or streams the asset
 * straight to WallpaperManager. The wallpaperPending flag is shared with WallpaperChangeReceiver
 * and decides whether a success toast follows a wallpaper change. Caption visibility lives in
 * captionsVisible, survives recreation under the "CaptionState" key, and is pushed to the current
 * page and to every cached fragment.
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

public class Photogallery_1603218456_581b3f65e4  extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * One static helper shared by all instances of this activity; only isParentReachable uses it.
     */
    private static AndromoActivity.ParentReachabilityChecker activityHelper = new AndromoActivity.ParentReachabilityChecker();

    /**
     * Both pagerAdapter and pager are assigned in onCreate, so menu handlers, permission callbacks
     * and page callbacks must not run before then.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int currentPosition = -1;
    /**
     * When true, onCreate jumps the pager to the "index_position" intent extra; this field is
     * private and is set only here.
     */
    private boolean readIndexExtra = false;
    /**
     * Computed once, when the activity is constructed. It gates the wallpaper menu item, the
     * wallpaper context item and both wallpaper code paths.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsAvailable = true;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy;
     * unregisterReceiver needs that exact object.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set to 2 in checkStoragePermission; onRequestPermissionsResult matches it through its
     * literal case 2.
     */
    private int storagePermissionRequestCode;
    /**
     * Raised just before a direct setStream call. It is cleared when that call fails or when the
     * receiver shows the success toast, so only wallpaper changes started here produce a toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initialisers run in declaration order, so captionsAvailable is already true when this
     * copies it.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Stays null until onCreate fills it; every fragment that getItem creates receives it.
     */
    private ViewerSettings photoSettings = null;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key falls back to true, the same default that onCreate uses.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Copies the designated resource to the Pictures folder.
     *
     * @param index designated photo index
     * @param isWallpaper indicates whether the data will be a wallpaper
     * @return file Uri of the copy, or null if there is no photo at that index
     */
    private Uri copyAssetToPictures(int index, boolean isWallpaper) {
        // getPhotoPath returns "" for an index outside the photo array; the check below relies on
        // that.
        String sourcePath = getPhotoPath(index);
        File dest = null;

        if (sourcePath != "") {
            // get asset file uri and file name
            Uri sourceAssetUri = Uri.parse(sourcePath);
            if (sourceAssetUri != null) {
                // Takes the part after the last slash, e.g. ".../gallery_18/photo1.jpg" gives
                // "photo1.jpg".
                String fileName = sourceAssetUri.getLastPathSegment(); // photo1.jpg
                String baseFileName = fileName;
                // Keeps the dot, e.g. "photo1.jpg" gives ".jpg".
                String fileExt = fileName.substring(fileName.lastIndexOf("."));

                // A wallpaper copy is always named from "wallpaper" plus the original extension,
                // e.g. wallpaper.jpg. Other copies keep the asset's own base name unless the name
                // is empty.
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        baseFileName = "wallpaper";
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        baseFileName = "wallpaper";
                        fileExt = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        baseFileName = "image";
                        fileExt = ".jpg";
                    }
                }

                File uniqueDir;

                // FROYO and later ask the platform for the public Pictures directory; older builds
                // assemble the same "Pictures/<subfolder>" path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    uniqueDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Characters Ansatsu Kyoushitsu");
                } else {
                    uniqueDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Characters Ansatsu Kyoushitsu");
                }

                // mkdirs creates any missing parent directories too, so the unique-name probe
                // below looks in a directory that exists.
                if (!uniqueDir.exists()) {
                    uniqueDir.mkdirs();
                }

                String srcUri = uniqueDir.getAbsolutePath();

                if (srcUri != null) {
                    srcUri = buildUniqueFileUri(srcUri, baseFileName, fileExt);
                }

                Uri destUri = null;

                if (srcUri != null) {
                    destUri = Uri.parse(srcUri);
                    if (destUri != null) {
                        dest = new File(destUri.getPath());

                    }
                }

                // do actual copy file only when dest is present
                if (dest != null) {
                    // extract asset from source uri
                    try {
                        // Opens the asset by its relative asset path. If opening or copying
                        // throws, the trace is printed and no scan broadcast is sent, but destUri
                        // is still returned.
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(sourcePath);
                        copyAssetToFile(assetFileDescriptor, dest);

                        // add file to global public access by broadcasting uri
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        dest.delete();
                    }
                }

                return destUri;
            }
        }

        return null;
    }

    /**
     * Turns a file path into a MediaStore content URI. A row whose DATA column equals the path is
     * reused, e.g. _ID 42 gives EXTERNAL_CONTENT_URI + "/42". Otherwise a new row is inserted when
     * the file exists, and null is returned when it doesn't.
     */
    private static Uri getMediaStoreUri(Context context, File dest) {
        String filePath = dest.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (dest.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String buildUniqueFileUri(String path, String baseFileName, String fileExt) {
        int count = 0;
        String fileName = baseFileName + fileExt;
        File file = new File(path, fileName);
        while (file.exists()) {
            fileName = baseFileName + (++count) + fileExt;
            file = new File(path, fileName);
        }

        return "file://" + path + File.separator + fileName;
    }

    /**
     * Has three outcomes. If the permission is already granted, the wallpaper is set for the
     * current page at once. If a rationale should be shown, a dialog appears and requests the
     * permission from its listener. Otherwise the permission is requested directly. Both request
     * paths resume in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        storagePermissionRequestCode = 2;

        // Here, thisActivity is the current activity
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same listener may receive any button, so only the positive one
                        // starts the request; dismissing the rationale asks for nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            //Prompt the user once explanation has been shown
                            ActivityCompat.requestPermissions(Photogallery_1603218456_581b3f65e4.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                storagePermissionRequestCode);
                        }
                    }
                };

                showPermissionRationale(
                    getString(R.string.file_save_permission_request), okClick);
            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    storagePermissionRequestCode);
            }
        } else {
            // Reads the pager's current item now, not when the menu was opened.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Pushes a caption state into the fragment at index. Indices below 0 or at or past getCount
     * are ignored, so callers may pass position + 1 on the last page. instantiateItem returns the
     * adapter's fragment for that position and refreshes its entry in fragmentRefs.
     */
    private void updateFragmentAt(int index, boolean captionState, boolean isExplicit) {
        if (index >= 0) {
            if (index < pagerAdapter.getCount()) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
                if (fragment != null) {
                    fragment.setCaptionsVisible(captionState, isExplicit);
                }
            }
        }
    }

    /**
     * Streams the asset into dest through an 8 KB buffer until read returns -1. Both streams are
     * closed in finally, and any IOException is printed and then rethrown so that
     * copyAssetToPictures handles it.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceAsset, File dest) throws IOException {
        InputStream sourceInputStream = null;
        OutputStream destOutputStream = null;

        try {
            byte[] buffer = new byte[8192];
            sourceInputStream = new BufferedInputStream(sourceAsset.createInputStream());
            destOutputStream = new BufferedOutputStream(new FileOutputStream(dest));

            int n = 0;
            while ((n = sourceInputStream.read(buffer)) != -1) {
                destOutputStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (sourceInputStream != null) {
                    sourceInputStream.close();
                }
                if (destOutputStream != null) {
                    destOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * okClick is handed to the dialog so that the permission request starts only from the
     * listener, never from this method itself.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener okClick) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, okClick).setNegativeButton(android.R.string.cancel, okClick).create().show();
    }

    /**
     * Copies the asset into getFilesDir() under a name made of the current millisecond time and
     * the asset's extension, e.g. "<millis>.jpg", so repeated shares never overwrite one another.
     * It returns null when sharing is off, the path is "", or anything throws.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            String resourcePath = getPhotoPath(index);

            if (resourcePath != "") {
                String extension = resourcePath.substring(resourcePath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;

                File f = new File(getFilesDir(), fileName);

                try {
                    InputStream is = getAssets().open(resourcePath);

                    int count = 0;
                    byte[] buffer = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(f);

                    // Copies in 1 KB chunks and stops as soon as read returns 0 or -1.
                    while ((count = is.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, count);
                    }

                    fos.close();
                    is.close();

                    // The provider authority is built as the package name plus ".provider". The
                    // read-grant flag lets the receiving app open the content URI.
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", f);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, uri);

                    return share;
                } catch (Exception ex) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using. It returns null when sharing is
     * off or createShareIntent failed.
     */
    private Intent createShareChooser(int index) {
        if (!shareEnabled) {
            return null;
        } else {
            Intent intent = createShareIntent(index);
            if (intent != null) {
                Intent chooser = Intent.createChooser(intent, getString(R.string.share_using));
                return chooser;
            }
        }

        return null;
    }

    /**
     * Maps a page index to its asset path, e.g. index 0 with entry "photo1.jpg" gives
     * "Photogallery_1603218456_581b3f65e4/gallery_18/photo1.jpg". It returns "" when the index is
     * out of range, and callers treat "" as "no photo". The array is read from resources on every
     * call.
     */
    private String getPhotoPath(int index) {
        final Resources resources = getResources();
        final String[] photoPaths = resources.getStringArray(R.array.Photogallery_1603218456_581b3f65e4_photo_files);

        if (index >= 0 && index < photoPaths.length && !"".equals(photoPaths[index])) {
            return "Photogallery_1603218456_581b3f65e4/gallery_18/" + photoPaths[index];
        }

        return "";
    }

    /**
     * On GINGERBREAD and later, or when WallpaperHelper prefers it, the attach-chooser path is
     * used. Otherwise the asset is streamed to WallpaperManager and success is reported later by
     * WallpaperChangeReceiver.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                setAsWallpaperViaAttach(index);
            } else {
                String sourcePath = getPhotoPath(index);
                if (sourcePath != "") {
                    try {
                        // The flag is raised before setStream so that it is already true when the
                        // wallpaper-changed broadcast reaches the receiver.
                        wallpaperPending = true;
                        InputStream ins = getResources().getAssets().open(sourcePath);
                        WallpaperManager.getInstance(this).setStream(ins);
                        ins.close();
                        getActivityTitleForAnalytics();
                        // the success message is shown by the wallpaper change receiver
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo into Pictures, resolves a MediaStore content URI for the copy, and offers
     * it to apps that accept ACTION_ATTACH_DATA. If no app can take the chooser, it falls back to
     * WallpaperHelper's fallback or to streaming the asset directly.
     */
    private void setAsWallpaperViaAttach(int index) {
        if (wallpaperEnabled) {
            String sourcePath = getPhotoPath(index);
            if (sourcePath != "") {
                // wallpaperEnabled is true inside this branch, so the copy is always named from
                // "wallpaper".
                Uri dest = copyAssetToPictures(index, wallpaperEnabled);

                // The chooser receives a MediaStore content URI instead of the file URI that the
                // copy returned.
                Uri toSet = getMediaStoreUri(this, new File(dest.getPath()));

                if (toSet != null) {
                    // set to attach mime type
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    // data and type
                    attachIntent.setDataAndType(toSet, "image/*");
                    attachIntent.putExtra("mimeType", "image/*");
                    // permissions
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chosen app start in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // no chooser target: fall back to setting the wallpaper directly
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            try {
                                if (sourcePath != "") {
                                    try {
                                        // As in setAsWallpaper, the flag has to be set before the
                                        // stream is written so that the receiver shows the success
                                        // toast.
                                        wallpaperPending = true;
                                        InputStream ins = getResources().getAssets().open(sourcePath);
                                        WallpaperManager.getInstance(this).setStream(ins);
                                        ins.close();
                                        getActivityTitleForAnalytics();
                                        // the success message is shown by the wallpaper change receiver
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }

                                }
                            } catch (NullPointerException ex) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Being an inner class, it reads and clears the activity's wallpaperPending. Wallpaper
     * broadcasts that arrive while the flag is false produce no toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change started by this activity, with the flag set, is reported, and only
            // once, because the flag is cleared right after the toast.
            if (wallpaperPending) {
                CharSequence message = context.getText(R.string.wallpaper_set_successfully);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1603218456_581b3f65e4_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, with or without a background
     * image. Any other style id passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int overridesResId = super.getDetailOverridesResId();
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return overridesResId;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The names come from the activity_000_classes string array, not from code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
     * The flag saved here is read back by both onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The caption flag and photoSettings are set before the adapter exists, so the first fragments
     * from getItem receive them. The receiver is registered here and released in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1603218456_581b3f65e4_activity_title);

        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
        photoSettings = ViewerSettings.getInstance(this);

        IntentFilter imageChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, imageChangeFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The page margin is 16 dp converted to pixels, e.g. 32 px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        // This activity receives the pager's page callbacks, handled by the a and b overrides
        // below.
        pager.setOnPageChangeListener(this);

        if (readIndexExtra) {
            Intent incomingIntent = getIntent();
            Bundle extras = incomingIntent.getExtras();

            if (extras != null) {
                // -1 is the default when the extra is missing, so only a supplied index reaches
                // pager.setCurrentItem.
                int index = extras.getInt("index_position", -1);
                if (index != -1) {
                    pager.setCurrentItem(index, false);
                }
            }
        }

        // The content ad is loaded both here and again in onDelayedAdLoad, into the same layout.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate. Leaving it out would keep the receiver
        // registered after the activity is gone.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Case 2 matches storagePermissionRequestCode. An empty grantResults array means the
        // request was interrupted, and it is ignored like a denial.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The caption toggle flips the shared flag and applies it to the current page as explicit. It
     * then applies it as non-explicit to every other fragment whose weak reference is still alive.
     * Fragments created later pick up the flag in getItem.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.captions) {
            captionsVisible = !captionsVisible;
            int currentPos = pager.getCurrentItem();

            updateFragmentAt(currentPos, captionsVisible, true);

            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment cached = null;
                // The map is keyed by position, and the entry for a destroyed page holds a cleared
                // reference, so cached is null and that page is skipped.
                WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                if (ref != null) {
                    cached = ref.get();
                }
                PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                if (i != currentPos && fragment != null) {
                    fragment.setCaptionsVisible(captionsVisible, false);
                }
            }

            return true;
        } else if (id == R.id.share) {
            Intent shareChooser = createShareChooser(pager.getCurrentItem());
            if (shareChooser != null) {
                startActivity(shareChooser);
            }
            return true;
        } else if (id == R.id.set_as_wallpaper) {
            // The wallpaper is not set here; checkStoragePermission sets it at once if already
            // granted, otherwise after the permission result.
            checkStoragePermission();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Items are removed from the inflated menu when their feature is off. The share item is added
     * in code with the R.id.share id that onOptionsItemSelected checks, and it is always shown as
     * an action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The group id encodes the action: 1 for wallpaper and 3 for share, with item id 0 in both.
     * onContextItemSelected dispatches on these group ids.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, v, info);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentPos = pager.getCurrentItem();

        if (currentPos != -1) {
            // Group 2 is consumed without any action and is never added in onCreateContextMenu.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent chooser = createShareChooser(currentPos);
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }

                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Applies the current caption flag to the page at position and to the one after it.
     * updateFragmentAt ignores position + 1 past the last page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateFragmentAt(position, captionsVisible, false);
        updateFragmentAt(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Clears pager.activePhotoView before reapplying the caption flag to the page at position.
     */
    @Override
    public void onPageSelected(int position) {
        pager.activePhotoView = null;
        updateFragmentAt(position, captionsVisible, false);
    }

    /**
     * A FragmentStatePagerAdapter that also records a weak reference to each instantiated fragment
     * by position. This lets the activity reach live fragments for caption updates without keeping
     * them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are page positions. Entries are replaced in instantiateItem and cleared, but not
         * removed, in destroyItem.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        /**
         * Reads the files, titles and captions arrays in parallel at the same index, so the titles
         * and captions arrays need at least as many entries as the files array. The current
         * captionsVisible and photoSettings are baked into each new fragment.
         */
        @Override
        public final Fragment getItem(final int position) {
            Resources resources = getResources();

            if (resources != null) {
                final String[] photoPaths = resources.getStringArray(R.array.Photogallery_1603218456_581b3f65e4_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Photogallery_1603218456_581b3f65e4_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1603218456_581b3f65e4_photo_captions);

                if (photoPaths != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance("Photogallery_1603218456_581b3f65e4/gallery_18/" + photoPaths[position], photoTitles[position], photoCaptions[position], captionsVisible, photoSettings);
                }
            }

            return null;
        }

        /**
         * The page count is always the length of the photo-files array.
         */
        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Photogallery_1603218456_581b3f65e4_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);

            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;

                // Clearing the old reference before replacing it means no stale fragment stays
                // reachable through the map for this position.
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clearing the referent makes the toggle loop in onOptionsItemSelected skip this
            // position until it is instantiated again.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }
}
