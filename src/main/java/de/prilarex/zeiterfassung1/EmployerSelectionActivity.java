/*
 * Shows the employee choice full screen under the secondary status bar colour.
 */
package de.prilarex.zeiterfassung1;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Employee choice of the main screen. It hosts PerformanceEditEmployerSelectionFragment, which
 * stores the choice in overview and employers.selected and then closes this activity.
 */
public class EmployerSelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int color = ContextCompat.getColor(this, R.color.ColorSecondary);
        StatusBarUtil.setStatusBarColor(getWindow(), color);
        // Added only on first creation; after a recreation the fragment manager restores the
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PerformanceEditEmployerSelectionFragment())
                    .commit();
        }
    }
}
