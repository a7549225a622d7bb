package cn.zalvotec.mapbase.google.clusterutil.clustering.view;

import cn.zalvotec.mapbase.model.cluster.Cluster;
import cn.zalvotec.mapbase.model.cluster.ClusterItem;
import cn.zalvotec.mapbase.model.cluster.OnClusterClickListener;
import cn.zalvotec.mapbase.model.cluster.OnClusterItemClickListener;

import java.util.Set;

/**
 * Draws clusters on the map. onAdd and onRemove mark the renderer's time on the map, and
 * onClustersChanged receives each new set of clusters.
 */
public interface ClusterRenderer<T extends ClusterItem> {
    /**
     * Called when the renderer is being added to the map.
     */
    void onAdd();

    /**
     * Called when the renderer is being removed from the map.
     */
    void onRemove();

    /**
     * Called when a new cluster is ready to be displayed.
     *
     * @param clusters the Clusters that were added.
     */
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    void setOnClusterClickListener(OnClusterClickListener<T> listener);

    void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener);
}
