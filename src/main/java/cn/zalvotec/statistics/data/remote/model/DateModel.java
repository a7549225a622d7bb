package cn.zalvotec.statistics.data.remote.model;

/**
 * One cell of a month grid. dateType 0 is a blank cell before the 1st, 1 a day outside the
 * allowed range, 2 a day that may be picked; the grids mark only 0 and 1, so 2 is the default.
 */
public class DateModel {
    /** yyyy-MM-dd; null for a blank cell. */
    public String date;
    public int Year;
    public int Month;
    public int Day;
    public int dateType = 2;
    /** The picked day, drawn highlighted. */
    public boolean isToday;
    public boolean hasRoute;
}
