/*
 * Shows the app's bundled photos as a swipeable pager and lets the user toggle captions, share a
 * photo, or set it as wallpaper. The adapter builds one PhotoViewerFragment per entry of the
 * photo-file string array and keeps weak references to them, so menu handlers and page callbacks
 * can push the shared captionsVisible flag to fragments that already exist. A wallpaper request
 * first checks the write-storage permission. It then either streams the asset straight into
 * WallpaperManager, or copies it to the public Pictures folder, registers it with MediaStore and
 * offers a "set as" chooser. Sharing copies the asset into app-private storage and sends it
 * through a FileProvider URI. Caption visibility survives recreation through the "CaptionState"
 * instance-state key.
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
import android.support.v7.app.AlertDialog;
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

public class Photogallery_1603213194_88016c6f90 extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Shared by every instance of this activity; isParentReachable asks it whether the "material"
	 * parent can be reached.
	 */
	private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();


	
	PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
	/**
	 * onCreate reads the "index_position" extra only when this flag is true.
	 */
	private boolean hasIntentIndex = false;

    /**
     * Evaluated once, when the activity object is constructed; it gates the wallpaper menu entries
     * and every wallpaper code path below.
     */
    private boolean wallpaperEnabled = DeviceCapabilities.isWallpaperDisabled() == false;
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
	/**
	 * Current caption state; it starts from captionsEnabled, is flipped by the captions menu item,
	 * and is saved and restored under "CaptionState".
	 */
	private boolean captionsVisible = captionsEnabled;
	/**
	 * Obtained in onCreate and handed to each fragment that getItem creates, so it must be set
	 * before the adapter builds any page.
	 */
	private ViewerSettings viewerHelper = null;

    private Uri copyPhotoToPictures(int index, boolean forWallpaper) {
        String photoAssetPath = getPhotoAssetPath(index);

        if (photoAssetPath != "") {
            Uri photoUri = Uri.parse(photoAssetPath);
            if (photoUri != null) {
                String name = photoUri.getLastPathSegment();
                String title = name;
                // The extension keeps its dot, so "cat.png" gives ".png", and buildUniqueFilePath
                // appends it as is.
                String ext = name.substring(name.lastIndexOf("."));
                // Wallpaper copies are named "wallpaper" plus the source extension, so repeated
                // requests produce wallpaper.png, wallpaper1.png and so on rather than
                // overwriting.
                if (forWallpaper) {
                    if (name != null && !"".equals(name)) {
                        title = "wallpaper";
                        ext = name.substring(name.lastIndexOf("."));
                    } else {
                        title = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (name != null && !"".equals(name)) {
                        title = name;
                    } else {
                        title = "image";
                        ext = ".jpg";
                    }
                }

                File imagesDir;
                // From API 8 the platform's public Pictures directory is used; older builds
                // assemble the same "Pictures" path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imagesDir = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Characters Ansatsu Kyoushitsu"
                    );
                } else {
                    imagesDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Characters Ansatsu Kyoushitsu"
                    );
                }
                // The target folder is created with its parents so that the FileOutputStream in
                // copyAssetToFile has a directory to write into.
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs();
                }

                String absolutePath = imagesDir.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = buildUniqueFilePath(absolutePath, title, ext);
                }

                Uri photoUriForId = null;
                File copiedPhotoFile = null;
                if (absolutePath != null) {
                    photoUriForId = Uri.parse(absolutePath);
                    if (photoUriForId != null) {
                        copiedPhotoFile = new File(photoUriForId.getPath());
                    }
                }

                if (copiedPhotoFile != null) {
                    try {
                        // AssetManager.openFd only works on assets stored uncompressed in the
                        // package; for others it throws IOException, and the catch removes the
                        // empty target file.
                        copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), copiedPhotoFile);
                        // The scan broadcast makes the new copy visible to gallery apps and to the
                        // MediaStore lookup in findOrInsertMediaUri.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUriForId));
                    } catch (IOException e) {
                        e.printStackTrace();
                        copiedPhotoFile.delete();
                    }
                }

                return photoUriForId;
            }
        }

        return null;
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
     * its content URI; a row with _ID 42 gives EXTERNAL_CONTENT_URI followed by "/42". If no row
     * exists yet and the file is on disk, it inserts a row holding only DATA and returns the new
     * URI. Otherwise it returns null.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String absPath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { absPath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

        }
        // Reached when the query matched nothing; the cursor is closed on this path too before
        // falling back to an insert.
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absPath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    private static String buildUniqueFilePath(String dirPath, String title, String ext) {
        String newFilename = title + ext;
        File file = new File(dirPath, newFilename);
        for (int i = 1; file.exists(); i++) {
            newFilename = title + i + ext;
            file = new File(dirPath, newFilename);
        }
        return "file://" + dirPath + File.separator + newFilename;
    }

    /**
     * Kept in a field so the rationale dialog's listener asks with the same code (2) that
     * onRequestPermissionsResult handles.
     */
    private int pendingRequestCode;

    /**
     * Runs the wallpaper flow for the current page if write access to external storage is already
     * granted. Otherwise it requests the permission, showing a rationale dialog first when the
     * platform advises one. A grant arrives later in onRequestPermissionsResult, which then calls
     * setWallpaper itself.
     */
    private void ensureStoragePermission() {
        final int NEED_WRITE_STORAGE_PERMISSION_REQUEST_CODE = 2;
        pendingRequestCode = NEED_WRITE_STORAGE_PERMISSION_REQUEST_CODE;
        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, permission);
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same listener sits on both dialog buttons, so only the OK
                                // button goes on to request the permission; cancel simply closes
                                // the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Photogallery_1603213194_88016c6f90.this,
                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        NEED_WRITE_STORAGE_PERMISSION_REQUEST_CODE);
            }
        } else {
            setWallpaper(pager.getCurrentItem());
        }
    }

    /**
     * Applies caption visibility to the fragment at index, ignoring indices outside 0..count-1,
     * such as position+1 on the last page. instantiateItem returns the fragment the
     * FragmentManager already holds, or creates one. Through the adapter's override it also
     * refreshes that position's weak reference.
     */
    private void refreshFragmentCaptions(int index, boolean captionVisibility, boolean forceUpdate) {

        if (index >= 0 && index < pagerAdapter.getCount()) {

            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionVisibility, forceUpdate);
            }
        }
    }

    /**
     * Streams the asset into file through 8 KB buffers until read returns -1. I/O errors are
     * printed and rethrown to the caller, and both streams are closed in the finally block, input
     * first.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int readCount = in.read(buffer);
                if (readCount == -1) {
                    break;
                }
                out.write(buffer, 0, readCount);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException exx) {
                exx.printStackTrace();
                throw exx;
            }
        }
    }

    /**
     * Both buttons share okClickListener; the listener tells them apart by the which argument.
     */
    private void showPermissionRationale(String message,
                                         DialogInterface.OnClickListener okClickListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okClickListener)
                .setNegativeButton(android.R.string.cancel, okClickListener)
                .create()
                .show();
    }

    /**
     * Builds an ACTION_SEND intent for the photo at index. It first copies the asset to
     * getFilesDir under a name made of the current millisecond time plus the extension, for
     * example 12345.jpg. It then attaches that copy through a FileProvider URI whose authority is
     * the package name plus ".provider", and grants read access to the receiver. It returns null
     * when sharing is off, when the index has no asset, or when any exception occurs, since the
     * catch swallows it.
     */
    private Intent buildShareIntent(int index) {
        Intent shareIntent = null;
        if (shareEnabled) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            String photoAssetPath = getPhotoAssetPath(index);
            if (photoAssetPath != "") {
                AssetManager photoAssets = getAssets();
                String name = photoAssetPath;
                // The extension is taken from the last dot of the whole asset path, so
                // "dir/a.b/photo.png" still gives ".png".
                String ext = name.substring(name.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + ext;
                File shared = new File(getFilesDir(), fileName);

                try {
                    InputStream in = photoAssets.open(photoAssetPath);

                    byte[] buff = new byte[1024];
                    int read = 0;
                    FileOutputStream out = new FileOutputStream(shared);
                    // Copies in 1 KB chunks and stops as soon as read returns zero or -1.
                    while ((read = in.read(buff, 0, buff.length)) > 0) {
                        out.write(buff, 0, read);
                    }
                    out.close();
                    in.close();
                    Uri photoUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider",
                            shared);

                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.putExtra(Intent.EXTRA_STREAM, photoUri);
                    shareIntent = i;
                } catch (Exception e) {
                }
            }
        }
        return shareIntent;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null share intent yields a
     * null chooser, and callers skip startActivity in that case.
     */
    private Intent createShareChooser(int index) {
        Intent shareChooser = null;
        if (shareEnabled) {
            Intent i = buildShareIntent(index);
            if (i != null) {
                shareChooser = Intent.createChooser(i, getString(R.string.share_using));
            }
        }
        return shareChooser;
    }

    /**
     * Maps a page index to its asset path by prefixing the gallery folder to the file-array entry.
     * If entry 0 is "a.jpg", index 0 gives ".../gallery_11/a.jpg". An out-of-range index or a
     * blank entry yields the empty string, which callers treat as "no photo".
     */
    private String getPhotoAssetPath(int index) {
        Resources res = getResources();
        String[] palette = res.getStringArray(R.array.Photogallery_1603213194_88016c6f90_photo_files);
        if (index >= 0 && index < palette.length && !"".equals(palette[index])) {
            return "Photogallery_1603213194_88016c6f90/gallery_11/" + palette[index];
        } else {
            return "";
        }
    }

    /**
     * Set just before a direct WallpaperManager.setStream so the next wallpaper-changed broadcast
     * shows one success toast. It is cleared on failure or once the toast has been shown.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy. It only toasts while a set started
     * here is pending, so wallpaper changes made by other apps stay silent.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {

        private WallpaperChangedReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Before Gingerbread, unless WallpaperHelper prefers a chooser, the asset is streamed straight
     * into WallpaperManager and success is reported by the broadcast receiver. In every other case
     * it hands off to the "set as" chooser flow.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    try {
                        wallpaperSetPending = true;

                        AssetManager photoAssets = getResources().getAssets();
                        InputStream is = photoAssets.open(photoAssetPath);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                startSetAsImageIntent(index);
            }
        }
    }

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    /**
     * Copies the photo to the Pictures folder, resolves its MediaStore content URI and offers an
     * ACTION_ATTACH_DATA chooser with read and write grants. If no activity can handle that, it
     * opens WallpaperHelper's fallback when one exists. Otherwise it streams the asset directly
     * into WallpaperManager, as setWallpaper does on old platforms.
     */
    private void startSetAsImageIntent(int index) {
        if (wallpaperEnabled) {
            String photoAssetPath = getPhotoAssetPath(index);

            if (photoAssetPath != "") {
                // wallpaperEnabled is necessarily true here, so the copy is named with the
                // "wallpaper" title.
                Uri copiedPhotoUri = copyPhotoToPictures(index, wallpaperEnabled);
                File copiedPhotoFile = new File(copiedPhotoUri.getPath());
                Uri copiedPhotoMediaUri = findOrInsertMediaUri(this, copiedPhotoFile);
                if (copiedPhotoMediaUri != null) {
                    Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                    i.setDataAndType(copiedPhotoMediaUri, "image/*");
                    i.putExtra("mimeType", "image/*");
                    i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent set_as_intent = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    set_as_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(set_as_intent);
                    }
                    catch (ActivityNotFoundException e1) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.openFallback(this);
                        } else {
                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        wallpaperSetPending = true;

                                        AssetManager photoAssets = getResources().getAssets();
                                        InputStream is = photoAssets.open(photoAssetPath);
                                        WallpaperManager.getInstance(this).setStream(is);
                                        is.close();

                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                }
            }
        }
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1603213194_88016c6f90_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Keeps the base detail style, except that the two unpinned app-bar variants are swapped for
	 * their pinned counterparts; any other style id passes through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int styleResId = super.getDetailOverridesResId();

		// unpinned app bar styles are switched to their pinned variants
		if (styleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			styleResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (styleResId == R.style.DetailOverrides_UnpinnedNoImage) {
			styleResId = R.style.DetailOverrides_PinnedNoImage;
		}

		return styleResId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}



	@Override
	public String[] getParentClassNamesArray() {
		// The parent activity class names come from a string-array resource rather than from code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		boolean result = parentChecker.isReachable(this, "material");
		return result;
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
     * Dispatches on the group ids set in onCreateContextMenu: 1 starts the permission-gated
     * wallpaper flow and 3 shares the current page. Group 2 is consumed without action, and any
     * other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = -1;
        index = pager.getCurrentItem();

        if (index != -1) {
            switch (item.getGroupId()) {
                // WALLPAPER
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    return true;
                // not used here, but still handled
                case 2:
                    return true;
                // SHARE PHOTOS
                case 3:
                    if (shareEnabled) {
                        Intent shareChooser = createShareChooser(index);
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }
	
    /**
     * The order matters here. captionsVisible and viewerHelper must be set before setAdapter,
     * because getItem reads both when it creates the first fragments. The page-change listener is
     * attached before the optional jump to the intent's start index, so that jump also refreshes
     * captions.
     */
    @Override
    public void onCreate(Bundle savedinstancestate) {
        super.onCreate(savedinstancestate);
        setToolbarTitle(R.string.Photogallery_1603213194_88016c6f90_activity_title);

        // A saved state without the key defaults to visible; a fresh start uses captionsEnabled.
        captionsVisible = savedinstancestate != null ?
						savedinstancestate.getBoolean("CaptionState", true)
						: captionsEnabled;
		viewerHelper = ViewerSettings.getInstance(this);

            IntentFilter intent = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            // Paired with unregisterReceiver in onDestroy; the receiver stays live for the whole
            // life of the activity.
            registerReceiver(wallpaperReceiver, intent);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        
    	// The 16 dp gap between pages is converted to pixels for the current screen, so at a
    	// density of 2.0 it becomes 32 px.
    	pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

		pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (hasIntentIndex) {
			Bundle lIntentExtras = getIntent().getExtras();
			int startIndex = lIntentExtras != null ? lIntentExtras.getInt("index_position", -1) : -1;
			if (startIndex != -1) {
				pager.setCurrentItem(startIndex, false);
			}
		}
		AdBannerLoader.loadBanner(this
			, (LinearLayout) findViewById(R.id.contentAdLayout)
			, AdConfig.AdPlacement.CONTENT
		);
    }
    
	/**
	 * Group ids 1 (wallpaper) and 3 (share) are what onContextItemSelected switches on, so the two
	 * methods must keep them in step.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
        if (shareEnabled) {
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
	}

    /**
     * Inflates the viewer menu, removes the captions and wallpaper items when those features are
     * off, and adds a share item that is always shown as an action with a share icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Optionally remove options not suitable for this activity
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }


        if (shareEnabled) {

                MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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

    /**
     * Reloads the content banner into the same layout slot that onCreate used.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this
            , (LinearLayout) findViewById(R.id.contentAdLayout)
            , AdConfig.AdPlacement.CONTENT
        );
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

            // Must match the registerReceiver call in onCreate.
            unregisterReceiver(wallpaperReceiver);

    }
    
    /**
     * The captions item flips the shared flag and pushes it to every fragment still alive. The
     * wallpaper item goes through the permission check, and share opens the chooser for the
     * current page.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	        case R.id.captions:
	        	captionsVisible = captionsVisible == true ? false : true;
	    		int lCurViewPagerIdx = pager.getCurrentItem();
	    		// Only the visible page is updated with forceUpdate true; the other live pages are
	    		// updated without forcing.
	    		refreshFragmentCaptions(lCurViewPagerIdx, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					// A position can stay in the map with a cleared reference after destroyItem,
					// so get() may return null, and those pages are skipped.
					PhotoViewerFragment viewerF = pagerAdapter.fragmentRefs.containsKey(i) ?
							(PhotoViewerFragment) pagerAdapter.fragmentRefs.get(i).get() : null;
					if (i != lCurViewPagerIdx && viewerF != null) {
						viewerF.setCaptionsVisible(captionsVisible, false);
					}
				}
	        	return true;
	        case R.id.set_as_wallpaper:
                ensureStoragePermission();
	        	return true;

            case R.id.share:
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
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

    /**
     * Code 2 is the one ensureStoragePermission uses. When the request is cancelled the result
     * arrays are empty, so the length check keeps a cancelled request from starting the wallpaper
     * flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setWallpaper(pager.getCurrentItem());

                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
	
	/**
	 * Runs after onCreate and sets the caption flag again from the same key before calling the
	 * superclass.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedinstancestate) {
		
	    // Restore state members from saved instance
		if (savedinstancestate != null) {
			captionsVisible = savedinstancestate.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedinstancestate);

	}
    
	@Override
	public void onResume() {
		super.onResume();
	}
    
    @Override
    public void onSaveInstanceState(Bundle savedinstancestate) {
		super.onSaveInstanceState(savedinstancestate);
	
		// Save UI state changes to the savedinstancestate.
		// This bundle will be passed to onCreate if the process is killed and restarted.
		if (savedinstancestate != null) {
			// Read back by both onCreate and onRestoreInstanceState.
			savedinstancestate.putBoolean("CaptionState", captionsVisible);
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
	 * The photo_main layout must provide the pager and contentAdLayout views that onCreate looks
	 * up.
	 */
	@Override
	protected void setContentView() {

		int layoutResId = R.layout.photo_main;

		setContentView(layoutResId);

	}





	/**
	 * Feeds the pager one PhotoViewerFragment per photo-file entry. FragmentStatePagerAdapter
	 * destroys and recreates off-screen fragments, so the weak-reference map only ever holds the
	 * pages that currently exist.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Maps each page position to its fragment. The references are weak, so a destroyed
		 * fragment can still be collected even though its key stays in the map.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentRefs = new HashMap<>();
		}

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Only the reference is cleared and the key is left in place, which is why
	        // onOptionsItemSelected checks get() for null.
	        super.destroyItem(container, position, object);
			WeakReference<Fragment> fragment = fragmentRefs.get(position);
			if (fragment != null) {
				fragment.clear();
			}
	    }

	    @Override
	    public int getCount() {
        	Resources res = getResources();
        	// The file array is re-read on every call, so the page count always equals the number
        	// of entries in the resource array.
        	int photoCount = res.getStringArray(R.array.Photogallery_1603213194_88016c6f90_photo_files).length;
            return photoCount;
	    }

	    /**
	     * The file, title and caption arrays are indexed by the same position, so the titles and
	     * captions arrays need at least as many entries as the files array. The current
	     * captionsVisible value is copied into each new fragment.
	     */
	    @Override
	    public Fragment getItem(int position) {
	    	Resources res = getResources();
	    	if (res != null) {
    			String[] files = res.getStringArray(R.array.Photogallery_1603213194_88016c6f90_photo_files);
    			String[] titles = res.getStringArray(R.array.Photogallery_1603213194_88016c6f90_photo_titles);
    			String[] captions = res.getStringArray(R.array.Photogallery_1603213194_88016c6f90_photo_captions);
    			if (files != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance(
							"Photogallery_1603213194_88016c6f90/gallery_11/" + files[position]
                            , titles[position]
                            , captions[position]
							, captionsVisible
							, viewerHelper
					);
    			}
	    	}
    		return null;
	    }

		// keeps a reference to every fragment so captions can be updated later
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Any earlier reference for this position is cleared and replaced, so the map always
			// points at the fragment the FragmentManager returned most recently.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) item;
				WeakReference<Fragment> referenceToFragment = fragmentRefs.get(position);
				if (referenceToFragment != null) {
					referenceToFragment.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return item;
		}
	}
    
	@Override
	public void onPageScrollStateChanged(int state) {
	}
    
	/**
	 * While a swipe is in progress, the page at position and the next one can both be on screen,
	 * so both get the current caption state; refreshFragmentCaptions ignores an index past the
	 * end.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		refreshFragmentCaptions(position, captionsVisible, false);
		refreshFragmentCaptions(position +1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		// Clearing activePhotoView before refreshing the newly selected page drops the pager's
		// link to the previous page's view.
		pager.activePhotoView = null;

    	refreshFragmentCaptions(position, captionsVisible, false);
	}

	
}
