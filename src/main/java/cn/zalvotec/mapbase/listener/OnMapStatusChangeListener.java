package cn.zalvotec.mapbase.listener;

import cn.zalvotec.mapbase.model.LocationData;

/**
 * Camera changes: the zoom while it changes, then the new centre and zoom once it has settled.
 */
public interface OnMapStatusChangeListener {
    void onMapStatusChangeFinish(LocationData locationData);

    void onMapStatusChange(float zoom);

    void onMapStatusChangeFinish(float zoom);
}
