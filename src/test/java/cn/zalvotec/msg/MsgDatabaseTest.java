/*
 * Checks MsgDatabase's per-user files, its pruning and its migration from version 1, by opening
 * instances with getInstance and reading through alarmDao on the disk thread via
 * LoggedInUser.onDisk. getInstance keeps one open database: asking for another user closes the
 * previous one, and asking for the same user returns the same object. Each test first opens the
 * empty name and waits before switching to a real user.
 */
package cn.zalvotec.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import cn.zalvotec.msg.data.local.Alarm;
import cn.zalvotec.msg.data.local.MsgDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsgDatabaseTest {
    // After each open the tests wait for its prune on the disk thread (onDisk of nothing), so that
    // the next switch of user does not close that database while the prune still reads it.
    private final Application app = RuntimeEnvironment.getApplication();

    private static Alarm alarm(int id, String time) {
        Alarm a = new Alarm();
        a.AlarmId = id;
        a.AlarmTime = time;
        return a;
    }

    @Test
    public void oneDatabasePerUserAndOpeningAnotherClosesTheFirst() throws Exception {
        MsgDatabase.getInstance(app, "");
        LoggedInUser.onDisk(() -> null);
        final MsgDatabase first = MsgDatabase.getInstance(app, "1001");
        LoggedInUser.onDisk(() -> null);
        // The file name is the user id followed by _msg_data.db.
        assertEquals("1001_msg_data.db", first.getOpenHelper().getDatabaseName());
        // The same user gives the identical instance, not a new one.
        assertTrue(first == MsgDatabase.getInstance(app, "1001"));
        first.insertAlarm(alarm(1, "2024-05-20 08:00:00"));
        // Queued behind the insert, so the row is written before the user switch below.
        LoggedInUser.onDisk(() -> first.alarmDao().queryAlarmList());

        MsgDatabase second = MsgDatabase.getInstance(app, "1002");
        LoggedInUser.onDisk(() -> null);
        assertFalse(first.isOpen());
        assertEquals(0, (int) LoggedInUser.onDisk(() -> second.alarmDao().queryAlarmList().size()));
        // A null name falls back to default_msg_data.db.
        assertEquals("default_msg_data.db", MsgDatabase.getInstance(app, null).getOpenHelper().getDatabaseName());
        LoggedInUser.onDisk(() -> null);
        final MsgDatabase again = MsgDatabase.getInstance(app, "1001");
        LoggedInUser.onDisk(() -> null);
        // Reopening 1001 finds the alarm written earlier, so closing kept the file.
        assertEquals(1, (int) LoggedInUser.onDisk(() -> again.alarmDao().queryAlarmList().size()));
    }

    @Test
    public void pruneAt3000KeepsTheNewest1500() throws Exception {
        MsgDatabase.getInstance(app, "");
        LoggedInUser.onDisk(() -> null);
        final MsgDatabase db = MsgDatabase.getInstance(app, "1001");
        LoggedInUser.onDisk(() -> null);
        // stored oldest first, as the polling service adds new alarms
        final List<Alarm> list = new ArrayList<>();
        for (int i = 1; i <= 3000; i++) {
            // Times rise with i: 1 gives 2024-05-01 00:01:00, 1440 gives 2024-05-02 00:00:00, and
            // 3000 gives 2024-05-03 02:00:00.
            list.add(alarm(i, String.format("2024-05-%02d %02d:%02d:00", 1 + i / 1440, i / 60 % 24, i % 60)));
        }
        db.insertAlarms(list);
        // Waits on the disk thread until the batch insert is done.
        LoggedInUser.onDisk(() -> db.alarmDao().queryForDelete());
        // Switching away and back reopens 1001, and the prune that follows the open cuts the 3000
        // rows.
        MsgDatabase.getInstance(app, "1002");
        LoggedInUser.onDisk(() -> null);
        final MsgDatabase reopened = MsgDatabase.getInstance(app, "1001");
        LoggedInUser.onDisk(() -> null);
        List<Alarm> kept = LoggedInUser.onDisk(() -> reopened.alarmDao().queryAlarmList());
        assertEquals(1500, kept.size());
        // Newest first: ids 3000 down to 1501 remain, and the oldest 1500 are gone.
        assertEquals(3000, kept.get(0).AlarmId);
        assertEquals(1501, kept.get(1499).AlarmId);
    }

    @Test
    public void version1DatabaseGetsAlarmCode() throws Exception {
        MsgDatabase.getInstance(app, "");
        LoggedInUser.onDisk(() -> null);
        // Builds a version 1 file by hand, using the old tb_alarm layout with no AlarmCode column.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("1003_msg_data.db"), null);
        v1.execSQL("CREATE TABLE IF NOT EXISTS `tb_alarm` (`AlarmId` INTEGER NOT NULL, `AMId` TEXT, `AlarmName` TEXT, `IsHand` INTEGER NOT NULL, `AlarmTime` TEXT, `Longitude` REAL NOT NULL, `Latitude` REAL NOT NULL, `CoordArea` INTEGER NOT NULL, `IsRead` INTEGER NOT NULL, `TerName` TEXT, `IMEI` INTEGER NOT NULL, `PushId` INTEGER NOT NULL, `UserId` INTEGER NOT NULL, `UserAccount` TEXT, `PushDevice` TEXT, `PushTimes` INTEGER NOT NULL, `TerType` INTEGER NOT NULL, `AgentId` INTEGER NOT NULL, `AgentName` TEXT, `showTime` TEXT, `read` INTEGER NOT NULL, PRIMARY KEY(`AlarmId`))");
        v1.execSQL("INSERT INTO tb_alarm VALUES (9, '1', 'SOS', 0, '2024-05-20 08:16:00', 0, 0, 0, 0, 'Watch', 5, 0, 1003, '', '', 0, 5, 200, '', '', 0)");
        // Marking the file as version 1 makes the open below migrate it.
        v1.setVersion(1);
        v1.close();
        final MsgDatabase db = MsgDatabase.getInstance(app, "1003");
        LoggedInUser.onDisk(() -> null);
        List<Alarm> alarms = LoggedInUser.onDisk(() -> db.alarmDao().queryAlarmList());
        assertEquals(1, alarms.size());
        assertEquals("SOS", alarms.get(0).AlarmName);
        // The old row survives the migration with an empty AlarmCode.
        assertEquals("", alarms.get(0).AlarmCode);
    }
}
