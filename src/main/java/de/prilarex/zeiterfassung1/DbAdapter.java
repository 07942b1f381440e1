/*
 * Defines the SQLite schema of the app's local database and gives access to it through raw SQL
 * queries. A caller constructs DbAdapter with a Context and calls open() before any query. open()
 * builds the private DatabaseHelper and keeps a writable database in mDb, and close() releases it
 * when done. The helper creates every table and the seed rows on a fresh install in onCreate, and
 * onUpgrade brings an older database forward one version number at a time up to DATABASE_VERSION.
 * The settings table is a key-value store filled here, and every other table carries a client text
 * column.
 */
package de.prilarex.zeiterfassung1;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Holds one open database per instance: SQL goes straight to mDb, either through sqlquery or by
 * callers using the public field directly.
 */
public class DbAdapter {

    private static final String TAG = "DbAdapter";
    /**
     * Null until open() runs; close() checks for that, so closing an adapter that was never opened
     * does nothing.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Null until open() assigns it, so calling sqlquery on an adapter that was not opened throws a
     * NullPointerException.
     */
    public SQLiteDatabase mDb;

    /**
     * Columns cnr, name and address have no declared type, so SQLite gives them no affinity and
     * stores values as passed. DECIMAL(10,5) only gives NUMERIC affinity; SQLite does not enforce
     * the precision or scale.
     */
    private static final String DATABASE_CREATE_PROJEKTE =
            "CREATE TABLE if not exists projects (_id integer    PRIMARY KEY autoincrement," +
            "client text    NOT NULL DEFAULT '', " +
            "cnr            NOT NULL DEFAULT '', " +
            "name           NOT NULL DEFAULT '',"+
            "address        NOT NULL DEFAULT '',"+
            "debit          DECIMAL(10,5)," +
            "performedhours DECIMAL(10,5));";
    /**
     * Each row stores the codes and names of project, employee, job and salary type as plain text
     * instead of referencing their rows by _id, so it keeps the values written at the time. date
     * defaults to CURRENT_TIMESTAMP, which SQLite fills as UTC text in the form YYYY-MM-DD
     * HH:MM:SS. A row inserted without the last columns starts with newdataset 1 and synced 0.
     */
    private static final String DATABASE_CREATE_PERFORMANCE =
            "CREATE TABLE if not exists performance (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', "+
                    "uuid text NOT NULL DEFAULT '', "+
                    "date datetime NOT NULL DEFAULT CURRENT_TIMESTAMP, "+
                    "date1 datetime NOT NULL DEFAULT '0000-00-00T00:00', "+
                    "date2 datetime NOT NULL DEFAULT '0000-00-00T00:00', "+
                    "pcnr text NOT NULL DEFAULT '', "+
                    "pname text NOT NULL DEFAULT '',"+
                    "paddress text NOT NULL DEFAULT '',"+
                    "mitcnr text NOT NULL DEFAULT '',"+
                    "mitname text NOT NULL DEFAULT '',"+
                    "jobcnr text NOT NULL DEFAULT '',"+
                    "jobname text NOT NULL DEFAULT '',"+
                    "jobgroupcnr text NOT NULL DEFAULT '',"+
                    "salarytypecnr text NOT NULL DEFAULT '',"+
                    "salarytypelcnr text NOT NULL DEFAULT '',"+
                    "salarytypename text NOT NULL DEFAULT '',"+
                    "amount DECIMAL(10,5) ," +
                    "freetext text NOT NULL DEFAULT '' ," +
                    "ff1 text NOT NULL DEFAULT '' ," +
                    "ff2 text NOT NULL DEFAULT '' ," +
                    "ff3 text NOT NULL DEFAULT '' ," +
                    "ff4 text NOT NULL DEFAULT '' ," +
                    "ff5 text NOT NULL DEFAULT '' ," +
                    "ff6 text NOT NULL DEFAULT '' ," +
                    "ff7 text NOT NULL DEFAULT '' ," +
                    "ff8 text NOT NULL DEFAULT '' ," +
                    "ff9 text NOT NULL DEFAULT '' ," +
                    "ff10 text NOT NULL DEFAULT '' ," +
                    "regie integer DEFAULT 0 ," +
                    "syncdatetime text NOT NULL DEFAULT '' ," +
                    "newdataset integer NOT NULL DEFAULT 1 ," +
                    "synced integer DEFAULT 0);";

