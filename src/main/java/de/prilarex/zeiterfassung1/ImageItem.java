/*
 * Pairs a decoded bitmap, possibly null, with its file name for one cell of the media grid.
 */
package de.prilarex.zeiterfassung1;

import android.graphics.Bitmap;

/**
 * One picture of the media grid: its bitmap, which is null when the file could not be decoded,
 * and its file name as title.
 */
public class ImageItem {
    private Bitmap image;
    private String title;

    public ImageItem(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
