/*
 * Shows a date picker set to PerformanceEditActivity.performanceEditDate1 when that string parses
 * as yyyy-MM-dd, and to today otherwise. Picking a date writes it back to that static field in the
 * same format. It then asks the host to reload through loadFragment(""), so the host must be a
 * PerformanceEditActivity.
 */
package de.prilarex.zeiterfassung1;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PerformanceEditDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);


        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        String dateStr = PerformanceEditActivity.performanceEditDate1;
        Date date;

        try {
            date = df.parse(dateStr);
            // Date counts years from 1900, so 1900 is added back. Its months start at 0, which
            // matches the picker's month argument.
            year = date.getYear() + 1900;
            month = date.getMonth();
            day = date.getDate();
            System.out.println(date);
        } catch (ParseException e) {
            // Text that does not parse makes the picker open on today's date.
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            date = new Date(year - 1900, month, day);
        }

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        Calendar c = Calendar.getInstance();
        // The month arrives 0-based from the picker, as Calendar.set expects. The hours and
        // minutes keep the current time, and the date-only format then drops them.
        c.set(year,month,day);

        PerformanceEditActivity.performanceEditDate1 = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

        Log.d("Jonas","onDateSet im DialogFragment");
        ((PerformanceEditActivity)getActivity()).loadFragment("");
    }

}
