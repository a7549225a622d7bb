package cn.zalvotec.mapbase.model.cluster;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;

/**
 * One clusterable point. Each position variant gives the same coordinates in its library's LatLng
 * type, and each icon variant gives that library's descriptor.
 */
public interface ClusterItem {
    /**
     * The position of this marker. This must always return the same value.
     */
    public LatLng getPositionAmap();
    public com.baidu.mapapi.model.LatLng getPositionBmap();
    public com.google.android.gms.maps.model.LatLng getPositionGmap();

    /**
     * @return bitmap for the marker
     */
    public BitmapDescriptor getBitmapDescriptorAmap();
    public com.baidu.mapapi.map.BitmapDescriptor getBitmapDescriptorBmap();
    public com.google.android.gms.maps.model.BitmapDescriptor getBitmapDescriptorGmap();
}
