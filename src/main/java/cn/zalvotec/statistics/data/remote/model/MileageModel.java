package cn.zalvotec.statistics.data.remote.model;

/**
 * The mileage of one hour of a day: H is the hour the slot ends at (1 to 24), M the km driven.
 */
public class MileageModel {
    public int H;
    public double M;
}
