package cn.zalvotec.device.data.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A device's details as the edit screens show and save them: name TN, customer ORN, contact phone
 * OP, plate PN, remark RK, SIM number TMB, type TTC, IMEI login IOL, service start INT and end ET
 * (UTC), Icon, head picture HPU, ICCID IID, VIN.
 */
public class DeviceInfoModel implements Parcelable {
    public long II;
    public String TN, ORN, OP, PN, RK, TMB, TTC, INT, ET, Icon, HPU, IID, VIN;
    public int IOL;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<DeviceInfoModel> CREATOR = new Creator<DeviceInfoModel>() {
        @Override
        public DeviceInfoModel createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), DeviceInfoModel.class);
        }

        @Override
        public DeviceInfoModel[] newArray(int size) {
            return new DeviceInfoModel[size];
        }
    };
}
