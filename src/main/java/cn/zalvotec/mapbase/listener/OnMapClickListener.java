package cn.zalvotec.mapbase.listener;

/**
 * A tap on the map where no marker is.
 */
public interface OnMapClickListener {
    void OnMapClick();
}
