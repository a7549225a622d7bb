package cn.zalvotec.map.data.remote.model;

/**
 * The first route of a directions answer: its length in metres and its encoded line.
 */
public class GoogleRouteDirectionLineModel {
    public double distance;
    public String overview_polyline;
}
