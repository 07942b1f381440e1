/*
 * Shows the current client's projects in a filterable list inside PerformanceEditActivity and
 * hands the tapped project back to it. onCreate reads the client number from the settings, and
 * onCreateView inflates the layout and then calls displayListView. displayListView opens the
 * database, binds a cursor over the projects table to the list, and wires up the tap and filter
 * listeners. A tap copies cnr, name and address into static fields of PerformanceEditActivity and
 * calls its loadFragment with an empty string. The database helper opened in displayListView stays
 * open for filtering and is closed in onDestroy.
 */
package de.prilarex.zeiterfassung1;

import android.app.Fragment;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class PerformanceEditProjectSelectionFragment extends Fragment {

    private View view;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM_ID = "param_id";

    private String mParam1;
    private String mId;

    private DbAdapter dbHelper;

    private Cursor cursor;

    private SimpleCursorAdapter dataAdapter;

    Tools tools = new Tools();

    /**
     * Stays empty until onCreate reads it from the settings; every project query, including the
     * filtered one, restricts rows to this client.
     */
    private String clientNr = "";

    /**
     * Required empty public constructor
     */
    public PerformanceEditProjectSelectionFragment() {

    }

    /**
     * Creates a new instance of this fragment.
     * @param param1 value stored under ARG_PARAM1.
     * @param _id value stored under ARG_PARAM_ID.
     * @return A new instance of fragment PerformanceEditProjectSelectionFragment.
     */
    public static PerformanceEditProjectSelectionFragment newInstance(String param1, long _id) {
        PerformanceEditProjectSelectionFragment fragment = new PerformanceEditProjectSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putLong(ARG_PARAM_ID, _id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView in the fragment lifecycle, so the client number is set
        // before displayListView builds its first query.
        this.clientNr = tools.getSettings("clientnr",this.getActivity());

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mId = getArguments().getString(ARG_PARAM_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_project_selection, container, false);

        displayListView();

        return view;
    }

    private void displayListView() {

        // Kept in a field because the filter provider later queries through it and onDestroy
        // closes it.
        dbHelper = new DbAdapter(this.getActivity());
        dbHelper.open();

        String sql = "Select * from projects where client='" + this.clientNr + "'";
        // The first list is unsorted, while the filtered query orders by name, so the row order
        // can change once the user types.
        cursor = dbHelper.sqlquery(sql);

        // Columns shown in the list
        String[] columns = new String[] {
                "cnr", "name", "address", "debit"
        };

        // related view IDs for adapters
        int[] to = new int[] {
                R.id.projectListCnr, R.id.projectListName, R.id.projectListAddress, R.id.projectListDebit
        };

        // create a cursor adapter for the projects
        dataAdapter = new SimpleCursorAdapter(
                this.getActivity(), R.layout.fragment_project_selection_list,
                cursor, columns, to, 0
        );
        // Looked up in the inflated layout, which is why onCreateView assigns view before it calls
        // this method.
        final ListView listView = (ListView) view.findViewById(R.id.projectListView);

        // assign adapters to ListView
        listView.setAdapter(dataAdapter);

        // OnClickListener for the projects ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                // The choice goes back through static fields of PerformanceEditActivity, not
                // through arguments, and all three are written before loadFragment is called.
                PerformanceEditActivity.performanceEditPcnr = cursor.getString(cursor.getColumnIndexOrThrow("cnr"));
                PerformanceEditActivity.performanceEditPname = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                PerformanceEditActivity.performanceEditPaddress = cursor.getString(cursor.getColumnIndexOrThrow("address"));

                ((PerformanceEditActivity)getActivity()).loadFragment("");

            }
        });

        final EditText myFilter = (EditText) view.findViewById(R.id.myProjectFilter);
        myFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each change hands the whole text to the adapter's filter, which runs the
                // FilterQueryProvider below off the UI thread and swaps the returned cursor into
                // the list.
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

                // The pattern is escaped and quoted as a whole, so typing ab yields '%ab%', which
                // matches any name, cnr or address that contains ab. A quote typed by the user is
                // doubled instead of ending the literal. An empty filter gives '%%', which matches
                // every row where at least one of these columns is not null.
                String like = DatabaseUtils.sqlEscapeString("%" + constraint.toString() + "%");
                String sql = "Select * from projects where client='" + clientNr
                        + "' AND (name like " + like + " OR cnr like " + like + " OR address like " + like + ") order by name asc";
                Cursor cursor = dbHelper.sqlquery(sql);
                return cursor;

            }
        });
    }

    @Override
    public void onDestroy() {
        // The helper from displayListView stays open until here because the filter provider keeps
        // querying through it.
        dbHelper.close();
        super.onDestroy();
    }
}
