/*
 * Shows a grid of wallpaper images bundled as assets and lets the user open one in a detail
 * screen, share it, or set it as the wallpaper. A nested RecyclerView adapter reads the asset file
 * names from a string array and loads thumbnails through ImageCache. Its view holders send taps to
 * openPhotoDetail and long-press menu choices to onContextItemSelected, with the item id carrying
 * the adapter position. Setting a wallpaper may first ask for storage permission, keeping the
 * position in selectedPosition so onRequestPermissionsResult can resume it. applyWallpaper either
 * streams the asset straight into WallpaperManager or copies it to public storage, resolves a
 * media store uri and offers a "Set as" chooser; wallpaperPending lets the receiver registered in
 * onCreate toast only for wallpapers this screen set directly.
 */
package com.fentanex.black.wallpapers;

import android.Manifest;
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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

public class Gallery52503 extends
        AndromoActivity implements
        PhotoClickListener {
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoGridAdapter photoGridAdapter;
    /**
     * Request code for the storage permission; set to 2 before requesting so the rationale
     * dialog's callback and onRequestPermissionsResult both use the same value.
     */
    int requestCode;
    /**
     * -1 means not yet set; onCreate then fills it from SetIdProvider.
     */
    int galleryId = -1;
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads, and also read by the static nested view holder to
     * decide which long-press menu entries exist.
     */
    private static boolean wallpaperEnabled = ! DeviceCapabilities.isWallpaperDisabled(  );
    /**
     * Shared by every instance of this activity; used by isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker( );
    private int lastIndex = -1;
    /**
     * Adapter position chosen for the wallpaper action, kept across the permission request because
     * the permission result callback only receives the request code.
     */
    private int selectedPosition;
    /**
     * Set true just before a direct WallpaperManager write and read by WallpaperChangeReceiver, so
     * wallpaper changes made elsewhere produce no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Computed in onCreate from the display size; zero until then.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration, 0 or any other value a single-column list.
     */
    private int layoutType = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the long-press menu built by PhotoViewHolder.onCreateContextMenu: group 1 is set as
     * wallpaper, group 3 is share, and the item id is the adapter position of the pressed photo.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pos = item.getItemId();
        // A position of -1 (RecyclerView.NO_POSITION) means the holder was no longer bound when
        // the menu was built, so the item is left to the superclass.
        if (pos == -1) {
            return super.onContextItemSelected(item);
        }

        // Stays null unless the share branch builds an intent.
        Intent action = null;
        switch (item.getGroupId()) {
            case 1:

                // When wallpapers are disabled the menu entry is never added, but a choice in this
                // group is still consumed by returning true.
                if (wallpaperEnabled) {
                    requestCode = 2;

                    // Stored before any permission request so the grant callback applies the same
                    // photo.
                    selectedPosition = pos;
                    if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // If the user denied the permission before, an explanation dialog is shown
                        // first and the system request is made only when they press OK; cancel
                        // does nothing.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery52503.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Gallery52503.this);
                            builder.setMessage(message)
                                    .setPositiveButton(android.R.string.ok, onClickListener)
                                    .setNegativeButton(android.R.string.cancel, onClickListener)
                                    .create().show();

                            // Returns without applying; the wallpaper is applied later in
                            // onRequestPermissionsResult if the permission is granted.
                            return true;
                        }

                        // Uses the same request code 2 that onRequestPermissionsResult checks.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2);
                        return true;
                    }

                    // Permission is already granted, so the wallpaper is applied right away.
                    applyWallpaper(selectedPosition);
                }
                return true;
            // Group 2 is never added to the menu here; it breaks to the final return true.
            case 2:

                break;
            case 3:

                if (shareEnabled) {
                    if (shareEnabled){
                        action = new Intent(Intent.ACTION_SEND);

                        action.setType("image/jpeg");

                        String uri;

                        uri = getPhotoPath(pos);

                        if (uri != "") {
                            // The stream extra is a content uri made of the app's provider
                            // authority followed by the asset path, so the receiving app reads the
                            // image through that provider rather than from a file.
                            action.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.fentanex.black.wallpapers.provider.FileAssetProvider/" +
                                            uri));

                            String title = getString(R.string.share_using);
                            // Create intent to show chooser
                            action = Intent.createChooser(action, title);
                        }else{
                            // With no path no chooser is started, and the case ends by breaking to
                            // return true.
                            action = null;
                        }
                    }

                    if (action != null) {
                        startActivity(action);
                        return true;
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Registers the wallpaper receiver, sizes thumbnails to the screen, wires the layout manager
     * and adapter to the recycler view, then loads the content ad banner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        if (galleryId == -1) {
            galleryId = SetIdProvider.getSetId(this);
        }

        setToolbarTitle(R.string.Gallery52503_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null){
            //calculate width.....

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            //we want to use the smallest dimension
            int thumbDimension = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // The thumbnail edge starts at a third of the shorter screen side; the column count is
            // the width divided by that edge, rounded up, and the final size is the width split
            // evenly across those columns. Example: 1080x1920 gives edge 360, 3.0 columns, 3
            // columns of 360; 1920x1080 gives edge 360, 5.33 columns, rounded up to 6, and
            // thumbnails of 320.
            double cols = display.getWidth() / (double) thumbDimension;

            columnCount = (int)cols;

            // Rounds up so a column is never wider than the target edge.
            if (columnCount < cols){
                columnCount++;
            }

            // Integer division, so a few pixels of width may be left over; for example 1080 / 7
            // gives 154 with 2 pixels spare.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The adapter receives this activity as the click listener, so holder taps come back
            // to openPhotoDetail.
            photoGridAdapter = new PhotoGridAdapter(this, thumbnailSize, this);

            if (layoutType == 1){
                // Spacing is added only in the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoGridAdapter);
        }

        // Loaded here and again from onDelayedAdLoad.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdBannerHelper.loadBanner(this, contentAdLayout, AdPlacement.CONTENT);
    }

    /**
     * Reloads the content banner into the same layout when the base class signals a delayed ad
     * load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Load content ad banner.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdBannerHelper.loadBanner(this, contentAdLayout, AdPlacement.CONTENT);
    }

    /**
     * Opens the detail screen for the tapped photo, passing its position as the index_position
     * extra. The class is looked up by name; if it cannot be found, nothing opens.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an instance of that screen already in the task, clearing what
     * sits above it, instead of stacking a new one.
     */
    @Override
    public final void openPhotoDetail(final int position) {
        //create the intent
        Intent intent = null;
        try {
            intent = new Intent(this, Class.forName("com.fentanex.black.wallpapers.Gallery52503_Content"));

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //putExtra
            intent.putExtra("index_position", position);

            //call the activity
            ActivityNavigator.navigate(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the receiver registered in onCreate so it does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    /**
     * Adapter backed by the Gallery52503_photo_index_files string array; one item per array entry,
     * each shown as a square thumbnail of the size given at construction.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        String[] photoFiles;
        Resources resources;
        int photoArrayId = R.array.Gallery52503_photo_index_files;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        /**
         * The file list is read once here, so the item count stays fixed for this adapter's
         * lifetime.
         */
        public PhotoGridAdapter(Context context, int size, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);

            imageCache = ImageCache.getInstance(context);

            resources = context.getResources();

            photoFiles = resources.getStringArray(photoArrayId);

            this.thumbnailSize = size;

            this.clickListener = listener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            //return the photoViewHolder...

            View photoView = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.index_grid_entry, viewGroup, false);

            // Each holder gets the thumbnail size and click listener so it can size its image and
            // forward taps.
            return new PhotoViewHolder(photoView, thumbnailSize, clickListener);
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * Builds the asset path for the position, tags the ImageView with it and asks the cache
         * for the thumbnail, passing a callback for loads that do not finish at once. On a direct
         * cache hit the drawable is set immediately and the tag cleared.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String assetName;
            BitmapDrawable thumbnail;

            PhotoViewHolder photoView = (PhotoViewHolder) holder;

            if (photoView != null) {
                if (photoView.thumbnail != null) {
                    assetName = "Gallery52503/gallery_426115_279075_52503/" + photoFiles[position];

                    ThumbnailLoadCallback onThumbnailLoad = new ThumbnailLoadCallback(photoView.thumbnail, assetName);

                    // Tagged before the cache request, so the tag is already in place if the
                    // callback runs.
                    photoView.thumbnail.setTag(assetName);

                    // Try the image cache first; on a hit, set the drawable directly.
                    thumbnail = imageCache.loadThumbnail(assetName, onThumbnailLoad);

                    if (thumbnail != null) {
                        photoView.thumbnail.setImageDrawable(thumbnail);
                        photoView.thumbnail.setTag(null);
                    }
                }
            }
        }

        /**
         * Holder for one grid cell; forwards taps to the listener and, when sharing or wallpapers
         * are enabled, builds the long-press menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbDimension, PhotoClickListener clickListener) {
                super(itemView);

                this.clickListener = clickListener;

                itemView.setOnClickListener(this);

                // With neither action enabled there would be an empty menu, so no listener is
                // attached.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Forces a square thumbnail of the computed edge.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbDimension, thumbDimension));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition may be -1 while the holder is being rebound; the listener
                    // receives it unchanged.
                    clickListener.openPhotoDetail(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is written into each menu item's id so onContextItemSelected knows
                // which photo was pressed; the group id picks the action (1 wallpaper, 3 share).
                int pos = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString( R.string.Gallery52503_activity_title );
    }

    /**
     * Parent activity class names come from the activity_000_classes array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Reachability is delegated to the shared ParentChecker with the "material" argument.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable( this, "material" );
    }

    @Override
    protected void setContentView() {
        setContentView( R.layout.photo_index_main );
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Only request code 2, the storage request for wallpapers, is handled here; it applies the
     * position stored before the request when the first permission is granted. An empty result
     * array, as when the request is interrupted, applies nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0]  ==  PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedPosition);
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Private class that handles wallpaper change notifications
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        /**
         * Each ACTION_WALLPAPER_CHANGED broadcast shows the success toast only while
         * wallpaperPending is set, then clears it, so one direct set gives one toast.
         */
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            //Only report a wallpaper that this activity has set

            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Sets the photo at position as wallpaper. Before Gingerbread, unless the helper prefers a
     * chooser, the asset is streamed straight into WallpaperManager. Otherwise the asset is copied
     * to public storage, its media store uri is looked up or inserted, and a "Set as" chooser is
     * started; if no app handles it, a custom handler or a direct stream write is used instead.
     */
    private void applyWallpaper(final int position) {
        InputStream is = null;

        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSetterHelper.prefersChooser()) {
                String assetPath = getPhotoPath(position);
                if (assetPath != ""){
                    try {
                        // Set before the write so the change broadcast that follows is recognised;
                        // reset on failure.
                        wallpaperPending = true;

                        is = getResources().getAssets().open(assetPath);

                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            // The stream is closed even if setStream throws; an IOException from
                            // either lands in the catch below.
                            is.close();
                        }

                        getActivityTitleForAnalytics();

                        return;
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                return;
            }

            if (wallpaperEnabled) {
                String assetPath = getPhotoPath(position);
                if (assetPath != ""){
                    // Copies the asset to a new file under Pictures/Black Wallpapers and returns
                    // its file uri; the copy flag is true here, so the file is named wallpaper
                    // plus the asset's extension.
                    Uri externalUri = prepareWallpaperUri(position, wallpaperEnabled);

                    String extPath = new File(externalUri.getPath()).getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    // Looks up a media store row whose DATA column equals the copied file's
                    // absolute path, to get a content uri other apps can read.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{extPath}, null);
                    Uri contentUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        // Builds the row's content uri by appending its _ID to the images uri, so
                        // id 42 gives that uri followed by /42.
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                    } else {
                        // If the file is not in the media store yet, insert it into the content provider
                        // to get the content:// scheme uri.
                        File imageFile = new File(extPath);
                        if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, extPath);
                            // Inserting only the DATA path registers the file; a null result from
                            // the insert leaves contentUri null and skips the chooser below.
                            contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // If no content uri could be found or created, nothing happens here; a failed
                    // copy was already reported by prepareWallpaperUri.
                    if (contentUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grants the chosen app read and write access to the content uri.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // Create intent to show the "Set as" chooser dialog
                        intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException e) {
                            // Fallback when no app accepts ACTION_ATTACH_DATA: a custom handler if
                            // one exists, otherwise a direct WallpaperManager write as in the
                            // pre-Gingerbread branch.
                            if (WallpaperSetterHelper.hasCustomHandler()){
                                WallpaperSetterHelper.openCustomHandler(this);
                                return;
                            }

                            //no chooser available, set the wallpaper directly
                            try {
                                if (assetPath != ""){
                                    try {
                                        wallpaperPending = true;

                                        is = getResources().getAssets().open(assetPath);

                                        try {
                                            WallpaperManager.getInstance(this).setStream(is);
                                        } finally {
                                            is.close();
                                        }

                                        getActivityTitleForAnalytics();

                                        return;
                                    } catch (IOException x) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            } catch (NullPointerException ex) {
                                //do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the asset into the public Pictures/Black Wallpapers folder under a free name and asks
     * the media scanner to index it. Returns null when the position has no path; otherwise returns
     * the new file's uri even if the copy failed, in which case the partial file is deleted and a
     * toast shown.
     */
    private Uri prepareWallpaperUri(int position, boolean copyFile) {
        String assetPath = getPhotoPath( position );

        if (assetPath == ""){
            return null;
        }

        // Parse the asset path to get its file name

        Uri uri = Uri.parse(assetPath);

        if (uri == null){
            return null;
        }

        // The file name is the last segment of the asset path; ext keeps the dot, so "photo.jpg"
        // gives ".jpg".
        String filename = uri.getLastPathSegment();

        String ext = filename.substring(filename.lastIndexOf("."));

        // When copying, only the extension is kept and the name becomes wallpaper, so "photo.png"
        // turns into wallpaper.png or a numbered variant; without copying an empty name falls back
        // to image.jpg.
        if (copyFile) {
            if (filename != null && !"".equals(filename)) {
                ext = filename.substring(filename.lastIndexOf("."));
                filename = "wallpaper";
            } else {
                filename = "wallpaper";
                ext = ".jpg";
            }
        } else if (filename == null || "".equals(filename)) {
            filename = "image";
            ext = ".jpg";
        }

        // Copy this image into the public pictures folder.
        File dir = null;
        // Froyo and later use the platform's public pictures directory; older versions build the
        // same path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpapers");
        } else {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpapers");
        }

        if (!dir.exists()) {
            // If the folder cannot be created, opening the output file below throws and is handled
            // by the IOException branch.
            dir.mkdirs();
        }

        String path = dir.getAbsolutePath();
        String fileUrl = null;
        if (path != null) {
            // Picks a name not yet used in the folder so earlier copies are kept.
            fileUrl = buildUniqueFileUrl(path, filename, ext);
        }

        File file = null;
        // Build a uri from the generated url if it is not null
        uri = null;
        if (fileUrl != null) {
            uri = Uri.parse(fileUrl);
            // Build file from the URI
            if (uri != null) {
                file = new File(uri.getPath());
            }
        }

        if (file != null) {
            AssetFileDescriptor assetFileDescriptor = null;
            try {
                AssetManager am = getResources().getAssets();
                // openFd only works for assets stored uncompressed in the package; a compressed
                // asset throws IOException and takes the failure path.
                assetFileDescriptor = am.openFd(assetPath);
                // After the copy, a media scanner broadcast for the file uri asks the system to
                // add it to the media store.
                copyAssetToFile(assetFileDescriptor, file);
                // inform the media scanner and make the asset available
                // in the content provider
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (IOException e) {
                e.printStackTrace();
                // Removes a partly written file so a failed copy leaves nothing in the folder.
                file.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return uri;
    }

    /**
     * Maps an adapter position to an asset path by prefixing the gallery folder to the entry at
     * that index of the Gallery52503_photo_files array. Callers treat an empty result as no photo.
     * The position must be within the array's bounds.
     */
    private String getPhotoPath(int position){
        String assetName = "";

        // The array is read from resources on every call.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery52503_photo_files);

        if (photoFiles[position] != "") {
            assetName = "Gallery52503/gallery_426115_279075_52503/" + photoFiles[position];
        }

        return assetName;
    }

    /*
    Gets a unique file path. If the given file path exists, then a sequential number
    is appended to the end of the file name. This excludes the extension.
    */
    private static String buildUniqueFileUrl(String dir, String fileName, String ext) {
        // Tries the name plus extension first, then appends 1, 2, 3 and so on before the extension
        // until no file exists; with wallpaper.jpg and wallpaper1.jpg present it returns a file
        // url ending in wallpaper2.jpg.
        String fileUrl = fileName + ext;
        File file = new File(dir, fileName + ext);
        int fileCount = 0;
        while (file.exists()) {
            fileCount++;
            fileUrl = fileName + fileCount + ext;
            file = new File(dir, fileUrl);
        }

        return "file://" + dir + File.separator + fileUrl;
    }

    // Copies the input asset file descriptor to the output file given.

    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        // Copies in 8192-byte chunks through buffered streams until read returns -1.
        byte[] buffer = new byte[8192];
        try {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1){
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            // Logged and rethrown so prepareWallpaperUri can delete the file and report the
            // failure.
            e.printStackTrace();

            throw e;
        } finally {
            // The streams are closed whether or not the copy succeeded; a failure while closing is
            // also logged and rethrown.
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
}
