/*
 * Converts latitude and longitude into spherical Mercator x, y scaled to a square world of side
 * mWorldWidth, and back again. toLatLng inverts toPoint.
 */
package cn.zalvotec.mapbase.google.clusterutil.projection;

import com.google.android.gms.maps.model.LatLng;

/**
 * Represents a tranformation from Latitude, Longitude pairs to the Spherical Mercator x, y.
 */

public class SphericalMercatorProjection {

    final double mWorldWidth;

    public SphericalMercatorProjection(double worldWidth) {
        mWorldWidth = worldWidth;
    }

    public Point toPoint(LatLng latLng) {
        double x = latLng.longitude / 360 + .5;
        double siny = Math.sin(Math.toRadians(latLng.latitude));

        // At latitude 0, siny is 0 and the log term is 0, so y is 0.5. Northern latitudes give y
        // below 0.5, so y grows southward.
        double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + .5;

        return new Point(x * mWorldWidth, y * mWorldWidth);
    }

    public LatLng toLatLng(Point point) {
        double x = point.x / mWorldWidth - 0.5;
        double lng = x * 360;

        double y = .5 - (point.y / mWorldWidth);
        double lat = 90 - Math.toDegrees(Math.atan(Math.exp(-y * 2 * Math.PI)) * 2);

        return new LatLng(lat, lng);
    }
}
