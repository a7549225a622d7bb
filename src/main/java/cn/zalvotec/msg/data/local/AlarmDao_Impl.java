/*
 * Maps Alarm objects to rows of tb_alarm and back through Room. The constructor builds three
 * prepared-statement adapters once, each pairing an SQL string with a bind method that fills the
 * placeholders from an Alarm's public fields in column order. The write methods run those adapters
 * inside a transaction on the shared RoomDatabase. The two read methods run a raw select, look up
 * each column index by name once, then copy every cursor row into a new Alarm, turning the integer
 * read column back into a boolean. Writes and reads rely on the same 22-column order, so a field
 * added to Alarm needs matching edits in the insert string, both bind methods and both readers.
 */
package cn.zalvotec.msg.data.local;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class AlarmDao_Impl implements AlarmDao {
  /**
   * Every adapter and query runs against this database, and the transactions opened below are on
   * this same object.
   */
  private final RoomDatabase __db;

  /**
   * The insert uses OR REPLACE, so inserting an alarm whose AlarmId already exists overwrites that
   * row instead of failing. Inserting the same alarm twice therefore leaves one row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAlarm;

  /**
   * Deletes by primary key only, so AlarmId is the only field of each passed Alarm that matters.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAlarm;

  /**
   * Rewrites every column of the row matched by AlarmId. An alarm whose id is not in the table
   * changes nothing and is not inserted.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAlarm;

  public AlarmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlarm = new EntityInsertionAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tb_alarm`(`AlarmId`,`AMId`,`AlarmName`,`IsHand`,`AlarmTime`,`Longitude`,`Latitude`,`CoordArea`,`IsRead`,`TerName`,`IMEI`,`AlarmCode`,`PushId`,`UserId`,`UserAccount`,`PushDevice`,`PushTimes`,`TerType`,`AgentId`,`AgentName`,`showTime`,`read`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        // Placeholders are 1-based and follow the column list above, from 1 for AlarmId to 22 for
        // read. Primitive fields are bound directly. Each String field is checked so that a null
        // becomes SQL NULL instead of being passed to bindString.
        stmt.bindLong(1, value.AlarmId);
        if (value.AMId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.AMId);
        }
        if (value.AlarmName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.AlarmName);
        }
        stmt.bindLong(4, value.IsHand);
        if (value.AlarmTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.AlarmTime);
        }
        stmt.bindDouble(6, value.Longitude);
        stmt.bindDouble(7, value.Latitude);
        stmt.bindLong(8, value.CoordArea);
        stmt.bindLong(9, value.IsRead);
        if (value.TerName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.TerName);
        }
        // IMEI is bound as a 64-bit long and read back with getLong, while the other integer
        // columns are read back with getInt.
        stmt.bindLong(11, value.IMEI);
        if (value.AlarmCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.AlarmCode);
        }
        stmt.bindLong(13, value.PushId);
        stmt.bindLong(14, value.UserId);
        if (value.UserAccount == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.UserAccount);
        }
        if (value.PushDevice == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.PushDevice);
        }
        stmt.bindLong(17, value.PushTimes);
        stmt.bindLong(18, value.TerType);
        stmt.bindLong(19, value.AgentId);
        if (value.AgentName == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.AgentName);
        }
        if (value.showTime == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.showTime);
        }
        final int _tmp;
        // SQLite has no boolean type, so read is stored as 1 for true and 0 for false.
        _tmp = value.read ? 1 : 0;
        stmt.bindLong(22, _tmp);
      }
    };
    this.__deletionAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `tb_alarm` WHERE `AlarmId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        // Only the key is bound; the other fields of the Alarm are ignored.
        stmt.bindLong(1, value.AlarmId);
      }
    };
    this.__updateAdapterOfAlarm = new EntityDeletionOrUpdateAdapter<Alarm>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement. The key used in WHERE is the
        // 23rd placeholder.
        return "UPDATE OR ABORT `tb_alarm` SET `AlarmId` = ?,`AMId` = ?,`AlarmName` = ?,`IsHand` = ?,`AlarmTime` = ?,`Longitude` = ?,`Latitude` = ?,`CoordArea` = ?,`IsRead` = ?,`TerName` = ?,`IMEI` = ?,`AlarmCode` = ?,`PushId` = ?,`UserId` = ?,`UserAccount` = ?,`PushDevice` = ?,`PushTimes` = ?,`TerType` = ?,`AgentId` = ?,`AgentName` = ?,`showTime` = ?,`read` = ? WHERE `AlarmId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alarm value) {
        stmt.bindLong(1, value.AlarmId);
        if (value.AMId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.AMId);
        }
        if (value.AlarmName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.AlarmName);
        }
        stmt.bindLong(4, value.IsHand);
        if (value.AlarmTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.AlarmTime);
        }
        stmt.bindDouble(6, value.Longitude);
        stmt.bindDouble(7, value.Latitude);
        stmt.bindLong(8, value.CoordArea);
        stmt.bindLong(9, value.IsRead);
        if (value.TerName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.TerName);
        }
        stmt.bindLong(11, value.IMEI);
        if (value.AlarmCode == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.AlarmCode);
        }
        stmt.bindLong(13, value.PushId);
        stmt.bindLong(14, value.UserId);
        if (value.UserAccount == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.UserAccount);
        }
        if (value.PushDevice == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.PushDevice);
        }
        stmt.bindLong(17, value.PushTimes);
        stmt.bindLong(18, value.TerType);
        stmt.bindLong(19, value.AgentId);
        if (value.AgentName == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.AgentName);
        }
        if (value.showTime == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.showTime);
        }
        final int _tmp;
        _tmp = value.read ? 1 : 0;
        stmt.bindLong(22, _tmp);
        // Binds the key for WHERE. Placeholder 1 sets AlarmId to this same value, so the key
        // column itself never changes.
        stmt.bindLong(23, value.AlarmId);
      }
    };
  }

  @Override
  public void insertAlarms(final List<Alarm> alarms) {
    // The whole list is one transaction. If any insert throws, setTransactionSuccessful is skipped
    // and endTransaction in finally rolls back every row of this call, so none of the list is
    // kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarm.insert(alarms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAlarm(final Alarm alarm) {
    // A single alarm also gets its own transaction, so a failing insert is rolled back by
    // endTransaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlarm.insert(alarm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows actually removed. It can be lower than alarms.size() when some ids
   * are already gone.
   */
  @Override
  public int delectAll(final List<Alarm> alarms) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple runs the keyed delete once per alarm and sums the affected-row counts. Each
      // count is 0 or 1 because AlarmId is the key, so three alarms with one id already gone give
      // 2.
      _total += __deletionAdapterOfAlarm.handleMultiple(alarms);
      __db.setTransactionSuccessful();
      // The return inside try still runs finally, so the transaction is closed after the count is
      // taken.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAlarmRead(final List<Alarm> alarms) {
    __db.beginTransaction();
    try {
      // Despite the method name, this writes all 22 columns of each alarm, not just the read flag.
      // An Alarm object holding older field values overwrites its row with them. The affected-row
      // count is discarded.
      __updateAdapterOfAlarm.handleMultiple(alarms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAlarmRead(final Alarm alarm) {
    __db.beginTransaction();
    try {
      // Same full-row overwrite as the list version, applied to one alarm in its own transaction.
      __updateAdapterOfAlarm.handle(alarm);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Alarm> queryAlarmList() {
    // AlarmTime is a TEXT column, so desc sorts by string comparison, not by parsed time. Rows
    // with NULL AlarmTime come last, because SQLite orders NULL lowest.
    final String _sql = "select * from tb_alarm order by AlarmTime desc";
    // Takes zero bind arguments. The pooled statement is handed back by release() in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks a column.
      final int _cursorIndexOfAlarmId = _cursor.getColumnIndexOrThrow("AlarmId");
      final int _cursorIndexOfAMId = _cursor.getColumnIndexOrThrow("AMId");
      final int _cursorIndexOfAlarmName = _cursor.getColumnIndexOrThrow("AlarmName");
      final int _cursorIndexOfIsHand = _cursor.getColumnIndexOrThrow("IsHand");
      final int _cursorIndexOfAlarmTime = _cursor.getColumnIndexOrThrow("AlarmTime");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("Longitude");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("Latitude");
      final int _cursorIndexOfCoordArea = _cursor.getColumnIndexOrThrow("CoordArea");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("IsRead");
      final int _cursorIndexOfTerName = _cursor.getColumnIndexOrThrow("TerName");
      final int _cursorIndexOfIMEI = _cursor.getColumnIndexOrThrow("IMEI");
      final int _cursorIndexOfAlarmCode = _cursor.getColumnIndexOrThrow("AlarmCode");
      final int _cursorIndexOfPushId = _cursor.getColumnIndexOrThrow("PushId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("UserId");
      final int _cursorIndexOfUserAccount = _cursor.getColumnIndexOrThrow("UserAccount");
      final int _cursorIndexOfPushDevice = _cursor.getColumnIndexOrThrow("PushDevice");
      final int _cursorIndexOfPushTimes = _cursor.getColumnIndexOrThrow("PushTimes");
      final int _cursorIndexOfTerType = _cursor.getColumnIndexOrThrow("TerType");
      final int _cursorIndexOfAgentId = _cursor.getColumnIndexOrThrow("AgentId");
      final int _cursorIndexOfAgentName = _cursor.getColumnIndexOrThrow("AgentName");
      final int _cursorIndexOfShowTime = _cursor.getColumnIndexOrThrow("showTime");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      // Presized to the row count. An empty table gives an empty list, never null.
      final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alarm _item;
        _item = new Alarm();
        // AlarmId is read with getInt even though bind wrote it with bindLong, so stored ids are
        // expected to fit in an int.
        _item.AlarmId = _cursor.getInt(_cursorIndexOfAlarmId);
        _item.AMId = _cursor.getString(_cursorIndexOfAMId);
        _item.AlarmName = _cursor.getString(_cursorIndexOfAlarmName);
        _item.IsHand = _cursor.getInt(_cursorIndexOfIsHand);
        _item.AlarmTime = _cursor.getString(_cursorIndexOfAlarmTime);
        _item.Longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.Latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.CoordArea = _cursor.getInt(_cursorIndexOfCoordArea);
        _item.IsRead = _cursor.getInt(_cursorIndexOfIsRead);
        _item.TerName = _cursor.getString(_cursorIndexOfTerName);
        _item.IMEI = _cursor.getLong(_cursorIndexOfIMEI);
        _item.AlarmCode = _cursor.getString(_cursorIndexOfAlarmCode);
        _item.PushId = _cursor.getInt(_cursorIndexOfPushId);
        _item.UserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.UserAccount = _cursor.getString(_cursorIndexOfUserAccount);
        _item.PushDevice = _cursor.getString(_cursorIndexOfPushDevice);
        _item.PushTimes = _cursor.getInt(_cursorIndexOfPushTimes);
        _item.TerType = _cursor.getInt(_cursorIndexOfTerType);
        _item.AgentId = _cursor.getInt(_cursorIndexOfAgentId);
        _item.AgentName = _cursor.getString(_cursorIndexOfAgentName);
        _item.showTime = _cursor.getString(_cursorIndexOfShowTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        // Any nonzero value maps to true, which matches the 1 or 0 written by bind.
        _item.read = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and pooled statement are freed even when a getter throws part way through.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Alarm> queryForDelete() {
    // There is no ORDER BY, so rows come in whatever order SQLite returns them. The trim task in
    // MsgDatabase sorts the list itself before cutting it.
    final String _sql = "select * from tb_alarm";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Same name-based index lookup and row mapping as queryAlarmList; only the SQL differs, so
      // the two loops must change together.
      final int _cursorIndexOfAlarmId = _cursor.getColumnIndexOrThrow("AlarmId");
      final int _cursorIndexOfAMId = _cursor.getColumnIndexOrThrow("AMId");
      final int _cursorIndexOfAlarmName = _cursor.getColumnIndexOrThrow("AlarmName");
      final int _cursorIndexOfIsHand = _cursor.getColumnIndexOrThrow("IsHand");
      final int _cursorIndexOfAlarmTime = _cursor.getColumnIndexOrThrow("AlarmTime");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("Longitude");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("Latitude");
      final int _cursorIndexOfCoordArea = _cursor.getColumnIndexOrThrow("CoordArea");
      final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("IsRead");
      final int _cursorIndexOfTerName = _cursor.getColumnIndexOrThrow("TerName");
      final int _cursorIndexOfIMEI = _cursor.getColumnIndexOrThrow("IMEI");
      final int _cursorIndexOfAlarmCode = _cursor.getColumnIndexOrThrow("AlarmCode");
      final int _cursorIndexOfPushId = _cursor.getColumnIndexOrThrow("PushId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("UserId");
      final int _cursorIndexOfUserAccount = _cursor.getColumnIndexOrThrow("UserAccount");
      final int _cursorIndexOfPushDevice = _cursor.getColumnIndexOrThrow("PushDevice");
      final int _cursorIndexOfPushTimes = _cursor.getColumnIndexOrThrow("PushTimes");
      final int _cursorIndexOfTerType = _cursor.getColumnIndexOrThrow("TerType");
      final int _cursorIndexOfAgentId = _cursor.getColumnIndexOrThrow("AgentId");
      final int _cursorIndexOfAgentName = _cursor.getColumnIndexOrThrow("AgentName");
      final int _cursorIndexOfShowTime = _cursor.getColumnIndexOrThrow("showTime");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final List<Alarm> _result = new ArrayList<Alarm>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alarm _item;
        _item = new Alarm();
        _item.AlarmId = _cursor.getInt(_cursorIndexOfAlarmId);
        _item.AMId = _cursor.getString(_cursorIndexOfAMId);
        _item.AlarmName = _cursor.getString(_cursorIndexOfAlarmName);
        _item.IsHand = _cursor.getInt(_cursorIndexOfIsHand);
        _item.AlarmTime = _cursor.getString(_cursorIndexOfAlarmTime);
        _item.Longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.Latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.CoordArea = _cursor.getInt(_cursorIndexOfCoordArea);
        _item.IsRead = _cursor.getInt(_cursorIndexOfIsRead);
        _item.TerName = _cursor.getString(_cursorIndexOfTerName);
        _item.IMEI = _cursor.getLong(_cursorIndexOfIMEI);
        _item.AlarmCode = _cursor.getString(_cursorIndexOfAlarmCode);
        _item.PushId = _cursor.getInt(_cursorIndexOfPushId);
        _item.UserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.UserAccount = _cursor.getString(_cursorIndexOfUserAccount);
        _item.PushDevice = _cursor.getString(_cursorIndexOfPushDevice);
        _item.PushTimes = _cursor.getInt(_cursorIndexOfPushTimes);
        _item.TerType = _cursor.getInt(_cursorIndexOfTerType);
        _item.AgentId = _cursor.getInt(_cursorIndexOfAgentId);
        _item.AgentName = _cursor.getString(_cursorIndexOfAgentName);
        _item.showTime = _cursor.getString(_cursorIndexOfShowTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRead);
        _item.read = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
