/*
 * Room database holding tb_alarm, with one open instance at a time chosen by user id: each id gets
 * its own file named from the id plus _msg_data.db. getInstance reuses the current instance while
 * the id matches. Otherwise it closes that instance, opens the new file and queues a trim of old
 * alarms on the disk executor. The instance methods wrap AlarmDao calls in tasks on that same
 * executor, so callers never touch the database on their own thread, and queryAlarms hands its
 * result back through LiveData on the main thread.
 */
package cn.zalvotec.msg.data.local;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.text.TextUtils;

import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.base.utils.LogUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Version 2 together with the registered MIGRATION_1_2 lets a version-1 file upgrade in place.
 * exportSchema false means no schema file is written.
 */
@Database(entities = {Alarm.class}, version = 2, exportSchema = false)
public abstract class MsgDatabase extends RoomDatabase {
    // volatile, so the unlocked check in getInstance sees an instance that was fully built inside
    // the lock.
    private static volatile MsgDatabase sInstance;
    private static final String DATABASE_NAME = "default";
    private static AppExecutors sExecutors = new AppExecutors();
    // Holds the id of the open instance. It starts as DATABASE_NAME, so an empty id and the
    // literal id default both map to default_msg_data.db.
    private static volatile String sUserId = DATABASE_NAME;
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing version-1 rows get '' in the new AlarmCode column instead of NULL.
            database.execSQL("ALTER TABLE tb_alarm ADD COLUMN AlarmCode TEXT DEFAULT ''");
        }
    };
    static final Migration MIGRATION_1_4 = new Migration(1, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "CREATE TABLE student_new (" +
                    "student_id TEXT, " +
                    "student_name TEXT, " +
                    "phone_num INTEGER, " +
                    "PRIMARY KEY(student_id))"
            );
            database.execSQL("INSERT INTO student_new (student_id, student_name, phone_num) " +
                    "SELECT student_id, student_name, phone_num FROM student");
            database.execSQL("DROP TABLE student");
            database.execSQL("ALTER TABLE student_new RENAME TO students");
        }
    };
    public static MsgDatabase getInstance(Context context, String userId){
        // Null and empty ids both fall back to DATABASE_NAME.
        if (TextUtils.isEmpty(userId)) {
            userId = DATABASE_NAME;
        }
        // The comparison ignores case, so ids Ab and AB share whichever instance opened first, and
        // the file name keeps that first spelling.
        if (sInstance == null || !sUserId.equalsIgnoreCase(userId)) {
            // 避免多次执行 以确保同步
            synchronized(MsgDatabase.class) {
                // userid 变更
                if (sInstance == null || !sUserId.equalsIgnoreCase(userId)) {
                    if (sInstance != null) {
                        // The old instance is closed before the new one is built. Objects still
                        // holding it fail their isOpen check in the wrapper methods below, which
                        // then skip their DAO call.
                        sInstance.close();
                        LogUtil.e(userId + " 关闭数据库 " + sInstance.getOpenHelper().getDatabaseName());
                    }
                    sUserId = userId;
                    // Passing the application context keeps the static instance from holding on to
                    // an Activity.
                    sInstance = buildDatabase(context.getApplicationContext(), sUserId);
                    LogUtil.e(sUserId + " msg打开数据库 "+ sInstance.getOpenHelper().getDatabaseName());
                    // 表中记录达到 3000 条时删除第 1500 条之后的记录
                    sExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the disk thread each time a database is opened, on the current
                            // one. It holds the lock, so a user switch cannot close that database
                            // while this opens it (Room would deadlock) or swap it mid-trim.
                            synchronized (MsgDatabase.class) {
                                List<Alarm> list = sInstance.alarmDao().queryForDelete();
                                // Trims only at 3000 rows or more. With 3200 rows, the sort puts
                                // the newest first and subList(1500, 3200) deletes the 1700
                                // oldest, leaving 1500.
                                if (list.size() >= 3000) {
                                    // queryForDelete comes in insertion order, and the polling service
                                    // inserts the newest last: sort newest first so the newest 1500
                                    // stay, and cut to the end.
                                    Collections.sort(list, new Comparator<Alarm>() {
                                        @Override
                                        public int compare(Alarm a, Alarm b) {
                                            // Compares AlarmTime as text with b before a, which
                                            // gives descending order. String.valueOf turns a null
                                            // time into the text null, so compareTo never receives
                                            // null.
                                            return String.valueOf(b.AlarmTime).compareTo(String.valueOf(a.AlarmTime));
                                        }
                                    });
                                    list = list.subList(1500, list.size());
                                    // subList is a view on the sorted list, and delectAll deletes
                                    // it in its own transaction.
                                    int size = sInstance.alarmDao().delectAll(list);
                                    LogUtil.e("删除了" + size + "条数据");
                                }
                            }
                        }
                    });
                }
            }
        }
        return sInstance;
    }
    private static MsgDatabase buildDatabase(Context context, String userId) {
        return Room.databaseBuilder(context,
                MsgDatabase.class, userId + "_msg_data.db")
                .addMigrations(MIGRATION_1_2)
                .addCallback(new Callback(){

                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        // Runs only when the file is first created, not on later opens.
                        System.out.println("onCreate===========" + db.getVersion() + "===" + db.getPath());
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                })
                .build();
    }

    public abstract AlarmDao alarmDao();

    // Returns at once with no value. The value is set a single time after the query finishes, and
    // later table changes are not pushed to observers.
    public LiveData<List<Alarm>> queryAlarms() {
        final MutableLiveData<List<Alarm>> liveData = new MutableLiveData<>();
        sExecutors.diskIO().execute(new Runnable() {

            @Override
            public void run() {
                // Uses this instance's DAO, not sInstance, so a query queued before a user switch
                // reads the database it was called on.
                final List<Alarm> list = alarmDao().queryAlarmList();
                // setValue must run on the main thread, so the result moves from the disk thread
                // to mainThread before it is published.
                sExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        liveData.setValue(list);
                    }
                });
            }
        });
        return liveData;
    }

    public void insertAlarms(final List<Alarm> list) {
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Skips the write when getInstance has already closed this instance, and the list
                // is then dropped without an error.
                if (isOpen())
                    alarmDao().insertAlarms(list);
            }
        });
    }
    public void delectAll(final List<Alarm> list) {
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (isOpen()) {
                    int count = alarmDao().delectAll(list);
                    // The log shows rows actually deleted next to the list size; the first is
                    // lower when some ids were already gone.
                    LogUtil.e("删除了" + count + ",,," + list.size());
                }
            }
        });
    }
    public void insertAlarm(final Alarm alarm) {
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (isOpen())
                    alarmDao().insertAlarm(alarm);
                // This log line sits outside the isOpen check, so it is written whether or not the
                // insert ran.
                LogUtil.e("insert==" + alarm.toString());
            }
        });
    }
    public void updateAlarmRead(final List<Alarm> list) {
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (isOpen())
                    alarmDao().updateAlarmRead(list);
            }
        });
    }
    public void updateAlarmRead(final Alarm alarm) {
        sExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Like the list version, this overwrites the whole row for the alarm's id, and it
                // is skipped once this instance is closed.
                if (isOpen())
                    alarmDao().updateAlarmRead(alarm);
            }
        });
    }
}
