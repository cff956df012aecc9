/*
 * Shows a gallery's photos in a swipeable pager whose page count and contents come from
 * string-array resources, and lets the user toggle captions, share the visible photo or set it as
 * wallpaper. onCreate builds a PhotoPagerAdapter that creates PhotoViewerFragment pages and keeps
 * weak references to them, so caption changes can reach pages that are still alive. Setting a
 * wallpaper first checks the storage permission. It then either streams the asset straight to
 * WallpaperManager, or copies it to public storage, gives it a MediaStore content URI and offers
 * an ACTION_ATTACH_DATA chooser. A receiver registered in onCreate and unregistered in onDestroy
 * shows a toast when a pending wallpaper change lands. Caption visibility survives instance-state
 * saves under the CaptionState key.
 */
package com.fentanex.black.wallpapers;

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

import com.fentanex.black.wallpapers.ads.AdPlacement;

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
 * Activity hosting a view pager for photos.
 */
public class Gallery52503_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance of this activity shares one checker; isParentReachable asks it
     * with the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    int selectedIndex = -1;
    /**
     * Both are set in onCreate, and the menu, context-menu and page-listener callbacks read them,
     * so those callbacks assume onCreate has run.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    //
    // Detail Activity Interface
    //

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery52503_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    //
    // Activity Flags
    //

    // Whether the pager opens at the position passed in the launching intent.
    private boolean restoreIndexFromIntent = true;

    // If wallpaper setting is supported on this device, this flag can be used to enable or disable
    // it for this activity.
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    // Allows images displayed by this activity to be shared using external apps.
    private boolean shareEnabled = true;

    // Initial caption visibility; also decides whether the captions menu item is kept.
    private boolean captionsDefault = false;

    //
    // Detail Overrides
    //

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each of the two unpinned detail styles from the superclass to its pinned
        // counterpart; any other style id is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        } else {
            return resId;
        }
    }

    //
    // Caption State
    //

    // Current caption visibility, saved across instance state.
    private boolean captionsVisible = captionsDefault;

    //
    // Options Menu
    //

    private ImageCache imageCache = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Remove captions menu item if not shown by default
        if (menu != null) {
            // With captionsDefault false as declared, the captions item is removed, so captions
            // cannot be toggled from the toolbar.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            // wallpaperEnabled is false when DeviceCapabilities reports that the device cannot set
            // wallpapers, and then the item is dropped.
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // The share menu item is added dynamically when sharing is enabled.
        if (shareEnabled) {
            // Added under R.id.share so that onOptionsItemSelected routes taps on it to the share
            // case.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // The show-as-action setting is applied again together with the icon.
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; it only reads wallpaperSetPending to
     * decide whether to show a toast.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Set true just before a direct WallpaperManager write, and reset to false on failure or once
     * the receiver has shown the success toast, so other wallpaper changes produce no toast.
     */
    private boolean wallpaperSetPending = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.captions:
                captionsVisible = !captionsVisible;

                // Captions for the current fragment are updated first, with animation
                int currentItem = pager.getCurrentItem();
                // The visible page animates its change, and the loop below updates every other
                // live page without animation.
                updateFragmentCaption(currentItem, captionsVisible, true);

                // Update the caption state for the PhotoViewerFragments of other pages than the current page
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // Pages that the state adapter has destroyed, or whose fragment was collected,
                    // have no live referent and are skipped; getItem passes them the current
                    // captionsVisible when they are recreated.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionVisibility(captionsVisible, false);
                    }
                }

                return true;

            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;

            case R.id.share:
                // Builds the share chooser for the photo on the visible page.
                Intent intent = createShareIntent(pager.getCurrentItem());
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //
    // Share Intent
    //

    private Intent createShareIntent(int position) {
        // When sharing is switched off, callers get null instead of an intent.
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);

            // The type is declared as JPEG for every photo, whatever its file extension.
            shareIntent.setType("image/jpeg");

            // Get the asset path of the photo
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // The stream URI is the FileAssetProvider authority followed by the asset-relative
                // path from getPhotoPath, so the receiving app reads the photo through that
                // provider instead of from a file.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" +
                        "com.fentanex.black.wallpapers.provider.FileAssetProvider/" + photoPath));
            } else {
                // A position without a photo yields null, and no chooser is built.
                shareIntent = null;
            }
        }

        // Only show the chooser if we know we have a valid photoURI set
        if (shareIntent != null) {
            // The chooser title comes from R.string.share_using.
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    //
    // Create
    //

    private int permissionRequestCode;

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery52503_activity_title);

        // Restore settings from state
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean
                ("CaptionState", true) :
                captionsDefault;

        // The caption flag is restored above before the adapter exists, so pages built by getItem
        // start with the right visibility; a saved bundle without CaptionState gives true, not
        // captionsDefault. The cache is fetched here because getItem hands it to every page
        // fragment.
        imageCache = ImageCache.getInstance(this);

        // Register a broadcast receiver to know when the wallpaper has been changed.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registration happens on every onCreate, matching the single unregister in onDestroy.
        registerReceiver(wallpaperChangedReceiver, wallpaperFilter);

        // Instantiate a ViewPager and a PagerAdapter.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen density; at density 2.0 this gives 32
        // pixels between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        // Scroll and selection events come back to this activity's listener methods, which keep
        // page captions in sync.
        pager.setOnPageChangeListener(this);

        // Set the current position to the 'index_position' Intent extra if available.
        if (restoreIndexFromIntent) {
            Bundle bundle = getIntent().getExtras();
            // A missing extras bundle and a missing index_position key both give -1, which leaves
            // the pager on its first page.
            int index = (bundle != null) ? bundle.getInt("index_position", -1) : -1;

            if (index != -1) {
                // Jumps without a slide animation, so the opening page appears directly.
                pager.setCurrentItem(index, false);
            }
        }

        // Get an ad layout if there is one, and load a banner.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The same banner load is repeated in onDelayedAdLoad.
        AdBannerHelper.loadBanner(this, adLayout, AdPlacement.CONTENT);
    }

    //
    // Run-time Permission - Wallpaper
    //

    private void setWallpaperWithPermission() {
        // Request code 2 is matched again in onRequestPermissionsResult; the rationale dialog's
        // listener reads this field, while the direct request below passes the literal 2.
        permissionRequestCode = 2;
        boolean requestWritePermission = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only when Android reports that an explanation should be
            // shown; only its OK button re-requests, and Cancel leaves the wallpaper unchanged.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery52503_Content.this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
            // In both branches the wallpaper is not set here, because setting waits for the grant
            // to arrive in onRequestPermissionsResult.
            requestWritePermission = true;
        }

        // If we don't need to request permission, proceed with setting the wallpaper
        if (!requestWritePermission) {
            // Permission is already held, so the visible page's photo is set at once.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 2 is handled here; every other code goes to the superclass.
        switch (requestCode) {
            // A cancelled request gives an empty grantResults array, and a denial gives a
            // non-granted first entry; in both cases nothing is set and no message is shown.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted; set the wallpaper.
                    setAsWallpaper(pager.getCurrentItem());
                }
                break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    //
    // Wallpaper
    //

    private class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a pending flag, wallpaper changes made elsewhere are ignored.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Maps a page position to an asset path by prefixing the gallery's asset folder to the file
     * name at that index of Gallery52503_photo_files. A position outside the array, or an empty
     * entry, returns an empty string, which callers treat as no photo.
     */
    private String getPhotoPath(int position) {
        // Get the asset path of the photo at the given position
        String photoPath = "";
        Resources resources = getResources();
        String photoFileNames[] = resources.getStringArray(R.array
                .Gallery52503_photo_files);
        if (position >= 0 && position < photoFileNames.length && photoFileNames[position] !=
                "") {
            photoPath = "Gallery52503/gallery_426115_279075_52503/" + photoFileNames[position];
            return photoPath;
        }
        return "";
    }

    /**
     * Streams the asset into destFile in 8192-byte chunks through buffered streams. An I/O error
     * is printed and rethrown so that the caller can delete the partial file, and the finally
     * block closes both streams, printing and rethrowing a close failure too.
     */
    static private void copyAssetToFile(AssetFileDescriptor inputFD, File destFile) throws
            IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            byte[] buffer = new byte[8192];
            int bytesRead;
            in = new BufferedInputStream(inputFD.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            // read returns -1 at the end of the stream, and it may fill less than the buffer, so
            // only bytesRead bytes are written each pass.
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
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

    // Builds a file:// URI for a file name not yet taken in the given directory
    private static String uniqueFileUri(String directory, String name, String extension) {
        String unique = name + extension;
        File f = new File(directory, unique);
        int i = 0;
        while (f.exists()) {
            i++;
            unique = name + i + extension;
            f = new File(directory, unique);
        }
        return "file://" + directory + File.separator + unique;
    }

    /**
     * Copies the asset into Pictures/Black Wallpapers under a name not yet taken and asks the
     * media scanner to index it. Returns null only when the position has no photo. Otherwise it
     * returns the file URI even if the copy failed; a failed copy is deleted and reported.
     */
    private Uri copyWallpaperToStorage(int position, boolean wallpaperMode) {
        String photoPath = getPhotoPath(position);
        File f = null;
        String extension;
        String photoDirectory;
        Uri wallpaperUri = null;

        if (photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String photoFilename = photoUri.getLastPathSegment();
                // The extension runs from the last dot, so a file name like sunset.png gives .png.
                extension = photoFilename.substring(photoFilename.lastIndexOf("."));
                // In wallpaper mode the base name becomes "wallpaper" and the extension is kept,
                // so repeated saves land as wallpaper.png, wallpaper1.png and so on. Otherwise the
                // asset's own file name is reused.
                if (wallpaperMode) {
                    if (photoFilename != null && !"".equals(photoFilename)) {
                        extension = photoFilename.substring(photoFilename.lastIndexOf("."));
                        photoFilename = "wallpaper";
                    } else {
                        photoFilename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (photoFilename == null || "".equals(photoFilename)) {
                    photoFilename = "image";
                    extension = ".jpg";
                }
                File pictureDirectory;
                // FROYO (API 8) and later use the public Pictures directory; earlier versions
                // build the same Pictures path under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDirectory = new File(Environment
                            .getExternalStoragePublicDirectory(Environment
                                    .DIRECTORY_PICTURES), File.separator + "Black Wallpapers");
                } else {
                    pictureDirectory = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator + "Black Wallpapers");
                }
                if (!pictureDirectory.exists()) {
                    // Creates the folder and any missing parent folders the first time a photo is
                    // saved.
                    pictureDirectory.mkdirs();
                }

                photoDirectory = pictureDirectory.getAbsolutePath();
                if (photoDirectory != null) {
                    photoDirectory = uniqueFileUri(photoDirectory, photoFilename, extension);
                }
                if (photoDirectory != null) {
                    wallpaperUri = Uri.parse(photoDirectory);
                    if (wallpaperUri != null) {
                        f = new File(wallpaperUri.getPath());
                    }
                }

                if (f != null) {
                    try {
                        // openFd looks the path up in the app's assets, the same path that
                        // getPhotoPath builds.
                        AssetFileDescriptor inputFD = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(inputFD, f);
                        // Asks the system media scanner to index the new file.
                        Intent mediaScanIntent = new Intent(Intent
                                .ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The partial file is removed and the failure is shown, but the URI below
                        // is still returned to the caller.
                        f.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return wallpaperUri;
            }
        }
        return null;
    }

    private void setAsWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        // Before API 9, the wallpaper is set directly with WallpaperManager unless the helper
        // supports the chooser.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSetterHelper.prefersChooser())) {
            // Direct path: the asset stream goes straight to WallpaperManager, with no copy to
            // storage.
            String mediaFilePath = getPhotoPath(position);
            if (mediaFilePath != "") {
                InputStream inputStream;
                WallpaperManager wallpaperManager;
                try {
                    // Set before the write so that the WALLPAPER_CHANGED broadcast following a
                    // successful setStream shows the success toast.
                    wallpaperSetPending = true;
                    inputStream = getResources().getAssets().open(mediaFilePath);
                    wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(inputStream);
                    } finally {
                        // The stream is closed whether setStream succeeds or throws.
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Cleared so that a later, unrelated wallpaper change does not show the
                    // success toast.
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
        } else {
            if (wallpaperEnabled) {
                // Chooser path: the photo is copied to public storage and given a MediaStore
                // content URI, so that other apps can be offered it through a Set as chooser.
                String mediaFilePath = getPhotoPath(position);
                if (mediaFilePath != "") {
                    // copyWallpaperToStorage returns null only when the position has no photo, and
                    // the empty-path check above has already excluded that case.
                    Uri wallpaperUri = copyWallpaperToStorage(position, wallpaperEnabled);
                    Uri uri = null;
                    File f = new File(wallpaperUri.getPath());
                    // The absolute path is matched against the MediaStore DATA column to find a
                    // row that already exists.
                    String realPath = f.getAbsolutePath();
                    // We first check if the given picture has already been added to MediaStore
                    final Cursor cursor = getContentResolver()
                            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore
                                            .Images
                                            .Media._ID},
                                    MediaStore.Images.Media.DATA + "=? ",
                                    new String[]{
                                            realPath
                                    }, null);

                    // An existing row for the same path is reused; for example, id 42 gives
                    // EXTERNAL_CONTENT_URI/42. Otherwise a new row holding only the DATA column is
                    // inserted, and only if the copied file exists on disk.
                    if (cursor != null && cursor.moveToFirst()) {
                        // The picture has already been added to MediaStore
                        final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);

                        uri = Uri.withAppendedPath(MediaStore.Images.Media
                                .EXTERNAL_CONTENT_URI,
                                String.valueOf(cursor.getInt(idColumn)));
                    } else if (f.exists()) {
                        // Add the picture to MediaStore
                        final ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Images.Media.DATA, realPath);

                        uri = getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                    }
                    // The cursor is closed on both branches once its id has been read.
                    if (cursor != null) {
                        cursor.close();
                    }

                    // With no existing row and no file on disk, uri stays null, and the method
                    // ends without any action or message.
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        // ACTION_ATTACH_DATA with an image type asks apps that accept images, such
                        // as wallpaper pickers, to take this content URI.
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the chosen app open the MediaStore URI without
                        // holding storage permission itself.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            // When no activity can handle the chooser, WallpaperSetterHelper's
                            // custom handler is tried first, and otherwise the asset is written
                            // directly with WallpaperManager, as on the direct path.
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperSetterHelper.hasCustomHandler()) {
                                WallpaperSetterHelper.openCustomHandler(this);
                            } else {
                                try {
                                    InputStream inputStream;
                                    WallpaperManager wallpaperManager;
                                    try {
                                        if (mediaFilePath != "") {
                                            // The same pending-flag handshake with the receiver
                                            // applies to this fallback write.
                                            wallpaperSetPending = true;
                                            inputStream = getResources().getAssets().open(mediaFilePath);
                                            wallpaperManager = WallpaperManager.getInstance(this);
                                            try {
                                                wallpaperManager.setStream(inputStream);
                                            } finally {
                                                inputStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                    } catch (IOException ioe) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                } catch (NullPointerException npe) {
                                    // A NullPointerException from the fallback ends the method
                                    // silently, with no toast.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //
    // Update captions
    //

    // Updates the caption visibility of the fragment at the given position, if it is in range.
    private void updateFragmentCaption(int position, boolean showCaption, boolean doAnimation) {
        // The range guard matters because onPageScrolled also passes position + 1, which on the
        // last page equals getCount().
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the fragment the adapter already holds, or creates one; the
            // adapter override records it in fragmentRefs either way.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
                    .instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionVisibility(showCaption, doAnimation);
            }
        }
    }

    //
    // Page Change Listener
    //

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // While a swipe is in progress, both the page on the left and the page coming in from the
        // right take the current caption state without animation.
        updateFragmentCaption(position, captionsVisible, false);
        updateFragmentCaption(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Resets the pager's activeTarget before syncing the newly selected page's caption.
        pager.activeTarget = null;
        updateFragmentCaption(position, captionsVisible, false);
    }

    //
    // Parent Checker
    //

    @Override
    protected boolean isParentReachable() {
        // Reachability is judged by the shared static checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    //
    // Parent Activity Support Library
    //

    @Override
    public String[] getParentClassNamesArray() {
        // The candidate parent activity class names come from the activity_000_classes string
        // array.
        return getResources().getStringArray(
                R.array.activity_000_classes);
    }

    //
    // Lifecycle Hooks
    //

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key gives true, the same default that onCreate uses. This runs after
            // onCreate and reapplies the value already restored there.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Get an ad layout, if it exists, and load a banner.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Repeats the banner load from onCreate for ads that are loaded later; an absent
        // contentAdLayout is passed through as found.
        AdBannerHelper.loadBanner(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under CaptionState, the key that onCreate and onRestoreInstanceState read
            // back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so each created activity releases its receiver
        // once.
        super.onDestroy();

        // Unregister the broadcast receiver used when setting wallpaper
        unregisterReceiver(wallpaperChangedReceiver);
    }

    //
    // Context Menu
    //

    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Both items use item id 0, so onContextItemSelected tells them apart by group: 1
            // means wallpaper and 3 means share.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent shareIntent;
        final int position = pager.getCurrentItem();
        // A position of -1 falls through to the superclass, leaving the selection unhandled here.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1:
                // Set as Wallpaper
                if (wallpaperEnabled) {
                    setWallpaperWithPermission();
                }
                return true;

            // Group 2 is consumed without any action; onCreateContextMenu adds no item in this
            // group.
            case 2:
                return true;

            case 3:
                // Share
                if (shareEnabled) {
                    shareIntent = createShareIntent(position);
                    // createShareIntent returns null when the position has no photo, and then
                    // nothing is started.
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    //
    // PhotoPagerAdapter
    //

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        // A map to track fragments currently held by the adapter.
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        /**
         * The fragment manager passed in owns the page fragments and their saved state.
         */
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns a restored or newly created fragment, and each one is cast to
            // PhotoViewerFragment. The old weak reference at this position is cleared before it is
            // replaced, so the map holds one reference per position.
            Object o = super.instantiateItem(container, position);
            if (o != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) o;
                // Track the fragment in the map.
                WeakReference<Fragment> previousFragmentRef = fragmentRefs.get(position);
                if (previousFragmentRef != null) {
                    previousFragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return o;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is cleared but kept in the map, so later lookups at this position find a
            // reference whose get() returns null until the page is instantiated again.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public final Fragment getItem(int position) {
            // Builds a page from the same index of three parallel string arrays, so the title and
            // caption arrays must be at least as long as the file-name array, which alone sets
            // getCount.
            Resources resources = getResources();
            if (resources != null) {
                String photoFileNames[] = resources.getStringArray(R.array
                        .Gallery52503_photo_files);
                String photoTitles[] = resources.getStringArray(R.array
                        .Gallery52503_photo_titles);
                String photoCaptions[] = resources.getStringArray(R.array
                        .Gallery52503_photo_captions);
                if (photoFileNames != null && photoTitles != null && photoCaptions != null) {
                    // This is the same asset folder prefix that getPhotoPath uses, so sharing and
                    // wallpaper setting address the asset this page shows.
                    String photoPath = "Gallery52503/gallery_426115_279075_52503/" + photoFileNames[position];
                    // The caption state at creation time is passed in, and later toggles reach the
                    // page through fragmentRefs or updateFragmentCaption.
                    return PhotoViewerFragment.newInstance(photoPath, photoTitles[position], photoCaptions[position],
                            captionsVisible, imageCache);
                }
            }
            return null;
        }

        @Override
        public final int getCount() {
            // The page count is the length of the file-name array, read again from resources on
            // each call.
            return getResources().getStringArray(R.array.Gallery52503_photo_files).length;
        }
    }
}
