package cn.zalvotec.map.data.remote.request;

/**
 * The track query: QueryType 1 asks for the last TravelTimes trips, 2 for StartTime..EndTime (UTC
 * "yyyy-MM-dd HH:mm:ss"). LocateType slot k holds k+1 when that locate type is wanted (1
 * satellite, 2 base station, 3 wifi) and 0 when not.
 */
public class TrackRequestModel {
    public long IMEI;
    public int QueryType;
    public int TravelTimes;
    public String StartTime;
    public String EndTime;
    public int MapType;
    public int[] LocateType;
}
