/*
 * Edits one time-tracking entry: its start and end date and time, an amount in hours, free text,
 * employee, project, an optional job group and salary type, a checkbox flag and up to ten
 * configurable free fields. onCreate loads the client's overview row and free-field captions from
 * the database. onCreateView fills the widgets from static fields of PerformanceEditActivity and
 * wires listeners that write every edit straight back to those fields, so the edit state lives in
 * the activity, not here. Start, end and amount are kept linked: a changed moment runs
 * UpdateCurrentDate then UpdateAmount, and a typed amount runs UpdateDate2FromAmount to move the
 * end, with the Calendar cal shared along the way.
 */
package de.prilarex.zeiterfassung1;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no entry data of its own beyond widget references and the two cursors; every value the
 * user sees or edits is read from and written to static fields of PerformanceEditActivity.
 */
public class PerformanceEditFragment extends Fragment {
    /**
     * Bundle keys used by newInstance to store the arguments and by onCreate to read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM_ID = "param_id";
    private Toolbar toolbar;
    /**
     * Both cursors are filled in onCreate and read in onCreateView: the overview cursor supplies
     * the userrights value for the employee button, the free-field cursor supplies the ten caption
     * columns.
     */
    Cursor cursorOverview, cursorFreeInputFields;
    private String mParam1;
    /**
     * String form of the long id argument; stays null when the fragment was created without
     * arguments.
     */
    private String mId;

    private Button btnChangeDate1;
    private Button btnChangeDate2;
    private Button btnTime1;
    private Button btnTime2;
    /**
     * Assigned inside onCreateView after the time buttons' click handlers are set; the handlers
     * read these fields only when clicked, by which time both are assigned.
     */
    private TimePickerDialog.OnTimeSetListener mTime1SetListener;
    private TimePickerDialog.OnTimeSetListener mTime2SetListener;
    private CheckBox cbRegie;
    private EditText textAmount;
    private EditText ff1_value;
    private EditText ff2_value;
    private EditText ff3_value;
    private EditText ff4_value;
    private EditText ff5_value;
    private EditText ff6_value;
    private EditText ff7_value;
    private EditText ff8_value;
    private EditText ff9_value;
    private EditText ff10_value;
    private TextView ff1_caption;
    private TextView ff2_caption;
    private TextView ff3_caption;
    private TextView ff4_caption;
    private TextView ff5_caption;
    private TextView ff6_caption;
    private TextView ff7_caption;
    private TextView ff8_caption;
    private TextView ff9_caption;
    private TextView ff10_caption;
    private DatePicker dpResult;

    /**
     * Written by setCurrentDateOnView and ExtractTimeFromDatetime each time they parse or fall
     * back to today.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Either 1 or 2; set by the date button that opened the picker so the shared datePicker
     * listener and updateLabelDate know which button and which shared date to change.
     */
    private int dateOneOrTwo = 1;

    private DbAdapter dbHelper;
    View view;

    public PerformanceEditFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the string and the long id into the arguments Bundle, which survives fragment
     * recreation, instead of passing them to a constructor.
     */
    public static PerformanceEditFragment newInstance(String param1, long id) {
        PerformanceEditFragment fragment = new PerformanceEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putLong(ARG_PARAM_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the arguments, then opens the database only long enough to run both
        // client-specific queries and closes it again.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            // If the Bundle exists but has no id, getLong yields 0, so mId becomes "0".
            mId = Long.toString(getArguments().getLong(ARG_PARAM_ID));
        }
        dbHelper = new DbAdapter(getActivity());
        dbHelper.open();
        // The client number from the settings is placed directly inside the quoted where clause,
        // so both result sets only hold rows for that client.
        cursorOverview = dbHelper.sqlquery("Select * from overview where  client='" + tools.getSettings("clientnr", getActivity()) + "'");
        cursorFreeInputFields = dbHelper.sqlquery("Select * from settings_freeinputfields where  client='" + tools.getSettings("clientnr", getActivity()) + "'");
        dbHelper.close();
    }

    // ########################################################################
    // Init Date Picker
    Calendar cal = Calendar.getInstance();

