/*
 * Shows and edits the app's stored settings: license, license password, cloud URL and three on/off
 * flags. onCreateView reads each value through Tools.getSettings into the text fields and
 * switches, and a switch is on only when its stored value is "1". Save writes every field back
 * through Tools.updateSettings and stores each switch as "1" or "0". Save and Cancel then both
 * hide the keyboard, set MainActivity.currentFragment to 0 and call mainRefresh on the host, so
 * the host must be a MainActivity for that cast to hold.
 */
package de.prilarex.zeiterfassung1;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Switch;

public class MainActivitySettingsFragment extends Fragment {
    private DbAdapter dbHelper;
    private SimpleCursorAdapter dataAdapter;

    private EditText editTextLicense;
    private EditText editTextLicensePasswort;
    private EditText editTextApiURL;
    private Switch switchRememberFreetext;
    private Switch switchJobsMandatory;
    private Switch switchSalarytypeMandatory;
    private Button buttonCancel;
    private Button buttonSave;
    View view;
    Tools tools = new Tools();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here but opened and closed only inside onCreateView, around the reads of the
        // stored settings.
        dbHelper = new DbAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_settings, container, false);

        editTextLicense = (EditText) view.findViewById(R.id.editTextLicense);
        editTextLicensePasswort = (EditText) view.findViewById(R.id.editTextLicensePassword);
        buttonCancel = (Button) view.findViewById(R.id.settingsButtonCancel);
        buttonSave = (Button) view.findViewById(R.id.settingsButtonSave);

        dbHelper.open();

        editTextLicense.setText(tools.getSettings("license", getActivity()));
        editTextLicensePasswort.setText(tools.getSettings("licensePw", getActivity()));

        switchRememberFreetext = (Switch) view.findViewById(R.id.settings_switch_remember_freetext);
        // A stored "rememberFreetext" of "1" turns the switch on, and any other string, such as
        // "0", leaves it off. The two switches below follow the same rule.
        switchRememberFreetext.setChecked(tools.getSettings("rememberFreetext", getActivity()).equals("1") ? true : false);

        switchJobsMandatory = (Switch) view.findViewById(R.id.settings_switch_jobs_mandatory);
        switchJobsMandatory.setChecked(tools.getSettings("jobsmandatory", getActivity()).equals("1") ? true : false);

        switchSalarytypeMandatory = (Switch) view.findViewById(R.id.settings_switch_salarytypes_mandatory);
        switchSalarytypeMandatory.setChecked(tools.getSettings("salarytypesmandatory", getActivity()).equals("1") ? true : false);

        // Cancel discards any edits: nothing is written, the keyboard is hidden and the host is
        // sent back to fragment 0.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // The counter is set before mainRefresh is called, so that call sees the value 0.
                MainActivity.currentFragment = 0;
                ((MainActivity) getActivity()).mainRefresh();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes all six settings. License, password and cloud URL keep the raw text, and
                // switch states become "1" or "0" to match the read rule in onCreateView.
                tools.updateSettings("license", editTextLicense.getText().toString(), getActivity());
                tools.updateSettings("licensePw", editTextLicensePasswort.getText().toString(), getActivity());
                tools.updateSettings("rememberFreetext", switchRememberFreetext.isChecked() ? "1" : "0", getActivity());
                tools.updateSettings("jobsmandatory", switchJobsMandatory.isChecked() ? "1" : "0", getActivity());
                tools.updateSettings("salarytypesmandatory", switchSalarytypeMandatory.isChecked() ? "1" : "0", getActivity());
                // editTextApiURL is assigned further down in onCreateView, which has finished
                // before any click can run this handler.
                tools.updateSettings("cloudURL", editTextApiURL.getText().toString(), getActivity());

                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                MainActivity.currentFragment = 0;
                ((MainActivity) getActivity()).mainRefresh();
            }
        });

        // The cloud URL field is filled from the stored "cloudURL" value, the same key that Save
        // writes back.
        editTextApiURL = (EditText) view.findViewById(R.id.editTextApiURL);
        editTextApiURL.setText(tools.getSettings("cloudURL", getContext()));
        dbHelper.close();

        return view;


    }

}
