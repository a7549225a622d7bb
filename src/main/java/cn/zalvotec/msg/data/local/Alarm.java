package cn.zalvotec.msg.data.local;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One alarm as the server sends it (field names are the server's), kept in tb_alarm. AlarmTime is
 * UTC "yyyy-MM-dd HH:mm:ss"; showTime is the local time shown; read is the local read mark.
 */
@Entity(tableName = "tb_alarm")
public class Alarm {
    @PrimaryKey
    public int AlarmId;
    public String AMId;
    public String AlarmName;
    public int IsHand;
    public String AlarmTime;
    public double Longitude;
    public double Latitude;
    public int CoordArea;
    public int IsRead;
    public String TerName;
    public long IMEI;
    public String AlarmCode;
    public int PushId;
    public int UserId;
    public String UserAccount;
    public String PushDevice;
    public int PushTimes;
    public int TerType;
    public int AgentId;
    public String AgentName;
    public String showTime;
    public boolean read;

    @Override
    public String toString() {
        return "Alarm{" + AlarmId + ", " + AlarmName + ", " + TerName + ", " + IMEI + ", " + AlarmTime + ", read=" + (read || IsRead == 1) + "}";
    }
}
