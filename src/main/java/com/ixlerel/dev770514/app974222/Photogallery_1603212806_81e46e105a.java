/*
 * Shows a fixed set of bundled asset photos in a swipeable pager, one page per entry of the
 * photo_files string array, with captions that can be toggled, shared or set as wallpaper.
 * PhotoPagerAdapter builds a PhotoViewerFragment per position and keeps weak references to them,
 * so a caption toggle can reach pages that already exist. Sharing copies the asset into
 * app-private storage and hands it out through a content URI. Setting a wallpaper first needs
 * external-storage write permission, then either streams the asset to WallpaperManager or copies
 * it into the public Pictures folder, registers it in MediaStore and opens an ATTACH_DATA chooser.
 * A receiver is registered in onCreate and unregistered in onDestroy, and captionsShown survives
 * recreation under the "CaptionState" key.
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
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

public class Photogallery_1603212806_81e46e105a extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Shared by every instance of this activity; isParentReachable asks it whether the parent
	 * screen can be navigated to.
	 */
	private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();
	
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int lastPosition = -1;
	/**
	 * As initialized this is false, so onCreate does not read the index_position extra and the
	 * pager opens on its first page.
	 */
	private boolean restorePosition = false; 
	
	/**
	 * Evaluated once per instance; it gates the wallpaper menu entries, the context menu entry,
	 * setWallpaper and setAsImage.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled(); 
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	/**
	 * Set just before this activity writes a wallpaper stream and cleared on failure or by the
	 * receiver, so the success toast appears only for a change that arrives while such a write is
	 * pending.
	 */
	private boolean wallpaperPending = false;
	
	/**
	 * Always set to 2 before a request, the same code onRequestPermissionsResult checks for.
	 */
	private int permissionRequestCode;
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Only a starting value; onCreate and onRestoreInstanceState overwrite it from the saved
	 * "CaptionState" when there is one.
	 */
	private boolean captionsShown = captionsEnabled;
	
	private ViewerSettings galleryHelper = null;
	
	/**
	 * Registered for ACTION_WALLPAPER_CHANGED; it shows the toast once and clears the flag, so
	 * later wallpaper changes from other apps stay silent.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
	    public final void onReceive(Context context, Intent intent) {
	        if (wallpaperPending) {
	        	Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	        	wallpaperPending = false;
	        }
	    }
	}
	
	private Uri saveImageToGallery(int position, boolean isWallpaper) {
		Uri localUri = null;
		File imageFile = null;
		
		String photoPath = getPhotoPath(position);
		
		if (photoPath != "") {
			Uri uri = Uri.parse(photoPath);
			if (uri != null) {
				String prefix = "image";
				String postfix = ".jpg";
				String filename = uri.getLastPathSegment();
				// The extension keeps its leading dot, e.g. ".png", so it can be appended directly
				// as a postfix.
				String extension = filename.substring(filename.lastIndexOf("."));
				
				if (isWallpaper) {
					if (filename != null && !"".equals(filename)) {
						postfix = filename.substring(filename.lastIndexOf("."));
						prefix = "wallpaper";	
					}
					else {
						postfix = ".jpg";
						prefix = "wallpaper";
					}
				} else {
					if (filename != null && !"".equals(filename)) {
						postfix = extension;
						prefix = filename;
					}
				}
				
				String imageFolderPath;
				
				File dcimFolder;
				// From API 8 the public Pictures directory comes from the platform; older builds
				// compose the same Pictures path under external storage by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dcimFolder = new File(
		            	   Environment.getExternalStoragePublicDirectory(
		            			   Environment.DIRECTORY_PICTURES),
		            			   File.separator + "Characters Ansatsu Kyoushitsu");
				} else {
					dcimFolder = new File(
						Environment.getExternalStorageDirectory()
						+ File.separator + "Pictures"
						+ File.separator + "Characters Ansatsu Kyoushitsu");
				}
				
				// Creates the folder tree on the first save so the unique-name check and the later
				// FileOutputStream have a parent directory.
				if (!dcimFolder.exists()) {
					dcimFolder.mkdirs();
				}
				imageFolderPath = dcimFolder.getAbsolutePath();
				if (imageFolderPath != null) {
					String fileUri = uniqueFileUri(imageFolderPath, prefix, postfix);
					if (fileUri != null) {
						localUri = Uri.parse(fileUri);
						if (localUri != null) {
							imageFile = new File(localUri.getPath());
						}
					}
				}
				
				// On an IOException the partly written file is deleted; the scan broadcast is sent
				// only after the copy finishes.
				if (imageFile != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(photoPath), imageFile);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
					} catch (IOException e) {
						e.printStackTrace();
						imageFile.delete();
					}
				}
			}
		}
		return localUri;
	}
	
	/**
	 * Resolves a file to a MediaStore image content URI by matching its absolute path in the DATA
	 * column. A found row yields EXTERNAL_CONTENT_URI plus its _ID. With no row but an existing
	 * file, a new row holding only DATA is inserted and its URI returned; otherwise null. The
	 * cursor is closed on both the found and not-found paths.
	 */
	private static Uri findMediaUri(Context ctx, File file) {
		Uri uri = null;
		String selection = null;
		String[] selectionArgs = null;
		selection = MediaStore.Images.Media.DATA + "=? ";
		selectionArgs = new String[] { file.getAbsolutePath() };
		Cursor c = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { BaseColumns._ID }, selection, selectionArgs, null);
		if (c != null && c.moveToFirst()) {
			int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
			c.close();
			uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			return uri;
		}
		if (c != null) {
			c.close();
		}
		if (file.exists()) {
			ContentValues values = new ContentValues();
			values.put(Media.DATA, file.getAbsolutePath());
			uri = ctx.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
			return uri;
		}
		return null;
	}
	
	private static String uniqueFileUri(String path, String prefix, String postfix) {
		String filename = prefix + postfix;
		File f = new File(path, filename);
		int i = 0;
		while (f.exists()) {
			++i;
			filename = prefix + i + postfix;
			f = new File(path, filename);
		}
		return "file://" + path + File.separator + filename;
	}
	
	/**
	 * Three outcomes: permission already granted sets the wallpaper for the current page at once;
	 * otherwise a rationale dialog or a direct permission request follows, and the grant is
	 * handled in onRequestPermissionsResult.
	 */
	private void checkPermissionAndSetWallpaper() {
		this.permissionRequestCode = 2;
		int permissionWrite = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If we don't have write permission we need to request it.
        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog passes one listener to both buttons; only the positive button
            // goes on to request the permission, so cancel ends the flow.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                	ActivityCompat.requestPermissions(Photogallery_1603212806_81e46e105a.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
        	this.setWallpaper(this.viewPager.getCurrentItem());
        }
	}
	
	/**
	 * Bounds-checks pageIndex against the adapter count, so callers may pass a neighbour past the
	 * last page. instantiateItem returns the fragment already held for that position or creates
	 * one, so the caption state reaches a live fragment.
	 */
	private void updatePageCaptions(int pageIndex, boolean captionsShown, boolean shouldDelaySet) {
		final int count = this.pagerAdapter.getCount();
		if (pageIndex >= 0 && pageIndex < count) {
			PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.viewPager, pageIndex);
			if (fragment != null) {
				fragment.setCaptionsVisible(captionsShown, shouldDelaySet);
			}
		}
	}
	
	/**
	 * Streams an asset through an 8 KB buffer into destination, closes both streams in finally and
	 * rethrows any IOException so saveImageToGallery can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor source, File destination) throws IOException {
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[8192];
			int length;
			is = new BufferedInputStream(source.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destination));
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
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
	 * The listener receives which button was pressed and decides what to do, so one listener can
	 * serve both buttons.
	 */
	private void showPermissionRationale(String message, DialogInterface.OnClickListener okListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener);
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
	}
	
	/**
	 * Copies the asset into getFilesDir under a name made of the current millisecond time plus the
	 * asset's extension, e.g. <millis>.jpg, then wraps it in a content URI with authority
	 * packageName + ".provider" and grants read access. Any exception during the copy or URI
	 * lookup returns null, which callers treat as nothing to share.
	 */
	private Intent createShareIntent(int position) {
		if (shareEnabled) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
	
			String photoPath = getPhotoPath(position);
			if (photoPath != "") {
				String postfix = photoPath.substring(photoPath.lastIndexOf("."));
				String filename = System.currentTimeMillis() + postfix;
				File imageFile = new File(this.getFilesDir(), filename);
				
				try {
					InputStream source = getAssets().open(photoPath);
					int nRead;
					byte[] data = new byte[1024];
					FileOutputStream fos = new FileOutputStream(imageFile);
					// Stops on the first read that returns 0 or -1; the asset stream's end is
					// signalled by -1.
					while ((nRead = source.read(data, 0, data.length)) > 0) {
						fos.write(data, 0, nRead);
					}
					fos.close();
					source.close();
					
					Uri contentUri = FileProviderWrapper.getUriForFile(
							getApplicationContext(),
			                getPackageName() + ".provider",
			                imageFile);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
					return shareIntent;
				} catch (Exception e) {
					// Ignore
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null when sharing is off or the copy failed; both callers then skip startActivity.
	 */
	private Intent createShareChooser(int position) {
		if (shareEnabled) {
			Intent shareIntent = createShareIntent(position);
			if (shareIntent != null) {
				Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
				return chooser;
			} else
				return null;
		} else
			return null;
	}
	
	/**
	 * Maps a pager position to an asset-relative path. Entry "a.jpg" at position 0 gives
	 * "Photogallery_1603212806_81e46e105a/gallery_10/a.jpg". Out-of-range positions and empty
	 * entries give "".
	 */
	private String getPhotoPath(int position) {
		String result = "";
		final String[] assetFiles = this.getResources().getStringArray(R.array.Photogallery_1603212806_81e46e105a_photo_files);
		if (position >= 0 && position < assetFiles.length && !"".equals(assetFiles[position])) {
			result = "Photogallery_1603212806_81e46e105a/gallery_10/" + assetFiles[position];
		}
		return result;
	}

	/**
	 * Before API 9, and only when WallpaperHelper does not prefer a chooser, the asset is streamed
	 * straight into WallpaperManager. Every other case goes through setAsImage and a system
	 * chooser.
	 */
	private void setWallpaper(int position) {
		if (this.wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
				String photoPath = getPhotoPath(position);
				if (photoPath != "") {
		    		try {
		    			wallpaperPending = true;
		    			InputStream imageStream = getResources().getAssets().open(photoPath);
		    			WallpaperManager wpm = WallpaperManager.getInstance(this);
		    			wpm.setStream(imageStream);
		    			imageStream.close();
		    			getActivityTitleForAnalytics();
		    		} catch (IOException e) {
		    			wallpaperPending = false;
		    			Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		    		}
				}
			} else {
				this.setAsImage(position);
			}
		}
	}
	
	/**
	 * Saves a public copy of the photo, resolves it to a MediaStore content URI and offers it to
	 * apps that accept ACTION_ATTACH_DATA with read and write grants. If no activity can take the
	 * chooser, WallpaperHelper's fallback is used when available; otherwise the asset is streamed
	 * directly into WallpaperManager, as in setWallpaper.
	 */
	private void setAsImage(int position) {
		if (this.wallpaperEnabled) {
			String photoPath = getPhotoPath(position);
			if (photoPath != "") {
				Uri contentUri = null;
				// Passing wallpaperEnabled, which is true on this path, selects the "wallpaper"
				// file name in saveImageToGallery.
				Uri savedUri = saveImageToGallery(position, this.wallpaperEnabled);
				File file = new File(savedUri.getPath());
				Uri mediaUri = findMediaUri(this, file);
				if (mediaUri != null)
					contentUri = mediaUri;
				if (contentUri != null) {
					Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsIntent.setDataAndType(contentUri, "image/*");
					setAsIntent.putExtra("mimeType", "image/*");
					setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
					// The chooser is started as a new task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						if (WallpaperHelper.hasFallback()) {
							WallpaperHelper.openFallback(this);
						} else {
							// Fall back to setting the wallpaper directly
							try {
								if (photoPath != "") {
					    			try {
					    				wallpaperPending = true;
					    				InputStream imageStream = getResources().getAssets().open(photoPath);
					    				WallpaperManager wpm = WallpaperManager.getInstance(this);
					    				wpm.setStream(imageStream);
					    				imageStream.close();
					    				getActivityTitleForAnalytics();
					    			} catch (IOException exc) {
					    				wallpaperPending = false;
					    				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					    			}
					    		}
							} catch (NullPointerException exc) {
							}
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
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		this.setToolbarTitle(R.string.Photogallery_1603212806_81e46e105a_activity_title);
		
		// A saved bundle without the key falls back to true; a fresh start uses captionsEnabled.
		this.captionsShown = savedInstanceState != null ?
				savedInstanceState.getBoolean("CaptionState",true) : this.captionsEnabled;
		
		galleryHelper = ViewerSettings.getInstance(this);		
 
	    final IntentFilter wallpaperIntentFilter = 
	    		new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
	    // Must stay paired with unregisterReceiver in onDestroy; each onCreate registers the same
	    // receiver object once.
	    registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
	    
		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.viewPager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages, e.g. 32 px at a display density of
		// 2.0.
		int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
		this.viewPager.setPageMargin(pageMargin);
		this.viewPager.setAdapter(this.pagerAdapter);
		// The activity itself receives page events, which keeps captions in step while swiping.
		this.viewPager.setOnPageChangeListener(this);
		if (restorePosition) {
		    Bundle extras = getIntent().getExtras();
		    int pos = -1;
		    if (extras != null) {
		    	pos = extras.getInt("index_position", -1);
		    }
		    if (pos != -1) {
		    	this.viewPager.setCurrentItem(pos, false);
		    }
		}
		
		// The banner goes into contentAdLayout from photo_main; onDelayedAdLoad loads it again
		// later.
		AdBannerLoader.loadBanner(this,
				(LinearLayout)findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * During a swipe both the current page and the next are on screen, so both get the current
	 * caption state; position + 1 past the last page is ignored by the bounds check.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		this.updatePageCaptions(position, this.captionsShown, false);
		this.updatePageCaptions(position + 1, this.captionsShown, false);
	}
		
	@Override
	public final void onPageSelected(int position) {
		this.viewPager.activePhotoView = null;
		this.updatePageCaptions(position, this.captionsShown, false);
	}
	
	/**
	 * FragmentStatePagerAdapter creates and destroys fragments as pages scroll; this subclass also
	 * records each live fragment by position for the caption toggle.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
	    /**
	     * Weak references keep this map from holding destroyed fragments alive. Keys are never
	     * removed, only their references cleared.
	     */
	    Map<Integer, WeakReference<Fragment>> fragmentRefs;
	    
	    public PhotoPagerAdapter(FragmentManager fm) {
	        super(fm);
	        fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
	    }

	    @Override
	    public final Fragment getItem(int position) {
	        Resources res = getResources();
	        if (res != null) {
	            String[] photoFiles = res.getStringArray(R.array.Photogallery_1603212806_81e46e105a_photo_files);
	            String[] photoTitles = res.getStringArray(R.array.Photogallery_1603212806_81e46e105a_photo_titles);
	            String[] photoCaptions = res.getStringArray(R.array.Photogallery_1603212806_81e46e105a_photo_captions);
	            if (photoFiles != null && photoTitles != null && photoCaptions != null) {
	            	return PhotoViewerFragment.newInstance(
	            			"Photogallery_1603212806_81e46e105a/gallery_10/" + photoFiles[position],
	            			photoTitles[position],
	            			photoCaptions[position],
	            			captionsShown,
	            			galleryHelper);
	            }
	        }
	        return null;
	    }
		@Override
	    public final int getCount() {
			// The array is reloaded on every call, so the page count always matches the
			// photo_files resource.
			return getResources().getStringArray(R.array.Photogallery_1603212806_81e46e105a_photo_files).length;
	    }
		
	    @Override
	    public final void destroyItem(ViewGroup container, int position, Object object) {
	        super.destroyItem(container, position, object);
	        WeakReference<Fragment> ref = fragmentRefs.get(position);
	        if (ref != null) {
	            ref.clear();
	        }
	    }
	    
	    @Override
	    public final Object instantiateItem(ViewGroup container, int position) {
	    	Object o = super.instantiateItem(container, position);
	        if (o != null) {
	        	PhotoViewerFragment p = (PhotoViewerFragment) o;
	            WeakReference<Fragment> ref = fragmentRefs.get(position);
	            if (ref != null) {
	            	ref.clear();
	            }
	            fragmentRefs.put(position, new WeakReference<Fragment>(p));
	        }
	        return o;
	    }
	}
    
    @Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Photogallery_1603212806_81e46e105a_activity_title);
	}
	
    @Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Stores the caption toggle so a rotation or process restart keeps captions hidden or
	    // shown.
	    super.onSaveInstanceState(outState);
	    if (outState != null) {
	    	outState.putBoolean("CaptionState", captionsShown);	
	    }
	}
	
	@Override
	protected int getDetailOverridesResId() {
		int resId = super.getDetailOverridesResId();
		if (resId == com.ixlerel.dev770514.app974222.R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			resId = com.ixlerel.dev770514.app974222.R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (resId == com.ixlerel.dev770514.app974222.R.style.DetailOverrides_UnpinnedNoImage)
			resId = com.ixlerel.dev770514.app974222.R.style.DetailOverrides_PinnedNoImage;
		return resId;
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
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	this.setWallpaper(this.viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int pagerPosition = this.viewPager.getCurrentItem();
		if (pagerPosition != -1) {
			int group = item.getGroupId();
			switch (group) {
				case 1:
					// Set as wallpaper
					if (this.wallpaperEnabled) {
						checkPermissionAndSetWallpaper();
					}
					return true;
				case 2:
					return true;
				case 3:
					// Share
					if (shareEnabled) {
						Intent chooser = createShareChooser(pagerPosition);
						if (chooser != null) {
							startActivity(chooser);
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
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (captionsEnabled == false) {
				menu.removeItem(R.id.captions);
			}
			if (wallpaperEnabled == false) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			final MenuItem actionItem = menu.add(0,R.id.share,0,R.string.options_menu_share);
			if (actionItem != null) {
				actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				actionItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdBannerLoader.loadBanner(this,
				(LinearLayout)findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacement.CONTENT);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.share:
			Intent shareIntent = createShareChooser(this.viewPager.getCurrentItem());
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			return true;
		case R.id.captions:
			this.captionsShown = !this.captionsShown;
			int pagerPosition = this.viewPager.getCurrentItem();
		    this.updatePageCaptions(pagerPosition, this.captionsShown, true);
		    // Apply captions setting to all fragment refs
		    int refsCount = this.pagerAdapter.getCount();
		    for (int i = 0; i < refsCount; i++) {
		    	PhotoViewerFragment fragment = null;
		    	WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(i);
		    	if (ref != null)
		    		fragment = (PhotoViewerFragment) ref.get();
		    	if (i != pagerPosition && fragment != null) {
		    		fragment.setCaptionsVisible(this.captionsShown, false);
		    	}
		    }
			return true;
		case R.id.set_as_wallpaper:
			checkPermissionAndSetWallpaper();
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
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	protected void setContentView() {
		this.setContentView(R.layout.photo_main);
	}
}
