/*
 * initLocationClient must run before startPosition, because startPosition uses the LocationManager
 * it fetches. startPosition picks a provider once, replays the last known fix by posting it to the
 * main looper, and registers this object for live updates on the main looper. The replayed fix and
 * the live ones both pass through onLocationChanged, which turns each into a LocationData for the
 * current listener. stopPosition unregisters and clears the listener, so a replay still queued is
 * then dropped.
 */
package cn.zalvotec.mapbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.zalvotec.mapbase.listener.LocateListener;
import cn.zalvotec.mapbase.model.LocationData;

/**
 * The phone's position from the platform LocationManager: the last known fix first, then every
 * new one (GPS when it is on, else the network provider). Needs the location permission.
 */
@SuppressLint("MissingPermission")
public class PhoneGeolocation implements IGeolocation, LocationListener {
    private final Context mContext;
    private LocationManager mLocationManager;
    private LocateListener mListener;

    PhoneGeolocation(Context context) {
        mContext = context;
    }

    @Override
    public void initLocationClient() {
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void startPosition(LocateListener listener) {
        mListener = listener;
        // The provider is chosen once per start. Turning GPS on later does not switch this client
        // over until startPosition is called again.
        String provider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        final Location last = mLocationManager.getLastKnownLocation(provider);
        if (last != null) {
            // like a fix from the platform, it arrives after this call
            new Handler(Looper.getMainLooper()).post(() -> onLocationChanged(last));
        }
        // Asks for fixes no more often than every 2000 ms, however little the phone has moved
        // (minimum distance 0).
        mLocationManager.requestLocationUpdates(provider, 2000, 0, this, Looper.getMainLooper());
    }

    @Override
    public void stopPosition() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        mListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The listener is null after stopPosition, so a fix that arrives late, including a posted
        // last-known one, is ignored.
        if (mListener == null) return;
        mListener.receiveLocationData(new LocationData(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
