/*
 * Shows a swipeable gallery of photos that are stored as app assets and listed in a string-array
 * resource, and lets the user toggle captions, set a photo as wallpaper or share it. The pager
 * adapter builds one viewer fragment per array entry. The page-change callbacks and the captions
 * menu push the shared captionsVisible flag into those fragments. A wallpaper request first checks
 * storage permission. It then either streams the asset straight into WallpaperManager, or exports
 * it to public Pictures, registers it in the media store and offers it through an ATTACH_DATA
 * chooser. The wallpaperPending flag links a direct wallpaper write to the success toast shown by
 * the wallpaper-changed receiver.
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
 * Implements the page listener itself so that swipes can refresh caption visibility on the pages
 * being shown.
 */
public class Photogallery_1603213556_51eb31110f extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * One static checker is shared by every instance of this activity and is queried by
	 * isParentReachable.
	 */
	private static ParentReachabilityChecker reachabilityChecker = new ParentReachabilityChecker();
	
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int selectedPosition = -1;
	/**
	 * While false, onCreate skips reading a starting page from the launching intent.
	 */
	private boolean useIntentIndex = false;

	/**
	 * Evaluated once per instance at construction, and gates both menus and every wallpaper path.
	 */
	private boolean wallpaperEnabled = DeviceCapabilities.isWallpaperDisabled() == false;
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Set to true just before a direct WallpaperManager write so that the next wallpaper-changed
	 * broadcast shows a success toast. It is cleared by that toast or by a failed write.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Starting value only; onCreate and onRestoreInstanceState replace it with the saved
	 * "CaptionState" when one exists.
	 */
	private boolean captionsVisible = captionsEnabled;
	
	private ViewerSettings viewerSettings = null;
	/**
	 * Set to 2 before a permission request; onRequestPermissionsResult acts on code 2.
	 */
	private int permissionRequestCode;

	@SuppressWarnings("SameParameterValue")
	private Uri exportPhoto(int photoIndex, boolean forWallpaper) {

		Uri inputUri = null;
		Uri outputUri = null;
		
		String filePath = getPhotoPath(photoIndex);
		if ( ! filePath.equals("")) {
			inputUri = Uri.parse(filePath);
			if (inputUri != null) {
				String inputName = inputUri.getLastPathSegment();
				// The extension keeps its dot, e.g. ".png", because it is appended directly to the
				// base name.
				String inputExt = inputName.substring(inputName.lastIndexOf("."));
				String outputName;
				String outputExt;
				if (forWallpaper) {
					if (inputName != null && ! "".equals(inputName)) {
						outputExt = inputExt;
					} else {
						outputExt = ".jpg";
					}
					outputName = "wallpaper";
				} else {
					if (inputName != null && ! "".equals(inputName)) {
						outputName = inputName;
						outputExt = inputExt;
					} else {
						outputName = "image";
						outputExt = ".jpg";
					}
				}
				File exportsDirectory;
				// FROYO and later use the public-directory API; older builds assemble the same
				// path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					exportsDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Characters Ansatsu Kyoushitsu");
				} else {
					exportsDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Characters Ansatsu Kyoushitsu");
				}
			    // The mkdirs result is ignored; if the folder cannot be created, opening the
			    // output stream fails and the catch below runs.
			    if ( ! exportsDirectory.exists()) {
			    	//noinspection ResultOfMethodCallIgnored
			    	exportsDirectory.mkdirs();
			    }
				String outputFullPath = exportsDirectory.getAbsolutePath();
				if (outputFullPath != null) {
					outputFullPath = uniqueFileUri(outputFullPath, outputName, outputExt);
				}
				if (outputFullPath != null) {
					outputUri = Uri.parse(outputFullPath);
				}
				File outputFile = null;
				if (outputUri != null) {
					outputFile = new File(outputUri.getPath());
				}
				if (outputFile != null) {
					try {
						// copy the asset into the new file and let the media scanner pick it up
						copyAsset(getResources().getAssets().openFd(filePath), outputFile);
						
						// The scan broadcast makes the new file visible to gallery apps and to the
						// media store lookup in findOrInsertMediaUri.
						Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", outputUri);
						sendBroadcast(mediaScanIntent);						
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy removes the partly written file.
						outputFile.delete();
					}
				} 
			}
		}
		return outputUri;
	}
	
	private static Uri findOrInsertMediaUri(Context context, File file) {

		// first query the media content
		Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", 
				new String[] { file.getAbsolutePath() }, null);
		
		// return the content URI if found
		if (imageCursor != null && imageCursor.moveToFirst()) {
			int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
			imageCursor.close();
			Uri contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			return contentUri;
		} else {
			if (imageCursor != null) {
				imageCursor.close();
			}
			if (file.exists()) {
				//insert into the media resolver and return result
				ContentValues values = new ContentValues();
			    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			    return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}
	
	private static String uniqueFileUri(String dirName, String fileName, String fileExt) {
		String newFileName = fileName + fileExt;
		int tempIndex = 0;
		File file = new File(dirName, newFileName);
		while (file.exists()) {
			tempIndex++;
			newFileName = fileName + tempIndex + fileExt;
			file = new File(dirName, newFileName);
		}
		return "file://" + dirName + File.separator + newFileName;
	}

	/**
	 * Setting a wallpaper needs WRITE_EXTERNAL_STORAGE because attachWallpaper exports into shared
	 * storage. When the permission is already granted it acts on the current page at once.
	 * Otherwise it requests the permission with code 2, first showing a rationale dialog when the
	 * system asks for one. The grant is handled in onRequestPermissionsResult, which uses the page
	 * that is current at that time.
	 */
	private void setWallpaperWithPermission() {
		permissionRequestCode = 2;
		int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// The same listener is attached to both dialog buttons, so only the
						// positive button leads to a request.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							ActivityCompat.requestPermissions(Photogallery_1603213556_51eb31110f.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
			}
		} else {
			setWallpaper(pager.getCurrentItem());
		}
	}
	
	/**
	 * Ignores indexes outside the adapter's range, which lets onPageScrolled pass index + 1 on the
	 * last page. The fragment comes from instantiateItem, which also refreshes the adapter's
	 * weak-reference map.
	 */
	private void updateFragment(int index, boolean wantTitle, boolean animate) {
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.setCaptionsVisible(wantTitle, animate);
			}
		}
	}
	
	/**
	 * Streams the asset through an 8 KB buffer until read returns -1. Both streams are closed in
	 * finally, and a failure on close is rethrown as well, so the caller sees any IOException.
	 */
	private static void copyAsset(AssetFileDescriptor inputFd, File outputFile) throws IOException {
		
		InputStream inputStream = null;
		OutputStream outputStream = null;
		byte[] buffer = new byte[8192];
		int byteCount;

		try {
			inputStream = new BufferedInputStream(inputFd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
			while (true) {
				byteCount = inputStream.read(buffer);
				if (byteCount == -1) {
					break;
				} else {
					outputStream.write(buffer, 0, byteCount);
				}
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		} 
		finally { 
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e; 
			} 
		} 
	}

	/**
	 * OK and Cancel share one listener, which tells them apart by the button argument.
	 */
	private void showRationale(String message, DialogInterface.OnClickListener clickListener) {
		new android.support.v7.app.AlertDialog.Builder(this).
				setMessage(message).
				setPositiveButton(android.R.string.ok, clickListener).
				setNegativeButton(android.R.string.cancel, clickListener).
				create().show();
	}

	/**
	 * Copies the asset into the app's internal files directory as "<current millis><original
	 * ext>", e.g. "<millis>.jpg". It exposes the copy through FileProviderWrapper under the
	 * authority "<package>.provider" and grants read access. Any exception during the copy yields
	 * null, so no share is started.
	 */
	private Intent buildShareIntent(int position) {
		if (shareEnabled) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/*");

			String filePath = getPhotoPath(position);
			if (!filePath.equals("")) {
				String fileExt = filePath.substring(filePath.lastIndexOf("."));
				String fileNamePrefix = String.valueOf(System.currentTimeMillis());
				File returnFile = new File(getFilesDir(), fileNamePrefix + fileExt);
				try
				{
					InputStream inputStream = getAssets().open(filePath);
					byte [] buffer = new byte[1024];
					int size;

					FileOutputStream outputStream = new FileOutputStream(returnFile);
					// The loop ends when read returns 0 or -1.
					while ( (size = inputStream.read(buffer, 0, 1024)) > 0 )
					{
						outputStream.write(buffer, 0, size);
					}
					outputStream.close();
					inputStream.close();

					// The authority string has to match the provider declared for this package, or
					// no Uri is produced and the catch returns null.
					Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", returnFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					return intent;
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when sharing is off or the send intent could not be built; both callers skip
	 * startActivity on null.
	 */
	private Intent createShareChooser(int position) {
		if (shareEnabled) {
			Intent intent = buildShareIntent(position);
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}
		return null;
	}
	
	/**
	 * Maps a page index to its asset path, e.g. entry "a.jpg" becomes
	 * "Photogallery_1603213556_51eb31110f/gallery_12/a.jpg". It returns "" for an index outside
	 * the array or an empty entry, and callers treat "" as "no photo".
	 */
	private String getPhotoPath(int index) {
		String filePath = "";
		String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1603213556_51eb31110f_photo_files);
		if (index >= 0 && index < photoFiles.length) {
			if (!"".equals(photoFiles[index])) {
				filePath = "Photogallery_1603213556_51eb31110f/gallery_12/" + photoFiles[index];
			}
		}
		return filePath;
	}
  	
	/**
	 * Below GINGERBREAD, and when WallpaperHelper does not prefer a chooser, it streams the asset
	 * straight into WallpaperManager. Every other case goes through the export-and-chooser path in
	 * attachWallpaper.
	 */
	private void setWallpaper(int index) {
		if (wallpaperEnabled) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
				String filePath = getPhotoPath(index);
				if (! filePath.equals("")) {
					try {
						// Set before the write so that the wallpaper-changed broadcast, which may
						// arrive during setStream, finds it true.
						wallpaperPending = true;
						InputStream inputStream = getResources().getAssets().open(filePath);
						WallpaperManager.getInstance(this).setStream(inputStream);
						inputStream.close();
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				attachWallpaper(index);
			}
		}
	}
	
	/**
	 * Exports the photo, finds or adds its media store entry and offers it through an ATTACH_DATA
	 * chooser; if no app can take it, the helper's fallback or a direct WallpaperManager call is
	 * used instead.
	 */
	private void attachWallpaper(int index) {
		if (wallpaperEnabled) {
			String filePath = getPhotoPath(index);
			if (! filePath.equals("")) {
				// wallpaperEnabled is true here, so the export uses the "wallpaper" base name.
				Uri newFileUri = exportPhoto(index, wallpaperEnabled);
				File newFile = new File(newFileUri.getPath());
				// Chooser targets receive a media store content Uri rather than the raw file path.
				Uri attachUri = findOrInsertMediaUri(this, newFile);
				if (attachUri != null) {
					Intent intent = new Intent("android.intent.action.ATTACH_DATA");
					intent.setDataAndType(attachUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chooser start as its own task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.openFallback(this);
						} else {
							// no chooser target: set the wallpaper directly
							try {
								// Same direct WallpaperManager write as the old-API branch of
								// setWallpaper, used here only when no chooser target and no
								// helper fallback exist.
								if (! filePath.equals("")) {
									try {
										wallpaperPending = true;
										InputStream inputStream = getResources().getAssets().open(filePath);
										WallpaperManager.getInstance(this).setStream(inputStream);
										inputStream.close();
										getActivityTitleForAnalytics();
									} catch (IOException ioException) {
										wallpaperPending = false;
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
	 * Restores caption state, wires the pager to its adapter and to this listener, registers the
	 * wallpaper receiver and loads the content banner.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Photogallery_1603213556_51eb31110f_activity_title);

		// A saved "CaptionState" wins and defaults to true when absent; a fresh start uses
		// captionsEnabled.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		viewerSettings = ViewerSettings.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// A 16 dp gap between pages, converted to pixels for this display.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (useIntentIndex) {
			// get intent position
			Bundle bundle = getIntent().getExtras();
			int position = -1;
			if (bundle != null) {
				// A missing "index_position" extra gives -1, which leaves the pager on page 0.
				position = bundle.getInt("index_position", -1);
			}
			// check if valid intent position
			if (position != -1) {
				// set starting position
				pager.setCurrentItem(position, false);
			}
		}

		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
	}

	/**
	 * Items are told apart by group id: 1 is wallpaper and 3 is share. Every item id is 0, so
	 * onContextItemSelected switches on getGroupId.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper); }
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share); }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Both actions act on the page that is current when the item is chosen.
		int index = pager.getCurrentItem();
		if (index == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) 
	    {
	    case 1:
			if (wallpaperEnabled) {
				setWallpaperWithPermission();
			}
	        return true;
	    case 2:
	        return true;
	    case 3:
	    	if (shareEnabled) {
		    	Intent intent = createShareChooser(index);
		    	if (intent != null) {
		    		startActivity(intent); 
		    	}
	    	}
	        return true;
	    }
		return super.onContextItemSelected(item);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isReachable(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1603213556_51eb31110f_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Replaces the unpinned detail styles with their pinned counterparts and passes any other
	 * style through unchanged.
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
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override 
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
    public void onBackPressed() {
		super.onBackPressed();
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Loads the content banner again into the same layout when the base class signals a delayed ad
	 * load.
	 */
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, contentLayout, AdConfig.AdPlacement.CONTENT);
	}

	/**
	 * Removes the captions and wallpaper items when those features are off. It adds a share item
	 * with id R.id.share, always shown as an action, so that onOptionsItemSelected can route it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (! captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (! wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) { item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); }
			if (item != null) { item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); }
			if (item != null) { item.setIcon(R.drawable.ic_share_black_24dp); }
		}
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.captions:
				// Toggles the shared flag first; the current page animates the change and every
				// other live page updates without animation. Pages created later take the flag
				// from getItem.
				captionsVisible = !captionsVisible;
				int currentItem = pager.getCurrentItem();
				updateFragment(currentItem, captionsVisible, true);
				for (int index = 0; index < pagerAdapter.getCount(); index++) {
					PhotoPagerAdapter photoPagerAdapter = pagerAdapter;
					// Pages destroyed by the adapter have cleared references and are skipped.
					WeakReference<Fragment> weakRefFragment = photoPagerAdapter.fragments.get(index);
					Fragment fragment = weakRefFragment != null ? weakRefFragment.get() : null;
					PhotoViewerFragment viewerFragment = (PhotoViewerFragment)fragment;
					if (index != currentItem && viewerFragment != null) {
						viewerFragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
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
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Refreshes both the page being left and the one sliding in, so a caption change made
	 * mid-swipe shows on each.
	 */
	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		updateFragment(index, captionsVisible, false);
		updateFragment(index + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int index) {
		// Clears the pager's activePhotoView before the newly selected page is refreshed.
		pager.activePhotoView = null;
		updateFragment(index, captionsVisible, false);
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
	 * Shows the success toast only for a wallpaper change this activity started; other changes are
	 * ignored.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	/**
	 * Keeps weak references to live fragments by position so that the captions toggle can reach
	 * them without keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
	    public Object instantiateItem(ViewGroup container, int position) {
	         Object o = super.instantiateItem(container, position);
	         if (o != null) {
		         PhotoViewerFragment f = (PhotoViewerFragment) o;
		         WeakReference<Fragment> w = fragments.get(position);
		         if (w != null) {
		             // Clears the reference from an earlier instance at this position before the
		             // new one replaces it.
		             w.clear();
		         }
		         fragments.put(position, new WeakReference<Fragment>(f));
	         }
	         return o;
	    }
	    
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        // The key stays in the map with a cleared reference, whose get() returns null.
	        WeakReference<Fragment> w = fragments.get(position);
	        if (w != null) {
	            w.clear();
	        }
	    } 
	 
		@Override
		public int getCount() {
			// Reads the array on each call, so the page count always equals the number of file
			// entries.
			return getResources().getStringArray(R.array.Photogallery_1603213556_51eb31110f_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Photogallery_1603213556_51eb31110f_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Photogallery_1603213556_51eb31110f_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1603213556_51eb31110f_photo_captions);
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					String filePath = "Photogallery_1603213556_51eb31110f/gallery_12/" + photoFiles[position];
					String titleStr = photoTitles[position];
					String captionStr = photoCaptions[position];
					return PhotoViewerFragment.newInstance(filePath, titleStr, captionStr, captionsVisible, viewerSettings);
				}
			}
			return null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
			// Stored under "CaptionState", the key read back in onCreate and
			// onRestoreInstanceState.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Sets the flag again from the same key after onCreate has read it.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
			case 2:
				// Only one permission was requested, so only the first result is checked; a denial
				// does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

}
