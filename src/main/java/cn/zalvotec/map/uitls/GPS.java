/*
 * Holds one latitude and longitude in degrees, fixed at construction; GPSConverterUtils returns
 * its results in it.
 */
package cn.zalvotec.map.uitls;

/**
 * A latitude/longitude pair in degrees.
 */
public class GPS {
    private final double lat;
    private final double lon;

    public GPS(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
