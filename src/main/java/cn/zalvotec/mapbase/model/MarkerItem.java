/*
 * Wraps one LocationData as a marker for three map SDKs: AMap, Baidu and Google. Each position
 * getter builds that SDK's LatLng from the same latitude and longitude. Each icon getter draws the
 * marker from the custom view when one is set, and from the drawable resource resId otherwise.
 * Only the AMap icon path keeps rendered descriptors in a cache keyed by tagId.
 */
package cn.zalvotec.mapbase.model;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import cn.zalvotec.mapbase.model.cluster.ClusterItem;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;

public class MarkerItem implements ClusterItem {
    public LocationData locationData;
    public int resId;
    public long tagId;
    public boolean needChange;
    public View view;
    public int rotate;
    /**
     * Holds up to 100 AMap descriptors keyed by tagId written as a decimal string. It is an
     * instance field, so markers do not share it.
     */
    LruCache<String,BitmapDescriptor> iconCache = new LruCache<>(100);
    /**
     * Resource-based marker: view stays null, so every icon getter uses resId and rotate stays 0.
     */
    public MarkerItem(LocationData locationData, int resId, long tagId){
        this.locationData = locationData;
        this.resId = resId;
        this.tagId = tagId;
    }
    public MarkerItem(LocationData locationData, int resId, long tagId,int rotate){
        this.locationData = locationData;
        this.resId = resId;
        this.tagId = tagId;
        this.rotate = rotate;
    }
    /**
     * View-based marker: resId stays 0, but no icon getter reads it while view is non-null.
     */
    public MarkerItem(LocationData locationData, View view, long tagId){
        this.locationData = locationData;
        this.view = view;
        this.tagId = tagId;
    }


    @Override
    public LatLng getPositionAmap() {
        // Reads locationData on every call, so a null locationData throws here.
        return new LatLng(locationData.Latitude,locationData.Longitude);
    }

    @Override
    public BitmapDescriptor getBitmapDescriptorAmap() {
        // When fromView yields a descriptor, it is stored under tagId. When it yields null, the
        // last descriptor stored for the same tagId is returned instead. That is itself null if
        // nothing was ever stored.
        if (view!=null){
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
            if (bitmapDescriptor!=null){
                iconCache.put(""+tagId,bitmapDescriptor);
            }else {
                bitmapDescriptor = iconCache.get(""+tagId);
            }
            return bitmapDescriptor;
        }else {
            return BitmapDescriptorFactory.fromResource(resId);
        }
    }

    @Override
    public com.baidu.mapapi.model.LatLng getPositionBmap() {
        return new com.baidu.mapapi.model.LatLng(locationData.Latitude,locationData.Longitude);

    }

    @Override
    public com.baidu.mapapi.map.BitmapDescriptor getBitmapDescriptorBmap() {
        if (view!=null){
            return com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(view);
        }else {
            return com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(resId);
        }
    }

    @Override
    public com.google.android.gms.maps.model.LatLng getPositionGmap() {
        return new com.google.android.gms.maps.model.LatLng(locationData.Latitude,locationData.Longitude);
    }

    @Override
    public com.google.android.gms.maps.model.BitmapDescriptor getBitmapDescriptorGmap() {
        if (view!=null){
            // The view is rasterised through viewToBitmap, and the bitmap is wrapped with
            // fromBitmap.
            return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(viewToBitmap(view));
        }else {
            return com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(resId);
        }
    }

    /**
     * Measures with UNSPECIFIED specs so the view takes its own preferred size, then lays it out
     * at the origin with that size. Only after this does the drawing cache hold the content that
     * is returned.
     */
    private Bitmap viewToBitmap(View view){
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(),view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }
}