    /**
     * Rows point to a performance row through performanceid, which is text rather than an integer
     * foreign key, and keep the file name and path alongside it.
     */
    private static final String DATABASE_CREATE_MEDIA =
            "CREATE TABLE if not exists media (_id integer PRIMARY KEY autoincrement," +
                    "uid text NOT NULL DEFAULT '', "+
                    "client text NOT NULL DEFAULT '',"+
                    "pcnr text NOT NULL DEFAULT '',"+
                    "performanceid text NOT NULL DEFAULT '',"+
                    "filename text NOT NULL DEFAULT '', " +
                    "filepath text NOT NULL DEFAULT '', " +
                    "syncdatetime text NOT NULL DEFAULT '' ," +
                    "synced integer DEFAULT 0);";

    /**
     * Each job row repeats its groupcnr and groupname as text, separately from the jobsgroups and
     * jobsgroupslinks tables.
     */
    private static final String DATABASE_CREATE_JOBS =
            "CREATE TABLE if not exists jobs (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', " +
                    "groupcnr text NOT NULL DEFAULT '', " +
                    "groupname text NOT NULL DEFAULT '', " +
                    "cnr text NOT NULL DEFAULT '', " +
                    "name text NOT NULL DEFAULT '', " +
                    "mc text NOT NULL DEFAULT '');";
    private static final String DATABASE_CREATE_JOBS_GROUPS =
            "CREATE TABLE if not exists jobsgroups (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', " +
                    "cnr text NOT NULL DEFAULT '', " +
                    "name text NOT NULL DEFAULT '');";
    /**
     * Pairs a job code (cnr) with a group code (cnrgroup); with no unique constraint, one code can
     * be linked to several groups or the same pair can be stored twice.
     */
    private static final String DATABASE_CREATE_JOBS_GROUPS_LINK =
            "CREATE TABLE if not exists jobsgroupslinks (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', " +
                    "cnr text NOT NULL DEFAULT '', " +
                    "cnrgroup text NOT NULL DEFAULT '');";
    /**
     * azm_from defaults to the text '0000-00-00' rather than NULL, so a row without a start date
     * still satisfies NOT NULL.
     */
    private static final String DATABASE_CREATE_EMPLOYERS =
            "CREATE TABLE if not exists employers (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', "+
                    "uid NOT NULL DEFAULT '', "+
                    "cnr NOT NULL DEFAULT '', "+
                    "title NOT NULL DEFAULT '',"+
                    "name NOT NULL DEFAULT '',"+
                    "azm NOT NULL DEFAULT '',"+
                    "azm_from date NOT NULL DEFAULT '0000-00-00', "+
                    "azm_from_day integer DEFAULT 0,"+
                    "selected integer DEFAULT 0);";

    private static final String DATABASE_CREATE_SALARY_TYPE =
            "CREATE TABLE if not exists salarytypes (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', " +
                    "cnr text NOT NULL DEFAULT '', " +
                    "lcnr text NOT NULL DEFAULT '', " +
                    "name text NOT NULL DEFAULT '');";
    private static final String DATABASE_CREATE_SALARY_TYPE_GROUPS =
            "CREATE TABLE if not exists salarytypesgroups (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', " +
                    "cnr text NOT NULL DEFAULT '', " +
                    "name text NOT NULL DEFAULT '');";
    /**
     * Links salary type codes to group codes in the same way jobsgroupslinks does for jobs, with
     * no uniqueness on the pair.
     */
    private static final String DATABASE_CREATE_SALARY_TYPE_GROUPS_LINK =
            "CREATE TABLE if not exists salarytypesgroupslinks (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', " +
                    "cnr text NOT NULL DEFAULT '', " +
                    "cnrgroup text NOT NULL DEFAULT '');";

