/*
 * Loads path as a local file through Glide, tied to the activity's lifecycle. Width and height are
 * not passed on, so Glide sizes the image to the ImageView.
 */
package cn.zalvotec.device.utils;

import android.app.Activity;
import android.widget.ImageView;

import cn.zalvotec.imagepicker.loader.ImageLoader;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Draws the picker's images with Glide.
 */
public class GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path)).into(imageView);
    }
}
