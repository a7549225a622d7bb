// Stand-in for the Google Maps SDK (play-services-maps) icon factory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(com.amap.api.maps.model.BitmapDescriptorFactory.fromResource(resId).getBitmap());
    }
}
