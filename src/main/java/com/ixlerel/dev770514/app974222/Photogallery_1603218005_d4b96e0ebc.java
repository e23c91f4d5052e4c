/*
 * Shows a fixed set of bundled asset photos in a swipeable pager and lets the user toggle
 * captions, share the current photo or set it as wallpaper. Photo file names, titles and captions
 * come from three parallel string-array resources indexed by pager position. The adapter builds
 * one viewer fragment per position and keeps weak references to them, so caption changes can reach
 * pages that are still alive. Wallpaper requests first pass a storage-permission check, then
 * either copy the asset into public Pictures and offer its media-store URI through a chooser, or
 * stream the asset straight into WallpaperManager. A receiver registered in onCreate and
 * unregistered in onDestroy shows a toast when a wallpaper set here takes effect, tracked by the
 * wallpaperSetPending flag.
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
import android.content.res.AssetManager;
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
import android.view.MenuInflater;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1603218005_d4b96e0ebc extends AndromoActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Supplies one PhotoViewerFragment per photo and remembers the fragment at each position
	 * weakly, so the activity can update captions on live pages without keeping destroyed
	 * fragments reachable.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keyed by pager position. Entries are cleared rather than removed, so a key may map to a
		 * reference whose get() returns null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Clears the weak reference but keeps the map entry, so readers must check ref.get()
			// for null.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public int getCount() {
			// The page count is the number of photo file names. The titles and captions arrays are
			// indexed by the same position, so they must be at least this long for getItem to
			// work.
			String[] photoFiles = getResources().getStringArray(
					R.array.Photogallery_1603218005_d4b96e0ebc_photo_files);
			return photoFiles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
				String[] photoFiles = resources
						.getStringArray(R.array.Photogallery_1603218005_d4b96e0ebc_photo_files);
				String[] photoTitles = resources
						.getStringArray(R.array.Photogallery_1603218005_d4b96e0ebc_photo_titles);
				String[] photoCaptions = resources
						.getStringArray(R.array.Photogallery_1603218005_d4b96e0ebc_photo_captions);
				if (photoFiles != null && photoTitles != null
						&& photoCaptions != null) {
					// The asset path is the gallery asset folder plus "/gallery_17/" plus the file
					// name, the same form getPhotoAssetPath builds. The fragment receives the
					// current caption visibility, so a newly created page starts in the same
					// caption state as the others.
					PhotoViewerFragment frag = PhotoViewerFragment.newInstance(
							"Photogallery_1603218005_d4b96e0ebc"
									+ "/gallery_17/" + photoFiles[position],
							photoTitles[position], photoCaptions[position],
							Photogallery_1603218005_d4b96e0ebc.this.captionsVisible,
							viewerSettings);
					return frag;
				}
			}
			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment it already holds for this position or calls
			// getItem. Either way the reference is replaced, so fragmentRefs tracks the instance
			// the pager actually shows.
			Object obj = super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(
						fragment));
			}
			return obj;
		}
	}

	/**
	 * Reacts to ACTION_WALLPAPER_CHANGED, but only while this activity has a direct wallpaper
	 * write pending. Wallpaper changes made elsewhere show no toast, and resetting the flag limits
	 * it to one toast per request.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	private static final AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

	int lastPosition = -1;
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;

	private static final String CAPTION_STATE = "CaptionState";

	/**
	 * Used both for the direct request and for the request made from the rationale dialog;
	 * onRequestPermissionsResult matches on this value.
	 */
	private static final int REQUEST_PERMISSION_STORAGE_CODE_2 = 2;
	private int permissionRequestCode;

	private boolean restoreIndex = false;

	/**
	 * Decided once per instance from device capabilities. When false, the wallpaper menu items are
	 * hidden and both wallpaper methods return at once.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;

	private boolean captionsEnabled = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager write. It is cleared when that write fails or when
	 * the change broadcast arrives.
	 */
	private boolean wallpaperSetPending = false;

	/**
	 * Starts from captionsEnabled. onCreate and onRestoreInstanceState then replace it with the
	 * saved value, which defaults to true.
	 */
	private boolean captionsVisible = captionsEnabled;

	/**
	 * Loaded in onCreate and passed to every fragment the adapter creates.
	 */
	private ViewerSettings viewerSettings = null;

	private Uri saveToPictures(int position, boolean asWallpaper) {
		String assetPath = getPhotoAssetPath(position);
		if (assetPath == "") return null;
		Uri assetUri = Uri.parse(assetPath);
		if (assetUri == null) return null;
		String fileNamePrefix = assetUri.getLastPathSegment();
		String fileNameSuffix = fileNamePrefix.substring(fileNamePrefix.lastIndexOf("."));

		if (asWallpaper) {
			if (fileNamePrefix == null || "".equals(fileNamePrefix)) {
				fileNamePrefix = "wallpaper";
				fileNameSuffix = ".jpg";
			} else {
				fileNameSuffix = fileNamePrefix.substring(fileNamePrefix.lastIndexOf("."));
				fileNamePrefix = "wallpaper";
			}
		} else {
			if (fileNamePrefix == null || "".equals(fileNamePrefix)) {
				fileNamePrefix = "image";
				fileNameSuffix = ".jpg";
			}
		}

		// Target file
		File mediaStorageDir = null;
		// Before Froyo, getExternalStoragePublicDirectory is not available, so the same Pictures
		// path is built from the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mediaStorageDir = new File(
					Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES),
					File.separator + "Characters Ansatsu Kyoushitsu");
		} else {
			mediaStorageDir = new File(
					Environment.getExternalStorageDirectory() + File.separator
							+ "Pictures" 	+ File.separator
							+ "Characters Ansatsu Kyoushitsu");
		}
		// mkdirs also creates any missing parent folders. uniqueFileUrl then probes names inside
		// this folder.
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}
		String mediaStorageLocation = mediaStorageDir.getAbsolutePath();

		Uri uri = null;
		File photo = null;
		if (mediaStorageLocation != null) {
			String uniqueFileUrl = uniqueFileUrl(mediaStorageLocation,
					fileNamePrefix, fileNameSuffix);
			if (uniqueFileUrl != null) {
				uri = Uri.parse(uniqueFileUrl);
				if (uri != null) {
					photo = new File(uri.getPath());
				}
			}
		}

		if (photo != null) {
			// openFd works only for assets stored uncompressed in the package. An IOException from
			// it or from the copy deletes the partly written file.
			try {
				// OK, copy it there
				copyAssetToFile(getResources().getAssets().openFd(assetPath), photo);

				// Let the MediaScanner know
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The scan makes the new file appear in the media store, which findMediaUri
				// queries afterwards.
				mediaScanIntent.setData(uri);
				sendBroadcast(mediaScanIntent);
			} catch (IOException e) {
				e.printStackTrace();
				photo.delete();
			}
		}

		return uri;
	}

	/**
	 * Finds the media-store content URI for a file by matching its absolute path against the DATA
	 * column. If no row matches and the file exists, it inserts a row for the file so a content
	 * URI can still be returned. It returns null when nothing matches and the file is missing. The
	 * scan broadcast is asynchronous, so right after a copy the insert branch may be the one that
	 * runs.
	 */
	private static Uri findMediaUri(Context context, File path)
	{
		Uri mediaUri = null;
		String filePath = path.getAbsolutePath();

		// Find image id
		Cursor imageCursor =
				context.getContentResolver().query(
						Media.EXTERNAL_CONTENT_URI,
						new String[] { Media._ID },
						Media.DATA + "=? ",
						new String[] { filePath },
						null);
		if (imageCursor != null && imageCursor.moveToFirst()) {
			// Only the first matching row is used; its id is appended to EXTERNAL_CONTENT_URI.
			int id = imageCursor.getInt(imageCursor.getColumnIndex(Media._ID));
			mediaUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		} else {
			if (path.exists())
			{
				ContentValues values = new ContentValues();
				values.put(Media.DATA, filePath);
				mediaUri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			}
		}
		// The cursor is closed on both the lookup and the insert branch.
		if (imageCursor != null) {
			imageCursor.close();
		}
		return mediaUri;
	}

	private static String uniqueFileUrl(String mediaStorageLocation, String fileNamePrefix, String fileNameSuffix) {
		int count = 0;
		String fileName = fileNamePrefix + fileNameSuffix;
		File photo = new File(mediaStorageLocation, fileName);
		while (photo.exists()) {
			count++;
			fileName = fileNamePrefix + count + fileNameSuffix;
			photo = new File(mediaStorageLocation, fileName);
		}
		return "file://" + mediaStorageLocation + File.separator + fileName;
	}

	/**
	 * Gates both wallpaper paths on WRITE_EXTERNAL_STORAGE. If it is already granted, the current
	 * photo is set at once. Otherwise the permission is requested, after a rationale dialog when
	 * the system says one is due, and the wallpaper step continues in onRequestPermissionsResult.
	 */
	private void checkWallpaperPermission() {
		permissionRequestCode = REQUEST_PERMISSION_STORAGE_CODE_2;
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(
						getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The same listener is attached to both dialog buttons, so the
								// button id decides whether to request; Cancel only dismisses the
								// dialog.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									ActivityCompat.requestPermissions(Photogallery_1603218005_d4b96e0ebc.this,
											new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								}
							}
						});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE_CODE_2);
			}
		} else {
			setWallpaperFromAssets(pager.getCurrentItem());
		}
	}

	/**
	 * Out-of-range positions are ignored, which lets onPageScrolled pass position + 1 on the last
	 * page. instantiateItem returns the fragment the pager holds for the position, or creates one,
	 * and the caption state is pushed into it.
	 */
	private void refreshFragment(int position, boolean captionsVisible, boolean refreshing) {
		if (position >= 0 && position < pagerAdapter.getCount()) {
			Object obj = pagerAdapter.instantiateItem(pager, position);
			if (obj != null) {
				PhotoViewerFragment photoFrag = (PhotoViewerFragment) obj;
				photoFrag.setCaptionsVisible(captionsVisible, refreshing);
			}
		}
	}

	/**
	 * Streams the asset through an 8 KB buffer into the file, replacing any existing content. Both
	 * streams are closed in finally. Errors are logged and rethrown so saveToPictures can delete
	 * the target.
	 */
	private static void copyAssetToFile(AssetFileDescriptor afd, File photo) throws IOException {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			byte[] buf = new byte[8192];
			int len;
			bis = new BufferedInputStream(afd.createInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(photo));
			while ((len = bis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Items are told apart by the group ids that onCreateContextMenu assigns: 1 is wallpaper and 3
	 * is share. Group 2 is consumed with no action, and any other group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentItem = pager.getCurrentItem();
		if (currentItem == -1) return super.onContextItemSelected(item);
		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// set as wallpaper
					checkWallpaperPermission();
				}
				break;
			case 2:
				break;
			case 3:
				// share
				if (shareEnabled) {
					Intent chooser = buildShareChooser(currentItem);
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Photogallery_1603218005_d4b96e0ebc_activity_title);
		// Saved state takes priority over the default, so recreating the activity keeps the user's
		// caption choice.
		captionsVisible = savedInstanceState != null ? savedInstanceState
				.getBoolean(CAPTION_STATE, true) : captionsEnabled;
		viewerSettings = ViewerSettings.getInstance(this);

		// Listen for wallpaper changes
		IntentFilter iF = new IntentFilter();
		// The receiver acts only while wallpaperSetPending is true, and onDestroy unregisters it.
		iF.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, iF);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// The PhotoViewPager comes from the photo_main layout. Its page margin below is 16 dp
		// converted to pixels with the display density, for example 32 px at density 2.
		pager = (PhotoViewPager) findViewById(R.id.pager);

		// Set the space between photos
		pager.setPageMargin((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				16.0F, getResources()
						.getDisplayMetrics()));

		pager.setAdapter(pagerAdapter);
		// This activity receives scroll and selection events and uses them to keep caption state
		// in step.
		pager.setOnPageChangeListener(this);

		// Jump to the position passed in the launching intent
		if (restoreIndex) {
			int restorePosition = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				restorePosition = extras.getInt("index_position",
						-1);
			}
			if (restorePosition != -1) {
				pager.setCurrentItem(restorePosition, false);
			}
		}

		// Places the banner in contentAdLayout; onDelayedAdLoad repeats the same call.
		AdBannerLoader.loadBanner(this,
				(LinearLayout)findViewById(R.id.contentAdLayout),
				AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Items are added only for enabled features, and the group ids set here are what
		// onContextItemSelected switches on.
		if (wallpaperEnabled) {
			menu.add(1, Menu.NONE, Menu.NONE,
					R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		// Items for disabled features are removed from the inflated menu. The share item is added
		// in code instead, with the share icon, and is always shown in the action bar.
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem item = menu.add(Menu.NONE, R.id.share,
					Menu.NONE,
					R.string.options_menu_share);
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
		super.onDelayedAdLoad();
		AdBannerLoader.loadBanner(this,
				(LinearLayout)findViewById(R.id.contentAdLayout),
				AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// The current page is refreshed with refreshing set to true, and every other
				// fragment still reachable through fragmentRefs is updated with false. Fragments
				// whose references were cleared are skipped, and pages created later read
				// captionsVisible in getItem.
				captionsVisible = !captionsVisible;
				int currentItem = pager.getCurrentItem();
				refreshFragment(currentItem, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment fragment = null;
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if (ref != null) {
						fragment = ref.get();
					}
					PhotoViewerFragment photoFrag = (PhotoViewerFragment) fragment;
					if (i != currentItem && photoFrag != null) {
						photoFrag.setCaptionsVisible(captionsVisible, false);
					}
				}
				break;
			case R.id.set_as_wallpaper:
				checkWallpaperPermission();
				break;
			case R.id.share:
				Intent shareChooser = buildShareChooser(pager.getCurrentItem());
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, both the page at the left edge and the one coming in from the right are
		// kept in step with the caption state.
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		// Reset before refreshing the newly selected photo
		pager.activePhotoView = null;
		refreshFragment(position, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Only the first result is checked because exactly one permission is requested; a
			// denial does nothing.
			case REQUEST_PERMISSION_STORAGE_CODE_2: {
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setWallpaperFromAssets(pager.getCurrentItem());
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
				break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Uses the same key and default of true as onCreate.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean(CAPTION_STATE,
					true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Read back under CAPTION_STATE in onCreate and in onRestoreInstanceState.
			outState.putBoolean(CAPTION_STATE, captionsVisible);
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
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	/**
	 * Returns "" for a position outside the array or an empty entry, and callers treat "" as
	 * meaning no photo. Otherwise it returns the same path form the adapter uses. For example,
	 * position 0 with file "a.jpg" yields the gallery folder + "/gallery_17/a.jpg".
	 */
	private String getPhotoAssetPath(int position) {
		String[] photoFiles = getResources().getStringArray(
				R.array.Photogallery_1603218005_d4b96e0ebc_photo_files);
		if (position < 0 || position >= photoFiles.length
				|| "".equals(photoFiles[position])) {
			return "";
		}
		return "Photogallery_1603218005_d4b96e0ebc" + "/gallery_17/" + photoFiles[position];
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1603218005_d4b96e0ebc_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Maps each of the two unpinned detail styles to its pinned counterpart and returns any other
	 * style unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int detailOverridesResId = Photogallery_1603218005_d4b96e0ebc.super.getDetailOverridesResId();
		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
			detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
		}
		return detailOverridesResId;
	}

	/**
	 * On Gingerbread and later, or when WallpaperHelper prefers a chooser, hands off to
	 * setAsWallpaper. Otherwise it writes the asset stream directly to WallpaperManager.
	 */
	private void setWallpaperFromAssets(int position) {
		if (!wallpaperEnabled) return;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
				WallpaperHelper.prefersChooser()) {
			setAsWallpaper(position);
		} else {
			String assetPath = getPhotoAssetPath(position);
			if (assetPath == "") return;
			try {
				// Set before setStream so that the change broadcast triggered by the write finds
				// it true and shows the success toast. An IOException clears it and shows a
				// failure toast instead.
				wallpaperSetPending = true;
				InputStream ims = getResources().getAssets().open(assetPath);
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
				wallpaperManager.setStream(ims);
				ims.close();
				getActivityTitleForAnalytics();
			} catch (IOException e) {
				wallpaperSetPending = false;
				Toast.makeText(this,
						R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Copies the photo into public Pictures under a wallpaper name and resolves its media-store
	 * URI. It then offers that URI, with read and write grants, through a chooser to apps that
	 * accept ACTION_ATTACH_DATA, and returns with no action if no media URI is found.
	 */
	private void setAsWallpaper(int position) {
		if (!wallpaperEnabled) return;

		String assetPath = getPhotoAssetPath(position);
		if (assetPath == "") return;

		// save to pictures
		Uri uri = saveToPictures(position, wallpaperEnabled);

		// crop and set as wallpaper
		File file = new File(uri.getPath());
		Uri mediaUri = findMediaUri(this, file);
		if (mediaUri == null) return;
		Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
		setIntent.setDataAndType(mediaUri, "image/*");
		setIntent.putExtra("mimeType", "image/*");
		setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		Intent chooser = Intent.createChooser(setIntent, getString(R.string.set_as_chooser_title));
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivityTitleForAnalytics();
		try {
			startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			// When no app handles the chooser, WallpaperHelper's fallback is used if it has one.
			// Otherwise the same direct WallpaperManager write as in setWallpaperFromAssets is
			// tried.
			if (WallpaperHelper.hasFallback()) {
				WallpaperHelper.openFallback(this);
			} else {
				try {
					if (assetPath == "") return;
					try {
						wallpaperSetPending = true;
						InputStream ims = getResources().getAssets().open(assetPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(ims);
						ims.close();
						getActivityTitleForAnalytics();
					} catch (IOException e1) {
						wallpaperSetPending = false;
						Toast.makeText(this,
								R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				} catch (NullPointerException e1) {
					// nothing else left to try
				}
			}
		}

	}

	/**
	 * One listener serves both buttons; the caller tells them apart by the which argument.
	 */
	private void showPermissionRationale(String message,
			DialogInterface.OnClickListener okListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, okListener)
				.create().show();
	}

	/**
	 * Copies the asset into app-private files under the current time in milliseconds plus the
	 * asset's extension, so a .png shared at time 1000 becomes 1000.png. The file is exposed
	 * through FileProviderWrapper with the authority package name + ".provider" and attached as
	 * EXTRA_STREAM with a read grant. Any exception during the copy or the URI lookup yields null.
	 */
	private Intent buildShareIntent(int position) {
		if (!shareEnabled)
			return null;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		String assetPath = getPhotoAssetPath(position);
		if (assetPath == "")
			return null;
		String fileSuffix = assetPath.substring(assetPath
				.lastIndexOf("."));
		String fileName = System.currentTimeMillis() + fileSuffix;
		File localFile = new File(getFilesDir(), fileName);
		try {
			AssetManager assManager = getAssets();
			InputStream input = assManager.open(assetPath);
			byte[] buffer = new byte[1024];
			int size;
			FileOutputStream output = new FileOutputStream(localFile);
			while ((size = input.read(buffer, 0, buffer.length)) > 0) {
				output.write(buffer, 0, size);
			}
			output.close();
			input.close();
			
			// Grant permissions
			Uri uri = FileProviderWrapper.getUriForFile(
					getApplicationContext(), getPackageName() + ".provider", localFile);

			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);


		} catch (Exception e) {
			return null;
		}
		return shareIntent;
	}

	/**
	 * Wraps the share intent in a system chooser titled share_using. It returns null when sharing
	 * is disabled or the intent could not be built, and callers then skip startActivity.
	 */
	private Intent buildShareChooser(int position) {
		Intent shareChooser = null;
		if (!shareEnabled)
			return null;
		Intent shareIntent = buildShareIntent(position);
		if (shareIntent != null) {
			shareChooser = Intent.createChooser(shareIntent,
					getString(R.string.share_using));
		}
		return shareChooser;
	}

}
