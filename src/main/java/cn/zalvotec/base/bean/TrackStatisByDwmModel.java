package cn.zalvotec.base.bean;

/**
 * A device's run figures for a day or week: running seconds (TD), distance (TM), average speed
 * (AS), trip count (TT), and the last trip's start and end (UTC "yyyy-MM-ddTHH:mm:ss" times).
 */
public class TrackStatisByDwmModel {
    public int TD;
    public double TM;
    public double AS;
    public int TT;
    public String StartTime;
    public String EndTime;
    public double StartLatitude;
    public double StartLongitude;
    public double EndLatitude;
    public double EndLongitude;
}
