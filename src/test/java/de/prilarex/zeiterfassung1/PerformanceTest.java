/*
 * Exercises the daily entry list, its calendar and the entry editor against the app database,
 * which each test fills with SQL through small helpers. The selection activity starts the editor
 * by intent, and the editor is then built from the recorded intent. Editors for existing rows get
 * the row's _id as the extra "id". Several assertions read static fields of
 * PerformanceEditActivity, CalendarAdapter and CalendarCollection, so those values reflect the
 * latest activity or action. Times and dates are set through the real picker dialogs and confirmed
 * with their positive button, followed by idle so the listeners run.
 */
package de.prilarex.zeiterfassung1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import de.prilarex.zeiterfassung1.util.CalendarCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTest extends CloudTestBase {
    /**
     * Day keys in this form match the date text of the selection screen and the dates by which
     * CalendarAdapter positions are looked up.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Inserts one entry for the given day, 07:00 to 15:00, worth 8.0 h on project P100 of client
     * 1. hex(randomblob(8)) gives each row its own uuid, and synced 1 marks it as uploaded, which
     * the tests use for locking and deletion.
     */
    private static void addEntry(Context context, String day, String mitcnr, String mitname, int synced) {
        execute(context, "Insert into performance (uuid,client,date,date1,date2,pcnr,pname,mitcnr,mitname,amount,synced,syncdatetime,newdataset)"
                + " VALUES (hex(randomblob(8)),'1','" + day + " 06:00:00','" + day + " 07:00','" + day + " 15:00','P100','Neubau Schule','"
                + mitcnr + "','" + mitname + "','8.0','" + synced + "','" + day + " 16:30:00','0')");
    }

    private static int count(Context context, String where) {
        // Counts performance rows matching a raw SQL condition; the condition 1=1 counts them all.
        return Integer.parseInt(value(context, "Select count(*) from performance where " + where));
    }

    /**
     * Opens the time picker behind the button, sets the time and confirms it; idle lets the editor
     * recompute the amount before the next assertion.
     */
    private static void pickTime(Context editor, int buttonId, int hour, int minute) {
        click((android.app.Activity) editor, buttonId);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ListView list(android.app.Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Renders every row through the adapter and joins the employee names with spaces; an empty
     * list gives an empty string.
     */
    private static String names(ListView entries) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < entries.getCount(); i++) {
            View row = entries.getAdapter().getView(i, null, entries);
            names.append(((android.widget.TextView) row.findViewById(R.id.performanceListMitName)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    /** Opens a group of the button's list, expects one item in it and picks that. */
    private static String onlyJobOrTypeOfGroup(PerformanceEditActivity editor, int buttonId, int listId, int group) {
        click(editor, buttonId);
        // The first tap opens the group, after which the same list shows only that group's items,
        // so a count of 1 means the group holds a single item.
        tap(list(editor, listId), group);
        assertEquals(1, list(editor, listId).getCount());
        tap(list(editor, listId), 0);
        return button(editor, buttonId).getText().toString();
    }

    private static PerformanceEditActivity openEditor(PerformanceSelectionActivity day) {
        // Robolectric only records the intent the day screen started, so the editor is built from
        // it by hand.
        Intent intent = shadowOf(day).getNextStartedActivity();
        return Robolectric.buildActivity(PerformanceEditActivity.class, intent).setup().get();
    }

    @Test
    public void dayListShowsTheDayMarksDaysAndMovesThroughMonths() {
        MainActivity app = loggedIn("Carla Monteur", "carla3");
        GregorianCalendar today = new GregorianCalendar();
        String todayText = DAY.format(today.getTime());
        // The other day is the 1st of the month, or the 2nd when today is the 1st, so it always
        // differs from today yet stays in the shown month.
        String otherDay = DAY.format(new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1).getTime());
        // Today gets a synced entry of the logged-in user and one of another employee; only the
        // first is expected in the list.
        addEntry(app, todayText, "M3", "Carla Monteur", 1);
        addEntry(app, todayText, "M1", "Anna Admin", 0);
        addEntry(app, otherDay, "M3", "Carla Monteur", 0);

        PerformanceSelectionActivity day = Robolectric.buildActivity(PerformanceSelectionActivity.class).setup().get();
        assertEquals(todayText, text(day, R.id.performanceDate));
        ListView entries = list(day, R.id.performanceListView);
        assertEquals(1, entries.getCount());
        View row = entries.getAdapter().getView(0, null, entries);
        assertEquals("Carla Monteur", ((android.widget.TextView) row.findViewById(R.id.performanceListMitName)).getText().toString());
        assertEquals("8.0 h", ((android.widget.TextView) row.findViewById(R.id.performanceListAmount)).getText().toString());
        assertEquals("07:00 - 15:00", ((android.widget.TextView) row.findViewById(R.id.performanceListTimeFromTo)).getText().toString());
        // The synced label is visible because the entry was inserted with synced 1.
        assertEquals(View.VISIBLE, row.findViewById(R.id.performanceListSynced).getVisibility());

        // The first press hides the calendar and the second shows it again, so it starts out
        // visible.
        menu(day, R.id.action_calendar);
        assertEquals(View.GONE, day.findViewById(R.id.calendar_layout).getVisibility());
        menu(day, R.id.action_calendar);
        assertEquals(View.VISIBLE, day.findViewById(R.id.calendar_layout).getVisibility());

        GridView grid = (GridView) day.findViewById(R.id.gv_calendar);
        CalendarAdapter calendar = (CalendarAdapter) grid.getAdapter();
        int otherPosition = calendar.getPositionFromDate(otherDay);
        // Days with entries carry a mark; the 20th of the month is expected to carry none.
        assertEquals(View.VISIBLE, calendar.getView(otherPosition, null, grid).findViewById(R.id.calendarMark).getVisibility());
        assertEquals(View.INVISIBLE, calendar.getView(calendar.getPositionFromDate(DAY.format(new GregorianCalendar(
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), 20).getTime())), null, grid).findViewById(R.id.calendarMark).getVisibility());

        // Tapping a cell switches the shown day, and the same ListView is refilled with that day's
        // single entry.
        tap(grid, otherPosition);
        assertEquals(otherDay, text(day, R.id.performanceDate));
        assertEquals(1, entries.getCount());

        GregorianCalendar month = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        // The steps go forward twice and back three times, ending one month before the start;
        // after each step the shown date must be the 1st of that month.
        for (int step : new int[]{1, 1, -1, -1, -1}) {
            click(day, step > 0 ? R.id.Ib_next : R.id.Ib_prev);
            month.add(Calendar.MONTH, step);
            assertEquals(DAY.format(month.getTime()), text(day, R.id.performanceDate));
        }
        // Index 41 is the last month_list cell. The test expects it to lie in the following month,
        // so tapping it both selects that date and moves the view one month ahead, as the month
        // caption shows.
        String lastCell = CalendarAdapter.month_list.get(41);
        tap(grid, 41);
        month.add(Calendar.MONTH, 1);
        assertEquals(lastCell, text(day, R.id.performanceDate));
        assertEquals(android.text.format.DateFormat.format("MMMM yyyy", month).toString(), text(day, R.id.tv_month));
        // After the move month_list is rebuilt, and the tapped date must map back to a position
        // holding that same date.
        assertEquals(lastCell, CalendarAdapter.month_list.get(calendar.getPositionFromDate(lastCell)));

        // Frieda (rights 2, user B2 of client 2) sees her own M6 and her linked M7 and M8, not M9.
        for (String mitcnr : new String[]{"M6", "M7", "M9"}) {
            addEntry(app, todayText, mitcnr, mitcnr, 0);
        }
        addEntry(app, otherDay, "M8", "M8", 0);
        addEntry(app, otherDay, "M9", "M9", 0);
        // Moving these rows to client 2 makes them visible only after logging in to that client.
        execute(app, "update performance set client='2' where mitcnr in ('M6','M7','M8','M9')");
        loggedInToClientTwo("Frieda Zwei", "frieda6");
        day = Robolectric.buildActivity(PerformanceSelectionActivity.class).setup().get();
        entries = list(day, R.id.performanceListView);
        // Only today's M6 and M7 rows appear, in this order.
        assertEquals("M6 M7", names(entries));
        grid = (GridView) day.findViewById(R.id.gv_calendar);
        calendar = (CalendarAdapter) grid.getAdapter();
        assertEquals(View.VISIBLE, calendar.getView(calendar.getPositionFromDate(todayText), null, grid).findViewById(R.id.calendarMark).getVisibility());
        tap(grid, calendar.getPositionFromDate(otherDay));
        // The other day shows M8 but not M9.
        assertEquals("M8", names(entries));
    }

    @Test
    public void newEntryIsPickedTogetherInTheEditorAndSavedPerEmployee() throws Exception {
        MainActivity app = loggedIn("Anna Admin", "anna1");
        PerformanceSelectionActivity day = Robolectric.buildActivity(PerformanceSelectionActivity.class).setup().get();
        menu(day, R.id.action_performance_add);
        PerformanceEditActivity editor = openEditor(day);
        String today = DAY.format(new Date());
        // A new entry starts on today, shown in day.month.year form on the date button.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), button(editor, R.id.performanceEditDate1).getText().toString());
        // The three free fields are expected as follows: the first is shown, the second is
        // captioned Fahrzeug and the third is hidden.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.performanceEditFF1Caption).getVisibility());
        assertEquals("Fahrzeug", text(editor, R.id.performanceEditFF2Caption));
        assertEquals(View.GONE, editor.findViewById(R.id.performanceEditFF3Caption).getVisibility());

        pickTime(editor, R.id.performanceEditTime1, 7, 0);
        pickTime(editor, R.id.performanceEditTime2, 15, 30);
        // 07:00 to 15:30 gives 8.5 h.
        assertEquals("8.5", text(editor, R.id.PerformanceEditAmount));
        click(editor, R.id.performanceEditDate2);
        GregorianCalendar tomorrow = new GregorianCalendar();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Moving the end date to tomorrow adds 24 h: 24 + 8.5 = 32.5.
        assertEquals("32.5", text(editor, R.id.PerformanceEditAmount));
        type(editor, R.id.PerformanceEditAmount, "8,5");
        // A comma as decimal separator is rejected with a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ungültige Zeichenfolge:"));
        type(editor, R.id.PerformanceEditAmount, "6");
        // Typing 6 h sets the end from the start: 07:00 + 6 h = 13:00, again on today, as the
        // saved date2 below shows.
        assertEquals("13:00", button(editor, R.id.performanceEditTime2).getText().toString());

        click(editor, R.id.performanceEditEmployer);
        ListView employees = list(editor, R.id.employerListView);
        employees.setItemChecked(0, true);
        employees.setItemChecked(1, true);
        cab(employees, R.id.action_employer_check);
        // Checking two employees and confirming stores their numbers comma-joined in a static
        // field; saving then writes one row per employee.
        assertEquals("M1,M2", PerformanceEditActivity.performanceEditMitcnr);

        click(editor, R.id.performanceEditProject);
        tap(list(editor, R.id.projectListView), 1);
        // The project button shows name and address on two lines.
        assertEquals("Sanierung Rathaus\nMarktplatz 2, Bonn", button(editor, R.id.performanceEditProject).getText().toString());

        click(editor, R.id.performanceEditJob);
        assertEquals(2, list(editor, R.id.JobGroupListView).getCount());
        type(editor, R.id.myJobGroupFilter, "Roh");
        ListView groups = list(editor, R.id.JobGroupListView);
        // Filtering runs asynchronously, so the test waits until the list shrinks to the one
        // matching group.
        waitFor(() -> groups.getCount() == 1);
        assertEquals("Rohbau", ((android.widget.TextView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.JobGroupName)).getText().toString());
        tap(groups, 0);
        // Tapping the group replaces the list with its two jobs, and index 1 is picked.
        assertEquals(2, list(editor, R.id.JobGroupListView).getCount());
        tap(list(editor, R.id.JobGroupListView), 1);
        assertEquals("Betonieren", button(editor, R.id.performanceEditJob).getText().toString());
        // Choosing the job also fills the free text.
        assertEquals("Beton gegossen", text(editor, R.id.performanceEditFreeText));

        click(editor, R.id.performanceEditSalaryType);
        type(editor, R.id.mySalaryTypeFilter, "Nacht");
        ListView found = list(editor, R.id.salaryTypeListView);
        waitFor(() -> found.getCount() == 1);
        tap(found, 0);
        assertEquals("Nachtzuschlag", button(editor, R.id.performanceEditSalaryType).getText().toString());
        click(editor, R.id.performanceEditSalaryType);
        // Reopening shows the unfiltered list of three rows; row 0 is a group holding one salary
        // type, which is then picked.
        assertEquals(3, list(editor, R.id.salaryTypeListView).getCount());
        tap(list(editor, R.id.salaryTypeListView), 0);
        assertEquals(1, list(editor, R.id.salaryTypeListView).getCount());
        tap(list(editor, R.id.salaryTypeListView), 0);
        assertEquals("Auslöse", button(editor, R.id.performanceEditSalaryType).getText().toString());

        type(editor, R.id.performanceEditFF1EditText, "KS-7");
        click(editor, R.id.performanceEditRegie);
        type(editor, R.id.performanceEditFreeText, "");
        menu(editor, R.id.action_save);
        // A Regie entry needs a booking text: with it empty, save shows the error toast and keeps
        // the editor open.
        assertEquals("Regieleistung\nEs muss ein Buchungstext eingegeben werden", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        type(editor, R.id.performanceEditFreeText, "Decke betoniert");
        menu(editor, R.id.action_save);
        assertTrue(editor.isFinishing());

        // Two rows, one per employee, share project P200, job J2, salary type L4, the free field
        // and amount 6.
        assertEquals(2, count(app, "pcnr='P200' and jobcnr='J2' and salarytypecnr='L4' and ff1='KS-7' and regie=1 and amount=6 and newdataset=0"));
        assertEquals(1, count(app, "mitcnr='M1' and mitname='Anna Admin'"));
        assertEquals(1, count(app, "mitcnr='M2' and date1='" + today + " 07:00' and date2='" + today + " 13:00'"));
        assertEquals(2, count(app, "1=1"));
        // Saving also stores the last job, salary type and free text on client 1's overview row.
        assertEquals("J2", value(app, "Select jobcnr from overview where client='1'"));
        assertEquals("L4", value(app, "Select salarytypecnr from overview where client='1'"));
        assertEquals("Decke betoniert", value(app, "Select freetext from overview where client='1'"));
    }

    @Test
    public void existingEntriesAreUpdatedLockedOrFilledFromSchemeAndStopwatch() throws Exception {
        MainActivity app = loggedIn("Anna Admin", "anna1");
        addEntry(app, "2026-12-14", "M3", "Carla Monteur", 0);
        // Amount 0 and dates without times make the editor fill the entry from the working-time
        // scheme: 07:00 to 15:00, 8.0 h.
        execute(app, "update performance set amount=0, date1='2026-12-14', date2='2026-12-14'");
        String id = value(app, "Select _id from performance");
        Intent intent = new Intent().putExtra("id", Long.parseLong(id));

        PerformanceEditActivity editor = Robolectric.buildActivity(PerformanceEditActivity.class, intent).setup().get();
        assertEquals("8.0", text(editor, R.id.PerformanceEditAmount));
        assertEquals("07:00", button(editor, R.id.performanceEditTime1).getText().toString());
        assertEquals("15:00", button(editor, R.id.performanceEditTime2).getText().toString());
        type(editor, R.id.performanceEditFreeText, "geändert");
        menu(editor, R.id.action_save);
        // Saving an existing row updates it in place with the filled times and amount and keeps
        // its employee.
        assertEquals(1, count(app, "freetext='geändert' and amount=8 and date1='2026-12-14 07:00' and mitcnr='M3'"));

        // Monday 2026-04-06 lies after the change to summer time since the scheme's start.
        TimeZone zone = TimeZone.getDefault();
        // A zone with summer time makes the scheme lookup cross the clock change; the default zone
        // is restored in finally so later tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            execute(app, "update performance set amount=0, date1='2026-04-06', date2='2026-04-06'");
            editor = Robolectric.buildActivity(PerformanceEditActivity.class, intent).setup().get();
            // Still 8.0, not off by the hour the clock change shifts.
            assertEquals("8.0", text(editor, R.id.PerformanceEditAmount));
        } finally {
            TimeZone.setDefault(zone);
        }

        // With these group rows gone, their members are listed directly beside the remaining
        // groups, four rows in each dialog, and a picked job still reports its group number G2.
        execute(app, "delete from jobsgroups where cnr='G2'");
        execute(app, "delete from salarytypesgroups where cnr='S2'");
        editor = Robolectric.buildActivity(PerformanceEditActivity.class, intent).setup().get();
        click(editor, R.id.performanceEditJob);
        assertEquals(4, list(editor, R.id.JobGroupListView).getCount());
        type(editor, R.id.myJobGroupFilter, "Mal");
        ListView jobs = list(editor, R.id.JobGroupListView);
        waitFor(() -> jobs.getCount() == 1);
        tap(jobs, 0);
        assertEquals("Malern", button(editor, R.id.performanceEditJob).getText().toString());
        assertEquals("G2", PerformanceEditActivity.performanceEditJobGroupCnr);
        click(editor, R.id.performanceEditSalaryType);
        assertEquals(4, list(editor, R.id.salaryTypeListView).getCount());
        tap(list(editor, R.id.salaryTypeListView), 0);
        assertEquals("Normalstunde", button(editor, R.id.performanceEditSalaryType).getText().toString());

        // With jobs and salary types optional, their buttons are hidden.
        new Tools().updateSettings("jobsmandatory", "0", app);
        new Tools().updateSettings("salarytypesmandatory", "0", app);
        long now = System.currentTimeMillis();
        // The stopwatch ran 5400000 ms, which is 90 minutes or 1.5 h; with amount 0 and no
        // employee the editor offers to take over those hours.
        execute(app, "update overview set timerstart='" + (now - 5400000) + "', timerend='" + now + "'");
        execute(app, "update performance set amount=0, mitcnr=''");
        editor = Robolectric.buildActivity(PerformanceEditActivity.class, intent).setup().get();
        assertEquals(View.GONE, editor.findViewById(R.id.performanceEditJob).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.performanceEditSalaryType).getVisibility());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sollen die Stunden (1.5 h) aus der Leistungserfassung übernommen werden?", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1.5", text(editor, R.id.PerformanceEditAmount));
        // Accepting writes 1.5 to the row at once, without a save.
        assertEquals("1.5", value(app, "Select amount from performance"));

        // A synced entry opens with amount, project and both times disabled.
        execute(app, "update performance set synced=1");
        editor = Robolectric.buildActivity(PerformanceEditActivity.class, intent).setup().get();
        assertFalse(editor.findViewById(R.id.PerformanceEditAmount).isEnabled());
        assertFalse(editor.findViewById(R.id.performanceEditProject).isEnabled());
        assertFalse(editor.findViewById(R.id.performanceEditTime1).isEnabled());
        assertFalse(editor.findViewById(R.id.performanceEditTime2).isEnabled());
    }

    @Test
    public void secondClientsEditorListsOnlyItsOwnJobsSalaryTypesAndScheme() {
        MainActivity app = downloadedApp();
        loggedInToClientTwo("Emil Zwei", "emil5");
        addEntry(app, "2026-12-14", "M3", "Ivo Zwei", 0);
        // The entry is moved to client 2 so the editor uses that client's scheme, jobs and salary
        // types.
        execute(app, "update performance set client='2', amount=0, date1='2026-12-14', date2='2026-12-14'");
        Intent intent = new Intent().putExtra("id", Long.parseLong(value(app, "Select _id from performance")));
        PerformanceEditActivity editor = Robolectric.buildActivity(PerformanceEditActivity.class, intent).setup().get();
        // Client 2's scheme gives 06:00 to 13:30, which is 7.5 h.
        assertEquals("7.5", text(editor, R.id.PerformanceEditAmount));
        assertEquals("06:00", button(editor, R.id.performanceEditTime1).getText().toString());
        assertEquals("13:30", button(editor, R.id.performanceEditTime2).getText().toString());

        // Each group of client 2 is expected to hold one item: job group 1, salary group 0 and
        // salary group 1.
        assertEquals("Schweißen", onlyJobOrTypeOfGroup(editor, R.id.performanceEditJob, R.id.JobGroupListView, 1));
        assertEquals("Wegegeld", onlyJobOrTypeOfGroup(editor, R.id.performanceEditSalaryType, R.id.salaryTypeListView, 0));
        assertEquals("Grundlohn Süd", onlyJobOrTypeOfGroup(editor, R.id.performanceEditSalaryType, R.id.salaryTypeListView, 1));
        // The picked salary type's lcnr is kept in a static field.
        assertEquals("500", PerformanceEditActivity.performanceEditSalaryTypeLcnr);
    }

    @Test
    public void deleteKeepsSyncedEntriesAndCopyPastesToAnotherDay() {
        MainActivity app = loggedIn("Anna Admin", "anna1");
        String today = DAY.format(new Date());
        addEntry(app, today, "M1", "Anna Admin", 0);
        addEntry(app, today, "M2", "Bernd Bauleiter", 1);
        addEntry(app, today, "M3", "Carla Monteur", 0);
        PerformanceSelectionActivity day = Robolectric.buildActivity(PerformanceSelectionActivity.class).setup().get();
        ListView entries = list(day, R.id.performanceListView);
        assertEquals(3, entries.getCount());

        entries.setItemChecked(1, true);
        entries.setItemChecked(2, true);
        // Of the two checked entries one is synced; only the unsynced one may go, hence "1 of 2"
        // and one synced row left.
        cab(entries, R.id.action_performace_delete);
        assertEquals("1 von 2 Einträgen wurden gelöscht", ShadowToast.getTextOfLatestToast());
        assertEquals(2, entries.getCount());
        assertEquals(1, count(app, "synced=1"));
        // CalendarCollection is expected to hold one item per stored entry: three added, one
        // deleted leaves 2, and the paste below makes 3.
        assertEquals(2, CalendarCollection.date_collection_arr.size());

        entries.setItemChecked(0, true);
        cab(entries, R.id.action_performace_copy);
        GridView grid = (GridView) day.findViewById(R.id.gv_calendar);
        // The target is the calendar cell after today's, whose date is read from month_list, so it
        // may lie in the next month.
        int target = ((CalendarAdapter) grid.getAdapter()).getPositionFromDate(today) + 1;
        String targetDay = CalendarAdapter.month_list.get(target);
        tap(grid, target);
        menu(day, R.id.action_performace_paste);
        // The pasted copy is unsynced and takes the target day with the original times, now stored
        // with seconds.
        assertEquals(1, count(app, "date1='" + targetDay + " 07:00:00' and date2='" + targetDay + " 15:00:00' and synced=0"));
        // After the tap the list shows only the target day's pasted entry.
        assertEquals(1, list(day, R.id.performanceListView).getCount());
        assertEquals(3, CalendarCollection.date_collection_arr.size());
    }
}
