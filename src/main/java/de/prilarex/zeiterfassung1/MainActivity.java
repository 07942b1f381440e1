/*
 * Hosts the app's main screen. A static currentFragment index picks which of four fragments
 * mainRefresh puts into the main frame, and the matching toolbarState decides which action-bar
 * items onPrepareOptionsMenu shows. Menu actions do the rest: getDataTask downloads data sets,
 * Sync.UploadData uploads, UpdateApp fetches an update package and hands it to the installer, and
 * a camera shot is shrunk and recorded in the media table when the camera returns. The local
 * database is reached through DbAdapter, which is opened and closed around each use and shared
 * with the upload task.
 */
package de.prilarex.zeiterfassung1;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code that verifyStoragePermissions passes with PERMISSIONS_STORAGE.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Index of the screen mainRefresh shows: 0 login, 1 main, 2 media, 3 settings. It is static,
     * so it lives as long as the process, not the Activity instance, and survives the activity
     * being recreated.
     */
    public static int currentFragment = 0;
    /**
     * Selects the menu layout in onPrepareOptionsMenu. mainRefresh sets it to the same value as
     * currentFragment for 0 to 3.
     */
    public static int toolbarState = 0;
    Context context;
    /**
     * These menu items are null until onCreateOptionsMenu has run. onPrepareOptionsMenu calls them
     * without null checks.
     */
    MenuItem mCloudUp;
    MenuItem mCloudDown;
    MenuItem mUpdateDownload;
    MenuItem mTakePicture;
    MenuItem mSettings;
    /**
     * Counts back presses on the main screen. Nothing in this class resets it, so after the first
     * warning every later back press there finishes the activity. onDestroy then ends the process.
     */
    int backButtonCount = 0;
    ProgressBar progressBar;
    Tools tools = new Tools();
    private Toolbar toolbar;
    private File mImageFile;
    /**
     * Reassigned each time onPrepareOptionsMenu runs. The same field is used by mainRefresh and
     * onActivityResult and is handed to the upload task.
     */
    private DbAdapter dbHelper;

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the fragment named by currentFragment every time the activity comes back to the
        // front, for example after the camera returns.
        mainRefresh();
    }

    /**
     * Swaps in the fragment for currentFragment, sets toolbarState, shows the action bar and then
     * invalidates the menu so item visibility is worked out again. Case 2 uses dbHelper, so this
     * must not run before onCreate has created it.
     */
    public void mainRefresh() {
        Cursor c;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (currentFragment) {
            case 0: {
                toolbarState = 0;
                fragmentTransaction.replace(R.id.main_frame, new MainActivityLoginFragment());
                break;
            }
            case 1: {
                toolbarState = 1;
                fragmentTransaction.replace(R.id.main_frame, new MainActivityFragment());
                break;
            }
            case 2: {
                toolbarState = 2;
                // The media screen needs the pcnr of the current client's overview row.
                // sqlEscapeString quotes the client number, so 12 becomes '12' in the WHERE
                // clause. The pcnr is passed to MediaFragment as its "pcnr" argument.
                dbHelper.open();
                c = dbHelper.sqlquery("Select * from overview where client = " + DatabaseUtils.sqlEscapeString(tools.getSettings("clientnr", this)));
                String pcnr = c.getString(c.getColumnIndex("pcnr"));
                c.close();
                dbHelper.close();
                Fragment fragment = new MediaFragment();
                Bundle bundle = new Bundle();
                bundle.putString("pcnr", pcnr);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.main_frame, fragment);
                break;
            }
            case 3: {
                toolbarState = 3;
                fragmentTransaction.replace(R.id.main_frame, new MainActivitySettingsFragment());
                break;
            }
        }

        // One commit per refresh. If currentFragment matches no case, an empty transaction is
        // committed and the current fragment stays.
        fragmentTransaction.commit();
        // Shows the action bar again in case HideOrShowActionbar(0) hid it.
        getSupportActionBar().show();

        updateActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        int color = ContextCompat.getColor(this, R.color.ColorSecondary);
        // color the status bar
        StatusBarUtil.setStatusBarColor(getWindow(), color);

        toolbar = findViewById(R.id.tool_bar_main);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Kept for getDataTask, whose field initializers read settings through it when the task is
        // built.
        context = this;
        progressBar = findViewById(R.id.mainActivityProgressBar);
        // Stays hidden until UpdateApp shows it for a download.
        progressBar.setVisibility(View.GONE);
        progressBar.setScaleY(1f);
        // Created here so the first onResume to mainRefresh can use it in case 2.
        dbHelper = new DbAdapter(this);
    }

    @Override
    public void onBackPressed() {
        // Back from login closes the app and back from main needs two presses. Media goes back to
        // main, while settings goes back to login (0), not to main.
        switch (currentFragment) {
            case 0: {
                finish();
                break;
            }
            case 1: {
                // The first press only shows a toast and counts. A second press finishes the
                // activity.
                if (backButtonCount >= 1) {
                    finish();
                } else {
                    Toast.makeText(this, "Zurück-Button erneut drücken um die Anwendung zu schließen.", Toast.LENGTH_SHORT).show();
                    backButtonCount++;
                }
                break;
            }
            case 2:
                currentFragment = 1;
                mainRefresh();
                break;
            case 3:
                currentFragment = 0;
                mainRefresh();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Ends the whole process only after a double back press and a real finish, not on a
        // configuration change. killProcess runs before super.onDestroy, so that call is not
        // reached on this path. The static fields start fresh, with currentFragment 0, in the next
        // process.
        if (backButtonCount >= 1 && isFinishing()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        super.onDestroy();
    }

    private void updateActionBar() {
        // Three routes that each ask the framework to run onPrepareOptionsMenu again.
        getSupportActionBar().invalidateOptionsMenu();
        this.supportInvalidateOptionsMenu();
        this.invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Cached for onPrepareOptionsMenu, which only toggles visibility on these references.
        mCloudUp = menu.findItem(R.id.action_cloud_sync);
        mCloudDown = menu.findItem(R.id.action_cloud_sync_catch_only);
        mUpdateDownload = menu.findItem(R.id.action_get_update);
        mTakePicture = menu.findItem(R.id.action_main_take_picture);
        mSettings = menu.findItem(R.id.action_settings);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Shows or hides items for each screen. A toolbarState outside 0 to 3 keeps the previous
        // visibility. Only states 0 and 2 set mUpdateDownload here, and the database check below
        // decides it in every state anyway.
        switch (toolbarState) {
            case 0:
                mCloudDown.setVisible(true);
                mCloudUp.setVisible(false);
                mUpdateDownload.setVisible(false);
                mTakePicture.setVisible(false);
                mSettings.setVisible(true);
                break;
            case 1:
                mCloudDown.setVisible(true);
                mCloudUp.setVisible(true);
                mTakePicture.setVisible(false);
                mSettings.setVisible(true);
                break;
            case 2:
                mCloudDown.setVisible(false);
                mCloudUp.setVisible(false);
                mTakePicture.setVisible(true);
                mSettings.setVisible(false);
                break;
            case 3:
                mCloudDown.setVisible(false);
                mCloudUp.setVisible(false);
                mTakePicture.setVisible(false);
                mSettings.setVisible(false);
                break;
        }

        // Builds a new adapter on every menu preparation and stores it in the shared dbHelper
        // field.
        dbHelper = new DbAdapter(this);
        dbHelper.open();
        Cursor cursor = dbHelper.sqlquery("Select newupdate from overview");
        // The update item is visible only when overview has rows and the newupdate column read
        // from the cursor is 1. An empty table hides it.
        if (cursor.getCount() != 0) {
            int newupdate = cursor.getInt(cursor.getColumnIndexOrThrow("newupdate"));
            if (newupdate == 1) {
                mUpdateDownload.setVisible(true);
            } else {
                mUpdateDownload.setVisible(false);
            }
        } else {
            mUpdateDownload.setVisible(false);
        }
        cursor.close();
        dbHelper.close();


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Each id is tested with its own if. Only cloud sync returns early; every other branch
        // falls through to super.
        if (id == R.id.action_settings) {
            currentFragment = 3;
            mainRefresh();
        }

        if (id == R.id.action_cloud_sync) {


            // The upload task gets the application context, the shared dbHelper and the progress
            // bar, and runs with an empty-string parameter.
            Sync.UploadData uploadData = new Sync.UploadData();
            uploadData.setContext(getApplicationContext());

            uploadData.dbHelper = dbHelper;
            uploadData.progressBar = findViewById(R.id.mainActivityProgressBar);
            uploadData.execute("");
            return true;
        }

        if (id == R.id.action_cloud_sync_catch_only) {

            // Downloads the data sets. When the task finishes, onPostExecute calls mainRefresh.
            new getDataTask().execute("get");
        }

        // The update and forced-update items share the same path. The package URL is the cloudURL
        // setting plus "apk/mlvb.apk" with backslashes turned into slashes, so a setting of "a\b\"
        // gives "a/b/apk/mlvb.apk". The permission request does not block, and the download starts
        // in the same call.
        if (id == R.id.action_get_update) {
            verifyStoragePermissions(this);
            String URL = tools.getSettings("cloudURL", this) + "apk/mlvb.apk";
            UpdateApp updateApp = new UpdateApp();
            updateApp.setContext(getApplicationContext());
            updateApp.execute(URL.replace("\\", "/"));
        }

        if (id == R.id.action_force_update) {
            verifyStoragePermissions(this);
            String URL = tools.getSettings("cloudURL", this) + "apk/mlvb.apk";
            UpdateApp updateApp = new UpdateApp();
            updateApp.setContext(getApplicationContext());
            updateApp.execute(URL.replace("\\", "/"));
        }


        // Changing client returns to the login screen.
        if (id == R.id.action_change_client) {
            currentFragment = 0;
            mainRefresh();
        }

        if (id == R.id.action_main_take_picture) {
            startCamera();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Checks the write-storage and camera permissions. If either is missing, it asks for all three
     * and does not launch the camera, so the user must pick the item again after granting.
     */
    private void startCamera() {
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        int PermissionCheckStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int PermissionCheckPictures = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (PermissionCheckStorage != PackageManager.PERMISSION_GRANTED || PermissionCheckPictures != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permission, 1);
        }

        if (PermissionCheckPictures == PackageManager.PERMISSION_GRANTED && PermissionCheckStorage == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // Photos go to DCIM/PrilaRex/Zeiterfassung under external storage. The folder is
            // created only when it is missing, and a failed mkdirs ends the capture with a toast.
            File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/PrilaRex/Zeiterfassung");



            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            if (success) {
                // The file name is fourteen digits: year, then day, month, hour, minute and
                // second. Two shots in the same second get the same name.
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyddMMHHmmss");
                Date date = new Date();

                mImageFile = new File(folder, fmt.format(date) + ".jpg");
                // The camera gets a FileProvider content URI for mImageFile. The authority string
                // must match a provider with that authority. mImageFile stays in the field so
                // onActivityResult can find the file. Request code 0 is the one matched there.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "de.prilarex.zeiterfassung1.provider", mImageFile));
                startActivityForResult(intent, 0);
            } else {
                Toast.makeText(this, "Ordner konnte nicht erstellt werden. Bild wurde nicht gespeichert", Toast.LENGTH_SHORT).show();


            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 0 with RESULT_OK is handled. A cancelled capture does nothing here.
        if (requestCode == 0 && resultCode == RESULT_OK) {
                    Bitmap bitmap;
                    BitmapFactory.Options bOptions = new BitmapFactory.Options();
                    // Decoding at sample size 4 reads a quarter of the width and height, so
                    // 4000x3000 becomes 1000x750. The result then goes through tools.scaleDown
                    // with 1024 and true.
                    bOptions.inSampleSize = 4;
                    bitmap = BitmapFactory.decodeFile(mImageFile.toString(), bOptions);
                    bitmap = tools.scaleDown(bitmap,1024,true);

                    try {
                        // Re-encodes the bitmap as JPEG at quality 80, writing over the captured
                        // file at the same path. Write errors are only printed, and the media row
                        // is still inserted below.
                        FileOutputStream out = new FileOutputStream(mImageFile.toString());
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            //get current client and its entry
            String CurrClient = tools.getSettings("clientnr", context);
            // Records the photo in the media table with a random UUID, the client, that client's
            // pcnr, the file name and the full path. The file name is the text after the last
            // slash, so ".../Zeiterfassung/x.jpg" gives "x.jpg".
            dbHelper.open();
            Cursor c = dbHelper.sqlquery("Select * from overview where client=" + DatabaseUtils.sqlEscapeString(CurrClient));
            String pcnr = c.getString(c.getColumnIndexOrThrow("pcnr"));
            dbHelper.sqlquery("insert into media (uid,client,pcnr,filename,filepath) VALUES ( '" + UUID.randomUUID() + "'," + DatabaseUtils.sqlEscapeString(CurrClient) + "," + DatabaseUtils.sqlEscapeString(pcnr) + "," + DatabaseUtils.sqlEscapeString(mImageFile.toString().substring(mImageFile.toString().lastIndexOf("/") + 1)) + "," + DatabaseUtils.sqlEscapeString(mImageFile.toString()) + ")");
            dbHelper.close();
            c.close();
        }
    }

    /**
     * Asks for both storage permissions when write access is missing. It returns at once without
     * waiting for the user's answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * 0 hides the action bar; any other value shows it.
     */
    public void HideOrShowActionbar(int i) {
        if (i == 0) {

            getSupportActionBar().hide();
        } else {

            getSupportActionBar().show();
        }
    }

    /**
     * Runs eleven download requests in a fixed order. Each request's message is shown as a toast
     * as soon as it arrives. The first exception stops the remaining requests, and its type
     * chooses the error text returned.
     */
    class getDataTask extends AsyncTask<String, String, String> {

        private final String LOG_TAG = getDataTask.class.getSimpleName();

        /**
         * Field initializers run on the calling thread when the task is constructed, so the
         * settings are read at click time through the activity's context.
         */
        String license = tools.getSettings("license", context);
        // The password travels inside the xml= form field: escaped for XML, then URL-encoded.
        String licensePw = Uri.encode(TextUtils.htmlEncode(tools.getSettings("licensePw", context)));
        String clientDb = tools.getSettings("clientdb", context);
        String clientNr = tools.getSettings("clientnr", context);
        Integer clientNumber = Integer.getInteger(tools.getSettings("clientNumber", context));
        Cursor clientsDbCursor;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String param = params[0];

            // With no license, the task returns before any network request, and this text becomes
            // the final toast.
            if (license.length() == 0) {
                return "Keine Lizenz in der App hinterlegt. Bitte wenden sie sich an den Support";
            }

            // Each result is wrapped in a one-element array because publishProgress takes String
            // varargs.
            String receiveClientsString[] = new String[1];
            String receiveUsersString[] = new String[1];
            String receiveProjectsString[] = new String[1];
            String receiveEmployersString[] = new String[1];
            String receiveJobsString[] = new String[1];
            String receiveJobsGroupsString[] = new String[1];
            String receiveSalaryTypesString[] = new String[1];
            String receiveSalaryTypesGroupsString[] = new String[1];
            String receiveWorkingTimeSchemesString[] = new String[1];
            String receiveFreefieldsString[] = new String[1];
            String receiveUpdateinfoString[] = new String[1];

            XMLSend xmlSend = new XMLSend();

            try {
                // Each request body is "xml=" followed by a data_get document holding the license,
                // the password and the dataRequest name. The reply from SendXMLToServer goes
                // through parseXMLToMessage, and the resulting text is published.
                receiveClientsString[0] = xmlSend.parseXMLToMessage(xmlSend.SendXMLToServer("xml=<data_get><license>" + license + "</license><password>" + licensePw + "</password><dataRequest>get_clients</dataRequest></data_get>", context));
                publishProgress(receiveClientsString);

                tools.getSettings("clientnr", context);
                receiveUsersString[0] = xmlSend.parseXMLToMessage(xmlSend.SendXMLToServer("xml=<data_get><license>" + license + "</license><password>" + licensePw + "</password><dataRequest>get_users</dataRequest></data_get>", context));
                publishProgress(receiveUsersString);

                receiveProjectsString[0] = xmlSend.parseXMLToMessage(xmlSend.SendXMLToServer("xml=<data_get><license>" + license + "</license><password>" + licensePw + "</password><dataRequest>get_projects</dataRequest></data_get>", context));
                publishProgress(receiveProjectsString);

                receiveEmployersString[0] = xmlSend.parseXMLToMessage(xmlSend.SendXMLToServer("xml=<data_get><license>" + license + "</license><password>" + licensePw + "</password><dataRequest>get_employers</dataRequest></data_get>", context));
                publishProgress(receiveEmployersString);

                receiveJobsString[0] = xmlSend.parseXMLToMessage(xmlSend.SendXMLToServer("xml=<data_get><license>" + license + "</license><password>" + licensePw + "</password><dataRequest>get_jobs</dataRequest></data_get>", context));
                publishProgress(receiveJobsString);

                receiveJobsGroupsString[0] = xmlSend.parseXMLToMessage(xmlSend.SendXMLToServer("xml=<data_get><license>" + license + "</license><password>" + licensePw + "</password><dataRequest>get_jobsgroups</dataRequest></data_get>", context));
                publishProgress(receiveJobsGroupsString);

                receiveSalaryTypesString[0] = xmlSend.parseXMLToMessage(xmlSend.SendXMLToServer("xml=<data_get><license>" + license + "</license><password>" + licensePw + "</password><dataRequest>get_salarytypes</dataRequest></data_get>", context));
                publishProgress(receiveSalaryTypesString);

                receiveSalaryTypesGroupsString[0] = xmlSend.parseXMLToMessage(xmlSend.SendXMLToServer("xml=<data_get><license>" + license + "</license><password>" + licensePw + "</password><dataRequest>get_salarytypesgroups</dataRequest></data_get>", context));
                publishProgress(receiveSalaryTypesGroupsString);

                receiveWorkingTimeSchemesString[0] = xmlSend.parseXMLToMessage(xmlSend.SendXMLToServer("xml=<data_get><license>" + license + "</license><password>" + licensePw + "</password><dataRequest>get_workingtimeschemes</dataRequest></data_get>", context));
                publishProgress(receiveWorkingTimeSchemesString);

                receiveFreefieldsString[0] = xmlSend.parseXMLToMessage(xmlSend.SendXMLToServer("xml=<data_get><license>" + license + "</license><password>" + licensePw + "</password><dataRequest>get_settings_freeinputfields</dataRequest></data_get>", context));
                publishProgress(receiveFreefieldsString);

                receiveUpdateinfoString[0] = xmlSend.parseXMLToMessage(xmlSend.SendXMLToServer("xml=<data_get><license>" + license + "</license><password>" + licensePw + "</password><dataRequest>get_updateinfo</dataRequest></data_get>", context));
                publishProgress(receiveUpdateinfoString);
                // Reached only when all eleven requests finished without an exception.
                return "Aktualisierung abgeschlossen";
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "Aktualisierung nicht erfolgreich\n\nCloud nicht erreichbar";
            } catch (ProtocolException e) {
                e.printStackTrace();
                return "Aktualisierung nicht erfolgreich\n\nProtokollfehler\n" + e.getMessage();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return "Aktualisierung nicht erfolgreich\n\nXML Fehler\n" + e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
                return "Aktualisierung nicht erfolgreich\n\nBitte überprüfen Sie ihre Internetverbindung";
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Empty messages are skipped, so a request whose parsed reply is empty shows no toast.
            if (values != null) {
                for (String mMessage : values) {
                    if (mMessage.length() > 0) {
                        Toast.makeText(MainActivity.this, mMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String values) {

            if (values.length() > 0) {
                Toast.makeText(getApplicationContext(), values, Toast.LENGTH_SHORT).show();
            }
            // Refreshes on success and on failure alike, rebuilding the current screen.
            mainRefresh();
        }
    }

    /**
     * Shows the progress bar, streams the package to a file while reporting percent, then starts
     * the package installer. Any exception is caught, and its text is shown as a toast from
     * onPostExecute on the UI thread.
     */
    class UpdateApp extends AsyncTask<String, Integer, Void> {

        /**
         * The application context must be set through setContext before execute. It is used for
         * the files directory, FileProvider and startActivity, which is why the intent carries
         * FLAG_ACTIVITY_NEW_TASK.
         */
        private Context context;
        String cToast ="";

        public void setContext(Context contextf) {
            context = contextf;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            Toast.makeText(getApplicationContext(), "Update wird heruntergeladen...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                File file;
                Intent intent= new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // From Android 11 the file is saved under the app's files/updates folder; on older
                // versions it goes to the public Downloads folder.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    file = new File(context.getFilesDir()
                            .toString() + "/updates/");
                } else{
                     file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                }

                File myFileDir = new File(file.getPath());
                myFileDir.mkdirs();

                file = new File(myFileDir, "vb_zeiterfassung.apk");

                // Any earlier download with the same name is removed first.
                if (file.exists()) {
                    file.delete();
                }

                URL url = new URL(arg0[0]);

                HttpsURLConnection conn = null;
                HttpURLConnection connhttp = null;
                int contentLength = 0;

                // Picks HTTPS when the string contains "https" anywhere; otherwise it uses a plain
                // HttpURLConnection. Only one of the two connections is non-null, and the stream
                // choice below depends on that.
                if (arg0[0].contains("https")) {
                    conn = (HttpsURLConnection) url.openConnection();

                    conn.setRequestMethod("GET");
                    conn.setDoOutput(true);
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length.
                    contentLength = conn.getContentLength();
                } else {
                    connhttp = (HttpURLConnection) url.openConnection();
                    connhttp.setRequestMethod("GET");
                    connhttp.setDoOutput(true);

                    connhttp.connect();
                    contentLength = connhttp.getContentLength();
                }

                FileOutputStream fos = new FileOutputStream(file);
                InputStream is;

                if (conn != null) {
                    is = conn.getInputStream();
                } else {
                    is = connhttp.getInputStream();
                }

                byte[] buffer = new byte[1024];
                int clength = 0; // number of bytes read into the buffer
                int total = 0;
                int progress = 0;

                // now, read through the input buffer and write the contents to the file
                while ((clength = is.read(buffer)) != -1) {
                    total += clength;
                    // Percent of the expected length received so far. With contentLength 2000000
                    // and total 500000, 100/2000000*500000 gives 25.
                    progress = Math.round(100.0f / contentLength * total);
                    // add the data in the buffer to the file in the file output stream
                    publishProgress(progress);
                    fos.write(buffer, 0, clength);
                }

                // close the output stream when complete //
                fos.close();
                // close the input stream when complete //
                is.close();

                Log.d("APK gespeichert!","");
                // From Android 7 the installer gets a FileProvider content URI, readable through
                // the grant flag added when the intent was built, and EXTRA_NOT_UNKNOWN_SOURCE.
                // Older versions get a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(context, "de.prilarex.zeiterfassung1.provider", file);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } else {
                    Uri apkUri = Uri.fromFile(file);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }

            } catch (Exception e) {
                // Set only on failure. An empty cToast means the download and installer launch
                // went through.
                cToast = "Updatefehler \n" + e.toString();
                Log.e("UpdateAPP", "Update error! \n" + e.toString());

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(cToast.length() > 0) {
                Toast.makeText(context, cToast, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
            // The bar is hidden after both success and failure.
            progressBar.setVisibility(View.GONE);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the 0 to 100 percent from doInBackground, matching setMax(100).
            progressBar.setProgress(values[0]);
        }

    }
}
