package cn.zalvotec.base.bean;

/**
 * A place found by a search: its name and position.
 */
public class Address {
    public String name;
    public double latitude;
    public double longitude;
}
