package cn.zalvotec.statistics.data.remote.model;

import cn.zalvotec.base.bean.Device;

import java.util.List;

/**
 * A wearer's latest vital signs of the day (BP as "systolic/diastolic"), and the day's readings in
 * Data. WearStatus: 0 taken off, 1 worn, 2 charging. The device and its address are looked up by
 * the app afterwards.
 */
public class SignStatusModel {
    public long IMEI;
    public String FullName;
    public int RS;
    public int WearStatus;
    public int PowerRate;
    public double BT;
    public double HR;
    public String BP;
    public double BO;
    public double RR;
    public int CO;
    public List<SignModel> Data;

    private transient String address;
    private transient Device device;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * One reading; DT is UTC "yyyy-MM-ddTHH:mm:ss".
     */
    public static class SignModel {
        public String DT;
        public double HR;
        public double BO;
        public double BT;
        public double RR;
        public String BP;
    }
}
