/*
 * Access to tb_alarm. Inserts replace any row with the same AlarmId, updates and deletes match
 * rows by that key, and the list query returns the newest alarms first.
 */
package cn.zalvotec.msg.data.local;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface AlarmDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAlarms(List<Alarm> alarms);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAlarm(Alarm alarm);

    /**
     * Returns how many of the given rows were actually deleted.
     */
    @Delete
    int delectAll(List<Alarm> alarms);

    @Update
    void updateAlarmRead(List<Alarm> alarms);

    @Update
    void updateAlarmRead(Alarm alarm);

    /**
     * Orders by the text of AlarmTime. For fixed-width "yyyy-MM-dd HH:mm:ss" strings, text order
     * equals time order.
     */
    @Query("select * from tb_alarm order by AlarmTime desc")
    List<Alarm> queryAlarmList();

    /**
     * Every row in no set order; the whole set is meant to be passed to delectAll.
     */
    @Query("select * from tb_alarm")
    List<Alarm> queryForDelete();
}
