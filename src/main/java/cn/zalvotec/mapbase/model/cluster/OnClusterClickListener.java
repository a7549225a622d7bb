package cn.zalvotec.mapbase.model.cluster;

/**
 * Listens for taps on a cluster marker (named by ClusterRenderer; nothing calls it).
 */
public interface OnClusterClickListener<T extends ClusterItem> {
}
