/*
 * Shows a swipeable gallery of images bundled as app assets, one pager page per entry in a
 * string-array resource, with each page built from matching entries in parallel file, title and
 * caption arrays. Share copies the current asset into internal storage and hands a provider URI to
 * a chooser. Setting a wallpaper first checks storage permission, then either streams the asset
 * straight into WallpaperManager or exports it to the public Pictures folder, registers it with
 * MediaStore and opens an attach-data chooser. Caption visibility is one activity-wide flag that
 * is saved across restarts and pushed to live fragments, which the adapter tracks through weak
 * references. A receiver registered in onCreate and unregistered in onDestroy shows a success
 * toast only while a direct wallpaper write is pending.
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
import android.support.v4.content.ContextCompat;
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

public class Photogallery_1603206263_58b52e5396 extends
		AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so one checker is shared by every instance; isParentReachable queries it with the
	 * key "material".
	 */
	private static AndromoActivity.ParentReachabilityChecker checker = new AndromoActivity.ParentReachabilityChecker();
	int currentPosition = -1;
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	/**
	 * Passed to requestPermissions and matched in onRequestPermissionsResult to resume the
	 * wallpaper flow.
	 */
	private static final int ENSURE_STORAGE_PERMISSION_REQUEST_CODE = 2;
	/**
	 * Set in ensureStoragePermission and read later by the rationale dialog's callback when it
	 * requests the permission.
	 */
	private int requestCode;
	/**
	 * When true, onCreate opens the pager at the page given by the intent extra "index_position".
	 */
	private boolean useIntentIndex = false;
	/**
	 * Evaluated once, when the activity is constructed; it gates both wallpaper menu entries and
	 * both wallpaper-setting paths.
	 */
	private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareSupported = true;
	private boolean captionsSupported = true;
	/**
	 * The same instance must be given to registerReceiver in onCreate and to unregisterReceiver in
	 * onDestroy.
	 */
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared by the receiver after its toast,
	 * or by the IOException handler when the write fails.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Starts from captionsSupported; onCreate and onRestoreInstanceState replace it with the saved
	 * value when one exists.
	 */
	private boolean captionsVisible = captionsSupported;
	/**
	 * Loaded in onCreate and passed to every fragment that PhotoPagerAdapter.getItem creates.
	 */
	private ViewerSettings captionSettings = null;

	/**
	 * Maps each unpinned detail style to its pinned counterpart and keeps the image or no-image
	 * variant, so DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any other
	 * style passes through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int overridesResId = super.getDetailOverridesResId();
		if (overridesResId ==
				com.ixlerel.dev770514.app974222.R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return com.ixlerel.dev770514.app974222.R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (overridesResId ==
				com.ixlerel.dev770514.app974222.R.style.DetailOverrides_UnpinnedNoImage) {
			return com.ixlerel.dev770514.app974222.R.style.DetailOverrides_PinnedNoImage;
		}
		return overridesResId;
	}

	@Override
	protected void setContentView() {
		setContentView(com.ixlerel.dev770514.app974222.R.layout.photo_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(com.ixlerel.dev770514.app974222.R.string.Photogallery_1603206263_58b52e5396_activity_title);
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(com.ixlerel.dev770514.app974222.R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return checker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content URI with the id appended, so id 42 gives EXTERNAL_CONTENT_URI/42. When
	 * no row matches, it inserts one only if the file exists on disk, and it returns null when
	 * neither applies.
	 */
	private static Uri findOrInsertImageUri(Context context, File fileForImage) {
		String fileUri = fileForImage.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{fileUri}, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					String.valueOf(id));
		}
		// Reached when the query returned no rows; the cursor still has to be closed before the
		// insert path.
		if (cursor != null) {
			cursor.close();
		}
		if (fileForImage.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, fileUri);
			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					values);
		}
		return null;
	}

	private static String uniqueFileUri(String parent, String name, String extension) {
		String fileName = name + extension;
		File file = new File(parent, fileName);
		int number = 0;
		while (file.exists()) {
			fileName = name + (++number) + extension;
			file = new File(parent, fileName);
		}
		return "file://" + parent + File.separator + fileName;
	}

	/**
	 * Copies the asset for a position into a subfolder of the public Pictures directory under a
	 * name that does not clash, asks the media scanner to index it, and returns the file URI. It
	 * returns null when the position has no asset path.
	 */
	private Uri exportPhotoToPictures(int position, boolean isWallpaper) {
		String assetName = getPhotoPath(position);
		if (assetName == "") {
			return null;
		}
		Uri source = Uri.parse(assetName);
		if (source == null) {
			return null;
		}
		String fileWithExtension = source.getLastPathSegment();
		String baseFileName;
		String fileExtension;
		File destFolder;
		File destFile = null;
		Uri targetUri = null;
		// Takes the extension from the last dot onward, so "cat.png" gives ".png".
		fileExtension = fileWithExtension.substring(
				fileWithExtension.lastIndexOf("."));
		// wallpapers are saved as "wallpaper"; images without a name fall back to "image" with .jpg
		if (isWallpaper) {
			// For wallpaper exports the base name is always "wallpaper" and the asset's extension
			// is kept, which makes the file wallpaper.png, then wallpaper1.png and so on.
			if (fileWithExtension == null || "".equals(fileWithExtension)) {
				baseFileName = "wallpaper";
				fileExtension = ".jpg";
			}
			else {
				baseFileName = "wallpaper";
				fileExtension = fileWithExtension.substring(
						fileWithExtension.lastIndexOf("."));
			}
		}
		else {
			if (fileWithExtension == null || "".equals(fileWithExtension)) {
				baseFileName = "image";
				fileExtension = ".jpg";
			}
			else {
				baseFileName = fileWithExtension;
			}
		}
		// get standard Pictures folder on API level 8 and up, plus app folder
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			destFolder = new File(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES),
					File.separator + "Characters Ansatsu Kyoushitsu");
		}
		else {
			destFolder = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "Pictures" + File.separator
					+ "Characters Ansatsu Kyoushitsu");
		}
		// create destination folder
		if (!destFolder.exists()) {
			destFolder.mkdirs();
		}
		String destFolderFile = destFolder.getAbsolutePath();
		if (destFolderFile != null) {
			String destFileUri = uniqueFileUri(
					destFolderFile, baseFileName, fileExtension);
			if (destFileUri != null) {
				targetUri = Uri.parse(destFileUri);
				if (targetUri != null) {
					destFile = new File(targetUri.getPath());
				}
			}
			// destFile stays null only when the built URI could not be parsed.
			if (destFile != null) {
				//copy from assets to destination folder
				AssetFileDescriptor descriptor;
				try {
					// AssetManager.openFd works only on assets stored uncompressed in the package;
					// for others it throws an IOException, which is handled below.
					descriptor = this.getResources().getAssets().openFd(assetName);
					copyStream(descriptor, destFile);
					// and make it visible in the MediaStore
					Intent scanFileIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
					// The scan broadcast is how the new file gets a MediaStore entry that the
					// gallery and wallpaper pickers can see.
					sendBroadcast(scanFileIntent);
				}
				catch (IOException e) {
					e.printStackTrace();
					// Removes the partial copy, so a later uniqueFileUri call will not treat that
					// name as taken.
					destFile.delete();
				}
			}
		}
		return targetUri;
	}

	/**
	 * Copies the descriptor's stream to the file in 8 KB chunks, logs and rethrows any
	 * IOException, and closes both streams in the finally block whether the copy succeeded or
	 * failed.
	 */
	private static void copyStream(AssetFileDescriptor descriptor, File destFile) throws
			IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[8192];
			int length;
			is = new BufferedInputStream(descriptor.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destFile));
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}

	/**
	 * Entry point for both wallpaper menu items. With WRITE_EXTERNAL_STORAGE already granted it
	 * sets the current page as wallpaper at once. Otherwise it requests the permission, showing a
	 * rationale dialog first when the system asks for one, and onRequestPermissionsResult
	 * continues the flow.
	 */
	private void ensureStoragePermission() {
		requestCode = ENSURE_STORAGE_PERMISSION_REQUEST_CODE;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showRationaleDialog(
						getString(com.ixlerel.dev770514.app974222.R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								// OK and Cancel share this listener, so only the positive button
								// requests the permission; Cancel just closes the dialog.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(
											Photogallery_1603206263_58b52e5396.this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											requestCode);
								}
							}
						}
				);
			}
			else {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						ENSURE_STORAGE_PERMISSION_REQUEST_CODE);
			}
		}
		else {
			int currentPosition = pager.getCurrentItem();
			setWallpaperFromAsset(currentPosition);
		}
	}

	/**
	 * Both buttons get the same callback, so the callback must check which button was pressed.
	 */
	private void showRationaleDialog(String message,
			DialogInterface.OnClickListener callback) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, callback)
				.setNegativeButton(android.R.string.cancel, callback)
				.create().show();
	}

	/**
	 * Continues the wallpaper flow only when the first result is granted. A denial, or an empty
	 * result array from an interrupted request, does nothing, and other request codes go to super.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case ENSURE_STORAGE_PERMISSION_REQUEST_CODE: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					int currentPosition = pager.getCurrentItem();
					setWallpaperFromAsset(currentPosition);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setToolbarTitle(com.ixlerel.dev770514.app974222.R.string.Photogallery_1603206263_58b52e5396_activity_title);

		// set caption state and settings
		captionsVisible = icicle != null ? icicle.getBoolean("CaptionState", true) :
				captionsSupported;
		// The caption state is fixed before the adapter is created so that fragments built by
		// getItem start with the right visibility.
		captionSettings = ViewerSettings.getInstance(this);

		IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangedReceiver, wallpaperChangedFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(com.ixlerel.dev770514.app974222.R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; at a display density of 2.0 this
		// gives 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		// The listener callbacks below keep caption visibility in step while the user swipes.
		pager.setOnPageChangeListener(this);

		if (useIntentIndex) {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			int position = -1;
			if (extras != null) {
				position = extras.getInt("index_position", -1);
			}
			// -1 means the extra is absent, and the pager then stays on its first page.
			if (position != -1) {
				pager.setCurrentItem(position, false);
			}
		}
		AdBannerLoader.loadBanner(this,
				(LinearLayout) findViewById(com.ixlerel.dev770514.app974222.R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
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
		// Must balance the registerReceiver call in onCreate, otherwise the receiver stays
		// registered after the activity is destroyed.
		unregisterReceiver(wallpaperChangedReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Repeats the same banner load that onCreate does, into the same layout, when the base
	 * activity calls this hook.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdBannerLoader.loadBanner(this,
				(LinearLayout) findViewById(com.ixlerel.dev770514.app974222.R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Stored under the same key and read back with the same default as in onCreate and
			// onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Assigned before super restores the views, with the same key and default as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Items are told apart only by group id, 1 for wallpaper and 3 for share, each with item id 0,
	 * which is what onContextItemSelected switches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(com.ixlerel.dev770514.app974222.R.string.photo_context_menu_title);
		if (wallpaperSupported) {
			// add set as wallpaper menu option
			menu.add(1, 0, 0, com.ixlerel.dev770514.app974222.R.string.photo_context_menu_wallpaper);
		}
		if (shareSupported) {
			// add share menu option
			menu.add(3, 0, 0, com.ixlerel.dev770514.app974222.R.string.photo_context_menu_share);
		}
	}

	/**
	 * Dispatches on the group ids set in onCreateContextMenu. Group 2 is consumed without any
	 * action, and unknown groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentPosition = pager.getCurrentItem();
		if (currentPosition != -1) {
			switch (item.getGroupId()) {
				case 3:
					// handle share - send detail image to third-party app if implemented
					if (shareSupported) {
						Intent intent = createShareChooser(currentPosition);
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 1:
					// handle setting as wallpaper
					if (wallpaperSupported) {
						ensureStoragePermission();
					}
					break;
				case 2:
					// handle save
					break;
				default:
					return super.onContextItemSelected(item);
			}
		}
		else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Inflates the viewer menu, removes the captions and wallpaper items when those features are
	 * off, and adds a share item that is always shown in the toolbar with its icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.ixlerel.dev770514.app974222.R.menu.photo_viewer_options_menu, menu);
		// remove options menu if features are not available
		if (menu != null) {
			if (!captionsSupported) {
				menu.removeItem(com.ixlerel.dev770514.app974222.R.id.captions);
			}
			if (!wallpaperSupported) {
				menu.removeItem(com.ixlerel.dev770514.app974222.R.id.set_as_wallpaper);
			}
		}
		if (shareSupported) {
			// add share menu option
			MenuItem item = menu.add(0, com.ixlerel.dev770514.app974222.R.id.share, 0,
					com.ixlerel.dev770514.app974222.R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(com.ixlerel.dev770514.app974222.R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles share, wallpaper and the caption toggle; any other item goes to super.
		int itemId = item.getItemId();
		switch (itemId) {
			case com.ixlerel.dev770514.app974222.R.id.share:
				// handle share - send detail image to third-party app if implemented
				Intent shareChooser = createShareChooser(pager.getCurrentItem());
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				return true;
			case com.ixlerel.dev770514.app974222.R.id.set_as_wallpaper:
				// handle setting as wallpaper
				ensureStoragePermission();
				return true;
			case com.ixlerel.dev770514.app974222.R.id.captions:
				// handle displaying or hiding all captions
				captionsVisible = !captionsVisible;
				int currentPosition = pager.getCurrentItem();
				updateFragmentCaptions(currentPosition, captionsVisible, true);
				// Reads fragmentRefs instead of calling instantiateItem, so no fragment is created
				// for pages the adapter does not hold; cleared or collected references give null
				// and are skipped.
				for(int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment fragment = null;
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
					if (fragmentRef != null) {
						fragment = fragmentRef.get();
					}
					PhotoViewerFragment viewerFragment = (PhotoViewerFragment) fragment;
					if (i != currentPosition && viewerFragment != null) {
						viewerFragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Copies the asset into the app's files directory under "<current millis><extension>", for
	 * example "<millis>.png", and builds an ACTION_SEND intent. The intent carries a provider URI
	 * for that copy and grants read permission on it. Any exception during the copy makes it
	 * return null.
	 */
	private Intent createShareIntent(int position) {
		if (shareSupported) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			// copy file to internal storage in order to share with third party
			String assetName = getPhotoPath(position);
			if (assetName != "") {
				String assetLeaf = assetName.substring(assetName.lastIndexOf("."));
				// The timestamp gives each share its own file name; earlier copies are not deleted
				// here.
				assetLeaf = System.currentTimeMillis() + assetLeaf;
				File sharedFile = new File(getFilesDir(), assetLeaf);
				try {
					InputStream inputStream = getAssets().open(assetName);
					byte[] buff = new byte[1024];
					int read = 0;
					FileOutputStream outputStream = new FileOutputStream(sharedFile);
					while((read = inputStream.read(buff, 0, buff.length)) > 0) {
						outputStream.write(buff, 0, read);
					}
					outputStream.close();
					inputStream.close();
					Uri imageUri = FileProviderWrapper.getUriForFile(
							getApplicationContext(), getPackageName() + ".provider", sharedFile);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					return shareIntent;
				}
				catch (Exception e) { /* fail silently */ }
			}
		}
		// sharing has not been implemented or we do not have an image, hence, no intent
		return null;
	}

	/**
	 * Wraps the share intent in a chooser titled with share_using; a null intent is passed
	 * through, so callers skip startActivity.
	 */
	private Intent createShareChooser(int position) {
		if (shareSupported) {
			Intent shareIntent = createShareIntent(position);
			if (shareIntent != null) {
				return Intent.createChooser(
						shareIntent, this.getString(com.ixlerel.dev770514.app974222.R.string.share_using));
			}
		}
		return null;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	/**
	 * During a swipe, position is the left page and position + 1 is the page coming in. Both get
	 * the current caption state without animation, so it is already correct as the new page slides
	 * in.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// handling captions prior to main page selection
		updateFragmentCaptions(position, captionsVisible, false);
		updateFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		// Dropping activePhotoView on selection means the pager does not keep acting on the previous
		// page's view.
		pager.activePhotoView = null;
		// handling captions after main page selection
		updateFragmentCaptions(position, captionsVisible, false);
	}

	/**
	 * The bounds check drops -1 and positions at or past getCount. instantiateItem returns the
	 * existing fragment for the position or creates one, and records it in fragmentRefs.
	 */
	private void updateFragmentCaptions(int position, boolean visible, boolean animate) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
					.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionsVisible(visible, animate);
			}
		}
	}

	/**
	 * Inner class that reads and clears the activity's wallpaperPending. It shows a toast only for
	 * a change that the activity started through WallpaperManager; any other wallpaper change is
	 * ignored.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context,
						com.ixlerel.dev770514.app974222.R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Builds "Photogallery_1603206263_58b52e5396/gallery_6/" plus the file entry for the position,
	 * so entry "a.jpg" at position 0 gives that prefix followed by a.jpg. It returns "" when the
	 * position is out of range or the entry is empty.
	 */
	private String getPhotoPath(int position) {
		Resources resources = getResources();
		String[] photoPaths = resources.getStringArray(
				com.ixlerel.dev770514.app974222.R.array.Photogallery_1603206263_58b52e5396_photo_files);
		String prefix = "Photogallery_1603206263_58b52e5396/gallery_6/";
		String assetPath = prefix;
		if (position >= 0 && position < photoPaths.length && !"".equals(photoPaths[position])) {
			assetPath += photoPaths[position];
		}
		else {
			assetPath = "";
		}
		return assetPath;
	}

	/**
	 * Streams the asset directly into WallpaperManager only below API level GINGERBREAD and when
	 * WallpaperHelper does not prefer a chooser; in every other case it goes through
	 * setAsWallpaper. The pending flag is raised before the write so the receiver's toast fires,
	 * and an IOException clears it and shows a failure toast.
	 */
	private void setWallpaperFromAsset(int position) {
		if (wallpaperSupported) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
				String assetPath = getPhotoPath(position);
				if (assetPath != "") {
					try {
						wallpaperPending = true;
						InputStream inputStream = this.getResources()
								.getAssets().open(assetPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(inputStream);
						inputStream.close();
						getActivityTitleForAnalytics();
					}
					catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, com.ixlerel.dev770514.app974222.R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				setAsWallpaper(position);
			}
		}
	}

	/**
	 * Exports the image to Pictures, resolves a MediaStore content URI for it and opens an
	 * ACTION_ATTACH_DATA chooser in a new task. If no activity can handle that chooser, it uses
	 * WallpaperHelper's fallback when one exists and otherwise writes the asset through
	 * WallpaperManager.
	 */
	private void setAsWallpaper(int position) {
		if (wallpaperSupported) {
			String assetPath = getPhotoPath(position);
			if (assetPath != "") {
				// Passes wallpaperSupported, which is true inside this branch, as isWallpaper, so
				// the export is named wallpaper<N><extension>.
				Uri imageUri = exportPhotoToPictures(position, wallpaperSupported);
				// The scan broadcast sent during export is handled asynchronously, so the
				// MediaStore row may not exist yet; in that case findOrInsertImageUri inserts one.
				imageUri = findOrInsertImageUri(this, new File(imageUri.getPath()));
				if (imageUri != null) {
					Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					wallpaperIntent.setDataAndType(imageUri, "image/*");
					wallpaperIntent.putExtra("mimeType", "image/*");
					wallpaperIntent.addFlags(
							Intent.FLAG_GRANT_READ_URI_PERMISSION |
									Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					wallpaperIntent = Intent.createChooser(
							wallpaperIntent,
							this.getString(com.ixlerel.dev770514.app974222.R.string.set_as_chooser_title));
					// The chooser is started with FLAG_ACTIVITY_NEW_TASK, so it opens in a new
					// task.
					wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(wallpaperIntent);
					}
					catch (ActivityNotFoundException anfe) {
						// try fallback mechanism
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.openFallback(this);
						}
						else {
							try {
								if (assetPath != "") {
									try {
										wallpaperPending = true;
										InputStream inputStream = this.getResources()
												.getAssets().open(assetPath);
										WallpaperManager wallpaperManager = WallpaperManager
												.getInstance(this);
										wallpaperManager.setStream(inputStream);
										inputStream.close();
										getActivityTitleForAnalytics();
									}
									catch (IOException ioe) {
										wallpaperPending = false;
										Toast.makeText(this, com.ixlerel.dev770514.app974222.R.string.failed_to_set_wallpaper,
												Toast.LENGTH_LONG).show();
									}
								}
							}
							catch (NullPointerException npe) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * State pager adapter that also keeps a weak position-to-fragment map. The map is refreshed in
	 * instantiateItem and cleared in destroyItem, so the activity can reach live pages without
	 * keeping them alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

		/**
		 * Builds the page from three parallel arrays read at the same index: file path, title
		 * (passed as the description) and caption. The title and caption arrays must be at least
		 * as long as the file array that getCount uses, or indexing throws.
		 */
		@Override
		public final Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
				String[] photos = resources.getStringArray(
						com.ixlerel.dev770514.app974222.R.array.Photogallery_1603206263_58b52e5396_photo_files);
				String[] captions = resources
						.getStringArray(com.ixlerel.dev770514.app974222.R.array.Photogallery_1603206263_58b52e5396_photo_captions);
				String[] descriptions = resources
						.getStringArray(com.ixlerel.dev770514.app974222.R.array.Photogallery_1603206263_58b52e5396_photo_titles);
				if (photos != null && captions != null && descriptions != null) {
					String prefix = "Photogallery_1603206263_58b52e5396/gallery_6/";
					return PhotoViewerFragment.newInstance(prefix + photos[position],
							descriptions[position], captions[position], captionsVisible,
							captionSettings);
				}
			}
			return null;
		}

		/**
		 * Re-reads the file array on every call; its length alone sets the number of pages.
		 */
		@Override
		public final int getCount() {
			return getResources()
					.getStringArray(
							com.ixlerel.dev770514.app974222.R.array.Photogallery_1603206263_58b52e5396_photo_files).length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment viewerFragment = (PhotoViewerFragment) obj;
				// Any old reference for this position is cleared and replaced, so the map holds at
				// most one entry per position.
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if (fragmentRef != null) {
					fragmentRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(viewerFragment));
			}
			return obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The map entry stays, but its reference now returns null, which both the caption loop
			// and updateFragmentCaptions handle.
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null) {
				fragmentRef.clear();
			}
		}
	}
}
