/*
 * Builds the SQLite open helper for MsgDatabase at schema version 2, with tb_alarm as its only
 * table. The delegate creates the tables on a new file, drops tb_alarm when migrating
 * destructively, and after a migration checks that tb_alarm matches the Alarm columns exactly. On
 * open it keeps the database, starts invalidation tracking, and then runs the registered
 * callbacks. clearAllTables empties tb_alarm off the main thread. alarmDao creates one
 * AlarmDao_Impl lazily and shares it with all callers.
 */
package cn.zalvotec.msg.data.local;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Written by hand in the shape of Room's output for MsgDatabase (version 2, one table tb_alarm).
 */
@SuppressWarnings("unchecked")
public class MsgDatabase_Impl extends MsgDatabase {
  /**
   * volatile so the double-checked lock in alarmDao never hands out a half-built object.
   */
  private volatile AlarmDao _alarmDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2. When the stored version differs, RoomOpenHelper runs the configured migrations,
    // then validateMigration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // One column per Alarm field: primitives are NOT NULL, Strings are nullable TEXT, and the
        // boolean read is stored as INTEGER. The names and types here must match the map in
        // validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_alarm` (`AlarmId` INTEGER NOT NULL, `AMId` TEXT, `AlarmName` TEXT, `IsHand` INTEGER NOT NULL, `AlarmTime` TEXT, `Longitude` REAL NOT NULL, `Latitude` REAL NOT NULL, `CoordArea` INTEGER NOT NULL, `IsRead` INTEGER NOT NULL, `TerName` TEXT, `IMEI` INTEGER NOT NULL, `AlarmCode` TEXT, `PushId` INTEGER NOT NULL, `UserId` INTEGER NOT NULL, `UserAccount` TEXT, `PushDevice` TEXT, `PushTimes` INTEGER NOT NULL, `TerType` INTEGER NOT NULL, `AgentId` INTEGER NOT NULL, `AgentName` TEXT, `showTime` TEXT, `read` INTEGER NOT NULL, PRIMARY KEY(`AlarmId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in room_master_table under fixed id 42. It must equal the first
        // hash passed to RoomOpenHelper below, which compares the two when the database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"abbbf5632e2433cb3e0e77ac3e1499bf\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only tb_alarm; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `tb_alarm`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder registered none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the callbacks run, so anything they trigger already finds the open
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 22, one entry per Alarm field.
        final HashMap<String, TableInfo.Column> _columnsTbAlarm = new HashMap<String, TableInfo.Column>(22);
        // The arguments are name, type, NOT NULL, and position in the primary key. AlarmId is
        // position 1 and the only key column; every other column has 0.
        _columnsTbAlarm.put("AlarmId", new TableInfo.Column("AlarmId", "INTEGER", true, 1));
        _columnsTbAlarm.put("AMId", new TableInfo.Column("AMId", "TEXT", false, 0));
        _columnsTbAlarm.put("AlarmName", new TableInfo.Column("AlarmName", "TEXT", false, 0));
        _columnsTbAlarm.put("IsHand", new TableInfo.Column("IsHand", "INTEGER", true, 0));
        _columnsTbAlarm.put("AlarmTime", new TableInfo.Column("AlarmTime", "TEXT", false, 0));
        _columnsTbAlarm.put("Longitude", new TableInfo.Column("Longitude", "REAL", true, 0));
        _columnsTbAlarm.put("Latitude", new TableInfo.Column("Latitude", "REAL", true, 0));
        _columnsTbAlarm.put("CoordArea", new TableInfo.Column("CoordArea", "INTEGER", true, 0));
        _columnsTbAlarm.put("IsRead", new TableInfo.Column("IsRead", "INTEGER", true, 0));
        _columnsTbAlarm.put("TerName", new TableInfo.Column("TerName", "TEXT", false, 0));
        _columnsTbAlarm.put("IMEI", new TableInfo.Column("IMEI", "INTEGER", true, 0));
        _columnsTbAlarm.put("AlarmCode", new TableInfo.Column("AlarmCode", "TEXT", false, 0));
        _columnsTbAlarm.put("PushId", new TableInfo.Column("PushId", "INTEGER", true, 0));
        _columnsTbAlarm.put("UserId", new TableInfo.Column("UserId", "INTEGER", true, 0));
        _columnsTbAlarm.put("UserAccount", new TableInfo.Column("UserAccount", "TEXT", false, 0));
        _columnsTbAlarm.put("PushDevice", new TableInfo.Column("PushDevice", "TEXT", false, 0));
        _columnsTbAlarm.put("PushTimes", new TableInfo.Column("PushTimes", "INTEGER", true, 0));
        _columnsTbAlarm.put("TerType", new TableInfo.Column("TerType", "INTEGER", true, 0));
        _columnsTbAlarm.put("AgentId", new TableInfo.Column("AgentId", "INTEGER", true, 0));
        _columnsTbAlarm.put("AgentName", new TableInfo.Column("AgentName", "TEXT", false, 0));
        _columnsTbAlarm.put("showTime", new TableInfo.Column("showTime", "TEXT", false, 0));
        _columnsTbAlarm.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbAlarm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbAlarm = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbAlarm = new TableInfo("tb_alarm", _columnsTbAlarm, _foreignKeysTbAlarm, _indicesTbAlarm);
        final TableInfo _existingTbAlarm = TableInfo.read(_db, "tb_alarm");
        // Any difference in columns, types, nullability, keys or indices throws here, so a
        // migration that leaves tb_alarm in a different shape fails at open rather than on a later
        // query.
        if (! _infoTbAlarm.equals(_existingTbAlarm)) {
          throw new IllegalStateException("Migration didn't properly handle tb_alarm(cn.zalvotec.msg.data.local.Alarm).\n"
                  + " Expected:\n" + _infoTbAlarm + "\n"
                  + " Found:\n" + _existingTbAlarm);
        }
      }
    }, "abbbf5632e2433cb3e0e77ac3e1499bf", "7082f63d0797a8d2e0399794ba53cad1");
    // A null configuration name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tracks tb_alarm, so observers of its queries hear about writes.
    return new InvalidationTracker(this, "tb_alarm");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_alarm`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and VACUUM run after the transaction ends, because VACUUM cannot run
      // inside one. The check skips it when an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AlarmDao alarmDao() {
    // Lock-free path once the DAO exists; the synchronized block only guards first creation.
    if (_alarmDao != null) {
      return _alarmDao;
    } else {
      synchronized(this) {
        if(_alarmDao == null) {
          _alarmDao = new AlarmDao_Impl(this);
        }
        return _alarmDao;
      }
    }
  }
}
