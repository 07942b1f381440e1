/*
 * Shows the performance rows of one client from the local SQLite database as a list, filtered to
 * the day held in the performanceDate text view and to the employees the current user's rights
 * allow, with a month calendar grid for picking that day. onCreate loads the context values (from
 * intent extras or the overview row), builds the rights clause, fills the calendar's static date
 * list from cursorAll and wires the grid and month buttons. Each date change writes the day into
 * performanceDate, then calls CursorRefresh and displayListView, which requery cursorLimited and
 * cursorAll and rebuild the list adapter. The field toolbarState (0, 1 or 3) decides which menu
 * items show in onPrepareOptionsMenu, and add, copy, paste and delete change it and invalidate the
 * menu. After add, paste and delete, CalendarCollection.date_collection_arr is rebuilt from the
 * new cursorAll.
 */
package de.prilarex.zeiterfassung1;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import de.prilarex.zeiterfassung1.util.CalendarCollection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Activity that lists, adds, copies, pastes and deletes performance rows for the client number
 * stored in settings, and opens PerformanceEditActivity for a single row.
 */
public class PerformanceSelectionActivity  extends AppCompatActivity {

    /**
     * Opened and closed around each block of queries; the same instance is also handed to the
     * upload task.
     */
    private DbAdapter dbHelper;
    private SimpleCursorAdapter dataSource;

    public Cursor cursorOverview;
    /**
     * Rows for the selected day (or all days) that the list shows; DeleteEntries maps checked list
     * positions onto this cursor's positions, so both must come from the same query.
     */
    public Cursor cursorLimited;
    /**
     * Every row of the client within the rights clause; only its date1 column is used, to fill the
     * calendar's date collection.
     */
    public Cursor cursorAll;
    public Cursor cursorCopy;
    /**
     * cal_month is the month the grid shows and is changed in place by setNextMonth and
     * setPreviousMonth; cal_month_copy is a clone taken at creation.
     */
    public GregorianCalendar cal_month, cal_month_copy;
    private CalendarAdapter cal_adapter;

    private TextView tv_month;
    private Menu mMenu;
    private Animation animShow,animHide;
    ListView listView;
    private SimpleCursorAdapter dataAdapter;

    /**
     * Set only when onCreate runs without intent extras, from the overview row's lastuser column.
     */
    public String userCnr;
    /**
     * These context values go into each new row inserted by the add action; CursorRefresh
     * overwrites them from the overview row on each refresh.
     */
    private String pcnr;
    private String pname;
    private String paddress;
    private String mitcnr;
    private String mitname;
    public String freeText;
    public String jobName;
    public String jobCnr;
    public String jobGroupCnr;
    public String salaryTypeCnr;
    public String salaryTypeName;
    public String salaryTypeLcnr;
    /**
     * Shared helper used here for settings and user permission lookups.
     */
    Tools tools = new Tools();


    private SparseBooleanArray checkedItems;
    /**
     * Row ids captured by the copy action of the list's action mode and inserted again by the
     * paste action.
     */
    private long[] copiedItems;


    /**
     * Request code for PerformanceEditActivity; onActivityResult refreshes on any result without
     * checking it.
     */
    static final int REFRESH_REQUEST = 1;
    /**
     * Row id of the last long-clicked list entry; it is only logged.
     */
    long longClickedId;
    Context context = this;

    /**
     * 0 is the normal menu, 1 the selection menu after a long click, 3 the paste menu after a
     * copy; onPrepareOptionsMenu has branches only for these three values.
     */
    private int toolbarState;

    /**
     * References taken in onCreateOptionsMenu so onPrepareOptionsMenu can toggle visibility; they
     * are null until the menu has been created.
     */
    MenuItem mCalendarItem;
    MenuItem mAddItem;
    MenuItem mDeleteItem;
    MenuItem mCopyItem;
    MenuItem mPasteItem;
    MenuItem mDeleteCancelItem;
    MenuItem mCloudUp;

    private Toolbar toolbar;
    private Toolbar delete;
    /**
     * Client number from settings; it is pasted into the client filter of every query and insert.
     */
    private String clientNr="";


