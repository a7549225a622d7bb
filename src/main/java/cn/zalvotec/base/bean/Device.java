/*
 * Holds one tracked device as the server sends it, plus fields that only the app uses: address,
 * menu, unread message count, selection and fence. copyDevice refreshes the server fields of an
 * existing object from a newer one and leaves the app fields alone. Parceling writes the whole
 * object as one Gson JSON string and reads it back the same way, so every public field, the app
 * ones included, crosses an Intent or Bundle.
 */
package cn.zalvotec.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * A tracked device with its last position and state, named by the server's field names.
 */
public class Device implements Parcelable {
    public long II;
    public int IC;
    public String TN;
    public double LA;
    public double LO;
    public int CA;
    public float DI;
    public String LT;
    public String LCT;
    public String ST;
    public String SID;
    public int RS;
    public String RSD;
    public double SP;
    public double OV;
    public int PR;
    public int GSM;
    public int GPS;
    public int DR;
    public int LOT;
    public int AS;
    public int IR;
    public int MV;
    public int WA;
    public int WS;
    public double TA;
    /** A watch's last vital signs: temperature, heart rate, blood oxygen, breathing, blood pressure "s/d", coughs. */
    public double BT, HR, BO, RR;
    public String BP;
    public int CO;
    public String TTC;
    public String EI;
    public List<ExtraDataBean> ExtraData;
    public String HPU;
    public String IID;
    public String TMB;
    public String Icon;
    public String address;
    public List<Menu> menu;
    public int newMsgCount;
    public boolean isSelected;
    public DeviceFence deviceFence;

    /**
     * A fence id and its circular region.
     */
    public static class DeviceFence {
        public int FenceId;
        public MRegionModel MRegionS;
    }

    public Device() {
    }

    /**
     * Stores the given imei in II; every other field keeps its Java default.
     */
    public Device(long imei) {
        II = imei;
    }

    /**
     * Takes the server's fields of the given device; what only the app keeps (selection, menu,
     * address, message count, fence) stays.
     */
    public void copyDevice(Device d) {
        II = d.II;
        IC = d.IC;
        TN = d.TN;
        LA = d.LA;
        LO = d.LO;
        CA = d.CA;
        DI = d.DI;
        LT = d.LT;
        LCT = d.LCT;
        ST = d.ST;
        SID = d.SID;
        RS = d.RS;
        RSD = d.RSD;
        SP = d.SP;
        OV = d.OV;
        PR = d.PR;
        GSM = d.GSM;
        GPS = d.GPS;
        DR = d.DR;
        LOT = d.LOT;
        AS = d.AS;
        IR = d.IR;
        MV = d.MV;
        WA = d.WA;
        WS = d.WS;
        TA = d.TA;
        BT = d.BT;
        HR = d.HR;
        BO = d.BO;
        RR = d.RR;
        BP = d.BP;
        CO = d.CO;
        TTC = d.TTC;
        EI = d.EI;
        // The list reference is shared, so later changes to the list show in both devices.
        ExtraData = d.ExtraData;
        HPU = d.HPU;
        IID = d.IID;
        TMB = d.TMB;
        Icon = d.Icon;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are ignored; one JSON string is all that is written, so createFromParcel must read
        // exactly one string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            // Gson fills fields by name, so fields missing from the string keep their defaults.
            return new Gson().fromJson(source.readString(), Device.class);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
