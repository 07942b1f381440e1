/*
 * Shows a confirmation dialog with a yes button and a cancel button. Both buttons pass a null
 * listener, so either one only dismisses the dialog.
 */
package de.prilarex.zeiterfassung1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class YesNoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("Are you sure?")
                .setPositiveButton("Ja", null)
                .setNegativeButton("Abbruch", null)
                .create();
    }
}
