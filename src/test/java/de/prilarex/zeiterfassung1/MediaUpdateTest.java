/*
 * Drives the photo and app-update features end to end. A simulated camera answers the capture
 * intent by writing a large JPEG into the requested file, and the tests then check the stored
 * picture, its media row, the gallery grid, the viewer intent and deletion. A photo taken from the
 * entry editor must carry that entry's uuid. The update test syncs once to learn of a newer
 * release and hands the download to the installer. It then syncs with other license settings,
 * which must report none.
 */
package de.prilarex.zeiterfassung1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaUpdateTest extends CloudTestBase {

    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps its roots in a static cache; each test has its own storage folders.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Plays the camera: checks the requested file, writes a large picture there and returns OK. */
    private static File takePicture(Activity activity) throws Exception {
        // Permissions are granted before the menu press so the activity goes straight to the
        // capture intent; the menu item that starts the camera differs between the main screen and
        // the editor.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(activity, activity instanceof MainActivity ? R.id.action_main_take_picture : R.id.action_photo);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("de.prilarex.zeiterfassung1.provider", output.getAuthority());
        // The output must be a content URI of the app's provider; its last path segment is the
        // file name, which is rebuilt under the app's DCIM folder on external storage.
        File file = new File(android.os.Environment.getExternalStorageDirectory(),
                "DCIM/PrilaRex/Zeiterfassung/" + output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4000 by 3000 picture is far larger than what the app keeps, so the later width
            // check of 1024 proves it was scaled down.
            Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent comes back, so the app must find the picture through the file it asked
        // for; idle lets it handle the result first.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        return file;
    }

    private static void projectChosen(MainActivity app) {
        // The media row takes its pcnr from client 1's overview row, as the P100 check below
        // shows.
        execute(app, "update overview set pcnr='P100', pname='Neubau Schule' where client='1'");
    }

    @Test
    public void photoFromMainScreenIsScaledStoredAndShownInTheGallery() throws Exception {
        MainActivity app = loggedIn("Anna Admin", "anna1");
        projectChosen(app);
        File picture = takePicture(app);
        assertEquals(1024, BitmapFactory.decodeFile(picture.getPath()).getWidth());
        assertEquals("P100", value(app, "Select pcnr from media where filename='" + picture.getName() + "'"));
        assertEquals(picture.getPath(), value(app, "Select filepath from media"));

        click(app, R.id.btn_media);
        GridView grid = (GridView) app.findViewById(R.id.gridViewMedia);
        assertEquals(1, grid.getCount());
        assertEquals(picture.getName(), ((ImageItem) grid.getItemAtPosition(0)).getTitle());
        // Tapping the picture must start a viewer with a provider URI, JPEG type and a read grant,
        // since another app has to open the content URI.
        tap(grid, 0);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("de.prilarex.zeiterfassung1.provider", viewer.getData().getAuthority());
        assertEquals("image/jpeg", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        grid.setItemChecked(0, true);
        // Deleting from the contextual action bar must remove the file, the media row and the grid
        // item.
        cab(grid, R.id.action_media_delete);
        assertFalse(picture.exists());
        assertEquals("0", value(app, "Select count(*) from media"));
        assertEquals(0, ((GridView) app.findViewById(R.id.gridViewMedia)).getCount());
    }

    @Test
    public void photoFromTheEditorBelongsToTheEntryAndItsGallery() throws Exception {
        MainActivity app = loggedIn("Anna Admin", "anna1");
        projectChosen(app);
        // A media row of another entry must not appear in the new entry's gallery, hence the count
        // of 0.
        execute(app, "insert into media (uid,client,pcnr,performanceid,filename,filepath) VALUES ('m-0','1','P100','other','alt.jpg','/nicht/da/alt.jpg')");
        PerformanceSelectionActivity day = Robolectric.buildActivity(PerformanceSelectionActivity.class).setup().get();
        menu(day, R.id.action_performance_add);
        PerformanceEditActivity editor = Robolectric.buildActivity(PerformanceEditActivity.class,
                shadowOf(day).getNextStartedActivity()).setup().get();

        menu(editor, R.id.action_media_gallery);
        assertEquals(0, ((GridView) editor.findViewById(R.id.gridViewMedia)).getCount());
        File picture = takePicture(editor);
        // The photo from a new entry's editor must reference the one performance row's uuid.
        String uid = value(app, "Select uuid from performance");
        assertEquals(uid, value(app, "Select performanceid from media where filename='" + picture.getName() + "'"));
        assertEquals(1, ((GridView) editor.findViewById(R.id.gridViewMedia)).getCount());
    }

    @Test
    public void newerReleasedVersionOffersTheUpdateAndInstallsIt() throws Exception {
        MainActivity app = loggedIn("Anna Admin", "anna1");
        // A catch-only sync is where the app learns of a newer release: a toast, and the update
        // menu item turns visible.
        menu(app, R.id.action_cloud_sync_catch_only);
        assertTrue(ShadowToast.showedToast("Neues Update vorhanden"));
        assertTrue(((Toolbar) app.findViewById(R.id.tool_bar_main)).getMenu().findItem(R.id.action_get_update).isVisible());

        menu(app, R.id.action_get_update);
        File apk = new File(app.getFilesDir(), "updates/vb_zeiterfassung.apk");
        assertTrue(new String(java.nio.file.Files.readAllBytes(apk.toPath())).startsWith("Update file of the cloud stand-in"));
        // The installer is started from the application, hence its shadow; the APK is handed over
        // as a content URI of the app's provider.
        Intent installer = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("de.prilarex.zeiterfassung1.provider", installer.getData().getAuthority());

        // A fresh app with the second license's settings runs the same sync and must report no
        // update and hide the item again.
        MainActivity current = startApp();
        saveSettings(current, "TEST-LIZENZ-2", "test-pw-2");
        menu(current, R.id.action_cloud_sync_catch_only);
        assertTrue(ShadowToast.showedToast("Kein Update verfügbar"));
        assertFalse(((Toolbar) current.findViewById(R.id.tool_bar_main)).getMenu().findItem(R.id.action_get_update).isVisible());
    }
}
