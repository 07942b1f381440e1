/*
 * Runs a stopwatch whose start and pause times are stored per client in the overview table, so
 * elapsed time survives leaving the screen. onCreate reads timerstart and timerend. A nonzero
 * start with a zero end means running, and the per-second refresh resumes. Two nonzero values mean
 * paused, and the frozen duration is shown. Resuming moves the stored start forward by the paused
 * gap, so elapsed time continues from where it stopped. Reset writes zero to both columns.
 */
package de.prilarex.zeiterfassung1;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class TimerActivity extends AppCompatActivity {

    private SimpleCursorAdapter dataAdapter;
    private DbAdapter dbHelper;
    private Button startButton, resetButton;
    private TextView textTimer;
    /**
     * These mirror timerstart and timerend. A value of 0 means not started, or in the case of
     * endTime, not paused.
     */
    private long startTime = 0L, endTime = 0L;
    private Handler myHandler = new Handler();
    long timeInMillies = 0L;
    long timeSwap = 0L;
    long finalTime = 0L;
    /**
     * Kept in step with whether updateTimerMethod is currently posted.
     */
    private int running = 0; //0 = pause, 1 = running
    private Toolbar toolbar;
    Tools tools = new Tools();
    /**
     * Set once in onCreate and used in the where clause of every overview query and update.
     */
    private String clientNr="";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        clientNr = tools.getSettings("clientnr", getBaseContext());

        setContentView(R.layout.activity_timer);

        int color = ContextCompat.getColor(this, R.color.ColorSecondary);
        StatusBarUtil.setStatusBarColor(this.getWindow(), color);

        toolbar = (Toolbar) findViewById(R.id.tool_bar_timer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        dbHelper = new DbAdapter(this);
        dbHelper.open();
        Cursor c = dbHelper.sqlquery("Select timerstart,timerend from overview where client='"+clientNr+"'");
        dbHelper.close();
        // A zero start means never started or reset; the display then keeps its layout text and
        // the button keeps its label.
        startTime = c.getLong(c.getColumnIndexOrThrow("timerstart"));
        endTime = c.getLong(c.getColumnIndexOrThrow("timerend"));
        c.close();
        textTimer = (TextView)findViewById(R.id.Timer);

        startButton = (Button) findViewById(R.id.btn_start);
        if(startTime!=0){
            // Meaningful only when paused. While running, endTime is 0, but the refresh posted
            // below redraws at once from the current time.
            timeInMillies = endTime - startTime;

            finalTime = timeSwap + timeInMillies;

            // For example, 125000 ms gives 125 s, which shows as "02:05". Minutes are not capped,
            // so 3700 s shows as "61:40".
            int seconds = (int)(finalTime/1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            textTimer.setText("" + String.format("%02d",minutes) + ":"
                    + String.format("%02d",seconds));

            if (endTime==0){
                running = 1;
                startButton.setText("Pause");
                // A delay of 0 queues the first refresh on the main thread right away; it then
                // re-posts itself.
                myHandler.postDelayed(updateTimerMethod, 0);
            }else{
                running = 0;
                startButton.setText("Weiter");
            }
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Prüfen ob gestartet wurde mit Prüfvariable ? -> Soll gestartet werden! -> Starten :)
                if (running == 0){
                    if (startTime==0){
                        startTime = System.currentTimeMillis();
                        dbHelper.open();
                        // Only timerStart is written; timerEnd is already 0 after a reset or on a
                        // fresh row.
                        dbHelper.sqlquery("Update overview set timerStart='"+Long.toString(startTime)+"' where client='"+clientNr+"'");
                        dbHelper.close();
                        myHandler.postDelayed(updateTimerMethod, 0);
                    }else {
                        dbHelper.open();
                        Cursor c = dbHelper.sqlquery("Select timerstart,timerend from overview where client='" + clientNr + "'");
                        startTime = c.getLong(c.getColumnIndexOrThrow("timerstart"));
                        endTime = c.getLong(c.getColumnIndexOrThrow("timerend"));
                        c.close();
                        // The start is shifted by the paused duration. For example, if the
                        // stopwatch paused after 90000 ms, start becomes now minus 90000 and the
                        // display continues at 01:30.
                        startTime = System.currentTimeMillis() - (endTime-startTime);
                        // Clearing timerEnd makes a later onCreate treat the stopwatch as running.
                        dbHelper.sqlquery("Update overview set timerStart='" + Long.toString(startTime) + "', timerEnd='0' where client = '" + clientNr + "'");
                        dbHelper.close();
                        myHandler.postDelayed(updateTimerMethod, 0);
                    }
                    startButton.setText("Pause");
                    running = 1;
                } else { //muss also pausiert werden -> Beenden :)
                    dbHelper.open();
                    // Pausing stores only the end time. timerStart stays as it is, so the paused
                    // duration is end minus start.
                    dbHelper.sqlquery("Update overview set timerEnd='"+Long.toString(System.currentTimeMillis())+"' where client ='"+clientNr+"'");
                    dbHelper.close();
                    // Stops the refresh; the display keeps its last value.
                    myHandler.removeCallbacks(updateTimerMethod);
                    running = 0;
                    startButton.setText("Weiter");
                }

            }
        });

        resetButton = (Button) findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works both while running and while paused, because it also removes any pending
                // refresh.
                startButton.setText("Start");
                textTimer.setText("00:00");
                startTime = 0L;
                endTime = 0L;
                dbHelper.open();
                dbHelper.sqlquery("Update overview set timerStart='0', timerEnd='0' where client ='"+clientNr+"'");
                dbHelper.close();
                myHandler.removeCallbacks(updateTimerMethod);
                running = 0; //Pause=0/Running=1

            }
        });
        dbHelper.close();
    }

    /**
     * Re-posts itself every second, as the main screen's stopwatch does, until removeCallbacks.
     * timeSwap always stays 0.
     */
    private Runnable updateTimerMethod = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is recomputed from the wall clock on every tick, so a late tick does
            // not make the display drift.
            timeInMillies = System.currentTimeMillis() - startTime;
            finalTime = timeSwap + timeInMillies;

            int seconds = (int)(finalTime/1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            textTimer.setText("" + String.format("%02d",minutes) + ":"
                    + String.format("%02d",seconds));
            myHandler.postDelayed(this, 1000);

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_timer, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    protected void onDestroy() {
        // The refresh re-posts itself, so it ends here with the screen.
        myHandler.removeCallbacks(updateTimerMethod);
        super.onDestroy();
    }
}
