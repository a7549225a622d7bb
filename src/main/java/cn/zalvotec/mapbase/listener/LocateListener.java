package cn.zalvotec.mapbase.listener;

import cn.zalvotec.mapbase.model.LocationData;

/**
 * Receives each position fix of the phone.
 */
public interface LocateListener {
    void receiveLocationData(LocationData locationData);
}
