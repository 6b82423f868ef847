/*
 * Describes one app entry by resource ids and caches its decoded image, which ImageGridAdapter
 * fills in on the main thread and then reuses on every bind.
 */
package eu.valriza.education.plnumberplate.model;

import android.graphics.Bitmap;

/**
 * One entry of R.array.array_apps: an id, the name string, the image drawable and the package
 * string, as resource ids. image stays null until the grid loads it.
 */
public class AppItem {

    public int id;
    public int nameResId;
    public int imageResId;
    public int packageResId;
    public Bitmap image;

    public AppItem(int id, int nameResId, int imageResId, int packageResId, Bitmap image) {
        this.id = id;
        this.nameResId = nameResId;
        this.imageResId = imageResId;
        this.packageResId = packageResId;
        this.image = image;
    }
}
