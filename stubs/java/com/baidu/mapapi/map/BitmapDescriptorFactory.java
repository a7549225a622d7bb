// Stand-in for the Baidu map SDK icon factory: the same drawing as the AMap stand-in's.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromView(View view) {
        com.amap.api.maps.model.BitmapDescriptor d = com.amap.api.maps.model.BitmapDescriptorFactory.fromView(view);
        return d == null ? null : new BitmapDescriptor(d.getBitmap());
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(com.amap.api.maps.model.BitmapDescriptorFactory.fromResource(resId).getBitmap());
    }
}