    /**
     * Runs after onCreate and after returning from other screens, so the list is requeried each
     * time the activity comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // CursorRefresh must come first because displayListView builds the adapter over whatever
        // cursorLimited holds.
        CursorRefresh();
        displayListView();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Read before any query, because each query filters on this client number.
        clientNr = tools.getSettings("clientnr",this);

        setContentView(R.layout.activity_performance_selection);

        int color = ContextCompat.getColor(this, R.color.ColorSecondary);
        // Colors the status bar with the ColorSecondary resource.
        StatusBarUtil.setStatusBarColor(this.getWindow(),color);

        toolbar = (Toolbar) findViewById(R.id.tool_bar_performance);
        setSupportActionBar(toolbar);

        // Shows the up arrow and hides the title text in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        listView = (ListView) findViewById(R.id.performanceListView);
        TextView performanceDate = (TextView)findViewById(R.id.performanceDate);
        // The yyyy-MM-dd pattern matches the date(date1) comparison that CursorRefresh builds from
        // this text, so the list starts filtered to today.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        performanceDate.setText(sdf.format(new Date()));


        dbHelper = new DbAdapter(this);


        //Kunde aus dem vorhergehenden Intent rausfischen
        Bundle extras = getIntent().getExtras();
        // With extras the values come from the launching intent; without them they come from the
        // client's overview row, which is the only path that also sets userCnr.
        if(extras !=null)
        {
            this.pcnr= extras.getString("pcnr");
            this.pname     = extras.getString("pname");
            this.paddress  = extras.getString("paddress");
            this.mitcnr    = extras.getString("mitcnr");
            this.mitname   = extras.getString("mitname");
            this.jobGroupCnr = extras.getString("jobGroupCnr");
            this.jobCnr   = extras.getString("jobCnr");
            this.jobName  = extras.getString("jobName");
            this.freeText = extras.getString("freeText");
            this.salaryTypeCnr  = extras.getString("salaryTypeCnr");
            this.salaryTypeLcnr = extras.getString("salaryTypeLcnr");
            this.salaryTypeName= extras.getString("salaryTypeName");

        }else
        {
            dbHelper.open();
            Cursor overviewCursor = dbHelper.sqlquery("Select * from overview where client='"+clientNr+"'");
            dbHelper.close();

            this.pcnr      = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("pcnr"));
            this.pname     = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("pname"));
            this.paddress  = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("paddress"));
            this.mitcnr    = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("mitcnr"));
            this.mitname   = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("mitname"));
            this.jobGroupCnr = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("jobgroupcnr"));
            this.jobCnr   = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("jobcnr"));
            this.jobName  = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("jobname"));
            this.freeText = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("freetext"));
            this.salaryTypeCnr  = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("salarytypecnr"));
            this.salaryTypeLcnr = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("salarytypelcnr"));
            this.salaryTypeName= overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("salarytypename"));
            this.userCnr       = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("lastuser"));

        }






        // Stays open for the rights lookup and both performance queries, and is closed after
        // cursorLimited is built.
        dbHelper.open();


        //region Mitarbeiterberechtigung anwenden

        Cursor userPermission = tools.getUserPermission( this);





        Cursor cursorUsers= null;
        String employerLimitationString="";

        // The overview row's userrights column picks the rights clause appended to every
        // performance query below.
        Cursor c = dbHelper.sqlquery("Select * from overview where client='"+clientNr+"'");
        int rights = c.getInt(c.getColumnIndexOrThrow("userrights"));
        // No default branch: any rights value other than 0, 1 or 2 leaves the clause empty, so no
        // employee filter applies.
        switch (rights)
        {
            case 0:
                employerLimitationString = "";
                break;
            // Rights 1 limits rows to the permission cursor's employercnr, plus rows whose mitcnr
            // is 'selectedNew' or empty; the value goes through sqlEscapeString so a quote in it
            // cannot end the literal.
            case 1:
                employerLimitationString = " AND ( mitcnr='selectedNew'  or mitcnr='' or mitcnr= " + DatabaseUtils.sqlEscapeString(userPermission.getString(userPermission.getColumnIndexOrThrow("employercnr"))) +")";
                break;
            // Rights 2 starts a parenthesised OR list with the user's own employercnr and then
            // adds one OR term per linked employer; the parenthesis stays open until after the
            // loop.
            case 2:
                //welche Mitarbeiter wurden diesem User zugewiesen? (Stammrechte)
                cursorUsers = dbHelper.sqlquery("Select employercnr from users where cnr=(Select lastuser from overview where client='"+clientNr+"' " +
                        " limit 1) and client='"+clientNr+"'");
                // When the users table has no row for the last user, the list starts without a
                // base employercnr and only allows 'selectedNew' and empty mitcnr values.
                if (cursorUsers.getCount()>0)
                {
                    employerLimitationString = " AND (mitcnr='selectedNew' or mitcnr='' " +
                            " or mitcnr=" + DatabaseUtils.sqlEscapeString(cursorUsers.getString(cursorUsers.getColumnIndexOrThrow("employercnr")));

                }else{
                    employerLimitationString = " AND (mitcnr='selectedNew' or mitcnr='' ";
                }

                //Welche Mitarbeiter wurde diesem User noch zusätzlich zugewiesen?
                cursorUsers = dbHelper.sqlquery("Select t2.cnr from users_employers_link as t1 " +
                        "  join employers as t2 on t2.uid=t1.uid_employer" +
                        " where t1.client='"+ clientNr +"' "+
                        " AND t1.uid_user=(Select uid from users where cnr=(Select lastuser from overview where client='"+clientNr+"' " +
                        " limit 1) and client='"+clientNr+"' LIMIT 1) ");
                // Appends one escaped term per linked employer; for base E1 and linked E2 the
                // clause ends as " AND (mitcnr='selectedNew' or mitcnr='' or mitcnr='E1' OR mitcnr
                // ='E2')". With no linked rows nothing is appended.
                cursorUsers.moveToFirst();
                while (cursorUsers.isAfterLast() == false) {
                    employerLimitationString += " OR mitcnr =" +DatabaseUtils.sqlEscapeString(cursorUsers.getString(cursorUsers.getColumnIndexOrThrow("cnr")));
                    cursorUsers.moveToNext();
                }

                // Closes the parenthesis opened by either branch above, so the clause is valid
                // whether or not linked employers were found.
                employerLimitationString += ")";

        }


        //endregion

        //Alle  Einträge für den Kalender
        cursorAll = dbHelper.sqlquery("Select * from performance where client='"+clientNr+"' "+ employerLimitationString+" order by date1 desc");

        //Einlesen der aktuellen Datensätze
        cursorLimited = dbHelper.sqlquery("Select * from performance where date(date1)='" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "' and client='"+clientNr+"' "+employerLimitationString+" order by synced asc, syncdatetime desc, _id desc");
        dbHelper.close();
        displayListView();



        //BEGINN KALENDER

        CalendarCollection.date_collection_arr=new ArrayList<CalendarCollection>();




        // Adds one CalendarCollection per row, built from its date1 string; duplicate days give
        // duplicate entries.
        cursorAll.moveToFirst();
        while (cursorAll.isAfterLast() == false) {
            CalendarCollection.date_collection_arr.add(new CalendarCollection(cursorAll.getString(cursorAll.getColumnIndexOrThrow("date1"))));
            cursorAll.moveToNext();
        }


        cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
        cal_month_copy = (GregorianCalendar) cal_month.clone();
        // The adapter gets the live cal_month instance, so month changes made here are seen on the
        // next refreshDays.
        cal_adapter = new CalendarAdapter(this, cal_month,CalendarCollection.date_collection_arr);

        tv_month = (TextView) this.findViewById(R.id.tv_month);
        // Title shows the full month name and year of cal_month.
        tv_month.setText(DateFormat.format("MMMM yyyy", cal_month));


        FrameLayout previous = (FrameLayout) this.findViewById(R.id.Ib_prev);
        // Steps the grid back one month, auto-selects a cell and reloads the list for that cell's
        // date.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v1.vibrate(50);

                // cal_month has to change before refreshDays, otherwise the rebuilt grid would
                // still be the old month.
                setPreviousMonth();
                cal_adapter.refreshDays();
                refreshCalendar();
                // The cell at getDaysBeforeCurrentMonth() - 1 is selected; for a value of 3 that
                // is grid position 2. The second refreshCalendar redraws the grid with the
                // selection applied.
                int selectAutomatic = cal_adapter.getDaysBeforeCurrentMonth()-1;
                cal_adapter.setSelected(selectAutomatic);
                refreshCalendar();


                // The date string of the selected cell becomes the filter; it has to be written
                // into performanceDate before CursorRefresh, which reads it from there.
                String selectedDate = CalendarAdapter.month_list.get(selectAutomatic);
                TextView performanceDate = (TextView)findViewById(R.id.performanceDate);
                performanceDate.setText(selectedDate);
                CursorRefresh();
                displayListView();

            }
        });


        FrameLayout next = (FrameLayout) this.findViewById(R.id.Ib_next);
        // Mirror of the previous-month handler for the next month, using the same cell position
        // rule.
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v1.vibrate(50);

                setNextMonth();
                refreshCalendar();
                int selectAutomatic = cal_adapter.getDaysBeforeCurrentMonth()-1;
                cal_adapter.setSelected(selectAutomatic);
                refreshCalendar();


                String selectedDate = CalendarAdapter.month_list.get(selectAutomatic);

                //Datum im entsprechennden TextField setzen
                TextView performanceDate = (TextView)findViewById(R.id.performanceDate);
                performanceDate.setText(selectedDate);

                //Daten für den ausgewählten tag im Adapter erneuern
                CursorRefresh();
                displayListView();
            }
        });

        // Grid cells come from cal_adapter, and their dates from CalendarAdapter.month_list by
        // position.
        GridView gridview = (GridView) this.findViewById(R.id.gv_calendar);
        gridview.setAdapter(cal_adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The date is read before any month change, because the lookup below needs the
                // clicked cell's date and not the cell at the same position in a rebuilt grid.
                String selectedDate = CalendarAdapter.month_list.get(position);


                //Performance Datum entsprechend setzen
                TextView performanceDate = (TextView)findViewById(R.id.performanceDate);
                performanceDate.setText(selectedDate);

                // Cells before firstDay belong to the previous month and cells from monthMaxDays +
                // firstDay on belong to the next. With firstDay 3 and 30 days, dayPosition 1 and 2
                // go back a month, 3 to 32 stay, and 33 or more move forward.
                int monthMaxDays = cal_adapter.getTotalDaysInMonth();
                int firstDay = cal_adapter.firstDay;
                // firstDay is counted from 1, position from 0
                int dayPosition = position + 1;
                if(dayPosition<firstDay)
                {
                    setPreviousMonth();

                }else if (dayPosition >= (monthMaxDays+firstDay)){

                    setNextMonth();
                }
                // After a possible month change the grid is rebuilt, so the clicked date is looked
                // up again to find its position in the new grid before it is selected.
                refreshCalendar();
                int selectednewPos = cal_adapter.getPositionFromDate(selectedDate);
                cal_adapter.setSelected(selectednewPos);

                // The list is requeried for the date that was written into performanceDate above.
                CursorRefresh();
                displayListView();

            }

        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {



        // Leaves the selection or paste state and shows the normal menu again.
        if(mi.getItemId()==R.id.action_performance_delete_cancel)
        {
            toolbarState = 0;
            getSupportActionBar().invalidateOptionsMenu();
            return true;
        }

        // Configures the upload task with the application context, this activity's dbHelper and
        // the progress bar, then starts it with an empty-string argument.
        if(mi.getItemId()==R.id.action_cloud_sync)
        {

            Sync.UploadData UploadData = new Sync.UploadData();
            UploadData.setContext(getApplicationContext());
            UploadData.dbHelper = dbHelper;
            UploadData.progressBar = (ProgressBar)findViewById(R.id.PerformanceSelectionProgressBar);

            UploadData.execute("");
            return true;
        }

        // Toggles the calendar layout between VISIBLE and GONE.
        if(mi.getItemId()==R.id.action_calendar)
        {
            LinearLayout calendarLayout = (LinearLayout)findViewById(R.id.calendar_layout);
            if (calendarLayout.getVisibility()== View.GONE)
            {
                calendarLayout.setVisibility(View.VISIBLE);
            }else
            {
                calendarLayout.setVisibility(View.GONE);
            }
            return true;
        }

        // Inserts a new row for the filtered day, opens it for editing and refreshes list and
        // calendar.
        if(mi.getItemId()==R.id.action_performance_add)
        {
            String performanceDateString = ((TextView)findViewById(R.id.performanceDate)).getText().toString();

            //bei keiner Eingrenzung immer das aktuelle Datum nehmen
            if (performanceDateString.length() <= 0 || performanceDateString.equals("keine Eingrenzung")  )
            {
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                performanceDateString = sdf.format(new Date());
            }


            //Ausgewählte Mitarbeiter einlesen
            dbHelper.open();
            // Employees flagged selected='1' for this client replace mitcnr and mitname of the new
            // row; with none selected, the values from the overview row stay.
            Cursor listCursor = dbHelper.sqlquery("Select _id,cnr,name from employers where selected='1' and client ='"+clientNr+"'");
            dbHelper.close();
            // Joins cnrs with commas and names with newlines, then drops the trailing separator;
            // cnrs A and B with names X and Y give "A,B" and "X\nY".
            if (listCursor.getCount()!=0)
            {
                StringBuilder list_cnr= new StringBuilder();
                StringBuilder list_name= new StringBuilder();
                listCursor.moveToFirst();
                String cnr = listCursor.getString(listCursor.getColumnIndex("cnr"));
                String name = listCursor.getString(listCursor.getColumnIndex("name"));
                list_cnr.append(cnr).append(",");
                list_name.append(name).append("\n");
                while (listCursor.moveToNext()) {
                    cnr = listCursor.getString(listCursor.getColumnIndex("cnr"));
                    name = listCursor.getString(listCursor.getColumnIndex("name"));
                    list_cnr.append(cnr).append(",");
                    list_name.append(name).append("\n");
                }
                if (list_cnr.length() > 0) list_cnr.deleteCharAt(list_cnr.length() - 1);
                if (list_name.length() > 0) list_name.deleteCharAt(list_name.length() - 1);

                mitcnr = list_cnr.toString();
                mitname = list_name.toString();
            }
            //INSERT Query

            dbHelper.open();
            // The date column gets the local current time, while date1 and date2 both get only the
            // yyyy-MM-dd day. All context values go through sqlEscapeString, and uuid is a fresh
            // random UUID.
            dbHelper.sqlquery("Insert into performance (uuid,client,date,date1,date2,pcnr,pname,paddress,mitcnr,mitname,jobgroupcnr,jobcnr,jobname,freetext,salaryTypeCnr,salaryTypeLcnr,salaryTypeName)" +
                    "  VALUES " +
                    "('"+ UUID.randomUUID()+"'," +
                    "'"+ clientNr +"',"+  //Unter dem jeweiligen Kunden
                    "datetime('now', 'localtime'),"+//Heutiges Datum
                    "'"+performanceDateString+"'," +
                    "'"+performanceDateString+"',"+
                    DatabaseUtils.sqlEscapeString(pcnr) +","+
                    DatabaseUtils.sqlEscapeString(pname)+","+
                    DatabaseUtils.sqlEscapeString(paddress)+","+
                    DatabaseUtils.sqlEscapeString(mitcnr)+","+
                    DatabaseUtils.sqlEscapeString(mitname) +","+
                    DatabaseUtils.sqlEscapeString(jobGroupCnr) +","+
                    DatabaseUtils.sqlEscapeString(jobCnr) +","+
                    DatabaseUtils.sqlEscapeString(jobName)+","+
                    DatabaseUtils.sqlEscapeString(freeText) +","+
                    DatabaseUtils.sqlEscapeString(salaryTypeCnr)+","+
                    DatabaseUtils.sqlEscapeString(salaryTypeLcnr)+","+
                    DatabaseUtils.sqlEscapeString(salaryTypeName)+")"
            );


            //Seq einlesen zur ID des neuen Datensatzes
            Cursor c = dbHelper.sqlquery("select seq from sqlite_sequence where name='performance'");
            dbHelper.close();
            Long id = c.getLong(c.getColumnIndexOrThrow("seq"));
            EditPerformance(id);
            // CursorRefresh replaces cursorAll, so the calendar list rebuilt below includes the
            // new row's date.
            CursorRefresh();
            displayListView();



            CalendarCollection.date_collection_arr.clear();
            cursorAll.moveToFirst();
            while (cursorAll.isAfterLast() == false) {
                CalendarCollection.date_collection_arr.add(new CalendarCollection(cursorAll.getString(cursorAll.getColumnIndexOrThrow("date1"))));
                cursorAll.moveToNext();
            }



            return true;
        }


        // Switches the menu to the paste state without capturing rows.
        if (mi.getItemId()==R.id.action_performace_copy)
        {
            toolbarState = 3;
            getSupportActionBar().invalidateOptionsMenu();
            return true;
        }

        // Inserts a copy of each captured row under the filtered day, keeping each row's time of
        // day.
        if (mi.getItemId()==R.id.action_performace_paste)
        {
            String currentDate = ((TextView)findViewById(R.id.performanceDate)).getText().toString();

            //bei keiner Eingrenzung immer das aktuelle Datum nehmen
            if (currentDate.length() <= 0 || currentDate.equals("keine Eingrenzung")  )
            {
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
                currentDate = sdf.format(new Date());
            }


            listView.getCheckedItemPositions();
            dbHelper.open();
            // One INSERT ... SELECT per copied id. date1 and date2 are rebuilt as the target day
            // plus ' ' plus TIME() of the old value, so "yyyy-MM-dd 08:00:00" becomes the target
            // day followed by " 08:00:00". Only the listed columns are copied, and each copy gets
            // a new uuid.
            for (int i = 0; i < (copiedItems.length); i++)
            {

                //datum anpassen, so als hätte man den Eintrag selbst neu erstellt
                String ID = Long.toString(copiedItems[i]);
                String sqlCopy = "INSERT INTO performance (uuid, client,  date1, date2, pcnr, pname, paddress, mitcnr, mitname, jobcnr, jobname, jobgroupcnr, freetext, salaryTypeCnr, salaryTypeLcnr, salaryTypeName, amount, ff1, ff2, ff3, ff4, ff5, ff6, ff7, ff8, ff9, ff10) " +
                        " SELECT " +
                        "'"+ UUID.randomUUID()+"' as uuid, " +
                        "'"+ clientNr +"' as client, " +
                        "'"+currentDate+"' || ' ' || TIME(date1) as date1, " +
                        "'"+currentDate+"' || ' ' || TIME(date2) as date2, " +
                        "pcnr, pname, paddress, mitcnr, mitname, jobcnr, jobname, jobgroupcnr, freetext, salaryTypeCnr, salaryTypeLcnr, salaryTypeName, amount, ff1, ff2, ff3, ff4, ff5, ff6, ff7, ff8, ff9, ff10 " +
                        "FROM performance where _id='"+ID+"'";
                dbHelper.sqlquery(sqlCopy);

            }

            //Seq einlesen zur ID des neuen Datensatzes
            Cursor c = dbHelper.sqlquery("select seq from sqlite_sequence where name='performance'");
            dbHelper.close();
            c.getLong(c.getColumnIndexOrThrow("seq"));


            // Back to the normal menu once the paste is done.
            toolbarState = 0;
            updateActionBar();
            CursorRefresh();
            displayListView();

            // Rebuilds the calendar's date list from the cursorAll that CursorRefresh just
            // replaced.
            CalendarCollection.date_collection_arr.clear();
            cursorAll.moveToFirst();
            while (cursorAll.isAfterLast() == false) {
                CalendarCollection.date_collection_arr.add(new CalendarCollection(cursorAll.getString(cursorAll.getColumnIndexOrThrow("date1"))));
                cursorAll.moveToNext();
            }

            return true;
        }

        return super.onOptionsItemSelected(mi);
    }





    /**
     * Moves cal_month forward one month; from the last month it jumps to the first month of the
     * next year on day 1. The return value is the new date as yyyy-MM-dd, which the shown callers
     * do not use.
     */
    protected String setNextMonth() {
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month.getActualMaximum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR) + 1), cal_month.getActualMinimum(GregorianCalendar.MONTH), 1);
        }
        else
        {
            cal_month.set(GregorianCalendar.MONTH,
                    cal_month.get(GregorianCalendar.MONTH) + 1);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal_month.getTime());
    }

    /**
     * Moves cal_month back one month; from the first month it jumps to the last month of the
     * previous year on day 1, and returns the new date as yyyy-MM-dd.
     */
    protected String setPreviousMonth() {
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month.getActualMinimum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR) - 1), cal_month.getActualMaximum(GregorianCalendar.MONTH), 1);
        }
        else
        {
            cal_month.set(GregorianCalendar.MONTH,
                    cal_month.get(GregorianCalendar.MONTH) - 1);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(cal_month.getTime());
    }

    /**
     * Rebuilds the day cells for cal_month, tells the grid to redraw and updates the month title.
     */
    public void refreshCalendar()
    {

        cal_adapter.refreshDays();
        cal_adapter.notifyDataSetChanged();
        tv_month.setText(DateFormat.format("MMMM yyyy", cal_month));
    }


    /**
     * Loads the show and hide animation resources into animShow and animHide.
     */
    private void initAnimation() {
        animShow = AnimationUtils.loadAnimation( this, R.anim.view_show);
        animHide = AnimationUtils.loadAnimation( this, R.anim.view_hide);
    }


    /**
     * Builds a fresh adapter over the current cursorLimited on every call, so it must run after
     * CursorRefresh, and it reattaches all list listeners.
     */
    private void displayListView() {

        //Quellspalten
        String[] columns = new String[]{
                "date",
                "mitname",
                "amount"
        };

        //Zielspalten
        int[] to = new int[]{
                R.id.performanceListMitName
        };


        // create the adapter using the cursor pointing to the desired data
        //as well as the layout information
        dataAdapter = new CustomAdapter(this, R.layout.fragment_performance_selection_list, cursorLimited, columns, to);

        // Assign adapter to ListView
        listView.setAdapter(dataAdapter);



        // Modal multiple choice makes checking rows start the contextual action mode handled by
        // the listener below.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setItemsCanFocus(false);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {



            @Override
            public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {


                // inflate menu
                getMenuInflater().inflate(R.menu.menu_performance_selection_cab, arg1);
                return true;
            }



            // Delete has to run before the rows are unchecked, because DeleteEntries reads the
            // checked positions from the list.
            @Override
            public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
                int id = arg1.getItemId();

                if(id==R.id.action_performace_delete) {


                    DeleteEntries();
                    for (int i = 0; i < listView.getCount(); i++) {
                        listView.setItemChecked(i, false);
                    }
                    updateActionBar();
                    return true;

                }
                    if (id==R.id.action_performace_copy) {

                        // Captures the stable ids of the checked rows, which CursorAdapter takes
                        // from the _id column, so paste can select the source rows by _id.
                        copiedItems = listView.getCheckedItemIds();
                        for (int i = 0; i < listView.getCount(); i++) {
                            listView.setItemChecked(i, false);
                        }
                        // Unchecking every row lets the list end the action mode, whose
                        // onDestroyActionMode sets toolbarState to 0; setting 3 afterwards keeps
                        // the paste menu.
                        toolbarState = 3;
                        updateActionBar();
                        return true;
                    }


                return false;


            }

            @Override
            public void onDestroyActionMode(ActionMode arg0) {
                // Restores the app bar hidden while rows were checked and resets the menu state to
                // normal.
                getSupportActionBar().show();
                toolbarState = 0;
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }


            @Override
            public void onItemCheckedStateChanged(ActionMode arg0, int arg1, long arg2, boolean arg3) {

                //Wenn keine Elemente ausgewählt sind, dann den Titel nicht anzeigen
                if(listView.getCheckedItemCount()==0) {

                    getSupportActionBar().show();
                    getSupportActionBar().setDisplayShowTitleEnabled(false);

                }else{
                    getSupportActionBar().hide();
                    getSupportActionBar().setDisplayShowTitleEnabled(true);

                }

                //Titel und Subtitel setzen
                arg0.setTitle("Mehrfachauswahl");


                // The subtitle shows the live count, for example "2 Ausgewählt" with two rows
                // checked.
                arg0.setSubtitle(String.valueOf(listView.getCheckedItemCount())+" Ausgewählt");
            }




            // Returning false tells the framework the action menu was not changed.
            @Override
            public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
                return false;
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long id) {

                //Erklärung:
                //Wenn durch Long Press als EInzelauswahl die ausgewählten Felder markiert wurden
                //Dann soll bei einem einfachen Klick Auswahlmodus beendet werden, aber nicht die Performance bearbeiten

                if (toolbarState==1)
                {
                    toolbarState=0;
                    updateActionBar();
                    return;
                }

                EditPerformance(id);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {

                // Records the row and switches the menu to the selection items (delete, copy,
                // cancel).
                longClickedId = mylng;
                Log.v("long clicked","id: " + mylng);
                Log.v("long clicked","pos: " + myItemInt);

                //Ansicht auf das löschen umschalten
                toolbarState = 1;
                updateActionBar();


                return true;
            }
        });

    }

    /**
     * Requests a rebuild of the options menu through each invalidation method, so
     * onPrepareOptionsMenu applies the current toolbarState.
     */
    public void updateActionBar()
    {

        getSupportActionBar().invalidateOptionsMenu();
        supportInvalidateOptionsMenu();
        invalidateOptionsMenu();


    }

    /**
     * Passes the row id as a Long extra "id"; the edit screen's return triggers onActivityResult.
     */
    public void EditPerformance (Long itemID){
        Intent si = new Intent(this, PerformanceEditActivity.class);
        si.putExtra("id", itemID);
        startActivityForResult(si, REFRESH_REQUEST);
    }


    /**
     * Refreshes list and cursors after the edit screen returns, whatever the request or result
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CursorRefresh();
        displayListView();
    }

    /**
     * Inflates the main menu once and keeps item references for onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_performance_selection, menu);
        mCalendarItem = menu.findItem(R.id.action_calendar);
        mAddItem = menu.findItem(R.id.action_performance_add);
        mDeleteItem = menu.findItem(R.id.action_performace_delete);
        mCopyItem = menu.findItem(R.id.action_performace_copy);
        mPasteItem =menu.findItem(R.id.action_performace_paste);
        mDeleteCancelItem = menu.findItem(R.id.action_performance_delete_cancel);
        mCloudUp = menu.findItem(R.id.action_cloud_sync);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (toolbarState == 0) {
            mCalendarItem.setVisible(true);
            mAddItem.setVisible(true);
            mDeleteItem.setVisible(false);
            mCopyItem.setVisible(false);
            mPasteItem.setVisible(false);
            mDeleteCancelItem.setVisible(false);
            mCloudUp.setVisible(true);
        }else if(toolbarState == 1){
            mCalendarItem.setVisible(false);
            mAddItem.setVisible(false);
            mDeleteItem.setVisible(true);
            mCopyItem.setVisible(true);
            mPasteItem.setVisible(false);
            mDeleteCancelItem.setVisible(true);
            mCloudUp.setVisible(false);
        }else if(toolbarState == 3)
        {
            mCalendarItem.setVisible(true);
            mAddItem.setVisible(false);
            mDeleteItem.setVisible(false);
            mCopyItem.setVisible(false);
            mPasteItem.setVisible(true);
            mDeleteCancelItem.setVisible(true);
            mCloudUp.setVisible(false);
        }
        return true;
    }

    /**
     * Requeries cursorLimited and cursorAll for the day in performanceDate under the same rights
     * rules as onCreate, then reloads the context values from the overview row.
     */
    private void CursorRefresh() {

        String performanceDateString = ((TextView)findViewById(R.id.performanceDate)).getText().toString();

        // Without a day the prefix becomes " where 1=1 " so the following " and client=..." stays
        // valid SQL; otherwise date(date1) takes the day part of a stored "yyyy-MM-dd HH:MM:SS"
        // value and compares it with the text.
        if (performanceDateString.length() <= 0 || performanceDateString.equals("keine Eingrenzung"))
        {
            performanceDateString= " where 1=1 ";
        }else
        {
            performanceDateString = " where date(date1)='"+performanceDateString+"'" ;
        }

        dbHelper.open();

        //region Mitarbeiterberechtigung anwenden

        Cursor userPermission = tools.getUserPermission( context);





        Cursor cursorUsers= null;
        String employerLimitationString="";

        Cursor c = dbHelper.sqlquery("Select * from overview where client='"+clientNr+"'");
        int rights = c.getInt(c.getColumnIndexOrThrow("userrights"));
        // Same three rights levels as in onCreate; any other value gives no employee filter.
        switch (rights)
        {
            case 0:
                employerLimitationString = "";
                break;
            case 1:
                employerLimitationString = " AND ( mitcnr='selectedNew'  or mitcnr='' or mitcnr= " + DatabaseUtils.sqlEscapeString(userPermission.getString(userPermission.getColumnIndexOrThrow("employercnr"))) +")";
                break;
            case 2:
                //welche Mitarbeiter wurden diesem User zugewiesen? (Stammrechte)
                cursorUsers = dbHelper.sqlquery("Select employercnr from users where cnr=(Select lastuser from overview where client='"+clientNr+"' " +
                        " limit 1) and client='"+clientNr+"'");
                if (cursorUsers.getCount()>0)
                {
                    employerLimitationString = " AND (mitcnr='selectedNew' or mitcnr=''  " +
                            " or mitcnr=" + DatabaseUtils.sqlEscapeString(cursorUsers.getString(cursorUsers.getColumnIndexOrThrow("employercnr")));

                }else{
                    employerLimitationString = " AND (mitcnr='selectedNew' or mitcnr=''  ";
                }

                //Welche Mitarbeiter wurde diesem User noch zusätzlich zugewiesen?
                cursorUsers = dbHelper.sqlquery("Select t2.cnr from users_employers_link as t1 " +
                        "  join employers as t2 on t2.uid=t1.uid_employer" +
                        " where t1.client='"+ clientNr +"' "+
                        " AND t1.uid_user=(Select uid from users where cnr=(Select lastuser from overview where client='"+clientNr+"' " +
                        " limit 1) and client='"+clientNr+"' LIMIT 1) ");
                cursorUsers.moveToFirst();
                while (cursorUsers.isAfterLast() == false) {
                    employerLimitationString += " OR mitcnr =" +DatabaseUtils.sqlEscapeString(cursorUsers.getString(cursorUsers.getColumnIndexOrThrow("cnr")));
                    cursorUsers.moveToNext();
                }

                employerLimitationString += ")";

        }


        //endregion

        cursorLimited = dbHelper.sqlquery("Select * from performance " + performanceDateString + " and client='"+clientNr+"' "+ employerLimitationString+" order by synced asc,mitname asc,date1 asc, syncdatetime desc, _id desc");
        cursorAll = dbHelper.sqlquery("Select * from performance where client='"+clientNr+"' "+ employerLimitationString+"  order by date1 asc");

        // Reloads the context values that the add action writes into new rows; this overwrites
        // values that came from intent extras.
        Cursor overviewCursor = dbHelper.sqlquery("Select * from overview where client='"+clientNr+"'");
        dbHelper.close();
        this.pcnr      = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("pcnr"));
        this.pname     = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("pname"));
        this.paddress  = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("paddress"));
        this.mitcnr    = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("mitcnr"));
        this.mitname   = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("mitname"));
        this.jobGroupCnr = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("jobgroupcnr"));
        this.jobCnr   = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("jobcnr"));
        this.jobName  = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("jobname"));
        this.freeText = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("freetext"));
        this.salaryTypeCnr  = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("salarytypecnr"));
        this.salaryTypeLcnr = overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("salarytypelcnr"));
        this.salaryTypeName= overviewCursor.getString(overviewCursor.getColumnIndexOrThrow("salarytypename"));

    }



    /**
     * Deletes the checked rows whose synced value is "0" and keeps synced rows, then reports how
     * many of the checked rows were removed.
     */
    private void DeleteEntries() {

        // Positions refer to the list, which shows cursorLimited in the same order, so position i
        // is cursorLimited row i.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        dbHelper.open();
        int deleted= 0;
        int eingelesen = 0;
        for (int i = 0; i < (cursorLimited.getCount()); i++)
        {
            // Unset positions read as false, so only checked rows are counted and considered.
            if (checked.get(i)) {
                eingelesen ++;

                cursorLimited.moveToPosition(i);
                String isSynced = cursorLimited.getString(cursorLimited.getColumnIndexOrThrow("synced"));
                // Only unsynced rows are deleted; with 3 checked rows of which 1 is synced, the
                // toast reads "2 von 3 Einträgen wurden gelöscht".
                if (isSynced.equals("0")) {
                    dbHelper.sqlquery("Delete from performance where _id='" + cursorLimited.getString(cursorLimited.getColumnIndexOrThrow("_id")) + "' and client ='"+clientNr+"'");
                    deleted++;
                }
            }
        }

        dbHelper.close();
        //Toast to the user that the item has been deleted
        Toast.makeText(this,deleted + " von " + eingelesen + " Einträgen wurden gelöscht"  ,Toast.LENGTH_SHORT).show();

        // Refreshes cursors, list and the calendar's date list so removed days lose their mark.
        CursorRefresh();
        displayListView();
        CalendarCollection.date_collection_arr.clear();
        cursorAll.moveToFirst();
        while (cursorAll.isAfterLast() == false) {
            CalendarCollection.date_collection_arr.add(new CalendarCollection(cursorAll.getString(cursorAll.getColumnIndexOrThrow("date1"))));
            cursorAll.moveToNext();
        }

    }

    /**
     * List adapter that fills date, employee name, project, amount, time span and sync line of
     * each row directly from the cursor.
     */
    public class CustomAdapter extends SimpleCursorAdapter {
        private Context context;
        private int layout;
        private int mSelectedPosition;



        public CustomAdapter(Context context, int layout, Cursor c, String[] from,
                             int[] to) {
            super(context, layout, c, from, to);
            this.context = context;
            this.layout = layout;
            }

        /**
         * CursorAdapter calls bindView on the same row right after newView, so the values set here
         * are overwritten by bindView's values.
         */
        @Override
        public View newView(Context context, Cursor cursor,ViewGroup parent) {
            Cursor c = getCursor();
            final LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(layout, parent, false);

            Tools t = new Tools();
            // Lets populate the date Row
            TextView Date =  (TextView) v.findViewById(R.id.performanceListDate);
            if(Date != null)
                Date.setText(t.DateStringConverter(c.getString(c.getColumnIndexOrThrow("date")),"yyyy-MM-dd","dd.MM.yyyy"));


            // Lets populate the description Row
            TextView desc =  (TextView) v.findViewById(R.id.performanceListMitName);
            if(desc != null)
                desc.setText(c.getString(c.getColumnIndexOrThrow("mitname")));


            // Lets populate the Projektname Row
            TextView projekt =  (TextView) v.findViewById(R.id.performanceListProject);
            if(projekt != null)
                projekt.setText(c.getString(c.getColumnIndexOrThrow("pname")));

            // Lets populate the Arbeitstunden Row
            TextView arbeitsmenge =  (TextView) v.findViewById(R.id.performanceListAmount);
            if(arbeitsmenge != null)
                arbeitsmenge.setText(Float.toString(c.getFloat(c.getColumnIndexOrThrow("amount"))) + " h");


            // Lets populate the Zeitspanne Row
            TextView arbeitszeit =  (TextView) v.findViewById(R.id.performanceListTimeFromTo);
            if(arbeitszeit != null)
                try
                {
                    // Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are the HH:mm part; a date1
                    // holding only a day, as the add action stores it, is too short and the catch
                    // shows an empty span.
                    String time1 = c.getString(c.getColumnIndexOrThrow("date1")).substring(11,16);
                    String time2 = c.getString(c.getColumnIndexOrThrow("date2")).substring(11,16);
                    arbeitszeit.setText(time1 + " - " + time2);
                }catch (Exception e)
                {
                    arbeitszeit.setText("");
                }

                // Lets populate the synced Row
            TextView synced =  (TextView) v.findViewById(R.id.performanceListSynced);
            if(synced != null) {
                // The sync line joins the synced_on string with syncdatetime, passed with the
                // patterns yyyy-MM-dd HH:mm:ss and dd.MM.yyyy HH:mm.
                synced.setText(PerformanceSelectionActivity.this.getString(R.string.synced_on) + " " + t.DateStringConverter(c.getString(c.getColumnIndexOrThrow("syncdatetime")),"yyyy-MM-dd HH:mm:ss","dd.MM.yyyy HH:mm"));
                if (cursorLimited.getString(cursorLimited.getColumnIndexOrThrow("synced")).equals("1")) {
                    synced.setVisibility(View.VISIBLE);
                }else
                {
                    synced.setVisibility(View.GONE);
                }
            }



            return v;
        }

        /**
         * Runs for each row that is displayed, new or recycled, so this is the code that decides
         * what each row shows.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            cursor.getString(cursor.getColumnIndex("mitname"));
            Tools t = new Tools();
            // Lets populate the date Row
            TextView Date =  (TextView) view.findViewById(R.id.performanceListDate);
            if(Date != null)
                Date.setText(t.DateStringConverter(cursor.getString(cursor.getColumnIndexOrThrow("date")),"yyyy-MM-dd","dd.MM.yyyy"));


            // Lets populate the description Row
            TextView desc =  (TextView) view.findViewById(R.id.performanceListMitName);
            if(desc != null)
                desc.setText(cursor.getString(cursor.getColumnIndexOrThrow("mitname")));

            // Lets populate the synced Row
            TextView synced =  (TextView) view.findViewById(R.id.performanceListSynced);
            // The sync line is only filled and shown when synced equals "1"; otherwise it is
            // hidden, which also clears any text left in a recycled view.
            if(synced != null) {
                if (cursorLimited.getString(cursorLimited.getColumnIndexOrThrow("synced")).equals("1")) {
                    synced.setText(PerformanceSelectionActivity.this.getString(R.string.synced_on) + " " + t.DateStringConverter(cursor.getString(cursor.getColumnIndexOrThrow("syncdatetime")),"yyyy-MM-dd HH:mm:ss","dd.MM.yyyy HH:mm"));
                    synced.setVisibility(View.VISIBLE);
                }else
                {
                    synced.setVisibility(View.GONE);
                }
            }


            // Lets populate the Projektname Row
            TextView projekt =  (TextView) view.findViewById(R.id.performanceListProject);
            if(projekt != null)
                projekt.setText(cursor.getString(cursor.getColumnIndexOrThrow("pname")));

            // Lets populate the Arbeitstunden Row
            TextView arbeitsmenge =  (TextView) view.findViewById(R.id.performanceListAmount);
            if(arbeitsmenge != null)
                arbeitsmenge.setText(Float.toString(cursor.getFloat(cursor.getColumnIndexOrThrow("amount"))) + " h");


            // Lets populate the Zeitspanne Row
            TextView arbeitszeit =  (TextView) view.findViewById(R.id.performanceListTimeFromTo);
            if(arbeitszeit != null)
                try
                {
                    // Same HH:mm extraction as in newView; too short or null values fall through
                    // to an empty span.
                    String time1 = cursor.getString(cursor.getColumnIndexOrThrow("date1")).substring(11,16);
                    String time2 = cursor.getString(cursor.getColumnIndexOrThrow("date2")).substring(11,16);
                    arbeitszeit.setText(time1 + " - " + time2);
                }catch (Exception e)
                {
                    arbeitszeit.setText("");
                }

        }

        /**
         * Stores the position and notifies observers so the list redraws its rows.
         */
        public void setSelectedPosition(int position){
            mSelectedPosition = position;

            // inform the view of this change
            notifyDataSetChanged();
        }

    }


}