    // ########################################################################
    // Tools Instanz holen
    Tools tools = new Tools();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared every time the view is built, before any widget is filled.
        PerformanceEditActivity.performanceEditGroupSelection="";
        view = inflater.inflate(R.layout.fragment_performance_edit, container, false);

        // Init view
        btnChangeDate1 = (Button) view.findViewById(R.id.performanceEditDate1);
        // Shows only the day part of the stored start value; the time part goes to btnTime1
        // further down.
        setCurrentDateOnView(PerformanceEditActivity.performanceEditDate1, btnChangeDate1);

        btnChangeDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the dialog opens, because both date buttons share one
                // OnDateSetListener that only looks at this field.
                PerformanceEditFragment.this.dateOneOrTwo = 1;
                // The dialog starts at cal's current date, not necessarily at the date shown on
                // the button.
                new DatePickerDialog(getActivity(), datePicker, //
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), //
                        cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        btnChangeDate2 = (Button) view.findViewById(R.id.performanceEditDate2);
        // Same as for the start date, but for the stored end value and btnChangeDate2.
        setCurrentDateOnView(PerformanceEditActivity.performanceEditDate2, btnChangeDate2);

        btnChangeDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the end date as the target of the next onDateSet.
                PerformanceEditFragment.this.dateOneOrTwo = 2;
                new DatePickerDialog(getActivity(), datePicker, //
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), //
                        cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Time Picker
        // Init view
        btnTime1 = (Button) view.findViewById(R.id.performanceEditTime1);
        // For a stored value such as "… 08:15" the button shows "08:15"; an unparsable value shows
        // "00:00", because the fallback date is midnight today.
        btnTime1.setText(ExtractTimeFromDatetime(PerformanceEditActivity.performanceEditDate1));

        btnTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final true asks for a 24-hour dial, matching the HH:mm format used
                // everywhere else; hour and minute start from cal.
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), mTime1SetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

                /* Hide title bar */
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();
            }
        });

        // Runs when the start time is confirmed; it rebuilds both full moments from the four
        // button texts, so the end moment is recomputed even though only the start changed.
        mTime1SetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hours, int minutes) {
                // Zero-padding keeps the "dd.MM.yyyy HH:mm" parse in UpdateCurrentDate working:
                // hours 7 and minutes 5 become "07:05".
                String time = String.format("%02d:%02d",hours,minutes);

                // The button text is the source UpdateCurrentDate reads, so it must be updated
                // before that call.
                btnTime1.setText(time);

                // Update Date here
                UpdateCurrentDate(btnChangeDate1.getText().toString()+" "+btnTime1.getText().toString(),btnChangeDate2.getText().toString()+" "+btnTime2.getText().toString());
            }
        };

        btnTime2 = (Button) view.findViewById(R.id.performanceEditTime2);
        // The end time is extracted from the stored end value the same way as the start time.
        btnTime2.setText(ExtractTimeFromDatetime(PerformanceEditActivity.performanceEditDate2));

        btnTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog as for the start time, wired to the end-time listener.
                TimePickerDialog dialog = new TimePickerDialog(getActivity(), mTime2SetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

                /* Hide title bar */
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();
            }
        });

        // Mirrors mTime1SetListener for the end time; both listeners pass the same four button
        // texts to UpdateCurrentDate.
        mTime2SetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hours, int minutes) {
                // Same zero-padded HH:mm formatting as for the start time.
                String time = String.format("%02d:%02d",hours,minutes);

                btnTime2.setText(time);

                // Update Date here
                UpdateCurrentDate(btnChangeDate1.getText().toString()+" "+btnTime1.getText().toString(),btnChangeDate2.getText().toString()+" "+btnTime2.getText().toString());
            }
        };

        // Free Text Window
        final EditText freeText = (EditText) view.findViewById(R.id.performanceEditFreeText);
        // Text comes from the activity's static field, so text typed before the view was rebuilt
        // reappears.
        freeText.setText(PerformanceEditActivity.performanceEditFreeText);
        // Puts the cursor after the last character so typing continues at the end.
        freeText.setSelection(freeText.getText().length(), freeText.getText().length());

        // Hide keyboard if necessary
        freeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard when the field loses focus and asks for it when the
                // field gains focus; the same logic as hideKeyboard, written inline.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!hasFocus) {
                    imm.hideSoftInputFromWindow(freeText.getWindowToken(), 0);
                } else {
                    imm.showSoftInput(freeText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // Change event
        freeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Each change is copied to the static field at once, so nothing needs to be
                // collected on save.
                PerformanceEditActivity.performanceEditFreeText = freeText.getText().toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        this.textAmount = (EditText) view.findViewById(R.id.PerformanceEditAmount);
        // A stored amount of exactly 0 leaves the field empty instead of showing "0.0"; any other
        // value, for example 8.5, shows as "8.5".
        if(PerformanceEditActivity.performanceEditAmount != 0) {
            this.textAmount.setText(Float.toString(PerformanceEditActivity.performanceEditAmount));
        }
        // Cursor is placed at the end of the amount text.
        this.textAmount.setSelection(this.textAmount.getText().length(), this.textAmount.getText().length());

        // Show Keyboard
        this.textAmount.hasFocus();
        // Requests the keyboard for the amount field as the view is built.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.textAmount, InputMethodManager.SHOW_IMPLICIT);

        // Hide keyboard if necessary
        this.textAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideKeyboard(v, hasFocus);
            }
        });

        // Change event
        this.textAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // An empty field sets the amount to 0 without touching the end moment; a non-empty
                // one must parse as a float.
                if(textAmount.getText().toString().length() != 0) {
                    try {
                        // Float.parseFloat accepts a dot but not a comma: "8.5" parses, "8,5"
                        // throws and leads to the toast, leaving the shared amount at its previous
                        // value.
                        PerformanceEditActivity.performanceEditAmount = Float.parseFloat(textAmount.getText().toString());

                        // Moves the end moment to start plus the new amount; this also runs when
                        // UpdateAmount writes a computed value into this field.
                        UpdateDate2FromAmount();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Ungültige Zeichenfolge:\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    PerformanceEditActivity.performanceEditAmount = 0f;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        // Employer button
        Button btnMitarbeiter = (Button) view.findViewById(R.id.performanceEditEmployer);
        // Shows the employee name held by the activity.
        btnMitarbeiter.setText(PerformanceEditActivity.performanceEditMitname);
        btnMitarbeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read client rights
                // "Keine, Eigener, Eigener und untergebene, Alle"
                // Keine = Kein Menü
                // Eigener = Kein Menü
                // Eigener und untergebene = Menü
                // Alle = Menü
                switch (cursorOverview.getInt(cursorOverview.getColumnIndexOrThrow("userrights"))) {
                    // Rights 0 and 1 only show a toast; 2 and above open the employer selection.
                    case 0: // None
                        // Reads the row the overview cursor currently points to.
                        Toast.makeText(view.getContext(), "Keine Berechtigungen für diesen Programmteil", Toast.LENGTH_SHORT).show();
                        break;
                    case 1: // Own
                        Toast.makeText(view.getContext(), "Unzureichende Berechtigungen über andere Mitarbeiter", Toast.LENGTH_SHORT).show();
                        break;
                    // Any value not 0 or 1, negative values included, opens the employee
                    // selection.
                    default:
                        ((PerformanceEditActivity) getActivity()).loadFragment("PerformanceEditEmployerSelectionFragment");
                }
            }
        });

        // Project button
        Button btnProjekt = (Button) view.findViewById(R.id.performanceEditProject);
        // Project name and address on two lines of one button.
        btnProjekt.setText(PerformanceEditActivity.performanceEditPname+"\n"+PerformanceEditActivity.performanceEditPaddress);
        btnProjekt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PerformanceEditActivity) getActivity()).loadFragment("PerformanceEditProjectSelectionFragment");

            }
        });

        // Job Group button
        Button btnJobgroup = (Button) view.findViewById(R.id.performanceEditJob);
        // Only the exact setting value "1" shows the job group button; any other value hides it
        // and its label.
        if(tools.getSettings("jobsmandatory", getActivity()).equals("1")) {
            btnJobgroup.setText(PerformanceEditActivity.performanceEditJobName);
            btnJobgroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PerformanceEditActivity) getActivity()).loadFragment("PerformanceEditJobGroupSelectionFragment");
                }
            });
        } else {
            // GONE also removes the space the button and label would take.
            btnJobgroup.setVisibility(View.GONE);
            view.findViewById(R.id.performanceEditJobIdentifier).setVisibility(View.GONE);
        }

        // Salary Type button
        Button btnSalarytype = (Button) view.findViewById(R.id.performanceEditSalaryType);
        // Same rule as for job groups: only "1" shows the salary type button.
        if(tools.getSettings("salarytypesmandatory", getActivity()).equals("1")) {
            btnSalarytype.setText(PerformanceEditActivity.performanceEditSalaryTypeName);
            btnSalarytype.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PerformanceEditActivity) getActivity()).loadFragment("PerformanceEditSalaryTypeSelectionFragment");
                }
            });
        } else {
            // Hides the salary type button together with its label.
            btnSalarytype.setVisibility(View.GONE);
            view.findViewById(R.id.performanceEditSalaryTypeIdentifier).setVisibility(View.GONE);
        }

        // Regiecheckbox
        cbRegie = (CheckBox) view.findViewById(R.id.performanceEditRegie);
        // Only the value 1 checks the box; any other stored value leaves it unchecked.
        if (PerformanceEditActivity.performanceEditRegie == 1) {
            cbRegie.setChecked(true);
        }

        cbRegie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click always stores 1 or 0, so the field holds only these two values after the
                // first click.
                if (cbRegie.isChecked()) {
                    PerformanceEditActivity.performanceEditRegie = 1;
                } else {
                    PerformanceEditActivity.performanceEditRegie = 0;
                }
            }
        });

        // #################################################################
        // Freefields

        ff1_caption = (TextView) view.findViewById(R.id.performanceEditFF1Caption);
        // All ten caption and value pairs are looked up even when hidden, because the sync block
        // below disables all of them.
        ff1_value = (EditText) view.findViewById(R.id.performanceEditFF1EditText);
        ff2_caption = (TextView) view.findViewById(R.id.performanceEditFF2Caption);
        ff2_value = (EditText) view.findViewById(R.id.performanceEditFF2EditText);
        ff3_caption = (TextView) view.findViewById(R.id.performanceEditFF3Caption);
        ff3_value = (EditText) view.findViewById(R.id.performanceEditFF3EditText);
        ff4_caption = (TextView) view.findViewById(R.id.performanceEditFF4Caption);
        ff4_value = (EditText) view.findViewById(R.id.performanceEditFF4EditText);
        ff5_caption = (TextView) view.findViewById(R.id.performanceEditFF5Caption);
        ff5_value = (EditText) view.findViewById(R.id.performanceEditFF5EditText);
        ff6_caption = (TextView) view.findViewById(R.id.performanceEditFF6Caption);
        ff6_value = (EditText) view.findViewById(R.id.performanceEditFF6EditText);
        ff7_caption = (TextView) view.findViewById(R.id.performanceEditFF7Caption);
        ff7_value = (EditText) view.findViewById(R.id.performanceEditFF7EditText);
        ff8_caption = (TextView) view.findViewById(R.id.performanceEditFF8Caption);
        ff8_value = (EditText) view.findViewById(R.id.performanceEditFF8EditText);
        ff9_caption = (TextView) view.findViewById(R.id.performanceEditFF9Caption);
        ff9_value = (EditText) view.findViewById(R.id.performanceEditFF9EditText);
        ff10_caption = (TextView) view.findViewById(R.id.performanceEditFF10Caption);
        ff10_value = (EditText) view.findViewById(R.id.performanceEditFF10EditText);

        // With no settings row for this client every free field keeps its layout visibility;
        // otherwise only the row the cursor points to is used.
        if (cursorFreeInputFields.getCount() > 0) {
            // A field is shown only when its caption column is non-empty; the caption text is the
            // column value and the input starts with the value stored in the activity.
            if (cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield1")).length() > 0) {
                ff1_caption.setVisibility(View.VISIBLE);
                ff1_caption.setText(cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield1")));
                ff1_value.setVisibility(View.VISIBLE);
                ff1_value.setText(PerformanceEditActivity.cFreeInputField1_Value);
                ff1_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        // Like the free text, each free-field change goes straight into the
                        // matching static activity field.
                        PerformanceEditActivity.cFreeInputField1_Value = ff1_value.getText().toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                });
                ff1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Each visible free field uses hideKeyboard so the keyboard follows its
                        // focus.
                        hideKeyboard(v, hasFocus);
                    }
                });
            }
            // visible ?
            if (cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield2")).length() > 0) {
                ff2_caption.setVisibility(View.VISIBLE);
                ff2_caption.setText(cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield2")));
                ff2_value.setVisibility(View.VISIBLE);
                ff2_value.setText(PerformanceEditActivity.cFreeInputField2_Value);
                ff2_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        PerformanceEditActivity.cFreeInputField2_Value = ff2_value.getText().toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                });
                ff2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        hideKeyboard(v, hasFocus);
                    }
                });
            }
            // visible ?
            if (cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield3")).length() > 0) {
                ff3_caption.setVisibility(View.VISIBLE);
                ff3_caption.setText(cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield3")));
                ff3_value.setVisibility(View.VISIBLE);
                ff3_value.setText(PerformanceEditActivity.cFreeInputField3_Value);
                ff3_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        PerformanceEditActivity.cFreeInputField3_Value = ff3_value.getText().toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                });
                ff3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        hideKeyboard(v, hasFocus);
                    }
                });
            }
            // visible ?
            if (cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield4")).length() > 0) {
                ff4_caption.setVisibility(View.VISIBLE);
                ff4_caption.setText(cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield4")));
                ff4_value.setVisibility(View.VISIBLE);
                ff4_value.setText(PerformanceEditActivity.cFreeInputField4_Value);
                ff4_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        PerformanceEditActivity.cFreeInputField4_Value = ff4_value.getText().toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                });
                ff4_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        hideKeyboard(v, hasFocus);
                    }
                });
            }
            // visible ?
            if (cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield5")).length() > 0) {
                ff5_caption.setVisibility(View.VISIBLE);
                ff5_caption.setText(cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield5")));
                ff5_value.setVisibility(View.VISIBLE);
                ff5_value.setText(PerformanceEditActivity.cFreeInputField5_Value);
                ff5_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        PerformanceEditActivity.cFreeInputField5_Value = ff5_value.getText().toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                });
                ff5_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        hideKeyboard(v, hasFocus);
                    }
                });
            }
            // visible ?
            if (cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield6")).length() > 0) {
                ff6_caption.setVisibility(View.VISIBLE);
                ff6_caption.setText(cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield6")));
                ff6_value.setVisibility(View.VISIBLE);
                ff6_value.setText(PerformanceEditActivity.cFreeInputField6_Value);
                ff6_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        PerformanceEditActivity.cFreeInputField6_Value = ff6_value.getText().toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                });
                ff6_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        hideKeyboard(v, hasFocus);
                    }
                });
            }
            // visible ?
            if (cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield7")).length() > 0) {
                ff7_caption.setVisibility(View.VISIBLE);
                ff7_caption.setText(cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield7")));
                // Looks up the same id as above, so ff7_value is again the same view object.
                ff7_value = (EditText) view.findViewById(R.id.performanceEditFF7EditText);
                ff7_value.setVisibility(View.VISIBLE);
                ff7_value.setText(PerformanceEditActivity.cFreeInputField7_Value);
                ff7_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        PerformanceEditActivity.cFreeInputField7_Value = ff7_value.getText().toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                });
                ff7_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        hideKeyboard(v, hasFocus);
                    }
                });
            }
            // visible ?
            if (cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield8")).length() > 0) {
                ff8_caption.setVisibility(View.VISIBLE);
                ff8_caption.setText(cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield8")));
                ff8_value.setVisibility(View.VISIBLE);
                ff8_value.setText(PerformanceEditActivity.cFreeInputField8_Value);
                ff8_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        PerformanceEditActivity.cFreeInputField8_Value = ff8_value.getText().toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                });
                ff8_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        hideKeyboard(v, hasFocus);
                    }
                });
            }
            // visible ?
            if (cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield9")).length() > 0) {
                ff9_caption.setVisibility(View.VISIBLE);
                ff9_caption.setText(cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield9")));
                ff9_value.setVisibility(View.VISIBLE);
                ff9_value.setText(PerformanceEditActivity.cFreeInputField9_Value);
                ff9_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        PerformanceEditActivity.cFreeInputField9_Value = ff9_value.getText().toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                });
                ff9_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        hideKeyboard(v, hasFocus);
                    }
                });
            }
            // visible ?
            if (cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield10")).length() > 0) {
                ff10_caption.setVisibility(View.VISIBLE);
                ff10_caption.setText(cursorFreeInputFields.getString(cursorFreeInputFields.getColumnIndexOrThrow("freeinputfield10")));
                ff10_value.setVisibility(View.VISIBLE);
                ff10_value.setText(PerformanceEditActivity.cFreeInputField10_Value);
                ff10_value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        PerformanceEditActivity.cFreeInputField10_Value = ff10_value.getText().toString();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    }

                });
                ff10_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        hideKeyboard(v, hasFocus);
                    }
                });
            }
        }

        // Already synchronized entries can't be edited anymore
        if(PerformanceEditActivity.performanceEditSync != 0) {
            // A nonzero sync flag disables every input, hidden ones included, so the entry can
            // only be viewed; values are still filled in above.
            view.findViewById(R.id.performanceEditJobIdentifier).setEnabled(false);
            view.findViewById(R.id.performanceEditSalaryTypeIdentifier).setEnabled(false);
            btnChangeDate1.setEnabled(false);
            btnChangeDate2.setEnabled(false);
            btnTime1.setEnabled(false);
            btnTime2.setEnabled(false);
            freeText.setEnabled(false);
            textAmount.setEnabled(false);
            btnMitarbeiter.setEnabled(false);
            btnProjekt.setEnabled(false);
            btnJobgroup.setEnabled(false);
            btnSalarytype.setEnabled(false);
            cbRegie.setEnabled(false);
            ff1_caption.setEnabled(false);
            ff1_value.setEnabled(false);
            ff2_caption.setEnabled(false);
            ff2_value.setEnabled(false);
            ff3_caption.setEnabled(false);
            ff3_value.setEnabled(false);
            ff4_caption.setEnabled(false);
            ff4_value.setEnabled(false);
            ff5_caption.setEnabled(false);
            ff5_value.setEnabled(false);
            ff6_caption.setEnabled(false);
            ff6_value.setEnabled(false);
            ff7_caption.setEnabled(false);
            ff7_value.setEnabled(false);
            ff8_caption.setEnabled(false);
            ff8_value.setEnabled(false);
            ff9_caption.setEnabled(false);
            ff9_value.setEnabled(false);
            ff10_caption.setEnabled(false);
            ff10_value.setEnabled(false);
        }

        // The inflated view is also kept in the view field, which the employee button's toasts use
        // for their context.
        return view;
    }

    /**
     * Shared focus handler: hides the keyboard for the view's window on focus loss and asks to
     * show it on focus gain.
     */
    private void hideKeyboard(View v, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!hasFocus) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ########################################################################
    // Date Picker

    DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Only year, month and day of cal change here; its time of day stays as it was.
            cal.set(Calendar.YEAR, selectedYear);
            cal.set(Calendar.MONTH, selectedMonth);
            cal.set(Calendar.DAY_OF_MONTH, selectedDay);

            // The label update and the recalculation that follow depend on dateOneOrTwo set by the
            // button that opened the dialog.
            updateLabelDate();
        }

    };

    /**
     * Writes the picked date to the start or end button depending on dateOneOrTwo, then recomputes
     * both shared moments and the amount from the four button texts.
     */
    private void updateLabelDate() {
        String myFormatDate = "dd.MM.yyyy";
        String myFormatDateTime = "dd.MM.yyyy HH:mm";
        // Both formats use German locale; the button shows the day only, the shared field gets day
        // and time.
        SimpleDateFormat sdfDate = new SimpleDateFormat(myFormatDate, Locale.GERMAN);
        SimpleDateFormat sdfDateTime = new SimpleDateFormat(myFormatDateTime, Locale.GERMAN);

        if (this.dateOneOrTwo == 1) {
            btnChangeDate1.setText(sdfDate.format(cal.getTime()));
            // Set Control Date1
            cal.set(Calendar.HOUR_OF_DAY, 13);
            cal.set(Calendar.MINUTE, 37);
            // This value is replaced by UpdateCurrentDate at the end of this method whenever the
            // combined button text parses.
            PerformanceEditActivity.performanceEditDate1 = sdfDateTime.format(cal.getTime());
            Log.d("Devel Zeit", sdfDateTime.format(cal.getTime()).toString());
        } else if (this.dateOneOrTwo == 2) {
            // For the end date, cal's current time of day is written along with the picked day.
            btnChangeDate2.setText(sdfDate.format(cal.getTime()));
            // Set Control Date2
            PerformanceEditActivity.performanceEditDate2 = sdfDateTime.format(cal.getTime());
        }

        // Recalc real output
        UpdateCurrentDate(btnChangeDate1.getText().toString()+" "+btnTime1.getText().toString(),btnChangeDate2.getText().toString()+" "+btnTime2.getText().toString());
    }

    // ########################################################################
    // Date Picker

    public void setCurrentDateOnView(String thisDateString, Button targetButton) {
        // The pattern reads only the day part; SimpleDateFormat.parse(String) stops after the
        // pattern, so a stored "yyyy-MM-dd HH:mm" value parses and its time is ignored.
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd");
        Date thisDate;
        try {
            thisDate = ft.parse(thisDateString);
            // Date.getYear counts from 1900 and getMonth from 0, hence the offsets.
            this.year = thisDate.getYear() + 1900;
            this.month = thisDate.getMonth() + 1;
            this.day = thisDate.getDate();
            System.out.println(thisDate);
        } catch (ParseException e) {
            // On a parse failure, including an empty string, the button falls back to today's
            // date.
            final Calendar c = Calendar.getInstance();
            this.year = c.get(Calendar.YEAR);
            this.month = c.get(Calendar.MONTH);
            this.day = c.get(Calendar.DAY_OF_MONTH);
            // The Date constructor also takes a year offset from 1900 and a 0-based month, which
            // matches Calendar.MONTH here.
            thisDate = new Date(this.year - 1900, this.month, this.day);
        }

        // set current date into textview
        targetButton.setText(DateFormat.format("dd.MM.yyyy", thisDate).toString());
    }

    /**
     * Returns only the time of day of a stored "yyyy-MM-dd HH:mm" value, or "00:00" when it does
     * not parse.
     */
    public String ExtractTimeFromDatetime (String thisDateString) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date thisDate;
        try {
            // A value without the time part fails here, since the pattern requires hours and
            // minutes.
            thisDate = ft.parse(thisDateString);
            this.year = thisDate.getYear() + 1900;
            this.month = thisDate.getMonth() + 1;
            this.day = thisDate.getDate();
            System.out.println(thisDate);
        } catch (ParseException e) {
            // The fallback is midnight of today, so the formatted result is "00:00".
            final Calendar c = Calendar.getInstance();
            this.year = c.get(Calendar.YEAR);
            this.month = c.get(Calendar.MONTH);
            this.day = c.get(Calendar.DAY_OF_MONTH);
            thisDate = new Date(this.year - 1900, this.month, this.day);
        }

        // android.text.format.DateFormat with "HH:mm" yields a 24-hour, zero-padded time.
        return DateFormat.format("HH:mm", thisDate).toString();
    }


    /**
     * Parses each "dd.MM.yyyy HH:mm" string separately, stores it in the shared field as
     * "yyyy-MM-dd HH:mm", then recomputes the amount from both moments.
     */
    public void UpdateCurrentDate(String Time1, String Time2) {
        SimpleDateFormat ft = new SimpleDateFormat ("dd.MM.yyyy HH:mm");
        // Each moment defaults to now, so if one string fails to parse its shared field keeps its
        // old value and the amount is computed against the current time.
        Date currStartDate = Calendar.getInstance().getTime(),currStopDate = Calendar.getInstance().getTime();

        try {
            currStartDate = ft.parse(Time1);
            PerformanceEditActivity.performanceEditDate1 = DateFormat.format("yyyy-MM-dd HH:mm", currStartDate).toString();
            Log.d("performanceEditDate1", PerformanceEditActivity.performanceEditDate1);
        } catch (ParseException e) {
            Log.d("On UpdateCurrentDate", e.getMessage());
        }

        try {
            // The end moment is handled independently, so a bad start string does not stop it from
            // being stored.
            currStopDate = ft.parse(Time2);
            PerformanceEditActivity.performanceEditDate2 = DateFormat.format("yyyy-MM-dd HH:mm", currStopDate).toString();
            Log.d("performanceEditDate2", PerformanceEditActivity.performanceEditDate2);
        } catch (ParseException e) {
            Log.d("On UpdateCurrentDate", e.getMessage());
        }

        // Calculate difference in hours and show inside Edittext
        UpdateAmount(currStartDate, currStopDate);
    }

    /**
     * Writes the difference in hours to the amount field and the shared amount; stop before start
     * gives a negative value.
     */
    public void UpdateAmount(Date dateStart, Date dateStop) {
        // Millisekunden -> Stunden = / 1000 / 3600
        double milliseconds = dateStop.getTime() - dateStart.getTime();
        String hours = String.valueOf(milliseconds / 1000 / 3600);
        // setText fires the amount watcher, which parses the text, stores it and runs
        // UpdateDate2FromAmount; that only sets the end buttons' text, which has no watcher, so
        // the chain ends there.
        textAmount.setText(hours);
        // Stored after the watcher has run, as the float of the same division.
        PerformanceEditActivity.performanceEditAmount = (float)milliseconds/1000/3600;
    }

    /**
     * Sets the end moment to the start moment from the buttons plus the shared amount, then writes
     * it to the shared end field and the two end buttons.
     */
    public void UpdateDate2FromAmount() {
        SimpleDateFormat ft = new SimpleDateFormat ("dd.MM.yyyy HH:mm");

        try {
            Log.d("Devel", textAmount.getText().toString());
            // Stopdate = Startdate + Menge in Stunden
            cal.setTime(ft.parse(btnChangeDate1.getText().toString()+ " " + btnTime1.getText().toString()));
            // The amount is turned into whole minutes by truncation: 1.75 hours gives 105 minutes,
            // so 08:00 becomes 09:45, while 0.01 hours gives 0.6 and adds nothing.
            cal.add(Calendar.MINUTE, (int)(PerformanceEditActivity.performanceEditAmount*60));

            SimpleDateFormat ft2 = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
            // The shared end field uses the same "yyyy-MM-dd HH:mm" form as UpdateCurrentDate
            // writes.
            PerformanceEditActivity.performanceEditDate2 = ft2.format(cal.getTime());
            SimpleDateFormat ft3 = new SimpleDateFormat ("dd.MM.yyyy");
            // The end date and time buttons get the day and time separately, in the formats the
            // button-based parsing expects.
            btnChangeDate2.setText(ft3.format(cal.getTime()));
            SimpleDateFormat ft4 = new SimpleDateFormat ("HH:mm");
            btnTime2.setText(ft4.format(cal.getTime()));
        } catch (ParseException e) {
            // If the start text does not parse, the amount field is reset to "0.0" and the shared
            // amount to 0.
            Log.d("UpdateDate2FromAmount",e.getMessage());
            textAmount.setText("0.0");
            PerformanceEditActivity.performanceEditAmount = 0f;
        }
    }
}
