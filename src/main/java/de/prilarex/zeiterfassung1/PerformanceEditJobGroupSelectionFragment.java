/*
 * Lets the user pick a job for the performance being edited in two steps: first a job group, then
 * a job from that group, with a text filter over both lists. The static
 * PerformanceEditActivity.performanceEditGroupSelection carries the step between rebuilds: empty
 * means groups are listed, a group cnr means that group's jobs are listed, and "keine" means all
 * of the client's jobs are listed because the client has at most one group. Choosing a group
 * stores it and reloads this fragment through loadFragment, while choosing a job writes the job,
 * its group and any free text to static fields of PerformanceEditActivity, clears the group choice
 * and returns with loadFragment("").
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

public class PerformanceEditJobGroupSelectionFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM_ID = "param_id";

    private String mParam1;
    private String mId;

    private DbAdapter dbHelper;
    private SimpleCursorAdapter dataAdapter;
    /**
     * Shared by the initial load and the filter provider; each filter run replaces it with the
     * newest result.
     */
    private Cursor cursor;
    private View view;

    Tools tools = new Tools();

    /**
     * Read from settings in onCreate and put into every query, so only this client's groups and
     * jobs are listed.
     */
    private String clientNr;

    public PerformanceEditJobGroupSelectionFragment() {
    }

    public static PerformanceEditJobGroupSelectionFragment newInstance(String param1, long id) {
        PerformanceEditJobGroupSelectionFragment fragment = new PerformanceEditJobGroupSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putLong(ARG_PARAM_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clientNr = tools.getSettings("clientnr",getActivity());

        PerformanceEditActivity.toolbarState = 1;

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

        // The desired columns to be bound
        String[] columns = new String[]{
                "cnr",
                "name"
        };

        // the XML defined views which the data will be bound to
        int[] to = new int[]{
                R.id.JobGroupCnr,
                R.id.JobGroupName,
        };

        // with at most one job group the group step is skipped and all jobs are listed
        if(PerformanceEditActivity.performanceEditGroupSelection.length() == 0){
            cursor = dbHelper.sqlquery("Select _id,cnr,name from jobsgroups where client="+DatabaseUtils.sqlEscapeString(clientNr)+" order by name");
            Integer cnt = cursor.getCount();
            // Zero groups also gives "keine". With two or more groups, this group cursor (_id,
            // cnr, name) stays as the list's data, because the block below is skipped.
            if(cnt <=1){
                PerformanceEditActivity.performanceEditGroupSelection = "keine";
                cursor.close();
            }
        }

        // At this point the selection is either a group chosen earlier or the "keine" just set
        // above.
        if(PerformanceEditActivity.performanceEditGroupSelection.length() != 0){
            if(PerformanceEditActivity.performanceEditGroupSelection.equals("keine")) {
                cursor = dbHelper.sqlquery("Select * from jobs where client="+DatabaseUtils.sqlEscapeString(clientNr));
            }else{
                // The join lists each job linked to the chosen group and adds that group's cnr as
                // groupcnr, along with mc, which the click handler reads.
                String SQL = "Select t2._id,t2.cnr,t2.name,t2.mc,t3.cnr as groupcnr  from jobsgroupslinks as t1 " +
                        "join jobs as t2 on t2.cnr=t1.cnr and t2.client=t1.client " +
                        "join jobsgroups as t3 on t3.cnr=t1.cnrgroup and t3.client=t1.client " +
                        "where t1.cnrgroup=" + DatabaseUtils.sqlEscapeString(PerformanceEditActivity.performanceEditGroupSelection) + " and t1.client="+DatabaseUtils.sqlEscapeString(clientNr);
            cursor = dbHelper.sqlquery(SQL);}
        }

        dbHelper.close();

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

                // An empty selection means the rows are groups, so the clicked cnr becomes the
                // selection and the rebuilt fragment takes the job branch of displayListView.
                if(PerformanceEditActivity.performanceEditGroupSelection.length() ==0){
                    PerformanceEditActivity.performanceEditGroupSelection = cursor.getString(cursor.getColumnIndexOrThrow("cnr"));
                    PerformanceEditActivity pa = (PerformanceEditActivity) getActivity();
                    pa.loadFragment("PerformanceEditJobGroupSelectionFragment");
                }else{
                    // Clearing the choice means the next opening starts again at the group step,
                    // where the count check may set "keine" again.
                    PerformanceEditActivity.performanceEditGroupSelection = "";
                    // mc replaces the free text only when it is non-empty; an empty mc keeps
                    // whatever free text was set before.
                    if(cursor.getString(cursor.getColumnIndexOrThrow("mc")).length()!=0){
                        PerformanceEditActivity.performanceEditFreeText = cursor.getString(cursor.getColumnIndexOrThrow("mc"));
                    }
                    // In "keine" mode the row comes from Select * on jobs, so groupcnr is the jobs
                    // table's own column rather than the join alias.
                    PerformanceEditActivity.performanceEditJobGroupCnr = cursor.getString(cursor.getColumnIndexOrThrow("groupcnr"));
                    PerformanceEditActivity.performanceEditJobCnr = cursor.getString(cursor.getColumnIndexOrThrow("cnr"));
                    PerformanceEditActivity.performanceEditJobName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    PerformanceEditActivity pa = (PerformanceEditActivity) getActivity();
                    pa.loadFragment("");
                }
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
                // Each text change hands the constraint to the adapter's Filter, which calls
                // runQuery below and swaps the returned cursor into the list.
                dataAdapter.getFilter().filter(s.toString());
            }
        });

        dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                String SQL = "";
                dbHelper = new DbAdapter(getActivity());
                dbHelper.open();
                // Doubling single quotes keeps the typed text inside the LIKE string literals; for
                // example O'Brien becomes O''Brien.
                String filter = constraint.toString().replace("'", "''");

                // With a group chosen, jobs of that group are matched on cnr or name; with "keine"
                // all jobs. Otherwise groups are matched, collapsed to one row per groupcnr and
                // given as cnr and name, as the group list shows them.
                if(PerformanceEditActivity.performanceEditGroupSelection.length() !=0) {
                    // Group membership here is read from jobs.groupcnr, not from jobsgroupslinks
                    // as in the initial job list, and the results are sorted by cnr.
                    SQL = "Select * from jobs where (cnr LIKE '%" + filter + "%' or name LIKE '%" + filter + "%')" + (PerformanceEditActivity.performanceEditGroupSelection.equals("keine") ? "" : " and groupcnr="+DatabaseUtils.sqlEscapeString(PerformanceEditActivity.performanceEditGroupSelection))+" and client="+DatabaseUtils.sqlEscapeString(clientNr)+" order by cnr asc";
                } else{
                    SQL = "Select _id,groupcnr as cnr,groupname as name from jobs where (groupcnr LIKE '%" + filter + "%' or groupname LIKE '%" + filter + "%') and client="+DatabaseUtils.sqlEscapeString(clientNr)+" group by groupcnr";
                }

                cursor = dbHelper.sqlquery(SQL);
                dbHelper.close();
                return cursor;

            }
        });


    }


}
