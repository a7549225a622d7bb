package cn.zalvotec.statistics.data.remote.entity;

import java.io.Serializable;

/**
 * One day of the route calendar: its date (yyyy-MM-dd) and whether the device has a route on it.
 */
public class RouteCalendarEntity implements Serializable {
    public String date;
    public boolean hasRoute;
}
