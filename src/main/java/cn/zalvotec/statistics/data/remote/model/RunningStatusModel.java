package cn.zalvotec.statistics.data.remote.model;

import java.util.List;

/**
 * A device's running figures for a day, week or month: running, stopped and offline seconds,
 * mileage, average speed and trips.
 */
public class RunningStatusModel {
    public long II;
    public String Icon;
    public int RS;
    public String TN;
    public int TD;
    public int SD;
    public int OD;
    public double TM;
    public double AS;
    public int TT;
    public List<Object> CarParaInfos;
}
