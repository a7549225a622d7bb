// Stand-in for PhotoViewer (com.wanglu.photoviewerlibrary): shows one image full screen.
package com.wanglu.photoviewerlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

/**
 * setClickSingleImg names the image and the view it was tapped in; start shows it full screen in
 * a dialog, drawn by the ShowImageViewInterface; a tap closes it.
 */
public class PhotoViewer {
    public static final PhotoViewer INSTANCE = new PhotoViewer();

    private String mUrl;
    private ShowImageViewInterface mShow;

    public interface ShowImageViewInterface {
        void show(ImageView iv, String url);
    }

    public PhotoViewer setClickSingleImg(String url, ImageView view) {
        mUrl = url;
        return this;
    }

    public PhotoViewer setShowImageViewInterface(ShowImageViewInterface show) {
        mShow = show;
        return this;
    }

    public void start(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        if (mShow != null) mShow.show(imageView, mUrl);
        dialog.show();
    }
}
