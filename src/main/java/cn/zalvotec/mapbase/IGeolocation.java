/*
 * The phone's position source: set up the client, start it with a listener, then stop it.
 */
package cn.zalvotec.mapbase;

import cn.zalvotec.mapbase.listener.LocateListener;

/**
 * The phone's own position.
 */
public interface IGeolocation {
    void initLocationClient();

    void startPosition(LocateListener listener);

    void stopPosition();
}
