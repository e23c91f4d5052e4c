/*
 * Shows bundled asset photos in a swipeable pager, one PhotoViewerFragment per page, built from
 * three string arrays of file names, titles and captions that share the same index. A
 * caption-visibility flag lives in the activity, survives recreation under the saved-state key
 * "CaptionState", and is pushed to pages as they scroll in or when the captions menu item toggles
 * it. Sharing copies the current asset into app-private storage and sends it as a FileProvider
 * URI. Setting a wallpaper first checks for storage-write permission, then copies the asset into a
 * public Pictures subfolder, looks it up or registers it in MediaStore, and offers an attach-data
 * chooser; when no app can handle that chooser, it falls back to WallpaperHelper or to
 * WallpaperManager.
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
 * Registers itself as its own pager's page-change listener, so caption state follows scrolling.
 */
public class Photogallery_1603214793_416c5ac1de extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance; used only by isParentReachable with the "material" key.
     */
    private static ParentReachabilityChecker navigationHelper = new ParentReachabilityChecker();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra; nothing in
     * this class sets it to true.
     */
    private boolean restoreIndexFromExtras = false;
    /**
     * Computed once per instance; gates the wallpaper menu entries, the context-menu entry and
     * every wallpaper path below.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before this activity writes a wallpaper through WallpaperManager, and set
     * back to false on IOException or when the receiver handles the change broadcast. This lets
     * the receiver tell its own request apart from wallpaper changes made elsewhere.
     */
    private boolean wallpaperPending = false;
    /**
     * Only an initial value; onCreate overwrites it from saved state or from captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;
    /**
     * Assigned in onCreate before the adapter exists, so every fragment built in getItem receives
     * it.
     */
    private ViewerSettings appSettings = null;
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Photogallery_1603214793_416c5ac1de_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1603214793_416c5ac1de_activity_title);
        // After recreation, the saved flag wins and defaults to true if the key is missing; on
        // first launch it starts from captionsEnabled.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        appSettings = ViewerSettings.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. Both calls must stay paired, because
        // Android throws IllegalArgumentException when unregistering a receiver that was never
        // registered.
        registerReceiver(wallpaperChangeReceiver, intentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
        // px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        // Attached after the adapter, so onPageScrolled and onPageSelected can resolve fragments
        // through refreshFragment.
        pager.setOnPageChangeListener(this);
        if (restoreIndexFromExtras) {
            Bundle navigationParams = getIntent().getExtras();
            // A missing extras bundle and a missing key both give -1, which leaves the pager on
            // its first page.
            int savedIndex = navigationParams != null ? navigationParams.getInt("index_position", -1) : -1;
            if (savedIndex != -1) {
                pager.setCurrentItem(savedIndex, false);
            }
        }
        // onDelayedAdLoad repeats this same call into the same container.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps the two unpinned detail styles for their pinned equivalents; any other style id is
        // returned unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions and wallpaper items come from the menu resource and are removed here
            // when their feature is off.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share item is added in code rather than from the resource; it shows as a toolbar
        // icon when there is room.
        if (shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE,
                    R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Every context item has id 0, so the group id alone encodes the action (1 for wallpaper,
        // 3 for share); onContextItemSelected switches on it.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Reads the page shown right now; this local hides the field of the same name.
        int selectedIndex = pager.getCurrentItem();
        if (selectedIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    return true;
                // No item in group 2 is added by onCreateContextMenu; the case only consumes the
                // selection.
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        // Null when the asset copy fails; in that case nothing is started.
                        Intent shareIntent = createShareChooser(selectedIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key, with the same default, as onCreate.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The key must match the one read in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.set_as_wallpaper:
                requestWallpaperPermission();
                return true;
            case R.id.share:
                // createShareChooser returns null when the asset copy fails or sharing is
                // disabled; then nothing starts, as in the context-menu path.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int index = pager.getCurrentItem();
                // Only the visible page gets forceUpdate set to true; the cached neighbours below
                // are updated with false.
                refreshFragment(index, captionsVisible, true);
                // Only already created pages are updated; the rest pick up the state when created
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    // A position may have no entry yet, or a reference that destroyItem cleared or
                    // the garbage collector emptied; both cases leave cached null.
                    WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);
                    if (reference != null) {
                        cached = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != index && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updates both the page being left and the page coming in. Near the end, position + 1
        // falls outside the range and refreshFragment drops it; with 5 photos, scrolling at
        // position 4 asks for 5, which is ignored.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's activePhotoView reference each time a new page settles, before the
        // caption state is applied.
        pager.activePhotoView = null;
        refreshFragment(position, captionsVisible, false);
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to a weak reference to the fragment last instantiated there.
         * Holding references weakly means the map does not keep destroyed pages alive; the
         * captions toggle reads it to reach live off-screen pages.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache;

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragmentCache = new HashMap<>();
        }

        @Override
        public final int getCount() {
            // The page count comes only from the file-name array, so the title and caption arrays
            // must be at least as long or getItem will index past their end.
            return getResources().getStringArray(R.array.Photogallery_1603214793_416c5ac1de_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            final Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(
                        R.array.Photogallery_1603214793_416c5ac1de_photo_files);
                String[] photoTitles = resources.getStringArray(
                        R.array.Photogallery_1603214793_416c5ac1de_photo_titles);
                String[] photoCaptions = resources.getStringArray(
                        R.array.Photogallery_1603214793_416c5ac1de_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The asset path prefix must match the one in getPhotoPath, which share and
                    // wallpaper use to open the same file.
                    return PhotoViewerFragment.newInstance("Photogallery_1603214793_416c5ac1de/gallery_14/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position],
                            captionsVisible, appSettings);
                }
                return null;
            } else {
                return null;
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter returns the fragment already held for a position when one
            // exists and creates one only otherwise, which lets refreshFragment call this
            // repeatedly to reach the live page.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = fragmentCache.get(position);
                if (reference != null) {
                    // Clears the previous reference for this position before replacing it, so no
                    // stale holder points at an old fragment.
                    reference.clear();
                }
                fragmentCache.put(position, new WeakReference<>(fragment));
            }
            return item;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays in place but is cleared, so later lookups get null instead of
            // the destroyed fragment.
            WeakReference<Fragment> reference = fragmentCache.get(position);
            if (reference != null) {
                reference.clear();
            }
        }
    }

    /**
     * Ignores out-of-range indices; otherwise it fetches, or creates, the fragment at that index
     * through the adapter and applies the caption state to it. The pager must already have its
     * adapter set.
     */
    private void refreshFragment(int index, boolean visible, boolean forceUpdate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, forceUpdate);
            }
        }
    }

    private String getPhotoPath(final int index) {
        final String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1603214793_416c5ac1de_photo_files);
        // Returns "" for an out-of-range index or a blank file name, and callers check for "". For
        // example, index 1 with files {"a.jpg","b.jpg"} gives the gallery prefix plus "b.jpg".
        return index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index]) ? "Photogallery_1603214793_416c5ac1de/gallery_14/" + photoFiles[index] : "";
    }

    /**
     * Exports the asset to public Pictures, turns the file into a MediaStore content URI, and
     * offers it to any app that accepts ACTION_ATTACH_DATA.
     */
    private void setAsWallpaperViaIntent(int position) {
        if (wallpaperEnabled) {
            String assetPath = getPhotoPath(position);
            if (assetPath != "") {
                Uri uri = exportPhotoToPictures(position, wallpaperEnabled);
                Uri mediaUri = findOrInsertMediaUri(this, new File(uri.getPath()));
                if (mediaUri != null) {
                    Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setWallpaperIntent.setDataAndType(mediaUri, "image/*");
                    setWallpaperIntent.putExtra("mimeType", "image/*");
                    // The receiving app gets read and write grants on the content URI; the chooser
                    // starts in a new task.
                    setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(setWallpaperIntent,
                            getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException exception) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            // No app handles "set as": set the wallpaper directly
                            try {
                                // Set before setStream so the resulting wallpaper-changed
                                // broadcast is recognized as this activity's own request.
                                wallpaperPending = true;
                                InputStream wallpaperStream = getResources().getAssets().open(assetPath);
                                WallpaperManager.getInstance(this).setStream(wallpaperStream);
                                wallpaperStream.close();
                                getActivityTitleForAnalytics();
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps buildShareIntent in a titled chooser; returns null when sharing is off or the copy
     * fails.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent originalIntent = buildShareIntent(position);
            if (originalIntent != null) {
                return Intent.createChooser(originalIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private Intent buildShareIntent(int position) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String assetPath = getPhotoPath(position);
            if (assetPath != "") {
                // The extension starts at the last dot; for "cat.png" this is ".png", giving a
                // file name such as "<current millis>.png" in getFilesDir.
                String extension = assetPath.substring(assetPath.lastIndexOf("."));
                String fileName = Long.toString(System.currentTimeMillis()) + extension;
                // Each share writes a new, time-named file in app-private storage instead of
                // reusing an earlier one.
                File exportFile = new File(getFilesDir(), fileName);
                try {
                    final AssetManager assets = getAssets();
                    InputStream assetStream = assets.open(assetPath);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    OutputStream outputStream = new FileOutputStream(exportFile);
                    // Copies in 1 KB chunks until read returns 0 or -1.
                    while ((bytesRead = assetStream.read(buffer, 0, 1024)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.close();
                    assetStream.close();
                    // The FileProvider authority is the package name plus ".provider"; the read
                    // grant lets the target app open the URI.
                    Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", exportFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    return shareIntent;
                } catch (Exception exception) {
                    return null;
                }
            }
        }
        return null;
    }

    private void requestWallpaperPermission() {
        // The rationale dialog's callback reads this field; onRequestPermissionsResult handles the
        // same value 2.
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The same listener serves both dialog buttons; only the positive button goes on
                // to request the permission.
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Photogallery_1603214793_416c5ac1de.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                };
                String permissionRationale = getString(R.string.file_save_permission_request);
                showPermissionRationale(permissionRationale, okListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            // With the permission already granted, the wallpaper is applied right away, without a
            // dialog or a request.
            applyWallpaper(pager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String permissionRationale,
                                         DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(permissionRationale)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .create()
                .show();
    }

    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty grantResults array, as when the request is interrupted, leads to
                // nothing being done.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            // On API level 9 and above, or when WallpaperHelper prefers a chooser, the intent path
            // is used; otherwise the asset is streamed straight into WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                setAsWallpaperViaIntent(position);
            } else {
                String assetPath = getPhotoPath(position);
                if (assetPath != "") {
                    try {
                        // Set before writing so the change broadcast can confirm it; reset on
                        // IOException, which also shows the failure toast.
                        wallpaperPending = true;
                        final AssetManager assets = getResources().getAssets();
                        InputStream wallpaperStream = assets.open(assetPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(wallpaperStream);
                        wallpaperStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Same banner load as in onCreate, repeated when the base class signals a delayed ad load.
        AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onResume() {
        super.onResume();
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    private Uri exportPhotoToPictures(int index, boolean isWallpaper) {
        String filePath = getPhotoPath(index);
        File destinationFile = null;
        Uri mediaUri = null;
        if (filePath != "") {
            Uri fileUri = Uri.parse(filePath);
            if (fileUri != null) {
                String sourceFileName = fileUri.getLastPathSegment();
                // The extension is taken from the last dot of the asset's file name.
                String sourceFileExt = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                String fileName;
                String newFileExt;
                if (isWallpaper) {
                    if (sourceFileName != null && !"".equals(sourceFileName)) {
                        newFileExt = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        newFileExt = ".jpg";
                    }
                } else if (sourceFileName != null && !"".equals(sourceFileName)) {
                    fileName = sourceFileName;
                    newFileExt = sourceFileExt;
                } else {
                    fileName = "image";
                    newFileExt = ".jpg";
                }
                File destDir;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Characters Ansatsu Kyoushitsu");
                } else {
                    destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Characters Ansatsu Kyoushitsu");
                }
                if (!destDir.exists()) {
                    // Creates the folder and any missing parents on first use.
                    destDir.mkdirs();
                }
                String destinationFolderName = destDir.getAbsolutePath();
                if (destinationFolderName != null) {
                    String destFileName = uniqueFileName(destinationFolderName,
                            fileName, newFileExt);
                    if (destFileName != null) {
                        fileUri = Uri.parse(destFileName);
                        if (fileUri != null) {
                            mediaUri = fileUri;
                            destinationFile = new File(fileUri.getPath());
                        }
                    }
                }
                if (destinationFile != null) {
                    try {
                        final AssetManager assets = getResources().getAssets();
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws an IOException, which the catch below handles.
                        AssetFileDescriptor fd = assets.openFd(filePath);
                        copyAssetToFile(fd, destinationFile);
                        // Asks the media scanner to index the new file so that galleries and
                        // MediaStore can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partly written file is removed, but mediaUri is still returned to the
                        // caller.
                        destinationFile.delete();
                    }
                }
            }
        }
        return mediaUri;
    }

    /**
     * Streams the asset into the file through 8 KB buffers and closes both streams in finally. Any
     * IOException, from the copy or from closing, is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor,
                                        final File destinationFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int read;
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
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

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content URI; an id of 42 gives EXTERNAL_CONTENT_URI/42. With no match, a new row
     * is inserted if the file exists, and the insert's URI is returned. Otherwise the result is
     * null.
     */
    private static Uri findOrInsertMediaUri(final Context context, final File destinationFile) {
        final String canonicalPath = destinationFile.getAbsolutePath();
        final String[] projection = new String[]{MediaStore.Images.Media._ID};
        final String selection = MediaStore.Images.Media.DATA + "=? ";
        final String[] selectionArgs = new String[]{canonicalPath};

        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);
        // The cursor is closed on both branches before anything is returned.
        if (cursor != null && cursor.moveToFirst()) {
            final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            return uri;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (destinationFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, canonicalPath);
                return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }

    // Appends a counter to the name until no file with that name exists
    private static String uniqueFileName(String destinationFolderName,
                                         String fileName, String fileExt) {
        String destFileName = fileName + fileExt;
        File file = new File(destinationFolderName, destFileName);
        int counter = 0;
        // With "wallpaper" and ".jpg", the names checked are wallpaper.jpg, wallpaper1.jpg,
        // wallpaper2.jpg and so on, and the first free one is used.
        while (file.exists()) {
            counter++;
            destFileName = fileName + counter + fileExt;
            file = new File(destinationFolderName, destFileName);
        }
        return "file://" + destinationFolderName + File.separator + destFileName;
    }

    /**
     * An inner class, so it reads and clears the activity's wallpaperPending flag. It shows the
     * success toast only after this activity's own request, and clears the flag so later changes
     * do not repeat the toast.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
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
