// Stand-in for the Baidu navigation SDK (com.baidu.navisdk.adapter): a route point.
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {
    final double longitude;
    final double latitude;

    /** coType names the coordinate system of the point (3: as the map gives it). */
    public BNRoutePlanNode(double longitude, double latitude, String name, String description, int coType) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
