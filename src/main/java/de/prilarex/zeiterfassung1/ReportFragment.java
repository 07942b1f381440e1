/*
 * Builds the hour report for the project in ReportActivity.pcnr in a single pass when the view is
 * created. onCreateView opens a helper and looks up the project for the current client. Only if
 * the project exists does it sum the client's unsynced performance for it, once overall and once
 * restricted to regie '1'. Remaining and non-regie hours are derived by subtraction, and every
 * cursor and the helper are closed before the view is returned.
 */
package de.prilarex.zeiterfassung1;

import android.app.Fragment;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Shows debit, used and remaining hours for ReportActivity.pcnr, plus the sum of unsynced
 * performance split into regie and non-regie.
 */
public class ReportFragment extends Fragment {

    private Button btnChangeDate;
    private int year;
    private int month;
    private int day;
    private DatePicker dpResult;

    View view;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM_ID = "param_id";

    private String mParam1;
    private String mId;

    public SimpleCursorAdapter dataAdapter;

    public DbAdapter dbHelper;

    Tools tools = new Tools();

    private String clientNr = "";

    /**
     * Required empty public constructor
     */
    public ReportFragment() {

    }

    /**
     * Creates a new instance of this fragment.
     * @param param1 value stored under ARG_PARAM1.
     * @param _id value stored under ARG_PARAM_ID.
     * @return A new instance of fragment ReportFragment.
     */
    public static ReportFragment newInstance(String param1, long _id) {
        ReportFragment fragment = new ReportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putLong(ARG_PARAM_ID, _id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every report query filters on this client number, so it is read before onCreateView
        // runs.
        this.clientNr = tools.getSettings("clientnr",this.getActivity());

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            // Read with getLong, matching how newInstance stores it, and then kept as text.
            mId = Long.toString(getArguments().getLong(ARG_PARAM_ID));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report, container, false);

        dbHelper = new DbAdapter(this.getActivity());
        dbHelper.open();

        // String.valueOf turns a null pcnr into the text null. The escaped, quoted result is
        // reused in all three queries.
        String pcnr = DatabaseUtils.sqlEscapeString(String.valueOf(ReportActivity.pcnr));

        String sql = "Select * from projects where cnr=" + pcnr + " and  client='" + this.clientNr + "'";
        Cursor projectCursor = dbHelper.sqlquery(sql);

        // Project found
        if (projectCursor.getCount() != 0) {

            // Current performance
            sql = "Select SUM(amount) as summe from performance where client='" + this.clientNr + "' and synced='0' and pcnr=" + pcnr;
            // SUM returns one row even when nothing matches. Its value is then NULL, which a
            // SQLite cursor's getFloat reads as 0.
            Cursor performanceCursor = dbHelper.sqlquery(sql);

            // Current performance regie
            sql = "Select SUM(amount) as summe from performance where client='" + this.clientNr + "' and synced='0' and regie='1' and pcnr=" + pcnr;
            Cursor performanceRegieCursor = dbHelper.sqlquery(sql);

            // Main information
            float fDebit = projectCursor.getFloat(projectCursor.getColumnIndexOrThrow("debit"));
            // performedhours comes from the projects row and is separate from the unsynced
            // performance summed above.
            float fPerformedHours = projectCursor.getFloat(projectCursor.getColumnIndexOrThrow("performedhours"));

            // Current performance
            float currentPerformance = performanceCursor.getFloat(performanceCursor.getColumnIndexOrThrow("summe"));

            // Current performance regie
            float currentPerformanceRegie = performanceRegieCursor.getFloat(performanceRegieCursor.getColumnIndexOrThrow("summe"));
            performanceCursor.close();
            performanceRegieCursor.close();

            // Main information
            TextView tv = (TextView) view.findViewById(R.id.MainReportProjectName);
            tv.setText(projectCursor.getString(projectCursor.getColumnIndexOrThrow("cnr")) + " " + projectCursor.getString(projectCursor.getColumnIndexOrThrow("name")));

            tv = (TextView) view.findViewById(R.id.debitHours);
            tv.setText(Float.toString(fDebit) + " h");

            tv = (TextView) view.findViewById(R.id.usedHours);
            tv.setText(Float.toString(fPerformedHours) + " h");

            tv = (TextView) view.findViewById(R.id.leftHours);
            // Remaining hours can be negative: a debit of 40 with 42.5 performed hours shows -2.5
            // h.
            tv.setText(Float.toString(fDebit - fPerformedHours) + " h");

            // Current performance
            tv = (TextView) view.findViewById(R.id.MainReportCurrentPerformance);
            tv.setText(Float.toString(currentPerformance) + " h");

            // Current performance regie
            tv = (TextView) view.findViewById(R.id.MainReportCurrentPerformanceRegie);
            tv.setText(Float.toString(currentPerformanceRegie) + " h");

            // Current performance non regie
            tv = (TextView) view.findViewById(R.id.MainReportCurrentPerformanceNonRegie);
            // For example, 8.0 unsynced hours with 3.0 of them regie shows 5.0 h.
            tv.setText(Float.toString(currentPerformance - currentPerformanceRegie) + " h");
        }
        // Closed outside the if, so the cursor and helper are released whether or not the project
        // was found.
        projectCursor.close();
        dbHelper.close();

        return view;
    }

    private void showDialog() {

        // Shows PerformanceEditDialogFragment through this fragment's FragmentManager under the
        // tag "datePicker".
        PerformanceEditDialogFragment datepicker = new PerformanceEditDialogFragment();
        datepicker.show(getFragmentManager(),  "datePicker");
    }
}
