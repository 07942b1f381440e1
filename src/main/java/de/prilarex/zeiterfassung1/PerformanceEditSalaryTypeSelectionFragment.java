/*
 * Lets the user pick a salary type for PerformanceEditActivity in two steps: first a group, then a
 * salary type. The static PerformanceEditActivity.performanceEditGroupSelection drives both steps.
 * When it is empty, groups are listed. When it is "keine", salary types without a group link are
 * listed. Any other value is a group cnr, and that group's linked salary types are listed. A tap
 * in the group step stores the group and reloads this fragment by name; a tap in the salary type
 * step clears the group, writes cnr, lcnr and name into the activity's static fields and calls
 * loadFragment with an empty string.
 */
package de.prilarex.zeiterfassung1;

import android.app.Fragment;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.MergeCursor;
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

public class PerformanceEditSalaryTypeSelectionFragment extends Fragment {

    private View view;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM_ID = "param_id";

    private String mParam1;
    private String mId;

    private DbAdapter dbHelper;

    private Cursor cursor;

    private SimpleCursorAdapter dataAdapter;

    String clientNr = "";

    Tools tools = new Tools();

    /**
     * Required empty public constructor
     */
    public PerformanceEditSalaryTypeSelectionFragment() {

    }

    /**
     * Creates a new instance of this fragment.
     * @param param1 value stored under ARG_PARAM1.
     * @param _id value stored under ARG_PARAM_ID.
     * @return A new instance of fragment PerformanceEditSalaryTypeSelectionFragment.
     */
    public static PerformanceEditSalaryTypeSelectionFragment newInstance(String param1, long _id) {
        PerformanceEditSalaryTypeSelectionFragment fragment = new PerformanceEditSalaryTypeSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putLong(ARG_PARAM_ID, _id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before onCreateView, since every group and salary type query filters on this client
        // number.
        this.clientNr = tools.getSettings("clientnr",this.getActivity());

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mId = getArguments().getString(ARG_PARAM_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_salary_type_selection, container, false);

        displayListView();

        return view;
    }

    private void displayListView() {

        dbHelper = new DbAdapter(this.getActivity());
        dbHelper.open();

        String sql = "";

        // Group empty
        if (PerformanceEditActivity.performanceEditGroupSelection.length() == 0) {

            // cnr is selected a second time as lcnr, so group rows also carry the lcnr column that
            // the adapter binds.
            sql = "Select _id,cnr,cnr as lcnr, name from salarytypesgroups where client='" + clientNr + "' order by name";
            cursor = dbHelper.sqlquery(sql);

            // With at most one group there is nothing to choose: all of the client's salary types
            // are listed, and "keine" makes a tap choose one.
            if (cursor.getCount() <= 1) {
                PerformanceEditActivity.performanceEditGroupSelection = "keine";
                // The group cursor is closed before the field is pointed at the salary type
                // cursor, since nothing else holds it.
                cursor.close();
                // With zero groups or a single group, the list skips the group step and shows
                // every salary type of the client, whether grouped or not.
                cursor = dbHelper.sqlquery("Select _id,cnr,lcnr,name from salarytypes where client=?", new String[]{clientNr});
            } else {

                // Add a group "keine" for having no selection
                MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id", "cnr", "lcnr", "name" });
                // The synthetic row supplies the _id column that SimpleCursorAdapter needs. Its
                // cnr "keine" is the value a tap on it stores as the group selection.
                matrixCursor.addRow(new Object[] { Long.MAX_VALUE, "keine", "", "Keine Gruppenzugehörigkeit" });
                // MergeCursor places the synthetic row first, above the groups returned by the
                // query.
                cursor = new MergeCursor(new Cursor[] { matrixCursor, cursor });

            }

        }

        // Group is not empty
        else if (PerformanceEditActivity.performanceEditGroupSelection.length() != 0) {

            if (PerformanceEditActivity.performanceEditGroupSelection.equals("keine")) {
                // LEFT JOIN with IS NULL keeps only those salary types of the client that have no
                // row in salarytypesgroupslinks with the same cnr and client.
                sql = "SELECT salarytypes._id,salarytypes.cnr,salarytypes.lcnr,salarytypes.name FROM salarytypes LEFT JOIN salarytypesgroupslinks ON salarytypesgroupslinks.cnr =  salarytypes.cnr and salarytypesgroupslinks.client = salarytypes.client WHERE salarytypesgroupslinks.cnr IS NULL and salarytypes.client='" + clientNr + "'";
            } else {
                // Lists the salary types linked to the chosen group cnr. The join on
                // salarytypesgroups also drops links whose group row does not exist for this
                // client. The column order differs from the other queries, which does not matter
                // because the adapter binds by column name.
                sql = "Select t2._id,t2.cnr,t2.name,t2.lcnr  from salarytypesgroupslinks as t1 join salarytypes as t2 on t2.cnr=t1.cnr and t2.client=t1.client join salarytypesgroups as t3 on t3.cnr=t1.cnrgroup and t3.client=t1.client where t1.cnrgroup='" + PerformanceEditActivity.performanceEditGroupSelection + "' and t1.client='" + clientNr + "'";
            }

            this.cursor = dbHelper.sqlquery(sql);
        }

        dbHelper.close();

        dbHelper.close();

        // Columns shown in the list
        String[] columns = new String[] {
                "cnr", "lcnr", "name"
        };

        // related view IDs for adapters
        int[] to = new int[] {
                R.id.salaryTypeListCnr, R.id.salaryTypeListLcnr, R.id.salaryTypeListName
        };

        // create a cursor adapter for the groups or salary types
        dataAdapter = new SimpleCursorAdapter(
                this.getActivity(), R.layout.fragment_salary_type_selection_list,
                this.cursor, columns, to, 0
        );
        final ListView listView = (ListView) view.findViewById(R.id.salaryTypeListView);

        // assign adapters to ListView
        listView.setAdapter(dataAdapter);

        // OnClickListener: first selects a group, then a salary type
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                // The branch follows what the list currently shows: an empty selection means the
                // rows are groups or the "keine" row, anything else means they are salary types.
                if (PerformanceEditActivity.performanceEditGroupSelection.length() == 0) {
                    // Reloading this fragment by name rebuilds the list for the stored group. A
                    // tap on the "keine" row stores "keine", so the next list shows the ungrouped
                    // salary types.
                    PerformanceEditActivity.performanceEditGroupSelection = cursor.getString(cursor.getColumnIndexOrThrow("cnr"));
                    ((PerformanceEditActivity) getActivity()).loadFragment("PerformanceEditSalaryTypeSelectionFragment");
                } else {
                    // Cleared before the result is stored, so the next time this fragment is shown
                    // it starts again at the group step.
                    PerformanceEditActivity.performanceEditGroupSelection = "";

                    // All three salary type queries return cnr, lcnr and name, so these lookups
                    // find their columns in either step.
                    PerformanceEditActivity.performanceEditSalaryTypeCnr = cursor.getString(cursor.getColumnIndexOrThrow("cnr"));
                    PerformanceEditActivity.performanceEditSalaryTypeLcnr = cursor.getString(cursor.getColumnIndexOrThrow("lcnr"));
                    PerformanceEditActivity.performanceEditSalaryTypeName = cursor.getString(cursor.getColumnIndexOrThrow("name"));

                    ((PerformanceEditActivity) getActivity()).loadFragment("");
                }
            }
        });

        final EditText myFilter = (EditText) view.findViewById(R.id.mySalaryTypeFilter);

        myFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every text change runs the provider below in the background and replaces the
                // adapter's cursor with the result.
                dataAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // set filter provider for the salary types ListView
        dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {

                // A fresh helper is opened for each filter query and assigned to the shared field,
                // because the one from displayListView was closed after the first list was built.
                dbHelper = new DbAdapter(getActivity());
                dbHelper.open();

                // Escaped and quoted as one literal; typing 12 gives '%12%'.
                String like = DatabaseUtils.sqlEscapeString("%" + constraint.toString() + "%");
                // The list now shows salary types, so in the group step a tap has to choose one.
                if (PerformanceEditActivity.performanceEditGroupSelection.length() == 0) {
                    PerformanceEditActivity.performanceEditGroupSelection = "keine";
                }
                // The search ignores the chosen group: any salary type of the client whose cnr,
                // lcnr or name contains the text is listed, ordered by lcnr. For example, 12 finds
                // lcnr values 120 and 312 alike.
                cursor = dbHelper.sqlquery("Select * from salarytypes where client='" + clientNr
                        + "' AND (cnr LIKE " + like + " or lcnr LIKE " + like + " or name LIKE " + like + ") order by lcnr asc");

                dbHelper.close();
                return cursor;

            }
        });
    }
}
