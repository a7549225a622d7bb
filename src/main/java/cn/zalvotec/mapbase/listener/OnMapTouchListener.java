package cn.zalvotec.mapbase.listener;

/**
 * Any touch on the map.
 */
public interface OnMapTouchListener {
    void onTouch();
}
