/*
 * Shows the photos bundled as app assets in a swipeable pager, with one PhotoViewerFragment for
 * each entry of a string-array resource, and offers menu actions to toggle captions, share the
 * current photo or set it as wallpaper. Caption visibility is a single activity-wide flag that is
 * saved across recreation and pushed into fragments through refreshFragment and the adapter's
 * weak-reference cache. Sharing copies the asset into internal storage and sends it through a
 * FileProvider URI. Setting a wallpaper first checks the storage-write permission, then either
 * exports the asset and hands its MediaStore URI to an ATTACH_DATA chooser, or streams it straight
 * into WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy confirms
 * success when a wallpaper change arrives while a set is pending.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
 * Detail screen that pages through the photo assets and also listens for page changes, so it can
 * keep each fragment's caption state in step with the activity flag.
 */
public class Photogallery_1603208363_b3c56833b9 extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance of this activity; isParentReachable asks it about this activity
     * with the "material" key.
     */
    private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int currentIndex  = -1;

    /**
     * Set to 2 in ensureStoragePermission before the rationale dialog can appear, because the
     * dialog's listener reads this field. onRequestPermissionsResult only acts on code 2.
     */
    private int permissionRequestCode;

    /**
     * Starts false, so onCreate reads the "index_position" extra only if this is set to true.
     */
    private boolean hasIndexExtra = false;

    /**
     * Decided once per instance. When false, both menus leave out the wallpaper entries, and
     * setWallpaper and setAsWallpaper do nothing.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;

    /**
     * When false, the captions menu item is removed. It is also the starting caption state when
     * there is no saved state.
     */
    private boolean captionsAllowed = true;

    /**
     * Handles ACTION_WALLPAPER_CHANGED broadcasts. It shows the success toast only when this
     * activity started the change.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        private WallpaperChangedReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            // Clearing the flag after the toast means a later wallpaper change made elsewhere
            // produces no message.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * The single receiver instance, so the same object is passed to registerReceiver and
     * unregisterReceiver.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    /**
     * Bundle key under which the caption flag is saved and restored.
     */
    private static final String CAPTION_TITLE = "CaptionState";
    /**
     * Set to true just before a stream is handed to WallpaperManager. It is cleared by the
     * receiver on success, or by the IOException handlers.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Field initialisers run in order of declaration, so captionsAllowed is already true when this
     * copies it.
     */
    private boolean captionsVisible = captionsAllowed;
    /**
     * Created in onCreate and passed to every fragment that getItem builds.
     */
    private ViewerSettings captionHelper = null;

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;
            // Toggles the flag and applies it to the current page with animation. Other pages are
            // updated without animation, and only while their fragment is still weakly held; pages
            // built later get the flag from getItem.
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentIdx = viewPager.getCurrentItem();
                // update the active fragment
                refreshFragment(currentIdx, captionsVisible, true);
                // update the other fragments
                for (int index = 0; index < pagerAdapter.getCount(); ++index) {
                    if (index != currentIdx) {
                        Fragment cached = null;
                        // Entries are recorded by instantiateItem. A reference cleared by
                        // destroyItem or by garbage collection yields null and is skipped.
                        WeakReference<Fragment> reference = pagerAdapter.fragmentRefs.get(index);
                        if (reference != null) {
                            cached = reference.get();
                        }
                        PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                        if (fragment != null) {
                            fragment.setCaptionsVisible(captionsVisible, false);
                        }
                    }
                }
                return true;

            case R.id.share:
                // The chooser is null when the asset copy or the FileProvider lookup fails, and
                // then nothing is started.
                Intent chooser = createShareChooser(viewPager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onPause() {
        super.onPause();
    }

    protected void onRestoreInstanceState(Bundle state) {
        if (state != null) {
            // If the key is missing, captions default to shown.
            captionsVisible = state.getBoolean(CAPTION_TITLE, true);
        }
        super.onRestoreInstanceState(state);
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Persists the toggle so that onCreate and onRestoreInstanceState can restore it after
            // rotation or process death.
            outState.putBoolean(CAPTION_TITLE, captionsVisible);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Photogallery_1603208363_b3c56833b9_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Forces the pinned variant of the detail style. For example, DetailOverrides_UnpinnedNoImage
     * becomes DetailOverrides_PinnedNoImage, and any other style passes through unchanged.
     */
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Photogallery_1603208363_b3c56833b9_activity_title);
        // get the caption/comment state from the saved instance
        captionsVisible = (savedInstanceState == null) ? captionsAllowed : savedInstanceState.getBoolean(CAPTION_TITLE, true);

        captionHelper = ViewerSettings.getInstance(this);

        // Registered before any wallpaper action can run, so the confirmation broadcast is not
        // missed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        // Converts 16dp into pixels for the gap between pages. At a density of 2.0 this gives 32
        // px, and the cast truncates any fraction.
        final float nPageMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin((int) nPageMargin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Opens on the requested page only if the extra is present; the value -1 means "not
        // supplied".
        if (hasIndexExtra) {
            Bundle extras = getIntent().getExtras();
            int defaultIdx = -1;
            int index = extras != null ? extras.getInt("index_position", defaultIdx) : defaultIdx;
            if (index != defaultIdx) {
                viewPager.setCurrentItem(index, false);
            }
        }

        // Load the content ad
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Loads the content-placement banner into the layout's ad container; onDelayedAdLoad
        // repeats the same call.
        AdBannerLoader.loadBanner(this, adLayout, AdPlacement.CONTENT);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // remove the captions option, if captions are disabled
        if (menu != null) {
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }

            // remove the set_as_wallpaper option, if it's not supported
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {

            // Uses the same id as the XML items, so onOptionsItemSelected handles it in its share
            // case. The item is always shown as a toolbar action.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, both the page at position and the one to its right can be visible, so
        // both get the current caption state. On the last page, refreshFragment ignores position+1
        // because it is out of range.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position+1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Drops the pager's reference to the previous page's photo view before the new page is
        // refreshed.
        viewPager.activePhotoView = null;
        refreshFragment(position, captionsVisible, false);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load the content ad
        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // ignore
    }

    /**
     * instantiateItem returns the existing fragment, or creates one if needed, and records its
     * weak reference on the way. Indexes outside 0..count-1 are ignored: with 5 photos, index 5
     * does nothing.
     */
    private void refreshFragment(int index, boolean captionsVisible, boolean animate) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per entry in the photo file array. It also keeps weak
     * references by position so the activity can reach live fragments without keeping destroyed
     * ones alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps position to fragment. The weak values let pages dropped by the state adapter be
         * collected, while the key for the position remains.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            String baseDir = "Photogallery_1603208363_b3c56833b9/gallery_7/";

            Resources resources = getResources();
            if (resources != null) {
                String[] fileNames = resources.getStringArray(R.array.Photogallery_1603208363_b3c56833b9_photo_files);
                String[] titles = resources.getStringArray(R.array.Photogallery_1603208363_b3c56833b9_photo_titles);
                String[] comments = resources.getStringArray(R.array.Photogallery_1603208363_b3c56833b9_photo_captions);
                if ((fileNames != null) && (titles != null) && (comments != null)) {
                    fragment = PhotoViewerFragment.newInstance(baseDir + fileNames[position],
                            titles[position], comments[position], captionsVisible, captionHelper);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Re-reads the file array on each call, so the page count always matches the resource.
            return getResources().getStringArray(R.array.Photogallery_1603208363_b3c56833b9_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int x) {
            // super either returns the fragment it already manages or creates one through getItem.
            // The old weak reference is cleared and replaced, so the map always points at the live
            // instance.
            Object existing = super.instantiateItem(container, x);

            if (existing != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) existing;
                WeakReference<Fragment> reference = fragmentRefs.get(x);
                if (reference != null) {
                    reference.clear();
                }
                fragmentRefs.put(x, new WeakReference<Fragment>(fragment));
            }
            return existing;
        }

        @Override
        public void destroyItem(ViewGroup container, int x, Object object) {
            // Clears the reference but keeps the key, so later lookups for this position yield
            // null until the page is instantiated again.
            super.destroyItem(container, x, object);

            WeakReference<Fragment> reference = fragmentRefs.get(x);
            if (reference != null) {
                reference.clear();
            }
        }
    }

    /**
     * Finds the MediaStore row whose DATA column equals the file's absolute path and returns the
     * images content URI with that row id appended (id 42 gives .../images/media/42). If there is
     * no row, it inserts one when the file exists and returns the new URI. Otherwise it returns
     * null.
     */
    private static Uri getMediaUri(Context context, File file) {
        final String filePath = file.getAbsolutePath();
        final ContentResolver resolver = context.getContentResolver();
        final Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed in both branches before returning.
            cursor.close();
            final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(uri, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private Uri exportPhoto(int position, boolean attachToWallpaper) {
        Uri exportedPhotoUri = null;
        File targetExportFile = null;

        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri mediaFile = Uri.parse(photoPath);
            if (mediaFile != null) {
                String lastPathSegment = mediaFile.getLastPathSegment();
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                String name = "";

                // For wallpaper export the base name is "wallpaper", which uniqueFileUri turns
                // into wallpaper.jpg, wallpaper1.jpg and so on.
                if (attachToWallpaper) {
                    if ((lastPathSegment != null) && (!"".equals(lastPathSegment))) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        extension = ".jpg";
                        name = "wallpaper";
                    }
                } else {
                    if ((lastPathSegment != null) && (!"".equals(lastPathSegment))) {
                        name = lastPathSegment;
                    } else {
                        extension = ".jpg";
                        name = "image";
                    }
                }

                File exportedPhotoFile;
                // From API 8 the platform's public Pictures directory is used; before that the
                // path is built by hand under external storage.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    exportedPhotoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Characters Ansatsu Kyoushitsu");
                } else {
                    exportedPhotoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Characters Ansatsu Kyoushitsu");
                }

                // Creates the folder and any missing parents before the copy opens a file inside
                // it.
                if (!exportedPhotoFile.exists()) {
                    exportedPhotoFile.mkdirs();
                }

                String filename = null;
                String path = exportedPhotoFile.getAbsolutePath();
                if (path != null) {
                    filename = uniqueFileUri(path, name, extension);
                }
                if (filename != null) {
                    exportedPhotoUri = Uri.parse(filename);
                    if (exportedPhotoUri != null) {
                        targetExportFile = new File(exportedPhotoUri.getPath());
                    }
                }

                if (targetExportFile != null) {
                    try {
                        AssetFileDescriptor assetFD = getResources().getAssets().openFd(photoPath);
                        copyAsset(assetFD, targetExportFile);
                        // Asks the media scanner to index the new file so it can appear in
                        // MediaStore, where getMediaUri looks it up.
                        Intent fileAccessible = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedPhotoUri);
                        sendBroadcast(fileAccessible);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // Removes any partly written file after a failed copy.
                        targetExportFile.delete();
                    }
                }
            }
        }
        return exportedPhotoUri;
    }

    /**
     * Streams the asset into target through an 8 KB buffer until read returns -1. Both streams are
     * closed in finally, and IOExceptions are printed and rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor asset, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            int count;
            byte[] data = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));

            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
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

    private static String uniqueFileUri(String baseDir, String name, String extension) {
        String unique = name + extension;
        File file = new File(baseDir, unique);
        int index = 0;
        while (file.exists()) {
            index++;
            unique = name + index + extension;
            file = new File(baseDir, unique);
        }
        return "file://" + baseDir + File.separator + unique;
    }

    /**
     * Actions are told apart by group id (1 for wallpaper, 3 for share); every item uses item id
     * 0.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // groupId 1
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        // groupId 3
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        int index = viewPager.getCurrentItem();
        // Falls back to the default handling when the pager reports no current item.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    ensureStoragePermission();
                }
                break;
            // Group 2 is accepted as handled, but no action is attached to it.
            case 2:
               break;
            case 3:
                if (shareEnabled) {
                    Intent chooser = createShareChooser(index);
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

    /**
     * Wraps the share intent in a chooser titled with share_using. It returns null when sharing is
     * off or when the intent could not be built.
     */
    private Intent createShareChooser(int position) {
        Intent chooser = null;
        if (shareEnabled) {
            Intent share = createShareIntent(position);
            if (share != null) {
                chooser = Intent.createChooser(share, getString(R.string.share_using));
            }
        }
        return chooser;
    }

    /**
     * Copies the asset into the app's private files directory and exposes it through the
     * FileProvider authority packageName + ".provider" with read permission granted. Any exception
     * during the copy or the URI lookup yields null.
     */
    private Intent createShareIntent(int position) {
        Intent share = null;
        if (shareEnabled) {
            share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                // Names the copy after the current time in milliseconds plus the asset's
                // extension. For example, a time of 123456 with a .jpg asset gives 123456.jpg.
                String filename = System.currentTimeMillis() + extension;

                File storageDirectory = getFilesDir();
                File file = new File(storageDirectory, filename);
                try {
                    InputStream inputStream = getAssets().open(photoPath);
                    int size = 1024;
                    byte[] buffer = new byte[size];
                    FileOutputStream fos = new FileOutputStream(file);
                    int charRead;
                    while ((charRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                        fos.write(buffer, 0, charRead);
                    }
                    fos.close();
                    inputStream.close();

                    Uri publicUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM, publicUri);
                } catch (Exception e) {
                    share = null;
                }
            } else {
                share = null;
            }
        }
        return share;
    }

    /**
     * Returns the asset path for position, or an empty string when position is out of range or its
     * file name entry is blank. Callers treat the empty string as "no photo".
     */
    private String getPhotoPath(int position) {
        String photoPath = "";

        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(R.array.Photogallery_1603208363_b3c56833b9_photo_files);

        if ((position >= 0) && (position < fileNames.length) &&
                (!"".equals(fileNames[position]))) {
            String baseDir = "";

            baseDir = "Photogallery_1603208363_b3c56833b9/gallery_7/";

            photoPath = baseDir + fileNames[position];
        }

        return photoPath;
    }

    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            // set the current photo as the wallpaper
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.prefersChooser()) {
                setAsWallpaper(index);
            } else {
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        InputStream stream;
                        // Marked before setStream so that the receiver recognises the resulting
                        // broadcast as this activity's change.
                        wallpaperSetPending = true;
                        stream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(stream);
                        stream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                    }
                }
            }
        }
    }

    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(index);
            if (photoPath != "") {
                // Exports the asset to public storage and then looks up or inserts its MediaStore
                // entry, since the ATTACH_DATA chooser receives that content URI.
                Uri uri = exportPhoto(index, wallpaperEnabled);
                final Uri mediaUri = getMediaUri(this, new File(uri.getPath()));
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                    // The chooser is started with NEW_TASK, so the chosen app opens in its own
                    // task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // When no app handles ATTACH_DATA, WallpaperHelper's fallback is used if
                        // it has one. Otherwise the asset is streamed straight into
                        // WallpaperManager.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            try {
                                InputStream stream;
                                if (photoPath != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        stream = getResources().getAssets().open(photoPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        wallpaperManager.setStream(stream);
                                        stream.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                                    }
                                }
                            } catch (NullPointerException e3) {

                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Sets the wallpaper for the current page at once if the storage-write permission is held.
     * Otherwise it either shows a rationale dialog whose OK button requests the permission, or
     * requests it directly. In both cases onRequestPermissionsResult continues with request code
     * 2.
     */
    private void ensureStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Attached to both dialog buttons, so it checks `which`; only the positive button triggers
        // the request.
        DialogInterface.OnClickListener onPositiveRequestClicked = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    String[] permissions = {permission};
                    ActivityCompat.requestPermissions(Photogallery_1603208363_b3c56833b9.this, permissions, permissionRequestCode);
                } else {
                    // do nothing
                }
            }
        };

        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                String explanation = getString(R.string.file_save_permission_request);
                showPermissionRationale(explanation, onPositiveRequestClicked);
            } else {
                // No - request the permission.
                final String[] permissions = {permission};
                ActivityCompat.requestPermissions(this, permissions, 2);
            }
        } else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Code 2 comes from ensureStoragePermission. The wallpaper is set only if the first result is
     * a grant, and a denial or an empty result does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Passes the same listener to OK and Cancel; the listener tells them apart by its `which`
     * argument.
     */
    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
        alertDialog.show();
    }
}
