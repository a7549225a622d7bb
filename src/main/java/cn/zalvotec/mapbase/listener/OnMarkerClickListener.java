package cn.zalvotec.mapbase.listener;

/**
 * A tap on a marker, named by the tag id it was added with.
 */
public interface OnMarkerClickListener {
    void onMarkerClick(long markerTagId);
}
