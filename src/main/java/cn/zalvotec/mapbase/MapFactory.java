package cn.zalvotec.mapbase;

import android.content.Context;

import cn.zalvotec.mapbase.plain.PlainMapView;

/**
 * Hands out a new map and location client for each screen. The map SDKs are not in this build,
 * so every map type gets the plain map.
 */
public class MapFactory {

    public static IMapView getMapInstance(Context context) {
        return new PlainMapView(context);
    }

    public static IGeolocation getGeolocationModule(Context context) {
        return new PhoneGeolocation(context);
    }
}
