/*
 * Checks the cloud upload and the project report. Entries are inserted through SQL for today, each
 * with a uuid that names its uploaded file. A sync sends every unsynced entry and media row, marks
 * only what was accepted, adds accepted hours to that client's project and reports both counts in
 * a toast. A second sync, after a setting is relaxed, retries what was left. The report test reads
 * the target, used and remaining hours of one project and then recreates the activity.
 */
package de.prilarex.zeiterfassung1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UploadReportTest extends CloudTestBase {
    /**
     * Computed once when the class loads, so every entry of a run lands on the same day.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Every entry belongs to M1 with job J1 and a free text holding a comma and a non-ASCII
     * letter, which the upload must keep intact.
     */
    private static void addEntry(Context context, String uid, String pcnr, String salarytype, String amount, int regie, int synced) {
        execute(context, "Insert into performance (uuid,client,date,date1,date2,pcnr,pname,mitcnr,mitname,jobcnr,salarytypelcnr,amount,regie,synced,freetext)"
                + " VALUES ('" + uid + "','1','" + TODAY + " 06:00:00','" + TODAY + " 07:00','" + TODAY + " 15:00','" + pcnr + "','Projekt',"
                + "'M1','Anna Admin','J1','" + salarytype + "','" + amount + "','" + regie + "','" + synced + "','Wand verputzt, Ecke außen')");
    }

    @Test
    public void uploadSendsEveryUnsyncedEntryAndPhotoAndMarksWhatWasTaken() throws Exception {
        MainActivity app = loggedIn("Anna Admin", "anna1");
        addEntry(app, "up-ok", "P100", "100", "8.0", 0, 0);
        addEntry(app, "up-nosalary", "P100", "", "2.0", 0, 0);
        addEntry(app, "up-unknown", "P999", "100", "1.0", 0, 0);
        addEntry(app, "up-done", "P100", "100", "3.0", 0, 1);
        // A non-ASCII employee number checks that the XML arrives as UTF-8.
        execute(app, "update performance set mitcnr='MÜL' where uuid='up-ok'");
        File photo = new File(app.getFilesDir(), "foto1.jpg");
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // The photo's bytes are compared byte for byte after the upload.
        Files.write(photo.toPath(), picture);
        execute(app, "insert into media (uid,client,pcnr,filename,filepath) VALUES ('m-1','1','P100','foto1.jpg','" + photo.getPath() + "')");

        menu(app, R.id.action_cloud_sync);
        // Three unsynced entries are tried and only the complete one is accepted; the one without
        // a salary type and the one on P999 are not.
        assertEquals("1 von 3 Leistungen erfolgreich übertragen\n1 von 1 Medien erfolgreich übertragen", ShadowToast.getTextOfLatestToast());
        String received = new String(Files.readAllBytes(new File(uploads, "performance-up-ok.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(received.contains("<pcnr>P100</pcnr>"));
        assertTrue(received.contains("<mitcnr>MÜL</mitcnr>"));
        assertTrue(received.contains("<freetext>Wand verputzt, Ecke außen</freetext>"));
        // A rejected entry leaves no file on the receiving side.
        assertFalse(new File(uploads, "performance-up-unknown.xml").exists());
        assertArrayEquals(picture, Files.readAllBytes(new File(uploads, "foto1.jpg").toPath()));
        assertEquals("1", value(app, "Select synced from performance where uuid='up-ok'"));
        assertEquals("0", value(app, "Select synced from performance where uuid='up-nosalary'"));
        assertEquals("0", value(app, "Select synced from performance where uuid='up-unknown'"));
        assertEquals("1", value(app, "Select synced from media where uid='m-1'"));
        // The 8.0 h sent are added to client 1's P100 hours, giving 48; client 2's row for the
        // same project number stays at 5.
        assertEquals("48", value(app, "Select performedhours from projects where cnr='P100' and client='1'"));
        assertEquals("5", value(app, "Select performedhours from projects where cnr='P100' and client='2'"));

        new Tools().updateSettings("salarytypesmandatory", "0", app);
        PerformanceSelectionActivity day = Robolectric.buildActivity(PerformanceSelectionActivity.class).setup().get();
        // With the salary type optional, the second sync retries the two unsynced rows; the one
        // without a salary type now goes through and adds its 2.0 h for 50, and no media are left.
        menu(day, R.id.action_cloud_sync);
        assertEquals("1 von 2 Leistungen erfolgreich übertragen\n0 von 0 Medien erfolgreich übertragen", ShadowToast.getTextOfLatestToast());
        assertEquals("1", value(app, "Select synced from performance where uuid='up-nosalary'"));
        assertEquals("50", value(app, "Select performedhours from projects where cnr='P100' and client='1'"));

        day = Robolectric.buildActivity(PerformanceSelectionActivity.class).setup().get();
        ListView entries = (ListView) day.findViewById(R.id.performanceListView);
        // The last row is expected to be synced and labelled with today's transfer date.
        View row = entries.getAdapter().getView(entries.getCount() - 1, null, entries);
        TextView synced = (TextView) row.findViewById(R.id.performanceListSynced);
        assertEquals(View.VISIBLE, synced.getVisibility());
        assertTrue(synced.getText().toString().startsWith("Übertragen am " + new SimpleDateFormat("dd.MM.yyyy").format(new Date())));
    }

    @Test
    public void reportShowsHoursOfTheChosenProject() {
        MainActivity app = loggedIn("Anna Admin", "anna1");
        addEntry(app, "r-1", "P200", "100", "8.0", 1, 0);
        addEntry(app, "r-2", "P200", "100", "2.5", 0, 0);
        addEntry(app, "r-3", "P200", "100", "4.0", 0, 1);
        addEntry(app, "r-4", "P100", "100", "1.0", 0, 0);

        ActivityController<ReportActivity> shown = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("pcnr", "P200")).setup();
        ReportActivity report = shown.get();
        assertEquals("P200 Sanierung Rathaus", text(report, R.id.MainReportProjectName));
        // Target 80.0 h; used 10.5 matches 8.0 + 2.5 of the two unsynced P200 entries, leaving
        // 80.0 − 10.5 = 69.5.
        assertEquals("80.0 h", text(report, R.id.debitHours));
        assertEquals("10.5 h", text(report, R.id.usedHours));
        assertEquals("69.5 h", text(report, R.id.leftHours));
        assertEquals("10.5 h", text(report, R.id.MainReportCurrentPerformance));
        // The current hours split into Regie, 8.0 h, and the rest, 2.5 h.
        assertEquals("8.0 h", text(report, R.id.MainReportCurrentPerformanceRegie));
        assertEquals("2.5 h", text(report, R.id.MainReportCurrentPerformanceNonRegie));

        // After recreation the report frame must hold exactly one child, so the content is not
        // added twice.
        report = shown.recreate().get();
        assertEquals(1, ((ViewGroup) report.findViewById(R.id.report_frame)).getChildCount());
    }
}