    /**
     * onCreate seeds this table with a single row, which combines the chosen project, employee,
     * job and salary type with timer fields and the login fields lastuser, password and
     * savepassword. timerstart and timerend get INTEGER affinity because their type contains INT.
     */
    private static final String DATABASE_CREATE_OVERVIEW =
            "CREATE TABLE if not exists Overview (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', "+
                    "pcnr NOT NULL DEFAULT '', "+
                    "pname NOT NULL DEFAULT '',"+
                    "paddress NOT NULL DEFAULT '',"+
                    "debit DECIMAL(10,5),"+
                    "mitcnr NOT NULL DEFAULT '',"+
                    "mitname NOT NULL DEFAULT '',"+
                    "jobgroupcnr NOT NULL DEFAULT '',"+
                    "jobcnr NOT NULL DEFAULT '',"+
                    "jobname NOT NULL DEFAULT '',"+
                    "freetext NOT NULL DEFAULT '',"+
                    "salarytypecnr NOT NULL DEFAULT '',"+
                    "salarytypelcnr NOT NULL DEFAULT '',"+
                    "salarytypename NOT NULL DEFAULT '',"+
                    "timerstart MEDIUMINT,"+
                    "timerend MEDIUMINT,"+
                    "userrights INT  NOT NULL DEFAULT 0,"+
                    "newupdate integer,"+
                    "lastuser NOT NULL DEFAULT '',"+
                    "password NOT NULL DEFAULT '',"+
                    "savepassword integer);";

    /**
     * admin is an integer flag that defaults to 0; uid and employercnr are what upgrade step 11
     * added to older databases.
     */
    private static final String DATABASE_CREATE_USERS =
            "CREATE TABLE if not exists users (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', " +
                    "uid text NOT NULL DEFAULT '', " +
                    "cnr text NOT NULL DEFAULT '', " +
                    "name text NOT NULL DEFAULT '', " +
                    "login text NOT NULL DEFAULT '', " +
                    "employercnr text NOT NULL DEFAULT '', " +
                    "admin integer default 0, " +
                    "password text NOT NULL DEFAULT '');";
    /**
     * Maps a client value to a clouddb text; neither column is unique.
     */
    private static final String DATABASE_CREATE_CLIENTSDB =
            "CREATE TABLE if not exists clientsdb (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', " +
                    "clouddb text NOT NULL DEFAULT '');";
    /**
     * Key-value store: v1 holds the key and c1 the value, both as text. v1 is not unique, so
     * inserting an existing key again leaves two rows with that key.
     */
    private static final String DATABASE_CREATE_SETTINGS =
            "CREATE TABLE if not exists settings (_id integer PRIMARY KEY autoincrement," +
                    "v1 text NOT NULL DEFAULT '', " +
                    "c1 text NOT NULL DEFAULT '');";
    /**
     * Connects users to employers by their uid text columns rather than by _id.
     */
    private static final String DATABASE_CREATE_USERS_EMPLOYERS_LINK =
            "CREATE TABLE if not exists users_employers_link (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', "+
                    "uid_user NOT NULL DEFAULT '',"+
                    "uid_employer NOT NULL DEFAULT '');";

    /**
     * Stores ten labels per client, the same count as the ff1 to ff10 columns of performance.
     */
    private static final String DATABASE_CREATE_SETTINGS_FREEINPUTFIELDS =
            "CREATE TABLE if not exists settings_freeinputfields (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', " +
                    "freeinputfield1 NOT NULL DEFAULT '',"+
                    "freeinputfield2 NOT NULL DEFAULT '',"+
                    "freeinputfield3 NOT NULL DEFAULT '',"+
                    "freeinputfield4 NOT NULL DEFAULT '',"+
                    "freeinputfield5 NOT NULL DEFAULT '',"+
                    "freeinputfield6 NOT NULL DEFAULT '',"+
                    "freeinputfield7 NOT NULL DEFAULT '',"+
                    "freeinputfield8 NOT NULL DEFAULT '',"+
                    "freeinputfield9 NOT NULL DEFAULT '',"+
                    "freeinputfield10 NOT NULL DEFAULT '' );";

    /**
     * days defaults to 0 and hours to 0, so a scheme inserted with only a name has numeric zeros
     * rather than NULL.
     */
    private static final String DATABASE_CREATE_WORKINGTIMESCHEME =
            "CREATE TABLE if not exists workingtimeschemes (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', " +
                    "nr integer DEFAULT 0, "+
                    "name NOT NULL DEFAULT '',"+
                    "mc NOT NULL DEFAULT '',"+
                    "days integer default 0,"+
                    "hours DECIMAL(10,5) DEFAULT 0);";

    /**
     * Columns declared time get NUMERIC affinity; their '' default cannot be converted to a
     * number, so it is stored as text.
     */
    private static final String DATABASE_CREATE_WORKINGTIMESCHEME_POS =
            "CREATE TABLE if not exists workingtimeschemes_pos (_id integer PRIMARY KEY autoincrement," +
                    "client text NOT NULL DEFAULT '', "+
                    "nrazm integer DEFAULT 0, "+
                    "nrpos integer DEFAULT 0,"+
                    "nrwd integer default 0,"+
                    "wds NOT NULL DEFAULT '',"+//Von
                    "wdl NOT NULL DEFAULT '',"+//Bis
                    "rwb  time NOT NULL DEFAULT '',"+//regelarbeitszeitbeginn
                    "rwe  time NOT NULL DEFAULT '',"+//regelarbeitszeitende
                    "planh DECIMAL(10,5),"+
                    "bwt NOT NULL DEFAULT '');";//betriebliche_wochentag

