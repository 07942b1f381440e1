/*
 * Edits one record of the performance table for the current client. onCreate loads the row into
 * public static fields and can prefill times and hours from the employee's working time scheme or
 * from a running timer. It then shows PerformanceEditFragment, and loadFragment swaps in selection
 * or media fragments while setting toolbarState, which onPrepareOptionsMenu uses to choose the
 * visible menu items. Saving writes the static fields back: a row still marked new is deleted and
 * re-inserted once per comma-separated employee number, while any other row is updated in place,
 * and job and salary values are then copied into the client's overview row. Taking a photo writes
 * a JPEG through the camera app, shrinks it in place and records it in the media table.
 */
package de.prilarex.zeiterfassung1;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The record values are static, so every instance of this activity shares them, and they remain in
 * place across fragment swaps for as long as the process lives.
 */
public class PerformanceEditActivity extends AppCompatActivity {

    /**
     * Opened and closed around each group of queries. The save path replaces it with a fresh
     * DbAdapter before opening it.
     */
    public DbAdapter dbHelper;
    public SimpleCursorAdapter dataAdapter;
    /**
     * The _id of the edited row, taken from the intent extra "id". It goes into the select, update
     * and delete statements and into the prompt's amount update.
     */
    public static Long mDataSetId;
    /**
     * Set by loadFragment and read by onPrepareOptionsMenu and onBackPressed. 0 is the main
     * editor, 1 the project, salary type and job group lists, 2 the media gallery, and 3 the
     * employee list with the action bar hidden.
     */
    public static int toolbarState = 0;
    /**
     * A value of 1 marks a row that has not been saved yet. On save such a row is deleted and
     * replaced by inserts that carry newdataset 0. Rows that are not 1 get default times in
     * onCreate.
     */
    public static int performanceEditNewDataset;
    public static Integer performanceEditSync = 0;
    /**
     * Hours for the record. A value of 0 counts as no hours yet, which triggers the scheme lookup
     * and allows the timer prompt.
     */
    public static Float performanceEditAmount;
    /**
     * Date1 and Date2 are written back to the date1/date2 columns, and the dialog and
     * getWorkingTime set them as "yyyy-MM-dd HH:mm". Mitcnr may hold several employee numbers
     * separated by commas, which the insert path splits.
     */
    public static String performanceEditPcnr, performanceEditUid, performanceEditPname, performanceEditPaddress, performanceEditJobCnr, performanceEditJobName, performanceEditDate1, performanceEditDate2, performanceEditTime1, performanceEditTime2, performanceEditMitcnr, performanceEditMitname, performanceEditJobGroupCnr, performanceEditSalaryTypeCnr, performanceEditSalaryTypeLcnr, performanceEditSalaryTypeName;
    /**
     * When this is 1, save is refused until the free text contains non-blank characters.
     */
    public static int performanceEditRegie;
    public static String performanceEditFreeText;
    public static String performanceEditGroupSelection = "";
    /**
     * The ten free input values map one-to-one to the columns ff1 to ff10 in both the insert and
     * the update.
     */
    public static String cFreeInputField1_Value = "";
    public static String cFreeInputField2_Value = "";
    public static String cFreeInputField3_Value = "";
    public static String cFreeInputField4_Value = "";
    public static String cFreeInputField5_Value = "";
    public static String cFreeInputField6_Value = "";
    public static String cFreeInputField7_Value = "";
    public static String cFreeInputField8_Value = "";
    public static String cFreeInputField9_Value = "";
    public static String cFreeInputField10_Value = "";
    /**
     * Captured when the activity object is constructed, so the default times set in onCreate use
     * that moment.
     */
    Calendar cal = Calendar.getInstance();
    Tools tools = new Tools();
    private Cursor cursorPerformanceEdit;
    /**
     * Loaded from the "clientnr" setting at the start of onCreate. Queries concatenate it into
     * their client conditions to limit them to the current client.
     */
    private String clientNr = "";
    //Camera Stuff
    private File mImageFile;

    //Define ToolbarItems
    MenuItem mCheckItem, mPhotoItem, mCancelItem, mGalleryItem;
    private static Toolbar toolbar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come first because every query below concatenates the client number.
        clientNr = tools.getSettings("clientnr", getBaseContext());
        setContentView(R.layout.activity_performance_edit);

        //Set Status Toolbar Color
        int statusbarcolor = ContextCompat.getColor(this, R.color.ColorSecondary);
        StatusBarUtil.setStatusBarColor(getWindow(), statusbarcolor);

        //Get Data
        Intent intent = getIntent();
        Bundle intentbundle = intent.getExtras();
        // Bundle.getLong returns 0 when the "id" extra is absent.
        mDataSetId = intentbundle.getLong("id");

