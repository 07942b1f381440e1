/*
 * Shows the images stored for the current client as a grid, opens a tapped one in an image viewer,
 * and deletes a multi-selection of them. onCreate takes "pcnr" and "performanceid" from the
 * fragment arguments. refreshCursorImages uses them to filter the media table, decodes each row's
 * file into an ImageItem and keeps the cursor in cursorImages. The delete action relies on grid
 * positions matching that cursor's row positions. After deleting, it asks the host to redraw; the
 * host may be MainActivity or PerformanceEditActivity, and a cast to the wrong one is caught and
 * ignored.
 */
package de.prilarex.zeiterfassung1;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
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
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;

import java.io.File;
import java.util.ArrayList;

public class MediaFragment extends Fragment {
    View view;
    Tools tools = new Tools();
    private DbAdapter dbHelper;
    private SimpleCursorAdapter dataAdapter;
    Cursor cursorImages;
    private String getterPcnr;
    private String getterPerformanceId;
    private GridViewMediaAdapter gridAdapter;
    private GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DbAdapter(getActivity());
        Bundle bundle = getArguments();
        // Either value may be absent (null) or empty, and refreshCursorImages then skips the
        // matching filter.
        getterPcnr = bundle.getString("pcnr");
        getterPerformanceId = bundle.getString("performanceid");

    }

    // Escapes single quotes for use inside a SQL string literal
    private static String sqlEscape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Queries media rows for the stored client number, optionally narrowed by pcnr or performance
     * id, and returns one ImageItem per row in cursor order.
     */
    public ArrayList<ImageItem> refreshCursorImages(){
        String clientNr = tools.getSettings("clientnr", getActivity());
        dbHelper.open();

        // a performance id filter takes precedence over the pcnr filter
        String qf = "";
        if (getterPcnr != null && !getterPcnr.equals("")) {
            qf = " AND pcnr='" + sqlEscape(getterPcnr) + "'";
        }
        // The filter is assigned rather than appended, so when both values are set only
        // performanceid narrows the query. Example: pcnr "7" and performanceid "12" give " AND
        // performanceid='12'".
        if (getterPerformanceId != null && !getterPerformanceId.equals("")) {
            qf = " AND performanceid='" + sqlEscape(getterPerformanceId) + "'";
        }

        cursorImages = dbHelper.sqlquery("Select * from media where client = '" + sqlEscape(clientNr) + "' " + qf);
        dbHelper.close();
        // Row order here fixes the grid order, and the delete handler maps checked grid position i
        // to cursor row i.
        cursorImages.moveToFirst();

        ArrayList<ImageItem> imageItems = new ArrayList();

        while (!cursorImages.isAfterLast()) {

            // decodeFile returns null when the file cannot be decoded. That null bitmap is still
            // added, which keeps item i aligned with cursor row i.
            Bitmap bitmap = BitmapFactory.decodeFile(cursorImages.getString(cursorImages.getColumnIndex("filepath")));

            imageItems.add(new ImageItem(bitmap, cursorImages.getString(cursorImages.getColumnIndex("filename"))));
            cursorImages.moveToNext();
        }
        return imageItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_media, container, false);

        ArrayList<ImageItem> imageItems = refreshCursorImages();
        GridViewMediaAdapter adapter = new GridViewMediaAdapter(getActivity(), R.layout.grid_media_layout, imageItems);

        gridView = (GridView) view.findViewById(R.id.gridViewMedia);
        // In modal multi-choice, a long press starts an action mode driven by the listener below.
        // Outside that mode, taps reach the item click listener.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);

        gridView.setAdapter(adapter);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

                // With three items checked, the subtitle reads "3 Ausgewählt".
                mode.setTitle("Mehrfachauswahl");
                mode.setSubtitle(String.valueOf(gridView.getCheckedItemCount()) + " Ausgewählt");
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.menu_media_cab, menu);

                // Each host cast is tried in turn, and the exception from the wrong one is
                // swallowed. Whichever action bar exists gets hidden while the contextual menu is
                // shown.
                try {
                    ((MainActivity)getActivity()).getSupportActionBar().hide();
                }
                catch(Exception e){};

                try {
                    ((PerformanceEditActivity)getActivity()).getSupportActionBar().hide();
                }
                catch(Exception e){};


                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_media_delete:

                        SparseBooleanArray checkedPositions = gridView.getCheckedItemPositions();

                        dbHelper.open();

                        // Walks the cursor rows by index and deletes those whose grid position is
                        // checked, so this depends on the grid listing cursorImages in the same
                        // order. Example: checked positions 0 and 2 remove cursor rows 0 and 2.
                        for(int i=0;i<cursorImages.getCount(); i++)
                        {
                            if(checkedPositions.get(i)==true) // The item is selected
                            {
                                // delete the image file and its database row
                                cursorImages.moveToPosition(i);
                                File file = new File(cursorImages.getString(cursorImages.getColumnIndex("filepath")));
                                // The database row is deleted whether or not removing the file
                                // succeeds, and the cursor returned for the DELETE is closed right
                                // away.
                                file.delete();
                                dbHelper.sqlquery("DELETE FROM MEDIA WHERE _id='"+Integer.toString(cursorImages.getInt(cursorImages.getColumnIndexOrThrow("_id")))+"'").close();
                            }
                        }

                        dbHelper.close();

                        // Clears every check so the grid holds no leftover selection when the host
                        // reloads it.
                        for(int i=0;i<gridView.getCount(); i++) {gridView.setItemChecked(i,false);
                        }

                        // Only the host that matches the cast reloads; the other cast fails and is
                        // ignored.
                        try {
                            ((MainActivity) getActivity()).mainRefresh();
                        }
                        catch (Exception e) {};
                        try {
                            ((PerformanceEditActivity) getActivity()).loadFragment("PerformanceEditMediaFragment");
                        }
                        catch (Exception e) {};


                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Shows the action bar again that onCreateActionMode hid, again trying both hosts.
                try {
                    ((MainActivity)getActivity()).getSupportActionBar().show();
                }
                catch(Exception e){};

                try {
                    ((PerformanceEditActivity)getActivity()).getSupportActionBar().show();
                }
                catch(Exception e){};

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu was not changed.
                return false;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                ImageItem item = (ImageItem) parent.getItemAtPosition(position);

                dbHelper.open();
                // Looks the image up again by its file name, which refreshCursorImages gave it as
                // its title.
                Cursor cursorMedia = dbHelper.sqlquery("Select * from media where filename='"+sqlEscape(item.getTitle())+"'");
                String path = cursorMedia.getString(cursorMedia.getColumnIndex("filepath"));
                cursorMedia.close();
                dbHelper.close();

                File file = new File(path.replace("file:", "content:"));
                Uri uri = FileProvider.getUriForFile(getContext(), "de.prilarex.zeiterfassung1.provider", file);
                Intent intentImage = new Intent(Intent.ACTION_VIEW);
                intentImage.setDataAndType(uri, "image/jpeg");
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it;
                // the grant lets the viewer read the content:// address.
                intentImage.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intentImage);
            }
        });
        return view;

    }
}
