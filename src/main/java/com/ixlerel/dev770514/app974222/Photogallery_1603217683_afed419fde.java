/*
 * Pages through a fixed set of photos bundled as app assets, one PhotoViewerFragment per page, and
 * lets the user toggle captions, share the current photo or set it as wallpaper. The photo list
 * comes from a string array resource, and each entry becomes an asset path under a gallery folder
 * prefix. Both wallpaper actions go through checkStoragePermission, which either requests
 * WRITE_EXTERNAL_STORAGE (answered in onRequestPermissionsResult under code 2) or calls
 * setWallpaper at once. setWallpaper either exports the asset to public Pictures storage and
 * offers an attach-data chooser, or streams the asset straight into WallpaperManager. Caption
 * visibility lives in captionsVisible, survives restarts under "CaptionState", and reaches
 * fragments through the adapter's weak-reference cache.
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

public class Photogallery_1603217683_afed419fde extends AndromoActivity implements
        ViewPager.OnPageChangeListener {
	
	/**
	 * A single static checker is shared by every instance of this activity; isParentReachable asks
	 * it about the "material" parent.
	 */
	private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	/**
	 * Both are assigned in onCreate; the menu, permission and page callbacks read
	 * pager.getCurrentItem(), so they rely on onCreate having run first.
	 */
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	/**
	 * Set to 2 in checkStoragePermission and used by the rationale dialog's request; the direct
	 * request passes a literal 2, so both paths land in case 2 of onRequestPermissionsResult.
	 */
	private int permissionRequestCode;

	private Uri exportPhoto(int photoOrdinalPosition, boolean isWallpaper) {
		String photoAssetFileName = getPhotoAssetPath(photoOrdinalPosition);
		File imageFile = null;
		Uri photoUri = null;
		if (photoAssetFileName != ""
				&& (photoUri = Uri.parse(photoAssetFileName)) != null) {
			String baseName = null;
			String ext = null;
			String lastPathSegment = photoUri.getLastPathSegment();
			int pos = lastPathSegment.lastIndexOf(".");
			// ext is the last segment from its final dot onward, e.g. ".png" for "cat.png".
			ext = lastPathSegment.substring(pos);
			if (isWallpaper) {
				baseName = "wallpaper";
				if (lastPathSegment != null && !"".equals(lastPathSegment)) {
					pos = lastPathSegment.lastIndexOf(".");
					ext = lastPathSegment.substring(pos);
				} else {
					ext = ".jpg";
				}
			} else {
				baseName = lastPathSegment;
				if (lastPathSegment == null || "".equals(lastPathSegment)) {
					baseName = "image";
					ext = ".jpg";
				}
			}
				
			File picturesDir = null;
			// From API 8 the public Pictures directory is used; older devices build the same
			// Pictures/subfolder path under the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				picturesDir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							+ File.separator + "Characters Ansatsu Kyoushitsu");
			else
			// fallback for older versions without the public pictures directory
			picturesDir = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Pictures" + File.separator
					+ "Characters Ansatsu Kyoushitsu");
			// The mkdirs result is not checked, so a folder that cannot be created shows up later
			// as an IOException in the copy.
			if (picturesDir != null && !picturesDir.exists())
				picturesDir.mkdirs();
			String uniqueFile = null;
			if (picturesDir != null)
				uniqueFile = uniqueFileUri(picturesDir.getAbsolutePath(),
						baseName, ext);
			photoUri = uniqueFile != null ? Uri.parse(uniqueFile) : null;
			imageFile = (photoUri != null) ? new File(photoUri.getPath()) : null;
			if (imageFile != null)
				try {
					// AssetManager.openFd only works for assets stored uncompressed in the
					// package; otherwise it throws IOException and the catch below runs.
					copyAssetToFile(
							getResources().getAssets().openFd(photoAssetFileName),
							imageFile);
					// The scan request lets the gallery, and later getMediaUri, find the new file
					// in MediaStore.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
				} catch (IOException e) {
					e.printStackTrace();
					// The partial file is removed, but photoUri is still returned; getMediaUri
					// then finds no file and yields null.
					imageFile.delete();
				}
		}
		return photoUri;
	}
	
	/**
	 * Maps a file on disk to a MediaStore content Uri. It first looks for an image row whose DATA
	 * column equals the absolute path and, if found, appends that row's _ID, so id 42 gives
	 * EXTERNAL_CONTENT_URI/42. With no row it inserts one holding only DATA when the file exists,
	 * and returns null when it does not. The cursor is closed on both branches.
	 */
	private static Uri getMediaUri(Context context, File imageFile){
		final String filePath = imageFile.getAbsolutePath();
	    final Cursor cursor = context.getContentResolver().query(
	            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	            new String[]{ MediaStore.Images.Media._ID },
	            MediaStore.Images.Media.DATA + "=? ",
	            new String[]{ filePath }, null);
	    if (cursor != null && cursor.moveToFirst()) {
	        final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
	        cursor.close();
	        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	    } else {
	        if (cursor != null) {
	            cursor.close();
	        }
	        if (imageFile.exists()) {
	            ContentValues values = new ContentValues();
	        	values.put(MediaStore.Images.Media.DATA, filePath);
	        	return context.getContentResolver().insert(
	                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        } else {
	            return null;
	        }
	    }
	}
	
	private static String uniqueFileUri(String path, String baseUri,
			String extension) {
		String currentUri = baseUri + extension;
		File file = new File(path, currentUri);
		int i = 0;
		while (file.exists()) {
			currentUri = baseUri + ++i + extension;
			file = new File(path, currentUri);
		}
		return "file://" + path + File.separator + currentUri;
	}

	/**
	 * Entry point for both wallpaper menu actions. With the permission already granted it sets the
	 * current page as wallpaper immediately; otherwise it requests the permission, and a grant
	 * reaches setWallpaper through onRequestPermissionsResult.
	 */
	private void checkStoragePermission() {
		permissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// storage permission not granted yet: ask for it, showing a rationale if needed
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// The rationale appears when the system reports an earlier denial. The same
				// listener serves OK and Cancel, and only BUTTON_POSITIVE issues the request, so
				// Cancel leaves the wallpaper unset.
				String message = getString(R.string.file_save_permission_request);
				showPermissionRationale(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE)
							ActivityCompat.requestPermissions(
									Photogallery_1603217683_afed419fde.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									permissionRequestCode);
					}
				});
			} else
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						2);

		} else {
			int currentIndex = pager.getCurrentItem();
			setWallpaper(currentIndex);
		}
	}

	/**
	 * Positions outside the adapter range are ignored, which lets onPageScrolled pass position + 1
	 * on the last page. instantiateItem returns the existing fragment for the position or creates
	 * one, and it also refreshes fragmentCache.
	 */
	private void updateFragmentCaption(int position, boolean visible,
			boolean restoring) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment pFrag = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (pFrag != null)
				pFrag.setCaptionsVisible(visible, restoring);
		}

	}

	/**
	 * Streams the asset into target in 8 KiB chunks. Both streams are closed in finally. An
	 * IOException from copying or closing is logged and rethrown, so exportPhoto can delete the
	 * partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File target)
			throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[8 * 1024];
			int length;
			is = new BufferedInputStream(afd.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(target));
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * One listener is attached to both buttons; it tells them apart by the which argument.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener okListener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener);
		android.support.v7.app.AlertDialog dialog = builder.create();
		dialog.show();
		
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1603217683_afed419fde_activity_title);
	}

	/**
	 * Wallpaper actions are turned off on devices that DeviceCapabilities reports as disabled.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	/**
	 * Both flags are true here; they gate the share and caption menu items and the share paths.
	 */
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	/**
	 * Copies the asset into the app's private files directory, named after the current time in
	 * milliseconds plus the asset's extension. It exposes that copy through FileProviderWrapper
	 * under the authority packageName + ".provider". Each share writes a new file, and this method
	 * deletes none of them. Any exception, including a missing asset or provider, makes it return
	 * null.
	 */
	private Intent buildShareIntent(int pos) {
		if (shareEnabled) {
			String path = getPhotoAssetPath(pos);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			if (path != "") {
				String baseName = null;
				String ext = path.substring(path.lastIndexOf("."));
				baseName = String.valueOf(System.currentTimeMillis()) + ext;
				File imgFile = new File(getFilesDir(), baseName);
				try {
					InputStream in = getAssets().open(path);
					byte[] buffer = new byte[1024];
					int len = 0;
					FileOutputStream out = new FileOutputStream(imgFile);
					while (true) {
						// The loop ends when read reports 0 or -1 bytes.
						len = in.read(buffer, 0, 1024);
						if (len > 0)
							out.write(buffer, 0, len);
						else
							break;
					}
					out.close();
					in.close();
					Uri imgUri = FileProviderWrapper.getUriForFile(
							getApplicationContext(), 
							getPackageName() + ".provider",
							imgFile);
					// The read grant lets the receiving app open the content Uri without its own
					// storage permission.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
					return shareIntent;
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/**
	 * Wraps the share intent in a chooser titled share_using; the result is null when sharing is
	 * off or the copy failed, and callers skip startActivity then.
	 */
	private Intent createShareChooser(int pos) {
		Intent shareChooser = null;
		if (shareEnabled) {
			Intent shareIntent = buildShareIntent(pos);
			if (shareIntent != null)
				shareChooser = Intent.createChooser(shareIntent,
						getString(R.string.share_using));
		}
		return shareChooser;
	}

	/**
	 * Returns the folder prefix plus the file name at pos from the photo_files array. It returns
	 * an empty string for an out-of-range position or an empty entry, and every caller tests for
	 * that result before using the path.
	 */
	private String getPhotoAssetPath(int pos) {
		String path = "";
		final String assetPathPrefix = "Photogallery_1603217683_afed419fde"
				+ "/gallery_16" + "/";
		Resources res = getResources();
		String[] fileNames = res
				.getStringArray(R.array.Photogallery_1603217683_afed419fde_photo_files);
		if (pos >= 0 && pos < fileNames.length)
			if (!"".equals(fileNames[pos]))
				path = assetPathPrefix + fileNames[pos];
		return path;
	}

	/**
	 * From API 9, or whenever WallpaperHelper prefers the chooser, the work goes through
	 * setAsWallpaper. Otherwise the asset is streamed straight into WallpaperManager.
	 * wallpaperSetPending is raised first so the wallpaper-changed broadcast shows the success
	 * toast. On IOException the flag is dropped and a failure toast is shown instead.
	 */
	private void setWallpaper(int pos) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) // chooser
																	// vs
																	// WallpaperManager
				setAsWallpaper(pos);
			else {
				String path = getPhotoAssetPath(pos);
				if (path != "") {
					try {
						wallpaperSetPending = true;
						InputStream is = getResources().getAssets().open(path);
						WallpaperManager.getInstance(this).setStream(is);
						is.close();

						// The returned title is discarded; the call only evaluates it.
						getActivityTitleForAnalytics();

					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Exports the photo as wallpaper* (wallpaperEnabled is true inside this branch) and resolves
	 * its MediaStore Uri. It then offers ACTION_ATTACH_DATA through a chooser so another app can
	 * apply the image. When the export failed the file is absent, getMediaUri returns null, and
	 * nothing is started.
	 */
	private void setAsWallpaper(int pos) {
		if (wallpaperEnabled) {
			String path = getPhotoAssetPath(pos);
			if (path != "") {
				boolean useSystemWallpaperManager = false;
				Uri wallpaperUri = exportPhoto(pos, wallpaperEnabled);
				Uri downloadedImageUri = getMediaUri(this, new File(wallpaperUri.getPath()));
				if (downloadedImageUri != null) {
					Intent miui6crop = new Intent(Intent.ACTION_ATTACH_DATA);
					miui6crop.setDataAndType(downloadedImageUri, "image/*");
					miui6crop.putExtra("mimeType", "image/*");
					miui6crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent intent = Intent.createChooser(miui6crop,
							getString(R.string.set_as_chooser_title));
					// NEW_TASK starts the chooser in its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// With no activity for the chooser, WallpaperHelper's fallback is tried
						// first; only without one does the code apply the asset directly below.
						if (WallpaperHelper.hasFallback())
							WallpaperHelper.openFallback(this);
						else {
							useSystemWallpaperManager = true;
						}
					}
				}
				// The asset is applied directly only when no chooser activity exists and
				// WallpaperHelper has no fallback.
				if (useSystemWallpaperManager) {
					try {
						if (path != "") {
							try {
								wallpaperSetPending = true;
								InputStream is = getResources().getAssets()
										.open(path);
								WallpaperManager.getInstance(this).setStream(
										is);
								is.close();

								getActivityTitleForAnalytics();

							} catch (IOException e) {
								wallpaperSetPending = false;
								Toast.makeText(this,
										R.string.failed_to_set_wallpaper,
										Toast.LENGTH_LONG).show();
							}
						}
					} catch (NullPointerException e) {
					}
				}
			}
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	/**
	 * Raised only by the direct WallpaperManager branches. The chooser path leaves it false, so no
	 * success toast follows a change made by another app.
	 */
	private boolean wallpaperSetPending = false;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Maps each unpinned detail style to its pinned counterpart, so this viewer always keeps a
	 * pinned toolbar; any other style id passes through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
			resId = R.style.DetailOverrides_PinnedNoImage;

		return resId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The parent class names come from the activity_000_classes resource array.
		return getResources().getStringArray(
				R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	private int pendingIndex = -1;
	private boolean openAtIndexExtra = false;

	/**
	 * Starts from captionsEnabled and is overwritten from saved state in onCreate and
	 * onRestoreInstanceState.
	 */
	private boolean captionsVisible = captionsEnabled;
	/**
	 * Fetched in onCreate and handed to every fragment that getItem creates.
	 */
	private ViewerSettings captionHelper = null;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Menu groups match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
		// consumed with no action, and any other group goes to super.
		int pos = pager.getCurrentItem();
		if (pos != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled)
					checkStoragePermission();
				break;
			case 2:
				break;
			case 3:
				if (shareEnabled) {
					Intent shareChooser = createShareChooser(pos);
					if (shareChooser != null)
						startActivity(shareChooser);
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
		final int activityTitleResId = R.string.Photogallery_1603217683_afed419fde_activity_title;
		setToolbarTitle(activityTitleResId);

		// captionsVisible must be set before the adapter is attached, because getItem passes it to
		// each new fragment.
		captionsVisible = savedInstanceState != null ? savedInstanceState
				.getBoolean("CaptionState", true) : captionsEnabled;
		captionHelper = ViewerSettings.getInstance(this);
		IntentFilter wallpaperChangeFilter = new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperChangeFilter);
		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// A 16 dp gap between pages, converted to pixels: at density 2.0 this is 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
						.getDisplayMetrics()));
		pager.setAdapter(this.pagerAdapter);
		pager.setOnPageChangeListener(this);

		// Runs only when openAtIndexExtra is true. It then reads "index_position" from the launch
		// intent, where -1 means absent, and jumps there without animation.
		if (openAtIndexExtra) {
			Bundle extras = getIntent().getExtras();
			int pos = -1;
			if (extras != null)
				pos = extras.getInt("index_position", pos);
			if (pos != -1)
				pager.setCurrentItem(pos, false);
		}
		AdBannerLoader.loadBanner(
				this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Group ids 1 and 3 are the ones onContextItemSelected switches on; the item ids are all
		// 0.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
			menu.add(1, 0, 0,
					R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu is pruned of disabled entries, and the share item is added in code and
		// kept always visible on the toolbar.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsEnabled)
				menu.removeItem(R.id.captions);
			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}
		if (shareEnabled) {
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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

	@Override
	public void onDelayedAdLoad() {
		// Loads the same content banner that onCreate loads once a delayed ad load is signalled.
		super.onDelayedAdLoad();
		AdBannerLoader.loadBanner(
				this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.share:
			int pos = pager.getCurrentItem();
			Intent shareChooser = createShareChooser(pos);
			// createShareChooser returns null if the copy fails; then nothing starts.
			if (shareChooser != null) {
				startActivity(shareChooser);
			}
			return true;
		// The current page is updated with restoring true and the other live fragments with false.
		// Pages already destroyed pick up the new value when getItem recreates them.
		case R.id.captions:
			captionsVisible = !captionsVisible;
			int currentPosition = pager.getCurrentItem();
			updateFragmentCaption(currentPosition, captionsVisible, true);
			int pos2 = 0;
			while (true) {
				if (pos2 < pagerAdapter.getCount()) {
					Fragment cached = null;
					// Entries may be cleared weak references or missing keys, so both cases yield
					// null and are skipped.
					WeakReference<Fragment> fragRef = pagerAdapter.fragmentCache.get(pos2);
					if (fragRef != null)
						cached = fragRef.get();
					PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
					if (pos2 != currentPosition && fragment != null) {
						fragment.setCaptionsVisible(captionsVisible, false);
					}
					pos2++;
					continue;
				}
				break;
			}
			return true;
		case R.id.set_as_wallpaper:
			checkStoragePermission();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, the page being left and the one coming in both get the current caption
		// state.
		updateFragmentCaption(position, captionsVisible, false);
		updateFragmentCaption(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {

		// Clears the pager's active photo view on each page change.
		pager.activePhotoView = null;
		updateFragmentCaption(position, captionsVisible, false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Matches both request paths. An empty grantResults array means the request was
		// interrupted, and the wallpaper is not set.
		case 2: // WRITE_EXTERNAL_STORAGE request code
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) { // WRITE_EXTERNAL_STORAGE
																				// permission
																				// granted
				int currentIndex = pager.getCurrentItem();
				setWallpaper(currentIndex);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Uses the same key and default as onCreate, so a missing value shows captions.
		if (savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState",
					true);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists the caption toggle so onCreate or onRestoreInstanceState can bring it back.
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
		// The layout must contain the pager and contentAdLayout views that onCreate looks up.
		setContentView(R.layout.photo_main);
	}

	/**
	 * The page count is the length of the photo_files array. getItem indexes the titles and
	 * captions arrays at the same position, so both need at least as many entries as there are
	 * files.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Weak references to live fragments keyed by position, read by the captions toggle.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The reference is cleared but its key kept, so lookups for this position return a
			// reference whose get() is null.
			WeakReference<Fragment> fragRef = fragmentCache.get(position);
			if (fragRef != null)
				fragRef.clear();
		}

		@Override
		public int getCount() {
			return getResources().getStringArray(R.array.Photogallery_1603217683_afed419fde_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {
			Resources res = getResources();
			if (res != null) {
				final String assetPathPrefix = "Photogallery_1603217683_afed419fde"
						+ "/gallery_16" + "/";
				final String[] fileNames = res
						.getStringArray(R.array.Photogallery_1603217683_afed419fde_photo_files);
				final String[] photoTitles = res
						.getStringArray(R.array.Photogallery_1603217683_afed419fde_photo_titles);
				final String[] photoCaptions = res
						.getStringArray(R.array.Photogallery_1603217683_afed419fde_photo_captions);
				if (fileNames != null && photoTitles != null
						&& photoCaptions != null) {
					final String fileName = assetPathPrefix + fileNames[position];
					final String photoTitle = photoTitles[position];
					final String photoCaption = photoCaptions[position];

					return PhotoViewerFragment.newInstance(fileName, photoTitle,
							photoCaption, captionsVisible, captionHelper);
				}
			}
			return null;
		}

		/* Keeps weak references to the instantiated fragments by position */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Any earlier reference for the position is cleared and replaced; the cast assumes
			// every page is a PhotoViewerFragment.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment) item;
				WeakReference<Fragment> fragRef = fragmentCache.get(position);
				if (fragRef != null)
					fragRef.clear();
				fragmentCache.put(position,
						new WeakReference<Fragment>(frag));
			}
			return item;
		}
	}

	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Reports success only for a set this activity started directly, then drops the flag
			// so later changes stay silent.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
}
