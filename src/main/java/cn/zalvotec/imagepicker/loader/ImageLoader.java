package cn.zalvotec.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Draws a picked image's file into a grid cell.
 */
public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
