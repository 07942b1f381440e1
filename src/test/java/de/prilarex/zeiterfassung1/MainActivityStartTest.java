/*
 * Robolectric tests of a cold start: the login screen with the version text and the menu shown
 * before login, and the upgrade of a version-2 database.
 */
package de.prilarex.zeiterfassung1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startShowsLoginScreenWithVersionAndLoginMenu() {
        // Resets the static screen choice so that the activity opens at login.
        MainActivity.currentFragment = 0;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MainActivityLoginFragment);
        assertEquals("4.25.04.01", ((TextView) activity.findViewById(R.id.login_version)).getText().toString());

        Menu menu = ((Toolbar) activity.findViewById(R.id.tool_bar_main)).getMenu();
        // Before login only the download-only sync and Settings are offered; the full sync stays
        // hidden.
        assertTrue(menu.findItem(R.id.action_cloud_sync_catch_only).isVisible());
        assertTrue(menu.findItem(R.id.action_settings).isVisible());
        assertFalse(menu.findItem(R.id.action_cloud_sync).isVisible());
    }

    @Test
    public void startUpgradesADatabaseOfVersionTwo() {
        Context context = RuntimeEnvironment.getApplication();
        // Creates the database file the app opens, with six tables of the old three-column form,
        // so that the start has to upgrade it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("VBDB"), null);
        for (String table : new String[]{"projects", "users", "salarytypes", "jobs", "employers", "Overview"}) {
            old.execSQL("CREATE TABLE " + table + " (_id integer PRIMARY KEY autoincrement, cnr text, name text)");
        }
        // Version 2 makes the open run the upgrade path from that version.
        old.setVersion(2);
        old.close();

        MainActivity.currentFragment = 0;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MainActivityLoginFragment);
        // The upgrade must finish with the login screen and the jobs-mandatory setting stored as
        // "1".
        assertEquals("1", new Tools().getSettings("jobsmandatory", activity));
    }
}
