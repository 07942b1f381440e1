/*
 * Builds the main screen by reading the current client's overview row from the database. The
 * project, employee, job and salary-type values are cached in fields, shown on the buttons and
 * passed as intent extras when the user opens the selection, performance or report screens.
 * onCreate must run before onCreateView, because mainRefresh needs dbHelper and clientNr. Once the
 * view exists, a Handler reposts a Runnable every second to redraw the stopwatch text from the
 * stored timerstart and timerend values. onPause removes that Runnable, which ends the loop.
 */
package de.prilarex.zeiterfassung1;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class MainActivityFragment extends Fragment {

    //Settings
    private String pcnr = "";
    private String pname = "";
    private String paddress = "";
    private String mitcnr = "";
    private String mitname = "";
    /**
     * Loaded by mainRefresh and used only as extras for the performance selection screen.
     */
    private String jobGroupCnr;
    private String jobCnr;
    private String jobName;
    private String salaryTypeCnr;
    private String salaryTypeLcnr;
    private String salaryTypeName;

    //Variables
    Cursor cursorUserPermission;
    /**
     * Kept as a field because the employee button reads the userrights column from it at click
     * time, long after mainRefresh has run.
     */
    Cursor cursorOverview;
    public String currentPcnr;
    View view;
    Button btnTimerSelection;
    Tools tools = new Tools();
    /**
     * Client number from the settings, read once in onCreate; every overview and employer query in
     * this fragment filters on it.
     */
    private String clientNr = "";
    private Toolbar toolbar;
    private int newUpdate;


    //Startwerte bei Start Timer
    Handler handler = new Handler();
    Runnable runnable;


    /**
     * timeInMillies is the elapsed time taken from the stored timestamps, and finalTime adds
     * timeSwap to it; finalTime is the value formatted on the button.
     */
    long timeInMillies = 0L;
    long timeSwap = 0L;
    long finalTime = 0L;

    //Sonstiges
    private DbAdapter dbHelper;

    public static PerformanceEditFragment newInstance(String param1, long param2) {
        PerformanceEditFragment fragment = new PerformanceEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Benutzerrechte auslesen
        cursorUserPermission = tools.getUserPermission(getActivity());

        // Must be read before onCreateView calls mainRefresh, because this value selects which
        // overview row is loaded.
        clientNr = tools.getSettings("clientnr", getActivity());

        //Klasse für den Datenbankhandler definieren
        dbHelper = new DbAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_main, container, false);

        // Fills the fields and button texts before the listeners are attached, so the first click
        // already forwards the current project and employee.
        mainRefresh();


        //Buttons Projekt, Mitarbeiter, Leistungen, Berichte festlegen
        Button btnProjectSelection = (Button) view.findViewById(R.id.btn_ProjectSelection);
        btnProjectSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent newActivity = new Intent(getActivity(), ProjectSelectionActivity.class);
                String sendText = "blablabla";
                newActivity.putExtra("value_title", sendText);
                // Hands over the project number loaded by mainRefresh.
                newActivity.putExtra("currentPcnr", pcnr);
                startActivity(newActivity);
            }
        });
        Button btnEmployerSelection = (Button) view.findViewById(R.id.btn_EmployerSelection);
        btnEmployerSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The rights level is read from the overview row when the button is clicked. 0 and
                // 1 stop with a message. Any other value, such as the 2 or 3 written at login,
                // opens the employee selection.
                int permission = cursorOverview.getInt(cursorOverview.getColumnIndexOrThrow("userrights"));

                switch (permission) {
                    case 0:
                        //Keine Berechtigung, keine Aktion
                        Toast.makeText(view.getContext(),
                                "Keine Berechtigungen für diesen Programmteil", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        //Darf nur eigene Mitarbeiter auswählen, keine Aktion
                        Toast.makeText(view.getContext(),
                                "Unzureichende Berechtigungen über andere Mitarbeiter", Toast.LENGTH_SHORT).show();
                        break;
                    default:

                        Intent newActivity = new Intent(getActivity(), EmployerSelectionActivity.class);
                        String sendText = "nichts";
                        newActivity.putExtra("value_title", sendText);
                        startActivity(newActivity);
                        // Alle Mitarbeiter, Bildschirm öffnen

                }

            }
        });
        Button btnPerformances = (Button) view.findViewById(R.id.btn_performance);
        btnPerformances.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent(getActivity(), PerformanceSelectionActivity.class);
                // Forwards every value cached by the last mainRefresh, so the performance screen
                // receives the same project and employee that the buttons show.
                newActivity.putExtra("pcnr", pcnr);
                newActivity.putExtra("pname", pname);
                newActivity.putExtra("paddress", paddress);
                newActivity.putExtra("mitcnr", mitcnr);
                newActivity.putExtra("mitname", mitname);
                newActivity.putExtra("jobGroupCnr", jobGroupCnr);
                newActivity.putExtra("jobCnr", jobCnr);
                newActivity.putExtra("jobName", jobName);
                newActivity.putExtra("salaryTypeCnr", salaryTypeCnr);
                newActivity.putExtra("salaryTypeLcnr", salaryTypeLcnr);
                newActivity.putExtra("salaryTypeName", salaryTypeName);


                startActivity(newActivity);
            }
        });
        btnTimerSelection = (Button) view.findViewById(R.id.btn_time_recording);
        btnTimerSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent(getActivity(), TimerActivity.class);
                String sendText = "blablabla";
                newActivity.putExtra("value_title", sendText);
                startActivity(newActivity);
            }
        });
        Button btReports = (Button) view.findViewById(R.id.btn_reports);
        btReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newActivity = new Intent(getActivity(), ReportActivity.class);
                newActivity.putExtra("pcnr", pcnr);
                startActivity(newActivity);
            }
        });
        // Switches MainActivity to its media view by setting the static fragment index to 2 and
        // asking the activity to rebuild the screen.
        Button btMedia = (Button) view.findViewById(R.id.btn_media);
        btMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //zur Projektansicht Medien wechseln
                MainActivity.currentFragment = 2;

                //Hauptscreen neuladen
                   ((MainActivity) getActivity()).mainRefresh();
            }
        });

        //Timer die Zeiterfassungs-Stoppuhr anzeigen
        startAutoUpdateTimer();


        return view;

    }

    //Hauptscreen neu laden
    private void mainRefresh() {
        dbHelper.open();
        // Reads the current client's overview row. All columns below come from the cursor's
        // current row, and the cursor is not moved.
        cursorOverview = dbHelper.sqlquery("Select * from overview where client='" + clientNr + "'");

        //Infos von der Startseite feststellen die im Fragment nötig sind
        pcnr = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("pcnr"));
        pname = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("pname"));
        paddress = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("paddress"));

        // Selected employees take precedence over the stored employee. With none selected, the
        // overview's mitcnr and mitname are used. Otherwise, the alphabetically first name is
        // shown together with a count of the others.
        Cursor cursorEmployer = dbHelper.sqlquery("Select name from employers where selected='1' and client='" + clientNr + "' order by name");
        if (cursorEmployer.getCount() == 0) {
            mitcnr = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("mitcnr"));
            mitname = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("mitname"));
        } else {
            mitcnr = "";
            // With three selected rows whose first name is X, the text becomes "X und 2 weitere"
            // and mitcnr is empty, because several employees have no single number.
            mitname = cursorEmployer.getString(cursorEmployer.getColumnIndexOrThrow("name")) + (cursorEmployer.getCount() > 1 ? " und " + Integer.toString(cursorEmployer.getCount() - 1) + " weitere" : "");
        }
        cursorEmployer.close();
        jobGroupCnr = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("jobgroupcnr"));
        jobCnr = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("jobcnr"));
        jobName = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("jobname"));
        salaryTypeCnr = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("salarytypecnr"));
        salaryTypeLcnr = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("salarytypelcnr"));
        salaryTypeName = cursorOverview.getString(cursorOverview.getColumnIndexOrThrow("salarytypename"));
        dbHelper.close();

        //Text für Button Projektauswahl festlegen
        Button btnProjects = (Button) view.findViewById(R.id.btn_ProjectSelection);
        // An empty project number means no project is chosen. Otherwise the button shows the
        // number and the name on two lines.
        if (pcnr.length() == 0) {
            btnProjects.setText("Kein Projekt gewählt");
        } else {
            btnProjects.setText(pcnr + "\n" + pname);
        }

        Button btnEmployers = (Button) view.findViewById(R.id.btn_EmployerSelection);
        btnEmployers.setText(mitname);

        dbHelper.close();

    }

    //Timer starten, der jede Sekunde die Stoppuhr aktualisiert
    private void startAutoUpdateTimer() {
        // Draws the value at once, so the button does not show the layout text during the first
        // second.
        updateTimerValue();
        runnable = new Runnable() {
            @Override
            public void run() {

                //AktuelleZeit feststellen
                updateTimerValue();
                // Reposting from inside run() creates a loop that continues until
                // stopAutoUpdateTimer removes the pending callback.
                handler.postDelayed(runnable, 1000);
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    //Stoppt die Stoppuhr
    private void stopAutoUpdateTimer() {
        // Removes pending posts of the current runnable only. startAutoUpdateTimer creates a new
        // runnable each time onCreateView runs.
        handler.removeCallbacks(runnable);
    }

    //Aktualisiert die Anzeige der Uhr in Abhängigkeit der momentanen Millisekundenzahl
    private void updateTimerValue() {
        dbHelper.open();
        // Reads the stored start and end timestamps in milliseconds; 0 in either column means that
        // value is not set.
        Cursor cursor = dbHelper.sqlquery("Select timerstart,timerend from overview where client='" + clientNr + "'");
        dbHelper.close();

        long timerStart = cursor.getLong(cursor.getColumnIndexOrThrow("timerstart"));
        long timerEnd = cursor.getLong(cursor.getColumnIndexOrThrow("timerend"));
        cursor.close();
        btnTimerSelection.setText("Stoppuhr ");
        // There are three cases. If both timestamps are set, the run is finished. If only the
        // start is set, the timer is running. If the start is 0, only the plain label set above
        // remains.
        if (timerStart == 0 || timerEnd == 0) {
            if (timerStart != 0) {
                //Timer läuft
                timeInMillies = System.currentTimeMillis() - timerStart;
                finalTime = timeSwap + timeInMillies;

                // Splits milliseconds into hours, minutes and seconds. For example, 3,725,000 ms
                // gives 3725 s, then 62 min and 1 h, which reduce to 5 s and 2 min and display as
                // 01:02:05. Hours appear only when above zero, so 125,000 ms displays as 02:05.
                int seconds = (int) (finalTime / 1000);
                int minutes = seconds / 60;
                int hours = minutes / 60;
                seconds = seconds % 60;
                minutes = minutes % 60;
                String stTime = "Stoppuhr ";
                if (hours > 0)
                    stTime = stTime + String.format("%02d", hours) + ":";

                stTime = stTime + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                btnTimerSelection.setText(stTime);
            }
        } else {
            //TimerEnde
            timeInMillies = timerEnd - timerStart;
            finalTime = timeSwap + timeInMillies;

            int seconds = (int) (finalTime / 1000);
            int minutes = seconds / 60;
            int hours = minutes / 60;
            seconds = seconds % 60;
            minutes = minutes % 60;

            String stTime = "Stoppuhr ";
            if (hours > 0)
                stTime = stTime + String.format("%02d", hours) + ":";

            stTime = stTime + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);

            btnTimerSelection.setText(stTime);
        }


    }

    /**
     * This is the only place the loop stops; after a pause it restarts only when onCreateView runs
     * again.
     */
    @Override
    public void onPause() {
        //Runnable und Handler stoppen
        stopAutoUpdateTimer();
        super.onPause();
    }

}
