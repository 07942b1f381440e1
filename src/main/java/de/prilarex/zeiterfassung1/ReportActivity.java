/*
 * Hosts ReportFragment in the report frame and passes the project number to it through the static
 * pcnr field. onCreate sets pcnr from the intent extra before the fragment transaction is
 * committed, so the fragment finds the value when it builds its view. The toolbar shows an up
 * arrow but no title.
 */
package de.prilarex.zeiterfassung1;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class ReportActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * Static so that ReportFragment can read it without arguments; each onCreate overwrites it
     * with the latest project number.
     */
    public static String pcnr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);

        int color = ContextCompat.getColor(this, R.color.ColorSecondary);
        StatusBarUtil.setStatusBarColor(getWindow(), color);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, since getExtras returns null otherwise and this call would
        // throw.
        pcnr = extras.getString("pcnr");

        FragmentManager fgm = getFragmentManager();
        fgm.findFragmentById(R.id.report_frame);
        FragmentTransaction transaction = fgm.beginTransaction();

        ReportFragment resultFragment = new ReportFragment();
        // A recreated activity keeps the fragment that the framework restores.
        if (savedInstanceState == null) transaction.add(R.id.report_frame, resultFragment);
        // The commit runs in both cases; when the state is restored, the transaction is simply
        // empty.
        transaction.commit();

        toolbar = (Toolbar) findViewById(R.id.tool_bar_report);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
}
