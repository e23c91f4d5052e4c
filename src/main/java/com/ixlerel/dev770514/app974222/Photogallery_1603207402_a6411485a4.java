/*
 * Full-screen photo viewer that pages through images bundled as app assets. A string-array
 * resource lists them, and a ViewPager shows them through a fragment-state adapter. Page-change
 * callbacks and the captions menu item apply one shared flag, captionState, to the visible
 * fragment and to cached viewer fragments, and that flag is kept across activity recreation
 * through the saved-instance bundle. Setting a wallpaper first passes a storage-permission check.
 * It then either streams the asset straight to WallpaperManager or copies it into public Pictures
 * storage, registers it with the media store and offers an attach-data chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success message after a direct set.
 * Sharing copies the asset into internal files and sends a content URI through a send chooser.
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
import android.provider.MediaStore.Images.Media;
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

public class Photogallery_1603207402_a6411485a4 extends AndromoActivity implements ViewPager.OnPageChangeListener {

    int selectedPosition = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    /**
     * Set to 2 by checkStoragePermission before a request is made; onRequestPermissionsResult
     * treats code 2 as the wallpaper permission result.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent
     * instead of the first page.
     */
    private boolean useIntentIndex = false;
    /**
     * Evaluated once per activity instance; it gates the wallpaper context-menu entry, the
     * options-menu item and both wallpaper paths in setWallpaper and setAsWallpaperViaIntent.
     */
    private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * When false, the captions toggle is removed from the options menu; it also gives captionState
     * its value on a first launch.
     */
    private boolean captionsEnabled = true;
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast, or until that set fails. This keeps the success message tied to changes this
     * activity made itself.
     */
    private boolean wallpaperPending = false;
    /**
     * Caption visibility shared by all pages; getItem hands it to new fragments and updateFragment
     * pushes it to existing ones.
     */
    private boolean captionState = captionsEnabled;
    /**
     * Must be assigned before the adapter creates any fragment, because getItem passes it to every
     * PhotoViewerFragment.
     */
    private ViewerSettings viewerHelper = null;

    private Uri exportPhoto(int pos, boolean forWallpaper) {

        Uri srcImageUri = null;
        Uri copiedImageUri = null;
        File destTargetFile = null;

        String assetToCopy = getPhotoPath(pos);
        if (assetToCopy != "") {
            srcImageUri = Uri.parse(assetToCopy);
        }

        if (srcImageUri != null) {

            String fileTitle = srcImageUri.getLastPathSegment();
            // The extension keeps its leading dot, so a segment "a.b.png" yields ".png".
            String fileExt = fileTitle.substring(fileTitle.lastIndexOf("."));

            // For a wallpaper the copy is named "wallpaper" plus the asset's own extension, so
            // "cat.png" becomes "wallpaper.png", or "wallpaper1.png" when that name is taken.
            if (forWallpaper) {
                if (fileTitle != null && !"".equals(fileTitle)) {
                    fileExt = fileTitle.substring(fileTitle.lastIndexOf("."));
                    fileTitle = "wallpaper";
                } else {
                    fileTitle = "wallpaper";
                    fileExt = ".jpg";
                }
            } else {
                if (fileTitle != null && !"".equals(fileTitle)) {
                } else {
                    fileTitle = "image";
                    fileExt = ".jpg";
                }
            }

            File mediaStorageDir = null;
            // Build.VERSION_CODES.FROYO is API 8, the level that added
            // getExternalStoragePublicDirectory; older devices get the same Pictures path built by
            // hand from the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Characters Ansatsu Kyoushitsu");
            } else {
                File rootDirPath = Environment.getExternalStorageDirectory();
                mediaStorageDir = new File(rootDirPath.getPath() + File.separator + "Pictures"
                        + File.separator + "Characters Ansatsu Kyoushitsu");
            }

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                // mkdirs also creates any missing parent folders.
                mediaStorageDir.mkdirs();
            }

            String fileName = uniqueFileName(mediaStorageDir.getAbsolutePath(), fileTitle, fileExt);
            if (fileName != null) {
                destTargetFile = null;
                copiedImageUri = Uri.parse(fileName);
                if (copiedImageUri != null) {
                    destTargetFile = new File(copiedImageUri.getPath());
                }
            }

            if (destTargetFile != null) {
                try {
                    // openFd throws for assets stored compressed in the package. Any IOException
                    // during the copy lands in the catch below, which removes the destination
                    // file.
                    copyAssetToFile(getResources().getAssets().openFd(assetToCopy), destTargetFile);
                    // After the scan broadcast, the copy can show up in galleries. The scan runs
                    // asynchronously, so getMediaStoreUri may not find the file yet and inserts a
                    // row itself.
                    Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copiedImageUri);
                    sendBroadcast(mediaScannerIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    destTargetFile.delete();
                }
            }
        }

        return copiedImageUri;
    }

    /**
     * Looks the file up in the external images table by its absolute path in the DATA column. A
     * match gives EXTERNAL_CONTENT_URI plus the row id, for example id 42 gives
     * ".../images/media/42". With no match but an existing file, a new row holding that path is
     * inserted and its URI returned; otherwise the result is null.
     */
    private static Uri getMediaStoreUri(Context context, File file) {

        Uri photoUri = null;
        String filePath = file.getAbsolutePath();

        ContentResolver cr = context.getContentResolver();

        Cursor c = cr.query(Media.EXTERNAL_CONTENT_URI,
                new String[] {
                    Media._ID
                },
                Media.DATA + "=? ",
                new String[] {
                    filePath
                },
                null);

        if (c != null && c.moveToFirst()) {
            int photoId = c.getInt(c.getColumnIndex(Media._ID));
            photoUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(photoId));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(Media.DATA, filePath);
            photoUri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        }

        // The cursor is closed on both the found and inserted paths, after any insert has run.
        if (c != null) {
            c.close();
        }
        return photoUri;
    }

    private static String
            uniqueFileName(String destDir, String imageName, String imageExt) {

        String inputFileName = imageName + imageExt;
        File f = new File(destDir, inputFileName);

        int count = 0;
        while (f.exists()) {
            count++;
            inputFileName = imageName + count + imageExt;
            f = new File(destDir, inputFileName);
        }

        return "file://" + destDir + File.separator + inputFileName;
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is already granted, the wallpaper is set for the current page at
     * once. Otherwise a request is made, after a rationale dialog when the system asks for one.
     * The outcome arrives in onRequestPermissionsResult under code 2, which calls setWallpaper
     * again on a grant.
     */
    private void checkStoragePermission() {

        this.permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Permission has already been granted
            setWallpaper(viewPager.getCurrentItem());
        } else {
            // Should we show an explanation for this request?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener onPermissionClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The same listener is attached to both buttons, so only the positive
                        // button requests the permission.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            // permissionRequestCode holds 2 here, the same value the direct
                            // request below passes literally, so both paths end up in the same
                            // result case.
                            ActivityCompat.requestPermissions(Photogallery_1603207402_a6411485a4.this, new String[] {
                                    "android.permission.WRITE_EXTERNAL_STORAGE"
                            }, permissionRequestCode);
                        }
                    }
                };

                // Explain why the permission is needed before requesting it.
                showPermissionRationale(getString(R.string.file_save_permission_request), onPermissionClickListener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 2);
            }
        }
    }

    /**
     * Out-of-range positions are skipped; onPageScrolled relies on this when position + 1 runs
     * past the last page. For a position the adapter already holds, instantiateItem returns the
     * existing fragment, and the override below refreshes its weak cache entry.
     */
    private void updateFragment(int position, boolean showCaption, boolean animateTransition) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(showCaption, animateTransition);
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1603207402_a6411485a4_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Copies the asset in 8 KiB chunks through buffered streams. Closing the output stream in
     * finally flushes the last buffered bytes to the file. Exceptions are logged and rethrown so
     * exportPhoto can delete the destination file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDesc, File destFile) throws IOException {
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            byte[] buffer = new byte[8 * 1024];
            inStream = new BufferedInputStream(assetFileDesc.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(destFile));
            // read returns -1 at the end of the stream; each chunk is written with its actual
            // length, so a short final read such as 300 bytes writes exactly 300.
            for (int len; (len = inStream.read(buffer)) != -1;) {
                outStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, and that listener acts only on BUTTON_POSITIVE, so
        // Cancel just dismisses the dialog.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each of the two unpinned detail styles for its pinned counterpart and leaves any
        // other style id unchanged.
        int overridesResId = super.getDetailOverridesResId();
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a drag is in progress, both the outgoing page and the incoming page at position +
        // 1 get the current caption state without animation, so a page revealed mid-swipe already
        // matches.
        updateFragment(position, captionState, false);
        updateFragment(position + 1, captionState, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Drops the pager's activePhotoView reference when a new page becomes current.
        viewPager.activePhotoView = null;
        updateFragment(position, captionState, false);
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
    public boolean onContextItemSelected(MenuItem item) {

        // Dispatch uses the group id, matching the groups added in onCreateContextMenu: 1 for
        // wallpaper and 3 for share. Group 2 is consumed with no action. Any other group goes to
        // the superclass.
        int pos = viewPager.getCurrentItem();

        if (pos != -1) {

            switch (item.getGroupId()) {

                case 1:
                    if (wallpaperSupported) {
                        checkStoragePermission();
                    }
                    break;

                case 2:
                    break;

                case 3:
                    // The event counts as handled even when no share chooser could be built.
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(pos);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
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
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Photogallery_1603207402_a6411485a4_activity_title);

        // On first activity launch use settings value, otherwise restore last caption state
        captionState = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

        // Initialize image viewer settings
        viewerHelper = ViewerSettings.getInstance(this);

        // Paired with the unregisterReceiver call in onDestroy, so each instance holds exactly one
        // registration while it lives.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager) findViewById(R.id.pager);

        // Converts 16dp to pixels for the device's density, for example 32 pixels at density 2.0,
        // giving the gap between neighbouring pages.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            // -1 stands for a missing extra or a missing extras bundle, and in both cases the
            // pager stays on its first page.
            int requestedPosition = extras != null ? extras.getInt("index_position", -1) : -1;
            if (requestedPosition != -1) {
                viewPager.setCurrentItem(requestedPosition, false);
            }
        }

        // onDelayedAdLoad repeats the same banner load into contentAdLayout.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSupported) {
            // Every entry uses item id 0, so the group id (1 wallpaper, 3 share) is what
            // onContextItemSelected uses to tell them apart.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // The inflated menu is trimmed to match the feature flags; the share item is then
            // added in code with the R.id.share id that onOptionsItemSelected handles.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSupported) {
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

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection.
        switch (item.getItemId()) {

            case R.id.set_as_wallpaper:
                // The wallpaper flow always starts with the permission check, which calls
                // setWallpaper once permission is granted.
                checkStoragePermission();
                return true;

            case R.id.captions:
                // The current page animates the change. Other cached fragments update without
                // animation, and pages created later pick up captionState through getItem.
                captionState = !captionState;
                int currentPage = viewPager.getCurrentItem();
                updateFragment(currentPage, captionState, true);
                // Update all cached paged fragments
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    // Entries hold weak references, so a fragment that has been collected or
                    // destroyed reads as null and is skipped.
                    WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);
                    if (reference != null) {
                        cached = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if ((i != currentPage) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionState, false);
                    }
                }

                return true;

            case R.id.share:
                Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setWallpaper(viewPager.getCurrentItem());

                }

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore UI state from savedInstanceState.
        // This bundle has also been passed to onCreate.
        if (savedInstanceState != null) {
            // This runs after onStart and re-reads the same key that onCreate already used, again
            // defaulting to visible.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Stored under the key read back by onCreate and onRestoreInstanceState.
            savedInstanceState.putBoolean("CaptionState", captionState);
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
        setContentView(R.layout.photo_main);
    }

    /**
     * Copies the asset for pos into the app's internal files directory under a millisecond
     * timestamp name plus the asset's extension, such as "<millis>.png". The file is then wrapped
     * in a content URI from the "<package>.provider" authority. Any exception, or an empty photo
     * path, yields null, and callers treat null as nothing to share.
     */
    private Intent createShareIntent(int pos) {
        Intent shareIntent = null;
        if (shareEnabled) {

            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String assetToCopy = getPhotoPath(pos);
            if (assetToCopy != "") {

                String fileExt = assetToCopy.substring(assetToCopy.lastIndexOf("."));
                String fileTitle = String.valueOf(System.currentTimeMillis()) + fileExt;
                File imageFile = new File(getFilesDir(), fileTitle);
                InputStream assetFile;
                byte[] buffer = new byte[1024];
                int size;

                try {
                    assetFile = getAssets().open(assetToCopy);
                    // Copies in 1024-byte reads; the loop ends when read returns -1 at end of
                    // stream.
                    size = assetFile.read(buffer, 0, 1024);
                    FileOutputStream outfile = new FileOutputStream(imageFile);
                    while (size > 0) {
                        outfile.write(buffer, 0, size);
                        size = assetFile.read(buffer, 0, 1024);
                    }

                    outfile.close();
                    assetFile.close();

                    Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", imageFile);
                    // The read grant lets the app chosen in the chooser open the private file
                    // through the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                } catch (Exception e) {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    private Intent createShareChooser(int pos) {
        Intent shareChooserIntent = null;
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(pos);
            if (shareIntent != null) {
                // Null when sharing is off or the send intent could not be built; both callers
                // check for this before starting it.
                shareChooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareChooserIntent;
    }

    /**
     * Builds the asset-relative path as the gallery folder prefix plus the file name at that
     * index. For names {"a.jpg"}, position 0 gives prefix + "a.jpg", while position 1, a negative
     * position or a blank entry gives "".
     */
    private String getPhotoPath(int position) {
        String result = "";

        String folderName = "Photogallery_1603207402_a6411485a4/gallery_5/";
        String photoName;

        Resources rsrc = getResources();
        String[] photoNames = rsrc.getStringArray(R.array.Photogallery_1603207402_a6411485a4_photo_files);
        if (position >= 0 && position < photoNames.length) {
            if (!"".equals(photoNames[position])) {
                photoName = photoNames[position];
                result = folderName + photoName;
            }
        }

        return result;
    }

    /**
     * Exports a copy of the photo, resolves its media-store content URI and offers an
     * ACTION_ATTACH_DATA chooser so the user picks the app that applies it. wallpaperSupported is
     * true in this branch, so exportPhoto uses the "wallpaper" file name.
     */
    private void setAsWallpaperViaIntent(int pos) {

        if (wallpaperSupported) {

            String assetToCopy = getPhotoPath(pos);

            if (assetToCopy != "") {

                Uri copiedImageUri = exportPhoto(pos, wallpaperSupported);
                Uri destImageUri = getMediaStoreUri(this, new File(copiedImageUri.getPath()));

                if (destImageUri != null) {

                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(destImageUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // Grants the receiving app read and write access to the media-store URI.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent setAsIntentChooser = Intent.createChooser(setAsIntent,
                            getString(R.string.set_as_chooser_title));
                    setAsIntentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    // When no app accepts the chooser, the code tries WallpaperHelper's fallback
                    // first, and then sets the asset directly through WallpaperManager.
                    try {
                        // startActivity throws ActivityNotFoundException when nothing can handle
                        // the chooser, and that leads into the fallback below.
                        startActivity(setAsIntentChooser);
                    } catch (ActivityNotFoundException e) {
                        // Not able to invoke set as wallpaper intent
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            // Fallback to default wallpaper setting method.
                            try {
                                try {
                                    // Set before setStream so the ACTION_WALLPAPER_CHANGED
                                    // broadcast that follows shows the success message.
                                    wallpaperPending = true;

                                    InputStream inStream = getResources()
                                            .getAssets()
                                            .open(assetToCopy);
                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                    manager.setStream(inStream);
                                    inStream.close();

                                    getActivityTitleForAnalytics();
                                } catch (IOException ioe) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            } catch (NullPointerException npe) {
                                // Ignored
                            }
                        }
                    }
                }
            }
        }
    }

    private void setWallpaper(int pos) {

        // Both branches repeat the wallpaperSupported check, so calls from the permission flow do
        // nothing when wallpapers are disabled.
        if (wallpaperSupported) {

            // The stream is set directly only on API levels below 9 when no chooser is preferred.
            // All other cases go through the chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
                String assetToCopy = getPhotoPath(pos);
                if (assetToCopy != "") {
                    try {

                        // Same pending-flag contract as the fallback in setAsWallpaperViaIntent: a
                        // failure clears it and shows a failure message instead.
                        wallpaperPending = true;

                        InputStream inStream = getResources()
                                .getAssets()
                                .open(assetToCopy);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        manager.setStream(inStream);
                        inStream.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setAsWallpaperViaIntent(pos);
            }
        }
    }

    /**
     * Reads and clears the outer activity's wallpaperPending flag. Any wallpaper change that
     * arrives while the flag is set shows the success message once.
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
     * Builds one viewer fragment per entry in the photo files array. It also keeps a weak
     * reference per position so the captions toggle can reach live fragments without keeping them
     * in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; each value is replaced on every instantiateItem and cleared on
         * destroyItem.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The base class removes the fragment and keeps its saved state. Clearing the cached
            // reference afterwards makes later lookups return null instead of a detached fragment.
            super.destroyItem(container, position, object);

            // The destroyed fragment may still be cached, so clear the reference to avoid
            // using it later.
            WeakReference<Fragment> reference = fragmentCache.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            // The array is read on every call, so the page count always matches the resource.
            return getResources().getStringArray(R.array.Photogallery_1603207402_a6411485a4_photo_files).length;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
         */
        @Override
        public final Fragment getItem(int position) {

            Fragment fragment = null;
            Resources rsrc = getResources();
            if (rsrc != null) {
                String folderName = "Photogallery_1603207402_a6411485a4/gallery_5/";
                String[] photoNames = rsrc.getStringArray(R.array.Photogallery_1603207402_a6411485a4_photo_files);
                String[] photoTitles = rsrc.getStringArray(R.array.Photogallery_1603207402_a6411485a4_photo_titles);
                String[] photoCaptions = rsrc.getStringArray(R.array.Photogallery_1603207402_a6411485a4_photo_captions);
                if (photoNames != null && photoTitles != null && photoCaptions != null) {
                    // Names, titles and captions are parallel arrays read at the same index, so
                    // titles and captions need at least as many entries as photo files.
                    // captionState is passed so a new page starts with the current visibility.
                    fragment = PhotoViewerFragment.newInstance(folderName + photoNames[position], photoTitles[position], photoCaptions[position], captionState, viewerHelper);
                }
            }

            return fragment;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.support.v4.app.FragmentStatePagerAdapter#instantiateItem(android.view.ViewGroup, int)
         */
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it already holds for this position or creates
            // one through getItem. Either way, the old weak reference is cleared and replaced with
            // one to the returned fragment.
            Object newInstance = super.instantiateItem(container, position);

            if (newInstance != null) {
                // Cache a weak reference to the fragment that is actually instantiated
                PhotoViewerFragment fragment = (PhotoViewerFragment) newInstance;
                WeakReference<Fragment> reference = fragmentCache.get(position);
                if (reference != null) {
                    reference.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return newInstance;
        }
    }
}
