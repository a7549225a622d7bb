package cn.zalvotec.shouhu.data.local;

/**
 * A vital-sign tile: its value text and colour, its description, icon and field name.
 */
public class DeviceSign {
    public int color;
    public String Value;
    public String Descrip;
    public int ImgeId;
    public String FieldName;
}
