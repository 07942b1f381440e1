/*
 * Robolectric tests of the main screen after login: each button, project and employee choice under
 * each right, multiple choice reaching the day list, and the stopwatch. The chosen screens are
 * built from the intent that MainActivity started. Their result is checked in the overview and
 * employers tables and, after backToMain, in the button texts.
 */
package de.prilarex.zeiterfassung1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends CloudTestBase {

    /**
     * Clicks, takes the intent MainActivity started, checks its target class and returns the
     * intent so the test can build that screen.
     */
    private static Intent started(MainActivity app, int buttonId, Class<?> activity) {
        click(app, buttonId);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Returns to the main screen after the screen it started has closed. */
    private static void backToMain(ActivityController<MainActivity> main) {
        // Pausing and resuming makes MainActivity redraw its buttons from the stored choices.
        main.pause().resume();
        idle();
    }

    @Test
    public void mainScreenShowsTheChoicesAndOpensEveryScreen() {
        MainActivity app = loggedIn("Anna Admin", "anna1");
        assertEquals("Kein Projekt gewählt", button(app, R.id.btn_ProjectSelection).getText().toString());
        assertEquals("Stoppuhr ", button(app, R.id.btn_time_recording).getText().toString());

        started(app, R.id.btn_ProjectSelection, ProjectSelectionActivity.class);
        started(app, R.id.btn_EmployerSelection, EmployerSelectionActivity.class);
        started(app, R.id.btn_performance, PerformanceSelectionActivity.class);
        started(app, R.id.btn_time_recording, TimerActivity.class);
        started(app, R.id.btn_reports, ReportActivity.class);
        // Media opens as a fragment inside MainActivity, not as a new activity.
        click(app, R.id.btn_media);
        assertTrue(app.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MediaFragment);
        app.onBackPressed();
        idle();
        assertTrue(app.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MainActivityFragment);

        // The first back on the main fragment only warns; the second finishes the activity.
        app.onBackPressed();
        assertEquals("Zurück-Button erneut drücken um die Anwendung zu schließen.", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isFinishing());
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test
    public void projectChoiceFiltersAndStoresTheTappedProject() throws Exception {
        ActivityController<MainActivity> main = loggedInController("Anna Admin", "anna1");
        MainActivity app = main.get();

        Intent intent = started(app, R.id.btn_ProjectSelection, ProjectSelectionActivity.class);
        ProjectSelectionActivity projects = Robolectric.buildActivity(ProjectSelectionActivity.class, intent).setup().get();
        ListView list = (ListView) projects.findViewById(R.id.projectListView);
        // Client 1 has three of the five downloaded projects.
        assertEquals(3, list.getCount());
        type(projects, R.id.myProjectFilter, "Köln");
        // The filter answers from a worker thread, hence waitFor: "Köln" leaves two rows and
        // "P300" one.
        waitFor(() -> list.getCount() == 2);
        type(projects, R.id.myProjectFilter, "P300");
        waitFor(() -> list.getCount() == 1);
        // A tap stores the project number in overview and closes the list.
        tap(list, 0);
        assertTrue(projects.isFinishing());
        assertEquals("P300", value(app, "Select pcnr from overview where client='1'"));

        backToMain(main);
        // The button shows the project number and name on two lines.
        assertEquals("P300\nDachreparatur", button(main.get(), R.id.btn_ProjectSelection).getText().toString());
        ProjectSelectionActivity chosen = Robolectric.buildActivity(ProjectSelectionActivity.class,
                started(main.get(), R.id.btn_ProjectSelection, ProjectSelectionActivity.class)).setup().get();
        // On reopening, the screen shows the chosen project's name and its value of 16.
        assertEquals("Dachreparatur", text(chosen, R.id.projectSelectionName));
        assertEquals("16", text(chosen, R.id.projectSelectionDebit));
    }

    @Test
    public void employeeChoiceFollowsTheRights() {
        MainActivity carla = loggedIn("Carla Monteur", "carla3");
        // Rights 1 gets a toast and no screen starts.
        click(carla, R.id.btn_EmployerSelection);
        assertEquals("Unzureichende Berechtigungen über andere Mitarbeiter", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(carla).getNextStartedActivity());

        MainActivity anna = loggedIn("Anna Admin", "anna1");
        EmployerSelectionActivity all = Robolectric.buildActivity(EmployerSelectionActivity.class,
                started(anna, R.id.btn_EmployerSelection, EmployerSelectionActivity.class)).setup().get();
        // Rights 3 sees all five employees of client 1, rights 2 only three.
        assertEquals(5, ((ListView) all.findViewById(R.id.employerListView)).getCount());

        MainActivity bernd = loggedIn("Bernd Bauleiter", "bernd2");
        EmployerSelectionActivity own = Robolectric.buildActivity(EmployerSelectionActivity.class,
                started(bernd, R.id.btn_EmployerSelection, EmployerSelectionActivity.class)).setup().get();
        ListView list = (ListView) own.findViewById(R.id.employerListView);
        assertEquals(3, list.getCount());
        // Position 1 of Bernd's list is Carla, whose number and name go to overview.
        tap(list, 1);
        assertTrue(own.isFinishing());
        assertEquals("M3", value(bernd, "Select mitcnr from overview where client='1'"));
        assertEquals("Carla Monteur", value(bernd, "Select mitname from overview where client='1'"));

        // A user of client 2 sees that client's three employees.
        MainActivity frieda = loggedInToClientTwo("Frieda Zwei", "frieda6");
        EmployerSelectionActivity secondClient = Robolectric.buildActivity(EmployerSelectionActivity.class,
                started(frieda, R.id.btn_EmployerSelection, EmployerSelectionActivity.class)).setup().get();
        assertEquals(3, ((ListView) secondClient.findViewById(R.id.employerListView)).getCount());
    }

    @Test
    public void severalEmployeesChosenAtOnceReachMainScreenAndDayList() {
        ActivityController<MainActivity> main = loggedInController("Bernd Bauleiter", "bernd2");
        MainActivity app = main.get();

        EmployerSelectionActivity choice = Robolectric.buildActivity(EmployerSelectionActivity.class,
                started(app, R.id.btn_EmployerSelection, EmployerSelectionActivity.class)).setup().get();
        ListView list = (ListView) choice.findViewById(R.id.employerListView);
        // Multi-choice mode with an action bar: rows are checked and then confirmed through cab.
        assertEquals(AbsListView.CHOICE_MODE_MULTIPLE_MODAL, list.getChoiceMode());
        list.setItemChecked(1, true);
        list.setItemChecked(2, true);
        cab(list, R.id.action_employer_check);
        assertTrue(choice.isFinishing());
        // Both checked employees get selected='1' in employers.
        assertEquals("2", value(app, "Select count(*) from employers where selected='1' and client='1'"));

        backToMain(main);
        // The button names the first chosen employee and counts the rest.
        assertEquals("Carla Monteur und 1 weitere", button(main.get(), R.id.btn_EmployerSelection).getText().toString());

        // The add action joins the selected employee numbers with commas into the new performance
        // row.
        PerformanceSelectionActivity day = Robolectric.buildActivity(PerformanceSelectionActivity.class).setup().get();
        menu(day, R.id.action_performance_add);
        assertEquals("M3,M4", value(app, "Select mitcnr from performance order by _id desc"));

        EmployerSelectionActivity again = Robolectric.buildActivity(EmployerSelectionActivity.class,
                started(main.get(), R.id.btn_EmployerSelection, EmployerSelectionActivity.class)).setup().get();
        // A single tap ends the multiple choice and clears every selected flag, so the button
        // again shows the logged-in user.
        tap((ListView) again.findViewById(R.id.employerListView), 0);
        assertEquals("0", value(app, "Select count(*) from employers where selected='1'"));
        backToMain(main);
        assertEquals("Bernd Bauleiter", button(main.get(), R.id.btn_EmployerSelection).getText().toString());
    }

    @Test
    public void stopwatchStartsPausesContinuesResetsAndKeepsItsState() throws InterruptedException {
        MainActivity app = loggedIn("Anna Admin", "anna1");
        long now = System.currentTimeMillis();
        // timerend not 0 means paused, and start 125000 ms before the end gives 02:05.
        execute(app, "update overview set timerstart='" + (now - 125000) + "', timerend='" + now + "' where client='1'");

        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        assertEquals("02:05", text(timer, R.id.Timer));
        assertEquals("Weiter", button(timer, R.id.btn_start).getText().toString());

        // Continuing sets timerend to 0 and moves timerstart forward by the pause, so the elapsed
        // time stays at least 125000 ms.
        click(timer, R.id.btn_start);
        assertEquals("Pause", button(timer, R.id.btn_start).getText().toString());
        assertEquals("0", value(app, "Select timerend from overview where client='1'"));
        long start = Long.parseLong(value(app, "Select timerstart from overview where client='1'"));
        assertTrue(System.currentTimeMillis() - start >= 125000);
        // The seconds may have moved on since the click, so only 02:0x is required.
        assertTrue(text(timer, R.id.Timer).matches("02:0\\d"));

        // A new screen reads the running state from the database and offers Pause; pausing writes
        // a nonzero timerend.
        TimerActivity reopened = Robolectric.buildActivity(TimerActivity.class).setup().get();
        assertEquals("Pause", button(reopened, R.id.btn_start).getText().toString());
        click(reopened, R.id.btn_start);
        assertEquals("Weiter", button(reopened, R.id.btn_start).getText().toString());
        assertFalse("0".equals(value(app, "Select timerend from overview where client='1'")));

        // currentFragment 1 opens MainActivity straight at the main fragment, whose stopwatch
        // button shows the elapsed time.
        MainActivity.currentFragment = 1;
        MainActivity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(button(shown, R.id.btn_time_recording).getText().toString().matches("Stoppuhr 02:0\\d"));

        // Reset clears timerstart to 0 and returns to Start at 00:00.
        click(reopened, R.id.btn_reset);
        assertEquals("Start", button(reopened, R.id.btn_start).getText().toString());
        assertEquals("00:00", text(reopened, R.id.Timer));
        assertEquals("0", value(app, "Select timerstart from overview where client='1'"));

        // A running stopwatch screen that is closed stops refreshing.
        execute(app, "update overview set timerstart='" + (System.currentTimeMillis() - 125000) + "', timerend='0' where client='1'");
        ActivityController<TimerActivity> running = Robolectric.buildActivity(TimerActivity.class).setup();
        running.pause().stop().destroy();
        String closedAt = text(running.get(), R.id.Timer);
        // Real time has to pass a full second for the shown time to change; idleFor then runs two
        // seconds of looper tasks, and an unchanged text shows that the refresh stopped with
        // destroy.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(closedAt, text(running.get(), R.id.Timer));
    }
}
