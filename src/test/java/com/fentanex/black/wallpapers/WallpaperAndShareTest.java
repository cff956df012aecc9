/*
 * Drives the wallpaper and share flows through the grid and photo pager screens, as a user would,
 * via context menus and the options menu. It checks their visible effects: saved copies under
 * public Pictures, media scanner broadcasts, media store rows, chooser intents, permission
 * requests, dialogs and toasts. A MediaStoreStandIn is registered per test instance to take the
 * media store inserts. Shared asset provider URIs are then queried and opened through the content
 * resolver, and Glide is torn down after each test.
 */
package com.fentanex.black.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAndShareTest {

    /**
     * Asset folder holding the gallery photos; shared URIs and openFd paths are both built under
     * it.
     */
    private static final String PHOTO_DIR = "Gallery52503/gallery_426115_279075_52503/";
    /**
     * Authority prefix of the app's asset provider; a shared photo's URI is this prefix plus its
     * asset path.
     */
    private static final String PROVIDER = "content://com.fentanex.black.wallpapers.provider.FileAssetProvider/";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registered under the real media store authority so the app's inserts land in rows the first
     * test reads back; as a field initializer it gives each test a fresh, empty provider.
     */
    private final MediaStoreStandIn mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);

    @After
    public void tearDown() throws Exception {
        AppTestSupport.tearDownGlide();
    }

    /** Long-presses the view and picks the context menu item of the group, as the user does. */
    private static void pickFromContextMenu(Activity activity, View view, int group) {
        // A bare menu builder replaces the popup: createContextMenu fills it through whatever the
        // view registered, and the chosen item goes to the activity's handler as after a real long
        // press.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Groups tell the actions apart: in these tests group 1 starts set-as-wallpaper and
            // group 3 shares.
            if (item.getGroupId() == group) {
                activity.onContextItemSelected(item);
                return;
            }
        }
        // Reached only when the view produced no item in that group.
        fail("no context menu item in group " + group);
    }

    private static View gridCell(Gallery52503 grid, int position) {
        // getChildAt counts laid-out children, so the position matches the adapter position only
        // while the grid shows its first rows.
        return ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(position);
    }

    /**
     * Where the app writes its copies; the tests check name and size, not content.
     */
    private static File savedCopy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Black Wallpapers/" + name);
    }

    @Test
    public void gridSetsAWallpaperAfterAGrantThroughTheSetAsChooserWithANumberedCopy() {
        // Granted up front so the flow skips the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery52503 grid = AppTestSupport.launch(Gallery52503.class).get();

        pickFromContextMenu(grid, gridCell(grid, 0), 1);
        // A nonzero length shows the photo was copied out of the assets.
        assertTrue(savedCopy("wallpaper.jpg").length() > 0);
        // The scan request is the first broadcast the app sent, and it points at the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(savedCopy("wallpaper.jpg").getPath(), scan.getData().getPath());
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The row id is 1 because MediaStoreStandIn answers the first insert with its row count,
        // so the chooser targets the media store row of the copy rather than the file.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        assertEquals(savedCopy("wallpaper.jpg").getPath(), mediaStore.rows.get(0).getAsString(MediaStore.MediaColumns.DATA));

        // A second save finds wallpaper.jpg taken and writes wallpaper1.jpg instead.
        pickFromContextMenu(grid, gridCell(grid, 1), 1);
        assertTrue(savedCopy("wallpaper1.jpg").length() > 0);
    }

    @Test
    public void pagerSetsTheWallpaperDirectlyWhenNoAppTakesTheChooserAndToastsOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checks on, nothing resolves the chooser, which sends the pager down its
        // direct path through WallpaperManager.
        shadowOf(app).checkActivities(true);
        // Opens the pager at the third photo, by way of the grid.
        Gallery52503_Content pager = PhotoPagerTest.openFromGrid(2).get();

        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        // The system wallpaper was set directly.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Two change broadcasts must yield only one toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutThePermissionTheRequestGoesOutAndADenialSetsNothing() {
        // No permission is granted in this test.
        Gallery52503_Content pager = PhotoPagerTest.openFromGrid(0).get();
        shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper);
        // The request carries code 2, and the result below must use the same code.
        assertEquals(2, shadowOf(pager).getLastRequestedPermission().requestCode);
        // Drains any activity the request started, so the null check after the denial sees only
        // what the denial caused.
        shadowOf(pager).getNextStartedActivity();

        // After a denial, no chooser starts and no copy is saved.
        pager.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(pager).getNextStartedActivity());
        assertFalse(savedCopy("wallpaper.jpg").exists());
    }

    @Test
    public void gridRationaleDialogAsksAgainWithCodeTwo() {
        // With the rationale flag on, the grid first explains itself in a dialog instead of
        // requesting.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery52503 grid = AppTestSupport.launch(Gallery52503.class).get();
        pickFromContextMenu(grid, gridCell(grid, 0), 1);
        // No request has gone out yet; the dialog is waiting.
        assertNull(shadowOf(grid).getLastRequestedPermission());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button asks again, using the same code 2 as the pager.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
    }

    @Test
    public void sharedPhotosCanBeQueriedAndOpenedThroughTheAssetProvider() throws Exception {
        Gallery52503 grid = AppTestSupport.launch(Gallery52503.class).get();
        // Group 3 shares the first grid cell, whose stream URI is the provider URI of dark01.jpg.
        pickFromContextMenu(grid, gridCell(grid, 0), 3);
        Uri fromGrid = sharedStream(shadowOf(grid).getNextStartedActivity());
        assertEquals(PROVIDER + PHOTO_DIR + "dark01.jpg", fromGrid.toString());

        // The pager's share menu item and the photo's own context menu both share the second
        // photo, dark02.jpg.
        Gallery52503_Content pager = PhotoPagerTest.openFromGrid(1).get();
        shadowOf(pager).clickMenuItem(R.id.share);
        assertEquals(PROVIDER + PHOTO_DIR + "dark02.jpg", sharedStream(shadowOf(pager).getNextStartedActivity()).toString());
        // instantiateItem gives the fragment for page 1, so its photo view can be long-pressed.
        View photo = ((PhotoViewerFragment) pager.pagerAdapter.instantiateItem(pager.pager, 1)).getView().findViewById(R.id.photo);
        pickFromContextMenu(pager, photo, 3);
        assertEquals(PROVIDER + PHOTO_DIR + "dark02.jpg", sharedStream(shadowOf(pager).getNextStartedActivity()).toString());

        ContentResolver resolver = app.getContentResolver();
        long size;
        // The expected size is the asset's own length, read independently of the provider.
        try (AssetFileDescriptor asset = app.getAssets().openFd(PHOTO_DIR + "dark01.jpg")) {
            size = asset.getLength();
        }
        // The provider query returns one row with display name, size and MIME type.
        try (Cursor cursor = resolver.query(fromGrid, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("dark01.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals(size, cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }
        assertEquals("image/jpeg", resolver.getType(fromGrid));
        // Opening through the resolver gives the same length as the direct asset.
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(fromGrid, "r")) {
            assertEquals(size, fd.getLength());
        }
    }

    /**
     * Unwraps a share chooser, checks that the wrapped intent is an image/jpeg send, and returns
     * its stream URI.
     */
    private static Uri sharedStream(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void aMissingAssetGivesFileNotFoundAndAQueryWithoutSize() {
        Uri missing = Uri.parse(PROVIDER + PHOTO_DIR + "missing.jpg");
        try {
            // Opening a nonexistent asset must throw; fail() runs only if it did not.
            app.getContentResolver().openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The message names the full URI.
            assertEquals("Unable to open " + missing, e.getMessage());
        }
        // A query still answers with a row but has no SIZE column, so getColumnIndex gives -1.
        try (Cursor cursor = app.getContentResolver().query(missing, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(-1, cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
        }
    }
}
