/*
 * Describes one app function entry that can be sorted by FNO and passed between Android components
 * as a Parcelable. The parcel constructor reads fields in the same order that writeToParcel writes
 * them, and CREATOR connects the two when a parcel is unpacked.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppFunModel implements Parcelable, Comparable<AppFunModel>{

    public AppFunModel(String fC, String fN) {
        FC = fC;
        FN = fN;
    }

    public int Id;
    public int FNO;
    public String FC;
    public String FN;
    public String FU;
    public String FIU1;
    public String FIU2;
    public boolean isSelected;

    /**
     * Reads must match the order in writeToParcel; isSelected arrives as a byte, and any non-zero
     * value means true.
     */
    protected AppFunModel(Parcel in) {
        Id = in.readInt();
        FNO = in.readInt();
        FC = in.readString();
        FN = in.readString();
        FU = in.readString();
        FIU1 = in.readString();
        FIU2 = in.readString();
        isSelected = in.readByte() != 0;
    }

    public static final Creator<AppFunModel> CREATOR = new Creator<AppFunModel>() {
        @Override
        public AppFunModel createFromParcel(Parcel in) {
            return new AppFunModel(in);
        }

        @Override
        public AppFunModel[] newArray(int size) {
            return new AppFunModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeInt(FNO);
        dest.writeString(FC);
        dest.writeString(FN);
        dest.writeString(FU);
        dest.writeString(FIU1);
        dest.writeString(FIU2);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    /**
     * Sorts in ascending FNO order: an entry with FNO 3 compared to one with FNO 5 returns -2, so
     * it sorts first.
     */
    @Override
    public int compareTo(AppFunModel o) {
        return FNO - o.FNO;
    }

}
