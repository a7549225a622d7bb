// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap) icon factory: draws a view or decodes a
// drawable of the application into a bitmap.
package com.amap.api.maps.model;

import android.app.AppGlobals;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

public final class BitmapDescriptorFactory {

    /** The view measured at its own size and drawn; null when it has no size. */
    public static BitmapDescriptor fromView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) return null;
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(AppGlobals.getInitialApplication().getResources(), resId));
    }
}
