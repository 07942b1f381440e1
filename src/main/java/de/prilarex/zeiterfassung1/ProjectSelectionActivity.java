/*
 * A full-screen project picker for the current client: it writes the chosen project into the
 * overview table and then closes. onCreate reads the client number, sets up the toolbar, opens one
 * database helper shared by the whole activity, fills the header views from the project passed as
 * the currentPcnr extra, and then builds the list. displayListView binds all of the client's
 * projects to a filterable list. A tap updates the header views, writes the project's cnr, name
 * and address into overview for the client, and finishes the activity.
 */
package de.prilarex.zeiterfassung1;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class ProjectSelectionActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private DbAdapter dbHelper;
    private SimpleCursorAdapter dataAdapter;

    Tools tools = new Tools();

    private String clientNr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the base context for the settings lookup; this runs before any query, since every
        // query filters on the client number.
        this.clientNr = tools.getSettings("clientnr", getBaseContext());

        setContentView(R.layout.activity_project_selection);

        int color = ContextCompat.getColor(this, R.color.ColorSecondary);
        // StatusBarUtil chooses the colouring method by Android version.
        StatusBarUtil.setStatusBarColor(getWindow(), color);
        
        toolbar = (Toolbar) findViewById(R.id.tool_bar_project);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose handling onOptionsItemSelected leaves to the superclass.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // get passed data
        Bundle projectBundle = getIntent().getExtras();

        // Extract data if it is passed
        String currentPcnr = "";
        if (projectBundle != null) {
            // A bundle can be present without this key, which leaves currentPcnr null.
            currentPcnr = projectBundle.getString("currentPcnr");

        }

        dbHelper = new DbAdapter(this);
        // Opened once and shared by the header lookup, the list, the tap handler and the filter
        // provider; onDestroy closes it.
        dbHelper.open();

        // String.valueOf turns a null extra into the text null, which sqlEscapeString quotes as
        // 'null', so the query then only matches a project whose cnr is that text.
        String sql = "Select * from projects where cnr=" + DatabaseUtils.sqlEscapeString(String.valueOf(currentPcnr)) + " and  client='" + clientNr + "'";
        Cursor cursor = dbHelper.sqlquery(sql);

        // With no matching project, the header views keep the text from the layout.
        if (cursor.getCount() != 0) {

            TextView tv = (TextView) findViewById(R.id.projectSelectionName);
            tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));

            tv = (TextView) findViewById(R.id.projectSelectionAddress);
            tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("address")));

            tv = (TextView) findViewById(R.id.projectSelectionDebit);
            tv.setText(cursor.getString(cursor.getColumnIndexOrThrow("debit")));
        }
        // Only the header needed this cursor; the list gets its own.
        cursor.close();

        // display the project list
        displayListView();
    }

    // display project list
    private void displayListView() {

        // Unsorted until the user types, at which point the filtered query orders by name.
        String sql = "Select * from projects where client='" + clientNr + "'";
        Cursor cursor = dbHelper.sqlquery(sql);

        // Columns shown in the list
        String[] columns = new String[] {
                "cnr",
                "name",
                "address",
                "debit"
        };

        // related view IDs for adapters
        int[] to = new int[] {
                R.id.projectListCnr,
                R.id.projectListName,
                R.id.projectListAddress,
                R.id.projectListDebit
        };

        // create a cursor adapter for the projects
        dataAdapter = new SimpleCursorAdapter(
                this, R.layout.fragment_project_selection_list,
                cursor,
                columns,
                to,
                0
        );

        final ListView listView = (ListView) findViewById(R.id.projectListView);

        // assign adapters to ListView
        listView.setAdapter(dataAdapter);

        // OnClickListener for the projects ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {

                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                // Update Project
                String projectName = cursor.getString(cursor.getColumnIndexOrThrow("name"));

                TextView selectionTextView = (TextView) findViewById(R.id.projectSelectionName);
                selectionTextView.setText(projectName);

                // Address
                String projectAddress = cursor.getString(cursor.getColumnIndexOrThrow("address"));

                selectionTextView = (TextView) findViewById(R.id.projectSelectionAddress);
                selectionTextView.setText(projectAddress);

                // Debit Hours
                String projectDebit = cursor.getString(cursor.getColumnIndexOrThrow("debit"));

                selectionTextView = (TextView) findViewById(R.id.projectSelectionDebit);
                selectionTextView.setText(projectDebit);

                // Update overview
                String sql = "Update overview SET " +
                        "pcnr   =" + DatabaseUtils.sqlEscapeString(cursor.getString(cursor.getColumnIndexOrThrow("cnr"))) +
                        ", pname   =" + DatabaseUtils.sqlEscapeString(cursor.getString(cursor.getColumnIndexOrThrow("name"))) +
                        ", paddress   =" + DatabaseUtils.sqlEscapeString(cursor.getString(cursor.getColumnIndexOrThrow("address"))) +
                        " where client='" + clientNr + "'";

                // The statement runs through sqlquery; the cursor it returns is not used.
                dbHelper.sqlquery(sql).close();

                // Returns to the calling screen right after the overview update.
                finish();
            }
        });

        final EditText myFilter = (EditText) findViewById(R.id.myProjectFilter);

        myFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Hands the full text to the adapter's filter, which calls the provider below and
                // swaps in its cursor.
                dataAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // set filter provider for the projects ListView
        dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {

                // The constraint is wrapped in % on both sides and then escaped as one literal, so
                // typing Haus matches Haus anywhere in name, cnr or address.
                String like = DatabaseUtils.sqlEscapeString("%" + constraint.toString() + "%");
                String sql = "Select * from projects where client='" + clientNr
                        + "' AND (name like " + like + " OR cnr like " + like + " OR address like " + like + ") order by name asc";
                Cursor cursor = dbHelper.sqlquery(sql);
                return cursor;

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_project_selection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate, which the filter provider used until now.
        dbHelper.close();
        super.onDestroy();
    }
}
