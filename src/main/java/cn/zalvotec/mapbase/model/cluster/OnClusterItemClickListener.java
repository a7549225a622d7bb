package cn.zalvotec.mapbase.model.cluster;

/**
 * Listens for taps on one item of a cluster (named by ClusterRenderer; nothing calls it).
 */
public interface OnClusterItemClickListener<T extends ClusterItem> {
}
