package cn.zalvotec.base.bean;

/**
 * A circular region: Center is {lng, lat}, SR the radius in metres.
 */
public class MRegionModel {
    public double[] Center;
    public int SR;
}
