package cn.zalvotec.shouhu.data.local;

/**
 * A work-mode row: the order code, its shown name and description, the start and end times of
 * the modes that have them, and whether it is the picked row.
 */
public class DeviceMode {
    public String orderCode;
    public String orderMode;
    public String desc;
    public String startTime;
    public String endTime;
    public boolean isChecked;
}
