package de.prilarex.zeiterfassung1;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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

/**
 * Lists job groups taken from the jobs table, one row per groupcnr. A click only rebuilds the
 * fragment shown in the edit frame.
 */
public class PerformanceEditJobSelectionFragment extends Fragment {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM_ID = "param_id";

    private String mParam1;
    private String mId;

    private DbAdapter dbHelper;
    private SimpleCursorAdapter dataAdapter;
    private Cursor cursor;
    private View view;

    Tools tools = new Tools();

    public PerformanceEditJobSelectionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param id Id parameter.
     * @return A new instance of fragment PerformanceEditJobSelectionFragment.
     */
    public static PerformanceEditJobSelectionFragment newInstance(String param1, long id) {
        PerformanceEditJobSelectionFragment fragment = new PerformanceEditJobSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putLong(ARG_PARAM_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mId = getArguments().getString("group");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_job_group_selection, container, false);

        displayListView();

        return view;
    }

    private void displayListView() {

        dbHelper = new DbAdapter(getActivity());
        dbHelper.open();

        // "group by groupcnr" collapses the jobs to one row per group. In SQLite, _id and
        // groupname then come from one of the rows in each group.
        cursor = dbHelper.sqlquery("Select _id,groupcnr,groupname from jobs where client="+DatabaseUtils.sqlEscapeString(tools.getSettings("clientnr",getActivity()))+" group by groupcnr");
        dbHelper.close();

        // The desired columns to be bound
        String[] columns = new String[]{
                "groupcnr",
                "groupname"
        };

        // the XML defined views which the data will be bound to
        int[] to = new int[]{
                R.id.JobGroupCnr,
                R.id.JobGroupName,
        };

        // create the adapter using the cursor pointing to the desired data
        //as well as the layout information
        dataAdapter = new SimpleCursorAdapter(
                getActivity(), R.layout.fragment_job_group_selection_list,
                cursor,
                columns,
                to,
                0);

        ListView listView = (ListView) view.findViewById(R.id.JobGroupListView);

        listView.setAdapter(dataAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                // reload the fragment shown in the edit frame
                Fragment old = getFragmentManager().findFragmentById(R.id.performance_edit_frame);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Detaching and attaching in one transaction makes the fragment rebuild its view.
                // This re-runs onCreateView and so the list query.
                ft.detach(old);
                ft.attach(old);
                ft.commit();
            }
        });

        EditText myFilter = (EditText) view.findViewById(R.id.myJobGroupFilter);
        myFilter.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                dataAdapter.getFilter().filter(s.toString());
            }
        });

        dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                String SQL = "";
                dbHelper = new DbAdapter(getActivity());
                dbHelper.open();
                String filter = constraint.toString().replace("'", "''");
                // One row per groupcnr, as in the initial list. The client number is re-read from
                // settings on each filter call.
                SQL = "Select DISTINCT _id,groupcnr,groupname from jobs where client="+DatabaseUtils.sqlEscapeString(tools.getSettings("clientnr",getContext()))+" " +
                        "and (groupcnr LIKE '%" + filter + "%' or groupname LIKE '%" + filter+ "%') group by groupcnr order by groupname asc";
                cursor = dbHelper.sqlquery(SQL);
                dbHelper.close();
                return cursor;

            }
        });


    }
}
