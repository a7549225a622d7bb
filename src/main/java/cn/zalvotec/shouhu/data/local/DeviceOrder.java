package cn.zalvotec.shouhu.data.local;

/**
 * A device order: its code, its value ("22,6", "0930,1230", ...) and its description.
 */
public class DeviceOrder {
    public String OrderCode;
    public String OrderValue;
    public String Description;
}
