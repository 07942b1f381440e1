/*
 * Supplies the navigation drawer's content by inflating its layout without attaching it to the
 * container, since the fragment system adds the view itself.
 */
package de.prilarex.zeiterfassung1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NavigationDrawerContentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.navigation_drawer_content_fragment, container, false);
    }

}
