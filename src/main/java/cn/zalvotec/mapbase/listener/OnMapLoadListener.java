package cn.zalvotec.mapbase.listener;

/**
 * The map is shown and ready for overlays.
 */
public interface OnMapLoadListener {
    void onMapLoaded();
}
