package cn.zalvotec.base.bean;

/**
 * A device's run figures for a day, week or month: running seconds, mileage, average speed and
 * trips, with the last trip's ends.
 */
public class TrackStatisByDwmModel {
    public double StartLatitude;
    public double StartLongitude;
    public double EndLatitude;
    public double EndLongitude;
    public String StartTime;
    public String EndTime;
    public int TD;
    public double TM;
    public double AS;
    public int TT;
}
