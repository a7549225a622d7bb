package cn.zalvotec.mapbase.google.clusterutil.projection;

/**
 * A point in the projection's plane.
 */
public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
