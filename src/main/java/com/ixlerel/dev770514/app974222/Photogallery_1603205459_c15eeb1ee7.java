/*
 * Shows the photos bundled in the app's assets as a swipeable pager, one PhotoViewerFragment per
 * photo, with actions to toggle captions, share a photo and set one as the wallpaper. Three
 * parallel string arrays supply file names, titles and captions, and getPhotoPath and the adapter
 * both join each file name onto the same asset folder prefix. The captionState flag is shared by
 * every page and pushed to pages through updateCaptions and the adapter's map of fragments it has
 * created. Setting a wallpaper runs through a storage permission check first, then either a "set
 * as" chooser on a MediaStore copy or a direct WallpaperManager write. wallpaperSetPending links
 * that direct write to the receiver that shows a success toast.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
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

/**
 * A detail activity that is also its own page change listener, so scrolling and selection can keep
 * caption visibility in step with captionState.
 */
public class Photogallery_1603205459_c15eeb1ee7 extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this screen shares one checker; isParentReachable asks it about
     * the "material" parent.
     */
    private static AndromoActivity.ParentReachabilityChecker parentReachabilityChecker = new AndromoActivity.ParentReachabilityChecker();

    /**
     * Built in onCreate; the caption, share and wallpaper paths all use it, so they depend on
     * onCreate having run.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int lastPosition = -1;

    /**
     * Set to 2 before the rationale dialog is shown, so the delayed request from the dialog uses
     * the same code that onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    /**
     * Only onCreate reads this flag; when it is true, the pager opens at the index_position intent
     * extra instead of the first photo.
     */
    private boolean restoreExtraIndex = false; // restore index_position from the intent extras
    /**
     * Evaluated once, when the activity object is constructed; it controls the context menu item,
     * the options menu item and both wallpaper methods.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled(); // wallpaper menu item for this view or globally enabled
    private boolean shareEnabled = true; // share menu item for this view or globally enabled
    private boolean captionsEnabled = true; // captions menu item for this view or globally enabled

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * True only while a direct WallpaperManager write started here is waiting for its broadcast,
     * so wallpaper changes made by other apps show no toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Java runs field initializers in source order, so this reads captionsEnabled after it has
     * been set; onCreate then overwrites it from saved state.
     */
    private boolean captionState = captionsEnabled; // captions should be displayed by default if they are enabled

    /**
     * Fetched once in onCreate and handed to each fragment the adapter creates.
     */
    private ViewerSettings viewerSettings = null;

    @Override
    protected boolean getHandleCustomWindowColor() {
        // don't let AndromoActivity function handle window colors
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1603205459_c15eeb1ee7_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Maps the two unpinned detail styles to their pinned versions and leaves every other style
     * unchanged, e.g. DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Streams the whole asset into destination, overwriting it if present; any read or write error
     * is printed and rethrown, and the finally block closes whichever streams were opened.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            // 8 KB chunks; read returns -1 only at end of stream, so every byte is written.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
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

    private Uri copyToPictures(int position, boolean wallpaper) {
        String assetPath = getPhotoPath(position);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension includes the dot, e.g. ".png" from "cat.png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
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

                File baseDir;
                // From FROYO on, the platform gives the public Pictures folder; older releases
                // build the same folder path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Characters Ansatsu Kyoushitsu");
                } else {
                    baseDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Characters Ansatsu Kyoushitsu");
                }

                // Creates the whole folder chain on first use, so the copy has a directory to
                // write into.
                if (!baseDir.exists()) {
                    baseDir.mkdirs();
                }
                String baseDirPath = baseDir.getAbsolutePath();
                String destFilePath = null;
                Uri destFileUri = null;
                File destFile = null;
                if (baseDirPath != null) {
                    destFilePath = uniqueFilePath(baseDirPath, fileName, extension);
                }
                if (destFilePath != null) {
                    destFileUri = Uri.parse(destFilePath);
                    if (destFileUri != null) {
                        destFile = new File(destFileUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        // openFd needs an asset stored without compression; for other assets it
                        // throws an IOException, which the catch below handles.
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(assetFileDescriptor, destFile);
                        Uri fileUri = destFileUri;
                        // The scan broadcast makes the media store and gallery apps notice the new
                        // file.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        destFile.delete();
                    }
                }
                return destFileUri;
            }
        }
        return null;
    }

    /**
     * Returns a content Uri for an image file: reuses the MediaStore row whose DATA column equals
     * the file's absolute path, else inserts a row holding only that path when the file exists,
     * else returns null. The cursor is closed on every path.
     */
    private static Uri findOrInsertMediaUri(@NonNull Context context, @NonNull File file) {
        String filePath = file.getAbsolutePath();
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(baseUri, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        Uri retUri = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            retUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            retUri = resolver.insert(baseUri, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return retUri;
    }

    private static String uniqueFilePath(String baseDirPath, String fileName, String extension) {
        String destFilePath = "file://" + baseDirPath + File.separator + fileName + extension;
        File destFile = new File(baseDirPath, fileName + extension);
        int i = 0;
        while (destFile.exists()) {
            i++;
            destFile = new File(baseDirPath, fileName + i + extension);
            destFilePath = "file://" + baseDirPath + File.separator + fileName + i + extension;
        }
        return destFilePath;
    }

    /**
     * Writing to Pictures needs WRITE_EXTERNAL_STORAGE. With the permission held, the wallpaper is
     * set at once; otherwise a request goes out, straight away or after the rationale dialog, and
     * onRequestPermissionsResult sets the wallpaper for the current page on grant.
     */
    private void checkPermissionThenSetWallpaper() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Only OK sends the request; Cancel closes the dialog and
                                    // nothing else happens.
                                    ActivityCompat.requestPermissions(Photogallery_1603205459_c15eeb1ee7.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // We already have permission go ahead!
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * While dragging, the current page and the next one are both visible, so both get the current
     * caption state without animation; updateCaptions ignores position + 1 past the last page.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateCaptions(position, captionState, false);
        updateCaptions(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's active photo view reference whenever a new page is selected.
        viewPager.activePhotoView = null;
        updateCaptions(position, captionState, false);

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Ignores positions outside the adapter's range. For a FragmentStatePagerAdapter,
     * instantiateItem returns the fragment already held for that position or creates one, and the
     * override below records it in registeredFragments.
     */
    private void updateCaptions(int position, boolean captions, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment f = ((PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position));
            if (f != null) {
                f.setCaptionsVisible(captions, animate);
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Both buttons use the same listener, so the listener must check which button was pressed.
     */
    private void showPermissionRationale(@NonNull String message,
                                         @NonNull DialogInterface.OnClickListener dialogClickListener) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, dialogClickListener);
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The adapter must be attached before setCurrentItem, and the receiver is registered here so
     * onDestroy can unregister it. Saved state restores the caption flag, defaulting to visible; a
     * fresh start uses captionsEnabled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1603205459_c15eeb1ee7_activity_title);

        // restore instancestate for View-mode
        captionState = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

        viewerSettings = ViewerSettings.getInstance(this);

        // receiver that shows toast when wallpaper is set
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for ACTION_WALLPAPER_CHANGED, which the platform sends after a wallpaper change.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp gap between pages to pixels, e.g. 32 px on a screen with density 2.0.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // The saved index is used only when it is present and not -1.
        if (restoreExtraIndex) {
            Bundle extras = getIntent().getExtras();
            int lastIndexPosition = -1;
            if (extras != null) {
                lastIndexPosition = extras.getInt("index_position", -1);
            }
            if (lastIndexPosition != -1) {
                viewPager.setCurrentItem(lastIndexPosition, false);
            }
        }

        // Loads the content banner into the layout's ad container; onDelayedAdLoad repeats this
        // for the same container.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);

    }

    /**
     * The caption flag is restored before super restores the view hierarchy, so pages rebuilt
     * during that restore see the saved value.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves under the same "CaptionState" key that onCreate and onRestoreInstanceState read.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Items are told apart by group id, not item id, since every item uses id 0: group 1 is
     * wallpaper and group 3 is share, and each is added only when its feature is enabled.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);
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
        // The action always applies to the page currently shown.
        int currentItem = viewPager.getCurrentItem();
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    //wallpaper
                    if (wallpaperEnabled) {
                        checkPermissionThenSetWallpaper();
                    }
                    return true;
                // Group 2 is consumed without doing anything.
                case 2:
                    return true;
                case 3:
                    //share
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        // Items outside groups 1 to 3 go to the base class.
        return super.onContextItemSelected(item);
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using; returns null when
     * sharing is off or the intent could not be built, and callers then start nothing.
     */
    private Intent createShareChooser(int photoPosition) {
        if (shareEnabled) {
            Intent chooserIntent = null;
            Intent shareIntent = createShareIntent(photoPosition);
            if (shareIntent != null) {
                chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
            return chooserIntent;
        }
        return null;
    }

    /**
     * Copies the asset into app-private storage under a new name made of the current time in
     * milliseconds plus the asset's extension, so each share writes a separate file. The file is
     * exposed through FileProviderWrapper with the authority "<package>.provider", and the read
     * grant lets the receiving app open it.
     */
    private Intent createShareIntent(int photoPosition) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String shareFilePath = getPhotoPath(photoPosition);
            if (shareFilePath != "") {
                String extension = shareFilePath.substring(shareFilePath.lastIndexOf("."));

                String shareFileName = String.valueOf(System.currentTimeMillis()) + extension;
                AssetManager am = getAssets();

                File shareFile = new File(getFilesDir(), shareFileName);

                InputStream inputStream;
                try {
                    inputStream = am.open(shareFilePath);
                    final byte buffer[] = new byte[1024];
                    int size = 0;

                    FileOutputStream outputStream = new FileOutputStream(shareFile);
                    // Copies 1 KB at a time; the loop ends when read returns -1 at end of stream.
                    while ((size = inputStream.read(buffer, 0, 1024)) > 0) {
                        outputStream.write(buffer, 0, size);
                    }

                    outputStream.close();

                    inputStream.close();

                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    return shareIntent;
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Builds the asset path for a position by prefixing the gallery folder to the file name, e.g.
     * "Photogallery_1603205459_c15eeb1ee7/gallery_4/" + entry; an index out of range or an empty
     * entry gives "", which callers treat as no photo.
     */
    private String getPhotoPath(int photoPosition) {

        String[] fileNames = getResources().getStringArray(R.array.Photogallery_1603205459_c15eeb1ee7_photo_files);
        String prefix = "Photogallery_1603205459_c15eeb1ee7" + "/gallery_4/";

        if (photoPosition < fileNames.length && photoPosition >= 0 && !"".equals(fileNames[photoPosition])) {
            return prefix + fileNames[photoPosition];
        } else {
            return "";
        }
    }

    /**
     * On GINGERBREAD or later, or when WallpaperHelper.prefersChooser() is true, this goes through
     * setAsImage; otherwise the asset stream is written straight to the system wallpaper.
     */
    private void setWallpaper(int photoPosition) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {

                setAsImage(photoPosition);

            } else {
                String wallpaperPath = getPhotoPath(photoPosition);
                if (wallpaperPath != "") {
                    InputStream inputStream;
                    try {
                        // Set before the write so the WALLPAPER_CHANGED broadcast that follows
                        // finds it true and shows the success toast.
                        wallpaperSetPending = true;
                        AssetManager am = getResources().getAssets();
                        inputStream = am.open(wallpaperPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(inputStream);
                        inputStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Cleared on failure so a later unrelated wallpaper change does not show a
                        // success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo to Pictures, gets a MediaStore Uri for the copy, and starts an
     * ACTION_ATTACH_DATA chooser so the user picks the app that sets it. If no activity can handle
     * the chooser, WallpaperHelper's fallback opens when one exists; otherwise the asset is
     * written directly with WallpaperManager, as in setWallpaper.
     */
    private void setAsImage(int photoPosition) {
        if (wallpaperEnabled) {
            String wallpaperPath = getPhotoPath(photoPosition);
            if (wallpaperPath != "") {
                // wallpaperEnabled is true on this path, so the copy is always named with the
                // wallpaper base name.
                Uri fileUri = copyToPictures(photoPosition, wallpaperEnabled);
                Uri mediaUri = findOrInsertMediaUri(this, new File(fileUri.getPath()));
                Intent intent = null;
                if (mediaUri != null) {
                    intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The read and write grants let the app that is chosen read and write the
                    // media entry.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            try {
                                if (wallpaperPath != "") {
                                    InputStream inputStream;
                                    try {
                                        // Same direct write as setWallpaper, with the same pending
                                        // flag handling for the success toast.
                                        wallpaperSetPending = true;
                                        AssetManager am = getResources().getAssets();
                                        inputStream = am.open(wallpaperPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(inputStream);
                                        inputStream.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ee) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the caption and wallpaper items from the inflated menu when they are disabled, and
     * adds share as an always-visible action with an icon; share is added in code, not from the
     * menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reloads the content banner into the same container that onCreate uses.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Captions toggles the shared flag, animates the change on the current page and applies it
     * without animation to every other fragment still recorded by the adapter; wallpaper and share
     * act on the current page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.captions: {
                captionState = !captionState;
                // Update captions on current page
                int currentItem = viewPager.getCurrentItem();
                updateCaptions(currentItem, captionState, true);
                // Update captions on any running fragments in pagerAdapter's cache
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment registered = null;
                    WeakReference<Fragment> reference = pagerAdapter.registeredFragments.get(i);
                    if (reference != null) {
                        registered = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) registered;
                    if (i != currentItem && fragment != null) {
                        fragment.setCaptionsVisible(captionState, false);
                    }
                }
                return true;
            }
            case R.id.set_as_wallpaper: {
                checkPermissionThenSetWallpaper();
                return true;
            }
            case R.id.share: {
                Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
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
     * Code 2 comes from checkPermissionThenSetWallpaper; an empty result array, meaning the
     * request was cancelled, or a denial leaves the wallpaper unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(viewPager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(
                        requestCode,
                        permissions,
                        grantResults);
        }
    }

    /**
     * An inner class so it can read and clear the activity's pending flag; clearing it means one
     * toast per wallpaper request.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per entry of the file name array and keeps weak references to
     * the fragments it creates, keyed by position, so caption changes can reach pages that are off
     * screen but still alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references leave the fragment manager in charge of each fragment's lifetime, so
         * this map never keeps a dropped page in memory.
         */
        Map<Integer, WeakReference<Fragment>> registeredFragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The title and caption arrays are indexed by the same position as the file names, so they
         * must have at least as many entries as the file array, whose length getCount uses. Each
         * new fragment starts with the current captionState.
         */
        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] fileNames = res.getStringArray(R.array.Photogallery_1603205459_c15eeb1ee7_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Photogallery_1603205459_c15eeb1ee7_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Photogallery_1603205459_c15eeb1ee7_photo_captions);
                if (fileNames != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance("Photogallery_1603205459_c15eeb1ee7" + "/gallery_4/" + fileNames[position],
                            photoTitles[position], photoCaptions[position], captionState, viewerSettings);
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            // Re-reads the file name array on each call; the page count always equals its length.
            return getResources().getStringArray(R.array.Photogallery_1603205459_c15eeb1ee7_photo_files).length;
        }

        /**
         * Clears any previous reference for the position before storing the new one, so the map
         * holds one entry per position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = registeredFragments.get(position);
                if (reference != null) {
                    reference.clear();
                }
                registeredFragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }

        /**
         * Clears the reference but keeps its key, so later lookups for the position get a
         * reference whose get returns null.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = registeredFragments.get(position);
            if (reference != null) {
                reference.clear();
            }
        }
    }

}
