package de.prilarex.zeiterfassung1;

import android.app.Fragment;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the current client's employers for the performance being edited. Picking one, or several
 * in multi-choice mode, writes the choice to the overview row and to static fields of
 * PerformanceEditActivity, then returns to its host: the editor through loadFragment(""), or the
 * main screen by closing EmployerSelectionActivity.
 */
public class PerformanceEditEmployerSelectionFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM_ID = "param_id";

    private String mParam1;
    private String mId;

    private DbAdapter dbHelper;
    private SimpleCursorAdapter dataAdapter;
    private Cursor cursor;
    private View view;

    Tools tools = new Tools();

    private String clientNr = "";

    public PerformanceEditEmployerSelectionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param id Id parameter.
     * @return A new instance of fragment PerformanceEditEmployerSelectionFragment.
     */
    public static PerformanceEditEmployerSelectionFragment newInstance(String param1,long id) {
        PerformanceEditEmployerSelectionFragment fragment = new PerformanceEditEmployerSelectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putLong(ARG_PARAM_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client number limits every query and update in this fragment. It is read here,
        // before onCreateView builds the list.
        clientNr = tools.getSettings("clientnr",getActivity());
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mId = getArguments().getString(ARG_PARAM_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_employer_selection, container, false);

        displayListView();

        return view;
    }

    private void displayListView() {


        dbHelper = new DbAdapter(getActivity());
        dbHelper.open();
        String SQL = "";
        // The visibility filter starts as "1=0", so it matches no employer until OR terms are
        // appended. The closing parenthesis is added after the switch. For rights other than 2 or
        // 3 the list stays empty.
        String extendSQL = " AND ( 1=0 ";
        cursor = dbHelper.sqlquery("Select * from overview where client="+DatabaseUtils.sqlEscapeString(clientNr));
        int userRights = cursor.getInt(cursor.getColumnIndexOrThrow("userrights"));
        switch (userRights) {
            // Rights level 3 appends "OR 1=1", so every employer of the client is listed.
            case 3: extendSQL = " AND ( 1=0  OR 1=1";
                break;
            case 2:
                // Rights level 2 first allows the employer stored on the user named as lastuser in
                // the overview row.
                cursor = dbHelper.sqlquery("Select employercnr from users where cnr=(Select lastuser from overview where client="+DatabaseUtils.sqlEscapeString(clientNr)+"  limit 1) and client="+DatabaseUtils.sqlEscapeString(clientNr));
                if(cursor.getCount()>0) {
                    extendSQL += " or cnr="+DatabaseUtils.sqlEscapeString(cursor.getString(cursor.getColumnIndexOrThrow("employercnr")));
                }
                // Each employer linked to that user through users_employers_link then becomes its
                // own OR term. For two linked employers 'A' and 'B' the filter reads " AND ( 1=0
                // or cnr='A' OR cnr ='B')".
                cursor = dbHelper.sqlquery("Select t2.cnr from users_employers_link as t1 " +
                        "  join employers as t2 on t2.uid=t1.uid_employer " +
                        "where t1.client="+DatabaseUtils.sqlEscapeString(clientNr)+"  AND t1.uid_user=(Select uid from users where cnr=(Select lastuser from overview where client="+DatabaseUtils.sqlEscapeString(clientNr)+"  limit 1) and client="+DatabaseUtils.sqlEscapeString(clientNr)+" LIMIT 1) ");

                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    String cnr = cursor.getString(cursor.getColumnIndexOrThrow("cnr"));
                    extendSQL += " OR cnr ="+DatabaseUtils.sqlEscapeString(cnr);

                    cursor.moveToNext();
                }
                break;

        }
        extendSQL += ")";

        // The filter ends in ")", which SQLite accepts directly before "order by" without a space.
        SQL = ("Select _id,cnr,name from employers where client="+DatabaseUtils.sqlEscapeString(clientNr)+" "+extendSQL+"order by name asc");
        cursor = dbHelper.sqlquery(SQL);
        // The result cursor stays in the field. The contextual action below walks it by list
        // position.
        dbHelper.close();

        // The desired columns to be bound
        String[] columns = new String[]{
                "cnr",
                "name"
        };

        // the XML defined views which the data will be bound to
        int[] to = new int[]{
                R.id.employerListCnr,
                R.id.employerListName,
        };

        // create the adapter using the cursor pointing to the desired data
        //as well as the layout information
        dataAdapter = new SimpleCursorAdapter(
                getActivity(), R.layout.fragment_employer_selection_list,
                cursor,
                columns,
                to,
                0);

        ListView listView = (ListView) view.findViewById(R.id.employerListView);

        // A new dataset, and the main screen's employee choice, allow several employers to be
        // chosen. Editing an existing one allows a single employer.
        if(PerformanceEditActivity.performanceEditNewDataset ==1 || !(getActivity() instanceof PerformanceEditActivity)) {
            //// multi selection ////
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        }else{
            //// single selection ////
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        listView.setItemsCanFocus(false);
        // This listener only takes effect in CHOICE_MODE_MULTIPLE_MODAL, so it is inert for
        // existing datasets.
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {


            // Called when an item is checked or unchecked
            // during selection mode.
            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                                                  int position, long id, boolean checked) {

                listView.getCheckedItemCount();

                // Set the  CAB title
                mode.setTitle("Mehrfachauswahl");

                // Set the action mode subtitle according to total checked items
                mode.setSubtitle(String.valueOf(listView.getCheckedItemCount()) + " Ausgewählt");
                mode.setType(ActionMode.TYPE_FLOATING);
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode,
                                               MenuItem item) {
                String selected = "";
                int selcntr = 0;
                String firstName = "";
                StringBuilder selectedCnr = new StringBuilder();
                StringBuilder selectedName = new StringBuilder();
                switch (item.getItemId()) {

                    case R.id.action_employer_check:
                        SparseBooleanArray checked = listView.getCheckedItemPositions();

                        dbHelper.open();
                        // All of the client's selected flags are reset before the checked rows are
                        // set to '1'. Reversing the order would wipe the new selection, and
                        // skipping the reset would leave earlier choices marked.
                        dbHelper.sqlquery("Update employers SET selected = '0' where client = "+DatabaseUtils.sqlEscapeString(clientNr));
                        // runQuery below also reassigns this field, so after filtering, list
                        // positions still index the rows shown.
                        for (int i = 0; i < cursor.getCount(); i++) {

                            if (checked.get(i)){
                                selcntr += 1;

                                cursor.moveToPosition(i);
                                selectedCnr.append(cursor.getString(cursor.getColumnIndex("cnr")));
                                selectedCnr.append(",");
                                selectedName.append(cursor.getString(cursor.getColumnIndex("name")));
                                selectedName.append("\n");

                                if(selcntr==1 && firstName.length()==0) {
                                    firstName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                                }
                                selected = "Update employers set selected='1' where _id='"+Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow("_id")))+"' and client ="+DatabaseUtils.sqlEscapeString(clientNr);
                                dbHelper.sqlquery(selected);
                            }

                        }

                        // The overview row gets the marker 'selectedNew' as mitcnr and a summary
                        // name. For example, three checked rows with "Meier" first give "Meier und
                        // 2 weitere"; one checked row gives "Meier".
                        selected = "Update overview SET mitcnr  ='selectedNew', mitname ='"+String.valueOf(firstName).replace("'", "''")+(selcntr > 1 ? " und "+Integer.toString(selcntr-1)+" weitere" : "")+"' where client="+DatabaseUtils.sqlEscapeString(clientNr);
                        dbHelper.sqlquery(selected);
                        dbHelper.close();
                        // Unchecking every item clears the modal selection, which ends the action
                        // mode once no item is checked.
                        for (int i = 0; i <listView.getCount() ; i++) {
                            listView.setItemChecked(i,false);
                        }

                        // This drops the trailing separator, so "12,15," becomes "12,15". Names
                        // are joined by newlines and trimmed the same way.
                        if (selectedCnr.length() > 0) selectedCnr.deleteCharAt(selectedCnr.length() - 1);
                        if (selectedName.length() > 0) selectedName.deleteCharAt(selectedName.length() - 1);

                        String cnr = selectedCnr.toString();
                        String name = selectedName.toString();

                        PerformanceEditActivity.performanceEditMitname = name;
                        PerformanceEditActivity.performanceEditMitcnr = cnr;

                        returnToHost();

                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate the menu for the CAB
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.menu_employer_selection_cab, menu);

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

        });

        listView.setAdapter(dataAdapter);

        // A plain tap stores exactly one employer, both in the activity statics and in the
        // overview row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);

                PerformanceEditActivity.performanceEditMitcnr = cursor.getString(cursor.getColumnIndexOrThrow("cnr"));
                PerformanceEditActivity.performanceEditMitname = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                dbHelper.open();
                // Single quotes are doubled so that values keep their quotes inside the SQL string
                // literals.
                // One chosen employer replaces an earlier choice of several.
                dbHelper.sqlquery("Update employers SET selected = '0' where client = ?", new String[]{clientNr});
                String SQL = "Update overview SET mitcnr  ='"+String.valueOf(PerformanceEditActivity.performanceEditMitcnr).replace("'", "''")+"', mitname ='"+String.valueOf(PerformanceEditActivity.performanceEditMitname).replace("'", "''")+"' where client="+DatabaseUtils.sqlEscapeString(clientNr);
                dbHelper.sqlquery(SQL);
                dbHelper.close();

                returnToHost();


            }
        });

        EditText myFilter = (EditText) view.findViewById(R.id.myEmployerFilter);
        myFilter.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every keystroke re-runs the FilterQueryProvider below on a worker thread of the
                // adapter's filter.
                dataAdapter.getFilter().filter(s.toString());
            }
        });

        dataAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                String SQL = "";
                dbHelper = new DbAdapter(getActivity());
                dbHelper.open();
                // Doubling quotes keeps the typed text inside the LIKE literal. % and _ typed by
                // the user still act as wildcards.
                String filter = constraint.toString().replace("'", "''");
                // Matches the text anywhere in cnr or name within the current client. The returned
                // cursor replaces the adapter's cursor.
                SQL = "Select * from employers where (cnr LIKE '%" + filter + "%' or name LIKE '%" + filter + "%') and client="+DatabaseUtils.sqlEscapeString(clientNr)+" order by name asc";
                cursor = dbHelper.sqlquery(SQL);
                dbHelper.close();
                return cursor;

            }
        });


    }

    // Goes back to the entry editor, or closes EmployerSelectionActivity when that hosts this list.
    private void returnToHost() {
        if (getActivity() instanceof PerformanceEditActivity) {
            ((PerformanceEditActivity) getActivity()).loadFragment("");
        } else {
            getActivity().finish();
        }
    }
}
