package cn.zalvotec.base.bean;

/**
 * One point of a device's graph: mileage, speed, signal, voltage, temperature and fuel.
 */
public class StatisticGraphBean {
    public double TM;
    public double SP;
    public int GSM;
    public double OV;
    public float CLT;
    public double ROL;
}
