/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment per page, and lets the
 * user toggle captions, share the current photo or set it as wallpaper. The pager adapter builds
 * each page from three parallel string-array resources. It keeps weak references to the fragments
 * it creates, so the caption toggle can reach pages that are still alive. Wallpaper requests first
 * pass a storage-permission check, then either stream the asset into the wallpaper manager or copy
 * it to a public Pictures folder and offer a system chooser. Sharing copies the asset into private
 * storage and hands it out through a content URI, while a receiver registered in onCreate and
 * removed in onDestroy turns a pending wallpaper change into a toast.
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

public class Photogallery_1603222222_31915023ac extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Bundle key under which captionsVisible is saved and restored across activity recreation.
	 */
	private static final String ARG_CAPTION_STATE = "CaptionState";
	/**
	 * Intent extra holding a start page; it is read only when useIntentIndex is true.
	 */
	private static final String ARG_PHOTO_POSITION = "index_position";
	/**
	 * Both context-menu item IDs are 0, so onContextItemSelected tells entries apart by these
	 * group IDs alone.
	 */
	private static final int CTXMENU_GROUP_WALLPAPER = 1;
	private static final int CTXMENU_GROUP_SAVE = 2;
	private static final int CTXMENU_GROUP_SHARE = 3;
	private static final int CTXMENU_ID_SET_AS_WALLPAPER = 0;
	private static final int CTXMENU_ID_SHARE = 0;
	int selectedIndex = -1;
	/**
	 * Holds the request code that the rationale dialog's listener passes to requestPermissions;
	 * setWallpaperWithPermission assigns it before any request.
	 */
	private int permissionRequestCode;

	private static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 2;

	/**
	 * Left false, so onCreate ignores any ARG_PHOTO_POSITION extra in the launch intent.
	 */
	private boolean useIntentIndex = false;
	/**
	 * Evaluated once per instance; gates the wallpaper menu entries and both wallpaper code paths.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager.setStream call and cleared on failure or on the
	 * first wallpaper-changed broadcast, so only changes made by this activity produce the success
	 * toast.
	 */
	private boolean wallpaperSetPending = false;

	PhotoViewPager pager;
	PhotoPagerAdapter photoAdapter;

	/**
	 * Field initializers run in declaration order, so captionsDefault is already assigned here;
	 * onCreate and onRestoreInstanceState overwrite this value.
	 */
	private boolean captionsVisible = captionsDefault;
	private ViewerSettings viewerSettings = null;

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.ParentReachabilityChecker navigationHelper = new AndromoActivity.ParentReachabilityChecker();

	private Uri copyPhotoToPictures(int index, boolean wallpaperMode) {
		String assetUri = getPhotoAssetPath(index);
		File imageFile = null;
		Uri fileUri = null;

		if (assetUri != "") {
			Uri parsed = Uri.parse(assetUri);

			if (parsed != null) {
				String lastUriPart = parsed.getLastPathSegment();

				String fileName = "image";
				// The extension runs from the last dot, so "a.b.jpg" yields ".jpg".
				String fileType = lastUriPart.substring(lastUriPart.lastIndexOf("."));

				if (wallpaperMode) {
					fileName = "wallpaper";

					if (lastUriPart != null && !"".equals(lastUriPart)) {
						fileType = lastUriPart.substring(lastUriPart.lastIndexOf("."));
					} else {
						fileType = ".jpg";
					}
				} else {
					if (lastUriPart != null && !"".equals(lastUriPart)) {
						fileName = lastUriPart;
					} else {
						fileType = ".jpg";
					}
				}

				File dir;

				// getExternalStoragePublicDirectory exists only from FROYO on; older devices get
				// the same Pictures path built by hand from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Characters Ansatsu Kyoushitsu");
				} else {
					dir = new File(
							Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
									File.separator +
									"Characters Ansatsu Kyoushitsu");
				}

				// mkdirs also creates missing parents; its result is not checked, so a failure
				// shows up as an IOException when the copy opens the file.
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String path = dir.getAbsolutePath();

				String uriString = path != null ? uniqueFileUri(path, fileName, fileType) : null;

				if (uriString != null) {
					fileUri = Uri.parse(uriString);
					if (fileUri != null) {
						imageFile = new File(fileUri.getPath());
					}
				}

				if (imageFile == null) {
					return null;
				}

				try {
					// AssetFileDescriptor can only be opened for assets stored uncompressed in the
					// package; a compressed asset throws here and lands in the catch below.
					copyAssetToFile(getResources().getAssets().openFd(assetUri), imageFile);

					// Make it appear on the external media
					Intent sendMediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
					sendBroadcast(sendMediaScannerIntent);
				} catch (IOException e) {
					e.printStackTrace();
					// Removes the partly written file after a failed copy.
					imageFile.delete();
					return fileUri;
				}
			}
		}

		return fileUri;
	}

	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns its content URI, for example the images base URI with "/42" appended for row 42. If
	 * there is no row and the file exists, it inserts one holding just the path and returns the
	 * resolver's result; otherwise it returns null. The cursor is closed on both branches.
	 */
	private static Uri findMediaUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{filePath}, null
		);

		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			cursor.close();
			Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			return Uri.withAppendedPath(baseUri, String.valueOf(id));
		} else {
			if (cursor != null) {
				cursor.close();
			}
			// Insert if not in the media DB
			if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
		}

		return null;
	}

	private static String uniqueFileUri(String dir, String fileName, String fileExt) {
		int uniqueCtr = 0;
		String currentName = fileName + fileExt;
		File file = new File(dir, currentName);

		while (file.exists()) {
			currentName = fileName + ++uniqueCtr + fileExt;
			file = new File(dir, currentName);
		}

		return "file://" + dir + File.separator + currentName;
	}

	/**
	 * Wallpaper entry point for both menus. If WRITE_EXTERNAL_STORAGE is already granted, the
	 * current page is set at once. Otherwise the permission is requested, after an explanation
	 * dialog when the system says one should be shown, and onRequestPermissionsResult continues
	 * with setAsWallpaper once it is granted.
	 */
	private void setWallpaperWithPermission() {
		permissionRequestCode = MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE;

		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog reuses this listener for its Cancel button, so this check
						// keeps Cancel from triggering the request.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Photogallery_1603222222_31915023ac.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * The bounds check turns positions such as -1, or getCount() from onPageScrolled's i + 1 on
	 * the last page, into no-ops. instantiateItem returns the adapter's fragment for the position,
	 * creating one if none is held, and also refreshes fragmentCache.
	 */
	private void refreshFragment(int position, boolean captionsShow, boolean forceUpdate) {
		if (position >= 0 && position < photoAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) photoAdapter.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionsVisible(captionsShow, forceUpdate);
			}
		}
	}

	/**
	 * Supplies one PhotoViewerFragment per entry of the photo-files array and records each
	 * instantiated fragment in fragmentCache.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Maps page position to a weak reference, so the cache never keeps a destroyed page alive;
		 * the caption toggle in onOptionsItemSelected reads it.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {

			Resources res = getResources();

			if (res != null) {

				// The three arrays are parallel: one index selects a page's file, title and
				// caption, so titles and captions must be at least as long as files, whose length
				// is the page count.
				String[] files = res.getStringArray(R.array.Photogallery_1603222222_31915023ac_photo_files);
				String[] titles = res.getStringArray(R.array.Photogallery_1603222222_31915023ac_photo_titles);
				String[] captions = res.getStringArray(R.array.Photogallery_1603222222_31915023ac_photo_captions);

				if (files != null && titles != null && captions != null) {
					// Passes the current captionsVisible, so newly built pages start in the
					// caption state the user last chose.
					return PhotoViewerFragment.newInstance("Photogallery_1603222222_31915023ac/gallery_20/" + files[index], titles[index], captions[index], captionsVisible, viewerSettings);
				}
			}

			return null;
		}

		@Override
		public int getCount() {
			Resources res = getResources();

			String[] files = res.getStringArray(R.array.Photogallery_1603222222_31915023ac_photo_files);
			return files.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Any older reference for this position is cleared before the new one replaces it.
			Object object = super.instantiateItem(container, position);

			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;

				WeakReference<Fragment> mapEntry = fragmentCache.get(position);

				if (mapEntry != null)
					mapEntry.clear();
				fragmentCache.put(position, new WeakReference<Fragment>(fragment));
			}

			return object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the referent is cleared; the map entry stays, and the caption loop treats a
			// cleared reference like a missing one.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> mapEntry = fragmentCache.get(position);
			if (mapEntry != null)
				mapEntry.clear();
		}
	}

	// helper method which handles the copying
	private static void copyAssetToFile(AssetFileDescriptor assetData, File outputFile) throws IOException {
		// Streams the asset through an 8 KB buffer until read returns -1. I/O errors are rethrown
		// so copyPhotoToPictures can delete the partial file.
		InputStream is = null;
		OutputStream os = null;

		try {
			byte[] buff = new byte[8192];
			is = new BufferedInputStream(assetData.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(outputFile));

			int looped;
			while ((looped = is.read(buff)) != -1) {
				os.write(buff, 0, looped);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the BufferedOutputStream flushes its remaining buffered bytes, so the file
			// is complete only after this close.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Both buttons share one listener; callers check the button ID to tell OK from Cancel.
	 */
	private void showPermissionRationale(String rationaleText, DialogInterface.OnClickListener positiveListener) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder
				.setMessage(rationaleText)
				.setPositiveButton(android.R.string.ok, positiveListener)
				.setNegativeButton(android.R.string.cancel, positiveListener)
				.create()
				.show();
	}

	/**
	 * Copies the asset into the app's private files directory under a millisecond-timestamp name
	 * with the asset's extension, such as "123456789.png". It then wraps that file in a
	 * FileProvider content URI with a read grant. Returns null when sharing is disabled, the index
	 * has no asset or any step throws.
	 */
	private Intent buildShareIntent(int index) {
		if (shareEnabled) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);

			shareIntent.setType("image/*");

			String filePath = getPhotoAssetPath(index);

			if (filePath != "") {
				String extension = filePath.substring(filePath.lastIndexOf("."));
				String tempFilename = System.currentTimeMillis() + extension;

				File file = new File(getFilesDir(), tempFilename);

				try {
					InputStream inputStream;
					FileOutputStream fOutputStream;

					inputStream = getAssets().open(filePath);
					byte[] buffer = new byte[1024];
					fOutputStream = new FileOutputStream(file);

					int readSize = 0;
					// Copying stops when read returns 0 or -1.
					while ((readSize = inputStream.read(buffer, 0, 1024)) > 0) {
						fOutputStream.write(buffer, 0, readSize);
					}
					fOutputStream.close();
					inputStream.close();

					// The authority is the package name plus ".provider" and must match a provider
					// declared for this app.
					Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);

					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				} catch (Exception e) {
					return null;
				}

				return shareIntent;
			}
		}

		return null;
	}

	/**
	 * Wraps the share intent in a chooser so the user picks a target each time; a null result
	 * tells callers to skip startActivity.
	 */
	private Intent createShareChooser(int index) {
		if (shareEnabled) {
			Intent shareIntent = buildShareIntent(index);
			if (shareIntent != null) {
				return Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}

		return null;
	}

	/**
	 * Returns "" for an index outside the files array or a blank entry; callers compare against ""
	 * before using the path.
	 */
	private String getPhotoAssetPath(int index) {
		Resources res = getResources();
		String[] files = res.getStringArray(R.array.Photogallery_1603222222_31915023ac_photo_files);

		// For example, files[index] = "cat.jpg" gives
		// "Photogallery_1603222222_31915023ac/gallery_20/cat.jpg".
		return (index >= 0 && index < files.length && !"".equals(files[index])) ? "Photogallery_1603222222_31915023ac" + "/" + "gallery_20" + "/" + files[index] : "";
	}

	/**
	 * ACTION_WALLPAPER_CHANGED arrives for any wallpaper change; the pending flag limits the toast
	 * to a set this activity started.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	};

	/**
	 * Below GINGERBREAD, and when WallpaperHelper does not prefer a chooser, the asset stream is
	 * written straight into WallpaperManager; every other case goes through launchSetAsIntent.
	 */
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
				String filePath = getPhotoAssetPath(index);
				if (filePath != "") {
					try {
						// Set before setStream so a broadcast that arrives while the wallpaper is
						// applied is recognised as ours.
						wallpaperSetPending = true;
						InputStream is = getResources().getAssets().open(filePath);
						WallpaperManager.getInstance(this).setStream(is);
						is.close();
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				launchSetAsIntent(index);
			}
		}
	}

	/**
	 * Copies the photo to Pictures, resolves a MediaStore content URI for the copy and opens an
	 * ATTACH_DATA chooser so another app can apply it. If no activity can handle the chooser,
	 * WallpaperHelper's fallback is used, or failing that a direct setStream as in setAsWallpaper.
	 */
	private void launchSetAsIntent(int index) {
		if (wallpaperEnabled) {
			String photoPath = getPhotoAssetPath(index);
			if (photoPath != "") {
				// wallpaperEnabled is necessarily true inside this branch, so the copy is always
				// named in wallpaper mode.
				Uri fileUri = copyPhotoToPictures(index, wallpaperEnabled);

				Uri mediaUri = findMediaUri(this, new File(fileUri.getPath()));

				if (mediaUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(mediaUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// Grants the receiving app access to the media URI; NEW_TASK is added to the
					// chooser below.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent destIntent = Intent.createChooser(intent,
							getString(R.string.set_as_chooser_title));
					destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();

					try {
						startActivity(destIntent);
					} catch (ActivityNotFoundException e) {
						// Try to launch a fallback method
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.openFallback(this);
						} else {
							try {
								if (photoPath != "") {
									try {
										wallpaperSetPending = true;
										InputStream is = getResources().getAssets().open(photoPath);
										WallpaperManager.getInstance(this).setStream(is);
										is.close();
										getActivityTitleForAnalytics();
									} catch (IOException ioe) {
										wallpaperSetPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException exc) {
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds an entry only for enabled features; both entries carry item ID 0, so the group ID is
	 * what identifies them.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			menu.add(CTXMENU_GROUP_WALLPAPER, CTXMENU_ID_SET_AS_WALLPAPER, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(CTXMENU_GROUP_SHARE, CTXMENU_ID_SHARE, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean handled = true;

		// The switch below keys on the group ID because the item IDs coincide; unknown groups go
		// to the superclass.
		int currentPosition = pager.getCurrentItem();

		if (currentPosition != -1) {
			Intent shareIntent = null;

			switch (item.getGroupId()) {
				case CTXMENU_GROUP_WALLPAPER:
					if (wallpaperEnabled)
						setWallpaperWithPermission();
					break;

				case CTXMENU_GROUP_SAVE:
					break;

				case CTXMENU_GROUP_SHARE:
					if (shareEnabled) {
						shareIntent = createShareChooser(currentPosition);

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Inflates the options menu, removes the captions and wallpaper items when those features are
	 * off, and adds the share item in code with R.id.share so onOptionsItemSelected matches it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

			if (shareItem != null) {

				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share:
				// Shares whichever page is showing when the item is tapped.
				Intent shareChooser = createShareChooser(pager.getCurrentItem());
				if (shareChooser != null) {
					startActivity(shareChooser);
				}
				return true;
			case R.id.captions:
				// Invert the caption state
				captionsVisible = !captionsVisible;

				// Show selected fragment's caption
				int currentPosition = pager.getCurrentItem();

				// The visible page is forced to update; other pages are reached through the weak
				// cache below without forcing.
				refreshFragment(currentPosition, captionsVisible, true);

				// Show other fragments' captions. We may or may not be able to access these
				for (int i = 0; i < photoAdapter.getCount(); ++i) {
					Fragment cached = null;
					WeakReference<Fragment> reference = photoAdapter.fragmentCache.get(i);
					if (reference != null) {
						cached = reference.get();
					}
					// A missing or cleared reference leaves cached null, and casting null is
					// harmless.
					PhotoViewerFragment fragment = (PhotoViewerFragment) cached;

					// Update the other cached fragments
					if (i != currentPosition && fragment != null) {
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}

				return true;
			case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// Restored in both onCreate and onRestoreInstanceState, each defaulting to true when
			// the key is absent.
			outState.putBoolean(ARG_CAPTION_STATE, captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Runs after onCreate, so it re-applies the same saved value before the superclass
			// restores view state.
			captionsVisible = savedInstanceState.getBoolean(ARG_CAPTION_STATE, true);
		}

		// Call super method last
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Photogallery_1603222222_31915023ac_activity_title);

		// Read before the adapter is created so the first pages built receive the restored caption
		// state.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean(ARG_CAPTION_STATE, true) : captionsDefault;

		viewerSettings = ViewerSettings.getInstance(this);

		IntentFilter wallpaperSet = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, wallpaperSet);

		photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16 dp to pixels for the current screen; at density 2.0 this gives a 32 px gap
		// between pages.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(margin);
		pager.setAdapter(photoAdapter);
		pager.setOnPageChangeListener(this);

		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			int position = -1;
			if (extras != null) {
				position = extras.getInt(ARG_PHOTO_POSITION, -1);

				// -1 is the "no position supplied" default from getInt.
				if (position != -1) {
					pager.setCurrentItem(position, false);
				}
			}
		}

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// onDelayedAdLoad loads a banner into the same layout again.
		AdBannerLoader.loadBanner(this, contentAdLayout, AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Must match the registerReceiver call in onCreate; it keeps the receiver from outliving
		// the activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * While dragging, page i and page i + 1 can both be on screen, so both get the current caption
	 * state; i + 1 past the end is ignored by refreshFragment's bounds check.
	 */
	@Override
	public void onPageScrolled(int i, float v, int positionOffsetPixels) {
		refreshFragment(i, captionsVisible, false);
		refreshFragment(i + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int i) {
		((PhotoViewPager) pager).activePhotoView = null;
		refreshFragment(i, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int i) { }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Maps each unpinned detail style to its pinned counterpart and passes any other style through
	 * unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();

		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
	}

	@Override
	public void onPause() {
		super.onPause();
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
	public void onStop() {
		super.onStop();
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
	protected boolean isParentReachable() {
		// Delegates to the shared static checker with the theme key as given.
		return navigationHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1603222222_31915023ac_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public void onDelayedAdLoad() {
		// Reloads the content banner into the same layout used in onCreate.
		super.onDelayedAdLoad();

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, contentAdLayout, AdPlacement.CONTENT);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only the storage request code is handled here; others go to the superclass.
		switch (requestCode) {
			case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE: {
				// An empty grantResults array, as for an interrupted request, counts as a denial.
				// A denial does nothing, and a grant sets whichever page is current when the
				// result arrives.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					setAsWallpaper(pager.getCurrentItem());
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
}