        //Create new database helper
        dbHelper = new DbAdapter(this);

        dbHelper.open();
        // Selects the edited row by _id and client. Every field read below comes from this
        // cursor's columns.
        String query = "Select * from performance where _id='" + mDataSetId.toString() + "' and client ='" + clientNr + "'";
        cursorPerformanceEdit = dbHelper.sqlquery(query);
        dbHelper.close();

        //Get Data
        performanceEditDate1 = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("date1"));
        // The time fields start out holding the full date1 and date2 strings. They only become
        // "HH:mm" in the prefill branch below or inside getWorkingTime.
        performanceEditTime1 = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("date1"));
        performanceEditDate2 = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("date2"));
        performanceEditTime2 = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("date2"));
        performanceEditPcnr = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("pcnr"));
        performanceEditUid = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("uuid"));
        performanceEditPname = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("pname"));
        performanceEditPaddress = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("paddress"));
        performanceEditJobName = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("jobname"));
        performanceEditJobCnr = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("jobcnr"));
        performanceEditJobGroupCnr = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("jobgroupcnr"));
        // Read here but not written back by either save path.
        performanceEditSync = cursorPerformanceEdit.getInt(cursorPerformanceEdit.getColumnIndexOrThrow("synced"));
        performanceEditNewDataset = cursorPerformanceEdit.getInt(cursorPerformanceEdit.getColumnIndexOrThrow("newdataset"));
        performanceEditAmount = cursorPerformanceEdit.getFloat(cursorPerformanceEdit.getColumnIndexOrThrow("amount"));
        performanceEditMitname = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("mitname"));
        performanceEditMitcnr = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("mitcnr"));

        //Freitextfelder
        cFreeInputField1_Value = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("ff1"));
        cFreeInputField2_Value = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("ff2"));
        cFreeInputField3_Value = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("ff3"));
        cFreeInputField4_Value = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("ff4"));
        cFreeInputField5_Value = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("ff5"));
        cFreeInputField6_Value = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("ff6"));
        cFreeInputField7_Value = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("ff7"));
        cFreeInputField8_Value = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("ff8"));
        cFreeInputField9_Value = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("ff9"));
        cFreeInputField10_Value = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("ff10"));

        //Falls newdataset nicht 1 ist, fülle Zeiten auf
        if (performanceEditNewDataset != 1) {
            // Start is the current hour and minute, and end is one hour later, wrapping past
            // midnight through % 24. For example, at 23:40 this gives "23:40" and "00:40".
            performanceEditTime1 = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            performanceEditTime2 = String.format("%02d:%02d", (cal.get(Calendar.HOUR_OF_DAY) + 1) % 24, cal.get(Calendar.MINUTE));
            performanceEditMitname = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("mitname"));
            //Falls noch keine Stunden vorhanden sind wird die Tagliche Arbeitszeit geladen
            if (performanceEditMitcnr.length() > 0 && performanceEditAmount == 0) {
                performanceEditAmount = getWorkingTime(performanceEditMitcnr, performanceEditDate1);
            }
        }

        // Empty employee and project names are replaced by prompt texts for display. On the update
        // path these texts are saved back into the mitname and pname columns.
        if (performanceEditMitname.length() == 0) {
            performanceEditMitname = "Mitarbeiter wählen";
        }
        if (performanceEditPname.length() == 0) {
            performanceEditPname = "Projekt wählen";
        }
        // The job, salary type, regie and free text fields are read after the prefill, so
        // getWorkingTime cannot affect them.
        performanceEditJobName = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("jobname"));
        performanceEditJobCnr = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("jobcnr"));
        performanceEditJobGroupCnr = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("jobgroupcnr"));
        performanceEditSalaryTypeCnr = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("salarytypecnr"));
        performanceEditSalaryTypeLcnr = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("salarytypelcnr"));
        performanceEditSalaryTypeName = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("salarytypename"));
        performanceEditRegie = cursorPerformanceEdit.getInt(cursorPerformanceEdit.getColumnIndexOrThrow("regie"));
        performanceEditFreeText = cursorPerformanceEdit.getString(cursorPerformanceEdit.getColumnIndexOrThrow("freetext"));


        //Start loading Fragment
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.performance_edit_frame, new PerformanceEditFragment());
        fragmentTransaction.commit();

        // Check if timer is on
        dbHelper.open();
        // Reads the client's timer from the overview table. A timerstart of 0 means no timer is
        // set.
        String queryBreaksTimer = "Select timerstart,timerend from overview where client ='" + clientNr + "'";
        final Cursor cursorTimer = dbHelper.sqlquery(queryBreaksTimer);
        dbHelper.close();
        Long timerstart = cursorTimer.getLong(cursorTimer.getColumnIndexOrThrow("timerstart"));
        Long timerend = cursorTimer.getLong(cursorTimer.getColumnIndexOrThrow("timerend"));
        // The prompt appears only when a timer exists and the record has no hours yet. Otherwise
        // onCreate continues straight to the toolbar setup.
        if (timerstart != 0 && performanceEditAmount == 0) {
            float durationOfBreakInMillies;
            // A timerend of 0 means the timer is still running, so the duration is measured up to
            // now.
            if (timerend == 0) {
                durationOfBreakInMillies = System.currentTimeMillis() - timerstart;
            } else {
                durationOfBreakInMillies = timerend - timerstart;
            }
            // Converts milliseconds to hours in three steps, then rounds to two decimals. For
            // example, 4,000,000 ms becomes 4000 s, then 66.67 min, then 1.1111 h, which rounds to
            // 1.11. Likewise 5,400,000 ms gives 1.5.
            float durationOfBreakInSeconds = durationOfBreakInMillies / 1000f;
            float durationOfBreakInMinutes = durationOfBreakInSeconds / 60f;
            double durationOfBreakInHours = durationOfBreakInMinutes / 60f;
            durationOfBreakInHours = Math.round(durationOfBreakInHours * 100d) / 100d;
            // The same rounded text is shown in the message and written to the amount column, so
            // both always match.
            final String amount = Double.toString(durationOfBreakInHours);
            final double doubleDurationOfBreakInHours = durationOfBreakInHours;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Sollen die Stunden (" + amount + " h) aus der Leistungserfassung übernommen werden?");
            // The dialog cannot be dismissed without choosing one of its two buttons.
            builder.setCancelable(false);
            // Accepting stores the hours in the row, restarts the timer at the current time, and
            // derives the dates from the timer. For example, a start at 08:00 with 1.5 h gives
            // Date1 08:00 and Date2 09:30. The fragment is then replaced so it shows these values.
            builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dbHelper.open();
                    dbHelper.sqlquery("update performance set amount='" + amount + "' where _id='" + mDataSetId.toString() + "' and client='" + clientNr + "'");
                    dbHelper.open();
                    // Resets the timer with start set to now and end set to 0, so the next prompt
                    // measures from this moment.
                    dbHelper.sqlquery("update overview set timerStart='" + Long.toString(System.currentTimeMillis()) + "', timerEnd='0' where client='" + clientNr + "'");
                    dbHelper.close();
                    performanceEditAmount = (float) doubleDurationOfBreakInHours;
                    // Date1 and Date2 use the unrounded duration, so they can differ slightly from
                    // the rounded amount.
                    performanceEditDate1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timerstart));
                    performanceEditDate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timerstart + (long) durationOfBreakInMillies));
                    Log.d("performanceEditDate1", performanceEditDate1);
                    Log.d("performanceEditDate2", performanceEditDate2);

                    //Reload Fragment
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.findFragmentById(R.id.performance_edit_frame);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.performance_edit_frame, new PerformanceEditFragment());
                    fragmentTransaction.commit();
                    fragmentManager.beginTransaction();
                    dialog.cancel();
                }
            });

            // Declining leaves the row, the timer and the amount unchanged.
            builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alertTrackInformation = builder.create();
            alertTrackInformation.show();
        }

        // attaching the toolbar to activity
        toolbar = (Toolbar) findViewById(R.id.tool_bar_performance_edit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Invalidating the menu makes the framework run onPrepareOptionsMenu again, which applies the
     * current toolbarState.
     */
    public void updateActionBar() {
        //Update the Items in the Actionbar reslected by toolbarstate
        getSupportActionBar().invalidateOptionsMenu();
        supportInvalidateOptionsMenu();
        invalidateOptionsMenu();
    }

    /**
     * Maps a fragment name to the fragment shown in performance_edit_frame and to a toolbarState.
     * An empty or unknown name returns to the main editor with state 0.
     */
    public void loadFragment(String newfragment) {
        //Lade Fragment je nachdem auf welches geklickt wurde
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //Verzweige auf die Fragments
        switch (newfragment) {
            case "":
                fragmentTransaction.replace(R.id.performance_edit_frame, new PerformanceEditFragment());
                toolbarState = 0;
                break;
            case "PerformanceEditProjectSelectionFragment":
                fragmentTransaction.replace(R.id.performance_edit_frame, new PerformanceEditProjectSelectionFragment());
                toolbarState = 1;
                break;
            case "PerformanceEditEmployerSelectionFragment":
                fragmentTransaction.replace(R.id.performance_edit_frame, new PerformanceEditEmployerSelectionFragment());
                // Employee selection uses state 3, which hides the whole action bar.
                toolbarState = 3;
                break;
            case "PerformanceEditSalaryTypeSelectionFragment":
                fragmentTransaction.replace(R.id.performance_edit_frame, new PerformanceEditSalaryTypeSelectionFragment());
                toolbarState = 1;
                break;
            case "PerformanceEditJobGroupSelectionFragment":
                fragmentTransaction.replace(R.id.performance_edit_frame, new PerformanceEditJobGroupSelectionFragment());
                toolbarState = 1;
                break;
            // The media fragment receives the project number and the record's uuid rather than its
            // _id. The uuid is also what onActivityResult stores as performanceid.
            case "PerformanceEditMediaFragment":
                Bundle bundle = new Bundle();
                bundle.putString("pcnr", performanceEditPcnr);
                bundle.putString("performanceid", performanceEditUid);
                MediaFragment mediaFragment = new MediaFragment();
                mediaFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.performance_edit_frame, mediaFragment);
                toolbarState = 2;
                break;
            default:
                fragmentTransaction.replace(R.id.performance_edit_frame, new PerformanceEditFragment());
                toolbarState = 0;
                break;
        }
        // toolbarState is already set at this point, so the refreshed menu matches the fragment
        // being committed.
        updateActionBar();
        fragmentTransaction.commit();
        fragmentManager.beginTransaction();
    }

    /**
     * Inflates the menu and caches its four items for onPrepareOptionsMenu. The framework calls
     * this before the prepare pass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_performance_edit, menu);
        mCheckItem = menu.findItem(R.id.action_save);
        mPhotoItem = menu.findItem(R.id.action_photo);
        mCancelItem = menu.findItem(R.id.action_cancel);
        mGalleryItem = menu.findItem(R.id.action_media_gallery);
        return true;
    }

    /**
     * Sets item visibility from toolbarState. State 0 shows save and gallery with the up arrow, 1
     * shows only cancel, 2 shows photo and cancel, and 3 hides the bar. Any other value leaves the
     * current visibility unchanged.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (toolbarState == 0) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mCheckItem.setVisible(true);
            mPhotoItem.setVisible(false);
            mCancelItem.setVisible(false);
            mGalleryItem.setVisible(true);
        } else if (toolbarState == 1) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mCheckItem.setVisible(false);
            mPhotoItem.setVisible(false);
            mCancelItem.setVisible(true);
            mGalleryItem.setVisible(false);
        } else if (toolbarState == 2) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mCheckItem.setVisible(false);
            mPhotoItem.setVisible(true);
            mCancelItem.setVisible(true);
            mGalleryItem.setVisible(false);
        } else if (toolbarState == 3) {
            getSupportActionBar().hide();
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mCheckItem.setVisible(false);
            mPhotoItem.setVisible(false);
            mCancelItem.setVisible(false);
            mGalleryItem.setVisible(false);
        }

        return true;
    }

    /**
     * Each action id is checked in turn. Only save returns early, whether it stores the record or
     * refuses it, and every other item falls through to super, including the up arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Take a Photo
        if (id == R.id.action_photo) {
            // The photo action is visible only in state 2, the media gallery.
            startCamera();
        }

        // Media Gallery
        if (id == R.id.action_media_gallery) {
            loadFragment("PerformanceEditMediaFragment");
        }

        // When cancel go back
        if (id == R.id.action_cancel) {
            // Cancel discards nothing: it shows the main editor again with the static values as
            // they are.
            loadFragment("");
        }

        // When save go back and save
        if (id == R.id.action_save) {
            //Inform user that free text is required when datasetregie = 1
            if (performanceEditRegie == 1 && performanceEditFreeText.trim().length() == 0) {
                Toast.makeText(PerformanceEditActivity.this, "Regieleistung\nEs muss ein Buchungstext eingegeben werden", Toast.LENGTH_SHORT).show();
                EditText et = (EditText) findViewById(R.id.performanceEditFreeText);
                et.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
                return true;
            } else {
                //Create new database helper
                dbHelper = new DbAdapter(this);
                dbHelper.open();

                //if new dataset is 1 delete data with that id first
                if (performanceEditNewDataset == 1) {
                    String queryDelete = "Delete from performance where _id='" + mDataSetId.toString() + "'";
                    dbHelper.sqlquery(queryDelete);

                    //Insert new Data Sets for each Employer
                    String performanceEditMitcnrAll[] = performanceEditMitcnr.split(",");
                    for (String x : performanceEditMitcnrAll) {
                        // The employee number and name for each row come from the employers table,
                        // not from the stored performanceEditMitname.
                        Cursor cursorEmployers = dbHelper.sqlquery("Select * from employers where cnr=" + DatabaseUtils.sqlEscapeString(x) + " and client='" + clientNr + "'");
                        // Inserted rows get newdataset 0, so opening them again takes the update
                        // path. Amount and regie are written as quoted text.
                        String queryDatasets = "Insert into performance (uuid,client,date1,date2,pcnr,pname,paddress,mitcnr,mitname,jobcnr,jobname,jobgroupcnr,salaryTypeCnr,salaryTypeLcnr,salaryTypeName,amount,freeText," +
                                "ff1,ff2,ff3,ff4,ff5,ff6,ff7,ff8,ff9,ff10,newdataset, regie)  VALUES ('"
                                + UUID.randomUUID() + "','"
                                + clientNr + "',"
                                + DatabaseUtils.sqlEscapeString(performanceEditDate1) + ","
                                + DatabaseUtils.sqlEscapeString(performanceEditDate2) + ","
                                + DatabaseUtils.sqlEscapeString(performanceEditPcnr) + ","
                                + DatabaseUtils.sqlEscapeString(performanceEditPname) + ","
                                + DatabaseUtils.sqlEscapeString(performanceEditPaddress) + ","
                                + DatabaseUtils.sqlEscapeString(cursorEmployers.getString(cursorEmployers.getColumnIndexOrThrow("cnr"))) + ","
                                + DatabaseUtils.sqlEscapeString(cursorEmployers.getString(cursorEmployers.getColumnIndexOrThrow("name"))) + ","
                                + DatabaseUtils.sqlEscapeString(performanceEditJobCnr) + ","
                                + DatabaseUtils.sqlEscapeString(performanceEditJobName) + ","
                                + DatabaseUtils.sqlEscapeString(performanceEditJobGroupCnr) + ","
                                + DatabaseUtils.sqlEscapeString(performanceEditSalaryTypeCnr) + ","
                                + DatabaseUtils.sqlEscapeString(performanceEditSalaryTypeLcnr) + ","
                                + DatabaseUtils.sqlEscapeString(performanceEditSalaryTypeName) + ","
                                + "'" + performanceEditAmount + "',"
                                + DatabaseUtils.sqlEscapeString(performanceEditFreeText) + ","
                                + DatabaseUtils.sqlEscapeString(cFreeInputField1_Value) + ","
                                + DatabaseUtils.sqlEscapeString(cFreeInputField2_Value) + ","
                                + DatabaseUtils.sqlEscapeString(cFreeInputField3_Value) + ","
                                + DatabaseUtils.sqlEscapeString(cFreeInputField4_Value) + ","
                                + DatabaseUtils.sqlEscapeString(cFreeInputField5_Value) + ","
                                + DatabaseUtils.sqlEscapeString(cFreeInputField6_Value) + ","
                                + DatabaseUtils.sqlEscapeString(cFreeInputField7_Value) + ","
                                + DatabaseUtils.sqlEscapeString(cFreeInputField8_Value) + ","
                                + DatabaseUtils.sqlEscapeString(cFreeInputField9_Value) + ","
                                + DatabaseUtils.sqlEscapeString(cFreeInputField10_Value) + ","
                                + "0"
                                + ",'" + Integer.toString(performanceEditRegie) + "')";
                        dbHelper.sqlquery(queryDatasets);

                    }
                } else {
                    // Updates the existing row by _id and client. The comma list in mitcnr is
                    // stored as it is, without splitting.
                    String queryDatasets = "UPDATE performance SET date1=" + DatabaseUtils.sqlEscapeString(performanceEditDate1) + ","
                            + "date2=" + DatabaseUtils.sqlEscapeString(performanceEditDate2) + ","
                            + "pcnr=" + DatabaseUtils.sqlEscapeString(performanceEditPcnr) + ","
                            + "pname=" + DatabaseUtils.sqlEscapeString(performanceEditPname) + ","
                            + "paddress=" + DatabaseUtils.sqlEscapeString(performanceEditPaddress) + ","
                            + "mitcnr=" + DatabaseUtils.sqlEscapeString(performanceEditMitcnr) + ","
                            + "mitname=" + DatabaseUtils.sqlEscapeString(performanceEditMitname) + ","
                            + "jobcnr=" + DatabaseUtils.sqlEscapeString(performanceEditJobCnr) + ","
                            + "jobname=" + DatabaseUtils.sqlEscapeString(performanceEditJobName) + ","
                            + "jobgroupcnr=" + DatabaseUtils.sqlEscapeString(performanceEditJobGroupCnr) + ","
                            + "salaryTypeCnr=" + DatabaseUtils.sqlEscapeString(performanceEditSalaryTypeCnr) + ","
                            + "salaryTypeLcnr=" + DatabaseUtils.sqlEscapeString(performanceEditSalaryTypeLcnr) + ","
                            + "salaryTypeName=" + DatabaseUtils.sqlEscapeString(performanceEditSalaryTypeName) + ","
                            + "amount='" + performanceEditAmount + "',"
                            + "freeText=" + DatabaseUtils.sqlEscapeString(performanceEditFreeText) + ","
                            + "ff1=" + DatabaseUtils.sqlEscapeString(cFreeInputField1_Value) + ","
                            + "ff2=" + DatabaseUtils.sqlEscapeString(cFreeInputField2_Value) + ","
                            + "ff3=" + DatabaseUtils.sqlEscapeString(cFreeInputField3_Value) + ","
                            + "ff4=" + DatabaseUtils.sqlEscapeString(cFreeInputField4_Value) + ","
                            + "ff5=" + DatabaseUtils.sqlEscapeString(cFreeInputField5_Value) + ","
                            + "ff6=" + DatabaseUtils.sqlEscapeString(cFreeInputField6_Value) + ","
                            + "ff7=" + DatabaseUtils.sqlEscapeString(cFreeInputField7_Value) + ","
                            + "ff8=" + DatabaseUtils.sqlEscapeString(cFreeInputField8_Value) + ","
                            + "ff9=" + DatabaseUtils.sqlEscapeString(cFreeInputField9_Value) + ","
                            + "ff10=" + DatabaseUtils.sqlEscapeString(cFreeInputField10_Value)
                            + ",regie='" + Integer.toString(performanceEditRegie) + "'"
                            + " where _id='" + mDataSetId.toString() + "' and client='" + clientNr + "'";
                    dbHelper.sqlquery(queryDatasets);

                }

                //When remember free text is not activated empty free text field
                if (tools.getSettings("rememberFreetext", getBaseContext()).equals("0")) {
                    performanceEditFreeText = "";
                }

                // Also save the new values to the overview
                String queryOverview = "UPDATE overview SET jobgroupcnr=" + DatabaseUtils.sqlEscapeString(performanceEditJobGroupCnr) + ","
                        + "jobcnr=" + DatabaseUtils.sqlEscapeString(performanceEditJobCnr) + ","
                        + "jobname=" + DatabaseUtils.sqlEscapeString(performanceEditJobName) + ","
                        + "freetext=" + DatabaseUtils.sqlEscapeString(performanceEditFreeText) + ","
                        + "salaryTypeCnr=" + DatabaseUtils.sqlEscapeString(performanceEditSalaryTypeCnr) + ","
                        + "salaryTypeLcnr=" + DatabaseUtils.sqlEscapeString(performanceEditSalaryTypeLcnr) + ","
                        + "salaryTypeName=" + DatabaseUtils.sqlEscapeString(performanceEditSalaryTypeName) + ""
                        + "where "
                        + "client='" + clientNr + "'";
                dbHelper.sqlquery(queryOverview);

                //Close connection
                dbHelper.close();
                // The activity closes after the database is closed, without returning a result.
                finish();

                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Launches the camera only when write-storage and camera permissions were both granted before
     * this call. If either is missing, all three permissions are requested with code 1, and the
     * user has to press photo again afterwards.
     */
    private void startCamera() {
        //Camera activity
        //Create permissions string
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA"};

        //Check if Storing Permission is granted
        int hasStoragePermission = ActivityCompat.checkSelfPermission(PerformanceEditActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasCameraPermission = ActivityCompat.checkSelfPermission(PerformanceEditActivity.this, android.Manifest.permission.CAMERA);
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED || hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PerformanceEditActivity.this, perms, 1);
        }
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasStoragePermission == PackageManager.PERMISSION_GRANTED) {

            //Start camera intent
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Permission has been granted
            File mediaDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/PrilaRex/Zeiterfassung");
            boolean isDirectoryCreated = true;

            if (!mediaDir.exists()) {
                isDirectoryCreated = mediaDir.mkdirs();
            }

            if (isDirectoryCreated) {
                // The file name is built from the current time plus ".jpg".
                String imageFileName = new SimpleDateFormat("yyyyddMMHHmmss").format(new Date());
                mImageFile = new File(mediaDir, imageFileName + ".jpg");

                // The camera app writes the full-size image to mImageFile through this
                // FileProvider content URI. Request code 0 is the one onActivityResult checks.
                Uri uri = FileProvider.getUriForFile(PerformanceEditActivity.this, "de.prilarex.zeiterfassung1.provider", mImageFile);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 0);
            } else {
                // No camera is launched when the folder cannot be created.
                Toast.makeText(PerformanceEditActivity.this, "Ordner konnte nicht erstellt werden. Bild wurde nicht gespeichert", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Handles only request code 0 with RESULT_OK. The photo is shrunk and rewritten in place,
     * recorded in the media table, and then the gallery is shown again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Handle Picture from Camera
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Load the picture and scale it down
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 decodes at a quarter of each dimension, so a 4000x3000 photo becomes
            // 1000x750 before scaleDown is called with 1024.
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(mImageFile.toString(), options);
            bitmap = tools.scaleDown(bitmap, 1024, true);

            // Overwrite picture with new size
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(mImageFile.toString());
                // The smaller bitmap overwrites the original file as a JPEG at quality 80.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //Store picture to database
            dbHelper.open();
            // The file name is the text after the last '/' of the path. For example,
            // ".../Zeiterfassung/a.jpg" gives "a.jpg", while the full path goes into filepath.
            String queryInsertMedia = "insert into media (uid,client,pcnr,performanceid,filename,filepath) VALUES ( '" + UUID.randomUUID() + "'," + DatabaseUtils.sqlEscapeString(clientNr) + "," + DatabaseUtils.sqlEscapeString(performanceEditPcnr) + "," + DatabaseUtils.sqlEscapeString(performanceEditUid) + "," + DatabaseUtils.sqlEscapeString(mImageFile.toString().substring(mImageFile.toString().lastIndexOf("/") + 1)) + "," + DatabaseUtils.sqlEscapeString(mImageFile.toString()) + ")";
            dbHelper.sqlquery(queryInsertMedia);
            dbHelper.close();

            //Reload MediaFragment
            loadFragment("PerformanceEditMediaFragment");

        }
    }

    /**
     * When nothing has focus, getCurrentFocus returns null and the resulting exception is caught,
     * so the call does nothing.
     */
    public void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * From the main editor, back closes the activity without saving. From any other fragment it
     * returns to the editor.
     */
    @Override
    public void onBackPressed() {
        //When in Main Fragment close activtiy and go back to main Activity else load PerformanceEditFragment
        if (toolbarState == 0) {
            finish();
        } else {
            loadFragment("");
        }
    }

    /**
     * Returns the planned hours for the employee on the given date from the working time scheme
     * positions. When a position is found, it also sets Time1, Time2, Date1 and Date2 from that
     * position's times. It returns 0 if the employee, the scheme or the position is missing, or if
     * a date cannot be parsed.
     */
    public float getWorkingTime(String sEmpCnr, String sWorkingDate) {
        float fPlanHours = 0;

        Cursor cursorEmployerList;
        dbHelper.open();
        String queryGetEmployers = "select * from employers where cnr=" + DatabaseUtils.sqlEscapeString(sEmpCnr) + " and client='" + clientNr + "'";
        cursorEmployerList = dbHelper.sqlquery(queryGetEmployers);
        if (cursorEmployerList.getCount() > 0) {
            // The employee's azm column selects both the scheme header and its position rows.
            String queryGetWorkTimeScheme = "Select * from workingtimeschemes where client='" + clientNr + "' and nr='" + cursorEmployerList.getInt(cursorEmployerList.getColumnIndex("azm")) + "'";
            String queryGetWorkTimeSchemePos = "Select nrazm from workingtimeschemes_pos where client='" + clientNr + "' and nrazm='" + cursorEmployerList.getInt(cursorEmployerList.getColumnIndex("azm")) + "'";
            Cursor cursorGetWorkTimeScheme = dbHelper.sqlquery(queryGetWorkTimeScheme);
            Cursor cursorGetWorkTimeSchemePos = dbHelper.sqlquery(queryGetWorkTimeSchemePos);

            // Both the scheme header and at least one position row must exist, otherwise the
            // result stays 0.
            if (cursorGetWorkTimeScheme.getCount() > 0 && cursorGetWorkTimeSchemePos.getCount() > 0) {

                //DECLARE date objects
                String sEmpAZM_From = cursorEmployerList.getString(cursorEmployerList.getColumnIndexOrThrow("azm_from"));
                Date date = null;
                Date date2 = null;
                try {
                    //USE THE SAME FORMAT AS INPUT
                    SimpleDateFormat informat = new SimpleDateFormat("yyyy-MM-dd");
                    // Only the leading yyyy-MM-dd part is parsed, and any text after it is
                    // ignored.
                    date = informat.parse(sWorkingDate);
                    date2 = informat.parse(sEmpAZM_From);
                } catch (Exception e) {
                }
                //Return 0 if dates could not be parsed
                if (date == null || date2 == null) {
                    dbHelper.close();
                    return 0;
                }

                //Get count of the days of the defined employer work time scheme
                Integer iGetCountDaysOfWorkTimeScheme = cursorGetWorkTimeSchemePos.getCount();
                Integer iEmpAZMFromDay = cursorEmployerList.getInt(cursorEmployerList.getColumnIndexOrThrow("azm_from_day"));

                //Add days to saved day to get start of monday of startdate
                Calendar cal = Calendar.getInstance();
                cal.setTime(date2);
                // Moves the scheme start back by azm_from_day - 1 days. For example, azm_from_day
                // 3 moves it back 2 days.
                cal.add(Calendar.DATE, -iEmpAZMFromDay + 1);
                Date newDate = cal.getTime();
                //Get days between today and workingtime scheme start day but add 1 day because of morning hours are shifted
                long lNumberOfDaysBetweenTodayAndWorkingTimeSchemeStartDay = Math.round((date.getTime() - newDate.getTime()) / (double) TimeUnit.DAYS.toMillis(1)) + 1;
                //Get today divided by total days of scheme
                double dCurrentDayOfCycle = (double) lNumberOfDaysBetweenTodayAndWorkingTimeSchemeStartDay / (double) iGetCountDaysOfWorkTimeScheme;
                //Get the fractional part and multiply it with the count
                int iModulo = (int) (dCurrentDayOfCycle);
                // The fractional part times the cycle length equals the day count modulo the
                // length. With 7 positions, day 10 gives 10/7 = 1.43, then 0.43 × 7 = 3, while day
                // 14 gives 2.0 and so position 0.
                dCurrentDayOfCycle = (dCurrentDayOfCycle - iModulo) * (double) iGetCountDaysOfWorkTimeScheme;

                Log.d("currentDayOfCycle", Double.toString(dCurrentDayOfCycle));

                //Using the result of the above formula for getting the position select workingtimeschemes table and select rows of table
                String queryGetWorkTimeSchemePosResult = "Select * from workingtimeschemes_pos where client='" + clientNr + "' and nrazm='" + cursorEmployerList.getInt(cursorEmployerList.getColumnIndex("azm")) + "' and nrpos='" + Math.round(dCurrentDayOfCycle) + "'";
                Cursor cursorGetWorkTimeSchemePosResult = dbHelper.sqlquery(queryGetWorkTimeSchemePosResult);
                if (cursorGetWorkTimeSchemePosResult.getCount() > 0) {
                    //Return Hour and save time in format yyyy-MM-dd HH:mm
                    fPlanHours = cursorGetWorkTimeSchemePosResult.getFloat(cursorGetWorkTimeSchemePosResult.getColumnIndexOrThrow("planh"));
                    // The first five characters of the start and end times are kept, so "07:30:00"
                    // becomes "07:30".
                    performanceEditTime1 = cursorGetWorkTimeSchemePosResult.getString(cursorGetWorkTimeSchemePosResult.getColumnIndexOrThrow("rwb")).substring(0, 5);
                    performanceEditTime2 = cursorGetWorkTimeSchemePosResult.getString(cursorGetWorkTimeSchemePosResult.getColumnIndexOrThrow("rwe")).substring(0, 5);
                    //UPDATE performanceEditDate1+2 because we have new defined times
                    //Create format
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    //Get current time
                    Date currentTime = Calendar.getInstance().getTime();
                    //Try to parse and format to format
                    try {
                        // Date1 is rebuilt from its own date part plus the new start time. On a
                        // parse error it keeps its old value.
                        currentTime = formatter.parse(performanceEditDate1.substring(0, 10) + " " + performanceEditTime1);
                        Log.d("performanceEditDate1", performanceEditDate1);
                        performanceEditDate1 = DateFormat.format("yyyy-MM-dd HH:mm", currentTime).toString();
                        Log.d("performanceEditDate1", performanceEditDate1);
                    } catch (ParseException e) {
                        Log.d("On UpdateCurrentDate", e.getMessage());
                    }
                    //Get current time
                    currentTime = Calendar.getInstance().getTime();
                    try {
                        // Date2 takes its date part from Date1, so both times fall on the same
                        // day.
                        currentTime = formatter.parse(performanceEditDate1.substring(0, 10) + " " + performanceEditTime2);
                        Log.d("performanceEditDate2", performanceEditDate2);
                        performanceEditDate2 = DateFormat.format("yyyy-MM-dd HH:mm", currentTime).toString();
                        Log.d("performanceEditDate2", performanceEditDate2);
                    } catch (ParseException e) {
                        Log.d("On UpdateCurrentDate", e.getMessage());
                    }
                }
            }
        }
        dbHelper.close();
        return fPlanHours;
    }

}
