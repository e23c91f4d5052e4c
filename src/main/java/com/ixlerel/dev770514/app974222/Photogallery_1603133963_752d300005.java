/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment per page, with actions
 * on the current photo: toggling captions, sharing it, and setting it as wallpaper. The pager
 * adapter builds each page from three parallel string-array resources (file names, titles,
 * captions) and keeps weak references to the fragments it has instantiated, so caption changes can
 * reach pages that already exist. Caption visibility is one activity-wide flag that is pushed to
 * pages as they scroll into view and saved across recreation under "CaptionState". Setting a
 * wallpaper goes through a storage-permission check first. It then either writes the asset stream
 * to WallpaperManager directly or copies the asset into the public Pictures folder, resolves a
 * media-store URI for the copy and offers a "set as" chooser; a wallpaper-change receiver shows a
 * success toast only while a direct write is pending.
 */
package com.ixlerel.dev770514.app974222;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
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

public class Photogallery_1603133963_752d300005 extends AndromoActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * Pager adapter whose base class may destroy and recreate page fragments as the user swipes;
	 * the fragments map lets the activity reach the live pages without keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keyed by page position. Entries for destroyed pages stay in the map with a cleared
		 * reference, so readers must null-check ref.get().
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The entry is cleared, not removed, so the caption loop in onOptionsItemSelected gets
			// null for this position and skips it.
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragments.get(position);
			if (ref != null) {
				ref.clear();
			}
		}
		
		@Override
		public int getCount() {
			// The page count comes from the file-name array alone; getItem indexes the title and
			// caption arrays with the same position, so they need at least as many entries.
			return getResources().getStringArray(R.array.Photogallery_1603133963_752d300005_photo_files).length;
		}
		
		@Override
		public Fragment getItem(int position) {
			Resources resources = getResources();
			if (resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Photogallery_1603133963_752d300005_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Photogallery_1603133963_752d300005_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Photogallery_1603133963_752d300005_photo_captions);
			
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// Uses the same asset prefix as getPhotoAssetPath, so file "a.jpg" becomes
					// "Photogallery_1603133963_752d300005/gallery_1/a.jpg". Passing the current
					// captionsVisible means a page created after a toggle starts in the new state.
					return PhotoViewerFragment.newInstance("Photogallery_1603133963_752d300005/gallery_1/" + photoFiles[position],
							photoTitles[position], photoCaptions[position], captionsVisible, viewerSettings);
				}
			}
			return null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment it already holds for this position, or creates
			// one through getItem; either way the weak-reference entry is replaced so it points at
			// the fragment actually in use.
			Object o = super.instantiateItem(container, position);
			if (o != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)o;
				WeakReference<Fragment> ref = fragments.get(position);
				if (ref != null) {
					ref.clear();
				}
				fragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return o;
		}		
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the direct WallpaperManager paths set wallpaperPending, so wallpaper changes
			// made through the chooser or by other apps show no toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
		
	};
	
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;
	int lastPosition = -1;
	
	/**
	 * While this is false, onCreate ignores any "index_position" extra and the pager opens at its
	 * default page.
	 */
	private boolean scrollToIntentIndex = false;
	/**
	 * Evaluated once when the activity is constructed; it gates the wallpaper menu entries and
	 * both wallpaper methods.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	
	private boolean wallpaperPending = false;
	/**
	 * Only an initial value; onCreate and onRestoreInstanceState overwrite it from saved state.
	 */
	private boolean captionsVisible = captionsEnabled;
	private ViewerSettings viewerSettings = null;
	
	/**
	 * Set to 2 before each request; onRequestPermissionsResult handles code 2 as the wallpaper
	 * grant.
	 */
	private int storageRequestCode;
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe, the page at position and the one after it can both be on screen, so both
		// get the current caption state. applyCaptionState ignores position + 1 when it is past
		// the last page.
		applyCaptionState(position, captionsVisible, false);
		applyCaptionState(position + 1, captionsVisible, false);
	}
	
	@Override
	public void onPageSelected(int position) {
		// Clears the pager's active photo view before the page at position is brought in line with the
		// caption flag.
		pager.activePhotoView = null;
		applyCaptionState(position, captionsVisible, false);
	}
	
	private void applyCaptionState(int position, boolean captionsVisible, boolean animated) {
		if (position >= 0 && position < adapter.getCount()) {
			// instantiateItem returns the fragment the adapter already holds for this position, or
			// creates it if there is none, and also refreshes its weak-reference entry.
			PhotoViewerFragment f = (PhotoViewerFragment)adapter.instantiateItem(pager, position);
			if (f != null) {
				f.setCaptionsVisible(captionsVisible, animated);
			}
		}
	}
	
	private Uri copyToPictures(int position, boolean isWallpaper) {
		Uri ufile = null;
		String assetPath = getPhotoAssetPath(position);
		if (assetPath != "") {
			ufile = Uri.parse(assetPath);
			if (ufile != null) {
				File dest = null;
				// The last segment of the asset path is the file name: for ".../gallery_1/a.jpg"
				// parts is "a.jpg" and ext is ".jpg", taken from the last dot.
				String parts = ufile.getLastPathSegment();
				String ext = parts.substring(parts.lastIndexOf("."));
				// For wallpapers, only the extension is kept and the base name becomes
				// "wallpaper", giving "wallpaper.jpg", or "wallpaper1.jpg" and so on when earlier
				// copies exist.
				if (isWallpaper) {
					if (parts == null || "".equals(parts)) {
						parts = "wallpaper";
						ext = ".jpg";
					} else {
						ext = parts.substring(parts.lastIndexOf("."));
						parts = "wallpaper";
					}
				} else {
					if (parts == null || "".equals(parts)) {
						parts = "image";
						ext = ".jpg";
					}
				}
				File path;
				// From FROYO on, the platform's public Pictures directory is used; older builds
				// append "Pictures" to the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Characters Ansatsu Kyoushitsu");
				} else {
					path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" 
								+ File.separator + "Characters Ansatsu Kyoushitsu");
				}
				if (!path.exists()) {
					// Creates the folder and any missing parents, so the uniqueness check and the
					// copy have a directory to write into.
					path.mkdirs();
				}
				String filename = path.getAbsolutePath();
				if (filename != null) {
					filename = uniqueFileUri(filename, parts, ext);
				}
				if (filename != null) {
					ufile = Uri.parse(filename);
					if (ufile != null) {
						dest = new File(ufile.getPath());
					}
				} else {
					ufile = null;
				}
				if (dest != null) {
					try {
						copyStream(getResources().getAssets().openFd(assetPath), dest);
						// The scan broadcast makes the copy visible to gallery apps and to the
						// media-store query in findMediaUri.
						sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", ufile));
					} catch (IOException e) {
						e.printStackTrace();
						// Deletes any partly written file so a failed copy leaves no broken image
						// in Pictures.
						dest.delete();
					}
				}
			}
		}
		return ufile;
	}
	
	/**
	 * Copies in 8 KB chunks through buffered streams. The finally block closes the input, then the
	 * output. An IOException from copying or closing is printed and rethrown so copyToPictures can
	 * delete the partial file.
	 */
	private static void copyStream(AssetFileDescriptor fd, File newfile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
        try {
            byte[] buffer = new byte[8 * 1024];
            in = new BufferedInputStream(fd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(newfile));
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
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
        	} catch (IOException er) {
        		er.printStackTrace();
        		throw er;
        	}
        }
	}
	
	/**
	 * Looks up the image in the external media store by its file path (the DATA column) and builds
	 * a content URI from its _ID; for id 42 this is EXTERNAL_CONTENT_URI followed by "/42". With
	 * no matching row, it inserts a row holding only the path if the file exists and returns that
	 * row's URI; otherwise it returns null.
	 */
	private static Uri findMediaUri(final Context context, final File file) {
		final String path = file.getAbsolutePath();
		final ContentResolver resolver = context.getContentResolver();
		final Cursor cursor = resolver.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {android.provider.MediaStore.Images.Media._ID},
				android.provider.MediaStore.Images.Media.DATA + "=? ", new String[] {path}, null);
		if (cursor != null && cursor.moveToFirst()) {
			final int idindex = cursor.getColumnIndex(android.provider.MediaStore.Images.Media._ID);
			final int id = cursor.getInt(idindex);
			// The cursor is closed on both the found and not-found paths before any return.
			cursor.close();
			return Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (file.exists()) {
			final ContentValues values = new ContentValues();
			values.put(android.provider.MediaStore.Images.Media.DATA, path);
			return resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		return null;
	}

	private static String uniqueFileUri(String dir, String name, String ext) {
		String filename = name + ext;
		int t = 0;
		File f = new File(dir, filename);
		while (f.exists()) {
			++t;
			filename = name + t + ext;
			f = new File(dir, filename);
		}
		return ("file://" + dir + File.separator + filename);
	}
	
	/**
	 * When WRITE_EXTERNAL_STORAGE is already granted, sets the current page as wallpaper at once.
	 * Otherwise it requests the permission, first showing an OK/Cancel explanation when the system
	 * says a rationale is due. The grant arrives later in onRequestPermissionsResult, and Cancel
	 * does nothing.
	 */
	private void requestStorageAndSetWallpaper() {
		storageRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Photogallery_1603133963_752d300005.this,
												new String[]{
														Manifest.permission.WRITE_EXTERNAL_STORAGE},
												storageRequestCode);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										break;
								}
							}
						});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		} else {
			setWallpaperFromAssets(pager.getCurrentItem());
		}
	}
	
	private void showConfirmDialog(String text, DialogInterface.OnClickListener listener) {
		// The same listener serves both buttons and tells them apart by the which argument.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create();
		dialog.show();
	}
	
	/**
	 * Copies the asset into the app's private files directory under a name made of the current
	 * time in milliseconds plus the asset's extension. It then exposes that file through
	 * FileProviderWrapper with authority package name + ".provider" and grants the receiving app
	 * read access. Any exception, or a position without an asset, yields null, and callers then
	 * start nothing.
	 */
	private Intent createShareIntent(int position) {
		if (shareEnabled) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			
			String assetPath = getPhotoAssetPath(position);
			if (assetPath != "") {
	
				String ext = assetPath.substring(assetPath.lastIndexOf("."));
				String tmpFileName = System.currentTimeMillis() + ext;
				File tmpImageFile = new File(getFilesDir(), tmpFileName);
			
				try {
					InputStream is = getAssets().open(assetPath);
					byte[] buffer = new byte[1024];
					int size = -1;
					
					FileOutputStream fileOut = new FileOutputStream(tmpImageFile);
		        	// Stops when read returns -1 at end of stream, or 0.
		        	while((size = is.read(buffer, 0, buffer.length)) > 0){   
		        		fileOut.write(buffer, 0, size);
		        	}
		        	fileOut.close();
		        	is.close();
		        		        	
		        	Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tmpImageFile);
		        	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        	intent.putExtra(Intent.EXTRA_STREAM, uri);
		        	
				} catch (Exception e) {
					intent = null;
				}
			} else {
				intent = null;
			}
			
			return intent;
		} else {
			return null;
		}
	}
	
	/**
	 * Wraps the share intent in a chooser titled with share_using; returns null when sharing is
	 * off or the intent could not be built.
	 */
	private Intent createShareChooser(int position) {
		if (shareEnabled) {
			Intent intent = createShareIntent(position);
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Returns "" for a position outside the file array or an empty file name; callers treat that
	 * as "no photo here".
	 */
	private String getPhotoAssetPath(int position) {
		String[] photoFiles = getResources().getStringArray(R.array.Photogallery_1603133963_752d300005_photo_files);
		if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
			return "Photogallery_1603133963_752d300005/gallery_1/" + photoFiles[position];
		} else {
			return "";
		}
	}
	
	/**
	 * Before GINGERBREAD, and unless WallpaperHelper prefers a chooser, streams the asset straight
	 * into WallpaperManager. In every other case it hands off to setWallpaperViaIntent.
	 */
	private void setWallpaperFromAssets(int position) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
				String assetPath = getPhotoAssetPath(position);
				if (assetPath != "") {
					try {
						// Set before setStream so the WALLPAPER_CHANGED broadcast it causes
						// produces the success toast; reset on failure so a later unrelated change
						// shows no toast.
						wallpaperPending = true;
						InputStream inputStream = getResources().getAssets().open(assetPath);
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(inputStream);
						inputStream.close();
		
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				setWallpaperViaIntent(position);
			}
		}
	}
	
	/**
	 * Copies the photo to Pictures, resolves a media-store content URI for the copy and shows an
	 * ACTION_ATTACH_DATA ("set as") chooser with read and write grants. If no activity can handle
	 * it, WallpaperHelper's fallback is used when available; otherwise the asset is written to
	 * WallpaperManager directly, as in setWallpaperFromAssets.
	 */
	private void setWallpaperViaIntent(int position) {
		if (wallpaperEnabled) {
			String assetPath = getPhotoAssetPath(position);
			if (assetPath != "") {
				Uri uri = copyToPictures(position, wallpaperEnabled);
				File f = new File(uri.getPath());
				uri = findMediaUri(this, f);
				if (uri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					
			        // NEW_TASK lets the chooser start in its own task.
			        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					getActivityTitleForAnalytics();
					try {
			            startActivity(chooser);
			        } catch (ActivityNotFoundException ex) {
			        	if (WallpaperHelper.hasFallback()) {
			        		WallpaperHelper.openFallback(this);
			        	} else {
							try {
								if (assetPath != "") {
			
									wallpaperPending = true;
									InputStream inputStream = getResources().getAssets().open(assetPath);
									WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									wallpaperManager.setStream(inputStream);
									inputStream.close();
			
									getActivityTitleForAnalytics();
			
								}
							} catch (IOException e) {
								wallpaperPending = false;
								Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							} catch (NullPointerException e) { }
			        	}
			        }
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Every
		// item has item id 0, so the group is the only way to tell them apart; group 2 is consumed
		// with no action.
		int position = pager.getCurrentItem();
		if (position != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					requestStorageAndSetWallpaper();
				}
				return true;
			case 2:
				return true;
			case 3:
				if (shareEnabled) {					
					Intent intent = createShareChooser(position);
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setToolbarTitle(R.string.Photogallery_1603133963_752d300005_activity_title);
		
		// When a saved bundle lacks the key, captions default to visible. This runs before the
		// adapter is created, so the first pages are built with the restored state.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
		
		viewerSettings = ViewerSettings.getInstance(this);
		
		IntentFilter i = new IntentFilter();
		i.addAction("android.intent.action.WALLPAPER_CHANGED");
		registerReceiver(wallpaperReceiver, i);
		
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);
		
		// A 16 dp gap between pages, converted to pixels for the screen density; at density 2.0
		// this is 32 px.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		
		if (scrollToIntentIndex) {
			// get intent and if there is a position extra, scroll there:
			int position = -1;
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				position = extras.getInt("index_position", -1);
		    }        
		    if (position != -1) {
		    	// If the itemIndex was retrieved from the intent, scroll to the item's position
				pager.setCurrentItem(position, false);
			}
		}
		
	    AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		// Group ids here must stay in step with the switch in onContextItemSelected.
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// Removes items from the inflated menu when their feature is off. The share item is
			// added in code with id R.id.share, which onOptionsItemSelected handles.
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}			
		if (shareEnabled) {				
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		// Maps each unpinned detail style to its pinned counterpart; any other style id passes
		// through unchanged.
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	    AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:			
			// The current page animates its caption change, and every other page still held by the
			// adapter switches without animation. Destroyed pages pick up the new value from
			// getItem when they are recreated.
			captionsVisible = !captionsVisible;
			
			int position = pager.getCurrentItem();
			applyCaptionState(position, captionsVisible, true);
			
			// Update the other pages that are still held by the adapter
			for (int i = 0; i < adapter.getCount(); i++) {
			    WeakReference<Fragment> ref = adapter.fragments.get(i);
			    PhotoViewerFragment f = ref != null ? (PhotoViewerFragment) ref.get() : null;
			    if (i != position && f != null) {
			    	f.setCaptionsVisible(captionsVisible, false);
			    }
			}
			return true;
		case R.id.share:
			Intent shareChooser = createShareChooser(pager.getCurrentItem());
			if (shareChooser != null) {
				startActivity(shareChooser);
			}
			return true;
		case R.id.set_as_wallpaper:
			requestStorageAndSetWallpaper();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Only code 2, the storage request for wallpaper, is handled; a denial just returns
			// without a message.
			case 2: {
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaperFromAssets(pager.getCurrentItem());
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Defaults to visible when the key is missing, matching onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1603133963_752d300005_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Saved under the key read back by onCreate and onRestoreInstanceState.
			outState.putBoolean("CaptionState", captionsVisible);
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
	protected void setContentView() {
		setContentView(R.layout.photo_main);		
	}
	
	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.ParentReachabilityChecker reachabilityChecker = new AndromoActivity.ParentReachabilityChecker();
	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isReachable(Photogallery_1603133963_752d300005.this, "material");
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from the activity_000_classes string-array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
}
