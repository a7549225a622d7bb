package cn.zalvotec.obd.data.remote.model;

import java.util.List;

/**
 * A series of a brand with the OBD code its cars speak; the brand fields are filled in by the picker.
 */
public class SecBrandModel {
    public int BrandId;
    public String BrandName;
    public int SeriesId;
    public String SeriesName;
    public String ObdCode;
    public List<ModelsBean> ModelList;

    public static class ModelsBean {
        public int BrandId;
        public String BrandName;
        public int SeriesId;
        public String ObdCode;
    }
}
