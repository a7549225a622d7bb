package cn.zalvotec.obd.data.remote.model;

/**
 * A car brand of the brand list; pinyin is filled in on the phone for sorting and the index.
 */
public class BrandModel {
    public int BrandId;
    public String Name;
    public String Logo;
    public String pinyin;
}
