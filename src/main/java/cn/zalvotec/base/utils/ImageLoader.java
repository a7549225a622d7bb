/*
 * Wraps Glide loads of a URL into an ImageView: plain, cropped to a circle, or cropped with a
 * callback on the loaded bitmap. get returns one shared instance that holds no state, so calls are
 * independent. Glide ties each load to the lifecycle of the given context.
 */
package cn.zalvotec.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images by URL into views with Glide.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public interface ResultListener {
        void onResourceReady(Bitmap bitmap);
    }

    public static ImageLoader get() {
        return INSTANCE;
    }

    public void loadInto(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    public void loadIntoCircle(Context context, String url, ImageView view) {
        // The circle crop is applied before display, so images lose their corners.
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(view);
    }

    public void loadIntoCircleCallBack(Context context, String url, ImageView view, final ResultListener listener) {
        // asBitmap makes the listener receive a Bitmap instead of a Drawable.
        Glide.with(context).asBitmap().load(url).apply(RequestOptions.circleCropTransform())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // False lets Glide go on with its normal failure handling; the listener is
                        // not told of failures.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Receives the cropped bitmap; false lets Glide still set it into the
                        // view.
                        listener.onResourceReady(resource);
                        return false;
                    }
                }).into(view);
    }
}
