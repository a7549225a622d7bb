package cn.zalvotec.mapbase.model.cluster;

import com.amap.api.maps.model.LatLng;

import java.util.Collection;

/**
 * A group of items shown as one marker, with a position in each map library's LatLng type. getSize
 * is the item count.
 */
public interface Cluster<T extends ClusterItem> {
    /**
     * The position of this Cluster. This must be a unique location - no other Cluster can have the same
     * position.
     */
    public LatLng getPositionAmap();
    public com.baidu.mapapi.model.LatLng getPositionBmap();
    public com.google.android.gms.maps.model.LatLng getPositionGmap();

    /**
     * Gets the markers belonging to this cluster.
     *
     * @return unmodifiable collection.
     */
    public Collection<T> getItems();

    /**
     * @return the quantity of items in this cluster
     */
    public int getSize();
}
