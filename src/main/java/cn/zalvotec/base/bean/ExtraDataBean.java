package cn.zalvotec.base.bean;

/**
 * One entry of a device's extra data (EI).
 */
public class ExtraDataBean {
    public String Key;
    public String Value;
}
