/*
 * Shows a swipeable gallery of images that ship as app assets, one PhotoViewerFragment per page,
 * and lets the user toggle captions, share the current image or set it as wallpaper. The image
 * list comes from string-array resources, and both getPhotoPath and the adapter prefix each entry
 * with the same asset folder. Caption visibility is one activity-wide flag. It is saved across
 * recreation and pushed into loaded fragments through the adapter's weak references and
 * instantiateItem. Setting a wallpaper first passes the storage-permission check. It then either
 * streams the asset straight into WallpaperManager or exports it to the public Pictures folder and
 * offers it through a system chooser. A receiver registered in onCreate reports success when a
 * direct write was pending.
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

public class Photogallery_1603211530_11985eb1f2 extends AndromoActivity implements ViewPager.OnPageChangeListener {
	
	// package-visible members
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	int selectedPosition = -1;
	
	// general properties
	private boolean useIntentIndex = false;
	/**
	 * Computed once, when the activity is constructed. It gates the context menu, the options menu
	 * and both wallpaper paths.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	
	// private data members
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	private boolean wallpaperPending = false;
	/**
	 * This is only an initial value; onCreate overwrites it, either from saved state or from
	 * captionsEnabled.
	 */
	private boolean captionsVisible = captionsEnabled;
	/**
	 * Set to 2 in ensureStoragePermission so that the rationale dialog's request matches case 2 in
	 * onRequestPermissionsResult.
	 */
	private int permissionRequestCode;
	private ViewerSettings viewerSettings = null;
	
	// static data members
	private static ParentReachabilityChecker parentResolver = new ParentReachabilityChecker();	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Photogallery_1603211530_11985eb1f2_activity_title);
		
		// The "CaptionState" key and its default of true match what onSaveInstanceState writes, so
		// a recreated activity keeps the user's caption toggle.
		if (savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		else
			captionsVisible = captionsEnabled;
		
		viewerSettings = ViewerSettings.getInstance(this);
		
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the whole activity lifetime and paired with unregisterReceiver in
		// onDestroy. WALLPAPER_CHANGED then reaches WallpaperSetReceiver while a direct wallpaper
		// write is pending.
		registerReceiver(wallpaperReceiver, wallpaperFilter);
		
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16dp to pixels for the current screen density. For example, at density 2.0 the
		// gap between pages is 32px.
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics());
		pager.setPageMargin(margin);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		
		// Runs only when useIntentIndex is set. It reads the "index_position" extra, treats -1 as
		// absent, and otherwise jumps to that page without animation.
		if (useIntentIndex) {
			Bundle extras = getIntent().getExtras();

			int startIndex = -1;
			if (extras != null)
				startIndex = extras.getInt("index_position", -1);
			
			if (startIndex != -1)
				pager.setCurrentItem(startIndex, false);
		}
		
		AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}
	
	private Uri exportImageToPictures(final int index, boolean setAsWallpaper) {
		String sourcePath = getPhotoPath(index);
		if (sourcePath != "") {
			Uri sourceUri = Uri.parse(sourcePath);
			if (sourceUri != null) {
				String targetFileName = sourceUri.getLastPathSegment();
				// The extension is taken from the last dot and keeps the dot, so "cat.png" gives
				// ".png".
				String targetFileNameExt = targetFileName.substring(targetFileName.lastIndexOf("."));
				
				String targetFileNameWithoutExtDefaultWallpaper = "wallpaper";
				String targetFileNameWithoutExtDefaultPhoto = "image";
				String targetFileNameExtDefault = ".jpg";
				
				String folderName = "Characters Ansatsu Kyoushitsu";
				File targetFolder;
				// On FROYO and later the standard public pictures directory is used; older
				// releases build the same location by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					targetFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + folderName);
				}
				else {
					targetFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + folderName);					
				}
				
				if (!targetFolder.exists())
					targetFolder.mkdirs();
				
				String destPathString = targetFolder.getAbsolutePath();
				if (destPathString != null) {
					
					// For a wallpaper the base name is replaced by "wallpaper" but the source
					// extension is kept, so "cat.png" becomes wallpaper.png, or wallpaper1.png if
					// that name is already taken.
					if (setAsWallpaper) {
						if (targetFileName != null && !"".equals(targetFileName)) {
							targetFileNameExt = targetFileName.substring(targetFileName.lastIndexOf("."));
							targetFileName = targetFileNameWithoutExtDefaultWallpaper;
						}
						else {
							targetFileName = targetFileNameWithoutExtDefaultWallpaper;
							targetFileNameExt = targetFileNameExtDefault;
						}
					}
					else {
						if (targetFileName == null || "".equals(targetFileName)) {
							targetFileName = targetFileNameWithoutExtDefaultPhoto;
							targetFileNameExt = targetFileNameExtDefault;
						}
					}
					
					destPathString =  uniqueFileUri(destPathString, targetFileName, targetFileNameExt);
				}
				
				Uri uri = null;
				if (destPathString != null) {
					uri = Uri.parse(destPathString);
				}
				
				File targetFile = null;
				if (uri != null) {
					targetFile = new File(uri.getPath());
				}
								
				if (targetFile != null) {
					try {
						// AssetManager.openFd works only for assets stored uncompressed in the
						// package; otherwise it throws IOException, which the catch below handles.
						AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(sourcePath);
						copyAssetToFile(assetFileDescriptor, targetFile);
						// make image gallery recognize the saved photo
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException e) {
						e.printStackTrace();
						// The partly written copy is removed on failure, but the Uri is still
						// returned to the caller.
						targetFile.delete();
					}	
				}
				return uri;
			}
		}
		
		return null;
	}
	
	/**
	 * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
	 * returns a content Uri with that _ID appended. If there is no row and the file exists, it
	 * inserts one; otherwise it returns null.
	 */
	private static Uri findOrInsertMediaUri(Context context, File file) {
		String path = file.getAbsolutePath();
		Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
		// check if image file is already registered in MediaStore.Images.Media.EXTERNAL_CONTENT_URI
		Cursor c = context.getContentResolver().query(URI,
		    new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
		    new String[] {path}, null);

		// The cursor is closed on both the found and the not-found paths before any return.
		if (c != null && c.moveToFirst()) {
		  int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
		  c.close();
		  return Uri.withAppendedPath(URI, String.valueOf(id));
		}
		if (c != null) {
			c.close();
		}
		if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);
			return context.getContentResolver().insert(URI, values);
		}
		return null;
	}
	
	private static String uniqueFileUri(String path, String noExtName, String ext) {
		String dest = path + File.separator + noExtName + ext;

		File file = new File(path, noExtName + ext);
		int counter = 0;
		while (file.exists()) {
			file = new File(path, noExtName + ++counter + ext);
			dest = path + File.separator + noExtName + counter + ext;
		}

		if (counter != 0) {
			return "file://" + path + File.separator + noExtName + counter + ext;
		} else {
			return "file://" + dest;
		}
	}	
	
	// Requests storage permission before setting the current photo as wallpaper
	private void ensureStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				
				DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// The dialog's Cancel button reaches this listener too; only OK triggers
						// the request, so cancelling leaves the wallpaper unchanged.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Photogallery_1603211530_11985eb1f2.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						}
					}
				};
				showPermissionRationale(getString(R.string.file_save_permission_request), buttonListener);
			}
			else {
				// no explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		}
		else {
			setAsWallpaper(pager.getCurrentItem());
		}		
	}
	
	@Override
	protected void setContentView() {
		// This layout must contain R.id.pager and R.id.contentAdLayout, which onCreate looks up.
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1603211530_11985eb1f2_activity_title);
	}	
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}	
	
	@Override
	protected int getDetailOverridesResId() {
		// The unpinned detail styles are mapped to their pinned versions; any other style passes
		// through unchanged.
		int detailOverridesResId = super.getDetailOverridesResId();
		if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage)
			return R.style.DetailOverrides_PinnedNoImage;
		else
			return detailOverridesResId;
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
		return parentResolver.isReachable(this, "material");
	}	
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids 1 and 3 match those added in onCreateContextMenu. Group 2 is consumed without
		// any action.
		int index = pager.getCurrentItem();
		if (index != -1) {
			switch (item.getGroupId()) {
				case 1: 
					if (wallpaperEnabled)
						ensureStoragePermission();
					break;
	
				case 2: break;
	
				case 3:
					if (shareEnabled) {
						Intent shareIntent = createShareChooser(index);
						if (shareIntent != null) {
							startActivity(shareIntent);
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
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		// Actions are told apart by group id rather than item id; both items use item id 0.
		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// Entries from the menu resource are removed when their feature is disabled. The share
		// item is added in code with id R.id.share, so onOptionsItemSelected can handle it.
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		// remove other menu entries as per configuration
		if (menu != null) {
			if (!captionsEnabled)
				menu.removeItem(R.id.captions);
			
			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}
		
		if (shareEnabled) {
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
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
			case R.id.captions:
				// The current page's captions animate; the other loaded pages switch without
				// animation.
				captionsVisible = !captionsVisible;
				int curFragIndex = pager.getCurrentItem();
				setFragmentCaptions(curFragIndex, captionsVisible, true);

				// update the other loaded fragments without animation
				for (int i = 0; i < adapter.getCount(); i++) {
					Fragment loaded = null;
					// Entries for destroyed pages hold cleared references, so get() can return
					// null and those pages are skipped. They pick up captionsVisible again when
					// getItem recreates them.
					WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
					if (fragmentRef != null)
						loaded = fragmentRef.get();
					PhotoViewerFragment fragment = (PhotoViewerFragment)loaded;
					if (i != curFragIndex && fragment != null)
						fragment.setCaptionsVisible(captionsVisible, false);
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
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
	    switch (requestCode) {
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	setAsWallpaper(pager.getCurrentItem());
	            }
	            break;
	        }
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Uses the same key and default as onCreate, so both restore paths agree.
		if (savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
	
	@SuppressWarnings("deprecation")
	private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buf = new byte[8192];
			in = new BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	private void showPermissionRationale(String message, DialogInterface.OnClickListener buttonListener) {
		// The same listener handles both buttons and tells them apart by the which argument.
		AlertDialog builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).create();
		builder.show();
	}	

	/**
	 * Copies the asset into the app's private files directory, named from the current time in
	 * milliseconds plus the source extension (for example 12345.jpg). It then exposes the copy
	 * through a FileProvider with authority packageName + ".provider" and grants read access. Any
	 * exception yields null, and callers skip starting an activity.
	 */
	private Intent buildShareIntent(int index) {
		if (!shareEnabled)
			return null;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		String imagePath = getPhotoPath(index);
		if (imagePath != "") {
			String ext = imagePath.substring(imagePath.lastIndexOf("."));
			String imageName = System.currentTimeMillis() + ext;
			File rootDataDir = getFilesDir();
			File newFile = new File(rootDataDir, imageName);

			try {
				AssetManager am = getAssets();
				InputStream inputStream = am.open(imagePath);
				byte[] buffer = new byte[1024];
				FileOutputStream fileOutputStream = new FileOutputStream(newFile);
				int bytesRead;
				while ((bytesRead = inputStream.read(buffer, 0, 1024)) > 0) {
					fileOutputStream.write(buffer, 0, bytesRead);
				}
				fileOutputStream.close();
				inputStream.close();

				String fileProviderAuthority = getPackageName() + ".provider";
				Uri imageUri = FileProviderWrapper.getUriForFile(getApplicationContext(), fileProviderAuthority, newFile);
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				return shareIntent;
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}
	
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
	 * Returns the asset path for a page, or "" for an out-of-range index or an empty resource
	 * entry. Callers treat "" as meaning that there is no photo.
	 */
	private String getPhotoPath(int fragIndex) {
		Resources resources = getResources();
		String photos[] = resources.getStringArray(R.array.Photogallery_1603211530_11985eb1f2_photo_files);
		if (fragIndex >= 0 && fragIndex < photos.length) {
			String path = photos[fragIndex];
			if (!"".equals(path)) {
				return "Photogallery_1603211530_11985eb1f2/gallery_9/" + path;
			}
		}
		return "";
	}	
	
	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Both the page being left and the next page are updated during a swipe, so the incoming
		// page already shows the current caption state. The bounds check in setFragmentCaptions
		// ignores position + 1 on the last page.
		setFragmentCaptions(position, captionsVisible, false);
		setFragmentCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		pager.activePhotoView = null;
		setFragmentCaptions(position, captionsVisible, false);
	}
	
	/**
	 * The direct WallpaperManager path runs only below GINGERBREAD and when WallpaperHelper does
	 * not prefer the chooser; every other case goes through setImageAsWallpaper.
	 */
	private void setAsWallpaper(int index) {
		if (!wallpaperEnabled)
			return;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
			String imagePath = getPhotoPath(index);
			if (imagePath != "") {
				try {
					// Set before setStream so that the WALLPAPER_CHANGED broadcast this triggers
					// finds the flag and shows the success toast.
					wallpaperPending = true;

					// set the image resource as the new wallpaper
					AssetManager assets = getResources().getAssets();
					InputStream stream = assets.open(imagePath);
					WallpaperManager manager = WallpaperManager.getInstance(Photogallery_1603211530_11985eb1f2.this);
					manager.setStream(stream);
					stream.close();

					getActivityTitleForAnalytics();

				} catch (IOException e) {
					// Clearing the flag on failure keeps a later wallpaper change from another
					// source from showing a false success toast.
					wallpaperPending = false;
					Toast.makeText(Photogallery_1603211530_11985eb1f2.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		else {
			// go through the system chooser to set the wallpaper
			setImageAsWallpaper(index);
		}
	}
	
	/**
	 * Exports the image (wallpaperEnabled is true at this point, so it is saved as wallpaper*.ext)
	 * and resolves a MediaStore content Uri for it. It then offers that Uri through an
	 * ACTION_ATTACH_DATA chooser with read and write grants.
	 */
	private void setImageAsWallpaper(int index) {
		if (!wallpaperEnabled)
			return;
		
		String imagePath = getPhotoPath(index);
		if (imagePath != "") {
			
			Uri uri = exportImageToPictures(index, wallpaperEnabled);
					
			Uri imageUri = findOrInsertMediaUri(this, new File(uri.getPath()));
			if (imageUri != null) {
				Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
				wallpaperIntent.setDataAndType(imageUri, "image/*");
				wallpaperIntent.putExtra("mimeType", "image/*");
				wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
				// NEW_TASK lets the chosen app start in its own task.
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				getActivityTitleForAnalytics();
				
				try {
					startActivity(chooser);
				} catch (ActivityNotFoundException e) {
					// When no activity can handle the chooser, WallpaperHelper's fallback is tried
					// first; failing that, the asset is streamed directly into WallpaperManager as
					// in setAsWallpaper.
					if (WallpaperHelper.hasFallback())
						WallpaperHelper.openFallback(this);
					else {
						try {
							if (imagePath != "") {
								try {
									wallpaperPending = true;

									// set the image resource as the new wallpaper
									AssetManager assets = getResources().getAssets();
									InputStream stream = assets.open(imagePath);
									WallpaperManager manager = WallpaperManager.getInstance(Photogallery_1603211530_11985eb1f2.this);
									manager.setStream(stream);
									stream.close();

									getActivityTitleForAnalytics();								
								} catch (IOException ex) {
									wallpaperPending = false;
									Toast.makeText(Photogallery_1603211530_11985eb1f2.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						}
						catch (NullPointerException ex){
						}						
					}
				}
			}
		}
	}		
	
	private void setFragmentCaptions(int index, boolean visible, boolean animate) {
		// instantiateItem returns the fragment the adapter already holds for that index or creates
		// one through getItem. The bounds check lets callers pass neighbouring indexes without
		// testing them first.
		if (index >= 0 && index < adapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, index);
			if (fragment != null)
				fragment.setCaptionsVisible(visible, animate);
		}
	}
	
    /**
     * Supplies one PhotoViewerFragment per photo entry. It keeps weak references keyed by position
     * so the activity can reach loaded fragments without keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    	
    	public PhotoPagerAdapter(FragmentManager fragmentManager) {
    		super(fragmentManager);
    	}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The reference is cleared but left in the map, so later lookups by position find an
			// empty reference rather than no entry.
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null)
				fragmentRef.clear();
		}		
		
		@Override
		public final int getCount() {
			Resources resources = getResources();
			// The resource array is read on every call, so the page count always matches the
			// photo_files array.
			String photos[] = resources.getStringArray(R.array.Photogallery_1603211530_11985eb1f2_photo_files);
			return photos.length;
		}

		@Override
		public final Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
				String photos[] = resources.getStringArray(R.array.Photogallery_1603211530_11985eb1f2_photo_files);
				String titles[] = resources.getStringArray(R.array.Photogallery_1603211530_11985eb1f2_photo_titles);
				String captions[] = resources.getStringArray(R.array.Photogallery_1603211530_11985eb1f2_photo_captions);
				if (photos != null && titles != null && captions != null) {
					// The three arrays are indexed in parallel, so the titles and captions arrays
					// must be at least as long as photo_files. New pages take the current
					// captionsVisible value.
					return PhotoViewerFragment.newInstance("Photogallery_1603211530_11985eb1f2/gallery_9/" + photos[position], 
									   titles[position], captions[position],
									   captionsVisible,
									   viewerSettings);
				}
			}
			return null;
		}
		
		@Override
		public final Object instantiateItem(ViewGroup paramViewGroup, int position) {
			Object result = super.instantiateItem(paramViewGroup, position);
			if (result != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)result;
				
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				// Any older reference for this position is cleared before it is replaced, so the
				// map holds one live reference per position.
				if (fragmentRef != null)
					fragmentRef.clear();
				
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return result;
		}
	}
	
	/**
	 * Shows the success toast only when this activity set wallpaperPending, then clears the flag
	 * so that later wallpaper changes stay silent.
	 */
	final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
}
