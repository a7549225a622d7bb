/*
 * Holds one point of vital-sign statistics and makes it Parcelable so it can pass between Android
 * components. The parcel constructor and writeToParcel must list the fields in the same order, and
 * CREATOR rebuilds instances from a parcel.
 */
package com.zalvotec.indiamarket.ytmb.data.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StatisticSignModel implements Parcelable {
    public String DT;
    public String BP;
    public int CO;
    public double BT;
    public double HR;
    public double BO;
    public double RR;


    /**
     * The read order here must match writeToParcel exactly: two strings, then an int, then four
     * doubles. Reordering either side shifts every later field and corrupts it.
     */
    protected StatisticSignModel(Parcel in) {
        DT = in.readString();
        BP = in.readString();
        CO = in.readInt();
        BT = in.readDouble();
        HR = in.readDouble();
        BO = in.readDouble();
        RR = in.readDouble();
    }

    public static final Creator<StatisticSignModel> CREATOR = new Creator<StatisticSignModel>() {
        @Override
        public StatisticSignModel createFromParcel(Parcel in) {
            return new StatisticSignModel(in);
        }

        @Override
        public StatisticSignModel[] newArray(int size) {
            return new StatisticSignModel[size];
        }
    };

    /**
     * No-argument constructor for building instances directly; Gson also uses such a constructor
     * when one is present.
     */
    public StatisticSignModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(DT);
        dest.writeString(BP);
        dest.writeInt(CO);
        dest.writeDouble(BT);
        dest.writeDouble(HR);
        dest.writeDouble(BO);
        dest.writeDouble(RR);
    }


}
