package de.prilarex.zeiterfassung1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Starts the cloud stand-in (stubs/CloudServer.java) for a test class and drives the app through
 * its own screens as a user would: Settings, download, login.
 */
public abstract class CloudTestBase {
    static final String LICENSE = "TEST-LIZENZ-1";
    static final String LICENSE_PW = "test+pw&ä1";
    /**
     * Shared by all tests of a class; started in startCloud and ended in stopCloud.
     */
    static Process cloud;
    static String cloudUrl;
    static File uploads;

    @BeforeClass
    public static void startCloud() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        uploads = Files.createTempDirectory("uploads").toFile();
        File log = new File(uploads.getParentFile(), uploads.getName() + ".log");
        cloud = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CloudServer.java",
                Integer.toString(port), "stubs/cloud-data.xml", uploads.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        cloudUrl = "http://127.0.0.1:" + port + "/";
        // Polls every 100 ms for at most 300 tries, about 30 seconds, and returns at the first
        // successful connect.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("cloud stand-in did not start");
    }

    @AfterClass
    public static void stopCloud() {
        cloud.destroy();
    }

    @Before
    public void runTasksInline() {
        // Async tasks run on the calling thread, so network work finishes inside the click or menu
        // call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // currentFragment is static and survives between tests; 0 makes each new MainActivity open
        // at login.
        MainActivity.currentFragment = 0;
    }

    static void idle() {
        // Runs every task posted to the main looper, including spinner and list callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    static void click(Activity activity, int viewId) {
        // performClick returns false when no click listener is set, so the assertion catches a
        // dead button.
        assertTrue(activity.findViewById(viewId).performClick());
        idle();
    }

    static void tap(AbsListView list, int position) {
        assertTrue(shadowOf(list).performItemClick(position));
        idle();
    }

    static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    static MainActivity startApp() {
        MainActivity.currentFragment = 0;
        // setup runs create, start, post-create, resume and the first layout, so views can be
        // found at once.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void saveSettings(MainActivity app, String license, String password) {
        menu(app, R.id.action_settings);
        type(app, R.id.editTextLicense, license);
        type(app, R.id.editTextLicensePassword, password);
        type(app, R.id.editTextApiURL, cloudUrl);
        click(app, R.id.settingsButtonSave);
    }

    /** Enters the test account in Settings and downloads every table. */
    static void download(MainActivity app) {
        saveSettings(app, LICENSE, LICENSE_PW);
        menu(app, R.id.action_cloud_sync_catch_only);
    }

    static MainActivity downloadedApp() {
        MainActivity app = startApp();
        download(app);
        return app;
    }

    static void chooseClientOne(MainActivity app) {
        ((Spinner) app.findViewById(R.id.spinner_client)).setSelection(0);
        idle();
    }

    static MainActivity downloadedAppOfClientOne() {
        MainActivity app = downloadedApp();
        chooseClientOne(app);
        return app;
    }

    static void login(MainActivity app, String userName, String password) {
        Spinner users = (Spinner) app.findViewById(R.id.login_name);
        // The loop selects every row whose name matches, so with duplicate names the last one
        // wins; without a match the selection stays as it was.
        for (int i = 0; i < users.getCount(); i++) {
            Cursor user = (Cursor) users.getItemAtPosition(i);
            if (user.getString(user.getColumnIndexOrThrow("name")).equals(userName)) {
                users.setSelection(i);
            }
        }
        // Lets the selection callbacks run before the password is typed, so the typed value is the
        // last write.
        idle();
        type(app, R.id.login_password, password);
        click(app, R.id.btn_Login);
    }

    /** The app started again and logged in as the given user of client 2, whose data is already downloaded. */
    static MainActivity loggedInToClientTwo(String userName, String password) {
        MainActivity app = startApp();
        ((Spinner) app.findViewById(R.id.spinner_client)).setSelection(1);
        idle();
        login(app, userName, password);
        return app;
    }

    /** The app downloaded and logged in as the given user of client 1, kept for later resumes. */
    static ActivityController<MainActivity> loggedInController(String userName, String password) {
        MainActivity.currentFragment = 0;
        // The controller is returned so that callers can pause and resume the same activity later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        download(main.get());
        chooseClientOne(main.get());
        login(main.get(), userName, password);
        return main;
    }

    static MainActivity loggedIn(String userName, String password) {
        return loggedInController(userName, password).get();
    }

    /** Clicks an item of the contextual bar that the list's multi-choice mode has opened. */
    static void cab(AbsListView list, int itemId) {
        // Both are private fields of AbsListView, read by reflection because the test has no other
        // access to the open action mode.
        AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertTrue(callback.onActionItemClicked(mode, new RoboMenuItem(itemId)));
        idle();
    }

    static Button button(Activity activity, int viewId) {
        return (Button) activity.findViewById(viewId);
    }

    /** Runs the main looper until the condition holds; list filters answer from a worker thread. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 tries of 10 ms plus a looper run, so about five seconds before the final
        // assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static Cursor query(Context context, String sql) {
        // The adapter is closed before the caller reads the cursor.
        DbAdapter db = new DbAdapter(context).open();
        Cursor cursor = db.sqlquery(sql);
        db.close();
        return cursor;
    }

    static String value(Context context, String sql) {
        Cursor cursor = query(context, sql);
        // Returns the first column of the result, or null when there is no row.
        return cursor.getCount() == 0 ? null : cursor.getString(0);
    }

    static void execute(Context context, String sql) {
        // Runs statements that return no rows through the same query path and closes the cursor.
        query(context, sql).close();
    }
}
