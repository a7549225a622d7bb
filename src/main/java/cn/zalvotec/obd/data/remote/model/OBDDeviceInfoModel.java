package cn.zalvotec.obd.data.remote.model;

/**
 * The vehicle a device's OBD unit is fitted to. BMDL is the brand and series name as picked.
 */
public class OBDDeviceInfoModel {
    public long IMEI;
    public int BrandId;
    public String BrandName;
    public int SeriesId;
    public String SeriesName;
    public String ObdCode;
    public String BMDL;
}
