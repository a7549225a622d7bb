package cn.zalvotec.base.bean;

import java.util.List;

/**
 * A device's track as the server answers it: the points, the trips and stops, the alarms on the
 * way and the totals.
 */
public class TrackModel {
    public DataBean Data;

    public static class DataBean {
        public List<AlarmListBean> AlarmList;
        public List<TrackListBean> TrackList;
        public List<TravelListBean> TravelList;
        /** Seconds from the first point to the last. */
        public int Duration;
        /** km/h. */
        public double AvgSpeed;
        /** km. */
        public double TotalMileage;

        public static class TrackListBean {
            public double LA;
            public double LO;
            /** UTC "yyyy-MM-ddTHH:mm:ss". */
            public String LT;
            public double SP;
            /** km since the start of its trip. */
            public double TM;
            /** km since the start of the track, worked out by the app. */
            public double Mileage;
            /** The trip the point belongs to. */
            public int TID;
            public int LOT;
            /** Battery, percent. */
            public int PR;
            public int CA;
        }

        public static class TravelListBean {
            public double SLA;
            public double SLO;
            public int SA;
            /** 0 a stop, 1 a trip. */
            public int IT;
            /** The stop's number on the map, set by the app. */
            public int pno;
        }

        public static class AlarmListBean {
            public double LA;
            public double LO;
            public int CA;
        }
    }
}
