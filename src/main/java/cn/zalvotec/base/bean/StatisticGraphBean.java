package cn.zalvotec.base.bean;

/**
 * One point of a device's statistics graph: distance, speed, GSM signal, external voltage,
 * coolant temperature and remaining oil, named by the server's field names.
 */
public class StatisticGraphBean {
    public double TM;
    public double SP;
    public int GSM;
    public double OV;
    public float CLT;
    public double ROL;
}