    /**
     * Kept only to build the DatabaseHelper in open(); the constructor does not touch the
     * database.
     */
    private final Context mCtx;

    /**
     * File name handed to SQLiteOpenHelper, so every adapter instance opens the same database
     * file.
     */
    private static final String DATABASE_NAME = "VBDB";
    /**
     * Written into settings under the key license by onCreate and again by upgrade step 5. It is
     * concatenated into the SQL, which works because it contains no quote.
     */
    private static final String license = "DEMO-LIZENZ";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a fresh file runs
     * onCreate, a lower stored version runs onUpgrade. Raising it needs a matching case in the
     * onUpgrade switch, otherwise that step does nothing.
     */
    private static final int DATABASE_VERSION = 18;

    public DbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Returns this so construction and opening can be chained. getWritableDatabase throws an
     * SQLiteException, a subclass of SQLException, if the file cannot be opened or created.
     */
    public DbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
    /**
     * Runs SQL without bound arguments and moves to the first row, so the caller can read columns
     * at once. On an empty result moveToFirst returns false and no row is current, so callers must
     * check getCount() before reading. The caller owns the returned cursor and must close it.
     */
    public Cursor sqlquery(String query){
        Log.d("QUERY ",query);

        Cursor cur=mDb.rawQuery(query, null);
        if (cur != null) {
            cur.moveToFirst();
        }
        // Writes every row of the result to the debug log, which reads the whole result set on
        // each call.
        Log.d( "TAG", DatabaseUtils.dumpCursorToString(cur));
        return  cur;
    }
    /** As sqlquery(query), with the values of the ?-placeholders bound from args. */
    public Cursor sqlquery(String query, String[] args){
        Log.d("QUERY ",query);
        // rawQuery binds each element of args as a string, so comparisons with integer or DECIMAL
        // columns depend on SQLite's affinity conversion.
        Cursor cur=mDb.rawQuery(query, args);
        cur.moveToFirst();
        return  cur;
    }
    /**
     * Static nested class, so it holds no reference to the adapter. SQLiteOpenHelper decides on
     * the first open whether to call onCreate or onUpgrade, and runs either one inside a
     * transaction that is rolled back if a statement throws.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * A field initializer runs right after super(...) returns, so constructing the helper
         * already opens the file and runs onCreate or onUpgrade. The later getWritableDatabase
         * call in open() then gets back the database that is already open.
         */
        SQLiteDatabase db = getWritableDatabase();
        /**
         * Passes a null CursorFactory, so rawQuery returns the default SQLite cursor type.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        /**
         * Besides a fresh install, upgrade step 3 calls this method after dropping tables. Each
         * seed insert has to come after the CREATE of its table: the Overview row after
         * DATABASE_CREATE_OVERVIEW and the settings rows after DATABASE_CREATE_SETTINGS.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_PROJEKTE);
        db.execSQL(DATABASE_CREATE_PERFORMANCE);
        db.execSQL(DATABASE_CREATE_OVERVIEW);
        // Seeds the single Overview row with empty codes and display texts for "no project" and
        // "no employee". debit gets '', which NUMERIC affinity cannot convert, so it is stored as
        // text.
        db.execSQL("Insert into Overview (pcnr,pname,paddress,debit,mitcnr,mitname) VALUES ('','kein Projekt gewählt','','','','kein Mitarbeiter gewählt')");
        db.execSQL(DATABASE_CREATE_EMPLOYERS);
        db.execSQL(DATABASE_CREATE_JOBS);
        db.execSQL(DATABASE_CREATE_SALARY_TYPE);
        db.execSQL(DATABASE_CREATE_USERS);
        db.execSQL(DATABASE_CREATE_CLIENTSDB);
        db.execSQL(DATABASE_CREATE_SETTINGS);
        db.execSQL(DATABASE_CREATE_SETTINGS_FREEINPUTFIELDS);

        // license and licensePw are seeded first; licensePw starts as an empty string that upgrade
        // step 8 also inserts for older databases.
        db.execSQL("insert into settings (v1,c1) VALUES ('license','"+license+"')");
        db.execSQL("insert into settings (v1,c1) VALUES ('licensePw','')");
        //Freitext beibehalten als Boolean
        db.execSQL("insert into settings (v1,c1) VALUES ('rememberFreetext','1')");
        db.execSQL("insert into settings (v1,c1) VALUES ('jobsmandatory','1')");
        db.execSQL("insert into settings (v1,c1) VALUES ('salarytypesmandatory','1')");
        // Seeds cloudURL with the same value that upgrade steps 17 and 18 insert for older
        // databases.
        db.execSQL("insert into settings (v1,c1) VALUES ('cloudURL','https://timecloud.example/webapi/zeiterfassung/')");
        db.execSQL(DATABASE_CREATE_MEDIA);
        db.execSQL(DATABASE_CREATE_WORKINGTIMESCHEME);
        db.execSQL(DATABASE_CREATE_WORKINGTIMESCHEME_POS);

        db.execSQL(DATABASE_CREATE_USERS_EMPLOYERS_LINK);
        db.execSQL(DATABASE_CREATE_JOBS_GROUPS);
        db.execSQL(DATABASE_CREATE_JOBS_GROUPS_LINK);
        db.execSQL(DATABASE_CREATE_SALARY_TYPE_GROUPS);
        db.execSQL(DATABASE_CREATE_SALARY_TYPE_GROUPS_LINK);

        }

        /**
         * Runs one step per version number from oldVersion + 1 through newVersion, in ascending
         * order even though the cases are listed descending. Versions with no case, such as 4 and
         * 6, are skipped. Example: stored version 8 and DATABASE_VERSION 10 give i = 9, which adds
         * date1 and date2, then i = 10, which adds the working-time columns and tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int i;
        for(i=oldVersion+1;i<=newVersion;i++){
            // Logs oldVersion, not the previous step, so each line shows the starting version next
            // to the step being applied.
            Log.d("Upgrade", "Von "+oldVersion+" auf "+i);
            switch (i){

                // Step 18 only adds a settings row; it changes no table.
                case 18:
                    db.execSQL("insert into settings (v1,c1) VALUES ('cloudURL','https://timecloud.example/webapi/zeiterfassung/')");
                    break;
                case 17:
                    db.execSQL("insert into settings (v1,c1) VALUES ('jobsmandatory','1')");
                    db.execSQL("insert into settings (v1,c1) VALUES ('salarytypesmandatory','1')");
                    db.execSQL("insert into settings (v1,c1) VALUES ('cloudURL','https://timecloud.example/webapi/zeiterfassung/')");
                    break;
                // SQLite only accepts ADD COLUMN with NOT NULL when a non-null default is given,
                // which is why each free-field column carries DEFAULT ''.
                case 16:
                    db.execSQL("alter table performance add column ff1 text NOT NULL DEFAULT ''");
                    db.execSQL("alter table performance add column ff2 text NOT NULL DEFAULT ''");
                    db.execSQL("alter table performance add column ff3 text NOT NULL DEFAULT ''");
                    db.execSQL("alter table performance add column ff4 text NOT NULL DEFAULT ''");
                    db.execSQL("alter table performance add column ff5 text NOT NULL DEFAULT ''");
                    db.execSQL("alter table performance add column ff6 text NOT NULL DEFAULT ''");
                    db.execSQL("alter table performance add column ff7 text NOT NULL DEFAULT ''");
                    db.execSQL("alter table performance add column ff8 text NOT NULL DEFAULT ''");
                    db.execSQL("alter table performance add column ff9 text NOT NULL DEFAULT ''");
                    db.execSQL("alter table performance add column ff10 text NOT NULL DEFAULT ''");
                    break;
                // Uses the same if not exists statement as onCreate, so the table ends up with the
                // current definition.
                case 15:
                    db.execSQL(DATABASE_CREATE_SETTINGS_FREEINPUTFIELDS);
                    break;
                case 14://Freitext beibehalten als Boolean
                    db.execSQL("insert into settings (v1,c1) VALUES ('rememberFreetext','1')");
                    break;

                // Existing performance rows get newdataset 1 from the column default.
                case 13:
                    db.execSQL("alter table performance add column newdataset integer NOT NULL DEFAULT 1");
                    break;
                // Creates the four group and group-link tables that onCreate also builds, using
                // the same statements.
                case 12:
                    db.execSQL(DATABASE_CREATE_JOBS_GROUPS);
                    db.execSQL(DATABASE_CREATE_JOBS_GROUPS_LINK);
                    db.execSQL(DATABASE_CREATE_SALARY_TYPE_GROUPS);
                    db.execSQL(DATABASE_CREATE_SALARY_TYPE_GROUPS_LINK);
                    break;
                // The ALTER on overview works on the Overview table because SQLite matches table
                // names without regard to case.
                case 11://Multi-User hinzufügen
                    db.execSQL("alter table employers add column uid NOT NULL DEFAULT ''");
                    db.execSQL("alter table users add column uid NOT NULL DEFAULT ''");
                    db.execSQL("alter table users add column employercnr NOT NULL DEFAULT ''");
                    db.execSQL("alter table users add column admin integer NOT NULL DEFAULT 0");
                    db.execSQL("alter table overview add column userrights integer NOT NULL DEFAULT 0");
                    db.execSQL(DATABASE_CREATE_USERS_EMPLOYERS_LINK);
                    break;
                // Adds the employer columns for a working-time scheme and creates both scheme
                // tables.
                case 10://Arbeitszeitverwaltung hinzufügen
                    db.execSQL("alter table employers add column azm NOT NULL DEFAULT ''");
                    db.execSQL("alter table employers add column azm_from date NOT NULL DEFAULT '0000-00-00'");
                    db.execSQL("alter table employers add column azm_from_day integer NOT NULL DEFAULT 0");
                    db.execSQL(DATABASE_CREATE_WORKINGTIMESCHEME);
                    db.execSQL(DATABASE_CREATE_WORKINGTIMESCHEME_POS);
                    break;
                case 9:
                    db.execSQL("alter table performance add column date1 datetime NOT NULL DEFAULT '0000-00-00T00:00'");
                    db.execSQL("alter table performance add column date2 datetime NOT NULL DEFAULT '0000-00-00T00:00'");
                    // Copies each existing row's date into date1; date2 keeps the
                    // '0000-00-00T00:00' default.
                    db.execSQL("update performance set date1=date");
                    break;
                case 8:
                    db.execSQL("insert into settings (v1,c1) VALUES ('licensePw','')");
                    break;
                case 7:
                    db.execSQL(DATABASE_CREATE_MEDIA);
                    break;
                // Creates clientsdb and settings, seeds the license row and adds an empty client
                // column to the older data tables.
                case 5:
                    db.execSQL(DATABASE_CREATE_CLIENTSDB);
                    db.execSQL(DATABASE_CREATE_SETTINGS);
                    db.execSQL("insert into settings (v1,c1) VALUES ('license','"+license+"')");
                    db.execSQL("alter table projects add column client text NOT NULL DEFAULT ''");
                    db.execSQL("alter table overview add column client text NOT NULL DEFAULT ''");
                    // Only the overview rows get client '1'; existing rows of the other tables
                    // keep the empty default.
                    db.execSQL("update overview set client='1'");
                    db.execSQL("alter table employers add column client text NOT NULL DEFAULT ''");
                    db.execSQL("alter table performance add column client text NOT NULL DEFAULT ''");
                    db.execSQL("alter table jobs add column client text NOT NULL DEFAULT ''");
                    db.execSQL("alter table salarytypes add column client text NOT NULL DEFAULT ''");
                    db.execSQL("alter table users add column client text NOT NULL DEFAULT ''");
                    break;
                case 3:
                    // Drops the six original tables and rebuilds them from the current definitions
                    // in onCreate, which loses their data. The tables onCreate creates that still
                    // exist are kept, because every CREATE uses if not exists. onCreate leaves the
                    // current schema, so the later steps, whose ALTERs would fail on it, are skipped.
                    db.execSQL("DROP TABLE IF EXISTS projects");
                    db.execSQL("DROP TABLE IF EXISTS users");
                    db.execSQL("DROP TABLE IF EXISTS salarytypes");
                    db.execSQL("DROP TABLE IF EXISTS jobs");
                    db.execSQL("DROP TABLE IF EXISTS employers");
                    db.execSQL("DROP TABLE IF EXISTS Overview");
                    onCreate(db);
                    return;
            }

        }
        }

        /**
         * Delegates to SQLiteOpenHelper, which opens or creates the file on the first call and
         * returns the same open database on later calls.
         */
        @Override
        public SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase();
        }
    }
}
