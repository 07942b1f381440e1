/*
 * Draws the image grid from an ArrayAdapter list, inflating layoutResourceId only when no recycled
 * cell is given and refilling its image and title views each time.
 */
package de.prilarex.zeiterfassung1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the MediaFragment grid: one cell of layoutResourceId per ImageItem, showing the
 * picture and its title. Grid position i is item i, so getItemAtPosition gives the ImageItem.
 */
public class GridViewMediaAdapter extends ArrayAdapter<ImageItem> {
    /**
     * Used again in getView; the layout must contain gridMediaImage and gridMediaTitle.
     */
    private int layoutResourceId;

    public GridViewMediaAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        // A picture that failed to decode has a null bitmap, which leaves the image view empty.
        ImageItem item = getItem(position);
        ((ImageView) cell.findViewById(R.id.gridMediaImage)).setImageBitmap(item.getImage());
        ((TextView) cell.findViewById(R.id.gridMediaTitle)).setText(item.getTitle());
        return cell;
    }
}
